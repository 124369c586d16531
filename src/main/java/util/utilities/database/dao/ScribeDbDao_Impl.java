/*
 * Implements the scribe DAO against a RoomDatabase, storing each ScribeDbModel as one scribe_table
 * row of provider_id and json_data. The constructor builds one statement adapter each for insert,
 * delete and update. The three write methods reuse those adapters and wrap the whole varargs batch
 * in one transaction, so a failure part way through rolls back every item of that call. The two
 * readers acquire a pooled RoomSQLiteQuery, bind any argument, run it through DBUtil.query and
 * copy the two columns into new models, closing the cursor and releasing the statement in finally
 * whether mapping succeeds or throws.
 */
package util.utilities.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import fragments.scribe.models.ScribeDbModel;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ScribeDbDao_Impl implements ScribeDbDao {
  /**
   * Database that every adapter and method runs against; transactions begun on it span the
   * adapters' statements.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ScribeDbModel> __insertionAdapterOfScribeDbModel;

  private final EntityDeletionOrUpdateAdapter<ScribeDbModel> __deletionAdapterOfScribeDbModel;

  private final EntityDeletionOrUpdateAdapter<ScribeDbModel> __updateAdapterOfScribeDbModel;

  public ScribeDbDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholder 1 takes provider_id and placeholder 2 takes json_data, matching the column list;
    // OR ABORT makes a row that breaks a table constraint throw rather than replace anything.
    this.__insertionAdapterOfScribeDbModel = new EntityInsertionAdapter<ScribeDbModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `scribe_table` (`provider_id`,`json_data`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScribeDbModel value) {
        // Nulls go through bindNull because bindString does not accept a null value.
        if (value.getProviderId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getProviderId());
        }
        if (value.getDataJson() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDataJson());
        }
      }
    };
    // Deletes by provider_id alone, so the passed model's json_data plays no part; a null
    // provider_id binds NULL, and in SQL `= NULL` matches no row.
    this.__deletionAdapterOfScribeDbModel = new EntityDeletionOrUpdateAdapter<ScribeDbModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `scribe_table` WHERE `provider_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScribeDbModel value) {
        if (value.getProviderId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getProviderId());
        }
      }
    };
    // Binds provider_id both as the new value (1) and as the WHERE key (3), so the key stays the
    // same and only json_data actually changes; a model whose provider_id has no row updates
    // nothing.
    this.__updateAdapterOfScribeDbModel = new EntityDeletionOrUpdateAdapter<ScribeDbModel>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `scribe_table` SET `provider_id` = ?,`json_data` = ? WHERE `provider_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScribeDbModel value) {
        if (value.getProviderId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getProviderId());
        }
        if (value.getDataJson() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDataJson());
        }
        if (value.getProviderId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getProviderId());
        }
      }
    };
  }

  /**
   * Inserts all given items in one transaction; success is marked only after every row is written,
   * so an aborted insert leaves none of this batch in the table.
   */
  @Override
  public void insert(final ScribeDbModel... item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfScribeDbModel.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes each item in turn through handleMultiple inside one transaction; the affected-row
   * count it returns is dropped.
   */
  @Override
  public void delete(final ScribeDbModel... item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfScribeDbModel.handleMultiple(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Follows the same transaction pattern as delete, and items with no matching provider_id are
   * skipped without error.
   */
  @Override
  public void update(final ScribeDbModel... item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfScribeDbModel.handleMultiple(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns every row in an array sized from the cursor count, so an empty table gives a
   * zero-length array rather than null.
   */
  @Override
  public ScribeDbModel[] loadAll() {
    final String _sql = "Select * FROM scribe_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once per query, and a missing column throws before any row is
      // read.
      final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
      final int _cursorIndexOfDataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json_data");
      final ScribeDbModel[] _result = new ScribeDbModel[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final ScribeDbModel _item;
        _item = new ScribeDbModel();
        final String _tmpProviderId;
        if (_cursor.isNull(_cursorIndexOfProviderId)) {
          _tmpProviderId = null;
        } else {
          _tmpProviderId = _cursor.getString(_cursorIndexOfProviderId);
        }
        _item.setProviderId(_tmpProviderId);
        final String _tmpDataJson;
        if (_cursor.isNull(_cursorIndexOfDataJson)) {
          _tmpDataJson = null;
        } else {
          _tmpDataJson = _cursor.getString(_cursorIndexOfDataJson);
        }
        _item.setDataJson(_tmpDataJson);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row whose provider_id equals the argument, or null when none matches;
   * passing null binds NULL, which never matches, so that also returns null.
   */
  @Override
  public ScribeDbModel getItemById(final String providerId) {
    final String _sql = "SELECT * from scribe_table WHERE provider_id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (providerId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, providerId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
      final int _cursorIndexOfDataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json_data");
      final ScribeDbModel _result;
      if(_cursor.moveToFirst()) {
        _result = new ScribeDbModel();
        final String _tmpProviderId;
        if (_cursor.isNull(_cursorIndexOfProviderId)) {
          _tmpProviderId = null;
        } else {
          _tmpProviderId = _cursor.getString(_cursorIndexOfProviderId);
        }
        _result.setProviderId(_tmpProviderId);
        final String _tmpDataJson;
        if (_cursor.isNull(_cursorIndexOfDataJson)) {
          _tmpDataJson = null;
        } else {
          _tmpDataJson = _cursor.getString(_cursorIndexOfDataJson);
        }
        _result.setDataJson(_tmpDataJson);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed because both columns are plain strings.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
