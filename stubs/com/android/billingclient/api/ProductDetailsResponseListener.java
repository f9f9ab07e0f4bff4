// Stand-in for the Google Play Billing library (com.android.billingclient): no billing server,
// written from the app's callers.
package com.android.billingclient.api;

import java.util.List;

/**
 * Receives the product details a query found (never null, possibly empty). Called on the main
 * thread.
 */
public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(BillingResult billingResult,
                                  List<ProductDetails> productDetailsList);
}
