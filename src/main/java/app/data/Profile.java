/*
 * Holds one person's name, birth date, optional birth and current names with their alphabet ids,
 * and many values derived from them. Each constructor stores its inputs, keeps the application
 * context and then calls reload(). reload() computes the date-based numbers through AppUtils and
 * the name-based numbers through NumerologyHelper, and reads the solrotec method and date format
 * from Prefs. Input setters only store values, so derived fields stay stale until reload() or
 * update() runs. The prediction, affirmation and display-text fields are plain storage, and the
 * static comparators give several sort orders for lists of profiles.
 */
package app.data;

import android.content.Context;

import java.util.Calendar;
import java.util.Comparator;
import java.util.UUID;

/**
 * Implements the raw Comparable, so compareTo receives an Object and casts it to Profile. The
 * static comparators below each give a specific ordering.
 */
public class Profile implements Comparable {

    /**
     * Replaces name and birth date and recomputes everything. birthName, currentName, both
     * alphabets and guid are kept. The six text fields and updateDate are also reset, as reload()
     * does.
     */
    public void update(String name, int day, int month, int year) {
        this.name = name;
        this.day = day;
        this.month = month;
        this.year = year;
        // reload() runs after all four inputs are assigned, so every derived value is computed
        // from the new date and name together.
        reload();
    }

    /**
     * Sorts case-insensitively by getDisplayName(), which is currentName when set, else
     * birthName, else name. All comparators here cast without checks, so any non-Profile
     * element throws ClassCastException.
     */
    public static final Comparator BY_NAME = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return ((((Profile) lhs).getDisplayName()).compareToIgnoreCase(((Profile) rhs).getDisplayName()));
        }

    };

    public static final Comparator BY_DISPLAY_NAME = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            // Uses the stripped title when getCurrentNameDisplay() is non-null and the display name
            // otherwise, so both kinds of name are mixed in one case-insensitive order.
            if (((((Profile) lhs).getCurrentNameDisplay()) != null) && (((((Profile) rhs).getCurrentNameDisplay()) != null))) {
                return ((((Profile) lhs).getCurrentNameDisplay()).compareToIgnoreCase(((Profile) rhs).getCurrentNameDisplay()));
            } else if (((((Profile) lhs).getCurrentNameDisplay()) != null) && (((((Profile) rhs).getCurrentNameDisplay()) == null))) {
                return ((((Profile) lhs).getCurrentNameDisplay()).compareToIgnoreCase(((Profile) rhs).getDisplayName()));
            } else if (((((Profile) lhs).getCurrentNameDisplay()) == null) && (((((Profile) rhs).getCurrentNameDisplay()) != null))) {
                return ((((Profile) lhs).getDisplayName()).compareToIgnoreCase(((Profile) rhs).getCurrentNameDisplay()));
            } else  {
                return ((((Profile) lhs).getDisplayName()).compareToIgnoreCase(((Profile) rhs).getDisplayName()));
            }
        }

    };

    /**
     * Sorts ascending by the solrotec value stored by the last reload(). A profile whose date
     * changed through setters keeps its old position until it is reloaded.
     */
    public static final Comparator BY_SOLROTEC = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            // Integer.compareTo avoids the overflow that subtracting the numbers could produce.
            return ((Integer) (((Profile) lhs).getSolrotec())).compareTo(((Profile) rhs).getSolrotec());
        }

    };

    /**
     * Orders by month first, then day, then year. For example, day 3 of month 1
     * sorts before day 1 of month 2.
     */
    public static final Comparator BY_MONTH_THEN_DAY = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            // Months are compared first, and the day and year are consulted only when the months
            // are equal.
            if (((Profile) lhs).getMonth() == ((Profile) rhs).getMonth()) {
                if (((Profile) lhs).getDay() != ((Profile) rhs).getDay()) {
                    // Within the same month the day decides, so day 3 of month 5 sorts before day
                    // 12 of month 5.
                    return ((Integer) (((Profile) lhs).getDay())).compareTo(((Profile) rhs).getDay());
                } else {
                    // When month and day are both equal, year breaks the tie, and two identical
                    // dates compare as 0.
                    return ((Integer) (((Profile) lhs).getYear())).compareTo(((Profile) rhs).getYear());
                }
            } else {
                return ((Integer) (((Profile) lhs).getMonth())).compareTo(((Profile) rhs).getMonth());
            }
        }

    };

    /**
     * Orders by year, then month, then day.
     */
    public static final Comparator BY_YEAR_THEN_MONTH = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            if (((Profile) lhs).getYear() == ((Profile) rhs).getYear()) {
                if (((Profile) lhs).getMonth() != ((Profile) rhs).getMonth()) {
                    // Within the same year the month decides, so month 2 sorts before month 11
                    // whatever their days are.
                    return ((Integer) (((Profile) lhs).getMonth())).compareTo(((Profile) rhs).getMonth());
                } else {
                    // When year and month are equal, the day decides, and identical dates compare
                    // as 0.
                    return ((Integer) (((Profile) lhs).getDay())).compareTo(((Profile) rhs).getDay());
                }
            } else {
                return ((Integer) (((Profile) lhs).getYear())).compareTo(((Profile) rhs).getYear());
            }
        }

    };

    /**
     * Compares order. order changes only through setOrder, and
     * reload() never touches it.
     */
    public static final Comparator BY_ORDER = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            // Profiles with equal order values compare as 0, so a stable sort such as
            // Collections.sort keeps their previous relative order.
            return ((Integer) (((Profile) lhs).getOrder())).compareTo(((Profile) rhs).getOrder());
        }

    };

    
    /**
     * Holds a random UUID string from two of the constructors, or the value the caller passed to
     * the constructor that takes a guid. reload() never changes it.
     */
    private String guid;
    /**
     * The last fallback for getDisplayName(). None of the name-based sums in reload() read it.
     */
    private String name;
    /**
     * day, month and year feed every date-based calculation in reload(). Nothing here checks that
     * they form a valid date.
     */
    private int day;
    private int month;
    private int year;
    private String birthName;
    /**
     * An alphabet id passed to NumerologyHelper.findAlphabet. The value -1 makes reload() skip all
     * birth-name calculations.
     */
    private int birthAlphabet;
    private String currentName;
    /**
     * Works like birthAlphabet, but for currentName. The value -1 skips the current-name block in
     * reload().
     */
    private int currentAlphabet;
    private String destiny;
    /**
     * 0 means no debt was found. reload() resets this to 0 and then sets it only when the solrotec
     * check passes isKarmicNumber.
     */
    private int solrotecDebt;
    private String soul;
    private int destinyDebt;
    private String personality;
    private int soulDebt;
    private String maturity;
    private String currentDestiny;
    private String currentSoul;
    private String currentPersonality;
    private String currentMaturity;
    private int generation;
    private int birthdayNumber;
    /**
     * The full solrotec value from AppUtils.calculateSolrotec before any reduction. Both maturity
     * values and the solrotec texts derive from it.
     */
    private int solrotec;
    private int reducedSolrotec;
    /**
     * Computed from day and month only. reload() passes it to the PersonalCycles it builds.
     */
    private int biorhythm;
    /**
     * The prediction and affirmation counts and texts are only stored and read. reload() does not
     * touch them.
     */
    private int predictionDayCount5;
    private int predictionDayCount6;
    private int predictionDayCount7;
    private int predictionDayCount8;
    private int predictionDayCount9;
    private String solrotecText;
    private String formattedDate;
    private String reducedSolrotecText;
    private String fallbackLabel;
    private String subtitleText;
    private String summaryText;
    private String noteText;
    private int predictionDayCount4;
    private int predictionDayCount3;
    /**
     * Stored through setGender only. Nothing in this class reads it.
     */
    private int gender;
    private int predictionDayCount1;
    private int predictionDayCount2;
    private int reducedDestiny;
    private int reducedSoul;
    private int personalityDebt;
    private boolean affirmationCardRevealed;
    private boolean main;
    private boolean expanded;
    private String predictionUpdate1;
    private String predictionUpdate2;
    private String predictionUpdate3;
    private String predictionUpdate4;
    private String predictionUpdate5;
    private String predictionUpdate6;
    private String predictionUpdate7;
    private String predictionUpdate8;
    private String predictionUpdate9;
    private int affirmationDayCount1;
    private int affirmationDayCount2;
    private int affirmationDayCount3;
    private int affirmationDayCount4;
    private int affirmationDayCount5;
    private int affirmationDayCount6;
    private int affirmationDayCount7;
    private int affirmationDayCount8;
    private int affirmationDayCount9;
    private String karmicLessons;
    private String solrotecDebtLabel;
    private String destinyDebtLabel;
    private String soulDebtLabel;
    private String personalityDebtLabel;
    private String birthdayDebtLabel;
    private int birthdayDebt;
    /**
     * birthLanguage and currentLanguage are stored only. reload() selects alphabets through
     * birthAlphabet and currentAlphabet instead.
     */
    private int birthLanguage;
    private int order;
    private String updateDate;
    /**
     * Replaced with a new instance on each reload(), so a reference a caller kept earlier no
     * longer matches this profile.
     */
    private PersonalCycles personalCycles;
    private String extraText;
    private String tailText;
    private int currentLanguage;
    /**
     * Null whenever the birth-name block in reload() was skipped. Otherwise it is the array
     * returned by countLetterValues.
     */
    private int[] letterCounts;
    private String relatedProfileId;
    /**
     * Holds the application context of the context passed in. reload() reads preferences and
     * builds helpers with it, so each constructor sets it before calling reload().
     */
    private Context appContext;

    /**
     * Generates a new random guid on each call and leaves birthName and currentName null, so
     * reload() fills in only the date-based fields.
     */
    public Profile(Context context, String name, int day, int month, int year) {
        // Every call to this constructor produces a different guid, even for identical name and
        // date.
        this.guid = UUID.randomUUID().toString();
        this.name = name;
        this.day = day;
        this.month = month;
        this.year = year;
        // The context must be non-null, because getApplicationContext is called on it directly.
        this.appContext = context.getApplicationContext();
        // reload() runs last, after appContext is set, because it reads Prefs through that
        // context. birthAlphabet and currentAlphabet stay at the int default 0 here.
        reload();
    }

    /**
     * Keeps the caller's guid instead of generating one, so two profiles built with the same guid
     * share it. Pass -1 as an alphabet to skip that name's calculations in reload().
     */
    public Profile(Context context, String guid, String name, int day, int month, int year, String birthName, int birthAlphabet, String currentName, int currentAlphabet) {
        this.guid = guid;
        this.name = name;
        this.day = day;
        this.month = month;
        this.year = year;
        this.birthName = birthName;
        this.birthAlphabet = birthAlphabet;
        this.currentName = currentName;
        this.currentAlphabet = currentAlphabet;
        this.appContext = context.getApplicationContext();
        reload();
    }

    /**
     * Same as the guid-taking constructor, except that it generates a fresh random guid.
     */
    public Profile(Context context, String name, int day, int month, int year, String birthName, int birthAlphabet, String currentName, int currentAlphabet) {
        this.guid = UUID.randomUUID().toString();
        this.name = name;
        this.day = day;
        this.month = month;
        this.year = year;
        this.birthName = birthName;
        this.birthAlphabet = birthAlphabet;
        this.currentName = currentName;
        this.currentAlphabet = currentAlphabet;
        this.appContext = context.getApplicationContext();
        reload();
    }

    public int getCurrentLanguage() {
        return currentLanguage;
    }

    public void setCurrentLanguage(int currentLanguage) {
        this.currentLanguage = currentLanguage;
    }

    /**
     * Returns null when the profile has no birthName or birthAlphabet is -1, because reload()
     * clears the field first.
     */
    public int[] getLetterCounts() {
        return letterCounts;
    }

    /**
     * Holds day itself when isKarmicNumber(day) passed during the last reload(), and 0 otherwise.
     */
    public int getBirthdayDebt() {
        return birthdayDebt;
    }

    public String getTailText() {
        // A null value is replaced by a single space on read, so setTailText(null) reads back as "
        // ".
        if (tailText == null) tailText = " ";
        return tailText;
    }

    /**
     * Formatted with formatMasterNumber from the unreduced solrotec. reducedSolrotecText, by
     * contrast, is the plain reduced digit.
     */
    public String getSolrotecText() {
        return solrotecText;
    }

    /**
     * Stays null on a profile whose birth-name block has never run.
     */
    public String getDestiny() {
        return destiny;
    }

    public String getSoul() {
        return soul;
    }

    public String getPersonality() {
        return personality;
    }

    public String getMaturity() {
        return maturity;
    }

    /**
     * The year reduced by reduceToSingleDigit at the last reload().
     */
    public int getGeneration() {
        return generation;
    }

    public String getFallbackLabel() {
        // Like the other text getters, this turns a null value into a single space and stores it.
        if (fallbackLabel == null) fallbackLabel = " ";
        return fallbackLabel;
    }

    public void setFallbackLabel(String fallbackLabel) {
        this.fallbackLabel = fallbackLabel;
    }

    public String getSubtitle() {
        // Reads subtitleText, which setSubtitle writes. reload() overwrites it with " ".
        if (subtitleText == null) subtitleText = " ";
        return subtitleText;
    }

    public String getSummaryText() {
        // Never returns null. A null value becomes " " and is stored.
        if (summaryText == null) summaryText = " ";
        return summaryText;
    }

    public String getNoteText() {
        // Same null-to-space rule as the other text getters.
        if (noteText == null) noteText = " ";
        return noteText;
    }

    /**
     * Built from biorhythm during reload(). It is null only if reload() has never completed.
     */
    public PersonalCycles getPersonalCycles() {
        return personalCycles;
    }

    /**
     * Returns 0 unless the solrotec debt check passed during the last reload().
     */
    public int getSolrotecDebt() {
        return solrotecDebt;
    }

    /**
     * Returns 0 unless the birth name's sum was 1, 4, 5 or 7 and its karmic check passed.
     */
    public int getDestinyDebt() {
        return destinyDebt;
    }

    public int getSoulDebt() {
        return soulDebt;
    }

    public void setAffirmationDayCount5(int affirmationDayCount5) {
        this.affirmationDayCount5 = affirmationDayCount5;
    }

    /**
     * Holds the karmic check value itself rather than a reduced sum.
     */
    public int getPersonalityDebt() {
        return personalityDebt;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Only this setter changes order. Neither the constructors nor reload() do, so new profiles
     * start at 0.
     */
    public void setOrder(int order) {
        this.order = order;
    }

    public int getCurrentAlphabet() {
        return currentAlphabet;
    }

    public void setCurrentAlphabet(int currentAlphabet) {
        // Takes effect only at the next reload(). The value -1 disables the current-name
        // calculations.
        this.currentAlphabet = currentAlphabet;
    }

    public int getBirthAlphabet() {
        return birthAlphabet;
    }

    public void setBirthAlphabet(int birthAlphabet) {
        // Like setCurrentAlphabet, this waits for reload(), and -1 disables the birth-name
        // calculations.
        this.birthAlphabet = birthAlphabet;
    }

    public int getPredictionDayCount3() {
        return predictionDayCount3;
    }

    public void setPredictionDayCount3(int predictionDayCount3) {
        this.predictionDayCount3 = predictionDayCount3;
    }

    public String getExtraText() {
        // Never returns null, because a null value is stored back as " ".
        if (extraText == null) extraText = " ";
        return extraText;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public boolean isAffirmationCardRevealed() {
        return affirmationCardRevealed;
    }

    public void setAffirmationCardRevealed(boolean affirmationCardRevealed) {
        this.affirmationCardRevealed = affirmationCardRevealed;
    }

    /**
     * The solrotec value after reduceToSingleDigit.
     */
    public int getReducedSolrotec() {
        return reducedSolrotec;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getAffirmationDayCount6() {
        return affirmationDayCount6;
    }

    public void setAffirmationDayCount6(int affirmationDayCount6) {
        this.affirmationDayCount6 = affirmationDayCount6;
    }

    public int getAffirmationDayCount7() {
        return affirmationDayCount7;
    }

    public void setAffirmationDayCount7(int affirmationDayCount7) {
        this.affirmationDayCount7 = affirmationDayCount7;
    }

    public int getAffirmationDayCount8() {
        return affirmationDayCount8;
    }

    public void setAffirmationDayCount8(int affirmationDayCount8) {
        this.affirmationDayCount8 = affirmationDayCount8;
    }

    public int getAffirmationDayCount9() {
        return affirmationDayCount9;
    }

    public void setAffirmationDayCount9(int affirmationDayCount9) {
        this.affirmationDayCount9 = affirmationDayCount9;
    }

    /**
     * Returns the stored input month, which can differ from what the derived fields used if
     * setMonth ran after the last reload().
     */
    public int getMonth() {
        return month;
    }

    /**
     * Like the other input setters, this does not call reload(), so derived fields still reflect
     * the old month until reload() runs.
     */
    public void setMonth(int month) {
        this.month = month;
    }

    public String getBirthName() {
        return birthName;
    }

    public int getAffirmationDayCount5() {
        return affirmationDayCount5;
    }

    public int getDay() {
        return day;
    }

    /**
     * Only stores the value. The birthday number, biorhythm and debts need reload() to follow.
     */
    public void setDay(int day) {
        this.day = day;
    }

    public String getPredictionUpdate9() {
        return predictionUpdate9;
    }

    public void setPredictionUpdate9(String predictionUpdate9) {
        this.predictionUpdate9 = predictionUpdate9;
    }

    public void setBirthName(String birthName) {
        // getDisplayName() uses this at once when currentName is null. The name sums wait for
        // reload().
        this.birthName = birthName;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getCurrentName() {
        return currentName;
    }

    /**
     * Changes currentName only. getDisplayName sees the new value at once, but the alt titles
     * need reload().
     */
    public void setCurrentName(String currentName) {
        this.currentName = currentName;
    }

    public int getAffirmationDayCount1() {
        return affirmationDayCount1;
    }

    public void setAffirmationDayCount1(int affirmationDayCount1) {
        this.affirmationDayCount1 = affirmationDayCount1;
    }

    public String getCurrentDestiny() {
        return currentDestiny;
    }

    public int getAffirmationDayCount2() {
        return affirmationDayCount2;
    }

    public void setAffirmationDayCount2(int affirmationDayCount2) {
        this.affirmationDayCount2 = affirmationDayCount2;
    }

    public String getCurrentSoul() {
        return currentSoul;
    }

    public int getAffirmationDayCount3() {
        return affirmationDayCount3;
    }

    public void setAffirmationDayCount3(int affirmationDayCount3) {
        this.affirmationDayCount3 = affirmationDayCount3;
    }

    public String getCurrentPersonality() {
        return currentPersonality;
    }

    public int getAffirmationDayCount4() {
        return affirmationDayCount4;
    }

    public void setAffirmationDayCount4(int affirmationDayCount4) {
        this.affirmationDayCount4 = affirmationDayCount4;
    }

    /**
     * Reduces day and month with reduceToCoreNumber, then their sum with reduceToSingleDigit.
     */
    private int calculateBiorhythm(int day, int month) {
        int sum;
        sum = AppUtils.reduceToCoreNumber(day);
        sum += AppUtils.reduceToCoreNumber(month);
        sum = AppUtils.reduceToSingleDigit(sum);
        // The reduced day and month are added before the final reduction, so only the total goes
        // through reduceToSingleDigit.
        return sum;
    }

    private int calculateGeneration(int year) {
        // Delegates the whole reduction to reduceToSingleDigit.
        return AppUtils.reduceToSingleDigit(year);
    }

    private int calculateBirthdayNumber(int day) {
        // Reduces the raw day, while the birthday debt check in reload() tests the unreduced day.
        return AppUtils.reduceToSingleDigit(day);
    }

    public void setPredictionUpdate3(String predictionUpdate3) {
        this.predictionUpdate3 = predictionUpdate3;
    }

    /**
     * Takes the first non-null of currentName, birthName and name, then strips markers from
     * it.
     */
    public String getDisplayName() {
        // A non-null currentName wins even when it is empty, so birthName is then ignored.
        String value = currentName;
        if (value != null) {
            return AppUtils.stripMarkers(value);
        } else if (birthName != null) {
            return AppUtils.stripMarkers(birthName);
        } else {
            return AppUtils.stripMarkers(name);
        }
    }

    /**
     * Holds the text buildDateText gave at the last reload(), unless setUpdateDate ran afterwards.
     */
    public String getUpdateDate() {
        return updateDate;
    }

    /**
     * Recomputes every derived field from the birth date, birthName, currentName, the two alphabets
     * and the current preferences. The setters for those inputs do not call this, so derived
     * values stay stale until reload() or update() runs.
     */
    public void reload() {
        // Clear Details
        letterCounts = null;
        // letterCounts, these debt labels and the karmic debt numbers beside them are cleared.
        // The name number fields are assigned only inside the guarded branches below, so a
        // skipped branch keeps whatever an earlier reload left there.
        karmicLessons = null;
        solrotecDebtLabel = null;
        destinyDebtLabel = null;
        soulDebtLabel = null;
        personalityDebtLabel = null;
        birthdayDebtLabel = null;
        solrotecDebt = 0;
        destinyDebt = 0;
        soulDebt = 0;
        personalityDebt = 0;
        birthdayDebt = 0;

        // solrotec has to come first, because reducedSolrotec, reducedSolrotecText, solrotecText
        // and both maturity numbers below are derived from it.
        solrotec = AppUtils.calculateSolrotec(Prefs.getSolrotecMethod(appContext), day, month, year);
        // The cycle-number check runs only for these four solrotec values. solrotecDebt and
        // solrotecDebtLabel change only when the result also passes isKarmicNumber.
        if ((solrotec == 1) || (solrotec == 4) || (solrotec == 5) || (solrotec == 7)) {
            int karmicNumber;
            // Uses the same Prefs method as the solrotec calculation above, reading the preference
            // a second time.
            karmicNumber = AppUtils.calculateSolrotecDebt(Prefs.getSolrotecMethod(appContext), day, month, year);
            if (AppUtils.isKarmicNumber(karmicNumber)) {
                solrotecDebt = karmicNumber;
                solrotecDebtLabel = AppUtils.formatKarmicNumber(karmicNumber);
            }
        }
        // Reduction happens after the debt check, so the check sees the unreduced solrotec.
        reducedSolrotec = AppUtils.reduceToSingleDigit(solrotec);
        reducedSolrotecText = String.valueOf(reducedSolrotec);
        // solrotecText formats the unreduced value, unlike reducedSolrotecText above.
        solrotecText = AppUtils.formatMasterNumber(solrotec);

        // biorhythm feeds the PersonalCycles model built below, so it must be ready before that
        // constructor call.
        biorhythm = calculateBiorhythm(day, month);
        // generation and birthdayNumber do not depend on solrotec, so their order here does not
        // matter.
        generation = calculateGeneration(year);
        birthdayNumber = calculateBirthdayNumber(day);

        // This check tests day itself, not a reduced value.
        if (AppUtils.isKarmicNumber(day)) {
            // The raw day is stored as the debt, so day 13 would be stored as 13 if isKarmicNumber
            // accepts it.
            birthdayDebt = day;
            birthdayDebtLabel = AppUtils.formatKarmicNumber(day);
        }
        // Each reload replaces the old PersonalCycles with a new one built from the fresh
        // biorhythm.
        personalCycles = new PersonalCycles(biorhythm, appContext);

        // formattedDate uses the date-format preference as it is at this reload, while
        // getFormattedDate() reads the preference again on every call.
        formattedDate = formatBirthDate(day, month, year);

        // Runs only when there is a birth name and birthAlphabet is not -1. The first constructor
        // leaves birthName null, so a profile built with it skips this block until setBirthName and
        // reload() run.
        if ((birthName != null) && (birthAlphabet != -1)) {
            // A new helper is created on each reload. The current-name block below makes its own.
            NumerologyHelper helper = new NumerologyHelper(appContext);
            // The sum comes from birthName with the alphabet looked up by id, and each later sum
            // repeats the same lookup.
            int sum = helper.nameSum(birthName, helper.findAlphabet(birthAlphabet));
            destiny = helper.formatSolroTec(sum);
            // reducedDestiny comes from the raw sum, while destiny holds the helper's formatted
            // text of it.
            reducedDestiny = AppUtils.reduceToSingleDigit(sum);
            // The same four trigger values as the solrotec check are tested, this time against the
            // raw name sum.
            if ((sum == 1) || (sum == 4) || (sum == 5) || (sum == 7)) {
                int karmicNumber;
                karmicNumber = helper.nameKarmicDebt(birthName, helper.findAlphabet(birthAlphabet));
                if (AppUtils.isKarmicNumber(karmicNumber)) {
                    destinyDebt = karmicNumber;
                    destinyDebtLabel = AppUtils.formatKarmicNumber(karmicNumber);
                }
            }

            int[] counts = helper.countLetterValues(birthName, helper.findAlphabet(birthAlphabet));
            // letterCounts keeps the array returned here, and getLetterCounts() returns that same
            // reference. A caller writing into it changes this profile's counts, while
            // karmicLessons stays as computed here.
            letterCounts = counts;
            // Computed from counts here. Later changes to the shared letterCounts array do not
            // update it.
            karmicLessons = helper.missingNumbers(counts);

            // sum is reused for each name number in turn, so each block must read it before the
            // next assignment.
            sum = helper.vowelSum(birthName, helper.findAlphabet(birthAlphabet));
            soul = helper.formatSolroTec(sum);
            // reducedSoul is set on every run of this block, whether or not the debt check below
            // passes.
            reducedSoul = AppUtils.reduceToSingleDigit(sum);
            if ((sum == 1) || (sum == 4) || (sum == 5) || (sum == 7)) {
                int karmicNumber;
                karmicNumber = helper.vowelKarmicDebt(birthName, helper.findAlphabet(birthAlphabet));
                if (AppUtils.isKarmicNumber(karmicNumber)) {
                    soulDebt = karmicNumber;
                    soulDebtLabel = AppUtils.formatKarmicNumber(karmicNumber);
                }
            }

            sum = helper.consonantSum(birthName, helper.findAlphabet(birthAlphabet));
            // No reduced personality number is stored, unlike destiny and soul.
            personality = helper.formatSolroTec(sum);
            if ((sum == 1) || (sum == 4) || (sum == 5) || (sum == 7)) {
                int karmicNumber;
                karmicNumber = helper.consonantKarmicDebt(birthName, helper.findAlphabet(birthAlphabet));
                if (AppUtils.isKarmicNumber(karmicNumber)) {
                    // personalityDebt takes the karmic check value, unlike reducedDestiny and
                    // reducedSoul, which hold reduced sums. It stays 0 when the check fails.
                    personalityDebt = karmicNumber;
                    personalityDebtLabel = AppUtils.formatKarmicNumber(karmicNumber);
                }
            }

            // This parses destiny's formatted text back into a number, so destiny must
            // already be assigned earlier in this block.
            sum = helper.parseNumber(destiny);
            // Maturity combines the unreduced solrotec with the number parsed from destiny,
            // through reducedSum.
            sum = helper.reducedSum(solrotec, sum);
            maturity = helper.formatSolroTec(sum);
        }

        // Same steps for currentName with currentAlphabet, and -1 skips them. Only the formatted
        // numbers are stored here, with no reduced numbers, karmic debts or debt labels.
        if ((currentName != null) && (currentAlphabet != -1)) {
            // This block runs independently of the birth-name block, so a profile can have current
            // numbers without birth numbers.
            NumerologyHelper helper = new NumerologyHelper(appContext);
            // All three sums use currentName and currentAlphabet, with the same lookup repeated
            // for each.
            currentDestiny = helper.formatSolroTec(helper.nameSum(currentName, helper.findAlphabet(currentAlphabet)));
            currentSoul = helper.formatSolroTec(helper.vowelSum(currentName, helper.findAlphabet(currentAlphabet)));
            currentPersonality = helper.formatSolroTec(helper.consonantSum(currentName, helper.findAlphabet(currentAlphabet)));
            // currentMaturity is built the same way as maturity, from currentDestiny and the same
            // solrotec.
            int sum = helper.parseNumber(currentDestiny);
            sum = helper.reducedSum(solrotec, sum);
            currentMaturity = helper.formatSolroTec(sum);
        }
        // Any text set through the setters before this reload() is lost, so callers must set these
        // texts after calling reload().
        fallbackLabel = " ";
        subtitleText = " ";
        summaryText = " ";
        noteText = " ";
        extraText = " ";
        tailText = " ";
        // updateDate is replaced with today's date on each reload, which discards any value from
        // setUpdateDate.
        updateDate = buildDateText();
    }

    private String formatBirthDate(int day, int month, int year) {
        // Reads the date-format preference at call time. reload() calls this once, so
        // formattedDate keeps the format that applied then.
        return AppUtils.formatDate(Prefs.getDateFormat(appContext), day, month, year);
    }

    public String getFormattedDate() {
        // Formats the current day, month and year on every call, so it follows setter changes and
        // preference changes without reload().
        return AppUtils.formatDate(Prefs.getDateFormat(appContext), day, month, year);
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String buildDateText() {
        // Calendar.getInstance uses the default time zone and locale, so the date depends on the
        // device settings.
        Calendar calendar;
        calendar = Calendar.getInstance();
        int value;
        value = calendar.get(Calendar.DAY_OF_MONTH);
        String text;
        // The numbers are not zero-padded, so day 5 starts the text as "5-" rather than "05-".
        text = String.valueOf(value);
        text = (text + "-");
        value = calendar.get(Calendar.MONTH);
        String valueText;
        valueText = String.valueOf(value);
        text = (text + valueText);
        text = (text + "-");
        value = calendar.get(Calendar.YEAR);
        valueText = String.valueOf(value);
        // The result has the form day-month-year joined by hyphens, with the year in full.
        text = (text + valueText);
        return text;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        // Replaces the identifier. reload() keeps whatever guid was set last.
        this.guid = guid;
    }

    public String getDestinyDebtLabel() {
        // Null unless the destiny debt check passed during the last reload().
        return destinyDebtLabel;
    }

    public String getSoulDebtLabel() {
        return soulDebtLabel;
    }

    public String getPersonalityDebtLabel() {
        return personalityDebtLabel;
    }

    public String getSolrotecDebtLabel() {
        // Null unless the solrotec debt check passed. Each reload() clears it first.
        return solrotecDebtLabel;
    }

    public int getBirthLanguage() {
        return birthLanguage;
    }

    public void setBirthLanguage(int birthLanguage) {
        this.birthLanguage = birthLanguage;
    }

    public String getRelatedProfileId() {
        return relatedProfileId;
    }

    public void setRelatedProfileId(String relatedProfileId) {
        // Stored only. Nothing in this class reads it.
        this.relatedProfileId = relatedProfileId;
    }

    public int getBirthdayNumber() {
        // The reduced day from the last reload().
        return birthdayNumber;
    }

    public int getBiorhythm() {
        return biorhythm;
    }

    public String getKarmicLessons() {
        // Null when the birth-name block was skipped, because reload() clears it before that
        // block.
        return karmicLessons;
    }

    public void setPredictionUpdate2(String predictionUpdate2) {
        this.predictionUpdate2 = predictionUpdate2;
    }

    public String getPredictionUpdate2() {
        return predictionUpdate2;
    }

    public int getSolrotec() {
        // The unreduced value from the last reload(), which is also what BY_SOLROTEC compares.
        return solrotec;
    }

    public void setPredictionUpdate7(String predictionUpdate7) {
        this.predictionUpdate7 = predictionUpdate7;
    }

    public String getPredictionUpdate7() {
        return predictionUpdate7;
    }

    public void setPredictionUpdate8(String predictionUpdate8) {
        this.predictionUpdate8 = predictionUpdate8;
    }

    public void setSubtitle(String subtitle) {
        this.subtitleText = subtitle;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    @Override
    public int compareTo(Object otherObject) {
        // The cast throws ClassCastException when the argument is not a Profile.
        return compareDefault((Profile) otherObject);
    }

    public int compareDefault(Profile other) {
        return 0;
    }

    public String getPredictionUpdate1() {
        return predictionUpdate1;
    }

    public void setPredictionUpdate1(String predictionUpdate1) {
        this.predictionUpdate1 = predictionUpdate1;
    }

    public int getPredictionDayCount1() {
        return predictionDayCount1;
    }

    public void setPredictionDayCount1(int predictionDayCount1) {
        this.predictionDayCount1 = predictionDayCount1;
    }

    public String getPredictionUpdate3() {
        return predictionUpdate3;
    }

    public String getPredictionUpdate4() {
        return predictionUpdate4;
    }

    public int getPredictionDayCount4() {
        return predictionDayCount4;
    }

    public void setPredictionDayCount5(int predictionDayCount5) {
        this.predictionDayCount5 = predictionDayCount5;
    }

    public void setPredictionDayCount6(int predictionDayCount6) {
        this.predictionDayCount6 = predictionDayCount6;
    }

    public void setPredictionDayCount7(int predictionDayCount7) {
        this.predictionDayCount7 = predictionDayCount7;
    }

    public void setPredictionDayCount8(int predictionDayCount8) {
        this.predictionDayCount8 = predictionDayCount8;
    }

    public int getPredictionDayCount2() {
        return predictionDayCount2;
    }

    public void setPredictionDayCount2(int predictionDayCount2) {
        this.predictionDayCount2 = predictionDayCount2;
    }

    public String getReducedSolrotecText() {
        return reducedSolrotecText;
    }

    public void setTailText(String tailText) {
        this.tailText = tailText;
    }

    public String getBirthNameDisplay() {
        // Strips markers on each call. Nothing is cached.
        return AppUtils.stripMarkers(birthName);
    }

    public String getCurrentNameDisplay() {
        // BY_DISPLAY_NAME calls this several times per comparison, and each call strips again.
        return AppUtils.stripMarkers(currentName);
    }

    public int getReducedSoul() {
        // Stays at its last value, or 0, when the birth-name block is skipped.
        return reducedSoul;
    }

    public int getReducedDestiny() {
        // Reduced from the raw destiny sum, not from the formatted destiny text.
        return reducedDestiny;
    }

    public void setPredictionDayCount4(int predictionDayCount4) {
        this.predictionDayCount4 = predictionDayCount4;
    }

    public String getPredictionUpdate5() {
        return predictionUpdate5;
    }

    public void setPredictionUpdate5(String predictionUpdate5) {
        this.predictionUpdate5 = predictionUpdate5;
    }

    public String getPredictionUpdate6() {
        return predictionUpdate6;
    }

    public void setPredictionUpdate6(String predictionUpdate6) {
        this.predictionUpdate6 = predictionUpdate6;
    }

    public String getPredictionUpdate8() {
        return predictionUpdate8;
    }

    public void setPredictionUpdate4(String predictionUpdate4) {
        this.predictionUpdate4 = predictionUpdate4;
    }

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        // Stored only. Neither reload() nor any comparator here reads it.
        this.main = main;
    }

    /**
     * True when any of the five karmic debt labels was set by the last reload(). Each label is set
     * only when its isKarmicNumber check passed.
     */
    public boolean hasKarmicDebt() {
        // Checks only the labels, not the numeric debt fields. reload() sets each label together
        // with its number.
        if (solrotecDebtLabel != null) return true;
        if (destinyDebtLabel != null) return true;
        if (soulDebtLabel != null) return true;
        if (personalityDebtLabel != null) return true;
        if (birthdayDebtLabel != null) return true;
        return false;
    }

    public int getPredictionDayCount9() {
        return predictionDayCount9;
    }

    public int getPredictionDayCount8() {
        return predictionDayCount8;
    }

    public int getPredictionDayCount7() {
        return predictionDayCount7;
    }

    public int getPredictionDayCount6() {
        return predictionDayCount6;
    }

    public int getPredictionDayCount5() {
        return predictionDayCount5;
    }

    public String getBirthdayDebtLabel() {
        // Null unless the raw day passed isKarmicNumber during the last reload().
        return birthdayDebtLabel;
    }

    public void setPredictionDayCount9(int predictionDayCount9) {
        this.predictionDayCount9 = predictionDayCount9;
    }
}
