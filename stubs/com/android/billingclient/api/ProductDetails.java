// Stand-in for the Google Play Billing library (com.android.billingclient): no billing server,
// written from the app's callers. A product's store listing read from JSON; tests build one with
// new ProductDetails(json) and hand it to BillingClient.registerProduct.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads JSON of these shapes. A one-time product:
 * <pre>
 * {"productId":"com.talvivan.numerologija.coffee_sku","type":"inapp",
 *  "oneTimePurchaseOfferDetails":{"formattedPrice":"$1.99"}}
 * </pre>
 * A subscription, with one entry per offer:
 * <pre>
 * {"productId":"com.talvivan.numerologija.pro_sub","type":"subs",
 *  "subscriptionOfferDetails":[{"offerIdToken":"token-m","offerTags":["pro-sub-1m"],
 *      "pricingPhases":[{"formattedPrice":"$2.99","priceAmountMicros":2990000,
 *                        "priceCurrencyCode":"USD","billingPeriod":"P1M"}]}]}
 * </pre>
 */
public final class ProductDetails {

    private final String originalJson;
    /**
     * The real class also gives the listing's title, name and description; this stub keeps only
     * id, type and offers.
     */
    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    public ProductDetails(String jsonString) throws JSONException {
        originalJson = jsonString;
        JSONObject json = new JSONObject(jsonString);
        productId = json.getString("productId");
        productType = json.optString("type", BillingClient.ProductType.INAPP);

        JSONObject oneTime = json.optJSONObject("oneTimePurchaseOfferDetails");
        oneTimePurchaseOfferDetails =
                oneTime == null ? null : new OneTimePurchaseOfferDetails(oneTime);

        JSONArray offers = json.optJSONArray("subscriptionOfferDetails");
        if (offers == null) {
            subscriptionOfferDetails = null;
        } else {
            List<SubscriptionOfferDetails> list = new ArrayList<>();
            for (int i = 0; i < offers.length(); i++) {
                list.add(new SubscriptionOfferDetails(offers.getJSONObject(i)));
            }
            subscriptionOfferDetails = Collections.unmodifiableList(list);
        }
    }

    public String getProductId() {
        return productId;
    }

    /** {@link BillingClient.ProductType#INAPP} or {@link BillingClient.ProductType#SUBS}. */
    public String getProductType() {
        return productType;
    }

    /** The price of a one-time product, or null for a subscription. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    /** The offers of a subscription, or null for a one-time product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    @Override
    public String toString() {
        return "ProductDetails{jsonString='" + originalJson + "'}";
    }

    public static final class OneTimePurchaseOfferDetails {

        private final String formattedPrice;

        private OneTimePurchaseOfferDetails(JSONObject json) {
            // Only the formatted price is read; the real OneTimePurchaseOfferDetails also gives
            // the price in micros and its currency code.
            formattedPrice = json.optString("formattedPrice");
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    /** One offer of a subscription: its token, its tags and its pricing phases. */
    public static final class SubscriptionOfferDetails {

        private final String offerToken;
        private final List<String> offerTags;
        private final PricingPhases pricingPhases;

        /**
         * The real offer also has a base plan id and an offer id (getBasePlanId, getOfferId),
         * which this stub neither reads nor offers.
         */
        private SubscriptionOfferDetails(JSONObject json) throws JSONException {
            offerToken = json.optString("offerIdToken");
            List<String> tags = new ArrayList<>();
            JSONArray tagArray = json.optJSONArray("offerTags");
            if (tagArray != null) {
                for (int i = 0; i < tagArray.length(); i++) {
                    tags.add(tagArray.getString(i));
                }
            }
            offerTags = Collections.unmodifiableList(tags);
            pricingPhases = new PricingPhases(json.optJSONArray("pricingPhases"));
        }

        public String getOfferToken() {
            return offerToken;
        }

        public List<String> getOfferTags() {
            return offerTags;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {

        private final List<PricingPhase> pricingPhaseList;

        private PricingPhases(JSONArray phases) throws JSONException {
            List<PricingPhase> list = new ArrayList<>();
            if (phases != null) {
                for (int i = 0; i < phases.length(); i++) {
                    list.add(new PricingPhase(phases.getJSONObject(i)));
                }
            }
            pricingPhaseList = Collections.unmodifiableList(list);
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    /** One billing stage of an offer, e.g. a free trial followed by the regular price. */
    public static final class PricingPhase {

        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;
        private final String billingPeriod;

        /**
         * The real PricingPhase also reports its billing cycle count and recurrence mode; this
         * stub reads neither.
         */
        private PricingPhase(JSONObject json) {
            formattedPrice = json.optString("formattedPrice");
            priceAmountMicros = json.optLong("priceAmountMicros", 0L);
            priceCurrencyCode = json.optString("priceCurrencyCode");
            billingPeriod = json.optString("billingPeriod");
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        /** An ISO 8601 period such as P1M or P1Y. */
        public String getBillingPeriod() {
            return billingPeriod;
        }
    }
}
