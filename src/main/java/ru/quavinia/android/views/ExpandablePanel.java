package ru.quavinia.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import ru.quavinia.android.R;

/**
 * LinearLayout that animates its content child between collapsedHeight and the content's measured
 * full height when the handle child is clicked. Both children are required and found by the ids in
 * the handle and content attributes.
 */
public class ExpandablePanel extends LinearLayout {
    // The handle and content views.
    private View handleView;
    private View contentView;
    // The id for the handle and content.
    private final int handleId;
    private final int contentId;

    // Expanded or not?
    private boolean expanded = false;
    // Collapsed height value.
    private int collapsedHeight = 0;
    // Measured content height.
    private int contentHeight = 0;
    // Animation duration for expanding/collapsing the panel.
    private int animationDuration = 0;
    // Event listener to fire when panel is expanded or collapsed.
    private OnExpandListener expandListener = new DefaultOnExpandListener();

    /**
     * Main-thread handler that starts the animation after the click callback has returned.
     */
    private Handler handler;


    public ExpandablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        // collapsedHeightPx defaults to 0 and animationDuration to 500 ms. A missing handle or
        // content id fails inflation.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandablePanel, 0, 0);

        // Get the collapsed height value.
        collapsedHeight = (int) a.getDimension(R.styleable.ExpandablePanel_collapsedHeightPx, 0);
        // Get the animation duration.
        animationDuration = a.getInteger(R.styleable.ExpandablePanel_animationDuration, 500);
        // Get the id for the handle view.
        handleId = a.getResourceId(R.styleable.ExpandablePanel_handle, 0);
        if (handleId == 0) {
            throw new IllegalArgumentException("The handle attribute is required and must refer to a valid child.");
        }
        // Get the id for the content view.
        contentId = a.getResourceId(R.styleable.ExpandablePanel_content, 0);
        if (contentId == 0) {
            throw new IllegalArgumentException("The content attribute is required and must refer to a valid child.");
        }

        a.recycle();

        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Find the handle and content views.
        handleView = findViewById(handleId);
        // The ids must resolve to descendants by the end of inflation, or inflation throws here.
        if (handleView == null) {
            throw new IllegalArgumentException("The handle attribute is must refer to an existing child.");
        }
        contentView = findViewById(contentId);
        if (contentView == null) {
            throw new IllegalArgumentException("The content attribute must refer to an existing child.");
        }

        // Need to set content to collapsed height initially for first the call to onMeasure, which will record the normal (expanded) height.
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        lp.height = collapsedHeight;
        contentView.setLayoutParams(lp);

        // Listen for a click on the handleView and toggle the panel when received.
        handleView.setOnClickListener(new PanelToggler());
    }

    /**
     * Runs on every measure pass, so contentHeight follows changes in the content. The handle is
     * hidden when the content is shorter than the collapsed height, e.g. content 80 with a
     * collapsed height of 100.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content is measured without the parent's height constraint.

        // Measure the content height and record it.
        contentView.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        contentHeight = contentView.getMeasuredHeight();
        // If the content height is less than the collapsed height, make the handle not visible.
        handleView.setVisibility(contentHeight < collapsedHeight ? View.GONE : View.VISIBLE);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Takes effect on the next toggle.
     */
    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    /**
     * The current layout height is not updated; the new value is used from the next toggle.
     */
    public void setCollapsedHeight(int collapsedHeight) {
        this.collapsedHeight = collapsedHeight;
    }

    /**
     * Replaces the default no-op listener. A null listener would make the next click throw.
     */
    public void setOnExpandListener(OnExpandListener onExpandListener) {
        this.expandListener = onExpandListener;
    }

    /**
     * This is a private event listener attached to the handle view. The event listener is responsible for starting the expand/collapse animations and firing the appropriate events.
     */
    private class PanelToggler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The listener fires before the animation starts, and before expanded is flipped.
            Animation a = null;
            if (expanded) {
                a = new ExpandAnimation(contentHeight, collapsedHeight);
                expandListener.onCollapse(handleView, contentView);
            } else {
                a = new ExpandAnimation(collapsedHeight, contentHeight);
                expandListener.onExpand(handleView, contentView);
            }
            a.setDuration(animationDuration);
            final Animation finalA = a;

            // Posted rather than started inline. clearAnimation drops any running animation, so
            // the new one begins at its own start height.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    contentView.clearAnimation();
                    contentView.startAnimation(finalA);
                }
            });

            // The flag flips on click, not when the animation ends. A click during an animation
            // therefore starts the opposite animation from its fixed start height.
            expanded = !expanded;
        }

    }

    /**
     * Interpolates the content's layout height, e.g. from 100 to 400 at interpolatedTime 0.5 sets
     * 250.
     */
    private class ExpandAnimation extends Animation {
        private final int startHeight;
        private final int heightDelta;

        public ExpandAnimation(int startHeight, int endHeight) {
            this.startHeight = startHeight;
            heightDelta = endHeight - startHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            lp.height = (int) (startHeight + heightDelta * interpolatedTime);
            contentView.setLayoutParams(lp);
        }

        /**
         * Tells the framework that the view's bounds change on every frame.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    public interface OnExpandListener {

        /**
         * An event listener to be fired with the panel is expanded.
         *
         * @param handle  The handle view that was clicked.
         * @param content The content view that was expanded.
         */
        public abstract void onExpand(View handle, View content);

        /**
         * An event listener to be fired with the panel is collapsed.
         *
         * @param handle  The handle view that was clicked.
         * @param content The content view that was collapsed.
         */
        public abstract void onCollapse(View handle, View content);

    }

    /**
     * A class that implements the OnExpandListener and just does nothing for the expand and collapse callbacks.
     */
    private static class DefaultOnExpandListener implements OnExpandListener {

        @Override
        public void onExpand(View handle, View content) {
        }

        @Override
        public void onCollapse(View handle, View content) {
        }

    }

}
