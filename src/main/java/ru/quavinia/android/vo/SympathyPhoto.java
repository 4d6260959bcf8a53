package ru.quavinia.android.vo;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A photo of a user offered for sympathy.
 */
@Entity(tableName = "sympathy_photos")
public class SympathyPhoto {

    @PrimaryKey
    @NonNull
    public Long id = 0L;

    public String login;

    public String url;
}
