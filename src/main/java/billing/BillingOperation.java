/*
 * Runs one billing request against the client's remote service on the calling thread, with the
 * type code choosing the request: 0 queries product details, 1 consumes a purchase, 2 acknowledges
 * one, 3 makes a single service call and returns its result, 4 lists owned purchases, and any
 * other value lists purchase history. firstArg and callback are cast to whatever each case
 * expects, so whoever builds the operation must pair the code with matching arguments. Every case
 * except 3 reports through the listener held in callback and returns null. Most failures become a
 * response code, are logged to the client's event sink with a numbered event, and reach the
 * listener instead of being thrown.
 */
package billing;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zze;
import com.google.android.gms.internal.play_billing.zzm;
import com.google.android.gms.internal.play_billing.zzu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import data.CodedResult;
import events.EventSink;
import tracking.BillingEvents;

/**
 * Holds everything one request needs, so the request can be handed to an executor as a Callable
 * and run later.
 */
public final class BillingOperation implements Callable {
    /**
     * Selects the branch in call(); 0 to 4 pick specific requests and any other value means
     * purchase history.
     */
    public final int type;
    public final PlayBillingClient client;
    /**
     * Request input whose type depends on type: a ProductQuery for 0, TokenParams for 1 and 2, the
     * first String argument for 3, and a String item type for 4 and the default.
     */
    public final Object firstArg;
    /**
     * For types 0 to 2 this is cast to the listener before any work starts; for 4 and the default
     * it is cast only after every page is fetched, so a wrong type surfaces after the remote
     * calls; for 3 it is a second String passed to the service.
     */
    public final Object callback;

    public BillingOperation(PlayBillingClient client, Object firstArg, Object callback, int type) {
        this.type = type;
        this.client = client;
        this.firstArg = firstArg;
        this.callback = callback;
    }

    /**
     * Only type 3 returns a value and lets a RemoteException escape, because its service call has
     * no catch; every other branch calls its listener and returns null.
     */
    @Override // java.util.concurrent.Callable
    public final Object call() throws RemoteException {
        switch (this.type) {
            // Product details: the query's ids are sent in batches and the parsed details of all
            // batches are gathered into detailsList. The first failing batch ends the loop, and
            // the listener then gets that failure together with the details that earlier batches,
            // or earlier entries of the same batch, already produced.
            case 0: {
                PlayBillingClient billingClient = this.client;
                ProductQuery query = (ProductQuery) this.firstArg;
                ProductDetailsListener listener = (ProductDetailsListener) this.callback;
                ArrayList detailsList = new ArrayList();
                // One product type, read once from the query, is sent with every batch.
                String productType = query.productType();
                List products = query.products;
                // responseCode ends as 0 with an empty message only when every batch succeeds; an
                // empty product list skips the loop and reports success with no details.
                int size = products.size();
                int start = 0;
                int responseCode;
                String debugMessage = "";
                // Product details are requested in batches of at most 20 ids.
                batches:
                while (true) {
                    if (start >= size) {
                        responseCode = 0;
                        break;
                    }
                    // Worked example: 45 products give batches [0,20), [20,40) and [40,45),
                    // because end is clamped to size only for the sublist; start then becomes 60,
                    // which is at least size, so the next pass reports success.
                    int end = start + 20;
                    ArrayList batch = new ArrayList(products.subList(start, end > size ? size : end));
                    ArrayList<String> productIds = new ArrayList<>();
                    int batchSize = batch.size();
                    for (int index = 0; index < batchSize; index++) {
                        productIds.add(((ProductEntry) batch.get(index)).productId);
                    }
                    // The id list and library version travel in one bundle, and further options go
                    // in extraParams passed alongside it.
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("ITEM_ID_LIST", productIds);
                    bundle.putString("playBillingLibraryVersion", billingClient.libraryVersion);
                    Bundle response;
                    try {
                        zze service = billingClient.service;
                        // Uses API version 20 when apiVersion20Supported is set, otherwise 17.
                        int apiVersion = true != billingClient.apiVersion20Supported ? 17 : 20;
                        String packageName = billingClient.context.getPackageName();
                        String libraryVersion = billingClient.libraryVersion;
                        if (TextUtils.isEmpty(null)) {
                            billingClient.context.getPackageName();
                        }
                        Bundle extraParams = new Bundle();
                        extraParams.putString("playBillingLibraryVersion", libraryVersion);
                        extraParams.putBoolean("enablePendingPurchases", true);
                        extraParams.putString("SKU_DETAILS_RESPONSE_FORMAT", "PRODUCT_DETAILS");
                        ArrayList<String> offerTokens = new ArrayList<>();
                        ArrayList<String> docIds = new ArrayList<>();
                        int count = batch.size();
                        boolean hasOfferToken = false;
                        boolean hasFirstParty = false;
                        for (int index = 0; index < count; index++) {
                            ProductEntry product = (ProductEntry) batch.get(index);
                            offerTokens.add(null);
                            hasOfferToken |= !TextUtils.isEmpty(
                                    null);
                            if (product.productType.equals(
                                    "first_party")) {
                                zzm.zzc(null,
                                        "Serialized DocId is required for constructing ExtraParams to query ProductDetails for all first party products.");
                                docIds.add(null);
                                hasFirstParty = true;
                            }
                        }
                        if (hasOfferToken) {
                            extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerTokens);
                        }
                        // The doc-id list is sent only when at least one entry in this batch has
                        // product type first_party.
                        if (!docIds.isEmpty()) {
                            extraParams.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", docIds);
                        }
                        if (hasFirstParty && !TextUtils.isEmpty(null)) {
                            extraParams.putString("accountName", null);
                        }
                        // One remote call per batch; any exception while building or sending the
                        // request ends the whole query with code 6 and event 43.
                        response = service.zzl(apiVersion, packageName, productType, bundle, extraParams);
                    } catch (Exception e) {
                        zzb.zzk(
                                "BillingClient",
                                "queryProductDetailsAsync got a remote exception (try to reconnect).",
                                e);
                        billingClient.eventSink.log(
                                BillingEvents.create(43, 7, BillingResponses.internalError));
                        responseCode = 6;
                        debugMessage = "An internal error occurred.";
                        break;
                    }
                    // A null bundle ends the whole query with code 4 and event 44, even when
                    // earlier batches succeeded.
                    if (response == null) {
                        zzb.zzj(
                                "BillingClient",
                                "queryProductDetailsAsync got empty product details response.");
                        EventSink eventSink = billingClient.eventSink;
                        ResponseBuilder builder = BillingResponse.builder();
                        builder.responseCode = 4;
                        builder.debugMessage = "Item is unavailable for purchase.";
                        eventSink.log(BillingEvents.create(44, 7, builder.build()));
                        debugMessage = "Item is unavailable for purchase.";
                        responseCode = 4;
                        break;
                    }
                    // Without DETAILS_LIST, the values that zzb.zzb and zzb.zzf take from the
                    // bundle become the code and message. A nonzero code is passed on as it is,
                    // with event 23; a zero code with no list becomes code 6 with event 45 and
                    // keeps that message.
                    if (!response.containsKey("DETAILS_LIST")) {
                        responseCode = zzb.zzb(response, "BillingClient");
                        debugMessage = zzb.zzf(response, "BillingClient");
                        if (responseCode != 0) {
                            zzb.zzj(
                                    "BillingClient",
                                    "getSkuDetails() failed for queryProductDetailsAsync. Response code: " + responseCode);
                            EventSink eventSink = billingClient.eventSink;
                            ResponseBuilder builder = BillingResponse.builder();
                            builder.responseCode = responseCode;
                            builder.debugMessage = debugMessage;
                            eventSink.log(BillingEvents.create(23, 7, builder.build()));
                            break;
                        }
                        zzb.zzj(
                                "BillingClient",
                                "getSkuDetails() returned a bundle with neither an error nor a product detail list for queryProductDetailsAsync.");
                        EventSink eventSink = billingClient.eventSink;
                        ResponseBuilder builder = BillingResponse.builder();
                        builder.responseCode = 6;
                        builder.debugMessage = debugMessage;
                        eventSink.log(BillingEvents.create(45, 7, builder.build()));
                        responseCode = 6;
                        break;
                    }
                    ArrayList<String> stringArrayList = response.getStringArrayList("DETAILS_LIST");
                    // getStringArrayList gives null when the key maps to null or to a value that
                    // is not a string list; this is reported as code 4 like a null bundle, but
                    // with event 46.
                    if (stringArrayList == null) {
                        zzb.zzj(
                                "BillingClient",
                                "queryProductDetailsAsync got null response list");
                        billingClient.eventSink.log(
                                BillingEvents.create(46, 7, BillingResponses.emptyDetailsList));
                        responseCode = 4;
                        debugMessage = "Item is unavailable for purchase.";
                        break;
                    }
                    // Each JSON string becomes one ProductInfo, appended in the order the service
                    // returned it.
                    for (int index = 0; index < stringArrayList.size(); index++) {
                        String json = stringArrayList.get(index);
                        try {
                            ProductInfo details = new ProductInfo(json);
                            zzb.zzi("BillingClient", "Got product details: ".concat(details.toString()));
                            detailsList.add(details);
                        } catch (JSONException e) {
                            zzb.zzk(
                                    "BillingClient",
                                    "Got a JSON exception trying to decode ProductDetails. \n Exception: ",
                                    e);
                            EventSink eventSink = billingClient.eventSink;
                            ResponseBuilder builder = BillingResponse.builder();
                            builder.responseCode = 6;
                            debugMessage = "Error trying to decode SkuDetails.";
                            builder.debugMessage = "Error trying to decode SkuDetails.";
                            eventSink.log(BillingEvents.create(47, 7, builder.build()));
                            responseCode = 6;
                            // The labelled break is required: a plain break would leave only the
                            // for loop, the outer loop would go on to the next batch, and on
                            // finishing it would set responseCode back to 0, hiding the decode
                            // error.
                            break batches;
                        }
                    }
                    // Advances by the unclamped end; once start reaches or passes size, the next
                    // pass reports success.
                    start = end;
                }
                // Every exit from the loop comes here, so the listener is called once, on this
                // thread, with either success and all details or the first error and the details
                // gathered before it.
                ResponseBuilder builder = BillingResponse.builder();
                builder.responseCode = responseCode;
                builder.debugMessage = debugMessage;
                listener.onProductDetailsResponse(builder.build(), detailsList);
                return null;
            }
            // Consume: when extraParamsSupported is set it uses the bundle call at API 9;
            // otherwise it uses the API 3 call, which returns only an int code, so the message
            // stays empty on that path.
            case 1: {
                PlayBillingClient billingClient = this.client;
                TokenParams params = (TokenParams) this.firstArg;
                ConsumeListener listener = (ConsumeListener) this.callback;
                String purchaseToken = params.getPurchaseToken();
                try {
                    zzb.zzi(
                            "BillingClient",
                            "Consuming purchase with token: " + purchaseToken);
                    int responseCode;
                    String debugMessage;
                    if (billingClient.extraParamsSupported) {
                        zze service = billingClient.service;
                        String packageName = billingClient.context.getPackageName();
                        boolean extrasSupported = billingClient.extraParamsSupported;
                        String libraryVersion = billingClient.libraryVersion;
                        Bundle extraParams = new Bundle();
                        if (extrasSupported) {
                            extraParams.putString("playBillingLibraryVersion", libraryVersion);
                        }
                        Bundle response = service.zze(9, packageName, purchaseToken,
                                extraParams);
                        // getInt yields 0 when RESPONSE_CODE is absent, so a bundle without the
                        // key counts as success; a null bundle throws here and ends in the catch
                        // below.
                        responseCode = response.getInt("RESPONSE_CODE");
                        debugMessage = zzb.zzf(response, "BillingClient");
                    } else {
                        responseCode = billingClient.service.zza(3, billingClient.context.getPackageName(),
                                purchaseToken);
                        debugMessage = "";
                    }
                    ResponseBuilder builder = BillingResponse.builder();
                    builder.responseCode = responseCode;
                    builder.debugMessage = debugMessage;
                    BillingResponse result = builder.build();
                    // Success and failure both reach the listener with the same result and token;
                    // only failures are also logged, as event 23.
                    if (responseCode == 0) {
                        zzb.zzi(
                                "BillingClient",
                                "Successfully consumed purchase.");
                        listener.onConsumeResponse(result, purchaseToken);
                    } else {
                        zzb.zzj(
                                "BillingClient",
                                "Error consuming purchase with token. Response code: " + responseCode);
                        billingClient.eventSink.log(
                                BillingEvents.create(23, 4, result));
                        listener.onConsumeResponse(result, purchaseToken);
                    }
                } catch (Exception e) {
                    // Any exception in the try, including one thrown by the listener itself, is
                    // reported as service disconnected with event 29, and in that case the
                    // listener is called a second time.
                    zzb.zzk(
                            "BillingClient",
                            "Error consuming purchase!", e);
                    EventSink eventSink = billingClient.eventSink;
                    BillingResponse error = BillingResponses.serviceDisconnected;
                    eventSink.log(
                            BillingEvents.create(29, 4, error));
                    listener.onConsumeResponse(error, purchaseToken);
                }
                return null;
            }
            // Acknowledge always uses the bundle call at API 9; only the remote call sits in the
            // try, so an exception thrown by the listener later is not caught here.
            case 2: {
                PlayBillingClient billingClient = this.client;
                TokenParams params = (TokenParams) this.firstArg;
                AcknowledgeListener listener = (AcknowledgeListener) this.callback;
                Bundle response;
                try {
                    zze service = billingClient.service;
                    String packageName = billingClient.context.getPackageName();
                    String purchaseToken = params.getPurchaseToken();
                    String libraryVersion = billingClient.libraryVersion;
                    Bundle extraParams = new Bundle();
                    extraParams.putString("playBillingLibraryVersion", libraryVersion);
                    response = service.zzd(9, packageName, purchaseToken,
                            extraParams);
                } catch (Exception e) {
                    // A failed call becomes service disconnected with event 28, and the early
                    // return keeps the listener from being called again below.
                    zzb.zzk(
                            "BillingClient",
                            "Error acknowledge purchase!", e);
                    EventSink eventSink = billingClient.eventSink;
                    BillingResponse error = BillingResponses.serviceDisconnected;
                    eventSink.log(BillingEvents.create(28, 3,
                            error));
                    listener.onAcknowledgePurchaseResponse(error);
                    return null;
                }
                // Unlike consume, the code and message come from the same zzb helpers that the
                // product-details branch uses.
                int responseCode = zzb
                        .zzb(response,
                                "BillingClient");
                String debugMessage = zzb
                        .zzf(response,
                                "BillingClient");
                ResponseBuilder builder = BillingResponse.builder();
                builder.responseCode = responseCode;
                builder.debugMessage = debugMessage;
                listener.onAcknowledgePurchaseResponse(builder.build());
                return null;
            }
            // Returns the service's result unchanged, with no catch; callback here is a plain
            // String argument, not a listener.
            case 3: {
                PlayBillingClient billingClient = this.client;
                String firstValue = (String) this.firstArg;
                return billingClient.service.zzf(3,
                        billingClient.context.getPackageName(), firstValue, (String) this.callback, null);
            }
            // Owned purchases: requests pages from the service, following the continuation token
            // until it is empty, and gathers every purchase. The listener gets either ok with the
            // full list or the first error.
            case 4: {
                PlayBillingClient billingClient = this.client;
                String itemType = (String) this.firstArg;
                zzb.zzi(
                        "BillingClient",
                        "Querying owned items, item type: ".concat(String.valueOf(itemType)));
                ArrayList purchases = new ArrayList();
                // The option bundle is built once and reused for every page request.
                Bundle extraParams = zzb.zzc(billingClient.extraParamsSupported,
                        billingClient.apiVersion19Supported, true, false,
                        billingClient.libraryVersion);
                // null requests the first page; each later request sends the token taken from the
                // previous reply.
                String continuationToken = null;
                PurchaseQueryResult result;
                purchasePages:
                while (true) {
                    Bundle response;
                    try {
                        // With extra params supported it uses the bundle call at API 19 or 9,
                        // depending on apiVersion19Supported; otherwise it uses the API 3 call,
                        // which takes no options.
                        response = billingClient.extraParamsSupported
                                ? billingClient.service
                                        .zzj(true != billingClient.apiVersion19Supported ? 9 : 19,
                                                billingClient.context.getPackageName(),
                                                itemType,
                                                continuationToken, extraParams)
                                : billingClient.service
                                        .zzi(
                                                3, billingClient.context.getPackageName(), itemType,
                                                continuationToken);
                    } catch (Exception e) {
                        EventSink eventSink = billingClient.eventSink;
                        BillingResponse error = BillingResponses.serviceDisconnected;
                        eventSink.log(BillingEvents.create(52, 9, error));
                        zzb.zzk(
                                "BillingClient",
                                "Got exception trying to get purchasesm try to reconnect", e);
                        result = new PurchaseQueryResult(error, null, 1);
                        break;
                    }
                    // parseResponse returns a response and an event code; anything other than the
                    // shared ok instance, compared by identity, ends the query with that response
                    // and logs the event code it gave.
                    CodedResult check = BillingEvents.parseResponse(response, "getPurchase()");
                    BillingResponse checked = (BillingResponse) check.result;
                    if (checked != BillingResponses.ok) {
                        billingClient.eventSink.log(BillingEvents.create(check.code, 9,
                                checked));
                        result = new PurchaseQueryResult(checked, null, 1);
                        break;
                    }
                    // The three lists are read together by index, so entry i of the sku, data and
                    // signature lists must describe the same purchase, and the data list sets the
                    // count.
                    ArrayList<String> skus = response
                            .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseData = response
                            .getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatures = response
                            .getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    boolean missingToken = false;
                    for (int index = 0; index < purchaseData.size(); index++) {
                        String json = purchaseData.get(index);
                        String signature = signatures.get(index);
                        zzb.zzi(
                                "BillingClient",
                                "Sku is owned: ".concat(String.valueOf(skus.get(index))));
                        try {
                            Purchase purchase = new Purchase(json, signature);
                            // A purchase with an empty token is still kept; the flag causes only
                            // one event 26 per page, logged after the loop.
                            if (TextUtils.isEmpty(purchase.getPurchaseToken())) {
                                zzb.zzj(
                                        "BillingClient",
                                        "BUG: empty/null token!");
                                missingToken = true;
                            }
                            purchases.add(purchase);
                        } catch (JSONException e) {
                            zzb.zzk(
                                    "BillingClient",
                                    "Got an exception trying to decode the purchase!", e);
                            EventSink eventSink = billingClient.eventSink;
                            BillingResponse error = BillingResponses.internalError;
                            eventSink.log(BillingEvents.create(51, 9,
                                    error));
                            result = new PurchaseQueryResult(error, null, 1);
                            // The labelled break leaves both loops; a plain break would end only
                            // the for loop, and the page would then be finished as if it had
                            // succeeded.
                            break purchasePages;
                        }
                    }
                    if (missingToken) {
                        billingClient.eventSink.log(BillingEvents.create(26, 9,
                                BillingResponses.internalError));
                    }
                    String string = response.getString("INAPP_CONTINUATION_TOKEN");
                    zzb.zzi(
                            "BillingClient",
                            "Continuation token: ".concat(String.valueOf(string)));
                    // An empty or missing token marks the last page, so the result carries the
                    // purchases from all pages.
                    if (TextUtils.isEmpty(string)) {
                        result = new PurchaseQueryResult(BillingResponses.ok, purchases, 1);
                        break;
                    }
                    continuationToken = string;
                }
                // Error results are built with a null list, and in that case zzu.zzk() is passed
                // to the listener in place of the list.
                List purchaseList = result.purchases;
                if (purchaseList != null) {
                    ((PurchasesListener) this.callback)
                            .onQueryPurchasesResponse(result.response, purchaseList);
                } else {
                    ((PurchasesListener) this.callback)
                            .onQueryPurchasesResponse(result.response, zzu.zzk());
                }
                return null;
            }
            // Purchase history: the same paging as owned purchases, but it builds
            // PurchaseHistoryRecord entries, always calls at API 6 and logs events with source 11.
            default: {
                PlayBillingClient billingClient = this.client;
                String itemType = (String) this.firstArg;
                zzb.zzi(
                        "BillingClient",
                        "Querying purchase history, item type: ".concat(String.valueOf(itemType)));
                ArrayList records = new ArrayList();
                Bundle extraParams = zzb.zzc(billingClient.extraParamsSupported,
                        billingClient.apiVersion19Supported, true, false,
                        billingClient.libraryVersion);
                String continuationToken = null;
                PurchaseQueryResult result;
                historyPages:
                while (true) {
                    // Checked on every pass; when the flag is off, the first pass ends the query
                    // with featureNotSupported before any remote call.
                    if (!billingClient.purchaseHistorySupported) {
                        zzb.zzj(
                                "BillingClient",
                                "getPurchaseHistory is not supported on current device");
                        result = new PurchaseQueryResult(BillingResponses.featureNotSupported, null, 0);
                        break;
                    }
                    Bundle response;
                    // Only RemoteException is caught here, unlike the owned-purchases branch, so
                    // any other exception from the call leaves call() uncaught.
                    try {
                        response = billingClient.service
                                .zzh(6, billingClient.context.getPackageName(), itemType, continuationToken,
                                        extraParams);
                    } catch (RemoteException e) {
                        zzb.zzk(
                                "BillingClient",
                                "Got exception trying to get purchase history, try to reconnect", e);
                        EventSink eventSink = billingClient.eventSink;
                        BillingResponse error = BillingResponses.serviceDisconnected;
                        eventSink.log(
                                BillingEvents.create(59, 11, error));
                        result = new PurchaseQueryResult(error, null, 0);
                        break;
                    }
                    CodedResult check = BillingEvents.parseResponse(response, "getPurchaseHistory()");
                    BillingResponse checked = (BillingResponse) check.result;
                    if (checked != BillingResponses.ok) {
                        billingClient.eventSink
                                .log(BillingEvents.create(check.code, 11,
                                        checked));
                        result = new PurchaseQueryResult(checked, null, 0);
                        break;
                    }
                    ArrayList<String> skus = response.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseData = response.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatures = response.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    boolean missingToken = false;
                    for (int index = 0; index < purchaseData.size(); index++) {
                        String json = purchaseData.get(index);
                        String signature = signatures.get(index);
                        zzb.zzi(
                                "BillingClient",
                                "Purchase record found for sku : ".concat(String.valueOf(skus.get(index))));
                        try {
                            PurchaseHistoryRecord purchaseHistoryRecord = new PurchaseHistoryRecord(json, signature);
                            // optString uses the purchaseToken value only when token is absent; a
                            // record with an empty result is still kept and raises the flag for
                            // event 26.
                            JSONObject recordJson = purchaseHistoryRecord.c;
                            if (TextUtils.isEmpty(
                                    recordJson.optString("token", recordJson.optString("purchaseToken")))) {
                                zzb.zzj(
                                        "BillingClient",
                                        "BUG: empty/null token!");
                                missingToken = true;
                            }
                            records.add(purchaseHistoryRecord);
                        } catch (JSONException e) {
                            zzb.zzk(
                                    "BillingClient",
                                    "Got an exception trying to decode the purchase!", e);
                            EventSink eventSink = billingClient.eventSink;
                            BillingResponse error = BillingResponses.internalError;
                            eventSink.log(
                                    BillingEvents.create(51, 11,
                                            error));
                            result = new PurchaseQueryResult(error, null, 0);
                            break historyPages;
                        }
                    }
                    if (missingToken) {
                        billingClient.eventSink.log(BillingEvents.create(26, 11,
                                BillingResponses.internalError));
                    }
                    String string = response.getString(
                            "INAPP_CONTINUATION_TOKEN");
                    zzb.zzi(
                            "BillingClient",
                            "Continuation token: ".concat(String.valueOf(string)));
                    // An empty or missing token ends paging with ok and every record. The listener
                    // below receives result.purchases directly, which is null on every error path,
                    // unlike the owned-purchases branch.
                    if (TextUtils.isEmpty(string)) {
                        result = new PurchaseQueryResult(BillingResponses.ok, records, 0);
                        break;
                    }
                    continuationToken = string;
                }
                ((PurchaseHistoryListener) this.callback)
                        .onPurchaseHistoryResponse(result.response, result.purchases);
                return null;
            }
        }
    }
}
