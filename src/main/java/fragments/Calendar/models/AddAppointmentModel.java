/*
 * Holds the fields of an appointment being added or edited as public strings, so it can be written
 * by Gson and passed around as a Serializable. Annotated fields map to snake_case JSON keys, while
 * the rest use their own names as keys. isEdited checks a few of these fields to tell whether
 * anything has been filled in.
 */
package fragments.Calendar.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import models.Provider;

import util.utilities.TextUtils;

public class AddAppointmentModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public String userId;
    /**
     * Transient, so Java serialization and Gson's default settings both skip it; after a round
     * trip it is null, and providerId is the field that gets serialized.
     */
    public transient Provider provider;
    @SerializedName("provider_id")
    public String providerId;
    public String locationId;
    public String status;
    public String id;
    @SerializedName("appointment_type_id")
    public String calenderType;
    @SerializedName("encounter_type")
    public String encounterType;
    public String title;
    @SerializedName("is_recurring")
    public String isRecurring;
    @SerializedName("repeat_until")
    public String repeatUntil;
    @SerializedName("repeat_until_val")
    public String repeatUntilVal;
    @SerializedName("repeat_frequency")
    public String repeatFrequency;
    @SerializedName("repeat_unit")
    public String repeatUnit;
    @SerializedName("week_days")
    public String weekDays;
    public String startDateTime;
    public String date;
    public String time;
    public String duration;
    public String patientId;
    public String comments;
    public String externalUser;
    @SerializedName("notify_user")
    public String notifyUser;
    @SerializedName("visit_type")
    public String visitType;
    @SerializedName("is_deleted")
    public String isDeleted;
    public String conCall;
    @SerializedName("provider_role")
    public String providerRole;
    @SerializedName("role_color")
    public String roleColor;
    public String parentId;
    public String cancelReason;
    public String cancelReasonText;
    public String is_rpm;
    public String encounter;
    public String entity;
    public String entity_id;

    /**
     * True as soon as one of providerRole, startDateTime or isRecurring passes
     * TextUtils.isAnyValidValues, or a Provider object is attached; title, date, comments and the
     * other fields do not count.
     */
    public boolean isEdited() {
        return TextUtils.isAnyValidValues(providerRole, startDateTime, isRecurring) || provider != null;
    }

}
