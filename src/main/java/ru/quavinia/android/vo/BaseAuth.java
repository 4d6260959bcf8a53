package ru.quavinia.android.vo;

/**
 * A session the server opened: user id (uid, muid), login and session cookie (MLSID).
 */
public class BaseAuth {

    private String uid;

    private String muid;

    private String login;

    private String cookie;

    public String getUid() {
        return uid;
    }

    public String getMuid() {
        return muid;
    }

    public String getLogin() {
        return login;
    }

    public String getCookie() {
        return cookie;
    }
}
