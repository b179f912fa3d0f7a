/*
 * Runs CDGooglePurchaseGlue against BillingClient.TestStore, a static store that tests fill with
 * products, owned purchases and the next purchase-flow result, and checks what the glue reports to
 * the engine through TestApp.engineCalls(). setUp clears the store, launches StaticLibLoader,
 * calls onCreate and records how many engine calls already exist. engine() then idles the main
 * looper and returns only the calls made since its last use. Most actions need connect() first;
 * before it, queries are skipped or their failed round is dropped, and canMakePurchase stays
 * false.
 */
package com.dorralio.nba2km;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.TestStore;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Jobs B1 to B6: the engine drives CDGooglePurchaseGlue against the Play Billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * An in-app product priced through oneTimePurchaseOfferDetails. It is listed as CONSUMABLE at
     * $0.99, with the micros given as the text 990000.
     */
    private static final String COINS = "{'productId':'coins100','type':'inapp','title':'100 coins','description':'A bag',"
            + "'oneTimePurchaseOfferDetails':{'formattedPrice':'$0.99','priceAmountMicros':990000,'priceCurrencyCode':'USD'}}";
    /**
     * A subscription whose price comes from the first pricing phase of its only offer; it is
     * listed as SUBSCRIPTION at $4.99.
     */
    private static final String VIP = "{'productId':'vip','type':'subs','title':'VIP','description':'Monthly',"
            + "'subscriptionOfferDetails':[{'offerToken':'o','pricingPhases':[{'formattedPrice':'$4.99',"
            + "'priceAmountMicros':4990000,'priceCurrencyCode':'USD'}]}]}";

    private CDGooglePurchaseGlue glue;
    /**
     * How many entries of TestApp.engineCalls() engine() has already returned. It is set after
     * launch, so calls made at start-up are never reported.
     */
    private int seen;

    @Before
    public void setUp() {
        // TestStore is static, so without this, products and purchases from an earlier test would
        // still be in the store.
        TestStore.clear();
        glue = new CDGooglePurchaseGlue();
        glue.onCreate(TestApp.launch(), null);
        seen = TestApp.engineCalls().size();
    }

    /**
     * Builds the JSON of a purchase of one product. The order id is o- followed by the token, and
     * state takes Purchase.PurchaseState values.
     */
    private static String purchase(String sku, String token, int state, boolean acknowledged) {
        return "{\"productIds\":[\"" + sku + "\"],\"purchaseToken\":\"" + token + "\",\"orderId\":\"o-" + token
                + "\",\"purchaseTime\":1,\"purchaseState\":" + state + ",\"acknowledged\":" + acknowledged + "}";
    }

    /**
     * The receipt string the glue is expected to send, in its field order. The assertions below
     * pass state 1 for PURCHASED items and an empty transactionID for restored ones.
     */
    private static String receipt(String sku, String token, String tx, int state) {
        return "{\"purchaseToken\":\"" + token + "\",\"sku\":\"" + sku + "\",\"orderID\":\"o-" + token
                + "\",\"transactionID\":\"" + tx + "\",\"time\":1,\"state\":" + state
                + ",\"packageName\":\"com.dorralio.nba2km\"}";
    }

    /** What the engine received since the last look, after the main looper ran. */
    private List<String> engine() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = TestApp.engineCalls();
        // subList is a view of a list that keeps growing, so it is copied before seen moves on.
        List<String> fresh = List.copyOf(calls.subList(seen, calls.size()));
        seen = calls.size();
        return fresh;
    }

    private void connect() {
        glue.initGlue();
        engine();
    }

    @Test
    public void connectsAndReportsADisconnect() {
        new CDGooglePurchaseGlue().initGlue(); // before onCreate there is no client: nothing happens
        assertFalse(glue.canMakePurchase());

        connect();
        assertTrue(glue.canMakePurchase());

        TestStore.disconnect();
        // A dropped connection reaches the engine as deliverBoolean(11, false), and
        // canMakePurchase turns false with it.
        assertEquals(List.of("deliverBoolean(11, false)"), engine());
        assertFalse(glue.canMakePurchase());
    }

    @Test
    public void theUnpaidStoreListsNoProduct() {
        glue.addKnownSKU("coins100");
        glue.requestItemList(); // not connected yet: nothing is queried, 9 never comes
        assertEquals(List.of(), engine());

        connect();
        glue.requestItemList();
        // Connected, but the store has no products: the request answers false, and iterating still
        // ends with deliverBoolean(10, true) with no descriptions before it.
        assertEquals(List.of("deliverBoolean(9, false)"), engine());
        glue.iterateItemList();
        assertEquals(List.of("deliverBoolean(10, true)"), engine());
    }

    @Test
    public void theCatalogueListsKnownProducts() throws Exception {
        TestStore.addProduct(COINS);
        TestStore.addProduct(VIP);
        connect();
        glue.addKnownSKU("coins100");
        glue.addKnownSKU("vip");
        glue.requestItemList();
        assertEquals(List.of("deliverBoolean(9, true)"), engine());

        glue.iterateItemList();
        // Each description gives the description, kind, formatted price, product id, an empty
        // field, title, micros and currency; the closing deliverBoolean(10, true) follows.
        assertEquals(List.of(
                "deliverPurchaseItemDescription(\"A bag\", \"CONSUMABLE\", \"$0.99\", \"coins100\", \"\", \"100 coins\", \"990000\", \"USD\")",
                "deliverPurchaseItemDescription(\"Monthly\", \"SUBSCRIPTION\", \"$4.99\", \"vip\", \"\", \"VIP\", \"4990000\", \"USD\")",
                "deliverBoolean(10, true)"), engine());
    }

    private void loadCatalogue() throws Exception {
        TestStore.addProduct(COINS);
        connect();
        glue.addKnownSKU("coins100");
        glue.requestItemList();
        engine();
    }

    @Test
    public void anUnpaidPurchaseFlowEndsCancelled() throws Exception {
        loadCatalogue();
        // startTransaction returns the caller's transaction id. With no flow result set, the flow
        // comes back as code 1 with an empty receipt.
        assertEquals("tx1", glue.startTransaction("coins100", "tx1", "p1"));
        assertEquals(List.of("deliverPurchaseResponse(1, \"tx1\", \"coins100\", \"\")"), engine());

        // An unknown product launches nothing; the next empty query after the first reports it cancelled.
        assertEquals("", glue.startTransaction("gems", "tx2", "p1"));
        assertEquals(List.of(), engine());
        glue.QueryPurchases();
        assertEquals(List.of("deliverString(4, \"\")"), engine());
        glue.QueryPurchases();
        assertEquals(List.of("deliverPurchaseResponse(1, \"\", \"gems\", \"\")"), engine());
    }

    @Test
    public void aPaidPurchaseReachesTheEngineWithItsReceipt() throws Exception {
        loadCatalogue();
        String paid = purchase("coins100", "t1", Purchase.PurchaseState.PURCHASED, false);
        // The next flow that is launched returns OK with this purchase, which is not yet
        // acknowledged.
        TestStore.setNextFlowResult(BillingClient.BillingResponseCode.OK, paid);

        assertEquals("tx1", glue.startTransaction("coins100", "tx1", ""));
        // The Purchase object is delivered first, then code 0 with a receipt that carries the
        // caller's tx1 and state 1.
        assertEquals(List.of("deliverObject(34, Purchase" + paid + ")",
                "deliverPurchaseResponse(0, \"tx1\", \"coins100\", \"" + receipt("coins100", "t1", "tx1", 1) + "\")"), engine());
    }

    @Test
    public void consumingReportsTheStoresAnswer() throws Exception {
        String json = purchase("coins100", "t1", Purchase.PurchaseState.PURCHASED, false);
        TestStore.addPurchase(BillingClient.ProductType.INAPP, json);
        TestStore.addPurchase(BillingClient.ProductType.INAPP, purchase("gems", "t2", Purchase.PurchaseState.PURCHASED, false));
        Purchase owned = new Purchase(json, "");
        connect();

        glue.consumePurchase(null, false, 4); // nothing to consume
        glue.consumePurchase(owned, true, 5);
        glue.consumePurchase(owned, false, 6); // already consumed: the store no longer owns it
        glue.internalConsumePurchase("t2"); // reports nothing
        // The numbers 5 and 6 come back both as text and as the last argument, along with the
        // flag. The second consume answers 8 because the first one already consumed t1.
        assertEquals(List.of(
                "deliverConsumptionResponse(0, \"5\", \"coins100\", Purchase" + json + ", true, 5)",
                "deliverConsumptionResponse(8, \"6\", \"coins100\", Purchase" + json + ", false, 6)"), engine());
        glue.QueryPurchases(); // both are gone: the first round is empty
        assertEquals(List.of("deliverString(4, \"\")"), engine());
    }

    @Test
    public void ownedItemsAreRestored() throws Exception {
        String unfinished = purchase("coins100", "t1", Purchase.PurchaseState.PURCHASED, false);
        String pass = purchase("x.gpp.pack", "t2", Purchase.PurchaseState.PURCHASED, true);
        TestStore.addPurchase(BillingClient.ProductType.INAPP, unfinished);
        TestStore.addPurchase(BillingClient.ProductType.INAPP, pass);
        TestStore.addPurchase(BillingClient.ProductType.INAPP, purchase("gems", "t3", Purchase.PurchaseState.PENDING, false));

        // QueryPurchases returns true when it starts a round, even one that then fails for lack of
        // a connection. That round is dropped, so a later call can start a new one.
        assertTrue(glue.QueryPurchases()); // not connected: the failed round is dropped
        assertEquals(List.of(), engine());

        connect();
        assertTrue(glue.QueryPurchases());
        // While a round is running, another call returns false and starts nothing.
        assertFalse(glue.QueryPurchases()); // a round is running
        // Each purchased item yields its Purchase object, then code 0 with a receipt and an empty
        // transaction id, whether or not it was acknowledged. The pending item gives code 9 with
        // no receipt.
        assertEquals(List.of(
                "deliverObject(34, Purchase" + unfinished + ")",
                "deliverPurchaseResponse(0, \"\", \"coins100\", \"" + receipt("coins100", "t1", "", 1) + "\")",
                "deliverObject(34, Purchase" + pass + ")",
                "deliverPurchaseResponse(0, \"\", \"x.gpp.pack\", \"" + receipt("x.gpp.pack", "t2", "", 1) + "\")",
                "deliverPurchaseResponse(9, \"\", \"gems\", \"\")"), engine());

        // The lookup ignores the case of the product id; null and unowned ids both give null.
        assertEquals(new Purchase(unfinished, ""), glue.alreadyOwnSKU("COINS100"));
        assertNull(glue.alreadyOwnSKU(null));
        assertNull(glue.alreadyOwnSKU("vip"));
    }

    @Test
    public void acknowledgedItemsAreEntitlements() throws Exception {
        // Even without a connection, requestEntitlements ends with deliverBoolean(14, true).
        glue.requestEntitlements();
        assertEquals(List.of("deliverBoolean(14, true)"), engine());

        String json = purchase("vip", "t1", Purchase.PurchaseState.PURCHASED, false);
        TestStore.addPurchase(BillingClient.ProductType.SUBS, json);
        connect();
        glue.acknowledgePurchase(new Purchase(json, ""), false, 1);
        glue.QueryPurchases();
        // Neither the acknowledgement nor the query sends anything to the engine here.
        assertEquals(List.of(), engine());

        // The store now holds the subscription as acknowledged. That makes it an entitlement: the
        // Purchase goes out on 72 and its id on 13, before the closing 14.
        String acknowledged = json.replace("false}", "true}");
        glue.requestEntitlements();
        assertEquals(List.of("deliverObject(72, Purchase" + acknowledged + ")", "deliverString(13, \"vip\")",
                "deliverBoolean(14, true)"), engine());
    }
}
