/*
 * Robolectric tests of the forecast page, the second page of the main screen's pager. Each test
 * onboards a profile through FreshApp, starts MainActivity and moves the pager to index 1. It then
 * clicks views and checks their visibility, their text and the intents they start. Expected
 * numbers come from personalDay, which works the same sum out from Calendar independently of the
 * app. FreshApp.reset runs before and after every test, so app-wide singletons and stored state
 * never carry from one test into the next.
 */
package app.calendar;

import static com.talvivan.numerologija.FreshApp.click;
import static com.talvivan.numerologija.FreshApp.digitSum;
import static com.talvivan.numerologija.FreshApp.page;
import static com.talvivan.numerologija.FreshApp.reduce;
import static com.talvivan.numerologija.FreshApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.talvivan.numerologija.FreshApp;
import com.talvivan.numerologija.R;
import com.talvivan.numerologija.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.data.Prefs;
import app.data.ProfileManager;

/** The forecast page of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class NumeroscopeFragmentTest {

    /**
     * String ids in Calendar.DAY_OF_WEEK order: SUNDAY is 1 and SATURDAY is 7, so lookups subtract
     * 1, and index 0 is Sunday.
     */
    private static final int[] WEEKDAYS = {R.string.sunday, R.string.monday, R.string.tuesday, R.string.wednesday,
            R.string.thursday, R.string.friday, R.string.saturday};

    /** Each test starts from a fresh install, and leaves one to the next. */
    @Before
    @After
    public void dropSingletons() {
        // Running this both before and after each test means a test that fails midway still leaves
        // a fresh install behind it.
        FreshApp.reset();
    }

    /**
     * Set by each test and replaced after every restart, so the pager and the page must be looked
     * up again from the new activity.
     */
    private MainActivity main;

    /**
     * Adds the year's digit sum, the birth number, the one-based month and the day of the month,
     * then passes the total to reduce. For example, digit sum 8 plus bio 6 plus month index 2 plus
     * 1 plus day 5 is 22 before reduce. The +1 is needed because Calendar.MONTH counts from 0. A
     * bio of 0 yields the universal number of the day.
     */
    private static int personalDay(Calendar day, int bio) {
        return reduce(digitSum(day.get(Calendar.YEAR)) + bio + day.get(Calendar.MONTH) + 1 + day.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Pager item 1 is the forecast page, and it must be current before FreshApp.page returns its
     * view.
     */
    private View showForecast() {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        return page(main, NumeroscopeFragment.class);
    }

    @Test
    public void forecastShowsPersonalAndUniversalNumbersOfTodayAndTomorrow() {
        // 21.3.1985: bio 6. The day boxes: today, tomorrow and the day after.
        main = FreshApp.startApp("Ana Marija", 1985, 2, 21);
        // Starting the app leaves the day period selected, which is why day_layout is visible at
        // the end of this test.
        View forecast = showForecast();
        // The expected values use the device clock, as the page does, so they match on whatever
        // day the test runs.
        Calendar day = Calendar.getInstance();
        assertEquals(main.getString(WEEKDAYS[day.get(Calendar.DAY_OF_WEEK) - 1]), text(forecast, R.id.prediction_lower_box_1_text));
        assertEquals(String.valueOf(personalDay(day, 6)), text(forecast, R.id.prediction_lower_box_1_number));
        // The universal number is the same sum with no birth number, hence bio 0.
        assertEquals(String.valueOf(personalDay(day, 0)), text(forecast, R.id.prediction_lower_box_1_number_universal));
        // Adding to DAY_OF_YEAR rolls over month and year ends, so tomorrow stays correct on the
        // last day of a month or a year.
        day.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(main.getString(WEEKDAYS[day.get(Calendar.DAY_OF_WEEK) - 1]), text(forecast, R.id.prediction_lower_box_2_text));
        assertEquals(String.valueOf(personalDay(day, 6)), text(forecast, R.id.prediction_lower_box_2_number));
        assertEquals(String.valueOf(personalDay(day, 0)), text(forecast, R.id.prediction_lower_box_2_number_universal));
        assertEquals(View.VISIBLE, forecast.findViewById(R.id.day_layout).getVisibility());
    }

    @Test
    public void laterDayStaysLockedUntilTheAdStoresItsStamp() {
        // The onboarding intent is kept so the restart below reuses the same profile.
        Intent start = FreshApp.onboard("Ana Marija", 1985, 2, 21);
        main = FreshApp.startMain(start).get();
        View forecast = showForecast();
        // The day after tomorrow has no free hour: locked for a user neither pro nor ad-free.
        click(forecast, R.id.prediction_lower_box_3_layout);
        // A locked day hides the forecast and shows the ad and purchase panel in its place.
        assertEquals(View.GONE, forecast.findViewById(R.id.day_layout).getVisibility());
        assertEquals(View.VISIBLE, forecast.findViewById(R.id.ad_layout).getVisibility());
        // Ads were allowed at the onboarding, so an ad is loaded and offered.
        assertEquals(View.VISIBLE, forecast.findViewById(R.id.play_button).getVisibility());
        // Playing the reward ad unlocks the day at once, swapping the two panels.
        click(forecast, R.id.play_reward_ad);
        assertEquals(View.VISIBLE, forecast.findViewById(R.id.day_layout).getVisibility());
        assertEquals(View.GONE, forecast.findViewById(R.id.ad_layout).getVisibility());

        // The stamp is stored on the profile: after a restart the day stays open.
        FreshApp.reset();
        // After the reset the page is rebuilt from scratch, so the open day below can only come
        // from the stored stamp.
        main = FreshApp.startMain(start).get();
        forecast = showForecast();
        click(forecast, R.id.prediction_lower_box_3_layout);
        assertEquals(View.VISIBLE, forecast.findViewById(R.id.day_layout).getVisibility());
        assertEquals(View.GONE, forecast.findViewById(R.id.ad_layout).getVisibility());
    }

    @Test
    public void adFreeUserSeesTheLaterForecastsAndBasicUserIsOfferedPro() throws Exception {
        // The purchase is registered before the activity starts, so it is present when the app
        // checks what the user owns.
        FreshApp.buy("com.talvivan.numerologija.remove_ads_sku", BillingClient.ProductType.INAPP);
        main = FreshApp.startMain(FreshApp.onboard("Ana Marija", 1985, 2, 21)).get();
        View forecast = showForecast();
        click(forecast, R.id.prediction_lower_box_3_layout);
        assertEquals(View.VISIBLE, forecast.findViewById(R.id.day_layout).getVisibility());
        // Switching to the month period repoints box 3 to a later month, which must also be open
        // without an ad.
        click(forecast, R.id.numeroscope_upper_month_layout);
        click(forecast, R.id.prediction_lower_box_3_layout);
        assertEquals(View.VISIBLE, forecast.findViewById(R.id.month_layout).getVisibility());
        assertEquals(View.GONE, forecast.findViewById(R.id.ad_layout).getVisibility());
    }

    @Test
    public void lockedVariantOffersThePurchaseScreens() {
        // No purchase is made, so the later period falls back to the locked panel.
        main = FreshApp.startApp("Ana Marija", 1985, 2, 21);
        View forecast = showForecast();
        // The year period is selected first, and box 3 then points to a year ahead.
        click(forecast, R.id.numeroscope_upper_year_layout);
        click(forecast, R.id.prediction_lower_box_3_layout);
        assertEquals(View.VISIBLE, forecast.findViewById(R.id.ad_layout).getVisibility());
        // English is a basic language: the pro screen, not the one-time purchase.
        assertEquals(View.GONE, forecast.findViewById(R.id.purchase_ad_free).getVisibility());
        click(forecast, R.id.pro_subscription);
        // The pro button starts the activity directly, not for a result.
        Intent pro = shadowOf(main).getNextStartedActivity();
        assertEquals("com.talvivan.numerologija.activities.ProAcessActivity", pro.getComponent().getClassName());
        // The default of 0 makes the check fail if the extra is missing.
        assertEquals(1, pro.getIntExtra("show_offer_page_intent", 0));
    }

    @Test
    public void notificationExtraOpensTheForecastAtItsPeriod() {
        Intent start = FreshApp.onboard("Ana Marija", 1985, 2, 21);
        // The period extra replaces the normal start: the pager opens on the forecast with the
        // month period chosen.
        main = FreshApp.startMain(new Intent(start).putExtra(MainActivity.INTENT_EXTRA, "PREDICTION_MONTH_PLUS_1")).get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        View forecast = page(main, NumeroscopeFragment.class);
        assertEquals(View.VISIBLE, forecast.findViewById(R.id.month_layout).getVisibility());
        // Full alpha on box 2's white layer marks box 2, the next month, as the selected box.
        assertEquals(1f, forecast.findViewById(R.id.prediction_lower_box_2_layout_white).getAlpha(), 0.01f);

        // A notification tapped while the screen is open: a new forecast page at that period.
        ActivityController<MainActivity> controller = FreshApp.startMain(start);
        // Without the extra, a second start opens on page 0.
        main = controller.get();
        pager = main.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        // newIntent delivers a notification to the running activity; the pages are rebuilt, so
        // waitForPages must finish before the pager is read.
        controller.newIntent(new Intent(start).putExtra(MainActivity.INTENT_EXTRA, "PREDICTION_YEAR_PLUS_1"));
        FreshApp.waitForPages(main);
        assertEquals(1, pager.getCurrentItem());
        forecast = page(main, NumeroscopeFragment.class);
        assertEquals(View.VISIBLE, forecast.findViewById(R.id.year_layout).getVisibility());
        // Under the year period, box 2 is labelled with next year's number.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1), text(forecast, R.id.prediction_lower_box_2_text));
        assertEquals(1f, forecast.findViewById(R.id.prediction_lower_box_2_layout_white).getAlpha(), 0.01f);
    }

    @Test
    public void notificationBannerAsksForThePermissionAndClosingIsKept() {
        Intent start = FreshApp.onboard("Ana Marija", 1985, 2, 21);
        Context context = RuntimeEnvironment.getApplication();
        // With notifications switched off, the page shows the request banner.
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        main = FreshApp.startMain(start).get();
        View banner = showForecast().findViewById(R.id.notifications_request_daily);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Tapping the banner asks the system for POST_NOTIFICATIONS instead of opening settings.
        click(banner, R.id.notifications_touch_layout);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        // Granted: the six alarms are set.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // 0 is PackageManager.PERMISSION_GRANTED; the activity's result handler then schedules the
        // alarms.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertEquals(6, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        // A nonzero count is seeded so that the reset to 0 on close can be seen.
        Prefs.setNotificationsDeniedCount(context, 1);
        click(banner, R.id.notifications_close);
        assertEquals(View.GONE, banner.getVisibility());
        // Closing records a request for later and clears the denied count.
        assertTrue(Prefs.isLaterNotificationsRequest(context));
        assertEquals(0, Prefs.getNotificationsDeniedCount(context));
    }

    @Test
    public void infoDialogTooltipAndDayShare() {
        main = FreshApp.startApp("Ana Marija", 1985, 2, 21);
        View forecast = showForecast();
        // Closing the personal-day tooltip and opening the info dialog are both kept.
        assertEquals(View.VISIBLE, forecast.findViewById(R.id.personal_day_info_layout).getVisibility());
        click(forecast, R.id.personal_day_info_close);
        assertEquals(View.GONE, forecast.findViewById(R.id.personal_day_info_layout).getVisibility());
        // After the tooltip is closed, this Prefs flag reads false.
        assertFalse(Prefs.isPersonalDayInfoShown(main));
        click(forecast, R.id.info_button);
        // The info button opens a dialog, sets its shown flag and hides the red dot.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Prefs.isForecastInfoShown(main));
        assertEquals(View.GONE, forecast.findViewById(R.id.red_info_circle).getVisibility());
        // The day's forecast is shared as a JPEG through the file provider.
        click(forecast, R.id.share_day_forecast);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The image is made off the main thread, so the main looper is idled for up to 3 seconds
        // before the started intent is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The started activity is a chooser; the send intent is its EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://com.talvivan.numerologija.fileprovider/shared_images/forecast_daily_share.jpg",
                String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void dayCrystalIsLockedAndOpensAfterAProResult() {
        ActivityController<MainActivity> controller = FreshApp.startMain(FreshApp.onboard("Ana Marija", 1985, 2, 21));
        main = controller.get();
        // Away from the screen the profiles are read again, as the settings and profile screens do.
        controller.pause().stop();
        // The profiles are reloaded while the activity is stopped, so on resume the page must work
        // with the newly loaded profile objects.
        ProfileManager.getInstance(main).loadProfiles();
        controller.restart().start().resume();
        View forecast = showForecast();
        // The crystal of the day starts locked for a user without pro.
        assertEquals(View.VISIBLE, forecast.findViewById(R.id.crystal_lock).getVisibility());
        click(forecast, R.id.crystal_of_the_day_layout);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        click(popup.getWindow().getDecorView(), R.id.go_pro);
        ShadowActivity.IntentForResult pro = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.talvivan.numerologija.activities.ProAcessActivity", pro.intent.getComponent().getClassName());
        String request = pro.intent.getStringExtra("activity_request");
        // The request key is "article_" followed by the crystal name.
        assertTrue(request.startsWith("article_"));
        // Cleared so the next started activity read is the crystal, not the pro screen.
        shadowOf(main).clearNextStartedActivities();
        // The result echoes the request key back, and the page uses it to decide what to open.
        shadowOf(main).receiveResult(pro.intent, Activity.RESULT_OK, new Intent().putExtra("activity_request", request));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent crystal = shadowOf(main).getNextStartedActivity();
        assertEquals("com.talvivan.numerologija.activities.CrystalActivity", crystal.getComponent().getClassName());
        // "article_" is 8 characters, so substring(8) leaves only the crystal name.
        assertEquals(request.substring(8), crystal.getStringExtra("intent_extra_crystal_name"));
    }
}
