/*
 * Drives MessagesRepository on an in-memory database and a running stub server. Contacts are
 * seeded straight through the DAO, and the test reads back which folders each contact is cached
 * in. The moveContact steps run in order, and each works on the cache that the step before left.
 * updateMessageFolder is checked by polling the DAO until the contact's folder changes.
 */
package ru.quavinia.android.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.TestUtil;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.vo.Contact;
import ru.quavinia.android.vo.Resource;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessagesRepositoryTest {

    private final StubServer server = StubServer.start(0);
    private final MyLoveService service = TestUtil.service(server);
    private final MyLoveDatabase database = TestUtil.memoryDatabase();
    /**
     * Built directly rather than through Injection, so the server and database it uses are the
     * ones tearDown stops and closes.
     */
    private final MessagesRepository repository = new MessagesRepository(service, database, AppExecutors.getInstance());

    @After
    public void tearDown() {
        server.stop();
        database.close();
    }

    /**
     * Waits until the last Resource that the move emitted is SUCCESS. A final ERROR never
     * satisfies this condition.
     */
    private void move(Contact contact, String from, String to) {
        List<Resource<Contact>> values = TestUtil.observe(repository.moveContact(contact, from, to));
        TestUtil.await(() -> values.get(values.size() - 1).status == Resource.Status.SUCCESS);
    }

    @Test
    public void moveContactAppliesTheFolderRules() {
        // The moves go through the server, so the service needs a logged-in session before the
        // first one.
        TestUtil.login(service, "alice", "alice-pass");
        database.contactDao().saveContacts(Arrays.asList(TestUtil.contact("bob"), TestUtil.contact("carol")), "inbox");
        database.contactDao().saveContacts(Arrays.asList(TestUtil.contact("dan")), "trash");

        // From the inbox to an ordinary folder: the contact stays in the inbox too.
        move(TestUtil.contact("bob"), "inbox", "f1");
        assertEquals(Arrays.asList("f1", "inbox"), TestUtil.folders(database, "bob"));

        // Into the trash: the contact and the cached trash are dropped, to be loaded again.
        move(TestUtil.contact("carol"), "inbox", "trash");
        assertNull(database.contactDao().getContact("carol"));
        assertEquals(Arrays.asList(), TestUtil.folders(database, "dan"));

        // Out of the trash into an ordinary folder: the cached inbox is dropped as well.
        move(TestUtil.contact("bob"), "trash", "f1");
        assertNull(database.contactDao().getContact("bob"));
        assertEquals(Arrays.asList(), TestUtil.folders(database, "bob"));
    }

    @Test
    public void aMessageMovedToAFolderTakesItsContactThere() {
        database.contactDao().saveContacts(Arrays.asList(TestUtil.contact("bob")), "inbox");
        repository.updateMessageFolder(7L, "favorites", "bob");
        // The call returns nothing the test can observe, so the test polls the DAO until the
        // contact's folder reads favorites.
        TestUtil.await(() -> "favorites".equals(database.contactDao().getContact("bob").getFolder()));
    }
}
