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
            ((Profile) profiles.get(i)).getDetailModel().calculate(((Profile) profiles.get(i)).getCombinedCode());
        }
    }

    // Singleton
    public static ProfileManager getInstance(Context c) {

        // Later calls store c as given, which may be an Activity context, and pass it to every
        // profile's detail model.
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
    public void setRelationshipsProfile(String relatedProfileName) {
        Profile a = getActiveProfile();
        a.setLabelMessage(relatedProfileName);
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

        int rest;
        int c;//counter
        int todayDay;
        int todayYear;
        int todayMonth;
        Calendar ocal = null;

        ocal = Calendar.getInstance();
        todayMonth = ocal.get(Calendar.MONTH);
        yearNumber = ocal.get(Calendar.YEAR);
        monthNumber = ocal.get(Calendar.MONTH);
        todayDay = ocal.get(Calendar.DAY_OF_MONTH);
        dayNumber = ocal.get(Calendar.DAY_OF_MONTH);

        c = 0;

        // Adds up the year's digits; reduceToSingleDigit then folds the sum.
        while (yearNumber > 0) {
            rest = yearNumber % 10;
            yearNumber = yearNumber / 10;
            c = c + rest;

        }
        // today year
        yearNumber = reduceToSingleDigit(c);

        // today month
        monthNumber = todayMonth + 1;//calendar month is 0 based, so to adjust, it is +1

        monthNumber = reduceToSingleDigit(monthNumber + yearNumber);

        // today day
        dayNumber = todayDay;

        dayNumber = reduceToSingleDigit(dayNumber + monthNumber);

        // next year
        ocal = Calendar.getInstance();
        // ocal is reused for the year after next, which adds a second year to this same instance,
        // so these blocks must stay in this order.
        ocal.add(Calendar.YEAR, 1);
        todayYear = ocal.get(Calendar.YEAR);

        nextYearNumber = ocal.get(Calendar.YEAR);
        c = 0;
        while (todayYear > 0) {
            rest = todayYear % 10;
            todayYear = todayYear / 10;
            c = c + rest;

        }

        nextYearNumber = reduceToSingleDigit(c);

        // next next year
        ocal.add(Calendar.YEAR, 1);
        todayYear = ocal.get(Calendar.YEAR);
        yearAfterNextNumber = todayYear;
        c = 0;
        while (todayYear > 0) {
            rest = todayYear % 10;
            todayYear = todayYear / 10;
            c = c + rest;

        }

        yearAfterNextNumber = reduceToSingleDigit(c);

        //next month
        ocal = Calendar.getInstance();

        // Adding a month in December rolls the year, so the year digits are taken after the add.
        ocal.add(Calendar.MONTH, 1);
        todayYear = ocal.get(Calendar.YEAR);
        todayMonth = ocal.get(Calendar.MONTH) + 1;//calendar month is 0 based, so to adjust, it is +1
        nextMonthNumber = ocal.get(Calendar.MONTH);
        c = 0;
        while (todayYear > 0) {
            rest = todayYear % 10;
            todayYear = todayYear / 10;
            c = c + rest;

        }
        nextMonthNumber = reduceToSingleDigit(c);

        nextMonthNumber = reduceToSingleDigit(nextMonthNumber + todayMonth);

        // next next month
        ocal.add(Calendar.MONTH, 1);
        // ocal now stands two months ahead, because the previous add was made on the same
        // instance.
        todayYear = ocal.get(Calendar.YEAR);
        todayMonth = ocal.get(Calendar.MONTH) + 1;//calendar month is 0 based, so to adjust, it is +1
        monthAfterNextNumber = ocal.get(Calendar.MONTH);
        c = 0;
        while (todayYear > 0) {
            rest = todayYear % 10;
            todayYear = todayYear / 10;
            c = c + rest;

        }
        monthAfterNextNumber = reduceToSingleDigit(c);

        monthAfterNextNumber = reduceToSingleDigit(monthAfterNextNumber + todayMonth);

        //tomorrow
        ocal = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls over month and year ends. At a month's end, tomorrow uses
        // the next month and possibly the next year.
        ocal.add(Calendar.DAY_OF_YEAR, 1);

        todayYear = ocal.get(Calendar.YEAR);
        todayMonth = ocal.get(Calendar.MONTH) + 1;//calendar month is 0 based, so to adjust, it is +1
        todayDay = ocal.get(Calendar.DAY_OF_MONTH);
        tomorrowNumber = ocal.get(Calendar.DAY_OF_MONTH);
        c = 0;
        while (todayYear > 0) {
            rest = todayYear % 10;
            todayYear = todayYear / 10;
            c = c + rest;

        }
        tomorrowNumber = reduceToSingleDigit(c);

        tomorrowNumber = reduceToSingleDigit(tomorrowNumber + todayMonth);
        tomorrowNumber = reduceToSingleDigit(tomorrowNumber + todayDay);

        //day after tomorrow
        ocal.add(Calendar.DAY_OF_YEAR, 1);

        // ocal already holds tomorrow, so one more day gives the day after tomorrow.
        todayYear = ocal.get(Calendar.YEAR);
        todayMonth = ocal.get(Calendar.MONTH) + 1;//calendar month is 0 based, so to adjust, it is +1
        todayDay = ocal.get(Calendar.DAY_OF_MONTH);
        dayAfterTomorrowNumber = ocal.get(Calendar.DAY_OF_MONTH);
        c = 0;
        while (todayYear > 0) {
            rest = todayYear % 10;
            todayYear = todayYear / 10;
            c = c + rest;

        }
        dayAfterTomorrowNumber = reduceToSingleDigit(c);

        dayAfterTomorrowNumber = reduceToSingleDigit(dayAfterTomorrowNumber + todayMonth);
        dayAfterTomorrowNumber = reduceToSingleDigit(dayAfterTomorrowNumber + todayDay);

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
        return (Profile) profiles.get(Math.max(AppUtils.indexOfItemByName(activeProfileId, profiles), 0));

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
     * The active profile's display name holds the name of its related profile. A lookup result of
     * -1 means no such profile and yields null.
     */
    public Profile getRelatedProfile() {
        if (AppUtils.indexOfItemByName(getActiveProfile().getLabelMessage(), profiles) == -1) {
            return null;
        }
        return (Profile) profiles.get(AppUtils.indexOfItemByName(getActiveProfile().getLabelMessage(), profiles));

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
     * True when the number equals any one of the active profile's four codes.
     */
    public boolean matchesProfileNumber(int number) {
        return number == getActiveProfile().getTypeCode() || number == getActiveProfile().getPrimaryRank() || number == getActiveProfile().getMajorScore() || number == getActiveProfile().getSecondaryRank();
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
        if(AppUtils.indexOfItemByName(activeProfileId, profiles) != -1) {
            ((Profile) profiles.get(AppUtils.indexOfItemByName(activeProfileId, profiles))).setActive(true);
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
     * Called on every later getInstance, so the detail models follow the newest context.
     */
    public void setContext(Context c) {
        this.context = c;
        for(int i = 0; i < profiles.size(); i++) {
            ((Profile) profiles.get(i)).getDetailModel().setContext(this.context);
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
