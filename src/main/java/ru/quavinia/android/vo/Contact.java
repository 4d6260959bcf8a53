/*
 * Room row of the contacts table, keyed by the contact's login. The last message rides in an
 * @Ignore field that Room neither writes nor reads, and the getLastMessage* methods unpack it,
 * each returning null while it is absent. Folder, lastFolder and unreadCount have setters; the
 * other fields are fixed by the constructor.
 */
package ru.quavinia.android.vo;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A chat contact (keyed by the contact's login). The server sends the contact's last message
 * along with it; that part is stored apart, as a LastMessage.
 */
@Entity(tableName = "contacts")
public class Contact {

    @PrimaryKey
    @NonNull
    private String contactId;

    private String firstName;

    private String lastName;

    private String folder;

    private String lastFolder;

    /**
     * Boxed, so an unread count may be null rather than zero.
     */
    private Integer unreadCount;

    private Boolean isFavorite;

    /**
     * Not a column: a contact read back from the database has this null, so every getLastMessage*
     * getter returns null for it.
     */
    @Ignore
    private LastMessage lastMessage;

    public Contact(@NonNull String contactId, String firstName, String lastName, String folder,
                   String lastFolder, Integer unreadCount, Boolean isFavorite) {
        this.contactId = contactId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.folder = folder;
        this.lastFolder = lastFolder;
        this.unreadCount = unreadCount;
        this.isFavorite = isFavorite;
    }

    @NonNull
    public String getContactId() {
        return contactId;
    }

    /**
     * Returns contactId, the same value as getContactId.
     */
    public String getId() {
        return contactId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getLastFolder() {
        return lastFolder;
    }

    public void setLastFolder(String lastFolder) {
        this.lastFolder = lastFolder;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }

    public Boolean getIsFavorite() {
        return isFavorite;
    }

    /**
     * Null-safe: null when no last message is attached, otherwise that message's id; the four
     * getters below work the same way.
     */
    public Long getLastMessageId() {
        return lastMessage == null ? null : lastMessage.getId();
    }

    public String getLastMessageText() {
        return lastMessage == null ? null : lastMessage.getText();
    }

    public Date getLastMessageDate() {
        return lastMessage == null ? null : lastMessage.getDate();
    }

    public String getLastMessageSender() {
        return lastMessage == null ? null : lastMessage.getSender();
    }

    public String getLastMessageStatus() {
        return lastMessage == null ? null : lastMessage.getStatus();
    }
}
