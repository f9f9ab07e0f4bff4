/*
 * Drives AlarmReceiver by sending it the broadcast a scheduled alarm carries, with its
 * "notification_type" extra, and inspects what Robolectric's notification and alarm shadows then
 * hold. Each test onboards a profile through FreshApp before ringing. It then checks the posted
 * notification's channel, text and tap intent, and the alarms scheduled afterwards. The first test
 * also follows the tap into MainActivity and fires a rescheduled alarm's own PendingIntent, so the
 * whole loop from alarm to notification to screen is covered.
 */
package com.talvivan.numerologija;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.talvivan.numerologija.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.calendar.NumeroscopeFragment;
import app.data.Prefs;
import app.data.Profile;
import app.data.ProfileManager;
import app.data.ProfileStore;

/** The notifications: the alarms AppUtils sets and what AlarmReceiver posts for each. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    /**
     * Robolectric's application context; the receiver, Prefs and the profile store all share it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Each test starts from a fresh install, and leaves one to the next. */
    @Before
    @After
    public void dropSingletons() {
        FreshApp.reset();
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // The alarms the shadow AlarmManager currently holds, each with the PendingIntent it will
        // fire.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The broadcast an alarm of this type sends. */
    private void ring(String type) {
        // An explicit intent to AlarmReceiver with the same extra key that the scheduled alarms
        // carry, which the loop below reads back.
        context.sendBroadcast(new Intent(context, AlarmReceiver.class).putExtra("notification_type", type));
        // Delivers the broadcast and runs the main-looper work it posts, for up to 3 seconds,
        // before anything is asserted.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    private Intent tapIntent(Notification notification) {
        // The intent the notification's content PendingIntent wraps, which is where a tap leads.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void dayAlarmPostsTheForecastThatOpensTheDayAndSetsTheSixAlarms() throws Exception {
        // month0 is Calendar's 0-based month, so 2 is March and the birthday is 21 March 1985.
        Intent start = FreshApp.onboard("Ana Marija", 1985, 2, 21);
        ring("prediction_day");
        Notification day = shadowOf(notifications()).getNotification(AlarmReceiver.todayNotificationId);
        assertEquals("numeroscope_channel", day.getChannelId());
        assertEquals(context.getString(R.string.numeroskop_za_danas), day.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = tapIntent(day);
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("PREDICTION_TODAY", tap.getStringExtra(MainActivity.INTENT_EXTRA));
        MainActivity main = FreshApp.startMain(tap).get();
        // The tapped forecast opens pager page 1, with the day layout visible; startMain has
        // already waited for the pages to be bound.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(View.VISIBLE, FreshApp.page(main, NumeroscopeFragment.class).findViewById(R.id.day_layout).getVisibility());

        // Each delivery sets the six alarms again, one per type, each on its own request code.
        Map<String, Calendar> times = new HashMap<>();
        Map<String, PendingIntent> operations = new HashMap<>();
        Set<Integer> codes = new HashSet<>();
        // Keyed by type and gathering request codes in a set, so three counts of 6 together mean
        // six types, six distinct codes and no duplicate alarm.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            String type = shadowOf(alarm.operation).getSavedIntent().getStringExtra("notification_type");
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(alarm.getTriggerAtMs());
            // Every alarm is set for a future moment, never for one already past.
            assertTrue(time.after(Calendar.getInstance()));
            times.put(type, time);
            operations.put(type, alarm.operation);
            codes.add(shadowOf(alarm.operation).getRequestCode());
        }
        assertEquals(6, times.size());
        assertEquals(6, codes.size());
        assertEquals(6, alarms().size());
        assertTime(times.get("prediction_day"), 8, 30);
        assertTime(times.get("prediction_day_1"), 22, 0);
        assertTime(times.get("prediction_month_1"), 20, 0);
        // The month alarm falls on the 25th and the year alarm on 5 December, both at 20:00.
        assertEquals(25, times.get("prediction_month_1").get(Calendar.DAY_OF_MONTH));
        assertTime(times.get("prediction_year_1"), 20, 0);
        assertEquals(Calendar.DECEMBER, times.get("prediction_year_1").get(Calendar.MONTH));
        assertEquals(5, times.get("prediction_year_1").get(Calendar.DAY_OF_MONTH));
        assertTime(times.get("affirmation_card"), 12, 0);
        assertTime(times.get("birthday_main_profile"), 11, 0);

        // The next day alarm, as AlarmManager fires it, posts again.
        notifications().cancelAll();
        // Sends the stored PendingIntent the way AlarmManager would fire it, so the scheduled
        // intent itself is what gets tested.
        operations.get("prediction_day").send();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, shadowOf(notifications()).size());
    }

    /**
     * Only hour and minute are checked, since the date of each alarm depends on when the test
     * runs.
     */
    private static void assertTime(Calendar time, int hour, int minute) {
        assertEquals(hour, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, time.get(Calendar.MINUTE));
    }

    @Test
    public void nothingIsPostedForASwitchedOffTypeNorOnAnotherDayThanTheBirthday() {
        FreshApp.onboard("Ana Marija", 1985, 2, 21);
        // With the daily type off, the day alarm posts nothing and is not set again, leaving the
        // other five.
        Prefs.setNotificationsDailyThatDay(context, false);
        ring("prediction_day");
        assertEquals(0, shadowOf(notifications()).size());
        assertEquals(5, alarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            assertNotEquals("prediction_day", shadowOf(alarm.operation).getSavedIntent().getStringExtra("notification_type"));
        }
        Calendar today = Calendar.getInstance();
        ring("birthday_main_profile");
        // The birthday here is 21 March, so a notification is expected only when the test happens
        // to run on that date.
        boolean birthday = today.get(Calendar.DAY_OF_MONTH) == 21 && today.get(Calendar.MONTH) == Calendar.MARCH;
        assertEquals(birthday ? 1 : 0, shadowOf(notifications()).size());
    }

    @Test
    public void birthdayNotificationOnTheMainProfilesBirthday() {
        Calendar today = Calendar.getInstance();
        // Onboarding with today's month and day makes this test run on the profile's birthday,
        // whatever the date.
        FreshApp.onboard("Ana Marija", 1988, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        ring("birthday_main_profile");
        Notification wish = shadowOf(notifications()).getNotification(AlarmReceiver.birthdayNotificationId);
        assertEquals("birthday_channel", wish.getChannelId());
        assertEquals("BIRTHDAY_MAIN_PROFILE", tapIntent(wish).getStringExtra(MainActivity.INTENT_EXTRA));
    }

    @Test
    public void affirmationTeasesTheCardUntilItIsRevealed() {
        FreshApp.onboard("Ana Marija", 1985, 2, 21);
        ring("affirmation_card");
        Notification teaser = shadowOf(notifications()).getNotification(AlarmReceiver.affirmationNotificationId);
        assertEquals("affirmations_channel", teaser.getChannelId());
        assertEquals(context.getString(R.string.scratch_affirmation_card), teaser.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("AFFIRMATION_CARD", tapIntent(teaser).getStringExtra(MainActivity.INTENT_EXTRA));

        // Revealed today (as the affirmation page stores it): the affirmation itself is posted.
        Profile profile = ProfileManager.getInstance(context).getActiveProfile();
        // Saving the record stores the revealed flag, so the next delivery reads it back from the
        // store rather than from this object.
        profile.setAffirmationCardRevealed(true);
        ProfileStore.getInstance(context).updateRecord(profile);
        ring("affirmation_card");
        Notification affirmation = shadowOf(notifications()).getNotification(AlarmReceiver.affirmationNotificationId);
        // String.valueOf turns a missing text into "null" instead of throwing, so the assert only
        // requires text different from the teaser.
        assertNotEquals(context.getString(R.string.scratch_affirmation_card), String.valueOf(affirmation.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
