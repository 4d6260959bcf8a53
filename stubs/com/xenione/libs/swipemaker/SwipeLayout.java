// Stand-in for swipe-maker's SwipeLayout (com.xenione.libs.swipemaker), which no registry here serves.
// A layout the user drags sideways between anchor positions; on release it settles on the nearest one.
package com.xenione.libs.swipemaker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public interface OnTranslateChangeListener {
        /**
         * Global is the position from the first anchor (0) to the last (1), index the
         * anchor segment the position is in, relative the position within that segment.
         */
        void onTranslateChange(float global, int index, float relative);
    }

    private final int touchSlop;
    private int[] anchors = {0};
    private OnTranslateChangeListener listener;
    private float downX;
    private float downY;
    private float downTranslation;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The horizontal positions (px) the layout may rest at, from first to last. */
    public void anchor(int... anchors) {
        this.anchors = anchors.clone();
        setTranslationX(clamp(getTranslationX()));
    }

    public void setOnTranslateChangeListener(OnTranslateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startDrag(event);
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && checkDrag(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            startDrag(event);
        } else if (action == MotionEvent.ACTION_MOVE && !dragging && checkDrag(event)) {
            // the press the layout itself may have started becomes a drag
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!dragging) {
            super.onTouchEvent(event);
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            moveTo(clamp(downTranslation + event.getRawX() - downX));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            settle();
        }
        return true;
    }

    /** Whether the finger has moved far enough sideways to drag the layout. */
    private boolean checkDrag(MotionEvent event) {
        float dx = Math.abs(event.getRawX() - downX);
        if (!dragging && dx > touchSlop && dx > Math.abs(event.getRawY() - downY)) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    private void startDrag(MotionEvent event) {
        animate().cancel();
        downX = event.getRawX();
        downY = event.getRawY();
        downTranslation = getTranslationX();
        dragging = false;
    }

    private void settle() {
        float x = getTranslationX();
        int nearest = anchors[0];
        for (int anchor : anchors) {
            if (Math.abs(anchor - x) < Math.abs(nearest - x)) {
                nearest = anchor;
            }
        }
        animate().translationX(nearest).setDuration(200)
                .setUpdateListener(animation -> notifyTranslation()).start();
    }

    private void moveTo(float x) {
        setTranslationX(x);
        notifyTranslation();
    }

    private float clamp(float x) {
        int first = anchors[0];
        int last = anchors[anchors.length - 1];
        return Math.max(Math.min(first, last), Math.min(Math.max(first, last), x));
    }

    private void notifyTranslation() {
        if (listener == null) {
            return;
        }
        float x = getTranslationX();
        int first = anchors[0];
        int last = anchors[anchors.length - 1];
        float global = first == last ? 0f : (x - first) / (last - first);
        int index = 0;
        float relative = 0f;
        for (int s = 0; s + 1 < anchors.length; s++) {
            int from = anchors[s];
            int to = anchors[s + 1];
            if (from != to && (x - from) * (x - to) <= 0) {
                index = s;
                relative = (x - from) / (to - from);
                break;
            }
        }
        listener.onTranslateChange(global, index, relative);
    }
}
