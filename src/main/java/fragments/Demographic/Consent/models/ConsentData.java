/*
 * Holds one consent record as parsed from JSON, with SerializedName mapping server keys onto
 * differently named fields. It is Serializable, so a whole record can be written with Java
 * serialization.
 */
package fragments.Demographic.Consent.models;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.EnrollmentWizard.models.AddConsentModel;

import java.io.Serializable;

public class ConsentData implements Serializable {
    public String id;
    public String type;
    public String category;
    public String description;
    @SerializedName("econsent_state")
    public String eConsentState;
    public String encounter;
    public String status;
    public String pid;
    @SerializedName("end_date")
    public String endDate;
    @SerializedName("start_date")
    public String startDate;
    public String created;
    @SerializedName("category_id")
    public String categoryId;
    @SerializedName("list_id")
    public String listId;
    @SerializedName("is_deleted")
    public boolean isDeleted;
    @SerializedName("category_slug")
    public String categorySlug;
    /**
     * Has no JSON key; ConsentModel.getDataByType fills it with "active", "Pending" or "expired",
     * according to the list the record came from.
     */
    public String consentType;
    public String speciality;
    @SerializedName("created_by")
    public String createdBy;
    @SerializedName("taken_by_user_id")
    public String obtainById;
    @SerializedName("taken_by_name")
    public String takenByName;
    /**
     * The key "taken_from" lands in givenBy and "username" lands in obtainByName, so these field
     * names do not follow their keys.
     */
    @SerializedName("taken_from")
    public String givenBy;
    @SerializedName("username")
    public String obtainByName;
    @SerializedName("category_type")
    public String categoryType;
    @SerializedName("acp_time")
    public String acpTime;
    @SerializedName("file_uuid")
    public String fileUuid;
    @SerializedName("file_type")
    public String fileType;


    @SerializedName("support_contact_name")
    public String contactName;
    @SerializedName("support_contact_type")
    public String contactType;
    @SerializedName("support_contact_relationship")
    public String contactRelationship;
    /**
     * Parsed into the nested custodian type of AddConsentModel, not into CustodianInfo.
     */
    @SerializedName("custodian_info")
    public AddConsentModel.ConsentCustodian custodian;
}
