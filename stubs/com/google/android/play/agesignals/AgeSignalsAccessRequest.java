package com.google.android.play.agesignals;

import android.app.Activity;

/* Stand-in for the Play Age Signals library, which cannot be had here: written from its callers (see AgeSignalsManager). */
public final class AgeSignalsAccessRequest {
    private AgeSignalsAccessRequest() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setActivity(Activity activity) {
            return this;
        }

        public AgeSignalsAccessRequest build() {
            return new AgeSignalsAccessRequest();
        }
    }
}
