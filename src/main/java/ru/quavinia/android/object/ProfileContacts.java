/*
 * Reads a user's contact links from one JSON object in which each network is a nested object under
 * its own key. The private contact helper wraps that nested object in a ProfileContact. It returns
 * null when the key is missing or not an object, so every network getter may return null.
 */
package ru.quavinia.android.object;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * A user's contact links, and whether the user hides them.
 */
public class ProfileContacts extends JsonParcelable {

    public ProfileContacts(JSONObject json) {
        super(json);
    }

    public boolean isHidden() {
        return json.optBoolean("hidden");
    }

    public ProfileContact getVk() {
        return contact("vk");
    }

    public ProfileContact getOdnoklassniki() {
        return contact("odnoklassniki");
    }

    public ProfileContact getFacebook() {
        return contact("facebook");
    }

    private ProfileContact contact(String key) {
        JSONObject contact = json.optJSONObject(key);
        return contact == null ? null : new ProfileContact(contact);
    }

    public static final Creator<ProfileContacts> CREATOR = new Creator<ProfileContacts>() {
        @Override
        public ProfileContacts createFromParcel(Parcel in) {
            return new ProfileContacts(read(in));
        }

        @Override
        public ProfileContacts[] newArray(int size) {
            return new ProfileContacts[size];
        }
    };
}
