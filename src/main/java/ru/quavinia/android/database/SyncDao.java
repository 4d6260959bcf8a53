/*
 * Room DAO that deletes the sync row for one entity and key; the key column is quoted because KEY
 * is an SQL keyword.
 */
package ru.quavinia.android.database;

import androidx.room.Dao;
import androidx.room.Query;

@Dao
public abstract class SyncDao {

    @Query("DELETE FROM sync WHERE entity = :entity AND `key` = :key")
    public abstract void clearUpdated(String entity, String key);
}
