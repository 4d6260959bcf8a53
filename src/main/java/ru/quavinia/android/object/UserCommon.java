package ru.quavinia.android.object;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * Another user, with when and from which app they were last online.
 */
public class UserCommon extends User {

    public enum LastSeenType {
        NONE,
        WINPHONE,
        ANDROID,
        IOS
    }

    public UserCommon(JSONObject json) {
        super(json);
    }

    public boolean isOnline() {
        return json.optBoolean("online");
    }

    /** The last time online as the server writes it; empty when never seen, never null. */
    public String getLastSeen() {
        String lastSeen = str("last_seen");
        return lastSeen == null ? "" : lastSeen;
    }

    public LastSeenType getLastSeenType() {
        try {
            return LastSeenType.valueOf(str("last_seen_type"));
        } catch (IllegalArgumentException | NullPointerException e) {
            return LastSeenType.NONE;
        }
    }

    public static final Creator<UserCommon> CREATOR = new Creator<UserCommon>() {
        @Override
        public UserCommon createFromParcel(Parcel in) {
            return new UserCommon(read(in));
        }

        @Override
        public UserCommon[] newArray(int size) {
            return new UserCommon[size];
        }
    };
}
