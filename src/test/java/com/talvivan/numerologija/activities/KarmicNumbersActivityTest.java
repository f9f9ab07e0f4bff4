/*
 * Tests the karmic numbers screen for the fixed profile. It checks which tab a request or the home
 * card opens, the numbers and letter counts each tab shows, how a tab switch is announced to the
 * list, and the popup shown without pro. The screen is opened through
 * AppUtils.openKarmicNumbersActivity or a home card, then built from the intent the main activity
 * started. A tab counts as selected when its number is drawn in the indigo color.
 */
package com.talvivan.numerologija.activities;

import static com.talvivan.numerologija.FreshApp.buy;
import static com.talvivan.numerologija.FreshApp.findText;
import static com.talvivan.numerologija.FreshApp.idle;
import static com.talvivan.numerologija.FreshApp.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.talvivan.numerologija.FreshApp;
import com.talvivan.numerologija.R;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.data.AppUtils;

/**
 * The karmic numbers article of Ana Petrovic: ANA = 1+5+1 = 7 and PETROVIC = 7+5+2+9+6+4+9+3 = 45
 * = 9 give the expression 16/7, a karmic debt; no letter is worth 8, so 8 is her karmic lesson.
 */
@RunWith(RobolectricTestRunner.class)
public class KarmicNumbersActivityTest {

    @Before
    @After
    public void newProcess() {
        FreshApp.reset();
    }

    /**
     * The request string chooses the opening tab. The intent is read back from the main activity's
     * shadow and built by hand.
     */
    private static KarmicNumbersActivity open(MainActivity main, String request) {
        AppUtils.openKarmicNumbersActivity(main, request);
        Intent intent = shadowOf(main).getNextStartedActivity();
        KarmicNumbersActivity karmic = Robolectric.buildActivity(KarmicNumbersActivity.class, intent).setup().get();
        idle();
        return karmic;
    }

    private static boolean tabSelected(KarmicNumbersActivity karmic, int numberId) {
        // Color is the only selection mark checked, so changing the selected tab's color breaks
        // this helper.
        int color = ((TextView) karmic.findViewById(numberId)).getCurrentTextColor();
        return color == ContextCompat.getColor(karmic, R.color.indigo);
    }

    @Test
    public void debtRequestOpensTheDebtTabAndLessonsRequestTheLessonsTab() throws Exception {
        buy("com.talvivan.numerologija.pro_sub", BillingClient.ProductType.SUBS);
        MainActivity main = startApp("Ana Petrovic", 1990, 0, 15);

        KarmicNumbersActivity debt = open(main, "karmic_debt_request");
        assertEquals("16/7", ((TextView) debt.findViewById(R.id.karmic_ex_number)).getText().toString());
        assertTrue(tabSelected(debt, R.id.karmic_ex_number));
        assertNotNull(findText(debt.findViewById(R.id.recycler_view), debt.getString(R.string.activities_karmic_debt) + " 16/7"));
        // The lessons table is not in the view tree while the debt tab is the one shown first.
        assertNull(debt.findViewById(R.id.karmic_lessons_table));

        // The lessons tab of the same screen shows the profile's letter counts.
        debt.findViewById(R.id.karmic_lessons_layout).performClick();
        idle();
        assertTrue(tabSelected(debt, R.id.karmic_lessons_number));
        // No letter of the name is worth 8, so its count is a dash.
        assertEquals("-", ((TextView) debt.findViewById(R.id.lesson_txt_8)).getText().toString());

        KarmicNumbersActivity lessons = open(main, "karmic_lessons_request");
        assertTrue(tabSelected(lessons, R.id.karmic_lessons_number));
        assertEquals("8", ((TextView) lessons.findViewById(R.id.karmic_lessons_number)).getText().toString());
        assertEquals(View.VISIBLE, lessons.findViewById(R.id.karmic_lessons_table).getVisibility());
        // The letters worth 1 are the two A's of ANA, hence 2.
        assertEquals("2", ((TextView) lessons.findViewById(R.id.lesson_txt_1)).getText().toString());
        assertEquals("-", ((TextView) lessons.findViewById(R.id.lesson_txt_8)).getText().toString());
    }

    /**
     * A tab's rows replace the last tab's and are announced as such; the lessons' info section,
     * opened by itself on the first visit, is a new closed one when the tab is shown again.
     */
    @Test
    public void switchingTabsAnnouncesTheNewRowsAndShowsTheirState() throws Exception {
        buy("com.talvivan.numerologija.pro_sub", BillingClient.ProductType.SUBS);
        KarmicNumbersActivity karmic = open(startApp("Ana Petrovic", 1990, 0, 15), "karmic_lessons_request");
        RecyclerView rows = karmic.findViewById(R.id.recycler_view);
        // On the first visit the info section is already expanded.
        assertTrue(((ExpandableLayout) rows.findViewById(R.id.expand_layout)).isExpanded());
        // The counter starts at the current size and moves only with announced range removals and
        // insertions. A change announced only as a full data change leaves it at the old size.
        final int[] announced = {rows.getAdapter().getItemCount()};
        rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                announced[0] -= count;
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                announced[0] += count;
            }
        });
        karmic.findViewById(R.id.karmic_ex_layout_2).performClick();
        idle();
        // This equals the new size only if the switch announced the old rows as removed and the
        // new ones as inserted.
        assertEquals(rows.getAdapter().getItemCount(), announced[0]);
        karmic.findViewById(R.id.karmic_lessons_layout).performClick();
        idle();
        assertEquals(rows.getAdapter().getItemCount(), announced[0]);
        // findViewById returns the first attached expand layout, which must now be closed.
        assertFalse(((ExpandableLayout) rows.findViewById(R.id.expand_layout)).isExpanded());
    }

    @Test
    public void homeKarmicDebtCardOpensTheDebtTab() throws Exception {
        buy("com.talvivan.numerologija.pro_sub", BillingClient.ProductType.SUBS);
        MainActivity main = startApp("Ana Petrovic", 1990, 0, 15);
        // The home karmic debt card opens the debt tab, which shows as selected by the expression
        // number's color.
        main.findViewById(R.id.karmic_debt_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        KarmicNumbersActivity karmic = Robolectric.buildActivity(KarmicNumbersActivity.class, intent).setup().get();
        idle();
        assertTrue(tabSelected(karmic, R.id.karmic_ex_number));
    }

    @Test
    public void withoutProTheKarmicCardShowsThePopup() throws Exception {
        MainActivity main = startApp("Ana Petrovic", 1990, 0, 15);
        // Without pro the lessons card starts nothing and shows the karmic numbers popup.
        main.findViewById(R.id.karmic_lessons_layout).performClick();
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                main.getString(R.string.popup_karmic_numbers_text)));
    }
}
