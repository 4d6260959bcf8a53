// Stand-in for swipe-maker's AbsCoordinatorLayout (com.xenione.libs.swipemaker), which no registry here serves.
// Holds a SwipeLayout (and views behind it); a subclass places them in doInitialViewsLocation() and follows the swipe in onTranslateChange().
package com.xenione.libs.swipemaker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class AbsCoordinatorLayout extends FrameLayout implements SwipeLayout.OnTranslateChangeListener {

    public AbsCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Runs after each layout that changed the size, when the children have their sizes. */
    public abstract void doInitialViewsLocation();

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            doInitialViewsLocation();
            for (int n = 0; n < getChildCount(); n++) {
                if (getChildAt(n) instanceof SwipeLayout) {
                    ((SwipeLayout) getChildAt(n)).setOnTranslateChangeListener(this);
                }
            }
        }
    }
}
