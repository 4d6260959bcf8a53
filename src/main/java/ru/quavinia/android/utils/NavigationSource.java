package ru.quavinia.android.utils;

/**
 * Where a profile was opened from; the value goes to the server with the profile request.
 */
public enum NavigationSource {
    chat("chat"),
    contest("contest");

    private final String value;

    NavigationSource(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
