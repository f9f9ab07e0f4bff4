/*
 * Shows a month calendar with a bottom sheet that describes one day: the personal and universal
 * cycle numbers for the active profile's biorhythm, prediction icons, colours, text and crystals.
 * A CyclesHelper is filled for the chosen day, and updateDetails then pushes its results into the
 * sheet's views. refreshDay does this for the stored or current day without moving the sheet,
 * while a tap on a day goes through showDay, which also expands the sheet. onCreateView records
 * today's date and week start, and onStart checks them again, so a new day or a changed first day
 * of the week resets the selection. The host activity receives the sheet's slide offset through
 * SlideListener.
 */
package app.calendar;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.talvivan.numerologija.R;
import com.talvivan.numerologija.calendar.widget.CollapsibleCalendar;
import com.talvivan.numerologija.model.CyclesHelper;

import app.data.AppUtils;
import app.data.Prefs;
import app.data.ProfileManager;

import app.model.SelectedDate;

import java.time.DayOfWeek;
import java.time.temporal.WeekFields;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DailyCalendarFragment extends Fragment {
    /**
     * Holds the cycle numbers of whichever day was last filled. It is created in onCreateView, so
     * every method that reads it needs the view to exist.
     */
    private CyclesHelper cyclesHelper;

    private ImageView crystalOfTheDay;
    private TextView dayColorsText;
    private TextView dayDescription;
    private LinearLayout colorsNumber1;
    private LinearLayout colorsNumber2;
    private LinearLayout colorsNumber3;
    private LinearLayout colorsNumber4;
    private LinearLayout colorsNumber5;
    private LinearLayout colorsNumber6;
    private LinearLayout colorsNumber7;
    private LinearLayout colorsNumber8;
    private LinearLayout colorsNumber9;
    private View infoCircle1;
    private View infoCircle2;
    private View infoCircle3;
    private View infoCircle4;
    private View clearQuartzLayout;
    private ImageView crystalLock;







    private CollapsibleCalendar calendarView;
    private BottomSheetBehavior bottomSheet;
    private FrameLayout bottomSheetFrame;
    private TextView sheetTitle;
    private TextView personalNum;
    private TextView universalNum;
    private ImageView personalIcon;
    private ImageView universalIcon;
    private LinearLayout personalLayout;
    private LinearLayout universalLayout;

    private ImageView predictionIcon1;
    private ImageView predictionIcon2;
    private ImageView predictionIcon3;
    private ImageView predictionIcon4;
    /**
     * Month the calendar was last paged to, taken from the adapter on each month change. Null
     * means none is stored; onCreateView passes that to setData, and isMonthChanged treats it as
     * no change.
     */
    private Calendar monthCalendar;
    /**
     * Date captured by storeToday; needsRefresh compares it with the current clock.
     */
    private int todayDay;
    private int todayYear;
    private int todayMonth;
    /**
     * DayOfWeek value of the first day of the week, from 1 for Monday to 7 for Sunday, as resolved
     * by storeToday.
     */
    private int firstDayOfWeek;
    private float density;
    private DisplayMetrics displayMetrics;
    /**
     * Day the user picked. It is kept across view recreation so onCreateView can reselect it, and
     * resetSelection clears it.
     */
    private SelectedDate selectedDate;
    private View rootView;
    /**
     * Host activity cast in onAttach and dropped in onDetach; the sheet callback checks it for
     * null before use.
     */
    private SlideListener slideListener;












    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstArg;
    private String secondArg;

    public DailyCalendarFragment() {
        // Required empty public constructor
    }

    private boolean needsRefresh() { //refreshes calendar when the day changes, as well as after switching first day of week
        // A changed week start forces a refresh whatever the date is.
        if (weekStartChanged()){
            return true;
        }
        Calendar today = Calendar.getInstance();
        // An unchanged date means no refresh. If the date did move on, a calendar paged to a month
        // or year other than today's, per isMonthChanged, is left as it is.
        if (todayYear == today.get(Calendar.YEAR) && todayMonth == today.get(Calendar.MONTH) && todayDay == today.get(Calendar.DAY_OF_MONTH)){
            return false;
        }
        else if (isMonthChanged(today)){
            return false;
        }
        // Reached only when the date moved on and either no month is stored or the stored month
        // and year equal today's, so the view resets to today.
        return true;
    }

    /**
     * Resolves the week start the same way storeToday does: from the calendar locale preference
     * when set, otherwise from the profile's resolved locale. Example: a stored 7 (Sunday) and a
     * new preference whose week starts on Monday gives 1, so the method returns true.
     */
    private boolean weekStartChanged() {
        WeekFields weekFields;
        if (Prefs.getCalendarLocale(getContext()) == null) {
            weekFields = WeekFields.of(ProfileManager.getInstance(getContext()).getResolvedLocale());
        } else {
            weekFields = WeekFields.of(AppUtils.getLocaleFromTag(Prefs.getCalendarLocale(getContext())));
        }
        DayOfWeek newFirstDayOfWeek = weekFields.getFirstDayOfWeek();
        if (firstDayOfWeek != newFirstDayOfWeek.getValue()){
            return true;
        }
        return false;
    }

    /**
     * Runs 200 ms after a day tap, with the calendar's selection at that moment; it fills the
     * helper, sets the title and number badges, and opens the sheet fully.
     */
    private void showDay(SelectedDate day) {
        int d = day.getDay();
        int m = day.getMonth();
        int y = day.getYear();
        // Cycle numbers depend on the active profile's biorhythm as well as the date, so the
        // helper is refilled for every day shown.
        AppUtils.fillDayCycleNumbers(cyclesHelper, d, m, y, ProfileManager.getInstance(getContext()).getActiveProfile().getBiorhythm());

        Calendar dayCalendar = toCalendar(day);
        cyclesHelper.setCurrentDay(dayCalendar.get(Calendar.DAY_OF_MONTH));

        // The title is formatted in the app language preference, falling back to English when none
        // is set; only a language code is used, with no region.
        String selectedLanguage = Prefs.getAppLocale(getContext());
        if (selectedLanguage == null) {
            selectedLanguage = "en";
        }

        Locale locale = new Locale(selectedLanguage);
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        sheetTitle.setText(df.format(dayCalendar.getTime()));

        AppUtils.styleCalendarDay(getContext(),personalNum, null, cyclesHelper.getPersonalNum(), personalIcon, personalLayout);
        AppUtils.styleCalendarDay(getContext(),universalNum, null, cyclesHelper.getUniversalNum(), universalIcon, universalLayout);
        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        updateDetails();
    }

    /**
     * Builds a Calendar at local midnight of the given day. SelectedDate's month goes straight
     * into Calendar.MONTH, which counts January as 0, so it must use that numbering. Out-of-range
     * days roll over under the default lenient Calendar; for example, day 32 of month 0 becomes
     * day 1 of month 1.
     */
    private Calendar toCalendar(SelectedDate day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, day.getYear());
        calendar.set(Calendar.MONTH, day.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, day.getDay());
        // Zeroing the time fields makes the result depend only on the day, not on the moment the
        // method runs.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private void refreshDay() {// shows the selected day, or today if no day is selected
        Calendar dayCalendar;
        // Unlike showDay, this never changes the sheet's state, so onCreateView and onStart can
        // call it without opening the sheet.
        if (selectedDate != null) {
            dayCalendar = toCalendar(selectedDate);
        } else {
            dayCalendar = Calendar.getInstance();
        }
        int y = dayCalendar.get(Calendar.YEAR);
        int m = dayCalendar.get(Calendar.MONTH);
        int d = dayCalendar.get(Calendar.DAY_OF_MONTH);

        cyclesHelper.setCurrentDay(d);

        Locale locale;
        // The date title uses the app language preference when set, otherwise the profile's
        // locale.
        if (Prefs.getAppLocale(getContext()) != null) {
            locale = new Locale(Prefs.getAppLocale(getContext()));
        } else {
            locale = ProfileManager.getInstance(getContext()).getLocale();
        }

        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        sheetTitle.setText(df.format(dayCalendar.getTime()));

        AppUtils.fillDayCycleNumbers(cyclesHelper, d, m, y, ProfileManager.getInstance(getContext()).getActiveProfile().getBiorhythm());

        AppUtils.styleCalendarDay(getContext(),personalNum, null, cyclesHelper.getPersonalNum(), personalIcon, personalLayout);
        AppUtils.styleCalendarDay(getContext(),universalNum, null, cyclesHelper.getUniversalNum(), universalIcon, universalLayout);

        updateDetails();
    }

    /**
     * Compares the month the calendar shows with today. Returns false when no month has been
     * stored.
     */
    private boolean isMonthChanged(Calendar today) {
        if(monthCalendar != null){
            if (monthCalendar.get(Calendar.MONTH) != today.get(Calendar.MONTH)){
                return true;
            }
            // The same month number in a different year also counts as a change, for example month
            // 2 of two different years.
            if (monthCalendar.get(Calendar.YEAR) != today.get(Calendar.YEAR)){
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the stored page and selection before redrawing, so refreshDay falls back to the
     * current date. onStart calls storeToday right after this, so the next needsRefresh compares
     * against the new day.
     */
    private void resetSelection() {
        monthCalendar = null;
        selectedDate = null;
        calendarView.setData(null);
        refreshDay();
    }

    /**
     * Pushes the helper's current results into the sheet, so the helper must already be filled for
     * the day shown. The crystal section uses a day-of-week code computed from the calendar's own
     * selected day, not from selectedDate.
     */
    private void updateDetails() {
        cyclesHelper.setIcons(predictionIcon1, predictionIcon2, predictionIcon3, predictionIcon4, true, infoCircle1, infoCircle2, infoCircle3, infoCircle4);
        cyclesHelper.setColors(dayColorsText, colorsNumber1, colorsNumber2, colorsNumber3, colorsNumber4, colorsNumber5, colorsNumber6, colorsNumber7, colorsNumber8, colorsNumber9, true);

        cyclesHelper.setDailyText(dayDescription);
        cyclesHelper.setDailyCrystals(rootView, AppUtils.calculateDayOfWeekCode(calendarView.getSelectedDay().getDay(), calendarView.getSelectedDay().getMonth(), calendarView.getSelectedDay().getYear()));

    }

    /**
     * Records the date and week start that needsRefresh later compares against. It runs in
     * onCreateView and after each reset in onStart.
     */
    private void storeToday() {
        Calendar today = Calendar.getInstance();
        todayYear = today.get(Calendar.YEAR);
        todayMonth = today.get(Calendar.MONTH);
        todayDay = today.get(Calendar.DAY_OF_MONTH);
        WeekFields weekFields;
        if (Prefs.getCalendarLocale(getContext()) == null) {
            weekFields = WeekFields.of(ProfileManager.getInstance(getContext()).getResolvedLocale());
        } else {
            weekFields = WeekFields.of(AppUtils.getLocaleFromTag(Prefs.getCalendarLocale(getContext())));
        }
        firstDayOfWeek = weekFields.getFirstDayOfWeek().getValue();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreateView has just stored today, so the first start refreshes only if something
        // changed in between. Later starts catch a new day or a changed week start after the
        // fragment was away.
        if (needsRefresh()){
            resetSelection();
            storeToday();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the two string arguments when the fragment was created with an argument bundle.
        if (getArguments() != null) {
            firstArg = getArguments().getString(ARG_PARAM1);
            secondArg = getArguments().getString(ARG_PARAM2);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_calendar_daily, container, false);
        calendarView = rootView.findViewById(R.id.calendarView);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        density = displayMetrics.density;

        bottomSheetFrame = rootView.findViewById(R.id.bottom_sheet_daily);
        // With fitToContents off, the sheet has a separate half-expanded state. A ratio of 0.0001
        // puts that state almost at the bottom of the parent, and the peek height from resources
        // sets the collapsed position.
        bottomSheet = BottomSheetBehavior.from(bottomSheetFrame);
        bottomSheet.setFitToContents(false);
        bottomSheet.setHalfExpandedRatio((float) 0.0001);
        bottomSheet.setPeekHeight((int) getResources().getDimension(R.dimen.cal_bottom_sheet_peek));

        sheetTitle = rootView.findViewById(R.id.bottom_sheet_title);
        personalNum = rootView.findViewById(R.id.bottom_sheet_personal_num);
        personalIcon = rootView.findViewById(R.id.personal_icon_day);
        personalLayout = rootView.findViewById(R.id.bottom_sheet_personal_layout);
        universalNum = rootView.findViewById(R.id.bottom_sheet_universal_num);
        universalIcon = rootView.findViewById(R.id.universal_icon_day);
        universalLayout = rootView.findViewById(R.id.bottom_sheet_universal_layout);

        predictionIcon1 = rootView.findViewById(R.id.daily_prediction_icon_1);
        predictionIcon2 = rootView.findViewById(R.id.daily_prediction_icon_2);
        predictionIcon3 = rootView.findViewById(R.id.daily_prediction_icon_3);
        predictionIcon4 = rootView.findViewById(R.id.daily_prediction_icon_4);

        infoCircle1 = rootView.findViewById(R.id.red_info_circle_icon_1);
        infoCircle2 = rootView.findViewById(R.id.red_info_circle_icon_2);
        infoCircle3 = rootView.findViewById(R.id.red_info_circle_icon_3);
        infoCircle4 = rootView.findViewById(R.id.red_info_circle_icon_4);

        colorsNumber1 = rootView.findViewById(R.id.colors_number_1);
        colorsNumber2 = rootView.findViewById(R.id.colors_number_2);
        colorsNumber3 = rootView.findViewById(R.id.colors_number_3);
        colorsNumber4 = rootView.findViewById(R.id.colors_number_4);
        colorsNumber5 = rootView.findViewById(R.id.colors_number_5);
        colorsNumber6 = rootView.findViewById(R.id.colors_number_6);
        colorsNumber7 = rootView.findViewById(R.id.colors_number_7);
        colorsNumber8 = rootView.findViewById(R.id.colors_number_8);
        colorsNumber9 = rootView.findViewById(R.id.colors_number_9);
        dayColorsText = rootView.findViewById(R.id.day_prediction_colors_text);

        crystalOfTheDay = rootView.findViewById(R.id.crystal_of_the_day);
        clearQuartzLayout = rootView.findViewById(R.id.crystal_clear_quartz_layout);
        crystalLock = rootView.findViewById(R.id.crystal_lock);

        dayDescription = rootView.findViewById(R.id.day_layout_long_description);

        // Today must be stored before the calendar and details are drawn, so the first onStart
        // sees no change.
        storeToday();

        calendarView.setData(monthCalendar);
        // On a recreated view, the stored page and selection are restored. On first creation both
        // are null.
        if (selectedDate != null) {
            calendarView.selectDay(selectedDate);
        }

        // The helper has to exist before refreshDay, at the end of this method, fills it.
        cyclesHelper = new CyclesHelper(getActivity());
        cyclesHelper.setCrystalClickListener(clearQuartzLayout, "clear_quartz");

        calendarView.setCalendarListener(new CollapsibleCalendar.CalendarListener() {
            @Override
            public void onMonthChange() {
                // Keeping the page lets isMonthChanged tell whether the user left today's month,
                // and lets a recreated view reopen it.
                monthCalendar = calendarView.getAdapter().getCalendar();
            }
            @Override
            public void onDaySelect() {
                // The selection is stored at once, while the sheet opens 200 ms later through a
                // main-thread Handler. showDay then reads whatever day the calendar has selected
                // at that time.
                selectedDate = calendarView.getSelectedDay();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showDay(calendarView.getSelectedDay());
                    }
                }, 200);
            }

            @Override
            public void onItemClick(View view) {
            }

            @Override
            public void onDataUpdate() {

            }
        });

        // Fills the sheet for the stored selection, or for today, without expanding it.
        refreshDay();

        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Forwards the offset to the host, then fades the calendar with alpha equal to 1
                // minus the offset. An offset of 0.25 gives 0.75, and a fully expanded sheet
                // (offset 1) hides the calendar.
                if(slideListener != null) {
                    slideListener.onDailySheetSlide(slideOffset);
                }
                calendarView.setAlpha(1 - slideOffset);
            }

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }
        });

        return rootView;
    }

    public interface SlideListener { // calendar slide listener - receives the slide offset of the bottom sheet
        void onDailySheetSlide(float slideOffset);
    }

    public void collapseSheet() {
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Counts the half-expanded state as open, as well as the fully expanded one.
     */
    public boolean isSheetExpanded() {
        return (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED || bottomSheet.getState() == BottomSheetBehavior.STATE_HALF_EXPANDED);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must implement SlideListener; otherwise the cast throws
        // ClassCastException when the fragment attaches.
        slideListener = (SlideListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that slide callbacks after detaching reach no activity.
        slideListener = null;
    }

}
