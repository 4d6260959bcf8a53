package ru.quavinia.android.widget;

import android.content.Context;
import android.graphics.Typeface;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * The app's badge: the badge library's view with a settable text typeface.
 */
public class BadgeView extends QBadgeView {

    public BadgeView(Context context) {
        super(context);
    }

    public Badge setTextTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        return this;
    }
}
