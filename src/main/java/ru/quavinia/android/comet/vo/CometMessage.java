package ru.quavinia.android.comet.vo;

/**
 * A message the real-time channel delivers: from which contact, into which folder.
 */
public class CometMessage {

    private String contactId;

    private String folder;

    public String getContactId() {
        return contactId;
    }

    public String getFolder() {
        return folder;
    }
}
