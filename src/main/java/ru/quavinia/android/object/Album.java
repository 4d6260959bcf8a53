/*
 * List of Photo filled from the photos array of a server JSON object in array order; it is
 * parcelled as a typed list, so Photo.CREATOR rebuilds each element on the receiving side.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The photos of one album, in the server's order.
 */
public class Album extends ArrayList<Photo> implements Parcelable {

    public Album(JSONObject json) {
        JSONArray photos = json.optJSONArray("photos");
        // A missing photos array leaves the album empty, because the null check sits in the loop
        // condition.
        for (int i = 0; photos != null && i < photos.length(); i++) {
            add(new Photo(photos.optJSONObject(i)));
        }
    }

    private Album(Parcel in) {
        // Fills this list directly, in the order writeTypedList wrote it.
        in.readTypedList(this, Photo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this);
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
