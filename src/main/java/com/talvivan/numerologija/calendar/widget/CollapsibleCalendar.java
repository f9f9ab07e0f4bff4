/*
 * Builds the month view in code and redraws all of it from CalendarAdapter after every change.
 * setData and changeMonth set the shown month, while selectDay and taps set selectedDay; each ends
 * in redraw. redraw fills the title, the weekday labels and a fixed grid of six by seven reused
 * cells, and hides the weeks the month does not need. Each day cell carries its SelectedDate as a
 * tag, which onDayClicked reads back; empty cells carry null and are not clickable. The selection
 * is kept apart from the shown month, so paging through months keeps it, and its circle appears
 * only while its month is shown.
 */
package com.talvivan.numerologija.calendar.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talvivan.numerologija.R;

import java.time.temporal.WeekFields;
import java.util.Calendar;
import java.util.Locale;

import app.data.AppUtils;
import app.data.Prefs;
import app.data.ProfileManager;
import app.model.SelectedDate;

/**
 * The app's month calendar: a header with the month name and previous/next buttons, a row of
 * weekday names and a grid of the month's days. The week starts on the first weekday of the
 * calendar locale setting (Prefs.getCalendarLocale), or of the app's resolved locale when none is
 * stored. One day is selected at a time; it is today until the user taps a day or selectDay is
 * called. Months are zero-based, as in Calendar.MONTH and SelectedDate.
 */
public class CollapsibleCalendar extends LinearLayout {

    /**
     * Six rows cover any month: at most 6 empty cells plus 31 days make 37 cells, which fit in six
     * weeks.
     */
    private static final int WEEKS = 6;
    private static final int DAYS_IN_WEEK = 7;

    /**
     * Callbacks for the host. onDaySelect follows a tap on a day (after onItemClick with the tapped
     * cell), onMonthChange a tap on the previous or next button, onDataUpdate a call to setData.
     */
    public interface CalendarListener {
        void onDaySelect();

        void onItemClick(View view);

        void onDataUpdate();

        void onMonthChange();
    }

    /**
     * The shown month and the week start, and the position of each day in the grid.
     */
    public static class CalendarAdapter {

        /**
         * Holds the first day of the shown month. getYear, getMonth and the day grid are all read
         * from it.
         */
        private final Calendar calendar = Calendar.getInstance();
        /**
         * Replaced on each setData call; it is Sunday only until the first call.
         */
        private int firstDayOfWeek = Calendar.SUNDAY;

        CalendarAdapter() {
            // Starts on the current month; setData sets the month again together with the week
            // start.
            setMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        }

        /**
         * A copy of the first day of the shown month, at midnight.
         */
        public Calendar getCalendar() {
            return (Calendar) calendar.clone();
        }

        void setMonth(int year, int month) {
            // clear comes first, or the time fields from getInstance would stay set.
            calendar.clear();
            calendar.set(year, month, 1);
        }

        void addMonths(int months) {
            // Calendar.add rolls over the year, so month 0 minus one becomes month 11 of the year
            // before.
            calendar.add(Calendar.MONTH, months);
        }

        public int getYear() {
            return calendar.get(Calendar.YEAR);
        }

        public int getMonth() {
            return calendar.get(Calendar.MONTH);
        }

        /**
         * A Calendar.DAY_OF_WEEK value, Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
         */
        public int getFirstDayOfWeek() {
            return firstDayOfWeek;
        }

        void setFirstDayOfWeek(int firstDayOfWeek) {
            this.firstDayOfWeek = firstDayOfWeek;
        }

        public int getDaysInMonth() {
            return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        /**
         * Empty cells before day 1. For a month starting on a Wednesday with Monday as the first
         * weekday this is 2.
         */
        public int getOffset() {
            // Adding DAYS_IN_WEEK keeps the sum non-negative before the modulo. Example: a month
            // starting on a Sunday (1) with Monday (2) first gives (1 - 2 + 7) % 7 = 6; a
            // Wednesday (4) start gives (4 - 2 + 7) % 7 = 2.
            return (calendar.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + DAYS_IN_WEEK) % DAYS_IN_WEEK;
        }

        /**
         * The number of grid cells, whole weeks only.
         */
        public int getCount() {
            int cells = getOffset() + getDaysInMonth();
            // Rounds up to whole weeks. Example: offset 6 with 31 days gives 37 cells, rounded up
            // to 42; offset 0 with 28 days stays at 28. The result is always between 28 and 42.
            return ((cells + DAYS_IN_WEEK - 1) / DAYS_IN_WEEK) * DAYS_IN_WEEK;
        }

        /**
         * The day at a grid position, or null for the empty cells around the month.
         */
        public SelectedDate getItem(int position) {
            // Example with offset 2: position 0 gives day -1, which returns null, and position 2
            // gives day 1.
            int day = position - getOffset() + 1;
            if (day < 1 || day > getDaysInMonth()) {
                return null;
            }
            return new SelectedDate(getYear(), getMonth(), day);
        }
    }

    private final CalendarAdapter adapter = new CalendarAdapter();
    private CalendarListener calendarListener;
    /**
     * This may lie in a month that is not shown; redraw then circles no cell.
     */
    private SelectedDate selectedDay;

    private TextView monthTitle;
    private final TextView[] weekdayLabels = new TextView[DAYS_IN_WEEK];
    private final LinearLayout[] weekRows = new LinearLayout[WEEKS];
    /**
     * The grid is reused on every redraw; only the texts, tags, backgrounds and row visibility
     * change.
     */
    private final TextView[][] dayCells = new TextView[WEEKS][DAYS_IN_WEEK];

    public CollapsibleCalendar(Context context) {
        super(context);
        init();
    }

    public CollapsibleCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CollapsibleCalendar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        buildViews();
        // In the layout editor no settings are read, so the grid stays empty.
        if (isInEditMode()) {
            return;
        }
        // Shows the current month with today selected. No listener is set yet, so nobody is
        // notified.
        setData(null);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void buildViews() {
        LinearLayout header = new LinearLayout(getContext());
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);

        TextView prevButton = newCell();
        prevButton.setText("\u2039");
        prevButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        prevButton.setContentDescription(getContext().getString(R.string.calendar_previous_month));
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        });

        monthTitle = newCell();
        monthTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        monthTitle.setTypeface(Typeface.DEFAULT_BOLD);

        TextView nextButton = newCell();
        nextButton.setText("\u203A");
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        nextButton.setContentDescription(getContext().getString(R.string.calendar_next_month));
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        });

        header.addView(prevButton, new LayoutParams(dp(48), dp(48)));
        header.addView(monthTitle, new LayoutParams(0, dp(48), 1f));
        header.addView(nextButton, new LayoutParams(dp(48), dp(48)));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout weekdayRow = new LinearLayout(getContext());
        weekdayRow.setOrientation(HORIZONTAL);
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            weekdayLabels[i] = newCell();
            weekdayLabels[i].setTypeface(Typeface.DEFAULT_BOLD);
            weekdayRow.addView(weekdayLabels[i], new LayoutParams(0, dp(32), 1f));
        }
        addView(weekdayRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int week = 0; week < WEEKS; week++) {
            weekRows[week] = new LinearLayout(getContext());
            weekRows[week].setOrientation(HORIZONTAL);
            for (int i = 0; i < DAYS_IN_WEEK; i++) {
                TextView cell = newCell();
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDayClicked(v);
                    }
                });
                dayCells[week][i] = cell;
                weekRows[week].addView(cell, new LayoutParams(0, dp(40), 1f));
            }
            addView(weekRows[week], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private TextView newCell() {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        return cell;
    }

    /**
     * The first weekday as a Calendar.DAY_OF_WEEK value. WeekFields counts Monday 1 to Sunday 7,
     * Calendar counts Sunday 1 to Saturday 7.
     */
    private int resolveFirstDayOfWeek() {
        Locale locale;
        String calendarLocale = Prefs.getCalendarLocale(getContext());
        if (calendarLocale == null) {
            // Without a stored calendar locale, the profile manager's resolved locale is used;
            // Locale.getDefault is used only if that is also null.
            locale = ProfileManager.getInstance(getContext()).getResolvedLocale();
        } else {
            locale = AppUtils.getLocaleFromTag(calendarLocale);
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        // Example: Monday is 1 in WeekFields and becomes 1 % 7 + 1 = 2, which is Calendar.MONDAY.
        // Sunday is 7 and becomes 0 + 1 = 1, which is Calendar.SUNDAY.
        return WeekFields.of(locale).getFirstDayOfWeek().getValue() % DAYS_IN_WEEK + 1;
    }

    /**
     * Shows the month of the given calendar, or the current month with today selected when it is
     * null. The first weekday is read again from the settings on every call.
     */
    public void setData(Calendar month) {
        adapter.setFirstDayOfWeek(resolveFirstDayOfWeek());
        if (month == null) {
            Calendar today = Calendar.getInstance();
            adapter.setMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
            selectedDay = new SelectedDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        } else {
            // A given month keeps the current selection; the day of month in the argument is not
            // used.
            adapter.setMonth(month.get(Calendar.YEAR), month.get(Calendar.MONTH));
        }
        redraw();
        if (calendarListener != null) {
            calendarListener.onDataUpdate();
        }
    }

    /**
     * Marks the day as selected without changing the shown month and without calling the
     * listener.
     */
    public void selectDay(SelectedDate day) {
        // A null day is ignored, and the current selection stays.
        if (day == null) {
            return;
        }
        selectedDay = day;
        redraw();
    }

    /**
     * The selected day; today when nothing else was selected since the last setData(null).
     */
    public SelectedDate getSelectedDay() {
        return selectedDay;
    }

    public CalendarAdapter getAdapter() {
        return adapter;
    }

    public void setCalendarListener(CalendarListener calendarListener) {
        this.calendarListener = calendarListener;
    }

    private void changeMonth(int months) {
        // The week start is not read again here, unlike in setData, and onDataUpdate is not
        // called.
        adapter.addMonths(months);
        redraw();
        if (calendarListener != null) {
            calendarListener.onMonthChange();
        }
    }

    private void onDayClicked(View cell) {
        Object day = cell.getTag();
        // Empty cells carry a null tag; they are also set as not clickable.
        if (!(day instanceof SelectedDate)) {
            return;
        }
        selectedDay = (SelectedDate) day;
        redraw();
        if (calendarListener != null) {
            calendarListener.onItemClick(cell);
            calendarListener.onDaySelect();
        }
    }

    private static boolean isSameDay(SelectedDate a, SelectedDate b) {
        // A null on either side never matches, so a null selection circles no cell.
        return a != null && b != null && a.getYear() == b.getYear() && a.getMonth() == b.getMonth() && a.getDay() == b.getDay();
    }

    private void redraw() {
        Context context = getContext();
        monthTitle.setText(AppUtils.getMonthName(adapter.getMonth(), context) + " " + adapter.getYear());

        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            // Example with Monday (2) first: i = 0 gives (2 - 1 + 0) % 7 + 1 = 2, and i = 6 gives
            // (2 - 1 + 6) % 7 + 1 = 1, so Sunday comes last.
            int dayOfWeek = (adapter.getFirstDayOfWeek() - 1 + i) % DAYS_IN_WEEK + 1;
            String name = AppUtils.getWeekdayName(dayOfWeek, context).trim();
            // Names longer than three characters are cut to their first three.
            weekdayLabels[i].setText(name.length() > 3 ? name.substring(0, 3) : name);
        }

        // Today is read on every redraw, so the bold day follows the date on the next redraw even
        // if the view stays up past midnight.
        Calendar now = Calendar.getInstance();
        SelectedDate today = new SelectedDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        int accent = ContextCompat.getColor(context, R.color.colorAccent);

        int count = adapter.getCount();
        for (int week = 0; week < WEEKS; week++) {
            // Rows that start at or past count are hidden. Example: a count of 35 shows five rows
            // and hides the sixth.
            weekRows[week].setVisibility(week * DAYS_IN_WEEK < count ? VISIBLE : GONE);
            for (int i = 0; i < DAYS_IN_WEEK; i++) {
                TextView cell = dayCells[week][i];
                SelectedDate day = adapter.getItem(week * DAYS_IN_WEEK + i);
                // onDayClicked reads this tag, so it is reset on every cell, including the empty
                // ones.
                cell.setTag(day);
                if (day == null) {
                    cell.setText("");
                    cell.setClickable(false);
                    cell.setBackground(null);
                    continue;
                }
                cell.setText(String.valueOf(day.getDay()));
                cell.setClickable(true);
                cell.setTypeface(isSameDay(day, today) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                if (isSameDay(day, selectedDay)) {
                    // A new oval is built for the selected cell on each redraw, and every other
                    // cell's background is cleared, so no old circle stays behind.
                    GradientDrawable circle = new GradientDrawable();
                    circle.setShape(GradientDrawable.OVAL);
                    circle.setColor(accent);
                    cell.setBackground(circle);
                } else {
                    cell.setBackground(null);
                }
            }
        }
    }
}
