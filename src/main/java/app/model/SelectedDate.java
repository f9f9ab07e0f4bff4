/*
 * Immutable value for one calendar day. The constructor stores the three numbers as given and
 * checks no range, so an impossible day such as 31 in month 1 is kept unchanged.
 */
package app.model;

/**
 * A day picked in the calendar: day of month, month 0-11 (as Calendar.MONTH) and year.
 */
public class SelectedDate {
    private final int year;
    private final int month;
    private final int day;

    public SelectedDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
