package ru.quavinia.android.vo;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A user offered for sympathy (1/sympathy), cached in the order of the shown page (position).
 */
@Entity(tableName = "sympathy_users")
public class SympathyUser {

    @PrimaryKey
    @NonNull
    public String login = "";

    public Long id;

    public String name;

    public Integer age;

    public String city;

    @ColumnInfo(name = "photo_url")
    @SerializedName("photo_url")
    public String photoUrl;

    public int position;

    @Ignore
    public List<SympathyPhoto> photos;
}
