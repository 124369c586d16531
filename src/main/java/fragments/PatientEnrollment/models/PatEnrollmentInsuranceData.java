/*
 * Carries one insurance policy for enrollment: plan and provider, policy and group numbers, copay,
 * card image references and subscriber and employer details, mapped from JSON keys through Gson
 * annotations. Identity rests only on tempId, which is the construction time in milliseconds as a
 * string, so equals and hashCode ignore every other field. The string form of a record is its plan
 * name.
 */
package fragments.PatientEnrollment.models;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import fragments.Demographic.models.insurances.InsUtilModel;

import java.io.Serializable;

import util.utilities.TextUtils;

public class PatEnrollmentInsuranceData implements Serializable {

    @SerializedName("plan_name")
    public String planName;

    @SerializedName("type_title")
    public String typeTitle;
    @SerializedName("type_title")
    public String priorityTitle;
    /**
     * Start as empty strings rather than null.
     */
    public String frontUuid = "";
    public String backUuid = "";
    public String addressTitle;

    /**
     * Has no serialization annotation; set by the code that builds or edits the record.
     */
    public boolean isNew;

    @SerializedName("id")
    public String id;

    @SerializedName("pid")
    public String pid;

    @SerializedName("type_ordinal")
    public String typeOrdinal;

    @SerializedName("provider_name")
    public String providerName;

    @SerializedName("insurance_type_code")
    public String insuranceTypeCode;

    @SerializedName("date")
    public String date;

    @SerializedName("policy_type")
    public String policyType;

    @SerializedName("is_default")
    public boolean isDefault;

    @SerializedName("active")
    public boolean active;

    @SerializedName("type")
    public String type;

    @SerializedName("type")
    public String priority;

    @SerializedName("provider")
    public String provider;

    @SerializedName("group_number")
    public String groupNumber;

    @SerializedName("policy_number")
    public String policyNumber;

    @SerializedName("copay")
    public String copay;
    @SerializedName("copay_amount")
    public String copayAmount;

    @SerializedName("accept_assignment")
    public String acceptAssignment;
    @SerializedName("subscriber_fname")
    public String subscriberFname;
    @SerializedName("subscriber_lname")
    public String subscriberLname;
    @SerializedName("subscriber_DOB")
    public String subscriberDOB;
    @SerializedName("subscriber_street")
    public String subscriberStreet;
    @SerializedName("subscriber_city")
    public String subscriberCity;
    @SerializedName("subscriber_postal_code")
    public String subscriberPostalCode;
    @SerializedName("subscriber_state")
    public String subscriberState;
    @SerializedName("subscriber_country")
    public String subscriberCountry;
    @SerializedName("subscriber_ss")
    public String subscriberSs;
    @SerializedName("subscriber_employer")
    public String subscriberEmployer;

    @SerializedName("subscriber_employer_street")
    public String subscriberEmployerStreet;

    @SerializedName("subscriber_employer_street2")
    public String subscriberEmployerStreet2;

    @SerializedName("subscriber_employer_city")
    public String subscriberEmployerCity;

    @SerializedName("subscriber_employer_postal_code")
    public String subscriberEmployerPostalCode;

    @SerializedName("subscriber_employer_state")
    public String subscriberEmployerState;


    @SerializedName("subscriber_employer_country")
    public String subscriberEmployerCountry;

    @SerializedName("subscriber_policy_number")
    public String subscriberPolicyNumber;
    @SerializedName("subscriber_title")
    public String subscriberTitle;

    @SerializedName("subscriber_sex")
    public String subscriberSex;

    @SerializedName("subscriber_gender")
    public String subscriberGender;

    @SerializedName("subscriber_email")
    public String subscriberEmail;
    @SerializedName("subscriber_relationship")
    public String subscriberRelationship;
    @SerializedName("subscriber_relationship_title")
    public String subscriberRelationshipTitle;
    @SerializedName("subscriber_phone_type")
    public String subscriberPhoneType;

    /**
     * Holds the selected gender as an InsUtilModel.Data object, next to the plain subscriberSex
     * and subscriberGender strings.
     */
    public InsUtilModel.Data subcriberSelectedGender;

    public String subscriberPhoneWorkExt;
    public String subscriberPhoneWork;
    public String subscriberPhoneHome;
    public String subscriberPhoneMob;

    @SerializedName("group_name")
    public String groupName;

    @SerializedName("file_sign_date")
    public String fileSignDate;

    @SerializedName("address_id")
    public String addressId;

    @SerializedName("expiry_date")
    public String expiryDate;

    @SerializedName("plan_type")
    public String planType;

    @SerializedName("front_image")
    public String frontImage;

    @SerializedName("back_image")
    public String backImage;

    @SerializedName("plan_type_name")
    public String planTypeName;

    @SerializedName("msp_type")
    public String mspType;
    public String tempId;

    public PatEnrollmentInsuranceData() {
        // For example, a record built at millisecond 12345 gets tempId "12345". This value is the
        // key that equals, hashCode and the list model's add, delete and duplicate checks use.
        this.tempId = System.currentTimeMillis() + "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PatEnrollmentInsuranceData that = (PatEnrollmentInsuranceData) o;
        // Only tempId is compared, so an edited copy with the same tempId equals the original even
        // if every other field differs.
        return TextUtils.areTwoStringEqual(tempId, that.tempId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(tempId);
    }

    @Override
    public String toString() {
        // Returns planName, which may be null.
        return planName;
    }
}
