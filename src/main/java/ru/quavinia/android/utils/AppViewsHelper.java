package ru.quavinia.android.utils;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Helpers for views: one click at a time, hiding the keyboard.
 */
public class AppViewsHelper {

    private static final long CLICK_INTERVAL = 500L;

    private static Context context;

    private static long lastClickTime;

    public static void init(Context applicationContext) {
        context = applicationContext;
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
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (onHidden != null) {
            onHidden.run();
        }
    }
}
