package ru.quavinia.android.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.util.Date;

import ru.quavinia.android.vo.ServerTime;

public class TimeUtils {

    /** Splits a number of seconds into whole hours, minutes (0-59) and seconds (0-59). */
    public static TimeAgoInfo toTimeInfo(int seconds) {
        return new TimeAgoInfo(seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static class TimeAgoInfo {
        private final int hours;
        private final int minutes;
        private final int seconds;

        TimeAgoInfo(int hours, int minutes, int seconds) {
            this.hours = hours;
            this.minutes = minutes;
            this.seconds = seconds;
        }

        public int getHours() {
            return hours;
        }

        public int getMinutes() {
            return minutes;
        }

        public int getSeconds() {
            return seconds;
        }
    }

    /** The time of a server date "yyyy-MM-dd HH:mm:ss" (UTC) in milliseconds; 0 when it can't be read. */
    public static long parseTime(String serverTime) {
        try {
            return ServerTime.FORMAT.parse(serverTime).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** How long ago a user was last online, e.g. "3 hours ago", or the date for older times. */
    public static String formatLastSeen(Context context, Date date) {
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }
}
