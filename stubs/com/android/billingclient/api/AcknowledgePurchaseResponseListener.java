// Stand-in for the Google Play Billing library (com.android.billingclient): no billing server,
// written from the app's callers.
package com.android.billingclient.api;

/** Receives the outcome of acknowledging a purchase. Called on the main thread. */
public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
