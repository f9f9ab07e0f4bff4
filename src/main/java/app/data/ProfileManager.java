package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Process-wide cache of the profiles loaded from ProfileStore. It also holds the day, month and
 * year numbers that calculateNumbers derives from the clock.
 */
public class ProfileManager{

    public static ProfileManager instance;
    private Context context;
    private ArrayList profiles;
    private Locale locale;
    private int dayNumber;
    private int tomorrowNumber;
    private int dayAfterTomorrowNumber;
    private int yearNumber;
    private int nextYearNumber;
    private int yearAfterNextNumber;
    private int monthNumber;
    private int nextMonthNumber;
    private int monthAfterNextNumber;

    private int eightValue = 8;
    private int twoValue = 2;
    private int sixValue = 6;
    private int sevenValue = 7;

    private String activeProfileId;
    private boolean ready = true;
    private boolean loaded;

    /**
     * loadProfiles must run before refresh, because refreshProfiles iterates the list that
     * loadProfiles assigns.
     */
    private ProfileManager (Context apctx) {

        this.context = apctx.getApplicationContext();
        loadProfiles();
        refresh();
        loaded = true;

    }

    /**
     * commit writes synchronously before returning. Only the stored preference changes;
     * activeProfileId in a live instance keeps its value.
     */
    public static void saveMainProfileId(Context context, String profileId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("main_profile_id", profileId).commit();
    }

    private void refreshProfiles() {

        for(int i = 0; i < profiles.size(); i++) {
            ((Profile) profiles.get(i)).getPersonalCycles().calculate(((Profile) profiles.get(i)).getBiorhythm());
        }
    }

    // Singleton
    public static ProfileManager getInstance(Context c) {

        // Later calls store c as given, which may be an Activity context, and pass it to every
        // profile's personal cycles.
        if (instance == null) {
            instance = new ProfileManager(c.getApplicationContext());
        } else {
            instance.setContext(c);
        }
        return instance;
    }

    /**
     * Repeated digit sum, which keeps the value modulo 9. For example, 38 becomes 8 + 3 = 11, then
     * 1 + 1 = 2. Values 0 to 9 and negatives come back unchanged, so any positive input ends
     * between 1 and 9.
     */
    public static int reduceToSingleDigit(int number) {

        while (number > 9) {
            number = (number % 10) + (number / 10);
        }
        return number;
    }

    /**
     * Changes only the in-memory profile. It reaches the database through the
     * relationships_profile column when ProfileStore next writes this profile.
     */
    public void setRelationshipsProfile(String relatedProfileId) {
        getActiveProfile().setRelatedProfileId(relatedProfileId);
    }

    public void setMainProfileId(String profileId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("main_profile_id", profileId).commit();
    }

    /**
     * Every number follows one chain. First reduce the digit sum of the year. Then add the 1-based
     * month and reduce, then add the day of month and reduce. Example: year digits summing to 17
     * give 8; month 3 gives 11 then 2; day 15 gives 17 then 8.
     */
    public void calculateNumbers() {

        int digit;
        int digitSum;
        int day;
        int year;
        int month;
        Calendar calendar = null;

        calendar = Calendar.getInstance();
        month = calendar.get(Calendar.MONTH);
        yearNumber = calendar.get(Calendar.YEAR);
        monthNumber = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        dayNumber = calendar.get(Calendar.DAY_OF_MONTH);

        digitSum = 0;

        // Adds up the year's digits; reduceToSingleDigit then folds the sum.
        while (yearNumber > 0) {
            digit = yearNumber % 10;
            yearNumber = yearNumber / 10;
            digitSum = digitSum + digit;

        }
        // today year
        yearNumber = reduceToSingleDigit(digitSum);

        // today month
        monthNumber = month + 1;//calendar month is 0 based, so to adjust, it is +1

        monthNumber = reduceToSingleDigit(monthNumber + yearNumber);

        // today day
        dayNumber = day;

        dayNumber = reduceToSingleDigit(dayNumber + monthNumber);

        // next year
        calendar = Calendar.getInstance();
        // calendar is reused for the year after next, which adds a second year to this same
        // instance, so these blocks must stay in this order.
        calendar.add(Calendar.YEAR, 1);
        year = calendar.get(Calendar.YEAR);

        nextYearNumber = calendar.get(Calendar.YEAR);
        digitSum = 0;
        while (year > 0) {
            digit = year % 10;
            year = year / 10;
            digitSum = digitSum + digit;

        }

        nextYearNumber = reduceToSingleDigit(digitSum);

        // next next year
        calendar.add(Calendar.YEAR, 1);
        year = calendar.get(Calendar.YEAR);
        yearAfterNextNumber = year;
        digitSum = 0;
        while (year > 0) {
            digit = year % 10;
            year = year / 10;
            digitSum = digitSum + digit;

        }

        yearAfterNextNumber = reduceToSingleDigit(digitSum);

        //next month
        calendar = Calendar.getInstance();

        // Adding a month in December rolls the year, so the year digits are taken after the add.
        calendar.add(Calendar.MONTH, 1);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;//calendar month is 0 based, so to adjust, it is +1
        nextMonthNumber = calendar.get(Calendar.MONTH);
        digitSum = 0;
        while (year > 0) {
            digit = year % 10;
            year = year / 10;
            digitSum = digitSum + digit;

        }
        nextMonthNumber = reduceToSingleDigit(digitSum);

        nextMonthNumber = reduceToSingleDigit(nextMonthNumber + month);

        // next next month
        calendar.add(Calendar.MONTH, 1);
        // calendar now stands two months ahead, because the previous add was made on the same
        // instance.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;//calendar month is 0 based, so to adjust, it is +1
        monthAfterNextNumber = calendar.get(Calendar.MONTH);
        digitSum = 0;
        while (year > 0) {
            digit = year % 10;
            year = year / 10;
            digitSum = digitSum + digit;

        }
        monthAfterNextNumber = reduceToSingleDigit(digitSum);

        monthAfterNextNumber = reduceToSingleDigit(monthAfterNextNumber + month);

        //tomorrow
        calendar = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls over month and year ends. At a month's end, tomorrow uses
        // the next month and possibly the next year.
        calendar.add(Calendar.DAY_OF_YEAR, 1);

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;//calendar month is 0 based, so to adjust, it is +1
        day = calendar.get(Calendar.DAY_OF_MONTH);
        tomorrowNumber = calendar.get(Calendar.DAY_OF_MONTH);
        digitSum = 0;
        while (year > 0) {
            digit = year % 10;
            year = year / 10;
            digitSum = digitSum + digit;

        }
        tomorrowNumber = reduceToSingleDigit(digitSum);

        tomorrowNumber = reduceToSingleDigit(tomorrowNumber + month);
        tomorrowNumber = reduceToSingleDigit(tomorrowNumber + day);

        //day after tomorrow
        calendar.add(Calendar.DAY_OF_YEAR, 1);

        // calendar already holds tomorrow, so one more day gives the day after tomorrow.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;//calendar month is 0 based, so to adjust, it is +1
        day = calendar.get(Calendar.DAY_OF_MONTH);
        dayAfterTomorrowNumber = calendar.get(Calendar.DAY_OF_MONTH);
        digitSum = 0;
        while (year > 0) {
            digit = year % 10;
            year = year / 10;
            digitSum = digitSum + digit;

        }
        dayAfterTomorrowNumber = reduceToSingleDigit(digitSum);

        dayAfterTomorrowNumber = reduceToSingleDigit(dayAfterTomorrowNumber + month);
        dayAfterTomorrowNumber = reduceToSingleDigit(dayAfterTomorrowNumber + day);

    }

    public Locale getLocale() {
        return locale;
    }

    // locale chosen in app preferences, or the stored locale if it already matches
    public Locale getResolvedLocale() {
        String chosenLoc = Prefs.getAppLocale(context);
        if (chosenLoc == null) {
            return locale;
        }

        // Keeps the stored locale when its text begins with the preferred code, so a region
        // survives: stored en_US with preference en stays en_US. This needs setLocale to have run
        // once a preference exists.
        if (locale.toString().startsWith(Prefs.getAppLocale(context))) {
            return locale;

        } else {
            return new Locale(Prefs.getAppLocale(context));
        }

    }

    /**
     * When no active id is set, falls back to the main profile id from preferences. Reloads from
     * the store when the list is empty. When no profile has that id, the first profile is used.
     */
    public Profile getActiveProfile() {
        if(activeProfileId == null) {
            activeProfileId = this.getMainProfileId();
        }

        if((profiles == null) || profiles.size() == 0) {
            loadProfiles();
        }
        return (Profile) profiles.get(Math.max(AppUtils.indexOfProfileByGuid(activeProfileId, profiles), 0));

    }

    /**
     * Return profile with provided id from all profiles (null if not found)
     *
     * @param profileId
     *            GUID of profile searching for
     * @return matching profile or null
     */
    public Profile getProfileById(String profileId) {
        // Iterate through profiles
        for (int i = 0; i < profiles.size(); i++) {
            // If profile GUID matches parameter profile ID
            if (((Profile) profiles.get(i)).getGuid().equals(profileId)) {
                // Return matching profile
                return ((Profile) profiles.get(i));
            }
        }
        // If no matching profile was found, return null
        return null;
    }

    public ArrayList getProfiles() {
        return this.profiles;
    }

    /**
     * The active profile's related profile id holds the guid of its related profile. A lookup
     * result of -1 means no such profile and yields null.
     */
    public Profile getRelatedProfile() {
        if (AppUtils.indexOfProfileByGuid(getActiveProfile().getRelatedProfileId(), profiles) == -1) {
            return null;
        }
        return (Profile) profiles.get(AppUtils.indexOfProfileByGuid(getActiveProfile().getRelatedProfileId(), profiles));

    }

    public int getDayNumber() {
        return this.dayNumber;
    }

    public int getTomorrowNumber() {
        return this.tomorrowNumber;
    }

    public int getDayAfterTomorrowNumber() {
        return this.dayAfterTomorrowNumber;
    }

    public int getMonthNumber() {
        return this.monthNumber;
    }

    public int getNextMonthNumber() {
        return this.nextMonthNumber;
    }

    public int getMonthAfterNextNumber() {
        return this.monthAfterNextNumber;
    }

    public int getYearNumber() {
        return this.yearNumber;
    }

    public int getNextYearNumber() {
        return this.nextYearNumber;
    }

    public int getYearAfterNextNumber() {
        return this.yearAfterNextNumber;
    }

    /**
     * True when the number equals any one of the active profile's four core numbers (reduced
     * solrotec, reduced destiny, birthday number, reduced soul).
     */
    public boolean matchesProfileNumber(int number) {
        return number == getActiveProfile().getReducedSolrotec() || number == getActiveProfile().getReducedDestiny() || number == getActiveProfile().getBirthdayNumber() || number == getActiveProfile().getReducedSoul();
    }

    // id of the main profile stored in preferences, or null if none is stored
    public String getMainProfileId() {

        SharedPreferences sp =PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("main_profile_id", null);
    }

    /**
     * Replaces the whole list with freshly read objects. It also resets activeProfileId to the
     * stored main id, dropping any value set by setActiveProfileId.
     */
    public void loadProfiles() {

        activeProfileId = getMainProfileId();
        profiles = ProfileStore.getInstance(context).getAllRecords();
        if(AppUtils.indexOfProfileByGuid(activeProfileId, profiles) != -1) {
            ((Profile) profiles.get(AppUtils.indexOfProfileByGuid(activeProfileId, profiles))).setMain(true);
        }
    }

    /**
     * refreshProfiles needs the list from loadProfiles. calculateNumbers reads only the clock.
     */
    public void refresh() {
        refreshProfiles();
        calculateNumbers();
    }

    public void setLocale(Locale lc) {
        this.locale = lc;

    }

    /**
     * Called on every later getInstance, so the personal cycles follow the newest context.
     */
    public void setContext(Context c) {
        this.context = c;
        for(int i = 0; i < profiles.size(); i++) {
            ((Profile) profiles.get(i)).getPersonalCycles().setContext(this.context);
        }
    }

    /**
     * Set active profile ID to provided ID
     *
     * @param activeProfileId
     *            ID of profile to set as active profile
     */
    public void setActiveProfileId(String activeProfileId) {
        // Set active profile ID
        this.activeProfileId = activeProfileId;
    }

}
