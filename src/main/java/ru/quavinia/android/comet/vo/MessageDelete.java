package ru.quavinia.android.comet.vo;

import java.util.Date;

/**
 * The reply to a message deletion: whether the message went to the trash, and the chat's new
 * last message (subject, sender, date).
 */
public class MessageDelete {

    private Boolean trashed;

    private String subject;

    private String senderId;

    private Date date;

    public Boolean isTrashed() {
        return trashed;
    }

    public String getSubject() {
        return subject;
    }

    public String getSenderId() {
        return senderId;
    }

    public Date getDate() {
        return date;
    }
}
