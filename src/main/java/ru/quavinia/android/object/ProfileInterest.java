/*
 * Wraps the JSON object of one interest and reads its id and name as strings on each call. Unlike
 * Photo, the id here is read as a string, not a number.
 */
package ru.quavinia.android.object;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * One of a user's interests.
 */
public class ProfileInterest extends JsonParcelable {

    public ProfileInterest(JSONObject json) {
        super(json);
    }

    public String getId() {
        return str("id");
    }

    public String getName() {
        return str("name");
    }

    public static final Creator<ProfileInterest> CREATOR = new Creator<ProfileInterest>() {
        @Override
        public ProfileInterest createFromParcel(Parcel in) {
            return new ProfileInterest(read(in));
        }

        @Override
        public ProfileInterest[] newArray(int size) {
            return new ProfileInterest[size];
        }
    };
}
