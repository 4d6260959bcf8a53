/*
 * Exercises SourceTrackingReceiver with install-referrer intents. The referrer query carries
 * utm_source and a URL-encoded JSON utm_content holding pid, login and auth. The receiver is
 * expected to store these in AppPreferences and to rewrite the intent's referrer so that only the
 * pid goes on with it.
 */
package ru.quavinia.android.analytic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.quavinia.android.utils.AppPreferences;

/** The install referrer as the store broadcasts it. */
@RunWith(RobolectricTestRunner.class)
public class SourceTrackingReceiverTest {

    private final Context app = ApplicationProvider.getApplicationContext();
    /**
     * Encoded so that the JSON's quotes and braces survive as one query parameter value.
     */
    private final String content = Uri.encode("{\"pid\":\"p-2\",\"login\":\"alice\",\"auth\":\"key-1\"}");

    private static Intent referrer(String query) {
        return new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", query);
    }

    @Test
    public void installReferrerStoresPidLoginAndAuthKey() {
        // A real broadcast is queued on the main looper, so it is handled only after the idle call
        // below.
        app.sendBroadcast(referrer("utm_source=p-1&utm_content=" + content));
        shadowOf(Looper.getMainLooper()).idle();
        AppPreferences prefs = AppPreferences.getInstance();
        // The pid from utm_content takes precedence over the utm_source value p-1.
        assertEquals("p-2", prefs.getPid());
        assertEquals("alice", prefs.getLastLogin());
        assertEquals("key-1", prefs.getAuth());
    }

    @Test
    public void sourceAloneIsThePidAndCredentialsAreNotPassedOn() throws Exception {
        new SourceTrackingReceiver().onReceive(app, referrer("utm_source=p-3"));
        assertEquals("p-3", AppPreferences.getInstance().getPid());

        Intent intent = referrer("utm_source=p-1&utm_campaign=spring&utm_content=" + content);
        new SourceTrackingReceiver().onReceive(app, intent);
        // The same intent is read back: the receiver is expected to replace its referrer extra,
        // keeping utm_campaign and the pid but emptying login and auth.
        Uri forwarded = new Uri.Builder().encodedQuery(intent.getStringExtra("referrer")).build();
        assertEquals("spring", forwarded.getQueryParameter("utm_campaign"));
        JSONObject passedOn = new JSONObject(forwarded.getQueryParameter("utm_content"));
        assertEquals("p-2", passedOn.getString("pid"));
        assertEquals("", passedOn.getString("login"));
        assertEquals("", passedOn.getString("auth"));
    }
}
