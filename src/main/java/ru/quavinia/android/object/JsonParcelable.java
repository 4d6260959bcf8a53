package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A value read from the server's JSON. It keeps that object, reads its fields on demand, and is
 * parcelled as the object's text.
 */
public abstract class JsonParcelable implements Parcelable {

    protected final JSONObject json;

    protected JsonParcelable(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    /** The text of a field, or null when it is missing or JSON null. */
    protected String str(String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    /** The strings of an array field; empty when the field is missing. */
    protected ArrayList<String> strings(String key) {
        ArrayList<String> list = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            if (!array.isNull(i)) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    protected void set(String key, Object value) {
        try {
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    protected static JSONObject read(Parcel in) {
        try {
            return new JSONObject(in.readString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json.toString());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + json;
    }
}
