/*
 * The constructor creates nine CyclesHelper objects, one per day, month and year slot, and then
 * calls calculate. calculate reads the calendar and sums year digits with the biorhythm. It
 * reduces these through AppUtils.reduceToSingleDigit in a chain of year, then month, then day, and
 * pushes each result into the matching helper with setPersonalNum. The day helpers also receive
 * setCurrentDay. The getters only return what the last calculate stored, and setContext redirects
 * every helper to a new Context without recalculating.
 */
package app.data;

import android.content.Context;

import com.talvivan.numerologija.model.CyclesHelper;

import java.util.Calendar;
import java.util.Locale;

/**
 * Snapshot of personal numbers for today, the next two days, the current and next two months, and
 * the current and next two years, all derived from a biorhythm number. The values do not follow
 * the clock; call calculate again to refresh them.
 */
public class PersonalCycles {

    /**
     * Context handed to each CyclesHelper; setContext replaces it.
     */
    private Context appContext;

    /**
     * Taken from Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday.
     */
    private int weekday;        //1-7
    private int monthIndex;     //0-11
    private int nextMonthIndex; //0-11
    private int monthAfterNextIndex; //0-11
    private int year;
    private int nextYear;
    private int yearAfterNext;
    private int nextYearPersonal;
    private int yearAfterNextPersonal;

    /**
     * Codes from AppUtils.calculateDayOfWeekCode, which is given the 0-based month.
     */
    private int todayNumber;
    private int tomorrowNumber;
    private int dayAfterTomorrowNumber;

    /**
     * Each personal number is the result of AppUtils.reduceToSingleDigit at the end of its chain.
     */
    private int  todayPersonal;
    private int  tomorrowPersonal;
    private int  dayAfterTomorrowPersonal;
    private int  monthPersonal;
    private int  nextMonthPersonal;
    private int  monthAfterNextPersonal;
    private int  yearPersonal;

    /**
     * Built with Locale.getDefault at calculation time, so the names follow whatever default
     * locale was set before calculate ran.
     */
    private String monthName;
    private String nextMonthName;
    private String monthAfterNextName;
    private String dayName;
    private String tomorrowWeekdayName;
    private String dayAfterTomorrowName;

    /**
     * Days of month from the calendar after rolling forward, so the day after the 31st is 1.
     */
    private int dayOfMonth;
    private int tomorrowDay;
    private int dayAfterTomorrowDay;
    private int tomorrowWeekday;
    private int dayAfterTomorrowWeekday;

    /**
     * Created once in the constructor and never reassigned; calculate only overwrites the numbers
     * inside them.
     */
    private CyclesHelper todayCycles;
    private CyclesHelper tomorrowCycles;
    private CyclesHelper dayAfterTomorrowCycles;
    private CyclesHelper monthCycles;
    private CyclesHelper nextMonthCycles;
    private CyclesHelper monthAfterNextCycles;
    private CyclesHelper yearCycles;
    private CyclesHelper nextYearCycles;
    private CyclesHelper yearAfterNextCycles;

    public PersonalCycles(int biorhythm, Context c) {
        this.appContext = c;
        todayCycles = new CyclesHelper(c);
        tomorrowCycles = new CyclesHelper(appContext);
        dayAfterTomorrowCycles = new CyclesHelper(appContext);
        monthCycles = new CyclesHelper(appContext);
        nextMonthCycles = new CyclesHelper(appContext);
        monthAfterNextCycles = new CyclesHelper(appContext);
        yearCycles = new CyclesHelper(appContext);
        nextYearCycles = new CyclesHelper(appContext);
        yearAfterNextCycles = new CyclesHelper(appContext);
        // Must run after the helpers exist, since calculate calls setPersonalNum on every one of
        // them.
        calculate(biorhythm);
    }
    public int getNextYearPersonal() {
        return this.nextYearPersonal;
    }
    public int getYearAfterNextPersonal() {
        return this.yearAfterNextPersonal;
    }
    public CyclesHelper getYearCycles() {
        return this.yearCycles;
    }
    public CyclesHelper getNextYearCycles() {
        return this.nextYearCycles;
    }
    public CyclesHelper getYearAfterNextCycles() {
        return this.yearAfterNextCycles;
    }
    /**
     * Only switches the helpers' context; the stored numbers stay as they are until calculate runs
     * again.
     */
    public void setContext(Context c) {
        this.appContext = c;
        todayCycles.setContext(c);
        tomorrowCycles.setContext(appContext);
        dayAfterTomorrowCycles.setContext(appContext);
        monthCycles.setContext(appContext);
        nextMonthCycles.setContext(appContext);
        monthAfterNextCycles.setContext(appContext);
        yearCycles.setContext(appContext);
        nextYearCycles.setContext(appContext);
        yearAfterNextCycles.setContext(appContext);
    }
    /**
     * Each block takes its own Calendar.getInstance. The year block comes first because the month
     * uses yearPersonal, and the month comes before today because the day uses monthPersonal.
     */
    public void calculate(int biorhythm) {

        //Current day, month, year and weekday
        Calendar c = Calendar.getInstance();
        // Month index from Calendar is 0-based, while the existing comments call real months 1 to
        // 12.
        year = c.get(Calendar.YEAR);
        monthIndex = c.get(Calendar.MONTH);
        monthName = c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        weekday = c.get(Calendar.DAY_OF_WEEK);
        dayName = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());

        //Calculate today's day number
        todayNumber = AppUtils.calculateDayOfWeekCode(dayOfMonth, monthIndex, year);

        // Digit sum of the current year, computed before any reduction.
        int n = year;
        int sum = 0;
        //Calculate Personal year
        while (n >0) {
            // Digits are added from the lowest; for n = 1234 the loop adds 4, 3, 2, 1, giving 10.
            int digit = n % 10;
            sum += digit;
            n /= 10;
        }
        sum += n;
        // The biorhythm is added to the raw digit sum, so a digit sum of 10 with biorhythm 5
        // passes 15 to reduceToSingleDigit.
        sum += biorhythm;
        yearPersonal = AppUtils.reduceToSingleDigit(sum);
        yearCycles.setPersonalNum(yearPersonal);

        //Calculate monthly personal
        sum = monthIndex + 1; //real month number
        // Uses the already reduced yearPersonal. For example, month index 2 gives 3, and with a
        // yearPersonal of 6 the value 9 is reduced.
        sum += yearPersonal;
        monthPersonal = AppUtils.reduceToSingleDigit(sum);
        monthCycles.setPersonalNum(monthPersonal);

        //calculate todays personal
        sum = dayOfMonth;
        // Day of month, 1 to 31, plus the reduced monthPersonal.
        sum += monthPersonal;
        todayPersonal = AppUtils.reduceToSingleDigit(sum);
        todayCycles.setPersonalNum(todayPersonal);
        // The day helpers get the day of month as well as their number.
        todayCycles.setCurrentDay(dayOfMonth);

        //================================================================
        //Calculate next Y personal
        Calendar nyc = Calendar.getInstance();
        // A fresh calendar moved one year ahead; the same digit-sum and biorhythm steps follow.
        nyc.add(Calendar.YEAR, 1);
        nextYear = nyc.get(Calendar.YEAR);
        n = nyc.get(Calendar.YEAR);
        sum = 0;
        //calculate the digit sum of the year
        while (n > 0) {
            int digit = n % 10;
            sum += digit;
            n /= 10;
        }
        sum += n;
        sum += biorhythm;
        nextYearPersonal = AppUtils.reduceToSingleDigit(sum);
        nextYearCycles.setPersonalNum(nextYearPersonal);
        //------------------
        //Calculate year after next Y personal
        nyc.add(Calendar.YEAR, 1);
        // nyc was advanced a second time, so it now stands two years ahead.
        yearAfterNext = nyc.get(Calendar.YEAR);
        n = nyc.get(Calendar.YEAR);
        sum = 0;
        //calculate the digit sum of the year
        while (n > 0) {
            int digit = n % 10;
            sum += digit;
            n /= 10;
        }
        sum += n;
        sum += biorhythm;
        yearAfterNextPersonal = AppUtils.reduceToSingleDigit(sum);
        yearAfterNextCycles.setPersonalNum(yearAfterNextPersonal);



        //=====================================================================
        //Calculate personal values for the next month (month index is 0-11)
        Calendar nmc = Calendar.getInstance();
        // Adding one month rolls the year over. From December, index 11, it gives January, index
        // 0, with the year plus one, so the year digits summed below belong to that month.
        nmc.add(Calendar.MONTH, 1);
        int mYr = nmc.get(Calendar.YEAR);
        // Converted to 1 to 12 before being added to the reduced year.
        int nmPersonalRedMonthVal = nmc.get(Calendar.MONTH) + 1;
        nextMonthIndex = nmc.get(Calendar.MONTH);
        nextMonthName = nmc.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        int nmPersonalRedYearVal = 0;
        while (mYr > 0) {
            int digit = mYr % 10;
            nmPersonalRedYearVal += digit;
            mYr /= 10;
        }
        nmPersonalRedYearVal += mYr;
        nmPersonalRedYearVal += biorhythm;
        nmPersonalRedYearVal = AppUtils.reduceToSingleDigit(nmPersonalRedYearVal);
        // Follows the same chain as the current month: year plus biorhythm is reduced first, then
        // the month number 1 to 12 is added and the total reduced again.
        nextMonthPersonal = AppUtils.reduceToSingleDigit(nmPersonalRedYearVal + nmPersonalRedMonthVal);
        nextMonthCycles.setPersonalNum(nextMonthPersonal);
        //------------------
        //calculate month after next
        nmc.add(Calendar.MONTH, 1);
        // Two months ahead; from November this reaches January of the following year.
        mYr = nmc.get(Calendar.YEAR);
        int monthAfterNextRedMonthValue = nmc.get(Calendar.MONTH) + 1;
        monthAfterNextIndex = nmc.get(Calendar.MONTH);
        monthAfterNextName = nmc.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        int monthAfterNextRedYearValue = 0;
        while (mYr > 0) {
            int digit = mYr % 10;
            monthAfterNextRedYearValue += digit;
            mYr /= 10;
        }
        monthAfterNextRedYearValue += mYr;
        monthAfterNextRedYearValue += biorhythm;
        monthAfterNextRedYearValue = AppUtils.reduceToSingleDigit(monthAfterNextRedYearValue);
        monthAfterNextPersonal = AppUtils.reduceToSingleDigit(monthAfterNextRedYearValue + monthAfterNextRedMonthValue);
        monthAfterNextCycles.setPersonalNum(monthAfterNextPersonal);



        //=====================================================================
        //calculate tomorrow personal values
        Calendar tomorrowCalendar = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls the month and year too. On the last day of a year it gives
        // day 1, month index 0 and the next year.
        tomorrowCalendar.add(Calendar.DAY_OF_YEAR, 1);
        int tomorrowYear = tomorrowCalendar.get(Calendar.YEAR);
        // Held 1-based for the personal chain, hence the minus one when passed to
        // calculateDayOfWeekCode.
        int tomorrowMonth = tomorrowCalendar.get(Calendar.MONTH) + 1;
        int tomorrowDayOfMonth = tomorrowCalendar.get(Calendar.DAY_OF_MONTH);
        tomorrowNumber = AppUtils.calculateDayOfWeekCode(tomorrowDayOfMonth , tomorrowMonth -1, tomorrowYear); //calendar months are counted from 0
        tomorrowDay = tomorrowCalendar.get(Calendar.DAY_OF_MONTH);
        tomorrowWeekday = tomorrowCalendar.get(Calendar.DAY_OF_WEEK);
        tomorrowWeekdayName = tomorrowCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        // The whole chain is recomputed from tomorrow's own year and month. Across a month or year
        // boundary, tomorrow therefore uses the new period's values rather than today's
        // monthPersonal.
        int tomorrowRedYearValue = 0;
        while (tomorrowYear > 0) {
            int digit = tomorrowYear % 10;
            tomorrowRedYearValue += digit;
            tomorrowYear /= 10;
        }
        tomorrowRedYearValue += tomorrowYear;
        tomorrowRedYearValue += biorhythm;
        tomorrowRedYearValue = AppUtils.reduceToSingleDigit(tomorrowRedYearValue);
        // Reduced in three steps: year with biorhythm, then plus month, then plus day. For example,
        // a reduced year of 4 and month 3 give 7 to reduce, and that result plus day 28 is reduced
        // again.
        tomorrowPersonal = AppUtils.reduceToSingleDigit(AppUtils.reduceToSingleDigit(tomorrowRedYearValue + tomorrowMonth) + tomorrowDayOfMonth);
        // Tomorrow's helper receives its personal number and its own day of month.
        tomorrowCycles.setPersonalNum(tomorrowPersonal);
        tomorrowCycles.setCurrentDay(tomorrowDay);

        //calculate day after tomorrow personal values
        tomorrowCalendar.add(Calendar.DAY_OF_YEAR, 1);
        // The same calendar is advanced one more day, and the variables are reused for the day
        // after tomorrow.
        tomorrowYear = tomorrowCalendar.get(Calendar.YEAR);
        tomorrowMonth = tomorrowCalendar.get(Calendar.MONTH) + 1;
        tomorrowDayOfMonth = tomorrowCalendar.get(Calendar.DAY_OF_MONTH);
        dayAfterTomorrowNumber = AppUtils.calculateDayOfWeekCode(tomorrowDayOfMonth , tomorrowMonth-1, tomorrowYear); //calendar months are counted from 0
        dayAfterTomorrowDay = tomorrowCalendar.get(Calendar.DAY_OF_MONTH);
        dayAfterTomorrowWeekday = tomorrowCalendar.get(Calendar.DAY_OF_WEEK);
        dayAfterTomorrowName = tomorrowCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());

        // Reset before summing, since the variable still holds tomorrow's reduced value.
        tomorrowRedYearValue = 0;
        while (tomorrowYear > 0) {
            int digit = tomorrowYear % 10;
            tomorrowRedYearValue += digit;
            tomorrowYear /= 10;
        }
        tomorrowRedYearValue += tomorrowYear;
        tomorrowRedYearValue += biorhythm;
        tomorrowRedYearValue = AppUtils.reduceToSingleDigit(tomorrowRedYearValue);
        // Same three-step reduction as tomorrow: year with biorhythm, then plus month, then plus
        // day.
        dayAfterTomorrowPersonal = AppUtils.reduceToSingleDigit(AppUtils.reduceToSingleDigit(tomorrowRedYearValue + tomorrowMonth) + tomorrowDayOfMonth);
        dayAfterTomorrowCycles.setPersonalNum(dayAfterTomorrowPersonal);
        dayAfterTomorrowCycles.setCurrentDay(dayAfterTomorrowDay);
    }

    /**
     * Like every getter here, returns the value from the most recent calculate call.
     */
    public int getWeekday() {
        return weekday;
    }


    public int getTomorrowWeekday() {
        return tomorrowWeekday;
    }

    public int getDayAfterTomorrowWeekday() {
        return dayAfterTomorrowWeekday;
    }

    public int getMonthIndex() {
        return monthIndex;
    }


    public int getNextMonthIndex() {
        return nextMonthIndex;
    }


    public int getMonthAfterNextIndex() {
        return monthAfterNextIndex;
    }


    public int getYear() {
        return year;
    }

    public int getNextYear() {
        return nextYear;
    }

    public int getYearAfterNext() {
        return yearAfterNext;
    }


    public int getTodayNumber() {
        return todayNumber;
    }


    public int getTomorrowNumber() {
        return tomorrowNumber;
    }

    public int getDayAfterTomorrowNumber() {
        return dayAfterTomorrowNumber;
    }

    /**
     * Returns the same helper instance on every call, so callers holding it see the numbers
     * written by later calculate calls.
     */
    public CyclesHelper getTodayCycles() {
        return todayCycles;
    }

    public CyclesHelper getTomorrowCycles() {
        return tomorrowCycles;
    }

    public CyclesHelper getDayAfterTomorrowCycles() {
        return dayAfterTomorrowCycles;
    }
    public CyclesHelper getMonthCycles() {
        return monthCycles;
    }
    public CyclesHelper getNextMonthCycles() {
        return nextMonthCycles;
    }
    public CyclesHelper getMonthAfterNextCycles() {
        return monthAfterNextCycles;
    }






    public int getTodayPersonal() {
        return todayPersonal;
    }


    public int getTomorrowPersonal() {
        return tomorrowPersonal;
    }


    public int getDayAfterTomorrowPersonal() {
        return dayAfterTomorrowPersonal;
    }


    public int getMonthPersonal() {
        return monthPersonal;
    }


    public int getNextMonthPersonal() {
        return nextMonthPersonal;
    }


    public int getMonthAfterNextPersonal() {
        return monthAfterNextPersonal;
    }


    public int getYearPersonal() {
        return yearPersonal;
    }


}
