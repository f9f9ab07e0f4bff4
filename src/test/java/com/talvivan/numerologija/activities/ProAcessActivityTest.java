/*
 * Robolectric tests drive the pro subscription screen against BillingClient, whose products and
 * purchases are registered from JSON strings before each screen starts. The offer mode is reached
 * from a locked home card's popup. It is started for result with a request string that comes back
 * in the result intent, and the home page acts on that string. The store mode is started directly
 * with a zero flag extra. Billing outcomes are scripted before the subscribe click with
 * payNextFlow, and idle() then runs the flow and its callbacks so the screen, Prefs and the
 * returned result can be checked.
 */
package com.talvivan.numerologija.activities;

import static com.talvivan.numerologija.FreshApp.idle;
import static com.talvivan.numerologija.FreshApp.listed;
import static com.talvivan.numerologija.FreshApp.start;
import static com.talvivan.numerologija.FreshApp.startApp;
import static com.talvivan.numerologija.FreshApp.text;
import static com.talvivan.numerologija.activities.ProfilesActivityTest.purchase;
import static com.talvivan.numerologija.activities.ProfilesActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The pro subscription (#10): ProAcessActivity with SubscriptionFragment, in its store and offer modes. */
@RunWith(RobolectricTestRunner.class)
public class ProAcessActivityTest {

    /**
     * Runs before every test so products, purchases and prefs set by one test are not seen by the
     * next; the no-connection test also calls reset in mid-test, after the app has started.
     */
    @Before
    public void setUp() {
        FreshApp.reset();
    }

    /**
     * Builds one subscription offer's JSON. The tags go into the array as written, so each tag
     * must already be a quoted JSON string. The token is the tags string's hashCode, so each tag
     * list gets its own token. A tag list with a comma, which only the trial offers have, gets a
     * free P3D phase of 0 micros before the paid phase. For example, the monthly trial becomes two
     * phases, Free and then $3.99 per P1M.
     */
    private static String offer(String tags, String price, long micros, String period) {
        return "{\"offerIdToken\":\"" + tags.hashCode() + "\",\"offerTags\":[" + tags + "],\"pricingPhases\":["
                + (tags.contains(",") ? "{\"formattedPrice\":\"Free\",\"priceAmountMicros\":0,\"priceCurrencyCode\":\"USD\",\"billingPeriod\":\"P3D\"}," : "")
                + "{\"formattedPrice\":\"" + price + "\",\"priceAmountMicros\":" + micros
                + ",\"priceCurrencyCode\":\"USD\",\"billingPeriod\":\"" + period + "\"}]}";
    }

    /** The pro subscription on sale with the offers of the Remote Config defaults' SKUs, and a trial. */
    private static void proOnSale(boolean withTrial) throws Exception {
        // Registers one subs product with a monthly and a yearly offer. With withTrial it adds two
        // trial offers whose paid phases ($3.99 and $23.99) are what the trial test then shows in
        // place of $4.99 and $29.99.
        BillingClient.registerProduct(new ProductDetails("{\"productId\":\"com.talvivan.numerologija.pro_sub\",\"type\":\"subs\","
                + "\"subscriptionOfferDetails\":[" + offer("\"pro_monthly\"", "$4.99", 4990000, "P1M") + ","
                + offer("\"pro_yearly\"", "$29.99", 29990000, "P1Y")
                + (withTrial ? "," + offer("\"trial\",\"pro-sub-1m-trial-new\"", "$3.99", 3990000, "P1M") + ","
                        + offer("\"trial\",\"pro-sub-1y-trial-3d\"", "$23.99", 23990000, "P1Y") : "") + "]}"));
    }

    /**
     * The extra 0 selects the store mode, while the home page's popup sends 1 for the offer mode,
     * as the first test asserts.
     */
    private static Intent store(Activity from) {
        return new Intent(from, ProAcessActivity.class).putExtra("show_offer_page_intent", 0);
    }

    @Test
    public void unpaidProCardOpensThePopupThenTheOffer() {
        // No product is registered here, so the offer opens with no billing data.
        MainActivity main = startApp("Ana Petrovic", 1990, 0, 15);
        assertFalse(Prefs.isProSubscribed(main));
        assertTrue(main.findViewById(R.id.calendar_lock_icon).isShown());
        // For a user without the subscription, the calendar card opens the go-pro popup rather
        // than the calendar.
        main.findViewById(R.id.calendar_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.go_pro).performClick();
        // It is taken as started for result because the request string must come back to the home
        // page in the result.
        Intent offer = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(1, offer.getIntExtra("show_offer_page_intent", -1));
        assertEquals("calendar_homepage_request", offer.getStringExtra("activity_request"));

        // Starts the screen with exactly the intent the home page built, so both the extra and the
        // request string reach it.
        ProAcessActivity pro = start(ProAcessActivity.class, offer);
        View layout = pro.findViewById(R.id.pro_layout_2);
        assertTrue(pro.findViewById(R.id.pro_offer).isShown());
        assertTrue(pro.findViewById(R.id.close).isShown());
        assertFalse(pro.findViewById(R.id.skip).isShown());
        // No offers from billing: said in the offer, and subscribing starts nothing.
        assertEquals(toast(R.string.no_connection), text(layout, R.id.loyalty_note));
        // With no offers loaded, the click never reaches billing: the loading frame is not shown.
        layout.findViewById(R.id.subscribe_button).performClick();
        assertFalse(pro.findViewById(R.id.loading_frame).isShown());
        pro.findViewById(R.id.close).performClick();
        assertTrue(pro.isFinishing());
    }

    @Test
    public void offerShowsPricesAndSubscribeWaitsForBilling() throws Exception {
        proOnSale(false);
        MainActivity main = startApp("Ana Petrovic", 1990, 0, 15);
        main.findViewById(R.id.calendar_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.go_pro).performClick();
        ProAcessActivity pro = start(ProAcessActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        View layout = pro.findViewById(R.id.pro_layout_2);

        assertEquals("$4.99 / month", text(layout, R.id.monthly_price_text));
        assertEquals("$29.99 / year", text(layout, R.id.yearly_price_text));
        // 29.99 against 12 x 4.99 = 59.88: 50% saved, 2.50 a month
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.offer_info_base_y, "50%", "$2.50"),
                text(layout, R.id.offer_info_text));
        // Switching to monthly replaces the yearly savings sentence with the plain monthly text.
        layout.findViewById(R.id.monthly_offer_button).performClick();
        assertEquals(toast(R.string.offer_info_base_m), text(layout, R.id.offer_info_text));

        layout.findViewById(R.id.subscribe_button).performClick();
        // The loading frame is shown at the click itself, before idle() lets billing answer; with
        // no payNextFlow the flow ends without a purchase.
        assertTrue(pro.findViewById(R.id.loading_frame).isShown());
        idle();
        // The buyer left the billing flow.
        assertFalse(pro.findViewById(R.id.loading_frame).isShown());
        assertFalse(Prefs.isProSubscribed(pro));
    }

    @Test
    public void paidOfferReturnsTheRequestAndTheHomePageOpensTheCalendar() throws Exception {
        proOnSale(false);
        MainActivity main = startApp("Ana Petrovic", 1990, 0, 15);
        main.findViewById(R.id.calendar_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.go_pro).performClick();
        Intent offer = shadowOf(main).getNextStartedActivityForResult().intent;
        ProAcessActivity pro = start(ProAcessActivity.class, offer);

        // Scripts the next billing flow to return a purchase of pro_sub in state 0, which these
        // tests treat as bought.
        BillingClient.payNextFlow(purchase("pro_sub", 0));
        pro.findViewById(R.id.pro_layout_2).findViewById(R.id.subscribe_button).performClick();
        // The paid flow, then the success animation's three seconds.
        idle();
        // Prefs records the subscription as 1, and billing lists the purchase as acknowledged.
        assertEquals(1, Prefs.getProSub(pro));
        assertTrue(listed(BillingClient.ProductType.SUBS).get(0).isAcknowledged());
        assertTrue(pro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pro).getResultCode());
        Intent result = shadowOf(pro).getResultIntent();
        assertEquals("calendar_homepage_request", result.getStringExtra("activity_request"));

        // Clears what was started so far, so the next started activity read below can only come
        // from handling the result.
        shadowOf(main).clearNextStartedActivities();
        // Hands the result to the home page's onActivityResult with the same intent as the
        // request, as if the pro screen had returned it.
        shadowOf(main).receiveResult(offer, Activity.RESULT_OK, result);
        idle();
        assertEquals(CalendarActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trialOffersWhenRemoteConfigAllowsThem() throws Exception {
        proOnSale(true);
        MainActivity main = startApp("Ana Petrovic", 1990, 0, 15);
        // The pro card starts the screen without a result request, and its prices are read from
        // pro_layout_1, the same layout the store mode uses in the last test.
        main.findViewById(R.id.pro_layout).performClick();
        ProAcessActivity pro = start(ProAcessActivity.class, shadowOf(main).getNextStartedActivity());
        View layout = pro.findViewById(R.id.pro_layout_1);

        assertEquals("$3.99 / month", text(layout, R.id.monthly_price_text));
        // 23.99 against 12 x 3.99 = 47.88: 50% saved, 2.00 a month
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.offer_info_base_y_trial, "50%", "$2.00", "$23.99"),
                text(layout, R.id.offer_info_text));
        // The monthly trial text carries the trial's paid price, $3.99, as its one argument.
        layout.findViewById(R.id.monthly_offer_button).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.offer_info_base_m_trial, "$3.99"),
                text(layout, R.id.offer_info_text));
    }

    @Test
    public void storeShowsTheProStateAndTheSubscriberItsCancelLink() throws Exception {
        // A pro_sub purchase in state 0 is shown as bought: the bought icons and the cancel button
        // appear and the offer is hidden.
        BillingClient.registerPurchase(purchase("pro_sub", 0), BillingClient.ProductType.SUBS);
        MainActivity main = startApp("Ana Petrovic", 1990, 0, 15);
        ProAcessActivity pro = start(ProAcessActivity.class, store(main));
        assertTrue(pro.findViewById(R.id.store_view).isShown());
        assertTrue(pro.findViewById(R.id.pro_bought_icons_layout).isShown());
        assertFalse(pro.findViewById(R.id.pro_store_offer).isShown());
        // The cancel button opens a view intent whose data is the store's subscriptions page for
        // the pro_sub product.
        pro.findViewById(R.id.cancel_sub_button).performClick();
        assertTrue(shadowOf(pro).getNextStartedActivity().getDataString()
                .startsWith("https://play.google.com/store/account/subscriptions?sku=com.talvivan.numerologija.pro_sub"));

        // The purchase is replaced by one in state 4, and PurchaseHelper reads the purchases again
        // so the stored state turns pending before a new screen is built.
        BillingClient.clearRegistered();
        BillingClient.registerPurchase(purchase("pro_sub", 4), BillingClient.ProductType.SUBS);
        PurchaseHelper.getInstance(main).refreshPurchases();
        idle();
        // A new screen is started, so its layout is built from the refreshed state rather than the
        // old one.
        pro = start(ProAcessActivity.class, store(main));
        assertTrue(pro.findViewById(R.id.pro_pending_icons_layout).isShown());
        assertFalse(pro.findViewById(R.id.pro_bought_icons_layout).isShown());
        assertFalse(pro.findViewById(R.id.cancel_sub_button).isShown());
        assertFalse(pro.findViewById(R.id.pro_store_offer).isShown());
    }

    @Test
    public void tryAgainAfterNoConnectionLoadsTheStore() throws Exception {
        MainActivity main = startApp("Ana Petrovic", 1990, 0, 15);
        // The process was ended; Android brings the store back without the app's start.
        FreshApp.reset();
        // The product is registered only after the reset, so the store starts without the app's
        // start and shows no connection even though billing could answer.
        proOnSale(false);
        ProAcessActivity pro = start(ProAcessActivity.class, store(main));
        assertTrue(pro.findViewById(R.id.no_connection_frame).isShown());

        pro.findViewById(R.id.try_again_button).performClick();
        // The try-again click shows the loading frame until idle() lets the load finish, and the
        // store then shows the product's $4.99 monthly price.
        assertTrue(pro.findViewById(R.id.loading_frame).isShown());
        idle();
        assertFalse(pro.findViewById(R.id.loading_frame).isShown());
        assertFalse(pro.findViewById(R.id.no_connection_frame).isShown());
        assertTrue(pro.findViewById(R.id.store_view).isShown());
        assertEquals("$4.99 / month", text(pro.findViewById(R.id.pro_layout_1), R.id.monthly_price_text));
    }
}
