/*
 * Room type converters that map a Date to its epoch milliseconds and back, so nullable date
 * columns stay null because null passes through both ways.
 */
package ru.quavinia.android.database;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Stores a Date as its millisecond timestamp.
 */
public class DateConverter {

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public static Date timestampToDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }
}
