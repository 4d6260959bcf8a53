package ru.quavinia.android.vo;

import java.util.Locale;

/**
 * A day of the calendar (month 1-12); toString gives the server's form "yyyy-MM-dd".
 */
public class CalendarDate {

    private final int year;

    private final int month;

    private final int day;

    public CalendarDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }
}
