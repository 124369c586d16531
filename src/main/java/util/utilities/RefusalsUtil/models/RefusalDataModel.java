/*
 * Holds one refusal record as Gson reads it, with @SerializedName mapping snake_case JSON keys
 * onto Java fields. Records compare equal by code alone, ignoring case. clone gives a shallow
 * copy. The get methods build display strings that come out empty when the source field is not
 * valid text.
 */
package util.utilities.RefusalsUtil.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.Constants;
import util.utilities.TextUtils;

public class RefusalDataModel implements Serializable, Cloneable {

    public String id;
    public String code;
    public String description;
    public String updated;
    public String created;
    public boolean active;
    public String strength;
    public String type;
    public String pid;
    public int uniqueKey;
    @SerializedName("refusal_reason")
    public String refusalReason;
    @SerializedName("recorded_by")
    public int recordedBy;
    @SerializedName("associated_encounters")
    public String associatedEncounters;
    @SerializedName("created_by")
    public Long createdBy;
    @SerializedName("created_by_name")
    public String createdByName;
    @SerializedName("recorded_by_name")
    public String recordedByName;
    @SerializedName("refusal_reason_snomed")
    public String refusalReasonSnomed;

    public boolean otherEncounterOrder;

    public boolean checked;

    @SerializedName("lab_name")
    public String labName;

    @SerializedName("recorded_date")
    public String recordedDate;

    @SerializedName("updated_by")
    public String updatedBy;

    @SerializedName("is_active")
    public boolean isActive;

    @SerializedName("updated_by_name")
    public String updatedByName;

    @SerializedName("is_overridden")
    public boolean isOverridden;
    @SerializedName("extra_data")
    public Object extraData;
    @SerializedName("no_delete_reason")
    public String noDeleteReason;

    @SerializedName("can_delete")
    public boolean canDelete;

    @SerializedName("is_deleted")
    public boolean isDeleted;

    @SerializedName("practice_id")
    public String practiceId;
    public String encounter;
    /**
     * Marked transient, so Java serialization skips it, and Gson also skips transient fields by
     * default; it keeps row selection state out of saved or sent data.
     */
    public transient boolean isChecked;

    /**
     * When this record's code is null the result is false, even when obj is this same object.
     * Otherwise codes "ABC" and "abc" match whatever else differs.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof RefusalDataModel && code != null) {
            return code.equalsIgnoreCase(((RefusalDataModel) obj).code);
        }
        return false;
    }

    /**
     * Object.clone copies field values, so the copy shares the same String and extraData objects.
     * The catch cannot be reached because the class implements Cloneable.
     */
    @NonNull
    @Override
    public RefusalDataModel clone() {
        try {
            return (RefusalDataModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * For code "X" the result is "X - " followed by TextUtils.getValidText(description). With
     * invalid code the description is ignored and "" is returned.
     */
    public String getTitle() {
        if (TextUtils.isTextValid(code)) {
            return code + " - " + TextUtils.getValidText(description);
        }

        return "";
    }

    public String getReason() {
        if (TextUtils.isTextValid(refusalReason)) {
            return "Reason" + Constants.COLON + " " + refusalReason;
        }

        return "";
    }

    /**
     * The guard tests refusalReason, so the result depends on that field and not only on
     * recordedByName.
     */
    public String getRecordedBy() {
        if (TextUtils.isTextValid(refusalReason)) {
            return "Recorded By" + Constants.COLON + " " + recordedByName;
        }

        return "";
    }
}
