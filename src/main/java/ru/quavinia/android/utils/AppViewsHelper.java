package ru.quavinia.android.utils;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

/**
 * Helpers for views: one click at a time, hiding the keyboard.
 */
public class AppViewsHelper {

    private static final long CLICK_INTERVAL = 500L;

    private static long lastClickTime;

    /** Nothing to set up: the keyboard is reached through the view's context. */
    public static void init(Context applicationContext) {
    }

    /**
     * Runs the action unless another one ran less than half a second ago (a double tap).
     */
    public static void runOnClick(Runnable action) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        action.run();
    }

    /**
     * Hides the soft keyboard shown for the view's window, then runs onHidden (may be null).
     */
    public static void hideKeyboard(View view, Runnable onHidden) {
        AndroidUtils.hideKeyboard(view);
        if (onHidden != null) {
            onHidden.run();
        }
    }
}
