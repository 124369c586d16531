/*
 * Stores IMUser objects as rows of im_user_table and reads them back through Room's SupportSQLite
 * statements. The constructor compiles the entity adapters for insert, delete and full-row update
 * and the shared statements for the column updates and deletes, and the full-row writes share one
 * binder, __bindIMUser. Every write binds its values and runs in a transaction that commits only
 * if nothing throws; reads go through a pooled RoomSQLiteQuery and one cursor converter.
 * last_activity_at is read back with every user but changed only by the presence and last-activity
 * updates.
 */
package communication.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import communication.models.IMUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of IMUserDao over im_user_table, keyed by jid. The adapters write the
 * columns IMUser has getters for; last_activity_at is written by the update queries only, so it
 * keeps its DEFAULT 0 on insert.
 */
@SuppressWarnings("unchecked")
public final class IMUserDao_Impl implements IMUserDao {
  /**
   * Database all statements are compiled against; its transaction calls wrap every write below.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter; because the column list omits last_activity_at, an INSERT OR REPLACE over a
   * row that conflicts on jid deletes the old row, and the new row gets that column's default,
   * losing the previous activity time.
   */
  private final EntityInsertionAdapter<IMUser> __insertionAdapterOfIMUser;

  private final EntityDeletionOrUpdateAdapter<IMUser> __deletionAdapterOfIMUser;

  /**
   * Full-row update adapter matched by jid; unlike insert it leaves last_activity_at untouched,
   * since an UPDATE changes only the columns it names.
   */
  private final EntityDeletionOrUpdateAdapter<IMUser> __updateAdapterOfIMUser;

  /**
   * Shared statements: each is acquired, bound and released by one method below, with the release
   * in a finally block so the compiled statement can be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateUserColor;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUserPresence;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUserTag;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUserLastActivity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public IMUserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIMUser = new EntityInsertionAdapter<IMUser>(__db) {
      @Override
      public String createQuery() {
        // The 12 columns follow the slot order of __bindIMUser, slots 1 to 12; the two lists must
        // change together or values land in the wrong columns.
        return "INSERT OR REPLACE INTO `im_user_table` (`jid`,`user_id`,`full_name`,`login`,`phone`,`status`,`tags`,`speciality`,`user_color`,`online`,`last_request_at`,`roster_entry`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IMUser value) {
        __bindIMUser(stmt, value);
      }
    };
    this.__deletionAdapterOfIMUser = new EntityDeletionOrUpdateAdapter<IMUser>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `im_user_table` WHERE `jid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IMUser value) {
        // A null jid binds NULL, and jid = NULL matches no row, so nothing is deleted.
        if (value.getJid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getJid());
        }
      }
    };
    this.__updateAdapterOfIMUser = new EntityDeletionOrUpdateAdapter<IMUser>(__db) {
      @Override
      public String createQuery() {
        // Slot 1 rewrites jid and slot 13 selects the row; both come from getJid(), so the key
        // does not change.
        return "UPDATE OR REPLACE `im_user_table` SET `jid` = ?,`user_id` = ?,`full_name` = ?,`login` = ?,`phone` = ?,`status` = ?,`tags` = ?,`speciality` = ?,`user_color` = ?,`online` = ?,`last_request_at` = ?,`roster_entry` = ? WHERE `jid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IMUser value) {
        __bindIMUser(stmt, value);
        if (value.getJid() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getJid());
        }
      }
    };
    this.__preparedStmtOfUpdateUserColor = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE im_user_table SET user_color = ? WHERE jid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUserPresence = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Presence writes online and last_activity_at in one statement, so both change together or
        // not at all.
        final String _query = "UPDATE im_user_table SET online = ?, last_activity_at = ? WHERE jid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUserTag = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE im_user_table SET tags = ? WHERE jid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUserLastActivity = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE im_user_table SET last_activity_at = ? WHERE jid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM im_user_table WHERE jid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM im_user_table";
        return _query;
      }
    };
  }

  /**
   * Binds the 11 columns in the order of the insert column list; the update adapter adds the key
   * as slot 12. getExternalIdForImg is the getter of userId.
   */
  private static void __bindIMUser(SupportSQLiteStatement stmt, IMUser value) {
    if (value.getJid() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.getJid());
    }
    if (value.getExternalIdForImg() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getExternalIdForImg());
    }
    if (value.getFullName() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getFullName());
    }
    if (value.getLogin() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getLogin());
    }
    if (value.getPhone() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getPhone());
    }
    if (value.getStatus() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getStatus());
    }
    if (value.getTags() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getTags());
    }
    if (value.getSpeciality() == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, value.getSpeciality());
    }
    stmt.bindLong(9, value.getUserColor());
    // Color and last request time are stored as numbers as they stand; online and roster_entry
    // become 1 or 0, and the converter reads any nonzero value as true.
    final int _tmp = value.isOnline() ? 1 : 0;
    stmt.bindLong(10, _tmp);
    stmt.bindLong(11, value.getLastRequestAt());
    // roster_entry is written as exactly 1 or 0, so a user written here with isRosterEntry true is
    // matched by the roster_entry=1 filter in loadRosterProviders.
    stmt.bindLong(12, value.isRosterEntry() ? 1 : 0);
  }

  @Override
  public void insert(final IMUser... imUsers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction for the whole array: a failure on any row rolls back every row of the
      // call.
      __insertionAdapterOfIMUser.insert(imUsers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final IMUser... imUsers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each user is deleted by jid alone; users with no stored row change nothing.
      __deletionAdapterOfIMUser.handleMultiple(imUsers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final IMUser... imUsers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Users not yet stored are not inserted; their UPDATE simply matches no row.
      __updateAdapterOfIMUser.handleMultiple(imUsers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateUserColor(final String jid, final int color) {
    __db.assertNotSuspendingTransaction();
    // Acquired and bound before the transaction; released after endTransaction in finally, so it
    // is returned for reuse even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserColor.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, color);
    _argIndex = 2;
    if (jid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, jid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUserColor.release(_stmt);
    }
  }

  @Override
  public void updateUserPresence(final String jid, final boolean online, final long timeStamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserPresence.acquire();
    int _argIndex = 1;
    // online is stored as 1 or 0, then timeStamp fills slot 2 and jid slot 3, the order of the
    // placeholders.
    final int _tmp = online ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, timeStamp);
    _argIndex = 3;
    if (jid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, jid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUserPresence.release(_stmt);
    }
  }

  @Override
  public void updateUserTag(final String jid, final String tag) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserTag.acquire();
    int _argIndex = 1;
    // A null tag sets the tags column to NULL, which the converter reads back as null.
    if (tag == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, tag);
    }
    _argIndex = 2;
    if (jid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, jid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUserTag.release(_stmt);
    }
  }

  @Override
  public void updateUserLastActivity(final String jid, final long lastActivity) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserLastActivity.acquire();
    int _argIndex = 1;
    // Sets last_activity_at alone and leaves online as it was, unlike updateUserPresence.
    _stmt.bindLong(_argIndex, lastActivity);
    _argIndex = 2;
    if (jid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, jid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUserLastActivity.release(_stmt);
    }
  }

  @Override
  public void deleteById(final String jid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    if (jid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, jid);
    }
    __db.beginTransaction();
    try {
      // The changed-row count is not returned, so callers cannot tell whether the jid existed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every user in one statement; there is nothing to bind.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public IMUser[] loadRosterProviders() {
    // Matches only rows whose roster_entry is exactly 1; there is no ORDER BY, so row order is not
    // fixed.
    final String _sql = "SELECT * FROM im_user_table WHERE roster_entry=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __queryIMUsers(_statement);
  }

  @Override
  public IMUser[] loadAll() {
    // COLLATE NOCASE ignores ASCII case, so adam, Bella and carl sort in that order instead of
    // capitals first; rows with a NULL full_name come first in ascending order.
    final String _sql = "SELECT * FROM im_user_table ORDER BY full_name COLLATE NOCASE ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __queryIMUsers(_statement);
  }

  @Override
  public IMUser getItemById(final String jid) {
    final String _sql = "SELECT * FROM im_user_table WHERE jid = ?";
    // Pooled query with one slot; only the first row is needed, so __queryIMUsers is not used.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (jid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, jid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final IMUser _result;
      // An empty result gives null; with several matches only the first row is converted.
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_communicationModelsIMUser(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public IMUser[] getItemByIds(final ArrayList<String> jids) {
    // One placeholder per jid: two jids give jid in (?,?) and two argument slots. An empty list
    // gives jid in (), which SQLite accepts and which matches no row.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM im_user_table WHERE jid in (");
    final int _inputSize = jids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Null entries bind NULL and match nothing; repeated jids return their row once, so the array
    // may be shorter than the list.
    for (String _item : jids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    return __queryIMUsers(_statement);
  }

  @Override
  public boolean isItemExist(final String jid) {
    // Selecting the constant 1 is enough because EXISTS only asks whether a row matched; the
    // result is a single row holding 1 or 0.
    final String _sql = "SELECT EXISTS(SELECT 1 FROM im_user_table WHERE  jid= ? LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (jid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, jid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        // Nonzero means the jid was found.
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs a bound query and reads every row, then closes the cursor and releases the statement.
   */
  private IMUser[] __queryIMUsers(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The array is sized by the row count before reading: two rows fill slots 0 and 1, and no
      // rows give an empty array rather than null.
      final IMUser[] _result = new IMUser[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        _result[_index] = __entityCursorConverter_communicationModelsIMUser(_cursor);
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Builds one IMUser from the cursor's current row: text columns keep NULL as null, integer
   * columns are read directly, and the 0/1 columns become booleans through != 0. Column positions
   * are looked up by name on every call, and the lookup throws if a column was not selected.
   */
  private IMUser __entityCursorConverter_communicationModelsIMUser(Cursor cursor) {
    final IMUser _entity = new IMUser();
    final int _cursorIndexOfJid = CursorUtil.getColumnIndexOrThrow(cursor, "jid");
    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
    final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(cursor, "full_name");
    final int _cursorIndexOfLogin = CursorUtil.getColumnIndexOrThrow(cursor, "login");
    final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(cursor, "phone");
    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
    final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(cursor, "tags");
    final int _cursorIndexOfSpeciality = CursorUtil.getColumnIndexOrThrow(cursor, "speciality");
    final int _cursorIndexOfUserColor = CursorUtil.getColumnIndexOrThrow(cursor, "user_color");
    final int _cursorIndexOfOnline = CursorUtil.getColumnIndexOrThrow(cursor, "online");
    final int _cursorIndexOfLastRequestAt = CursorUtil.getColumnIndexOrThrow(cursor, "last_request_at");
    // last_activity_at is read even though the adapters never write it; a user that was only
    // inserted holds the column default until a presence or last-activity update runs.
    final int _cursorIndexOfLastActivityAt = CursorUtil.getColumnIndexOrThrow(cursor, "last_activity_at");
    final int _cursorIndexOfRosterEntry = CursorUtil.getColumnIndexOrThrow(cursor, "roster_entry");
    if (cursor.isNull(_cursorIndexOfJid)) {
      _entity.setJid(null);
    } else {
      _entity.setJid(cursor.getString(_cursorIndexOfJid));
    }
    if (cursor.isNull(_cursorIndexOfUserId)) {
      _entity.setUserId(null);
    } else {
      _entity.setUserId(cursor.getString(_cursorIndexOfUserId));
    }
    if (cursor.isNull(_cursorIndexOfFullName)) {
      _entity.setFullName(null);
    } else {
      _entity.setFullName(cursor.getString(_cursorIndexOfFullName));
    }
    if (cursor.isNull(_cursorIndexOfLogin)) {
      _entity.setLogin(null);
    } else {
      _entity.setLogin(cursor.getString(_cursorIndexOfLogin));
    }
    if (cursor.isNull(_cursorIndexOfPhone)) {
      _entity.setPhone(null);
    } else {
      _entity.setPhone(cursor.getString(_cursorIndexOfPhone));
    }
    if (cursor.isNull(_cursorIndexOfStatus)) {
      _entity.setUserStatus(null);
    } else {
      _entity.setUserStatus(cursor.getString(_cursorIndexOfStatus));
    }
    if (cursor.isNull(_cursorIndexOfTags)) {
      _entity.setTag(null);
    } else {
      _entity.setTag(cursor.getString(_cursorIndexOfTags));
    }
    if (cursor.isNull(_cursorIndexOfSpeciality)) {
      _entity.setSpeciality(null);
    } else {
      _entity.setSpeciality(cursor.getString(_cursorIndexOfSpeciality));
    }
    _entity.setUserColor(cursor.getInt(_cursorIndexOfUserColor));
    _entity.setOnline(cursor.getInt(_cursorIndexOfOnline) != 0);
    _entity.setLastRequestAt(cursor.getLong(_cursorIndexOfLastRequestAt));
    _entity.setLastActivityAt(cursor.getLong(_cursorIndexOfLastActivityAt));
    _entity.setRosterEntry(cursor.getInt(_cursorIndexOfRosterEntry) != 0);
    return _entity;
  }

  /**
   * Empty because every IMUser column maps to plain text or a number, so no converter class is
   * needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
