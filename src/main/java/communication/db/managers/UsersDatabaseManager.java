/*
 * Stores and reads chat users along two paths. Jid-keyed saves, updates and lookups go through the
 * Room IMUser DAO from the application database, while reads by numeric user_id, name searches and
 * bulk deletes query a ContentResolver on UserTable.CONTENT_URI and turn rows into IMUser objects
 * in getUserFromCursor. Most writers are static synchronized, so they share the class lock.
 * updateInActiveUsers marks stale users offline on a background thread and then notifies the
 * listener set through setTimerListener.
 */
package communication.db.managers;

import activities.DocToMeApplication;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import communication.db.tables.UserTable;
import communication.models.CallConfig;
import communication.models.IMUser;
import communication.util.IMUtil;
import communication.util.NonUiThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;

import util.utilities.ColorUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;

/**
 * performs database operation like save and get
 */
public class UsersDatabaseManager {
    /**
     * Shared static slot. It is written by setTimerListener and read by the background task in
     * updateInActiveUsers.
     */
    private static DbUpdateTimerListener mTimerListener;

    /**
     * Reads the row the cursor is currently on, so the caller must have positioned it first.
     */
    private static void updateUserList(List<IMUser> dialogList, Cursor cursor) {
        IMUser item = getUserFromCursor(cursor);
        dialogList.add(item);
    }


    public static void setTimerListener(DbUpdateTimerListener listener) {
        mTimerListener = listener;

    }

    /**
     * Ignores null users and calls made while logged out. Because the DAO inserts with REPLACE,
     * saving an existing jid overwrites its row.
     */
    public static synchronized void saveUser(IMUser imUser) {
        if (imUser == null || DocToMeApplication.isNotLoggedIn()) {
            return;
        }
        DocToMeApplication.getAppDB().imUserDao().insert(imUser);

    }

    public static synchronized void deleteUser(Context context, String jid) {
        // isValidContext is true only for a null context. The method therefore returns early on a
        // null context, an invalid jid, or a logged-out state.
        if (isValidContext(context) || !TextUtils.isValidValues(jid) || DocToMeApplication.isNotLoggedIn()) {
            return;
        }

        DocToMeApplication.getAppDB().imUserDao().deleteById(jid);
    }

    /**
     * Besides the online flag, this sets last activity to the current time in the same statement.
     */
    public static synchronized void updateUserStatus(final String userId, final boolean isOnline) {
        if (TextUtils.isValidValues(userId)) {
            DocToMeApplication.getAppDB().imUserDao().updateUserPresence(userId, isOnline, System.currentTimeMillis());

        }
    }

    public static synchronized void updateUserColor(final String userId, final int userColor) {
        if (TextUtils.isValidValues(userId)) {
            DocToMeApplication.getAppDB().imUserDao().updateUserColor(userId, userColor);

        }
    }

    public static synchronized void updateUserTag(final String userId, String tag) {
        if (TextUtils.isValidValues(userId)) {
            DocToMeApplication.getAppDB().imUserDao().updateUserTag(userId, tag);

        }
    }

    /**
     * Skips jids with no stored user. A value of 0 marks the user offline, which through
     * updateUserStatus also stamps the current time. Any other value is converted to an absolute
     * time: for 90 seconds ago at now = 1,000,000 ms, the stored value is 1,000,000 − 90,000 =
     * 910,000.
     */
    public static synchronized void updateUserLastActivity(final String userId, final long lastActivity) {
        if (!TextUtils.isValidValues(userId)) {
            return;
        }

        IMUser currentUser = getUserByJId(userId);
        if (currentUser == null) {
            return;
        }

        if (lastActivity == 0) {
            updateUserStatus(userId, false);
        } else {
            // lastActivity is given in seconds before now
            long updatedActiveTime = System.currentTimeMillis() - lastActivity * 1000L;
            DocToMeApplication.getAppDB().imUserDao().updateUserLastActivity(userId, updatedActiveTime);

        }
    }

    /**
     * Removes every row behind the content provider URI. It does nothing when there is no context
     * or no resolver.
     */
    public static void deleteAllUsers(Context context) {
        if (context != null && isValidContentRes(context)) {
            context.getContentResolver().delete(UserTable.CONTENT_URI, null, null);
        }
    }


    private static boolean isValidContentRes(Context context) {
        return context.getContentResolver() != null;
    }

    /**
     * Looks up by numeric user_id through the content provider. Returns null for a null context, a
     * missing resolver, no matching row, or any exception, which is logged.
     */
    public static synchronized IMUser getUserById(Context context, long userId) {
        if (isValidContext(context))
            return null;

        IMUser userFromCursor = null;
        Cursor cursor = null;
        try {
            if (isValidContentRes(context)) {
                cursor = performUserQuery(context, userId, null);
                if (cursor != null && cursor.moveToFirst()) {
                    userFromCursor = getUserFromCursor(cursor);
                }
                closeCursor(cursor);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return userFromCursor;
    }

    /**
     * The jid is parsed and reduced to its bare, unescaped form before the lookup, so
     * "user@host/phone" finds the row stored as "user@host". A parse failure is logged and yields
     * null.
     */
    public static synchronized IMUser getUserByJId(String userJid) {
        try {

            if (!TextUtils.isValidValues(userJid)) {
                return null;
            }

            Jid jid = JidCreate.from(userJid);

            return DocToMeApplication.getAppDB().imUserDao().getItemById(jid.asBareJid().asUnescapedString());

        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * The string is passed to the DAO unchanged, with no bare-jid reduction as in getUserByJId.
     */
    public static boolean isUserExist(String userJid) {
        return DocToMeApplication.getAppDB().imUserDao().isItemExist(userJid);
    }

    /**
     * Returns "" when the context is null, no row matches, or the query fails.
     */
    public static String getUserExternalId(Context context, long userId) {
        if (isValidContext(context))
            return "";

        String externalId = "";
        Cursor cursor = null;
        try {
            if (isValidContentRes(context)) {
                cursor = performUserQuery(context, userId, new String[]{"external_id"});
                if (cursor != null && cursor.moveToFirst()) {
                    externalId = getCurStr(cursor, "external_id");
                }
                closeCursor(cursor);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return externalId;
    }

    /**
     * Prefers full_name. When it is not valid, the login is used with every occurrence of
     * CallConfig's prefix removed by String.replace.
     */
    public static String getUserName(Context context, long currentUserId) {
        if (isValidContext(context))
            return "";

        Cursor cursor = null;
        String userName = "";
        try {
            if (isValidContentRes(context)) {
                cursor = performUserQuery(context, currentUserId, new String[]{"full_name", "login"});
                if (cursor != null && cursor.moveToFirst()) {
                    String fullName = getCurStr(cursor, "full_name");
                    String userIdNormal = getCurStr(cursor, "login");
                    if (TextUtils.isValidValues(userIdNormal)) {
                        userIdNormal = userIdNormal.replace(CallConfig.getInstance().prefix, "");
                    }
                    userName = !TextUtils.isValidValues(fullName) ? userIdNormal : fullName;
                }
                closeCursor(cursor);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return userName;
    }

    /**
     * The current user's own jid takes the name from preferences, and a stored user gives its full
     * name. Otherwise the part before the first '@' is used, for example "bob@host" gives "bob",
     * and a string without '@' comes back whole.
     */
    public static String getUserName(String userJId) {
        String userName = "";
        try {
            if (!TextUtils.isValidValues(userJId) || DocToMeApplication.isNotLoggedIn()) {
                return userName;
            }

            if (TextUtils.areTwoStringEqual(userJId, IMUtil.getUserJid())) {
                userName = DocToMeApplication.prefs.getUserName();

            } else {
                IMUser userById = getUserByJId(userJId);
                if (userById != null) {
                    userName = userById.getFullName();
                } else {
                    String[] split = userJId.split("@");
                    userName = split[0];
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return userName;
    }

    /**
     * The fallback colour is derived from the jid key by ColorUtil. The current user gets IMUtil's
     * colour. A stored colour of 0 counts as unset, so the fallback is saved to the user row and
     * returned. A jid with no stored user gets the fallback without anything being saved.
     */
    public static int getUserColor(String userJId) {
        int randcolor = ColorUtil.getRandColorForKey(userJId);
        try {
            if (!TextUtils.isValidValues(userJId) || DocToMeApplication.isNotLoggedIn()) {
                return randcolor;
            }
            if (TextUtils.areTwoStringEqual(userJId, IMUtil.getUserJid())) {
                return IMUtil.getUserColor();
            } else {
                IMUser userByJId = getUserByJId(userJId);
                if (userByJId != null) {
                    int userColor = userByJId.getUserColor();
                    if (userColor == 0) {
                        updateUserColor(userJId, randcolor);
                    } else {
                        randcolor = userColor;
                    }

                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return randcolor;
    }

    /**
     * The numeric id is concatenated into the selection as a literal, for example "user_id = 42".
     */
    private static Cursor performUserQuery(Context context, long userId, String[] projection) {
        String selection = "user_id = " + userId;
        String sortOrder = null;
        return context.getContentResolver().query(UserTable.CONTENT_URI, projection, selection, null,
                sortOrder);
    }

    /**
     * The jid is bound through the ? placeholder rather than placed in the selection text.
     */
    private static Cursor performUserQuery(Context context, String userId, String[] projection) {
        String selection = "jid = ?";
        String sortOrder = null;
        return context.getContentResolver().query(UserTable.CONTENT_URI, projection, selection, new String[]{userId},
                sortOrder);
    }

    /**
     * The DAO array is wrapped in a new ArrayList so callers can add or remove entries.
     */
    public static ArrayList<IMUser> getAllRosterUsers() {
        IMUser[] imUsers = DocToMeApplication.getAppDB().imUserDao().loadRosterProviders();
        return new ArrayList<>(Arrays.asList(imUsers));
    }

    public static ArrayList<IMUser> getAllUsers() {
        IMUser[] imUsers = DocToMeApplication.getAppDB().imUserDao().loadAll();
        return new ArrayList<>(Arrays.asList(imUsers));
    }

    /**
     * Exceptions from close are swallowed, so cleanup never propagates an error to the callers.
     */
    private static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A null selection, arguments and sort order return every provider row.
     */
    public static List<IMUser> getTotalAppUsers(Context context) {
        return getUserList(context, null, null, null);

    }

    /**
     * online and in_call count as true when greater than 0. sync_time is parsed as the last sync
     * time. The timestamps are parsed in a separate try: if last_request_at parses but
     * last_updated_at does not, the update time and the last-activity copy are both left unset.
     */
    private static synchronized IMUser getUserFromCursor(Cursor cursor) {
        IMUser user;
        int user_id = getCurInt(cursor, "user_id");
        String userName = getCurStr(cursor, "full_name");
        String userIdNormal = getCurStr(cursor, "login");
        String userJId = getCurStr(cursor, "jid");
        String email = getCurStr(cursor, "email");
        String phone = getCurStr(cursor, "phone");
        String createdAt = getCurStr(cursor, "last_request_at");
        String updatedAt = getCurStr(cursor, "last_updated_at");
        String avtar_url = getCurStr(cursor, "avatar_url");
        String userStatus = getCurStr(cursor, "status");
        String tagList = getCurStr(cursor, "tags");
        String speciality = getCurStr(cursor, "speciality");
        String callerId = getCurStr(cursor, "sync_time");
        int online = getCurInt(cursor, "online");
        int inCall = getCurInt(cursor, "in_call");
        boolean isUserOnline = online > 0;
        boolean isInCall = inCall > 0;
        user = new IMUser("" + user_id, userName, email, phone, avtar_url);
        user.setUserStatus(userStatus);
        user.setInCall(isInCall);
        user.setOnline(isUserOnline);
        user.setLogin(userIdNormal);
        user.setSpeciality(speciality);
        user.setTag(tagList);
        user.setJid(userJId);

        try {
            user.setLastSyncTime(Long.parseLong(callerId));
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            user.setLastRequestAt(Long.parseLong(createdAt));
            user.setUpdatedAt(Long.parseLong(updatedAt));
            user.setLastActivityAt(user.getLastRequestAt());
        } catch (Exception e) {
            Logger.logException(e);
        }
        return user;
    }

    /**
     * getColumnIndex gives -1 for a column missing from the cursor, so callers must query with a
     * projection that includes the column.
     */
    private static int getCurInt(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    private static String getCurStr(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    /**
     * The text is bound as the LIKE pattern unchanged, so callers supply any wildcards themselves,
     * for example "%ann%".
     */
    public static List<IMUser> getUserByName(Context context, String substring) {
        String where = "full_name LIKE ?";
        return getUserList(context, where, new String[]{substring}, null);
    }

    /**
     * Returns null when the context is null. It returns an empty list when nothing matches or the
     * query throws. Rows are read from the first to the last in cursor order.
     */
    private static List<IMUser> getUserList(Context context, String selection, String[] selectionArgs, String sortBy) {
        if (isValidContext(context))
            return null;

        Cursor cursor = null;
        List<IMUser> imUsers = new LinkedList<>();
        try {
            cursor = context.getContentResolver().query(UserTable.CONTENT_URI, null, selection, selectionArgs, sortBy);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    updateUserList(imUsers, cursor);
                } while (cursor.moveToNext());
            }
            closeCursor(cursor);

        } catch (Exception e) {
            Logger.logException(e);
        }
        return imUsers;
    }

    private static boolean isValidContext(Context context) {
        return context == null;
    }

    /**
     * Only scheduling runs under the class lock. The update itself runs later on a new
     * NonUiThread, which must be started and have its handler prepared before the task is posted.
     * The task sets online to 0 for every other user whose sync_time is older than one minute: at
     * now = 1,000,000 ms the cutoff is 940,000. It then resets the timer.
     */
    public static synchronized void updateInActiveUsers(final Context context) {
        NonUiThread nonUiThread = new NonUiThread("updateInActiveUsers");
        Runnable runnable = () -> {
            try {
                ContentValues values = new ContentValues();
                String oneMinuteAgo = "sync_time<'" + (System.currentTimeMillis() - 1 * 60 * 1000) + "' AND online=1 AND user_id !='" + IMUtil.getIMUserId() + "'";

                values.put("online", 0);
                context.getContentResolver().update(UserTable.CONTENT_URI, values, oneMinuteAgo, null);
                values.clear();
                // Copying the static into a local means a concurrent setTimerListener(null) cannot
                // clear it between the null check and the call.
                DbUpdateTimerListener timerListener = mTimerListener;
                if (timerListener != null) {
                    timerListener.resetTimer();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        };
        nonUiThread.start();
        nonUiThread.prepareHandler();
        nonUiThread.postTask(runnable);

    }

    /**
     * Callback that updateInActiveUsers invokes after each offline sweep, unless that sweep throws
     * first.
     */
    public interface DbUpdateTimerListener {
        void resetTimer();
    }
}
