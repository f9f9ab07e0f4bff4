// Stand-in for the Google Play Billing library (com.android.billingclient): no billing server,
// written from the app's callers.
package com.android.billingclient.api;

import java.util.List;

/** Receives the purchases a query found (never null, possibly empty). Called on the main thread. */
public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
