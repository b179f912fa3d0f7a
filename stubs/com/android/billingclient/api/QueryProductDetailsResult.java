package com.android.billingclient.api;

import java.util.List;

/* Stand-in for the Play Billing library, which cannot be had here: written from its callers (see BillingClient). */
public final class QueryProductDetailsResult {
    private final List<ProductDetails> mDetails;

    QueryProductDetailsResult(List<ProductDetails> details) {
        mDetails = details;
    }

    public List<ProductDetails> getProductDetailsList() {
        return mDetails;
    }
}
