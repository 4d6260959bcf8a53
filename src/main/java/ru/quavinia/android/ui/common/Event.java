package ru.quavinia.android.ui.common;

/**
 * A value for a LiveData that is handled once: a second observer, or the same observer after a
 * configuration change, gets null from getContentIfNotHandled.
 */
public class Event<T> {

    private final T content;
    private boolean handled;

    public Event(T content) {
        this.content = content;
    }

    public T getContentIfNotHandled() {
        if (handled) {
            return null;
        }
        handled = true;
        return content;
    }
}
