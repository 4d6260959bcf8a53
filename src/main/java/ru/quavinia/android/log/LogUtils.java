package ru.quavinia.android.log;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

/** Non-fatal errors go to the crash reporter. */
public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void logException(Throwable throwable) {
        Crashlytics.logException(throwable);
    }

    public static void logExceptionWithValue(Exception e, String key, long value) {
        Crashlytics.setString(key, String.valueOf(value));
        Crashlytics.logException(e);
    }

    /** Writes the error to the log and sends it to Crashlytics as a non-fatal exception. */
    public static void logError(Throwable error) {
        Log.e(TAG, String.valueOf(error.getMessage()), error);
        Crashlytics.logException(error);
    }

    /** Like {@link #logError(Throwable)}, with a key and value that tell where it happened. */
    public static void reportError(Throwable error, String key, String value) {
        Crashlytics.setString(key, value);
        logError(error);
    }
}
