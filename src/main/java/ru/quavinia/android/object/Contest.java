/*
 * Title and link of a contest read from server JSON and carried as a Parcelable of two strings,
 * written and read in the same order.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A competition the user takes part in.
 */
public class Contest implements Parcelable {

    public final String title;
    public final String url;

    public Contest(JSONObject json) {
        // isNull is checked first because optString turns a JSON null into the text null and a
        // missing key into an empty string; here both cases give Java null.
        title = json.isNull("title") ? null : json.optString("title");
        url = json.isNull("url") ? null : json.optString("url");
    }

    private Contest(Parcel in) {
        title = in.readString();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
    }

    public static final Creator<Contest> CREATOR = new Creator<Contest>() {
        @Override
        public Contest createFromParcel(Parcel in) {
            return new Contest(in);
        }

        @Override
        public Contest[] newArray(int size) {
            return new Contest[size];
        }
    };
}
