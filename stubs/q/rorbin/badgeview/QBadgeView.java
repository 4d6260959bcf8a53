// Stand-in for the badge library's QBadgeView (q.rorbin.badgeview), which no registry here serves.
// Draws a dot or a short text in a rounded background over the bound target view (in its overlay).
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

public class QBadgeView implements Badge {

    /** The text's paint (a subclass may change its typeface). */
    protected final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final DisplayMetrics metrics;
    private View target;
    private String text;
    private int gravity = Gravity.END | Gravity.TOP;
    private float offsetX;
    private float offsetY;
    private float padding;

    private final Drawable overlay = new Drawable() {
        @Override
        public void draw(Canvas canvas) {
            drawBadge(canvas, getBounds().width(), getBounds().height());
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    };

    private final View.OnLayoutChangeListener resize =
            (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> overlay.setBounds(0, 0, right - left, bottom - top);

    public QBadgeView(Context context) {
        metrics = context.getResources().getDisplayMetrics();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, metrics));
        backgroundPaint.setColor(0xFFE84E40);
        padding = dp(5);
        offsetX = offsetY = dp(1);
        setShowShadow(true);
    }

    /** The badge is drawn over this view. */
    public Badge bindTarget(View targetView) {
        if (target != null) {
            target.getOverlay().remove(overlay);
            target.removeOnLayoutChangeListener(resize);
        }
        target = targetView;
        overlay.setBounds(0, 0, targetView.getWidth(), targetView.getHeight());
        targetView.getOverlay().add(overlay);
        targetView.addOnLayoutChangeListener(resize);
        return this;
    }

    @Override
    public Badge setBadgeText(String text) {
        this.text = text;
        return refresh();
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        return refresh();
    }

    @Override
    public void hide(boolean animate) {
        // The animate flag is ignored: the badge disappears at once. The library instead plays a
        // dismiss animation when the flag is true.
        setBadgeText(null);
    }

    public Badge setShowShadow(boolean showShadow) {
        if (showShadow) {
            backgroundPaint.setShadowLayer(dp(1), 0, dp(1), 0x55000000);
        } else {
            backgroundPaint.clearShadowLayer();
        }
        return refresh();
    }

    public Badge setBadgePadding(float padding, boolean isDpValue) {
        this.padding = isDpValue ? dp(padding) : padding;
        return refresh();
    }

    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        textPaint.setTextSize(isSpValue ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, metrics) : size);
        return refresh();
    }

    /** Distance from the edges that the gravity names. */
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? dp(offsetX) : offsetX;
        this.offsetY = isDpValue ? dp(offsetY) : offsetY;
        return refresh();
    }

    /**
     * Off, the library shortens numbers over 99. Only numbers differ, and texts are
     * all that is set here, so there is nothing to change.
     */
    public Badge setExactMode(boolean isExact) {
        return this;
    }

    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        return refresh();
    }

    private Badge refresh() {
        overlay.invalidateSelf();
        if (target != null) {
            target.invalidate();
        }
        return this;
    }

    private float dp(float value) {
        return value * metrics.density;
    }

    private void drawBadge(Canvas canvas, int width, int height) {
        if (text == null) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float badgeHeight = text.isEmpty() ? 2 * padding : fm.descent - fm.ascent + padding;
        float badgeWidth = text.isEmpty() ? badgeHeight : Math.max(badgeHeight, textPaint.measureText(text) + 2 * padding);
        int g = Gravity.getAbsoluteGravity(gravity, target == null ? View.LAYOUT_DIRECTION_LTR : target.getLayoutDirection());
        float left;
        switch (g & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT: left = offsetX; break;
            case Gravity.CENTER_HORIZONTAL: left = (width - badgeWidth) / 2 + offsetX; break;
            default: left = width - offsetX - badgeWidth;
        }
        float top;
        switch (g & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.BOTTOM: top = height - offsetY - badgeHeight; break;
            case Gravity.CENTER_VERTICAL: top = (height - badgeHeight) / 2 + offsetY; break;
            default: top = offsetY;
        }
        rect.set(left, top, left + badgeWidth, top + badgeHeight);
        canvas.drawRoundRect(rect, badgeHeight / 2, badgeHeight / 2, backgroundPaint);
        if (!text.isEmpty()) {
            canvas.drawText(text, rect.centerX(), rect.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }
}
