/*
 * Covers the crystal screens: the pro list reached from the home tile, and the row margins that
 * list keeps while rows are recycled. It also covers the articles whose links stay locked for
 * non-pro users until a subscription is found. Screens are reached as the app starts them, by a
 * click followed by building the activity from the intent recorded on the shadow. Each test begins
 * and ends with a reset app.
 */
package com.talvivan.numerologija.activities;

import static com.talvivan.numerologija.FreshApp.buy;
import static com.talvivan.numerologija.FreshApp.findText;
import static com.talvivan.numerologija.FreshApp.idle;
import static com.talvivan.numerologija.FreshApp.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.talvivan.numerologija.FreshApp;
import com.talvivan.numerologija.R;
import com.talvivan.numerologija.purchases.PurchaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The crystals list (pro) and the crystal articles with their links. */
@RunWith(RobolectricTestRunner.class)
public class CrystalActivityTest {

    @Before
    @After
    public void newProcess() {
        FreshApp.reset();
    }

    /**
     * Fails the test as soon as the click started nothing, instead of letting a null intent
     * surface later.
     */
    private static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** The article row whose text is the given link name. */
    private static View link(Activity article, String name) {
        // The click handler sits on the row, so the text view's parent is returned; a missing link
        // fails with its name as the message.
        View row = findText(article.findViewById(R.id.recycler_view), name);
        assertNotNull(name, row);
        return (View) row.getParent();
    }

    @Test
    public void crystalsTileListsCrystalsByLetterAndOpensTheTappedArticle() throws Exception {
        buy("com.talvivan.numerologija.pro_sub", BillingClient.ProductType.SUBS);
        MainActivity main = startApp("Ana Petrovic", 1990, 0, 15);
        main.findViewById(R.id.crystals_layout).performClick();
        Intent listIntent = nextStarted(main);
        assertEquals(CrystalsListActivity.class.getName(), listIntent.getComponent().getClassName());
        CrystalsListActivity list = Robolectric.buildActivity(CrystalsListActivity.class, listIntent).setup().get();
        idle();

        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Position 0 is the letter header, and the crystal names follow it.
        assertEquals("A", ((TextView) rows.getChildAt(0).findViewById(R.id.text)).getText().toString());
        List<String> names = new ArrayList<>();
        // Only rows attached to the RecyclerView are read, so the sort order is proven for the
        // first screenful, not the whole list.
        for (int i = 1; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        List<String> sorted = new ArrayList<>(names);
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, names);

        rows.getChildAt(1).performClick();
        Intent crystal = nextStarted(list);
        // The first crystal under A is expected to be alexandrite, and its article repeats the
        // name the list showed.
        assertEquals("alexandrite", crystal.getStringExtra("intent_extra_crystal_name"));
        CrystalActivity article = Robolectric.buildActivity(CrystalActivity.class, crystal).setup().get();
        idle();
        assertNotNull(findText(article.findViewById(R.id.recycler_view), names.get(0)));
    }

    /** Only the last crystal row has the wider margins, also when its holder shows another row. */
    @Test
    public void onlyTheLastCrystalRowKeepsTheWiderMargins() throws Exception {
        buy("com.talvivan.numerologija.pro_sub", BillingClient.ProductType.SUBS);
        MainActivity main = startApp("Ana Petrovic", 1990, 0, 15);
        main.findViewById(R.id.crystals_layout).performClick();
        CrystalsListActivity list = Robolectric.buildActivity(CrystalsListActivity.class, nextStarted(main)).setup().get();
        idle();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The adapter counts every item, the header rows included, so last is the final position,
        // the only one allowed the wider margin.
        int last = rows.getAdapter().getItemCount() - 1;
        rows.scrollToPosition(last);
        idle();
        // Scrolled back up a screen at a time, as a finger would
        for (int step = 0; step < 10; step++) {
            // Scrolling one full height per step rebinds holders that showed the final row to
            // earlier positions.
            rows.scrollBy(0, -rows.getHeight());
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                // Header rows carry another id and are skipped. Any crystal row other than the
                // last must have a zero bottom margin.
                if (row.getId() == R.id.layout_root && rows.getChildAdapterPosition(row) != last) {
                    assertEquals(0, ((ViewGroup.MarginLayoutParams) row.getLayoutParams()).bottomMargin);
                }
            }
        }
    }

    @Test
    public void lockedLinkSendsANonProUserToTheProScreenUntilProIsBought() throws Exception {
        MainActivity main = startApp("Ana Petrovic", 1990, 0, 15);
        // The forecast page's clear quartz opens its article for everyone.
        main.findViewById(R.id.crystal_clear_quartz_layout).performClick();
        Intent clearQuartz = nextStarted(main);
        assertEquals("clear_quartz", clearQuartz.getStringExtra("intent_extra_crystal_name"));
        CrystalActivity quartz = Robolectric.buildActivity(CrystalActivity.class, clearQuartz).setup().get();
        idle();

        // The cleansing article is free.
        View cleansing = link(quartz, quartz.getString(R.string.activities_crystals_cleansing));
        // A free link shows no lock, and its click opens the cleansing article rather than the pro
        // screen.
        assertEquals(View.GONE, cleansing.findViewById(R.id.lock).getVisibility());
        cleansing.performClick();
        Intent cleansingIntent = nextStarted(quartz);
        assertEquals("crystals_init_cleansing", cleansingIntent.getStringExtra("intent_extra_crystal_name"));
        // The controller is kept so the article can later be paused and resumed like a screen the
        // user returns to.
        ActivityController<CrystalActivity> controller = Robolectric.buildActivity(CrystalActivity.class, cleansingIntent).setup();
        CrystalActivity article = controller.get();
        idle();

        // Any other link is locked and leads to the pro screen.
        View selenite = link(article, article.getString(R.string.selenit));
        assertEquals(View.VISIBLE, selenite.findViewById(R.id.lock).getVisibility());
        selenite.performClick();
        Intent pro = nextStarted(article);
        assertEquals(ProAcessActivity.class.getName(), pro.getComponent().getClassName());
        // The request is article_ followed by the crystal name.
        assertEquals("article_selenite", pro.getStringExtra("activity_request"));

        // A subscription found on the next purchases refresh unlocks the link on return.
        BillingClient.registerPurchase(new Purchase("{\"productId\":\"com.talvivan.numerologija.pro_sub\","
                + "\"purchaseState\":0,\"purchaseToken\":\"pro-2\"}", "sig"), BillingClient.ProductType.SUBS);
        // The purchase is made known through a refresh. The pause and resume then stand for
        // returning to the article, which is when the lock is expected to go.
        PurchaseHelper.getInstance(article).refreshPurchases();
        idle();
        controller.pause().resume();
        idle();
        selenite = link(article, article.getString(R.string.selenit));
        assertEquals(View.GONE, selenite.findViewById(R.id.lock).getVisibility());
        selenite.performClick();
        // Once unlocked, the link opens the selenite article itself.
        assertEquals("selenite", nextStarted(article).getStringExtra("intent_extra_crystal_name"));
    }

    @Test
    public void withoutProTheCrystalsTileShowsThePopup() throws Exception {
        MainActivity main = startApp("Ana Petrovic", 1990, 0, 15);
        main.findViewById(R.id.crystals_layout).performClick();
        idle();
        // Without pro the crystals tile starts nothing and shows the popup with its own text.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                main.getString(R.string.popup_crystals_text)));
    }
}
