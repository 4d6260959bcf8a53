/*
 * Writes developer log lines to the device log. Every overload ends in one call that takes a
 * priority, a tag and a message, using the class tag at INFO for plain lines and at WARN for
 * reported ones.
 */
package ru.quavinia.android.utils;

import android.util.Log;

import java.util.Map;

/**
 * Log lines meant for the developers; they go to the device log.
 */
public class ServerLogger {

    private static final String TAG = "ServerLogger";

    public static void log(int priority, String tag, String message) {
        // String.valueOf turns a null message into the text "null" before Log.println gets it.
        Log.println(priority, tag, String.valueOf(message));
    }

    public static void log(String message) {
        log(Log.INFO, TAG, message);
    }

    public static void report(String message) {
        log(Log.WARN, TAG, message);
    }

    public static void logWithParams(int priority, String tag, String message, Map<String, String> params) {
        // The parameters appear as the map's own text, e.g. "message {id=5}".
        log(priority, tag, message + " " + params);
    }
}
