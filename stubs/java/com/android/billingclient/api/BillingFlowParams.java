// Stand-in for Google Play Billing's BillingFlowParams: the products to buy and the obfuscated account id.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
    private List<ProductDetailsParams> productDetailsParamsList;
    private String obfuscatedAccountId;

    List<ProductDetailsParams> getProductDetailsParamsList() {
        return productDetailsParamsList;
    }

    String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<ProductDetailsParams> list;
        private String accountId;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            list = new ArrayList<>(productDetailsParamsList);
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            accountId = obfuscatedAccountId;
            return this;
        }

        public BillingFlowParams build() {
            if (list == null || list.isEmpty()) throw new IllegalArgumentException("Details of the products must be provided.");
            BillingFlowParams p = new BillingFlowParams();
            p.productDetailsParamsList = list;
            p.obfuscatedAccountId = accountId;
            return p;
        }
    }

    public static final class ProductDetailsParams {
        private ProductDetails productDetails;
        private String offerToken;

        ProductDetails getProductDetails() {
            return productDetails;
        }

        String getOfferToken() {
            return offerToken;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final ProductDetailsParams p = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails) {
                p.productDetails = productDetails;
                return this;
            }

            /**
             * The offer token is stored but never read in this stub, so any token, or none, gives
             * the same outcome, whereas the real flow buys the offer the token names.
             */
            public Builder setOfferToken(String offerToken) {
                p.offerToken = offerToken;
                return this;
            }

            public ProductDetailsParams build() {
                if (p.productDetails == null) throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
                return p;
            }
        }
    }
}
