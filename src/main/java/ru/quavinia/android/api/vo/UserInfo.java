package ru.quavinia.android.api.vo;

import java.util.List;

/**
 * A user: id and flags ("reg-not-confirmed", "need-confirm-email").
 */
public class UserInfo {

    private String id;

    private List<String> flags;

    public String getId() {
        return id;
    }

    public List<String> getFlags() {
        return flags;
    }
}
