/*
 * Logs in as one user and sends two request-type 308 requests through the MyLoveRequestManager
 * singleton. One request goes to another user and one is addressed back to the sender. The
 * callbacks are sorted into finished and failed. Exactly one request must finish, and the first
 * failure must carry a non-empty error_message. The test then logs in as the recipient and reads
 * the conversation through the service to find the sent text.
 */
package ru.quavinia.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quavinia.android.Application;
import ru.quavinia.android.ServerApplication;
import ru.quavinia.android.TestUtil;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.vo.Message;

/** A signed legacy request (308, send a message) through the request manager, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class MyLoveRequestManagerTest {

    @Test
    public void sentMessageReachesTheOtherUserAndAnErrorCarriesItsMessage() throws Exception {
        MyLoveService service = Application.getMyLoveService();
        TestUtil.login(service, "alice", "alice-pass");
        List<Bundle> finished = new ArrayList<>();
        List<Bundle> failed = new ArrayList<>();
        // c adds each bundle it receives to finished, and onRequestCustomError adds to failed. The
        // connection-error and data-error callbacks record nothing, so either of those outcomes
        // leaves the await below unsatisfied.
        RequestManager.RequestListener listener = new RequestManager.RequestListener() {
            @Override
            public void c(Request request, Bundle resultData) {
                finished.add(resultData);
            }

            @Override
            public void onRequestConnectionError(Request request, int statusCode) {
            }

            @Override
            public void onRequestDataError(Request request) {
            }

            @Override
            public void onRequestCustomError(Request request, Bundle resultData) {
                failed.add(resultData);
            }
        };
        Request send = new Request(308);
        send.put("contact", "bob");
        send.put("text", "Hello, Bob");
        Request toMyself = new Request(308);
        toMyself.put("contact", "alice");
        toMyself.put("text", "Hello");
        MyLoveRequestManager.getInstance(ApplicationProvider.getApplicationContext()).execute(send, listener);
        MyLoveRequestManager.getInstance(ApplicationProvider.getApplicationContext()).execute(toMyself, listener);
        // Both requests are in flight together, so the wait counts bundles on both lists rather
        // than waiting on either list alone.
        TestUtil.await(() -> finished.size() + failed.size() == 2);

        assertEquals(1, finished.size());
        assertTrue(failed.get(0).getString("error_message").length() > 0);
        // Logging in again switches the service's session, so getMessages reads the recipient's
        // side of the conversation with the sender.
        TestUtil.login(service, "bob", "bob-pass");
        List<Message> chat = service.getMessages("alice", null, null, null).execute().body().getData().getMessages();
        assertTrue(chat.stream().anyMatch(message -> "Hello, Bob".equals(message.getText())));
    }
}
