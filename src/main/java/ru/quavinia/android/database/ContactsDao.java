/*
 * Room data access for contacts, their folder links in folders_contacts, their last messages and
 * sync markers. Most members are single SQL statements. saveContacts writes contacts, the last
 * messages taken from them and their folder links in one transaction. addToFolder moves or adds a
 * contact's non-inbox link and keeps an inbox link. setUpdated records or removes when a folder's
 * contacts were loaded.
 */
package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ru.quavinia.android.vo.Contact;
import ru.quavinia.android.vo.ContactAndLastMessage;
import ru.quavinia.android.vo.FoldersContacts;
import ru.quavinia.android.vo.LastMessage;
import ru.quavinia.android.vo.SyncMarker;

@Dao
public abstract class ContactsDao {

    /**
     * The inner join keeps only contacts linked to the folder. The left join keeps those with no
     * last message, and because SQLite sorts NULL lowest, they come last in this descending order.
     */
    @Transaction
    @Query("SELECT contacts.* FROM contacts INNER JOIN folders_contacts ON folders_contacts.contactId = contacts.contactId"
            + " LEFT JOIN last_messages ON last_messages.contactId = contacts.contactId"
            + " WHERE folders_contacts.folder = :folder ORDER BY last_messages.date DESC")
    public abstract DataSource.Factory<Integer, ContactAndLastMessage> getContactsPaged(String folder);

    @Query("SELECT * FROM contacts WHERE contactId = :contactID")
    public abstract LiveData<Contact> observeContact(String contactID);

    @Query("SELECT * FROM contacts WHERE contactId = :contactID")
    public abstract Contact getContact(String contactID);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract long insertContact(Contact contact);

    @Query("UPDATE contacts SET isFavorite = :favorite WHERE contactId = :contactId")
    public abstract void setFavorite(String contactId, Boolean favorite);

    @Query("UPDATE contacts SET unreadCount = :count WHERE contactId = :contact")
    public abstract void setUnreadCount(String contact, Integer count);

    /**
     * COALESCE makes a folder with no matching contacts count 0 instead of null.
     */
    @Query("SELECT COALESCE(SUM(unreadCount), 0) FROM contacts INNER JOIN folders_contacts"
            + " ON folders_contacts.contactId = contacts.contactId WHERE folders_contacts.folder = :folder")
    public abstract LiveData<Integer> countUnread(String folder);

    @Query("UPDATE contacts SET unreadCount = 0 WHERE contactId = :contactId")
    public abstract void markRead(String contactId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertLastMessage(LastMessage message);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertFolder(FoldersContacts folder);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertFolders(List<FoldersContacts> folders);

    @Query("UPDATE contacts SET folder = :folder WHERE contactId = :contactId")
    public abstract void setFolder(String contactId, String folder);

    @Query("DELETE FROM folders_contacts")
    abstract void deleteFolders();

    @Query("DELETE FROM last_messages")
    abstract void deleteLastMessages();

    @Query("DELETE FROM folders_contacts WHERE folder = :folder")
    public abstract void clearFolder(String folder);

    /**
     * Inbox links are never returned here, and LIMIT 1 gives the single non-inbox link that
     * addToFolder moves.
     */
    @Query("SELECT * FROM folders_contacts WHERE contactId = :contactId AND folder != 'inbox' LIMIT 1")
    abstract FoldersContacts getFolder(String contactId);

    /**
     * With OR REPLACE, any existing row the updated one would conflict with is deleted instead of
     * the update failing.
     */
    @Query("UPDATE OR REPLACE folders_contacts SET folder = :folder WHERE contactId = :contactId AND folder != 'inbox'")
    abstract void updateFolder(String contactId, String folder);

    @Query("DELETE FROM last_messages WHERE contactId = :contactId")
    public abstract void deleteLastMessage(String contactId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertContacts(List<Contact> contacts);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertLastMessages(List<LastMessage> lastMessages);

    @Query("DELETE FROM contacts WHERE contactId = :contactId")
    public abstract void deleteContact(String contactId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertSyncMarker(SyncMarker marker);

    @Query("DELETE FROM sync WHERE entity = :entity AND `key` = :key")
    abstract void deleteSyncMarker(String entity, String key);

    /**
     * Marks a folder's contacts as loaded now, or as not loaded.
     */
    public void setUpdated(String folder, boolean updated) {
        if (updated) {
            // The marker's entity is the Contact class name and its key is the folder, the same
            // pair deleteSyncMarker removes by.
            insertSyncMarker(new SyncMarker(Contact.class.getName(), folder, new Date()));
        } else {
            deleteSyncMarker(Contact.class.getName(), folder);
        }
    }

    /**
     * The last constructor flag is true only when a sender is present, and a null list yields an
     * empty one.
     */
    private static List<LastMessage> toLastMessages(List<Contact> contacts) {
        if (contacts==null) return Collections.emptyList();
        List<LastMessage> res = new ArrayList<>();
        for (Contact contact: contacts) {
            LastMessage msg = new LastMessage(contact.getContactId(),
                    contact.getLastMessageId(), contact.getLastMessageText(),
                    contact.getLastMessageDate(), contact.getLastMessageSender(),
                    contact.getLastMessageStatus(), contact.getLastMessageSender()!=null);
            res.add(msg);
        }
        return res;
    }

    /**
     * All three inserts run in one transaction and replace on conflict. Links the contacts already
     * had to other folders stay in place.
     */
    @Transaction
    public void saveContacts(List<Contact> contacts, String destination) {
        insertContacts(contacts);
        insertLastMessages(toLastMessages(contacts));
        List<FoldersContacts> folders = new ArrayList<>();

        for (Contact contact : contacts) {
            folders.add(new FoldersContacts(destination, contact.getContactId()));
        }
        insertFolders(folders);
    }

    @Transaction
    public void addToFolder(String contactId, String destination) {
        // Example: a contact linked to "inbox" and "archive" that is moved to "spam" has its
        // archive row changed to spam, then its inbox row is written again. With no non-inbox
        // link, a new link to the destination is inserted.
        FoldersContacts folder = getFolder(contactId);
        if (folder == null) {
            FoldersContacts newFolder = new FoldersContacts(destination, contactId);
            insertFolder(newFolder);
        } else {
            updateFolder(contactId, destination);
        }
        // Unless the destination is inbox itself, the inbox link is re-inserted, so the contact
        // keeps it after the move.
        if (!"inbox".equals(destination)) {
            FoldersContacts inboxFolder = new FoldersContacts("inbox", contactId);
            insertFolder(inboxFolder);
        }

    }

    /**
     * Clears folder links and last messages together but leaves the contacts and sync tables
     * untouched.
     */
    @Transaction
    public void deleteAll() {
        deleteFolders();
        deleteLastMessages();
    }
}
