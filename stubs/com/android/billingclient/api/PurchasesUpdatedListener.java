// Stand-in for the Google Play Billing library (com.android.billingclient): no billing server,
// written from the app's callers.
package com.android.billingclient.api;

import java.util.List;

/**
 * Receives the result of a purchase flow: null purchases when nothing was bought. Called on the
 * main thread.
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
