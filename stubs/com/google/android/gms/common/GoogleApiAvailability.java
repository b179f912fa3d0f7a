package com.google.android.gms.common;

import android.content.Context;

/** Stand-in for Play services' availability check: the local stand-ins are always there. */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /**
     * Always SUCCESS here, and the context is unused; Play services report the device's actual
     * state.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
