package com.android.billingclient.api;

/* Stand-in for the Play Billing library, which cannot be had here: written from its callers (see BillingClient). */
public final class ConsumeParams {
    final String mToken;

    private ConsumeParams(String token) {
        mToken = token;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String mToken;

        public Builder setPurchaseToken(String token) {
            mToken = token;
            return this;
        }

        public ConsumeParams build() {
            // A null token passes here; Play Billing's build throws.
            return new ConsumeParams(mToken);
        }
    }
}
