/*
 * Wraps the single UserInfo of the reply, which is null when the reply has no such field.
 */
package ru.quavinia.android.api.vo;

/**
 * The user's info.
 */
public class UserInfoResponse {

    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
