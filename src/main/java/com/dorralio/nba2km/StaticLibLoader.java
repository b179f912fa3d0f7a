/*
 * The native library load runs in a static initializer, so it happens when the class is first
 * loaded, before any activity instance exists. Each callback then reports a CDAM_ code to
 * activateState. Callbacks that build or record state report after super. Pause, stop and destroy
 * report before super, so the engine hears of them while the activity is still in its prior state.
 */
package com.dorralio.nba2km;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * The launcher activity. Loads the engine's native library once per process and forwards each
 * lifecycle callback to the engine through activateState.
 */
public class StaticLibLoader extends LifeCycleEvents {

    static {
        // This is the arm64-v8a build (BuildConfig.FLAVOR_abi), and every ARMv8 CPU has NEON, so
        // the answer comes from the build and not from the machine it runs on.
        mHasNEON = "arm64v8a".equals(BuildConfig.FLAVOR_abi);
        // The library load is tried only when mHasNEON is true; on any other flavor,
        // mLibrariesLoaded is left untouched.
        if (mHasNEON) {
            try {
                // The engine's library name is not in this repo; "main" is the name chosen here
                // (the Game SDK's default library name).
                System.loadLibrary("main");
                // This line is reached only after loadLibrary returns, so a link failure leaves
                // the flag unset.
                mLibrariesLoaded = true;
            } catch (UnsatisfiedLinkError e) {
                // The error is logged and swallowed, so class initialization still completes and
                // the activity can be created without the library.
                Log.e("StaticLibLoader", "Could not load the engine library: " + e);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate passes the saved-state Bundle, which is null on a fresh start. The other
        // callbacks pass null, except onSaveInstanceState.
        activateState(this, CDAM_ON_CREATE, savedInstanceState, getIntent());
    }

    @Override
    public void onStart() {
        super.onStart();
        activateState(this, CDAM_ON_START, null, getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
        activateState(this, CDAM_ON_RESUME, null, getIntent());
    }

    @Override
    public void onPause() {
        // Reporting before super.onPause lets the engine act on the pause before the framework
        // completes it.
        activateState(this, CDAM_ON_PAUSE, null, getIntent());
        super.onPause();
    }

    @Override
    public void onStop() {
        activateState(this, CDAM_ON_STOP, null, getIntent());
        super.onStop();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This passes the new intent rather than getIntent(), because getIntent() keeps returning
        // the original launch intent unless setIntent is called.
        activateState(this, CDAM_ON_NEW_INTENT, null, intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Calling this after super means the engine receives the Bundle after the framework has
        // written its own state into it.
        activateState(this, CDAM_ON_SAVE_INSTANCE_STATE, outState, getIntent());
    }

    @Override
    public void onDestroy() {
        // Before super: LifeCycleEvents.onDestroy ends the process.
        activateState(this, CDAM_ON_DESTROY, null, getIntent());
        super.onDestroy();
    }
}
