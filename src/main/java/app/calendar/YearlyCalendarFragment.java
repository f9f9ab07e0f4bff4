/*
 * Shows a grid of twelve years. Each cell's views are looked up by name ("frame_year_N",
 * "linear_year_N", "year_label_N", "year_N_num", "indicator_year_N", N = 1 to 12) rather than
 * through R.id constants. populateCycles builds one CyclesHelper per slot from the active profile
 * and binds the row, the current-year indicator and the tap handler. showSelectedCycle fills the
 * bottom sheet from the selected slot's helper. baseYear, selectedYear, selectedIndex and cycles
 * are shared by all of these, and the prev/next buttons move baseYear in steps of twelve.
 * onCreateView must run initYearNavigation before bindViews, because bindViews ends by reading
 * cycles. Slide offsets of the sheet fade the grid and are forwarded to the host through
 * OnSlideListener.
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

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.talvivan.numerologija.R;
import com.talvivan.numerologija.model.CyclesHelper;

import app.data.AppUtils;
import app.data.ProfileManager;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shows twelve consecutive years, baseYear - 3 through baseYear + 8, and a bottom sheet with the
 * details for the selected one. With baseYear = Y, grid slot 0 is Y - 3 and slot 3 is Y.
 */
public class YearlyCalendarFragment extends Fragment {

    /**
     * Slot 3 is baseYear itself, so the sheet starts on baseYear.
     */
    private int selectedIndex = 3;
    /**
     * The year shown in the sheet. It is not changed by paging, so after prev/next it can lie
     * outside the visible window.
     */
    private int selectedYear;
    /**
     * Stays 0 until the first setup; initYearNavigation uses that value to tell a first setup from
     * a restore.
     */
    private int baseYear;
    private View rootView;
    private FrameLayout bottomSheet;
    private View calendarView;
    private BottomSheetBehavior sheetBehavior;
    private TextView sheetTitle;
    private ImageView personalIcon, universalIcon;
    private LinearLayout personalLayout, universalLayout;
    private TextView personalNumText, universalNumText;
    private ImageView yearlyIcon1, yearlyIcon2, yearlyIcon3, yearlyIcon4;
    private View redDot1, redDot2, redDot3, redDot4;
    private TextView longDescriptionText, workText, loveText, healthText, goalsText;
    private LinearLayout colorsLayout1, colorsLayout2, colorsLayout3, colorsLayout4, colorsLayout5, colorsLayout6, colorsLayout7, colorsLayout8, colorsLayout9;
    private TextView colorsText, gemstoneText;
    private View prevYearButton, nextYearButton;
    private TextView titleText;
    private View scrollToTopButton;

    private float density;

    private DisplayMetrics displayMetrics;
    /**
     * Raw list of CyclesHelper, indexed by grid slot and cast on read.
     */
    private ArrayList cycles;

    /**
     * Together with animating, this makes sure only one fade runs at a time, and that a fade in is
     * always followed by a fade out and never by a second fade in.
     */
    private boolean scrolledPastThreshold;
    private boolean animating;
    /**
     * Set only on the first setup. The indicator appears on the slot whose year equals this value,
     * on whatever page it falls.
     */
    private int currentYear;

    private NestedScrollView scrollView;

    /**
     * Removes the highlight from all twelve frames before a tapped frame is highlighted.
     */
    private void clearYearFrames() {
        for (int i = 1; i < 13; i++) {
            String idName = getContext().getPackageName() + ":id/" + "frame_year_" + String.valueOf(i);
            int id = getContext().getResources().getIdentifier(idName, "id", getContext().getPackageName());
            FrameLayout itemLayout = (FrameLayout) rootView.findViewById(id);
            itemLayout.setBackgroundResource(0);
        }
    }

    /**
     * Must run after initYearNavigation, because the final showSelectedCycle needs cycles and the
     * sheet views found here.
     */
    private void bindViews(View rootView) {
        sheetTitle = (TextView) rootView.findViewById(R.id.bottom_sheet_title);

        personalNumText = (TextView) rootView.findViewById(R.id.bottom_sheet_personal_num);
        personalIcon = (ImageView) rootView.findViewById(R.id.personal_icon_day);
        personalLayout = (LinearLayout) rootView.findViewById(R.id.bottom_sheet_personal_layout);
        universalNumText = (TextView) rootView.findViewById(R.id.bottom_sheet_universal_num);
        universalIcon = (ImageView) rootView.findViewById(R.id.universal_icon_day);
        universalLayout = (LinearLayout) rootView.findViewById(R.id.bottom_sheet_universal_layout);

        yearlyIcon1 = (ImageView) rootView.findViewById(R.id.yearly_prediction_icon_1);
        yearlyIcon2 = (ImageView) rootView.findViewById(R.id.yearly_prediction_icon_2);
        yearlyIcon3 = (ImageView) rootView.findViewById(R.id.yearly_prediction_icon_3);
        yearlyIcon4 = (ImageView) rootView.findViewById(R.id.yearly_prediction_icon_4);
        redDot1 = rootView.findViewById(R.id.red_dot_yearly_1);
        redDot2 = rootView.findViewById(R.id.red_dot_yearly_2);
        redDot3 = rootView.findViewById(R.id.red_dot_yearly_3);
        redDot4 = rootView.findViewById(R.id.red_dot_yearly_4);
        longDescriptionText = (TextView) rootView.findViewById(R.id.year_layout_long_description);
        workText = (TextView) rootView.findViewById(R.id.year_layout_work);
        loveText = (TextView) rootView.findViewById(R.id.year_layout_love);
        healthText = (TextView) rootView.findViewById(R.id.year_layout_health);
        goalsText= (TextView) rootView.findViewById(R.id.year_layout_goals);

        colorsLayout1 = (LinearLayout) rootView.findViewById(R.id.year_colors_number_1);
        colorsLayout2 = (LinearLayout) rootView.findViewById(R.id.year_colors_number_2);
        colorsLayout3 = (LinearLayout) rootView.findViewById(R.id.year_colors_number_3);
        colorsLayout4 = (LinearLayout) rootView.findViewById(R.id.year_colors_number_4);
        colorsLayout5 = (LinearLayout) rootView.findViewById(R.id.year_colors_number_5);
        colorsLayout6 = (LinearLayout) rootView.findViewById(R.id.year_colors_number_6);
        colorsLayout7 = (LinearLayout) rootView.findViewById(R.id.year_colors_number_7);
        colorsLayout8 = (LinearLayout) rootView.findViewById(R.id.year_colors_number_8);
        colorsLayout9 = (LinearLayout) rootView.findViewById(R.id.year_colors_number_9);
        colorsText = (TextView) rootView.findViewById(R.id.year_prediction_colors_text);
        gemstoneText = rootView.findViewById(R.id.prediction_year_gemstone_textview);

        scrollToTopButton = rootView.findViewById(R.id.scroll_to_top);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.scroll_view);

        // This local value, read from the resources, is what the scroll listener uses. It shadows
        // the density field set in onCreateView.
        final float density = getResources().getDisplayMetrics().density;

        // Fade the scroll-to-top button in past 550dp of scrolling and out again below it
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new  ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                try {
                    int scrollY = scrollView.getScrollY();
                    // Dividing the int scroll offset by the float density gives a value in dp. For
                    // example, with density 2.0 a scrollY of 1100 px is 550 dp, which starts the
                    // fade in.
                    if (!scrolledPastThreshold && !animating && scrollY / density >= 550) {
                        scrolledPastThreshold = true;
                        animating = true;
                        scrollToTopButton.setVisibility(View.VISIBLE);
                        ObjectAnimator scrollButtonAnimator = ObjectAnimator.ofFloat(scrollToTopButton, "alpha", 0f, 1f);
                        scrollButtonAnimator.setDuration(400);
                        scrollButtonAnimator.start();
                        // Clears the animating flag after the same 400 ms the animation lasts, so
                        // the opposite fade cannot start partway through.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animating = false;
                            }
                        }, 400);
                        // The click handler is attached only while the button is faded in.
                        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                scrollView.smoothScrollTo(0, 0);
                            }
                        });
                    }
                    if (scrolledPastThreshold && !animating && scrollY / density < 550) {
                        ObjectAnimator scrollButtonAnimator = ObjectAnimator.ofFloat(scrollToTopButton, "alpha", 1f, 0f);
                        scrollButtonAnimator.setDuration(400);
                        scrollButtonAnimator.start();
                        scrolledPastThreshold = false;
                        animating = true;
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animating = false;
                                // The handler is removed once the fade out ends, so the
                                // transparent button no longer scrolls the view.
                                scrollToTopButton.setOnClickListener(null);
                            }
                        }, 400);
                    }
                }
                catch (Exception e){

                }
            }
        });

        showSelectedCycle();
    }

    /**
     * idx is 0-based while the view ids are 1-based. For example, idx 0 binds linear_year_1,
     * year_label_1 and year_1_num. The label shows the year, and the slot's personal number goes
     * to styleCalendarDay with no icon.
     */
    private void bindYearRow(int idx, int year, int personalNum) {
        String idName = getContext().getPackageName() + ":id/" + "linear_year_" + String.valueOf(idx + 1);
        int id = getContext().getResources().getIdentifier(idName, "id", getContext().getPackageName());
        LinearLayout itemLayout = (LinearLayout) rootView.findViewById(id);

        String idTextName = getContext().getPackageName() + ":id/" + "year_label_" + String.valueOf(idx + 1);
        int idText = getContext().getResources().getIdentifier(idTextName, "id", getContext().getPackageName());
        TextView textDate = (TextView) rootView.findViewById(idText);
        textDate.setText(String.valueOf(year));

        String idNumName = getContext().getPackageName() + ":id/" + "year_" + String.valueOf(idx + 1) + "_num";
        int idNum = getContext().getResources().getIdentifier(idNumName, "id", getContext().getPackageName());
        TextView textNum = (TextView) rootView.findViewById(idNum);
        AppUtils.styleCalendarDay(getContext(), textNum, textDate, personalNum, null, itemLayout);
    }

    /**
     * A frame is highlighted only when its slot is selectedIndex and its year in the current
     * window equals selectedYear. With baseYear = Y, selectedIndex 3 and selectedYear Y,
     * frame_year_4 is highlighted. After "next", slot 3 holds Y+12, so every frame is cleared.
     */
    private void updateSelectedFrame() {
        for (int i = 1; i < 13; i++) {
            String idName = getContext().getPackageName() + ":id/" + "frame_year_" + String.valueOf(i);
            int id = getContext().getResources().getIdentifier(idName, "id", getContext().getPackageName());
            FrameLayout itemLayout = (FrameLayout) rootView.findViewById(id);
            if (selectedIndex == i - 1 && selectedYear == baseYear - 3 + i - 1) {
                itemLayout.setBackground(getResources().getDrawable(R.drawable.calendar_selected2));
            }
            else {
                itemLayout.setBackgroundResource(0);
            }
        }
    }

    /**
     * Highlights the tapped frame at once. The sheet is rebuilt only when a different year is
     * picked, and it is expanded after 200 ms even when the same year is tapped again.
     */
    private void bindYearClick(final int idx, final int year) {
        String idName = getContext().getPackageName() + ":id/" + "frame_year_" + String.valueOf(idx + 1);
        int id = getContext().getResources().getIdentifier(idName, "id", getContext().getPackageName());
        final FrameLayout itemLayout = (FrameLayout) rootView.findViewById(id);
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearYearFrames();
                itemLayout.setBackground(getResources().getDrawable(R.drawable.calendar_selected2));
                if (selectedYear != year) {
                    selectedYear = year;
                    selectedIndex = idx;
                    showSelectedCycle();
                }
                new android.os.Handler(Looper.getMainLooper()).postDelayed(
                        new Runnable() {
                            public void run() {
                                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        },
                        200);
            }
        });
    }

    private void updateIndicator(int idx, int year) {
        String idName = getContext().getPackageName() + ":id/" + "indicator_year_" + String.valueOf(idx + 1);
        int id = getContext().getResources().getIdentifier(idName, "id", getContext().getPackageName());
        View itemView = rootView.findViewById(id);
        if (currentYear == year) {
            itemView.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE rather than GONE, so the indicator keeps its space and the cells stay
            // aligned.
            itemView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads cycles by selectedIndex, so cycles must hold the helper for every grid slot.
     * populateCycles guarantees this with exactly 12 entries. When selectedYear lies outside the
     * window shown (a recreated view after paging), its helper is built here.
     */
    private void showSelectedCycle() {
        CyclesHelper selected = (CyclesHelper) cycles.get(selectedIndex);
        // On taps, the year and the index come from the same slot, so the cached helper is used. A
        // fresh helper is built only when a restore or paging leaves selectedYear off the current
        // page.
        if (selectedYear != baseYear - 3 + selectedIndex) {
            selected = new CyclesHelper(getContext());
            AppUtils.fillYearCycleNumbers(selected, selectedYear, ProfileManager.getInstance(getContext()).getActiveProfile().getBiorhythm());
        }
        sheetTitle.setText(String.valueOf(selectedYear));
        AppUtils.styleCalendarDay(getContext(), personalNumText, null, selected.getPersonalNum(), personalIcon, personalLayout);
        AppUtils.styleCalendarDay(getContext(), universalNumText, null, selected.getUniversalNum(), universalIcon, universalLayout);
        selected.setColors(colorsText, colorsLayout1, colorsLayout2, colorsLayout3, colorsLayout4, colorsLayout5, colorsLayout6, colorsLayout7, colorsLayout8, colorsLayout9, false);
        selected.setIcons(yearlyIcon1, yearlyIcon2, yearlyIcon3, yearlyIcon4, true, redDot1, redDot2, redDot3, redDot4);
        selected.setYearlyText(longDescriptionText, workText, loveText, healthText, goalsText, gemstoneText);
        // Receives the root view so it can fill views that are not fields of this fragment.
        selected.setCrystals(selected.getPersonalNum(), rootView, null);

    }

    /**
     * Replaces the whole list. Entry i always belongs to year baseYear - 3 + i and grid slot i.
     */
    private void populateCycles() {
        cycles = new ArrayList();

        // The title spans the full window. For example, baseYear = Y gives "Y-3 - Y+8".
        titleText.setText(String.valueOf(baseYear - 3) + " - " + String.valueOf(baseYear + 8)) ;

        for (int i = 0; i < 12; i++) {
            CyclesHelper cyclesHelper = new CyclesHelper(getContext());
            // The birth code (reduced day + month) is read from the active profile on every
            // rebuild, as Daily and Monthly do.
            AppUtils.fillYearCycleNumbers(cyclesHelper, baseYear - 3 + i, ProfileManager.getInstance(getContext()).getActiveProfile().getBiorhythm());
            // Each slot's row, indicator and tap handler are bound as the list is built, so the
            // grid and cycles always match.
            bindYearRow(i, baseYear - 3 + i, cyclesHelper.getPersonalNum());
            updateIndicator(i, baseYear - 3 + i);
            bindYearClick(i, baseYear - 3 + i);
            cycles.add(cyclesHelper);
        }
    }

    /**
     * baseYear == 0 marks the first setup. When the view is recreated while the fields remain,
     * the window and highlight are restored instead of jumping back to the current year.
     */
    private void initYearNavigation(View rootView) {
        prevYearButton = rootView.findViewById(R.id.btn_prev_year);
        nextYearButton = rootView.findViewById(R.id.btn_next_year);
        titleText = (TextView) rootView.findViewById(R.id.txt_title);

        if (baseYear == 0) {
            Calendar calendar = Calendar.getInstance();
            // On the first setup, base, current and selected years all start on the current
            // calendar year. This matches the default selectedIndex of 3.
            baseYear = calendar.get(Calendar.YEAR);
            currentYear = calendar.get(Calendar.YEAR);
            selectedYear = baseYear;
            populateCycles();
        }
        else {
            populateCycles();
            // On a restore, the highlight is reapplied after the rows are rebuilt; the first-setup
            // path does not call this.
            updateSelectedFrame();
        }

        prevYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving by exactly twelve makes pages follow each other without overlap.
                // selectedYear stays the same, so the sheet keeps its year while the grid
                // highlight is cleared on other pages.
                baseYear -= 12;
                updateSelectedFrame();
                populateCycles();
            }
        });

        nextYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseYear += 12;
                updateSelectedFrame();
                populateCycles();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The optional "param1" and "param2" strings are read only when arguments were supplied.
        if (getArguments() != null) {
            argParam1 = getArguments().getString("param1");
            argParam2 = getArguments().getString("param2");
        }
    }

    private String argParam1;
    private String argParam2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_calendar_yearly, container, false);

        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        density = displayMetrics.density;

        bottomSheet = (FrameLayout) rootView.findViewById(R.id.bottom_sheet_yearly);
        calendarView = rootView.findViewById(R.id.yearly_calendar);
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Turning off fit-to-contents enables the half-expanded state. A ratio of 0.0001 places
        // that state almost at the bottom of the screen, and isSheetExpanded counts it as
        // expanded.
        sheetBehavior.setFitToContents(false);
        sheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.cal_bottom_sheet_peek));
        sheetBehavior.setHalfExpandedRatio((float) 0.0001);
        sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // The listener is null after onDetach, so offsets are forwarded only while
                // attached.
                if (slideListener != null) {
                    slideListener.onSheetSlide(slideOffset);
                }
                // The grid fades as the sheet rises. Offset 0 (collapsed) gives alpha 1, 0.25
                // gives 0.75, and 1 (fully expanded) hides the grid.
                calendarView.setAlpha(1 - slideOffset);
            }
        });

        // Must come before bindViews, which needs the cycles built here.
        initYearNavigation(rootView);

        bindViews(rootView);

        return rootView;
    }

    private OnSlideListener slideListener;

    public interface OnSlideListener {
        void onSheetSlide(float offset);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OnSlideListener, or this cast throws ClassCastException
        // when the fragment is attached.
        slideListener = (OnSlideListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        slideListener = null;
    }

    /**
     * Returns the sheet to its peek height.
     */
    public void collapseSheet() {
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * The near-bottom half-expanded state also counts, so a sheet stopped there is still reported
     * as open.
     */
    public boolean isSheetExpanded() {
        return sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED
                || sheetBehavior.getState() == BottomSheetBehavior.STATE_HALF_EXPANDED;
    }
}
