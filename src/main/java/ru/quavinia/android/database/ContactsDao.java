package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.quavinia.android.vo.Contact;
import ru.quavinia.android.vo.ContactAndLastMessage;
import ru.quavinia.android.vo.FoldersContacts;
import ru.quavinia.android.vo.LastMessage;

public abstract class ContactsDao {

    public abstract DataSource.Factory<Integer, ContactAndLastMessage> getContactsPaged(String folder);

    public abstract LiveData<Contact> observeContact(String contactID);

    public abstract Contact getContact(String contactID);

    public abstract long insertContact(Contact contact);

    public abstract void setFavorite(String midTo, Boolean favorite);

    public abstract void setUnreadCount(String contact, Integer count);

    public abstract void setLastMessageId(long msgId, String contact);

    public abstract LiveData<Integer> countUnread(String folder);

    public abstract void markRead(String translocutor);

    public abstract void insertLastMessage(LastMessage message);

    public abstract void insertFolder(FoldersContacts folder);

    public abstract void insertFolders(List<FoldersContacts> folders);

    public abstract void setFolder(String trlc, String folder);

    abstract void deleteFolders();

    abstract void deleteLastMessages();

    public abstract void clearFolder(String folder);

    abstract FoldersContacts getFolder(String trlc);

    abstract void updateFolder(String trlc, String folder);

    public abstract void markDeleted(String trlc);

    abstract void insertContacts(List<Contact> contacts);

    public abstract void insertLastMessages(List<LastMessage> lastMessages);

    public abstract void deleteContact(String trlc);

    /**
     * A null list gives an empty list. The last message's flag is true whenever a sender is
     * present.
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
     * Writes contacts, then their last messages, then folder links to destination. The folder loop
     * dereferences contacts, so unlike toLastMessages it does not accept null.
     */
    public void saveContacts(List<Contact> contacts, String destination) {
        insertContacts(contacts);
        insertLastMessages(toLastMessages(contacts));
        List<FoldersContacts> folders = new ArrayList<>();

        for (Contact contact : contacts) {
            folders.add(new FoldersContacts(destination, contact.getContactId()));
        }
        insertFolders(folders);
    }

    public void addToFolder(String contactId, String destination) {
        FoldersContacts folder = getFolder(contactId);
        // Inserts a folder row when the contact has none, otherwise updates the existing one.
        if (folder == null) {
            FoldersContacts newFolder = new FoldersContacts(destination, contactId);
            insertFolder(newFolder);
        } else {
            updateFolder(contactId, destination);
        }
        // Any destination other than inbox also adds an inbox link for the contact.
        if (!"inbox".equals(destination)) {
            FoldersContacts inboxFolder = new FoldersContacts("inbox", contactId);
            insertFolder(inboxFolder);
        }

    }

    /**
     * Removes only folder links and last messages. Contact rows are left in place.
     */
    public void deleteAll() {
        deleteFolders();
        deleteLastMessages();
    }
}
