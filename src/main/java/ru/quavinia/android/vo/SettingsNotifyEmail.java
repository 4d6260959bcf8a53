package ru.quavinia.android.vo;

/**
 * Which e-mail notices are sent, and where.
 */
public class SettingsNotifyEmail {

    private boolean messages;

    private boolean sympathy;

    private boolean guests;

    private String email;

    public boolean isMessages() {
        return messages;
    }

    public boolean isSympathy() {
        return sympathy;
    }

    public boolean isGuests() {
        return guests;
    }

    public String getEmail() {
        return email;
    }
}
