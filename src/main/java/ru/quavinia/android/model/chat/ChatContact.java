package ru.quavinia.android.model.chat;

import ru.quavinia.android.vo.Contact;

/**
 * The contact a chat is opened with.
 */
public class ChatContact {

    private final String login;
    private final String name;

    public ChatContact(String login, String name) {
        this.login = login;
        this.name = name;
    }

    public static ChatContact fromContact(Contact contact) {
        return new ChatContact(contact.getContactId(), fullName(contact.getFirstName(), contact.getLastName()));
    }

    /** The first name, followed by a space and the last name when there is one. */
    public static String fullName(String firstName, String lastName) {
        return lastName == null || lastName.isEmpty() ? firstName : firstName + " " + lastName;
    }

    public String getLogin() {
        return login;
    }

    public String getName() {
        return name;
    }
}
