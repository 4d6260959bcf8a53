package ru.quavinia.android.model.user;

import android.os.Parcel;

/**
 * The user card that the user-info answer carries as its data.
 */
public class UserObject extends Uinfo {

    public UserObject() {
    }

    protected UserObject(Parcel in) {
        super(in);
    }

    public static final Creator<UserObject> CREATOR = new Creator<UserObject>() {
        @Override
        public UserObject createFromParcel(Parcel in) {
            return new UserObject(in);
        }

        @Override
        public UserObject[] newArray(int size) {
            return new UserObject[size];
        }
    };
}
