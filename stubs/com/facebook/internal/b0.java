package com.facebook.internal;

/** Stand-in for the Facebook SDK's argument checks (obfuscated com.facebook.internal.b0). */
public final class b0 {
    private b0() {
    }

    public static void c(Object arg, String name) {
        if (arg == null) throw new NullPointerException("Argument '" + name + "' cannot be null");
    }
}
