// Stand-in for swipe-maker's AbsCoordinatorLayout (com.xenione.libs.swipemaker), which no registry here serves.
// Holds a SwipeLayout (and views behind it); a subclass places them in b() and follows the swipe in a().
// Letter names (a, b) are the ones the app overrides.
package com.xenione.libs.swipemaker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class AbsCoordinatorLayout extends FrameLayout implements SwipeLayout.OnTranslateChangeListener {

    public AbsCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** doInitialViewsLocation: runs after each layout that changed the size, when the children have their sizes. */
    public abstract void b();

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            b();
            for (int n = 0; n < getChildCount(); n++) {
                if (getChildAt(n) instanceof SwipeLayout) {
                    ((SwipeLayout) getChildAt(n)).setOnTranslateChangeListener(this);
                }
            }
        }
    }
}
