/*
 * Room row of the folders table keyed by its string id; only the name can change after
 * construction, while count and total stay as built.
 */
package ru.quavinia.android.vo;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A folder of the contact list: count is its unread messages, total its contacts.
 */
@Entity(tableName = "folders")
public class Folder {

    /**
     * Primary key; it must never be null.
     */
    @PrimaryKey
    @NonNull
    private String id;

    private String name;

    /**
     * Boxed like total, so either may be null rather than zero.
     */
    private Integer count;

    private Integer total;

    public Folder(@NonNull String id, String name, Integer count, Integer total) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.total = total;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCount() {
        return count;
    }

    public Integer getTotal() {
        return total;
    }
}
