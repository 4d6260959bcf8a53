package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A session the server opened: user id (uid, muid), login and session cookie (MLSID), and the
 * user's name, sex and search interests.
 */
public class BaseAuth {

    private String uid;

    private String muid;

    private String login;

    private String cookie;

    private String name;

    private String sex;

    @SerializedName("search_interests")
    private List<String> searchInterests;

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

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public List<String> getSearchInterests() {
        return searchInterests;
    }
}
