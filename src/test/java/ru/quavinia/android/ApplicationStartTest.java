/*
 * Checks the app's startup against a stub server. It confirms that the API service, data manager
 * and Room database exist, that a restart points the base URL at the server, and that the
 * request-manager path still reaches it. Each test gets its own server, stopped after the test.
 */
package ru.quavinia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.vo.UrlPatterns;
import ru.quavinia.android.service.MyLoveRequestManager;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    /**
     * JUnit makes a new instance per test method, so this field starts a fresh server for each
     * test; port 0 lets the system pick a free port.
     */
    private final StubServer server = StubServer.start(0);

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startsWithItsClientsAndDatabase() throws Exception {
        assertNotNull(Application.getMyLoveService());
        assertNotNull(Application.getDataManager());
        // blockingFirst waits for the bonus query's first emission; an empty table still yields a
        // non-null list.
        assertNotNull(Application.getDatabase().bonusDao().getAll().blockingFirst());

        TestUtil.restartApp(server);
        assertEquals("http://127.0.0.1:" + server.port() + "/", Application.getBaseUrl());
        CommandResponse<UrlPatterns> reply = Application.getMyLoveService().getUrlPatterns().execute().body();
        // Five patterns and a TTL of 3600 are what the test expects the stub server to return for
        // this call.
        assertEquals(5, reply.getData().getUrlPatterns().size());
        assertEquals(Integer.valueOf(3600), reply.getTtl());
    }

    @Test
    public void legacyRequestsReachTheServer() {
        Application app = TestUtil.restartApp(server);
        List<Bundle> results = new ArrayList<>();
        MyLoveRequestManager.from(app).execute(new Request(650).put("url_path", "/s/alice").put("domain", "dating.example"),
                new RequestManager.RequestListener() {
                    @Override
                    public void c(Request request, Bundle resultData) {
                        results.add(resultData);
                    }

                    @Override
                    public void onRequestConnectionError(Request request, int statusCode) {
                    }

                    @Override
                    public void onRequestDataError(Request request) {
                    }

                    @Override
                    public void onRequestCustomError(Request request, Bundle resultData) {
                        results.add(resultData);
                    }
                });
        TestUtil.await(() -> !results.isEmpty());
        assertEquals("https://dating.example/profile/alice", results.get(0).getString("url"));
    }
}
