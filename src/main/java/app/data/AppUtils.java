/*
 * Static helpers for a numerology app. Date parts are reduced by digit sums that either keep the
 * master numbers 11, 22 and 33 or look for the karmic numbers 13, 14, 16 and 19, and the results
 * are mapped to drawable and string resources, colours and labels. Reminders are armed one at a
 * time through AlarmManager to AlarmReceiver, each with its own request code and notification_type
 * tag; scheduleAllAlarms is the public entry, and Prefs holds the switches and chosen times.
 * Settings and profiles come from Prefs and ProfileManager, so results depend on that shared state
 * rather than on fields here. readDataFromAssets parses the bundled JSON into Data objects, which
 * buildAlphabets and getFirstLanguages then read. The rest covers bitmap sampling and saving,
 * cache cleanup, Firebase Analytics consent, promotion dialogs and a coarse device performance
 * tier.
 */
package app.data;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdSize;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.talvivan.numerologija.AlarmReceiver;
import com.talvivan.numerologija.R;
import com.talvivan.numerologija.activities.KarmicNumbersActivity;
import com.talvivan.numerologija.activities.ProAcessActivity;
import com.talvivan.numerologija.model.Alphabet;
import com.talvivan.numerologija.model.CyclesHelper;
import com.talvivan.numerologija.model.LettersValue;
import com.talvivan.numerologija.model.api.Data;
import com.talvivan.numerologija.model.api.Language;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Declared abstract and holding only static members, so it cannot be instantiated directly and is
 * used through the class name; the public NUMBERS_PATTERN field is the only state here that can
 * change.
 */
public abstract class AppUtils {

    /**
     * Read once when the class is initialised; getPerformanceTier uses it both as the core count
     * in its rules and as the number of cpufreq files to probe.
     */
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Matches runs of digits and minus signs, so "-12" and also "1-2" each count as one match; the
     * field is public and not final, so any code can reassign it.
     */
    public static Pattern NUMBERS_PATTERN = Pattern.compile("[\\-0-9]+");
    /**
     * String.hashCode values that getPerformanceTier compares against the upper-cased
     * Build.SOC_MODEL on API 31 and later; a match puts the device straight into tier 0 before
     * anything is measured.
     */
    private static final int[] BLOCKED_SOC_HASHES = {
            -1775228513,
            802464304,
            802464333,
            802464302,
            2067362118,
            2067362060,
            2067362084,
            2067362241,
            2067362117,
            2067361998,
            -1853602818
    };

    /**
     * Master numbers get their reduced digit after a slash, so 22 gives "22/4"; any other value,
     * karmic ones included, is printed plainly, so 13 gives "13", and formatKarmicNumber is the
     * one that formats those.
     */
    public static String formatMasterNumber(int num) {
        if (num == 11) {
            return num + "/2";
        } else if (num == 22) {
            return num + "/4";
        } else if (num == 33) {
            return num + "/6";
        }
        return String.valueOf(num);
    }

    /**
     * Matches the native language name exactly and case-sensitively, so "english" or any unlisted
     * name gives null; languageName itself must not be null. The codes returned are the ones
     * getShareFooterRes and the language checks below compare against.
     */
    public static String languageCodeFromName(String languageName) {
        if (languageName.equals("Srpski"))
            return "sr";
        else if (languageName.equals("Hrvatski"))
            return "hr";
        else if (languageName.equals("Español"))
            return "es";
        else if (languageName.equals("हिन्दी"))
            return "hi";
        else if (languageName.equals("English"))
            return "en";
        else if (languageName.equals("Deutsch"))
            return "de";
        else if (languageName.equals("Français"))
            return "fr";
        else if (languageName.equals("Nederlands"))
            return "nl";
        else if (languageName.equals("Português"))
            return "pt";
        return null;
    }

    public static int getShareFooterRes(Context application) {
        String language = Prefs.getAppLocale(application);
        // With no saved locale the English footer is used; any code not in the list below also
        // falls through to the English footer at the end.
        if (language == null) {
            return R.drawable.share_english_footer;
        }
        if (language.equals("sr"))
            return R.drawable.share_srpski_footer;
        else if (language.equals("hr"))
            return R.drawable.share_hrvatski_footer;
        else if (language.equals("hi"))
            return R.drawable.share_hindi_footer;
        else if (language.equals("es"))
            return R.drawable.share_spanish_footer;
        else if (language.equals("fr"))
            return R.drawable.share_fr_footer;
        else if (language.equals("de"))
            return R.drawable.share_de_footer;
        else if (language.equals("nl"))
            return R.drawable.share_nl_footer;
        else if (language.equals("pt"))
            return R.drawable.share_pt_footer;
        return R.drawable.share_english_footer;
    }

    /**
     * month is zero-based like Calendar.MONTH, with 0 for January. Out-of-range values give a
     * single space.
     */
    public static String getMonthName(int month, Context application) {
        switch (month) {
            case 0: {
                return application.getString(R.string.january);
            }
            case 1: {
                return application.getString(R.string.february);
            }
            case 2: {
                return application.getString(R.string.march);
            }
            case 3: {
                return application.getString(R.string.april);
            }
            case 4: {
                return application.getString(R.string.may);
            }
            case 5: {
                return application.getString(R.string.june);
            }
            case 6: {
                return application.getString(R.string.july);
            }
            case 7: {
                return application.getString(R.string.august);
            }
            case 8: {
                return application.getString(R.string.septembar);
            }
            case 9: {
                return application.getString(R.string.october);
            }
            case 10: {
                return application.getString(R.string.november);
            }
            case 11: {
                return application.getString(R.string.december);
            }
        }
        return " ";
    }

    // Returns drawable resource ids
    public static int getMonthDrawableRes(int number) {
        // Numbers 2 to 9 have their own icon; 1 and every other value, including 0 and master
        // numbers such as 11, fall through to the icon for 1.
        switch (number) {
            case 2: {
                return R.drawable.ic_month_2;
            }
            case 3: {
                return R.drawable.ic_month_3;
            }
            case 4: {
                return R.drawable.ic_month_4;
            }
            case 5: {
                return R.drawable.ic_month_5;
            }
            case 6: {
                return R.drawable.ic_month_6;
            }
            case 7: {
                return R.drawable.ic_month_7;
            }
            case 8: {
                return R.drawable.ic_month_8;
            }
            case 9: {
                return R.drawable.ic_month_9;
            }
        }
        return R.drawable.ic_month_1;
    }

    /**
     * Returns a string resource id, not the text itself, so the caller must resolve it. It has the
     * same fallback as getMonthDrawableRes: anything outside 2 to 9 maps to the text for 1.
     */
    public static int getMonthShortPredictionText(int number, Context application) {

        switch (number) {
            case 2: {
                return R.string.prediction_month_2_short;
            }
            case 3: {
                return R.string.prediction_month_3_short;
            }
            case 4: {
                return R.string.prediction_month_4_short;
            }
            case 5: {
                return R.string.prediction_month_5_short;
            }
            case 6: {
                return R.string.prediction_month_6_short;
            }
            case 7: {
                return R.string.prediction_month_7_short;
            }
            case 8: {
                return R.string.prediction_month_8_short;
            }
            case 9: {
                return R.string.prediction_month_9_short;
            }

        }
        return R.string.prediction_month_1_short;
    }

    // Returns drawable resource ids
    public static int getMonthSelectedDrawableRes(int number) {
        // Selected-state counterpart of getMonthDrawableRes, with the same 2 to 9 mapping and the
        // same fallback to 1.
        switch (number) {
            case 2: {
                return R.drawable.ic_month_2_selected;
            }
            case 3: {
                return R.drawable.ic_month_3_selected;
            }
            case 4: {
                return R.drawable.ic_month_4_selected;
            }
            case 5: {
                return R.drawable.ic_month_5_selected;
            }
            case 6: {
                return R.drawable.ic_month_6_selected;
            }
            case 7: {
                return R.drawable.ic_month_7_selected;
            }
            case 8: {
                return R.drawable.ic_month_8_selected;
            }
            case 9: {
                return R.drawable.ic_month_9_selected;
            }
        }
        return R.drawable.ic_month_1_selected;
    }

    // Returns drawable resource ids
    public static int getNumberIconRes(int number) {
        // Same 2 to 9 mapping with a fallback to 1 as the month and year icon helpers, so the
        // number 11 shows the icon for 1.
        switch (number) {
            case 2: {
                return R.drawable.ic_number_2;
            }
            case 3: {
                return R.drawable.ic_number_3;
            }
            case 4: {
                return R.drawable.ic_number_4;
            }
            case 5: {
                return R.drawable.ic_number_5;
            }
            case 6: {
                return R.drawable.ic_number_6;
            }
            case 7: {
                return R.drawable.ic_number_7;
            }
            case 8: {
                return R.drawable.ic_number_8;
            }
            case 9: {
                return R.drawable.ic_number_9;
            }
        }
        return R.drawable.ic_number_1;
    }

    /**
     * This method passes false and getTomorrowNotificationText passes true; what the flag changes
     * is decided inside CyclesHelper.
     */
    public static String getDailyNotificationText(CyclesHelper cyclesHelper) {
        return cyclesHelper.getNotificationDailyShortText(false);
    }

    public static String getTomorrowNotificationText(CyclesHelper cyclesHelper) {
        return cyclesHelper.getNotificationDailyShortText(true);
    }

    /**
     * Returns a string resource id for year numbers 2 to 9; every other value, including 0 and 11,
     * maps to the text for 1.
     */
    public static int getYearPredictionShortText(int number, Context application) {

        switch (number) {
            case 2: {
                return R.string.prediction_year_2_short;
            }
            case 3: {
                return R.string.prediction_year_3_short;
            }
            case 4: {
                return R.string.prediction_year_4_short;
            }
            case 5: {
                return R.string.prediction_year_5_short;
            }
            case 6: {
                return R.string.prediction_year_6_short;
            }
            case 7: {
                return R.string.prediction_year_7_short;
            }
            case 8: {
                return R.string.prediction_year_8_short;
            }
            case 9: {
                return R.string.prediction_year_9_short;
            }
        }
        return R.string.prediction_year_1_short;
    }

    // Returns drawable resource ids
    public static int getYearIconRes(int number) {
        switch (number) {
            case 2: {
                return R.drawable.ic_year_2;
            }
            case 3: {
                return R.drawable.ic_year_3;
            }
            case 4: {
                return R.drawable.ic_year_4;
            }
            case 5: {
                return R.drawable.ic_year_5;
            }
            case 6: {
                return R.drawable.ic_year_6;
            }
            case 7: {
                return R.drawable.ic_year_7;
            }
            case 8: {
                return R.drawable.ic_year_8;
            }
            case 9: {
                return R.drawable.ic_year_9;
            }
        }
        return R.drawable.ic_year_1;
    }

    /**
     * FLAG_CANCEL_CURRENT drops any existing PendingIntent that matches this request code and
     * intent before a new one is made, so a rescheduled alarm carries the new extras. From API 31
     * a mutability flag is required, which is why FLAG_IMMUTABLE is added there. The flags are
     * separate bits, so adding them equals OR-ing them.
     */
    public static PendingIntent getAlarmPendingIntent(Context context, int requestCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT + PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
    }

    /**
     * Unlike getAlarmPendingIntent, this keeps a matching PendingIntent and only replaces its
     * extras through FLAG_UPDATE_CURRENT, so holders of the earlier instance see the new extras.
     */
    public static PendingIntent getUpdatablePendingIntent(Context context,int requestCode,Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * True when no locale is saved or the code is one of the eight listed; "hi" is the only code
     * produced by languageCodeFromName that gives false. Prefs.getAppLocale is read again for each
     * comparison.
     */
    public static boolean isExtendedLanguage(Context application) {
        return Prefs.getAppLocale(application) == null || (Prefs.getAppLocale(application) != null && (Prefs.getAppLocale(application).equals("en")
                || Prefs.getAppLocale(application).equals("sr") || Prefs.getAppLocale(application).equals("es")
                || Prefs.getAppLocale(application).equals("hr") || Prefs.getAppLocale(application).equals("pt")
                || Prefs.getAppLocale(application).equals("fr") || Prefs.getAppLocale(application).equals("nl")
                || Prefs.getAppLocale(application).equals("de")));
    }

    /**
     * The karmic set is 13, 14, 16 and 19. reduceToKarmicOrZero and formatKarmicNumber rely on the
     * same set.
     */
    public static boolean isKarmicNumber(int number) {
        if (number == 13 || number == 14 || number == 16 || number == 19) {
            return true;
        }
        return false;
    }

    /**
     * The same set that reduceToCoreNumber keeps unreduced and formatMasterNumber prints with a
     * slash.
     */
    public static boolean isMasterNumber(int number) {
        return number == 11 || number == 22 || number == 33;
    }

    /**
     * Checks the active profile's day, month and year under the other calculation methods. A
     * stored method 1 first tries methods 2 and 3, then breaks out to the checks after the switch.
     * Method 2 goes straight to those checks. Method 3 tries 1 and 2 and returns. Any other stored
     * value gives false without calculating anything.
     */
    public static boolean hasExpectedMasterNumber(Context context) {
        int method = Prefs.getSolrotecMethod(context);

        switch (method) {
            case 1: {
                // The first argument is the calculation method. The birth day, month and year
                // are passed as the day, month and year codes.
                if (isMasterNumber(calculateSolrotec(2, ProfileManager.getInstance(context).getActiveProfile().getDay(), ProfileManager.getInstance(context).getActiveProfile().getMonth(), ProfileManager.getInstance(context).getActiveProfile().getYear())))
                    return true;
                if (isMasterNumber(calculateSolrotec(3, ProfileManager.getInstance(context).getActiveProfile().getDay(), ProfileManager.getInstance(context).getActiveProfile().getMonth(), ProfileManager.getInstance(context).getActiveProfile().getYear())))
                    return true;
            }
            break;
            case 2:
                break;
            case 3: {
                if (isMasterNumber(calculateSolrotec(1, ProfileManager.getInstance(context).getActiveProfile().getDay(), ProfileManager.getInstance(context).getActiveProfile().getMonth(), ProfileManager.getInstance(context).getActiveProfile().getYear())))
                    return true;
                if (isMasterNumber(calculateSolrotec(2, ProfileManager.getInstance(context).getActiveProfile().getDay(), ProfileManager.getInstance(context).getActiveProfile().getMonth(), ProfileManager.getInstance(context).getActiveProfile().getYear())))
                    return true;
                return false;
            }
            default:
                return false;

        }
        // Reached only for stored methods 1 and 2. It tries methods 1, 3, 1 and 2 in that order
        // and returns true on the first result that is a master number.
        if (isMasterNumber(calculateSolrotec(1, ProfileManager.getInstance(context).getActiveProfile().getDay(), ProfileManager.getInstance(context).getActiveProfile().getMonth(), ProfileManager.getInstance(context).getActiveProfile().getYear())))
            return true;
        if (isMasterNumber(calculateSolrotec(3, ProfileManager.getInstance(context).getActiveProfile().getDay(), ProfileManager.getInstance(context).getActiveProfile().getMonth(), ProfileManager.getInstance(context).getActiveProfile().getYear())))
            return true;

        if (isMasterNumber(calculateSolrotec(1, ProfileManager.getInstance(context).getActiveProfile().getDay(), ProfileManager.getInstance(context).getActiveProfile().getMonth(), ProfileManager.getInstance(context).getActiveProfile().getYear())))
            return true;
        if (isMasterNumber(calculateSolrotec(2, ProfileManager.getInstance(context).getActiveProfile().getDay(), ProfileManager.getInstance(context).getActiveProfile().getMonth(), ProfileManager.getInstance(context).getActiveProfile().getYear())))
            return true;

        return false;
    }

    /**
     * True for no saved locale or one of five codes: en, de, fr, es and pt. Serbian, Croatian,
     * Dutch and Hindi give false.
     */
    public static boolean isBasicLanguage(Context application) {
        return Prefs.getAppLocale(application) == null || (Prefs.getAppLocale(application) != null && (Prefs.getAppLocale(application).equals("en")
                || Prefs.getAppLocale(application).equals("de") || Prefs.getAppLocale(application).equals("fr")
                || Prefs.getAppLocale(application).equals("es") || Prefs.getAppLocale(application).equals("pt")));
    }

    /**
     * False once the process has been restarted and the profiles are no longer loaded.
     */
    public static boolean isSessionValid(Context context) {
        // Reads the static instance field directly. A null instance, a null profile list and an
        // empty list each give false.
        return ProfileManager.instance != null && ProfileManager.instance.getProfiles() != null
                && !ProfileManager.instance.getProfiles().isEmpty();
    }

    /**
     * An adaptive banner as wide as the screen.
     */
    public static AdSize getAdSize(Activity activity) {
        // screenWidthDp is the current window width in dp, so the banner height is picked for the
        // full width in the present orientation.
        Configuration configuration = activity.getResources().getConfiguration();
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, configuration.screenWidthDp);
    }

    public static boolean isTabletScreen(Activity activity) {
        // Only the height is tested, and screenHeightDp follows the current orientation, so the
        // same device can answer differently after rotating.
        Configuration configuration = activity.getResources().getConfiguration();
        return configuration.screenHeightDp > 720;
    }

    public static List readDataFromAssets(Context context){
        try {
            // Reads the whole asset into one buffer sized by available(), decodes it as UTF-8 and
            // lets Gson map the top-level JSON array onto Data objects.
            InputStream is = context.getAssets().open("datav1.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            Gson g = new Gson();
            String json = new String(buffer, "UTF-8");
            // Arrays.asList gives a fixed-size list backed by the array, so callers can read or
            // replace entries but not add or remove them.
            return Arrays.asList(g.fromJson(json, Data[].class));
        } catch (Exception e) {
            // Any failure, from a missing asset to malformed JSON, is reported to Crashlytics and
            // ends in a null return. Callers must check for null before passing the list to
            // buildAlphabets or getFirstLanguages, since both call data.size().
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sorts the device into tier 0, 1 or 2 using the API level, core count, per-app heap limit in
     * MB from getMemoryClass, average maximum core clock and total RAM. Tier 0 is returned as soon
     * as any low-end rule matches, 2 only when every high-end rule holds, and 1 otherwise.
     */
    public static int getPerformanceTier(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        int cpuCount = CPU_COUNT;
        int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // Build.SOC_MODEL exists only from API 31 (S), hence the version check; upper-casing
        // before hashCode makes the comparison ignore case.
        if (sdkInt >= Build.VERSION_CODES.S && Build.SOC_MODEL != null) {
            String socModel = Build.SOC_MODEL.toUpperCase();
            int socHash = socModel.hashCode();
            int i = 0;
            while (true) {
                int[] blockedHashes = BLOCKED_SOC_HASHES;
                if (i >= blockedHashes.length) {
                    break;
                }
                if (blockedHashes[i] == socHash) {
                    return 0;
                }
                i++;
            }
        }
        int clockMhzSum = 0;
        int clocksFound = 0;
        // Each core's cpuinfo_max_freq holds a frequency in kHz, and dividing by 1000 gives MHz. A
        // core whose file cannot be opened or read is skipped silently and does not count toward
        // clocksFound.
        for (int i = 0; i < cpuCount; i++) {
            try {
                RandomAccessFile reader = new RandomAccessFile(String.format(Locale.ENGLISH, "/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_max_freq", i), "r");
                String line = reader.readLine();
                if (line != null) {
                    clockMhzSum += parseLeadingInteger(line) / 1000;
                    clocksFound++;
                }
                reader.close();
            } catch (Throwable e) {}
        }

        int averageClockMhz;
        if (clocksFound == 0) {
            averageClockMhz = -1;
        } else {
            // The average is rounded up. For example, cores reporting 1804800 and 2419200 kHz give
            // 1804 + 2419 = 4223 MHz, and 4223 / 2 = 2111.5 rounds to 2112. If no core could be
            // read, -1 marks the clock as unknown.
            averageClockMhz = (int) Math.ceil((float) clockMhzSum / clocksFound);
        }

        // totalMem is physical RAM in bytes; -1 marks that it could not be read.
        long totalMemory = -1;
        try {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
            totalMemory = memoryInfo.totalMem;
        } catch (Exception e) {}
        // Low-end rules. The fourth and fifth rules compare the clock without excluding -1, so an
        // unknown clock counts as within their bounds. The last rule catches total RAM below
        // 2147483648 bytes, which is 2 GiB.
        if (cpuCount <= 2
                || memoryClass <= 100
                || (cpuCount <= 4 && averageClockMhz != -1 && averageClockMhz <= 1250)
                || (cpuCount <= 4
                && averageClockMhz <= 1600
                && memoryClass <= 128
                && sdkInt <= Build.VERSION_CODES.LOLLIPOP)
                || (cpuCount <= 4
                && averageClockMhz <= 1300
                && memoryClass <= 128
                && sdkInt <= Build.VERSION_CODES.N)
                || (totalMemory != -1 && totalMemory < 2147483648L)) {
            return 0;
        }

        // High-end rules: at least 8 cores, a heap limit above 160 MB, and a clock above 2055 MHz
        // or unknown. The last clause rejects the single case of exactly 8 cores with an unknown
        // clock on API 23 (M) or lower.
        if (cpuCount >= 8
                && memoryClass > 160
                && (averageClockMhz == -1 || averageClockMhz > 2055)
                && (averageClockMhz != -1 || cpuCount != 8 || sdkInt > Build.VERSION_CODES.M)) {
            return 2;
        }
        return 1;
    }

    /**
     * Parses the first run of characters that are digits or '-' and ignores everything before and
     * after it, so "cpu 1804800 kHz" gives 1804800. A run that is not a valid int, such as "3-4",
     * "--5", a lone "-" or a value beyond int range, makes parseInt throw, and the method then
     * returns 0. It also returns 0 for null or for text with no digits.
     */
    public static Integer parseLeadingInteger(CharSequence text) {
        if (text == null) {
            return 0;
        }
        int startFrom = -1;
        int endAt = -1;
        try {
            for (int i = 0; i < text.length(); i++) {
                boolean isInt = false;
                char ch = text.charAt(i);
                if (ch == '-' || (ch >= '0' && ch <= '9')) {
                    isInt = true;
                }
                if (isInt && startFrom < 0) {
                    startFrom = i;
                } else if (!isInt && startFrom >= 0) {
                    endAt = i;
                    break;
                }
            }

            if (startFrom >= 0) {
                if (endAt < 0) {
                    endAt = text.length();
                }
                return Integer.parseInt(text.subSequence(startFrom, endAt).toString());
            }
        } catch (Exception e) {}
        return 0;
    }

    /**
     * Repeatedly replaces the number with its leading part plus its last digit, which sums the
     * digits one step at a time: 38 becomes 3 + 8 = 11, then 1 + 1 = 2. No master number is kept.
     * Values of 9 or less, including 0 and negatives, come back unchanged.
     */
    public static int reduceToSingleDigit(int number) {
        while (number > 9) {
            int lastDigit = number % 10;
            number /= 10;
            number += lastDigit;
        }

        return number;
    }

    /**
     * Like reduceToSingleDigit, but 11, 22 and 33 survive, both as input and as the first digit
     * sum. For example, 29 sums to 11 and stops there, 1985 sums to 23 and reduces to 5, and 2029
     * sums to 13 and reduces to 4. Only the first sum is tested, so a first sum of 38 passes
     * through 11 inside reduceToSingleDigit and ends as 2. Zero and negative input give 0 because
     * the loop never runs.
     */
    public static int reduceToCoreNumber(int number) {
        if (number == 11 || number == 22 || number == 33) {
            return number;
        }
        int sum = 0;
        while (number > 0) {
            int lastDigit = number % 10;
            sum += lastDigit;
            number = number / 10;
        }
        if (sum > 9 && sum != 11 && sum != 22 && sum != 33) {
            sum = reduceToSingleDigit(sum);
        }
        return sum;
    }

    /**
     * Removes every '*' and '#'. Pattern.quote is needed because replaceAll takes a regular
     * expression, in which a lone '*' is a dangling quantifier and fails to compile. The second
     * replace runs on the already stripped text, so both removals add up: "**Top** #1" gives "Top
     * 1". Text with neither marker is returned as the same instance.
     */
    public static String stripMarkers(String content) {
        if (content == null) {
            return null;
        } else if (!content.contains("*") && !content.contains("#")) {
            return content;
        }
        String stripped = content;
        if (content.contains("*")) {
            stripped = content.replaceAll(Pattern.quote("*"), "");
        }
        if (content.contains("#")) {
            stripped = stripped.replaceAll(Pattern.quote("#"), "");
        }
        return stripped;
    }

    /**
     * Same rule as areAdjacentNumbers, applied to the profile's reduced solrotec and biorhythm.
     */
    public static boolean isNeighbourCycle(Profile profile) {
        if (Math.abs(profile.getReducedSolrotec() - profile.getBiorhythm()) == 1) {
            //one special case number 8 and 9 are not neighbours
            if (profile.getReducedSolrotec() == 8 && profile.getBiorhythm() == 9) {
                return false;
            }
            if (profile.getReducedSolrotec() == 9 && profile.getBiorhythm() == 8) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Grants or denies the three ad-related consent types together; analytics storage is handled
     * separately by setAnalyticsConsent. A null analytics instance makes this a no-op.
     */
    public static void setAdConsent(FirebaseAnalytics analytics, boolean isAdsConsent) {
        if (analytics != null) {
            Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consents = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
            if (isAdsConsent) {
                consents.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
                consents.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
                consents.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.GRANTED);
            } else {
                consents.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
                consents.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.DENIED);
                consents.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.DENIED);
            }
            analytics.setConsent(consents);
        }
    }

    /**
     * The same five codes as isBasicLanguage, listed in another order, plus the case where no
     * locale is saved.
     */
    public static boolean isPromoLanguage(Context application) {
        return Prefs.getAppLocale(application) == null || (Prefs.getAppLocale(application) != null && (Prefs.getAppLocale(application).equals("en")
                || Prefs.getAppLocale(application).equals("pt") || Prefs.getAppLocale(application).equals("fr")
                || Prefs.getAppLocale(application).equals("de") || Prefs.getAppLocale(application).equals("es")));
    }

    /**
     * Arms one alarm for the next occurrence of the affirmation time chosen in Prefs;
     * AlarmReceiver gets "affirmation_card" as notification_type.
     */
    private static void scheduleAffirmationAlarm(Context context) {
        if (!Prefs.isNotificationsAffirmation(context)) {
            return;
        }

        Calendar cal;
        // SimpleDateFormat uses the default locale and time zone, so the stored "HH:mm" value is
        // read as local time.
        DateFormat formatter = new SimpleDateFormat("HH:mm");

        cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);

        try {
            // After a successful parse, the formatter's own calendar holds the parsed hour and
            // minute on 1 January 1970. The sets that follow move it to today's date while keeping
            // that time.
            formatter.parse(Prefs.getNotificationsAffirmationTime(context)); // throws ParseException
            cal = formatter.getCalendar();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.DAY_OF_MONTH, day);
            cal.set(Calendar.MONTH, month);

        } catch (Exception e) {
        }

        // If that time has already passed today, the alarm moves to tomorrow: at 21:30 with a
        // stored 08:15, it is set for 08:15 the next day. If parsing failed, cal still holds the
        // moment it was created, so the same rule sets the alarm for that moment or for the same
        // time a day later.
        if (Calendar.getInstance().after(cal)) {
            cal.add(Calendar.DATE, 1);
        }
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("notification_type", "affirmation_card");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            // From API 19, AlarmManager.set is inexact, so delivery can be delayed. An equal
            // PendingIntent replaces any earlier alarm, and each alarm type has its own request
            // code, so rescheduling one type leaves the others alone. Exceptions here are
            // swallowed and the caller is not told.
            am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), getAlarmPendingIntent(context, AlarmReceiver.AFFIRMATION_REQUEST_CODE, intent));
        } catch (Exception e) {
        }
    }

    /**
     * True when the numbers differ by exactly one, except for the pair 8 and 9 in either order. So
     * 3 and 4 give true, 9 and 8 give false, and 1 and 9 give false because they differ by eight.
     */
    public static boolean areAdjacentNumbers(int number1, int number2) {
        if (Math.abs(number1 - number2) == 1) {
            //one special case number 8 and 9 are not neighbours
            if (number1 == 8 && number2 == 9) {
                return false;
            }
            if (number1 == 9 && number2 == 8) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Unlike the other schedulers, this one has no preference gate. It always targets the next
     * 11:00:00 and tags the intent "birthday_main_profile".
     */
    private static void scheduleBirthdayAlarm(Context context) {

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 11);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        //set right next
        if (Calendar.getInstance().after(cal)) {
            cal.add(Calendar.DATE, 1);
        }

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("notification_type", "birthday_main_profile");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), getAlarmPendingIntent(context, AlarmReceiver.BIRTHDAY_REQUEST_CODE, intent));
        } catch (Exception e) {
        }
    }

    /**
     * text must not be null, unlike stripMarkers, which accepts null.
     */
    public static boolean containsMarker(String text) {
        return text.contains("*") || text.contains("#");
    }

    /**
     * Targets the next 22:00:00 and tags the intent "prediction_day_1"; once 22:00 has passed, it
     * moves to the next day.
     */
    private static void scheduleDayPredictionAlarm(Context context) {
        if (!Prefs.isDailyDayBeforeNotifications(context)) {
            return;
        }

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 22);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        //set right next
        if (Calendar.getInstance().after(cal)) {
            cal.add(Calendar.DATE, 1);
        }

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("notification_type", "prediction_day_1");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), getAlarmPendingIntent(context, AlarmReceiver.PREDICTION_DAY_1_REQUEST_CODE, intent));
        } catch (Exception e) {
        }
    }

    /**
     * Stores both numbers on cyclesHelper and returns the same instance. The personal number is
     * the universal number plus biorhythm, reduced again.
     */
    public static CyclesHelper fillDayCycleNumbers(CyclesHelper cyclesHelper, int day, int month, int year, int biorhythm) {
        // For any positive year, this loop runs year down to 0, so below it year adds nothing and
        // the term is yearDigitsSum + month + 1.
        int yearDigitsSum = 0;
        while (year > 0) {
            int lastDigit = year % 10;
            yearDigitsSum += lastDigit;
            year = year / 10;
        }

        // For 2024 the digit sum is 8, so month 2 makes the inner argument 8 + 2 + 1 = 11. That
        // value is reduced, the day is added, and the total is reduced again to give the universal
        // number.
        int universalNumber = ProfileManager.reduceToSingleDigit(ProfileManager.reduceToSingleDigit(((year + yearDigitsSum + month + 1)))
                + day);
        int personalNumber = ProfileManager.reduceToSingleDigit(universalNumber + biorhythm);
        cyclesHelper.setUniversalNum(universalNumber);
        cyclesHelper.setPersonalNum(personalNumber);

        return cyclesHelper;
    }

    /**
     * Targets the 25th of the current month at 20:00:00 and, once that has passed, the 25th of the
     * next month. Every month has a 25th, so adding one month never spills into a further month.
     */
    private static void scheduleMonthPredictionAlarm(Context context) {
        if (!Prefs.isMonthlyNotifications(context)) {
            return;
        }
        int dayOfMonth = 25;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        cal.set(Calendar.HOUR_OF_DAY, 20);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        //set right next
        if (Calendar.getInstance().after(cal)) {
            cal.add(Calendar.MONTH, 1);
        }

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("notification_type", "prediction_month_1");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), getAlarmPendingIntent(context, AlarmReceiver.PREDICTION_MONTH_1_REQUEST_CODE, intent));
        } catch (Exception e) {
        }
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image no larger than the request in both dimensions decodes at full size. Because the
        // loop works on quarters, an image less than four times the request in either dimension
        // also gets 1: a 1500x1500 image against a 500x500 request has quarters of 375 and stays
        // at 1.
        if (height > reqHeight || width > reqWidth) {

            final int quarterHeight = height / 4;
            final int quarterWidth = width / 4;

            // Grow inSampleSize in powers of 4 while the quartered height and width
            // still meet the requested height and width.
            while ((quarterHeight / inSampleSize) >= reqHeight
                    && (quarterWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 4;
            }
        }

        // For a 4000x3000 bitmap (width x height) and a 500x500 request, the quarters are 1000 and
        // 750. The loop raises the size to 4, then 750 / 4 = 187 fails the test, so 4 is returned
        // and the decode comes out at about 1000x750. Results are powers of 4, which are also the
        // powers of 2 that BitmapFactory expects.
        return inSampleSize;
    }

    /**
     * Same steps as scheduleAffirmationAlarm, but gated by isDailyThatDayNotifications, using
     * getDailyThatDayNotificationTime and tagging the intent "prediction_day".
     */
    private static void scheduleDailyPredictionAlarm(Context context) {
        if (!Prefs.isDailyThatDayNotifications(context)) {
            return;
        }

        Calendar cal;
        DateFormat formatter = new SimpleDateFormat("HH:mm");

        cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);

        try {
            formatter.parse(Prefs.getDailyThatDayNotificationTime(context)); // throws ParseException
            cal = formatter.getCalendar();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.DAY_OF_MONTH, day);
            cal.set(Calendar.MONTH, month);

        } catch (Exception e) {
        }

        if (Calendar.getInstance().after(cal)) {
            cal.add(Calendar.DATE, 1);
        }
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("notification_type", "prediction_day");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), getAlarmPendingIntent(context, AlarmReceiver.PREDICTION_DAY_REQUEST_CODE, intent));
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first karmic value met while reducing, or 0 if none appears. It tests the number
     * itself, then its digit sum, then each step of the same leading-part-plus-last-digit
     * reduction that reduceToSingleDigit uses. For example, 67 sums to 13 and returns 13, and a
     * digit sum of 49 steps to 13 and returns 13. By contrast, 1999 sums to 28, steps to 10 and
     * then 1, and gives 0. Any input of 9 or less gives 0.
     */
    public static int reduceToKarmicOrZero(int number) {
        if (isKarmicNumber(number)) {
            return number;
        }
        int sum = 0;
        while (number > 0) {
            int lastDigit = number % 10;
            sum += lastDigit;
            number = number / 10;
        }

        if (sum > 9) {
            if (isKarmicNumber(sum)) {
                return sum;
            }
            while (sum > 9) {
                int lastDigit = sum % 10;
                sum = sum / 10;
                sum += lastDigit;

                if (isKarmicNumber(sum)) {
                    return sum;
                }
            }
        }

        return 0;
    }

    /**
     * Targets the next December 5th at 20:00 and moves a year on once that has passed.
     */
    private static void scheduleYearPredictionAlarm(Context context) {
        if (!Prefs.isYearlyNotifications(context)) {
            return;
        }

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MONTH, Calendar.DECEMBER);
        cal.set(Calendar.DAY_OF_MONTH, 5);
        cal.set(Calendar.HOUR_OF_DAY, 20);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        //set right next
        if (Calendar.getInstance().after(cal)) {
            cal.add(Calendar.YEAR, 1);
        }

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("notification_type", "prediction_year_1");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), getAlarmPendingIntent(context, AlarmReceiver.PREDICTION_YEAR_1_REQUEST_CODE, intent));
        } catch (Exception e) {
        }
    }

    /**
     * Handles the parts the same way as calculateSolrotec, but the total goes through
     * reduceToKarmicOrZero, so the result is a karmic number or 0. For example, method 3 with 20,
     * 9 and 2000 gives 2029, which sums to 13 and returns 13.
     */
    public static int calculateSolrotecDebt(int method, int dayCode, int monthCode, int yearCode) {
        switch (method) {
            case 1: {
                dayCode = reduceToCoreNumber(dayCode);
                monthCode = reduceToCoreNumber(monthCode);
                yearCode = reduceToCoreNumber(yearCode);
                return reduceToKarmicOrZero(dayCode + monthCode + yearCode);
            }
            case 2: {
                dayCode = sumDigits(dayCode);
                monthCode = sumDigits(monthCode);
                yearCode = sumDigits(yearCode);
                return reduceToKarmicOrZero(dayCode + monthCode + yearCode);
            }
            case 3: {
                return reduceToKarmicOrZero(dayCode + monthCode + yearCode);
            }
        }
        // Any method other than 1, 2 or 3 is handled like method 1.
        dayCode = reduceToCoreNumber(dayCode);
        monthCode = reduceToCoreNumber(monthCode);
        yearCode = reduceToCoreNumber(yearCode);
        return reduceToKarmicOrZero(dayCode + monthCode + yearCode);
    }

    /**
     * Sets only ANALYTICS_STORAGE; the ad consent types are set through setAdConsent. A null
     * analytics instance is ignored.
     */
    public static void setAnalyticsConsent(FirebaseAnalytics analytics, boolean isAnalyticsConsent) {
        if (analytics != null) {
            Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consents = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
            if (isAnalyticsConsent) {
                consents.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
            } else {
                consents.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
            }
            analytics.setConsent(consents);
        }
    }

    /**
     * Method 1 reduces each part with reduceToCoreNumber before adding, method 2 takes only each
     * part's plain digit sum, and method 3 adds the raw parts. Every path ends in
     * reduceToCoreNumber, so 11, 22 and 33 can come out unreduced. With 29, 10 and 1990, method 1
     * gives 11 + 1 + 1 = 13, method 2 gives 11 + 1 + 19 = 31 and method 3 gives 2029; all three
     * reduce to 4.
     */
    public static int calculateSolrotec(int method, int dayCode, int monthCode, int yearCode) {
        switch (method) {
            case 1: {
                dayCode = reduceToCoreNumber(dayCode);
                monthCode = reduceToCoreNumber(monthCode);
                yearCode = reduceToCoreNumber(yearCode);
                return reduceToCoreNumber(dayCode + monthCode + yearCode);
            }
            case 2: {
                dayCode = sumDigits(dayCode);
                monthCode = sumDigits(monthCode);
                yearCode = sumDigits(yearCode);
                return reduceToCoreNumber(dayCode + monthCode + yearCode);
            }
            case 3: {
                return reduceToCoreNumber(dayCode + monthCode + yearCode);
            }
        }
        // Unknown methods are handled like method 1.
        dayCode = reduceToCoreNumber(dayCode);
        monthCode = reduceToCoreNumber(monthCode);
        yearCode = reduceToCoreNumber(yearCode);
        return reduceToCoreNumber(dayCode + monthCode + yearCode);
    }

    /**
     * Each click shows msg as a short toast. While infoView is visible, a click also hides it and
     * clears the Prefs red-dot flag for types 1 to 4; other types only hide the view. Once
     * infoView is GONE, later clicks only show the toast. Setting this listener replaces any
     * earlier click listener on v.
     */
    public static void setToastOnClick(View v, String msg, Context context, View infoView, int type) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                if (infoView != null && infoView.getVisibility() != View.GONE) {
                    infoView.setVisibility(View.GONE);
                    if (type == 1) {
                        Prefs.setRedDotIconDay1Shown(context, false);
                    }
                    if (type == 2) {
                        Prefs.setRedDotIconDay2Shown(context, false);
                    }
                    if (type == 3) {
                        Prefs.setRedDotIconDay3Shown(context, false);
                    }
                    if (type == 4) {
                        Prefs.setRedDotIconDay4Shown(context, false);
                    }
                }
            }
        });
    }

    /**
     * Like fillDayCycleNumbers, but there is no day term and nothing is returned.
     */
    public static void fillMonthCycleNumbers(CyclesHelper cyclesHelper, int month, int year, int biorhythm) {
        int yearDigitsSum = 0;
        while (year > 0) {
            int lastDigit = year % 10;
            yearDigitsSum += lastDigit;
            year = year / 10;
        }

        // As in fillDayCycleNumbers, year is 0 here, so the universal number is the reduced value
        // of the year's digit sum plus month + 1.
        int universalNumber = ProfileManager.reduceToSingleDigit((year + yearDigitsSum + month + 1));
        int personalNumber = ProfileManager.reduceToSingleDigit(universalNumber + biorhythm);
        cyclesHelper.setUniversalNum(universalNumber);
        cyclesHelper.setPersonalNum(personalNumber);
    }

    /**
     * Public entry for every alarm type. Each private scheduler checks its own preference again,
     * and the birthday alarm is armed on every call. Repeated calls re-arm each alarm under its
     * own request code rather than adding copies.
     */
    public static void scheduleAllAlarms(Context context) {
        if (Prefs.isDailyThatDayNotifications(context)) {
            scheduleDailyPredictionAlarm(context);
        }
        if (Prefs.isDailyDayBeforeNotifications(context)) {
            scheduleDayPredictionAlarm(context);
        }
        if (Prefs.isMonthlyNotifications(context)) {
            scheduleMonthPredictionAlarm(context);
        }
        if (Prefs.isYearlyNotifications(context)) {
            scheduleYearPredictionAlarm(context);
        }
        if (Prefs.isNotificationsAffirmation(context)) {
            scheduleAffirmationAlarm(context);
        }
        scheduleBirthdayAlarm(context);
    }

    /**
     * Adds the biorhythm to the year's digit sum first, then month + 1, then the day, reducing
     * after each step; fillDayCycleNumbers instead adds the biorhythm last. As there, the loop
     * leaves year at 0.
     */
    public static int computeCycleNumber(int day, int month, int year, int biorhythm) {
        int yearDigitsSum = 0;
        while (year > 0) {
            int lastDigit = year % 10;
            yearDigitsSum += lastDigit;
            year = year / 10;
        }

        return ProfileManager.reduceToSingleDigit(
                ProfileManager.reduceToSingleDigit(
                        ProfileManager.reduceToSingleDigit(year + yearDigitsSum + biorhythm) + month + 1) + day);
    }

    /**
     * Background and text colour follow the number 1 to 9. Numbers 3, 8 and 9 use black text,
     * and the rest use white. Any other number only sets the text, so a reused view keeps its
     * previous colours. container must not be null; viewSecond and icon may be.
     */
    public static void styleCalendarDay(Context context, TextView view, TextView viewSecond, int number, ImageView icon, LinearLayout container) {
        view.setText(String.valueOf(number));
        switch (number) {
            case 1: {
                container.setBackground(context.getResources().getDrawable(R.drawable.calendar_dark_red));
                view.setTextColor(context.getResources().getColor(R.color.white));
                if (viewSecond != null)
                    viewSecond.setTextColor(context.getResources().getColor(R.color.white));
                if (icon != null)
                    icon.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
            }
            break;
            case 2: {
                container.setBackground(context.getResources().getDrawable(R.drawable.calendar_orange));
                view.setTextColor(context.getResources().getColor(R.color.white));
                if (viewSecond != null)
                    viewSecond.setTextColor(context.getResources().getColor(R.color.white));
                if (icon != null)
                    icon.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
            }
            break;
            case 3: {
                container.setBackground(context.getResources().getDrawable(R.drawable.calendar_lemon_yellow));
                view.setTextColor(context.getResources().getColor(R.color.colorBlack));
                if (viewSecond != null)
                    viewSecond.setTextColor(context.getResources().getColor(R.color.colorBlack));
                if (icon != null)
                    icon.setColorFilter(ContextCompat.getColor(context, R.color.colorBlack), PorterDuff.Mode.SRC_IN);
            }
            break;
            case 4: {
                container.setBackground(context.getResources().getDrawable(R.drawable.calendar_green));
                view.setTextColor(context.getResources().getColor(R.color.white));
                if (viewSecond != null)
                    viewSecond.setTextColor(context.getResources().getColor(R.color.white));
                if (icon != null)
                    icon.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
            }
            break;
            case 5: {
                container.setBackground(context.getResources().getDrawable(R.drawable.calendar_blue));
                view.setTextColor(context.getResources().getColor(R.color.white));
                if (viewSecond != null)
                    viewSecond.setTextColor(context.getResources().getColor(R.color.white));
                if (icon != null)
                    icon.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
            }
            break;
            case 6: {
                container.setBackground(context.getResources().getDrawable(R.drawable.calendar_indigo));
                view.setTextColor(context.getResources().getColor(R.color.white));
                if (viewSecond != null)
                    viewSecond.setTextColor(context.getResources().getColor(R.color.white));
                if (icon != null)
                    icon.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
            }
            break;
            case 7: {
                container.setBackground(context.getResources().getDrawable(R.drawable.calendar_purple));
                view.setTextColor(context.getResources().getColor(R.color.white));
                if (viewSecond != null)
                    viewSecond.setTextColor(context.getResources().getColor(R.color.white));
                if (icon != null)
                    icon.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
            }
            break;
            case 8: {
                container.setBackground(context.getResources().getDrawable(R.drawable.calendar_beige));
                view.setTextColor(context.getResources().getColor(R.color.colorBlack));
                if (viewSecond != null)
                    viewSecond.setTextColor(context.getResources().getColor(R.color.colorBlack));
                if (icon != null)
                    icon.setColorFilter(ContextCompat.getColor(context, R.color.colorBlack), PorterDuff.Mode.SRC_IN);
            }
            break;
            case 9: {
                container.setBackground(context.getResources().getDrawable(R.drawable.calendar_gold));
                view.setTextColor(context.getResources().getColor(R.color.colorBlack));
                if (viewSecond != null)
                    viewSecond.setTextColor(context.getResources().getColor(R.color.colorBlack));
                if (icon != null)
                    icon.setColorFilter(ContextCompat.getColor(context, R.color.colorBlack), PorterDuff.Mode.SRC_IN);
            }
            break;
        }
    }

    /**
     * Like fillDayCycleNumbers, but there is neither a day term nor a month term.
     */
    public static void fillYearCycleNumbers(CyclesHelper cyclesHelper, int year, int biorhythm) {
        int yearDigitsSum = 0;
        while (year > 0) {
            int lastDigit = year % 10;
            yearDigitsSum += lastDigit;
            year = year / 10;
        }

        // The universal number is just the reduced digit sum of the year; for 2024 that is the
        // reduction of 8.
        int universalNumber = ProfileManager.reduceToSingleDigit((year + yearDigitsSum));
        int personalNumber = ProfileManager.reduceToSingleDigit(universalNumber + biorhythm);
        cyclesHelper.setUniversalNum(universalNumber);
        cyclesHelper.setPersonalNum(personalNumber);
    }

    /**
     * Shows a promotion dialog chosen by promoType: 100 and 103 share the karmic numbers layout,
     * 101 uses the calendar layout and 102 the crystals layout. Any other value shows nothing.
     * activityRequest and activityResultLauncher are only passed on to the activity opened from
     * the dialog.
     */
    public static void showPopup(Context context, int promoType, String activityRequest, ActivityResultLauncher activityResultLauncher) {
        try {
            View layout = null;
            switch (promoType) {
                case 100:
                case 103:
                    // Inflating with a null parent means the layout_ attributes on the layout's
                    // root are not applied.
                    layout = LayoutInflater.from(context).inflate(R.layout.popup_karmic_numbers, null);
                    break;
                case 101:
                    layout = LayoutInflater.from(context).inflate(R.layout.popup_calendar, null);
                    break;
                case 102:
                    layout = LayoutInflater.from(context).inflate(R.layout.popup_crystals, null);
                    break;
            }
            if (layout != null) {
                final View buttonPro = layout.findViewById(R.id.go_pro);
                final View buttonCard = layout.findViewById(R.id.explore_button);
                final View textNew = layout.findViewById(R.id.new_feature_text);
                View dismiss = layout.findViewById(R.id.close_icon);
                AlertDialog dialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).setView(layout).create();
                // A transparent window background lets the layout's own shape show, and a dim
                // amount of 0.95 nearly blacks out the screen behind the dialog.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setDimAmount(0.95f);
                dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
                dialog.show();
                dismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Types other than 103 show the upgrade button, which dismisses the dialog and
                // calls openProActivity. Type 103 hides that button and shows the explore button
                // and new-feature text instead, which lead to the karmic numbers screen. A view id
                // missing from the inflated layout gives a null view, and the resulting exception
                // reaches the catch below.
                if (promoType != 103) {
                    buttonPro.setVisibility(View.VISIBLE);
                    buttonPro.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            AppUtils.openProActivity(context, activityRequest, activityResultLauncher);
                        }
                    });
                } else {
                    buttonPro.setVisibility(View.GONE);
                    buttonCard.setVisibility(View.VISIBLE);
                    textNew.setVisibility(View.VISIBLE);
                    buttonCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            AppUtils.openKarmicNumbersActivity(context, activityRequest);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any failure is reported to Crashlytics and printed. If it happens after show(), the
            // dialog is already on screen.
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * The caller must have enabled the view's drawing cache, because getDrawingCache returns null
     * when caching is disabled. The output is 1080 px wide. Square mode forces 1080x1080 whatever
     * the aspect ratio; otherwise the height follows the aspect, so a 720x1280 capture becomes
     * 1080x1920.
     */
    public static File saveViewAsJpeg(View view, String fileName, Context context, boolean isSquare) throws IOException {
        Bitmap b = view.getDrawingCache();
        Bitmap bitmap;
        if (isSquare) {
            bitmap = Bitmap.createScaledBitmap(b, 1080, 1080, true);
        } else {
            float scale = (float) b.getHeight() / (float) b.getWidth();
            bitmap = Bitmap.createScaledBitmap(b, 1080, (int) (scale * 1080), true);
        }

        fileName += ".jpg";
        // The file goes into the app cache directory and overwrites any file with the same name;
        // clearCacheDir later removes it along with the rest of the cache.
        File imagePath = new File(context.getCacheDir() + "/" + fileName);
        FileOutputStream fos = new FileOutputStream(imagePath);
        OutputStream out = new BufferedOutputStream(fos);
        // Writes JPEG at quality 80. Closing the buffered stream flushes it and closes the
        // underlying FileOutputStream.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        return imagePath;
    }

    /**
     * Opens the karmic numbers screen in chart mode with chart type 9. Header 7 is chosen only for
     * a non-null request other than "karmic_lessons_request"; null or that request give header 6.
     */
    public static void openKarmicNumbersActivity(Context context, String activityRequest) {
        Intent karmicNumbersActivityIntent = new Intent(context, KarmicNumbersActivity.class);
        karmicNumbersActivityIntent.putExtra("is_chart_type", true);
        karmicNumbersActivityIntent.putExtra("chart_type", 9);
        if (activityRequest != null) {
            if (activityRequest.equals("karmic_lessons_request")) {
                karmicNumbersActivityIntent.putExtra("selected_header", 6);
            } else {
                karmicNumbersActivityIntent.putExtra("selected_header", 7);
            }
        } else {
            karmicNumbersActivityIntent.putExtra("selected_header", 6);
        }
        context.startActivity(karmicNumbersActivityIntent);
    }

    /**
     * Converts the parsed Data list into Alphabet models, one per alphabet entry of every Data
     * element, in order. Letters, consonants, vowels and convow arrive as comma-separated strings
     * and are split with splitToList or splitToSet. data must not be null. The letter and table
     * value lists, consonants and vowels are dereferenced without checks, while convow is optional
     * and stays unset when null.
     */
    public static ArrayList buildAlphabets(List data) {
        ArrayList alphabets = new ArrayList();
        for (int a = 0; a < data.size(); a++) {
            if (((Data)data.get(a)).getAlphabets() != null && ((Data)data.get(a)).getAlphabets().size() > 0) {
                for (int i = 0; i < ((Data)data.get(a)).getAlphabets().size(); i++) {
                    Alphabet alphabet = new Alphabet();
                    alphabet.setId(((Data)data.get(a)).getAlphabets().get(i).getId());
                    // The alphabet is added to the list before it is filled in. The list holds the
                    // same object, so the setters below still show through it.
                    alphabets.add(alphabet);

                    ArrayList lettersValues = new ArrayList();
                    for (int is = 0; is < ((Data)data.get(a)).getAlphabets().get(i).getLettersValueApis().size(); is++) {
                        LettersValue lv = new LettersValue();
                        lv.setValue(((Data)data.get(a)).getAlphabets().get(i).getLettersValueApis().get(is).getValue());
                        lv.setLetters(splitToList(((Data)data.get(a)).getAlphabets().get(i).getLettersValueApis().get(is).getLetters(), ","));
                        lettersValues.add(lv);
                    }
                    alphabet.setLettersValue(lettersValues);

                    ArrayList tableLettersValues = new ArrayList();
                    for (int is = 0; is < ((Data)data.get(a)).getAlphabets().get(i).getTableValueApis().size(); is++) {
                        LettersValue lv = new LettersValue();
                        lv.setValue(((Data)data.get(a)).getAlphabets().get(i).getTableValueApis().get(is).getValue());
                        lv.setLetters(splitToList(((Data)data.get(a)).getAlphabets().get(i).getTableValueApis().get(is).getLetters(), ","));
                        tableLettersValues.add(lv);
                    }
                    alphabet.setTableValues(tableLettersValues);

                    alphabet.setConsonants(splitToSet(((Data)data.get(a)).getAlphabets().get(i).getConsonants(), ","));
                    alphabet.setVowels(splitToSet(((Data)data.get(a)).getAlphabets().get(i).getVowels(), ","));
                    if (((Data)data.get(a)).getAlphabets().get(i).getConvow() != null) {
                        alphabet.setConvow(splitToSet(((Data)data.get(a)).getAlphabets().get(i).getConvow(), ","));
                    }
                }
            }
        }
        return alphabets;
    }

    /**
     * GONE also takes the view out of layout, whereas INVISIBLE would keep its space.
     */
    public static void setVisibleOrGone(View v, boolean isVisible) {
        if (isVisible) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Two-pass decode. The first pass only reads the bounds into outWidth and outHeight without
     * allocating pixels, and the second decodes at the sample size from calculateInSampleSize.
     * inJustDecodeBounds must be reset to false in between, or the second call would also return
     * no bitmap.
     */
    public static Bitmap decodeSampledResource(Resources res,
                                               int resourceId,
                                               int reqWidth,
                                               int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resourceId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resourceId, options);
    }

    /**
     * With both a request tag and a launcher, the upgrade screen is started for a result, carrying
     * the tag as activity_request, and the result arrives at the launcher's callback. Otherwise it
     * is a plain start with no result.
     */
    public static void openProActivity(Context context, String activityRequest, ActivityResultLauncher activityResultLauncher) {
        Intent proIntent = new Intent(context, ProAcessActivity.class);
        proIntent.putExtra("show_offer_page_intent", 1);
        if (activityRequest != null && activityResultLauncher != null) {
            proIntent.putExtra("activity_request", activityRequest);
            activityResultLauncher.launch(proIntent);
        } else {
            context.startActivity(proIntent);
        }
    }

    /**
     * Same two passes as decodeSampledResource, but RGB_565 stores 2 bytes per pixel and no alpha,
     * half the memory of the default ARGB_8888. Transparent areas lose their transparency.
     */
    public static Bitmap decodeSampledResourceRgb565(Resources res,
                                               int resourceId,
                                               int reqWidth,
                                               int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resourceId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resourceId, options);
    }

    /**
     * A single digit sum with no further reduction and no master check: 29 gives 11 and 1990 gives
     * 19. Values below 10, negatives included, are returned as they are.
     */
    public static int sumDigits(int number) {
        if (number < 10) {
            return number;
        }
        int sum = 0;
        while (number > 9) {
            int dig = number % 10;
            number /= 10;
            sum += dig;
        }
        sum += number;
        return sum;
    }

    /**
     * Deletes children depth-first and the directory last, because File.delete fails on a
     * non-empty directory. The first failure stops the walk and returns false, leaving the
     * remaining entries in place. A plain file is simply deleted.
     */
    public static boolean deleteRecursively(File path) {
        if (path != null && path.isDirectory()) {
            String[] children = path.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(path, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return path.delete();
    }

    /**
     * StringTokenizer treats every character of delimiter as a separator and drops empty tokens,
     * so "a,,b" gives [a, b]. Spaces are kept, so "a, b" gives "a" and " b". input must not be
     * null.
     */
    public static ArrayList splitToList(String input, String delimiter) {
        ArrayList list = new ArrayList();
        StringTokenizer st = new StringTokenizer(input, delimiter);
        while (st.hasMoreElements()) {
            list.add(st.nextToken());
        }
        return list;
    }

    /**
     * Keeps list order, so index n of the result names languages.get(n); every element must be a
     * Language.
     */
    public static String[] getLanguageNames(List languages) {
        String[] names = new String[languages.size()];

        for (int n = 0; n < languages.size(); n++) {
            names[n] = ((Language)languages.get(n)).getLanguage();
        }

        return names;
    }

    /**
     * Same tokenising as splitToList, but duplicates collapse into one entry and the order is not
     * kept.
     */
    public static HashSet splitToSet(String input, String delimiter) {
        HashSet set = new HashSet();
        StringTokenizer st = new StringTokenizer(input, delimiter);
        while (st.hasMoreElements()) {
            set.add(st.nextToken());
        }
        return set;
    }

    /**
     * month is zero-based, as for Calendar.MONTH. The raw sum lies between 0 and 8 and is folded
     * so that 7 becomes 1, 8 becomes 2 and 0 becomes 6, giving 1 to 6. WEEK_OF_MONTH depends on
     * the default locale's week rules, so the same date can give a different code under another
     * locale.
     */
    public static int calculateDayOfWeekCode(int day, int month, int year) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.DATE, day);
        cal.set(Calendar.MONTH, month);

        int numberOfWeek = cal.get(Calendar.WEEK_OF_MONTH);
        // With month 0 the first term is 1, and in week 5 of an odd year the sum is 1 + 5 + 1 = 7,
        // which folds to 1.
        int code = ((month + 1) % 2) + (numberOfWeek + (year % 2));
        if (code > 6) {
            code = code - 6;
        } else if (code < 1) {
            // WEEK_OF_MONTH is 0 in the first days of a month under week rules with a 4-day
            // minimum (de_DE, en_GB); folding by 6 keeps the code in the handled range 1 to 6.
            code = code + 6;
        }
        return code;
    }

    /**
     * Deletes the whole cache tree, the cache directory itself included. Failures are ignored and
     * can leave part of the tree behind.
     */
    public static void clearCacheDir(Context context) {
        try {
            File cacheDir = context.getCacheDir();
            if (cacheDir != null && cacheDir.isDirectory()) {
                deleteRecursively(cacheDir);
            }
        } catch (Exception e) {}
    }

    /**
     * dayOfWeek follows Calendar.DAY_OF_WEEK, with 1 for Sunday. Out-of-range values give a single
     * space.
     */
    public static String getWeekdayName(int dayOfWeek, Context application) {
        switch (dayOfWeek) {
            case 1: {
                return application.getString(R.string.sunday);
            }
            case 2: {
                return application.getString(R.string.monday);
            }
            case 3: {
                return application.getString(R.string.tuesday);
            }
            case 4: {
                return application.getString(R.string.wednesday);
            }
            case 5: {
                return application.getString(R.string.thursday);
            }
            case 6: {
                return application.getString(R.string.friday);
            }
            case 7: {
                return application.getString(R.string.saturday);
            }
        }
        return " ";
    }

    /**
     * Matches only exact lower-case tags: "en-GB" and any unlisted tag return Locale.US. tag must
     * not be null.
     */
    public static Locale getLocaleFromTag(String tag) {
        if (tag.equals("en-gb")) {
            return Locale.UK;
        } else if (tag.equals("en-us")) {
            return Locale.US;
        } else if (tag.equals("fa-af")) {
            return new Locale("fa", "AF");
        }
        return Locale.US;
    }

    /**
     * Numbers are printed without zero padding, and month is used as given, with no +1. With 5, 3
     * and 2024, format 2 gives "5/3/2024" and format 4 gives "5.3.2024." with a trailing dot. Any
     * unknown format falls back to format 0, which gives "3/5/2024".
     */
    public static String formatDate(int dateFormat, int day, int month, int year) {
        switch (dateFormat) {
            case 0: {
                return String.valueOf(month) + "/" + String.valueOf(day) + "/" + String.valueOf(year);
            }
            case 1: {
                return String.valueOf(month) + "-" + String.valueOf(day) + "-" + String.valueOf(year);
            }
            case 2: {
                return String.valueOf(day) + "/" + String.valueOf(month) + "/" + String.valueOf(year);
            }
            case 3: {
                return String.valueOf(day) + "-" + String.valueOf(month) + "-" + String.valueOf(year);
            }
            case 4: {
                return String.valueOf(day) + "." + String.valueOf(month) + "." + String.valueOf(year) + ".";
            }
            case 5: {
                return String.valueOf(year) + "/" + String.valueOf(month) + "/" + String.valueOf(day);
            }
            case 6: {
                return String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day);
            }

        }
        return String.valueOf(month) + "/" + String.valueOf(day) + "/" + String.valueOf(year);
    }

    /**
     * Returns a resource name rather than a resource id; categories outside 0 to 8 get the first
     * name, "compassion_icon".
     */
    public static String getIconNameForCategory(int category) {
        switch (category) {
            case 0: {
                return "compassion_icon";
            }
            case 1: {
                return "support_icon";
            }
            case 2: {
                return "money_icon";
            }
            case 3: {
                return "joy_icon";
            }
            case 4: {
                return "adaptation_icon";
            }
            case 5: {
                return "relationship_icon";
            }
            case 6: {
                return "hands_icon";
            }
            case 7: {
                return "skill_icon";
            }
            case 8: {
                return "father_icon";
            }
        }
        return "compassion_icon";
    }

    /**
     * Linear search that returns the first index whose guid equals the given one. A null guid or
     * no match gives -1. Every element must be a Profile.
     */
    public static int indexOfProfileByGuid(String guid, ArrayList profiles) {
        if (guid == null) {
            return -1;
        }
        for (int i=0; i< profiles.size(); i++) {
            if (((Profile) profiles.get(i)).getGuid().equals(guid)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Shows each karmic number with its digit reduction after a slash, matching the isKarmicNumber
     * set. Any other value, master numbers included, gives "-".
     */
    public static String formatKarmicNumber(int cycleValue) {
        switch (cycleValue) {
            case 13: {
                return "13/4";
            }
            case 14: {
                return "14/5";
            }
            case 16: {
                return "16/7";
            }
            case 19: {
                return "19/1";
            }
        }

        return "-";
    }

    /**
     * Returns the language list of the first Data element that has a non-empty one, or null if
     * none does; getLanguageNames cannot take a null list.
     */
    public static List getFirstLanguages(List data) {
        for (int a = 0; a < data.size(); a++) {
            if (((Data)data.get(a)).getLanguages() != null && ((Data)data.get(a)).getLanguages().size() > 0) {
                return ((Data)data.get(a)).getLanguages();
            }
        }

        return null;
    }
}
