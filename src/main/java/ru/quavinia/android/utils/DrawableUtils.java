/*
 * Small factories for drawables: a horizontal divider inset by the activity's horizontal margin, a
 * circular bitmap drawable, and a bitmap drawable with a corner radius taken from a dimension
 * resource.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import ru.damochka.android.R;

public class DrawableUtils {
    public static Drawable createDividerDrawable(Context context) {
        // The same pixel inset is applied on the left and right and none on the top or bottom, so
        // the platform divider stops short of both edges by the activity margin.
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        return new InsetDrawable(
                ContextCompat.getDrawable(
                        context,
                        android.R.drawable.divider_horizontal_bright
                ),
                padding, 0,
                padding, 0
        );
    }

    public static Drawable createRoundedDrawable(Resources resources, Bitmap bitmap) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
        // Circular mode makes the bitmap draw as a circle, so no corner radius is set here.
        drawable.setCircular(true);
        return drawable;
    }

    /**
     * radiusResId is a dimension resource id, not a pixel value. getDimension resolves it to pixels
     * for the corner radius.
     */
    public static Drawable createRoundedDrawableWithRadius(Resources resources, Bitmap bitmap, int radiusResId) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
        drawable.setCornerRadius(resources.getDimension(radiusResId));
        return drawable;
    }
}
