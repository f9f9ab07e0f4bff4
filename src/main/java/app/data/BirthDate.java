/*
 * Holds a date of birth as three mutable ints with no range checks; month keeps the pickers'
 * zero-based count, so 0 is January and 11 is December.
 */
package app.data;

/**
 * A date of birth as the date pickers give it: day of month, month 0-11 and year.
 */
public class BirthDate {

    private int day;
    private int month;
    private int year;

    /**
     * Leaves all three fields at 0 until the setters are called.
     */
    public BirthDate() {
    }

    public BirthDate(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
