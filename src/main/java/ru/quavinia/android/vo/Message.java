/*
 * Room row of the messages table keyed by the message id. Only contact has a setter, so a stored
 * message can be assigned to another contact; the other fields stay as built.
 */
package ru.quavinia.android.vo;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A chat message (muid is its id). contact is the other side's login; folders lists the folder
 * tags a deleted message gets, joined with commas.
 */
@Entity(tableName = "messages")
public class Message {

    /**
     * Primitive key without autoGenerate, so it is never null and 0 is stored as a plain id.
     */
    @PrimaryKey
    private long muid;

    private String contact;

    private String senderId;

    private String text;

    private Date date;

    private String folder;

    private String folders;

    public Message(long muid, String contact, String senderId, String text, Date date, String folder, String folders) {
        this.muid = muid;
        this.contact = contact;
        this.senderId = senderId;
        this.text = text;
        this.date = date;
        this.folder = folder;
        this.folders = folders;
    }

    public long getMuid() {
        return muid;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getText() {
        return text;
    }

    public Date getDate() {
        return date;
    }

    /**
     * True when a date was set, false for a message built or read with a null date.
     */
    public boolean hasDate() {
        return date != null;
    }

    public String getFolder() {
        return folder;
    }

    public String getFolders() {
        return folders;
    }
}
