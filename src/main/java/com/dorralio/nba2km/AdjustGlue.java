/*
 * Connects an Android activity to the Adjust SDK. onCreate builds the config with an
 * attribution-change listener and a deferred deep-link listener, starts the SDK, forwards any
 * launch deep link and caches the advertising id. Attribution reaches handleAttribution either
 * pushed by the change listener or pulled by isGetAttributionExist; it re-reads the adid before
 * SendAdjustAttributionForMixpanel packs seven attribution fields plus the adid into a Bundle for
 * native code. Two instance flags and a static retry counter limit how often attribution is
 * requested and sent. onCreate must run first because onNewIntent uses the activity stored there.
 */
package com.dorralio.nba2km;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustDeeplink;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.adjust.sdk.OnAdidReadListener;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnAttributionReadListener;
import com.adjust.sdk.OnDeferredDeeplinkResponseListener;

public class AdjustGlue {

	private static final boolean DEBUG 			= false;
	/**
	 * Static, so it is shared by every instance. Each request started by isGetAttributionExist
	 * raises it, and sends stop once it passes 10. It goes back to zero whenever attribution
	 * arrives or is sent.
	 */
	private static int m_iRetryCount = 0;

	private static final String DEFAULT_ATTRIBUTION_STRING = "Undefined";
	private String m_adId = "";

	/**
	 * Set only after a non-null attribution has been delivered. It blocks further sends until the
	 * change listener clears it.
	 */
	private boolean m_isAttributionDataSet = false;
	/**
	 * True while a getAttribution request is outstanding, so repeated polls do not stack requests.
	 */
	private boolean m_isAttributionFetching = false;

	private static final String TAG = "AdjustGlue";
	private Activity mActivity;

	public void onCreate(Activity activity, Bundle savedInstanceState, String appToken, boolean isSandboxMode, long gmpAppId, long amazonAppId, long applovinAppId, long vungleAppId, long gmpIdPub) {

		mActivity = activity;

		String environment;
		if(isSandboxMode){
			environment = AdjustConfig.ENVIRONMENT_SANDBOX;
		} else {
			environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
		}

		AdjustConfig config = new AdjustConfig(activity, appToken, environment);

		config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
			@Override
			public void onAttributionChanged(AdjustAttribution attribution) {
				// The flag and counter are cleared before handling, so a changed attribution is
				// delivered even if an earlier one was already sent.
				resetAttributionDataSet(AdjustGlue.this);
				resetRetryCount();
				handleAttribution(AdjustGlue.this, attribution);
			}
		});

		config.setOnDeferredDeeplinkResponseListener(new OnDeferredDeeplinkResponseListener() {
			@Override
			public boolean launchReceivedDeeplink(Uri deeplink) {
				if (deeplink == null) {
					return false;
				}

				Log.i(getTag(), "Incoming deferred deep link: " + deeplink.toString());

				// the returned value determines if the SDK will open the URL or not
				String location = null;
				// getQueryParameter throws on opaque URIs, so only hierarchical links are queried.
				if (deeplink.isHierarchical()) {
					location = deeplink.getQueryParameter("location");
				}

				Log.i(getTag(), "getQueryParameter for location : " + location);
				if(location == null) {
					return true;
				}

				String resString = "location=" + location;
				Log.i(getTag(), "Incoming deep link resString: " + resString);
				CDAndroidNativeCalls.deliverString(69, resString);

				return false;
			}
		});

		Adjust.initSdk(config);

		// This runs after initSdk so the SDK is configured before it processes the link that
		// launched the activity.
		Intent intent = mActivity.getIntent();
		Uri deepLink = null;
		if(intent != null){
			deepLink = intent.getData();
		}

		if (deepLink != null) {
			AdjustDeeplink adjustDeeplink = new AdjustDeeplink(deepLink);
			Adjust.processDeeplink(adjustDeeplink, mActivity);
		}

		// Adjust로부터 Adid를 가져와서 저장
		Adjust.getAdid(new OnAdidReadListener() {
			@Override
			public void onAdidRead(String adid) {
				AdjustGlue.setAdId(AdjustGlue.this, adid);
			}
		});

	}

	/**
	 * Same handling as the launch link in onCreate, for links arriving while the activity already
	 * exists.
	 */
	public void onNewIntent(Activity activity, Intent intent) {
		Uri deepLink = null;
		if(intent != null){
			deepLink = intent.getData();
		}
		if (deepLink == null) {
			return;
		}
		AdjustDeeplink adjustDeeplink = new AdjustDeeplink(deepLink);
		Adjust.processDeeplink(adjustDeeplink, mActivity);
	}

	public void setCleverTapID(String cleverTapID) {
		Adjust.addGlobalPartnerParameter("clevertapId", cleverTapID);
	}

	private void HandleAttributionAndFetchAdid(AdjustAttribution attribution){
		// The send happens inside the callback, after setAdId, so the Bundle carries the adid just
		// read rather than a stale or empty one.
		Adjust.getAdid(new OnAdidReadListener() { // adid 조회 cuz. adid가 해당 콜백에서 조회 됨.
			@Override
			public void onAdidRead(String adid) {
				AdjustGlue.setAdId(AdjustGlue.this, adid);
				SendAdjustAttributionForMixpanel(attribution);
			}
		});
	}

	public static void setAdId(AdjustGlue glue, String adId) {
		glue.m_adId = adId;
	}

	public static void resetAttributionDataSet(AdjustGlue glue) {
		glue.m_isAttributionDataSet = false;
	}

	public static void clearAttributionFetching(AdjustGlue glue) {
		glue.m_isAttributionFetching = false;
	}

	public static void handleAttribution(AdjustGlue glue, AdjustAttribution attribution) {
		glue.HandleAttributionAndFetchAdid(attribution);
	}

	public static String getTag() {
		return TAG;
	}

	public static void resetRetryCount() {
		m_iRetryCount= 0;
	}

	public void SendAdjustAttributionForMixpanel(AdjustAttribution attr){

		// For example, once the counter has reached 11 through unanswered polls, nothing is sent
		// until something resets it.
		if (m_isAttributionDataSet == false && m_iRetryCount <= 10) {
			Bundle params = new Bundle();

			String adgroup = DEFAULT_ATTRIBUTION_STRING;
			String creative = DEFAULT_ATTRIBUTION_STRING;
			String campaign = DEFAULT_ATTRIBUTION_STRING;
			String network = DEFAULT_ATTRIBUTION_STRING;
			String clickLabel = DEFAULT_ATTRIBUTION_STRING;
			String trackerName = DEFAULT_ATTRIBUTION_STRING;
			String trackerToken = DEFAULT_ATTRIBUTION_STRING;

			// A null attr leaves every field at "Undefined" and the flag false, so a later call
			// can still send real data. Empty strings become "Undefined"; null fields pass through
			// as null, since "".equals(null) is false.
			if (attr != null) {
				adgroup = !"".equals(attr.adgroup) ? attr.adgroup : DEFAULT_ATTRIBUTION_STRING;
				creative = !"".equals(attr.creative) ? attr.creative : DEFAULT_ATTRIBUTION_STRING;
				campaign = !"".equals(attr.campaign) ? attr.campaign : DEFAULT_ATTRIBUTION_STRING;
				network = !"".equals(attr.network) ? attr.network : DEFAULT_ATTRIBUTION_STRING;
				clickLabel = !"".equals(attr.clickLabel) ? attr.clickLabel : DEFAULT_ATTRIBUTION_STRING;
				trackerName = !"".equals(attr.trackerName) ? attr.trackerName: DEFAULT_ATTRIBUTION_STRING;
				trackerToken = !"".equals(attr.trackerToken) ? attr.trackerToken : DEFAULT_ATTRIBUTION_STRING;

				m_isAttributionDataSet = true;
				resetRetryCount();
			}

			params.putString("Adjust Adgroup", adgroup);
			params.putString("Adjust Creative", creative);
			params.putString("Adjust Campaign", campaign);
			params.putString("Adjust Network", network);
			params.putString("Adjust ClickLabel", clickLabel);
			params.putString("Adjust TrackerName", trackerName);
			params.putString("Adjust TrackerToken", trackerToken);
			params.putString("Adjust Adid", getAdId());

			CDAndroidNativeCalls.deliverBundle(65, params);
		}
	}

	public void enableDisableThirdPartySharing(boolean enabled) {
		AdjustThirdPartySharing adjustThirdPartySharing = new AdjustThirdPartySharing(enabled);
		Adjust.trackThirdPartySharing(adjustThirdPartySharing);
	}

	/**
	 * Returns true once attribution has been sent. Otherwise it starts at most one asynchronous
	 * read and returns the flag, which stays false unless that read completed before the return.
	 */
	public boolean isGetAttributionExist() {
		if (m_isAttributionDataSet) {
			return true;
		}

		if (m_isAttributionFetching) {
			return false;
		}

		m_isAttributionFetching = true;

		Adjust.getAttribution(new OnAttributionReadListener() {
			@Override
			public void onAttributionRead(AdjustAttribution attribution) {
				if (attribution != null) {
					resetRetryCount();
					handleAttribution(AdjustGlue.this, attribution);
				}
				clearAttributionFetching(AdjustGlue.this);
			}
		});

		m_iRetryCount++;
		return m_isAttributionDataSet;
	}

	public void event(String eventToken, double revenue, String currency) {
		AdjustEvent event = new AdjustEvent(eventToken);
		// Revenue is attached only with a non-empty currency and a positive amount; 0.99 with ""
		// is tracked without revenue.
		if (currency != null && currency.length() > 0 && revenue > 0) {
			event.setRevenue(revenue, currency);
		}
		Adjust.trackEvent(event);
	}

	public String getAdId() {
		// Empty until the first getAdid callback has run.
		return m_adId;
	}

}
