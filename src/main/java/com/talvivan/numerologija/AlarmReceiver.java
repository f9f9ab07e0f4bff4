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

import androidx.browser.trusted.h_2;
import androidx.core.app.NotificationCompat;

import com.talvivan.numerologija.activities.MainActivity;

import app.data.AppPreferences;
import app.data.AppUtils;
import app.data.LocaleContextWrapper;
import app.data.LocalizedStrings;
import app.data.NumerologyHelper;
import app.data.ProfileManager;

import java.util.Calendar;

import compat.NotificationChannelsInit;

/**
 * Posts one notification chosen by the "notification_type" extra, then reschedules all alarms.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Each value is both a notification id and a PendingIntent request code. The values must stay
     * distinct so that notifications and their intents do not replace each other.
     */
    public static int todayNotificationId = 1;
    public static int tomorrowNotificationId = 2;
    public static int monthlyNotificationId = 3;
    public static int yearlyNotificationId = 4;
    public static int affirmationNotificationId = 5;
    public static int birthdayNotificationId  = 6;

    /**
     * The today, tomorrow, monthly and yearly notifications all share this channel, so one user
     * setting controls all four.
     */
    String numeroscopeChannelId = "numeroscope_channel";
    String birthdayChannelId = "birthday_channel";

    String loveNumeroscopeChannelId = "love_numeroscope_channel";
    String affirmationsChannelId = "affirmations_channel";

    /**
     * The notification id doubles as the request code. PendingIntent matching ignores extras, so
     * with a shared code FLAG_UPDATE_CURRENT would overwrite the other notification's INTENT_EXTRA
     * and both would open the same target.
     */
    private PendingIntent createPendingIntent(Context context, int notificationId, String INTENT_EXTRA) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("INTENT_EXTRA", INTENT_EXTRA);

        PendingIntent pi;
        // From API 31 a PendingIntent must declare its mutability; without FLAG_IMMUTABLE,
        // getActivity throws IllegalArgumentException on apps targeting that level.
        if (Build.VERSION.SDK_INT >= 31) {
            pi = PendingIntent.getActivity(context, notificationId, intent,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pi;
    }

    private void showAffirmationNotification(Context context) {
        // Every string, color and image below is read through this wrapped context.
        context = LocaleContextWrapper.createLocalizedContext(context);

        if (!AppPreferences.isNotificationsAffirmation(context)) return;

        ProfileManager profileManager = ProfileManager.getInstance(context);
        // The profile is refreshed before getActiveProfile() is read below.
        profileManager.refresh();

        PendingIntent pi = createPendingIntent(context, affirmationNotificationId, "AFFIRMATION_CARD");

        NotificationManager notificationManager;
        NotificationCompat.Builder mBuilder;
        NumerologyHelper numerologyHelper = new NumerologyHelper(context);
        // The helper state is refreshed before affirmationTextId and numberLabelId are queried.
        numerologyHelper.refreshDailyState();
        // Without full access the notification only invites the user to scratch the card. The
        // affirmation text and the number image are shown only with full access.
        if (!profileManager.getActiveProfile().hasFullAccess()) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setColor(context.getResources().getColor(R.color.notification_affirmation))
                    .setContentTitle(context.getResources().getString(R.string.danasnja_afirmacija))
                    .setContentText(context.getResources().getString(R.string.scratch_affirmation_card))
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.small_logo))
                    .setContentIntent(pi);
        } else {
            LocalizedStrings localizedStrings = new LocalizedStrings(context);

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setColor(context.getResources().getColor(R.color.notification_affirmation))
                    .setContentTitle(context.getResources().getString(R.string.danasnja_afirmacija))
                    .setContentText(localizedStrings.getString2(numerologyHelper.affirmationTextId(profileManager.getActiveProfile())))
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(localizedStrings.getString2(numerologyHelper.affirmationTextId(profileManager.getActiveProfile()))))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), numerologyHelper.numberLabelId(profileManager.getActiveProfile())))
                    .setContentIntent(pi);
        }

        // Channels exist only from API 26. Re-creating an existing channel id keeps the importance
        // the user has set, so calling this on every post does not reset the user's choices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channel_name = context.getString(R.string.affirmation_channel);
            int importance = NotificationManager.IMPORTANCE_HIGH;

            // Called before h_2.a builds the channel object.
            NotificationChannelsInit.ensure();
            NotificationChannel notificationChannel = h_2.a(affirmationsChannelId, channel_name, importance);
            mBuilder.setChannelId(affirmationsChannelId);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // A fixed id means a new affirmation replaces an unread one instead of stacking.
        notificationManager.notify(affirmationNotificationId, mBuilder.build());
    }

    private void showTomorrowPredictionNotification(Context context) {
        context = LocaleContextWrapper.createLocalizedContext(context);

        if (!AppPreferences.isDailyDayBeforeNotifications(context)) return;

        final Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Posts only from 22:00 device local time onward. An earlier delivery is dropped, and
        // alarms are still rescheduled by onReceive.
        if (hour <22) return;

        NumerologyHelper numerologyHelper = new NumerologyHelper(context);
        numerologyHelper.refreshDailyState();

        ProfileManager profileManager = ProfileManager.getInstance(context);
        profileManager.refresh();
        PendingIntent pi = createPendingIntent(context, tomorrowNotificationId, "PREDICTION_DAY_PLUS_1");

        if (profileManager.getActiveProfile().getCycles().getTomorrowNumber() < 1 && profileManager.getActiveProfile().getCycles().getTomorrowNumber() > 9) return;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(AppUtils.getNumberIconRes(profileManager.getActiveProfile().getCycles().getTomorrowNumber()))
                .setColor(context.getResources().getColor(R.color.purple2_dark))
                .setContentTitle(context.getResources().getString(R.string.numeroskop_za_sutra))
                .setContentText(AppUtils.getDailyNotificationShortText(profileManager.getActiveProfile().getCycles().getTomorrowCycle()))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(AppUtils.getDailyNotificationShortText(profileManager.getActiveProfile().getCycles().getTomorrowCycle())))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), AppUtils.getMonthDrawableRes(profileManager.getActiveProfile().getCycles().getTomorrowNumber())))
                .setContentIntent(pi);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channel_name = context.getString(R.string.numeroscrope_channel);
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannelsInit.ensure();
            NotificationChannel notificationChannel = h_2.a(numeroscopeChannelId, channel_name, importance);
            mBuilder.setChannelId(numeroscopeChannelId);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // This id differs from todayNotificationId, so today's and tomorrow's notifications can be
        // shown together.
        notificationManager.notify(tomorrowNotificationId, mBuilder.build());
    }

    private void showBirthdayNotification(Context context) {
        context = LocaleContextWrapper.createLocalizedContext(context);
        // Once the birthday dialog has been shown, the notification is not posted.
        if (AppPreferences.isBirthdayDialogShown(context)) return;

        // The profile is refreshed before the active profile's birth date is compared.
        ProfileManager.getInstance(context).refresh();
        PendingIntent pi = createPendingIntent(context, birthdayNotificationId, "BIRTHDAY_MAIN_PROFILE");

        NumerologyHelper numerologyHelper = new NumerologyHelper(context);
        // Posts only when today's month-day key equals the active profile's birth date key. Both
        // keys come from NumerologyHelper and are compared with equals.
        if (!numerologyHelper.monthDayKey().equals(numerologyHelper.birthDateKey(ProfileManager.getInstance(context).getActiveProfile()))) return;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_stat_onesignal_happybirthday)
                .setColor(context.getResources().getColor(R.color.colorAccent))
                .setContentTitle(context.getResources().getString(R.string.birthday_notification_title))
                .setContentText(context.getResources().getString(R.string.birthday_notification_text))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(context.getResources().getString(R.string.birthday_notification_text)))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.small_birthday_logo))
                .setContentIntent(pi);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channel_name = context.getString(R.string.birthday_channel);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannelsInit.ensure();
            NotificationChannel notificationChannel = h_2.a(birthdayChannelId, channel_name, importance);
            mBuilder.setChannelId(birthdayChannelId);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(birthdayNotificationId, mBuilder.build());
    }

    private void showMonthlyPredictionNotification(Context context) {
        context = LocaleContextWrapper.createLocalizedContext(context);
        if (!AppPreferences.isMonthlyNotifications(context)) return;

        ProfileManager profileManager = ProfileManager.getInstance(context);
        profileManager.refresh();
        PendingIntent pi = createPendingIntent(context, monthlyNotificationId, "PREDICTION_MONTH_PLUS_1");

        if (profileManager.getActiveProfile().getCycles().getMonthNumber() < 1 && profileManager.getActiveProfile().getCycles().getMonthNumber() > 9) return;

        LocalizedStrings localizedStrings = new LocalizedStrings(context);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The title uses getMonthNumber(), while the small icon, text and large image use
        // getNextMonthNumber().
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(AppUtils.getNumberIconRes(profileManager.getActiveProfile().getCycles().getNextMonthNumber()))
                .setColor(context.getResources().getColor(R.color.notification_monthly))
                .setContentTitle(context.getResources().getString(R.string.numeroskop_za, AppUtils.getMonthName(profileManager.getActiveProfile().getCycles().getMonthNumber(), context)))
                .setContentText(localizedStrings.getString2(AppUtils.getMonthShortPredictionText(profileManager.getActiveProfile().getCycles().getNextMonthNumber(), context)))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(localizedStrings.getString2(AppUtils.getMonthShortPredictionText(profileManager.getActiveProfile().getCycles().getNextMonthNumber(), context))))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), AppUtils.getMonthSelectedDrawableRes(profileManager.getActiveProfile().getCycles().getNextMonthNumber())))
                .setContentIntent(pi);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channel_name = context.getString(R.string.numeroscrope_channel);
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannelsInit.ensure();
            NotificationChannel notificationChannel = h_2.a(numeroscopeChannelId, channel_name, importance);
            mBuilder.setChannelId(numeroscopeChannelId);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(monthlyNotificationId, mBuilder.build());
    }

    private void showTodayPredictionNotification(Context context) {
        context = LocaleContextWrapper.createLocalizedContext(context);


        if (!AppPreferences.isDailyThatDayNotifications(context)) return;

        NumerologyHelper numerologyHelper = new NumerologyHelper(context);
        numerologyHelper.refreshDailyState();

        ProfileManager profileManager = ProfileManager.getInstance(context);
        profileManager.refresh();
        PendingIntent pi = createPendingIntent(context, todayNotificationId, "PREDICTION_TODAY");

        if (profileManager.getActiveProfile().getCycles().getDayNumber() < 1 && profileManager.getActiveProfile().getCycles().getDayNumber() > 9) return;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(AppUtils.getNumberIconRes(profileManager.getActiveProfile().getCycles().getDayNumber()))
                .setColor(context.getResources().getColor(R.color.purple2_dark))
                .setContentTitle(context.getResources().getString(R.string.numeroskop_za_danas))
                .setContentText(AppUtils.getDailyNotificationText(profileManager.getActiveProfile().getCycles().getDayCycle()))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(AppUtils.getDailyNotificationText(profileManager.getActiveProfile().getCycles().getDayCycle())))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), AppUtils.getMonthDrawableRes(profileManager.getActiveProfile().getCycles().getDayNumber())))
                .setContentIntent(pi);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channel_name = context.getString(R.string.numeroscrope_channel);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannelsInit.ensure();
            NotificationChannel notificationChannel = h_2.a(numeroscopeChannelId, channel_name, importance);
            mBuilder.setChannelId(numeroscopeChannelId);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(todayNotificationId, mBuilder.build());
    }

    private void showYearlyPredictionNotification(Context context) {
        context = LocaleContextWrapper.createLocalizedContext(context);
        if (!AppPreferences.isYearlyNotifications(context)) return;

        ProfileManager profileManager = ProfileManager.getInstance(context);
        profileManager.refresh();
        PendingIntent pi = createPendingIntent(context, yearlyNotificationId, "PREDICTION_YEAR_PLUS_1");

        if (profileManager.getActiveProfile().getCycles().getNextYearNumber() < 1 && profileManager.getActiveProfile().getCycles().getNextYearNumber() > 9) return;

        LocalizedStrings localizedStrings = new LocalizedStrings(context);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The title shows getYearNumber() as text, while the icon, text and image use
        // getNextYearNumber().
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(AppUtils.getNumberIconRes(profileManager.getActiveProfile().getCycles().getNextYearNumber()))
                .setColor(context.getResources().getColor(R.color.notification_yearly))
                .setContentTitle(context.getResources().getString(R.string.numeroskop_za, String.valueOf(profileManager.getActiveProfile().getCycles().getYearNumber())))
                .setContentText(localizedStrings.getString2(AppUtils.getYearPredictionShortText(profileManager.getActiveProfile().getCycles().getNextYearNumber(), context)))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(localizedStrings.getString2(AppUtils.getYearPredictionShortText(profileManager.getActiveProfile().getCycles().getNextYearNumber(), context))))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), AppUtils.getYearIconRes(profileManager.getActiveProfile().getCycles().getNextYearNumber())))
                .setContentIntent(pi);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channel_name = context.getString(R.string.numeroscrope_channel);
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannelsInit.ensure();
            NotificationChannel notificationChannel = h_2.a(numeroscopeChannelId, channel_name, importance);
            mBuilder.setChannelId(numeroscopeChannelId);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(yearlyNotificationId, mBuilder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A missing "notification_type" extra gives null, and the equals call then throws into
            // the catch below, so nothing is posted and scheduleAllAlarms is skipped. An unknown
            // type posts nothing but still reschedules.
            String notification_type = intent.getStringExtra("notification_type");
            if (notification_type.equals("prediction_day")) {
                showTodayPredictionNotification(context);
            } else if (notification_type.equals("prediction_day_1")) {
                showTomorrowPredictionNotification(context);
            } else if (notification_type.equals("prediction_month_1")) {
                showMonthlyPredictionNotification(context);
            } else if (notification_type.equals("prediction_year_1")) {
                showYearlyPredictionNotification(context);
            } else if (notification_type.equals("affirmation_card")) {
                showAffirmationNotification(context);
            } else if (notification_type.equals("birthday_main_profile")) {
                showBirthdayNotification(context);
            }
            // Alarms are rescheduled after every delivery. Any exception thrown by a show method
            // also skips this call.
            AppUtils.scheduleAllAlarms(context);
        } catch (Exception ignored) {}
    }
}
