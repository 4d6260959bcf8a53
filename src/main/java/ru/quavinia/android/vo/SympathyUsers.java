package ru.quavinia.android.vo;

import java.util.List;

/**
 * A page of the users offered for sympathy; psNext loads the next page (null on the last).
 */
public class SympathyUsers {

    private List<SympathyUser> users;

    private String psNext;

    public List<SympathyUser> getUsers() {
        return users;
    }

    public String getNext() {
        return psNext;
    }
}
