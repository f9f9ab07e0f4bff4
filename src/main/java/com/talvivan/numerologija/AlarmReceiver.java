/*
 * Turns alarm broadcasts into local notifications. onReceive reads the notification_type extra,
 * calls the matching show method, then asks AppUtils to schedule all alarms again. Each show
 * method first wraps the context for the app's language and checks its Prefs switch or guard. It
 * then refreshes the active profile from ProfileManager and builds a notification whose tap opens
 * MainActivity on a given page. On Android O and later it registers the notification's channel,
 * and it posts under a fixed id. The today, tomorrow, monthly and yearly numeroscopes share one
 * channel, while affirmations and birthdays each have their own.
 */
package com.talvivan.numerologija;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.talvivan.numerologija.activities.MainActivity;

import app.data.AppUtils;
import app.data.LocaleContextWrapper;
import app.data.LocalizedStrings;
import app.data.NumerologyHelper;
import app.data.Prefs;
import app.data.ProfileManager;

import java.util.Calendar;

/**
 * Each broadcast is handled from scratch: the show methods read Prefs, ProfileManager and the
 * clock on every call instead of keeping values in this receiver.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Ids passed to notify, one per notification type, with distinct values 1 to 6. Posting again
     * replaces the earlier notification of the same type, but one type never replaces another.
     * createPendingIntent also uses these ids as request codes, which keeps each type's tap action
     * separate.
     */
    public static int todayNotificationId = 1;
    public static int tomorrowNotificationId = 2;
    public static int monthlyNotificationId = 3;
    public static int yearlyNotificationId = 4;
    public static int affirmationNotificationId = 5;
    public static int birthdayNotificationId  = 6;

    /**
     * Request codes of the alarm broadcasts AppUtils schedules, one per alarm type. Each alarm is
     * replaced by the next one of its type, so the codes must stay distinct.
     */
    public static final int PREDICTION_DAY_REQUEST_CODE = 101;
    public static final int PREDICTION_DAY_1_REQUEST_CODE = 102;
    public static final int PREDICTION_MONTH_1_REQUEST_CODE = 103;
    public static final int PREDICTION_YEAR_1_REQUEST_CODE = 104;
    public static final int AFFIRMATION_REQUEST_CODE = 105;
    public static final int BIRTHDAY_REQUEST_CODE = 106;

    /**
     * Channel ids registered on Android O and later. The today, tomorrow, monthly and yearly
     * notifications all post to numeroscopeChannelId, so muting that one channel silences all
     * four, while birthdays and affirmations use their own channels.
     */
    String numeroscopeChannelId = "numeroscope_channel";
    String birthdayChannelId = "birthday_channel";

    String loveNumeroscopeChannelId = "love_numeroscope_channel";
    String affirmationsChannelId = "affirmations_channel";

    /**
     * Builds the tap action: MainActivity is started with the page key in the INTENT_EXTRA extra.
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities above MainActivity when it is already in the
     * task. The notification id doubles as the request code, so each type gets its own
     * PendingIntent. FLAG_UPDATE_CURRENT makes a repeated request for the same id update the
     * stored extra instead of keeping the old one.
     */
    private PendingIntent createPendingIntent(Context context, int notificationId, String pageExtra) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("INTENT_EXTRA", pageExtra);

        PendingIntent pendingIntent;
        // From Android 12 a PendingIntent must state whether it is mutable, so FLAG_IMMUTABLE is
        // added there; older releases get only FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, notificationId, intent,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    /**
     * Posts today's affirmation reminder when its Prefs switch is on. The content depends on the
     * card's reveal state, so either of two builders is made, and the channel and notify steps
     * below serve both.
     */
    private void showAffirmationNotification(Context context) {
        // Every resource lookup below goes through this wrapped context, including titles, texts
        // and channel names, so the notification follows the app's chosen language. Reassigning
        // the parameter means each later call uses the wrapped context.
        context = LocaleContextWrapper.createLocalizedContext(context);

        if (!Prefs.isNotificationsAffirmation(context)) return;

        ProfileManager profileManager = ProfileManager.getInstance(context);
        // The active profile is refreshed before it is read for the reveal flag, the affirmation
        // text id and the number image.
        profileManager.refresh();

        PendingIntent pendingIntent = createPendingIntent(context, affirmationNotificationId, "AFFIRMATION_CARD");

        NotificationManager notificationManager;
        NotificationCompat.Builder builder;
        NumerologyHelper numerologyHelper = new NumerologyHelper(context);
        // refreshDailyState runs before the reveal check and before the affirmationTextId and
        // numberLabelId lookups on this helper.
        numerologyHelper.refreshDailyState();
        // Until today's card is scratched, the notification only invites the user to scratch it.
        // The affirmation text and the number image are shown once the card is revealed.
        if (!profileManager.getActiveProfile().isAffirmationCardRevealed()) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setColor(context.getResources().getColor(R.color.notification_affirmation))
                    .setContentTitle(context.getResources().getString(R.string.danasnja_afirmacija))
                    .setContentText(context.getResources().getString(R.string.scratch_affirmation_card))
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.small_logo))
                    .setContentIntent(pendingIntent);
        } else {
            // In the revealed case, affirmationTextId gives the id that getString2 turns into
            // text. That text is used both as the collapsed line and as the expanded BigTextStyle
            // body, and numberLabelId picks the drawable shown as the large icon.
            LocalizedStrings localizedStrings = new LocalizedStrings(context);

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setColor(context.getResources().getColor(R.color.notification_affirmation))
                    .setContentTitle(context.getResources().getString(R.string.danasnja_afirmacija))
                    .setContentText(localizedStrings.getString2(numerologyHelper.affirmationTextId(profileManager.getActiveProfile())))
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(localizedStrings.getString2(numerologyHelper.affirmationTextId(profileManager.getActiveProfile()))))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), numerologyHelper.numberLabelId(profileManager.getActiveProfile())))
                    .setContentIntent(pendingIntent);
        }

        // Channels exist only from Android O. There, the channel's HIGH importance decides sound
        // and heads-up display, not setDefaults, which applies only on older releases. Creating a
        // channel whose id already exists does not override settings the user changed, so calling
        // this on every delivery keeps those choices. setChannelId routes the notification to the
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = context.getString(R.string.affirmation_channel);
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel notificationChannel = new NotificationChannel(affirmationsChannelId, channelName, importance);
            builder.setChannelId(affirmationsChannelId);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The fixed id means a new affirmation replaces an earlier one that is still showing.
        notificationManager.notify(affirmationNotificationId, builder.build());
    }

    /**
     * Posts the next day's numeroscope, driven by tomorrow's personal number and cycles of the
     * active profile, when the day-before switch is on.
     */
    private void showTomorrowPredictionNotification(Context context) {
        context = LocaleContextWrapper.createLocalizedContext(context);

        if (!Prefs.isDailyDayBeforeNotifications(context)) return;

        // Only late evening counts: Calendar.getInstance uses the device's default time zone, and
        // any hour before 22 returns without posting. For example, a broadcast at 21:30 gives hour
        // 21 and nothing is shown, while one at 22:05 gives 22 and continues. Either way,
        // onReceive still reschedules the alarms afterwards.
        final Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour <22) return;

        NumerologyHelper numerologyHelper = new NumerologyHelper(context);
        numerologyHelper.refreshDailyState();

        ProfileManager profileManager = ProfileManager.getInstance(context);
        profileManager.refresh();
        PendingIntent pendingIntent = createPendingIntent(context, tomorrowNotificationId, "PREDICTION_DAY_PLUS_1");

        // Guards the icon and image lookups, which expect a personal number from 1 to 9. A value
        // such as 0 or 11 ends the method without posting anything.
        if (profileManager.getActiveProfile().getPersonalCycles().getTomorrowPersonal() < 1 || profileManager.getActiveProfile().getPersonalCycles().getTomorrowPersonal() > 9) return;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Tomorrow's personal number picks both the small icon and the large image, while the
        // text, shown collapsed and expanded, comes from tomorrow's cycles. As with the birthday
        // notification, the defaults add vibration, which takes effect only before Android O.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(AppUtils.getNumberIconRes(profileManager.getActiveProfile().getPersonalCycles().getTomorrowPersonal()))
                .setColor(context.getResources().getColor(R.color.purple2_dark))
                .setContentTitle(context.getResources().getString(R.string.numeroskop_za_sutra))
                .setContentText(AppUtils.getTomorrowNotificationText(profileManager.getActiveProfile().getPersonalCycles().getTomorrowCycles()))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(AppUtils.getTomorrowNotificationText(profileManager.getActiveProfile().getPersonalCycles().getTomorrowCycles())))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), AppUtils.getMonthDrawableRes(profileManager.getActiveProfile().getPersonalCycles().getTomorrowPersonal())))
                .setContentIntent(pendingIntent);

        // Shares the numeroscope channel with the today, monthly and yearly notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = context.getString(R.string.numeroscrope_channel);
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel notificationChannel = new NotificationChannel(numeroscopeChannelId, channelName, importance);
            builder.setChannelId(numeroscopeChannelId);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(tomorrowNotificationId, builder.build());
    }

    /**
     * Posts a birthday greeting for the active profile, but only while Prefs has not marked the
     * birthday dialog as shown.
     */
    private void showBirthdayNotification(Context context) {
        context = LocaleContextWrapper.createLocalizedContext(context);
        if (Prefs.isBirthdayDialogShown(context)) return;

        ProfileManager.getInstance(context).refresh();
        PendingIntent pendingIntent = createPendingIntent(context, birthdayNotificationId, "BIRTHDAY_MAIN_PROFILE");

        NumerologyHelper numerologyHelper = new NumerologyHelper(context);
        // Today's month-and-day key must equal the birth date key of the active profile, as read
        // after the refresh above. Any other day returns here without posting.
        if (!numerologyHelper.monthDayKey().equals(numerologyHelper.birthDateKey(ProfileManager.getInstance(context).getActiveProfile()))) return;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_stat_onesignal_happybirthday)
                .setColor(context.getResources().getColor(R.color.colorAccent))
                .setContentTitle(context.getResources().getString(R.string.birthday_notification_title))
                .setContentText(context.getResources().getString(R.string.birthday_notification_text))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(context.getResources().getString(R.string.birthday_notification_text)))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.small_birthday_logo))
                .setContentIntent(pendingIntent);

        // The birthday channel is separate, so the user can silence it without affecting the
        // numeroscopes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = context.getString(R.string.birthday_channel);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(birthdayChannelId, channelName, importance);
            builder.setChannelId(birthdayChannelId);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(birthdayNotificationId, builder.build());
    }

    /**
     * Posts the numeroscope for the coming month when the monthly switch is on.
     */
    private void showMonthlyPredictionNotification(Context context) {
        context = LocaleContextWrapper.createLocalizedContext(context);
        if (!Prefs.isMonthlyNotifications(context)) return;

        ProfileManager profileManager = ProfileManager.getInstance(context);
        profileManager.refresh();
        PendingIntent pendingIntent = createPendingIntent(context, monthlyNotificationId, "PREDICTION_MONTH_PLUS_1");

        // Next month's personal number must lie from 1 to 9 for the icon, text and image lookups
        // below. Anything else returns without posting.
        if (profileManager.getActiveProfile().getPersonalCycles().getNextMonthPersonal() < 1 || profileManager.getActiveProfile().getPersonalCycles().getNextMonthPersonal() > 9) return;

        LocalizedStrings localizedStrings = new LocalizedStrings(context);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The title names next month, while the small icon, text and large image use next month's
        // personal number.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(AppUtils.getNumberIconRes(profileManager.getActiveProfile().getPersonalCycles().getNextMonthPersonal()))
                .setColor(context.getResources().getColor(R.color.notification_monthly))
                .setContentTitle(context.getResources().getString(R.string.numeroskop_za, AppUtils.getMonthName(profileManager.getActiveProfile().getPersonalCycles().getNextMonthIndex(), context)))
                .setContentText(localizedStrings.getString2(AppUtils.getMonthShortPredictionText(profileManager.getActiveProfile().getPersonalCycles().getNextMonthPersonal(), context)))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(localizedStrings.getString2(AppUtils.getMonthShortPredictionText(profileManager.getActiveProfile().getPersonalCycles().getNextMonthPersonal(), context))))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), AppUtils.getMonthSelectedDrawableRes(profileManager.getActiveProfile().getPersonalCycles().getNextMonthPersonal())))
                .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = context.getString(R.string.numeroscrope_channel);
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel notificationChannel = new NotificationChannel(numeroscopeChannelId, channelName, importance);
            builder.setChannelId(numeroscopeChannelId);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Posting under monthlyNotificationId replaces any earlier monthly notification still on
        // screen.
        notificationManager.notify(monthlyNotificationId, builder.build());
    }

    /**
     * Posts today's numeroscope when the same-day switch is on. The flow matches the tomorrow
     * method but has no hour check and no vibration, and uses today's personal number and cycles.
     */
    private void showTodayPredictionNotification(Context context) {
        context = LocaleContextWrapper.createLocalizedContext(context);


        if (!Prefs.isDailyThatDayNotifications(context)) return;

        NumerologyHelper numerologyHelper = new NumerologyHelper(context);
        // refreshDailyState and the profile refresh run before the personal number is read, in the
        // same order as in the tomorrow method.
        numerologyHelper.refreshDailyState();

        ProfileManager profileManager = ProfileManager.getInstance(context);
        profileManager.refresh();
        PendingIntent pendingIntent = createPendingIntent(context, todayNotificationId, "PREDICTION_TODAY");

        // Today's personal number must be 1 to 9 for the icon and image lookups; any other value
        // returns without posting.
        if (profileManager.getActiveProfile().getPersonalCycles().getTodayPersonal() < 1 || profileManager.getActiveProfile().getPersonalCycles().getTodayPersonal() > 9) return;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(AppUtils.getNumberIconRes(profileManager.getActiveProfile().getPersonalCycles().getTodayPersonal()))
                .setColor(context.getResources().getColor(R.color.purple2_dark))
                .setContentTitle(context.getResources().getString(R.string.numeroskop_za_danas))
                .setContentText(AppUtils.getDailyNotificationText(profileManager.getActiveProfile().getPersonalCycles().getTodayCycles()))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(AppUtils.getDailyNotificationText(profileManager.getActiveProfile().getPersonalCycles().getTodayCycles())))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), AppUtils.getMonthDrawableRes(profileManager.getActiveProfile().getPersonalCycles().getTodayPersonal())))
                .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = context.getString(R.string.numeroscrope_channel);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(numeroscopeChannelId, channelName, importance);
            builder.setChannelId(numeroscopeChannelId);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(todayNotificationId, builder.build());
    }

    /**
     * Posts the numeroscope for the coming year when the yearly switch is on.
     */
    private void showYearlyPredictionNotification(Context context) {
        context = LocaleContextWrapper.createLocalizedContext(context);
        if (!Prefs.isYearlyNotifications(context)) return;

        ProfileManager profileManager = ProfileManager.getInstance(context);
        profileManager.refresh();
        PendingIntent pendingIntent = createPendingIntent(context, yearlyNotificationId, "PREDICTION_YEAR_PLUS_1");

        // Next year's personal number must be 1 to 9 for the icon, text and image lookups; any
        // other value returns without posting.
        if (profileManager.getActiveProfile().getPersonalCycles().getNextYearPersonal() < 1 || profileManager.getActiveProfile().getPersonalCycles().getNextYearPersonal() > 9) return;

        LocalizedStrings localizedStrings = new LocalizedStrings(context);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The title shows next year as text, while the icon, text and image use next year's
        // personal number.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(AppUtils.getNumberIconRes(profileManager.getActiveProfile().getPersonalCycles().getNextYearPersonal()))
                .setColor(context.getResources().getColor(R.color.notification_yearly))
                .setContentTitle(context.getResources().getString(R.string.numeroskop_za, String.valueOf(profileManager.getActiveProfile().getPersonalCycles().getNextYear())))
                .setContentText(localizedStrings.getString2(AppUtils.getYearPredictionShortText(profileManager.getActiveProfile().getPersonalCycles().getNextYearPersonal(), context)))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(localizedStrings.getString2(AppUtils.getYearPredictionShortText(profileManager.getActiveProfile().getPersonalCycles().getNextYearPersonal(), context))))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), AppUtils.getYearIconRes(profileManager.getActiveProfile().getPersonalCycles().getNextYearPersonal())))
                .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = context.getString(R.string.numeroscrope_channel);
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel notificationChannel = new NotificationChannel(numeroscopeChannelId, channelName, importance);
            builder.setChannelId(numeroscopeChannelId);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Posting under yearlyNotificationId replaces any earlier yearly notification still on
        // screen.
        notificationManager.notify(yearlyNotificationId, builder.build());
    }

    /**
     * Dispatches on the notification_type extra, compared with exact, case-sensitive strings. An
     * unknown type shows nothing but still reaches the rescheduling step.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // If the extra is absent, getStringExtra returns null and the first equals throws
            // NullPointerException. The catch below swallows it, so scheduleAllAlarms is skipped
            // for that broadcast.
            String notificationType = intent.getStringExtra("notification_type");
            if (notificationType.equals("prediction_day")) {
                showTodayPredictionNotification(context);
            } else if (notificationType.equals("prediction_day_1")) {
                showTomorrowPredictionNotification(context);
            } else if (notificationType.equals("prediction_month_1")) {
                showMonthlyPredictionNotification(context);
            } else if (notificationType.equals("prediction_year_1")) {
                showYearlyPredictionNotification(context);
            } else if (notificationType.equals("affirmation_card")) {
                showAffirmationNotification(context);
            } else if (notificationType.equals("birthday_main_profile")) {
                showBirthdayNotification(context);
            }
            // Rescheduling also runs when a show method returned early because its switch was off
            // or its guard failed. Any exception thrown before this line, from a show method or
            // the extra lookup, skips it, since the catch is empty.
            AppUtils.scheduleAllAlarms(context);
        } catch (Exception ignored) {}
    }
}
