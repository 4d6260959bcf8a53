package ru.quavinia.android.object;

import android.os.Parcel;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The signed-in user, with what only the owner sees.
 */
public class UserOwner extends User {

    public UserOwner(JSONObject json) {
        super(json);
    }

    public boolean isInvisible() {
        return json.optBoolean("invisible");
    }

    /** The user's place in search, 0 when unknown. */
    public int getRaisePosition() {
        JSONObject raise = json.optJSONObject("raise_info");
        return raise == null ? 0 : raise.optInt("position");
    }

    /** The price in coins of raising to the top, 0 when unknown. */
    public int getRaiseInfo() {
        JSONObject raise = json.optJSONObject("raise_info");
        return raise == null ? 0 : raise.optInt("price");
    }

    public String getNumber() {
        return str("number");
    }

    /** "interest_boy", "interest_girl": whom the user looks for. */
    public ArrayList<String> getSearchInterests() {
        return strings("search_interests");
    }

    public static final Creator<UserOwner> CREATOR = new Creator<UserOwner>() {
        @Override
        public UserOwner createFromParcel(Parcel in) {
            return new UserOwner(read(in));
        }

        @Override
        public UserOwner[] newArray(int size) {
            return new UserOwner[size];
        }
    };
}
