/*
 * Serializable organization record, filled by Gson and passed between screens in Bundles. clone
 * and toString are its only behavior.
 */
package fragments.Hospice.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.TextUtils;

public class Organization implements Serializable,Cloneable {
    /**
     * These fields have no annotation, so Gson matches them to JSON keys spelled exactly as the
     * field names, for example practice_id.
     */
    public String id, practice_id, name, address1, address2, state, city, zip, phone, fax, services, type, active, remarks;
    public String comments;
    @SerializedName("start_date")
    public String startDate;
    @SerializedName("end_date")
    public String endDate;
    @SerializedName("discharged_from_title")
    public String dischargedFromTitle;
    @SerializedName("discharged_from_name")
    public String dischargedFromName;
    @SerializedName("discharged_to_title")
    public String dischargedToTitle;
    @SerializedName("discharged_to_name")
    public String dischargedToName;
    @SerializedName("complete_address")
    public String completeAddress;
    @SerializedName("inactive_reason")
    public String inActiveReason;
    @SerializedName("created_by_user")
    public String createdByUser;
    @SerializedName("updated_by_name")
    public String updatedByName;
    public String updated;
    @SerializedName("updated_by_user")
    public String updatedByUser;
    @SerializedName("comments_history")
    public ArrayList<OrgComment> commentsHistory;
    @SerializedName("inactive_datetime")
    public String inactiveDatetime;

    /**
     * Object.clone makes a shallow copy. The clone shares the same commentsHistory list with the
     * original, so adding to or removing from that list on one changes the other. The String
     * fields are immutable, so they are unaffected.
     */
    @Override
    public Organization clone() {
        try {
            return (Organization) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Text form is only the name, passed through TextUtils.getValidText.
     */
    @Override
    public String toString() {
        return TextUtils.getValidText(name);
    }
}
