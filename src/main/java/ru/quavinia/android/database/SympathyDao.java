/*
 * Room DAO caching one page of sympathy users with their photos. replaceUsers swaps the whole page
 * inside one transaction, so observers of getUsers and getPhotos are refreshed after the new page
 * is written. In getUsers, SQLite's LIKE ignores case only for ASCII letters.
 */
package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import java.util.List;

import ru.quavinia.android.vo.SympathyPhoto;
import ru.quavinia.android.vo.SympathyUser;
import ru.quavinia.android.vo.SympathyUserAndPhotos;

@Dao
public abstract class SympathyDao {

    /**
     * The users of the shown page whose name or login contains the query (all with a null query).
     */
    @Transaction
    @Query("SELECT * FROM sympathy_users WHERE :query IS NULL OR name LIKE '%' || :query || '%' OR login LIKE '%' || :query || '%' ORDER BY position")
    public abstract LiveData<List<SympathyUserAndPhotos>> getUsers(String query);

    /**
     * Photos belong to a user through the login column; an unknown login gives an empty list.
     */
    @Query("SELECT * FROM sympathy_photos WHERE login = :login")
    public abstract LiveData<List<SympathyPhoto>> getPhotos(String login);

    @Query("DELETE FROM sympathy_users")
    abstract void clearUsers();

    @Query("DELETE FROM sympathy_photos")
    abstract void clearPhotos();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertUsers(List<SympathyUser> users);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertPhotos(List<SympathyPhoto> photos);

    /**
     * Replaces the cached page with these users and their photos.
     */
    @Transaction
    public void replaceUsers(List<SympathyUser> users, List<SympathyPhoto> photos) {
        // Photos are cleared before users, and users are inserted before photos. Under
        // @Transaction, a failing insert also rolls back the deletes, which leaves the old page in
        // place.
        clearPhotos();
        clearUsers();
        insertUsers(users);
        insertPhotos(photos);
    }
}
