/*
 * Checks the life path, karmic debts, bio, generation, birthday and the personal and universal
 * cycle numbers that Profile, PersonalCycles and ProfileManager compute, against hand-worked dates
 * and against FreshApp's reduce and digitSum. Each Profile is built right after profile() stores
 * the life-path method in Prefs, so every assert is tied to the method it names. The calendar
 * tests take their expectations from the current Calendar, stepping it the way the code under test
 * must step across month and year ends, so they hold on any run date.
 */
package app.data;

import static com.talvivan.numerologija.FreshApp.digitSum;
import static com.talvivan.numerologija.FreshApp.reduce;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talvivan.numerologija.FreshApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * The numbers the home and forecast pages show, against examples worked by hand from the rules:
 * life path (each part reduced, master numbers 11/22/33 kept), karmic debts 13, 14, 16, 19,
 * bio, generation and birthday, and the personal and universal day, month and year.
 */
@RunWith(RobolectricTestRunner.class)
public class NumerologyRulesTest {

    /**
     * Robolectric's application context for this test run; Prefs, Profile, PersonalCycles and
     * ProfileManager all read and write through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Each test starts from a fresh install, and leaves one to the next. */
    @Before
    @After
    public void dropSingletons() {
        // Run on both sides of each test, so stored prefs, the profile database and
        // ProfileManager's cached instance never leak between tests.
        FreshApp.reset();
    }

    /**
     * The method goes into Prefs before the Profile is constructed, which is the order every
     * assert here relies on; the tests only use methods 1, 2 and 3.
     */
    private Profile profile(int method, int day, int month, int year) {
        Prefs.setSolrotecMethod(context, method);
        return new Profile(context, "Test", day, month, year);
    }

    @Test
    public void lifePathUnderEachMethodKeepsMasterNumbers() {
        // 21.3.1985 gives 11 every way: 3 + 3 + 5; 3 + 3 + 23 = 29 → 11; 21 + 3 + 1985 = 2009 → 11.
        for (int method = 1; method <= 3; method++) {
            Profile p = profile(method, 21, 3, 1985);
            assertEquals(11, p.getSolrotec());
            // A master life path is shown as master/reduced, "11/2", while the reduced text drops
            // to the single digit, 1 + 1 = 2.
            assertEquals("11/2", p.getSolrotecText());
            assertEquals("2", p.getReducedSolrotecText());
        }
        // 16.12.1976: method 1 reduces each part, 7 + 3 + 5 = 15 → 6; method 2 adds each part's
        // digit sum, 7 + 3 + 23 = 33, a master number; method 3 adds the date, 2004 → 6.
        assertEquals("6", profile(1, 16, 12, 1976).getSolrotecText());
        Profile master = profile(2, 16, 12, 1976);
        // Method 2 keeps the year's digit sum whole: 1 + 9 + 7 + 6 = 23, and 7 + 3 + 23 lands on
        // 33, which is kept.
        assertEquals(33, master.getSolrotec());
        assertEquals("33/6", master.getSolrotecText());
        assertEquals(6, master.getReducedSolrotec());
        // Method 3 adds the raw parts first, 16 + 12 + 1976 = 2004, and then reduces, 2 + 0 + 0 +
        // 4 = 6.
        assertEquals("6", profile(3, 16, 12, 1976).getSolrotecText());
        // 29.11.1979: 29 and 11 stay 11 each, 1979 → 26 → 8: 30 → 3.
        assertEquals(3, profile(1, 29, 11, 1979).getSolrotec());
    }

    @Test
    public void karmicDebtsOfLifePathAndBirthday() {
        // 20.9.2000: 2 + 9 + 2 = 13 → 4, a karmic 13/4; 9.9.2008: 9 + 9 + (10 → 1) = 19 → 1.
        Profile debt = profile(1, 20, 9, 2000);
        // The shown number is the reduced 4, while the debt label keeps the 13 it came from.
        assertEquals("4", debt.getSolrotecText());
        assertEquals("13/4", debt.getSolrotecDebtLabel());
        assertTrue(debt.hasKarmicDebt());
        // 2008 reduces 10 → 1, and 9 + 9 + 1 = 19 is a karmic sum, so the label is "19/1".
        assertEquals("19/1", profile(1, 9, 9, 2008).getSolrotecDebtLabel());
        // A birthday on the 13th, 14th, 16th or 19th is a karmic debt itself.
        Profile birthday = profile(1, 13, 7, 1990);
        // 13 → 4, 7, and 1990 → 19 → 10 → 1 give 4 + 7 + 1 = 12 → 3; the life path is not a debt
        // sum, so only the birthday carries one.
        assertEquals(3, birthday.getSolrotec());
        assertNull(birthday.getSolrotecDebtLabel());
        assertEquals("13/4", birthday.getBirthdayDebtLabel());
        assertEquals("16/7", profile(1, 16, 12, 1976).getBirthdayDebtLabel());
        // 11 is no karmic debt, and 21 no karmic day.
        Profile none = profile(1, 21, 3, 1985);
        assertNull(none.getSolrotecDebtLabel());
        assertNull(none.getBirthdayDebtLabel());
        // 11 is a master number and 21 is no debt day, so neither label is set and hasKarmicDebt
        // is false.
        assertFalse(none.hasKarmicDebt());
    }

    @Test
    public void bioGenerationAndBirthday() {
        // Bio: day and month reduced (masters kept), added, then one digit; generation: the year;
        // birthday: the day.
        Profile p = profile(1, 29, 11, 1979);
        // 29 → 11 and 11 are both kept as masters; 11 + 11 = 22 is then taken to one digit, 4.
        // Generation: 1979 → 26 → 8. Birthday: 29 → 11 → 2.
        assertEquals(4, p.getBiorhythm());
        assertEquals(8, p.getGeneration());
        assertEquals(2, p.getBirthdayNumber());
        Profile q = profile(1, 13, 7, 1990);
        // 13 → 4 plus 7 gives 11, which the bio still takes down to 2; 1990 → 19 → 10 → 1; 13 → 4.
        assertEquals(2, q.getBiorhythm());
        assertEquals(1, q.getGeneration());
        assertEquals(4, q.getBirthdayNumber());
    }

    @Test
    public void personalDayMonthAndYearFollowTheCalendar() {
        // Personal year: digit sum of the year plus the bio; month: plus the month (1-12); day:
        // plus the day of the month; each period from its own date, over month and year ends.
        PersonalCycles cycles = new PersonalCycles(4, context);
        Calendar day = Calendar.getInstance();
        // Today, tomorrow and the day after; the loop below steps one calendar day at a time, so a
        // month or year end falls on the same day for both sides.
        int[] days = {cycles.getTodayPersonal(), cycles.getTomorrowPersonal(), cycles.getDayAfterTomorrowPersonal()};
        for (int personal : days) {
            // Month is Calendar's 0-based index, hence the + 1. Example: year digit sum 8, bio 4,
            // third month (index 2) and day 15 give 8 + 4 + 3 + 15 = 30 → 3.
            assertEquals(reduce(digitSum(day.get(Calendar.YEAR)) + 4 + day.get(Calendar.MONTH) + 1
                    + day.get(Calendar.DAY_OF_MONTH)), personal);
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        Calendar month = Calendar.getInstance();
        int[] months = {cycles.getMonthPersonal(), cycles.getNextMonthPersonal(), cycles.getMonthAfterNextPersonal()};
        // The indexes stay 0-based, as Calendar.MONTH gives them, which is what the first assert
        // in the loop compares.
        int[] monthIndexes = {cycles.getMonthIndex(), cycles.getNextMonthIndex(), cycles.getMonthAfterNextIndex()};
        for (int i = 0; i < 3; i++) {
            assertEquals(month.get(Calendar.MONTH), monthIndexes[i]);
            assertEquals(reduce(digitSum(month.get(Calendar.YEAR)) + 4 + month.get(Calendar.MONTH) + 1), months[i]);
            month.add(Calendar.MONTH, 1);
        }
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The year chain has no month or day: only the year's digit sum plus the bio, reduced.
        assertEquals(reduce(digitSum(year) + 4), cycles.getYearPersonal());
        assertEquals(reduce(digitSum(year + 1) + 4), cycles.getNextYearPersonal());
        assertEquals(reduce(digitSum(year + 2) + 4), cycles.getYearAfterNextPersonal());
        // getYearAfterNext is the calendar year itself, not a numerology number.
        assertEquals(year + 2, cycles.getYearAfterNext());
    }

    @Test
    public void universalNumbersFollowTheCalendar() {
        // The same chain without the bio: year digits, plus month, plus day.
        ProfileManager numbers = ProfileManager.getInstance(context);
        // The universal numbers need no profile, so they are read straight from ProfileManager
        // after the reset.
        Calendar day = Calendar.getInstance();
        int[] days = {numbers.getDayNumber(), numbers.getTomorrowNumber(), numbers.getDayAfterTomorrowNumber()};
        for (int universal : days) {
            assertEquals(reduce(digitSum(day.get(Calendar.YEAR)) + day.get(Calendar.MONTH) + 1
                    + day.get(Calendar.DAY_OF_MONTH)), universal);
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        Calendar month = Calendar.getInstance();
        for (int universal : new int[]{numbers.getMonthNumber(), numbers.getNextMonthNumber(), numbers.getMonthAfterNextNumber()}) {
            assertEquals(reduce(digitSum(month.get(Calendar.YEAR)) + month.get(Calendar.MONTH) + 1), universal);
            month.add(Calendar.MONTH, 1);
        }
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // With no bio the universal year is just the reduced digit sum; for example, a year whose
        // digits sum to 9 gives 9.
        assertEquals(reduce(digitSum(year)), numbers.getYearNumber());
        assertEquals(reduce(digitSum(year + 1)), numbers.getNextYearNumber());
        assertEquals(reduce(digitSum(year + 2)), numbers.getYearAfterNextNumber());
    }
}
