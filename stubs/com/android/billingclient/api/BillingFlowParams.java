package com.android.billingclient.api;

import java.util.List;

/* Stand-in for the Play Billing library, which cannot be had here: written from its callers (see BillingClient). */
public final class BillingFlowParams {
    final List<ProductDetailsParams> mProducts;

    private BillingFlowParams(List<ProductDetailsParams> products) {
        mProducts = products;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<ProductDetailsParams> mProducts;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> products) {
            mProducts = products;
            return this;
        }

        /**
         * Dropped here, whereas the library hands it on to the purchase's account identifiers.
         */
        public Builder setObfuscatedAccountId(String accountId) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(mProducts);
        }
    }

    public static final class ProductDetailsParams {
        final ProductDetails mDetails;

        private ProductDetailsParams(ProductDetails details) {
            mDetails = details;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails mDetails;

            public Builder setProductDetails(ProductDetails details) {
                mDetails = details;
                return this;
            }

            /**
             * Dropped here, whereas the library uses it to pick which subscription offer is
             * bought.
             */
            public Builder setOfferToken(String offerToken) {
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(mDetails);
            }
        }
    }
}
