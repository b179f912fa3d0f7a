package com.google.android.play.agesignals;

/* Stand-in for the Play Age Signals library, which cannot be had here: written from its callers (see AgeSignalsManager). */
public final class AgeSignalsRequest {
    private AgeSignalsRequest() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public AgeSignalsRequest build() {
            return new AgeSignalsRequest();
        }
    }
}
