package com.draratix.android.sdk.utility;

import android.util.Log;

/** Stand-in for the DraraTix ad SDK's logger (an ad network, not rebuilt): writes to the log under tag DraraTix. */
public class DraraTixLog {
    public static void d(String message) {
        Log.d("DraraTix", message);
    }
}
