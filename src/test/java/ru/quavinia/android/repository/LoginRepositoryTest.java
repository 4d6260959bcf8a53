/*
 * Checks login in two ways. The first uses the repository that Injection wires against the server
 * held by ServerApplication. The second uses a service client pointed at a local recorder that
 * answers each request with status 500. The first test starts both logins before it waits and
 * reads only the first reply of each. The second test checks the request line and form body that
 * the client sends. It also checks that the 500 reaches the observer as a Response with a null
 * result and error code 500.
 */
package ru.quavinia.android.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.test.core.app.ApplicationProvider;

import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quavinia.android.Injection;
import ru.quavinia.android.ServerApplication;
import ru.quavinia.android.TestUtil;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.Response;
import ru.quavinia.android.api.rest.RetrofitClient;
import ru.quavinia.android.api.vo.LoginError;
import ru.quavinia.android.vo.Login;

/** Login through the repository that Injection wires, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class LoginRepositoryTest {

    @Test
    public void rightPasswordOpensASessionAndAWrongOneNamesThePasswordField() {
        LoginRepository repository = Injection.createLoginRepository();
        List<Response<Login, LoginError>> right = TestUtil.observe(repository.login("alice", "alice-pass"));
        List<Response<Login, LoginError>> wrong = TestUtil.observe(repository.login("alice", "wrong"));
        // Both logins run at the same time, so the wait needs a value on each list before either
        // list is read.
        TestUtil.await(() -> !right.isEmpty() && !wrong.isEmpty());

        assertEquals("alice", right.get(0).getResult().getLogin());
        assertNotNull(right.get(0).getResult().getCookie());
        assertNull(wrong.get(0).getResult());
        assertNotNull(wrong.get(0).getError().getDetails().getPasswordError());
    }

    @Test
    public void thePasswordTravelsInTheBodyAndAnErrorStatusReachesObserversAsAnError() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        // The recorder is given the status it answers with and the list it fills with one string
        // per request, in the form asserted below.
        HttpServer recorder = TestUtil.recorder(500, requests);
        try {
            MyLoveService service = RetrofitClient.createServiceClient(ApplicationProvider.getApplicationContext(),
                    "http://127.0.0.1:" + recorder.getAddress().getPort() + "/").create(MyLoveService.class);
            List<Response<Login, LoginError>> replies = TestUtil.observe(service.login("alice", "alice-pass"));
            TestUtil.await(() -> !replies.isEmpty());

            assertEquals(1, requests.size());
            // Method, path and form-encoded body are joined in one string, which shows that the
            // password travels in the body rather than in the query.
            assertEquals("POST /1/login login=alice&password=alice-pass", requests.get(0));
            assertNotNull(replies.get(0));
            assertNull(replies.get(0).getResult());
            assertEquals(500, replies.get(0).getError().getCode());
        } finally {
            recorder.stop(0);
        }
    }
}
