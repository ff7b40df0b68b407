// Stand-in for Google Play Billing's QueryProductDetailsParams: the products to look up.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {
    private final List<Product> productList;

    private QueryProductDetailsParams(List<Product> productList) {
        this.productList = productList;
    }

    List<Product> getProductList() {
        return productList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<Product> list;

        public Builder setProductList(List<Product> productList) {
            list = new ArrayList<>(productList);
            return this;
        }

        /**
         * Only emptiness is checked here; the real builder also rejects a list that mixes product
         * types, which this stub accepts.
         */
        public QueryProductDetailsParams build() {
            if (list == null || list.isEmpty()) throw new IllegalArgumentException("Product list cannot be empty.");
            return new QueryProductDetailsParams(list);
        }
    }

    public static final class Product {
        private final String productId;
        private final String productType;

        private Product(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        String getProductId() {
            return productId;
        }

        String getProductType() {
            return productType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String id;
            private String type;

            public Builder setProductId(String productId) {
                id = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                type = productType;
                return this;
            }

            public Product build() {
                if (id == null) throw new IllegalArgumentException("Product id must be provided.");
                if (type == null) throw new IllegalArgumentException("Product type must be provided.");
                return new Product(id, type);
            }
        }
    }
}
