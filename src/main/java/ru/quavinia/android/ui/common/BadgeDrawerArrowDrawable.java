/*
 * Draws the toolbar's arrow through DrawerArrowDrawable, then, while the badge is enabled, a
 * filled circle at the top right of the bounds in the badge paint's colour. The colour is red
 * until setBadgeColor changes it, and both setters invalidate so the next draw picks up the
 * change.
 */
package ru.quavinia.android.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

/**
 * The toolbar's up arrow with a dot in its top corner while the badge is enabled.
 */
public class BadgeDrawerArrowDrawable extends DrawerArrowDrawable {

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean badgeEnabled;

    public BadgeDrawerArrowDrawable(Context context) {
        super(context);
        badgePaint.setColor(0xFFFF0000);
    }

    public void setBadgeColor(@ColorInt int color) {
        badgePaint.setColor(color);
        invalidateSelf();
    }

    public void setBadgeEnabled(boolean enabled) {
        // Invalidates only when the flag actually changes, so repeated calls with the same value
        // cause no redraw.
        if (badgeEnabled != enabled) {
            badgeEnabled = enabled;
            invalidateSelf();
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);
        if (!badgeEnabled) return;
        Rect bounds = getBounds();
        // The radius is 15% of the width, so the circle touches the top and right edges. For a 48
        // px wide bounds the radius is 7.2 and the centre is 7.2 px in from the right and down
        // from the top.
        float radius = bounds.width() * 0.15f;
        canvas.drawCircle(bounds.right - radius, bounds.top + radius, radius, badgePaint);
    }
}
