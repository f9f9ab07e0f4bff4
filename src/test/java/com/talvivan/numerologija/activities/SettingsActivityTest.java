/*
 * Robolectric tests of SettingsActivity that each change one control and then check both the
 * stored Prefs value and where it takes effect: the home numbers, the profiles list, the app
 * locale, the font scale, scheduled alarms, the notification permission flow and the scroll
 * position. Every test starts from FreshApp.reset, and most first onboard a profile through
 * startApp and then open settings with openSettings. Some controls restart the screen or the app,
 * so those tests start the next activity from the intent the previous one asked for, and that
 * intent carries the new state. The helper tap dispatches a down and up touch on a seek bar. The
 * helper scrolledTo completes a pending smooth scroll so its end position can be read.
 */
package com.talvivan.numerologija.activities;

import static com.talvivan.numerologija.FreshApp.idle;
import static com.talvivan.numerologija.FreshApp.start;
import static com.talvivan.numerologija.FreshApp.startApp;
import static com.talvivan.numerologija.activities.ProfilesActivityTest.openProfiles;
import static com.talvivan.numerologija.activities.ProfilesActivityTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.billingclient.api.BillingClient;
import com.talvivan.numerologija.AppStartTest;
import com.talvivan.numerologija.FreshApp;
import com.talvivan.numerologija.R;
import com.talvivan.numerologija.purchases.PurchaseHelper;

import app.data.AppUtils;
import app.data.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Settings (#9): each control is saved and has its effect. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The application context, used for intents and system services such as the alarm and
     * notification managers.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Only a @Before reset, so each test begins from a fresh install whatever the previous one
        // left.
        FreshApp.reset();
    }

    private SettingsActivity openSettings() {
        return start(SettingsActivity.class, new Intent(context, SettingsActivity.class));
    }

    /** A tap on the seek bar at the given fraction of its track, as a finger lifts there. */
    private static void tap(SeekBar bar, float fraction) {
        // x sits at the fraction of the track between the paddings; with width 200 and paddings of
        // 10, 0.75 gives 10 + 0.75 × 180 = 145.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long time = SystemClock.uptimeMillis();
        // Down and up at the same x, 10 ms apart, set the bar's progress as a finger lifting there
        // would.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, 10, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void methodsChosenOnPauseChangeTheHomeNumbers() {
        // Word sums 29 and 11: method 1 keeps both masters (22/4), the others give 4.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class,
                AppStartTest.onboard("Milica Ena", 1976, 11, 16)).setup();
        idle();
        MainActivity main = mainController.get();
        assertEquals("6", text(main, R.id.solrotec_number));
        assertEquals("22/4", text(main, R.id.destiny_number));

        main.findViewById(R.id.lp_methods).performClick();
        // Home is paused and stopped while settings are in front, so its restart goes through the
        // resume path that reads the methods again.
        mainController.pause().stop();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        settings.get().findViewById(R.id.metod_2_btn).performClick();
        settings.get().findViewById(R.id.metod_2_name_numbers).performClick();
        // Settings are only paused before home resumes, so the chosen methods have to be saved by
        // then.
        settings.pause();
        mainController.restart().start().resume();
        idle();

        // 16.12.1976 by method 2: 7 + 3 + 23 = 33
        assertEquals("33/6", text(main, R.id.solrotec_number));
        // The destiny number loses its 22/4 master pair under the newly chosen name method.
        assertEquals("4", text(main, R.id.destiny_number));
    }

    @Test
    public void dateFormatShowsOnTheProfilesList() {
        startApp("Ana Petrovic", 1990, 0, 15);
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.date_format).performClick();
        Dialog formats = ShadowDialog.getLatestDialog();
        // The fourth format is picked and confirmed in the formats dialog.
        formats.findViewById(R.id.date_4).performClick();
        formats.findViewById(R.id.confirm).performClick();

        assertEquals("DD.MM.YYYY.", text(settings, R.id.date_text_format));
        // The profiles row uses the chosen format without zero padding: 15.1.1990. for 15 January
        // 1990.
        assertEquals("15.1.1990.", rowText(openProfiles(), 0, R.id.profile_date));
    }

    @Test
    public void calendarWeekdayIsLockedWithoutPro() throws Exception {
        startApp("Ana Petrovic", 1990, 0, 15);
        SettingsActivity settings = openSettings();
        assertTrue(settings.findViewById(R.id.calendar_overlay).isShown());
        assertTrue(settings.findViewById(R.id.calendar_lock).isShown());
        settings.findViewById(R.id.monday).performClick();
        // While locked, the tap stores no calendar locale.
        assertNull(Prefs.getCalendarLocale(settings));

        // A subscription purchase is registered and purchases are refreshed; only a settings
        // screen opened afterwards drops the overlay.
        BillingClient.registerPurchase(ProfilesActivityTest.purchase("pro_sub", 0), BillingClient.ProductType.SUBS);
        PurchaseHelper.getInstance(context).refreshPurchases();
        idle();
        settings = openSettings();
        assertFalse(settings.findViewById(R.id.calendar_overlay).isShown());
        settings.findViewById(R.id.monday).performClick();
        assertEquals("en-gb", Prefs.getCalendarLocale(settings));
        // A third, newly opened screen restores the Monday radio button from the stored locale.
        assertTrue(((RadioButton) openSettings().findViewById(R.id.monday)).isChecked());
    }

    @Test
    public void languageChoiceRestartsTheAppInIt() {
        startApp("Ana Petrovic", 1990, 0, 15);
        SettingsActivity settings = openSettings();
        Spinner languages = settings.findViewById(R.id.spinner);
        // Index 9 of the language spinner is Hindi.
        languages.setSelection(9);
        idle();

        assertEquals("hi", Prefs.getAppLocale(settings));
        // The first queued start is SettingsActivity itself; getNextStartedActivity pops starts in
        // order, so the following call yields the launcher intent.
        assertEquals(SettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        Intent launcher = shadowOf(settings).getNextStartedActivity();
        SplashActivity splash = start(SplashActivity.class, launcher);
        MainActivity main = start(MainActivity.class, shadowOf(splash).getNextStartedActivity());
        assertEquals("hi", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Hindi is not an extended language, which the relationship tests rely on when they add
        // profiles inline.
        assertFalse(AppUtils.isExtendedLanguage(main));
    }

    @Test
    public void fontSizeIsSavedAndAppliedAfterTheRestart() {
        startApp("Ana Petrovic", 1990, 0, 15);
        SettingsActivity settings = openSettings();
        assertEquals(1f, settings.getResources().getConfiguration().fontScale, 0f);
        // Switching to a custom size turns the automatic font off and starts a new
        // SettingsActivity, taken from the next started intent.
        settings.findViewById(R.id.custom_button).performClick();
        assertFalse(Prefs.isFontAutomatic(settings));

        settings = start(SettingsActivity.class, shadowOf(settings).getNextStartedActivity());
        // A tap at three quarters of the track stores a font scale of 1.4.
        tap(settings.findViewById(R.id.seek_bar), 0.75f);
        assertEquals(1.4f, Prefs.getFontScale(settings), 0f);

        settings = start(SettingsActivity.class, shadowOf(settings).getNextStartedActivity());
        assertEquals(1.4f, settings.getResources().getConfiguration().fontScale, 0f);
        // The restarted screen applies 1.4 to its configuration and puts the seek bar back at
        // progress 4.
        assertEquals(4, ((SeekBar) settings.findViewById(R.id.seek_bar)).getProgress());
    }

    @Test
    public void scratchCardPercentIsSaved() {
        startApp("Ana Petrovic", 1990, 0, 15);
        SettingsActivity settings = openSettings();
        // 51% is shown before anything is stored.
        assertEquals("51%", text(settings, R.id.scratch_card_percent));
        tap(settings.findViewById(R.id.seek_bar_card), 0.9f);

        // A tap at 90% of the track stores 82, and a newly opened screen shows it.
        assertEquals(82, Prefs.getCardPercent(settings));
        assertEquals("82%", text(openSettings(), R.id.scratch_card_percent));
    }

    @Test
    public void notificationChoicesAreSavedAndAlarmsRescheduled() {
        startApp("Ana Petrovic", 1990, 0, 15);
        // A controller is used so that the screen can be paused and stopped, which is when alarms
        // are checked.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(context, SettingsActivity.class)).setup();
        SettingsActivity settings = controller.get();
        // The monthly checkbox starts checked, so this tap turns monthly notifications off.
        settings.findViewById(R.id.checkbox_month).performClick();
        settings.findViewById(R.id.edit_time_daily_notification).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((TimePicker) picker.findViewById(R.id.timePicker)).setHour(7);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setMinute(5);
        picker.findViewById(R.id.confirm_time).performClick();
        controller.pause().stop();

        assertFalse(Prefs.isMonthlyNotifications(settings));
        // The time is stored as hour:minute without padding, so 7:05 becomes "7:5", while the
        // label pads it to 07:05.
        assertEquals("7:5", Prefs.getDailyThatDayNotificationTime(settings));
        assertTrue(text(settings, R.id.daily_time).startsWith("07:05"));
        Calendar daily = null;
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Each scheduled alarm's PendingIntent is read back, and the one whose notification_type
        // is prediction_day is kept; if several match, the last one wins.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if ("prediction_day".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("notification_type"))) {
                daily = Calendar.getInstance();
                daily.setTimeInMillis(alarm.getTriggerAtMs());
            }
        }
        // If no daily alarm was found, daily is still null and this line fails the test with a
        // NullPointerException.
        assertEquals(7, daily.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, daily.get(Calendar.MINUTE));
        // Notifications were not turned off in this test, so the request row stays hidden.
        assertFalse(openSettings().findViewById(R.id.notifications_request_layout).isShown());
    }

    @Test
    public void notificationPermissionRowAsksThenOpensTheAppSettings() {
        startApp("Ana Petrovic", 1990, 0, 15);
        // With notifications off, the request row takes the place of the notification settings.
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        SettingsActivity settings = openSettings();
        assertFalse(settings.findViewById(R.id.notifications_layout).isShown());
        for (int denial = 1; denial <= 2; denial++) {
            // Each tap requests POST_NOTIFICATIONS through an activity-result launcher, so the
            // answer comes back as an activity result.
            settings.findViewById(R.id.notifications_request_layout).performClick();
            assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                    shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
            // The system's answer: denied.
            Intent answer = new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.POST_NOTIFICATIONS})
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_DENIED});
            shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
            // Each denial increments the stored count, from 1 to 2.
            assertEquals(denial, Prefs.getNotificationsDeniedCount(settings));
        }
        // After two denials the row no longer asks and opens the app's details page in system
        // settings.
        settings.findViewById(R.id.notifications_request_layout).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());

        // "Later" on the forecast page's banner (which also resets the denials): no launcher is
        // registered, and the row opens the same page.
        Prefs.setNotificationsDeniedCount(settings, 0);
        Prefs.setLaterNotificationsRequest(settings, true);
        // A new screen is needed because the launcher is registered, or not, when the screen is
        // created from the stored flags.
        settings = openSettings();
        settings.findViewById(R.id.notifications_request_layout).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void showBirthNameSwitchChangesTheProfilesRow() {
        // Onboarding through the splash screen enters a birth name and then a different current
        // name, so the profile has both.
        SplashActivity splash = start(SplashActivity.class, AppStartTest.launcherIntent());
        ((DatePicker) splash.findViewById(R.id.datePicker)).updateDate(1990, 0, 15);
        AppStartTest.click(splash, R.id.check);
        ((EditText) splash.findViewById(R.id.edit_text)).setText("Ana Petrovic");
        AppStartTest.click(splash, R.id.confirm);
        ((EditText) splash.findViewById(R.id.edit_text)).setText("Ana Markovic");
        AppStartTest.click(splash, R.id.confirm);
        AppStartTest.click(splash, R.id.skip);
        start(MainActivity.class, shadowOf(splash).getNextStartedActivity());
        ProfilesActivity profiles = openProfiles();
        assertEquals("Ana Petrovic", rowText(profiles, 0, R.id.profile_name));
        assertEquals("Ana Markovic", rowText(profiles, 0, R.id.profile_current_name));

        // The switch flips which name is shown: the current name becomes the row's name and the
        // second line is hidden.
        openSettings().findViewById(R.id.checkbox_show_birth_name).performClick();
        profiles = openProfiles();
        assertEquals("Ana Markovic", rowText(profiles, 0, R.id.profile_name));
        assertFalse(ProfilesActivityTest.row(profiles, 0).findViewById(R.id.profile_current_name).isShown());
    }

    @Test
    public void adsConsentRowStaysHiddenWhileConsentIsNotRequired() {
        startApp("Ana Petrovic", 1990, 0, 15);
        SettingsActivity settings = openSettings();
        assertFalse(settings.findViewById(R.id.show_ads_layout).isShown());
        assertFalse(settings.findViewById(R.id.show_ads_line).isShown());
        // While consent is not required, the stored ads status stays at 1.
        assertEquals(1, Prefs.getAdsStatus(settings));
    }

    /** Where the settings stand once their smooth scroll has run (Robolectric draws no frames). */
    private static int scrolledTo(SettingsActivity settings) {
        ScrollView scroll = settings.findViewById(R.id.scroll_view);
        // computeScroll lets the ScrollView take the scroller's position, which no frame would
        // otherwise apply.
        scroll.computeScroll();
        return scroll.getScrollY();
    }

    @Test
    public void scrollsWhereAskedAndTheBackArrowCloses() {
        startApp("Ana Petrovic", 1990, 0, 15);
        // The first visit after the vowels-and-consonants news scrolls to that row, once.
        SettingsActivity settings = openSettings();
        View vowels = settings.findViewById(R.id.vowels_and_const);
        // The target is the row's top plus its parent's top, which is its offset in the scroll
        // content when that parent is the scroll view's direct child.
        assertEquals(vowels.getTop() + ((View) vowels.getParent()).getTop(), scrolledTo(settings));
        // The red dot flag is cleared, so a second visit stays at the top.
        assertFalse(Prefs.isRedDotVowelsAndConstShown(settings));
        assertEquals(0, scrolledTo(openSettings()));

        settings = start(SettingsActivity.class, new Intent(context, SettingsActivity.class)
                .putExtra("settings_activity_intent", "scroll_to_bottom_extra"));
        ScrollView scroll = settings.findViewById(R.id.scroll_view);
        // scroll_to_bottom_extra scrolls to the bottom: child height minus viewport height, such
        // as 3000 − 1800 = 1200.
        assertEquals(scroll.getChildAt(0).getHeight() - scroll.getHeight(), scrolledTo(settings));

        settings.findViewById(R.id.back_arrow).performClick();
        assertTrue(settings.isFinishing());
    }
}
