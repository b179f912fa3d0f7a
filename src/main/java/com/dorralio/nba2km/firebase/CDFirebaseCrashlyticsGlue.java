/*
 * Sends error reports and diagnostics to Firebase Crashlytics. InitializeCrashlytics enables
 * collection and sets a static flag, and until it runs every other reporting method returns early.
 * The four Record methods still write their arguments to the Android log before that check. Each
 * one builds an Exception whose message is a fixed prefix plus the given name and passes it to
 * recordException. exception_message reaches only the log, not the recorded exception.
 */
package com.dorralio.nba2km.firebase;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CDFirebaseCrashlyticsGlue {
    private final String TAG = "CDFirebaseCrashlyticsGlue";
    private static final boolean DEBUG = false;
    private static Activity mActivity;

    /**
     * Static, so one InitializeCrashlytics call covers every instance of this class. The shown
     * code only ever sets it to true.
     */
    private static boolean IsCrashlyticsInitialized = false;

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
    }

    public void RecordReboot(String name, String exception_message) {

        Log.e(TAG, "CDFirebaseCrashlyticsGlue_RecordReboot()" + " name:" + name + " msg:" + exception_message);

        if ( !IsCrashlyticsInitialized ) {
            return;
        }

        // The stack trace is captured when the Exception is built, inside RecordReboot. Example:
        // name "Menu" is recorded with the message "RecordReboot_Menu".
        try {
            String message = "RecordReboot_" + name;
            throw new Exception(message);
        } catch( Exception e ) {

            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void RecordMainThreadNetwork(String name, String exception_message) {

        Log.e(TAG, "CDFirebaseCrashlyticsGlue_RecordMainThreadNetwork()" + " name:" + name + " msg:" + exception_message);

        if ( !IsCrashlyticsInitialized ) {
            return;
        }

        // Same pattern as RecordReboot, using the prefix "RecordMainThreadNetwork_".
        try {
            String message = "RecordMainThreadNetwork_" + name;
            throw new Exception(message);
        } catch( Exception e ) {

            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void RecordCriticalShaderError(String name, String exception_message) {

        Log.e(TAG, "CDFirebaseCrashlyticsGlue_RecordCriticalShaderError()" + " name:" + name + " msg:" + exception_message);

        if ( !IsCrashlyticsInitialized ) {
            return;
        }

        // Same pattern as RecordReboot, using the prefix "RecordCriticalShaderError_".
        try {
            String message = "RecordCriticalShaderError_" + name;
            throw new Exception(message);
        } catch( Exception e ) {

            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void RecordException(String name, String exception_message) {

        Log.e(TAG, "CDFirebaseCrashlyticsGlue_RecordException()" + " name:" + name + " msg:" + exception_message);

        if ( !IsCrashlyticsInitialized ) {
        return;
        }

        try {
            String message = "RecordException_" + name;
            throw new Exception(message);
        } catch( Exception e ) {

            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Must run before any other method here has an effect on Crashlytics.
     */
    public void InitializeCrashlytics() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        IsCrashlyticsInitialized = true;
    }

    /**
     * Unlike the Record methods, this and the two methods below skip the Android log and are
     * dropped silently before initialization.
     */
    public void SetCrashlyticsUserIdentifier(String user_identifier) {

        if ( !IsCrashlyticsInitialized ) {
            return;
        }

        FirebaseCrashlytics.getInstance().setUserId(user_identifier);
    }

    public void AddCustomKey(String keyName, String keyValue) {
        if ( !IsCrashlyticsInitialized ) {
         return;
        }

        FirebaseCrashlytics.getInstance().setCustomKey(keyName, keyValue);
    }

    public void AddToLogBuffer(String message) {

        if ( !IsCrashlyticsInitialized ) {
            return;
        }

        FirebaseCrashlytics.getInstance().log(message);
    }

}
