package ru.quavinia.android.vo;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * Puts a contact in a folder of the contact list. A contact can be in several folders.
 */
@Entity(tableName = "folders_contacts", primaryKeys = {"folder", "contactId"})
public class FoldersContacts {

    @NonNull
    private String folder;

    @NonNull
    private String contactId;

    public FoldersContacts(@NonNull String folder, @NonNull String contactId) {
        this.folder = folder;
        this.contactId = contactId;
    }

    @NonNull
    public String getFolder() {
        return folder;
    }

    @NonNull
    public String getContactId() {
        return contactId;
    }
}
