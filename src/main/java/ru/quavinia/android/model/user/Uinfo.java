/*
 * User card that Gson fills by the SerializedName keys and that is passed between components as a
 * Parcelable. The parcel holds six strings and an int in field order, followed by one array of six
 * boolean flags, and the Parcel constructor reads them back in exactly that order. UserObject
 * relies on this constructor, so writer and reader must change together.
 */
package ru.quavinia.android.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A short user card as the server's user answers carry it (read by Gson), passed between screens as
 * a Parcelable.
 */
public class Uinfo implements Parcelable {

    @SerializedName("login")
    private String login;
    @SerializedName("name")
    private String name;
    @SerializedName("age")
    private int age;
    @SerializedName("sex")
    private String gender;
    @SerializedName("photo_url")
    private String photo;
    @SerializedName("status")
    private String status;
    @SerializedName("is_blocked")
    private boolean blocked;
    @SerializedName("is_admin")
    private boolean admin;
    @SerializedName("is_banned")
    private boolean banned;
    @SerializedName("is_anonymous")
    private boolean anonymous;
    @SerializedName("is_deleted")
    private boolean deleted;
    @SerializedName("is_deleted_permanently")
    private boolean deletedPermanently;

    public Uinfo() {
    }

    /**
     * Reads must follow writeToParcel exactly: login, name, age, gender, photo, status, then the
     * flag array; a swapped pair of reads silently mixes up fields.
     */
    protected Uinfo(Parcel in) {
        login = in.readString();
        name = in.readString();
        age = in.readInt();
        gender = in.readString();
        photo = in.readString();
        status = in.readString();
        // readBooleanArray throws unless the array has the written length, six here. Each index
        // matches the order of the array built in writeToParcel.
        boolean[] flags = new boolean[6];
        in.readBooleanArray(flags);
        blocked = flags[0];
        admin = flags[1];
        banned = flags[2];
        anonymous = flags[3];
        deleted = flags[4];
        deletedPermanently = flags[5];
    }

    public String getLogin() {
        return login;
    }

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }

    /** The age as text, empty when unknown. */
    public String getAgeText() {
        // Zero or a negative age counts as unknown: 0 gives an empty string, and 27 gives 27.
        return age > 0 ? String.valueOf(age) : "";
    }

    /** "b" for a man, "g" for a woman. */
    public String getGender() {
        return gender;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * Returns the same photo URL as getPhoto.
     */
    public String getAvatarUrl() {
        return photo;
    }

    /** "active", "blocked" (the user has blocked the viewer) or "deleted". */
    public String getStatus() {
        return status;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isBanned() {
        return banned;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isDeletedPermanently() {
        return deletedPermanently;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(login);
        dest.writeString(name);
        dest.writeInt(age);
        dest.writeString(gender);
        dest.writeString(photo);
        dest.writeString(status);
        // All six flags travel in one array. A new flag needs a slot here and at the same index in
        // the Parcel constructor, with that array size raised to match.
        dest.writeBooleanArray(new boolean[]{blocked, admin, banned, anonymous, deleted, deletedPermanently});
    }

    /**
     * createFromParcel goes through the Parcel constructor, while newArray only allocates an empty
     * array of the requested size.
     */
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
}
