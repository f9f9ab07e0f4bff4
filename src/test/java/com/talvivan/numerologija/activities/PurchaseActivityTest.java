/*
 * Under the Serbian qualifier, tests open the in-app store from the home page's remove-ads card.
 * Each one-time item's row is checked against what BillingClient holds. Registered product details
 * give prices, registered purchases mark items bought (state 0) or pending (state 4), and
 * payNextFlow scripts what the next billing flow returns. Clicks start flows, and idle() runs
 * their callbacks before the screen, the toasts and the Prefs counts are checked.
 */
package com.talvivan.numerologija.activities;

import static com.talvivan.numerologija.FreshApp.idle;
import static com.talvivan.numerologija.FreshApp.listed;
import static com.talvivan.numerologija.FreshApp.start;
import static com.talvivan.numerologija.FreshApp.startApp;
import static com.talvivan.numerologija.activities.ProfilesActivityTest.purchase;
import static com.talvivan.numerologija.activities.ProfilesActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.talvivan.numerologija.FreshApp;
import com.talvivan.numerologija.R;
import com.talvivan.numerologija.purchases.PurchaseHelper;

import app.data.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The in-app store (#10) of the languages without the subscription (here Serbian). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sr")
public class PurchaseActivityTest {

    /**
     * Clears products, purchases and prefs between tests, since each test registers its own.
     */
    @Before
    public void setUp() {
        FreshApp.reset();
    }

    /**
     * Builds one-time product JSON holding only the formatted price, which the store shows as
     * given.
     */
    private static ProductDetails onSale(String sku, String price) throws Exception {
        return new ProductDetails("{\"productId\":\"com.talvivan.numerologija." + sku + "\",\"type\":\"inapp\","
                + "\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"" + price + "\"}}");
    }

    /** The store as the home page's remove-ads card opens it. */
    private static PurchaseActivity openStore() {
        // Starts the app again on each call, so every store is opened by a new home page.
        MainActivity main = startApp("Ana Petrovic", 1990, 0, 15);
        main.findViewById(R.id.remove_ads_layout).performClick();
        return start(PurchaseActivity.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void storeShowsEachItemAsBillingReportsIt() throws Exception {
        BillingClient.registerProduct(onSale("remove_ads_sku", "2,99 €"));
        BillingClient.registerPurchase(purchase("coffee_sku", 0));
        BillingClient.registerPurchase(purchase("book_sku", 4));
        PurchaseActivity store = openStore();

        assertEquals("2,99 €", ((TextView) store.findViewById(R.id.remove_ads_price)).getText().toString());
        // With coffee and book both taken, the cart icon is hidden; the next test shows it when
        // both are on sale and nothing is bought.
        assertFalse(store.findViewById(R.id.cart_icon).isShown());
        assertTrue(store.findViewById(R.id.coffee_bought).isShown());
        assertFalse(store.findViewById(R.id.buy_coffee_layout).isShown());
        assertTrue(store.findViewById(R.id.book_pending).isShown());
        assertFalse(store.findViewById(R.id.buy_book_layout).isShown());
        // Coffee and book both taken (bought or pending): no call for support.
        assertFalse(store.findViewById(R.id.support_note).isShown());
        assertFalse(store.findViewById(R.id.like_what_we_do).isShown());
    }

    @Test
    public void storeAnswersWhatTheBillingFlowReturns() throws Exception {
        BillingClient.registerProduct(onSale("coffee_sku", "1,99 €"));
        BillingClient.registerProduct(onSale("book_sku", "9,99 €"));
        PurchaseActivity store = openStore();
        assertTrue(store.findViewById(R.id.cart_icon).isShown());
        assertTrue(store.findViewById(R.id.support_note).isShown());

        // No product details for removing ads
        store.findViewById(R.id.remove_ads_layout).performClick();
        // remove_ads has no registered details in this test, so its click only shows the
        // no-connection toast.
        assertEquals(toast(R.string.no_connection), ShadowToast.getTextOfLatestToast());

        // The flow starts and the buyer leaves it: nothing is bought, nothing is said.
        store.findViewById(R.id.buy_book_layout).performClick();
        idle();
        // The earlier no-connection toast is still the only one: a flow ended without a purchase
        // shows nothing.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(0, Prefs.getBookBoughtCount(store));

        // Bought on another device: already owned, shown as bought at once.
        BillingClient.registerPurchase(purchase("coffee_sku", 0));
        // The purchase is registered before the click, so billing answers that the item is already
        // owned, and the count and icon change without any idle().
        store.findViewById(R.id.buy_coffee_layout).performClick();
        assertEquals(1, Prefs.getCoffeeBoughtCount(store));
        assertTrue(store.findViewById(R.id.coffee_bought).isShown());

        // Taken off sale since the details came: an error.
        BillingClient.clearRegistered();
        store.findViewById(R.id.buy_book_layout).performClick();
        assertEquals(toast(R.string.oops_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(store.findViewById(R.id.buy_book_layout).isShown());
    }

    @Test
    public void paidRemoveAdsIsBoughtAndTheAppStaysAdFree() throws Exception {
        BillingClient.registerProduct(onSale("remove_ads_sku", "2,99 €"));
        PurchaseActivity store = openStore();
        // Scripts the next flow to return a bought remove_ads purchase; the click starts that flow
        // and idle() completes it.
        BillingClient.payNextFlow(purchase("remove_ads_sku", 0));
        store.findViewById(R.id.remove_ads_layout).performClick();
        idle();
        assertTrue(store.findViewById(R.id.remove_ads_bought_icons_layout).isShown());
        assertFalse(store.findViewById(R.id.remove_ads_layout).isShown());
        // The in-app purchase is acknowledged, and the row switches to the bought icons.
        assertTrue(listed(BillingClient.ProductType.INAPP).get(0).isAcknowledged());

        // Billing now lists it: reading the purchases again keeps the app ad-free.
        PurchaseHelper.getInstance(store).refreshPurchases();
        idle();
        assertTrue(Prefs.isAdFreeOrPro(store));
        // A new home page built after the refresh hides the remove-ads card.
        assertFalse(start(MainActivity.class, new Intent(store, MainActivity.class)).findViewById(R.id.remove_ads_layout).isShown());
    }
}
