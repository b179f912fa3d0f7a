/*
 * Connects Google Play Games sign-in, player info, achievements and leaderboards to the native
 * game layer through CDAndroidNativeCalls. onCreate has to run first, because it stores the
 * activity and builds the sign-in client that the authentication check needs. Play Games requests
 * do not hand their results back as return values. Task completion listeners push them later, each
 * under a numeric delivery id. A successful authentication check leads straight into fetching the
 * current player. An achievement load sends one Bundle per achievement and then a closing
 * delivery.
 */
package com.dorralio.nba2km;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.internal.games_v2.zzaq;
import com.google.android.gms.internal.games_v2.zzay;
import com.google.android.gms.internal.games_v2.zzbw;
import com.google.android.gms.internal.games_v2.zzcj;
import com.google.android.gms.internal.games_v2.zzcv;
import com.google.android.gms.internal.games_v2.zzdq;
import com.google.android.gms.internal.games_v2.zzem;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import unnamed.AchievementList;
import unnamed.AuthenticationState;
import unnamed.BufferIterator;
import unnamed.GamesClients;
import unnamed.LoadResult;
import unnamed.ScoreSubmission;
import unnamed.SignInClient;

public class CDGooglePlusGlue {
	private final static String TAG = CDGooglePlusGlue.class.getSimpleName();
    private final static boolean DEBUG = false;
    private static final int REQUEST_CODE_RESOLVE_ERR = 26142;
    private static final int REQUEST_CODE_SIGN_IN = 26141;
    private static final int REQUEST_CODE_GPLUS_INTENT = 26143;
    /**
     * These are static, so every instance shares them. Only onAuthCheckComplete writes or reads
     * them, and it rewrites both on each check.
     */
    private static Boolean mbIsAuthenticated = false;
    private static Boolean mbHasResults = false;
    private Activity mActivity = null;
 	private SignInClient mGoogleSignInClient;

    public int isGooglePlayServicesAvailable ()
    {
      // Before onCreate stores an activity, this returns SERVICE_INVALID, so isConnected reports
      // false instead of handing a null context to GoogleApiAvailability.
      if(mActivity == null)
      {
        return ConnectionResult.SERVICE_INVALID;
      }
	  int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity);
	  return result;
    }
    
  	  
	/**
	 * mGoogleSignInClient is built only in onCreate, so calling this earlier throws
	 * NullPointerException. Unlike the other listeners here, this one is registered without an
	 * activity.
	 */
	private void StartCheckingIsAuthenticated() 
	{
 	 	Task<AuthenticationState> authResultTask = mGoogleSignInClient.isAuthenticated();
 	 	authResultTask.addOnCompleteListener(this::onAuthCheckComplete);  
	}

    private void onAuthCheckComplete(Task<AuthenticationState> task) 
    {
      	mbHasResults = task.isSuccessful();
      	// The short-circuit matters, because Task.getResult throws on a failed task. For example,
      	// a failed check sets both flags to false and takes the else branch, which delivers true
      	// under id 51.
      	mbIsAuthenticated = mbHasResults && task.getResult().authenticated ;
      	
       	if (mbIsAuthenticated)
       	{
       		// We're done, we can deliver the player info.
   		  	deliverPlayerInfo();
       	} else 
       	{
 	        // There's no way to distinguish why we're not authenticated, so send back a signout info
 	        CDAndroidNativeCalls.deliverBoolean( 51, true );	       		
       	}
    }
    
    /**
     * This always returns a Bundle, which is empty when player is null. Each image URL key is
     * present only when its matching has-flag is true, so a reader checks the flag before reading
     * the URL.
     */
    private Bundle bundlePlayerInfo(Player player) {
        Bundle result = new Bundle();

        if (player != null) {
            result.putString("displayName", player.getDisplayName());
            result.putString("playerId", player.getPlayerId());

            result.putBoolean("hasIconImage", player.hasIconImage());
            if (player.hasIconImage()) {
                result.putString("iconImageURL",
                        player.getIconImageUri().toString());
            }

            result.putBoolean("hasHiResImage", player.hasHiResImage());
            if (player.hasHiResImage()) {
                result.putString("hiResImageURL",
                        player.getHiResImageUri().toString());
            }
        }

        return result;
    }

    /**
     * This runs only after a successful authentication check. On success it delivers the player
     * Bundle under id 37. On failure it delivers the fixed text "Code: -2" under id 39, since the
     * string concatenation evaluates to exactly that.
     */
    private void deliverPlayerInfo()
    {
        zzbw.zzb();
        zzem gamesClient = new zzem(zzaq.zza(zzbw.zzc()));
        gamesClient.getCurrentPlayer().addOnCompleteListener(mActivity, new OnCompleteListener<Player>() {
            @Override
            public void onComplete(Task<Player> task) {
                if (task.isSuccessful()) {
                    Player currentPlayer = task.getResult();
                    Bundle info = bundlePlayerInfo(currentPlayer);
                    CDAndroidNativeCalls.deliverObject(37, info);
                } else {
                    CDAndroidNativeCalls.deliverString(39,"Code: " + -2);
                }
            }
        });
    }
    
    /**
     * This reflects only whether Play services are available on the device, not the sign-in state
     * that the authentication check finds.
     */
    public boolean isConnected ()
    {
    	// see how that google play services things are
     	int serviceStatus = isGooglePlayServicesAvailable();
     	return (serviceStatus == ConnectionResult.SUCCESS);
    }

    public boolean isConnecting ()
    {
       return false;
    }

    public void initGlue ()
    {
      	return;
    }

     public void onActivityResult(Activity activity, int requestCode, int responseCode, Intent intent) 
     {
      	return;
     }

  	/**
  	 * The order matters. The activity is stored and the sign-in client is built before the check
  	 * starts, because the check uses the client and the player fetch that follows it registers its
  	 * listener on mActivity.
  	 */
  	public void onCreate(Activity activity, Bundle savedInstanceState)
  	{
		// remember the activity that is running
  		mActivity = activity;

        zzbw.zza(activity.getBaseContext());
        zzbw.zzb();

        // Instantiate the sign-in client
        mGoogleSignInClient = new zzcv(zzay.zza(zzbw.zzc()), zzaq.zza(zzbw.zzc()));

  		StartCheckingIsAuthenticated(); // call this, so we know if we are authenticated
  	}

   public void onStop()
   {
      	return;
 	}
	
	public void onStart()
   {
      	return;
   }
	
	///
	/// Starts the authentication check. The result is delivered later via native calls.
	/// 

	public boolean signIn(boolean withUI)
	{
	  	// withUI is never read. The same background check runs either way, and the caller learns
	  	// the outcome only from the later delivery under id 37 or 51.
	  	StartCheckingIsAuthenticated(); // call this, so we know if we are authenticated
	  	
	  	return true; // it makes no sense to return authentication result here since we can't wait and such
	}
	
	public void signOut ()
	{
      	// No session state is cleared here. This reruns the authentication check, so its outcome
      	// arrives through the same deliveries as signIn.
      	StartCheckingIsAuthenticated();
	}
	

	public void loadAchievements(boolean forceReload)
	{
		// just call this if we are connected
		if (isConnected()) 
		{
			try 
			{
				// Get the achievement list.
				zzcj achievementsClient = GamesClients.achievementsClient();
				
				Task<LoadResult> task = achievementsClient.load(forceReload);
				
				// Tying the listener to mActivity means the callbacks run on the main thread in
				// relation to that activity.
				task.addOnCompleteListener(mActivity,
						new OnCompleteListener<LoadResult>() {
					@Override
					public void onComplete(Task<LoadResult> task) {
						if (task.isSuccessful()) {
							LoadResult result = task.getResult();
							AchievementList achievements = (AchievementList) result.data;
							
							BufferIterator it = new BufferIterator(achievements);
							while ( it.hasNext())
							{
								Achievement achievement = (Achievement) it.next();
								Bundle info = new Bundle();
								info.putString("name", achievement.getName());
								info.putString("id", achievement.getAchievementId());
								info.putInt("state", achievement.getState());
								info.putInt("type", achievement.getType());
								// Step counts are added only for incremental achievements. For
								// every other type the currentSteps and totalSteps keys are absent
								// from the Bundle.
								if (achievement.getType() == Achievement.TYPE_INCREMENTAL)
								{
									info.putInt("currentSteps", achievement.getCurrentSteps());
									info.putInt("totalSteps", achievement.getTotalSteps());
								}
								// now send those suckers
			    	        	CDAndroidNativeCalls.deliverObject(40, info);
							}
							// This runs only after the loop has copied every needed field into
							// Bundles, so nothing from the buffer is read after release.
							achievements.release();

							// Id 41 with value 0 marks the end of the stream, after all the
							// per-achievement deliveries under id 40.
							CDAndroidNativeCalls.deliverLong(41, 0);	       		
						}
						else
						{
							// A failure reuses id 40 with a long whose bits are all set, which is
							// -1 as a signed long, rather than sending an object.
							CDAndroidNativeCalls.deliverLong(40, 0xFFFFFFFFFFFFFFFFL);	       		
						}
					}
				});
			} catch (Exception e) {
				Log.e(TAG, "Error in loadAchievements()");
				Log.e(TAG, "Error: " + e.toString());
				Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
			}
		}
	}

	public void loadInvitablePlayers()
	{
		// we don't have invitable players right now, so send that message back. Always.
		CDAndroidNativeCalls.deliverBoolean(44, true);
	}

	public void showAchievements()
	{
		// The client is fetched outside the try, so an exception from that lookup is not caught by
		// the logging handler below.
		zzcj achievementsClient = GamesClients.achievementsClient();
		try {
			Task<Intent> showAchievementsIntent = achievementsClient
					.getAchievementsIntent();

			// completion listener
			showAchievementsIntent.addOnCompleteListener(mActivity,
					new OnCompleteListener<Intent>() {
						@Override
						public void onComplete(Task<Intent> task) {
							// A failed intent task is dropped without logging or any delivery to
							// the native side.
							if (task.isSuccessful()) {
								Intent showAchievementsIntent = task.getResult();
								mActivity.startActivityForResult(
										showAchievementsIntent,
										REQUEST_CODE_GPLUS_INTENT);
							}
						}
					});
		} catch (Exception e) {
			Log.e(TAG, "Error in showAchievements()");
			Log.e(TAG, "Error: " + e.toString());
			Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
		}
	}

   public void incrementAchievement(final String achievementId, int increment)
   {
	// We are going to increment the achievements right upfront.
	   zzcj achievementsClient = GamesClients.achievementsClient();
	   Task<Boolean> task = achievementsClient.incrementImmediate(achievementId, increment);

	   // The listener fires on success and failure alike, since it never checks isSuccessful. Id
	   // 42 is therefore delivered with the achievement id even when the increment failed.
	   task.addOnCompleteListener(mActivity, new OnCompleteListener<Boolean>() 
	   {
		   @Override
	       public void onComplete(Task<Boolean> task) 
	       {
	   		   // once complete, send the deliverAchievementUpdated message
				CDAndroidNativeCalls.deliverString(42, achievementId);	       		
			}
	   });
	   return;
  }

   public void unlockAchievement(final String achievementId)
   {
	// We are going to unlock an achievements right upfront.
	   zzcj achievementsClient = GamesClients.achievementsClient();
	   // This works like incrementAchievement: id 42 is delivered whether or not the unlock
	   // succeeded.
	   Task<Void> task = achievementsClient.unlockImmediate(achievementId);

	   task.addOnCompleteListener(mActivity, new OnCompleteListener<Void>() 
	   {
		   @Override
	       public void onComplete(Task<Void> task) 
	       {
	   		   // once complete, send the deliverAchievementUpdated message
				CDAndroidNativeCalls.deliverString(42, achievementId);	       		
			}
	   });
	   return;
  }
  
  public void submitLeaderboardScore(final String leaderboardId, long scoreOnServer)
   {
		// A fresh leaderboards client is built on each call, from the same zzbw and zzaq calls
		// used in the leaderboard methods below.
		zzbw.zzb();
	   // We are going to submit our score to the leaderboard, right upfront.
	   zzdq leaderboardsClient = new zzdq(
               zzaq.zza(zzbw.zzc()));
	   Task<ScoreSubmission> task = leaderboardsClient.submitScoreImmediate(leaderboardId, scoreOnServer);

	   // Nothing is reported back to the native layer for a score submission, whatever its
	   // outcome.
	   task.addOnCompleteListener(mActivity, new OnCompleteListener<ScoreSubmission>() 
	   {
		   @Override
	       public void onComplete(Task<ScoreSubmission> task) 
	       {
			    if (task.isSuccessful()) {
			        ScoreSubmission result = task.getResult();
			    }
			}
	   });
	   return;
  }


   // Call this when you want to show a leaderboard
	public void showLeaderboard(String leaderboardId)
	{
		// This opens one leaderboard by id. showLeaderboards differs only in requesting the intent
		// for all leaderboards, and it logs under the same error label.
		zzbw.zzb();
		zzdq leaderboardsClient = new zzdq(
				zzaq.zza(zzbw.zzc()));
		try {

			Task<Intent> showLeaderboardsIntent = leaderboardsClient
					.getLeaderboardIntent(leaderboardId);

			// completion listener
			showLeaderboardsIntent.addOnCompleteListener(mActivity,
					new OnCompleteListener<Intent>() {
						@Override
						public void onComplete(Task<Intent> task) {
							if (task.isSuccessful()) {
								Intent showLeaderboardsIntent = task.getResult();
								// The fixed request code is passed, and onActivityResult returns
								// without reading it, so dismissing the leaderboard screen
								// triggers no delivery.
								mActivity.startActivityForResult(
										showLeaderboardsIntent,
										REQUEST_CODE_GPLUS_INTENT);
							}
						}
					});
		} catch (Exception e) {
			Log.e(TAG, "Error in showLeaderboards()");
			Log.e(TAG, "Error: " + e.toString());
			Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
		}
	}

		
	public void showLeaderboards()
	{
		zzbw.zzb();
		zzdq leaderboardsClient = new zzdq(
				zzaq.zza(zzbw.zzc()));
		try {

			Task<Intent> showLeaderboardsIntent = leaderboardsClient
					.getAllLeaderboardsIntent();

			// completion listener
			showLeaderboardsIntent.addOnCompleteListener(mActivity,
					new OnCompleteListener<Intent>() {
						@Override
						public void onComplete(Task<Intent> task) {
							if (task.isSuccessful()) {
								Intent showLeaderboardsIntent = task.getResult();
								mActivity.startActivityForResult(
										showLeaderboardsIntent,
										REQUEST_CODE_GPLUS_INTENT);
							}
						}
					});
		} catch (Exception e) {
			Log.e(TAG, "Error in showLeaderboards()");
			Log.e(TAG, "Error: " + e.toString());
			Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
		}
	}
}
