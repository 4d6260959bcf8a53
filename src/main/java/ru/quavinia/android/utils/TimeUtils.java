package ru.quavinia.android.utils;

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
}
