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
        String lastName = contact.getLastName();
        return new ChatContact(contact.getContactId(),
                lastName == null || lastName.isEmpty() ? contact.getFirstName() : contact.getFirstName() + " " + lastName);
    }

    public String getLogin() {
        return login;
    }

    public String getName() {
        return name;
    }
}
