package ru.quavinia.android.api.vo;

import java.util.List;

import ru.quavinia.android.vo.Contact;

/**
 * A page of a folder's contacts; psNext asks for the next page (null on the last).
 */
public class Contacts {

    private List<Contact> contacts;

    private String psNext;

    public List<Contact> getContacts() {
        return contacts;
    }

    public String getPsNext() {
        return psNext;
    }
}
