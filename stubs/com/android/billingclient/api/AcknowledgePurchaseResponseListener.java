package com.android.billingclient.api;

/* Stand-in for the Play Billing library, which cannot be had here: written from its callers (see BillingClient). */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
