/*
 * Gives Html.fromHtml an empty wrapper drawable for each image at once, then loads the image with
 * Glide on the main thread. When it arrives, the wrapper takes the image's size and drawable, and
 * the text view re-sets its text to lay out again.
 */
package ru.quavinia.android.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Gives Html.fromHtml a drawable for each &lt;img&gt; at once and loads the picture into it with
 * Glide; when it arrives the drawable takes its size and the text view is laid out again.
 */
public class UrlImageGetter implements Html.ImageGetter {

    private final TextView view;
    private final Context context;

    public UrlImageGetter(TextView view, Context context) {
        this.view = view;
        // A null context falls back to the view's own.
        this.context = context != null ? context : view.getContext();
    }

    @Override
    public Drawable getDrawable(String source) {
        final UrlDrawable drawable = new UrlDrawable();
        // Glide's into must run on the main thread, but getDrawable runs on whatever thread called
        // fromHtml, hence the post. The application context keeps the load free of any activity's
        // lifecycle.
        new Handler(Looper.getMainLooper()).post(() -> Glide.with(context.getApplicationContext()).load(source)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        resource.setBounds(0, 0, resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                        // The wrapper starts with empty bounds, so the image takes no room until
                        // this copies its intrinsic size.
                        drawable.setBounds(resource.getBounds());
                        drawable.inner = resource;
                        // Setting the same text again makes the view lay out with the new bounds.
                        view.setText(view.getText());
                    }

                    // Nothing is cleared here, so the wrapper keeps its inner drawable.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                }));
        return drawable;
    }

    static class UrlDrawable extends android.graphics.drawable.Drawable {
        Drawable inner;

        @Override
        public void draw(@NonNull android.graphics.Canvas canvas) {
            if (inner != null) inner.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(@Nullable android.graphics.ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return android.graphics.PixelFormat.TRANSLUCENT;
        }
    }
}
