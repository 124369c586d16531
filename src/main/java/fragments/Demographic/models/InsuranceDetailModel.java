/*
 * Holds the shared copy of one insurance record returned by the service, with the subscriber's
 * name, address, employer and phones nested inside it. getInstance lazily builds an instance with
 * an empty Response. setList installs a parsed object and marks it loaded, and onClearData marks
 * the current one not loaded before dropping it. Unlike the list models, this class provides no
 * validity check, so readers must test response.data themselves.
 */
package fragments.Demographic.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class InsuranceDetailModel implements Serializable, ClearAllModelsListener {

    private static final long serialVersionUID = 1L;

    /**
     * Non-null on a built instance, but its data stays null until a parsed object is installed.
     */
    public Response response;

    public boolean isServiceDataLoaded;

    private static InsuranceDetailModel _obj = null;

    private InsuranceDetailModel() {
        response = new Response();
    }

    public static InsuranceDetailModel getInstance() {
        if (_obj == null)
            _obj = new InsuranceDetailModel();
        return _obj;
    }

    /**
     * Replaces the shared instance; references to the previous instance keep the old record.
     */
    public void setList(InsuranceDetailModel obj) {
        _obj = obj;
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // Done before the null assignment, so an object still held elsewhere reads as not loaded.
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public class Response {

        @SerializedName("msg")
        public String message;
        @SerializedName("code")
        public String code;
        /**
         * A single record rather than a list, unlike the address and plan responses.
         */
        @SerializedName("data")
        public InsuranceDetail data;

    }


    public class InsuranceDetail {

        public String id;
        public String pid;
        public String type;
        public String provider;
        @SerializedName("policy_number")
        public String policyNumber;
        @SerializedName("group_number")
        public String groupNumber;
        @SerializedName("group_name")
        public String groupName;
        @SerializedName("plan_name")
        public String planName;
        /**
         * Kept as text, like copay, priority and isDefault, so whatever the service sends is
         * stored without conversion and callers compare strings.
         */
        public String active;
        @SerializedName("address_id")
        public String addressId;
        public String copay;
        @SerializedName("copay_amount")
        public String copayAmount;
        public String date;
        @SerializedName("expiry_date")
        public String expiryDate;
        /**
         * The subscriber name keys map to spelled-out field names: lname goes to
         * subscriberLastName, mname to subscriberMiddleName and fname to subscriberFirstName.
         */
        @SerializedName("subscriber_lname")
        public String subscriberLastName;
        @SerializedName("subscriber_mname")
        public String subscriberMiddleName;
        @SerializedName("subscriber_fname")
        public String subscriberFirstName;
        @SerializedName("front_image")
        public String frontImage;
        @SerializedName("back_image")
        public String backImage;
        public String priority;
        @SerializedName("policy_type")
        public String policyType;

        @SerializedName("file_sign_date")
        public String fileSignDate;

        @SerializedName("accept_assignment")
        public String acceptAssignment;

        /**
         * The JSON key keeps its capitalized DOB, so the annotation must match that spelling
         * exactly.
         */
        @SerializedName("subscriber_DOB")
        public String subscriberDOB;
        @SerializedName("subscriber_employer")
        public String subscriberEmployer;
        @SerializedName("subscriber_employer_city")
        public String subscriberEmployerCity;
        @SerializedName("subscriber_employer_country")
        public String subscriberEmployerCountry;
        @SerializedName("subscriber_employer_postal_code")
        public String subscriberEmployerPostalCode;
        @SerializedName("subscriber_employer_state")
        public String subscriberEmployerState;
        @SerializedName("subscriber_employer_street")
        public String subscriberEmployerStreet;
        @SerializedName("subscriber_employer_street2")
        public String subscriberEmployerStreet2;
        @SerializedName("subscriber_city")
        public String subscriberCity;
        @SerializedName("subscriber_country")
        public String subscriberCountry;
        @SerializedName("subscriber_gender")
        public String subscriberGender;
        @SerializedName("subscriber_ss")
        public String subscriberSS;
        @SerializedName("subscriber_phone_type")
        public String subscriberPhoneType;
        /**
         * A nested JSON object read into SubscriberPhone rather than a string; subscriberPhoneType
         * is a separate text field.
         */
        @SerializedName("subscriber_phone")
        public SubscriberPhone subscriberPhone;
        @SerializedName("subscriber_policy_number")
        public String subscriberPolicyNumber;
        @SerializedName("subscriber_postal_code")
        public String subscriberPostalCode;
        @SerializedName("subscriber_relationship")
        public String subscriberRelationship;
        @SerializedName("subscriber_state")
        public String subscriberState;
        @SerializedName("subscriber_street")
        public String subscriberStreet;
        @SerializedName("subscriber_street2")
        public String subscriberStreet2;
        @SerializedName("subscriber_sex")
        public String subscriberSex;
        @SerializedName("subscriber_title")
        public String subscriberTitle;
        @SerializedName("is_default")
        public String isDefault;
        @SerializedName("insurance_type_code")
        public String insuranceTypeCode;

    }

    /**
     * Holds three phone numbers as text, filled from keys named exactly home, work and mobile.
     */
    public class SubscriberPhone{
        public String home;
        public String work;
        public String mobile;
    }

}
