package ru.quavinia.android.vo;

import java.util.List;

/**
 * One page of a list with the tokens that load the pages around it (null where there is none).
 */
public class Paging<T> {

    private final List<T> items;

    private final String next;

    private final String previous;

    public Paging(List<T> items, String next, String previous) {
        this.items = items;
        this.next = next;
        this.previous = previous;
    }

    public List<T> getItems() {
        return items;
    }

    public String getNext() {
        return next;
    }

    public String getPrevious() {
        return previous;
    }
}
