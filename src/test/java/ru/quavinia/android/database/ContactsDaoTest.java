/*
 * Checks the folder links the contacts DAO writes, reading them straight from folders_contacts
 * through TestUtil.folders, sorted by folder name.
 */
package ru.quavinia.android.database;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.quavinia.android.TestUtil;

@RunWith(RobolectricTestRunner.class)
public class ContactsDaoTest {

    private final MyLoveDatabase database = TestUtil.memoryDatabase();

    @Test
    public void savedContactsAndMovedOnesKeepTheInboxLink() {
        ContactsDao dao = database.contactDao();
        dao.saveContacts(Arrays.asList(TestUtil.contact("bob"), TestUtil.contact("carol")), "inbox");
        // bob ends in favorites and inbox only, so a later addToFolder is expected to replace f1
        // while the inbox link stays.
        dao.addToFolder("bob", "f1");
        dao.addToFolder("bob", "favorites");
        // dan was never saved, yet is expected to get an inbox link beside trash.
        dao.addToFolder("dan", "trash");
        dao.saveContacts(Arrays.asList(TestUtil.contact("carol")), "favorites");

        assertEquals(Arrays.asList("favorites", "inbox"), TestUtil.folders(database, "bob"));
        assertEquals(Arrays.asList("favorites", "inbox"), TestUtil.folders(database, "carol"));
        assertEquals(Arrays.asList("inbox", "trash"), TestUtil.folders(database, "dan"));
        assertEquals("bob", dao.getContact("bob").getId());
        database.close();
    }
}
