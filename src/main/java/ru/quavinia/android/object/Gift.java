/*
 * Gift backed by its JSON object through JsonParcelable: getters read fields on each call, setText
 * writes into the same object, and CREATOR rebuilds a gift from the parcelled JSON text.
 */
package ru.quavinia.android.object;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * A gift the user has received, with the sender's message.
 */
public class Gift extends JsonParcelable {

    public Gift(JSONObject json) {
        super(json);
    }

    public long getId() {
        // optLong gives 0 for a missing or non-numeric id, so gifts without ids compare equal.
        return json.optLong("id");
    }

    public String getText() {
        return str("text");
    }

    public void setText(String text) {
        set("text", text);
    }

    public String getImageUrl() {
        return str("image_url");
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode rest on the id alone, so two gifts with id 7 but different texts
        // are equal.
        return o instanceof Gift && ((Gift) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        return Long.hashCode(getId());
    }

    public static final Creator<Gift> CREATOR = new Creator<Gift>() {
        @Override
        public Gift createFromParcel(Parcel in) {
            return new Gift(read(in));
        }

        @Override
        public Gift[] newArray(int size) {
            return new Gift[size];
        }
    };
}
