package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Billing library's product details, which cannot be had here: written
 * from its callers (see BillingClient). Read from JSON: productId, type, title, description,
 * oneTimePurchaseOfferDetails {formattedPrice, priceAmountMicros, priceCurrencyCode} and
 * subscriptionOfferDetails [{offerToken, pricingPhases [{the same price fields}]}].
 */
public final class ProductDetails {
    private final JSONObject mJson;
    private final OneTimePurchaseOfferDetails mOneTime;
    private final List<SubscriptionOfferDetails> mOffers;

    ProductDetails(String json) throws JSONException {
        mJson = new JSONObject(json);
        JSONObject oneTime = mJson.optJSONObject("oneTimePurchaseOfferDetails");
        mOneTime = oneTime == null ? null : new OneTimePurchaseOfferDetails(oneTime);
        JSONArray offers = mJson.optJSONArray("subscriptionOfferDetails");
        mOffers = offers == null ? null : new ArrayList<>();
        for (int i = 0; offers != null && i < offers.length(); i++) {
            mOffers.add(new SubscriptionOfferDetails(offers.getJSONObject(i)));
        }
    }

    public String getProductId() {
        return mJson.optString("productId");
    }

    public String getProductType() {
        return mJson.optString("type");
    }

    public String getTitle() {
        return mJson.optString("title");
    }

    public String getDescription() {
        return mJson.optString("description");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return mOneTime;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return mOffers;
    }

    /**
     * Common base of the two price classes here; in Play Billing, OneTimePurchaseOfferDetails and
     * PricingPhase share no such public class.
     */
    public static class Price {
        private final JSONObject mJson;

        Price(JSONObject json) {
            mJson = json;
        }

        public String getFormattedPrice() {
            return mJson.optString("formattedPrice");
        }

        public long getPriceAmountMicros() {
            return mJson.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return mJson.optString("priceCurrencyCode");
        }
    }

    public static final class OneTimePurchaseOfferDetails extends Price {
        OneTimePurchaseOfferDetails(JSONObject json) {
            super(json);
        }
    }

    public static final class PricingPhase extends Price {
        PricingPhase(JSONObject json) {
            super(json);
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> mPhases = new ArrayList<>();

        public List<PricingPhase> getPricingPhaseList() {
            return mPhases;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String mOfferToken;
        private final PricingPhases mPhases = new PricingPhases();

        SubscriptionOfferDetails(JSONObject json) throws JSONException {
            mOfferToken = json.optString("offerToken");
            JSONArray phases = json.optJSONArray("pricingPhases");
            for (int i = 0; phases != null && i < phases.length(); i++) {
                mPhases.mPhases.add(new PricingPhase(phases.getJSONObject(i)));
            }
        }

        public String getOfferToken() {
            return mOfferToken;
        }

        public PricingPhases getPricingPhases() {
            return mPhases;
        }
    }
}
