/*
 * Room DAO for cached chat messages and folder sync markers. A message's folder list is stored as
 * one comma-joined text column. The paged query scans that column with LIKE to hide deleted
 * messages, while updateFolders and clearFolders rewrite it.
 */
package ru.quavinia.android.database;

import android.text.TextUtils;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.Date;
import java.util.List;

import ru.quavinia.android.vo.Message;
import ru.quavinia.android.vo.SyncMarker;

@Dao
public abstract class MessageDao {

    /**
     * Pages newest first, with ties broken by muid. Any folder list containing the substring
     * deleted anywhere hides the row, while a null list keeps it.
     */
    @Query("SELECT * FROM messages WHERE contact = :contact AND (folders IS NULL OR folders NOT LIKE '%deleted%') ORDER BY date DESC, muid DESC")
    public abstract DataSource.Factory<Integer, Message> getMessagesFactory(String contact);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(Message message);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertMessages(List<Message> messages);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertSyncMarker(SyncMarker marker);

    /**
     * The marker stores this class name and the folder together with the date, and REPLACE lets a
     * marker with the same key overwrite the earlier one.
     */
    public void setFolderUpdated(String folder, Date date) {
        insertSyncMarker(new SyncMarker(Message.class.getName(), folder, date));
    }

    /**
     * Joins with commas, so [inbox, starred] is stored as inbox,starred; an empty list stores an
     * empty string rather than the NULL that clearFolders writes.
     */
    public void updateFolders(Long messageId, List<String> folders) {
        setFolders(messageId, TextUtils.join(",", folders));
    }

    @Query("UPDATE messages SET folders = :folders WHERE muid = :messageId")
    abstract void setFolders(long messageId, String folders);

    @Query("UPDATE messages SET folder = :folder WHERE muid = :messageId")
    public abstract void updateFolder(long messageId, String folder);

    @Query("UPDATE messages SET folders = NULL WHERE muid = :messageId")
    public abstract void clearFolders(long messageId);

    @Query("DELETE FROM messages WHERE contact = :contact")
    public abstract void deleteByContact(String contact);

    @Query("UPDATE messages SET text = :text WHERE muid = :messageId")
    public abstract void updateText(long messageId, String text);
}
