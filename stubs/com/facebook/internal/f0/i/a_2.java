package com.facebook.internal.f0.i;

import android.util.Log;

/** Stand-in for the Facebook SDK's crash shield (obfuscated com.facebook.internal.f0.i.a_2). */
public final class a_2 {
    private a_2() {
    }

    /** Whether the object was switched off after a crash; nothing is switched off here. */
    public static boolean b(Object o) {
        return false;
    }

    public static void a(Throwable e, Object o) {
        Log.e("CrashShield", "Caught in " + o.getClass().getName(), e);
    }
}
