/*
 * Runs PayCashRepository.getPaymentMethods on an in-memory database and a running stub server, and
 * checks the sequence of Resource values it emits. With a session, the first value is LOADING and
 * the last is SUCCESS, carrying the three saved methods with card first. With the server stopped
 * and one method already in the database, the last value is ERROR. That value still carries the
 * cached row, along with the network-connection message id and error -1, and it has no message
 * text.
 */
package ru.quavinia.android.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.damochka.android.R;
import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.TestUtil;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.PaymentMethod;
import ru.quavinia.android.vo.Resource;

import server.StubServer;

/** NetworkBoundResource as PayCashRepository.getPaymentMethods uses it (1/pay/cash#methods). */
@RunWith(RobolectricTestRunner.class)
public class NetworkBoundResourceTest {

    private final StubServer server = StubServer.start(0);
    private final MyLoveService service = TestUtil.service(server);
    private final MyLoveDatabase database = TestUtil.memoryDatabase();
    private final PayCashRepository repository = new PayCashRepository(service, database,
            AppPreferences.getInstance(), AppExecutors.getInstance());

    @After
    public void tearDown() {
        server.stop();
        database.close();
    }

    @Test
    public void loadingThenSuccessWithWhatWasSaved() {
        TestUtil.login(service, "alice", "alice-pass");
        List<Resource<List<PaymentMethod>>> values = TestUtil.observe(repository.getPaymentMethods());
        // The wait looks only at the newest value; values.get(0) is checked afterwards, so the
        // opening LOADING must still be first in the list.
        TestUtil.await(() -> values.get(values.size() - 1).status == Resource.Status.SUCCESS);

        assertEquals(Resource.Status.LOADING, values.get(0).status);
        List<PaymentMethod> methods = values.get(values.size() - 1).data;
        assertEquals(3, methods.size());
        assertEquals("card", methods.get(0).getId());
    }

    @Test
    public void failedCallGivesTheNetworkErrorWithCachedData() {
        database.payCashMethodDao().insertMethods(Collections.singletonList(new PaymentMethod("card", "Card", Uri.EMPTY)));
        // Stopping the server before subscribing makes the network call fail while the single
        // inserted row is all the database holds.
        server.stop();
        List<Resource<List<PaymentMethod>>> values = TestUtil.observe(repository.getPaymentMethods());
        TestUtil.await(() -> values.get(values.size() - 1).status == Resource.Status.ERROR);

        Resource<List<PaymentMethod>> error = values.get(values.size() - 1);
        assertEquals("card", error.data.get(0).getId());
        assertEquals(Integer.valueOf(R.string.error_network_connection), error.messageId);
        assertEquals(Integer.valueOf(-1), error.error);
        assertNull(error.message);
    }
}
