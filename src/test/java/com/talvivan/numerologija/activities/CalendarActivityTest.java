/*
 * Exercises the pro calendar's daily, monthly and yearly tabs, the first-weekday setting and the
 * non-pro popup through the real activities under Robolectric. Each test starts from a reset app
 * and buys the pro subscription when it needs it. It onboards the fixed profile and reaches the
 * calendar by clicking the home tile, then builds the activity from the intent that click started.
 * Expected personal numbers are computed with reduce from 15, 1 and the date, so they follow the
 * current year and month rather than fixed values.
 */
package com.talvivan.numerologija.activities;

import static com.talvivan.numerologija.FreshApp.buy;
import static com.talvivan.numerologija.FreshApp.findText;
import static com.talvivan.numerologija.FreshApp.idle;
import static com.talvivan.numerologija.FreshApp.reduce;
import static com.talvivan.numerologija.FreshApp.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.talvivan.numerologija.FreshApp;
import com.talvivan.numerologija.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.calendar.DailyCalendarFragment;
import app.data.AppUtils;

import java.time.LocalDate;
import java.util.Calendar;

/**
 * The pro calendar, opened from the home page's calendar tile. The profile is born 15.1.1990, so
 * a personal cycle number is the reduced sum of 15, 1 and the cycle's date.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

    /**
     * Read once per test instance from the device clock; the month is converted to 1-12 so it can
     * feed LocalDate directly.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR);
    private final int month = Calendar.getInstance().get(Calendar.MONTH) + 1;

    /**
     * Resetting both before and after keeps one test's state out of the next, as a new process
     * would.
     */
    @Before
    @After
    public void newProcess() {
        FreshApp.reset();
    }

    private CalendarActivity openCalendar() throws Exception {
        buy("com.talvivan.numerologija.pro_sub", BillingClient.ProductType.SUBS);
        return openCalendar(startApp("Ana Petrovic", 1990, 0, 15));
    }

    private CalendarActivity openCalendar(MainActivity main) {
        // The click only records the start on the shadow; the calendar has to be built from that
        // intent by hand.
        main.findViewById(R.id.calendar_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), intent.getComponent().getClassName());
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
        idle();
        return calendar;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String text(View root, String idName) {
        // Resolves an id from its name at run time, for numbered cells such as month_3_num.
        return text(root, root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
    }

    @Test
    public void selectedDayOfTheNextMonthShowsItsPersonalDayAndBackClosesTheSheetFirst() throws Exception {
        CalendarActivity calendar = openCalendar();
        View daily = calendar.findViewById(R.id.calendarView);
        // This is the first day of next month. In December it rolls into January of the next year:
        // from 2024-12 it is 2025-01-01, and the expected sum is 15+1+2025+1+1 = 2043 before
        // reduce.
        LocalDate first = LocalDate.of(year, month, 1).plusMonths(1);

        // The right-pointing chevron pages the grid forward one month before day 1 is tapped.
        findText(daily, "\u203A").performClick();
        findText(daily, "1").performClick();
        idle();
        assertNotNull(findText(daily, AppUtils.getMonthName(first.getMonthValue() - 1, calendar) + " " + first.getYear()));
        assertEquals(String.valueOf(reduce(15 + 1 + first.getYear() + first.getMonthValue() + 1)),
                text(calendar.getWindow().getDecorView(), R.id.bottom_sheet_personal_num));
        // Selecting a day expands the bottom sheet, and the tabs are dimmed to 0.4 alpha while it
        // is open.
        assertTrue(((DailyCalendarFragment) calendar.getSupportFragmentManager()
                .findFragmentById(R.id.calendar_fragment_container)).isSheetExpanded());
        assertEquals(0.4f, calendar.findViewById(R.id.calendar_tabs).getAlpha(), 0.01f);

        // The first back press only collapses the sheet; the second finishes the activity.
        calendar.onBackPressed();
        idle();
        assertFalse(calendar.isFinishing());
        calendar.onBackPressed();
        assertTrue(calendar.isFinishing());
    }

    @Test
    public void monthGridStartsOnTheFirstWeekdayChosenInTheSettings() throws Exception {
        buy("com.talvivan.numerologija.pro_sub", BillingClient.ProductType.SUBS);
        MainActivity main = startApp("Ana Petrovic", 1990, 0, 15);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(main, SettingsActivity.class)).setup().get();
        settings.findViewById(R.id.monday).performClick();

        ViewGroup grid = openCalendar(main).findViewById(R.id.calendarView);
        // Child 1 of the grid is the weekday header and child 2 is the first week row.
        ViewGroup weekdays = (ViewGroup) grid.getChildAt(1);
        ViewGroup firstWeek = (ViewGroup) grid.getChildAt(2);
        // The header cell holds the first three letters of the trimmed weekday name, so that
        // string needs at least three characters.
        assertEquals(main.getString(R.string.monday).trim().substring(0, 3), ((TextView) weekdays.getChildAt(0)).getText().toString());
        // With Monday first, the blank cells before day 1 number the ISO weekday minus one. A
        // month starting on a Wednesday (3) has two blanks.
        int offset = LocalDate.of(year, month, 1).getDayOfWeek().getValue() - 1;
        for (int i = 0; i < offset; i++) {
            assertEquals("", ((TextView) firstWeek.getChildAt(i)).getText().toString());
        }
        assertEquals("1", ((TextView) firstWeek.getChildAt(offset)).getText().toString());
    }

    @Test
    public void monthlyNextYearShowsTheNextYearsPersonalMonths() throws Exception {
        CalendarActivity calendar = openCalendar();
        calendar.findViewById(R.id.calendar_tab_monthly).performClick();
        idle();
        View root = calendar.findViewById(R.id.calendar_fragment_container);
        // The monthly tab opens on the current year.
        assertEquals(String.valueOf(year), text(root, R.id.txt_title));

        root.findViewById(R.id.btn_next_year).performClick();
        idle();
        assertEquals(String.valueOf(year + 1), text(root, R.id.txt_title));
        for (int m = 1; m <= 12; m++) {
            // The personal months of the following year are 15 + 1 + (year + 1) + m, reduced.
            assertEquals("month " + m, String.valueOf(reduce(15 + 1 + year + 1 + m)), text(root, "month_" + m + "_num"));
        }
        root.findViewById(R.id.frame_month_3).performClick();
        idle();
        assertEquals(AppUtils.getMonthName(2, calendar) + " " + (year + 1), text(root, R.id.bottom_sheet_title));
        assertEquals(String.valueOf(reduce(15 + 1 + year + 1 + 3)), text(root, R.id.bottom_sheet_personal_num));

        // Browsing back a year, then leaving the tab and coming back keeps the sheet on the selection.
        root.findViewById(R.id.btn_prev_year).performClick();
        calendar.findViewById(R.id.calendar_tab_daily).performClick();
        idle();
        calendar.findViewById(R.id.calendar_tab_monthly).performClick();
        idle();
        root = calendar.findViewById(R.id.calendar_fragment_container);
        // After coming back, the title shows the current year again while the sheet still
        // describes March of the next year.
        assertEquals(String.valueOf(year), text(root, R.id.txt_title));
        assertEquals(AppUtils.getMonthName(2, calendar) + " " + (year + 1), text(root, R.id.bottom_sheet_title));
        assertEquals(String.valueOf(reduce(15 + 1 + year + 1 + 3)), text(root, R.id.bottom_sheet_personal_num));
    }

    @Test
    public void yearlyPagesByTwelveYearsAndOpensAYear() throws Exception {
        CalendarActivity calendar = openCalendar();
        calendar.findViewById(R.id.calendar_tab_yearly).performClick();
        idle();
        View root = calendar.findViewById(R.id.calendar_fragment_container);
        // The yearly page covers twelve years, from three before the current one to eight after.
        assertEquals((year - 3) + " - " + (year + 8), text(root, R.id.txt_title));

        root.findViewById(R.id.btn_next_year).performClick();
        idle();
        // Paging forward moves the whole window by twelve: in 2025, 2022 - 2033 becomes 2034 -
        // 2045.
        assertEquals((year + 9) + " - " + (year + 20), text(root, R.id.txt_title));
        for (int i = 1; i <= 12; i++) {
            // Cell i shows year + 8 + i, so cell 1 is year + 9 and cell 12 is year + 20.
            assertEquals(String.valueOf(year + 8 + i), text(root, "year_label_" + i));
            assertEquals(String.valueOf(reduce(15 + 1 + year + 8 + i)), text(root, "year_" + i + "_num"));
        }

        // The second cell is year + 10, which the sheet then describes.
        root.findViewById(R.id.frame_year_2).performClick();
        idle();
        assertEquals(String.valueOf(year + 10), text(root, R.id.bottom_sheet_title));
        assertEquals(String.valueOf(reduce(15 + 1 + year + 10)), text(root, R.id.bottom_sheet_personal_num));
        // With pro the first crystal carries no lock, so its touch area starts the crystal article
        // directly.
        assertEquals(View.GONE, root.findViewById(R.id.crystal_lock_1).getVisibility());
        root.findViewById(R.id.crystal_1_touch).performClick();
        Intent crystal = shadowOf(calendar).getNextStartedActivity();
        assertEquals(CrystalActivity.class.getName(), crystal.getComponent().getClassName());
        assertNotNull(crystal.getStringExtra("intent_extra_crystal_name"));
    }

    @Test
    public void withoutProTheCalendarTileShowsThePopup() throws Exception {
        MainActivity main = startApp("Ana Petrovic", 1990, 0, 15);
        main.findViewById(R.id.calendar_layout).performClick();
        idle();
        // Without pro no activity is started. The popup explains the calendar, and its button
        // leads to the pro screen with a request naming the calendar tile.
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertNotNull(findText(popup.getWindow().getDecorView(), main.getString(R.string.popup_calendar_text)));

        popup.findViewById(R.id.go_pro).performClick();
        Intent pro = shadowOf(main).getNextStartedActivity();
        assertEquals(ProAcessActivity.class.getName(), pro.getComponent().getClassName());
        assertEquals("calendar_homepage_request", pro.getStringExtra("activity_request"));
    }
}
