package ru.quavinia.android.vo;

import androidx.room.Embedded;
import androidx.room.Relation;

/**
 * A row of the contact list: the contact and its last message (null when there is none).
 */
public class ContactAndLastMessage {

    @Embedded
    public Contact contact;

    @Relation(parentColumn = "contactId", entityColumn = "contactId")
    public LastMessage lastMessage;

    public Contact getContact() {
        return contact;
    }

    public LastMessage getLastMessage() {
        return lastMessage;
    }
}
