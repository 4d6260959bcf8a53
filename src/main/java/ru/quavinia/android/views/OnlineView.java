/*
 * A TimeView that shows a user's presence. Text set on it is read as a time: a bold online label
 * is shown when the online flag is set, otherwise a last-seen phrase built from the sex code and
 * the relative time. Times older than two years, unreadable input and null clear the text and hide
 * the view. Colour changes are remembered so that non-online states go back to the caller's colour
 * after the online colour has been applied.
 */
package ru.quavinia.android.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import ru.damochka.android.R;
import ru.quavinia.android.R.styleable;
import ru.quavinia.android.utils.PluralHelper;

public class OnlineView extends TimeView {

    // No initializers for online and sex: they would run after the super constructor's
    // initAttributes and undo the XML values.
    private boolean online;
    private String sex;
    /**
     * Colour for the non-online states; each setTextColor call replaces it.
     */
    private int textColor = getResources().getColor(R.color.list_user_info);

    public OnlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called from the TimeView constructor. A nonzero sex attribute maps to "g", and zero or
     * absent maps to "b". Format 1 makes the last-seen phrase use relative text.
     */
    @Override
    protected final void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, styleable.OnlineView);
        if (a.hasValue(styleable.OnlineView_online)) {
            this.online = a.getBoolean(styleable.OnlineView_online, false);
        }
        if (a.hasValue(styleable.OnlineView_sex) && a.getInt(styleable.OnlineView_sex, 0) != 0) {
            this.sex = "g";
        } else {
            this.sex = "b";
        }
        this.format = 1;
        a.recycle();
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }


    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Resets to normal first so that an earlier online state does not leave the text bold.
        setTypeface(null, Typeface.NORMAL);
        // Keeps the raw value so that getText returns it rather than the displayed phrase.
        time = text;
        if (text != null) {
            // Format 4 turns either input form into epoch milliseconds, e.g. "1700000000" seconds
            // becomes "1700000000000". An empty result means the input could not be read.
            String millisText = formatTimeAs(text, 4).toString();
            if (TextUtils.isEmpty(millisText)) {
                super.setText("", type);
                return;
            }
            long millis = Long.valueOf(millisText);
            Date d = new Date();
            // Only times within the last two years are shown.
            long twoYearsAgo = d.getTime() - 86400L * 365 * 2 * 1000;
            if (millis >= twoYearsAgo) {
                if (online) {
                    super.setTextColor(getResources().getColor(R.color.online));
                    super.setText(getResources().getString(R.string.online_view_online), type);
                    setTypeface(null, Typeface.BOLD);
                } else {
                    super.setTextColor(textColor);
                    // A null sex falls back to "b". PluralHelper receives the last-seen string
                    // resource, the sex code and the relative time.
                    super.setText(PluralHelper.format(getResources().getString(R.string.online_view_last_seen), new String[]{sex == null ? "b" : sex, formatTime(text).toString()}), type);
                }
                setVisibility(View.VISIBLE);
                return;
            }
        }
        // Reached for null text and for times older than two years.
        super.setTextColor(textColor);
        super.setText("", type);
        setVisibility(View.GONE);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        textColor = color;
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        // Stores only the colour for the current drawable state, not the whole list.
        textColor = getCurrentTextColor();
    }

}
