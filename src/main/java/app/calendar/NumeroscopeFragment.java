package app.calendar;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.data.AdManager;
import app.data.Prefs;
import app.data.LocalizedStrings;
import app.data.NumerologyHelper;
import app.data.AppUtils;
import app.data.ProfileManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talvivan.numerologija.R;
import com.talvivan.numerologija.activities.CalendarActivity;
import com.talvivan.numerologija.activities.CrystalActivity;
import com.talvivan.numerologija.activities.MainActivity;
import com.talvivan.numerologija.activities.PurchaseActivity;
import com.talvivan.numerologija.model.CyclesHelper;

import java.io.File;
import java.util.Calendar;

/**
 * Forecast page: the day / month / year selector with its prediction boxes, the daily, monthly
 * and yearly detail sections, the share dialogs and the ad-locked prediction prompt.
 */
public class NumeroscopeFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the setup string. onCreate reads it back into
     * initialSetup, and applyInitialSetup acts on it once the hub has been laid out and its widths
     * are known.
     */
    private static final String INITIAL_SETUP = "INITIAL_SETUP";

    // Provides profile/forecast state for this fragment's prediction/forecast logic.
    private ProfileManager forecastRepository;

    //activity result launchers

    private ActivityResultLauncher crystalsLauncher;

    //startup

    private PredictionSelectionListener listener;
    /**
     * The setup string from the arguments, or null when the fragment was created without them.
     * Only applyInitialSetup reads it, and null falls back to today.
     */
    private String initialSetup;
    /**
     * Frame from fragment_numeroscope that receives the content view once asynchronous inflation
     * finishes.
     */
    private FrameLayout rootLayout;
    /**
     * Root of fragment_numeroscope_content, null until inflation finishes. showUnlockPrompt looks
     * up the prompt views in it, and the crystal setters receive it as their container.
     */
    private View contentView;
    /**
     * True from onCreateView until onInflateFinished has bound the views. While it is true,
     * onStart skips refreshSelection and the jumpTo methods only set their pending flag, because
     * the view fields are still null.
     */
    private boolean contentInflating;
    /**
     * Each pending flag records a jumpTo call that arrived during inflation. onInflateFinished
     * replays day, then month, then year, clearing each flag, so when several were set the year
     * jump decides the final state.
     */
    private boolean pendingDaySelect;
    private boolean pendingMonthSelect;
    private boolean pendingYearSelect;
    /**
     * Set by showUnlockPrompt: true when the ad status is not 1 or no interstitial is loaded,
     * false when the play button is offered.
     */
    private boolean rewardUnavailable;
    /**
     * The slot and section most recently passed to showUnlockPrompt, recorded in both of its
     * branches.
     */
    private int lastVariant;
    private int lastPeriod;
    /**
     * Created in onCreateView. The colors share dialog passes the colors description from
     * numerologyCalculator through its getString2.
     */
    private LocalizedStrings textFormatter;
    private NumerologyHelper numerologyCalculator;
    /**
     * Written by the delayed hide step of animateTransition, just before the old section is set to
     * GONE.
     */
    private float savedScrollY;

    //transtion hub layout
    private boolean interactionEnabled=true;

    /**
     * The three selector headers. Tapping them runs animateToDay, animateToMonth and
     * animateToYear. The day header's width is the base length for every hub line size computed
     * below.
     */
    private TextView upperDayLayout;
    private TextView upperMonthLayout;
    private TextView upperYearLayout;

    /**
     * One line per period column. The selected period's line sits at alpha 1 and the other two at
     * 0.
     */
    private View upperVerticalLine0;
    private View upperVerticalLine1;
    private View upperVerticalLine2;

    /**
     * Each join has two roles: it is the period join when its index equals selectedPeriod and the
     * variant join when it equals selectedVariant. So month with slot 0 lights joins 1 and 0,
     * while month with slot 1 lights only join 1.
     */
    private View upperVerticalLine0Join;
    private View upperVerticalLine1Join;
    private View upperVerticalLine2Join;

    /**
     * Connector drawn between the selected period's column and the selected slot's column. The tap
     * handlers and jump methods set its width, gravity and margins before the alphas change. It
     * stays at alpha 0 when the period and the slot share a column, as with day and slot 0, month
     * and slot 1, or year and slot 2.
     */
    private View upperHorizontalLine;
    /**
     * Centred track, 2 × the day header width + 13 dp wide. Its width gives the connector lengths:
     * half of it for neighbouring columns and all of it for the two outer columns.
     */
    private View upperHorizontalLineBehind;
    /**
     * Indexed by slot, not by period. The selected slot's lower line is at alpha 1 and the others
     * rest at 0.1, the value the fade-outs return them to.
     */
    private View lowerVerticalLine0;//day
    private View lowerVerticalLine1;//month
    private View lowerVerticalLine2;//year

    /**
     * Written by applyTransitionStates, animateTransition and the show layout methods.
     * refreshSelection, the share dialogs and the box tap geometry all read it together with
     * selectedVariant.
     */
    private int selectedPeriod;//0 day 1 month 2 year
    private int selectedVariant;//0,1,2 v1,v2,v3

    //page dimens
    private int screenHeight;
    private int screenWidth;
    /**
     * Pixels per dp, from TypedValue.applyDimension, e.g. 3.0 on a 480 dpi screen. With that
     * value, dpUnit * 2 gives the 6 px line thickness used for the track and the connector.
     */
    private float dpUnit;
    /**
     * Read in findViews from linearRoot's right margin under RTL and its left margin otherwise.
     * Subtracting it from lowerVerticalLine0's on-screen x turns that position into the margin
     * given to the connector.
     */
    private int baseMargin;//the left (or right) margin in order to align hub lines and icons
    private LinearLayout linearRoot;
    private ScrollView scrollView;

    //lower prediction boxes
    private LinearLayout predictionLowerBox1Layout;
    private LinearLayout predictionLowerBox2Layout;
    private LinearLayout predictionLowerBox3Layout;

    /**
     * White layer of each pair, faded in over the plain layer for the selected slot. It carries
     * its own tap handler, like the plain layer.
     */
    private LinearLayout predictionLowerBox1LayoutWhite;
    private LinearLayout predictionLowerBox2LayoutWhite;
    private LinearLayout predictionLowerBox3LayoutWhite;

    /**
     * One detail section per period. The transition code keeps only the selected period's section
     * VISIBLE, and showUnlockPrompt hides all three.
     */
    private LinearLayout dayLayout;
    private LinearLayout monthLayout;
    private LinearLayout yearLayout;

    /**
     * Box labels: weekday names, month names or years, depending on which bind*Forecast method ran
     * last. Each label is written to both layers.
     */
    private TextView predictionLowerBox1Text;
    private TextView predictionLowerBox2Text;
    private TextView predictionLowerBox3Text;

    private TextView predictionLowerBox1TextWhite;
    private TextView predictionLowerBox2TextWhite;
    private TextView predictionLowerBox3TextWhite;

    /**
     * Personal number per slot, taken from the active profile's cycles.
     */
    private TextView predictionLowerBox1Number;
    private TextView predictionLowerBox2Number;
    private TextView predictionLowerBox3Number;

    /**
     * Universal number per slot, taken from the profile manager itself rather than from the active
     * profile.
     */
    private TextView predictionLowerBox1NumberUniversal;
    private TextView predictionLowerBox2NumberUniversal;
    private TextView predictionLowerBox3NumberUniversal;

    private TextView predictionLowerBox1NumberWhite;
    private TextView predictionLowerBox2NumberWhite;
    private TextView predictionLowerBox3NumberWhite;

    private TextView predictionLowerBox1NumberUniversalWhite;
    private TextView predictionLowerBox2NumberUniversalWhite;
    private TextView predictionLowerBox3NumberUniversalWhite;

    /**
     * Detail texts filled by the cycle helpers: setDailyText for the day, setMonthlyTexts for the
     * month, and setYearlyText for the year together with yearGemstoneText.
     */
    private TextView dayLayoutLongDescription;
    private TextView monthLayoutLongDescription;
    private TextView monthLayoutWork;
    private TextView monthLayoutLove;
    private TextView monthLayoutHealth;
    private TextView yearLayoutLongDescription;
    private TextView yearLayoutWork;
    private TextView yearLayoutLove;
    private TextView yearLayoutHealth;
    private TextView yearLayoutGoals;

    /**
     * Icon rows passed to CyclesHelper.setIcons together with four dot views each. The daily row
     * uses the redInfoCircleIcon views as its dots, and the other rows use the redDot views.
     */
    private ImageView dailyPredictionIcon1;
    private ImageView dailyPredictionIcon2;
    private ImageView dailyPredictionIcon3;
    private ImageView dailyPredictionIcon4;

    private ImageView monthlyPredictionIcon1;
    private ImageView monthlyPredictionIcon2;
    private ImageView monthlyPredictionIcon3;
    private ImageView monthlyPredictionIcon4;

    private ImageView yearlyPredictionIcon1;
    private ImageView yearlyPredictionIcon2;
    private ImageView yearlyPredictionIcon3;
    private ImageView yearlyPredictionIcon4;

    //colors numbers
    private LinearLayout colorsNumber1;
    private LinearLayout colorsNumber2;
    private LinearLayout colorsNumber3;
    private LinearLayout colorsNumber4;
    private LinearLayout colorsNumber5;
    private LinearLayout colorsNumber6;
    private LinearLayout colorsNumber7;
    private LinearLayout colorsNumber8;
    private LinearLayout colorsNumber9;
    private TextView dayPredictionColorsText;
    private LinearLayout yearColorsNumber1;
    private LinearLayout yearColorsNumber2;
    private LinearLayout yearColorsNumber3;
    private LinearLayout yearColorsNumber4;
    private LinearLayout yearColorsNumber5;
    private LinearLayout yearColorsNumber6;
    private LinearLayout yearColorsNumber7;
    private LinearLayout yearColorsNumber8;
    private LinearLayout yearColorsNumber9;
    private TextView yearPredictionColorsText;
    /**
     * Passed last to setYearlyText, after the four year text views.
     */
    private TextView yearGemstoneText;

    //info button
    private View infoButton;
    /**
     * Red badge on the info button. It starts hidden once isForecastInfoShown is true, and it is
     * hidden again each time the info dialog opens.
     */
    private View redInfoCircle;
    /**
     * Dot views for the four daily icons, passed to setIcons in bindDailyCycle.
     */
    private View redInfoCircleIcon1;
    private View redInfoCircleIcon2;
    private View redInfoCircleIcon3;
    private View redInfoCircleIcon4;

    //red dots monthly and yearly
    private View redDotMonthly1;
    private View redDotMonthly2;
    private View redDotMonthly3;
    private View redDotMonthly4;
    private View redDotYearly1;
    private View redDotYearly2;
    private View redDotYearly3;
    private View redDotYearly4;

    //share forecasts
    private View shareDayForecast;
    /**
     * Opens the colours share dialog that findViews builds.
     */
    private View shareColorsDay;

    //scroll top
    private View scrollToTop;
    /**
     * True while the scroll-to-top button is faded in. It flips as the scroll offset crosses 550
     * dp.
     */
    private boolean scrollTopShown;
    /**
     * True for the 400 ms a fade runs. While it is set, neither a show nor a hide may start, so
     * scrolling quickly back and forth never runs two alpha animators on the button at once.
     */
    private boolean scrollTopAnimating;

    /**
     * Container of the unlock prompt. isPredictionUnlocked and hideAdLayout set it GONE, and
     * showUnlockPrompt sets it VISIBLE.
     */
    private LinearLayout adLayout;

    //personal day info tooltip
    private View personalDayInfoLayout;
    /**
     * Close control of the personal day tooltip. Its listener is set only when the tooltip is
     * shown and cleared to null otherwise; the sequence tooltip below follows the same rule.
     */
    private View personalDayInfoClose;

    //sequence info tooltip
    private View sequenceInfoLayout;
    private View sequenceInfoClose;

    //daily crystal section visibility
    private View dailyCrystalSection;
    /**
     * The three views of the daily crystal block, always switched together by
     * setCrystalSectionVisible.
     */
    private View gemstoneTextView;
    private View dailyCrystalLayout;

    //explore dates links
    private View exploreDatesDaily;
    /**
     * Calendar links per section and their lock icons, configured again by setCalendarLink each
     * time a section is bound.
     */
    private View exploreDatesMonthly;
    private View exploreDatesYearly;
    private View calendarLockDaily;
    private View calendarLockMonthly;
    private View calendarLockYearly;

    //notification permission banners
    private View notificationsRequestDaily;
    /**
     * Notification banners per section, each one bound by bindNotificationBanner.
     */
    private View notificationsRequestMonthly;
    private View notificationsRequestYearly;

    /**
     * Used by the framework when it recreates the fragment. Arguments therefore have to travel
     * through the Bundle set in newInstance, never through constructor parameters.
     */
    public NumeroscopeFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the setup string under INITIAL_SETUP. The values applyInitialSetup recognises are
     * PREDICTION_TODAY, PREDICTION_DAY_PLUS_1, PREDICTION_MONTH_PLUS_1 and PREDICTION_YEAR_PLUS_1;
     * anything else, including null, ends on today.
     */
    public static NumeroscopeFragment newInstance(String initialSetup) {
        NumeroscopeFragment fragment = new NumeroscopeFragment();
        Bundle args = new Bundle();
        args.putSerializable(INITIAL_SETUP, initialSetup);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows or hides the crystal block as one unit. bindDailyCycle passes true only for a basic
     * language, where setDailyCrystals then fills the block.
     */
    private void setCrystalSectionVisible(boolean visible) {
        if (visible) {
            dailyCrystalLayout.setVisibility(View.VISIBLE);
            gemstoneTextView.setVisibility(View.VISIBLE);
            dailyCrystalSection.setVisibility(View.VISIBLE);
        } else {
            dailyCrystalLayout.setVisibility(View.GONE);
            gemstoneTextView.setVisibility(View.GONE);
            dailyCrystalSection.setVisibility(View.GONE);
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden lock icon takes no space next to its link.
     */
    private void setVisibleOrGone(boolean visible, View v) {
        if (visible) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides a calendar link. Subscribers open the calendar directly, with lockIcon
     * hidden. Everyone else sees the lock and is sent to the pro offer. When the link is hidden,
     * only link changes.
     */
    private void setCalendarLink(boolean visible, View link, View lockIcon) {
        if (visible) {
            link.setVisibility(View.VISIBLE);
            // The subscription is checked each time a section is bound, and the click listener is
            // replaced to match. A purchase therefore changes the link's behaviour on the next
            // bind.
            if (Prefs.isProSubscribed(getContext())) {
                setVisibleOrGone(false, lockIcon);
                link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getContext(), CalendarActivity.class));
                    }
                });
            } else {
                setVisibleOrGone(true, lockIcon);
                link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag passed here comes back as activity_request in the
                        // crystalsLauncher callback, which opens CalendarActivity on RESULT_OK.
                        // onCreate registers that launcher only for a basic language without a
                        // subscription, which is the case this branch serves.
                        AppUtils.showPopup(getActivity(), 101, "calendar_homepage_request", crystalsLauncher);
                    }
                });
            }
        } else {
            link.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true if this prediction slot can be shown (and hides the ad layout then),
     * false if it is still locked behind an ad.
     */
    private boolean isPredictionUnlocked(int periodIndex, int variantIndex) {
        //do not ask for watching ad if user has IAP
        if (Prefs.isProSubscribed(getContext())) return true;
        // An ads-removed count of exactly 1 unlocks every slot. Any other count falls through to
        // the per-period checks.
        if (Prefs.getAdsRemovedCount(getContext()) == 1) return true;
        // periodIndex 0 selects day and 1 selects month. Every other value, not only 2, takes the
        // year branch at the end.
        if (periodIndex == 0) {//day layout
            // This one preference unlocks both day slots at once; the per-slot checks below run
            // only without it.
            if (Prefs.isDayForecastUnlocked(getContext())) {
                adLayout.setVisibility(View.GONE);
                return true;
            } else if (variantIndex == 1) {
                //day1 is free from 22:00 on
                if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 22) {
                    adLayout.setVisibility(View.GONE);
                    return true;
                } else {
                    // A fresh helper is created on each call and supplies the current stamp for
                    // the slot.
                    NumerologyHelper nLogic = new NumerologyHelper(getContext());
                    String currentVariant1Timestamp = nLogic.getDayVariant1Stamp();
                    // The slot counts as unlocked when either getFallbackLabel() or getSubtitle()
                    // of the active profile equals the stamp exactly. If neither matches, the ad
                    // layout is left as it is, and the false result sends the caller to
                    // showUnlockPrompt.
                    if (forecastRepository.getActiveProfile().getFallbackLabel().equals(currentVariant1Timestamp) || forecastRepository.getActiveProfile().getSubtitle().equals(currentVariant1Timestamp)) {
                        adLayout.setVisibility(View.GONE);
                        return true;
                    } else {
                        return false;
                    }
                }
            } else if (variantIndex == 2) {//day2
                //check if day2 prediction is unlocked
                NumerologyHelper nLogic = new NumerologyHelper(getContext());
                String currentVariant2Timestamp = nLogic.getDayVariant2Stamp();
                // The same two-field match as slot 1, against the slot 2 stamp, with no
                // time-of-day exemption.
                if (forecastRepository.getActiveProfile().getFallbackLabel().equals(currentVariant2Timestamp) || forecastRepository.getActiveProfile().getSubtitle().equals(currentVariant2Timestamp)) {
                    adLayout.setVisibility(View.GONE);
                    return true;
                } else {
                    return false;
                }
            }
        } else if (periodIndex == 1) {//month layout
            if (variantIndex == 1) {
                //month1 is free from the 25th on
                if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) >= 25) {
                    adLayout.setVisibility(View.GONE);
                    return true;
                } else {
                    NumerologyHelper nLogic = new NumerologyHelper(getContext());
                    // Every month and year slot compares getDateStamp against its own profile
                    // field: getSummaryText for month slot 1, getNoteText for month slot 2,
                    // getExtraText for year slot 1 and getTailText for year slot 2.
                    String currentVariant1Timestamp = nLogic.getDateStamp();
                    if (forecastRepository.getActiveProfile().getSummaryText().equals(currentVariant1Timestamp)) {
                        adLayout.setVisibility(View.GONE);
                        return true;
                    } else {
                        return false;
                    }
                }
            } else if (variantIndex == 2) {//mo2
                //check if month2 prediction is unlocked
                NumerologyHelper nLogic = new NumerologyHelper(getContext());
                String currentVariant2Timestamp = nLogic.getDateStamp();
                if (forecastRepository.getActiveProfile().getNoteText().equals(currentVariant2Timestamp)) {
                    adLayout.setVisibility(View.GONE);
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            //year layout
            if (variantIndex == 1) {//year1
                //year1 is free in December
                if (Calendar.getInstance().get(Calendar.MONTH) >= 11) {
                    // Calendar.MONTH counts from 0, so the test >= 11 above is true only in
                    // December.
                    adLayout.setVisibility(View.GONE);
                    return true;
                } else {
                    NumerologyHelper nLogic = new NumerologyHelper(getContext());
                    String currentVariant1Timestamp = nLogic.getDateStamp();
                    if (forecastRepository.getActiveProfile().getExtraText().equals(currentVariant1Timestamp)) {
                        adLayout.setVisibility(View.GONE);
                        return true;
                    } else {
                        return false;
                    }
                }
            } else if (variantIndex == 2) {//yr2
                //check if year2 prediction is unlocked
                NumerologyHelper nLogic = new NumerologyHelper(getContext());
                String currentVariant2Timestamp = nLogic.getDateStamp();
                if (forecastRepository.getActiveProfile().getTailText().equals(currentVariant2Timestamp)) {
                    adLayout.setVisibility(View.GONE);
                    return true;
                } else {
                    return false;
                }
            }
        }
        // Reached for slot 0 of every period and for any slot other than 1 or 2. Those slots are
        // always shown, so the ad layout is hidden here.
        adLayout.setVisibility(View.GONE);
        return true;
    }

    /**
     * Sends the image through a chooser. FLAG_GRANT_READ_URI_PERMISSION lets the chosen app open
     * the FileProvider content URI, which it could not read without that grant.
     */
    private void sharePhoto(Uri uri) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setType("image/jpeg");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getResources().getText(R.string.share_intent_chooser)));
    }

    private void hideAdLayout() {
        adLayout.setVisibility(View.GONE);
    }

    /**
     * Runs once, from the global layout listener in findViews, so the header widths that the show
     * methods measure are already known.
     */
    private void applyInitialSetup(String setup) {
        if (setup != null) {
            if (setup.equals("PREDICTION_TODAY")) {
                showTodayLayout();
            } else if (setup.equals("PREDICTION_DAY_PLUS_1")) {
                //the next day is shown from 22:00 on
                if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 22) {
                    // Before 22:00 a day+1 request falls back to today: at 21:59 it shows today,
                    // and at 22:00 it shows tomorrow.
                    showTodayLayout();
                } else {
                    showDayPlusOneLayout();
                }
            } else if (setup.equals("PREDICTION_MONTH_PLUS_1")) {
                //show next month
                showMonthPlusOneLayout();
            } else if (setup.equals("PREDICTION_YEAR_PLUS_1")) {
                //show next year
                showYearPlusOneLayout();
            } else {
                // Unknown setup strings fall back to today, as null does below.
                showTodayLayout();
            }
        } else {
            showTodayLayout();
        }
    }

    /**
     * Only sizes the track and resets the selection to day slot 0; it changes no alphas and no
     * sections. With a 120 px header and dpUnit 3 the track is 2 × 120 + 39 = 279 px wide and 6 px
     * tall. A zero width means layout has not run yet, and then nothing changes at all.
     */
    private void showTodayLayout() {
        if (upperDayLayout.getWidth() != 0) {
            FrameLayout.LayoutParams trackParams = new FrameLayout.LayoutParams((int) (2 * upperDayLayout.getWidth() + dpUnit * 13), (int) (dpUnit * 2));
            trackParams.gravity = Gravity.CENTER_HORIZONTAL;
            trackParams.setMargins(0, 0, 0, 0);
            upperHorizontalLineBehind.setLayoutParams(trackParams);
            selectedPeriod = 0;
            selectedVariant = 0;
        }
    }

    /**
     * Sets the day slot 1 end state without animation, the same lines applyTransitionStates would
     * light, and then binds tomorrow's cycle directly.
     */
    private void showDayPlusOneLayout() {
        // Day slot 1 state: the day column and its join are lit, the left lower line is dimmed,
        // the connector, the middle lower line and join 1 are lit, and box 2 switches to its White
        // layer.
        upperVerticalLine0.setAlpha(1);
        upperVerticalLine0Join.setAlpha(1);
        lowerVerticalLine0.setAlpha(0.1f);

        upperHorizontalLine.setAlpha(1);
        lowerVerticalLine1.setAlpha(1);
        upperVerticalLine1Join.setAlpha(1);

        predictionLowerBox1Layout.setAlpha(1);
        predictionLowerBox1LayoutWhite.setAlpha(0);
        predictionLowerBox2Layout.setAlpha(0);
        predictionLowerBox2LayoutWhite.setAlpha(1);

        // Resizes the track the same way showTodayLayout does, because this method is also reached
        // from the initial setup.
        FrameLayout.LayoutParams trackParams = new FrameLayout.LayoutParams((int) (2 * upperDayLayout.getWidth() + dpUnit * 13), (int) (dpUnit * 2));
        trackParams.gravity = Gravity.CENTER_HORIZONTAL;
        trackParams.setMargins(0, 0, 0, 0);
        upperHorizontalLineBehind.setLayoutParams(trackParams);

        // The connector is half the track wide and starts at lowerVerticalLine0's on-screen x
        // minus baseMargin. With x = 60 and baseMargin = 20 its left margin is 40 px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(trackParams.width / 2, (int) (dpUnit * 2));
        params.gravity = Gravity.START;
        int[] location = new int[2];
        lowerVerticalLine0.getLocationOnScreen(location);
        params.setMargins(location[0] - baseMargin, 0, 0, 0);
        upperHorizontalLine.setLayoutParams(params);
        selectedPeriod = 0;
        selectedVariant = 1;
        // Tomorrow's number and cycles come from the active profile's personal cycles.
        bindDailyCycle(forecastRepository.getActiveProfile().getPersonalCycles().getTomorrowNumber(), forecastRepository.getActiveProfile().getPersonalCycles().getTomorrowCycles());
    }

    /**
     * Month slot 1 shares the middle column with the month period, so no connector is placed. The
     * month section replaces the day section, and bindMonthForecast relabels the boxes before next
     * month's cycle is bound.
     */
    private void showMonthPlusOneLayout() {
        upperVerticalLine0.setAlpha(0);
        upperVerticalLine0Join.setAlpha(0);
        lowerVerticalLine0.setAlpha(0.1f);

        upperVerticalLine1.setAlpha(1);
        upperVerticalLine1Join.setAlpha(1);
        lowerVerticalLine1.setAlpha(1);

        predictionLowerBox1Layout.setAlpha(1);
        predictionLowerBox1LayoutWhite.setAlpha(0);
        predictionLowerBox2Layout.setAlpha(0);
        predictionLowerBox2LayoutWhite.setAlpha(1);

        FrameLayout.LayoutParams trackParams = new FrameLayout.LayoutParams((int) (2 * upperDayLayout.getWidth() + dpUnit * 13), (int) (dpUnit * 2));
        trackParams.gravity = Gravity.CENTER_HORIZONTAL;
        trackParams.setMargins(0, 0, 0, 0);
        upperHorizontalLineBehind.setLayoutParams(trackParams);

        selectedPeriod = 1;
        selectedVariant = 1;
        // The sections are switched directly here, with no fade.
        dayLayout.setVisibility(View.GONE);
        monthLayout.setVisibility(View.VISIBLE);
        bindMonthForecast();
        showMonthlyCycle(forecastRepository.getActiveProfile().getPersonalCycles().getNextMonthCycles());
    }

    /**
     * Year slot 1 needs a connector from the year column to the middle one. The half-width line
     * therefore uses END gravity and a right margin, computed from lowerVerticalLine0 the same way
     * the day+1 layout computes its left margin.
     */
    private void showYearPlusOneLayout() {
        upperVerticalLine0.setAlpha(0);
        upperVerticalLine0Join.setAlpha(0);
        lowerVerticalLine0.setAlpha(0.1f);

        upperVerticalLine2.setAlpha(1);
        upperVerticalLine2Join.setAlpha(1);

        lowerVerticalLine1.setAlpha(1);
        upperVerticalLine1Join.setAlpha(1);

        upperHorizontalLine.setAlpha(1);

        predictionLowerBox1Layout.setAlpha(1);
        predictionLowerBox1LayoutWhite.setAlpha(0);
        predictionLowerBox2Layout.setAlpha(0);
        predictionLowerBox2LayoutWhite.setAlpha(1);

        FrameLayout.LayoutParams trackParams = new FrameLayout.LayoutParams((int) (2 * upperDayLayout.getWidth() + dpUnit * 13), (int) (dpUnit * 2));
        trackParams.gravity = Gravity.CENTER_HORIZONTAL;
        trackParams.setMargins(0, 0, 0, 0);
        upperHorizontalLineBehind.setLayoutParams(trackParams);
        // Half the track wide and ending at the year column: with x = 60 and baseMargin = 20 the
        // right margin is 40 px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(trackParams.width / 2, (int) (dpUnit * 2));
        params.gravity = Gravity.END;
        int[] location = new int[2];
        lowerVerticalLine0.getLocationOnScreen(location);
        params.setMargins(0, 0, location[0] - baseMargin, 0);
        upperHorizontalLine.setLayoutParams(params);
        selectedPeriod = 2;
        selectedVariant = 1;
        dayLayout.setVisibility(View.GONE);
        yearLayout.setVisibility(View.VISIBLE);
        bindYearForecast();
        showYearlyCycle(forecastRepository.getActiveProfile().getPersonalCycles().getNextYearCycles());
    }

    /**
     * Non-animated counterpart of animateTransition, used by the jumpTo methods. It resets the old
     * pair's hub lines, section and box, then lights the new ones and writes selectedPeriod and
     * selectedVariant. For example, going from day slot 1 to year slot 0 hides upperVerticalLine0,
     * its join, the connector and join 1, and dims lowerVerticalLine1; it then lights
     * upperVerticalLine2, join 2, the connector, lowerVerticalLine0 and join 0. The connector's
     * geometry is left to the caller.
     */
    private void applyTransitionStates(int oldPeriod, int oldVariant, int newPeriod, int newVariant) {
        //previous period positions
        if (oldPeriod == 0) {
            // Old day selection: the period line and its join go to 0 and the lower line to 0.1.
            // Slots 1 and 2 also clear the connector and their variant join.
            if (oldVariant == 0) {
                upperVerticalLine0.setAlpha(0);
                upperVerticalLine0Join.setAlpha(0);
                lowerVerticalLine0.setAlpha(0.1f);
            } else if (oldVariant == 1) {
                upperVerticalLine0.setAlpha(0);
                upperVerticalLine0Join.setAlpha(0);
                upperHorizontalLine.setAlpha(0);

                upperVerticalLine1Join.setAlpha(0);
                lowerVerticalLine1.setAlpha(0.1f);
            } else {
                upperVerticalLine0.setAlpha(0);
                upperVerticalLine0Join.setAlpha(0);
                upperHorizontalLine.setAlpha(0);

                upperVerticalLine2Join.setAlpha(0);
                lowerVerticalLine2.setAlpha(0.1f);
            }
        } else if (oldPeriod == 1) {
            // Old month selection: slot 1 sits straight under the month column, so only that
            // branch leaves the connector and the second join alone.
            if (oldVariant == 0) {
                upperVerticalLine1.setAlpha(0);
                upperVerticalLine1Join.setAlpha(0);
                lowerVerticalLine0.setAlpha(0.1f);

                upperVerticalLine0Join.setAlpha(0);
                upperHorizontalLine.setAlpha(0);
            } else if (oldVariant == 1) {
                upperVerticalLine1.setAlpha(0);
                upperVerticalLine1Join.setAlpha(0);

                lowerVerticalLine1.setAlpha(0.1f);
            } else {
                upperVerticalLine1.setAlpha(0);
                upperVerticalLine1Join.setAlpha(0);
                upperVerticalLine2Join.setAlpha(0);

                lowerVerticalLine2.setAlpha(0.1f);

                upperHorizontalLine.setAlpha(0);
            }
        } else {
            //2
            if (oldVariant == 0) {
                // Old year selection mirrors the month case, with slot 2 as the straight one.
                upperVerticalLine2.setAlpha(0);
                upperVerticalLine2Join.setAlpha(0);
                lowerVerticalLine0.setAlpha(0.1f);

                upperVerticalLine0Join.setAlpha(0);
                upperHorizontalLine.setAlpha(0);
            } else if (oldVariant == 1) {
                upperVerticalLine2.setAlpha(0);
                upperVerticalLine2Join.setAlpha(0);
                lowerVerticalLine1.setAlpha(0.1f);

                upperVerticalLine1Join.setAlpha(0);
                upperHorizontalLine.setAlpha(0);
            } else {
                upperVerticalLine2.setAlpha(0);
                upperVerticalLine2Join.setAlpha(0);
                lowerVerticalLine2.setAlpha(0.1f);
            }
        }
        // Only the old section is hidden here; the new one is shown at the end, after the boxes
        // swap.
        if (oldPeriod == 0) {
            dayLayout.setVisibility(View.GONE);
        } else if (oldPeriod == 1) {
            monthLayout.setVisibility(View.GONE);
        } else {
            yearLayout.setVisibility(View.GONE);
        }
        // Returns the old box to its plain layer before the new box's White layer is raised below.
        if (oldVariant == 0) {
            predictionLowerBox1LayoutWhite.setAlpha(0);
            predictionLowerBox1Layout.setAlpha(1);
        } else if (oldVariant == 1) {
            predictionLowerBox2LayoutWhite.setAlpha(0);
            predictionLowerBox2Layout.setAlpha(1);
        } else {
            predictionLowerBox3LayoutWhite.setAlpha(0);
            predictionLowerBox3Layout.setAlpha(1);
        }
        //new period state
        if (newPeriod == 0) {
            //day
            if (newVariant == 0) {
                //day0
                upperVerticalLine0.setAlpha(1);
                upperVerticalLine0Join.setAlpha(1);
                // Day slot 0 lights only the left column, with no connector and no second join.
                lowerVerticalLine0.setAlpha(1);

                selectedPeriod = 0;
                selectedVariant = 0;

            } else if (newVariant == 1) {
                //day1

                upperVerticalLine0.setAlpha(1);
                upperVerticalLine0Join.setAlpha(1);
                upperHorizontalLine.setAlpha(1);
                lowerVerticalLine1.setAlpha(1);
                upperVerticalLine1Join.setAlpha(1);

                selectedPeriod = 0;
                selectedVariant = 1;

            } else {
                //day2

                upperVerticalLine0.setAlpha(1);
                upperVerticalLine0Join.setAlpha(1);
                upperHorizontalLine.setAlpha(1);
                lowerVerticalLine2.setAlpha(1);
                lowerVerticalLine2.setAlpha(1);
                upperVerticalLine2Join.setAlpha(1);

                selectedPeriod = 0;
                selectedVariant = 2;
            }

        } else if (newPeriod == 1) {
            //month
            if (newVariant == 0) {
                //m0

                upperVerticalLine1.setAlpha(1);
                upperVerticalLine1Join.setAlpha(1);
                upperHorizontalLine.setAlpha(1);
                lowerVerticalLine0.setAlpha(1);
                upperVerticalLine0Join.setAlpha(1);

                selectedPeriod = 1;
                selectedVariant = 0;
            } else if (newVariant == 1) {
                //mo1

                upperVerticalLine1.setAlpha(1);
                upperVerticalLine1Join.setAlpha(1);
                lowerVerticalLine1.setAlpha(1);

                selectedPeriod = 1;
                selectedVariant = 1;

            } else {
                //mo2

                upperVerticalLine1.setAlpha(1);
                upperVerticalLine1Join.setAlpha(1);
                upperHorizontalLine.setAlpha(1);
                lowerVerticalLine2.setAlpha(1);

                upperVerticalLine2Join.setAlpha(1);

                selectedPeriod = 1;
                selectedVariant = 2;
            }
        } else {

            //year
            if (newVariant == 0) {
                //y0

                upperVerticalLine2.setAlpha(1);
                upperVerticalLine2Join.setAlpha(1);
                upperHorizontalLine.setAlpha(1);
                lowerVerticalLine0.setAlpha(1);
                upperVerticalLine0Join.setAlpha(1);

                selectedPeriod = 2;
                selectedVariant = 0;
            } else if (newVariant == 1) {
                //y1

                upperVerticalLine2.setAlpha(1);
                upperVerticalLine2Join.setAlpha(1);
                upperHorizontalLine.setAlpha(1);

                lowerVerticalLine1.setAlpha(1);
                upperVerticalLine1Join.setAlpha(1);

                selectedPeriod = 2;
                selectedVariant = 1;
            } else {
                //y2

                upperVerticalLine2.setAlpha(1);
                upperVerticalLine2Join.setAlpha(1);
                lowerVerticalLine2.setAlpha(1);

                selectedPeriod = 2;
                selectedVariant = 2;
            }


        }
        // Raises the new slot's White layer over its plain layer, the mirror image of the reset
        // above.
        if (newVariant == 0) {
            predictionLowerBox1LayoutWhite.setAlpha(1);
            predictionLowerBox1Layout.setAlpha(0);
        } else if (newVariant == 1) {
            predictionLowerBox2LayoutWhite.setAlpha(1);
            predictionLowerBox2Layout.setAlpha(0);
        } else {
            predictionLowerBox3LayoutWhite.setAlpha(1);
            predictionLowerBox3Layout.setAlpha(0);
        }
        // Alpha is set back to 1 because animateTransition leaves a section it faded out at alpha
        // 0, and making it VISIBLE alone would keep it transparent.
        if (newPeriod == 0) {
            dayLayout.setVisibility(View.VISIBLE);
            dayLayout.setAlpha(1);
        } else if (newPeriod == 1) {
            monthLayout.setVisibility(View.VISIBLE);
            monthLayout.setAlpha(1);
        } else {
            yearLayout.setVisibility(View.VISIBLE);
            yearLayout.setAlpha(1);
        }
    }

    /**
     * Writes every label and number twice, once to each layer of the box pairs, so the cross-fade
     * between plain and White never shows stale text. Personal numbers come from the profile's
     * forecast and universal numbers from the profile manager itself.
     */
    private void bindDayForecast() {
        // Weekday indices come from the profile's cycles and are turned into names by
        // AppUtils.getWeekdayName with the current context.
        predictionLowerBox1Text.setText(AppUtils.getWeekdayName(forecastRepository.getActiveProfile().getPersonalCycles().getWeekday(), getContext()));
        predictionLowerBox2Text.setText(AppUtils.getWeekdayName(forecastRepository.getActiveProfile().getPersonalCycles().getTomorrowWeekday(), getContext()));
        predictionLowerBox3Text.setText(AppUtils.getWeekdayName(forecastRepository.getActiveProfile().getPersonalCycles().getDayAfterTomorrowWeekday(), getContext()));

        predictionLowerBox1TextWhite.setText(AppUtils.getWeekdayName(forecastRepository.getActiveProfile().getPersonalCycles().getWeekday(), getContext()));
        predictionLowerBox2TextWhite.setText(AppUtils.getWeekdayName(forecastRepository.getActiveProfile().getPersonalCycles().getTomorrowWeekday(), getContext()));
        predictionLowerBox3TextWhite.setText(AppUtils.getWeekdayName(forecastRepository.getActiveProfile().getPersonalCycles().getDayAfterTomorrowWeekday(), getContext()));

        predictionLowerBox1Number.setText(Integer.toString(forecastRepository.getActiveProfile().getPersonalCycles().getTodayPersonal()));
        predictionLowerBox2Number.setText(Integer.toString(forecastRepository.getActiveProfile().getPersonalCycles().getTomorrowPersonal()));
        predictionLowerBox3Number.setText(Integer.toString(forecastRepository.getActiveProfile().getPersonalCycles().getDayAfterTomorrowPersonal()));

        predictionLowerBox1NumberUniversal.setText(Integer.toString(forecastRepository.getDayNumber()));
        predictionLowerBox2NumberUniversal.setText(Integer.toString(forecastRepository.getTomorrowNumber()));
        predictionLowerBox3NumberUniversal.setText(Integer.toString(forecastRepository.getDayAfterTomorrowNumber()));

        predictionLowerBox1NumberWhite.setText(Integer.toString(forecastRepository.getActiveProfile().getPersonalCycles().getTodayPersonal()));
        predictionLowerBox2NumberWhite.setText(Integer.toString(forecastRepository.getActiveProfile().getPersonalCycles().getTomorrowPersonal()));
        predictionLowerBox3NumberWhite.setText(Integer.toString(forecastRepository.getActiveProfile().getPersonalCycles().getDayAfterTomorrowPersonal()));

        predictionLowerBox1NumberUniversalWhite.setText(Integer.toString(forecastRepository.getDayNumber()));
        predictionLowerBox2NumberUniversalWhite.setText(Integer.toString(forecastRepository.getTomorrowNumber()));
        predictionLowerBox3NumberUniversalWhite.setText(Integer.toString(forecastRepository.getDayAfterTomorrowNumber()));
    }

    /**
     * Same two-layer pattern as bindDayForecast, with month names. The jump and show methods call
     * it before binding a month cycle, so the box labels match the section below.
     */
    private void bindMonthForecast() {
        predictionLowerBox1Text.setText(AppUtils.getMonthName(forecastRepository.getActiveProfile().getPersonalCycles().getMonthIndex(), getContext()));
        predictionLowerBox2Text.setText(AppUtils.getMonthName(forecastRepository.getActiveProfile().getPersonalCycles().getNextMonthIndex(), getContext()));
        predictionLowerBox3Text.setText(AppUtils.getMonthName(forecastRepository.getActiveProfile().getPersonalCycles().getMonthAfterNextIndex(), getContext()));

        predictionLowerBox1TextWhite.setText(AppUtils.getMonthName(forecastRepository.getActiveProfile().getPersonalCycles().getMonthIndex(), getContext()));
        predictionLowerBox2TextWhite.setText(AppUtils.getMonthName(forecastRepository.getActiveProfile().getPersonalCycles().getNextMonthIndex(), getContext()));
        predictionLowerBox3TextWhite.setText(AppUtils.getMonthName(forecastRepository.getActiveProfile().getPersonalCycles().getMonthAfterNextIndex(), getContext()));

        predictionLowerBox1Number.setText(Integer.toString(forecastRepository.getActiveProfile().getPersonalCycles().getMonthPersonal()));
        predictionLowerBox2Number.setText(Integer.toString(forecastRepository.getActiveProfile().getPersonalCycles().getNextMonthPersonal()));
        predictionLowerBox3Number.setText(Integer.toString(forecastRepository.getActiveProfile().getPersonalCycles().getMonthAfterNextPersonal()));

        predictionLowerBox1NumberWhite.setText(Integer.toString(forecastRepository.getActiveProfile().getPersonalCycles().getMonthPersonal()));
        predictionLowerBox2NumberWhite.setText(Integer.toString(forecastRepository.getActiveProfile().getPersonalCycles().getNextMonthPersonal()));
        predictionLowerBox3NumberWhite.setText(Integer.toString(forecastRepository.getActiveProfile().getPersonalCycles().getMonthAfterNextPersonal()));

        predictionLowerBox1NumberUniversal.setText(Integer.toString(forecastRepository.getMonthNumber()));
        predictionLowerBox2NumberUniversal.setText(Integer.toString(forecastRepository.getNextMonthNumber()));
        predictionLowerBox3NumberUniversal.setText(Integer.toString(forecastRepository.getMonthAfterNextNumber()));

        predictionLowerBox1NumberUniversalWhite.setText(Integer.toString(forecastRepository.getMonthNumber()));
        predictionLowerBox2NumberUniversalWhite.setText(Integer.toString(forecastRepository.getNextMonthNumber()));
        predictionLowerBox3NumberUniversalWhite.setText(Integer.toString(forecastRepository.getMonthAfterNextNumber()));
    }

    /**
     * Year labels are the numbers themselves, written with Integer.toString instead of a name
     * lookup.
     */
    private void bindYearForecast() {
        predictionLowerBox1Text.setText(Integer.toString(forecastRepository.getActiveProfile().getPersonalCycles().getYear()));
        predictionLowerBox2Text.setText(Integer.toString(forecastRepository.getActiveProfile().getPersonalCycles().getNextYear()));
        predictionLowerBox3Text.setText(Integer.toString(forecastRepository.getActiveProfile().getPersonalCycles().getYearAfterNext()));

        predictionLowerBox1TextWhite.setText(Integer.toString(forecastRepository.getActiveProfile().getPersonalCycles().getYear()));
        predictionLowerBox2TextWhite.setText(Integer.toString(forecastRepository.getActiveProfile().getPersonalCycles().getNextYear()));
        predictionLowerBox3TextWhite.setText(Integer.toString(forecastRepository.getActiveProfile().getPersonalCycles().getYearAfterNext()));

        predictionLowerBox1Number.setText(Integer.toString(forecastRepository.getActiveProfile().getPersonalCycles().getYearPersonal()));
        predictionLowerBox2Number.setText(Integer.toString(forecastRepository.getActiveProfile().getPersonalCycles().getNextYearPersonal()));
        predictionLowerBox3Number.setText(Integer.toString(forecastRepository.getActiveProfile().getPersonalCycles().getYearAfterNextPersonal()));

        predictionLowerBox1NumberWhite.setText(Integer.toString(forecastRepository.getActiveProfile().getPersonalCycles().getYearPersonal()));
        predictionLowerBox2NumberWhite.setText(Integer.toString(forecastRepository.getActiveProfile().getPersonalCycles().getNextYearPersonal()));
        predictionLowerBox3NumberWhite.setText(Integer.toString(forecastRepository.getActiveProfile().getPersonalCycles().getYearAfterNextPersonal()));

        predictionLowerBox1NumberUniversal.setText(Integer.toString(forecastRepository.getYearNumber()));
        predictionLowerBox2NumberUniversal.setText(Integer.toString(forecastRepository.getNextYearNumber()));
        predictionLowerBox3NumberUniversal.setText(Integer.toString(forecastRepository.getYearAfterNextNumber()));

        predictionLowerBox1NumberUniversalWhite.setText(Integer.toString(forecastRepository.getYearNumber()));
        predictionLowerBox2NumberUniversalWhite.setText(Integer.toString(forecastRepository.getNextYearNumber()));
        predictionLowerBox3NumberUniversalWhite.setText(Integer.toString(forecastRepository.getYearAfterNextNumber()));
    }

    /**
     * Returns early once the fragment has no activity, which can happen because animateTransition
     * binds from a delayed handler. The cast to MainActivity assumes that host; any other host
     * would throw ClassCastException.
     */
    private void showMonthlyCycle(CyclesHelper cycle) {
        if (getActivity() == null) return;
        // The month row gets the same true flag and four dot views that the other rows pass to
        // setIcons.
        cycle.setIcons(monthlyPredictionIcon1, monthlyPredictionIcon2, monthlyPredictionIcon3, monthlyPredictionIcon4, true, redDotMonthly1, redDotMonthly2, redDotMonthly3, redDotMonthly4);
        cycle.setMonthlyTexts(monthLayoutLongDescription, monthLayoutWork, monthLayoutLove, monthLayoutHealth);
        // The calendar link appears only for a basic language; otherwise setCalendarLink sets it
        // GONE.
        if(AppUtils.isBasicLanguage(getContext())){
            setCalendarLink(true,exploreDatesMonthly,calendarLockMonthly);
        }else {
            setCalendarLink(false,exploreDatesMonthly,calendarLockMonthly);
        }
        bindNotificationBanner(notificationsRequestMonthly, (MainActivity)getActivity());
    }

    /**
     * Called once per content inflation, from onInflateFinished, with the content root. It must
     * finish before refreshSelection, since every bind method uses the fields assigned here.
     * Besides binding views, it sets up the tooltips, the scroll-to-top button, the size fields,
     * the info and share dialogs, the header and box taps, and a one-shot layout listener for the
     * initial setup. It ends by binding today's day forecast.
     */
    private void findViews(View v) {
        upperDayLayout = (TextView) v.findViewById(R.id.numeroscope_upper_day_layout);
        upperMonthLayout = (TextView) v.findViewById(R.id.numeroscope_upper_month_layout);
        upperYearLayout = (TextView) v.findViewById(R.id.numeroscope_upper_year_layout);

        upperVerticalLine0 = v.findViewById(R.id.upper_vertical_line_0);
        upperVerticalLine1 = v.findViewById(R.id.upper_vertical_line_1);
        upperVerticalLine2 = v.findViewById(R.id.upper_vertical_line_2);

        upperVerticalLine0Join = v.findViewById(R.id.upper_vertical_line_0_join);
        upperVerticalLine1Join = v.findViewById(R.id.upper_vertical_line_1_join);
        upperVerticalLine2Join = v.findViewById(R.id.upper_vertical_line_2_join);

        upperHorizontalLine = v.findViewById(R.id.upper_horizontal_line);
        upperHorizontalLineBehind = v.findViewById(R.id.upper_horizontal_line_behind);
        lowerVerticalLine0 = v.findViewById(R.id.lower_vertical_line_0);
        lowerVerticalLine1 = v.findViewById(R.id.lower_vertical_line_1);
        lowerVerticalLine2 = v.findViewById(R.id.lower_vertical_line_2);

        //layouts
        predictionLowerBox1Layout = (LinearLayout) v.findViewById(R.id.prediction_lower_box_1_layout);
        predictionLowerBox2Layout = (LinearLayout) v.findViewById(R.id.prediction_lower_box_2_layout);
        predictionLowerBox3Layout = (LinearLayout) v.findViewById(R.id.prediction_lower_box_3_layout);

        predictionLowerBox1LayoutWhite = (LinearLayout) v.findViewById(R.id.prediction_lower_box_1_layout_white);
        predictionLowerBox2LayoutWhite = (LinearLayout) v.findViewById(R.id.prediction_lower_box_2_layout_white);
        predictionLowerBox3LayoutWhite = (LinearLayout) v.findViewById(R.id.prediction_lower_box_3_layout_white);

        dayLayout = (LinearLayout) v.findViewById(R.id.day_layout);
        monthLayout = (LinearLayout) v.findViewById(R.id.month_layout);
        yearLayout = (LinearLayout) v.findViewById(R.id.year_layout);

        //lower prediction boxes texts
        predictionLowerBox1Text = (TextView) v.findViewById(R.id.prediction_lower_box_1_text);
        predictionLowerBox2Text = (TextView) v.findViewById(R.id.prediction_lower_box_2_text);
        predictionLowerBox3Text = (TextView) v.findViewById(R.id.prediction_lower_box_3_text);

        predictionLowerBox1TextWhite = (TextView) v.findViewById(R.id.prediction_lower_box_1_text_white);
        predictionLowerBox2TextWhite = (TextView) v.findViewById(R.id.prediction_lower_box_2_text_white);
        predictionLowerBox3TextWhite = (TextView) v.findViewById(R.id.prediction_lower_box_3_text_white);

        predictionLowerBox1Number = (TextView) v.findViewById(R.id.prediction_lower_box_1_number);
        predictionLowerBox2Number = (TextView) v.findViewById(R.id.prediction_lower_box_2_number);
        predictionLowerBox3Number = (TextView) v.findViewById(R.id.prediction_lower_box_3_number);

        predictionLowerBox1NumberWhite = (TextView) v.findViewById(R.id.prediction_lower_box_1_number_white);
        predictionLowerBox2NumberWhite = (TextView) v.findViewById(R.id.prediction_lower_box_2_number_white);
        predictionLowerBox3NumberWhite = (TextView) v.findViewById(R.id.prediction_lower_box_3_number_white);

        predictionLowerBox1NumberUniversal = (TextView) v.findViewById(R.id.prediction_lower_box_1_number_universal);
        predictionLowerBox2NumberUniversal = (TextView) v.findViewById(R.id.prediction_lower_box_2_number_universal);
        predictionLowerBox3NumberUniversal = (TextView) v.findViewById(R.id.prediction_lower_box_3_number_universal);

        predictionLowerBox1NumberUniversalWhite = (TextView) v.findViewById(R.id.prediction_lower_box_1_number_universal_white);
        predictionLowerBox2NumberUniversalWhite = (TextView) v.findViewById(R.id.prediction_lower_box_2_number_universal_white);
        predictionLowerBox3NumberUniversalWhite = (TextView) v.findViewById(R.id.prediction_lower_box_3_number_universal_white);

        //advice texts
        dayLayoutLongDescription = (TextView) v.findViewById(R.id.day_layout_long_description);
        monthLayoutLongDescription = (TextView) v.findViewById(R.id.month_layout_long_description);
        monthLayoutWork = (TextView) v.findViewById(R.id.month_layout_work);
        monthLayoutLove = (TextView) v.findViewById(R.id.month_layout_love);
        monthLayoutHealth = (TextView) v.findViewById(R.id.month_layout_health);

        yearLayoutLongDescription = (TextView) v.findViewById(R.id.year_layout_long_description);
        yearLayoutWork = (TextView) v.findViewById(R.id.year_layout_work);
        yearLayoutLove = (TextView) v.findViewById(R.id.year_layout_love);
        yearLayoutHealth = (TextView) v.findViewById(R.id.year_layout_health);
        yearLayoutGoals = (TextView) v.findViewById(R.id.year_layout_goals);

        dailyPredictionIcon1 = (ImageView) v.findViewById(R.id.daily_prediction_icon_1);
        dailyPredictionIcon2 = (ImageView) v.findViewById(R.id.daily_prediction_icon_2);
        dailyPredictionIcon3 = (ImageView) v.findViewById(R.id.daily_prediction_icon_3);
        dailyPredictionIcon4 = (ImageView) v.findViewById(R.id.daily_prediction_icon_4);

        monthlyPredictionIcon1 = (ImageView) v.findViewById(R.id.monthly_prediction_icon_1);
        monthlyPredictionIcon2 = (ImageView) v.findViewById(R.id.monthly_prediction_icon_2);
        monthlyPredictionIcon3 = (ImageView) v.findViewById(R.id.monthly_prediction_icon_3);
        monthlyPredictionIcon4 = (ImageView) v.findViewById(R.id.monthly_prediction_icon_4);

        yearlyPredictionIcon1 = (ImageView) v.findViewById(R.id.yearly_prediction_icon_1);
        yearlyPredictionIcon2 = (ImageView) v.findViewById(R.id.yearly_prediction_icon_2);
        yearlyPredictionIcon3 = (ImageView) v.findViewById(R.id.yearly_prediction_icon_3);
        yearlyPredictionIcon4 = (ImageView) v.findViewById(R.id.yearly_prediction_icon_4);

        colorsNumber1 = (LinearLayout) v.findViewById(R.id.colors_number_1);
        colorsNumber2 = (LinearLayout) v.findViewById(R.id.colors_number_2);
        colorsNumber3 = (LinearLayout) v.findViewById(R.id.colors_number_3);
        colorsNumber4 = (LinearLayout) v.findViewById(R.id.colors_number_4);
        colorsNumber5 = (LinearLayout) v.findViewById(R.id.colors_number_5);
        colorsNumber6 = (LinearLayout) v.findViewById(R.id.colors_number_6);
        colorsNumber7 = (LinearLayout) v.findViewById(R.id.colors_number_7);
        colorsNumber8 = (LinearLayout) v.findViewById(R.id.colors_number_8);
        colorsNumber9 = (LinearLayout) v.findViewById(R.id.colors_number_9);
        dayPredictionColorsText = (TextView) v.findViewById(R.id.day_prediction_colors_text);

        yearColorsNumber1 = (LinearLayout) v.findViewById(R.id.year_colors_number_1);
        yearColorsNumber2 = (LinearLayout) v.findViewById(R.id.year_colors_number_2);
        yearColorsNumber3 = (LinearLayout) v.findViewById(R.id.year_colors_number_3);
        yearColorsNumber4 = (LinearLayout) v.findViewById(R.id.year_colors_number_4);
        yearColorsNumber5 = (LinearLayout) v.findViewById(R.id.year_colors_number_5);
        yearColorsNumber6 = (LinearLayout) v.findViewById(R.id.year_colors_number_6);
        yearColorsNumber7 = (LinearLayout) v.findViewById(R.id.year_colors_number_7);
        yearColorsNumber8 = (LinearLayout) v.findViewById(R.id.year_colors_number_8);
        yearColorsNumber9 = (LinearLayout) v.findViewById(R.id.year_colors_number_9);
        yearPredictionColorsText = (TextView) v.findViewById(R.id.year_prediction_colors_text);
        yearGemstoneText = (TextView)v.findViewById(R.id.prediction_year_gemstone_textview);

        redInfoCircleIcon1 = v.findViewById(R.id.red_info_circle_icon_1);
        redInfoCircleIcon2 = v.findViewById(R.id.red_info_circle_icon_2);
        redInfoCircleIcon3 = v.findViewById(R.id.red_info_circle_icon_3);
        redInfoCircleIcon4 = v.findViewById(R.id.red_info_circle_icon_4);

        redDotMonthly1 = v.findViewById(R.id.red_dot_monthly_1);
        redDotMonthly2 = v.findViewById(R.id.red_dot_monthly_2);
        redDotMonthly3 = v.findViewById(R.id.red_dot_monthly_3);
        redDotMonthly4 = v.findViewById(R.id.red_dot_monthly_4);

        redDotYearly1 = v.findViewById(R.id.red_dot_yearly_1);
        redDotYearly2 = v.findViewById(R.id.red_dot_yearly_2);
        redDotYearly3 = v.findViewById(R.id.red_dot_yearly_3);
        redDotYearly4 = v.findViewById(R.id.red_dot_yearly_4);

        linearRoot = (LinearLayout) v.findViewById(R.id.linear_root);

        scrollView = (ScrollView) v.findViewById(R.id.scroll_view);

        adLayout = (LinearLayout) v.findViewById(R.id.ad_layout);

        shareDayForecast = v.findViewById(R.id.share_day_forecast);

        scrollToTop = v.findViewById(R.id.scroll_to_top);

        personalDayInfoLayout = v.findViewById(R.id.personal_day_info_layout);

        personalDayInfoClose = v.findViewById(R.id.personal_day_info_close);

        dailyCrystalSection = v.findViewById(R.id.daily_crystal_section);
        gemstoneTextView = v.findViewById(R.id.gemstone_textview);
        dailyCrystalLayout = v.findViewById(R.id.daily_crystal_layout);

        exploreDatesDaily = v.findViewById(R.id.explore_dates_daily);
        exploreDatesMonthly = v.findViewById(R.id.explore_dates_monthly);
        exploreDatesYearly = v.findViewById(R.id.explore_dates_yearly);

        calendarLockDaily = v.findViewById(R.id.calendar_lock_daily);
        calendarLockMonthly = v.findViewById(R.id.calendar_lock_monthly);
        calendarLockYearly = v.findViewById(R.id.calendar_lock_yearly);

        notificationsRequestDaily = v.findViewById(R.id.notifications_request_daily);
        notificationsRequestMonthly = v.findViewById(R.id.notifications_request_monthly);
        notificationsRequestYearly = v.findViewById(R.id.notifications_request_yearly);

        //close the tooltip and never show it again
        if (Prefs.isPersonalDayInfoShown(getContext()) && (Prefs.getAppLocale(getContext()) == null || !Prefs.getAppLocale(getContext()).equals("hi"))) {
            // Reached while isPersonalDayInfoShown is still true and the locale is null or not
            // "hi". Tapping close clears the flag, so later inflations take the else branch.
            personalDayInfoLayout.setVisibility(View.VISIBLE);
            personalDayInfoClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Prefs.setPersonalDayInfoShown(getContext(), false);
                    personalDayInfoLayout.setVisibility(View.GONE);
                }
            });
        } else {
            personalDayInfoLayout.setVisibility(View.GONE);
            personalDayInfoClose.setOnClickListener(null);
        }

        sequenceInfoLayout = v.findViewById(R.id.sequence_info_layout);
        sequenceInfoClose = v.findViewById(R.id.sequence_info_close);

        Calendar cal = Calendar.getInstance();
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);
        int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (Prefs.isSequenceInfoShown(getContext()) && (Prefs.getAppLocale(getContext()) == null || !Prefs.getAppLocale(getContext()).equals("hi"))) {
            // The sequence tooltip shows only on the last two days of the month. In a 31-day
            // month, day 30 gives daysLeft 1 and shows it, day 31 gives 0 and shows it, and day 29
            // gives 2 and hides it. getActualMaximum follows the real month length, so in a 28-day
            // February it appears on the 27th and 28th.
            int daysLeft = maxDay - currentDay;
            if (daysLeft <= 1) {
                sequenceInfoLayout.setVisibility(View.VISIBLE);
                sequenceInfoClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Prefs.setSequenceInfoShown(getContext(), false);
                        sequenceInfoLayout.setVisibility(View.GONE);
                    }
                });
            } else {
                sequenceInfoLayout.setVisibility(View.GONE);
                sequenceInfoClose.setOnClickListener(null);
            }
        } else {
            sequenceInfoLayout.setVisibility(View.GONE);
            sequenceInfoClose.setOnClickListener(null);
        }

        //Display metrics
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The density read here feeds the 550 dp scroll threshold and the 16 dp dialog insets
        // below. The hub lengths measured later use dpUnit instead.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final float density = displayMetrics.density;

        // Fades the scroll-to-top button in beyond 550 dp of scroll and out below it.
        // scrollTopShown keeps the same fade from running twice, and scrollTopAnimating blocks the
        // opposite fade for the 400 ms one is running.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                try {
                    int scrollY = scrollView.getScrollY();
                    // Dividing by the float density gives dp as a float: at density 2, a scrollY
                    // of 1100 is 550.0 and shows the button, while 1099 is 549.5 and does not.
                    if (!scrollTopShown && !scrollTopAnimating && scrollY / density >= 550) {
                        //show button
                        scrollTopShown = true;
                        scrollTopAnimating = true;
                        scrollToTop.setVisibility(View.VISIBLE);
                        ObjectAnimator fadeInButton = ObjectAnimator.ofFloat(scrollToTop, "alpha", 0f, 1f);
                        fadeInButton.setDuration(400);
                        fadeInButton.start();
                        // Posted on the main looper, this clears scrollTopAnimating once the 400
                        // ms fade has run, so the opposite fade can start on a later scroll.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollTopAnimating = false;
                            }
                        }, 400);
                        // The click listener is attached only when the button is shown. The hide
                        // path clears it after the fade, because the button stays VISIBLE at alpha
                        // 0 and a transparent view still receives taps.
                        scrollToTop.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                scrollView.smoothScrollTo(0, 0);
                            }
                        });
                    }
                    // Hiding sets scrollTopShown to false at once but keeps scrollTopAnimating
                    // true for 400 ms. Scrolling back past 550 dp during the fade therefore shows
                    // the button only on a scroll event after the fade ends.
                    if (scrollTopShown && !scrollTopAnimating && scrollY / density < 550) {
                        //hide button

                        ObjectAnimator fadeOutButton = ObjectAnimator.ofFloat(scrollToTop, "alpha", 1f, 0f);
                        fadeOutButton.setDuration(400);
                        fadeOutButton.start();
                        scrollTopShown = false;
                        scrollTopAnimating = true;
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollTopAnimating = false;
                                // The listener is removed only after the fade, so a tap while the
                                // button is still fading out still scrolls to the top.
                                scrollToTop.setOnClickListener(null);
                            }
                        }, 400);

                    }
                } catch (Exception e) {

                }
            }
        });

        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        // One dp in pixels for the resources' display metrics. Every hub length below is built
        // from it, e.g. dpUnit * 13 is 39 px at density 3.
        dpUnit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        // The cast assumes linearRoot sits in a FrameLayout. Its horizontal margin on the reading
        // side becomes baseMargin.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) linearRoot.getLayoutParams();

        if (getResources().getBoolean(R.bool.is_right_to_left)) {
            baseMargin = params.rightMargin;
        } else {
            baseMargin = params.leftMargin;
        }

        //the info button and the red circle
        infoButton = v.findViewById(R.id.info_button);
        redInfoCircle = v.findViewById(R.id.red_info_circle);
        //hide the red info circle if user already opened the forecast information dialog
        if (Prefs.isForecastInfoShown(getContext())) {
            redInfoCircle.setVisibility(View.GONE);
        }

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog layout is inflated afresh, with no parent, on each tap. Opening it
                // records the info as seen, which also keeps the red badge hidden on later
                // inflations.
                View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.forecast_info, null);
                AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle).setView(dialogView)
                        .setPositiveButton(getString(R.string.ok), null)
                        .create();
                dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
                // The window background is replaced by a transparent drawable with a zero inset,
                // and a dim amount of 0.95 darkens the page behind almost fully.
                ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
                InsetDrawable inset = new InsetDrawable(back, 0);
                dialog.getWindow().setBackgroundDrawable(inset);
                dialog.getWindow().setDimAmount(0.95f);
                dialog.show();
                Prefs.setForecastInfoShown(getContext(), true);
                redInfoCircle.setVisibility(View.GONE);

                //set click listener for certain elements, to display explanations
                dialogView.findViewById(R.id.personal_number).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(getContext(), R.string.personal_number, Toast.LENGTH_SHORT).show();
                    }
                });
                // Like the personal number label above, the universal number label shows its
                // explanation as a short toast when tapped.
                dialogView.findViewById(R.id.universal_number).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(getContext(), R.string.universal_number, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // Builds a separate copy of the day forecast for sharing. A fresh NumerologyHelper fills
        // the icons and text for the personal day number of selectedVariant, and the dialog's
        // share button renders root_draw to a JPEG. Failures while building the dialog are
        // reported to Crashlytics with a toast; failures while saving or sharing are only printed.
        shareDayForecast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.forecast_share_day, null);
                    // Only root_draw is rendered to the image, so the AlertDialog's own button,
                    // which is not part of the inflated view, never appears in it.
                    final View rootLayout = dialogView.findViewById(R.id.root_draw);
                    rootLayout.setDrawingCacheEnabled(true);
                    rootLayout.buildDrawingCache();

                    ImageView footer = dialogView.findViewById(R.id.footer);
                    footer.setImageResource(AppUtils.getShareFooterRes(getContext()));

                    NumerologyHelper numerologyHelper = new NumerologyHelper(getContext());

                    TextView shareLine = (TextView)dialogView.findViewById(R.id.share_line);
                    // selectedVariant picks which of the three day slots supplies the number. The
                    // same number drives the headline, the icons and the long text below.
                    shareLine.setText(getString(R.string.forecast_day_share, numerologyHelper.getPersonalDayNumber(selectedVariant)));
                    //find views and fill the forecast information

                    TextView dayLayoutLongDescriptionDialog = (TextView)dialogView.findViewById(R.id.day_layout_long_description);

                    ImageView dailyPredictionIcon1Dialog = (ImageView)dialogView.findViewById(R.id.daily_prediction_icon_1);
                    ImageView dailyPredictionIcon2Dialog = (ImageView)dialogView.findViewById(R.id.daily_prediction_icon_2);
                    ImageView dailyPredictionIcon3Dialog = (ImageView)dialogView.findViewById(R.id.daily_prediction_icon_3);
                    ImageView dailyPredictionIcon4Dialog = (ImageView)dialogView.findViewById(R.id.daily_prediction_icon_4);
                    //fill the texts
                    numerologyHelper.setDailyIcons(dailyPredictionIcon1Dialog, dailyPredictionIcon2Dialog, dailyPredictionIcon3Dialog, dailyPredictionIcon4Dialog, numerologyHelper.getPersonalDayNumber(selectedVariant));
                    numerologyHelper.setDailyText(dayLayoutLongDescriptionDialog, numerologyHelper.getPersonalDayNumber(selectedVariant));
                    // The positive button dismisses the dialog and then saves and shares the
                    // image. No negative button is set, so the back key or a tap outside closes
                    // the dialog without sharing.
                    AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle).setView(dialogView)
                            .setPositiveButton(getString(R.string.share_intent_chooser), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    try {
                                        // saveViewAsJpeg returns the file that FileProvider then
                                        // wraps. The authority packageName + ".fileprovider" must
                                        // match a provider declared with that name, or
                                        // getUriForFile throws IllegalArgumentException, which the
                                        // catch below only prints.
                                        File imageFile = AppUtils.saveViewAsJpeg(rootLayout, "forecast_daily_share", getContext(), false);
                                        Uri imageUri = FileProvider.getUriForFile(getContext(),
                                                getContext().getApplicationContext()
                                                        .getPackageName() + ".fileprovider", imageFile);
                                        sharePhoto(imageUri);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .create();
                    dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
                    ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
                    // A 16 dp inset on each side, e.g. 48 px at density 3, keeps the share card
                    // away from the screen edges.
                    InsetDrawable inset = new InsetDrawable(back, (int) (16 * density));
                    dialog.getWindow().setBackgroundDrawable(inset);
                    dialog.getWindow().setDimAmount(0.95f);
                    dialog.show();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Toast.makeText(getContext(), R.string.oops_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same flow as the day share, for the colours card. setColorCells fills the nine cells of
        // the dialog copy, with null for three of its parameters, and the description is then set
        // from getColorsDescription for the same personal day number.
        shareColorsDay = v.findViewById(R.id.share_colors_day);
        shareColorsDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.colors_share_day, null);
                    final View rootLayout = dialogView.findViewById(R.id.root_draw);
                    rootLayout.setDrawingCacheEnabled(true);
                    rootLayout.buildDrawingCache();

                    TextView shareLine = (TextView)dialogView.findViewById(R.id.share_line);
                    LinearLayout dialogColorsNumber1 = (LinearLayout)dialogView.findViewById(R.id.colors_number_1);
                    LinearLayout dialogColorsNumber2 =(LinearLayout) dialogView.findViewById(R.id.colors_number_2);
                    LinearLayout dialogColorsNumber3 = (LinearLayout)dialogView.findViewById(R.id.colors_number_3);
                    LinearLayout dialogColorsNumber4 = (LinearLayout)dialogView.findViewById(R.id.colors_number_4);
                    LinearLayout dialogColorsNumber5 = (LinearLayout)dialogView.findViewById(R.id.colors_number_5);
                    LinearLayout dialogColorsNumber6 = (LinearLayout)dialogView.findViewById(R.id.colors_number_6);
                    LinearLayout dialogColorsNumber7 = (LinearLayout)dialogView.findViewById(R.id.colors_number_7);
                    LinearLayout dialogColorsNumber8 = (LinearLayout)dialogView.findViewById(R.id.colors_number_8);
                    LinearLayout dialogColorsNumber9 = (LinearLayout)dialogView.findViewById(R.id.colors_number_9);
                    TextView dialogColorsText = (TextView)dialogView.findViewById(R.id.day_prediction_colors_text);

                    ImageView footer = dialogView.findViewById(R.id.footer);
                    footer.setImageResource(AppUtils.getShareFooterRes(getContext()));

                    NumerologyHelper numerologyHelper = new NumerologyHelper(getContext());
                    shareLine.setText(getString(R.string.colors_day_share, numerologyHelper.getPersonalDayNumber(selectedVariant)));
                    numerologyHelper.setColorCells(dialogColorsNumber1, dialogColorsNumber2, dialogColorsNumber3, dialogColorsNumber4, dialogColorsNumber5, dialogColorsNumber6, dialogColorsNumber7, dialogColorsNumber8, dialogColorsNumber9, null, null, null, dialogColorsText, numerologyHelper.getPersonalDayNumber(selectedVariant));
                    // Runs after setColorCells, which also receives dialogColorsText, so this
                    // description is the text that stays shown.
                    dialogColorsText.setText(textFormatter.getString2(numerologyCalculator.getColorsDescription(numerologyHelper.getPersonalDayNumber(selectedVariant))));
                    AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle).setView(dialogView)
                            .setPositiveButton(getString(R.string.share_intent_chooser), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    try {
                                        File imageFile = AppUtils.saveViewAsJpeg(rootLayout, "colors_daily_share", getContext(), false);
                                        Uri imageUri = FileProvider.getUriForFile(getContext(),
                                                getContext().getApplicationContext()
                                                        .getPackageName() + ".fileprovider", imageFile);
                                        sharePhoto(imageUri);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .create();
                    dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
                    ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
                    InsetDrawable inset = new InsetDrawable(back, (int) (16 * density));
                    dialog.getWindow().setBackgroundDrawable(inset);
                    dialog.getWindow().setDimAmount(0.95f);
                    dialog.show();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Toast.makeText(getContext(), R.string.oops_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The hub geometry needs measured widths, so the initial setup waits for the first global
        // layout, and the listener removes itself so it runs exactly once. The header and box tap
        // handlers are attached inside the same isAlive check.
        ViewTreeObserver vto = upperDayLayout.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    applyInitialSetup(initialSetup);
                    upperDayLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

            });

            // A header tap starts an animated switch to slot 0 of that period.
            upperDayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateToDay();
                }
            });

            upperMonthLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateToMonth();
                }
            });

            upperYearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateToYear();
                }
            });

            // A box tap first places the connector for the current period, then animates to the
            // tapped slot within it. For box 1 the connector runs from the period column to the
            // first column: half the track under month, the full track under year, and nothing
            // under day, where slot 0 is straight. With a 226 px track that is 113 px or 226 px.
            predictionLowerBox1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps during a transition are dropped. animateTransition clears
                    // interactionEnabled, and the last of its fade-ins sets it again.
                    if (interactionEnabled) {
                        if (selectedPeriod == 1) {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(upperHorizontalLineBehind.getWidth() / 2, (int) (dpUnit * 2));
                            params.gravity = Gravity.START;
                            int[] location = new int[2];
                            lowerVerticalLine0.getLocationOnScreen(location);


                            // LTR: the left margin is lowerVerticalLine0's on-screen x minus
                            // baseMargin. RTL: the right margin is header width / 2 + 16 dp, with
                            // the width halved as an integer first, so a 101 px header at dpUnit 2
                            // gives 50 + 32 = 82 px.
                            if (!getResources().getBoolean(R.bool.is_right_to_left)) {
                                params.setMargins(location[0] - baseMargin, 0, 0, 0);
                            } else {
                                params.gravity = Gravity.START;
                                params.setMargins(0, 0, (int) (upperDayLayout.getWidth() / 2 + dpUnit * 16), 0);
                            }
                            upperHorizontalLine.setLayoutParams(params);

                        } else if (selectedPeriod == 2) {
                            // getWidth() * 2 / 2 equals getWidth(), so under year the connector
                            // spans the whole track, from the day column to the year column.
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(upperHorizontalLineBehind.getWidth() * 2 / 2, (int) (dpUnit * 2));
                            params.gravity = Gravity.START;
                            int[] location = new int[2];
                            lowerVerticalLine0.getLocationOnScreen(location);
                            if (!getResources().getBoolean(R.bool.is_right_to_left)) {
                                params.setMargins(location[0] - baseMargin, 0, 0, 0);
                            } else {
                                params.setMargins(0, 0, (int) (upperDayLayout.getWidth() / 2 + dpUnit * 16), 0);
                            }
                            upperHorizontalLine.setLayoutParams(params);
                        }
                        animateTransition(selectedPeriod, selectedVariant, selectedPeriod, 0);
                    }
                }
            });

            // Same as the plain box 1 handler, except under RTL with month selected: there the
            // right margin comes from lowerVerticalLine0's on-screen x minus baseMargin.
            predictionLowerBox1LayoutWhite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (interactionEnabled) {
                        if (selectedPeriod == 1) {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(upperHorizontalLineBehind.getWidth() / 2, (int) (dpUnit * 2));
                            params.gravity = Gravity.START;
                            int[] location = new int[2];
                            lowerVerticalLine0.getLocationOnScreen(location);


                            if (!getResources().getBoolean(R.bool.is_right_to_left)) {
                                params.setMargins(location[0] - baseMargin, 0, 0, 0);
                            } else {
                                params.setMargins(0, 0, location[0] - baseMargin, 0);
                            }
                            upperHorizontalLine.setLayoutParams(params);

                        } else if (selectedPeriod == 2) {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(upperHorizontalLineBehind.getWidth() * 2 / 2, (int) (dpUnit * 2));
                            params.gravity = Gravity.START;
                            int[] location = new int[2];
                            lowerVerticalLine0.getLocationOnScreen(location);

                            if (!getResources().getBoolean(R.bool.is_right_to_left)) {
                                params.setMargins(location[0] - baseMargin, 0, 0, 0);
                            } else {
                                params.setMargins(0, 0, (int) (upperDayLayout.getWidth() / 2 + dpUnit * 16), 0);
                            }
                            upperHorizontalLine.setLayoutParams(params);
                        }
                        animateTransition(selectedPeriod, selectedVariant, selectedPeriod, 0);
                    }
                }
            });

            // Box 2 is the middle column. Under day, the half-width connector starts at the day
            // column with START gravity. Under year, it ends at the year column with END gravity.
            // Under month, the straight case, nothing is placed.
            predictionLowerBox2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (interactionEnabled) {
                        if (selectedPeriod == 0) {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(upperHorizontalLineBehind.getWidth() / 2, (int) (dpUnit * 2));
                            params.gravity = Gravity.START;
                            int[] location = new int[2];
                            lowerVerticalLine0.getLocationOnScreen(location);
                            if (!getResources().getBoolean(R.bool.is_right_to_left)) {
                                params.setMargins(location[0] - baseMargin, 0, 0, 0);
                            } else {
                                params.setMargins(0, 0, (int) (upperDayLayout.getWidth() / 2 + dpUnit * 16), 0);
                            }
                            upperHorizontalLine.setLayoutParams(params);

                        } else if (selectedPeriod == 2) {
                            // Under year the connector ends at the year column, so gravity is END
                            // and the margin goes on the right in LTR.
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(upperHorizontalLineBehind.getWidth() / 2, (int) (dpUnit * 2));
                            params.gravity = Gravity.END;
                            int[] location = new int[2];
                            lowerVerticalLine0.getLocationOnScreen(location);
                            if (!getResources().getBoolean(R.bool.is_right_to_left)) {
                                params.setMargins(0, 0, location[0] - baseMargin, 0);
                            } else {
                                params.setMargins((int) (upperDayLayout.getWidth() / 2 + dpUnit * 16), 0, 0, 0);
                            }
                            upperHorizontalLine.setLayoutParams(params);
                        }
                        animateTransition(selectedPeriod, selectedVariant, selectedPeriod, 1);
                    }
                }
            });

            // Matches the plain box 2 handler in LTR. Under RTL it uses lowerVerticalLine0's
            // on-screen x minus baseMargin as the margin in both periods, instead of header width
            // / 2 + 16 dp.
            predictionLowerBox2LayoutWhite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (interactionEnabled) {
                        if (selectedPeriod == 0) {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(upperHorizontalLineBehind.getWidth() / 2, (int) (dpUnit * 2));
                            params.gravity = Gravity.START;
                            int[] location = new int[2];
                            lowerVerticalLine0.getLocationOnScreen(location);
                            if (!getResources().getBoolean(R.bool.is_right_to_left)) {
                                params.setMargins(location[0] - baseMargin, 0, 0, 0);
                            } else {
                                params.setMargins(0, 0, location[0] - baseMargin, 0);
                            }
                            upperHorizontalLine.setLayoutParams(params);

                        } else if (selectedPeriod == 2) {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(upperHorizontalLineBehind.getWidth() / 2, (int) (dpUnit * 2));
                            params.gravity = Gravity.END;
                            int[] location = new int[2];
                            lowerVerticalLine0.getLocationOnScreen(location);
                            if (!getResources().getBoolean(R.bool.is_right_to_left)) {
                                params.setMargins(0, 0, location[0] - baseMargin, 0);
                            } else {
                                params.setMargins(location[0] - baseMargin, 0, 0, 0);
                            }
                            upperHorizontalLine.setLayoutParams(params);
                        }
                        animateTransition(selectedPeriod, selectedVariant, selectedPeriod, 1);
                    }
                }
            });

            // Box 3 is the last column. From day, the connector spans the whole track with START
            // gravity; from month, it spans half with END gravity; under year, the straight case,
            // nothing is placed.
            predictionLowerBox3Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (interactionEnabled) {
                        if (selectedPeriod == 0) {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(upperHorizontalLineBehind.getWidth() * 2 / 2, (int) (dpUnit * 2));
                            params.gravity = Gravity.START;
                            int[] location = new int[2];
                            lowerVerticalLine0.getLocationOnScreen(location);
                            if (!getResources().getBoolean(R.bool.is_right_to_left)) {
                                params.setMargins(location[0] - baseMargin, 0, 0, 0);
                            } else {
                                params.setMargins(0, 0, (int) (upperDayLayout.getWidth() / 2 + dpUnit * 16), 0);
                            }
                            upperHorizontalLine.setLayoutParams(params);

                        } else if (selectedPeriod == 1) {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(upperHorizontalLineBehind.getWidth() / 2, (int) (dpUnit * 2));
                            params.gravity = Gravity.END;
                            int[] location = new int[2];
                            lowerVerticalLine0.getLocationOnScreen(location);
                            if (!getResources().getBoolean(R.bool.is_right_to_left)) {
                                params.setMargins(0, 0, location[0] - baseMargin, 0);
                            } else {
                                params.gravity = Gravity.END;
                                params.setMargins((int) (upperDayLayout.getWidth() / 2 + dpUnit * 16), 0, 0, 0);
                            }
                            upperHorizontalLine.setLayoutParams(params);
                        }
                        animateTransition(selectedPeriod, selectedVariant, selectedPeriod, 2);
                    }
                }
            });

            // Differs from the plain box 3 handler only under RTL with day selected: END gravity
            // and a left margin of baseMargin + offset, where offset is header width / 2 + 16 dp +
            // 2 × baseMargin. A 100 px header, dpUnit 2 and baseMargin 20 give an offset of 122
            // and a margin of 142 px.
            predictionLowerBox3LayoutWhite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (interactionEnabled) {
                        if (selectedPeriod == 0) {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(upperHorizontalLineBehind.getWidth() * 2 / 2, (int) (dpUnit * 2));
                            params.gravity = Gravity.START;
                            int[] location = new int[2];
                            lowerVerticalLine0.getLocationOnScreen(location);
                            if (!getResources().getBoolean(R.bool.is_right_to_left)) {
                                params.setMargins(location[0] - baseMargin, 0, 0, 0);
                            } else {
                                params.gravity = Gravity.END;
                                int offset = (int) (upperDayLayout.getWidth() / 2 + dpUnit * 16 + baseMargin * 2);
                                params.setMargins(baseMargin + offset, 0, 0, 0);
                            }
                            upperHorizontalLine.setLayoutParams(params);

                        } else if (selectedPeriod == 1) {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(upperHorizontalLineBehind.getWidth() / 2, (int) (dpUnit * 2));
                            params.gravity = Gravity.END;
                            int[] location = new int[2];
                            lowerVerticalLine0.getLocationOnScreen(location);
                            if (!getResources().getBoolean(R.bool.is_right_to_left)) {
                                params.setMargins(0, 0, location[0] - baseMargin, 0);
                            } else {
                                params.setMargins((int) (upperDayLayout.getWidth() / 2 + dpUnit * 16), 0, 0, 0);
                            }
                            upperHorizontalLine.setLayoutParams(params);
                        }
                        animateTransition(selectedPeriod, selectedVariant, selectedPeriod, 2);
                    }
                }
            });
        }
        // Today's content is bound as soon as the views exist. onInflateFinished then calls
        // refreshSelection, which binds the stored selection again.
        bindDayForecast();
        bindDailyCycle(forecastRepository.getActiveProfile().getPersonalCycles().getTodayNumber(), forecastRepository.getActiveProfile().getPersonalCycles().getTodayCycles());
    }

    /**
     * Year counterpart of showMonthlyCycle, with the same guard for a detached fragment. It also
     * fills the crystals, using the cycle's personal number, contentView and crystalsLauncher, and
     * fills the colours row with the final flag false.
     */
    private void showYearlyCycle(CyclesHelper cycle) {
        if (getActivity() == null) return;
        cycle.setIcons(yearlyPredictionIcon1, yearlyPredictionIcon2, yearlyPredictionIcon3, yearlyPredictionIcon4, true, redDotYearly1, redDotYearly2, redDotYearly3, redDotYearly4);
        cycle.setCrystals(cycle.getPersonalNum(), contentView, crystalsLauncher);
        cycle.setColors(yearPredictionColorsText, yearColorsNumber1, yearColorsNumber2, yearColorsNumber3, yearColorsNumber4, yearColorsNumber5, yearColorsNumber6, yearColorsNumber7, yearColorsNumber8, yearColorsNumber9, false);
        cycle.setYearlyText(yearLayoutLongDescription, yearLayoutWork, yearLayoutLove, yearLayoutHealth, yearLayoutGoals, yearGemstoneText);
        if(AppUtils.isBasicLanguage(getContext())){
            setCalendarLink(true,exploreDatesYearly,calendarLockYearly);
        }else {
            setCalendarLink(false,exploreDatesYearly,calendarLockYearly);
        }
        bindNotificationBanner(notificationsRequestYearly, (MainActivity)getActivity());
    }

    /**
     * Decides the banner's visibility on each bind. It can appear only from API 33 (TIRAMISU),
     * where POST_NOTIFICATIONS is a runtime permission, and only while notifications are off,
     * fewer than two denials are stored and the later flag is unset.
     */
    public void bindNotificationBanner(View banner, MainActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // areNotificationsEnabled reflects the app-wide setting, so a permission granted
            // anywhere hides the banner on the next bind.
            if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                //permissions granted - never show again
                banner.setVisibility(View.GONE);
            } else {
                //permissions denied - check how many times did user denied permission
                int times = Prefs.getNotificationsDeniedCount(activity);
                // Two or more stored denials hide the banner for good. The close button instead
                // resets the count to 0 and sets the later flag.
                if (times >= 2) {
                    //never show again
                    banner.setVisibility(View.GONE);
                } else {
                    //ask user
                    if (Prefs.isLaterNotificationsRequest(getContext())) {
                        //dont show again
                        banner.setVisibility(View.GONE);
                    } else {
                        //show
                        banner.setVisibility(View.VISIBLE);
                        float density = getResources().getDisplayMetrics().density;
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) banner.getLayoutParams();
                        // Margins of 8 dp left and top and 12 dp bottom, in pixels; at density 2.5
                        // that is 20, 20, 0 and 30 px. They are written into the banner's existing
                        // params, and the cast assumes a LinearLayout parent.
                        params.setMargins((int) (8 * density), (int) (8 * density), 0, (int) (12 * density));
                        View touchLayout = banner.findViewById(R.id.notifications_touch_layout);
                        View close = banner.findViewById(R.id.notifications_close);
                        touchLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The permission launcher belongs to MainActivity. When it is
                                // null, the tap only shows an error toast.
                                if (activity.getPermissionLauncher() != null) {
                                    activity.getPermissionLauncher().launch(Manifest.permission.POST_NOTIFICATIONS);
                                } else {
                                    Toast.makeText(getContext(), R.string.oops_wrong, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        // Closing counts as a request to ask later: the later flag hides the
                        // banner from now on, and the denial count goes back to 0.
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //remember choice and reset the denial counter
                                Prefs.setLaterNotificationsRequest(getContext(), true);
                                Prefs.setNotificationsDeniedCount(getContext(), 0);
                                banner.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        } else {
            // Below API 33 notifications need no runtime permission, so the banner is always
            // hidden there.
            banner.setVisibility(View.GONE);
        }
    }

    /**
     * Hides all three sections and shows adLayout, then offers either the rewarded play button or
     * a spinning hourglass. The play button needs an ad status of 1 and an interstitial held by
     * AdManager. Both branches record the section and slot and set the same top line: the
     * free-time message for slot 1 and prediction_not_yet for any other slot.
     */
    public void showUnlockPrompt(int sectionIndex, int slotIndex) {
        monthLayout.setVisibility(View.GONE);
        dayLayout.setVisibility(View.GONE);
        yearLayout.setVisibility(View.GONE);
        adLayout.setVisibility(View.VISIBLE);
        // The prompt's views are looked up in contentView on every call rather than kept in
        // fields, so the content must already be inflated.
        View adButton = (ImageView) contentView.findViewById(R.id.play_reward_ad);
        ImageView hourglassImage = (ImageView) contentView.findViewById(R.id.hourglass_button);
        ImageView playImage = (ImageView) contentView.findViewById(R.id.play_button);
        View shape1 = contentView.findViewById(R.id.circular_shape1);
        View shape2 = contentView.findViewById(R.id.circular_shape2);
        TextView textTop = (TextView) contentView.findViewById(R.id.ad_top_line);
        textTop.setVisibility(View.VISIBLE);
        TextView textBottom = (TextView) contentView.findViewById(R.id.ad_bottom_line);
        contentView.findViewById(R.id.like_what_we_do);
        textBottom.setVisibility(View.VISIBLE);

        // Animations from an earlier prompt are cleared first, so the ones started below begin
        // fresh, and the hourglass stops spinning when the play button is offered instead.
        hourglassImage.clearAnimation();
        adButton.clearAnimation();
        shape1.clearAnimation();
        shape2.clearAnimation();
        View purchaseAdFree = contentView.findViewById(R.id.purchase_ad_free);
        View purchaseAdFreeSubs = contentView.findViewById(R.id.pro_subscription);

        // A basic language gets the subscription button, which opens the pro screen; other
        // languages get the button for the ad-free purchase screen.
        if (AppUtils.isBasicLanguage(getContext())) {
            purchaseAdFree.setVisibility(View.GONE);
            purchaseAdFreeSubs.setVisibility(View.VISIBLE);
            purchaseAdFreeSubs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openProActivity(getActivity(), null, null);
                }
            });
        } else {
            purchaseAdFree.setVisibility(View.VISIBLE);
            purchaseAdFreeSubs.setVisibility(View.GONE);
            purchaseAdFree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), PurchaseActivity.class));
                }
            });
        }


        // Both conditions are needed for the play state: the ads status preference equal to 1 and
        // an interstitial already held by the AdManager singleton.
        if (Prefs.getAdsStatus(getContext()) == 1 && AdManager.getInstance(getContext()).getInterstitialAd() != null) {
            rewardUnavailable = false;
            lastVariant = slotIndex;
            lastPeriod = sectionIndex;
            // Play state: the hourglass is hidden, and the play icon and two pulsing circles with
            // their scale-and-fade animations are shown.
            hourglassImage.setVisibility(View.GONE);
            playImage.setVisibility(View.VISIBLE);
            shape1.setVisibility(View.VISIBLE);
            shape2.setVisibility(View.VISIBLE);
            shape1.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scaleupandfade));
            shape2.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scaleupandfade2));
            // The tap reports the section and slot to the host through
            // PredictionSelectionListener, which is set in onAttach and cleared in onDetach.
            adButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPredictionSelected(sectionIndex, slotIndex);
                }
            });
            // Slot 1 of each period becomes free at a fixed point, and the top line names it:
            // 22:00 for the day, the 25th for the month, December for the year. Slot 2 only gets
            // prediction_not_yet.
            if (sectionIndex == 0) {
                if (slotIndex == 1) {
                    textTop.setText(R.string.prediction_22h);
                } else {
                    textTop.setText(R.string.prediction_not_yet);
                }
            } else if (sectionIndex == 1) {
                if (slotIndex == 1) {
                    textTop.setText(R.string.prediction_25th);
                } else {
                    textTop.setText(R.string.prediction_not_yet);
                }
            } else {
                if (slotIndex == 1) {
                    textTop.setText(R.string.prediction_december);
                } else {
                    textTop.setText(R.string.prediction_not_yet);
                }
            }
        } else {
            // Without a loaded ad, the bottom line and the play visuals are hidden and the
            // hourglass rotates. This branch sets no click listener on the ad button.
            rewardUnavailable = true;
            lastVariant = slotIndex;
            lastPeriod = sectionIndex;
            hourglassImage.setVisibility(View.VISIBLE);
            textBottom.setVisibility(View.GONE);
            playImage.setVisibility(View.GONE);
            shape1.setVisibility(View.GONE);
            shape2.setVisibility(View.GONE);
            hourglassImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
            if (sectionIndex == 0) {
                if (slotIndex == 1) {
                    textTop.setText(R.string.prediction_22h);
                } else {
                    textTop.setText(R.string.prediction_not_yet);
                }
            } else if (sectionIndex == 1) {
                if (slotIndex == 1) {
                    textTop.setText(R.string.prediction_25th);
                } else {
                    textTop.setText(R.string.prediction_not_yet);
                }
            } else {
                if (slotIndex == 1) {
                    textTop.setText(R.string.prediction_december);
                } else {
                    textTop.setText(R.string.prediction_not_yet);
                }
            }
        }
    }

    /**
     * The host must implement PredictionSelectionListener; the cast throws ClassCastException
     * otherwise.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (PredictionSelectionListener) context;
    }

    /**
     * Registers the result launcher here because registerForActivityResult must be called before
     * the fragment is started. Non-basic languages and subscribers return early, and their
     * crystalsLauncher stays null. The registered launcher is attached to the day cycles of the
     * profile loaded now.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrashlytics.getInstance();
        setUserVisibleHint(false);
        if (getArguments() != null) {
            initialSetup = getArguments().getString(INITIAL_SETUP);
        }
        forecastRepository = ProfileManager.getInstance(getContext());
        if (!AppUtils.isBasicLanguage(getContext()) || Prefs.isProSubscribed(getContext())) {
            return;
        }
        crystalsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Only RESULT_OK results are acted on; any other result code is ignored.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    String activityRequest = data.getStringExtra("activity_request");
                    // A request containing article_ opens that crystal. substring(8) drops the
                    // first eight characters, exactly the length of article_, so article_xyz gives
                    // xyz.
                    if (activityRequest.contains("article_")) {
                        Intent intent = new Intent(getContext(), CrystalActivity.class);
                        intent.putExtra("intent_extra_crystal_name", activityRequest.substring(8));
                        startActivity(intent);
                    }
                    // This is the same tag that setCalendarLink passes to AppUtils.showPopup.
                    if (activityRequest.equals("calendar_homepage_request")) {
                        startActivity(new Intent(getContext(), CalendarActivity.class));
                    }
                }
            }
        });
        // Each of the three day cycles gets the launcher. bindDailyCycle attaches it again later,
        // so cycles loaded after this point also have it.
        forecastRepository.getActiveProfile().getPersonalCycles().getTodayCycles().setCrystalsActivityResult(crystalsLauncher);
        forecastRepository.getActiveProfile().getPersonalCycles().getTomorrowCycles().setCrystalsActivityResult(crystalsLauncher);
        forecastRepository.getActiveProfile().getPersonalCycles().getDayAfterTomorrowCycles().setCrystalsActivityResult(crystalsLauncher);
    }

    /**
     * Returns the light shell at once and inflates the heavy content off the main thread.
     * contentInflating marks that gap, so onStart and the jumpTo methods know the view fields are
     * not set yet.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The shell holds root_layout, the frame the content is added to.
        View view = inflater.inflate(R.layout.fragment_numeroscope, container, false);
        rootLayout = (FrameLayout) view.findViewById(R.id.root_layout);
        textFormatter = new LocalizedStrings(getContext());
        numerologyCalculator = new NumerologyHelper(getContext());
        contentInflating = true;
        new AsyncLayoutInflater(getContext()).inflate(R.layout.fragment_numeroscope_content, rootLayout, new AsyncLayoutInflater.OnInflateFinishedListener() {
            @Override
            public void onInflateFinished(View v, int layoutResid, ViewGroup parent) {
                // If the fragment was detached in the meantime, the content is discarded and
                // contentInflating stays true, so later jumpTo calls only queue.
                if (getActivity() == null) {
                    return;
                }
                contentView = v;
                // AsyncLayoutInflater does not attach the inflated view to the given parent, so it
                // is added here by hand before the views are looked up.
                rootLayout.addView(contentView);

                findViews(contentView);
                // Binds the stored selection before replaying queued jumps, and each jump then
                // overrides it. contentInflating is cleared before the replay, so the jump methods
                // run instead of queuing again.
                refreshSelection();
                contentInflating = false;
                if (pendingDaySelect) {
                    jumpToDay();
                    pendingDaySelect = false;
                }
                if (pendingMonthSelect) {
                    jumpToMonth();
                    pendingMonthSelect = false;
                }
                if (pendingYearSelect) {
                    jumpToYear();
                    pendingYearSelect = false;
                }
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to a detached host.
        this.listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * The profile manager gets the current activity as its context and reloads before any bind.
     * While the content is still inflating, refreshSelection is skipped here, and
     * onInflateFinished runs it instead.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (forecastRepository == null) {
            forecastRepository = ProfileManager.getInstance(getContext());
        }
        ProfileManager.getInstance(getContext()).setContext(getActivity());
        forecastRepository.refresh();
        if (!contentInflating) {
            refreshSelection();
        }
    }

    /**
     * Binds the day section: texts, icons with their info dots, colours and, for a basic language
     * only, the crystal block and calendar link, then the notification banner. It returns early
     * when the fragment is not added, because delayed handlers may call it late.
     */
    public void bindDailyCycle(int crystalNumber, CyclesHelper cycle) {
        if (!isAdded()) return;
        // The day text is set first; the icons and colours that follow also target the day
        // section's views.
        cycle.setDailyText(dayLayoutLongDescription);
        cycle.setIcons(dailyPredictionIcon1, dailyPredictionIcon2, dailyPredictionIcon3, dailyPredictionIcon4, true, redInfoCircleIcon1, redInfoCircleIcon2, redInfoCircleIcon3, redInfoCircleIcon4);
        cycle.setColors(dayPredictionColorsText, colorsNumber1, colorsNumber2, colorsNumber3, colorsNumber4, colorsNumber5, colorsNumber6, colorsNumber7, colorsNumber8, colorsNumber9, true);
        if (AppUtils.isBasicLanguage(getContext())) {
            setCrystalSectionVisible(true);
            // The profiles may have been reloaded since onCreate (new cycles without the
            // launcher): the crystal popup needs it to open the crystal after a pro result.
            cycle.setCrystalsActivityResult(crystalsLauncher);
            // crystalNumber is used only here, for the crystal block inside contentView.
            cycle.setDailyCrystals(contentView, crystalNumber);
            setCalendarLink(true, exploreDatesDaily, calendarLockDaily);
        } else {
            setCrystalSectionVisible(false);
            setCalendarLink(false, exploreDatesDaily, calendarLockDaily);
        }
        bindNotificationBanner(notificationsRequestDaily, (MainActivity) getActivity());
    }

    /**
     * Rebinds the stored period and slot without animation, for example after onStart reloads the
     * profile. Slot 0 binds directly, and slots 1 and 2 go through isPredictionUnlocked and either
     * show their section or the unlock prompt. The banner of the selected period is bound again at
     * the end, even when the prompt replaced the section.
     */
    public void refreshSelection() {
        if (selectedPeriod == 0) {
            bindDayForecast();
            //day
            if (selectedVariant == 0) {
                bindDailyCycle(forecastRepository.getActiveProfile().getPersonalCycles().getTodayNumber(), forecastRepository.getActiveProfile().getPersonalCycles().getTodayCycles());
            } else if (selectedVariant == 1) {
                if (isPredictionUnlocked(0, 1)) {
                    hideAdLayout();
                    dayLayout.setVisibility(View.VISIBLE);
                    bindDailyCycle(forecastRepository.getActiveProfile().getPersonalCycles().getTomorrowNumber(), forecastRepository.getActiveProfile().getPersonalCycles().getTomorrowCycles());
                } else {
                    showUnlockPrompt(0, 1);
                }
            } else {
                if (isPredictionUnlocked(0, 2)) {
                    hideAdLayout();
                    dayLayout.setVisibility(View.VISIBLE);
                    bindDailyCycle(forecastRepository.getActiveProfile().getPersonalCycles().getDayAfterTomorrowNumber(), forecastRepository.getActiveProfile().getPersonalCycles().getDayAfterTomorrowCycles());
                } else {
                    showUnlockPrompt(0, 2);
                }
            }
        } else if (selectedPeriod == 1) {
            //month
            bindMonthForecast();
            if (selectedVariant == 0) {
                showMonthlyCycle(forecastRepository.getActiveProfile().getPersonalCycles().getMonthCycles());
            } else if (selectedVariant == 1) {
                if (isPredictionUnlocked(1, 1)) {
                    hideAdLayout();
                    monthLayout.setVisibility(View.VISIBLE);
                    showMonthlyCycle(forecastRepository.getActiveProfile().getPersonalCycles().getNextMonthCycles());
                } else {
                    showUnlockPrompt(1, 1);
                }
            } else {
                if (isPredictionUnlocked(1, 2)) {
                    hideAdLayout();
                    monthLayout.setVisibility(View.VISIBLE);
                    showMonthlyCycle(forecastRepository.getActiveProfile().getPersonalCycles().getMonthAfterNextCycles());
                } else {
                    showUnlockPrompt(1, 2);
                }
            }
        } else {
            //year
            bindYearForecast();
            if (selectedVariant == 0) {
                showYearlyCycle(forecastRepository.getActiveProfile().getPersonalCycles().getYearCycles());
            } else if (selectedVariant == 1) {
                if (isPredictionUnlocked(2, 1)) {
                    hideAdLayout();
                    yearLayout.setVisibility(View.VISIBLE);
                    showYearlyCycle(forecastRepository.getActiveProfile().getPersonalCycles().getNextYearCycles());
                } else {
                    showUnlockPrompt(2, 1);
                }
            } else {
                if (isPredictionUnlocked(2, 2)) {
                    hideAdLayout();
                    yearLayout.setVisibility(View.VISIBLE);
                    showYearlyCycle(forecastRepository.getActiveProfile().getPersonalCycles().getYearAfterNextCycles());
                } else {
                    showUnlockPrompt(2, 2);
                }
            }
        }
        // Rebinds the selected period's banner once more after the branch above.
        refreshNotificationBanner();
    }

    /**
     * Switches to day slot 0 with no animation and scrolls to the top; during content inflation it
     * only sets pendingDaySelect. Day slot 0 needs no connector, so no geometry is set.
     */
    public void jumpToDay() {
        if (!contentInflating) {
            // scrollTo jumps at once, unlike the smooth scroll of the scroll-to-top button.
            scrollView.scrollTo(0, 0);
            applyTransitionStates(selectedPeriod, selectedVariant, 0, 0);
            bindDayForecast();
            bindDailyCycle(forecastRepository.getActiveProfile().getPersonalCycles().getTodayNumber(), forecastRepository.getActiveProfile().getPersonalCycles().getTodayCycles());
            hideAdLayout();
        } else {
            pendingDaySelect = true;
        }
    }

    /**
     * Like jumpToDay, for year slot 0. The connector spans the whole track with END gravity. In
     * LTR its right margin is offset - 2 × baseMargin, that is header width / 2 + 16 dp, so a 100
     * px header at dpUnit 2 gives 82 px.
     */
    public void jumpToYear() {
        if (!contentInflating) {
            scrollView.scrollTo(0, 0);
            applyTransitionStates(selectedPeriod, selectedVariant, 2, 0);
            // getWidth() * 2 / 2 equals the track width, so the connector reaches from the year
            // column to the day column.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(upperHorizontalLineBehind.getWidth() * 2 / 2, (int) (dpUnit * 2));
            params.gravity = Gravity.END;


            int offset = (int) (upperDayLayout.getWidth() / 2 + dpUnit * 16 + baseMargin * 2);
            if (!getResources().getBoolean(R.bool.is_right_to_left)) {
                params.setMargins(0, 0, offset - baseMargin * 2, 0);
            } else {
                params.setMargins((int) (upperDayLayout.getWidth() / 2 + dpUnit * 16), 0, 0, 0);
            }
            upperHorizontalLine.setAlpha(1);
            upperHorizontalLine.setLayoutParams(params);
            bindYearForecast();
            showYearlyCycle(forecastRepository.getActiveProfile().getPersonalCycles().getYearCycles());
            hideAdLayout();

        } else {
            pendingYearSelect = true;
        }
    }

    /**
     * The labels are rebound after 30 ms, the length of the fade-outs that animateTransition
     * starts. The selection itself is bound by animateTransition's own 35 ms handler.
     */
    public void animateToDay() {
        if (interactionEnabled) {
            animateTransition(selectedPeriod, selectedVariant, 0, 0);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bindDayForecast();
                }
            }, 30);
        }
    }

    /**
     * Places the half-width connector between the day and month columns before animating to month
     * slot 0, with START gravity and, in LTR, a left margin of header width / 2 + 16 dp. It
     * relabels the boxes after 30 ms.
     */
    public void animateToMonth() {
        if (interactionEnabled) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(upperHorizontalLineBehind.getWidth() / 2, (int) (dpUnit * 2));
            params.gravity = Gravity.START;
            int offset = (int) (upperDayLayout.getWidth() / 2 + dpUnit * 16 + baseMargin * 2);
            if (!getResources().getBoolean(R.bool.is_right_to_left)) {
                params.setMargins(offset - baseMargin * 2, 0, 0, 0);
            } else {
                params.setMargins(0, 0, (int) (upperDayLayout.getWidth() / 2 + dpUnit * 16), 0);
            }
            upperHorizontalLine.setLayoutParams(params);
            animateTransition(selectedPeriod, selectedVariant, 1, 0);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bindMonthForecast();
                }
            }, 30);
        }
    }

    /**
     * Year counterpart of animateToMonth: the connector spans the whole track with END gravity,
     * the same geometry jumpToYear uses.
     */
    public void animateToYear() {
        if (interactionEnabled) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(upperHorizontalLineBehind.getWidth() * 2 / 2, (int) (dpUnit * 2));
            params.gravity = Gravity.END;


            int offset = (int) (upperDayLayout.getWidth() / 2 + dpUnit * 16 + baseMargin * 2);
            if (!getResources().getBoolean(R.bool.is_right_to_left)) {
                params.setMargins(0, 0, offset - baseMargin * 2, 0);
            } else {
                params.setMargins((int) (upperDayLayout.getWidth() / 2 + dpUnit * 16), 0, 0, 0);
            }
            upperHorizontalLine.setLayoutParams(params);
            animateTransition(selectedPeriod, selectedVariant, 2, 0);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bindYearForecast();
                }
            }, 30);
        }
    }

    /**
     * Month counterpart of jumpToYear: a half-width connector with START gravity, then
     * applyTransitionStates, the labels and this month's cycle, with the ad layout hidden.
     */
    public void jumpToMonth() {
        if (!contentInflating) {
            scrollView.scrollTo(0, 0);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(upperHorizontalLineBehind.getWidth() / 2, (int) (dpUnit * 2));
            params.gravity = Gravity.START;
            int offset = (int) (upperDayLayout.getWidth() / 2 + dpUnit * 16 + baseMargin * 2);
            if (!getResources().getBoolean(R.bool.is_right_to_left)) {
                params.setMargins(offset - baseMargin * 2, 0, 0, 0);
            } else {
                params.setMargins(0, 0, (int) (upperDayLayout.getWidth() / 2 + dpUnit * 16), 0);
            }
            upperHorizontalLine.setAlpha(1);
            upperHorizontalLine.setLayoutParams(params);
            applyTransitionStates(selectedPeriod, selectedVariant, 1, 0);
            bindMonthForecast();
            showMonthlyCycle(forecastRepository.getActiveProfile().getPersonalCycles().getMonthCycles());
            hideAdLayout();
        } else {
            pendingMonthSelect = true;
        }
    }

    /**
     * Rebinds only the banner of the selected period; the other two keep whatever state they had.
     */
    public void refreshNotificationBanner() {
        if (selectedPeriod == 1) {
            bindNotificationBanner(notificationsRequestMonthly, (MainActivity)getActivity());
        } else if (selectedPeriod == 2) {
            bindNotificationBanner(notificationsRequestYearly, (MainActivity)getActivity());
        } else {
            bindNotificationBanner(notificationsRequestDaily, (MainActivity)getActivity());
        }
    }

    /**
     * Animated switch from the old pair to the new one. It blocks taps and fades the old hub
     * lines, section and box within 30 ms. It then fades the new lines in from 0.1 with start
     * delays of 30, 60 and 120 ms, raises the new White box at 130 ms, and shows the new section
     * at 35 ms, where a handler binds its content or the unlock prompt. selectedPeriod and
     * selectedVariant change at once, before any animation ends.
     */
    public void animateTransition(int oldPeriod, int oldVariant, int newPeriod, int newVariant) {
        interactionEnabled=false;
        //fade out the hub lines of the old selection
        if (oldPeriod == 0) {
            if (oldVariant == 0) {
                // The old hub lines fade over 30 ms: period lines and joins go to 0, and the
                // slot's lower line goes to 0.1, its resting value.
                ObjectAnimator upperLineFade = ObjectAnimator.ofFloat(upperVerticalLine0, "alpha", 1f, 0f);
                upperLineFade.setDuration(30);
                upperLineFade.start();
                ObjectAnimator periodJoinFade = ObjectAnimator.ofFloat(upperVerticalLine0Join, "alpha", 1f, 0f);
                periodJoinFade.setDuration(30);
                periodJoinFade.start();
                ObjectAnimator lowerLineFade = ObjectAnimator.ofFloat(lowerVerticalLine0, "alpha", 1f, 0.1f);
                lowerLineFade.setDuration(30);
                lowerLineFade.start();
            } else if (oldVariant == 1) {
                ObjectAnimator upperLineFade = ObjectAnimator.ofFloat(upperVerticalLine0, "alpha", 1f, 0f);
                upperLineFade.setDuration(30);
                upperLineFade.start();
                ObjectAnimator periodJoinFade = ObjectAnimator.ofFloat(upperVerticalLine0Join, "alpha", 1f, 0f);
                periodJoinFade.setDuration(30);
                periodJoinFade.start();

                ObjectAnimator horizontalLineFade = ObjectAnimator.ofFloat(upperHorizontalLine, "alpha", 1f, 0f);

                horizontalLineFade.setDuration(30);
                horizontalLineFade.start();

                ObjectAnimator variantJoinFade = ObjectAnimator.ofFloat(upperVerticalLine1Join, "alpha", 1f, 0f);
                variantJoinFade.setDuration(30);
                variantJoinFade.start();

                ObjectAnimator lowerLineFade = ObjectAnimator.ofFloat(lowerVerticalLine1, "alpha", 1f, 0.1f);
                lowerLineFade.setDuration(30);
                lowerLineFade.start();
            } else {
                ObjectAnimator upperLineFade = ObjectAnimator.ofFloat(upperVerticalLine0, "alpha", 1f, 0f);
                upperLineFade.setDuration(30);
                upperLineFade.start();

                ObjectAnimator periodJoinFade = ObjectAnimator.ofFloat(upperVerticalLine0Join, "alpha", 1f, 0f);
                periodJoinFade.setDuration(30);
                periodJoinFade.start();

                ObjectAnimator horizontalLineFade = ObjectAnimator.ofFloat(upperHorizontalLine, "alpha", 1f, 0f);
                horizontalLineFade.setDuration(30);
                horizontalLineFade.start();

                ObjectAnimator variantJoinFade = ObjectAnimator.ofFloat(upperVerticalLine2Join, "alpha", 1f, 0f);
                variantJoinFade.setDuration(30);
                variantJoinFade.start();

                ObjectAnimator lowerLineFade = ObjectAnimator.ofFloat(lowerVerticalLine2, "alpha", 1f, 0.1f);
                lowerLineFade.setDuration(30);
                lowerLineFade.start();
            }

        } else if (oldPeriod == 1) {

            if (oldVariant == 0) {
                ObjectAnimator upperLineFade = ObjectAnimator.ofFloat(upperVerticalLine1, "alpha", 1f, 0f);
                upperLineFade.setDuration(30);
                upperLineFade.start();
                ObjectAnimator periodJoinFade = ObjectAnimator.ofFloat(upperVerticalLine1Join, "alpha", 1f, 0f);
                periodJoinFade.setDuration(30);
                periodJoinFade.start();

                ObjectAnimator lowerLineFade = ObjectAnimator.ofFloat(lowerVerticalLine0, "alpha", 1f, 0.1f);
                lowerLineFade.setDuration(30);
                lowerLineFade.start();


                ObjectAnimator variantJoinFade = ObjectAnimator.ofFloat(upperVerticalLine0Join, "alpha", 1f, 0f);
                variantJoinFade.setDuration(30);
                variantJoinFade.start();
                ObjectAnimator horizontalLineFade = ObjectAnimator.ofFloat(upperHorizontalLine, "alpha", 1f, 0f);
                horizontalLineFade.setDuration(30);
                horizontalLineFade.start();
            } else if (oldVariant == 1) {
                ObjectAnimator upperLineFade = ObjectAnimator.ofFloat(upperVerticalLine1, "alpha", 1f, 0f);
                upperLineFade.setDuration(30);
                upperLineFade.start();
                ObjectAnimator periodJoinFade = ObjectAnimator.ofFloat(upperVerticalLine1Join, "alpha", 1f, 0f);
                periodJoinFade.setDuration(30);
                periodJoinFade.start();

                ObjectAnimator lowerLineFade = ObjectAnimator.ofFloat(lowerVerticalLine1, "alpha", 1f, 0.1f);
                lowerLineFade.setDuration(30);
                lowerLineFade.start();
            } else {
                ObjectAnimator upperLineFade = ObjectAnimator.ofFloat(upperVerticalLine1, "alpha", 1f, 0f);
                upperLineFade.setDuration(30);
                upperLineFade.start();
                ObjectAnimator periodJoinFade = ObjectAnimator.ofFloat(upperVerticalLine1Join, "alpha", 1f, 0f);
                periodJoinFade.setDuration(30);
                periodJoinFade.start();

                ObjectAnimator lowerLineFade = ObjectAnimator.ofFloat(lowerVerticalLine2, "alpha", 1f, 0.1f);
                lowerLineFade.setDuration(30);
                lowerLineFade.start();

                ObjectAnimator variantJoinFade = ObjectAnimator.ofFloat(upperVerticalLine2Join, "alpha", 1f, 0f);
                variantJoinFade.setDuration(30);
                variantJoinFade.start();
                ObjectAnimator horizontalLineFade = ObjectAnimator.ofFloat(upperHorizontalLine, "alpha", 1f, 0f);
                horizontalLineFade.setDuration(30);
                horizontalLineFade.start();
            }
        } else {//year selected

            if (oldVariant == 0) {
                ObjectAnimator upperLineFade = ObjectAnimator.ofFloat(upperVerticalLine2, "alpha", 1f, 0f);
                upperLineFade.setDuration(30);
                upperLineFade.start();
                ObjectAnimator periodJoinFade = ObjectAnimator.ofFloat(upperVerticalLine2Join, "alpha", 1f, 0f);
                periodJoinFade.setDuration(30);
                periodJoinFade.start();

                ObjectAnimator lowerLineFade = ObjectAnimator.ofFloat(lowerVerticalLine0, "alpha", 1f, 0.1f);
                lowerLineFade.setDuration(30);
                lowerLineFade.start();

                ObjectAnimator variantJoinFade = ObjectAnimator.ofFloat(upperVerticalLine0Join, "alpha", 1f, 0f);
                variantJoinFade.setDuration(30);
                variantJoinFade.start();
                ObjectAnimator horizontalLineFade = ObjectAnimator.ofFloat(upperHorizontalLine, "alpha", 1f, 0f);
                horizontalLineFade.setDuration(30);
                horizontalLineFade.start();

            } else if (oldVariant == 1) {
                ObjectAnimator upperLineFade = ObjectAnimator.ofFloat(upperVerticalLine2, "alpha", 1f, 0f);
                upperLineFade.setDuration(30);
                upperLineFade.start();
                ObjectAnimator periodJoinFade = ObjectAnimator.ofFloat(upperVerticalLine2Join, "alpha", 1f, 0f);
                periodJoinFade.setDuration(30);
                periodJoinFade.start();

                ObjectAnimator lowerLineFade = ObjectAnimator.ofFloat(lowerVerticalLine1, "alpha", 1f, 0.1f);
                lowerLineFade.setDuration(30);
                lowerLineFade.start();

                ObjectAnimator variantJoinFade = ObjectAnimator.ofFloat(upperVerticalLine1Join, "alpha", 1f, 0f);
                variantJoinFade.setDuration(30);
                variantJoinFade.start();
                ObjectAnimator horizontalLineFade = ObjectAnimator.ofFloat(upperHorizontalLine, "alpha", 1f, 0f);
                horizontalLineFade.setDuration(30);
                horizontalLineFade.start();

            } else {


                ObjectAnimator upperLineFade = ObjectAnimator.ofFloat(upperVerticalLine2, "alpha", 1f, 0f);
                upperLineFade.setDuration(30);
                upperLineFade.start();
                ObjectAnimator periodJoinFade = ObjectAnimator.ofFloat(upperVerticalLine2Join, "alpha", 1f, 0f);
                periodJoinFade.setDuration(30);
                periodJoinFade.start();

                ObjectAnimator lowerLineFade = ObjectAnimator.ofFloat(lowerVerticalLine2, "alpha", 1f, 0.1f);
                lowerLineFade.setDuration(30);
                lowerLineFade.start();
            }
        }
        //period detail layouts
        if (oldPeriod == 0) {
            // Each old section fades over 30 ms, and a handler sets it GONE after the same 30 ms,
            // so it stops taking space only once it is invisible.
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(dayLayout, "alpha", 1f, 0f);
            fadeOut.setDuration(30);
            fadeOut.start();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    savedScrollY = scrollView.getScrollY();
                    dayLayout.setVisibility(View.GONE);
                }
            }, 30);
        } else if (oldPeriod == 1) {
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(monthLayout, "alpha", 1f, 0f);
            fadeOut.setDuration(30);
            fadeOut.start();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    savedScrollY = scrollView.getY();
                    monthLayout.setVisibility(View.GONE);
                }
            }, 30);

        } else {
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(yearLayout, "alpha", 1f, 0f);
            fadeOut.setDuration(30);
            fadeOut.start();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    savedScrollY = scrollView.getY();
                    yearLayout.setVisibility(View.GONE);
                }
            }, 30);
        }
        //lower boxes
        if (oldVariant == 0) {
            // The old box swaps back to its plain layer within the same 30 ms.
            ObjectAnimator whiteBoxFade = ObjectAnimator.ofFloat(predictionLowerBox1LayoutWhite, "alpha", 1f, 0f);
            whiteBoxFade.setDuration(30);
            whiteBoxFade.start();
            ObjectAnimator plainBoxFade = ObjectAnimator.ofFloat(predictionLowerBox1Layout, "alpha", 0f, 1f);
            plainBoxFade.setDuration(30);
            plainBoxFade.start();
        } else if (oldVariant == 1) {
            ObjectAnimator whiteBoxFade = ObjectAnimator.ofFloat(predictionLowerBox2LayoutWhite, "alpha", 1f, 0f);
            whiteBoxFade.setDuration(30);
            whiteBoxFade.start();
            ObjectAnimator plainBoxFade = ObjectAnimator.ofFloat(predictionLowerBox2Layout, "alpha", 0f, 1f);
            plainBoxFade.setDuration(30);
            plainBoxFade.start();
        } else {
            ObjectAnimator whiteBoxFade = ObjectAnimator.ofFloat(predictionLowerBox3LayoutWhite, "alpha", 1f, 0f);
            whiteBoxFade.setDuration(30);
            whiteBoxFade.start();
            ObjectAnimator plainBoxFade = ObjectAnimator.ofFloat(predictionLowerBox3Layout, "alpha", 0f, 1f);
            plainBoxFade.setDuration(30);
            plainBoxFade.start();
        }
        //switch to new period
        if (newPeriod == 0) {
            //day
            if (newVariant == 0) {
                // Fade-ins use ObjectAnimator's default duration of 300 ms, since none is set. In
                // the straight case, where period equals slot, the lower line starting at 60 ms is
                // the last to begin and carries the listener that re-enables taps.
                ObjectAnimator upperLineFade = ObjectAnimator.ofFloat(upperVerticalLine0, "alpha", 0.1f, 1f);
                upperLineFade.setStartDelay(30);
                upperLineFade.start();

                ObjectAnimator periodJoinFade = ObjectAnimator.ofFloat(upperVerticalLine0Join, "alpha", 0.1f, 1f);
                periodJoinFade.setStartDelay(30);
                periodJoinFade.start();

                ObjectAnimator lowerLineFade = ObjectAnimator.ofFloat(lowerVerticalLine0, "alpha", 0.1f, 1f);
                lowerLineFade.setStartDelay(30 * 2);
                lowerLineFade.start();

                // onAnimationEnd also runs after a cancel, so taps are re-enabled even if this
                // animator is cancelled.
                lowerLineFade.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        interactionEnabled=true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                selectedPeriod = 0;
                selectedVariant = 0;
            } else if (newVariant == 1) {
                ObjectAnimator upperLineFade = ObjectAnimator.ofFloat(upperVerticalLine0, "alpha", 0.1f, 1f);
                upperLineFade.setStartDelay(30);
                upperLineFade.start();

                ObjectAnimator periodJoinFade = ObjectAnimator.ofFloat(upperVerticalLine0Join, "alpha", 0.1f, 1f);
                periodJoinFade.setStartDelay(30);
                periodJoinFade.start();

                // With a connector the order is: period line and join at 30 ms, connector at 60
                // ms, then the lower line and the slot join at 120 ms. The slot join's end
                // listener re-enables taps.
                ObjectAnimator horizontalLineFade = ObjectAnimator.ofFloat(upperHorizontalLine, "alpha", 0.1f, 1f);
                horizontalLineFade.setStartDelay(30 * 2);
                horizontalLineFade.start();

                ObjectAnimator lowerLineFade = ObjectAnimator.ofFloat(lowerVerticalLine1, "alpha", 0.1f, 1f);
                lowerLineFade.setStartDelay(30 * 4);
                lowerLineFade.start();

                ObjectAnimator variantJoinFade = ObjectAnimator.ofFloat(upperVerticalLine1Join, "alpha", 0.1f, 1f);
                variantJoinFade.setStartDelay(30 * 4);
                variantJoinFade.start();

                variantJoinFade.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        interactionEnabled=true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                selectedPeriod = 0;
                selectedVariant = 1;
            } else {
                //day2
                ObjectAnimator upperLineFade = ObjectAnimator.ofFloat(upperVerticalLine0, "alpha", 0.1f, 1f);
                upperLineFade.setStartDelay(30);
                upperLineFade.start();

                ObjectAnimator periodJoinFade = ObjectAnimator.ofFloat(upperVerticalLine0Join, "alpha", 0.1f, 1f);
                periodJoinFade.setStartDelay(30);
                periodJoinFade.start();

                ObjectAnimator horizontalLineFade = ObjectAnimator.ofFloat(upperHorizontalLine, "alpha", 0.1f, 1f);
                horizontalLineFade.setStartDelay(30 * 2);
                horizontalLineFade.start();

                ObjectAnimator lowerLineFade = ObjectAnimator.ofFloat(lowerVerticalLine2, "alpha", 0.1f, 1f);
                lowerLineFade.setStartDelay(30 * 4);
                lowerLineFade.start();

                ObjectAnimator variantJoinFade = ObjectAnimator.ofFloat(upperVerticalLine2Join, "alpha", 0.1f, 1f);
                variantJoinFade.setStartDelay(30 * 4);
                variantJoinFade.start();

                variantJoinFade.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        interactionEnabled=true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                selectedPeriod = 0;
                selectedVariant = 2;
            }

        } else if (newPeriod == 1) {
            //month
            if (newVariant == 0) {

                ObjectAnimator upperLineFade = ObjectAnimator.ofFloat(upperVerticalLine1, "alpha", 0.1f, 1f);
                upperLineFade.setStartDelay(30);
                upperLineFade.start();

                ObjectAnimator periodJoinFade = ObjectAnimator.ofFloat(upperVerticalLine1Join, "alpha", 0.1f, 1f);
                periodJoinFade.setStartDelay(30);
                periodJoinFade.start();

                ObjectAnimator horizontalLineFade = ObjectAnimator.ofFloat(upperHorizontalLine, "alpha", 0.1f, 1f);
                horizontalLineFade.setStartDelay(30 * 2);
                horizontalLineFade.start();

                ObjectAnimator lowerLineFade = ObjectAnimator.ofFloat(lowerVerticalLine0, "alpha", 0.1f, 1f);
                lowerLineFade.setStartDelay(30 * 4);
                lowerLineFade.start();

                ObjectAnimator variantJoinFade = ObjectAnimator.ofFloat(upperVerticalLine0Join, "alpha", 0.1f, 1f);
                variantJoinFade.setStartDelay(30 * 4);
                variantJoinFade.start();

                variantJoinFade.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        interactionEnabled=true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                selectedPeriod = 1;
                selectedVariant = 0;
            } else if (newVariant == 1) {

                ObjectAnimator upperLineFade = ObjectAnimator.ofFloat(upperVerticalLine1, "alpha", 0.1f, 1f);
                upperLineFade.setStartDelay(30);
                upperLineFade.start();

                ObjectAnimator periodJoinFade = ObjectAnimator.ofFloat(upperVerticalLine1Join, "alpha", 0.1f, 1f);
                periodJoinFade.setStartDelay(30);
                periodJoinFade.start();

                // Month slot 1 is straight, so there is no connector, and the lower line starting
                // at 60 ms carries the listener.
                ObjectAnimator lowerLineFade = ObjectAnimator.ofFloat(lowerVerticalLine1, "alpha", 0.1f, 1f);
                lowerLineFade.setStartDelay(30 * 2);
                lowerLineFade.start();

                lowerLineFade.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        interactionEnabled=true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                selectedPeriod = 1;
                selectedVariant = 1;
            } else {


                ObjectAnimator upperLineFade = ObjectAnimator.ofFloat(upperVerticalLine1, "alpha", 0.1f, 1f);
                upperLineFade.setStartDelay(30);
                upperLineFade.start();

                ObjectAnimator periodJoinFade = ObjectAnimator.ofFloat(upperVerticalLine1Join, "alpha", 0.1f, 1f);
                periodJoinFade.setStartDelay(30);
                periodJoinFade.start();

                ObjectAnimator horizontalLineFade = ObjectAnimator.ofFloat(upperHorizontalLine, "alpha", 0.1f, 1f);
                horizontalLineFade.setStartDelay(30 * 2);
                horizontalLineFade.start();

                ObjectAnimator lowerLineFade = ObjectAnimator.ofFloat(lowerVerticalLine2, "alpha", 0.1f, 1f);
                lowerLineFade.setStartDelay(30 * 4);
                lowerLineFade.start();

                ObjectAnimator variantJoinFade = ObjectAnimator.ofFloat(upperVerticalLine2Join, "alpha", 0.1f, 1f);
                variantJoinFade.setStartDelay(30 * 4);
                variantJoinFade.start();

                variantJoinFade.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        interactionEnabled=true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                selectedPeriod = 1;
                selectedVariant = 2;
            }
        } else {
            //year
            if (newVariant == 0) {

                ObjectAnimator upperLineFade = ObjectAnimator.ofFloat(upperVerticalLine2, "alpha", 0.1f, 1f);
                upperLineFade.setStartDelay(30);
                upperLineFade.start();

                ObjectAnimator periodJoinFade = ObjectAnimator.ofFloat(upperVerticalLine2Join, "alpha", 0.1f, 1f);
                periodJoinFade.setStartDelay(30);
                periodJoinFade.start();

                ObjectAnimator horizontalLineFade = ObjectAnimator.ofFloat(upperHorizontalLine, "alpha", 0.1f, 1f);
                horizontalLineFade.setStartDelay(30 * 2);
                horizontalLineFade.start();

                ObjectAnimator lowerLineFade = ObjectAnimator.ofFloat(lowerVerticalLine0, "alpha", 0.1f, 1f);
                lowerLineFade.setStartDelay(30 * 4);
                lowerLineFade.start();

                ObjectAnimator variantJoinFade = ObjectAnimator.ofFloat(upperVerticalLine0Join, "alpha", 0.1f, 1f);
                variantJoinFade.setStartDelay(30 * 4);
                variantJoinFade.start();

                variantJoinFade.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        interactionEnabled=true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                selectedPeriod = 2;
                selectedVariant = 0;
            } else if (newVariant == 1) {


                ObjectAnimator upperLineFade = ObjectAnimator.ofFloat(upperVerticalLine2, "alpha", 0.1f, 1f);
                upperLineFade.setStartDelay(30);
                upperLineFade.start();

                ObjectAnimator periodJoinFade = ObjectAnimator.ofFloat(upperVerticalLine2Join, "alpha", 0.1f, 1f);
                periodJoinFade.setStartDelay(30);
                periodJoinFade.start();

                ObjectAnimator horizontalLineFade = ObjectAnimator.ofFloat(upperHorizontalLine, "alpha", 0.1f, 1f);
                horizontalLineFade.setStartDelay(30 * 2);
                horizontalLineFade.start();

                ObjectAnimator lowerLineFade = ObjectAnimator.ofFloat(lowerVerticalLine1, "alpha", 0.1f, 1f);
                lowerLineFade.setStartDelay(30 * 4);
                lowerLineFade.start();

                ObjectAnimator variantJoinFade = ObjectAnimator.ofFloat(upperVerticalLine1Join, "alpha", 0.1f, 1f);
                variantJoinFade.setStartDelay(30 * 4);
                variantJoinFade.start();

                variantJoinFade.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                       interactionEnabled=true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                selectedPeriod = 2;
                selectedVariant = 1;
            } else {

                ObjectAnimator upperLineFade = ObjectAnimator.ofFloat(upperVerticalLine2, "alpha", 0.1f, 1f);
                upperLineFade.setStartDelay(30);
                upperLineFade.start();

                ObjectAnimator periodJoinFade = ObjectAnimator.ofFloat(upperVerticalLine2Join, "alpha", 0.1f, 1f);
                periodJoinFade.setStartDelay(30);
                periodJoinFade.start();

                ObjectAnimator lowerLineFade = ObjectAnimator.ofFloat(lowerVerticalLine2, "alpha", 0.1f, 1f);
                lowerLineFade.setStartDelay(30 * 2);
                lowerLineFade.start();

                lowerLineFade.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                       interactionEnabled=true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                selectedPeriod = 2;
                selectedVariant = 2;
            }
        }
        //fill the new lower variant box
        if (newVariant == 0) {
            ObjectAnimator whiteBoxFade = ObjectAnimator.ofFloat(predictionLowerBox1LayoutWhite, "alpha", 0f, 1f);
            // The new box's White layer starts at 130 ms, when the plain layer's 100 ms fade,
            // begun at 30 ms, has finished.
            whiteBoxFade.setStartDelay(100 + 30);
            whiteBoxFade.start();
            ObjectAnimator plainBoxFade = ObjectAnimator.ofFloat(predictionLowerBox1Layout, "alpha", 1f, 0f);
            plainBoxFade.setStartDelay(30);
            plainBoxFade.setDuration(100);
            plainBoxFade.start();
        } else if (newVariant == 1) {
            ObjectAnimator whiteBoxFade = ObjectAnimator.ofFloat(predictionLowerBox2LayoutWhite, "alpha", 0f, 1f);
            whiteBoxFade.setStartDelay(100 + 30);
            whiteBoxFade.start();
            ObjectAnimator plainBoxFade = ObjectAnimator.ofFloat(predictionLowerBox2Layout, "alpha", 1f, 0f);
            plainBoxFade.setStartDelay(30);
            plainBoxFade.setDuration(100);
            plainBoxFade.start();
        } else {
            ObjectAnimator whiteBoxFade = ObjectAnimator.ofFloat(predictionLowerBox3LayoutWhite, "alpha", 0f, 1f);
            whiteBoxFade.setStartDelay(100 + 30);
            whiteBoxFade.start();
            ObjectAnimator plainBoxFade = ObjectAnimator.ofFloat(predictionLowerBox3Layout, "alpha", 1f, 0f);
            plainBoxFade.setStartDelay(30);
            plainBoxFade.setDuration(100);
            plainBoxFade.start();
        }
        //fill the new section
        if (newPeriod == 0) {
            // The new section becomes VISIBLE at 35 ms, after the old one was hidden at 30 ms, and
            // fades in from the same delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dayLayout.setVisibility(View.VISIBLE);
                    dayLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top,
                                                   int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // Each switch to the day adds a new one, so this one goes after its layout.
                            v.removeOnLayoutChangeListener(this);
                        }
                    });
                }
            }, 35);
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(dayLayout, "alpha", 0f, 1f);
            fadeIn.setStartDelay(35);
            fadeIn.start();
        } else if (newPeriod == 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    monthLayout.setVisibility(View.VISIBLE);
                }
            }, 35);
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(monthLayout, "alpha", 0f, 1f);
            fadeIn.setStartDelay(35);
            fadeIn.start();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    yearLayout.setVisibility(View.VISIBLE);
                }
            }, 35);
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(yearLayout, "alpha", 0f, 1f);
            fadeIn.setStartDelay(35);
            fadeIn.start();
        }
        //bind the new prediction or show the unlock prompt
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed bind may run after the fragment was removed; the isAdded check stops
                // it from touching a detached view.
                if (!isAdded()) {
                    return;
                }
                if (newPeriod == 0) {
                    if (newVariant == 0) {
                        // Slot 0 needs no unlock check, so the ad layout is hidden here. For slots
                        // 1 and 2, isPredictionUnlocked hides it itself when it returns true.
                        adLayout.setVisibility(View.GONE);
                        bindDailyCycle(forecastRepository.getActiveProfile().getPersonalCycles().getTodayNumber(), forecastRepository.getActiveProfile().getPersonalCycles().getTodayCycles());
                    } else if (newVariant == 1) {
                        if (isPredictionUnlocked(0, 1)) {
                            bindDailyCycle(forecastRepository.getActiveProfile().getPersonalCycles().getTomorrowNumber(), forecastRepository.getActiveProfile().getPersonalCycles().getTomorrowCycles());
                        } else {
                            showUnlockPrompt(0, 1);
                        }
                    } else {
                        if (isPredictionUnlocked(0, 2)) {
                            bindDailyCycle(forecastRepository.getActiveProfile().getPersonalCycles().getDayAfterTomorrowNumber(), forecastRepository.getActiveProfile().getPersonalCycles().getDayAfterTomorrowCycles());
                        } else {
                            showUnlockPrompt(0, 2);
                        }
                    }
                } else if (newPeriod == 1) {
                    if (newVariant == 0) {
                        adLayout.setVisibility(View.GONE);
                        showMonthlyCycle(forecastRepository.getActiveProfile().getPersonalCycles().getMonthCycles());
                    } else if (newVariant == 1) {
                        if (isPredictionUnlocked(1, 1)) {
                            showMonthlyCycle(forecastRepository.getActiveProfile().getPersonalCycles().getNextMonthCycles());
                        } else {
                            showUnlockPrompt(1, 1);
                        }
                    } else {
                        if (isPredictionUnlocked(1, 2)) {
                            showMonthlyCycle(forecastRepository.getActiveProfile().getPersonalCycles().getMonthAfterNextCycles());
                        } else {
                            showUnlockPrompt(1, 2);
                        }
                    }
                } else {
                    if (newVariant == 0) {
                        adLayout.setVisibility(View.GONE);
                        showYearlyCycle(forecastRepository.getActiveProfile().getPersonalCycles().getYearCycles());
                    } else if (newVariant == 1) {
                        if (isPredictionUnlocked(2, 1)) {
                            showYearlyCycle(forecastRepository.getActiveProfile().getPersonalCycles().getNextYearCycles());
                        } else {
                            showUnlockPrompt(2, 1);
                        }
                    } else {
                        if (isPredictionUnlocked(2, 2)) {
                            showYearlyCycle(forecastRepository.getActiveProfile().getPersonalCycles().getYearAfterNextCycles());
                        } else {
                            showUnlockPrompt(2, 2);
                        }
                    }
                }
            }
        }, 35);
    }

     /**
      * Implemented by the host activity. period is 0 day, 1 month or 2 year, and variant
      * is the locked slot, 1 or 2, as passed from showUnlockPrompt.
      */
     public interface PredictionSelectionListener {
        /**
         * Called only from the play button in the rewarded branch of showUnlockPrompt, with the
         * same period and slot that were passed to it.
         */
        void onPredictionSelected(int period, final int variant);
    }
}
