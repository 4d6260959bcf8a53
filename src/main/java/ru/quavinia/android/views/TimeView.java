/*
 * A deprecated TextView that keeps a raw time value and displays it in one of four modes: a
 * relative phrase (now, minutes ago, today, yesterday, tomorrow or a dated form), a time of day, a
 * date, or epoch milliseconds. Input is either epoch seconds or a timestamp string read as Moscow
 * wall time. setTime stores the raw value and shows the formatted one; getText returns the raw
 * value, and getTime returns the displayed text.
 */
package ru.quavinia.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import ru.damochka.android.R;
import ru.quavinia.android.R.styleable;

@Deprecated
public class TimeView extends TextView {

    /**
     * Two-digit hour, unlike the H:mm of the dated forms: 9:05 shows here as 09:05.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    protected CharSequence time;
    // 1: relative text, 2: time of day, 3: date, 4: epoch milliseconds
    protected int format = 1;

    /**
     * initAttributes runs during construction, so a subclass override runs before that subclass's
     * own field initializers.
     */
    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Shifts a value by the device zone's raw offset minus Moscow's, with daylight saving ignored.
     * For example, a device at UTC+0 and Moscow at UTC+3 give -3 h, so a wall time parsed in the
     * device zone becomes the same wall time in Moscow.
     */
    private long toMoscowTime(long val) {
        return val + (Calendar.getInstance().getTimeZone().getRawOffset() - TimeZone.getTimeZone("Europe/Moscow").getRawOffset());
    }

    protected CharSequence formatTime(CharSequence time) {
        return formatTimeAs(time, format);
    }

    /**
     * Numeric input is read as epoch seconds. Other input must be in Timestamp.valueOf format and
     * is read as a Moscow wall time. Input that is neither, and null, returns an empty string.
     */
    protected CharSequence formatTimeAs(CharSequence input, int format) {
        // A null input throws on toString and the exception is caught. The empty string that
        // remains then fails both parses, so the method returns "".
        String inputText = "";
        try {
            inputText = input.toString();
        } catch (Exception e) {
        }
        CharSequence outputTime;
        Date d;
        try {
            // Epoch seconds, e.g. 1700000000 becomes 1,700,000,000,000 ms.
            long longTime = Long.valueOf(inputText);
            d = new Date(longTime * 1000L);
        } catch (NumberFormatException e) {
            try {
                // Timestamp.valueOf accepts yyyy-[m]m-[d]d hh:mm:ss[.f...]. Anything else throws
                // IllegalArgumentException, which is caught below.
                Timestamp ts = Timestamp.valueOf(inputText);
                long millis = toMoscowTime(ts.getTime());
                d = new Date(millis);
            } catch (Exception e1) {
                return "";
            }
        }
        // Any format other than 2, 3 or 4, including 0, takes the relative-phrase branch.
        switch (format) {
            case 4: {
                outputTime = String.valueOf(d.getTime());
                break;
            }
            case 2: {
                SimpleDateFormat fmt = new SimpleDateFormat("H:mm");
                outputTime = fmt.format(d);
                break;
            }
            case 3: {
                Date now = new Date();
                SimpleDateFormat fmt;
                // Dates in the current year leave out the year.
                if (d.getYear() == now.getYear()) {
                    fmt = new SimpleDateFormat("dd MMMM");
                } else {
                    fmt = new SimpleDateFormat("dd MMMM yyyy");
                }
                outputTime = fmt.format(d);
                break;
            }
            default: {
                // Fallback text that stays in place if a later step throws, because the catch
                // leaves it unchanged.
                outputTime = "никогда";
                try {
                    Date now = new Date();
                    if (DateUtils.isToday(d.getTime())) {
                        // Absolute difference in seconds, so future times today are handled like
                        // past ones. For example, 150 s before or after now gives delta 150 and
                        // mins 2.
                        int delta = Math.abs((int) ((now.getTime() - d.getTime()) / 1000));
                        // Under 20 s shows now. From 20 to 59 s the code falls through to the
                        // single-minute phrase below. An hour or more shows today at HH:mm.
                        if (delta < 20) {
                            outputTime = getContext().getString(R.string.now);
                            break;
                        } else if (delta >= 60) {
                            if (delta >= 60 * 60) {
                                outputTime = String.format("%s %s", getContext().getString(R.string.today_at), timeFormat.format(d));
                                break;
                            }
                            // Plural choice for 1 to 59 minutes. Exactly 1 takes the singular. 10
                            // to 20 and multiples of 10 take the many form. Other endings in 1
                            // (21, 31) take the singular, endings 2 to 4 (e.g. 23) take the few
                            // form, and the rest (5, 27) take the many form.
                            int mins = delta / 60;
                            if (mins == 1) {
                                outputTime = getContext().getString(R.string.minute_ago);
                                break;
                            } else if (mins > 9 && mins < 21) {
                                outputTime = String.format("%d %s", mins, getContext().getString(R.string.minutes_ago));
                                break;
                            } else if (mins % 10 == 0) {
                                outputTime = String.format("%d %s", mins, getContext().getString(R.string.minutes_ago));
                                break;
                            } else if (mins % 10 < 2) {
                                outputTime = String.format("%d %s", mins, getContext().getString(R.string.minute_ago));
                                break;
                            } else if (mins % 10 < 5) {
                                outputTime = String.format("%d %s", mins, getContext().getString(R.string.low_minutes_ago));
                                break;
                            } else {
                                outputTime = String.format("%d %s", mins, getContext().getString(R.string.minutes_ago));
                                break;
                            }
                        }
                        // Reached for 20 to 59 seconds.
                        outputTime = getContext().getString(R.string.minute_ago);
                        break;
                    } else if (d.getYear() == new Date(now.getTime() - DateUtils.DAY_IN_MILLIS).getYear() && d.getMonth() == new Date(now.getTime() - DateUtils.DAY_IN_MILLIS).getMonth() && d.getDate() == new Date(now.getTime() - DateUtils.DAY_IN_MILLIS).getDate()) {
                        outputTime = String.format("%s %s", getContext().getString(R.string.yesterday_at), timeFormat.format(d));
                        break;
                    } else if (d.getYear() == new Date(now.getTime() - DateUtils.DAY_IN_MILLIS * 2).getYear() && d.getMonth() == new Date(now.getTime() - DateUtils.DAY_IN_MILLIS * 2).getMonth() && d.getDate() == new Date(now.getTime() - DateUtils.DAY_IN_MILLIS * 2).getDate()) {
                        outputTime = String.format("%s %s", getContext().getString(R.string.the_day_before_yesterday_at), timeFormat.format(d));
                        break;
                    } else if (d.getYear() == new Date(now.getTime() + DateUtils.DAY_IN_MILLIS).getYear() && d.getMonth() == new Date(now.getTime() + DateUtils.DAY_IN_MILLIS).getMonth() && d.getDate() == new Date(now.getTime() + DateUtils.DAY_IN_MILLIS).getDate()) {
                        outputTime = String.format("%s %s", getContext().getString(R.string.tomorrow_at), timeFormat.format(d));
                        break;
                    } else if (d.getYear() == new Date(now.getTime() + DateUtils.DAY_IN_MILLIS * 2).getYear() && d.getMonth() == new Date(now.getTime() + DateUtils.DAY_IN_MILLIS * 2).getMonth() && d.getDate() == new Date(now.getTime() + DateUtils.DAY_IN_MILLIS * 2).getDate()) {
                        outputTime = String.format("%s %s", getContext().getString(R.string.the_day_before_tomorrow_at), timeFormat.format(d));
                        break;
                    }
                    // For any other day the result is day, month name, the at string and H:mm,
                    // plus the year when it is not the current year.
                    SimpleDateFormat fmt;
                    if (d.getYear() == now.getYear()) {
                        fmt = new SimpleDateFormat("dd MMMM '" + getContext().getString(R.string.at) + "' H:mm");
                    } else {
                        fmt = new SimpleDateFormat("dd MMMM yyyy '" + getContext().getString(R.string.at) + "' H:mm");
                    }
                    outputTime = fmt.format(d);
                    break;
                } catch (Exception e) {
                }
                break;
            }
        }
        return outputTime;
    }

    /**
     * A format greater than 0 stores the text set from XML as the raw time and reformats it.
     * Without the attribute, format stays 1, the XML text is shown unformatted and getText returns
     * null.
     */
    protected void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, styleable.TimeView);
        if (a.hasValue(styleable.TimeView_format)) {
            format = a.getInteger(styleable.TimeView_format, 0);
            if (format > 0) setTime(super.getText());
        }
        a.recycle();
    }

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    @Override
    public CharSequence getText() {
        return time;
    }


    /**
     * Returns the displayed, formatted text, while getText returns the raw value.
     */
    public CharSequence getTime() {
        return super.getText();
    }

    /**
     * Uses the current format. A later setFormat does not reformat the text until setTime is
     * called again.
     */
    public void setTime(CharSequence time) {
        this.time = time;
        super.setText(formatTime(time));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setServerTime(long timestamp) {
    }

    public void setTimeDifference(long delta) {

    }

    /**
     * Plain pass-through: text set this way is shown unformatted and does not update the raw value
     * that getText returns.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }
}
