package ru.quavinia.android.ui.common;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

import ru.quavinia.android.utils.DrawableUtils;

/**
 * List divider inset from both sides by the screen's horizontal margin.
 */
public class PaddingDividerItemDecorator extends DividerItemDecoration {

    public PaddingDividerItemDecorator(Context context, int orientation) {
        super(context, orientation);
        setDrawable(DrawableUtils.createDividerDrawable(context));
    }
}
