package ru.quavinia.android.model.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user as the server's user/info gives it, seen by the signed-in user.
 */
public class Uinfo implements Parcelable {

    private String login;
    private String name;
    private String sex;
    private int age;
    private String photoUrl;
    private String status;
    private boolean isBlocked;
    private boolean isAdmin;
    private boolean isBanned;
    private boolean isAnonymous;
    private boolean isDeleted;
    private boolean isDeletedPermanently;

    public Uinfo() {
    }

    protected Uinfo(Parcel in) {
        login = in.readString();
        name = in.readString();
        sex = in.readString();
        age = in.readInt();
        photoUrl = in.readString();
        status = in.readString();
        boolean[] flags = new boolean[6];
        in.readBooleanArray(flags);
        isBlocked = flags[0];
        isAdmin = flags[1];
        isBanned = flags[2];
        isAnonymous = flags[3];
        isDeleted = flags[4];
        isDeletedPermanently = flags[5];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(login);
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeInt(age);
        dest.writeString(photoUrl);
        dest.writeString(status);
        dest.writeBooleanArray(new boolean[]{isBlocked, isAdmin, isBanned, isAnonymous, isDeleted, isDeletedPermanently});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Uinfo> CREATOR = new Creator<Uinfo>() {
        @Override
        public Uinfo createFromParcel(Parcel in) {
            return new Uinfo(in);
        }

        @Override
        public Uinfo[] newArray(int size) {
            return new Uinfo[size];
        }
    };

    public String getLogin() {
        return login;
    }

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }

    /** The age as shown beside the name; empty when the server gives none. */
    public String getAgeText() {
        return age > 0 ? String.valueOf(age) : "";
    }

    public String getAvatarUrl() {
        return photoUrl;
    }

    public String getPhoto() {
        return photoUrl;
    }

    public String getGender() {
        return sex;
    }

    public String getStatus() {
        return status;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public boolean isBanned() {
        return isBanned;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public boolean isDeletedPermanently() {
        return isDeletedPermanently;
    }
}
