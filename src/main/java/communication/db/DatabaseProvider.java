/*
 * Exposes the local SQLite tables to other components as an Android ContentProvider. Each public
 * operation matches the incoming URI against ContentDescriptor.URI_MATCHER and maps the code to a
 * table name. It then hands the work to a private do* helper, which runs the statement inside a
 * transaction and notifies observers of the request URI. The DatabaseHelper is created in onCreate
 * and reused by every later call.
 */
package communication.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import communication.db.tables.DialogTable;
import communication.db.tables.MessageTable;
import communication.db.tables.NotSendMessageTable;
import communication.db.tables.UserTable;

import util.utilities.Logger;

public class DatabaseProvider extends ContentProvider {

    //**************************************************\\
    //********************* Vars ***********************\\
    //**************************************************\\

    private DatabaseHelper dbHelper;

    private static final String UNKNOWN_URI = "Unknown URI ";

    //**************************************************\\
    //******************* Overridden *******************\\
    //**************************************************\\

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        // Opening the writable database here makes DatabaseHelper.onCreate or onUpgrade run when
        // the provider starts, rather than on the first query.
        dbHelper.getWritableDatabase();
        return false;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }


    // Match codes: 10 user, 40 dialog, 50 message, 60 not sent message
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        switch (ContentDescriptor.URI_MATCHER.match(uri)) {
            case 10:
                cursor = doQuery(db, uri, "user", projection, selection, selectionArgs, sortOrder);
                break;
            case 40:
                cursor = doQuery(db, uri, "dialog", projection, selection, selectionArgs, sortOrder);
                break;
            case 50:
                cursor = doQuery(db, uri, "message", projection, selection, selectionArgs, sortOrder);
                break;
            case 60:
                cursor = doQuery(db, uri, "not_send_message", projection, selection, selectionArgs, sortOrder);
                break;
        }

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri resultUri = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (ContentDescriptor.URI_MATCHER.match(uri)) {
            case 10:
                resultUri = doInsert(db, "user", UserTable.CONTENT_URI, uri, values);
                break;
            case 40:
                resultUri = doInsert(db, "dialog", DialogTable.CONTENT_URI, uri, values);
                break;
            case 50:
                resultUri = doInsert(db, "message", MessageTable.CONTENT_URI, uri, values);
                break;
            case 60:
                resultUri = doInsert(db, "not_send_message", NotSendMessageTable.CONTENT_URI, uri, values);
                break;
        }

        // A null result means no case matched, for example code 11 or an unknown path; insert
        // throws here instead of returning null.
        if (resultUri == null) {
            throw new IllegalArgumentException(UNKNOWN_URI + uri);
        }
        return resultUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] contentValues) {
        String tableName = null;
        // Uses the same code-to-table mapping as the other operations, but an unmatched code
        // leaves tableName null and the loop below still runs.
        switch (ContentDescriptor.URI_MATCHER.match(uri)) {
            case 10:
                tableName = "user";
                break;
            case 40:
                tableName = "dialog";
                break;
            case 50:
                tableName = "message";
                break;
            case 60:
                tableName = "not_send_message";
                break;
        }
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        // One transaction wraps all the rows, so they are committed together at endTransaction
        // rather than one at a time.
        sqlDB.beginTransaction();
        for (ContentValues values : contentValues) {
            // insert signals a failed row with -1, and that result is not inspected here.
            sqlDB.insert(tableName, null, values);
        }
        sqlDB.setTransactionSuccessful();
        sqlDB.endTransaction();
        // The value returned is the number of ContentValues supplied, not the number of rows
        // written, and this path sends no change notification.
        return contentValues.length;
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        int rowsDeleted = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Unmatched codes delete nothing and return 0.
        switch (ContentDescriptor.URI_MATCHER.match(uri)) {
            case 10:
                rowsDeleted = doDelete(db, uri, "user", where, selectionArgs);
                break;
            case 40:
                rowsDeleted = doDelete(db, uri, "dialog", where, selectionArgs);
                break;
            case 50:
                rowsDeleted = doDelete(db, uri, "message", where, selectionArgs);
                break;
            case 60:
                rowsDeleted = doDelete(db, uri, "not_send_message", where, selectionArgs);
                break;
        }

        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        int rowsUpdated = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Unmatched codes update nothing and return 0.
        switch (ContentDescriptor.URI_MATCHER.match(uri)) {
            case 10:
                rowsUpdated = doUpdate(db, uri, "user", where, selectionArgs, values);
                break;
            case 40:
                rowsUpdated = doUpdate(db, uri, "dialog", where, selectionArgs, values);
                break;
            case 50:
                rowsUpdated = doUpdate(db, uri, "message", where, selectionArgs, values);
                break;
            case 60:
                rowsUpdated = doUpdate(db, uri, "not_send_message", where, selectionArgs, values);
                break;
        }

        return rowsUpdated;
    }

    //**************************************************\\
    //******************* Activities *******************\\
    //**************************************************\\

    /**
     * Can be used for query
     */
    private Cursor doQuery(SQLiteDatabase db, Uri uri, String table, String[] projection, String where, String[] selectionArgs, String sortOrder) {
        // The query runs inside a transaction, and the cursor is handed back to the caller after
        // that transaction has ended.
        db.beginTransaction();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table);

        // groupBy and having are null; the selection, its arguments and the sort order pass
        // through unchanged.
        Cursor c = qb.query(db, projection, where, selectionArgs, null, null, sortOrder);
        if (getContext() != null) {
            // Registering the request URI lets cursor observers learn of the notifyChange calls
            // made by the update, delete and insert helpers.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        return c;
    }

    /**
     * Can be used for update
     */
    private int doUpdate(SQLiteDatabase db, Uri uri, String table, String where, String[] selectionArgs, ContentValues values) {
        db.beginTransaction();

        // update returns the number of rows changed, and a null where clause updates every row.
        int count = db.update(table, values, where, selectionArgs);
        if (getContext() != null) {
            // Observers are notified before the transaction commits, even when count is 0.
            getContext().getContentResolver().notifyChange(uri, null);
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        return count;
    }

    /**
     * Can be used for delete
     */
    private int doDelete(SQLiteDatabase db, Uri uri, String table, String where, String[] selectionArgs) {
        db.beginTransaction();

        // A null where clause deletes every row, and count is the number of rows removed.
        int count = db.delete(table, where, selectionArgs);
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        return count;
    }

    /**
     * Can be used for insert
     */
    private Uri doInsert(SQLiteDatabase db, String tableName, Uri tableUri, Uri uri, ContentValues values) {
        long id = 0;
        db.beginTransaction();

        // Only the user table gets insert-or-update handling; every other table uses a plain
        // insert.
        if ("user".equals(tableName)) {
            try {
                // With CONFLICT_IGNORE, a row whose UNIQUE user_id already exists makes this
                // return -1 instead of raising an error.
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_IGNORE);

                // Existing user: update the row instead
                if (id == -1) {
                    String whereClause = "user_id=?";
                    String[] whereArgs = new String[]{String.valueOf(values.get("user_id"))};
                    // user_id is taken out of the values so that the update changes only the other
                    // columns. This changes the same ContentValues object that the caller passed
                    // to insert.
                    values.remove("user_id");
                    // update returns a row count, not a row id, so on this path id becomes 1 for
                    // one matched user and the returned URI ends in /1.
                    id = db.update(tableName, values, whereClause, whereArgs);
                }
            } catch (Exception e) {
                // After an exception, id keeps its previous value (0 unless the first insert
                // succeeded), and the method still builds a URI and commits.
                Logger.logException(e);
            }
        } else {
            try {
                // insert returns the new row id, or -1 on failure.
                id = db.insert(tableName, null, values);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        // Example: id 7 yields MessageTable.CONTENT_URI with /7 appended. The result is never
        // null, so the null check in insert fires only for unmatched codes.
        Uri resultUri = tableUri.buildUpon().appendPath(String.valueOf(id)).build();
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        return resultUri;
    }
}
