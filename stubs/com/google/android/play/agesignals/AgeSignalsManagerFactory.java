package com.google.android.play.agesignals;

import android.content.Context;

/* Stand-in for the Play Age Signals library, which cannot be had here: written from its callers (see AgeSignalsManager). */
public final class AgeSignalsManagerFactory {
    private AgeSignalsManagerFactory() {
    }

    public static AgeSignalsManager create(Context context) {
        return new AgeSignalsManager(context);
    }
}
