/*
 * Gson-mapped consent record. It holds dates, the attached file UUID and type, the category, who
 * gave and who obtained consent, the status, the support contact, and custodian details with phone
 * numbers. clone makes a shallow copy, so the copy and the original share the same custodian
 * object.
 */
package fragments.CCM.EnrollmentWizard.models;

import com.google.gson.annotations.SerializedName;

public class AddConsentModel implements Cloneable{
    public String created, pid;
    public String description;
    public String type, encounter, id;
    @SerializedName("start_date")
    public String startDate;
    @SerializedName("end_date")
    public String endDate;
    @SerializedName("acp_time")
    public String acpTime;
    @SerializedName("file_uuid")
    public String fileUuid;
    @SerializedName("file_type")
    public String fileType;
    @SerializedName("category_id")
    public String categoryId;
    @SerializedName("category_slug")
    public String categorySlug;

    //Obtain by variables
    @SerializedName("taken_from")
    public String givenBy;
    @SerializedName("taken_by_name")
    public String takenByName;
    @SerializedName("username")
    public String obtainByName;
    @SerializedName("taken_by_user_id")
    public String obtainById;
    @SerializedName("created_by")
    public String createdBy;

    /**
     * The mapping crosses names: JSON "status" fills statusText, while JSON "list_id" fills
     * status.
     */
    @SerializedName("status")
    public String statusText;
    @SerializedName("list_id")
    public String status;

    //Support Contact
    @SerializedName("support_contact_type")
    public String contactType;
    @SerializedName("support_contact_name")
    public String contactName;
    @SerializedName("support_contact_relationship")
    public String contactRelationship;

    @SerializedName("custodian_info")
    public ConsentCustodian custodian;

    /**
     * These fields have no annotation, so Gson maps them by field name. The implicit no-arg
     * constructor runs the initialisers, so awv stays "0" and enrollType stays empty when the JSON
     * lacks them.
     */
    public String category , speciality;
    public String awv = "0";
    public String enrollType = "";
    @Override
    public AddConsentModel clone() {
        try {
            return (AddConsentModel)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public static class ConsentCustodian {
        @SerializedName("fname")
        public String firstName;
        @SerializedName("mname")
        public String middleName;
        @SerializedName("lname")
        public String lastName;
        public String suffix;
        public String title;
        public CustodianPhone phone;
        public String email;
        @SerializedName("address_line1")
        public String addressLine1;
        @SerializedName("address_line2")
        public String addressLine2;
        public String state;
        public String city;
        public String country;
        public String zipCode;
    }

    public static class CustodianPhone {
        public String work;
        @SerializedName("work_ext")
        public String workExt;
        public String mobile;
        public String fax;
        public String home;

    }

}
