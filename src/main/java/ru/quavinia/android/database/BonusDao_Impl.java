/*
 * Implements BonusDao over the current_bonus table. The constructor prepares an insert that
 * replaces conflicting rows and a reusable delete-all statement, and each read maps the seven
 * columns back into a Bonus. clearIfNoPersonal and insertIfNoPersonal wrap the parent's
 * check-then-act logic in one transaction, so the getPersonal lookup and the write after it commit
 * together. getAll returns a Flowable that re-reads the table, while getPersonal reads once on the
 * calling thread.
 */
package ru.quavinia.android.database;

import android.database.Cursor;
import android.net.Uri;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import ru.quavinia.android.vo.Bonus;

public final class BonusDao_Impl extends BonusDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Bonus> __insertionAdapterOfBonus;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  /**
   * Converts the image Uri to and from the text stored in image_url.
   */
  private final UriConverter __uriConverter = new UriConverter();

  public BonusDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBonus = new EntityInsertionAdapter<Bonus>(__db) {
      @Override
      public String createQuery() {
        // Each ? is filled by bind in this column order, and OR REPLACE replaces a conflicting row
        // rather than failing.
        return "INSERT OR REPLACE INTO `current_bonus` (`id`,`bonus_id`,`coef`,`expire`,`title`,`image_url`,`is_personal`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Bonus value) {
        // Each nullable field binds SQL NULL when absent, and the 1-based indexes must stay
        // matched to the column list above.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getBonusId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBonusId());
        }
        if (value.getCoef() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getCoef());
        }
        final Long _tmpExpire;
        // expire is stored as the Long that DateConverter returns, or NULL when that is null.
        _tmpExpire = DateConverter.dateToTimestamp(value.getExpire());
        if (_tmpExpire == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmpExpire);
        }
        if (value.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitle());
        }
        final String _tmpImageUrl;
        _tmpImageUrl = __uriConverter.uriToString(value.getImageUrl());
        if (_tmpImageUrl == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmpImageUrl);
        }
        // The Boolean is stored as 1 for true, 0 for false and NULL when unset; getPersonal's
        // is_personal=1 filter relies on this.
        final Integer _tmpIsPersonal;
        if (value.getIsPersonal() == null) {
          _tmpIsPersonal = null;
        } else {
          _tmpIsPersonal = value.getIsPersonal() ? 1 : 0;
        }
        if (_tmpIsPersonal == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmpIsPersonal);
        }
      }
    };
    // One compiled DELETE is shared; clear acquires it and releases it only after its transaction
    // ends.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM current_bonus";
        return _query;
      }
    };
  }

  @Override
  public long insert(Bonus bonus) {
    // Returns the new row id. If the insert throws, setTransactionSuccessful is never reached, so
    // the transaction ended in finally rolls back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfBonus.insertAndReturnId(bonus);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public void clearIfNoPersonal() {
    // Keeps the parent's getPersonal check and the clear it may run inside one transaction, so
    // they commit or roll back together.
    __db.beginTransaction();
    try {
      super.clearIfNoPersonal();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<List<Bonus>> getAll() {
    final String _sql = "SELECT * FROM current_bonus";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room re-runs the query whenever current_bonus changes and emits a fresh list. The acquired
    // statement is reused by every re-run, so it is released only in finalize.
    return RxRoom.createFlowable(__db, false, new String[]{"current_bonus"}, new Callable<List<Bonus>>() {
      @Override
      public List<Bonus> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up once by name, so SELECT * maps correctly whatever order
          // the columns have.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBonusId = CursorUtil.getColumnIndexOrThrow(_cursor, "bonus_id");
          final int _cursorIndexOfCoef = CursorUtil.getColumnIndexOrThrow(_cursor, "coef");
          final int _cursorIndexOfExpire = CursorUtil.getColumnIndexOrThrow(_cursor, "expire");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
          final int _cursorIndexOfIsPersonal = CursorUtil.getColumnIndexOrThrow(_cursor, "is_personal");
          final List<Bonus> _result = new ArrayList<Bonus>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Bonus _item;
            final String _tmpBonusId;
            _tmpBonusId = _cursor.getString(_cursorIndexOfBonusId);
            final Integer _tmpCoef;
            if (_cursor.isNull(_cursorIndexOfCoef)) {
              _tmpCoef = null;
            } else {
              _tmpCoef = _cursor.getInt(_cursorIndexOfCoef);
            }
            final Date _tmpExpire;
            final Long _tmpExpireTimestamp;
            if (_cursor.isNull(_cursorIndexOfExpire)) {
              _tmpExpireTimestamp = null;
            } else {
              _tmpExpireTimestamp = _cursor.getLong(_cursorIndexOfExpire);
            }
            _tmpExpire = DateConverter.timestampToDate(_tmpExpireTimestamp);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final Uri _tmpImageUrl;
            final String _tmpImageUrlString;
            _tmpImageUrlString = _cursor.getString(_cursorIndexOfImageUrl);
            _tmpImageUrl = __uriConverter.stringToUri(_tmpImageUrlString);
            final Boolean _tmpIsPersonal;
            final Integer _tmpIsPersonalInt;
            if (_cursor.isNull(_cursorIndexOfIsPersonal)) {
              _tmpIsPersonalInt = null;
            } else {
              _tmpIsPersonalInt = _cursor.getInt(_cursorIndexOfIsPersonal);
            }
            // A NULL is_personal stays null, and any nonzero value reads as true.
            _tmpIsPersonal = _tmpIsPersonalInt == null ? null : _tmpIsPersonalInt != 0;
            _item = new Bonus(_tmpBonusId,_tmpCoef,_tmpExpire,_tmpTitle,_tmpImageUrl,_tmpIsPersonal);
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            // id is not a constructor argument, so it is set afterwards, and a NULL id stays null.
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  protected Bonus getPersonal() {
    // Only the first matching row is read, so with several personal rows the one returned is
    // whichever the cursor gives first; with none the result is null.
    final String _sql = "SELECT * FROM current_bonus WHERE is_personal=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBonusId = CursorUtil.getColumnIndexOrThrow(_cursor, "bonus_id");
      final int _cursorIndexOfCoef = CursorUtil.getColumnIndexOrThrow(_cursor, "coef");
      final int _cursorIndexOfExpire = CursorUtil.getColumnIndexOrThrow(_cursor, "expire");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfIsPersonal = CursorUtil.getColumnIndexOrThrow(_cursor, "is_personal");
      final Bonus _result;
      if(_cursor.moveToFirst()) {
        final String _tmpBonusId;
        _tmpBonusId = _cursor.getString(_cursorIndexOfBonusId);
        final Integer _tmpCoef;
        if (_cursor.isNull(_cursorIndexOfCoef)) {
          _tmpCoef = null;
        } else {
          _tmpCoef = _cursor.getInt(_cursorIndexOfCoef);
        }
        final Date _tmpExpire;
        final Long _tmpExpireTimestamp;
        if (_cursor.isNull(_cursorIndexOfExpire)) {
          _tmpExpireTimestamp = null;
        } else {
          _tmpExpireTimestamp = _cursor.getLong(_cursorIndexOfExpire);
        }
        _tmpExpire = DateConverter.timestampToDate(_tmpExpireTimestamp);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final Uri _tmpImageUrl;
        final String _tmpImageUrlString;
        _tmpImageUrlString = _cursor.getString(_cursorIndexOfImageUrl);
        _tmpImageUrl = __uriConverter.stringToUri(_tmpImageUrlString);
        final Boolean _tmpIsPersonal;
        final Integer _tmpIsPersonalInt;
        if (_cursor.isNull(_cursorIndexOfIsPersonal)) {
          _tmpIsPersonalInt = null;
        } else {
          _tmpIsPersonalInt = _cursor.getInt(_cursorIndexOfIsPersonal);
        }
        _tmpIsPersonal = _tmpIsPersonalInt == null ? null : _tmpIsPersonalInt != 0;
        _result = new Bonus(_tmpBonusId,_tmpCoef,_tmpExpire,_tmpTitle,_tmpImageUrl,_tmpIsPersonal);
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike getAll, this statement is released right after its single read.
      _statement.release();
    }
  }

  @Override
  public void insertIfNoPersonal(Bonus bonus) {
    // The parent's check and the insert it may run commit together, or neither does if an
    // exception escapes.
    __db.beginTransaction();
    try {
      super.insertIfNoPersonal(bonus);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
