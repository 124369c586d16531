/*
 * Models the body of a push event as a list of users with telemedicine state, plus static lookups
 * that match a user id against the practice id held by AppData.
 */
package pusher;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.AppData;
import util.utilities.DataUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class PusherBody implements Serializable {

    @SerializedName("user_id")
    public String userId;

    @SerializedName("practice_id")
    public String practiceId;

    public String pid;
    @SerializedName("unread_count")
    public String unreadCount;

    public ArrayList<GarvaVoUser> users;

    /**
     * One user entry; Telemedicine_Status maps to garvaVoStatus, while user_id and practice_id
     * keep their JSON names.
     */
    public class GarvaVoUser {
        @SerializedName("to_time")
        public String toTime;
        public String user_id;
        public String practice_id;
        @SerializedName("Telemedicine_Status")
        public boolean garvaVoStatus;
    }

    /**
     * True only when the entry found for userId belongs to the current practice and its user_id
     * equals userId, both ignoring case; null data or an invalid list gives false.
     */
    static boolean isUserIdExist(PusherBody pData, String userId) {

        if (pData != null && ListUtil.isValidList(pData.users)) {
            GarvaVoUser pdFilter = (GarvaVoUser) DataUtil.getObjByKV(pData.users, "user_id", userId);
            if (pdFilter != null && AppData.getInstance().getPracticeId().equalsIgnoreCase(pdFilter.practice_id))
                return TextUtils.getValidText(pdFilter.user_id).equalsIgnoreCase(userId);
        }
        return false;
    }

    /**
     * Uses the same match as isUserIdExist but returns the entry, or null when no entry for the
     * current practice is found.
     */
    public static GarvaVoUser getGarvaVoItem(PusherBody pData, String userId) {
        if (pData != null && ListUtil.isValidList(pData.users)) {
            GarvaVoUser pdFilter = (GarvaVoUser) DataUtil.getObjByKV(pData.users, "user_id", userId);
            if (pdFilter != null && AppData.getInstance().getPracticeId().equalsIgnoreCase(pdFilter.practice_id)) {
                return pdFilter;
            }
        }
        return null;
    }

    static boolean isPracticeExist(PusherBody pData) {
        // Searches users by practice_id only after the current practice id passes
        // TextUtils.isTextValid; any matching entry gives true.
        if (pData != null && ListUtil.isValidList(pData.users) && TextUtils.isTextValid(AppData.getInstance().getPracticeId())) {
            PusherBody.GarvaVoUser pdFilter = (PusherBody.GarvaVoUser) DataUtil.getObjByKV(pData.users, "practice_id", AppData.getInstance().getPracticeId());
            return pdFilter != null;
        }
        return false;

    }
}
