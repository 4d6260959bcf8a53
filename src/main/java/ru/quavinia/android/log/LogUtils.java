package ru.quavinia.android.log;

import com.crashlytics.android.Crashlytics;

/** Non-fatal errors go to the crash reporter. */
public class LogUtils {

    public static void logException(Throwable throwable) {
        Crashlytics.logException(throwable);
    }

    public static void logExceptionWithValue(Exception e, String key, long value) {
        Crashlytics.setString(key, String.valueOf(value));
        Crashlytics.logException(e);
    }
}
