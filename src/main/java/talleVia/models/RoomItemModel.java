/*
 * A room entry mapped from JSON by Gson names, carrying the room's user, visit details and session
 * status.
 */
package talleVia.models;

import com.google.gson.annotations.SerializedName;

import util.utilities.TextUtils;

public class RoomItemModel {
    public String id;
    @SerializedName("practice_id")
    public int practiceId;
    public String status;
    @SerializedName("room_name")
    private String roomName;
    public String created;
    public String updated;
    @SerializedName("user_role")
    public String userRole;
    public RoomUserModel user;
    @SerializedName("show_vezo_consent")
    public String showVezoConsent;
    @SerializedName("vezo_id")
    public String vezoId;
    @SerializedName("visit_key")
    public String visitKey;
    @SerializedName("session_status")
    public String sessionStatus;
    @SerializedName("status_msg")
    public String statusMsg;
    @SerializedName("visit_url")
    public String visitUrl;
    @SerializedName("active")
    public boolean active;
    @SerializedName("user_id")
    public int user_id;
    @SerializedName("garvavo_room_id")
    public int garvavo_room_id;

    /**
     * When TextUtils.isTextValid rejects room_name, the result falls back to vezoId passed through
     * TextUtils.getValidText, so a room with no name shows its vezo id.
     */
    public String getRoomName() {
        return TextUtils.isTextValid(roomName) ? roomName : TextUtils.getValidText(vezoId);
    }
}
