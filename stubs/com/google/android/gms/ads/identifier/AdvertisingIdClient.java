package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

import unnamed.ServicesNotAvailableException;
import unnamed.ServicesRepairableException;

/**
 * Stand-in for Play services' advertising id client. Play services are not on this host, so it
 * answers "not available" unless a test's own call has set an Info.
 */
public class AdvertisingIdClient {
    private static Info info;

    /** For a test's own use: the Info that the next calls return, or null for none. */
    public static void setInfo(Info value) {
        info = value;
    }

    /**
     * No main-thread check here, unlike Play services, which throw IllegalStateException there;
     * the context is unused.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, ServicesNotAvailableException, ServicesRepairableException {
        if (info == null) {
            throw new ServicesNotAvailableException(1);
        }
        return info;
    }

    public static class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
