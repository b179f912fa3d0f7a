/*
 * Wraps Firebase Analytics for the host activity. onCreate stores the activity, startSession gets
 * the FirebaseAnalytics instance for it and turns collection on, and trackEvent and trackPurchase
 * log events. The calls must come in that order, because both tracking methods do nothing until
 * startSession has set mFirebaseAnalytics. The other lifecycle hooks have empty bodies.
 */
package com.dorralio.nba2km.firebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class CDFirebaseAnalyticsGlue {

    private static final String TAG = "CDFirebaseAnalyticsGlue";
    private static final boolean DEBUG = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Activity mActivity;

    public void onCreate( Activity activity, Bundle savedInstanceState ) {
        mActivity = activity;

        activity.getIntent();
    }

    public void onResume() {
    }

    public void onStart( Activity activity ) {
    }

    public void onNewIntent( Activity activity, Intent intent)  {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /**
     * mActivity must already be set by onCreate, because it is the context passed to getInstance.
     */
    public void startSession( String distinctID ) {

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);

        // Enable Analytics
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }

    public void trackEvent(String eventName, Bundle params) {
        if ( mFirebaseAnalytics != null ) {
            if( params != null ) {
                mFirebaseAnalytics.logEvent(eventName, params);
            } else {
                mFirebaseAnalytics.logEvent(eventName, null);
            }
        }
    }

    /**
     * Copies params into a new bundle and then sets currency and value, so these two keys override
     * any same-named keys in params. Example: 4.99 is logged as a "purchase" event with value 4.99
     * and currency "USD".
     */
    public void trackPurchase( double purchaseValue, Bundle params ) {

        Bundle purchaseBundle = new Bundle();
        if ( params != null ) {
            purchaseBundle.putAll(params);
        }
        purchaseBundle.putString("currency", "USD");
        purchaseBundle.putDouble("value", purchaseValue);

        if ( mFirebaseAnalytics != null ) {
            mFirebaseAnalytics.logEvent("purchase", purchaseBundle);
        }
    }

}
