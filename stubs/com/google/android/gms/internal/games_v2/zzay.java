package com.google.android.gms.internal.games_v2;

/** Stand-in for an obfuscated Play Games sign-in handle: the core itself. */
public final class zzay {
    public static zzbw zza(zzbw core) {
        return core;
    }
}
