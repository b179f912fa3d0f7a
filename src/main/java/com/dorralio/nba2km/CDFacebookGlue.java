/*
 * Connects a native game layer to the Facebook SDK and reports every outcome back through
 * CDAndroidNativeCalls as integer message codes with a string or boolean. onCreate must run first:
 * it stores the Activity, starts the token tracker, registers the login and friend finder handlers
 * in the shared map of mCallbackManager, and starts the deferred app-link fetch. Result intents
 * come back through onActivityResult, which finds the handler in that map by request code.
 * requestPermissions sets mRequestedNewPermissions, and the login callbacks read and clear it. The
 * request methods return Graph response text directly as strings.
 */
package com.dorralio.nba2km;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import c.d.f_2;
import c.d.g_2;
import c.d.h;
import c.d.i;
import c.d.j;
import c.d.l;
import c.d.p;
import c.d.q;
import c.d.r;
import c.d.s;

import com.facebook.FacebookException;
import com.facebook.appevents.k;
import com.facebook.appevents.m;
import com.facebook.applinks.a_2;
import com.facebook.internal.b0;
import com.facebook.internal.d_2;
import com.facebook.internal.z;
import com.facebook.login.t;
import com.facebook.login.w;
import com.facebook.login.y;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Currency;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class CDFacebookGlue
{
	private static final String TAG = CDFacebookGlue.class.getSimpleName();
	private static final boolean DEBUG = false;


	/**
	 * Set only in onCreate, so every method that uses the Activity (permission requests, the
	 * friend finder, newLogger) throws NullPointerException if called before it.
	 */
	private Activity mActivity                          = null;
	private g_2 mCallbackManager                        = null;
	private f_2 mAccessTokenTracker                     = null;
	private com.facebook.gamingservices.b_2 mFriendFinderDialog = null;
	/**
	 * Marks a login as started by requestPermissions, so that only those logins also send code 28.
	 * Each login callback resets it after reporting.
	 */
	private boolean mRequestedNewPermissions            = false;

	/**
	 * Stays null until newLogger runs, and until then logEvent and logPurchase do nothing.
	 */
	private k mAppEventsLogger                              = null;


	public void FacebookDeferredAppLink()
	{
		Context appContext = mActivity.getApplicationContext();

		com.facebook.applinks.b_2.a_2 incomingAppLinkDeferredHandler = new com.facebook.applinks.b_2.a_2()
		{
			@Override
			public void onDeferredAppLinkDataFetched(com.facebook.applinks.b_2 appLinkData)
			{
				if (appLinkData != null)
				{
					Uri uri = appLinkData.a;
					if (uri.toString().indexOf("cd2k") == 0) // Does the url start with "cd2k"?
					{
						String query = uri.getQuery();
						String queryDecoded = Uri.decode(query);
						// Only a link with a query is forwarded, as message 69 with the decoded
						// text, so "a%20b" arrives as "a b".
						if (query != null)
						{
							Log.i(TAG, "Incoming deep link query from facebook: " + queryDecoded);
							CDAndroidNativeCalls.deliverString(69, queryDecoded); // Call with message 69
						}
					}
				}
			}
		};

		b0.c(appContext, "context");
		b0.c(incomingAppLinkDeferredHandler, "completionHandler");
		// The app id is read from the context and checked like the other two arguments before the
		// fetch is queued on the executor from j.a().
		String applicationId = z.o(appContext);
		b0.c(applicationId, "applicationId");
		Context applicationContext = appContext.getApplicationContext();
		// Fetch the deferred app link data in the background
		j.a().execute(new a_2(applicationContext, applicationId, incomingAppLinkDeferredHandler));
	}

	/**
	 * With silent true, no login is started: code 6 is sent only when c.d.a_2.e() is null or its
	 * j() is true, and nothing happens otherwise. With silent false, e starts a login for
	 * public_profile and user_friends, whose result arrives through onActivityResult and
	 * loginCallback.
	 */
	public void authorize(boolean silent)
	{
		w loginManager = w.a();
		if (loginManager != null)
		{
			if (silent)
			{
				c.d.a_2 facebookToken = c.d.a_2.e();
				if (facebookToken != null && !facebookToken.j())
				{
				}
				else
				{
					CDAndroidNativeCalls.deliverString(6, "Silent login, token is null or expired");
				}
			}
			else
			{
				loginManager.e(mActivity, Arrays.asList("public_profile", "user_friends"));
			}
		}
		else
		{
			CDAndroidNativeCalls.deliverString(6, "LoginManager is null");
		}
	}

	public void logEvent(String key, Bundle params)
	{
		// Without params, the call is skipped when f0.i.a_2.b(logger) is true, and any Throwable
		// is passed to f0.i.a_2.a instead of reaching the caller.
		if (mAppEventsLogger != null)
		{
			if (params != null)
				mAppEventsLogger.a.e(key, params);
			else
			{
				m logger = mAppEventsLogger.a;
				Objects.requireNonNull(logger);
				if (!com.facebook.internal.f0.i.a_2.b(logger))
				{
					try
					{
						logger.e(key, null);
					}
					catch (Throwable e)
					{
						com.facebook.internal.f0.i.a_2.a(e, logger);
					}
				}
			}
		}
	}

	public void logPurchase(double amount, Bundle params)
	{
		if (mAppEventsLogger != null)
		{
			// new BigDecimal(double) keeps the exact binary value, so 0.99 becomes
			// 0.9899999999999999911182158029987... rather than 0.99. The currency is always USD.
			BigDecimal amountD = new BigDecimal(amount);
			Currency currency = Currency.getInstance("USD");

			if (params != null)
				mAppEventsLogger.a.h(amountD, currency, params);
			else
			{
				m logger = mAppEventsLogger.a;
				Objects.requireNonNull(logger);
				if (!com.facebook.internal.f0.i.a_2.b(logger))
				{
					try
					{
						logger.h(amountD, currency, null);
					}
					catch (Throwable e)
					{
						com.facebook.internal.f0.i.a_2.a(e, logger);
					}
				}
			}
		}
	}

	/**
	 * Matching ignores case, so "EMAIL" matches a granted "email". The result is false when there
	 * is no token or its j() is true.
	 */
	public boolean hasPermission(String permission)
	{
		boolean hasPermission = false;
		c.d.a_2 facebookToken = c.d.a_2.e();
		if (facebookToken != null && !facebookToken.j())
		{
			Collection<String> permissions = facebookToken.b;
			for (String granted: permissions)
			{
				if (granted.compareToIgnoreCase(permission) == 0)
					hasPermission = true;
			}
		}
		return hasPermission;
	}

	public void onCreate(Activity activity, Bundle savedInstanceState, String fbAppId)
	{
		mActivity = activity;

		// Every token change sends code 1 with the new token's e, or "" when it is cleared, and
		// then code 3 true. The tracker is stopped in onDestroy.
		mAccessTokenTracker = new f_2()
		{
			@Override
			public void onCurrentAccessTokenChanged(c.d.a_2 oldAccessToken, c.d.a_2 newAccessToken)
			{
				if (newAccessToken != null)
					CDAndroidNativeCalls.deliverString(1, newAccessToken.e);
				else
					CDAndroidNativeCalls.deliverString(1, "");

				CDAndroidNativeCalls.deliverBoolean(3, true);
			}
		};
		mAccessTokenTracker.startTracking();


		mCallbackManager = new d_2();


		CDFacebookPickFriendsActivity.setFacebookGlue(this);
		j.j_3 = false;
		HashSet<r> loggingBehaviors = j.b;
		// The set is cleared while its own monitor is held.
		synchronized (loggingBehaviors)
		{
			loggingBehaviors.clear();
		}


		w loginManager = w.a();
		g_2 callbackManager = mCallbackManager;
		h loginCallback = new h<y>()
		{
			@Override
			public void onSuccess(y loginResult)
			{
				c.d.a_2 facebookToken = c.d.a_2.e();
				if (facebookToken != null)
				{
					CDAndroidNativeCalls.deliverString(1, facebookToken.e);
					CDAndroidNativeCalls.deliverBoolean(3, true);
				}

				// Code 28 true is sent only for logins started by requestPermissions. onCancel and
				// onError send 28 false in the same case.
				if (mRequestedNewPermissions)
				{
					CDAndroidNativeCalls.deliverBoolean(28, true);
					mRequestedNewPermissions = false;
				}
			}
			@Override
			public void onCancel()
			{
				if (mRequestedNewPermissions)
				{
					CDAndroidNativeCalls.deliverBoolean(28, false);
					mRequestedNewPermissions = false;
				}
			}
			@Override
			public void onError(FacebookException error)
			{
				CDAndroidNativeCalls.deliverString(6, error.getMessage());
				if (mRequestedNewPermissions)
				{
					CDAndroidNativeCalls.deliverBoolean(28, false);
					mRequestedNewPermissions = false;
				}
			}
		};
		Objects.requireNonNull(loginManager);
		// mCallbackManager was just created as a d_2, so this throw is not reached here. The
		// friend finder registration below repeats the same check.
		if (!(callbackManager instanceof d_2))
			throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
		else
		{
			d_2 callbackManagerImpl = (d_2) callbackManager;
			int login = d_2.b_2.Login.g();
			t callback = new t(loginManager, loginCallback);
			Objects.requireNonNull(callbackManagerImpl);
			b0.c(callback, "callback");
			// The login handler is stored under d_2.b_2.Login.g(), which is the key
			// onActivityResult uses to find it.
			callbackManagerImpl.a.put(login, callback);
		}


		com.facebook.gamingservices.b_2 friendFinderDialog = new com.facebook.gamingservices.b_2(mActivity);
		mFriendFinderDialog = friendFinderDialog;
		callbackManager = mCallbackManager;
		// Success sends code 7 and cancel sends code 8. An error is only logged and sends no
		// native message.
		h friendFinderCallback = new h<com.facebook.gamingservices.b_2.a_2>()
		{
			@Override
			public void onSuccess(com.facebook.gamingservices.b_2.a_2 result)
			{
				Log.e("DorraLio", "FriendFinderDialog() is closed");
				CDAndroidNativeCalls.deliverBoolean(7, true);
			}

			@Override
			public void onCancel()
			{
				Log.i("DorraLio", "GameRequestDialog() Cancelled");
				CDAndroidNativeCalls.deliverBoolean(8, true);
			}

			@Override
			public void onError(FacebookException error)
			{
				Log.e("DorraLio", "FriendFinderDialog() error!" + error.getMessage());
			}
		};
		Objects.requireNonNull(friendFinderDialog);
		if (!(callbackManager instanceof d_2))
			throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
		else
		{
			d_2 friendFinderCallbackManager = (d_2) callbackManager;
			friendFinderDialog.c = friendFinderCallback;
			int requestCode = friendFinderDialog.b;
			com.facebook.gamingservices.a_2 callback = new com.facebook.gamingservices.a_2(friendFinderDialog, friendFinderCallback);
			Objects.requireNonNull(friendFinderCallbackManager);
			b0.c(callback, "callback");
			// The friend finder handler is keyed by the dialog's own request code b, which
			// openFriendPicker also passes to startActivityForResult.
			friendFinderCallbackManager.a.put(requestCode, callback);
		}


		FacebookDeferredAppLink();
	}

	public void onStart()
	{
		if (DEBUG) Log.i(TAG, "CDFacebookAuthManager::onStart()");
	}

	public void onPause()
	{
		if (DEBUG) Log.i(TAG, "CDFacebookAuthManager::onPause()");
	}

	public void onResume()
	{
		if (DEBUG) Log.i(TAG, "CDFacebookAuthManager::onResume()");
	}

	public void onSaveInstanceState(Bundle outState)
	{
		if (DEBUG) Log.i(TAG, "CDFacebookAuthManager::onSaveInstanceState()");
	}

	public void onDestroy()
	{
		if (DEBUG) Log.i(TAG, "CDFacebookAuthManager::onDestroy()");
		// Throws NullPointerException if onCreate never ran, because the tracker is only created
		// there.
		mAccessTokenTracker.stopTracking();
	}

	public void onStop()
	{
		if (DEBUG)
			Log.i(TAG, "CDFacebookAuthManager::onStop() - mSessionCallback is NOW NULL");

		k.c();
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		d_2.a_2 callback = null;
		// Only request codes from j.l_2 through j.l_2 + 99 are handled. The instance map is
		// checked first, then the static d_2.b under the class lock, and a code with no handler is
		// ignored.
		if (requestCode >= j.l_2 && requestCode < j.l_2 + 100)
		{
			callback = ((d_2) mCallbackManager).a.get(requestCode);
			if (callback == null)
			{
				synchronized (d_2.class)
				{
					callback = d_2.b.get(requestCode);
				}
			}

			if (callback != null)
			{
				if (d_2.b_2.Login.g() == requestCode)
					callback.a(resultCode, data);
				else
					callback.a(resultCode, data);
			}
		}
	}

	/**
	 * Returns true only when a token exists and its j() is false, the same test that hasPermission
	 * and both request methods use.
	 */
	public boolean isSessionValid()
	{
		boolean isValid = false;
		c.d.a_2 facebookToken = c.d.a_2.e();
		if (facebookToken != null)
		{
			if (!facebookToken.j())
				isValid = true;
		}

		return isValid;
	}

	/**
	 * The flag is set before the work is posted, so the login it starts reports code 28.
	 */
	public void requestPermissions(String[] permissions, boolean publishPermissions)
	{
		mRequestedNewPermissions = true;
		final List<String> fNewPermissions = new ArrayList<String>(Arrays.asList(permissions));
		final boolean forPublish = publishPermissions;

		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (forPublish)
				{
					w loginManager = com.facebook.login.w.a();
					Objects.requireNonNull(loginManager);
					if (fNewPermissions != null)
					{
						// In publish mode, every permission must pass w.b before d is called. The
						// first one that fails throws FacebookException on the UI thread, and no
						// request is made.
						Iterator iterator = fNewPermissions.iterator();
						do
						{
							if (!iterator.hasNext())
								break;
							String permission = (String) iterator.next();
							if (!w.b(permission))
								throw new FacebookException(String.format("Cannot pass a read permission (%s) to a request for publish authorization", permission));
						} while (true);
					}
					loginManager.d(mActivity, fNewPermissions);
				}
				else
					com.facebook.login.w.a().e(mActivity, fNewPermissions);
			}
		});
	}

	/**
	 * Returns "" when there is no usable token. Otherwise l.d returns the response in the same
	 * call, and the method returns its d text or the text of its error's i_2.
	 */
	public String request(String graphPath)
	{
		String reply = "";
		c.d.a_2 facebookToken = c.d.a_2.e();
		if (facebookToken != null)
		{
			if (!facebookToken.j())
			{
				l gr = l.l(facebookToken, graphPath, null);
				p gresp = l.d(gr);
				i error = gresp.c_4;
				if (error == null)
					reply = gresp.d;
				else
					reply = error.i_2.toString();
			}
		}

		return reply;
	}

	public String request(String graphPath, Bundle params, String httpMethod, byte[] bitmap)
	{
		// The picture is added only when the bytes decode. In that case params must be non-null,
		// or putParcelable throws.
		if (bitmap != null && bitmap.length > 0)
		{
			Bitmap picture = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length);
			if (picture != null)
				params.putParcelable("picture", picture);
		}

		q httpMethodEnum = null;
		// Any method other than GET, POST or DELETE, such as "PUT", leaves httpMethodEnum null
		// when the request is built. A null httpMethod throws here.
		if (httpMethod.compareToIgnoreCase("GET") == 0)
			httpMethodEnum = q.GET;
		else if (httpMethod.compareToIgnoreCase("POST") == 0)
			httpMethodEnum = q.POST;
		else if (httpMethod.compareToIgnoreCase("DELETE") == 0)
			httpMethodEnum = q.DELETE;


		String reply = "";
		c.d.a_2 facebookToken = c.d.a_2.e();
		if (facebookToken != null)
		{
			if (!facebookToken.j())
			{
				l gr = new l(facebookToken, graphPath, params, httpMethodEnum, null);
				p gresp = (l.d(gr));
				i error = gresp.c_4;
				if (error == null)
					reply = gresp.d;
				else
					reply = error.i_2.toString();
			}
		}

		return reply;
	}

	/**
	 * Returns the string "true" or "false", not a boolean. It clears c.d.a_2 and s and stores
	 * express_login_allowed as false.
	 */
	public String logout()
	{
		w loginManager = w.a();
		if (loginManager != null)
		{
			c.d.a_2.l(null);
			s.e(null);
			SharedPreferences.Editor editor = loginManager.a.edit();
			editor.putBoolean("express_login_allowed", false);
			editor.apply();
			return "true";
		}
		return "false";
	}

	public void newLogger()
	{
		mAppEventsLogger = k.b(mActivity);
	}

	public void openFriendPicker()
	{
		com.facebook.internal.g_2 friendFinderDialog = mFriendFinderDialog;
		Objects.requireNonNull(friendFinderDialog);
		c.d.a_2 facebookToken = c.d.a_2.e();
		// Throws when there is no token or its j() is true. The URL ends with the token's h.
		if (facebookToken == null || facebookToken.j())
			throw new FacebookException("Attempted to open GamingServices FriendFinder with an invalid access token");

		String url = "https://fb.gg/me/friendfinder/" + facebookToken.h;
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
		int requestCode = friendFinderDialog.b;
		Activity activity = friendFinderDialog.a;
		String error;
		if (activity != null)
		{
			activity.startActivityForResult(intent, requestCode);
			error = null;
		}
		else
			error = "Failed to find Activity or Fragment to startActivityForResult ";

		if (error != null)
			com.facebook.internal.t.c(r.DEVELOPER_ERRORS, 6, com.facebook.gamingservices.b_2.class.getName(), error);

		// Code 29 true is sent even when there is no activity and only the error was logged.
		CDAndroidNativeCalls.deliverBoolean(29, true);
	}

	public void joinRequestDialog(String title, String message, String toUsers)
	{
		final Bundle params = new Bundle();

		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{

			}
		});
	}
}
