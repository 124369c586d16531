/*
 * Names the message table and builds its content URI by appending "message_table" to
 * ContentDescriptor's base URI.
 */
package communication.db.tables;

import android.net.Uri;

import communication.db.ContentDescriptor;

public class MessageTable {

    public static final String TABLE_NAME = "message";

    public static final String PATH = TABLE_NAME + "_table";

    public static final Uri CONTENT_URI = ContentDescriptor.BASE_URI.buildUpon().appendPath(PATH).build();
}
