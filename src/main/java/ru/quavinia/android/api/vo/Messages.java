package ru.quavinia.android.api.vo;

import java.util.List;

import ru.quavinia.android.vo.Message;

/**
 * A page of a chat, newest first; incompatibleReason/Filter say why the contact can't be written to.
 */
public class Messages {

    private List<Message> messages;

    private String incompatibleReason;

    private String incompatibleFilter;

    public List<Message> getMessages() {
        return messages;
    }

    public String getIncompatibleReason() {
        return incompatibleReason;
    }

    public String getIncompatibleFilter() {
        return incompatibleFilter;
    }
}
