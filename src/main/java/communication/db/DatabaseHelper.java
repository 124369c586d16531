/*
 * Creates and rebuilds the app's local SQLite schema through Android's SQLiteOpenHelper. When the
 * database is first created, onCreate builds the user, message and dialog tables. For each table
 * it assembles a column list in a StringBuilder and passes it to createTable, which fills the
 * CREATE TABLE template with MessageFormat. When the version changes, onUpgrade drops those three
 * tables and calls onCreate again. DatabaseProvider opens the database through this helper.
 */
package communication.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.MessageFormat;

public class DatabaseHelper extends SQLiteOpenHelper {

    //**************************************************\\
    //******************** Constants *******************\\
    //**************************************************\\

    public static final String KEY_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS {0} ({1})";
    /**
     * {0} takes the table name, as in the create template above, whose {1} takes the
     * comma-separated column list. IF EXISTS lets dropping an absent table pass without error.
     */
    public static final String KEY_DROP_TABLE = "DROP TABLE IF EXISTS {0}";

    private static final String DB_NAME = "qb_doctome.db";

    //**************************************************\\
    //*********************** DB ***********************\\
    //**************************************************\\

    private static final int CURRENT_DB_VERSION = 1;

    private Context context;

    public DatabaseHelper(Context context) {
        // Raising CURRENT_DB_VERSION makes SQLiteOpenHelper call onUpgrade on devices that hold a
        // file at an older version. No cursor factory is given, so the default one is used.
        super(context, DB_NAME, null, CURRENT_DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Each table is created on its own, and createTable discards any error, so a failure on
        // one table does not stop the next from being created.
        createUserTable(sqLiteDatabase);
        createMessageTable(sqLiteDatabase);
        createDialogTable(sqLiteDatabase);
    }

    /**
     * Creating user table
     *
     * @param db SQLiteDatabase
     */
    private void createUserTable(SQLiteDatabase db) {
        StringBuilder fieldsBuilder = new StringBuilder();

        // user_id is UNIQUE, and DatabaseProvider.doInsert depends on that: an insert with an
        // existing user_id is ignored and turned into an update. AUTOINCREMENT keeps _id values
        // from being reused after deletes.
        fieldsBuilder
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")

                .append("user_id").append(" INTEGER UNIQUE, ")
                .append("full_name").append(" TEXT, ")
                .append("jid").append(" TEXT, ")
                .append("email").append(" TEXT, ")
                .append("login").append(" TEXT, ")
                .append("phone").append(" TEXT, ")
                .append("web_site").append(" TEXT, ")
                .append("custom_data").append(" TEXT, ")
                .append("last_request_at").append(" TEXT, ")

                .append("last_updated_at").append(" TEXT, ")
                .append("external_id").append(" TEXT, ")
                .append("facebook_id").append(" INTEGER, ")
                .append("twitter_id").append(" INTEGER, ")

                .append("blob_id").append(" INTEGER, ")
                .append("avatar_url").append(" TEXT, ")
                .append("status").append(" TEXT, ")
                .append("sync_time").append(" TEXT, ")
                .append("tags").append(" TEXT, ")
                .append("speciality").append(" TEXT, ")
                .append("online").append(" INTEGER, ")
                .append("in_call").append(" INTEGER");


        // Runs, for example, CREATE TABLE IF NOT EXISTS user (_id INTEGER PRIMARY KEY
        // AUTOINCREMENT, user_id INTEGER UNIQUE, ..., in_call INTEGER).
        this.createTable(db, "user", fieldsBuilder.toString());
    }

    /**
     * Creating message table
     *
     * @param db SQLiteDatabase
     */
    private void createMessageTable(SQLiteDatabase db) {
        StringBuilder fieldsBuilder = new StringBuilder();

        // Here _id has no AUTOINCREMENT, so SQLite may reuse the id of a deleted highest row.
        // message_id has no uniqueness constraint, so inserting the same message twice produces
        // two rows.
        fieldsBuilder
                .append("_id").append(" INTEGER PRIMARY KEY, ")
                .append("message_id").append(" TEXT, ")

                .append("dialog_id").append(" TEXT, ")
                .append("sender_id").append(" INTEGER, ")
                .append("recipient_id").append(" INTEGER, ")
                .append("body").append(" TEXT, ")
                .append("time").append(" LONG, ")

                .append("attach_file_id").append(" TEXT, ")
                .append("call_to").append(" TEXT, ")
                .append("call_from").append(" TEXT, ")
                .append("call_status").append(" TEXT, ")
                .append("call_duration").append(" TEXT, ")

                .append("is_read").append(" INTEGER, ")
                .append("is_delivered").append(" INTEGER, ")
                .append("is_sync").append(" INTEGER, ")
                .append("friends_notification_type").append(" INTEGER");

        createTable(db, "message", fieldsBuilder.toString());
    }

    /**
     * Creating dialog table
     *
     * @param db SQLiteDatabase
     */
    private void createDialogTable(SQLiteDatabase db) {
        StringBuilder fieldsBuilder = new StringBuilder();

        // LONG is not a native SQLite type. By SQLite's affinity rules, a type name without INT,
        // CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB gets NUMERIC affinity, so whole numbers are
        // still stored as integers.
        fieldsBuilder
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("dialog_id").append(" TEXT, ")
                .append("room_jid_id").append(" TEXT, ")
                .append("name").append(" TEXT, ")
                .append("count_unread_messages").append(" INTEGER, ")
                .append("last_message").append(" TEXT, ")
                .append("last_message_user_id").append(" LONG, ")
                .append("last_date_sent").append(" LONG, ")
                .append("occupants_ids").append(" TEXT, ")
                .append("dialog_type").append(" TEXT, ")
                .append("photo_url").append(" TEXT, ")

                .append("in_call").append(" INTEGER, ")
                .append("status").append(" INTEGER, ")
                .append("user_id").append(" INTEGER, ")
                .append("patient_id").append(" INTEGER, ")
                .append("type").append(" INTEGER");

        createTable(db, "dialog", fieldsBuilder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All rows in these three tables are lost on upgrade, and onCreate then recreates the
        // tables empty.
        dropTable(db, "user");
        dropTable(db, "message");
        dropTable(db, "dialog");
        onCreate(db);
    }

    public void dropTable(SQLiteDatabase db, String tableName) {
        try {
            // Any exception from execSQL is caught and discarded, so the caller cannot tell
            // whether the drop ran.
            db.execSQL(MessageFormat.format(KEY_DROP_TABLE, tableName));
        } catch (Exception e) {
        }
    }

    public void createTable(SQLiteDatabase db, String tableName, String fields) {
        try {
            // With tableName "dialog", this runs CREATE TABLE IF NOT EXISTS dialog (_id ..., type
            // INTEGER). IF NOT EXISTS makes a repeated call a no-op, and any exception is dropped.
            db.execSQL(MessageFormat.format(KEY_CREATE_TABLE, tableName, fields));
        } catch (Exception e) {
        }
    }
}
