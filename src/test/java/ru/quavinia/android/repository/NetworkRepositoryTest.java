package ru.quavinia.android.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.HostsApi;

@RunWith(RobolectricTestRunner.class)
public class NetworkRepositoryTest {

    private static HostsApi hosts(String json) {
        return new Gson().fromJson(json, HostsApi.class);
    }

    @Test
    public void hostsRotateAndReplaceFlagsDropTheOldOnes() throws Exception {
        AppPreferences.init(ApplicationProvider.getApplicationContext());
        NetworkRepository repository = NetworkRepository.getInstance(FirebaseRemoteConfig.getInstance(), AppPreferences.getInstance());

        repository.applyHostsApi(hosts("{'hostNames':['h1','h2'],'replaceNames':true,"
                + "'hostAddresses':[{'host':'h1','address':'192.0.2.1'}],'replaceAddresses':true}"));
        assertEquals("h1", repository.getHost());
        repository.moveHostToBack("h2");
        assertEquals("h1", repository.getHost());
        repository.moveHostToBack("h1");
        assertEquals("h2", repository.getHost());
        assertEquals("192.0.2.1", repository.getAddresses("h1").iterator().next().getHostAddress());

        repository.applyHostsApi(hosts("{'hostNames':['h3'],'hostAddresses':[{'host':'h2','address':'192.0.2.2'}],"
                + "'replaceAddresses':true}"));
        assertEquals("h2", repository.getHost());
        assertNull(repository.getAddresses("h1"));
        HostsApi saved = AppPreferences.getInstance().getHostsApi();
        assertEquals("[h2, h1, h3]", saved.getHostNames().toString());
        assertEquals(1, saved.getHostAddresses().size());
        assertEquals("h2", saved.getHostAddresses().get(0).getHost());
    }
}
