/*
 * Stores ChatDialog objects as rows of chat_dialog_table and reads them back, on top of Room's
 * SupportSQLite statements. The constructor compiles every write statement once: entity adapters
 * for insert, delete and full-row update, and shared statements for the single-column updates and
 * the deletes. Writes bind their values and run inside a transaction that commits only if nothing
 * throws, and the single-column writes return their shared statement in a finally block. Reads
 * bind into a pooled RoomSQLiteQuery and turn each cursor row into a ChatDialog through one
 * converter, then close the cursor and release the query. Each query or write method first asserts
 * that it is not running inside a suspending transaction.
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

import communication.db.RoomConverters;
import communication.models.ChatDialog;
import communication.models.IMUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of ChatDialogDao over chat_dialog_table, keyed by id. The participants list
 * is kept as JSON text through RoomConverters.
 */
@SuppressWarnings("unchecked")
public final class ChatDialogDao_Impl implements ChatDialogDao {
  /**
   * Database that all adapters and statements are compiled against; its beginTransaction and
   * endTransaction calls wrap every write below.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter; with INSERT OR REPLACE, a row that conflicts on a unique key such as the id is
   * replaced instead of the insert failing.
   */
  private final EntityInsertionAdapter<ChatDialog> __insertionAdapterOfChatDialog;

  /**
   * The delete and update adapters both pick the row by id alone, so the other fields of the
   * passed dialog do not affect which row is hit.
   */
  private final EntityDeletionOrUpdateAdapter<ChatDialog> __deletionAdapterOfChatDialog;

  private final EntityDeletionOrUpdateAdapter<ChatDialog> __updateAdapterOfChatDialog;

  /**
   * Shared statements: acquire hands out one compiled statement that is reused while it is not in
   * use elsewhere, so every caller must release it, which the methods below do in finally blocks.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateDialogColor;

  private final SharedSQLiteStatement __preparedStmtOfUpdateIsUserRoomOwner;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRoom;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ChatDialogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatDialog = new EntityInsertionAdapter<ChatDialog>(__db) {
      @Override
      public String createQuery() {
        // The 19 column names are in the same order as slots 1 to 19 in __bindChatDialog; changing
        // one list without the other would store values in the wrong columns.
        return "INSERT OR REPLACE INTO `chat_dialog_table` (`in_call`,`call_in_progress_status`,`participants`,`id`,`name`,`last_message`,`user_id`,`dialog_type`,`dialog_color`,`is_user_room_owner`,`is_nursing_home_chat`,`status`,`snooze_time`,`unread_message_count`,`owner_id`,`last_message_user_id`,`last_message_date_sent`,`patient_id`,`photo`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatDialog value) {
        __bindChatDialog(stmt, value);
      }
    };
    this.__deletionAdapterOfChatDialog = new EntityDeletionOrUpdateAdapter<ChatDialog>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `chat_dialog_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatDialog value) {
        // A null id is bound as NULL; since id = NULL is never true in SQL, such a dialog deletes
        // nothing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfChatDialog = new EntityDeletionOrUpdateAdapter<ChatDialog>(__db) {
      @Override
      public String createQuery() {
        // Slot 4 rewrites id and slot 20 selects the row, and both take getId(), so the key is
        // left as it was. OR REPLACE means a uniqueness conflict during the update removes the
        // other conflicting row rather than aborting.
        return "UPDATE OR REPLACE `chat_dialog_table` SET `in_call` = ?,`call_in_progress_status` = ?,`participants` = ?,`id` = ?,`name` = ?,`last_message` = ?,`user_id` = ?,`dialog_type` = ?,`dialog_color` = ?,`is_user_room_owner` = ?,`is_nursing_home_chat` = ?,`status` = ?,`snooze_time` = ?,`unread_message_count` = ?,`owner_id` = ?,`last_message_user_id` = ?,`last_message_date_sent` = ?,`patient_id` = ?,`photo` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatDialog value) {
        __bindChatDialog(stmt, value);
        // Slot 20 is the WHERE key, bound after the 19 SET values because it is the last
        // placeholder.
        if (value.getId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getId());
        }
      }
    };
    this.__preparedStmtOfUpdateDialogColor = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE chat_dialog_table SET dialog_color = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateIsUserRoomOwner = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE chat_dialog_table SET is_user_room_owner = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRoom = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE  FROM chat_dialog_table WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chat_dialog_table";
        return _query;
      }
    };
  }

  /**
   * Binds the 19 columns in the order of the insert column list; the update adapter adds the key
   * as slot 20.
   */
  private static void __bindChatDialog(SupportSQLiteStatement stmt, ChatDialog value) {
    stmt.bindLong(1, value.inCall);
    // Booleans are stored as 1 or 0; the converter reads any nonzero value back as true.
    final int _tmp = value.callInProgressStatus ? 1 : 0;
    stmt.bindLong(2, _tmp);
    // Participants become one text value through RoomConverters; a null result is stored as NULL.
    final String _tmp_1 = RoomConverters.fromArrayList(value.getParticipants());
    if (_tmp_1 == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, _tmp_1);
    }
    if (value.getId() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getId());
    }
    if (value.getName() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getName());
    }
    if (value.getLastMessage() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getLastMessage());
    }
    if (value.getUserId() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getUserId());
    }
    if (value.getDialogType() == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, value.getDialogType());
    }
    stmt.bindLong(9, value.getDialogColor());
    final int _tmp_2 = value.isUserRoomOwner() ? 1 : 0;
    stmt.bindLong(10, _tmp_2);
    final int _tmp_3 = value.isNursingHomeChat() ? 1 : 0;
    stmt.bindLong(11, _tmp_3);
    stmt.bindLong(12, value.status);
    if (value.snoozeTime == null) {
      stmt.bindNull(13);
    } else {
      stmt.bindString(13, value.snoozeTime);
    }
    stmt.bindLong(14, value.getUnreadMessageCount());
    stmt.bindLong(15, value.ownerId);
    if (value.getLastMessageUserId() == null) {
      // lastMessageUserId is the only number bound with a null check: null is written as NULL
      // rather than 0, so the converter can restore null.
      stmt.bindNull(16);
    } else {
      stmt.bindLong(16, value.getLastMessageUserId());
    }
    stmt.bindLong(17, value.getLastMessageDateSent());
    stmt.bindLong(18, value.getPatientId());
    if (value.getPhoto() == null) {
      stmt.bindNull(19);
    } else {
      stmt.bindString(19, value.getPhoto());
    }
  }

  @Override
  public void insert(final ChatDialog... chatDialogs) {
    // All dialogs are written in one transaction: if any row throws, endTransaction runs without
    // setTransactionSuccessful and every row of the batch is rolled back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfChatDialog.insert(chatDialogs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ChatDialog... chatDialogs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes each dialog by its id; a dialog with no stored row changes nothing, and the count
      // of removed rows is not returned.
      __deletionAdapterOfChatDialog.handleMultiple(chatDialogs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ChatDialog... ChatDialogs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A dialog with no stored row is not added: its UPDATE matches no row and the call still
      // succeeds.
      __updateAdapterOfChatDialog.handleMultiple(ChatDialogs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateDialogColor(final String id, final int color) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction opens; release comes after
    // endTransaction in the finally block, so it is returned even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDialogColor.acquire();
    int _argIndex = 1;
    // Slot 1 is the new color and slot 2 the id, matching the order of the two placeholders.
    _stmt.bindLong(_argIndex, color);
    _argIndex = 2;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      // The changed-row count is discarded, so an unknown id passes silently with no row changed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDialogColor.release(_stmt);
    }
  }

  @Override
  public void updateIsUserRoomOwner(final String roomJid, final boolean isUserOwner) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIsUserRoomOwner.acquire();
    int _argIndex = 1;
    // isUserOwner is stored as 1 or 0, the same encoding __bindChatDialog uses for that column.
    final int _tmp = isUserOwner ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (roomJid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, roomJid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateIsUserRoomOwner.release(_stmt);
    }
  }

  @Override
  public int deleteRoom(final String roomJid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRoom.acquire();
    int _argIndex = 1;
    if (roomJid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, roomJid);
    }
    __db.beginTransaction();
    try {
      // Returns the number of rows removed: 0 when no row has that id, including when roomJid is
      // null.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRoom.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Nothing to bind; every row of the table is removed by one statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public ChatDialog[] loadAll() {
    // No ORDER BY, so the array follows whatever order SQLite returns the rows in.
    final String _sql = "SELECT * FROM chat_dialog_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __queryChatDialogs(_statement);
  }

  @Override
  public ChatDialog getItemById(final String id) {
    final String _sql = "SELECT * FROM chat_dialog_table WHERE id = ?";
    // Pooled query with one argument slot; __queryChatDialogs is not used because only the first
    // row is wanted.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final ChatDialog _result;
      // moveToFirst is false on an empty result, giving null; if more than one row matched, only
      // the first is converted.
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_communicationModelsChatDialog(_cursor);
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
  public boolean isItemExist(final String id) {
    // EXISTS always yields a single row holding 1 or 0, and LIMIT 1 lets the inner scan stop at
    // the first match.
    final String _sql = "SELECT EXISTS(SELECT * FROM chat_dialog_table WHERE id= ? LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        // Column 0 is the EXISTS value; any nonzero value means found.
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

  @Override
  public ChatDialog[] getItemByIds(final ArrayList<String> ids) {
    // Builds one placeholder per id: ids [a, b, c] give id in (?,?,?) with three argument slots,
    // bound in order as slots 1 to 3. An empty list gives id in () with no slots, which SQLite
    // accepts and which matches no row.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM chat_dialog_table WHERE id in (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Null entries bind as NULL and match nothing; a repeated id still returns its row once, so
    // the array can be shorter than the list.
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    return __queryChatDialogs(_statement);
  }

  /**
   * Runs a bound query and reads every row, then closes the cursor and releases the statement.
   */
  private ChatDialog[] __queryChatDialogs(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The array is sized from the row count before reading, and each row fills the next slot:
      // three rows give slots 0 to 2, and no rows give an empty array, never null.
      final ChatDialog[] _result = new ChatDialog[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        _result[_index] = __entityCursorConverter_communicationModelsChatDialog(_cursor);
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Builds one ChatDialog from the cursor's current row. A NULL in an INTEGER NOT NULL column
   * cannot occur, so only the text columns and last_message_user_id are checked for NULL.
   */
  private ChatDialog __entityCursorConverter_communicationModelsChatDialog(Cursor cursor) {
    final ChatDialog _entity;
    // Column positions are looked up by name on each call, so every row of a result repeats the
    // lookup; the lookup throws if the query did not select that column.
    final int _cursorIndexOfInCall = CursorUtil.getColumnIndexOrThrow(cursor, "in_call");
    final int _cursorIndexOfCallInProgressStatus = CursorUtil.getColumnIndexOrThrow(cursor, "call_in_progress_status");
    final int _cursorIndexOfParticipants = CursorUtil.getColumnIndexOrThrow(cursor, "participants");
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
    final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(cursor, "last_message");
    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
    final int _cursorIndexOfDialogType = CursorUtil.getColumnIndexOrThrow(cursor, "dialog_type");
    final int _cursorIndexOfDialogColor = CursorUtil.getColumnIndexOrThrow(cursor, "dialog_color");
    final int _cursorIndexOfIsUserRoomOwner = CursorUtil.getColumnIndexOrThrow(cursor, "is_user_room_owner");
    final int _cursorIndexOfIsNursingHomeChat = CursorUtil.getColumnIndexOrThrow(cursor, "is_nursing_home_chat");
    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
    final int _cursorIndexOfSnoozeTime = CursorUtil.getColumnIndexOrThrow(cursor, "snooze_time");
    final int _cursorIndexOfUnreadMessageCount = CursorUtil.getColumnIndexOrThrow(cursor, "unread_message_count");
    final int _cursorIndexOfOwnerId = CursorUtil.getColumnIndexOrThrow(cursor, "owner_id");
    final int _cursorIndexOfLastMessageUserId = CursorUtil.getColumnIndexOrThrow(cursor, "last_message_user_id");
    final int _cursorIndexOfLastMessageDateSent = CursorUtil.getColumnIndexOrThrow(cursor, "last_message_date_sent");
    final int _cursorIndexOfPatientId = CursorUtil.getColumnIndexOrThrow(cursor, "patient_id");
    final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(cursor, "photo");
    final String _tmpId;
    if (cursor.isNull(_cursorIndexOfId)) {
      _tmpId = null;
    } else {
      _tmpId = cursor.getString(_cursorIndexOfId);
    }
    // The id goes to the constructor, a null id included; every other field is set on the new
    // object afterwards.
    _entity = new ChatDialog(_tmpId);
    _entity.inCall = cursor.getInt(_cursorIndexOfInCall);
    _entity.callInProgressStatus = cursor.getInt(_cursorIndexOfCallInProgressStatus) != 0;
    final String _tmp;
    if (cursor.isNull(_cursorIndexOfParticipants)) {
      _tmp = null;
    } else {
      _tmp = cursor.getString(_cursorIndexOfParticipants);
    }
    // The stored text, or null, goes back through RoomConverters to rebuild the participant list.
    final ArrayList<IMUser> _tmpParticipants = RoomConverters.fromString(_tmp);
    _entity.setParticipants(_tmpParticipants);
    if (cursor.isNull(_cursorIndexOfName)) {
      _entity.setName(null);
    } else {
      _entity.setName(cursor.getString(_cursorIndexOfName));
    }
    if (cursor.isNull(_cursorIndexOfLastMessage)) {
      _entity.setLastMessage(null);
    } else {
      _entity.setLastMessage(cursor.getString(_cursorIndexOfLastMessage));
    }
    if (cursor.isNull(_cursorIndexOfUserId)) {
      _entity.setUserId(null);
    } else {
      _entity.setUserId(cursor.getString(_cursorIndexOfUserId));
    }
    if (cursor.isNull(_cursorIndexOfDialogType)) {
      _entity.setDialogType(null);
    } else {
      _entity.setDialogType(cursor.getString(_cursorIndexOfDialogType));
    }
    _entity.setDialogColor(cursor.getInt(_cursorIndexOfDialogColor));
    _entity.setUserRoomOwner(cursor.getInt(_cursorIndexOfIsUserRoomOwner) != 0);
    _entity.setNursingHomeChat(cursor.getInt(_cursorIndexOfIsNursingHomeChat) != 0);
    _entity.status = cursor.getInt(_cursorIndexOfStatus);
    if (cursor.isNull(_cursorIndexOfSnoozeTime)) {
      _entity.snoozeTime = null;
    } else {
      _entity.snoozeTime = cursor.getString(_cursorIndexOfSnoozeTime);
    }
    _entity.setUnreadMessageCount(cursor.getInt(_cursorIndexOfUnreadMessageCount));
    _entity.ownerId = cursor.getInt(_cursorIndexOfOwnerId);
    // NULL stays null here, matching the null binding in __bindChatDialog, instead of turning into
    // 0.
    if (cursor.isNull(_cursorIndexOfLastMessageUserId)) {
      _entity.setLastMessageUserId(null);
    } else {
      _entity.setLastMessageUserId(cursor.getInt(_cursorIndexOfLastMessageUserId));
    }
    // The date sent is read back with getLong, as it was bound with bindLong.
    _entity.setLastMessageDateSent(cursor.getLong(_cursorIndexOfLastMessageDateSent));
    _entity.setPatientId(cursor.getInt(_cursorIndexOfPatientId));
    if (cursor.isNull(_cursorIndexOfPhoto)) {
      _entity.setPhoto(null);
    } else {
      _entity.setPhoto(cursor.getString(_cursorIndexOfPhoto));
    }
    return _entity;
  }

  /**
   * Room asks for the converter classes this DAO needs; RoomConverters is called here through
   * static methods, so the list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
