/*
 * Builds the settings screen. Each control is loaded from Prefs in onCreate and then wired so user
 * changes are written back to Prefs. Font and language changes relaunch the app through
 * restartApp. The numerology method choices have no listeners; onPause reads them from their radio
 * groups. Notification rows depend on the runtime permission: a launcher registered at creation
 * asks for it, and updateNotificationState runs on every onStart and shows either the editable
 * rows or a request row. The ads section appears only when the consent library reports privacy
 * options as required, and consent results come back through the ConsentListener callbacks.
 */
package com.talvivan.numerologija.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.talvivan.numerologija.R;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import app.data.AdManager;
import app.data.AppUtils;
import app.data.ConsentManager;
import app.data.LanguageRepository;
import app.data.NumerologyHelper;
import app.data.Prefs;
import app.data.ProfileManager;

import java.text.SimpleDateFormat;
import java.time.temporal.WeekFields;
import java.util.Calendar;

/**
 * Activity that is its own ConsentManager listener, so the privacy-options flow started by the ads
 * switch reports back into onConsentAccepted, onConsentDeclined and onConsentFailed here.
 */
public class SettingsActivity extends BaseActivity implements ConsentManager.ConsentListener {

    /**
     * A new one is created each time the ads switch is turned on; onStop detaches this activity as
     * its listener.
     */
    private ConsentManager consentManager;
    View languageLayout;
    private Spinner languageSpinner;
    private IndicatorSeekBar fontSizeSeekBar;
    /**
     * Bar step shown when the screen opened. A finished drag saves and restarts only when the bar
     * ends on a different step.
     */
    private int initialFontProgress;
    private RadioGroup calendarGroup;
    private RadioGroup fontGroup;
    private RadioButton automaticFontButton;
    private RadioButton customFontButton;
    private TextView versionText;
    private IndicatorSeekBar scratchCardSeekBar;
    private TextView scratchCardPercent;
    private View calendarLayout;
    private View calendarLock;
    private View calendarOverlay;
    private View calendarRoot;
    private ScrollView scrollView;
    private TextView vowelsAndConstText;
    private SwitchCompat showAdsSwitch;
    private boolean adsInitiallyEnabled;
    /**
     * Follows the ads switch: true for a stored status of 1 or an accepted consent, false on
     * decline or when the switch is turned off.
     */
    private boolean adsConsentGiven;
    /**
     * Stays null unless requestNotificationPermission registered it. The request row checks for
     * null and opens the system settings page instead.
     */
    private ActivityResultLauncher notificationPermissionLauncher;

    private NumerologyHelper numerologyHelper;

    private RadioGroup solroTecGroup;
    private RadioGroup nameNumbersGroup;
    private View nameNumbersLayout;
    private View showBirthNameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Looks up the views, fills each control from Prefs and attaches most listeners after the
        // saved state is applied, so loading a value does not count as a user change.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Runs first because registerForActivityResult has to be called before the activity is
        // started, and onStart may already need the launcher through updateNotificationState.
        requestNotificationPermission();
        numerologyHelper = new NumerologyHelper(this);

        languageLayout = findViewById(R.id.language_layout);
        scrollView = findViewById(R.id.scroll_view);
        vowelsAndConstText = findViewById(R.id.vowels_and_const);
        // Needs scrollView and vowelsAndConstText, so it must stay after their lookups.
        scrollToVowelsIfFirstRun();
        notificationsLayout = findViewById(R.id.notifications_layout);
        notificationsRequestLayout = findViewById(R.id.notifications_request_layout);
        showBirthNameLayout = findViewById(R.id.show_birth_name_layout);
        showBirthNameSwitch = findViewById(R.id.checkbox_show_birth_name);
        dayBeforeSwitch = findViewById(R.id.checkbox_day_before);
        thatDaySwitch = findViewById(R.id.checkbox_that_day);
        monthSwitch = findViewById(R.id.checkbox_month);
        yearSwitch = findViewById(R.id.checkbox_year);
        affirmationSwitch = findViewById(R.id.checkbox_affirmation);
        editDailyTimeLayout = findViewById(R.id.edit_time_daily_notification);
        dailyTimeText = findViewById(R.id.daily_time);
        dateFormatLayout = findViewById(R.id.date_format);
        affirmationNotificationLayout = findViewById(R.id.affirmation_notification);
        dayBeforeTimeText = findViewById(R.id.daily_time_day_before);
        affirmationTimeText = findViewById(R.id.affirmation_time);
        editAffirmationTimeIcon = findViewById(R.id.edit_time_affirmation);
        editDailyTimeIcon = findViewById(R.id.edit_time);
        backArrow = findViewById(R.id.back_arrow);
        showAdsLine = findViewById(R.id.show_ads_line);
        showAdsLayout = findViewById(R.id.show_ads_layout);
        showAdsSwitch = findViewById(R.id.checkbox_show_ads);
        scratchCardSeekBar = findViewById(R.id.seek_bar_card);
        scratchCardPercent = findViewById(R.id.scratch_card_percent);
        // The bar and the label both take the saved card percent. A stored 60 puts the thumb at 60
        // and shows "60%".
        scratchCardSeekBar.setProgress(Prefs.getCardPercent(this));
        scratchCardPercent.setText(Prefs.getCardPercent(this) + "%");


        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        solroTecGroup = findViewById(R.id.radio_group_life_path);
        nameNumbersGroup = findViewById(R.id.radio_group_name_numbers);
        dateFormatText = findViewById(R.id.date_text_format);


        languageSpinner = findViewById(R.id.spinner);

        fontSizeSeekBar = findViewById(R.id.seek_bar);
        fontGroup = findViewById(R.id.radio_group_font);
        automaticFontButton = findViewById(R.id.automatic_button);
        customFontButton = findViewById(R.id.custom_button);



        nameNumbersLayout = findViewById(R.id.name_numbers_layout);
        versionText = findViewById(R.id.version_code);

        calendarRoot = findViewById(R.id.calendar_root);
        calendarLayout = findViewById(R.id.calendar_layout);
        calendarOverlay = findViewById(R.id.calendar_overlay);
        calendarGroup = findViewById(R.id.radio_group_calendar);
        calendarLock = findViewById(R.id.calendar_lock);


        // Automatic size fades the size bar to 0.1 alpha and blocks dragging; custom size restores
        // full alpha and dragging. The buttons are set before fontGroup gets its listener, so this
        // does not trigger a restart.
        if (Prefs.isFontAutomatic(this)) {
            automaticFontButton.setChecked(true);
            customFontButton.setChecked(false);
            fontSizeSeekBar.setAlpha(0.1F);
            fontSizeSeekBar.setUserSeekAble(false);

        } else {
            automaticFontButton.setChecked(false);
            customFontButton.setChecked(true);
            fontSizeSeekBar.setAlpha(1F);
            fontSizeSeekBar.setUserSeekAble(true);
        }

        versionText.setText("v3.5.6");
        // Maps the saved scale to a bar step, e.g. 1.2 becomes step 3. The step read back is the
        // baseline the drag listener compares against.
        fontSizeSeekBar.setProgress(fontScaleToProgress(Prefs.getFontScale(this)));
        initialFontProgress = fontSizeSeekBar.getProgress();

        // Either choice stores the new mode and relaunches through restartApp. Tapping the button
        // that is already checked raises no change, so it causes no restart.
        fontGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.automatic_button) {
                    Prefs.setFontAutomatic(SettingsActivity.this, true);
                    restartApp();
                } else {
                    Prefs.setFontAutomatic(SettingsActivity.this, false);
                    restartApp();
                }
            }
        });

        // The row label is built from the saved date format index through
        // numerologyHelper.dateFormatLabel.
        dateFormatText.setText(numerologyHelper.dateFormatLabel(Prefs.getDateFormat(SettingsActivity.this)));

        // Only checks the stored life-path method; onPause writes the choice back. Stored values
        // other than 1, 2 or 3 select method 1.
        switch (Prefs.getSolrotecMethod(this)) {
            case 1:
                solroTecGroup.check(R.id.metod_1_btn);
                break;
            case 2:
                solroTecGroup.check(R.id.metod_2_btn);
                break;
            case 3:
                solroTecGroup.check(R.id.metod_3_btn);
                break;
            default:
                solroTecGroup.check(R.id.metod_1_btn);
                break;
        }

        // The birth-name and name-number rows appear only for extended languages. For other
        // languages both are hidden, and onPause then leaves the name-number method untouched.
        if (AppUtils.isExtendedLanguage(this)) {
            showBirthNameLayout.setVisibility(View.VISIBLE);
            if(Prefs.isBirthNameShown(this))
                showBirthNameSwitch.setChecked(true);
            else
                showBirthNameSwitch.setChecked(false);
            // Saved on each toggle, unlike the method groups, which wait for onPause.
            showBirthNameSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                     Prefs.setBirthNameShown(SettingsActivity.this, isChecked);
                }
            });
            nameNumbersLayout.setVisibility(View.VISIBLE);
            // Stored values outside 1 to 4 fall back to method 1.
            switch (Prefs.getNameNumbersMethod(this)) {
                case 1:
                    nameNumbersGroup.check(R.id.metod_1_name_numbers);
                    break;
                case 2:
                    nameNumbersGroup.check(R.id.metod_2_name_numbers);
                    break;
                case 3:
                    nameNumbersGroup.check(R.id.metod_3_name_numbers);
                    break;
                case 4:
                    nameNumbersGroup.check(R.id.metod_4_name_numbers);
                    break;
                default:
                    nameNumbersGroup.check(R.id.metod_1_name_numbers);
                    break;
            }
        }
        else {
            showBirthNameLayout.setVisibility(View.GONE);
            nameNumbersLayout.setVisibility(View.GONE);
        }


        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is ignored. A selection of the first entry, including the one a
                // Spinner reports on its first layout, stores nothing and does not restart.
                if (i == 0)
                    return;
                // The chosen display name is turned into a language code. That code is stored as
                // the app locale and passed to LanguageRepository.replaceOtherLanguage, and then
                // the app relaunches.
                Prefs.setAppLocale(SettingsActivity.this, AppUtils.languageCodeFromName(languageSpinner.getItemAtPosition(i).toString()));
                LanguageRepository repo = LanguageRepository.getInstance(SettingsActivity.this);
                repo.replaceOtherLanguage(AppUtils.languageCodeFromName(languageSpinner.getItemAtPosition(i).toString()));
                restartApp();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        fontSizeSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                // Only the release of the thumb counts. A drag from 2 to 4 and back to 2 saves
                // nothing and skips the restart.
                if (indicatorSeekBar.getProgress() != initialFontProgress) {
                    Prefs.setFontScale(SettingsActivity.this, progressToFontScale(indicatorSeekBar.getProgress()));
                    restartApp();
                }
            }
        });

        scratchCardSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                    // Updates the label live while dragging; the value is stored only when the
                    // touch ends.
                    scratchCardPercent.setText(String.valueOf(seekParams.progress) + "%");
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                scratchCardPercent.setText(String.valueOf(scratchCardSeekBar.getProgress()) + "%");
                Prefs.setCardPercent(SettingsActivity.this, scratchCardSeekBar.getProgress());
            }

        });

        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the language row opens the spinner's dropdown.
                languageSpinner.performClick();
            }
        });

        dateFormatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog view is inflated again on each tap, so its seven buttons start from
                // what numerologyHelper.checkRadioButton sets, not from an earlier visit.
                View dateFormatView = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.date_format, null);
                View confirmDate = dateFormatView.findViewById(R.id.confirm);
                RadioButton option_0 = dateFormatView.findViewById(R.id.date_0);
                RadioButton option_1 = dateFormatView.findViewById(R.id.date_1);
                RadioButton option_2 = dateFormatView.findViewById(R.id.date_2);
                RadioButton option_3 = dateFormatView.findViewById(R.id.date_3);
                RadioButton option_4 = dateFormatView.findViewById(R.id.date_4);
                RadioButton option_5 = dateFormatView.findViewById(R.id.date_5);
                RadioButton option_6 = dateFormatView.findViewById(R.id.date_6);
                numerologyHelper.checkRadioButton(option_0, option_1, option_2, option_3, option_4, option_5, option_6);

               final AlertDialog dialog = new AlertDialog.Builder(SettingsActivity.this,
                        R.style.AppCompatAlertDialogStyle)
                        .setView(dateFormatView)
                        .create();
                // The window gets a fade animation, a fully transparent background wrapped in a
                // zero inset, and a 0.95 dim behind it. These are set after create and before
                // show.
                dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
                Drawable background = new ColorDrawable(Color.TRANSPARENT);
                Drawable backgroundInset = new InsetDrawable(background, 0);
                dialog.getWindow().setBackgroundDrawable(backgroundInset);
                dialog.getWindow().setDimAmount(0.95f);
                dialog.show();

                confirmDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checked button's index is both stored and turned into the row label,
                        // so the label matches the saved format without reading Prefs again.
                        Prefs.setDateFormat(SettingsActivity.this, numerologyHelper.checkedRadioIndex(option_0, option_1, option_2, option_3, option_4, option_5, option_6));
                        dateFormatText.setText(numerologyHelper.dateFormatLabel(numerologyHelper.checkedRadioIndex(option_0, option_1, option_2, option_3, option_4, option_5, option_6)));
                        dialog.dismiss();
                    }
                });
            }
        });

        // The week-start choice exists only for basic languages. A stored calendar locale wins;
        // otherwise the week rules come from the profile's resolved locale.
        if (AppUtils.isBasicLanguage(this)) {
            WeekFields weekFields;
            if (Prefs.getCalendarLocale(this) != null)
                weekFields = WeekFields.of(AppUtils.getLocaleFromTag(Prefs.getCalendarLocale(this)));
            else
                weekFields = WeekFields.of(ProfileManager.getInstance(this).getResolvedLocale());
            // DayOfWeek values follow ISO numbering, so 1 is Monday, 6 is Saturday and 7 is
            // Sunday. A locale whose week starts on any other day leaves all three buttons
            // unchecked.
            switch (weekFields.getFirstDayOfWeek().getValue()) {
                case 6:
                    calendarGroup.check(R.id.saturday);
                    break;
                case 7:
                    calendarGroup.check(R.id.sunday);
                    break;
                case 1:
                    calendarGroup.check(R.id.monday);
                    break;
            }
            calendarRoot.setVisibility(View.VISIBLE);
            // Only pro subscribers get a listener. Everyone else sees the group at 0.4 alpha under
            // an overlay and a lock icon, and with no listener attached nothing they pick is
            // stored.
            if (Prefs.isProSubscribed(this)) {
                calendarOverlay.setVisibility(View.GONE);
                calendarLock.setVisibility(View.GONE);
                calendarLayout.setAlpha(1f);
                // The group was checked above, before this listener existed, so the initial check
                // writes no calendar locale.
                calendarGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Each locale tag stands for its first day of the week
                        switch (checkedId) {
                            case R.id.monday:
                                Prefs.setCalendarLocale(SettingsActivity.this, "en-gb");
                                break;
                            case R.id.saturday:
                                Prefs.setCalendarLocale(SettingsActivity.this, "fa-af");
                                break;
                            case R.id.sunday:
                                Prefs.setCalendarLocale(SettingsActivity.this, "en-us");
                                break;
                        }
                    }
                });
            } else {
                calendarOverlay.setVisibility(View.VISIBLE);
                calendarLock.setVisibility(View.VISIBLE);
                calendarLayout.setAlpha(0.4f);
            }
        } else {
            calendarRoot.setVisibility(View.GONE);
        }

        scrollToBottomIfRequested();
        // Ads row visibility is decided once per creation, from the consent library's current
        // status.
        refreshAdsConsentSection();
    }

    /**
     * Turns a bar step into a font scale. Steps 1, 3, 4 and 5 give 0.8, 1.2, 1.4 and 1.6; step 2
     * or any other value gives 1.0.
     */
    private float progressToFontScale(int progress) {
        switch (progress) {
            case 1: return 0.8f;
            case 3: return 1.2f;
            case 4: return 1.4f;
            case 5: return 1.6f;
            default: return 1.0f;
        }
    }

    /**
     * Inverse of progressToFontScale, compared against the same float literals. Any scale not in
     * the list, e.g. 1.1, falls back to step 2.
     */
    private float fontScaleToProgress(float scale) {
        if (scale == 0.8f) return 1f;
        if (scale == 1.0f) return 2f;
        if (scale == 1.2f) return 3f;
        if (scale == 1.4f) return 4f;
        if (scale == 1.6f) return 5f;
        return 2f;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the life-path method from the checked button each time the screen pauses. With no
        // button checked the id is -1, and method 1 is stored.
        switch (solroTecGroup.getCheckedRadioButtonId()) {
            case R.id.metod_1_btn:
                Prefs.setSolrotecMethod(this, 1);
                break;
            case R.id.metod_2_btn:
                Prefs.setSolrotecMethod(this, 2);
                break;
            case R.id.metod_3_btn:
                Prefs.setSolrotecMethod(this, 3);
                break;
            default:
                Prefs.setSolrotecMethod(this, 1);
                break;
        }

        // The name-number method is saved only when its row was shown, so other languages keep
        // their stored value.
        if (AppUtils.isExtendedLanguage(this)) {
            switch (nameNumbersGroup.getCheckedRadioButtonId()) {
                case R.id.metod_1_name_numbers:
                    Prefs.setNameNumbersMethod(this, 1);
                    break;
                case R.id.metod_2_name_numbers:
                    Prefs.setNameNumbersMethod(this, 2);
                    break;
                case R.id.metod_3_name_numbers:
                    Prefs.setNameNumbersMethod(this, 3);
                    break;
                case R.id.metod_4_name_numbers:
                    Prefs.setNameNumbersMethod(this, 4);
                    break;
                default:
                    Prefs.setNameNumbersMethod(this, 1);
                    break;
            }
        }

        // Reloads profiles after the method settings above have been written.
        ProfileManager.getInstance(this).loadProfiles();
    }

    private void refreshAdsConsentSection() {
        // The status is read from the consent library's cached information; nothing is requested
        // here.
        ConsentInformation.PrivacyOptionsRequirementStatus status = UserMessagingPlatform.getConsentInformation(this).getPrivacyOptionsRequirementStatus();

        // Only REQUIRED shows the ads row; every other status hides it.
        if (status == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            setAdsSectionVisible(true);
        } else {
            setAdsSectionVisible(false);
        }
    }

    private void setAdsSectionVisible(boolean visible) {
        if (visible) {
            showAdsLayout.setVisibility(View.VISIBLE);
            showAdsLine.setVisibility(View.VISIBLE);
            // syncAdsSwitch sets the switch before the listener is attached, so loading the stored
            // state does not open the consent form.
            syncAdsSwitch();

            showAdsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Turning the switch on stores nothing itself. It opens the privacy options, and
                // the outcome comes back through the listener methods below. Turning it off stores
                // status 2 and releases the ad manager at once.
                if (isChecked) {
                    consentManager = new ConsentManager(this);
                    consentManager.setListener(this);
                    consentManager.showPrivacyOptions();
                } else {
                    Prefs.setAdsStatus(this, 2);
                    adsConsentGiven = false;
                    AdManager.release();
                }
            });
        } else {
            showAdsLayout.setVisibility(View.GONE);
            showAdsLine.setVisibility(View.GONE);
        }
    }

    private void syncAdsSwitch() {
        // A stored ads status of 1 means enabled. Status 2, written when the switch is turned off,
        // or any other value shows the switch off.
        if (Prefs.getAdsStatus(this) == 1) {
            adsInitiallyEnabled = true;
            adsConsentGiven = true;
            showAdsSwitch.setChecked(true);
        } else {
            adsInitiallyEnabled = false;
            adsConsentGiven = false;
            showAdsSwitch.setChecked(false);
        }
    }

    @Override
    public void onConsentAccepted() {
        adsConsentGiven = true;
        AdManager.getInstance(this).setupInterstitial();
        // The switch is already on when this arrives, because the user turned it on to start the
        // flow. setChecked(true) therefore raises no change.
        showAdsSwitch.setChecked(true);
    }

    @Override
    public void onConsentDeclined() {
        adsConsentGiven = false;
        AdManager.release();
        // Unchecking here also fires the switch listener's off branch. That branch stores status 2
        // and calls AdManager.release a second time.
        showAdsSwitch.setChecked(false);
    }

    @Override
    public void onConsentStatusChanged(int consentStatus) {
    }

    @Override
    public void onConsentFailed() {
        // For the switch this works like a decline: it flips back off and the off branch stores
        // status 2, after a short no-connection toast.
        Toast.makeText(this, R.string.no_connection, Toast.LENGTH_SHORT).show();
        showAdsSwitch.setChecked(false);
    }

    private void scrollToBottomIfRequested() {
        Intent intent = getIntent();
        // Runs only when the launching intent carries the extra settings_activity_intent with the
        // value scroll_to_bottom_extra. A missing extra or any other value leaves the page at the
        // top.
        if (intent == null || intent.getStringExtra("settings_activity_intent") == null) return;
        if (!intent.getStringExtra("settings_activity_intent").equals("scroll_to_bottom_extra")) return;

        // Waits for a layout pass because fullScroll needs the measured content height.
        ViewTreeObserver vto = scrollView.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Once: later layout passes leave the page where it is. Posting lets the
                    // scroll run after the layout pass, once fullScroll can see the content height.
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            });
        }
    }

    private void scrollToVowelsIfFirstRun() {
        // A set vowels-and-consonants red-dot flag marks the first visit. All three red-dot flags
        // are cleared so this jump happens only once.
        if (!Prefs.isRedDotVowelsAndConstShown(this)) return;
        Prefs.setRedDotMainMenuShown(this, false);
        Prefs.setRedDotSettingsShown(this, false);
        Prefs.setRedDotVowelsAndConstShown(this, false);

        ViewTreeObserver vto = scrollView.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Once: later layout passes leave the page where it is.
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Waits 350 ms after the first layout, then scrolls smoothly. Scrolling to the
                    // row's offset puts it at the top of the view, or as far down as the content
                    // allows.
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, getOffsetInScroll(scrollView, vowelsAndConstText));
                        }
                    }, 350);
                }
            });
        }
    }

    // Sums the tops of the child and its ancestors up to the scroll view's direct child
    private int getOffsetInScroll(ScrollView scrollView, View child) {
        View view = child;
        // getTop is relative only to the direct parent, hence the sum. For example, a text at top
        // 40 inside a card at top 300 inside the scroll view's child (top 0) gives 340. The child
        // must lie inside a ScrollView for the loop to stop.
        int offset = view.getTop();
        while (!(view.getParent() instanceof ScrollView)) {
            view = (View) view.getParent();
            offset += view.getTop();
        }
        return offset;
    }

    private void requestNotificationPermission() {
        // Registers the launcher only on Android 13 and later, and only while notifications are
        // off, fewer than two denials are recorded and the later-request flag is not set. It does
        // not ask by itself; the request row launches it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && !NotificationManagerCompat.from(this).areNotificationsEnabled()
                && Prefs.getNotificationsDeniedCount(this) < 2
                && !Prefs.isLaterNotificationsRequest(this)) {
            notificationPermissionLauncher = registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    granted -> onNotificationPermissionResult(granted));
        }
    }

    private void onNotificationPermissionResult(boolean isGranted) {
        // Each refusal adds one to the denied count. At two, updateNotificationState makes the row
        // open system settings, and later visits register no launcher.
        if (!isGranted)
            Prefs.setNotificationsDeniedCount(this, Prefs.getNotificationsDeniedCount(this) + 1);
        updateNotificationState();
    }

    /**
     * Fields for the notification and date-format rows. Each of the three HH:mm formats keeps the
     * calendar of its last parsed time, and the time pickers read it as their starting value.
     */
    private TextView dateFormatText, dailyTimeText, dayBeforeTimeText, affirmationTimeText;
    private SimpleDateFormat dailyTimeFormat, dayBeforeTimeFormat, affirmationTimeFormat;
    private SwitchCompat dayBeforeSwitch, thatDaySwitch, monthSwitch, yearSwitch, affirmationSwitch;
    private View dateFormatLayout, editDailyTimeLayout, affirmationNotificationLayout;
    private ImageView editDailyTimeIcon, editAffirmationTimeIcon;
    private SimpleDateFormat twelveHourFormat;
    private View backArrow;
    private View showAdsLine;
    private View showAdsLayout;
    private View notificationsLayout;
    private View notificationsRequestLayout;
    private SwitchCompat showBirthNameSwitch;

    private void initNotificationSettings() {
        // Called from updateNotificationState only when notifications are enabled or no runtime
        // permission exists. On the first call the switches are set from Prefs before their
        // listeners exist, so loading writes nothing back.
        notificationsLayout.setVisibility(View.VISIBLE);

        dayBeforeSwitch.setChecked(Prefs.isDailyDayBeforeNotifications(this));
        setDayBeforeTimeEnabled(dayBeforeSwitch.isChecked());
        thatDaySwitch.setChecked(Prefs.isDailyThatDayNotifications(this));
        setDailyTimeEnabled(Prefs.isDailyThatDayNotifications(this));
        monthSwitch.setChecked(Prefs.isMonthlyNotifications(this));
        yearSwitch.setChecked(Prefs.isYearlyNotifications(this));
        affirmationSwitch.setChecked(Prefs.isNotificationsAffirmation(this));
        setAffirmationTimeEnabled(Prefs.isNotificationsAffirmation(this));

        dayBeforeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.setNotificationsDailyDayBefore(SettingsActivity.this, isChecked);
                setDayBeforeTimeEnabled(isChecked);
            }
        });

        thatDaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.setNotificationsDailyThatDay(SettingsActivity.this, isChecked);
                setDailyTimeEnabled(isChecked);
            }
        });

        monthSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.setNotificationsMonthly(SettingsActivity.this, isChecked);
            }
        });

        yearSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.setNotificationsYearly(SettingsActivity.this, isChecked);
            }
        });

        affirmationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.setNotificationsAffirmation(SettingsActivity.this, isChecked);
                setAffirmationTimeEnabled(isChecked);
            }
        });

        dailyTimeFormat = new SimpleDateFormat("HH:mm");
        dayBeforeTimeFormat = new SimpleDateFormat("HH:mm");
        affirmationTimeFormat = new SimpleDateFormat("HH:mm");

        // Parsing sets each format's calendar, which is then read back for display
        try {
            dailyTimeFormat.parse(Prefs.getDailyThatDayNotificationTime(this));
            // The day-before time is fixed at 22:00 and has no editor; setDayBeforeTimeEnabled
            // only dims its label.
            dayBeforeTimeFormat.parse("22:00");
            affirmationTimeFormat.parse(Prefs.getNotificationsAffirmationTime(this));
            // In 12-hour mode the parsed calendars are formatted again as hh:mm a, e.g. a stored
            // "21:30" shows as 09:30 with the PM marker of the default locale. If a parse throws,
            // that label and the ones after it keep their current text.
            if (DateFormat.is24HourFormat(getApplicationContext())) {
                dailyTimeText.setText(dailyTimeFormat.format(dailyTimeFormat.getCalendar().getTime()));
                dayBeforeTimeText.setText(dayBeforeTimeFormat.format(dayBeforeTimeFormat.getCalendar().getTime()));
                affirmationTimeText.setText(affirmationTimeFormat.format(affirmationTimeFormat.getCalendar().getTime()));
            }
            else {
                twelveHourFormat = new SimpleDateFormat("hh:mm a");
                dailyTimeText.setText(twelveHourFormat.format(dailyTimeFormat.getCalendar().getTime()));
                dayBeforeTimeText.setText(twelveHourFormat.format(dayBeforeTimeFormat.getCalendar().getTime()));
                affirmationTimeText.setText(twelveHourFormat.format(affirmationTimeFormat.getCalendar().getTime()));
            }
        } catch (Exception e) {
        }
    }

    public void setDailyTimeEnabled(boolean enabled) {
        // Enabled means full alpha plus a click listener that opens a time picker dialog. Disabled
        // means 0.4 alpha and no listener, so taps do nothing. dailyTimeFormat is read only on
        // click, so being called before initNotificationSettings creates it is fine.
        if (enabled == true) {
            dailyTimeText.setAlpha(1f);
            editDailyTimeIcon.setAlpha(1f);
            editDailyTimeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    View timePickerView = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.timepicker, null);
                    TimePicker timePicker = timePickerView.findViewById(R.id.timePicker);
                    View confirmTime = timePickerView.findViewById(R.id.confirm_time);
                    if (DateFormat.is24HourFormat(getApplicationContext()))
                        timePicker.setIs24HourView(true);
                    else
                        timePicker.setIs24HourView(false);
                    // The picker opens on the last parsed daily time, which is the value the label
                    // shows.
                    timePicker.setCurrentHour(dailyTimeFormat.getCalendar().get(Calendar.HOUR_OF_DAY));
                    timePicker.setCurrentMinute(dailyTimeFormat.getCalendar().get(Calendar.MINUTE));
                    final AlertDialog dialog = new AlertDialog.Builder(SettingsActivity.this, R.style.AppCompatAlertDialogStyle).setView(timePickerView).show();
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.getWindow().setDimAmount(0.95f);
                    confirmTime.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hour and minute are joined without zero padding, e.g. 7 and 5 give
                            // "7:5", and that string is stored. SimpleDateFormat accepts single
                            // digits when parsing HH:mm, so the label still shows 07:05.
                            String pickedTime = timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute();
                            Prefs.setNotificationsDailyThatDayTime(SettingsActivity.this, pickedTime);
                            try {
                                dailyTimeFormat.parse(pickedTime);
                                if (DateFormat.is24HourFormat(getApplicationContext()))
                                    dailyTimeText.setText(dailyTimeFormat.format(dailyTimeFormat.getCalendar().getTime()));
                                else {
                                    twelveHourFormat = new SimpleDateFormat("hh:mm a");
                                    dailyTimeText.setText(twelveHourFormat.format(dailyTimeFormat.getCalendar().getTime()));
                                }
                            } catch (Exception e) {

                            }
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
        else {
            dailyTimeText.setAlpha(0.4F);
            editDailyTimeIcon.setAlpha(0.4F);
            editDailyTimeLayout.setOnClickListener(null);
        }
    }

    public void setAffirmationTimeEnabled(boolean enabled) {
        // Follows the same pattern as setDailyTimeEnabled, but reads and writes the affirmation
        // time and its own format.
        if (enabled == true) {
            affirmationTimeText.setAlpha(1f);
            editAffirmationTimeIcon.setAlpha(1f);
            affirmationNotificationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    View timePickerView = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.timepicker, null);
                    TimePicker timePicker = timePickerView.findViewById(R.id.timePicker);
                    View confirmTime = timePickerView.findViewById(R.id.confirm_time);
                    if (DateFormat.is24HourFormat(getApplicationContext()))
                        timePicker.setIs24HourView(true);
                    else
                        timePicker.setIs24HourView(false);
                    timePicker.setCurrentHour(affirmationTimeFormat.getCalendar().get(Calendar.HOUR_OF_DAY));
                    timePicker.setCurrentMinute(affirmationTimeFormat.getCalendar().get(Calendar.MINUTE));
                    final AlertDialog dialog = new AlertDialog.Builder(SettingsActivity.this, R.style.AppCompatAlertDialogStyle).setView(timePickerView).show();
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.getWindow().setDimAmount(0.95f);
                    confirmTime.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stored unpadded in the same way, e.g. 9 and 0 give "9:0", which is
                            // shown as 09:00.
                            String pickedTime = timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute();
                            Prefs.setNotificationsAffirmationTime(SettingsActivity.this, pickedTime);
                            try {
                                affirmationTimeFormat.parse(pickedTime);
                                if (DateFormat.is24HourFormat(getApplicationContext()))
                                    affirmationTimeText.setText(affirmationTimeFormat.format(affirmationTimeFormat.getCalendar().getTime()));
                                else {
                                    twelveHourFormat = new SimpleDateFormat("hh:mm a");
                                    affirmationTimeText.setText(twelveHourFormat.format(affirmationTimeFormat.getCalendar().getTime()));
                                }
                            } catch (Exception e) {

                            }

                            dialog.dismiss();
                        }
                    });
                }
            });
        }
        else {
            affirmationNotificationLayout.setOnClickListener(null);
            affirmationTimeText.setAlpha(0.4F);
            editAffirmationTimeIcon.setAlpha(0.4F);
        }
    }

    private void updateNotificationState() {
        // Before Android 13 there is no runtime notification permission, so the rows are filled
        // directly. From 13 on, enabled notifications hide the request row, reschedule all alarms
        // and fill the rows; otherwise the rows are hidden behind the request row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                notificationsRequestLayout.setVisibility(View.GONE);
                AppUtils.scheduleAllAlarms(this);
                initNotificationSettings();
            } else {
                // At two or more recorded denials the row only opens this app's details page in
                // system settings, where notifications can be allowed by hand.
                if (Prefs.getNotificationsDeniedCount(this) >= 2) {
                    notificationsRequestLayout.setVisibility(View.VISIBLE);
                    notificationsLayout.setVisibility(View.GONE);
                    notificationsRequestLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
                } else {
                    // Below two denials, the row asks again through the launcher registered in
                    // onCreate. No launcher is registered when "later" was chosen before, so the
                    // row then opens this app's system settings page instead.
                    notificationsRequestLayout.setVisibility(View.VISIBLE);
                    notificationsLayout.setVisibility(View.GONE);
                    notificationsRequestLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (notificationPermissionLauncher != null) {
                                notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
                            } else {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            }
                        }
                    });
                }
            }
        } else {
            notificationsRequestLayout.setVisibility(View.GONE);
            initNotificationSettings();
        }
    }

    // Relaunches the app from its root and reopens this screen so the change takes effect
    public void restartApp() {
        Intent launchIntent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        // CLEAR_TOP removes activities above the launcher activity if it is already in the task.
        // The settings screen is started after it, so it lands on top and the user sees settings
        // again after the relaunch.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(launchIntent);
        Intent settingsIntent = new Intent(this, SettingsActivity.class);
         settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(settingsIntent);
    }

    public void setDayBeforeTimeEnabled(boolean enabled) {
        // Only dims or restores the day-before label. It has no click handler because that time is
        // not editable.
        if (enabled == true) {
            dayBeforeTimeText.setAlpha(1f);
        } else {
            dayBeforeTimeText.setAlpha(0.4F);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked again on every start, so coming back from the system settings page after
        // allowing notifications shows the rows without reopening the screen.
        updateNotificationState();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Rescheduling on stop picks up any switch or time changed while the screen was open.
        if (NotificationManagerCompat.from(this).areNotificationsEnabled())
             AppUtils.scheduleAllAlarms(this);
        // consentManager exists only if the ads switch was turned on during this visit.
        if (consentManager != null)
            consentManager.setListener(null);
    }
}
