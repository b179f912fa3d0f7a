/*
 * Bridges the app's native side to the Android billing library. onCreate builds the billing client
 * and initGlue connects it. requestItemList and iterateItemList load and report the store
 * catalogue, and startTransaction launches a purchase flow. onPurchasesUpdated, QueryPurchases and
 * requestEntitlements report purchases back through CDAndroidNativeCalls, using numeric codes. A
 * product-ID-to-transaction-ID map, the current product ID and an owned-purchase list are shared
 * state that ties a purchase result back to the request that started it.
 */
package com.dorralio.nba2km;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ListUtils;

/**
 * Registered as the billing client's PurchasesUpdatedListener in onCreate, so every purchase-flow
 * result arrives in onPurchasesUpdated on this instance.
 */
public class CDGooglePurchaseGlue implements PurchasesUpdatedListener {
    private static final String TAG = "CDGooglePurchaseGlue";
    private static final boolean DEBUG = false;

    private Activity mActivity = null;
    private BillingClient mBillingClient = null;

    /**
     * Catalogue filled by requestItemList callbacks; startTransaction and iterateItemList read
     * only what has arrived here.
     */
    private List<ProductDetails> mProductDetailsList;

    private List<String> mKnownSKUs;
    /**
     * Filled only by ProcessQueriedPurchases, so alreadyOwnSKU sees purchases only after a
     * QueryPurchases round has completed without error.
     */
    private List<Purchase> mOwnedPurchases;
    /**
     * Maps a product ID to the transaction ID the game passed to startTransaction; one entry per
     * product, so a later transaction for the same product replaces the earlier ID.
     */
    private HashMap<String, String> mTransactionIDSku;
    /**
     * Product ID of the latest startTransaction; used when a purchase result or an empty query
     * carries no purchase to take the product ID from.
     */
    private String mCurrentPurchase;
    /**
     * Acknowledged purchases collected from updates and queries, replayed by requestEntitlements.
     */
    private List<Purchase> mEntitlementPurchaseList;
    private int mItemListResponseMask;
    private int mCallBackCount = 0;
    private boolean bCanMakePurchase = false;
    private boolean bIsInSandbox = false;
    private boolean bDidCallQueryPurchase = false;
    /**
     * Number of product types queried (INAPP and SUBS); requestItemList and QueryPurchases each
     * wait for this many callbacks before finishing.
     */
    private final int NUM_SKU_TYPE = 2;
    /**
     * Callbacks still outstanding in the current QueryPurchases round; read and written only while
     * holding the mBillingClient lock.
     */
    private int mNumDoingQuery = 0;
    /**
     * True while a QueryPurchases round is in flight; blocks a second round until both callbacks
     * have been handled.
     */
    private Boolean mbDoingQuery;
    private List<Purchase> mQueriedPurchases;
    /**
     * Set if either query in the round fails; a failed round clears the in-flight flag without
     * forwarding any purchases.
     */
    private Boolean mbQueryError;

    /**
     * onCreate must still run before the other methods: QueryPurchases synchronizes on
     * mBillingClient, which stays null until then, and synchronizing on null throws
     * NullPointerException.
     */
    public CDGooglePurchaseGlue() {
        mbDoingQuery = Boolean.FALSE;
        mbQueryError = Boolean.FALSE;
        mQueriedPurchases = null;
    }

    /**
     * Creates the client with pending purchases enabled for one-time products and resets all
     * per-session collections; calling it again replaces the client and discards earlier catalogue
     * and purchase data.
     */
    public void onCreate(Activity fActivity, Bundle savedInstanceState) {
        mActivity = fActivity;

        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases(pendingPurchasesParams).build();

        mKnownSKUs = new ArrayList<>();
        mProductDetailsList = new ArrayList<>();
        mOwnedPurchases = new ArrayList<>();
        mTransactionIDSku = new HashMap<>();
        mEntitlementPurchaseList = new ArrayList<>();
        mCurrentPurchase = "";
        mItemListResponseMask = 0;

        mNumDoingQuery = 0;
        mbDoingQuery = Boolean.FALSE;
        mbQueryError = Boolean.FALSE;
    }

    public void onStart(Activity fActivity) {
        // nothing
    }

    public void onStop() {
        // nothing;
    }

    public void onResume() {
        // nothing;
    }

    public void onDestroy() {
        // nothing;
    }

    public void onActivityResult(Activity fActivity, int fRequest, int fResponse, Intent fData) {
        // nothing;
    }

    /**
     * Must be called before requestItemList for a product to be queried; duplicates are not
     * filtered and would be sent twice.
     */
    public void addKnownSKU(String fSKU) {
        mKnownSKUs.add(fSKU);
    }

    /**
     * True only after a successful setup callback and while the client still reports itself ready.
     */
    public boolean canMakePurchase() {
        return bCanMakePurchase && mBillingClient != null && mBillingClient.isReady();
    }

    public boolean isInSandbox() {
        return bIsInSandbox;
    }

    /**
     * Connection is asynchronous: bCanMakePurchase turns true only in the setup callback, and a
     * failed setup leaves it unchanged.
     */
    public void initGlue() {
        if (mBillingClient != null) {
            mBillingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingServiceDisconnected() {
                            // A disconnect clears the flag and notifies the native side with false
                            // under code 11; nothing here reconnects.
                            bCanMakePurchase = false;
                            CDAndroidNativeCalls.deliverBoolean(11, false);
                        }

                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                                bCanMakePurchase = true;
                            }
                        }
                    });
        }
    }

    /**
     * Relies on Purchase.equals to find the entry; returns false when no equal purchase is held.
     */
    public boolean removePurchaseFromInventory(Purchase fPurchase) {
        if (mOwnedPurchases.contains(fPurchase)) {
            mOwnedPurchases.remove(fPurchase);
            return true;
        }
        return false;
    }

    /**
     * Every known product ID is queried twice, once as INAPP and once as SUBS, with both results
     * merged into one list. If the client is not ready, no query is sent and no completion
     * callback fires.
     */
    public void requestItemList() {
        // build a list of item skus from the sku array first
        mItemListResponseMask = 0;
        mCallBackCount = 0;
        // A fresh list is assigned before the queries start, so results from an earlier round are
        // dropped.
        mProductDetailsList = new ArrayList<>();

        if (mBillingClient != null && mBillingClient.isReady()) {

            List<QueryProductDetailsParams.Product> inAppProducts = new ArrayList<>();
            List<QueryProductDetailsParams.Product> subscriptionProducts = new ArrayList<>();

            for (String sku : mKnownSKUs) {
                inAppProducts.add(
                        QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(sku)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
                subscriptionProducts.add(
                        QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(sku)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build());
            }

            QueryProductDetailsParams queryProductDetailsParamsInApp =
                    QueryProductDetailsParams.newBuilder()
                    .setProductList(ListUtils.toList(inAppProducts))
                    .build();

            QueryProductDetailsParams queryProductDetailsParamsSubs =
                    QueryProductDetailsParams.newBuilder()
                    .setProductList(ListUtils.toList(subscriptionProducts))
                    .build();

            ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {

                    List<ProductDetails> productDetailsList = null;

                    if (queryProductDetailsResult != null) {
                        productDetailsList = queryProductDetailsResult.getProductDetailsList();
                    }

                    Boolean responseGood = Boolean.FALSE;

                    if (
                        billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && productDetailsList != null
                    ) {
                        responseGood = Boolean.TRUE;
                    }

                    Boolean doneAllCallbacks = Boolean.FALSE;

                    // The two callbacks may arrive separately, so appending and counting share one
                    // lock on the list.
                    synchronized (mProductDetailsList) {
                        if (responseGood) {
                            mProductDetailsList.addAll(productDetailsList);
                        }
                        mCallBackCount++;
                        // With two queries the first callback raises the count to 1 and the second
                        // to 2, and only the second reports completion.
                        if (mCallBackCount == NUM_SKU_TYPE) { //in app & subs
                            doneAllCallbacks = Boolean.TRUE;
                        }
                    }
                    if (doneAllCallbacks) {
                        // Reports true under code 9 when either query returned at least one
                        // product, e.g. 3 INAPP and 0 SUBS results gives true.
                        CDAndroidNativeCalls.deliverBoolean(
                                9, mProductDetailsList.size() > 0);
                    }
                }
            };

            mBillingClient.queryProductDetailsAsync(queryProductDetailsParamsInApp, productDetailsResponseListener);
            mBillingClient.queryProductDetailsAsync(queryProductDetailsParamsSubs, productDetailsResponseListener);
        }
    }

    /**
     * Reports each product in the loaded catalogue, then signals completion with true under code
     * 10, even when the catalogue is empty.
     */
    public void iterateItemList() {
        for (ProductDetails productDetails : mProductDetailsList)
        {
            String sku = productDetails.getProductId();
            String price = "";
            long priceAmountMicros = 0;
            String priceCurrencyCode = "";

            // Subscriptions use the first offer's first pricing phase: if phase 0 is 0 micros and
            // phase 1 is 4990000 micros, 0 is reported. With no phases the price stays empty and
            // the amount 0.
            if (isSubscription(productDetails)) {
                ProductDetails.SubscriptionOfferDetails offerDetails =
                        productDetails.getSubscriptionOfferDetails().get(0);
                ProductDetails.PricingPhases phaseList =
                        offerDetails.getPricingPhases();
                List<ProductDetails.PricingPhase> pricingPhaseList = phaseList.getPricingPhaseList();
                if (pricingPhaseList.size() > 0) {
                    ProductDetails.PricingPhase pricingPhase = pricingPhaseList.get(0);
                    price = pricingPhase.getFormattedPrice();
                    priceAmountMicros = pricingPhase.getPriceAmountMicros();
                    priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
                }
            } else {
                // A non-subscription product without one-time offer details is skipped and not
                // reported at all.
                if (productDetails.getOneTimePurchaseOfferDetails() == null) {
                    continue;
                }
                price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                priceAmountMicros = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                priceCurrencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
            }
            String description = "";
            String title = productDetails.getTitle();
            // Every product that fails isSubscription is labelled CONSUMABLE.
            String type = isSubscription(productDetails) ? "SUBSCRIPTION" : "CONSUMABLE";

            // The product description goes in the first argument; the local description sent later
            // is always empty.
            CDAndroidNativeCalls.deliverPurchaseItemDescription(
                    productDetails.getDescription(),
                    type,
                    price,
                    sku,
                    description,
                    title,
                    Long.toString(priceAmountMicros),
                    priceCurrencyCode);
        }
        CDAndroidNativeCalls.deliverBoolean(10, true);
    }

    /**
     * Acknowledges by purchase token only; the result is not reported back, and nothing happens
     * when the client is not ready or the purchase is null.
     */
    public void acknowledgePurchase(final Purchase fPurchase, boolean fPrePurchaseConsumption, final int fTransactionID) {
        if (mBillingClient != null && mBillingClient.isReady() && fPurchase != null) {
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener =
                    new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        }
                    };

            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(fPurchase.getPurchaseToken())
                    .build();

            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        }
    }

    /**
     * Consumes by token and reports the result to the native side together with the purchase and
     * the caller's values.
     */
    public void consumePurchase(final Purchase fPurchase, final boolean fPrePurchaseConsumption, final int fTransactionID) {
        if (mBillingClient != null && mBillingClient.isReady() && fPurchase != null) {

            // The int ID is sent as text, e.g. 42 becomes "42".
            final String strTransactionID = Integer.toString(fTransactionID);

            ConsumeResponseListener consumeResponseListener =
                    new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                            CDAndroidNativeCalls.deliverConsumptionResponse(billingResult.getResponseCode(), strTransactionID, getSku(fPurchase), fPurchase,
                                    fPrePurchaseConsumption, fTransactionID);
                            // The mapping is dropped only on success, so after a failed consume a
                            // later update for the same product still finds its transaction ID.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && mTransactionIDSku.containsKey(getSku(fPurchase))) {
                                mTransactionIDSku.remove(getSku(fPurchase));
                            }
                        }
                    };

            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(fPurchase.getPurchaseToken()).build();
            mBillingClient.consumeAsync(consumeParams, consumeResponseListener);
        }
    }

    /**
     * Consumes by raw token with no reporting of the result.
     */
    public void internalConsumePurchase(String fPurchaseToken) {
        if (mBillingClient != null && mBillingClient.isReady()) {

            ConsumeResponseListener consumeResponseListener =
                    new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

                        }
                    };

            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(fPurchaseToken).build();
            mBillingClient.consumeAsync(consumeParams, consumeResponseListener);
        }
    }

    /**
     * A SUBS product with no subscription offers counts as non-subscription, which keeps the
     * get(0) calls on the offer list from failing.
     */
    private Boolean isSubscription(ProductDetails productDetails) {
        return productDetails.getProductType().equals(BillingClient.ProductType.SUBS)
                && productDetails.getSubscriptionOfferDetails()!= null
                && productDetails.getSubscriptionOfferDetails().size() > 0;
    }

    /**
     * Returns the caller's transaction ID once a flow is launched, or "" when the product is not
     * in the loaded catalogue. The launch result is not checked, and the outcome arrives later in
     * onPurchasesUpdated.
     */
    public String startTransaction(String fProductID, String fTransactionID, String fPlayerID) {
        // transaction ID is an ID that the game wants to use to keep track of the transaction
        // player ID is an ID to distinguish b/w accounts on the device
        mCurrentPurchase = fProductID;

        // find the matching product details
        ProductDetails productDetails = null;
        for (ProductDetails pd : mProductDetailsList) {
            // Matching ignores case, e.g. "Coins100" finds "coins100".
            if (pd.getProductId().compareToIgnoreCase(fProductID) == 0) {
                productDetails = pd;
                break;
            }
        }

        if (productDetails == null) {
            return "";
        }

        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        boolean isSubscription = isSubscription(productDetails);

        if (isSubscription) {
            // Always buys the first subscription offer.
            String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(offerToken)
                    .build()
            );

        } else {
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build()
            );

        }

        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList);

        String playerID = fPlayerID;

        // An empty or null player ID is left off the flow parameters.
        if (playerID != null && !playerID.isEmpty()) {
            billingFlowParamsBuilder.setObfuscatedAccountId(playerID);
        }

        BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, billingFlowParamsBuilder.build());
        int responseCode = billingResult.getResponseCode();

        // The map key is fProductID as passed, while later lookups use the ID from the purchase,
        // so the two must match exactly, including case.
        mTransactionIDSku.put(fProductID, fTransactionID);

        return fTransactionID;
    }

    /**
     * Searches only mOwnedPurchases, compares product IDs ignoring case and returns the first
     * match; any exception is logged and yields null.
     */
    public Purchase alreadyOwnSKU(String fSKU) {
        try {
            if (mOwnedPurchases != null) {
                for (Purchase purchase : mOwnedPurchases) {
                    if (getSku(purchase).compareToIgnoreCase(fSKU) == 0) {
                        return purchase;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            Log.d(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Uses the first product ID of the purchase; multi-product purchases are logged, and an empty
     * product list yields "".
     */
    private String getSku(Purchase fPurchase) {
        List<String> skus = fPurchase.getProducts();
        if (skus.size() > 1) {
            Log.d(TAG, "WARNING: getSku(Purchase); numskus = " + skus.size());
            for (int i = 0; i < skus.size(); i++) {
                Log.d(TAG, "   Sku [" + i + "]; " + skus.get(i));
            }
        }

        if (skus.size() > 0) {
            return skus.get(0);
        }

        return "";
    }

    /**
     * Sends each collected acknowledged purchase as an object under code 72 and its product ID
     * under 13, then true under 14; the list is not cleared here.
     */
    public void requestEntitlements() {
        for (Purchase purchase : mEntitlementPurchaseList) {
            CDAndroidNativeCalls.deliverObject(72, purchase);
            CDAndroidNativeCalls.deliverString(13, getSku(purchase));
        }

        CDAndroidNativeCalls.deliverBoolean(14, true);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // A non-null list is handled purchase by purchase using the shared response code; a null
        // list falls back to mCurrentPurchase.
        if (list != null) {

            for (Purchase purchase : list) {
                String transactionID = "";
                String transactionErrString = "";

                int responseCode = billingResult.getResponseCode();

                // The mapping is read but not removed here; consumePurchase removes it.
                if (mTransactionIDSku.containsKey(getSku(purchase))) {
                    transactionID = mTransactionIDSku.get(getSku(purchase));
                }
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    boolean acknowledged = purchase.isAcknowledged();

                    // A purchased but unacknowledged item gets a JSON receipt, is delivered as an
                    // object under code 34, and is then reported with OK and the receipt text.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !acknowledged) {
                        JSONObject extraReceipt = new JSONObject();
                        try {
                            extraReceipt.put("purchaseToken", purchase.getPurchaseToken());
                            extraReceipt.put("sku", getSku(purchase));
                            extraReceipt.put("orderID", purchase.getOrderId());
                            extraReceipt.put("transactionID", transactionID);
                            extraReceipt.put("time", purchase.getPurchaseTime());
                            extraReceipt.put("state", purchase.getPurchaseState());

                            extraReceipt.put("packageName", mActivity.getApplicationContext().getPackageName());

                            // If building the JSON fails, the purchase is still reported, with an
                            // empty receipt.
                            transactionErrString = extraReceipt.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            transactionErrString = "";
                        }

                        CDAndroidNativeCalls.deliverObject(34, purchase);

                        CDAndroidNativeCalls.deliverPurchaseResponse(responseCode, transactionID, getSku(purchase), transactionErrString);
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING
                            || purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                        // Pending or unspecified purchases are reported with code 9 in place of
                        // the billing code and with no receipt.
                        CDAndroidNativeCalls.deliverPurchaseResponse(9, transactionID, getSku(purchase), "");
                    } else if (purchase.isAcknowledged()) {
                        // pick up a list of unchecked item response
                        mEntitlementPurchaseList.add(purchase);
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // An already-owned unacknowledged purchase is reported as if it were OK;
                    // acknowledged ones are not added to the entitlement list in this branch.
                    boolean acknowledged = purchase.isAcknowledged();

                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !acknowledged) {
                        JSONObject extraReceipt = new JSONObject();
                        try {
                            extraReceipt.put("purchaseToken", purchase.getPurchaseToken());
                            extraReceipt.put("sku", getSku(purchase));
                            extraReceipt.put("orderID", purchase.getOrderId());
                            extraReceipt.put("transactionID", transactionID);
                            extraReceipt.put("time", purchase.getPurchaseTime());
                            extraReceipt.put("state", purchase.getPurchaseState());

                            extraReceipt.put("packageName", mActivity.getApplicationContext().getPackageName());

                            transactionErrString = extraReceipt.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            transactionErrString = "";
                        }

                        CDAndroidNativeCalls.deliverObject(34, purchase);

                        CDAndroidNativeCalls.deliverPurchaseResponse(BillingClient.BillingResponseCode.OK, transactionID, getSku(purchase), transactionErrString);
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING
                            || purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                        CDAndroidNativeCalls.deliverPurchaseResponse(9, transactionID, getSku(purchase), "");
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // Cancellation and every other code are passed through unchanged, with no
                    // receipt.
                    CDAndroidNativeCalls.deliverPurchaseResponse(responseCode, transactionID, getSku(purchase), "");
                } else {
                    CDAndroidNativeCalls.deliverPurchaseResponse(responseCode, transactionID, getSku(purchase), "");
                }
            }
        } else {
            // With no purchases in the result, the transaction is recovered from mCurrentPurchase:
            // after startTransaction("coins", "7"), a failure reports "7" and "coins" and drops
            // the mapping.
            String transactionID = "";

            if (mCurrentPurchase.length() > 0 && mTransactionIDSku.containsKey(mCurrentPurchase)) {
                transactionID = mTransactionIDSku.get(mCurrentPurchase);
                mTransactionIDSku.remove(mCurrentPurchase);
            }

            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {

                CDAndroidNativeCalls.deliverPurchaseResponse(responseCode, transactionID, mCurrentPurchase, "");
            } else {
                CDAndroidNativeCalls.deliverPurchaseResponse(responseCode, transactionID, mCurrentPurchase, "");
            }
            // Cleared so a later empty result does not report the same product again.
            mCurrentPurchase = "";
        }
    }

    // reports queried purchases to the game
    public void QueryOnPurchasesUpdated(List<Purchase> list) {
        // Reports each purchase with the same state rules as onPurchasesUpdated, but the OK and
        // code-9 reports send the map's transaction ID or "" when there is none.
        for (Purchase purchase : list) {
            boolean acknowledged = purchase.isAcknowledged();
            String sku = getSku(purchase);

            // indexOf must be greater than 0, so "pack.gpp.coins" is treated as unacknowledged and
            // reported again, while an ID starting with ".gpp." is not.
            if (acknowledged && sku.indexOf(".gpp.") > 0) {
                // ".gpp." products are always reported as unacknowledged
                acknowledged = false;
            }

            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !acknowledged) {
                String transactionID = mTransactionIDSku.containsKey(getSku(purchase)) ? mTransactionIDSku.get(getSku(purchase)) : "";
                String transactionErrString = "";
                JSONObject extraReceipt = new JSONObject();
                try {
                    extraReceipt.put("purchaseToken", purchase.getPurchaseToken());
                    extraReceipt.put("sku", getSku(purchase));
                    extraReceipt.put("orderID", purchase.getOrderId());
                    extraReceipt.put("transactionID", transactionID);
                    extraReceipt.put("time", purchase.getPurchaseTime());
                    extraReceipt.put("state", purchase.getPurchaseState());

                    extraReceipt.put("packageName", mActivity.getApplicationContext().getPackageName());

                    transactionErrString = extraReceipt.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    transactionErrString = "";
                }

                CDAndroidNativeCalls.deliverObject(34, purchase);
                CDAndroidNativeCalls.deliverPurchaseResponse(BillingClient.BillingResponseCode.OK, transactionID, getSku(purchase), transactionErrString);
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING
                   || purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                CDAndroidNativeCalls.deliverPurchaseResponse(
                        9,
                        (mTransactionIDSku.containsKey(getSku(purchase))) ? mTransactionIDSku.get(getSku(purchase)) : "",
                        getSku(purchase),
                        ""
                );
            } else if (purchase.isAcknowledged()) {
                // pick up a list of unchecked item response
                mEntitlementPurchaseList.add(purchase);
            }
        }
    }

    /**
     * Returns false while a round is in flight; otherwise it arms the counter and a fresh result
     * list, starts the INAPP and SUBS queries, and returns true before any result arrives.
     */
    public boolean QueryPurchases() {
        synchronized (mBillingClient) {
            // SYNCHRONIZE BLOCK STARTS

            if (mbDoingQuery) {
                return false; // WILL NOT RENTER
            }

            // The counter is set before either query is sent, so it cannot reach zero before both
            // callbacks have run.
            mNumDoingQuery = NUM_SKU_TYPE;
            mQueriedPurchases = new ArrayList<>();

            mbQueryError = Boolean.FALSE;
            mbDoingQuery = Boolean.TRUE;

            // SYNCHRONIZE BLOCK ENDS
        }

        PurchasesResponseListener queryOwnedPurchasesResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                Boolean doForwardQueriedPurchases = Boolean.FALSE;
                Boolean doNotifyCompletion = Boolean.FALSE;

                synchronized (mBillingClient) {
                    // SYNCHRONIZE BLOCK STARTS

                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        mbQueryError = Boolean.TRUE;
                    } else {
                        // Results from both product types are gathered into one list under the
                        // lock.
                        mQueriedPurchases.addAll(list);
                    }

                    // Example: INAPP succeeds with 3 purchases and SUBS fails; the counter goes 2,
                    // 1, 0, the error flag blocks forwarding, and only the in-flight flag is
                    // cleared.
                    mNumDoingQuery = mNumDoingQuery - 1;

                    Boolean doneAllCallbacks = (mNumDoingQuery == 0);
                    doForwardQueriedPurchases = !mbQueryError && doneAllCallbacks;
                    doNotifyCompletion = doneAllCallbacks;

                    // SYNCHRONIZE BLOCK ENDS
                }

                if (doForwardQueriedPurchases) {
                    // Processing runs outside the lock; the in-flight flag is still set, so a
                    // QueryPurchases call made meanwhile returns false.
                    ProcessQueriedPurchases(mQueriedPurchases);
                }
                if (doNotifyCompletion) {
                    // Cleared only after processing, allowing the next round.
                    synchronized (mBillingClient) {
                        // SYNCHRONIZE BLOCK STARTS
                        mbDoingQuery = Boolean.FALSE;
                        // SYNCHRONIZE BLOCK ENDS
                    }
                }
            }
        };

        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                queryOwnedPurchasesResponseListener
        );

        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                queryOwnedPurchasesResponseListener
        );

        return true;
    }

    /**
     * An empty result reports first-time completion, or cancels a pending current purchase. A
     * non-empty result adds new purchases to the owned list and reports the whole list, including
     * purchases already known.
     */
    private void ProcessQueriedPurchases(List<Purchase> list) {
        if (list.size() == 0) { // no owned item
            // The first empty result reports "" under code 4 and returns before the
            // current-purchase check, so a pending mCurrentPurchase is left untouched that time.
            if (!bDidCallQueryPurchase) { // first query with no inventory reports completion
                CDAndroidNativeCalls.deliverString(4, "");
                bDidCallQueryPurchase = true;
                return;
            }

            String transactionID = "";
            String transactionErrString = "";
            // On later empty results an outstanding current purchase is reported as USER_CANCELED
            // with its transaction ID, and both the mapping and mCurrentPurchase are cleared.
            if (mCurrentPurchase.length() > 0) {
                if (mTransactionIDSku.containsKey(mCurrentPurchase)) {
                    transactionID = mTransactionIDSku.get(mCurrentPurchase);
                    mTransactionIDSku.remove(mCurrentPurchase);
                }
                CDAndroidNativeCalls.deliverPurchaseResponse(BillingClient.BillingResponseCode.USER_CANCELED, transactionID, mCurrentPurchase, transactionErrString);
                mCurrentPurchase = "";
            }
            return;
        }

        for (Purchase purchase : list) {
            // Relies on Purchase.equals, so a purchase returned by repeated queries is held only
            // once.
            if (!mOwnedPurchases.contains(purchase)) {
                mOwnedPurchases.add(purchase);
            }
        }
        QueryOnPurchasesUpdated(list);
    }

}
