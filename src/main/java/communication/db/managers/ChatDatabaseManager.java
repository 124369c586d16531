/*
 * Static helpers around chat dialogs. In the shown code they return empty ContentValues, choose
 * between an empty and an existing last-message string, and test an occupant list against the
 * current IM user id.
 */
package communication.db.managers;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import communication.models.ChatDialog;
import communication.util.IMUtil;

import java.util.Collection;

import util.utilities.listAdapterUtil.ListUtil;

/**
 * holds database related operations
 */
public class ChatDatabaseManager {


    public static void saveChatMessages(final Context context, final ChatDialog chatDialog) {

    }

    private static ContentValues getContentValuesForUpdateDialogTable(Context context) {
        ContentValues initialValue = new ContentValues();
        return initialValue;
    }

    /**
     * Returns "" only when the old text is empty and the date is non-zero. Otherwise the old value
     * is returned unchanged, including an empty or null one when the date is 0.
     */
    private static String getLastMessage(Context context, String oldLastMessage, long messageDate) {
        if (TextUtils.isEmpty(oldLastMessage) && messageDate != 0) {

            return "";
        } else {
            return oldLastMessage;
        }
    }

    private static ContentValues getContentValuesForCreateDialogTable() {
        ContentValues initialValue = new ContentValues();

        return initialValue;
    }

    /**
     * True only for a non-empty list holding at least two ids, one of which is the current IM user
     * id. For example, {5, 9} with user 9 gives true, and {9} gives false.
     */
    private static boolean isMessageCurrentUserOnly(ChatDialog chatDialog, Collection<Integer> occupantsIds) {
        return ListUtil.isValidList(occupantsIds) && occupantsIds.size() > 1 && occupantsIds.contains(IMUtil.getIMUserId());
    }
}
