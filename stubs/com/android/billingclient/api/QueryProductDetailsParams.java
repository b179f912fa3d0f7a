package com.android.billingclient.api;

import java.util.List;

/* Stand-in for the Play Billing library, which cannot be had here: written from its callers (see BillingClient). */
public final class QueryProductDetailsParams {
    final List<Product> mProducts;

    private QueryProductDetailsParams(List<Product> products) {
        mProducts = products;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<Product> mProducts;

        public Builder setProductList(List<Product> products) {
            mProducts = products;
            return this;
        }

        /**
         * Builds without checks; Play Billing throws on an empty list or mixed product types.
         */
        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(mProducts);
        }
    }

    public static final class Product {
        final String mId;
        final String mType;

        private Product(String id, String type) {
            mId = id;
            mType = type;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String mId;
            private String mType;

            public Builder setProductId(String id) {
                mId = id;
                return this;
            }

            public Builder setProductType(String type) {
                mType = type;
                return this;
            }

            /**
             * A null id or type passes here; Play Billing throws.
             */
            public Product build() {
                return new Product(mId, mType);
            }
        }
    }
}
