// Stand-in for the Google Play Billing library (com.android.billingclient): no billing server,
// written from the app's callers. Names what a purchase flow would buy.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingFlowParams {

    private final List<ProductDetailsParams> productDetailsParamsList;

    private BillingFlowParams(List<ProductDetailsParams> productDetailsParamsList) {
        this.productDetailsParamsList = productDetailsParamsList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<ProductDetailsParams> getProductDetailsParamsList() {
        return productDetailsParamsList;
    }

    public static final class Builder {

        private List<ProductDetailsParams> productDetailsParamsList;

        private Builder() {
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            this.productDetailsParamsList = list;
            return this;
        }

        public BillingFlowParams build() {
            // An unset or empty list builds without complaint, whereas the real builder throws
            // IllegalArgumentException; launchBillingFlow in this stub then answers
            // DEVELOPER_ERROR.
            List<ProductDetailsParams> list = productDetailsParamsList == null
                    ? new ArrayList<ProductDetailsParams>()
                    : new ArrayList<>(productDetailsParamsList);
            return new BillingFlowParams(Collections.unmodifiableList(list));
        }
    }

    /** One product of the flow, with the subscription offer chosen by its token. */
    public static final class ProductDetailsParams {

        private final ProductDetails productDetails;
        private final String offerToken;

        private ProductDetailsParams(ProductDetails productDetails, String offerToken) {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public ProductDetails getProductDetails() {
            return productDetails;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public static final class Builder {

            private ProductDetails productDetails;
            private String offerToken;

            private Builder() {
            }

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            public ProductDetailsParams build() {
                // Builds even with null details or a subscription that has no offer token; the
                // real builder throws IllegalArgumentException in both cases.
                return new ProductDetailsParams(productDetails, offerToken);
            }
        }
    }
}
