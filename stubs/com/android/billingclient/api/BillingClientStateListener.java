// Stand-in for the Google Play Billing library (com.android.billingclient): no billing server,
// written from the app's callers.
package com.android.billingclient.api;

/** Receives the outcome of {@link BillingClient#startConnection}. Called on the main thread. */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
