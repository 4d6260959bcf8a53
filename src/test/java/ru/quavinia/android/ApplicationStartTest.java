package ru.quavinia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;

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
import ru.quavinia.android.utils.AppPreferences;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    private final StubServer server = StubServer.start(0);

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the app again with the stand-in server as its admin API. */
    private Application restartWithServer() {
        Application app = ApplicationProvider.getApplicationContext();
        AppPreferences.getInstance().setAdminApiString("http://127.0.0.1:" + server.port());
        app.onCreate();
        return app;
    }

    @Test
    public void startsWithItsClientsAndDatabase() throws Exception {
        assertNotNull(Application.getMyLoveService());
        assertNotNull(Application.getDataManager());
        assertNotNull(Application.getDatabase().bonusDao().getAll().blockingFirst());

        restartWithServer();
        assertEquals("http://127.0.0.1:" + server.port() + "/", Application.getBaseUrl());
        CommandResponse<UrlPatterns> reply = Application.getMyLoveService().getUrlPatterns().execute().body();
        assertEquals(5, reply.getData().getUrlPatterns().size());
        assertEquals(Integer.valueOf(3600), reply.getTtl());
    }

    @Test
    public void legacyRequestsReachTheServer() {
        Application app = restartWithServer();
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
                    public void a(Request request, Bundle resultData) {
                        results.add(resultData);
                    }
                });
        TestUtil.await(() -> !results.isEmpty());
        assertEquals("https://dating.example/profile/alice", results.get(0).getString("url"));
    }
}
