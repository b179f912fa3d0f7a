package com.google.android.play.agesignals;

/* Stand-in for the Play Age Signals library, which cannot be had here: written from its callers (see AgeSignalsManager). */
public final class AgeSignalsAccessResult {
    private final Integer mStatus;

    AgeSignalsAccessResult(Integer status) {
        mStatus = status;
    }

    /** 1 SHARED, 2 NOT_SHARED, 3 VERIFICATION_REQUIRED. */
    public Integer ageSignalsStatus() {
        return mStatus;
    }
}
