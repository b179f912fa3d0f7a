/*
 * Connects LevelPlay rewarded video ads to native code by turning each ad event into a Bundle with
 * an "action" code and passing it to CDAndroidNativeCalls.deliverBundle. The host calls onCreate,
 * then any setters, then callConfigure; on its first call callConfigure starts LevelPlay, and on
 * success the init listener creates a rewarded ad, attaches the inner listener and loads it. The
 * listener reports display, reward, close and load events, and after each close it starts the next
 * load. Messages from each load are kept in mBundles so that a later callConfigure can replay
 * them. showAd and getAdStatus answer from the ad object, which stays null until init succeeds.
 */
package com.dorralio.nba2km.ironsource;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.dorralio.nba2km.CDAndroidNativeCalls;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.mediation.LevelPlayPrivacySettings;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IronSourceGlue {

    /**
     * Log tag, read through getTag in onAdClosed.
     */
    private static final String TAG = "IronSourceGlue";
    private static final boolean DEBUG = false;

    /**
     * Values written under the "action" key of every bundle this class delivers.
     */
    public static final int ANDROID_IRONSOURCE_REWARDED_AD_AVAILABILITY_CHANGE    = 1; // Rewarded ad availability has changed
    public static final int ANDROID_IRONSOURCE_PLACEMENT_AVAILABLE                = 2; // A placement's status, i.e. available or not
    public static final int ANDROID_IRONSOURCE_ACTION_STARTED                     = 3; // Watching video has started
    public static final int ANDROID_IRONSOURCE_ACTION_FINISHED                    = 4; // Watching video has finished
    public static final int ANDROID_IRONSOURCE_ACTION_REWARD                      = 5; // User has been rewarded
    public static final int ANDROID_IRONSOURCE_ACTION_FAILED                      = 6; // Watching video has failed

    /**
     * Static, so one flag is shared by every instance. onAdRewarded sets it and onAdClosed reads
     * it to choose FINISHED or FAILED, then clears it; a repeat callConfigure resets it too.
     */
    private static boolean mbRewarded = false;

    private Activity mActivity;
    /**
     * Set right after LevelPlay.init is called, not when it succeeds. Until onInitSuccess runs,
     * showAd returns FAIL and getAdStatus returns "invalid", because mRewardedAd is still null.
     */
    private boolean mConfigured = false;
    /**
     * Read when init succeeds to build the ad, and again in onAdDisplayed, so setAdUnitID must run
     * before then.
     */
    private String mAdUnitId = "";
    /**
     * Stays null until onCreate, which callConfigure depends on because it clears this list.
     */
    private List<String> mPlacementNames = null;
    /**
     * Only decides whether availability-false messages are sent after a close or a failed load.
     */
    private boolean mbTestUser = false;
    /**
     * Messages from the latest load, kept for replay. It is null until the first onAdLoaded and is
     * replaced, not appended to, on each load.
     */
    private List<Bundle> mBundles = null;
    /**
     * Only read when the first callConfigure builds the init request.
     */
    private String mCustomID;
    /**
     * Assigned only in onInitSuccess.
     */
    public LevelPlayRewardedAd mRewardedAd = null;
    /**
     * One listener instance, attached to the ad created on init success.
     */
    private LevelPlayRewardedVideoListenerImpl mLPRVListener = new LevelPlayRewardedVideoListenerImpl();

    /**
     * Non-static so its callbacks can reach this instance's fields through IronSourceGlue.this.
     */
    public class LevelPlayRewardedVideoListenerImpl implements LevelPlayRewardedAdListener {

        @Override
        public void onAdDisplayed(LevelPlayAdInfo adInfo) {
            Bundle bundle = new Bundle();
            bundle.putInt("action", IronSourceGlue.ANDROID_IRONSOURCE_ACTION_STARTED);
            bundle.putBoolean("available", true);
            bundle.putString("AdPlatform", "Ironsource");
            bundle.putString("AdUnit", IronSourceGlue.getAdUnitId(IronSourceGlue.this));
            bundle.putString("Country", adInfo.getCountry());
            bundle.putString("Ab", adInfo.getAb());
            bundle.putString("AdNetwork", adInfo.getAdNetwork());
            bundle.putString("Revenue", String.valueOf(adInfo.getRevenue()));
            bundle.putString("Precision", adInfo.getPrecision());
            bundle.putString("EncryptedCPM", adInfo.getEncryptedCPM());
            CDAndroidNativeCalls.deliverBundle(68, bundle);
        }
        
        /**
         * Invoked when an ad video has failed to display.
         */
        @Override
        public void onAdDisplayFailed(LevelPlayAdError error, LevelPlayAdInfo adInfo) {
            // Sends FAILED with the error code as text. It neither clears the reward flag nor
            // starts a new load.
            final Bundle bundle = new Bundle();
            bundle.putInt("action", IronSourceGlue.ANDROID_IRONSOURCE_ACTION_FAILED);
            bundle.putString("AdInfo", adInfo.toString());
            bundle.putString("errorPlace", "Ironsource:onAdShowFailed");
            bundle.putString("errorCode", String.valueOf(error.getErrorCode()));
            bundle.putString("errorMessage", error.getErrorMessage());
            CDAndroidNativeCalls.deliverBundle(68, bundle);
        }

        /**
         * Invoked when an ad video has been clicked.
         */
        @Override
        public void onAdClicked(LevelPlayAdInfo adInfo) {}

        /**
         * Invoked when an ad video has been closed.
         */
        @Override
        public void onAdClosed(LevelPlayAdInfo adInfo) {

            // Declared final and assigned once in each branch.
            final Bundle bundle;

            // Watching video has finished and the user was rewarded.
            if (IronSourceGlue.isRewarded()) {
                bundle = new Bundle();
                bundle.putInt("action", IronSourceGlue.ANDROID_IRONSOURCE_ACTION_FINISHED);
                CDAndroidNativeCalls.deliverBundle(68, bundle);
            }
            else {
                // Watching video has failed, no reward.
                bundle = new Bundle();
                bundle.putInt("action", IronSourceGlue.ANDROID_IRONSOURCE_ACTION_FAILED);
                CDAndroidNativeCalls.deliverBundle(68, bundle);
            }
            // Cleared so the next ad starts unrewarded.
            mbRewarded = false;

            // Only test users get explicit unavailable messages here. Other users keep the last
            // state they were sent until the next load reports again.
            if (IronSourceGlue.isTestUser(IronSourceGlue.this)) {
                // Dispatch a message where availability is false; a later load will send a new one.
                {
                    final Bundle avail = new Bundle();
                    avail.putInt("action", IronSourceGlue.ANDROID_IRONSOURCE_REWARDED_AD_AVAILABILITY_CHANGE);
                    avail.putBoolean("available", false);
                    CDAndroidNativeCalls.deliverBundle(68, avail);
                }
                // Ditto but for all placements
                for (String placement : (List<String>) IronSourceGlue.getPlacementNames(IronSourceGlue.this)) {
                    final Bundle avail = new Bundle();
                    avail.putInt("action", IronSourceGlue.ANDROID_IRONSOURCE_PLACEMENT_AVAILABLE);
                    avail.putBoolean("available", false);
                    avail.putString("placement", placement);
                    CDAndroidNativeCalls.deliverBundle(68, avail);
                }
            }

            /** Ad was closed, so try reload next video */
            loadVideo();

            Log.d(getTag(), "LevelPlayRewardedVideoBaseListener.onAdClosed() Load Next Ad");
        }

        /**
         * Invoked when the user has been rewarded.
         *
         * @param reward reward the item user has earned.
         */
        @Override
        public void onAdRewarded(LevelPlayReward reward, LevelPlayAdInfo adInfo) {
            Bundle bundle = new Bundle();

            // If either argument is null, the reward flag stays unset, so the close that follows
            // also reports FAILED.
            if (reward != null && adInfo != null) {
                String placementName = adInfo.getPlacementName();
                String rewardName = reward.getName();
                int rewardAmount = reward.getAmount();

                // Set before delivering, so onAdClosed can read it later.
                IronSourceGlue.setRewarded();

                bundle.putInt("action", IronSourceGlue.ANDROID_IRONSOURCE_ACTION_REWARD);
                bundle.putBoolean("success", true);
                bundle.putString("placementName", placementName);
                bundle.putString("rewardName", rewardName);
                bundle.putInt("amount", rewardAmount);
                CDAndroidNativeCalls.deliverBundle(68, bundle);
            }
            else {
                bundle.putInt("action", IronSourceGlue.ANDROID_IRONSOURCE_ACTION_FAILED);
                CDAndroidNativeCalls.deliverBundle(68, bundle);
            }
        }

        /** Invoked when the rewarded video ad has loaded. */
        @Override
        public void onAdLoaded(LevelPlayAdInfo adInfo) {
            // The ad is now available.
            {
                // This bundle goes out now and is also stored below for replay.
                final Bundle bundle = new Bundle();
                bundle.putInt("action", IronSourceGlue.ANDROID_IRONSOURCE_REWARDED_AD_AVAILABILITY_CHANGE);
                bundle.putBoolean("available", true);
                CDAndroidNativeCalls.deliverBundle(68, bundle);

                // Store the message so that it can be re-played on a later configure call
                IronSourceGlue.setBundles(IronSourceGlue.this, new ArrayList<Bundle>());
                IronSourceGlue.getBundles(IronSourceGlue.this).add(bundle);
            }

            // Check all placements
            for (String placement : (List<String>) IronSourceGlue.getPlacementNames(IronSourceGlue.this)) {
                // fetchPlacementAvailable also delivers the bundle, so each placement message is
                // sent now as well as stored.
                final Bundle placementBundle = IronSourceGlue.fetchPlacementAvailable(IronSourceGlue.this, placement);
                IronSourceGlue.getBundles(IronSourceGlue.this).add(placementBundle);
            }
        }

        /** Invoked when the rewarded video ad failed to load. */
        @Override
        public void onAdLoadFailed(LevelPlayAdError error) {
            // Non-test users get no message on a load failure, and no new load is started here.
            if (IronSourceGlue.isTestUser(IronSourceGlue.this)) {
                final Bundle bundle = new Bundle();
                bundle.putInt("action", IronSourceGlue.ANDROID_IRONSOURCE_REWARDED_AD_AVAILABILITY_CHANGE);
                bundle.putBoolean("available", false);
                bundle.putString("errorPlace", "Ironsource:onAdLoadFailed");
                bundle.putString("errorCode", String.valueOf(error.getErrorCode()));
                bundle.putString("errorMessage", error.getErrorMessage());
                CDAndroidNativeCalls.deliverBundle(68, bundle);
            }
        }
    }

    /**
     * Reports a placement as available when LevelPlay says it is not capped. The bundle is
     * delivered and also returned, so callers can keep it.
     */
    private Bundle getPlacementAvailableInternal(String placementName) {
        Bundle bundle = new Bundle();
        bundle.putInt("action", IronSourceGlue.ANDROID_IRONSOURCE_PLACEMENT_AVAILABLE);
        bundle.putBoolean("available", LevelPlayRewardedAd.isPlacementCapped(placementName) == false);
        bundle.putString("placement", placementName);
        CDAndroidNativeCalls.deliverBundle(68, bundle);
        return bundle;
    }

    /**
     * Static accessor the inner listener uses to reach the instance method.
     */
    public static Bundle fetchPlacementAvailable(IronSourceGlue self, String placementName) {
        return self.getPlacementAvailableInternal(placementName);
    }

    /**
     * Must run before callConfigure, which uses the list created here.
     */
    public void onCreate(final Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
        mPlacementNames = new ArrayList<String>();
    }

    public void onPause() {
    }

    public void onResume() {
    }
    
    /**
     * The placement list is replaced on every call, even after configuration. For example, calling
     * with {"A"} and then {"B","C"} leaves only B and C for later close and load messages.
     */
    public void callConfigure(String appkey, String[] placements) {
        mPlacementNames.clear();
        for (String placement : placements) {
            mPlacementNames.add(placement);
        }

        // Init happens only once. Later calls take the else branch, which replays stored messages.
        if (!mConfigured) {
            // Create LevelPlayInitRequest with the app key
            LevelPlayInitRequest initRequest = new LevelPlayInitRequest
                    .Builder(appkey)
                    .withUserId(mCustomID)
                    .build();

            // Create LevelPlayInitListener to listen for the initialization callback
            LevelPlayInitListener initListener = new LevelPlayInitListener() {
                @Override
                public void onInitSuccess(LevelPlayConfiguration configuration) {
                    // Initialize ad instances
                    LevelPlayRewardedAd rewardedAd = new LevelPlayRewardedAd(IronSourceGlue.getAdUnitId(IronSourceGlue.this));
                    rewardedAd.setListener(IronSourceGlue.getLPRVListener(IronSourceGlue.this));

                    LevelPlay.validateIntegration(IronSourceGlue.getActivity(IronSourceGlue.this));

                    // Stored before loadAd so showAd and getAdStatus can see the ad while it
                    // loads.
                    mRewardedAd = rewardedAd;

                    // Load ads
                    rewardedAd.loadAd();
                }

                @Override
                public void onInitFailed(LevelPlayInitError error) {
                }
            };

            // Initialize LevelPlay
            LevelPlay.init(mActivity, initRequest, initListener);
            // Set without waiting for onInitSuccess. A failed init leaves this true while
            // mRewardedAd stays null.
            mConfigured = true;
        } else {
            // If no load has finished yet, mBundles is null and nothing is replayed.
            if (mBundles != null) {
                for (Bundle bundle : mBundles) {
                    CDAndroidNativeCalls.deliverBundle(68, bundle);
                }
            }

            // Clear the flag that user has been rewarded
            mbRewarded = false;
        }
    }


    /**
     * Returns the rewarded ad status: "unknown" before configuration,
     * "invalid" without an ad, "active" when ready, else "loading".
     * 
     * @param placement placement name to query
     * @return Ad status string
     */
    public String getAdStatus(String placement) {
        if (!mConfigured) {
            return "unknown";
        }

        // Null means init has not succeeded yet.
        if (mRewardedAd == null) return "invalid";
        if (mRewardedAd.isAdReady()) return "active";
        return "loading";
    }
    
    /**
     * The result goes out through deliverBundle rather than being returned.
     */
    public void getPlacementAvailable(String placement) { // Use to check if user can get a reward
        getPlacementAvailableInternal(placement);
    }

    public boolean isConfigured() {
        return mConfigured;
    }

    public void setAdUnitID(String adUnitID) {
        mAdUnitId = adUnitID;
    }

    public void setCustomID(String customID) {
        mCustomID = customID;
    }

    public void setDisableDueToAge(boolean disableDueToAge) {
        // The flag is passed straight to the COPPA setting.
        LevelPlayPrivacySettings.setCOPPA(disableDueToAge);
    }

    public void setSegmentValue(int segmentValue) {
        // Sent as one less than the value given: 1 becomes "0" and 2 becomes "1".
        LevelPlay.setMetaData("user_type", String.valueOf(segmentValue - 1));
    }

    public void setTestUser() {
        mbTestUser = true;
    }

    public void setUserConsent(boolean consent) {
        // Every listed network gets the same consent value.
        HashMap<String, Boolean> networkConsents = new HashMap<>();
        networkConsents.put("AdMob", consent);
        networkConsents.put("Chartboost", consent);
        networkConsents.put("Facebook", consent);
        networkConsents.put("Fyber", consent);
        networkConsents.put("DraraTix", consent);
        networkConsents.put("UnityAds", consent);
        networkConsents.put("Vungle", consent);
        LevelPlayPrivacySettings.setGDPRConsents(networkConsents);
        // CCPA and "do_not_sell" get the inverse: consent true gives setCCPA(false) and "false".
        LevelPlayPrivacySettings.setCCPA(!consent);
        LevelPlay.setMetaData("do_not_sell", String.valueOf(!consent));
    }

    /**
     * Returns an AdShowResult code. SUCCESS only means the show was requested; what happens next
     * arrives through the listener.
     */
    public int showAd(String placement) {
        if (!mConfigured) {
            return AdShowResult.NOT_CONFIGURED.code();
        }

        if (mRewardedAd == null) return AdShowResult.FAIL.code();
        if (mRewardedAd.isAdReady()) {
            mRewardedAd.showAd(mActivity, placement);
        } 
        else {
            // failed to show ad condition with error 6
            final Bundle bundle = new Bundle();
            bundle.putInt("action", IronSourceGlue.ANDROID_IRONSOURCE_ACTION_FAILED);
            bundle.putString("errorPlace", "Ironsource:showAd");
            // No SDK error exists in this case, so the code is an empty string.
            bundle.putString("errorCode", "");
            bundle.putString("errorMessage", "No ads to show");
            CDAndroidNativeCalls.deliverBundle(68, bundle);
            return AdShowResult.NO_AD_READY.code();
        }
        return AdShowResult.SUCCESS.code();
    }

    /** Start loading Rewarded Video ad. */
    public void loadVideo() {
        // Does nothing before init succeeds.
        if (mRewardedAd == null) return;

        mRewardedAd.loadAd();
    }

    /**
     * Integer codes returned by showAd: positive for success, negative for each failure case.
     */
    public enum AdShowResult {
        SUCCESS(1),
        FAIL(-1),
        NOT_CONFIGURED(-2),
        NO_AD_READY(-3);

        private final int mCode;

        AdShowResult(int code) {
            mCode = code;
        }

        public int code() {
            return mCode;
        }
    }

    public static Activity getActivity(IronSourceGlue self) {
        return self.mActivity;
    }

    public static String getAdUnitId(IronSourceGlue self) {
        return self.mAdUnitId;
    }

    /**
     * Returns a raw List, so the listener casts or adds to it without a check.
     */
    public static List getBundles(IronSourceGlue self) {
        return self.mBundles;
    }

    public static LevelPlayRewardedVideoListenerImpl getLPRVListener(IronSourceGlue self) {
        return self.mLPRVListener;
    }

    public static List getPlacementNames(IronSourceGlue self) {
        return self.mPlacementNames;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Static, so it reads the one flag shared across all instances.
     */
    public static boolean isRewarded() { return mbRewarded; }

    public static boolean isTestUser(IronSourceGlue self) {
        return self.mbTestUser;
    }

    /**
     * Takes a raw ArrayList; onAdLoaded passes a new empty list before filling it.
     */
    public static void setBundles(IronSourceGlue self, ArrayList value) {
        self.mBundles = value;
    }

    public static void setRewarded() {
        mbRewarded = true;
    }
}
