package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Stand-in for the Play Billing library's client. There is no Play Store on this host, so the
 * store answers "nothing bought": it has no product and no purchase, and a purchase flow ends as
 * cancelled by the user. Only a test's own call through {@link TestStore}, the one test-only
 * entry, puts a product, an owned purchase or the next flow's result in it. Answers are posted to
 * the main looper, as the library does; calls before the connection answer SERVICE_DISCONNECTED.
 */
public class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    // The store, shared by every client as the one store app of a device is.
    private static final List<ProductDetails> sProducts = new ArrayList<>();
    private static final Map<String, List<Purchase>> sOwned = new HashMap<>();
    private static final List<BillingClient> sConnected = new ArrayList<>();
    private static int sNextFlowCode = BillingResponseCode.USER_CANCELED;
    private static List<Purchase> sNextFlowPurchases = null;

    private final PurchasesUpdatedListener mListener;
    private BillingClientStateListener mStateListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /**
     * The context is ignored here, whereas the Play Billing library uses it to bind to the Play
     * Store's billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * Nothing is checked here, whereas the library's build throws IllegalArgumentException
         * when no listener was set or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public boolean isReady() {
        return mReady;
    }

    /**
     * The connection always succeeds here, whereas with the library it can fail with codes such as
     * BILLING_UNAVAILABLE when the Play Store is missing or out of date.
     */
    public void startConnection(BillingClientStateListener listener) {
        mStateListener = listener;
        post(() -> {
            mReady = true;
            sConnected.add(this);
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        if (mReady) {
            for (QueryProductDetailsParams.Product product : params.mProducts) {
                for (ProductDetails details : sProducts) {
                    if (details.getProductId().equals(product.mId) && details.getProductType().equals(product.mType)) {
                        found.add(details);
                    }
                }
            }
        }
        BillingResult result = answer();
        post(() -> listener.onProductDetailsResponse(result, new QueryProductDetailsResult(found)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found = mReady ? new ArrayList<>(owned(params.mType)) : new ArrayList<>();
        BillingResult result = answer();
        post(() -> listener.onQueryPurchasesResponse(result, found));
    }

    /** The flow's outcome reaches the listener after this returns. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen is shown and the activity is ignored, and the outcome is the one a
        // test set beforehand. A one-time product that is already owned is not refused with
        // ITEM_ALREADY_OWNED, as Google Play refuses it.
        if (!mReady) {
            return answer();
        }
        int code = sNextFlowCode;
        List<Purchase> purchases = sNextFlowPurchases;
        sNextFlowCode = BillingResponseCode.USER_CANCELED;
        sNextFlowPurchases = null;
        if (code == BillingResponseCode.OK && purchases != null) {
            owned(params.mProducts.get(0).mDetails.getProductType()).addAll(purchases);
        }
        post(() -> mListener.onPurchasesUpdated(new BillingResult(code), purchases));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.SERVICE_DISCONNECTED;
        if (mReady) {
            code = BillingResponseCode.ITEM_NOT_OWNED;
            for (List<Purchase> purchases : sOwned.values()) {
                for (int i = 0; i < purchases.size(); i++) {
                    if (purchases.get(i).getPurchaseToken().equals(params.mToken)) {
                        purchases.set(i, purchases.get(i).acknowledged());
                        code = BillingResponseCode.OK;
                    }
                }
            }
        }
        BillingResult result = new BillingResult(code);
        post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        int code = BillingResponseCode.SERVICE_DISCONNECTED;
        if (mReady) {
            code = BillingResponseCode.ITEM_NOT_OWNED;
            for (List<Purchase> purchases : sOwned.values()) {
                if (purchases.removeIf(p -> p.getPurchaseToken().equals(params.mToken))) {
                    code = BillingResponseCode.OK;
                }
            }
        }
        BillingResult result = new BillingResult(code);
        post(() -> listener.onConsumeResponse(result, params.mToken));
    }

    private BillingResult answer() {
        return new BillingResult(mReady ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    private static List<Purchase> owned(String productType) {
        return sOwned.computeIfAbsent(productType, type -> new ArrayList<>());
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The one test-only entry: what a test's own call puts in the store. Nothing else does. */
    public static final class TestStore {
        private TestStore() {
        }

        /** A product on sale, as the JSON that ProductDetails reads. */
        public static void addProduct(String productDetailsJson) throws JSONException {
            sProducts.add(new ProductDetails(productDetailsJson));
        }

        /** A purchase the store owns for this product type, as the JSON that Purchase reads. */
        public static void addPurchase(String productType, String purchaseJson) throws JSONException {
            owned(productType).add(new Purchase(purchaseJson, ""));
        }

        /** The outcome of the next purchase flow; with OK its purchases become owned. */
        public static void setNextFlowResult(int responseCode, String... purchaseJsons) throws JSONException {
            sNextFlowCode = responseCode;
            sNextFlowPurchases = null;
            if (purchaseJsons.length > 0) {
                sNextFlowPurchases = new ArrayList<>();
                for (String json : purchaseJsons) {
                    sNextFlowPurchases.add(new Purchase(json, ""));
                }
            }
        }

        /** The store's service drops every connected client. */
        public static void disconnect() {
            for (BillingClient client : sConnected) {
                client.mReady = false;
                post(client.mStateListener::onBillingServiceDisconnected);
            }
            sConnected.clear();
        }

        /** Back to the unpaid store. */
        public static void clear() {
            sProducts.clear();
            sOwned.clear();
            sConnected.clear();
            sNextFlowCode = BillingResponseCode.USER_CANCELED;
            sNextFlowPurchases = null;
        }
    }
}
