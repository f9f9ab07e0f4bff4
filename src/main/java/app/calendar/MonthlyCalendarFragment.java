/*
 * Shows one year as twelve month tiles, each labelled with the active profile's personal cycle
 * number, plus a bottom sheet that describes the selected month. refreshMonths builds one
 * CyclesHelper per month of displayedYear into monthHelpers and wires each tile's tap. A tap
 * records selectedMonth and selectedMonthYear, highlights the tile and fills the sheet through
 * updateDetails. onCreateView only configures the sheet; the year, selection and view bindings are
 * set up in onStart, where setupHeader must run before bindViews, because bindViews ends with
 * updateDetails, which reads monthHelpers. A scroll listener shows a scroll-to-top button past 550
 * dp, and onStop removes it.
 */
package app.calendar;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.talvivan.numerologija.R;
import com.talvivan.numerologija.model.CyclesHelper;

import app.data.AppUtils;
import app.data.ProfileManager;

import java.util.ArrayList;
import java.util.Calendar;

public class MonthlyCalendarFragment extends Fragment {
    private View rootView;
    private BottomSheetBehavior bottomSheet;
    private FrameLayout bottomSheetFrame;
    private TextView sheetTitle;
    private TextView personalNum;
    private TextView universalNum;
    private ImageView personalIcon;
    private ImageView universalIcon;
    private LinearLayout personalLayout;
    private LinearLayout universalLayout;
    private NestedScrollView scrollView;
    private View scrollToTopButton;
    private View calendarView;
    /**
     * Year the tiles show. It stays 0 until the first setupHeader, which uses that value to know
     * it must set up the year and selection.
     */
    private int displayedYear;
    /**
     * Today's year and month, captured only on the first setupHeader; updateIndicator compares
     * each tile against them.
     */
    private int todayYear;
    private int todayMonth;
    /**
     * Twelve CyclesHelper entries for displayedYear, indexed by month 0 to 11. Every refreshMonths
     * builds it as a new list.
     */
    private ArrayList monthHelpers;
    /**
     * Selected month, 0 to 11, and the year it belongs to. That year can differ from displayedYear
     * after paging.
     */
    private int selectedMonth;
    private int selectedMonthYear;
    private float density;
    private DisplayMetrics displayMetrics;
    private SlideListener slideListener;

    private TextView descriptionText;
    private TextView loveText;
    private TextView workText;
    private TextView healthText;
    private ImageView monthlyIcon1;
    private ImageView monthlyIcon2;
    private ImageView monthlyIcon3;
    private ImageView monthlyIcon4;

    private View redDot1;
    private View redDot2;
    private View redDot3;
    private View redDot4;

    private TextView yearTitle;
    private View prevYearButton;
    private View nextYearButton;

    /**
     * While the button is shown, scrolledPast is true. animating blocks a new fade for the 400 ms
     * that one fade lasts.
     */
    private boolean scrolledPast;
    private boolean animating;
    /**
     * Kept in a field so onStop can remove the same listener that bindViews added.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;











    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstArg;
    private String secondArg;

    public MonthlyCalendarFragment() {
        // Required empty public constructor
    }
    /**
     * Resource ids are looked up by package-qualified name. Tiles are numbered 1 to 12, so the
     * loop clears every tile's background, and each frame_month_N id must exist in the layout.
     */
    private void clearMonthHighlights() {
        for (int i = 1; i < 13; i++) {
            String frameName = getContext().getPackageName() + ":id/frame_month_" + String.valueOf(i);
            int frameId = getContext().getResources().getIdentifier(frameName, "id", getContext().getPackageName());
            FrameLayout frameLayout = rootView.findViewById(frameId);
            frameLayout.setBackgroundResource(0);
        }
    }
    private void bindViews(View rootView) { // obtain the views from the layout
        sheetTitle = rootView.findViewById(R.id.bottom_sheet_title);
        personalNum = rootView.findViewById(R.id.bottom_sheet_personal_num);
        personalIcon = rootView.findViewById(R.id.personal_icon_day);
        personalLayout = rootView.findViewById(R.id.bottom_sheet_personal_layout);
        universalNum = rootView.findViewById(R.id.bottom_sheet_universal_num);
        universalIcon = rootView.findViewById(R.id.universal_icon_day);
        universalLayout = rootView.findViewById(R.id.bottom_sheet_universal_layout);

        monthlyIcon1 = rootView.findViewById(R.id.monthly_prediction_icon_1);
        monthlyIcon2 = rootView.findViewById(R.id.monthly_prediction_icon_2);
        monthlyIcon3 = rootView.findViewById(R.id.monthly_prediction_icon_3);
        monthlyIcon4 = rootView.findViewById(R.id.monthly_prediction_icon_4);
        redDot1 = rootView.findViewById(R.id.red_dot_monthly_1);
        redDot2 = rootView.findViewById(R.id.red_dot_monthly_2);
        redDot3 = rootView.findViewById(R.id.red_dot_monthly_3);
        redDot4 = rootView.findViewById(R.id.red_dot_monthly_4);

        descriptionText = rootView.findViewById(R.id.month_layout_long_description);
        workText = rootView.findViewById(R.id.month_layout_work);
        loveText = rootView.findViewById(R.id.month_layout_love);
        healthText = rootView.findViewById(R.id.month_layout_health);

        scrollToTopButton = rootView.findViewById(R.id.scroll_to_top);
        scrollView = rootView.findViewById(R.id.scroll_view);
        // Density converts the raw pixel scroll into dp for the threshold. At density 2.0, the
        // button appears once scrollY reaches 1100 px, which is 550 dp.
        final float scale = getResources().getDisplayMetrics().density;

        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                try {
                    int scrollY = scrollView.getScrollY();
                    // Shows the button once: alpha fades from 0 to 1 over 400 ms, animating stays
                    // true until the fade ends, and the scroll-to-top click is attached here.
                    if (!scrolledPast && !animating && scrollY / scale >= 550) {
                        scrolledPast = true;
                        animating = true;
                        scrollToTopButton.setVisibility(View.VISIBLE);
                        ObjectAnimator floatAnim = ObjectAnimator.ofFloat(scrollToTopButton, "alpha", 0f, 1f);
                        floatAnim.setDuration(400);
                        floatAnim.start();
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animating = false;
                            }
                        }, 400);

                        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                scrollView.smoothScrollTo(0, 0);
                            }
                        });
                    }
                    // Scrolling back above 550 dp fades the button out. The view stays VISIBLE at
                    // alpha 0, and its click listener is cleared when the 400 ms fade is over.
                    if (scrolledPast && !animating && scrollY / scale < 550) {
                        ObjectAnimator floatAnim = ObjectAnimator.ofFloat(scrollToTopButton, "alpha", 1f, 0f);
                        floatAnim.setDuration(400);
                        floatAnim.start();
                        scrolledPast = false;
                        animating = true;
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animating = false;
                                scrollToTopButton.setOnClickListener(null);
                            }
                        }, 400);
                    }
                }
                catch (Exception e) {

                }
            }
        };
        // Registered on the scroll view's tree observer so it fires on each scroll change. onStop
        // removes it, so the next start does not add a second copy.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

        // Fills the sheet for the current selection. This needs the views bound above and the
        // monthHelpers that setupHeader builds.
        updateDetails();
    }
    private void setupMonthFrame(int month) { // opens the bottom sheet with the information about the individual month of the year
        // Tiles are numbered from 1 while months count from 0, so month 3 maps to frame_month_4.
        String frameName = getContext().getPackageName() + ":id/frame_month_" + String.valueOf(month + 1);
        int frameId = getContext().getResources().getIdentifier(frameName, "id", getContext().getPackageName());
        FrameLayout frameLayout = rootView.findViewById(frameId);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears every tile and then highlights the tapped one, so exactly one tile is
                // highlighted after a tap.
                clearMonthHighlights();
                frameLayout.setBackground(getResources().getDrawable(R.drawable.calendar_selected2));

                // Details are rebuilt only when the tap picks a different month or year than the
                // stored selection. displayedYear is read at tap time, so the same tile in another
                // year counts as new.
                if (selectedMonth != month || selectedMonthYear != displayedYear) {
                    selectedMonth = month;
                    selectedMonthYear = displayedYear;
                    updateDetails();
                }

                // The sheet opens 200 ms after the tap, on the main thread, whether or not the
                // details changed.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }, 200);
            }
        });
    }

    /**
     * Tiles in a year other than todayYear stay INVISIBLE, which keeps their layout space. For
     * example, with todayMonth 5, only tile 6 of todayYear shows the indicator.
     */
    private void updateIndicator(int month) { // shows/hides indicator for the current month
        String indicatorName = getContext().getPackageName() + ":id/indicator_month_" + String.valueOf(month + 1);
        int indicatorId = getContext().getResources().getIdentifier(indicatorName, "id", getContext().getPackageName());
        View view = rootView.findViewById(indicatorId);
        if (month == todayMonth && todayYear == displayedYear){
            view.setVisibility(View.VISIBLE);
        }
        else{
            view.setVisibility(View.INVISIBLE);
        }
    }

    private void updateMonthLabel(int month, int num) { // styles the label in the corner of each month with personal cycle number
        // Three views per tile are found by name (linear_month_N, month_label_N and month_N_num,
        // with N = month + 1), and all three are styled from the one personal number.
        String linearName = getContext().getPackageName() + ":id/linear_month_" + String.valueOf(month + 1);
        int linearId = getContext().getResources().getIdentifier(linearName, "id", getContext().getPackageName());
        LinearLayout linearLayout = rootView.findViewById(linearId);

        String labelName = getContext().getPackageName() + ":id/month_label_" + String.valueOf(month + 1);
        int labelId = getContext().getResources().getIdentifier(labelName, "id", getContext().getPackageName());
        TextView labelView = rootView.findViewById(labelId);

        String numName = getContext().getPackageName() + ":id/month_" + String.valueOf(month + 1) + "_num";
        int numId = getContext().getResources().getIdentifier(numName, "id", getContext().getPackageName());
        TextView numView = rootView.findViewById(numId);

        AppUtils.styleCalendarDay(getContext(),numView, labelView, num, null, linearLayout);
    }

    /**
     * selectedMonth indexes monthHelpers, 0 to 11, which holds the helpers for displayedYear. When
     * the selection lies in another year (a later start after browsing), its helper is built here.
     */
    private void updateDetails() {
        // The list lookup runs even when the year differs, so monthHelpers must already hold
        // twelve entries; the helper found there is then replaced by a freshly filled one.
        CyclesHelper selected = (CyclesHelper) monthHelpers.get(selectedMonth);
        if (selectedMonthYear != displayedYear) {
            selected = new CyclesHelper(getContext());
            AppUtils.fillMonthCycleNumbers(selected, selectedMonth, selectedMonthYear, ProfileManager.getInstance(getContext()).getActiveProfile().getBiorhythm());
        }
        // The title is the localised month name followed by the selection's year, which is not
        // necessarily displayedYear.
        sheetTitle.setText(AppUtils.getMonthName(selectedMonth, getContext()) + " " + String.valueOf(selectedMonthYear));
        AppUtils.styleCalendarDay(getContext(),personalNum, null, selected.getPersonalNum(), personalIcon, personalLayout);
        AppUtils.styleCalendarDay(getContext(),universalNum, null, selected.getUniversalNum(), universalIcon, universalLayout);

        // Icons, red dots and the four text sections all come from the same helper as the title
        // and numbers.
        selected.setIcons(monthlyIcon1, monthlyIcon2, monthlyIcon3, monthlyIcon4, true, redDot1, redDot2, redDot3, redDot4);
        selected.setMonthlyTexts(descriptionText, workText, loveText, healthText);
    }

    /**
     * Ties the highlight to the stored selection. Paging to another year clears every tile, and
     * paging back highlights the selected one again.
     */
    private void highlightSelectedMonth() {
        for (int i = 1; i < 13; i++) {
            String frameName = getContext().getPackageName() + ":id/frame_month_" + String.valueOf(i);
            int frameId = getContext().getResources().getIdentifier(frameName, "id", getContext().getPackageName());
            FrameLayout frameLayout = rootView.findViewById(frameId);
            if (selectedMonth == i - 1 && selectedMonthYear == displayedYear) {
                frameLayout.setBackground(getResources().getDrawable(R.drawable.calendar_selected2));
            } else {
                frameLayout.setBackgroundResource(0);
            }
        }
    }

    private void setupHeader(View rootView) {
        prevYearButton = rootView.findViewById(R.id.btn_prev_year);
        nextYearButton = rootView.findViewById(R.id.btn_next_year);
        yearTitle = rootView.findViewById(R.id.txt_title);

        // Zero marks the first start: the year, today's month and the selection all default to the
        // current date. Later starts keep the paged year and the selection, and restore the
        // highlight after rebuilding the tiles.
        if(displayedYear == 0) {
            Calendar calendar = Calendar.getInstance();
            displayedYear = calendar.get(Calendar.YEAR);
            todayYear = calendar.get(Calendar.YEAR);
            selectedMonth = calendar.get(Calendar.MONTH);
            todayMonth = selectedMonth;
            selectedMonthYear = displayedYear;
            refreshMonths();
        }
        else {
            refreshMonths();
            highlightSelectedMonth();
        }

        prevYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paging changes only the shown year. The selection keeps its own year, so its
                // highlight is gone until the user pages back or taps a tile.
                displayedYear--;
                highlightSelectedMonth();
                refreshMonths();
            }
        });
        nextYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayedYear++;
                highlightSelectedMonth();
                refreshMonths();
            }
        });
    }

    private void refreshMonths() { // generates the monthly cycle numbers and displays the results on the calendar
        // A new list is filled in month order each time, so index i holds month i of
        // displayedYear.
        monthHelpers = new ArrayList<>();
        yearTitle.setText(String.valueOf(displayedYear));
        for (int i = 0; i < 12; i++) {
            CyclesHelper cyclesHelper = new CyclesHelper(getContext());
            // Each month's numbers come from the month, displayedYear and the active profile's
            // biorhythm.
            AppUtils.fillMonthCycleNumbers(cyclesHelper, i, displayedYear, ProfileManager.getInstance(getContext()).getActiveProfile().getBiorhythm());
            updateMonthLabel(i, cyclesHelper.getPersonalNum());
            updateIndicator(i);
            // setOnClickListener replaces any earlier listener, so rebuilding does not stack
            // handlers on a tile.
            setupMonthFrame(i);
            monthHelpers.add(cyclesHelper);
        }
    }

    public interface SlideListener { // calendar slide listener - receives the slide offset of the bottom sheet
        void onMonthlySheetSlide(float slideOffset);
    }

    public void collapseSheet() {
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Counts the half-expanded state as open as well.
     */
    public boolean isSheetExpanded() {
        return (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED || bottomSheet.getState() == BottomSheetBehavior.STATE_HALF_EXPANDED);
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
        rootView = inflater.inflate(R.layout.fragment_calendar_monthly, container, false);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        density = displayMetrics.density;
        // Only the sheet and the calendar container are bound here; the other views are bound
        // again on every onStart.
        bottomSheetFrame = rootView.findViewById(R.id.bottom_sheet_monthly);
        calendarView = rootView.findViewById(R.id.monthly_calendar);
        bottomSheet = BottomSheetBehavior.from(bottomSheetFrame);
        // Same sheet setup as the daily view: a separate half-expanded state at a ratio of 0.0001,
        // and the collapsed position at the resource peek height.
        bottomSheet.setFitToContents(false);
        bottomSheet.setPeekHeight((int) getResources().getDimension(R.dimen.cal_bottom_sheet_peek));
        bottomSheet.setHalfExpandedRatio((float) 0.0001);

        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Forwards the offset to the host and fades the year grid; an offset of 0.6 leaves
                // alpha at 0.4.
                if(slideListener != null) {
                    slideListener.onMonthlySheetSlide(slideOffset);
                }
                calendarView.setAlpha(1 - slideOffset);
            }

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }
        });

        return rootView;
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
        slideListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // setupHeader must come first, because it sets the year and selection and builds
        // monthHelpers, which bindViews reads through updateDetails.
        setupHeader(rootView);
        bindViews(rootView);
    }

    @Override
    public void onStop() {
        super.onStop();
        // bindViews adds the scroll listener again at the next start.
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }


}
