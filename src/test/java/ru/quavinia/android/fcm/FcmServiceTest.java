/*
 * Feeds hand-built FCM data messages straight into the messaging service's onMessageReceived and
 * checks the effects through the app's own objects and the shadowed notification manager. A
 * "hosts" action rewrites the host that the network repository reports, and no hosts push, good or
 * malformed, posts a notification. A push carrying scheme, domain and uri together with
 * notification keys posts a notification whose tap intent, replayed into AppWebActivity, loads the
 * URL built from those three parts.
 */
package ru.quavinia.android.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.damochka.android.R;
import ru.quavinia.android.TestUtil;
import ru.quavinia.android.Injection;
import ru.quavinia.android.ui.AppWebActivity;
import server.StubServer;

/** Pushes as FCM delivers them to the app's messaging service. */
@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {

    /**
     * Robolectric creates the service and runs its onCreate, so the tests can call
     * onMessageReceived directly.
     */
    private final FcmService service = Robolectric.setupService(FcmService.class);
    private final NotificationManager notifications = (NotificationManager)
            ApplicationProvider.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    private StubServer server;

    @After
    public void stopServer() {
        // Only the tap test starts a server, so in the other tests this field is still null when
        // teardown runs.
        if (server != null) server.stop();
    }

    /**
     * Reads the arguments as alternating key and value, so push("action", "hosts") adds the one
     * pair action=hosts; an odd count makes keysAndValues[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private static RemoteMessage push(String... keysAndValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("100000000000@gcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            builder.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        return builder.build();
    }

    @Test
    public void hostsPushReplacesTheHostListWithoutANotification() {
        service.onMessageReceived(push("action", "hosts", "hosts", "{\"hostNames\":[\"api-2.example\"],\"replaceNames\":true}"));
        assertEquals("api-2.example", Injection.createNetworkRepository().getHost());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void malformedHostsPushChangesNothing() {
        service.onMessageReceived(push("action", "hosts", "hosts", "{\"hostNames\":[\"api-3.example\"],\"replaceNames\":true}"));
        // The truncated JSON here and the empty string below must both leave the host from the
        // first push in place.
        service.onMessageReceived(push("action", "hosts", "hosts", "{\"hostNames\":"));
        service.onMessageReceived(push("action", "hosts", "hosts", ""));
        assertEquals("api-3.example", Injection.createNetworkRepository().getHost());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void notificationTapOpensTheWebShellAtThePushedPage() {
        server = StubServer.start(0);
        TestUtil.restartApp(server);

        service.onMessageReceived(push("scheme", "https", "domain", "m.lovesite.example", "uri", "/chat/alice/",
                "gcm.n.e", "1", "gcm.n.title", "New message", "gcm.n.body", "alice: hi"));
        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals("New message", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("alice: hi", shown.extras.getString(Notification.EXTRA_TEXT));

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(AppWebActivity.class.getName(), tap.getComponent().getClassName());
        AppWebActivity opened = Robolectric.buildActivity(AppWebActivity.class, tap).setup().get();
        WebView web = opened.findViewById(R.id.webview);
        // The loaded URL is scheme + "://" + domain + uri, so https, the pushed domain and
        // /chat/alice/ give exactly the URL asserted.
        assertEquals("https://m.lovesite.example/chat/alice/", shadowOf(web).getLastLoadedUrl());
    }
}
