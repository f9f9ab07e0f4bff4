/*
 * Robolectric tests that start the app against the billing stub and check that the stored Pro and
 * in-app purchase states, and the views they lock, follow what billing lists. Each test fills the
 * stub's store before startApp so the start-up query already sees those purchases. It then models
 * a refund or a lapsed subscription by emptying the store, calling refreshPurchases and running
 * idle. These tests pass 0 to purchase for a bought purchase and 4 for a pending one.
 */
package com.talvivan.numerologija.purchases;

import static com.talvivan.numerologija.FreshApp.idle;
import static com.talvivan.numerologija.FreshApp.listed;
import static com.talvivan.numerologija.FreshApp.start;
import static com.talvivan.numerologija.FreshApp.startApp;
import static com.talvivan.numerologija.activities.ProfilesActivityTest.purchase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.talvivan.numerologija.FreshApp;
import com.talvivan.numerologija.R;
import com.talvivan.numerologija.activities.MainActivity;

import app.data.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * PurchaseHelper (#10), started by the app's start: the stored purchase states follow what billing
 * reports, and new purchases are acknowledged.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        FreshApp.reset();
    }

    /**
     * Launches a new MainActivity from the old one, so the checks after a refresh look at a screen
     * built after Prefs changed.
     */
    private static MainActivity restart(MainActivity main) {
        return start(MainActivity.class, new Intent(main, MainActivity.class));
    }

    @Test
    public void proSubscriptionTurnsProOnAndItsEndTurnsItOff() throws Exception {
        // Registered with SUBS explicitly: with no product of this id registered, the one-argument
        // registerPurchase would file it as INAPP, and a SUBS query would not list it.
        BillingClient.registerPurchase(purchase("pro_sub", 0), BillingClient.ProductType.SUBS);
        MainActivity main = startApp("Ana Petrovic", 1990, 0, 15);
        assertTrue(Prefs.isProSubscribed(main));
        // Read back through listed because the stub's acknowledge stores a new Purchase with the
        // flag set, while the object built by purchase keeps reporting false.
        assertTrue(listed(BillingClient.ProductType.SUBS).get(0).isAcknowledged());
        assertFalse(main.findViewById(R.id.calendar_lock_icon).isShown());

        BillingClient.clearRegistered();
        PurchaseHelper.getInstance(context).refreshPurchases();
        // Billing answers are posted to the main looper, so Prefs only change once idle has run
        // them.
        idle();
        assertEquals(0, Prefs.getProSub(main));
        assertTrue(restart(main).findViewById(R.id.calendar_lock_icon).isShown());
    }

    @Test
    public void pendingProIsKeptButDoesNotUnlock() throws Exception {
        BillingClient.registerPurchase(purchase("pro_sub", 4), BillingClient.ProductType.SUBS);
        MainActivity main = startApp("Ana Petrovic", 1990, 0, 15);
        assertEquals(2, Prefs.getProSub(main));
        assertFalse(Prefs.isProSubscribed(main));
        assertTrue(main.findViewById(R.id.calendar_lock_icon).isShown());
        assertFalse(listed(BillingClient.ProductType.SUBS).get(0).isAcknowledged());
    }

    @Config(qualifiers = "sr")
    @Test
    public void inAppStatesFollowBillingAndNewPurchasesAreAcknowledged() throws Exception {
        // Both go through the one-argument registerPurchase, which files them as INAPP because no
        // products are registered.
        BillingClient.registerPurchase(purchase("remove_ads_sku", 0));
        BillingClient.registerPurchase(purchase("coffee_sku", 4));
        MainActivity main = startApp("Ana Petrovic", 1990, 0, 15);
        assertEquals(1, Prefs.getAdsRemovedCount(main));
        assertEquals(2, Prefs.getCoffeeBoughtCount(main));
        assertEquals(0, Prefs.getBookBoughtCount(main));
        for (Purchase p : listed(BillingClient.ProductType.INAPP)) {
            // Only the bought purchase is acknowledged; the pending coffee purchase must stay
            // unacknowledged.
            assertEquals(p.getPurchaseState() == Purchase.PurchaseState.PURCHASED, p.isAcknowledged());
        }
        assertFalse(main.findViewById(R.id.remove_ads_layout).isShown());

        // Refunded: billing lists nothing any more.
        BillingClient.clearRegistered();
        PurchaseHelper.getInstance(context).refreshPurchases();
        idle();
        assertEquals(0, Prefs.getAdsRemovedCount(main));
        assertEquals(0, Prefs.getCoffeeBoughtCount(main));
        assertTrue(restart(main).findViewById(R.id.remove_ads_layout).isShown());
    }
}
