package ru.quavinia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public final class GlideHelper {

    private GlideHelper() {
    }

    /** False for a context whose activity is finishing or destroyed, where Glide can't load. */
    public static boolean isContextValid(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }
}
