package ru.quavinia.android.utils;

import android.view.View;

public class AnimationUtil {

    private static final long DURATION = 300;

    /** Makes the view visible, fading it in from transparent unless it is shown already. */
    public static void fadeIn(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(DURATION);
    }

    /** Fades the view out and then removes it from the layout (GONE). */
    public static void fadeOut(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(DURATION).withEndAction(() -> {
            view.setVisibility(View.GONE);
            view.setAlpha(1f);
        });
    }
}
