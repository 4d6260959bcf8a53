package ru.quavinia.android.vo;

import java.util.List;

/**
 * One page of a list with the token that loads the page after it (null where there is none).
 */
public class Paging<T> {

    private final List<T> items;

    private final String next;

    public Paging(List<T> items, String next) {
        this.items = items;
        this.next = next;
    }

    public List<T> getItems() {
        return items;
    }

    public String getNext() {
        return next;
    }
}
