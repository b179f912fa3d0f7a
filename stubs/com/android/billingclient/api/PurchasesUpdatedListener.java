package com.android.billingclient.api;

import java.util.List;

/* Stand-in for the Play Billing library, which cannot be had here: written from its callers (see BillingClient). */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
