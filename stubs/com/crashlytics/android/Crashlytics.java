// Stand-in for Fabric Crashlytics (com.crashlytics.android.Crashlytics), which no registry here serves.
// No crash-report backend: logs, keys and non-fatal exceptions go to the device log.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag == null ? TAG : tag, String.valueOf(msg));
    }

    /** Logs a message without a priority (debug level). */
    public static void log(String msg) {
        log(Log.DEBUG, TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal exception", throwable);
    }

    public static void setString(String key, String value) {
        Log.d(TAG, "key " + key + " = " + value);
    }

    /** Sets the user identifier attached to reports. */
    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "user identifier = " + identifier);
    }
}
