/*
 * Room DAO for the folders table. Reads come back as LiveData that Room refreshes after writes,
 * while the writes are blocking calls, and the database builder does not allow main-thread
 * queries.
 */
package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import ru.quavinia.android.vo.Folder;

@Dao
public abstract class FolderDao {

    /**
     * Adds signed deltas to both counts in one statement. For example, countDelta -1 and
     * totalDelta 0 turn count 5 into 4, and an unknown folder id matches no row and changes
     * nothing.
     */
    @Query("UPDATE folders SET count = count + :countDelta, total = total + :totalDelta WHERE id = :folder")
    public abstract void updateCounts(String folder, int countDelta, int totalDelta);

    @Query("DELETE FROM folders WHERE id = :folder")
    public abstract void deleteFolder(String folder);

    @Query("SELECT * FROM folders WHERE id = :folder")
    public abstract LiveData<Folder> getFolder(String folder);

    @Query("UPDATE folders SET name = :name WHERE id = :id")
    public abstract void updateFolder(String id, String name);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertFolders(List<Folder> folders);

    @Query("SELECT * FROM folders")
    public abstract LiveData<List<Folder>> getFoldersLive();

    @Query("DELETE FROM folders")
    public abstract void clearFolders();
}
