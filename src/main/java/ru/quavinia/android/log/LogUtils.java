/*
 * Thin wrappers over Crashlytics that record caught throwables as non-fatal reports. Every
 * overload ends in Crashlytics.logException, and the keyed ones first set a custom string key.
 */
package ru.quavinia.android.log;

import com.crashlytics.android.Crashlytics;

/**
 * Reports caught exceptions (non-fatal) with an optional key and value.
 */
public class LogUtils {

    public static void logException(Throwable throwable) {
        Crashlytics.logException(throwable);
    }

    public static void logException(Throwable throwable, String key, String value) {
        // The key is set before logging so it rides on this report; Crashlytics keeps it
        // afterwards, so later reports carry it until it is overwritten.
        Crashlytics.setString(key, value);
        Crashlytics.logException(throwable);
    }

    /**
     * The long becomes text with String.valueOf, so 42 is stored as 42.
     */
    public static void logExceptionWithValue(Throwable throwable, String key, long value) {
        logException(throwable, key, String.valueOf(value));
    }

    public static void logError(Throwable throwable) {
        logException(throwable);
    }

    public static void reportError(Throwable throwable, String key, String value) {
        logException(throwable, key, value);
    }

    public static void log(Throwable throwable) {
        logException(throwable);
    }
}
