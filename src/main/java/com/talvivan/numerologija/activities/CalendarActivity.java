/*
 * Tab clicks create that tab's fragment on first use and pass it to showTab. showTab puts the
 * fragment into the container unless it is already shown, then resets and highlights the tab bar.
 * After recreation the fragment manager restores the shown fragment, and its tag is used to
 * rebuild the field and the highlight. The three slide callbacks all go to fadeTabs. onBackPressed
 * asks the shown fragment about its sheet before it lets the screen close.
 */
package com.talvivan.numerologija.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talvivan.numerologija.R;

import app.calendar.DailyCalendarFragment;
import app.calendar.MonthlyCalendarFragment;
import app.calendar.YearlyCalendarFragment;

/**
 * The pro calendar: daily, monthly and yearly tabs above one fragment container. Each tab's
 * fragment is created once and reused, so it keeps its browsed month, year window and selection
 * while another tab is shown. The fragments report their bottom sheet's slide, which fades the
 * tab bar. Back first collapses an open sheet.
 */
public class CalendarActivity extends BaseActivity implements DailyCalendarFragment.SlideListener,
        MonthlyCalendarFragment.SlideListener, YearlyCalendarFragment.OnSlideListener {

    /**
     * These tags are given to replace and read back through getTag after recreation to choose the
     * highlighted tab, so they must stay distinct.
     */
    private static final String TAG_DAILY = "calendar_daily";
    private static final String TAG_MONTHLY = "calendar_monthly";
    private static final String TAG_YEARLY = "calendar_yearly";

    /**
     * Null until the tab is first opened. After recreation only the restored fragment is
     * reassigned, so the other tabs get new instances when they are clicked.
     */
    private DailyCalendarFragment dailyFragment;
    private MonthlyCalendarFragment monthlyFragment;
    private YearlyCalendarFragment yearlyFragment;

    private View tabsLayout;
    private TextView dailyTab;
    private TextView monthlyTab;
    private TextView yearlyTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        tabsLayout = findViewById(R.id.calendar_tabs);
        dailyTab = findViewById(R.id.calendar_tab_daily);
        monthlyTab = findViewById(R.id.calendar_tab_monthly);
        yearlyTab = findViewById(R.id.calendar_tab_yearly);

        findViewById(R.id.calendar_back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        dailyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lazy creation: the same instance is reused on later clicks, which keeps its
                // state between tab switches.
                if (dailyFragment == null) {
                    dailyFragment = new DailyCalendarFragment();
                }
                showTab(dailyFragment, TAG_DAILY);
            }
        });
        monthlyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (monthlyFragment == null) {
                    monthlyFragment = new MonthlyCalendarFragment();
                }
                showTab(monthlyFragment, TAG_MONTHLY);
            }
        });
        yearlyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yearlyFragment == null) {
                    yearlyFragment = new YearlyCalendarFragment();
                }
                showTab(yearlyFragment, TAG_YEARLY);
            }
        });

        // The container's contents decide, not savedInstanceState: an empty container means a
        // first start, which opens the daily tab.
        Fragment current = getCurrentFragment();
        if (current == null) {
            dailyFragment = new DailyCalendarFragment();
            showTab(dailyFragment, TAG_DAILY);
        } else {
            // Recreated: the fragment manager brought the shown tab back.
            if (current instanceof DailyCalendarFragment) dailyFragment = (DailyCalendarFragment) current;
            else if (current instanceof MonthlyCalendarFragment) monthlyFragment = (MonthlyCalendarFragment) current;
            else if (current instanceof YearlyCalendarFragment) yearlyFragment = (YearlyCalendarFragment) current;
            // No transaction here because the restored fragment is already attached. Only the
            // highlight has to be rebuilt.
            highlightTab(current.getTag());
        }
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.calendar_fragment_container);
    }

    private void showTab(Fragment fragment, String tag) {
        // Clicking the tab already shown commits nothing, so the page and its sheet stay as they
        // are.
        if (fragment != getCurrentFragment()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.calendar_fragment_container, fragment, tag)
                    .commit();
        }
        // A sheet left open on the previous tab may have dimmed the bar, so every switch makes it
        // fully opaque again.
        tabsLayout.setAlpha(1f);
        highlightTab(tag);
    }

    private void highlightTab(String tag) {
        dailyTab.setSelected(TAG_DAILY.equals(tag));
        monthlyTab.setSelected(TAG_MONTHLY.equals(tag));
        yearlyTab.setSelected(TAG_YEARLY.equals(tag));
        // Unselected tabs are half transparent. A tag that matches none of the constants leaves
        // all three at 0.5.
        dailyTab.setAlpha(dailyTab.isSelected() ? 1f : 0.5f);
        monthlyTab.setAlpha(monthlyTab.isSelected() ? 1f : 0.5f);
        yearlyTab.setAlpha(yearlyTab.isSelected() ? 1f : 0.5f);
    }

    /**
     * The tab bar dims as the sheet rises: offset 0 (collapsed) keeps it opaque, 1 (expanded)
     * leaves it at 40%.
     */
    private void fadeTabs(float slideOffset) {
        // The offset is clamped to the range 0 to 1. For example, -0.2 gives alpha 1, and 0.5
        // gives 1 - 0.3 = 0.7.
        float offset = Math.max(0f, Math.min(1f, slideOffset));
        tabsLayout.setAlpha(1f - 0.6f * offset);
    }

    @Override
    public void onDailySheetSlide(float slideOffset) {
        fadeTabs(slideOffset);
    }

    @Override
    public void onMonthlySheetSlide(float slideOffset) {
        fadeTabs(slideOffset);
    }

    /**
     * The yearly fragment's listener uses a different method name but has the same effect.
     */
    @Override
    public void onSheetSlide(float offset) {
        fadeTabs(offset);
    }

    @Override
    public void onBackPressed() {
        Fragment current = getCurrentFragment();
        // Without a view the fragment is not asked about its sheet.
        if (current == null || current.getView() == null) {
            // No sheet yet
            super.onBackPressed();
        } else if (current instanceof DailyCalendarFragment && ((DailyCalendarFragment) current).isSheetExpanded()) {
            ((DailyCalendarFragment) current).collapseSheet();
        } else if (current instanceof MonthlyCalendarFragment && ((MonthlyCalendarFragment) current).isSheetExpanded()) {
            ((MonthlyCalendarFragment) current).collapseSheet();
        } else if (current instanceof YearlyCalendarFragment && ((YearlyCalendarFragment) current).isSheetExpanded()) {
            ((YearlyCalendarFragment) current).collapseSheet();
        } else {
            // showTab never adds to the back stack, so this leaves the screen instead of returning
            // to an earlier tab.
            super.onBackPressed();
        }
    }
}
