package com.facebook.internal;

import android.app.Activity;

/** Stand-in for the Facebook SDK's dialog base (obfuscated com.facebook.internal.g_2). */
public class g_2 {
    public final Activity a;
    public final int b;

    public g_2(Activity activity, int requestCode) {
        a = activity;
        b = requestCode;
    }
}
