/*
 * Plain data holder for one scheduled reminder as parsed from JSON, with snake_case keys mapped to
 * fields through SerializedName. Every value, including flags and times such as is_sent and
 * datetime, is kept as a string without parsing.
 */
package fragments.Fax.models;

import com.google.gson.annotations.SerializedName;

public class ScheduledReminder {

    @SerializedName("parent_id")
    public String parentId;
    @SerializedName("entity_id")
    public String entityId;
    public String datetime;
    @SerializedName("entity_type")
    public String entityType;
    @SerializedName("readable_time")
    public String readableTime;
    public String text;
    @SerializedName("is_sent")
    public String isSent;
    @SerializedName("reminder_settings")
    public String reminderSettings;
    public String created;
    @SerializedName("schedule_type")
    public String scheduleType;
    @SerializedName("notification_time")
    public String notificationTime;
    @SerializedName("receiver_id")
    public String receiverId;
    @SerializedName("receiver_type")
    public String receiverType;
    @SerializedName("created_by")
    public String createdBy;
    public String id;
    @SerializedName("extra_data")
    public String extraData;
    /**
     * Unannotated fields such as this one bind to the JSON key with the same spelling.
     */
    public String recurrance;
}
