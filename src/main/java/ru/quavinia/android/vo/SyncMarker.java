package ru.quavinia.android.vo;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import java.util.Date;

/**
 * When a cached list (entity class name + key, e.g. a contact folder) was last loaded.
 */
@Entity(tableName = "sync", primaryKeys = {"entity", "key"})
public class SyncMarker {

    @NonNull
    private String entity;

    @NonNull
    private String key;

    private Date updated;

    public SyncMarker(@NonNull String entity, @NonNull String key, Date updated) {
        this.entity = entity;
        this.key = key;
        this.updated = updated;
    }

    @NonNull
    public String getEntity() {
        return entity;
    }

    @NonNull
    public String getKey() {
        return key;
    }

    public Date getUpdated() {
        return updated;
    }
}
