/*
 * Declares the table name, content-provider path, match token, content URI and column names for
 * messages stored as not yet sent.
 */
package communication.db.tables;

import android.net.Uri;
import android.provider.BaseColumns;

import communication.db.ContentDescriptor;

public class NotSendMessageTable {

    public static final String TABLE_NAME = "not_send_message";

    public static final String PATH = TABLE_NAME + "_table";
    public static final int PATH_TOKEN = 60;

    /**
     * Built by appending PATH to the shared base URI, so its last segment is
     * "not_send_message_table".
     */
    public static final Uri CONTENT_URI = ContentDescriptor.BASE_URI.buildUpon().appendPath(PATH).build();

    public static class Cols {
        /**
         * Reuses Android's standard _id column name.
         */
        public static final String ID = BaseColumns._ID;
        public static final String DIALOG_ID = "dialog_id";
        public static final String BODY = "body";
        public static final String ATTACH_FILE_ID = "attach_file_id";
    }
}
