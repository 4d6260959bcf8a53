/*
 * Room row of the payment_methods table keyed by a non-null string id, with a title and an icon.
 */
package ru.quavinia.android.vo;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A way to pay for coins other than the store.
 */
@Entity(tableName = "payment_methods")
public class PaymentMethod {

    @PrimaryKey
    @NonNull
    private String id;

    private String title;

    /**
     * Room cannot store a Uri by itself, so a type converter has to map it to a column.
     */
    private Uri iconUri;

    public PaymentMethod(@NonNull String id, String title, Uri iconUri) {
        this.id = id;
        this.title = title;
        this.iconUri = iconUri;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Uri getIconUri() {
        return iconUri;
    }
}
