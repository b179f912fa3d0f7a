/*
 * Application subclass whose onCreate only logs a message before running the platform's default
 * initialization.
 */
package com.dorralio.nba2km;

import android.app.Application;
import android.util.Log;

public class CDApplication extends Application {

    private static final String TAG = CDApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        Log.i(TAG, "CDApplication.onCreate() called");
        super.onCreate();
    }

}
