/*
 * Stores and reads chat message rows in messages_table through Room, with one MessageCache per row
 * spread over 33 columns. Writes bind those columns by position, and the full-row selects read
 * them back by column name. Every write method (insert, delete, update and the single-purpose
 * statements) runs inside its own transaction on the shared RoomDatabase, so a failure partway
 * rolls back the whole call. Every read acquires a pooled RoomSQLiteQuery, binds its arguments,
 * walks a Cursor and copies each row into a fresh MessageCache, then closes the cursor and
 * releases the query in finally. One-to-one lookups match opponentJid against from_jid and/or
 * to_jid, room lookups match room_jid, and message_type narrows most of them.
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

import communication.models.MessageCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements ChatMessagesDao over one RoomDatabase. The constructor builds each adapter and shared
 * statement once against that database, and every later call reuses them. Each method is a
 * blocking call on the calling thread.
 */
public final class ChatMessagesDao_Impl implements ChatMessagesDao {
  /**
   * Database every call runs against. Writes bracket their work with beginTransaction,
   * setTransactionSuccessful and endTransaction on it, and reads pass it to DBUtil.query.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole rows with INSERT OR REPLACE, so a row that conflicts with an existing one on a
   * uniqueness constraint replaces it instead of raising an error. Used only by insert.
   */
  private final EntityInsertionAdapter<MessageCache> __insertionAdapterOfMessageCache;

  /**
   * Deletes by the entity's id alone. Every other field of the MessageCache passed in is ignored,
   * so a stale or partly filled object still deletes the stored row with the same id.
   */
  private final EntityDeletionOrUpdateAdapter<MessageCache> __deletionAdapterOfMessageCache;

  /**
   * Rewrites all 33 columns of the row whose id matches the object's id. UPDATE OR REPLACE makes a
   * uniqueness conflict remove the conflicting row rather than abort the update.
   */
  private final EntityDeletionOrUpdateAdapter<MessageCache> __updateAdapterOfMessageCache;

  /**
   * Compiled once and shared by deleteByStanzaId. Each call acquires it, binds the id, runs it and
   * releases it, so the same prepared statement is reused across calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByStanzaId;

  /**
   * Empties messages_table. It takes no arguments and is shared by deleteAll in the same acquire
   * and release pattern.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Sets mam_id and forces is_sync to 1 in one statement, so both changes land together or not at
   * all.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateMamForMessage;

  /**
   * Writes the is_self_sync flag for one id. The flag arrives as 1 or 0, the same integer form the
   * readers turn back into a boolean with != 0.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateSelfSyncForMessage;

  /**
   * Deletes rows that match both room_jid and message_type. The count of deleted rows is what
   * deleteRoomMessagesMuc returns.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteRoomMessagesMuc;

  /**
   * Each anonymous subclass supplies its SQL text through createQuery. The entity adapters also
   * supply a bind that fills the placeholders from one MessageCache. Nothing here executes SQL;
   * statements are only prepared when a DAO method acquires them.
   */
  public ChatMessagesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Column order in this INSERT is the contract for bind below: position 1 is is_read, 4 is id
    // and 33 is mam_id. A new column needs a placeholder here and a bind at the matching index, or
    // values shift into the wrong columns.
    this.__insertionAdapterOfMessageCache = new EntityInsertionAdapter<MessageCache>(__db) {
      @Override
      public String createQuery() {
        // 33 column names and 33 placeholders. The two counts and the bind indexes below must
        // agree, or a bind either lands in the wrong column or targets an index the statement does
        // not have.
        return "INSERT OR REPLACE INTO `messages_table` (`is_read`,`room_jid`,`time_stamp`,`id`,`to_jid`,`from_jid`,`body`,`message_type`,`is_delivered`,`is_sync`,`reply_message_body`,`reply_message_id`,`reply_message_sender_jid`,`forward_sender_jid`,`attachment_uuid`,`attachment_title`,`attachment_mime_type`,`attachment_path`,`attachment_size`,`patient_data_pid`,`patient_data_mrn`,`patient_data_dob`,`patient_data_gender`,`patient_data_uuid`,`patient_data_patname`,`patient_data_type`,`patient_enc_id`,`is_self_sync`,`provider_npi`,`forward_message_id`,`call_duration`,`call_status`,`mam_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders 1 to 33 in column order from one MessageCache. Null strings become SQL
      // NULL and the four booleans become 1 or 0. The two longs, time and attachment size, are
      // bound directly, so those columns never receive NULL from this path.
      @Override
      public void bind(SupportSQLiteStatement stmt, MessageCache value) {
        final int _tmp;
        // is_read is stored as an integer: true binds 1 and false binds 0. Every reader turns it
        // back with != 0, so only zero reads as false.
        _tmp = value.isRead() ? 1 : 0;
        stmt.bindLong(1, _tmp);
        // Pattern used for every text column: a null getter result goes through bindNull, because
        // Android's SQLite bindString rejects a null value with an exception.
        if (value.getRoomJid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRoomJid());
        }
        // time_stamp comes straight from getTime as a long. Every ORDER BY time_stamp in this DAO
        // sorts on this number, so the unit and epoch the caller uses decide what "first" and
        // "last" mean.
        stmt.bindLong(3, value.getTime());
        // id goes to placeholder 4. Delete, update, deleteByStanzaId, isItemExist and
        // getMessageById all find rows by this column.
        if (value.getId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getId());
        }
        if (value.getToJid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getToJid());
        }
        if (value.getFromJid() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFromJid());
        }
        if (value.getBody() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getBody());
        }
        // message_type at 8 is the value most lookups filter on via chatType or messageType. A
        // null here stores NULL, which no message_type = ? filter will match.
        if (value.getType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getType());
        }
        // is_delivered at 9, stored as 1 or 0 like is_read.
        final int _tmp_1;
        _tmp_1 = value.isDelivered() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        // is_sync at 10. updateMamForMessage later forces this column to 1 without going through
        // this adapter.
        final int _tmp_2;
        _tmp_2 = value.isSync() ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        if (value.getReplyMessageBody() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getReplyMessageBody());
        }
        if (value.getReplyMessageId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getReplyMessageId());
        }
        if (value.getReplyMessageSenderJid() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getReplyMessageSenderJid());
        }
        if (value.getForwardSenderJid() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getForwardSenderJid());
        }
        if (value.getAttachmentUuid() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getAttachmentUuid());
        }
        if (value.getAttachmentTitle() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getAttachmentTitle());
        }
        if (value.getAttachmentMimeType() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getAttachmentMimeType());
        }
        if (value.getAttachmentPath() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getAttachmentPath());
        }
        // attachment_size at 19 is a primitive long, so a message with no attachment stores
        // whatever number the object holds, for example 0, rather than NULL.
        stmt.bindLong(19, value.getAttachmentSize());
        // Placeholders 20 to 27 carry the patient_data_* text fields and patient_enc_id, each
        // nullable with the same NULL rule.
        if (value.getPatientDataPid() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getPatientDataPid());
        }
        if (value.getPatientDataMrn() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getPatientDataMrn());
        }
        if (value.getPatientDataDob() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getPatientDataDob());
        }
        if (value.getPatientDataGender() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getPatientDataGender());
        }
        if (value.getPatientDataUuid() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getPatientDataUuid());
        }
        if (value.getPatientDataPatName() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getPatientDataPatName());
        }
        if (value.getPatientDataType() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getPatientDataType());
        }
        if (value.getPatientEncId() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getPatientEncId());
        }
        // is_self_sync at 28 binds 1 for true. The two getLastMessageForMam lookups require
        // is_self_sync = 1, so a row inserted with false stays out of them until
        // updateSelfSyncForMessage sets it.
        final int _tmp_3;
        _tmp_3 = value.isSelfSync() ? 1 : 0;
        stmt.bindLong(28, _tmp_3);
        if (value.getProviderNPI() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getProviderNPI());
        }
        if (value.getForwardMessageId() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getForwardMessageId());
        }
        if (value.getCallDuration() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getCallDuration());
        }
        if (value.getCallStatus() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getCallStatus());
        }
        // mam_id is the last placeholder, 33. A null getMamId stores NULL, which keeps the row out
        // of both getLastMessageForMam lookups because they require mam_id IS NOT NULL.
        if (value.getMamId() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getMamId());
        }
      }
    };
    // Only the id reaches this statement. An object with a null id binds NULL, and id = NULL is
    // never true in SQL, so such an object deletes nothing.
    this.__deletionAdapterOfMessageCache = new EntityDeletionOrUpdateAdapter<MessageCache>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `messages_table` WHERE `id` = ?";
      }

      // Binds the single WHERE placeholder from getId, using the same null rule as the insert
      // bind.
      @Override
      public void bind(SupportSQLiteStatement stmt, MessageCache value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // 34 placeholders in total: the 33 SET values in insert order, plus the id again for the WHERE
    // at 34.
    this.__updateAdapterOfMessageCache = new EntityDeletionOrUpdateAdapter<MessageCache>(__db) {
      @Override
      public String createQuery() {
        // id appears both in SET (4) and in WHERE (34), and both take the same getId value, so the
        // key is rewritten to itself. Changing an object's id therefore cannot move a row; the
        // update simply finds no row under the new id.
        return "UPDATE OR REPLACE `messages_table` SET `is_read` = ?,`room_jid` = ?,`time_stamp` = ?,`id` = ?,`to_jid` = ?,`from_jid` = ?,`body` = ?,`message_type` = ?,`is_delivered` = ?,`is_sync` = ?,`reply_message_body` = ?,`reply_message_id` = ?,`reply_message_sender_jid` = ?,`forward_sender_jid` = ?,`attachment_uuid` = ?,`attachment_title` = ?,`attachment_mime_type` = ?,`attachment_path` = ?,`attachment_size` = ?,`patient_data_pid` = ?,`patient_data_mrn` = ?,`patient_data_dob` = ?,`patient_data_gender` = ?,`patient_data_uuid` = ?,`patient_data_patname` = ?,`patient_data_type` = ?,`patient_enc_id` = ?,`is_self_sync` = ?,`provider_npi` = ?,`forward_message_id` = ?,`call_duration` = ?,`call_status` = ?,`mam_id` = ? WHERE `id` = ?";
      }

      // Binds positions 1 to 33 exactly as the insert bind does, then repeats the id at 34. Any
      // column change must be made in the insert bind, this bind and the readers alike.
      @Override
      public void bind(SupportSQLiteStatement stmt, MessageCache value) {
        final int _tmp;
        _tmp = value.isRead() ? 1 : 0;
        stmt.bindLong(1, _tmp);
        if (value.getRoomJid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRoomJid());
        }
        // time_stamp is rewritten on every update, so an update that carries a new time moves the
        // row within every time-ordered query.
        stmt.bindLong(3, value.getTime());
        if (value.getId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getId());
        }
        if (value.getToJid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getToJid());
        }
        if (value.getFromJid() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFromJid());
        }
        if (value.getBody() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getBody());
        }
        if (value.getType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getType());
        }
        // The same 1/0 encoding as the insert bind is used for delivered and sync, which keeps
        // updated rows readable by the != 0 checks.
        final int _tmp_1;
        _tmp_1 = value.isDelivered() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isSync() ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        if (value.getReplyMessageBody() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getReplyMessageBody());
        }
        if (value.getReplyMessageId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getReplyMessageId());
        }
        if (value.getReplyMessageSenderJid() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getReplyMessageSenderJid());
        }
        if (value.getForwardSenderJid() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getForwardSenderJid());
        }
        if (value.getAttachmentUuid() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getAttachmentUuid());
        }
        if (value.getAttachmentTitle() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getAttachmentTitle());
        }
        if (value.getAttachmentMimeType() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getAttachmentMimeType());
        }
        if (value.getAttachmentPath() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getAttachmentPath());
        }
        // attachment_size is rewritten unconditionally, so an object with size 0 clears any size
        // stored before.
        stmt.bindLong(19, value.getAttachmentSize());
        if (value.getPatientDataPid() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getPatientDataPid());
        }
        if (value.getPatientDataMrn() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getPatientDataMrn());
        }
        if (value.getPatientDataDob() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getPatientDataDob());
        }
        if (value.getPatientDataGender() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getPatientDataGender());
        }
        if (value.getPatientDataUuid() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getPatientDataUuid());
        }
        if (value.getPatientDataPatName() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getPatientDataPatName());
        }
        if (value.getPatientDataType() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getPatientDataType());
        }
        if (value.getPatientEncId() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getPatientEncId());
        }
        // is_self_sync goes through a full update too, so an update built from a stale object can
        // reset a flag set earlier by updateSelfSyncForMessage.
        final int _tmp_3;
        _tmp_3 = value.isSelfSync() ? 1 : 0;
        stmt.bindLong(28, _tmp_3);
        if (value.getProviderNPI() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getProviderNPI());
        }
        if (value.getForwardMessageId() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getForwardMessageId());
        }
        if (value.getCallDuration() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getCallDuration());
        }
        if (value.getCallStatus() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getCallStatus());
        }
        // mam_id is also overwritten. An object whose mam id is null sets the column back to NULL
        // even if updateMamForMessage had filled it.
        if (value.getMamId() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getMamId());
        }
        // Placeholder 34 is the WHERE id. It must equal the stored row's id or the update touches
        // nothing; no insert happens for a missing row.
        if (value.getId() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getId());
        }
      }
    };
    // Same deletion as the entity adapter, but it takes a bare id string, so callers need no
    // MessageCache to delete by id.
    this.__preparedStmtOfDeleteByStanzaId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from messages_table WHERE id=?";
        return _query;
      }
    };
    // Unconditional delete of every message row; it has no WHERE and no bindings.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from messages_table";
        return _query;
      }
    };
    // Pairs storing a mam id with marking the row synced, so the two updates cannot drift apart.
    this.__preparedStmtOfUpdateMamForMessage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // is_sync is fixed to 1 in the SQL rather than bound, so this statement can only set the
        // flag, never clear it.
        final String _query = "UPDATE messages_table SET mam_id=?, is_sync=1 WHERE id=?";
        return _query;
      }
    };
    // Sets only is_self_sync, leaving mam_id and is_sync as they are.
    this.__preparedStmtOfUpdateSelfSyncForMessage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE messages_table SET is_self_sync=? WHERE id=?";
        return _query;
      }
    };
    // Clears one type of message from one room while keeping other message types stored under the
    // same room_jid.
    this.__preparedStmtOfDeleteRoomMessagesMuc = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both conditions must hold. A null argument binds NULL and then matches nothing, because
        // = NULL is never true.
        final String _query = "DELETE from messages_table WHERE room_jid=? AND message_type=?";
        return _query;
      }
    };
  }

  /**
   * Inserts every given object in one transaction. If any row throws, endTransaction runs without
   * a success mark and all earlier rows in this call roll back. An empty array opens and commits
   * an empty transaction.
   */
  @Override
  public void insert(final MessageCache... data) {
    // Throws if this blocking call is made from inside a Room suspending transaction, and it runs
    // before any transaction is opened here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds and executes once per array element, in array order. With INSERT OR
      // REPLACE, a later element that conflicts with an earlier one replaces it.
      __insertionAdapterOfMessageCache.insert(data);
      // Reached only if every row succeeded. An exception skips this line, so the finally block's
      // endTransaction rolls the work back.
      __db.setTransactionSuccessful();
    } finally {
      // In finally so the transaction is always closed, even after an exception. Without it the
      // database would stay inside an open transaction on this thread.
      __db.endTransaction();
    }
  }

  /**
   * Deletes each object's row by id in one transaction. Objects with no matching row are skipped
   * silently. handleMultiple sums the affected rows, but the count is discarded and the method
   * returns nothing.
   */
  @Override
  public void delete(final MessageCache... data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs one DELETE per element. A failure partway rolls back the deletions already made in
      // this call.
      __deletionAdapterOfMessageCache.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites each object's row by id in one transaction. Objects whose id has no stored row change
   * nothing and are not inserted, so insert is the only path that creates rows.
   */
  @Override
  public void update(final MessageCache... data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple returns the total rows changed, which is not passed back to the caller.
      __updateAdapterOfMessageCache.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row whose id equals stanzaId. The argument is bound before the transaction begins,
   * and the shared statement is released in finally after endTransaction, so it is handed back
   * even when the delete throws.
   */
  @Override
  public void deleteByStanzaId(final String stanzaId) {
    __db.assertNotSuspendingTransaction();
    // acquire returns the shared compiled statement for this query. It must be paired with
    // release, which is why release sits in the finally block.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByStanzaId.acquire();
    int _argIndex = 1;
    // A null stanzaId binds NULL. id = NULL is never true, so nothing is deleted and no error is
    // raised.
    if (stanzaId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, stanzaId);
    }
    // The single delete gets its own transaction, so it commits or rolls back on its own.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after endTransaction, so the statement is not handed back for reuse while
      // this call still uses it.
      __preparedStmtOfDeleteByStanzaId.release(_stmt);
    }
  }

  /**
   * Removes every message row in one statement inside one transaction. The number of deleted rows
   * is not returned.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // No bindings are needed. The statement is still acquired and released so the compiled form is
    // shared across calls.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count from executeUpdateDelete is ignored here, unlike in deleteRoomMessagesMuc.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Stores a mam id on messageId and marks the row synced. The SQL order differs from the argument
   * order: mamId fills placeholder 1 (SET mam_id) and messageId fills 2 (WHERE id). For example,
   * ("m1", "a9") runs SET mam_id='a9', is_sync=1 WHERE id='m1'. An unknown messageId updates
   * nothing.
   */
  @Override
  public void updateMamForMessage(final String messageId, final String mamId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMamForMessage.acquire();
    int _argIndex = 1;
    // A null mamId writes NULL to mam_id while is_sync still becomes 1. getLastMessageForMam then
    // skips the row, because it needs mam_id IS NOT NULL.
    if (mamId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, mamId);
    }
    // Index 2 is the WHERE id. A null messageId binds NULL and updates no row.
    _argIndex = 2;
    if (messageId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, messageId);
    }
    // Binding happens before the transaction, so a bind problem never opens one.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMamForMessage.release(_stmt);
    }
  }

  /**
   * Writes isSelfSync as 1 or 0 into is_self_sync for one id; for example, ("m1", true) runs SET
   * is_self_sync=1 WHERE id='m1'. A row set to true here joins the getLastMessageForMam results
   * only once its mam_id is also non-null.
   */
  @Override
  public void updateSelfSyncForMessage(final String messageId, final boolean isSelfSync) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSelfSyncForMessage.acquire();
    int _argIndex = 1;
    final int _tmp;
    // Same boolean-to-integer rule as the insert bind, so readers see it again through != 0.
    _tmp = isSelfSync ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    // The id goes to placeholder 2 after the flag, matching the SQL order SET before WHERE.
    _argIndex = 2;
    if (messageId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, messageId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSelfSyncForMessage.release(_stmt);
    }
  }

  /**
   * Deletes one room's messages of one type and returns the number of rows removed, for example 0
   * when nothing matched. A null roomId or chatType binds NULL and therefore deletes nothing.
   */
  @Override
  public int deleteRoomMessagesMuc(final String roomId, final String chatType) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRoomMessagesMuc.acquire();
    int _argIndex = 1;
    if (roomId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, roomId);
    }
    // chatType is bound at 2 to match message_type=? in the SQL. roomId took 1 for room_jid.
    _argIndex = 2;
    if (chatType == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, chatType);
    }
    __db.beginTransaction();
    try {
      // The count is taken from executeUpdateDelete before setTransactionSuccessful, so it is the
      // number of rows this transaction removed.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      // Returning inside try still runs the finally block. That block commits, because success was
      // already marked, and then releases the statement.
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRoomMessagesMuc.release(_stmt);
    }
  }

  /**
   * Reports whether a row with this id exists. EXISTS returns one row holding 1 or 0, and the
   * false branch covers an empty cursor. A null stanzaId binds NULL, which matches no row and
   * yields false. Nothing here opens a transaction.
   */
  @Override
  public boolean isItemExist(final String stanzaId) {
    // SELECT EXISTS stops at the first matching row and returns only a flag, so no columns of the
    // message are read.
    final String _sql = "SELECT EXISTS(SELECT * FROM messages_table WHERE id = ?)";
    // Takes a pooled query object sized for one argument. release in finally hands it back to the
    // pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Null arguments go through bindNull here as well, mirroring the write paths.
    if (stanzaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, stanzaId);
    }
    // The check runs after binding but before the query touches the database.
    __db.assertNotSuspendingTransaction();
    // Runs the select on __db with no cancellation signal. The returned cursor must be closed,
    // which the finally block does.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // moveToFirst positions on the single EXISTS row. It is false only if the cursor came back
      // empty.
      if (_cursor.moveToFirst()) {
        final boolean _result;
        final int _tmp;
        // Column 0 is the EXISTS value: 1 becomes true and 0 becomes false.
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
        return _result;
      } else {
        return false;
      }
    } finally {
      _cursor.close();
      // Releasing after close returns the query to the pool only once the cursor no longer needs
      // its bindings.
      _statement.release();
    }
  }

  /**
   * Returns the one-to-one conversation with opponentJid, newest first. A row matches when
   * opponentJid is its sender or recipient and its room_jid equals the empty text literal. Rows
   * whose room_jid is NULL do not satisfy that equality and are left out. Returns an empty array,
   * not null, when nothing matches.
   */
  @Override
  public MessageCache[] getMessages(final String opponentJid) {
    // from_jid= ? OR to_jid= ? is grouped in parentheses so the room_jid condition applies to both
    // directions. Without the parentheses, AND would bind tighter and only to_jid matches would be
    // filtered on room_jid.
    final String _sql = "SELECT * from messages_table WHERE (from_jid= ? OR to_jid= ?) AND room_jid='' ORDER BY time_stamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // The same opponentJid fills placeholder 1 for from_jid.
    int _argIndex = 1;
    if (opponentJid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, opponentJid);
    }
    // Placeholder 2 gets opponentJid again for to_jid. For example, with opponentJid "x", rows
    // from "x" to "me" and from "me" to "x" both match.
    _argIndex = 2;
    if (opponentJid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, opponentJid);
    }
    // The guard sits just before the query, after all binding.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name before the loop. getColumnIndexOrThrow throws if
      // SELECT * lacks one of these columns, so the table and this list of names must stay in
      // step.
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "is_read");
      final int _cursorIndexOfRoomJid = CursorUtil.getColumnIndexOrThrow(_cursor, "room_jid");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfToJid = CursorUtil.getColumnIndexOrThrow(_cursor, "to_jid");
      final int _cursorIndexOfFromJid = CursorUtil.getColumnIndexOrThrow(_cursor, "from_jid");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
      final int _cursorIndexOfIsDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delivered");
      final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sync");
      final int _cursorIndexOfReplyMsgBody = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_body");
      final int _cursorIndexOfReplyMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_id");
      final int _cursorIndexOfReplyMsgSenderJid = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_sender_jid");
      final int _cursorIndexOfForwardSenderJid = CursorUtil.getColumnIndexOrThrow(_cursor, "forward_sender_jid");
      final int _cursorIndexOfAttachmentUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_uuid");
      final int _cursorIndexOfAttachmentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_title");
      final int _cursorIndexOfAttachmentMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_mime_type");
      final int _cursorIndexOfAttachmentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_path");
      final int _cursorIndexOfAttachmentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_size");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_pid");
      final int _cursorIndexOfMrn = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_mrn");
      final int _cursorIndexOfDob = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_dob");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_gender");
      final int _cursorIndexOfPatientUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_uuid");
      final int _cursorIndexOfPatName = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_patname");
      final int _cursorIndexOfPatType = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_type");
      final int _cursorIndexOfPatEncId = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_enc_id");
      final int _cursorIndexOfIsSelfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "is_self_sync");
      final int _cursorIndexOfProviderNPI = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_npi");
      final int _cursorIndexOfForwardMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "forward_message_id");
      final int _cursorIndexOfCallDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "call_duration");
      final int _cursorIndexOfCallStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "call_status");
      final int _cursorIndexOfMamId = CursorUtil.getColumnIndexOrThrow(_cursor, "mam_id");
      // The array is sized from getCount and filled in cursor order, so slot 0 holds the newest
      // message and the last slot the oldest.
      final MessageCache[] _result = new MessageCache[_cursor.getCount()];
      int _index = 0;
      // moveToNext starts before the first row, so the loop visits every row once. An empty cursor
      // skips it and returns the zero-length array.
      while (_cursor.moveToNext()) {
        final MessageCache _item;
        _item = new MessageCache();
        // Integer-backed booleans: any non-zero value is true, so 1 gives true and 0 gives false.
        if(_cursor.getInt(_cursorIndexOfIsRead) != 0){_item.setRead(true);}
        else {_item.setRead(false);}
        // Every row here has room_jid equal to the empty text from the WHERE clause, so this
        // branch always stores that text rather than null.
        if (_cursor.isNull(_cursorIndexOfRoomJid)) {_item.setRoomJid(null);
}
        else {_item.setRoomJid(_cursor.getString(_cursorIndexOfRoomJid));}
        // time_stamp is read as a long with no null check. The insert and update binds always
        // write a number to it.
        _item.setTime(_cursor.getLong(_cursorIndexOfTime));
        if (_cursor.isNull(_cursorIndexOfId)) {_item.setId(null);
}
        else {_item.setId(_cursor.getString(_cursorIndexOfId));}
        if (_cursor.isNull(_cursorIndexOfToJid)) {_item.setToJid(null);
}
        else {_item.setToJid(_cursor.getString(_cursorIndexOfToJid));}
        if (_cursor.isNull(_cursorIndexOfFromJid)) {_item.setFromJid(null);
}
        else {_item.setFromJid(_cursor.getString(_cursorIndexOfFromJid));}
        if (_cursor.isNull(_cursorIndexOfBody)) {_item.setBody(null);
}
        else {_item.setBody(_cursor.getString(_cursorIndexOfBody));}
        if (_cursor.isNull(_cursorIndexOfType)) {_item.setType(null);
}
        else {_item.setType(_cursor.getString(_cursorIndexOfType));}
        // is_delivered and is_sync come back through the same != 0 rule used when they were bound
        // as 1 or 0.
        final boolean _tmpIsDelivered;
        _tmpIsDelivered = _cursor.getInt(_cursorIndexOfIsDelivered) != 0;
        _item.setDelivered(_tmpIsDelivered);
        final boolean _tmpIsSync;
        _tmpIsSync = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _item.setSync(_tmpIsSync);
        if (_cursor.isNull(_cursorIndexOfReplyMsgBody)) {_item.setReplyMessageBody(null);
}
        else {_item.setReplyMessageBody(_cursor.getString(_cursorIndexOfReplyMsgBody));}
        if (_cursor.isNull(_cursorIndexOfReplyMsgId)) {_item.setReplyMessageId(null);
}
        else {_item.setReplyMessageId(_cursor.getString(_cursorIndexOfReplyMsgId));}
        if (_cursor.isNull(_cursorIndexOfReplyMsgSenderJid)) {_item.setReplyMessageSenderJid(null);
}
        else {_item.setReplyMessageSenderJid(_cursor.getString(_cursorIndexOfReplyMsgSenderJid));}
        if (_cursor.isNull(_cursorIndexOfForwardSenderJid)) {_item.setForwardSenderJid(null);
}
        else {_item.setForwardSenderJid(_cursor.getString(_cursorIndexOfForwardSenderJid));}
        // The attachment fields go through a local before the setter. The null handling is
        // identical to the inline branches above.
        final String _tmpAttachmentUuid;
        if (_cursor.isNull(_cursorIndexOfAttachmentUuid)) {
          _tmpAttachmentUuid = null;
        } else {
          _tmpAttachmentUuid = _cursor.getString(_cursorIndexOfAttachmentUuid);
        }
        _item.setAttachmentUuid(_tmpAttachmentUuid);
        final String _tmpAttachmentTitle;
        if (_cursor.isNull(_cursorIndexOfAttachmentTitle)) {
          _tmpAttachmentTitle = null;
        } else {
          _tmpAttachmentTitle = _cursor.getString(_cursorIndexOfAttachmentTitle);
        }
        _item.setAttachmentTitle(_tmpAttachmentTitle);
        final String _tmpAttachmentMimeType;
        if (_cursor.isNull(_cursorIndexOfAttachmentMimeType)) {
          _tmpAttachmentMimeType = null;
        } else {
          _tmpAttachmentMimeType = _cursor.getString(_cursorIndexOfAttachmentMimeType);
        }
        _item.setAttachmentMimeType(_tmpAttachmentMimeType);
        final String _tmpAttachmentPath;
        if (_cursor.isNull(_cursorIndexOfAttachmentPath)) {
          _tmpAttachmentPath = null;
        } else {
          _tmpAttachmentPath = _cursor.getString(_cursorIndexOfAttachmentPath);
        }
        _item.setAttachmentPath(_tmpAttachmentPath);
        // attachment_size is read as a long without a null check, matching the direct long bind on
        // write.
        _item.setAttachmentSize(_cursor.getLong(_cursorIndexOfAttachmentSize));
        if (_cursor.isNull(_cursorIndexOfPid)) {_item.setPatientDataPid(null);
}
        else {_item.setPatientDataPid(_cursor.getString(_cursorIndexOfPid));}
        final String _tmpPatientDataMrn;
        if (_cursor.isNull(_cursorIndexOfMrn)) {
          _tmpPatientDataMrn = null;
        } else {
          _tmpPatientDataMrn = _cursor.getString(_cursorIndexOfMrn);
        }
        _item.setPatientDataMrn(_tmpPatientDataMrn);
        final String _tmpPatientDataDob;
        if (_cursor.isNull(_cursorIndexOfDob)) {
          _tmpPatientDataDob = null;
        } else {
          _tmpPatientDataDob = _cursor.getString(_cursorIndexOfDob);
        }
        _item.setPatientDataDob(_tmpPatientDataDob);
        final String _tmpPatientDataGender;
        if (_cursor.isNull(_cursorIndexOfGender)) {
          _tmpPatientDataGender = null;
        } else {
          _tmpPatientDataGender = _cursor.getString(_cursorIndexOfGender);
        }
        _item.setPatientDataGender(_tmpPatientDataGender);
        final String _tmpPatientDataUuid;
        if (_cursor.isNull(_cursorIndexOfPatientUuid)) {
          _tmpPatientDataUuid = null;
        } else {
          _tmpPatientDataUuid = _cursor.getString(_cursorIndexOfPatientUuid);
        }
        _item.setPatientDataUuid(_tmpPatientDataUuid);
        final String _tmpPatientDataPatName;
        if (_cursor.isNull(_cursorIndexOfPatName)) {
          _tmpPatientDataPatName = null;
        } else {
          _tmpPatientDataPatName = _cursor.getString(_cursorIndexOfPatName);
        }
        _item.setPatientDataPatName(_tmpPatientDataPatName);
        final String _tmpPatientDataType;
        if (_cursor.isNull(_cursorIndexOfPatType)) {
          _tmpPatientDataType = null;
        } else {
          _tmpPatientDataType = _cursor.getString(_cursorIndexOfPatType);
        }
        _item.setPatientDataType(_tmpPatientDataType);
        final String _tmpPatientEncId;
        if (_cursor.isNull(_cursorIndexOfPatEncId)) {
          _tmpPatientEncId = null;
        } else {
          _tmpPatientEncId = _cursor.getString(_cursorIndexOfPatEncId);
        }
        _item.setPatientEncId(_tmpPatientEncId);
        // is_self_sync is restored with != 0, so the flag written by updateSelfSyncForMessage
        // reads back as the same boolean.
        final boolean _tmpIsSelfSync;
        _tmpIsSelfSync = _cursor.getInt(_cursorIndexOfIsSelfSync) != 0;
        _item.setSelfSync(_tmpIsSelfSync);
        final String _tmpProviderNPI;
        if (_cursor.isNull(_cursorIndexOfProviderNPI)) {
          _tmpProviderNPI = null;
        } else {
          _tmpProviderNPI = _cursor.getString(_cursorIndexOfProviderNPI);
        }
        _item.setProviderNPI(_tmpProviderNPI);
        final String _tmpForwardMessageId;
        if (_cursor.isNull(_cursorIndexOfForwardMessageId)) {
          _tmpForwardMessageId = null;
        } else {
          _tmpForwardMessageId = _cursor.getString(_cursorIndexOfForwardMessageId);
        }
        _item.setForwardMessageId(_tmpForwardMessageId);
        final String _tmpCallDuration;
        if (_cursor.isNull(_cursorIndexOfCallDuration)) {
          _tmpCallDuration = null;
        } else {
          _tmpCallDuration = _cursor.getString(_cursorIndexOfCallDuration);
        }
        _item.setCallDuration(_tmpCallDuration);
        final String _tmpCallStatus;
        if (_cursor.isNull(_cursorIndexOfCallStatus)) {
          _tmpCallStatus = null;
        } else {
          _tmpCallStatus = _cursor.getString(_cursorIndexOfCallStatus);
        }
        _item.setCallStatus(_tmpCallStatus);
        final String _tmpMamId;
        if (_cursor.isNull(_cursorIndexOfMamId)) {
          _tmpMamId = null;
        } else {
          _tmpMamId = _cursor.getString(_cursorIndexOfMamId);
        }
        _item.setMamId(_tmpMamId);
        // _index advances once per row, so after the loop every slot up to getCount is filled.
        _result[_index] = _item;
        _index ++;
      }
      // Every slot holds a fully mapped MessageCache. No slot is left null.
      return _result;
    } finally {
      // The cursor is closed and the query returned to the pool even when a getter or setter
      // throws partway.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row stored under roomId, newest first, without any message_type filter, so all
   * message types in the room come back together. A null roomId binds NULL and yields an empty
   * array.
   */
  @Override
  public MessageCache[] getMessagesForMuc(final String roomId) {
    // There is no sender or recipient condition. Room membership is decided by room_jid alone.
    final String _sql = "SELECT * from messages_table WHERE room_jid= ? ORDER BY time_stamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // roomId is the only argument, bound at placeholder 1.
    if (roomId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, roomId);
    }
    __db.assertNotSuspendingTransaction();
    // The read runs outside any transaction, like every select in this DAO.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The same name-to-index lookups as getMessages. A column added to the table but missing
      // here is simply not read into the object.
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "is_read");
      final int _cursorIndexOfRoomJid = CursorUtil.getColumnIndexOrThrow(_cursor, "room_jid");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfToJid = CursorUtil.getColumnIndexOrThrow(_cursor, "to_jid");
      final int _cursorIndexOfFromJid = CursorUtil.getColumnIndexOrThrow(_cursor, "from_jid");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
      final int _cursorIndexOfIsDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delivered");
      final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sync");
      final int _cursorIndexOfReplyMsgBody = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_body");
      final int _cursorIndexOfReplyMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_id");
      final int _cursorIndexOfReplyMsgSenderJid = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_sender_jid");
      final int _cursorIndexOfForwardSenderJid = CursorUtil.getColumnIndexOrThrow(_cursor, "forward_sender_jid");
      final int _cursorIndexOfAttachmentUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_uuid");
      final int _cursorIndexOfAttachmentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_title");
      final int _cursorIndexOfAttachmentMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_mime_type");
      final int _cursorIndexOfAttachmentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_path");
      final int _cursorIndexOfAttachmentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_size");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_pid");
      final int _cursorIndexOfMrn = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_mrn");
      final int _cursorIndexOfDob = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_dob");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_gender");
      final int _cursorIndexOfPatientUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_uuid");
      final int _cursorIndexOfPatName = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_patname");
      final int _cursorIndexOfPatType = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_type");
      final int _cursorIndexOfPatEncId = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_enc_id");
      final int _cursorIndexOfIsSelfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "is_self_sync");
      final int _cursorIndexOfProviderNPI = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_npi");
      final int _cursorIndexOfForwardMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "forward_message_id");
      final int _cursorIndexOfCallDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "call_duration");
      final int _cursorIndexOfCallStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "call_status");
      final int _cursorIndexOfMamId = CursorUtil.getColumnIndexOrThrow(_cursor, "mam_id");
      // The array length equals the row count, and DESC ordering puts the newest room message at
      // index 0.
      final MessageCache[] _result = new MessageCache[_cursor.getCount()];
      int _index = 0;
      // The loop fills one slot per row. An empty room leaves a zero-length array.
      while (_cursor.moveToNext()) {
        final MessageCache _item;
        _item = new MessageCache();
        // is_read follows the != 0 rule, so any non-zero value reads as true.
        if(_cursor.getInt(_cursorIndexOfIsRead) != 0){_item.setRead(true);}
        else {_item.setRead(false);}
        // room_jid here always equals roomId, because the WHERE clause selected on it.
        if (_cursor.isNull(_cursorIndexOfRoomJid)) {_item.setRoomJid(null);
}
        else {_item.setRoomJid(_cursor.getString(_cursorIndexOfRoomJid));}
        // The long time read here is the same value the ORDER BY sorted on.
        _item.setTime(_cursor.getLong(_cursorIndexOfTime));
        if (_cursor.isNull(_cursorIndexOfId)) {_item.setId(null);
}
        else {_item.setId(_cursor.getString(_cursorIndexOfId));}
        if (_cursor.isNull(_cursorIndexOfToJid)) {_item.setToJid(null);
}
        else {_item.setToJid(_cursor.getString(_cursorIndexOfToJid));}
        if (_cursor.isNull(_cursorIndexOfFromJid)) {_item.setFromJid(null);
}
        else {_item.setFromJid(_cursor.getString(_cursorIndexOfFromJid));}
        if (_cursor.isNull(_cursorIndexOfBody)) {_item.setBody(null);
}
        else {_item.setBody(_cursor.getString(_cursorIndexOfBody));}
        if (_cursor.isNull(_cursorIndexOfType)) {_item.setType(null);
}
        else {_item.setType(_cursor.getString(_cursorIndexOfType));}
        final boolean _tmpIsDelivered;
        _tmpIsDelivered = _cursor.getInt(_cursorIndexOfIsDelivered) != 0;
        _item.setDelivered(_tmpIsDelivered);
        // is_sync may have been forced to 1 by updateMamForMessage rather than by a full write.
        final boolean _tmpIsSync;
        _tmpIsSync = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _item.setSync(_tmpIsSync);
        if (_cursor.isNull(_cursorIndexOfReplyMsgBody)) {_item.setReplyMessageBody(null);
}
        else {_item.setReplyMessageBody(_cursor.getString(_cursorIndexOfReplyMsgBody));}
        if (_cursor.isNull(_cursorIndexOfReplyMsgId)) {_item.setReplyMessageId(null);
}
        else {_item.setReplyMessageId(_cursor.getString(_cursorIndexOfReplyMsgId));}
        if (_cursor.isNull(_cursorIndexOfReplyMsgSenderJid)) {_item.setReplyMessageSenderJid(null);
}
        else {_item.setReplyMessageSenderJid(_cursor.getString(_cursorIndexOfReplyMsgSenderJid));}
        if (_cursor.isNull(_cursorIndexOfForwardSenderJid)) {_item.setForwardSenderJid(null);
}
        else {_item.setForwardSenderJid(_cursor.getString(_cursorIndexOfForwardSenderJid));}
        // Text columns read as null whenever SQL NULL was stored, including the null-to-NULL
        // writes from the binds.
        final String _tmpAttachmentUuid;
        if (_cursor.isNull(_cursorIndexOfAttachmentUuid)) {
          _tmpAttachmentUuid = null;
        } else {
          _tmpAttachmentUuid = _cursor.getString(_cursorIndexOfAttachmentUuid);
        }
        _item.setAttachmentUuid(_tmpAttachmentUuid);
        final String _tmpAttachmentTitle;
        if (_cursor.isNull(_cursorIndexOfAttachmentTitle)) {
          _tmpAttachmentTitle = null;
        } else {
          _tmpAttachmentTitle = _cursor.getString(_cursorIndexOfAttachmentTitle);
        }
        _item.setAttachmentTitle(_tmpAttachmentTitle);
        final String _tmpAttachmentMimeType;
        if (_cursor.isNull(_cursorIndexOfAttachmentMimeType)) {
          _tmpAttachmentMimeType = null;
        } else {
          _tmpAttachmentMimeType = _cursor.getString(_cursorIndexOfAttachmentMimeType);
        }
        _item.setAttachmentMimeType(_tmpAttachmentMimeType);
        final String _tmpAttachmentPath;
        if (_cursor.isNull(_cursorIndexOfAttachmentPath)) {
          _tmpAttachmentPath = null;
        } else {
          _tmpAttachmentPath = _cursor.getString(_cursorIndexOfAttachmentPath);
        }
        _item.setAttachmentPath(_tmpAttachmentPath);
        // attachment_size is a long read without a null check, as in the other mappers.
        _item.setAttachmentSize(_cursor.getLong(_cursorIndexOfAttachmentSize));
        if (_cursor.isNull(_cursorIndexOfPid)) {_item.setPatientDataPid(null);
}
        else {_item.setPatientDataPid(_cursor.getString(_cursorIndexOfPid));}
        final String _tmpPatientDataMrn;
        if (_cursor.isNull(_cursorIndexOfMrn)) {
          _tmpPatientDataMrn = null;
        } else {
          _tmpPatientDataMrn = _cursor.getString(_cursorIndexOfMrn);
        }
        _item.setPatientDataMrn(_tmpPatientDataMrn);
        final String _tmpPatientDataDob;
        if (_cursor.isNull(_cursorIndexOfDob)) {
          _tmpPatientDataDob = null;
        } else {
          _tmpPatientDataDob = _cursor.getString(_cursorIndexOfDob);
        }
        _item.setPatientDataDob(_tmpPatientDataDob);
        final String _tmpPatientDataGender;
        if (_cursor.isNull(_cursorIndexOfGender)) {
          _tmpPatientDataGender = null;
        } else {
          _tmpPatientDataGender = _cursor.getString(_cursorIndexOfGender);
        }
        _item.setPatientDataGender(_tmpPatientDataGender);
        final String _tmpPatientDataUuid;
        if (_cursor.isNull(_cursorIndexOfPatientUuid)) {
          _tmpPatientDataUuid = null;
        } else {
          _tmpPatientDataUuid = _cursor.getString(_cursorIndexOfPatientUuid);
        }
        _item.setPatientDataUuid(_tmpPatientDataUuid);
        final String _tmpPatientDataPatName;
        if (_cursor.isNull(_cursorIndexOfPatName)) {
          _tmpPatientDataPatName = null;
        } else {
          _tmpPatientDataPatName = _cursor.getString(_cursorIndexOfPatName);
        }
        _item.setPatientDataPatName(_tmpPatientDataPatName);
        final String _tmpPatientDataType;
        if (_cursor.isNull(_cursorIndexOfPatType)) {
          _tmpPatientDataType = null;
        } else {
          _tmpPatientDataType = _cursor.getString(_cursorIndexOfPatType);
        }
        _item.setPatientDataType(_tmpPatientDataType);
        final String _tmpPatientEncId;
        if (_cursor.isNull(_cursorIndexOfPatEncId)) {
          _tmpPatientEncId = null;
        } else {
          _tmpPatientEncId = _cursor.getString(_cursorIndexOfPatEncId);
        }
        _item.setPatientEncId(_tmpPatientEncId);
        // The boolean flag restored here is the one getLastMessageForMamForMuc filters on.
        final boolean _tmpIsSelfSync;
        _tmpIsSelfSync = _cursor.getInt(_cursorIndexOfIsSelfSync) != 0;
        _item.setSelfSync(_tmpIsSelfSync);
        final String _tmpProviderNPI;
        if (_cursor.isNull(_cursorIndexOfProviderNPI)) {
          _tmpProviderNPI = null;
        } else {
          _tmpProviderNPI = _cursor.getString(_cursorIndexOfProviderNPI);
        }
        _item.setProviderNPI(_tmpProviderNPI);
        final String _tmpForwardMessageId;
        if (_cursor.isNull(_cursorIndexOfForwardMessageId)) {
          _tmpForwardMessageId = null;
        } else {
          _tmpForwardMessageId = _cursor.getString(_cursorIndexOfForwardMessageId);
        }
        _item.setForwardMessageId(_tmpForwardMessageId);
        final String _tmpCallDuration;
        if (_cursor.isNull(_cursorIndexOfCallDuration)) {
          _tmpCallDuration = null;
        } else {
          _tmpCallDuration = _cursor.getString(_cursorIndexOfCallDuration);
        }
        _item.setCallDuration(_tmpCallDuration);
        final String _tmpCallStatus;
        if (_cursor.isNull(_cursorIndexOfCallStatus)) {
          _tmpCallStatus = null;
        } else {
          _tmpCallStatus = _cursor.getString(_cursorIndexOfCallStatus);
        }
        _item.setCallStatus(_tmpCallStatus);
        final String _tmpMamId;
        if (_cursor.isNull(_cursorIndexOfMamId)) {
          _tmpMamId = null;
        } else {
          _tmpMamId = _cursor.getString(_cursorIndexOfMamId);
        }
        _item.setMamId(_tmpMamId);
        // The result slot follows cursor order, which is descending time_stamp.
        _result[_index] = _item;
        _index ++;
      }
      // Returned even when empty. Callers never receive null from this method.
      return _result;
    } finally {
      // Cleanup is in finally so a thrown mapping error does not leak the cursor or the pooled
      // query.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists the distinct from_jid values among rows of messageType. There is no ORDER BY, so the
   * order is whatever SQLite returns. A NULL from_jid appears as one null element, because
   * DISTINCT keeps a single NULL.
   */
  @Override
  public String[] getFromUsers(final String messageType) {
    // Only from_jid is selected, so the mapping below reads column 0 and needs no name lookup.
    final String _sql = "SELECT DISTINCT  from_jid from messages_table WHERE message_type=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // messageType fills the one placeholder. A null binds NULL and the result is an empty array.
    int _argIndex = 1;
    if (messageType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageType);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Sized from getCount, which after DISTINCT equals the number of different senders.
      final String[] _result = new String[_cursor.getCount()];
      int _index = 0;
      // One element per distinct sender, copied in cursor order.
      while (_cursor.moveToNext()) {
        final String _item;
        // A NULL from_jid becomes a null array element rather than being skipped, so callers can
        // receive null entries.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result[_index] = _item;
        _index ++;
      }
      // Each element is a jid string or null. The array has no duplicates, because DISTINCT
      // removed them in SQL.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Mirror of getFromUsers over to_jid: the distinct recipients of messageType rows, in
   * unspecified order, with at most one null element for NULL values.
   */
  @Override
  public String[] getToUsers(final String messageType) {
    // Selects only to_jid. Pairing it with getFromUsers gives both ends of the stored
    // conversations of that type.
    final String _sql = "SELECT DISTINCT  to_jid from messages_table WHERE message_type=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (messageType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageType);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The length equals the number of distinct recipients. It is zero when no row has this type.
      final String[] _result = new String[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final String _item;
        // Column 0 is to_jid. NULL is kept as a null element, as in getFromUsers.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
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
   * Returns the oldest row in roomId by time_stamp, or null when the room has no rows. When
   * several rows share the lowest time_stamp, which one SQLite returns first is not fixed by the
   * query.
   */
  @Override
  public MessageCache getFirstMessageMuc(final String roomId) {
    // ASC LIMIT 1 selects the smallest time_stamp. getLastMessageMuc is the same query with DESC.
    final String _sql = "SELECT * from messages_table  WHERE room_jid=? ORDER BY time_stamp ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null roomId binds NULL, matches nothing and leads to a null return.
    if (roomId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, roomId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All 33 indexes are resolved even though at most one row is read, so a missing column
      // throws here before moveToFirst.
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "is_read");
      final int _cursorIndexOfRoomJid = CursorUtil.getColumnIndexOrThrow(_cursor, "room_jid");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfToJid = CursorUtil.getColumnIndexOrThrow(_cursor, "to_jid");
      final int _cursorIndexOfFromJid = CursorUtil.getColumnIndexOrThrow(_cursor, "from_jid");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
      final int _cursorIndexOfIsDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delivered");
      final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sync");
      final int _cursorIndexOfReplyMsgBody = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_body");
      final int _cursorIndexOfReplyMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_id");
      final int _cursorIndexOfReplyMsgSenderJid = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_sender_jid");
      final int _cursorIndexOfForwardSenderJid = CursorUtil.getColumnIndexOrThrow(_cursor, "forward_sender_jid");
      final int _cursorIndexOfAttachmentUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_uuid");
      final int _cursorIndexOfAttachmentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_title");
      final int _cursorIndexOfAttachmentMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_mime_type");
      final int _cursorIndexOfAttachmentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_path");
      final int _cursorIndexOfAttachmentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_size");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_pid");
      final int _cursorIndexOfMrn = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_mrn");
      final int _cursorIndexOfDob = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_dob");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_gender");
      final int _cursorIndexOfPatientUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_uuid");
      final int _cursorIndexOfPatName = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_patname");
      final int _cursorIndexOfPatType = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_type");
      final int _cursorIndexOfPatEncId = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_enc_id");
      final int _cursorIndexOfIsSelfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "is_self_sync");
      final int _cursorIndexOfProviderNPI = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_npi");
      final int _cursorIndexOfForwardMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "forward_message_id");
      final int _cursorIndexOfCallDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "call_duration");
      final int _cursorIndexOfCallStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "call_status");
      final int _cursorIndexOfMamId = CursorUtil.getColumnIndexOrThrow(_cursor, "mam_id");
      // _result is final and assigned in exactly one branch: a new MessageCache when a row exists,
      // or null otherwise.
      final MessageCache _result;
      // moveToFirst is false on an empty result, which produces the null return in the else
      // branch.
      if (_cursor.moveToFirst()) {
        _result = new MessageCache();
        final boolean _tmpIsRead;
        // Same != 0 boolean rule, staged through a local before the setter.
        _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead) != 0;
        _result.setRead(_tmpIsRead);
        // room_jid equals roomId in any row that reaches this point.
        if (_cursor.isNull(_cursorIndexOfRoomJid)) {
          _result.setRoomJid(null);
        } else {
          _result.setRoomJid(_cursor.getString(_cursorIndexOfRoomJid));
        }
        final long _tmpTime;
        // This time_stamp is the smallest in the room, given the ASC LIMIT 1 ordering.
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _result.setTime(_tmpTime);
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.setId(null);
        } else {
          _result.setId(_cursor.getString(_cursorIndexOfId));
        }
        if (_cursor.isNull(_cursorIndexOfToJid)) {
          _result.setToJid(null);
        } else {
          _result.setToJid(_cursor.getString(_cursorIndexOfToJid));
        }
        if (_cursor.isNull(_cursorIndexOfFromJid)) {
          _result.setFromJid(null);
        } else {
          _result.setFromJid(_cursor.getString(_cursorIndexOfFromJid));
        }
        if (_cursor.isNull(_cursorIndexOfBody)) {
          _result.setBody(null);
        } else {
          _result.setBody(_cursor.getString(_cursorIndexOfBody));
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _result.setType(null);
        } else {
          _result.setType(_cursor.getString(_cursorIndexOfType));
        }
        final boolean _tmpIsDelivered;
        _tmpIsDelivered = _cursor.getInt(_cursorIndexOfIsDelivered) != 0;
        _result.setDelivered(_tmpIsDelivered);
        final boolean _tmpIsSync;
        _tmpIsSync = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _result.setSync(_tmpIsSync);
        if (_cursor.isNull(_cursorIndexOfReplyMsgBody)) {
          _result.setReplyMessageBody(null);
        } else {
          _result.setReplyMessageBody(_cursor.getString(_cursorIndexOfReplyMsgBody));
        }
        if (_cursor.isNull(_cursorIndexOfReplyMsgId)) {
          _result.setReplyMessageId(null);
        } else {
          _result.setReplyMessageId(_cursor.getString(_cursorIndexOfReplyMsgId));
        }
        if (_cursor.isNull(_cursorIndexOfReplyMsgSenderJid)) {
          _result.setReplyMessageSenderJid(null);
        } else {
          _result.setReplyMessageSenderJid(_cursor.getString(_cursorIndexOfReplyMsgSenderJid));
        }
        if (_cursor.isNull(_cursorIndexOfForwardSenderJid)) {
          _result.setForwardSenderJid(null);
        } else {
          _result.setForwardSenderJid(_cursor.getString(_cursorIndexOfForwardSenderJid));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentUuid)) {
          _result.setAttachmentUuid(null);
        } else {
          _result.setAttachmentUuid(_cursor.getString(_cursorIndexOfAttachmentUuid));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentTitle)) {
          _result.setAttachmentTitle(null);
        } else {
          _result.setAttachmentTitle(_cursor.getString(_cursorIndexOfAttachmentTitle));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentMimeType)) {
          _result.setAttachmentMimeType(null);
        } else {
          _result.setAttachmentMimeType(_cursor.getString(_cursorIndexOfAttachmentMimeType));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentPath)) {
          _result.setAttachmentPath(null);
        } else {
          _result.setAttachmentPath(_cursor.getString(_cursorIndexOfAttachmentPath));
        }
        final long _tmpAttachmentSize;
        // attachment_size is read as a long, so a row with no attachment still yields the stored
        // number.
        _tmpAttachmentSize = _cursor.getLong(_cursorIndexOfAttachmentSize);
        _result.setAttachmentSize(_tmpAttachmentSize);
        if (_cursor.isNull(_cursorIndexOfPid)) {
          _result.setPatientDataPid(null);
        } else {
          _result.setPatientDataPid(_cursor.getString(_cursorIndexOfPid));
        }
        if (_cursor.isNull(_cursorIndexOfMrn)) {
          _result.setPatientDataMrn(null);
        } else {
          _result.setPatientDataMrn(_cursor.getString(_cursorIndexOfMrn));
        }
        if (_cursor.isNull(_cursorIndexOfDob)) {
          _result.setPatientDataDob(null);
        } else {
          _result.setPatientDataDob(_cursor.getString(_cursorIndexOfDob));
        }
        if (_cursor.isNull(_cursorIndexOfGender)) {
          _result.setPatientDataGender(null);
        } else {
          _result.setPatientDataGender(_cursor.getString(_cursorIndexOfGender));
        }
        if (_cursor.isNull(_cursorIndexOfPatientUuid)) {
          _result.setPatientDataUuid(null);
        } else {
          _result.setPatientDataUuid(_cursor.getString(_cursorIndexOfPatientUuid));
        }
        if (_cursor.isNull(_cursorIndexOfPatName)) {
          _result.setPatientDataPatName(null);
        } else {
          _result.setPatientDataPatName(_cursor.getString(_cursorIndexOfPatName));
        }
        if (_cursor.isNull(_cursorIndexOfPatType)) {
          _result.setPatientDataType(null);
        } else {
          _result.setPatientDataType(_cursor.getString(_cursorIndexOfPatType));
        }
        if (_cursor.isNull(_cursorIndexOfPatEncId)) {
          _result.setPatientEncId(null);
        } else {
          _result.setPatientEncId(_cursor.getString(_cursorIndexOfPatEncId));
        }
        final boolean _tmpIsSelfSync;
        // is_self_sync is restored as a boolean. This lookup does not filter on it.
        _tmpIsSelfSync = _cursor.getInt(_cursorIndexOfIsSelfSync) != 0;
        _result.setSelfSync(_tmpIsSelfSync);
        if (_cursor.isNull(_cursorIndexOfProviderNPI)) {
          _result.setProviderNPI(null);
        } else {
          _result.setProviderNPI(_cursor.getString(_cursorIndexOfProviderNPI));
        }
        if (_cursor.isNull(_cursorIndexOfForwardMessageId)) {
          _result.setForwardMessageId(null);
        } else {
          _result.setForwardMessageId(_cursor.getString(_cursorIndexOfForwardMessageId));
        }
        if (_cursor.isNull(_cursorIndexOfCallDuration)) {
          _result.setCallDuration(null);
        } else {
          _result.setCallDuration(_cursor.getString(_cursorIndexOfCallDuration));
        }
        if (_cursor.isNull(_cursorIndexOfCallStatus)) {
          _result.setCallStatus(null);
        } else {
          _result.setCallStatus(_cursor.getString(_cursorIndexOfCallStatus));
        }
        if (_cursor.isNull(_cursorIndexOfMamId)) {
          _result.setMamId(null);
        } else {
          _result.setMamId(_cursor.getString(_cursorIndexOfMamId));
        }
      } else {
        // No row in the room, so the caller gets null rather than an empty object.
        _result = null;
      }
      // Either a complete MessageCache or null; a partly filled object is never returned.
      return _result;
    } finally {
      // Cleanup runs on both the found and not-found paths.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the oldest message of chatType exchanged with opponentJid in either direction, or
   * null. Unlike getMessages, it places no condition on room_jid. Any row whose from_jid or to_jid
   * equals opponentJid can match, whatever its room_jid holds.
   */
  @Override
  public MessageCache getFirstMessage(final String opponentJid, final String chatType) {
    // The parentheses keep the OR inside the message_type filter, so both directions are limited
    // to chatType.
    final String _sql = "SELECT * from messages_table  WHERE message_type=? AND (from_jid= ? OR to_jid= ?) ORDER BY time_stamp ASC LIMIT 1";
    // Three placeholders in SQL order: message_type first, then opponentJid twice. The method
    // takes opponentJid first, so the binds follow the SQL, not the signature.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (chatType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chatType);
    }
    // Placeholder 2 compares opponentJid with from_jid, covering messages the opponent sent.
    _argIndex = 2;
    if (opponentJid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, opponentJid);
    }
    // Placeholder 3 compares opponentJid with to_jid, covering messages sent to the opponent.
    _argIndex = 3;
    if (opponentJid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, opponentJid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Index lookups by name are unaffected by the WHERE clause. SELECT * still returns all 33
      // columns.
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "is_read");
      final int _cursorIndexOfRoomJid = CursorUtil.getColumnIndexOrThrow(_cursor, "room_jid");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfToJid = CursorUtil.getColumnIndexOrThrow(_cursor, "to_jid");
      final int _cursorIndexOfFromJid = CursorUtil.getColumnIndexOrThrow(_cursor, "from_jid");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
      final int _cursorIndexOfIsDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delivered");
      final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sync");
      final int _cursorIndexOfReplyMsgBody = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_body");
      final int _cursorIndexOfReplyMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_id");
      final int _cursorIndexOfReplyMsgSenderJid = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_sender_jid");
      final int _cursorIndexOfForwardSenderJid = CursorUtil.getColumnIndexOrThrow(_cursor, "forward_sender_jid");
      final int _cursorIndexOfAttachmentUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_uuid");
      final int _cursorIndexOfAttachmentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_title");
      final int _cursorIndexOfAttachmentMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_mime_type");
      final int _cursorIndexOfAttachmentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_path");
      final int _cursorIndexOfAttachmentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_size");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_pid");
      final int _cursorIndexOfMrn = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_mrn");
      final int _cursorIndexOfDob = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_dob");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_gender");
      final int _cursorIndexOfPatientUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_uuid");
      final int _cursorIndexOfPatName = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_patname");
      final int _cursorIndexOfPatType = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_type");
      final int _cursorIndexOfPatEncId = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_enc_id");
      final int _cursorIndexOfIsSelfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "is_self_sync");
      final int _cursorIndexOfProviderNPI = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_npi");
      final int _cursorIndexOfForwardMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "forward_message_id");
      final int _cursorIndexOfCallDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "call_duration");
      final int _cursorIndexOfCallStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "call_status");
      final int _cursorIndexOfMamId = CursorUtil.getColumnIndexOrThrow(_cursor, "mam_id");
      final MessageCache _result;
      // The first row is the oldest matching message, because of ORDER BY time_stamp ASC.
      if (_cursor.moveToFirst()) {
        _result = new MessageCache();
        final boolean _tmpIsRead;
        // is_read comes back through the != 0 rule used throughout.
        _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead) != 0;
        _result.setRead(_tmpIsRead);
        if (_cursor.isNull(_cursorIndexOfRoomJid)) {
          _result.setRoomJid(null);
        } else {
          _result.setRoomJid(_cursor.getString(_cursorIndexOfRoomJid));
        }
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _result.setTime(_tmpTime);
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.setId(null);
        } else {
          _result.setId(_cursor.getString(_cursorIndexOfId));
        }
        if (_cursor.isNull(_cursorIndexOfToJid)) {
          _result.setToJid(null);
        } else {
          _result.setToJid(_cursor.getString(_cursorIndexOfToJid));
        }
        if (_cursor.isNull(_cursorIndexOfFromJid)) {
          _result.setFromJid(null);
        } else {
          _result.setFromJid(_cursor.getString(_cursorIndexOfFromJid));
        }
        if (_cursor.isNull(_cursorIndexOfBody)) {
          _result.setBody(null);
        } else {
          _result.setBody(_cursor.getString(_cursorIndexOfBody));
        }
        // message_type equals chatType for any row returned here.
        if (_cursor.isNull(_cursorIndexOfType)) {
          _result.setType(null);
        } else {
          _result.setType(_cursor.getString(_cursorIndexOfType));
        }
        final boolean _tmpIsDelivered;
        _tmpIsDelivered = _cursor.getInt(_cursorIndexOfIsDelivered) != 0;
        _result.setDelivered(_tmpIsDelivered);
        // is_sync is restored as a boolean for the caller.
        final boolean _tmpIsSync;
        _tmpIsSync = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _result.setSync(_tmpIsSync);
        if (_cursor.isNull(_cursorIndexOfReplyMsgBody)) {
          _result.setReplyMessageBody(null);
        } else {
          _result.setReplyMessageBody(_cursor.getString(_cursorIndexOfReplyMsgBody));
        }
        if (_cursor.isNull(_cursorIndexOfReplyMsgId)) {
          _result.setReplyMessageId(null);
        } else {
          _result.setReplyMessageId(_cursor.getString(_cursorIndexOfReplyMsgId));
        }
        if (_cursor.isNull(_cursorIndexOfReplyMsgSenderJid)) {
          _result.setReplyMessageSenderJid(null);
        } else {
          _result.setReplyMessageSenderJid(_cursor.getString(_cursorIndexOfReplyMsgSenderJid));
        }
        if (_cursor.isNull(_cursorIndexOfForwardSenderJid)) {
          _result.setForwardSenderJid(null);
        } else {
          _result.setForwardSenderJid(_cursor.getString(_cursorIndexOfForwardSenderJid));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentUuid)) {
          _result.setAttachmentUuid(null);
        } else {
          _result.setAttachmentUuid(_cursor.getString(_cursorIndexOfAttachmentUuid));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentTitle)) {
          _result.setAttachmentTitle(null);
        } else {
          _result.setAttachmentTitle(_cursor.getString(_cursorIndexOfAttachmentTitle));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentMimeType)) {
          _result.setAttachmentMimeType(null);
        } else {
          _result.setAttachmentMimeType(_cursor.getString(_cursorIndexOfAttachmentMimeType));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentPath)) {
          _result.setAttachmentPath(null);
        } else {
          _result.setAttachmentPath(_cursor.getString(_cursorIndexOfAttachmentPath));
        }
        final long _tmpAttachmentSize;
        _tmpAttachmentSize = _cursor.getLong(_cursorIndexOfAttachmentSize);
        _result.setAttachmentSize(_tmpAttachmentSize);
        if (_cursor.isNull(_cursorIndexOfPid)) {
          _result.setPatientDataPid(null);
        } else {
          _result.setPatientDataPid(_cursor.getString(_cursorIndexOfPid));
        }
        if (_cursor.isNull(_cursorIndexOfMrn)) {
          _result.setPatientDataMrn(null);
        } else {
          _result.setPatientDataMrn(_cursor.getString(_cursorIndexOfMrn));
        }
        if (_cursor.isNull(_cursorIndexOfDob)) {
          _result.setPatientDataDob(null);
        } else {
          _result.setPatientDataDob(_cursor.getString(_cursorIndexOfDob));
        }
        if (_cursor.isNull(_cursorIndexOfGender)) {
          _result.setPatientDataGender(null);
        } else {
          _result.setPatientDataGender(_cursor.getString(_cursorIndexOfGender));
        }
        if (_cursor.isNull(_cursorIndexOfPatientUuid)) {
          _result.setPatientDataUuid(null);
        } else {
          _result.setPatientDataUuid(_cursor.getString(_cursorIndexOfPatientUuid));
        }
        if (_cursor.isNull(_cursorIndexOfPatName)) {
          _result.setPatientDataPatName(null);
        } else {
          _result.setPatientDataPatName(_cursor.getString(_cursorIndexOfPatName));
        }
        if (_cursor.isNull(_cursorIndexOfPatType)) {
          _result.setPatientDataType(null);
        } else {
          _result.setPatientDataType(_cursor.getString(_cursorIndexOfPatType));
        }
        if (_cursor.isNull(_cursorIndexOfPatEncId)) {
          _result.setPatientEncId(null);
        } else {
          _result.setPatientEncId(_cursor.getString(_cursorIndexOfPatEncId));
        }
        final boolean _tmpIsSelfSync;
        _tmpIsSelfSync = _cursor.getInt(_cursorIndexOfIsSelfSync) != 0;
        _result.setSelfSync(_tmpIsSelfSync);
        if (_cursor.isNull(_cursorIndexOfProviderNPI)) {
          _result.setProviderNPI(null);
        } else {
          _result.setProviderNPI(_cursor.getString(_cursorIndexOfProviderNPI));
        }
        if (_cursor.isNull(_cursorIndexOfForwardMessageId)) {
          _result.setForwardMessageId(null);
        } else {
          _result.setForwardMessageId(_cursor.getString(_cursorIndexOfForwardMessageId));
        }
        if (_cursor.isNull(_cursorIndexOfCallDuration)) {
          _result.setCallDuration(null);
        } else {
          _result.setCallDuration(_cursor.getString(_cursorIndexOfCallDuration));
        }
        if (_cursor.isNull(_cursorIndexOfCallStatus)) {
          _result.setCallStatus(null);
        } else {
          _result.setCallStatus(_cursor.getString(_cursorIndexOfCallStatus));
        }
        if (_cursor.isNull(_cursorIndexOfMamId)) {
          _result.setMamId(null);
        } else {
          _result.setMamId(_cursor.getString(_cursorIndexOfMamId));
        }
      } else {
        // Nothing matched chatType and opponentJid, so the method returns null.
        _result = null;
      }
      return _result;
    } finally {
      // Cursor closed and query released even when the result is null.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the newest message of chatType exchanged with opponentJid in either direction, or
   * null. The filter is the same as getFirstMessage, and only the sort direction differs.
   */
  @Override
  public MessageCache getLastMessage(final String opponentJid, final String chatType) {
    // DESC LIMIT 1 makes the largest time_stamp win. For example, rows at t=5 from the opponent
    // and t=9 to the opponent give the t=9 row.
    final String _sql = "SELECT * from messages_table  WHERE message_type=? AND (from_jid= ? OR to_jid= ?) ORDER BY time_stamp DESC LIMIT 1";
    // Three arguments: chatType, then opponentJid for from_jid and again for to_jid.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (chatType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chatType);
    }
    // From here opponentJid is bound twice, at 2 and 3, as in getFirstMessage.
    _argIndex = 2;
    if (opponentJid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, opponentJid);
    }
    _argIndex = 3;
    if (opponentJid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, opponentJid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "is_read");
      final int _cursorIndexOfRoomJid = CursorUtil.getColumnIndexOrThrow(_cursor, "room_jid");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfToJid = CursorUtil.getColumnIndexOrThrow(_cursor, "to_jid");
      final int _cursorIndexOfFromJid = CursorUtil.getColumnIndexOrThrow(_cursor, "from_jid");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
      final int _cursorIndexOfIsDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delivered");
      final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sync");
      final int _cursorIndexOfReplyMsgBody = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_body");
      final int _cursorIndexOfReplyMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_id");
      final int _cursorIndexOfReplyMsgSenderJid = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_sender_jid");
      final int _cursorIndexOfForwardSenderJid = CursorUtil.getColumnIndexOrThrow(_cursor, "forward_sender_jid");
      final int _cursorIndexOfAttachmentUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_uuid");
      final int _cursorIndexOfAttachmentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_title");
      final int _cursorIndexOfAttachmentMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_mime_type");
      final int _cursorIndexOfAttachmentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_path");
      final int _cursorIndexOfAttachmentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_size");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_pid");
      final int _cursorIndexOfMrn = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_mrn");
      final int _cursorIndexOfDob = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_dob");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_gender");
      final int _cursorIndexOfPatientUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_uuid");
      final int _cursorIndexOfPatName = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_patname");
      final int _cursorIndexOfPatType = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_type");
      final int _cursorIndexOfPatEncId = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_enc_id");
      final int _cursorIndexOfIsSelfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "is_self_sync");
      final int _cursorIndexOfProviderNPI = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_npi");
      final int _cursorIndexOfForwardMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "forward_message_id");
      final int _cursorIndexOfCallDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "call_duration");
      final int _cursorIndexOfCallStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "call_status");
      final int _cursorIndexOfMamId = CursorUtil.getColumnIndexOrThrow(_cursor, "mam_id");
      final MessageCache _result;
      // An empty cursor means no stored conversation of this type with the opponent, and the
      // method returns null.
      if (_cursor.moveToFirst()) {
        _result = new MessageCache();
        final boolean _tmpIsRead;
        _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead) != 0;
        _result.setRead(_tmpIsRead);
        if (_cursor.isNull(_cursorIndexOfRoomJid)) {
          _result.setRoomJid(null);
        } else {
          _result.setRoomJid(_cursor.getString(_cursorIndexOfRoomJid));
        }
        final long _tmpTime;
        // The time read here is the largest matching time_stamp, given the descending order.
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _result.setTime(_tmpTime);
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.setId(null);
        } else {
          _result.setId(_cursor.getString(_cursorIndexOfId));
        }
        if (_cursor.isNull(_cursorIndexOfToJid)) {
          _result.setToJid(null);
        } else {
          _result.setToJid(_cursor.getString(_cursorIndexOfToJid));
        }
        // from_jid may be the opponent or the local side, because either direction qualifies.
        if (_cursor.isNull(_cursorIndexOfFromJid)) {
          _result.setFromJid(null);
        } else {
          _result.setFromJid(_cursor.getString(_cursorIndexOfFromJid));
        }
        if (_cursor.isNull(_cursorIndexOfBody)) {
          _result.setBody(null);
        } else {
          _result.setBody(_cursor.getString(_cursorIndexOfBody));
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _result.setType(null);
        } else {
          _result.setType(_cursor.getString(_cursorIndexOfType));
        }
        final boolean _tmpIsDelivered;
        _tmpIsDelivered = _cursor.getInt(_cursorIndexOfIsDelivered) != 0;
        _result.setDelivered(_tmpIsDelivered);
        final boolean _tmpIsSync;
        _tmpIsSync = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _result.setSync(_tmpIsSync);
        if (_cursor.isNull(_cursorIndexOfReplyMsgBody)) {
          _result.setReplyMessageBody(null);
        } else {
          _result.setReplyMessageBody(_cursor.getString(_cursorIndexOfReplyMsgBody));
        }
        if (_cursor.isNull(_cursorIndexOfReplyMsgId)) {
          _result.setReplyMessageId(null);
        } else {
          _result.setReplyMessageId(_cursor.getString(_cursorIndexOfReplyMsgId));
        }
        if (_cursor.isNull(_cursorIndexOfReplyMsgSenderJid)) {
          _result.setReplyMessageSenderJid(null);
        } else {
          _result.setReplyMessageSenderJid(_cursor.getString(_cursorIndexOfReplyMsgSenderJid));
        }
        if (_cursor.isNull(_cursorIndexOfForwardSenderJid)) {
          _result.setForwardSenderJid(null);
        } else {
          _result.setForwardSenderJid(_cursor.getString(_cursorIndexOfForwardSenderJid));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentUuid)) {
          _result.setAttachmentUuid(null);
        } else {
          _result.setAttachmentUuid(_cursor.getString(_cursorIndexOfAttachmentUuid));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentTitle)) {
          _result.setAttachmentTitle(null);
        } else {
          _result.setAttachmentTitle(_cursor.getString(_cursorIndexOfAttachmentTitle));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentMimeType)) {
          _result.setAttachmentMimeType(null);
        } else {
          _result.setAttachmentMimeType(_cursor.getString(_cursorIndexOfAttachmentMimeType));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentPath)) {
          _result.setAttachmentPath(null);
        } else {
          _result.setAttachmentPath(_cursor.getString(_cursorIndexOfAttachmentPath));
        }
        final long _tmpAttachmentSize;
        _tmpAttachmentSize = _cursor.getLong(_cursorIndexOfAttachmentSize);
        _result.setAttachmentSize(_tmpAttachmentSize);
        if (_cursor.isNull(_cursorIndexOfPid)) {
          _result.setPatientDataPid(null);
        } else {
          _result.setPatientDataPid(_cursor.getString(_cursorIndexOfPid));
        }
        if (_cursor.isNull(_cursorIndexOfMrn)) {
          _result.setPatientDataMrn(null);
        } else {
          _result.setPatientDataMrn(_cursor.getString(_cursorIndexOfMrn));
        }
        if (_cursor.isNull(_cursorIndexOfDob)) {
          _result.setPatientDataDob(null);
        } else {
          _result.setPatientDataDob(_cursor.getString(_cursorIndexOfDob));
        }
        if (_cursor.isNull(_cursorIndexOfGender)) {
          _result.setPatientDataGender(null);
        } else {
          _result.setPatientDataGender(_cursor.getString(_cursorIndexOfGender));
        }
        if (_cursor.isNull(_cursorIndexOfPatientUuid)) {
          _result.setPatientDataUuid(null);
        } else {
          _result.setPatientDataUuid(_cursor.getString(_cursorIndexOfPatientUuid));
        }
        if (_cursor.isNull(_cursorIndexOfPatName)) {
          _result.setPatientDataPatName(null);
        } else {
          _result.setPatientDataPatName(_cursor.getString(_cursorIndexOfPatName));
        }
        if (_cursor.isNull(_cursorIndexOfPatType)) {
          _result.setPatientDataType(null);
        } else {
          _result.setPatientDataType(_cursor.getString(_cursorIndexOfPatType));
        }
        if (_cursor.isNull(_cursorIndexOfPatEncId)) {
          _result.setPatientEncId(null);
        } else {
          _result.setPatientEncId(_cursor.getString(_cursorIndexOfPatEncId));
        }
        final boolean _tmpIsSelfSync;
        _tmpIsSelfSync = _cursor.getInt(_cursorIndexOfIsSelfSync) != 0;
        _result.setSelfSync(_tmpIsSelfSync);
        if (_cursor.isNull(_cursorIndexOfProviderNPI)) {
          _result.setProviderNPI(null);
        } else {
          _result.setProviderNPI(_cursor.getString(_cursorIndexOfProviderNPI));
        }
        if (_cursor.isNull(_cursorIndexOfForwardMessageId)) {
          _result.setForwardMessageId(null);
        } else {
          _result.setForwardMessageId(_cursor.getString(_cursorIndexOfForwardMessageId));
        }
        if (_cursor.isNull(_cursorIndexOfCallDuration)) {
          _result.setCallDuration(null);
        } else {
          _result.setCallDuration(_cursor.getString(_cursorIndexOfCallDuration));
        }
        if (_cursor.isNull(_cursorIndexOfCallStatus)) {
          _result.setCallStatus(null);
        } else {
          _result.setCallStatus(_cursor.getString(_cursorIndexOfCallStatus));
        }
        if (_cursor.isNull(_cursorIndexOfMamId)) {
          _result.setMamId(null);
        } else {
          _result.setMamId(_cursor.getString(_cursorIndexOfMamId));
        }
      } else {
        // No matching row, so the method returns null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the newest row in roomId, of any message type, or null when the room is empty. This is
   * the DESC counterpart of getFirstMessageMuc.
   */
  @Override
  public MessageCache getLastMessageMuc(final String roomId) {
    // Only room_jid is filtered, so calls, attachments and text messages all compete for the
    // newest slot.
    final String _sql = "SELECT * from messages_table  WHERE room_jid=? ORDER BY time_stamp DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (roomId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, roomId);
    }
    __db.assertNotSuspendingTransaction();
    // Runs without a transaction, on the calling thread.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "is_read");
      final int _cursorIndexOfRoomJid = CursorUtil.getColumnIndexOrThrow(_cursor, "room_jid");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfToJid = CursorUtil.getColumnIndexOrThrow(_cursor, "to_jid");
      final int _cursorIndexOfFromJid = CursorUtil.getColumnIndexOrThrow(_cursor, "from_jid");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
      final int _cursorIndexOfIsDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delivered");
      final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sync");
      final int _cursorIndexOfReplyMsgBody = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_body");
      final int _cursorIndexOfReplyMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_id");
      final int _cursorIndexOfReplyMsgSenderJid = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_sender_jid");
      final int _cursorIndexOfForwardSenderJid = CursorUtil.getColumnIndexOrThrow(_cursor, "forward_sender_jid");
      final int _cursorIndexOfAttachmentUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_uuid");
      final int _cursorIndexOfAttachmentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_title");
      final int _cursorIndexOfAttachmentMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_mime_type");
      final int _cursorIndexOfAttachmentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_path");
      final int _cursorIndexOfAttachmentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_size");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_pid");
      final int _cursorIndexOfMrn = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_mrn");
      final int _cursorIndexOfDob = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_dob");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_gender");
      final int _cursorIndexOfPatientUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_uuid");
      final int _cursorIndexOfPatName = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_patname");
      final int _cursorIndexOfPatType = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_type");
      final int _cursorIndexOfPatEncId = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_enc_id");
      final int _cursorIndexOfIsSelfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "is_self_sync");
      final int _cursorIndexOfProviderNPI = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_npi");
      final int _cursorIndexOfForwardMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "forward_message_id");
      final int _cursorIndexOfCallDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "call_duration");
      final int _cursorIndexOfCallStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "call_status");
      final int _cursorIndexOfMamId = CursorUtil.getColumnIndexOrThrow(_cursor, "mam_id");
      final MessageCache _result;
      // The first row is the room's newest message.
      if (_cursor.moveToFirst()) {
        _result = new MessageCache();
        final boolean _tmpIsRead;
        _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead) != 0;
        _result.setRead(_tmpIsRead);
        // room_jid equals roomId here, except that no row can match a null roomId.
        if (_cursor.isNull(_cursorIndexOfRoomJid)) {
          _result.setRoomJid(null);
        } else {
          _result.setRoomJid(_cursor.getString(_cursorIndexOfRoomJid));
        }
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _result.setTime(_tmpTime);
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.setId(null);
        } else {
          _result.setId(_cursor.getString(_cursorIndexOfId));
        }
        if (_cursor.isNull(_cursorIndexOfToJid)) {
          _result.setToJid(null);
        } else {
          _result.setToJid(_cursor.getString(_cursorIndexOfToJid));
        }
        if (_cursor.isNull(_cursorIndexOfFromJid)) {
          _result.setFromJid(null);
        } else {
          _result.setFromJid(_cursor.getString(_cursorIndexOfFromJid));
        }
        if (_cursor.isNull(_cursorIndexOfBody)) {
          _result.setBody(null);
        } else {
          _result.setBody(_cursor.getString(_cursorIndexOfBody));
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _result.setType(null);
        } else {
          _result.setType(_cursor.getString(_cursorIndexOfType));
        }
        final boolean _tmpIsDelivered;
        _tmpIsDelivered = _cursor.getInt(_cursorIndexOfIsDelivered) != 0;
        _result.setDelivered(_tmpIsDelivered);
        final boolean _tmpIsSync;
        _tmpIsSync = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _result.setSync(_tmpIsSync);
        if (_cursor.isNull(_cursorIndexOfReplyMsgBody)) {
          _result.setReplyMessageBody(null);
        } else {
          _result.setReplyMessageBody(_cursor.getString(_cursorIndexOfReplyMsgBody));
        }
        if (_cursor.isNull(_cursorIndexOfReplyMsgId)) {
          _result.setReplyMessageId(null);
        } else {
          _result.setReplyMessageId(_cursor.getString(_cursorIndexOfReplyMsgId));
        }
        if (_cursor.isNull(_cursorIndexOfReplyMsgSenderJid)) {
          _result.setReplyMessageSenderJid(null);
        } else {
          _result.setReplyMessageSenderJid(_cursor.getString(_cursorIndexOfReplyMsgSenderJid));
        }
        if (_cursor.isNull(_cursorIndexOfForwardSenderJid)) {
          _result.setForwardSenderJid(null);
        } else {
          _result.setForwardSenderJid(_cursor.getString(_cursorIndexOfForwardSenderJid));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentUuid)) {
          _result.setAttachmentUuid(null);
        } else {
          _result.setAttachmentUuid(_cursor.getString(_cursorIndexOfAttachmentUuid));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentTitle)) {
          _result.setAttachmentTitle(null);
        } else {
          _result.setAttachmentTitle(_cursor.getString(_cursorIndexOfAttachmentTitle));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentMimeType)) {
          _result.setAttachmentMimeType(null);
        } else {
          _result.setAttachmentMimeType(_cursor.getString(_cursorIndexOfAttachmentMimeType));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentPath)) {
          _result.setAttachmentPath(null);
        } else {
          _result.setAttachmentPath(_cursor.getString(_cursorIndexOfAttachmentPath));
        }
        final long _tmpAttachmentSize;
        _tmpAttachmentSize = _cursor.getLong(_cursorIndexOfAttachmentSize);
        _result.setAttachmentSize(_tmpAttachmentSize);
        if (_cursor.isNull(_cursorIndexOfPid)) {
          _result.setPatientDataPid(null);
        } else {
          _result.setPatientDataPid(_cursor.getString(_cursorIndexOfPid));
        }
        if (_cursor.isNull(_cursorIndexOfMrn)) {
          _result.setPatientDataMrn(null);
        } else {
          _result.setPatientDataMrn(_cursor.getString(_cursorIndexOfMrn));
        }
        if (_cursor.isNull(_cursorIndexOfDob)) {
          _result.setPatientDataDob(null);
        } else {
          _result.setPatientDataDob(_cursor.getString(_cursorIndexOfDob));
        }
        if (_cursor.isNull(_cursorIndexOfGender)) {
          _result.setPatientDataGender(null);
        } else {
          _result.setPatientDataGender(_cursor.getString(_cursorIndexOfGender));
        }
        if (_cursor.isNull(_cursorIndexOfPatientUuid)) {
          _result.setPatientDataUuid(null);
        } else {
          _result.setPatientDataUuid(_cursor.getString(_cursorIndexOfPatientUuid));
        }
        if (_cursor.isNull(_cursorIndexOfPatName)) {
          _result.setPatientDataPatName(null);
        } else {
          _result.setPatientDataPatName(_cursor.getString(_cursorIndexOfPatName));
        }
        if (_cursor.isNull(_cursorIndexOfPatType)) {
          _result.setPatientDataType(null);
        } else {
          _result.setPatientDataType(_cursor.getString(_cursorIndexOfPatType));
        }
        if (_cursor.isNull(_cursorIndexOfPatEncId)) {
          _result.setPatientEncId(null);
        } else {
          _result.setPatientEncId(_cursor.getString(_cursorIndexOfPatEncId));
        }
        final boolean _tmpIsSelfSync;
        _tmpIsSelfSync = _cursor.getInt(_cursorIndexOfIsSelfSync) != 0;
        _result.setSelfSync(_tmpIsSelfSync);
        if (_cursor.isNull(_cursorIndexOfProviderNPI)) {
          _result.setProviderNPI(null);
        } else {
          _result.setProviderNPI(_cursor.getString(_cursorIndexOfProviderNPI));
        }
        if (_cursor.isNull(_cursorIndexOfForwardMessageId)) {
          _result.setForwardMessageId(null);
        } else {
          _result.setForwardMessageId(_cursor.getString(_cursorIndexOfForwardMessageId));
        }
        if (_cursor.isNull(_cursorIndexOfCallDuration)) {
          _result.setCallDuration(null);
        } else {
          _result.setCallDuration(_cursor.getString(_cursorIndexOfCallDuration));
        }
        if (_cursor.isNull(_cursorIndexOfCallStatus)) {
          _result.setCallStatus(null);
        } else {
          _result.setCallStatus(_cursor.getString(_cursorIndexOfCallStatus));
        }
        if (_cursor.isNull(_cursorIndexOfMamId)) {
          _result.setMamId(null);
        } else {
          _result.setMamId(_cursor.getString(_cursorIndexOfMamId));
        }
      } else {
        // The room has no rows, so the method returns null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the newest row of chatType sent by opponentJid, matching from_jid only, or null.
   * Messages sent to opponentJid are not considered, unlike getLastMessage. For example, with row
   * A from X at t=5 and row B to X at t=9, getLastMessage(X, type) returns B but this method
   * returns A.
   */
  @Override
  public MessageCache getLastMessageForMarking(final String opponentJid, final String chatType) {
    // There is no to_jid condition, so only the opponent's own messages qualify.
    final String _sql = "SELECT * from messages_table  WHERE message_type=? AND from_jid= ? ORDER BY time_stamp DESC LIMIT 1";
    // Two placeholders: message_type, then from_jid.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (chatType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chatType);
    }
    // opponentJid is bound once, at 2, against from_jid.
    _argIndex = 2;
    if (opponentJid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, opponentJid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "is_read");
      final int _cursorIndexOfRoomJid = CursorUtil.getColumnIndexOrThrow(_cursor, "room_jid");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfToJid = CursorUtil.getColumnIndexOrThrow(_cursor, "to_jid");
      final int _cursorIndexOfFromJid = CursorUtil.getColumnIndexOrThrow(_cursor, "from_jid");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
      final int _cursorIndexOfIsDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delivered");
      final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sync");
      final int _cursorIndexOfReplyMsgBody = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_body");
      final int _cursorIndexOfReplyMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_id");
      final int _cursorIndexOfReplyMsgSenderJid = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_sender_jid");
      final int _cursorIndexOfForwardSenderJid = CursorUtil.getColumnIndexOrThrow(_cursor, "forward_sender_jid");
      final int _cursorIndexOfAttachmentUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_uuid");
      final int _cursorIndexOfAttachmentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_title");
      final int _cursorIndexOfAttachmentMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_mime_type");
      final int _cursorIndexOfAttachmentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_path");
      final int _cursorIndexOfAttachmentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_size");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_pid");
      final int _cursorIndexOfMrn = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_mrn");
      final int _cursorIndexOfDob = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_dob");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_gender");
      final int _cursorIndexOfPatientUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_uuid");
      final int _cursorIndexOfPatName = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_patname");
      final int _cursorIndexOfPatType = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_type");
      final int _cursorIndexOfPatEncId = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_enc_id");
      final int _cursorIndexOfIsSelfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "is_self_sync");
      final int _cursorIndexOfProviderNPI = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_npi");
      final int _cursorIndexOfForwardMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "forward_message_id");
      final int _cursorIndexOfCallDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "call_duration");
      final int _cursorIndexOfCallStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "call_status");
      final int _cursorIndexOfMamId = CursorUtil.getColumnIndexOrThrow(_cursor, "mam_id");
      final MessageCache _result;
      // The first row is the opponent's newest message of this type.
      if (_cursor.moveToFirst()) {
        _result = new MessageCache();
        final boolean _tmpIsRead;
        _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead) != 0;
        _result.setRead(_tmpIsRead);
        if (_cursor.isNull(_cursorIndexOfRoomJid)) {
          _result.setRoomJid(null);
        } else {
          _result.setRoomJid(_cursor.getString(_cursorIndexOfRoomJid));
        }
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _result.setTime(_tmpTime);
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.setId(null);
        } else {
          _result.setId(_cursor.getString(_cursorIndexOfId));
        }
        if (_cursor.isNull(_cursorIndexOfToJid)) {
          _result.setToJid(null);
        } else {
          _result.setToJid(_cursor.getString(_cursorIndexOfToJid));
        }
        // from_jid equals opponentJid for any row returned here.
        if (_cursor.isNull(_cursorIndexOfFromJid)) {
          _result.setFromJid(null);
        } else {
          _result.setFromJid(_cursor.getString(_cursorIndexOfFromJid));
        }
        if (_cursor.isNull(_cursorIndexOfBody)) {
          _result.setBody(null);
        } else {
          _result.setBody(_cursor.getString(_cursorIndexOfBody));
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _result.setType(null);
        } else {
          _result.setType(_cursor.getString(_cursorIndexOfType));
        }
        final boolean _tmpIsDelivered;
        _tmpIsDelivered = _cursor.getInt(_cursorIndexOfIsDelivered) != 0;
        _result.setDelivered(_tmpIsDelivered);
        final boolean _tmpIsSync;
        _tmpIsSync = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _result.setSync(_tmpIsSync);
        if (_cursor.isNull(_cursorIndexOfReplyMsgBody)) {
          _result.setReplyMessageBody(null);
        } else {
          _result.setReplyMessageBody(_cursor.getString(_cursorIndexOfReplyMsgBody));
        }
        if (_cursor.isNull(_cursorIndexOfReplyMsgId)) {
          _result.setReplyMessageId(null);
        } else {
          _result.setReplyMessageId(_cursor.getString(_cursorIndexOfReplyMsgId));
        }
        if (_cursor.isNull(_cursorIndexOfReplyMsgSenderJid)) {
          _result.setReplyMessageSenderJid(null);
        } else {
          _result.setReplyMessageSenderJid(_cursor.getString(_cursorIndexOfReplyMsgSenderJid));
        }
        if (_cursor.isNull(_cursorIndexOfForwardSenderJid)) {
          _result.setForwardSenderJid(null);
        } else {
          _result.setForwardSenderJid(_cursor.getString(_cursorIndexOfForwardSenderJid));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentUuid)) {
          _result.setAttachmentUuid(null);
        } else {
          _result.setAttachmentUuid(_cursor.getString(_cursorIndexOfAttachmentUuid));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentTitle)) {
          _result.setAttachmentTitle(null);
        } else {
          _result.setAttachmentTitle(_cursor.getString(_cursorIndexOfAttachmentTitle));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentMimeType)) {
          _result.setAttachmentMimeType(null);
        } else {
          _result.setAttachmentMimeType(_cursor.getString(_cursorIndexOfAttachmentMimeType));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentPath)) {
          _result.setAttachmentPath(null);
        } else {
          _result.setAttachmentPath(_cursor.getString(_cursorIndexOfAttachmentPath));
        }
        final long _tmpAttachmentSize;
        _tmpAttachmentSize = _cursor.getLong(_cursorIndexOfAttachmentSize);
        _result.setAttachmentSize(_tmpAttachmentSize);
        if (_cursor.isNull(_cursorIndexOfPid)) {
          _result.setPatientDataPid(null);
        } else {
          _result.setPatientDataPid(_cursor.getString(_cursorIndexOfPid));
        }
        if (_cursor.isNull(_cursorIndexOfMrn)) {
          _result.setPatientDataMrn(null);
        } else {
          _result.setPatientDataMrn(_cursor.getString(_cursorIndexOfMrn));
        }
        if (_cursor.isNull(_cursorIndexOfDob)) {
          _result.setPatientDataDob(null);
        } else {
          _result.setPatientDataDob(_cursor.getString(_cursorIndexOfDob));
        }
        if (_cursor.isNull(_cursorIndexOfGender)) {
          _result.setPatientDataGender(null);
        } else {
          _result.setPatientDataGender(_cursor.getString(_cursorIndexOfGender));
        }
        if (_cursor.isNull(_cursorIndexOfPatientUuid)) {
          _result.setPatientDataUuid(null);
        } else {
          _result.setPatientDataUuid(_cursor.getString(_cursorIndexOfPatientUuid));
        }
        if (_cursor.isNull(_cursorIndexOfPatName)) {
          _result.setPatientDataPatName(null);
        } else {
          _result.setPatientDataPatName(_cursor.getString(_cursorIndexOfPatName));
        }
        if (_cursor.isNull(_cursorIndexOfPatType)) {
          _result.setPatientDataType(null);
        } else {
          _result.setPatientDataType(_cursor.getString(_cursorIndexOfPatType));
        }
        if (_cursor.isNull(_cursorIndexOfPatEncId)) {
          _result.setPatientEncId(null);
        } else {
          _result.setPatientEncId(_cursor.getString(_cursorIndexOfPatEncId));
        }
        final boolean _tmpIsSelfSync;
        _tmpIsSelfSync = _cursor.getInt(_cursorIndexOfIsSelfSync) != 0;
        _result.setSelfSync(_tmpIsSelfSync);
        if (_cursor.isNull(_cursorIndexOfProviderNPI)) {
          _result.setProviderNPI(null);
        } else {
          _result.setProviderNPI(_cursor.getString(_cursorIndexOfProviderNPI));
        }
        if (_cursor.isNull(_cursorIndexOfForwardMessageId)) {
          _result.setForwardMessageId(null);
        } else {
          _result.setForwardMessageId(_cursor.getString(_cursorIndexOfForwardMessageId));
        }
        if (_cursor.isNull(_cursorIndexOfCallDuration)) {
          _result.setCallDuration(null);
        } else {
          _result.setCallDuration(_cursor.getString(_cursorIndexOfCallDuration));
        }
        if (_cursor.isNull(_cursorIndexOfCallStatus)) {
          _result.setCallStatus(null);
        } else {
          _result.setCallStatus(_cursor.getString(_cursorIndexOfCallStatus));
        }
        if (_cursor.isNull(_cursorIndexOfMamId)) {
          _result.setMamId(null);
        } else {
          _result.setMamId(_cursor.getString(_cursorIndexOfMamId));
        }
      } else {
        // The opponent has sent no message of this type, so the method returns null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the newest row in roomId whose sender is not selfJid, or null. Rows with a NULL
   * from_jid are excluded, because from_jid != ? is not true for NULL. A null selfJid makes the
   * condition never true, so the result is then always null.
   */
  @Override
  public MessageCache getLastMessageMucForMarking(final String roomId, final String selfJid) {
    // Example: a room holding a message from selfJid at t=9 and one from "y" at t=7 returns the
    // t=7 row.
    final String _sql = "SELECT * from messages_table  WHERE room_jid=? AND from_jid!=? ORDER BY time_stamp DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (roomId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, roomId);
    }
    // selfJid is bound at 2 for the != comparison.
    _argIndex = 2;
    if (selfJid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, selfJid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "is_read");
      final int _cursorIndexOfRoomJid = CursorUtil.getColumnIndexOrThrow(_cursor, "room_jid");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfToJid = CursorUtil.getColumnIndexOrThrow(_cursor, "to_jid");
      final int _cursorIndexOfFromJid = CursorUtil.getColumnIndexOrThrow(_cursor, "from_jid");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
      final int _cursorIndexOfIsDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delivered");
      final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sync");
      final int _cursorIndexOfReplyMsgBody = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_body");
      final int _cursorIndexOfReplyMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_id");
      final int _cursorIndexOfReplyMsgSenderJid = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_sender_jid");
      final int _cursorIndexOfForwardSenderJid = CursorUtil.getColumnIndexOrThrow(_cursor, "forward_sender_jid");
      final int _cursorIndexOfAttachmentUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_uuid");
      final int _cursorIndexOfAttachmentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_title");
      final int _cursorIndexOfAttachmentMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_mime_type");
      final int _cursorIndexOfAttachmentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_path");
      final int _cursorIndexOfAttachmentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_size");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_pid");
      final int _cursorIndexOfMrn = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_mrn");
      final int _cursorIndexOfDob = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_dob");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_gender");
      final int _cursorIndexOfPatientUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_uuid");
      final int _cursorIndexOfPatName = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_patname");
      final int _cursorIndexOfPatType = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_type");
      final int _cursorIndexOfPatEncId = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_enc_id");
      final int _cursorIndexOfIsSelfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "is_self_sync");
      final int _cursorIndexOfProviderNPI = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_npi");
      final int _cursorIndexOfForwardMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "forward_message_id");
      final int _cursorIndexOfCallDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "call_duration");
      final int _cursorIndexOfCallStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "call_status");
      final int _cursorIndexOfMamId = CursorUtil.getColumnIndexOrThrow(_cursor, "mam_id");
      final MessageCache _result;
      // The first row is the newest room message from someone other than selfJid.
      if (_cursor.moveToFirst()) {
        _result = new MessageCache();
        final boolean _tmpIsRead;
        _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead) != 0;
        _result.setRead(_tmpIsRead);
        if (_cursor.isNull(_cursorIndexOfRoomJid)) {
          _result.setRoomJid(null);
        } else {
          _result.setRoomJid(_cursor.getString(_cursorIndexOfRoomJid));
        }
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _result.setTime(_tmpTime);
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.setId(null);
        } else {
          _result.setId(_cursor.getString(_cursorIndexOfId));
        }
        if (_cursor.isNull(_cursorIndexOfToJid)) {
          _result.setToJid(null);
        } else {
          _result.setToJid(_cursor.getString(_cursorIndexOfToJid));
        }
        // from_jid is non-null and differs from selfJid in any row returned, because of the WHERE
        // clause.
        if (_cursor.isNull(_cursorIndexOfFromJid)) {
          _result.setFromJid(null);
        } else {
          _result.setFromJid(_cursor.getString(_cursorIndexOfFromJid));
        }
        if (_cursor.isNull(_cursorIndexOfBody)) {
          _result.setBody(null);
        } else {
          _result.setBody(_cursor.getString(_cursorIndexOfBody));
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _result.setType(null);
        } else {
          _result.setType(_cursor.getString(_cursorIndexOfType));
        }
        final boolean _tmpIsDelivered;
        _tmpIsDelivered = _cursor.getInt(_cursorIndexOfIsDelivered) != 0;
        _result.setDelivered(_tmpIsDelivered);
        final boolean _tmpIsSync;
        _tmpIsSync = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _result.setSync(_tmpIsSync);
        if (_cursor.isNull(_cursorIndexOfReplyMsgBody)) {
          _result.setReplyMessageBody(null);
        } else {
          _result.setReplyMessageBody(_cursor.getString(_cursorIndexOfReplyMsgBody));
        }
        if (_cursor.isNull(_cursorIndexOfReplyMsgId)) {
          _result.setReplyMessageId(null);
        } else {
          _result.setReplyMessageId(_cursor.getString(_cursorIndexOfReplyMsgId));
        }
        if (_cursor.isNull(_cursorIndexOfReplyMsgSenderJid)) {
          _result.setReplyMessageSenderJid(null);
        } else {
          _result.setReplyMessageSenderJid(_cursor.getString(_cursorIndexOfReplyMsgSenderJid));
        }
        if (_cursor.isNull(_cursorIndexOfForwardSenderJid)) {
          _result.setForwardSenderJid(null);
        } else {
          _result.setForwardSenderJid(_cursor.getString(_cursorIndexOfForwardSenderJid));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentUuid)) {
          _result.setAttachmentUuid(null);
        } else {
          _result.setAttachmentUuid(_cursor.getString(_cursorIndexOfAttachmentUuid));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentTitle)) {
          _result.setAttachmentTitle(null);
        } else {
          _result.setAttachmentTitle(_cursor.getString(_cursorIndexOfAttachmentTitle));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentMimeType)) {
          _result.setAttachmentMimeType(null);
        } else {
          _result.setAttachmentMimeType(_cursor.getString(_cursorIndexOfAttachmentMimeType));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentPath)) {
          _result.setAttachmentPath(null);
        } else {
          _result.setAttachmentPath(_cursor.getString(_cursorIndexOfAttachmentPath));
        }
        final long _tmpAttachmentSize;
        _tmpAttachmentSize = _cursor.getLong(_cursorIndexOfAttachmentSize);
        _result.setAttachmentSize(_tmpAttachmentSize);
        if (_cursor.isNull(_cursorIndexOfPid)) {
          _result.setPatientDataPid(null);
        } else {
          _result.setPatientDataPid(_cursor.getString(_cursorIndexOfPid));
        }
        if (_cursor.isNull(_cursorIndexOfMrn)) {
          _result.setPatientDataMrn(null);
        } else {
          _result.setPatientDataMrn(_cursor.getString(_cursorIndexOfMrn));
        }
        if (_cursor.isNull(_cursorIndexOfDob)) {
          _result.setPatientDataDob(null);
        } else {
          _result.setPatientDataDob(_cursor.getString(_cursorIndexOfDob));
        }
        if (_cursor.isNull(_cursorIndexOfGender)) {
          _result.setPatientDataGender(null);
        } else {
          _result.setPatientDataGender(_cursor.getString(_cursorIndexOfGender));
        }
        if (_cursor.isNull(_cursorIndexOfPatientUuid)) {
          _result.setPatientDataUuid(null);
        } else {
          _result.setPatientDataUuid(_cursor.getString(_cursorIndexOfPatientUuid));
        }
        if (_cursor.isNull(_cursorIndexOfPatName)) {
          _result.setPatientDataPatName(null);
        } else {
          _result.setPatientDataPatName(_cursor.getString(_cursorIndexOfPatName));
        }
        if (_cursor.isNull(_cursorIndexOfPatType)) {
          _result.setPatientDataType(null);
        } else {
          _result.setPatientDataType(_cursor.getString(_cursorIndexOfPatType));
        }
        if (_cursor.isNull(_cursorIndexOfPatEncId)) {
          _result.setPatientEncId(null);
        } else {
          _result.setPatientEncId(_cursor.getString(_cursorIndexOfPatEncId));
        }
        final boolean _tmpIsSelfSync;
        _tmpIsSelfSync = _cursor.getInt(_cursorIndexOfIsSelfSync) != 0;
        _result.setSelfSync(_tmpIsSelfSync);
        if (_cursor.isNull(_cursorIndexOfProviderNPI)) {
          _result.setProviderNPI(null);
        } else {
          _result.setProviderNPI(_cursor.getString(_cursorIndexOfProviderNPI));
        }
        if (_cursor.isNull(_cursorIndexOfForwardMessageId)) {
          _result.setForwardMessageId(null);
        } else {
          _result.setForwardMessageId(_cursor.getString(_cursorIndexOfForwardMessageId));
        }
        if (_cursor.isNull(_cursorIndexOfCallDuration)) {
          _result.setCallDuration(null);
        } else {
          _result.setCallDuration(_cursor.getString(_cursorIndexOfCallDuration));
        }
        if (_cursor.isNull(_cursorIndexOfCallStatus)) {
          _result.setCallStatus(null);
        } else {
          _result.setCallStatus(_cursor.getString(_cursorIndexOfCallStatus));
        }
        if (_cursor.isNull(_cursorIndexOfMamId)) {
          _result.setMamId(null);
        } else {
          _result.setMamId(_cursor.getString(_cursorIndexOfMamId));
        }
      } else {
        // Every stored room message is from selfJid or has a NULL sender, or the room is empty, so
        // the method returns null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Fetches the rows whose id is in messageIds, oldest first. Ids not found are absent from the
   * result. A duplicated id returns its row once, because IN is a membership test. The order
   * follows time_stamp, not the order of the list. messageIds must not be null, since size() is
   * called on it.
   */
  @Override
  public MessageCache[] getMessagesByIds(final ArrayList<String> messageIds) {
    // The SQL is assembled per call, because the number of placeholders depends on the list size.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The text up to the opening parenthesis is fixed. Only the placeholder run varies between
    // calls.
    _stringBuilder.append("SELECT * from messages_table WHERE id IN(");
    // _inputSize sets both the number of placeholders and the argument count. For example, 3 ids
    // produce IN(?,?,?) and 3 bindings.
    final int _inputSize = messageIds.size();
    // appendPlaceholders writes _inputSize comma-separated question marks, so an empty list leaves
    // IN() with none.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Sorts ascending, so the oldest requested message comes first in the array.
    _stringBuilder.append(") ORDER BY time_stamp ASC");
    final String _sql = _stringBuilder.toString();
    // The count is 0 plus the list size, because the query has no fixed arguments besides the ids.
    final int _argCount = 0 + _inputSize;
    // The pooled query is sized for exactly the number of ids bound below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds in list order starting at 1. A null element binds NULL, which matches no id but still
    // fills its placeholder.
    for (String _item : messageIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      // The index advances for null elements too, so every placeholder receives one value.
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "is_read");
      final int _cursorIndexOfRoomJid = CursorUtil.getColumnIndexOrThrow(_cursor, "room_jid");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfToJid = CursorUtil.getColumnIndexOrThrow(_cursor, "to_jid");
      final int _cursorIndexOfFromJid = CursorUtil.getColumnIndexOrThrow(_cursor, "from_jid");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
      final int _cursorIndexOfIsDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delivered");
      final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sync");
      final int _cursorIndexOfReplyMsgBody = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_body");
      final int _cursorIndexOfReplyMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_id");
      final int _cursorIndexOfReplyMsgSenderJid = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_sender_jid");
      final int _cursorIndexOfForwardSenderJid = CursorUtil.getColumnIndexOrThrow(_cursor, "forward_sender_jid");
      final int _cursorIndexOfAttachmentUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_uuid");
      final int _cursorIndexOfAttachmentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_title");
      final int _cursorIndexOfAttachmentMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_mime_type");
      final int _cursorIndexOfAttachmentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_path");
      final int _cursorIndexOfAttachmentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_size");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_pid");
      final int _cursorIndexOfMrn = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_mrn");
      final int _cursorIndexOfDob = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_dob");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_gender");
      final int _cursorIndexOfPatientUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_uuid");
      final int _cursorIndexOfPatName = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_patname");
      final int _cursorIndexOfPatType = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_type");
      final int _cursorIndexOfPatEncId = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_enc_id");
      final int _cursorIndexOfIsSelfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "is_self_sync");
      final int _cursorIndexOfProviderNPI = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_npi");
      final int _cursorIndexOfForwardMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "forward_message_id");
      final int _cursorIndexOfCallDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "call_duration");
      final int _cursorIndexOfCallStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "call_status");
      final int _cursorIndexOfMamId = CursorUtil.getColumnIndexOrThrow(_cursor, "mam_id");
      // The length equals the number of matched rows, which can be less than the list size.
      final MessageCache[] _result = new MessageCache[_cursor.getCount()];
      int _index = 0;
      // Rows arrive oldest first and fill the array from slot 0.
      while (_cursor.moveToNext()) {
        final MessageCache _item_1;
        _item_1 = new MessageCache();
        // Each result element is a separate MessageCache, mapped with the same != 0 boolean rule.
        if(_cursor.getInt(_cursorIndexOfIsRead) != 0){_item_1.setRead(true);}
        else {_item_1.setRead(false);}
        if (_cursor.isNull(_cursorIndexOfRoomJid)) {_item_1.setRoomJid(null);
}
        else {_item_1.setRoomJid(_cursor.getString(_cursorIndexOfRoomJid));}
        _item_1.setTime(_cursor.getLong(_cursorIndexOfTime));
        if (_cursor.isNull(_cursorIndexOfId)) {_item_1.setId(null);
}
        else {_item_1.setId(_cursor.getString(_cursorIndexOfId));}
        if (_cursor.isNull(_cursorIndexOfToJid)) {_item_1.setToJid(null);
}
        else {_item_1.setToJid(_cursor.getString(_cursorIndexOfToJid));}
        if (_cursor.isNull(_cursorIndexOfFromJid)) {_item_1.setFromJid(null);
}
        else {_item_1.setFromJid(_cursor.getString(_cursorIndexOfFromJid));}
        if (_cursor.isNull(_cursorIndexOfBody)) {_item_1.setBody(null);
}
        else {_item_1.setBody(_cursor.getString(_cursorIndexOfBody));}
        // message_type can differ between results, because this query does not filter on type.
        if (_cursor.isNull(_cursorIndexOfType)) {_item_1.setType(null);
}
        else {_item_1.setType(_cursor.getString(_cursorIndexOfType));}
        final boolean _tmpIsDelivered;
        _tmpIsDelivered = _cursor.getInt(_cursorIndexOfIsDelivered) != 0;
        _item_1.setDelivered(_tmpIsDelivered);
        final boolean _tmpIsSync;
        _tmpIsSync = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _item_1.setSync(_tmpIsSync);
        if (_cursor.isNull(_cursorIndexOfReplyMsgBody)) {_item_1.setReplyMessageBody(null);
}
        else {_item_1.setReplyMessageBody(_cursor.getString(_cursorIndexOfReplyMsgBody));}
        if (_cursor.isNull(_cursorIndexOfReplyMsgId)) {_item_1.setReplyMessageId(null);
}
        else {_item_1.setReplyMessageId(_cursor.getString(_cursorIndexOfReplyMsgId));}
        if (_cursor.isNull(_cursorIndexOfReplyMsgSenderJid)) {_item_1.setReplyMessageSenderJid(null);
}
        else {_item_1.setReplyMessageSenderJid(_cursor.getString(_cursorIndexOfReplyMsgSenderJid));}
        if (_cursor.isNull(_cursorIndexOfForwardSenderJid)) {_item_1.setForwardSenderJid(null);
}
        else {_item_1.setForwardSenderJid(_cursor.getString(_cursorIndexOfForwardSenderJid));}
        final String _tmpAttachmentUuid;
        if (_cursor.isNull(_cursorIndexOfAttachmentUuid)) {
          _tmpAttachmentUuid = null;
        } else {
          _tmpAttachmentUuid = _cursor.getString(_cursorIndexOfAttachmentUuid);
        }
        _item_1.setAttachmentUuid(_tmpAttachmentUuid);
        final String _tmpAttachmentTitle;
        if (_cursor.isNull(_cursorIndexOfAttachmentTitle)) {
          _tmpAttachmentTitle = null;
        } else {
          _tmpAttachmentTitle = _cursor.getString(_cursorIndexOfAttachmentTitle);
        }
        _item_1.setAttachmentTitle(_tmpAttachmentTitle);
        final String _tmpAttachmentMimeType;
        if (_cursor.isNull(_cursorIndexOfAttachmentMimeType)) {
          _tmpAttachmentMimeType = null;
        } else {
          _tmpAttachmentMimeType = _cursor.getString(_cursorIndexOfAttachmentMimeType);
        }
        _item_1.setAttachmentMimeType(_tmpAttachmentMimeType);
        final String _tmpAttachmentPath;
        if (_cursor.isNull(_cursorIndexOfAttachmentPath)) {
          _tmpAttachmentPath = null;
        } else {
          _tmpAttachmentPath = _cursor.getString(_cursorIndexOfAttachmentPath);
        }
        _item_1.setAttachmentPath(_tmpAttachmentPath);
        _item_1.setAttachmentSize(_cursor.getLong(_cursorIndexOfAttachmentSize));
        if (_cursor.isNull(_cursorIndexOfPid)) {_item_1.setPatientDataPid(null);
}
        else {_item_1.setPatientDataPid(_cursor.getString(_cursorIndexOfPid));}
        final String _tmpPatientDataMrn;
        if (_cursor.isNull(_cursorIndexOfMrn)) {
          _tmpPatientDataMrn = null;
        } else {
          _tmpPatientDataMrn = _cursor.getString(_cursorIndexOfMrn);
        }
        _item_1.setPatientDataMrn(_tmpPatientDataMrn);
        final String _tmpPatientDataDob;
        if (_cursor.isNull(_cursorIndexOfDob)) {
          _tmpPatientDataDob = null;
        } else {
          _tmpPatientDataDob = _cursor.getString(_cursorIndexOfDob);
        }
        _item_1.setPatientDataDob(_tmpPatientDataDob);
        final String _tmpPatientDataGender;
        if (_cursor.isNull(_cursorIndexOfGender)) {
          _tmpPatientDataGender = null;
        } else {
          _tmpPatientDataGender = _cursor.getString(_cursorIndexOfGender);
        }
        _item_1.setPatientDataGender(_tmpPatientDataGender);
        final String _tmpPatientDataUuid;
        if (_cursor.isNull(_cursorIndexOfPatientUuid)) {
          _tmpPatientDataUuid = null;
        } else {
          _tmpPatientDataUuid = _cursor.getString(_cursorIndexOfPatientUuid);
        }
        _item_1.setPatientDataUuid(_tmpPatientDataUuid);
        final String _tmpPatientDataPatName;
        if (_cursor.isNull(_cursorIndexOfPatName)) {
          _tmpPatientDataPatName = null;
        } else {
          _tmpPatientDataPatName = _cursor.getString(_cursorIndexOfPatName);
        }
        _item_1.setPatientDataPatName(_tmpPatientDataPatName);
        final String _tmpPatientDataType;
        if (_cursor.isNull(_cursorIndexOfPatType)) {
          _tmpPatientDataType = null;
        } else {
          _tmpPatientDataType = _cursor.getString(_cursorIndexOfPatType);
        }
        _item_1.setPatientDataType(_tmpPatientDataType);
        final String _tmpPatientEncId;
        if (_cursor.isNull(_cursorIndexOfPatEncId)) {
          _tmpPatientEncId = null;
        } else {
          _tmpPatientEncId = _cursor.getString(_cursorIndexOfPatEncId);
        }
        _item_1.setPatientEncId(_tmpPatientEncId);
        final boolean _tmpIsSelfSync;
        _tmpIsSelfSync = _cursor.getInt(_cursorIndexOfIsSelfSync) != 0;
        _item_1.setSelfSync(_tmpIsSelfSync);
        final String _tmpProviderNPI;
        if (_cursor.isNull(_cursorIndexOfProviderNPI)) {
          _tmpProviderNPI = null;
        } else {
          _tmpProviderNPI = _cursor.getString(_cursorIndexOfProviderNPI);
        }
        _item_1.setProviderNPI(_tmpProviderNPI);
        final String _tmpForwardMessageId;
        if (_cursor.isNull(_cursorIndexOfForwardMessageId)) {
          _tmpForwardMessageId = null;
        } else {
          _tmpForwardMessageId = _cursor.getString(_cursorIndexOfForwardMessageId);
        }
        _item_1.setForwardMessageId(_tmpForwardMessageId);
        final String _tmpCallDuration;
        if (_cursor.isNull(_cursorIndexOfCallDuration)) {
          _tmpCallDuration = null;
        } else {
          _tmpCallDuration = _cursor.getString(_cursorIndexOfCallDuration);
        }
        _item_1.setCallDuration(_tmpCallDuration);
        final String _tmpCallStatus;
        if (_cursor.isNull(_cursorIndexOfCallStatus)) {
          _tmpCallStatus = null;
        } else {
          _tmpCallStatus = _cursor.getString(_cursorIndexOfCallStatus);
        }
        _item_1.setCallStatus(_tmpCallStatus);
        final String _tmpMamId;
        if (_cursor.isNull(_cursorIndexOfMamId)) {
          _tmpMamId = null;
        } else {
          _tmpMamId = _cursor.getString(_cursorIndexOfMamId);
        }
        _item_1.setMamId(_tmpMamId);
        // The slot order matches the ascending time_stamp of the cursor.
        _result[_index] = _item_1;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the row whose id equals messageId, or null. There is no LIMIT, but only the cursor's
   * first row is read. A null messageId binds NULL and returns null.
   */
  @Override
  public MessageCache getMessageById(final String messageId) {
    // The exact-match lookup on id matches the key that delete and update use.
    final String _sql = "SELECT * from messages_table WHERE id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (messageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "is_read");
      final int _cursorIndexOfRoomJid = CursorUtil.getColumnIndexOrThrow(_cursor, "room_jid");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfToJid = CursorUtil.getColumnIndexOrThrow(_cursor, "to_jid");
      final int _cursorIndexOfFromJid = CursorUtil.getColumnIndexOrThrow(_cursor, "from_jid");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
      final int _cursorIndexOfIsDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delivered");
      final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sync");
      final int _cursorIndexOfReplyMsgBody = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_body");
      final int _cursorIndexOfReplyMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_id");
      final int _cursorIndexOfReplyMsgSenderJid = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_sender_jid");
      final int _cursorIndexOfForwardSenderJid = CursorUtil.getColumnIndexOrThrow(_cursor, "forward_sender_jid");
      final int _cursorIndexOfAttachmentUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_uuid");
      final int _cursorIndexOfAttachmentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_title");
      final int _cursorIndexOfAttachmentMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_mime_type");
      final int _cursorIndexOfAttachmentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_path");
      final int _cursorIndexOfAttachmentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_size");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_pid");
      final int _cursorIndexOfMrn = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_mrn");
      final int _cursorIndexOfDob = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_dob");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_gender");
      final int _cursorIndexOfPatientUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_uuid");
      final int _cursorIndexOfPatName = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_patname");
      final int _cursorIndexOfPatType = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_type");
      final int _cursorIndexOfPatEncId = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_enc_id");
      final int _cursorIndexOfIsSelfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "is_self_sync");
      final int _cursorIndexOfProviderNPI = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_npi");
      final int _cursorIndexOfForwardMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "forward_message_id");
      final int _cursorIndexOfCallDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "call_duration");
      final int _cursorIndexOfCallStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "call_status");
      final int _cursorIndexOfMamId = CursorUtil.getColumnIndexOrThrow(_cursor, "mam_id");
      final MessageCache _result;
      // moveToFirst is false when no row has this id, leading to the null return.
      if (_cursor.moveToFirst()) {
        _result = new MessageCache();
        final boolean _tmpIsRead;
        _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead) != 0;
        _result.setRead(_tmpIsRead);
        if (_cursor.isNull(_cursorIndexOfRoomJid)) {
          _result.setRoomJid(null);
        } else {
          _result.setRoomJid(_cursor.getString(_cursorIndexOfRoomJid));
        }
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _result.setTime(_tmpTime);
        // id equals messageId for any row read here.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.setId(null);
        } else {
          _result.setId(_cursor.getString(_cursorIndexOfId));
        }
        if (_cursor.isNull(_cursorIndexOfToJid)) {
          _result.setToJid(null);
        } else {
          _result.setToJid(_cursor.getString(_cursorIndexOfToJid));
        }
        if (_cursor.isNull(_cursorIndexOfFromJid)) {
          _result.setFromJid(null);
        } else {
          _result.setFromJid(_cursor.getString(_cursorIndexOfFromJid));
        }
        if (_cursor.isNull(_cursorIndexOfBody)) {
          _result.setBody(null);
        } else {
          _result.setBody(_cursor.getString(_cursorIndexOfBody));
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _result.setType(null);
        } else {
          _result.setType(_cursor.getString(_cursorIndexOfType));
        }
        final boolean _tmpIsDelivered;
        _tmpIsDelivered = _cursor.getInt(_cursorIndexOfIsDelivered) != 0;
        _result.setDelivered(_tmpIsDelivered);
        final boolean _tmpIsSync;
        _tmpIsSync = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _result.setSync(_tmpIsSync);
        if (_cursor.isNull(_cursorIndexOfReplyMsgBody)) {
          _result.setReplyMessageBody(null);
        } else {
          _result.setReplyMessageBody(_cursor.getString(_cursorIndexOfReplyMsgBody));
        }
        if (_cursor.isNull(_cursorIndexOfReplyMsgId)) {
          _result.setReplyMessageId(null);
        } else {
          _result.setReplyMessageId(_cursor.getString(_cursorIndexOfReplyMsgId));
        }
        if (_cursor.isNull(_cursorIndexOfReplyMsgSenderJid)) {
          _result.setReplyMessageSenderJid(null);
        } else {
          _result.setReplyMessageSenderJid(_cursor.getString(_cursorIndexOfReplyMsgSenderJid));
        }
        if (_cursor.isNull(_cursorIndexOfForwardSenderJid)) {
          _result.setForwardSenderJid(null);
        } else {
          _result.setForwardSenderJid(_cursor.getString(_cursorIndexOfForwardSenderJid));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentUuid)) {
          _result.setAttachmentUuid(null);
        } else {
          _result.setAttachmentUuid(_cursor.getString(_cursorIndexOfAttachmentUuid));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentTitle)) {
          _result.setAttachmentTitle(null);
        } else {
          _result.setAttachmentTitle(_cursor.getString(_cursorIndexOfAttachmentTitle));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentMimeType)) {
          _result.setAttachmentMimeType(null);
        } else {
          _result.setAttachmentMimeType(_cursor.getString(_cursorIndexOfAttachmentMimeType));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentPath)) {
          _result.setAttachmentPath(null);
        } else {
          _result.setAttachmentPath(_cursor.getString(_cursorIndexOfAttachmentPath));
        }
        final long _tmpAttachmentSize;
        _tmpAttachmentSize = _cursor.getLong(_cursorIndexOfAttachmentSize);
        _result.setAttachmentSize(_tmpAttachmentSize);
        if (_cursor.isNull(_cursorIndexOfPid)) {
          _result.setPatientDataPid(null);
        } else {
          _result.setPatientDataPid(_cursor.getString(_cursorIndexOfPid));
        }
        if (_cursor.isNull(_cursorIndexOfMrn)) {
          _result.setPatientDataMrn(null);
        } else {
          _result.setPatientDataMrn(_cursor.getString(_cursorIndexOfMrn));
        }
        if (_cursor.isNull(_cursorIndexOfDob)) {
          _result.setPatientDataDob(null);
        } else {
          _result.setPatientDataDob(_cursor.getString(_cursorIndexOfDob));
        }
        if (_cursor.isNull(_cursorIndexOfGender)) {
          _result.setPatientDataGender(null);
        } else {
          _result.setPatientDataGender(_cursor.getString(_cursorIndexOfGender));
        }
        if (_cursor.isNull(_cursorIndexOfPatientUuid)) {
          _result.setPatientDataUuid(null);
        } else {
          _result.setPatientDataUuid(_cursor.getString(_cursorIndexOfPatientUuid));
        }
        if (_cursor.isNull(_cursorIndexOfPatName)) {
          _result.setPatientDataPatName(null);
        } else {
          _result.setPatientDataPatName(_cursor.getString(_cursorIndexOfPatName));
        }
        if (_cursor.isNull(_cursorIndexOfPatType)) {
          _result.setPatientDataType(null);
        } else {
          _result.setPatientDataType(_cursor.getString(_cursorIndexOfPatType));
        }
        if (_cursor.isNull(_cursorIndexOfPatEncId)) {
          _result.setPatientEncId(null);
        } else {
          _result.setPatientEncId(_cursor.getString(_cursorIndexOfPatEncId));
        }
        final boolean _tmpIsSelfSync;
        _tmpIsSelfSync = _cursor.getInt(_cursorIndexOfIsSelfSync) != 0;
        _result.setSelfSync(_tmpIsSelfSync);
        if (_cursor.isNull(_cursorIndexOfProviderNPI)) {
          _result.setProviderNPI(null);
        } else {
          _result.setProviderNPI(_cursor.getString(_cursorIndexOfProviderNPI));
        }
        if (_cursor.isNull(_cursorIndexOfForwardMessageId)) {
          _result.setForwardMessageId(null);
        } else {
          _result.setForwardMessageId(_cursor.getString(_cursorIndexOfForwardMessageId));
        }
        if (_cursor.isNull(_cursorIndexOfCallDuration)) {
          _result.setCallDuration(null);
        } else {
          _result.setCallDuration(_cursor.getString(_cursorIndexOfCallDuration));
        }
        if (_cursor.isNull(_cursorIndexOfCallStatus)) {
          _result.setCallStatus(null);
        } else {
          _result.setCallStatus(_cursor.getString(_cursorIndexOfCallStatus));
        }
        if (_cursor.isNull(_cursorIndexOfMamId)) {
          _result.setMamId(null);
        } else {
          _result.setMamId(_cursor.getString(_cursorIndexOfMamId));
        }
      } else {
        // No row with this id, so the method returns null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the newest row of chatType with opponentJid in either direction that has a mam_id and
   * has is_self_sync = 1, or null. A row qualifies after updateMamForMessage and
   * updateSelfSyncForMessage(id, true), or when it was written with both already set. For example,
   * the newest message with a mam_id but is_self_sync 0 is skipped in favour of an older row that
   * has both.
   */
  @Override
  public MessageCache getLastMessageForMam(final String opponentJid, final String chatType) {
    // Four conditions are ANDed, with the opponent test grouped so that it matches either
    // direction.
    final String _sql = "SELECT * from messages_table  WHERE message_type=? AND mam_id IS NOT NULL AND is_self_sync = 1 AND (from_jid= ? OR to_jid= ?) ORDER BY time_stamp DESC LIMIT 1";
    // Three arguments: chatType, then opponentJid twice. The conditions on mam_id and is_self_sync
    // are fixed in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (chatType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chatType);
    }
    // opponentJid is bound at 2 and 3, the same pairing used by getLastMessage.
    _argIndex = 2;
    if (opponentJid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, opponentJid);
    }
    _argIndex = 3;
    if (opponentJid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, opponentJid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "is_read");
      final int _cursorIndexOfRoomJid = CursorUtil.getColumnIndexOrThrow(_cursor, "room_jid");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfToJid = CursorUtil.getColumnIndexOrThrow(_cursor, "to_jid");
      final int _cursorIndexOfFromJid = CursorUtil.getColumnIndexOrThrow(_cursor, "from_jid");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
      final int _cursorIndexOfIsDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delivered");
      final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sync");
      final int _cursorIndexOfReplyMsgBody = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_body");
      final int _cursorIndexOfReplyMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_id");
      final int _cursorIndexOfReplyMsgSenderJid = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_sender_jid");
      final int _cursorIndexOfForwardSenderJid = CursorUtil.getColumnIndexOrThrow(_cursor, "forward_sender_jid");
      final int _cursorIndexOfAttachmentUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_uuid");
      final int _cursorIndexOfAttachmentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_title");
      final int _cursorIndexOfAttachmentMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_mime_type");
      final int _cursorIndexOfAttachmentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_path");
      final int _cursorIndexOfAttachmentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_size");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_pid");
      final int _cursorIndexOfMrn = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_mrn");
      final int _cursorIndexOfDob = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_dob");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_gender");
      final int _cursorIndexOfPatientUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_uuid");
      final int _cursorIndexOfPatName = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_patname");
      final int _cursorIndexOfPatType = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_type");
      final int _cursorIndexOfPatEncId = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_enc_id");
      final int _cursorIndexOfIsSelfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "is_self_sync");
      final int _cursorIndexOfProviderNPI = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_npi");
      final int _cursorIndexOfForwardMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "forward_message_id");
      final int _cursorIndexOfCallDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "call_duration");
      final int _cursorIndexOfCallStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "call_status");
      final int _cursorIndexOfMamId = CursorUtil.getColumnIndexOrThrow(_cursor, "mam_id");
      final MessageCache _result;
      // The first row is the newest message that meets all four conditions.
      if (_cursor.moveToFirst()) {
        _result = new MessageCache();
        final boolean _tmpIsRead;
        _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead) != 0;
        _result.setRead(_tmpIsRead);
        if (_cursor.isNull(_cursorIndexOfRoomJid)) {
          _result.setRoomJid(null);
        } else {
          _result.setRoomJid(_cursor.getString(_cursorIndexOfRoomJid));
        }
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _result.setTime(_tmpTime);
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.setId(null);
        } else {
          _result.setId(_cursor.getString(_cursorIndexOfId));
        }
        if (_cursor.isNull(_cursorIndexOfToJid)) {
          _result.setToJid(null);
        } else {
          _result.setToJid(_cursor.getString(_cursorIndexOfToJid));
        }
        if (_cursor.isNull(_cursorIndexOfFromJid)) {
          _result.setFromJid(null);
        } else {
          _result.setFromJid(_cursor.getString(_cursorIndexOfFromJid));
        }
        if (_cursor.isNull(_cursorIndexOfBody)) {
          _result.setBody(null);
        } else {
          _result.setBody(_cursor.getString(_cursorIndexOfBody));
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _result.setType(null);
        } else {
          _result.setType(_cursor.getString(_cursorIndexOfType));
        }
        final boolean _tmpIsDelivered;
        _tmpIsDelivered = _cursor.getInt(_cursorIndexOfIsDelivered) != 0;
        _result.setDelivered(_tmpIsDelivered);
        final boolean _tmpIsSync;
        _tmpIsSync = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _result.setSync(_tmpIsSync);
        if (_cursor.isNull(_cursorIndexOfReplyMsgBody)) {
          _result.setReplyMessageBody(null);
        } else {
          _result.setReplyMessageBody(_cursor.getString(_cursorIndexOfReplyMsgBody));
        }
        if (_cursor.isNull(_cursorIndexOfReplyMsgId)) {
          _result.setReplyMessageId(null);
        } else {
          _result.setReplyMessageId(_cursor.getString(_cursorIndexOfReplyMsgId));
        }
        if (_cursor.isNull(_cursorIndexOfReplyMsgSenderJid)) {
          _result.setReplyMessageSenderJid(null);
        } else {
          _result.setReplyMessageSenderJid(_cursor.getString(_cursorIndexOfReplyMsgSenderJid));
        }
        if (_cursor.isNull(_cursorIndexOfForwardSenderJid)) {
          _result.setForwardSenderJid(null);
        } else {
          _result.setForwardSenderJid(_cursor.getString(_cursorIndexOfForwardSenderJid));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentUuid)) {
          _result.setAttachmentUuid(null);
        } else {
          _result.setAttachmentUuid(_cursor.getString(_cursorIndexOfAttachmentUuid));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentTitle)) {
          _result.setAttachmentTitle(null);
        } else {
          _result.setAttachmentTitle(_cursor.getString(_cursorIndexOfAttachmentTitle));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentMimeType)) {
          _result.setAttachmentMimeType(null);
        } else {
          _result.setAttachmentMimeType(_cursor.getString(_cursorIndexOfAttachmentMimeType));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentPath)) {
          _result.setAttachmentPath(null);
        } else {
          _result.setAttachmentPath(_cursor.getString(_cursorIndexOfAttachmentPath));
        }
        final long _tmpAttachmentSize;
        _tmpAttachmentSize = _cursor.getLong(_cursorIndexOfAttachmentSize);
        _result.setAttachmentSize(_tmpAttachmentSize);
        if (_cursor.isNull(_cursorIndexOfPid)) {
          _result.setPatientDataPid(null);
        } else {
          _result.setPatientDataPid(_cursor.getString(_cursorIndexOfPid));
        }
        if (_cursor.isNull(_cursorIndexOfMrn)) {
          _result.setPatientDataMrn(null);
        } else {
          _result.setPatientDataMrn(_cursor.getString(_cursorIndexOfMrn));
        }
        if (_cursor.isNull(_cursorIndexOfDob)) {
          _result.setPatientDataDob(null);
        } else {
          _result.setPatientDataDob(_cursor.getString(_cursorIndexOfDob));
        }
        if (_cursor.isNull(_cursorIndexOfGender)) {
          _result.setPatientDataGender(null);
        } else {
          _result.setPatientDataGender(_cursor.getString(_cursorIndexOfGender));
        }
        if (_cursor.isNull(_cursorIndexOfPatientUuid)) {
          _result.setPatientDataUuid(null);
        } else {
          _result.setPatientDataUuid(_cursor.getString(_cursorIndexOfPatientUuid));
        }
        if (_cursor.isNull(_cursorIndexOfPatName)) {
          _result.setPatientDataPatName(null);
        } else {
          _result.setPatientDataPatName(_cursor.getString(_cursorIndexOfPatName));
        }
        if (_cursor.isNull(_cursorIndexOfPatType)) {
          _result.setPatientDataType(null);
        } else {
          _result.setPatientDataType(_cursor.getString(_cursorIndexOfPatType));
        }
        if (_cursor.isNull(_cursorIndexOfPatEncId)) {
          _result.setPatientEncId(null);
        } else {
          _result.setPatientEncId(_cursor.getString(_cursorIndexOfPatEncId));
        }
        // The WHERE clause requires is_self_sync = 1, so this reads true for any returned row.
        final boolean _tmpIsSelfSync;
        _tmpIsSelfSync = _cursor.getInt(_cursorIndexOfIsSelfSync) != 0;
        _result.setSelfSync(_tmpIsSelfSync);
        if (_cursor.isNull(_cursorIndexOfProviderNPI)) {
          _result.setProviderNPI(null);
        } else {
          _result.setProviderNPI(_cursor.getString(_cursorIndexOfProviderNPI));
        }
        if (_cursor.isNull(_cursorIndexOfForwardMessageId)) {
          _result.setForwardMessageId(null);
        } else {
          _result.setForwardMessageId(_cursor.getString(_cursorIndexOfForwardMessageId));
        }
        if (_cursor.isNull(_cursorIndexOfCallDuration)) {
          _result.setCallDuration(null);
        } else {
          _result.setCallDuration(_cursor.getString(_cursorIndexOfCallDuration));
        }
        if (_cursor.isNull(_cursorIndexOfCallStatus)) {
          _result.setCallStatus(null);
        } else {
          _result.setCallStatus(_cursor.getString(_cursorIndexOfCallStatus));
        }
        // mam_id IS NOT NULL holds for every row returned, so the else branch always sets a
        // non-null mam id here.
        if (_cursor.isNull(_cursorIndexOfMamId)) {
          _result.setMamId(null);
        } else {
          _result.setMamId(_cursor.getString(_cursorIndexOfMamId));
        }
      } else {
        // No message with the opponent meets both conditions, so the method returns null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Room version of getLastMessageForMam: the newest row of chatType in roomJid that has a mam_id
   * and has is_self_sync = 1, or null. The parameters come as roomJid then chatType, but the SQL
   * binds chatType first.
   */
  @Override
  public MessageCache getLastMessageForMamForMuc(final String roomJid, final String chatType) {
    // room_jid replaces the from/to test, so the sender does not matter here.
    final String _sql = "SELECT * from messages_table  WHERE message_type=? AND mam_id IS NOT NULL AND is_self_sync = 1 AND room_jid=?  ORDER BY time_stamp DESC LIMIT 1";
    // Two placeholders, in SQL order: message_type, then room_jid.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (chatType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chatType);
    }
    // roomJid goes to placeholder 2. A null binds NULL, matches nothing and gives a null result.
    _argIndex = 2;
    if (roomJid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, roomJid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "is_read");
      final int _cursorIndexOfRoomJid = CursorUtil.getColumnIndexOrThrow(_cursor, "room_jid");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfToJid = CursorUtil.getColumnIndexOrThrow(_cursor, "to_jid");
      final int _cursorIndexOfFromJid = CursorUtil.getColumnIndexOrThrow(_cursor, "from_jid");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
      final int _cursorIndexOfIsDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "is_delivered");
      final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sync");
      final int _cursorIndexOfReplyMsgBody = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_body");
      final int _cursorIndexOfReplyMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_id");
      final int _cursorIndexOfReplyMsgSenderJid = CursorUtil.getColumnIndexOrThrow(_cursor, "reply_message_sender_jid");
      final int _cursorIndexOfForwardSenderJid = CursorUtil.getColumnIndexOrThrow(_cursor, "forward_sender_jid");
      final int _cursorIndexOfAttachmentUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_uuid");
      final int _cursorIndexOfAttachmentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_title");
      final int _cursorIndexOfAttachmentMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_mime_type");
      final int _cursorIndexOfAttachmentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_path");
      final int _cursorIndexOfAttachmentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "attachment_size");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_pid");
      final int _cursorIndexOfMrn = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_mrn");
      final int _cursorIndexOfDob = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_dob");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_gender");
      final int _cursorIndexOfPatientUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_uuid");
      final int _cursorIndexOfPatName = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_patname");
      final int _cursorIndexOfPatType = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_data_type");
      final int _cursorIndexOfPatEncId = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_enc_id");
      final int _cursorIndexOfIsSelfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "is_self_sync");
      final int _cursorIndexOfProviderNPI = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_npi");
      final int _cursorIndexOfForwardMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "forward_message_id");
      final int _cursorIndexOfCallDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "call_duration");
      final int _cursorIndexOfCallStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "call_status");
      final int _cursorIndexOfMamId = CursorUtil.getColumnIndexOrThrow(_cursor, "mam_id");
      final MessageCache _result;
      // The first row is the newest room message that meets the conditions.
      if (_cursor.moveToFirst()) {
        _result = new MessageCache();
        final boolean _tmpIsRead;
        _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead) != 0;
        _result.setRead(_tmpIsRead);
        // room_jid equals roomJid in any row read here.
        if (_cursor.isNull(_cursorIndexOfRoomJid)) {
          _result.setRoomJid(null);
        } else {
          _result.setRoomJid(_cursor.getString(_cursorIndexOfRoomJid));
        }
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _result.setTime(_tmpTime);
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.setId(null);
        } else {
          _result.setId(_cursor.getString(_cursorIndexOfId));
        }
        if (_cursor.isNull(_cursorIndexOfToJid)) {
          _result.setToJid(null);
        } else {
          _result.setToJid(_cursor.getString(_cursorIndexOfToJid));
        }
        if (_cursor.isNull(_cursorIndexOfFromJid)) {
          _result.setFromJid(null);
        } else {
          _result.setFromJid(_cursor.getString(_cursorIndexOfFromJid));
        }
        if (_cursor.isNull(_cursorIndexOfBody)) {
          _result.setBody(null);
        } else {
          _result.setBody(_cursor.getString(_cursorIndexOfBody));
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _result.setType(null);
        } else {
          _result.setType(_cursor.getString(_cursorIndexOfType));
        }
        final boolean _tmpIsDelivered;
        _tmpIsDelivered = _cursor.getInt(_cursorIndexOfIsDelivered) != 0;
        _result.setDelivered(_tmpIsDelivered);
        final boolean _tmpIsSync;
        _tmpIsSync = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _result.setSync(_tmpIsSync);
        if (_cursor.isNull(_cursorIndexOfReplyMsgBody)) {
          _result.setReplyMessageBody(null);
        } else {
          _result.setReplyMessageBody(_cursor.getString(_cursorIndexOfReplyMsgBody));
        }
        if (_cursor.isNull(_cursorIndexOfReplyMsgId)) {
          _result.setReplyMessageId(null);
        } else {
          _result.setReplyMessageId(_cursor.getString(_cursorIndexOfReplyMsgId));
        }
        if (_cursor.isNull(_cursorIndexOfReplyMsgSenderJid)) {
          _result.setReplyMessageSenderJid(null);
        } else {
          _result.setReplyMessageSenderJid(_cursor.getString(_cursorIndexOfReplyMsgSenderJid));
        }
        if (_cursor.isNull(_cursorIndexOfForwardSenderJid)) {
          _result.setForwardSenderJid(null);
        } else {
          _result.setForwardSenderJid(_cursor.getString(_cursorIndexOfForwardSenderJid));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentUuid)) {
          _result.setAttachmentUuid(null);
        } else {
          _result.setAttachmentUuid(_cursor.getString(_cursorIndexOfAttachmentUuid));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentTitle)) {
          _result.setAttachmentTitle(null);
        } else {
          _result.setAttachmentTitle(_cursor.getString(_cursorIndexOfAttachmentTitle));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentMimeType)) {
          _result.setAttachmentMimeType(null);
        } else {
          _result.setAttachmentMimeType(_cursor.getString(_cursorIndexOfAttachmentMimeType));
        }
        if (_cursor.isNull(_cursorIndexOfAttachmentPath)) {
          _result.setAttachmentPath(null);
        } else {
          _result.setAttachmentPath(_cursor.getString(_cursorIndexOfAttachmentPath));
        }
        final long _tmpAttachmentSize;
        _tmpAttachmentSize = _cursor.getLong(_cursorIndexOfAttachmentSize);
        _result.setAttachmentSize(_tmpAttachmentSize);
        if (_cursor.isNull(_cursorIndexOfPid)) {
          _result.setPatientDataPid(null);
        } else {
          _result.setPatientDataPid(_cursor.getString(_cursorIndexOfPid));
        }
        if (_cursor.isNull(_cursorIndexOfMrn)) {
          _result.setPatientDataMrn(null);
        } else {
          _result.setPatientDataMrn(_cursor.getString(_cursorIndexOfMrn));
        }
        if (_cursor.isNull(_cursorIndexOfDob)) {
          _result.setPatientDataDob(null);
        } else {
          _result.setPatientDataDob(_cursor.getString(_cursorIndexOfDob));
        }
        if (_cursor.isNull(_cursorIndexOfGender)) {
          _result.setPatientDataGender(null);
        } else {
          _result.setPatientDataGender(_cursor.getString(_cursorIndexOfGender));
        }
        if (_cursor.isNull(_cursorIndexOfPatientUuid)) {
          _result.setPatientDataUuid(null);
        } else {
          _result.setPatientDataUuid(_cursor.getString(_cursorIndexOfPatientUuid));
        }
        if (_cursor.isNull(_cursorIndexOfPatName)) {
          _result.setPatientDataPatName(null);
        } else {
          _result.setPatientDataPatName(_cursor.getString(_cursorIndexOfPatName));
        }
        if (_cursor.isNull(_cursorIndexOfPatType)) {
          _result.setPatientDataType(null);
        } else {
          _result.setPatientDataType(_cursor.getString(_cursorIndexOfPatType));
        }
        if (_cursor.isNull(_cursorIndexOfPatEncId)) {
          _result.setPatientEncId(null);
        } else {
          _result.setPatientEncId(_cursor.getString(_cursorIndexOfPatEncId));
        }
        // is_self_sync is always true here, because of the = 1 filter.
        final boolean _tmpIsSelfSync;
        _tmpIsSelfSync = _cursor.getInt(_cursorIndexOfIsSelfSync) != 0;
        _result.setSelfSync(_tmpIsSelfSync);
        if (_cursor.isNull(_cursorIndexOfProviderNPI)) {
          _result.setProviderNPI(null);
        } else {
          _result.setProviderNPI(_cursor.getString(_cursorIndexOfProviderNPI));
        }
        if (_cursor.isNull(_cursorIndexOfForwardMessageId)) {
          _result.setForwardMessageId(null);
        } else {
          _result.setForwardMessageId(_cursor.getString(_cursorIndexOfForwardMessageId));
        }
        if (_cursor.isNull(_cursorIndexOfCallDuration)) {
          _result.setCallDuration(null);
        } else {
          _result.setCallDuration(_cursor.getString(_cursorIndexOfCallDuration));
        }
        if (_cursor.isNull(_cursorIndexOfCallStatus)) {
          _result.setCallStatus(null);
        } else {
          _result.setCallStatus(_cursor.getString(_cursorIndexOfCallStatus));
        }
        // mam_id is never null in a returned row, because of the IS NOT NULL filter.
        if (_cursor.isNull(_cursorIndexOfMamId)) {
          _result.setMamId(null);
        } else {
          _result.setMamId(_cursor.getString(_cursorIndexOfMamId));
        }
      } else {
        // No room message meets the conditions, so the method returns null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports an empty list of type converters. Every column maps directly to a String, a long or an
   * integer-backed boolean.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
