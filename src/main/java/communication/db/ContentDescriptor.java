package communication.db;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Class is used for describing of uri's (for "com.doctome.qb" database) and other constants
 */
public class ContentDescriptor {

    // The uri for db Access
    public static final String AUTHORITY = "com.doctome.qb";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Paths have no "#" segment, so a uri with an id appended matches nothing and yields NO_MATCH
     * (-1).
     */
    public static final UriMatcher URI_MATCHER = buildUriMatcher();

    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        // These codes must agree with the switch cases in DatabaseProvider. Code 11 has no case
        // there, so its uris are treated as unknown.
        matcher.addURI(AUTHORITY, "user_table", 10);
        matcher.addURI(AUTHORITY, "user_friend_tables", 11);
        matcher.addURI(AUTHORITY, "dialog_table", 40);
        matcher.addURI(AUTHORITY, "message_table", 50);
        matcher.addURI(AUTHORITY, "not_send_message_table", 60);

        return matcher;
    }

}
