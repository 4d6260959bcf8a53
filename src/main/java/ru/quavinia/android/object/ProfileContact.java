/*
 * Wraps the JSON object of a single contact link and exposes only its link string. It is rebuilt
 * from a parcel through the inherited read helper.
 */
package ru.quavinia.android.object;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * One contact link of a user (a social network page).
 */
public class ProfileContact extends JsonParcelable {

    public ProfileContact(JSONObject json) {
        super(json);
    }

    public String getLink() {
        return str("link");
    }

    public static final Creator<ProfileContact> CREATOR = new Creator<ProfileContact>() {
        @Override
        public ProfileContact createFromParcel(Parcel in) {
            return new ProfileContact(read(in));
        }

        @Override
        public ProfileContact[] newArray(int size) {
            return new ProfileContact[size];
        }
    };
}
