package com.facebook.internal;

import android.util.Log;

/** Stand-in for the Facebook SDK's logger (obfuscated com.facebook.internal.t). */
public final class t {
    private t() {
    }

    /** Logs only for the behaviours switched on in c.d.j.b. */
    public static void c(c.d.r behavior, int priority, String tag, String message) {
        synchronized (c.d.j.b) {
            if (c.d.j.b.contains(behavior)) Log.println(priority, tag, message);
        }
    }
}
