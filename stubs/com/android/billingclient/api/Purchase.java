// Stand-in for the Google Play Billing library (com.android.billingclient): no billing server,
// written from the app's callers. A purchase read from its order JSON; tests build one with
// new Purchase(json, signature) and hand it to BillingClient.registerPurchase.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the order JSON, for example
 * {"productId":"com.talvivan.numerologija.remove_ads_sku","purchaseState":0,
 * "purchaseToken":"token-1","acknowledged":false}.
 * "productIds" (an array) may stand for "productId". In the JSON, purchaseState 0 is purchased
 * and 4 is pending; any other value reads as {@link PurchaseState#UNSPECIFIED_STATE}.
 */
public class Purchase {

    /**
     * The real Purchase also reads order id, purchase time, quantity, package name and
     * auto-renewal from this JSON; this stub has no getters for them.
     */
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                products.add(ids.optString(i));
            }
        } else if (json.has("productId")) {
            products.add(json.optString("productId"));
        }
        return Collections.unmodifiableList(products);
    }

    /** One of {@link PurchaseState}. */
    public int getPurchaseState() {
        switch (json.optInt("purchaseState", 0)) {
            case 0:
                return PurchaseState.PURCHASED;
            case 4:
                return PurchaseState.PENDING;
            default:
                return PurchaseState.UNSPECIFIED_STATE;
        }
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken", json.optString("token"));
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", false);
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    public static final class PurchaseState {

        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }
}
