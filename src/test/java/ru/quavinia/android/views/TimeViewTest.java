package ru.quavinia.android.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The time formats the chat rows and messages show. */
@RunWith(RobolectricTestRunner.class)
public class TimeViewTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    private String show(int format, long millis) {
        TimeView view = new TimeView(context, null);
        view.setFormat(format);
        view.setTime(String.valueOf(millis / 1000));
        return view.getTime().toString();
    }

    @Test
    public void formatsRelativeTimeClockTimeAndDate() {
        long now = System.currentTimeMillis();
        // The framework's clock (DateUtils.isToday) is Robolectric's: set it to the real time.
        android.os.SystemClock.setCurrentTimeMillis(now);
        assertEquals("just now", show(1, now));
        assertEquals("minute ago", show(1, now - 61000));
        assertEquals("5 minutes ago", show(1, now - 5 * 60000 - 1000));
        assertEquals("12 minutes ago", show(1, now - 12 * 60000 - 1000));
        Date earlier = new Date(now - 3 * 3600000L);
        if (android.text.format.DateUtils.isToday(earlier.getTime())) {
            assertEquals("today at " + new SimpleDateFormat("HH:mm").format(earlier), show(1, earlier.getTime()));
        }
        assertEquals(new SimpleDateFormat("H:mm").format(new Date(now)), show(2, now));
        assertEquals(new SimpleDateFormat("dd MMMM").format(new Date(now)), show(3, now));
    }
}
