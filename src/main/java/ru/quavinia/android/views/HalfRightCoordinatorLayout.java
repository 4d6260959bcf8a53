/*
 * A swipe layout that anchors its foreground view using the background view's width. As the swipe
 * progresses, the foreground's background colour blends from the selected-card colour to white.
 * doInitialViewsLocation looks up both views and creates a 1000 ms colour animator.
 * onTranslateChange then seeks that animator to the swipe position instead of running it.
 */
package ru.quavinia.android.views;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.xenione.libs.swipemaker.AbsCoordinatorLayout;
import com.xenione.libs.swipemaker.SwipeLayout;

import ru.damochka.android.R;

public class HalfRightCoordinatorLayout extends AbsCoordinatorLayout {
    SwipeLayout foregroundView;
    View backgroundView;
    ValueAnimator colorAnimator;

    public HalfRightCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onTranslateChange(float xSwipe, int index, float relative) {
        // Seeks the colour animation by swipe amount over its 1000 ms duration, e.g. 0.25 gives
        // 250 ms. colorAnimator only exists after doInitialViewsLocation() has run.
        colorAnimator.setCurrentPlayTime((long) (xSwipe * 1000f));
    }

    @Override
    public void doInitialViewsLocation() {
        foregroundView = findViewById(R.id.foregroundView);
        backgroundView = findViewById(R.id.backgroundView);
        foregroundView.anchor(-backgroundView.getWidth(), 0);

        colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), ContextCompat.getColor(getContext(), R.color.bg_selected_card),
                ContextCompat.getColor(getContext(), android.R.color.white));
        // Each animated value is written straight to the foreground view, so seeking the animator
        // changes the colour at once.
        colorAnimator.addUpdateListener(animation -> {
            int color = (int) animation.getAnimatedValue();
            foregroundView.setBackgroundColor(color);
        });
        colorAnimator.setDuration(1000);
    }
}
