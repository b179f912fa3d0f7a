package com.google.android.gms.common;

/** Stand-in for Play services' ConnectionResult: the codes its callers use. */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_INVALID = 9;
}
