/*
 * Bridges the Tapjoy ad SDK to native code. Calls come in through the public methods, and SDK
 * results go back as Bundles passed to CDAndroidNativeCalls.deliverBundle, each with an integer
 * "action" key. onCreate must run first, since it stores the activity and SDK key and creates the
 * placement map that getPlacementAvailable and showAd read. callConfigure connects and, on
 * success, requests each named placement. The listener then sets a placement's map entry to true
 * when its content is ready and back to false on dismiss, re-requesting at once; showAd shows only
 * a placement whose entry is true.
 */
package com.dorralio.nba2km;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.TJStatus;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CDTapjoyGlue {
    private static final String TAG = CDTapjoyGlue.class.getSimpleName();
    private static final boolean DEBUG = false;
    private String m_sCustomID = null;
    private Activity mActivity;
    private String mAppID = null;
    private String mSdkKey = null;

    /**
     * Values written under the "action" key of the bundles this class delivers; each event kind
     * has its own code.
     */
    public static final int ANDROID_TAPJOY_REWARDED_AD_AVAILABILITY_CHANGE = 1;
    public static final int ANDROID_TAPJOY_PLACEMENT_AVAILABLE = 2;
    public static final int ANDROID_TAPJOY_ACTION_STARTED = 3;
    public static final int ANDROID_TAPJOY_ACTION_FINISHED = 4;
    public static final int ANDROID_TAPJOY_ACTION_REWARD = 5;
    public static final int ANDROID_TAPJOY_ACTION_FAILED = 6;
    public static final int ANDROID_TAPJOY_ACTION_PURCHASE = 7;


    private int defaultSpendAmount;
    private int defaultRewardAmount;


    /**
     * Availability per placement: false from the first request until content is ready, true until
     * that content is dismissed. Created in onCreate and null before it.
     */
    private Map<TJPlacement, Boolean> m_sPlacementMap = null;
    private TJPlacement m_sPlacement = null;

    private boolean m_bConnectSuccess = false;
    /**
     * Set by callConfigure as soon as the connect call is made, not when it succeeds; onStart,
     * onStop and setCustomID branch on it.
     */
    private boolean m_bConfigured = false;
    private boolean m_bRequested = false;
    /**
     * Records an onStart that arrived before callConfigure, so callConfigure can forward it to
     * Tapjoy.onActivityStart.
     */
    private boolean m_bPendingStart = false;

    /**
     * Sends a PLACEMENT_AVAILABLE event carrying the placement name and its current flag.
     */
    private void SendAvailabilityBundle(Boolean bAvailable,String sPlacement)
    {

        Bundle sBundle = new Bundle();

        sBundle.putInt("action", ANDROID_TAPJOY_PLACEMENT_AVAILABLE);
        sBundle.putBoolean("available", bAvailable);
        sBundle.putString("placement", sPlacement);
        CDAndroidNativeCalls.deliverBundle(80, sBundle);

    }


    private void SendFailureBundle()
    {
        Bundle sBundle = new Bundle();
        sBundle.putInt("action", ANDROID_TAPJOY_ACTION_FAILED);
        CDAndroidNativeCalls.deliverBundle(80, sBundle);

    }


    /**
     * showAd returns these as plain ints through value(): 1 on success and a distinct negative
     * number for each kind of failure.
     */
    public enum AdShowResult
    {
        SUCCESS(1),
        FAIL(-1),
        NOT_CONFIGURED(-2),
        NO_AD_READY(-3);

        private final int mValue;

        private AdShowResult(int val)
        {
            mValue = val;
        }

        public int value()
        {
            return mValue;
        };
    }


    public void callConfigure(String sUserID, final String[] placement_names) {
        final Hashtable connectFlags = new Hashtable();
        // The user ID flag takes the value last stored by setCustomID.
        connectFlags.put("TJC_OPTION_USER_ID", m_sCustomID);

        Tapjoy.connect(mActivity, mSdkKey, connectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                // Runs only once the SDK reports a connection, so the isConnected check in
                // getPlacementAvailable passes and each listed placement is requested.
                for (String placement_name:
                        placement_names) {
                    getPlacementAvailable(placement_name);
                }
            }

            @Override
            public void onConnectFailure(int code, String message) {
                dispatchFailure(CDTapjoyGlue.this);
            }
        });

        // Configured is marked before the connection result arrives, so a start deferred by
        // onStart is forwarded here rather than on connect success.
        m_bConfigured = true;
        if (m_bPendingStart) {
            Tapjoy.onActivityStart(mActivity);
        }
    }
    TJPlacementListener m_PlacementListener = new TJPlacementListener()
    {
        @Override
        public void onRequestSuccess(final TJPlacement placement)
        {
            // m_bRequested is true only from a successful request until the content-ready or
            // failure callback clears it.
            setRequested(CDTapjoyGlue.this, true);
        }

        @Override
        public void onRequestFailure(TJPlacement placement, TJError error)
        {

            if (error != null)
            {
                Log.e(TAG, "ERROR code : " + error.code + ", message : " + error.message);
            }
            dispatchFailure(CDTapjoyGlue.this);

            setRequested(CDTapjoyGlue.this, false);
        }

        @Override
        public void onContentReady(TJPlacement placement)
        {
            // Marks the placement ready, so later showAd or getPlacementAvailable calls for its
            // name see it as available.
            CDTapjoyGlue.getPlacementMap(CDTapjoyGlue.this).put(placement, true);
            dispatchAvailability(CDTapjoyGlue.this, true, placement.getName());


            setRequested(CDTapjoyGlue.this, false);
        }

        @Override
        public void onContentShow(TJPlacement placement)
        {
            // Keeps the placement being shown in m_sPlacement, then tells native code that
            // playback started.
            setPlacement(CDTapjoyGlue.this, placement);
            Bundle sBundle = new Bundle();

            sBundle.putInt("action", ANDROID_TAPJOY_ACTION_STARTED);

            CDAndroidNativeCalls.deliverBundle(80, sBundle);

        }

        @Override
        public void onContentDismiss(TJPlacement placement)
        {
            Bundle sBundle = new Bundle();

            sBundle.putInt("action", ANDROID_TAPJOY_ACTION_FINISHED);

            CDAndroidNativeCalls.deliverBundle(80, sBundle);

            // Dismissed content is used up: the entry goes back to false, native code is told the
            // placement is unavailable, and getPlacementAvailable requests new content under the
            // same name.
            CDTapjoyGlue.getPlacementMap(CDTapjoyGlue.this).put(placement, false);
            dispatchAvailability(CDTapjoyGlue.this, false, placement.getName());

            getPlacementAvailable(placement.getName());

        }
    };

    public void getPlacementAvailable(String sPlacementName) {
        if (Tapjoy.isConnected()) {
            // Map entries are keyed by the TJPlacement returned here, so whether an existing entry
            // is found depends on how TJPlacement implements equals and hashCode.
            final TJPlacement sPlacement = Tapjoy.getPlacement(sPlacementName, m_PlacementListener);

            // The first call for a name adds a false entry and requests content without sending a
            // bundle. A later call while the entry is false sends available=false and requests
            // again. Once onContentReady has set it to true, a call only sends available=true.
            if (m_sPlacementMap.containsKey(sPlacement)) {
                if (m_sPlacementMap.get(sPlacement)) {
                    SendAvailabilityBundle(true, sPlacementName);
                } else {
                    SendAvailabilityBundle(false, sPlacementName);
                    sPlacement.requestContent();
                }
            } else {
                m_sPlacementMap.put(sPlacement, false);
                sPlacement.requestContent();
            }
        } else {
            // When not connected, nothing is requested or sent; onConnectSuccess later repeats the
            // call for the names given to callConfigure.
            Log.i(TAG, "Tapjoy SDK must finish connecting before requesting content.");
        }
    }

    public boolean isConfigured() {
        return m_bConfigured;
    }

    public void onCreate(Activity nativeActivity, Bundle savedInstanceState,
                            String appId, String sdkKey) {
        // The SDK key is a credential and is not written to the log
        Log.i(TAG, "CDTapjoyGlue.onCreate(\"" + appId + "\", \"<hidden>\")");
        mActivity = nativeActivity;

        m_sPlacementMap = new HashMap<TJPlacement, Boolean>();
        mSdkKey = sdkKey;
        mAppID = appId;

        defaultSpendAmount = 10;
        defaultRewardAmount = 10;
    }


    public static Map getPlacementMap(CDTapjoyGlue glue) {
        return glue.m_sPlacementMap;
    }

    public static void setRequested(CDTapjoyGlue adsTapjoyGlue, boolean requested) {
        adsTapjoyGlue.m_bRequested = requested;
    }

    public static void setPlacement(CDTapjoyGlue adsTapjoyGlue, TJPlacement tjPlacement) {
        adsTapjoyGlue.m_sPlacement = tjPlacement;
    }

    public static void dispatchAvailability(CDTapjoyGlue adsTapjoyGlue,
                                            Boolean bAvailable, String placementName) {
        adsTapjoyGlue.SendAvailabilityBundle(bAvailable, placementName);
    }

    public static void dispatchFailure(CDTapjoyGlue adsTapjoyGlue) {
        adsTapjoyGlue.SendFailureBundle();
    }


    /**
     * Before callConfigure the start cannot be passed to Tapjoy, so it is remembered in
     * m_bPendingStart.
     */
    public void onStart() {
        if (m_bConfigured) {
            Tapjoy.onActivityStart(mActivity);
        } else {
            m_bPendingStart = true;
        }
    }

    public void onStop() {
        // A stop before configuration is not deferred; it only drops a start recorded before it.
        if (m_bConfigured) {
            Tapjoy.onActivityStop(mActivity);
        } else {
            m_bPendingStart = false;
        }

    }

    public void onResume() {

    }

    public void onPause() {

    }

    /**
     * Maps the boolean onto TJStatus for the SDK privacy policy; this method offers no way to set
     * an unknown state.
     */
    public void setUserConsent(boolean userConsent){
        TJPrivacyPolicy tjPrivacyPolicy = Tapjoy.getPrivacyPolicy();
        if (userConsent){
            tjPrivacyPolicy.setUserConsent(TJStatus.TRUE);
        } else {
            tjPrivacyPolicy.setUserConsent(TJStatus.FALSE);
        }
    }

    public void setCustomID(String _sCustomID)
    {
        if (this.m_sCustomID != _sCustomID) {
            this.m_sCustomID = _sCustomID;
            // Before configuration the ID is only stored, and callConfigure passes it in the
            // connect flags; after configuration it is sent to Tapjoy at once.
            if (isConfigured()) {
                Tapjoy.setUserID(m_sCustomID, new TJSetUserIDListener() {
                    @Override
                    public void onSetUserIDSuccess() {
                        // After the SDK accepts the new ID, every placement seen so far requests
                        // fresh content, whatever its current availability.
                        Set<TJPlacement> tjPlacementSet = getPlacementMap(CDTapjoyGlue.this).keySet();
                        Iterator<TJPlacement> iterator = tjPlacementSet.iterator();
                        while (iterator.hasNext()) {
                            TJPlacement tjPlacement = iterator.next();
                            tjPlacement.requestContent();
                        }

                    }
                });
            }
        }
    }
    public int showAd(String placement_name)
    {
        // Without a connection the result is NOT_CONFIGURED (-2) plus a failure bundle, even if
        // callConfigure has run and the connection is still pending.
        if(!Tapjoy.isConnected())
        {
            Log.i(TAG, "Tapjoy SDK must finish connecting before requesting content.");
            SendFailureBundle();
            return AdShowResult.NOT_CONFIGURED.value();

        }
        else {
            boolean bFound = false;
            for (Map.Entry<TJPlacement,Boolean> entry:
                    this.m_sPlacementMap.entrySet()) {
                // Only an entry whose name matches and whose flag is true counts. For example, a
                // placement "x" that was requested but is not ready has false, so showAd("x")
                // returns FAIL (-1). If the flag is true but the SDK says the content is not
                // ready, the result is NO_AD_READY (-3).
                if (placement_name.equals(entry.getKey().getName()) && entry.getValue()) {
                    bFound = true;
                    if (entry.getKey().isContentReady()) {
                        entry.getKey().showContent();
                    } else {
                        SendFailureBundle();
                        Log.e(TAG, "There's no ad to show for placement :" + placement_name);
                        return AdShowResult.NO_AD_READY.value();
                    }
                    break;
                }
            }
            if (!bFound) {
                SendFailureBundle();
                Log.e(TAG, "Tapjoy placement not found or not available for placement :" + placement_name);
                return AdShowResult.FAIL.value();
            }
        }
        // SUCCESS means showContent was called. The entry stays true until onContentDismiss resets
        // it, and the started and finished events arrive later as bundles.
        return AdShowResult.SUCCESS.value();
    }

}
