/*
 * Wraps one photo's JSON object and reads each field on every call. Missing keys fall back to
 * defaults: id 0, hidden and personal false, approved true. Equality and hashing use only the id,
 * so two photos that both lack an id read 0 and compare equal.
 */
package ru.quavinia.android.object;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * A photo of a user's album. Photos are equal when their ids are.
 */
public class Photo extends JsonParcelable {

    public Photo(JSONObject json) {
        super(json);
    }

    public long getId() {
        return json.optLong("id");
    }

    public String getUrl() {
        return str("url");
    }

    public boolean isHidden() {
        return json.optBoolean("hidden");
    }

    public boolean isPersonal() {
        return json.optBoolean("personal");
    }

    public boolean isApproved() {
        return json.optBoolean("approved", true);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Photo && ((Photo) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        // Long.hashCode on the id stays consistent with equals, which also compares only getId.
        return Long.hashCode(getId());
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(read(in));
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
