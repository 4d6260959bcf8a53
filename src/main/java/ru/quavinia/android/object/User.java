package ru.quavinia.android.object;

import android.content.Context;
import android.os.Parcel;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A user as the user request returns it: the own user is a {@link UserOwner}, another one a
 * {@link UserCommon}.
 */
public class User extends JsonParcelable {

    public User(JSONObject json) {
        super(json);
    }

    public String getLogin() {
        return str("login");
    }

    public String getName() {
        return str("name");
    }

    /** "b" for a man, "g" for a woman. */
    public String getSex() {
        return str("sex");
    }

    public int getAge() {
        return json.optInt("age");
    }

    public String getCity() {
        return str("city");
    }

    public String getRegion() {
        return str("region");
    }

    /** The birthday as "yyyy-MM-dd", or null. */
    public String getBirthday() {
        return str("birthday");
    }

    public String getMainPhoto() {
        return str("photo_url");
    }

    public String getPhotoUrl(Context context) {
        return str("photo_url");
    }

    public ArrayList<String> getAcquaintanceInterests() {
        return strings("acquaintance_interests");
    }

    /** Age ranges joined with commas, e.g. "18-25,30-35". */
    public String getAcquaintanceAges() {
        return str("acquaintance_ages");
    }

    /** The account summary the server sends for the own user, as JSON text. */
    public String getAccountInfo() {
        return str("account_info");
    }

    public boolean isFavorite() {
        return json.optBoolean("is_favorite");
    }

    public void setFavorite(boolean favorite) {
        set("is_favorite", favorite);
    }

    public boolean isBlocked() {
        return json.optBoolean("is_blocked");
    }

    public void setBlocked(boolean blocked) {
        set("is_blocked", blocked);
    }

    public boolean isWhenReturnSubscribed() {
        return json.optBoolean("when_return_subscribed");
    }

    public void setWhenReturnSubscribed(boolean subscribed) {
        set("when_return_subscribed", subscribed);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(read(in));
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
