package com.android.billingclient.api;

/* Stand-in for the Play Billing library, which cannot be had here: written from its callers (see BillingClient). */
public final class BillingResult {
    private final int mResponseCode;

    BillingResult(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
