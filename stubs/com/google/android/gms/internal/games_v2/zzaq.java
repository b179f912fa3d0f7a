package com.google.android.gms.internal.games_v2;

/** Stand-in for an obfuscated Play Games client handle: the core itself. */
public final class zzaq {
    public static zzbw zza(zzbw core) {
        return core;
    }
}
