/*
 * Represents one snooze period as the server sends it, with Gson annotations mapping the
 * snake_case JSON keys to these fields. It provides a copy constructor, equality that compares
 * every field, and a clone that goes through the copy constructor. It implements Serializable, so
 * it can be written by Java serialization.
 */
package fragments.Settings.SnoozeNotification.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.TextUtils;

public class SnoozeData implements Serializable {
    public boolean active;
    public String id;
    public String created;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("from_date")
    public String fromDate;

    @SerializedName("end_date")
    public String endDate;

    @SerializedName("from_time")
    public String fromTime;

    @SerializedName("to_time")
    public String toTime;

    /**
     * Given a null source, every field keeps its default: null strings and active false. Each
     * string field is passed through TextUtils.getValidText, so the copy may differ from the
     * source where that call normalises a value.
     */
    public SnoozeData(SnoozeData obj) {
        if (obj == null)
            return;

        id = TextUtils.getValidText(obj.id);
        created = TextUtils.getValidText(obj.created);
        userId = TextUtils.getValidText(obj.userId);
        fromDate = TextUtils.getValidText(obj.fromDate);
        endDate = TextUtils.getValidText(obj.endDate);
        fromTime = TextUtils.getValidText(obj.fromTime);
        toTime = TextUtils.getValidText(obj.toTime);
        active = obj.active;
    }

    /**
     * The class must match exactly, so instances of a subclass never equal a SnoozeData. Two
     * entries are equal only when all seven strings and the active flag match.
     */
    @Override
    public boolean equals(Object object) {
        boolean equals = false;
        if (object != null && object.getClass() == getClass()) {
            SnoozeData objScr = (SnoozeData) object;
            if (
                    TextUtils.areTwoStringEqual(id, objScr.id)
                            && TextUtils.areTwoStringEqual(created, objScr.created)
                            && TextUtils.areTwoStringEqual(userId, objScr.userId)
                            && TextUtils.areTwoStringEqual(fromDate, objScr.fromDate)
                            && TextUtils.areTwoStringEqual(endDate, objScr.endDate)
                            && TextUtils.areTwoStringEqual(fromTime, objScr.fromTime)
                            && TextUtils.areTwoStringEqual(toTime, objScr.toTime)
                            && active == objScr.active
            ) {
                equals = true;
            }
        }

        return equals;
    }

    /**
     * Copies through the constructor instead of Object.clone, so the declared
     * CloneNotSupportedException is never thrown here.
     */
    @Override
    public SnoozeData clone() throws CloneNotSupportedException {
        return new SnoozeData(this);
    }
}
