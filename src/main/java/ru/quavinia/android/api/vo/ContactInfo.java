package ru.quavinia.android.api.vo;

import ru.quavinia.android.vo.Contact;

/**
 * A contact of the contact list, by login.
 */
public class ContactInfo {

    private Contact contact;

    public Contact getContact() {
        return contact;
    }
}
