package ru.quavinia.android.vo;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A time as the server writes it ("yyyy-MM-dd HH:mm:ss", UTC); toString gives that form.
 */
public class ServerTime {

    /**
     * Shared by all threads, so parsing and formatting are synchronized.
     */
    public static final DateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US) {
        {
            setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }

        @Override
        public synchronized Date parse(String text, ParsePosition pos) {
            return super.parse(text, pos);
        }
    };

    private final Date date;

    public ServerTime(Date date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return FORMAT.format(date);
    }
}
