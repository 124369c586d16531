/*
 * Supplies the concrete schema and DAO access behind AppDataBase. createOpenHelper gives Room a
 * delegate that creates or drops the four tables and passes lifecycle events on to any registered
 * callbacks. createInvalidationTracker names the same four tables, so observers can be told when
 * those tables are written. Each DAO getter builds its implementation once, on first use, and then
 * returns that same instance. clearAllTables empties all four tables in one transaction and then
 * compacts the file.
 */
package util.utilities.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import communication.db.dao.ChatDialogDao;
import communication.db.dao.ChatDialogDao_Impl;
import communication.db.dao.ChatMessagesDao;
import communication.db.dao.ChatMessagesDao_Impl;
import communication.db.dao.IMUserDao;
import communication.db.dao.IMUserDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import util.utilities.database.dao.ScribeDbDao;
import util.utilities.database.dao.ScribeDbDao_Impl;

/**
 * Room implementation of AppDataBase: the four tables the DAOs query, keyed by the column each
 * DAO's delete and update adapters match on.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDataBase_Impl extends AppDataBase {
  // The DAOs are created on first request and kept here. They are volatile so that the unlocked
  // null check in each getter sees an instance that another thread has fully published.
  private volatile ChatDialogDao _chatDialogDao;

  private volatile ChatMessagesDao _chatMessagesDao;

  private volatile IMUserDao _iMUserDao;

  private volatile ScribeDbDao _scribeDbDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // The version given to the Delegate matches the version in AppDataBase's @Database annotation.
    // RoomOpenHelper compares the hash strings passed after the delegate with the one stored in
    // room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // IF NOT EXISTS lets each statement run against a file where the table is already present
        // without raising an error.
        db.execSQL("CREATE TABLE IF NOT EXISTS `chat_dialog_table` (`in_call` INTEGER NOT NULL, `call_in_progress_status` INTEGER NOT NULL, `participants` TEXT, `id` TEXT, `name` TEXT, `last_message` TEXT, `user_id` TEXT, `dialog_type` TEXT, `dialog_color` INTEGER NOT NULL, `is_user_room_owner` INTEGER NOT NULL, `is_nursing_home_chat` INTEGER NOT NULL, `status` INTEGER NOT NULL, `snooze_time` TEXT, `unread_message_count` INTEGER NOT NULL, `owner_id` INTEGER NOT NULL, `last_message_user_id` INTEGER, `last_message_date_sent` INTEGER NOT NULL, `patient_id` INTEGER NOT NULL, `photo` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `messages_table` (`is_read` INTEGER NOT NULL, `room_jid` TEXT, `time_stamp` INTEGER NOT NULL, `id` TEXT, `to_jid` TEXT, `from_jid` TEXT, `body` TEXT, `message_type` TEXT, `is_delivered` INTEGER NOT NULL, `is_sync` INTEGER NOT NULL, `reply_message_body` TEXT, `reply_message_id` TEXT, `reply_message_sender_jid` TEXT, `forward_sender_jid` TEXT, `attachment_uuid` TEXT, `attachment_title` TEXT, `attachment_mime_type` TEXT, `attachment_path` TEXT, `attachment_size` INTEGER NOT NULL, `patient_data_pid` TEXT, `patient_data_mrn` TEXT, `patient_data_dob` TEXT, `patient_data_gender` TEXT, `patient_data_uuid` TEXT, `patient_data_patname` TEXT, `patient_data_type` TEXT, `patient_enc_id` TEXT, `is_self_sync` INTEGER NOT NULL, `provider_npi` TEXT, `forward_message_id` TEXT, `call_duration` TEXT, `call_status` TEXT, `mam_id` TEXT, PRIMARY KEY(`id`))");
        // last_activity_at and roster_entry are the only columns in the schema with DEFAULT 0, so
        // a row inserted without them reads 0 there.
        db.execSQL("CREATE TABLE IF NOT EXISTS `im_user_table` (`jid` TEXT, `user_id` TEXT, `full_name` TEXT, `login` TEXT, `phone` TEXT, `status` TEXT, `tags` TEXT, `speciality` TEXT, `user_color` INTEGER NOT NULL, `online` INTEGER NOT NULL, `last_request_at` INTEGER NOT NULL, `last_activity_at` INTEGER NOT NULL DEFAULT 0, `roster_entry` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`jid`))");
        // Holds one row per provider_id, with that provider's scribe data kept as a single text
        // value in json_data.
        db.execSQL("CREATE TABLE IF NOT EXISTS `scribe_table` (`provider_id` TEXT, `json_data` TEXT, PRIMARY KEY(`provider_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // A single row with a fixed id stores the identity hash. INSERT OR REPLACE overwrites that
        // row on each create rather than adding a second one.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a0ccd397a9f1814ccd4403786bde2191')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // Drops the same four tables that createAllTables made, but not room_master_table, then
        // tells each callback that a destructive migration happened.
        db.execSQL("DROP TABLE IF EXISTS `chat_dialog_table`");
        db.execSQL("DROP TABLE IF EXISTS `messages_table`");
        db.execSQL("DROP TABLE IF EXISTS `im_user_table`");
        db.execSQL("DROP TABLE IF EXISTS `scribe_table`");
        // mCallbacks is read once into a local, so the null check and the loop both work on the
        // same list. onCreate and onOpen below do the same.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        // Does no table work itself and only passes the creation of a new database on to the
        // registered callbacks.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // mDatabase is set before the invalidation tracker is initialised and before the callbacks
        // run, so both of them see the open database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }
    }, "a0ccd397a9f1814ccd4403786bde2191", "a0ccd397a9f1814ccd4403786bde2191");
    // The helper is built from the configuration's context, file name and factory. The callback
    // above drives create, open and drop.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no views are declared, so both maps are empty and only the four table
    // names are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "chat_dialog_table","messages_table","im_user_table","scribe_table");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four DELETEs share one transaction, so a failure part way through rolls back the whole
      // clear.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `chat_dialog_table`");
      _db.execSQL("DELETE FROM `messages_table`");
      _db.execSQL("DELETE FROM `im_user_table`");
      _db.execSQL("DELETE FROM `scribe_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction has ended, a full WAL checkpoint writes the deletions into the main
      // database file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot run VACUUM inside a transaction. The file is therefore shrunk only when no
      // outer transaction opened by the caller is still active.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO implementation reports the type converter classes it needs, keyed by its DAO
    // interface.
    _typeConvertersMap.put(ChatDialogDao.class, ChatDialogDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ChatMessagesDao.class, ChatMessagesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(IMUserDao.class, IMUserDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ScribeDbDao.class, ScribeDbDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or auto-migrations are declared, so this method and the next one
    // return new empty collections.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public ChatDialogDao chatDialogDao() {
    // This is double-checked lazy creation. The fast path reads the volatile field without
    // locking, and the second check under the lock stops two threads from each building a DAO. The
    // other three getters repeat the same pattern.
    if (_chatDialogDao != null) {
      return _chatDialogDao;
    } else {
      synchronized(this) {
        if(_chatDialogDao == null) {
          _chatDialogDao = new ChatDialogDao_Impl(this);
        }
        return _chatDialogDao;
      }
    }
  }

  @Override
  public ChatMessagesDao messagesDao() {
    if (_chatMessagesDao != null) {
      return _chatMessagesDao;
    } else {
      synchronized(this) {
        if(_chatMessagesDao == null) {
          _chatMessagesDao = new ChatMessagesDao_Impl(this);
        }
        return _chatMessagesDao;
      }
    }
  }

  @Override
  public IMUserDao imUserDao() {
    if (_iMUserDao != null) {
      return _iMUserDao;
    } else {
      synchronized(this) {
        if(_iMUserDao == null) {
          _iMUserDao = new IMUserDao_Impl(this);
        }
        return _iMUserDao;
      }
    }
  }

  @Override
  public ScribeDbDao scribeDbDao() {
    if (_scribeDbDao != null) {
      return _scribeDbDao;
    } else {
      synchronized(this) {
        if(_scribeDbDao == null) {
          _scribeDbDao = new ScribeDbDao_Impl(this);
        }
        return _scribeDbDao;
      }
    }
  }
}
