package ru.quavinia.android.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

public class NotificationHelper {

    /**
     * Removes the app's notifications from the status bar.
     */
    public static void clearNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    /**
     * A positive typing state shows the typing view; 0 (stopped) or -1 (unknown) hides it.
     */
    public static void showTypingState(Context context, View typingView, int state) {
        typingView.setVisibility(state > 0 ? View.VISIBLE : View.GONE);
    }
}
