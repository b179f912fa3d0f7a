package com.android.billingclient.api;

/* Stand-in for the Play Billing library, which cannot be had here: written from its callers (see BillingClient). */
public final class QueryPurchasesParams {
    final String mType;

    private QueryPurchasesParams(String type) {
        mType = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String mType;

        public Builder setProductType(String type) {
            mType = type;
            return this;
        }

        /**
         * A null type passes here; Play Billing's build throws.
         */
        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(mType);
        }
    }
}
