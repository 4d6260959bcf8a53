package ru.quavinia.android.repository;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.TestUtil;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.Region;
import ru.quavinia.android.vo.Resource;

import server.StubServer;

/** The geo lists through Injection, with the app's admin API string pointing at the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = InfoGeoRepositoryTest.ServerApplication.class)
public class InfoGeoRepositoryTest {

    public static class ServerApplication extends Application {
        static StubServer server;

        @Override
        public void onCreate() {
            server = StubServer.start(0);
            AppPreferences.init(this);
            AppPreferences.getInstance().setAdminApiString("http://127.0.0.1:" + server.port());
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        ServerApplication.server.stop();
    }

    @Test
    public void regionsComeFromTheServerOnceThenFromTheDatabase() {
        InfoGeoRepository repository = Injection.createInfoGeoRepository();
        List<Resource<List<Region>>> loaded = TestUtil.observe(repository.getRegions(1L));
        TestUtil.await(() -> last(loaded).status == Resource.Status.SUCCESS);
        assertEquals("Moscow", last(loaded).data.get(0).getName());

        ServerApplication.server.stop();
        List<Resource<List<Region>>> cached = TestUtil.observe(repository.getRegions(1L));
        TestUtil.await(() -> last(cached).status != Resource.Status.LOADING);

        assertEquals(Resource.Status.SUCCESS, last(cached).status);
        assertEquals(2, last(cached).data.size());
        assertEquals(Long.valueOf(1), last(cached).data.get(1).getCountryId());
    }

    private static <T> T last(List<T> values) {
        return values.get(values.size() - 1);
    }
}
