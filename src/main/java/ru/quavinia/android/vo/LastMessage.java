/*
 * Room row of the last_messages table with at most one row per contact, since the contact id is
 * the primary key; ContactAndLastMessage joins it to the contact on that column.
 */
package ru.quavinia.android.vo;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * The last message of a chat, shown in the contact list. hasMessage is false when the chat has
 * none.
 */
@Entity(tableName = "last_messages")
public class LastMessage {

    @PrimaryKey
    @NonNull
    private String contactId;

    /**
     * The message's own id, separate from the contact id key; Contact.getLastMessageId returns it.
     */
    private Long id;

    private String text;

    private Date date;

    private String sender;

    private String status;

    /**
     * Primitive, so it is always true or false, unlike the boxed fields that may be null.
     */
    private boolean hasMessage;

    public LastMessage(@NonNull String contactId, Long id, String text, Date date, String sender,
                       String status, boolean hasMessage) {
        this.contactId = contactId;
        this.id = id;
        this.text = text;
        this.date = date;
        this.sender = sender;
        this.status = status;
        this.hasMessage = hasMessage;
    }

    @NonNull
    public String getContactId() {
        return contactId;
    }

    public Long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public Date getDate() {
        return date;
    }

    public String getSender() {
        return sender;
    }

    public String getStatus() {
        return status;
    }

    public boolean getHasMessage() {
        return hasMessage;
    }
}
