/*
 * Feeds HostsApi objects, parsed by Gson from single-quoted JSON, into the shared
 * NetworkRepository. It checks the host order, the address kept for each host, and what loadHosts
 * restores from preferences. Each step builds on the state the previous one left, so the second
 * update is read against the order produced by the rotation.
 */
package ru.quavinia.android.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
        NetworkRepository repository = NetworkRepository.getInstance(FirebaseRemoteConfig.getInstance(), AppPreferences.getInstance());

        repository.applyHostsApi(hosts("{'hostNames':['h1','h2'],'replaceNames':true,"
                + "'hostAddresses':[{'host':'h1','address':'192.0.2.1'}],'replaceAddresses':true}"));
        assertEquals("h1", repository.getHost());
        // Moving a host that is not first leaves h1 in front; moving h1, the current first host,
        // makes h2 the host.
        repository.moveHostToBack("h2");
        assertEquals("h1", repository.getHost());
        repository.moveHostToBack("h1");
        assertEquals("h2", repository.getHost());
        assertEquals("192.0.2.1", repository.getAddresses("h1").iterator().next().getHostAddress());

        // Without replaceNames, adding h3 leaves h2 as the host, while replaceAddresses drops h1's
        // address and keeps only the new one for h2.
        repository.applyHostsApi(hosts("{'hostNames':['h3'],'hostAddresses':[{'host':'h2','address':'192.0.2.2'}],"
                + "'replaceAddresses':true}"));
        assertEquals("h2", repository.getHost());
        assertNull(repository.getAddresses("h1"));

        // What was saved comes back on loading: the replaced address stays gone.
        repository.loadHosts();
        assertNull(repository.getAddresses("h1"));
        assertEquals("192.0.2.2", repository.getAddresses("h2").iterator().next().getHostAddress());
        assertEquals("h2", repository.getHost());
    }
}
