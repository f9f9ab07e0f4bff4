// Stand-in for the Google Play Billing library (com.android.billingclient): no billing server,
// written from the app's callers. It answers unpaid: it connects, lists no purchases and no
// product details, and a purchase flow ends without buying anything. Only a test's own call to
// registerPurchase / registerProduct puts a purchase or a product into the store it answers from,
// and only its call to payNextFlow lets the next flow for that product end paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every listener is called on the main looper, after the call that asked for it has returned.
 */
public class BillingClient {

    /** Response codes, with the numeric values of the Play Billing API. */
    public static final class BillingResponseCode {

        /**
         * Only part of the real response code set is defined here; FEATURE_NOT_SUPPORTED (-2) of
         * the real BillingResponseCode is absent, so code using it does not compile against this
         * stub.
         */
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {

        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    // The store a test fills. Each purchase is kept with its product type.
    private static final List<Purchase> registeredPurchases = new ArrayList<>();
    private static final List<String> registeredPurchaseTypes = new ArrayList<>();
    private static final List<ProductDetails> registeredProducts = new ArrayList<>();
    // The purchase the next flow for its product ends with, or null: that flow ends unpaid.
    private static Purchase nextPaidFlow;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;
    private boolean connecting;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    // ---- Test-facing store ----

    /**
     * Test use only: records a purchase as owned. Its product type is the type of a registered
     * product with the same id, and INAPP when none is registered.
     */
    public static void registerPurchase(Purchase purchase) {
        String type = ProductType.INAPP;
        synchronized (BillingClient.class) {
            List<String> products = purchase.getProducts();
            for (ProductDetails d : registeredProducts) {
                if (!products.isEmpty() && d.getProductId().equals(products.get(0))) {
                    type = d.getProductType();
                }
            }
        }
        registerPurchase(purchase, type);
    }

    /** Test use only: records a purchase as owned, listed by queries for productType. */
    public static synchronized void registerPurchase(Purchase purchase, String productType) {
        registeredPurchases.add(purchase);
        registeredPurchaseTypes.add(productType);
    }

    /** Test use only: puts a product on sale; queries for its id and type will list it. */
    public static synchronized void registerProduct(ProductDetails productDetails) {
        registeredProducts.add(productDetails);
    }

    /**
     * Test use only: the next billing flow launched for this purchase's product ends as though the
     * buyer paid: the purchase is registered and the purchases-updated listener gets OK with it.
     */
    public static synchronized void payNextFlow(Purchase purchase) {
        nextPaidFlow = purchase;
    }

    /** Test use only: empties the store again. */
    public static synchronized void clearRegistered() {
        registeredPurchases.clear();
        registeredPurchaseTypes.clear();
        registeredProducts.clear();
        nextPaidFlow = null;
    }

    // ---- Connection ----

    public void startConnection(final BillingClientStateListener listener) {
        connecting = true;
        // Unlike the real client, this stub never calls onBillingServiceDisconnected, so a
        // caller's reconnect path is not exercised through it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    // endConnection came first.
                    return;
                }
                connecting = false;
                ready = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        connecting = false;
        ready = false;
    }

    // ---- Queries ----

    public void queryPurchasesAsync(QueryPurchasesParams params,
                                    final PurchasesResponseListener listener) {
        final BillingResult billingResult;
        final List<Purchase> found = new ArrayList<>();
        if (!ready) {
            billingResult = disconnected();
        } else {
            billingResult = result(BillingResponseCode.OK, "");
            synchronized (BillingClient.class) {
                for (int i = 0; i < registeredPurchases.size(); i++) {
                    if (registeredPurchaseTypes.get(i).equals(params.getProductType())) {
                        found.add(registeredPurchases.get(i));
                    }
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(billingResult, found);
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener listener) {
        final BillingResult billingResult;
        final List<ProductDetails> found = new ArrayList<>();
        if (!ready) {
            billingResult = disconnected();
        } else {
            billingResult = result(BillingResponseCode.OK, "");
            synchronized (BillingClient.class) {
                for (QueryProductDetailsParams.Product p : params.getProductList()) {
                    ProductDetails d = findProduct(p.getProductId(), p.getProductType());
                    if (d != null) {
                        found.add(d);
                    }
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(billingResult, found);
            }
        });
    }

    // ---- Purchase flow ----

    /**
     * Answers at once whether the flow could start. When it starts (OK), the buyer is taken to
     * have left it: the purchases-updated listener then gets USER_CANCELED and no purchases;
     * unless a test's payNextFlow named this product: then it gets OK with that purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen is shown and the activity argument is not used, while the real client
        // opens the Play purchase UI in that activity.
        if (!ready) {
            return disconnected();
        }
        List<BillingFlowParams.ProductDetailsParams> list = params.getProductDetailsParamsList();
        if (list.isEmpty() || list.get(0).getProductDetails() == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "No product details given");
        }
        final ProductDetails d = list.get(0).getProductDetails();
        final Purchase paid;
        synchronized (BillingClient.class) {
            if (findProduct(d.getProductId(), d.getProductType()) == null) {
                return result(BillingResponseCode.ITEM_UNAVAILABLE, "Product is not on sale");
            }
            for (Purchase p : registeredPurchases) {
                if (p.getProducts().contains(d.getProductId())
                        && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    return result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned");
                }
            }
            paid = nextPaidFlow != null && nextPaidFlow.getProducts().contains(d.getProductId()) ? nextPaidFlow : null;
            if (paid != null) {
                nextPaidFlow = null;
            }
        }
        if (purchasesUpdatedListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (paid != null) {
                        registerPurchase(paid, d.getProductType());
                        purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""),
                                Collections.singletonList(paid));
                        return;
                    }
                    BillingResult canceled =
                            result(BillingResponseCode.USER_CANCELED, "No purchase was made");
                    purchasesUpdatedListener.onPurchasesUpdated(canceled, null);
                }
            });
        }
        return result(BillingResponseCode.OK, "");
    }

    /** Marks a registered purchase as acknowledged; ITEM_NOT_OWNED for an unknown token. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        final BillingResult billingResult;
        if (!ready) {
            billingResult = disconnected();
        } else {
            billingResult = acknowledge(params.getPurchaseToken());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(billingResult);
            }
        });
    }

    private static synchronized BillingResult acknowledge(String token) {
        for (int i = 0; i < registeredPurchases.size(); i++) {
            Purchase p = registeredPurchases.get(i);
            if (p.getPurchaseToken().equals(token)) {
                try {
                    JSONObject json = new JSONObject(p.getOriginalJson());
                    json.put("acknowledged", true);
                    registeredPurchases.set(i, new Purchase(json.toString(), p.getSignature()));
                } catch (JSONException e) {
                    return result(BillingResponseCode.ERROR, e.getMessage());
                }
                return result(BillingResponseCode.OK, "");
            }
        }
        return result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token");
    }

    private static ProductDetails findProduct(String productId, String productType) {
        for (ProductDetails d : registeredProducts) {
            if (d.getProductId().equals(productId) && d.getProductType().equals(productType)) {
                return d;
            }
        }
        return null;
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static final class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Pending purchases are always reported, so this only keeps the caller's chain. */
        public Builder enablePendingPurchases() {
            // The real builder requires this call, and its build() throws IllegalArgumentException
            // when pending purchases were not enabled; here the call does nothing.
            return this;
        }

        public BillingClient build() {
            // A null listener is accepted here, while the real build() throws
            // IllegalArgumentException for it; with no listener, launchBillingFlow posts no
            // result.
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            return new BillingClient(listener);
        }
    }
}
