/*
 * Serializable triage history entry read from JSON. It adds a triage label, encounter type and
 * cancellation fields to the comment fields, and getCancelReason merges the two cancellation
 * strings for display.
 */
package fragments.Calendar.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.TextUtils;

public class TriageHistory implements Serializable {
    @SerializedName("exam_room")
    public String examRoom;

    @SerializedName("created_by_name")
    public String createdByName;

    @SerializedName("status_time")
    public String statusTime;

    public String status;
    public String created;
    public String comment;

    @SerializedName("triage_label")
    public String triageLabel;

    @SerializedName("encounter_type")
    public String encounterType;

    @SerializedName("encounter_type_title")
    public String encounterTypeTitle;

    @SerializedName("cancelled_reason")
    public String cancelReason;

    @SerializedName("cancelled_reason_text")
    public String cancelReasonText;

    /**
     * When both texts are present they are joined by an HTML line break, so "Sick" and "Fever"
     * give "Sick<br>Fever". When only one is present it is returned alone, and with neither the
     * result is "".
     */
    public String getCancelReason() {
        if (TextUtils.isTextValid(cancelReason)) {
            return TextUtils.isTextValid(cancelReasonText) ? cancelReason + "<br>" + cancelReasonText : cancelReason;
        } else if (TextUtils.isTextValid(cancelReasonText)) {
            return cancelReasonText;
        }
        return "";
    }
}
