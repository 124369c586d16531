/*
 * Caches the insurance records parsed from a response in one shared instance held in _obj. A
 * parsed holder passed to setList becomes the cached one, is flagged loaded, and then has each
 * record's subscriber_phone value converted into a SubscriberPhone where that value is a JSON
 * object. getInsuranceNameFromID and isDataValid read the cached holder, not the receiver, and
 * onClearData discards it so getInstance starts over with an empty holder. The constructor is not
 * private, so instances can also be built directly, yet only the cached one is consulted by those
 * methods.
 */
package fragments.Demographic.models.insurances;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * model for insurance data fetched from demographic
 */
public class InsuranceModel implements Serializable, ClearAllModelsListener {


    public static final long serialVersionUID = 1L;


    //--------------Cached List Data
    public static InsuranceModel _obj;

    public boolean isServiceDataLoaded;


    public Response response = new Response();


    public static InsuranceModel getInstance() {
        if (_obj == null) {
            _obj = new InsuranceModel();
        }

        return _obj;
    }

    public void setList(InsuranceModel listObj) {
        _obj = listObj;
        listObj.isServiceDataLoaded = true;
        // Runs after the swap because transformPhone reads getInstance(), so it converts the
        // records of the newly cached holder.
        transformPhone();
    }

    // The subscriber phone may arrive as a JSON object; map it onto SubscriberPhone when it does
    private void transformPhone() {
        if (isDataValid()) {
            Gson gson = GsonUtil.getGson();

            for (InsuranceData item : getInstance().response.data) {

                // subPhone is typed as Object, so Gson parses a JSON object into a generic map and
                // serializing it back yields text starting with "{"; for {"mobile":"x"} this
                // becomes a SubscriberPhone whose phSubMob is "x". A plain string serializes with
                // a leading quote and a missing value as "null", so neither is converted and
                // subscriberPhone stays null.
                String sub = gson.toJson(item.subPhone);
                if (TextUtils.isTextValid(sub) && sub.startsWith("{")) {
                    try {
                        item.subscriberPhone = gson.fromJson(sub, SubscriberPhone.class);
                    } catch (Exception ex) {
                        // A failed conversion is only logged; that record keeps a null
                        // subscriberPhone and the loop moves on to the next one.
                        Logger.logException(ex);
                    }
                }
            }
        }
    }

    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    //--------------------------- Here goes the Getter/Setter etc (all link Model class)
    public boolean isDataValid() {
        return ListUtil.isValidArrayList(getInstance().response.data);
    }



    /**
     * Returns the whole record, not a name: the first entry whose id equals the argument ignoring
     * case, so "ABC" matches "abc". Gives null when the id fails TextUtils.isValidValues, the
     * cached list is not valid, or no entry matches.
     */
    public InsuranceModel.InsuranceData getInsuranceNameFromID(String id) {
        InsuranceModel.InsuranceData order = null;

        if (TextUtils.isValidValues(id)) {
            if (isDataValid()) {
                for (InsuranceData item : getInstance().response.data) {
                    if (item.id.equalsIgnoreCase(id)) {
                        order = item;
                        break;
                    }
                }
            }
        }

        return order;

    }

    //--------------------------- Here goes the SubClass with member (all link Model class

    public static class Response {
        public ArrayList<InsuranceData> data;
        public String code;

        @SerializedName("msg")
        public String message;
    }

    public static class InsuranceData implements Serializable {


        @SerializedName("id")
        public String id;

        @SerializedName("pid")
        public String pid;

        @SerializedName("date")
        public String date;

        @SerializedName("policy_type")
        public String policyType;

        @SerializedName("insurance_type_code")
        public String insuranceTypeCode;

        @SerializedName("provider")
        public String provider;

        @SerializedName("provider_name")
        public String providerName;

        @SerializedName("policy_number")
        public String policyNumber;

        @SerializedName("group_number")
        public String groupNumber;

        @SerializedName("group_name")
        public String groupName;

        @SerializedName("plan_name")
        public String planName;

        @SerializedName("plan_type")
        public String planType;

        @SerializedName("plan_type_name")
        public String planTypeName;

        @SerializedName("plan_type_title")
        public String planTypeTitle;

        @SerializedName("deductible")
        public String deductible;

        @SerializedName("deductible_title")
        public String deductibleTitle;

        /**
         * A nested JSON object with "In Network" and "Out of Network" keys, not a plain string;
         * the first key matches InsDeductibleModel.IN_NETWORK.
         */
        @SerializedName("deductible_values")
        public DeductibleValue deductibleValue;


        @SerializedName("deductible_amount")
        public String deductibleAmount;

        @SerializedName("copay")
        public String copay;

        @SerializedName("copay_type_title")
        public String copayTypeTitle;

        @SerializedName("copay_amount")
        public String copayAmount;

        /**
         * Read from JSON booleans; if the key is absent the field keeps Java's default of false.
         */
        @SerializedName("is_default")
        public boolean isDefault;

        @SerializedName("active")
        public boolean active;


        @SerializedName("type")
        public String type;

        @SerializedName("type_title")
        public String typeTitle;

        @SerializedName("type_ordinal")
        public String typeOrdinal;

        @SerializedName("front_image")
        public String frontImage;

        @SerializedName("back_image")
        public String backImage;

        @SerializedName("subscriber_employer")
        public String subscriberEmployer;

        @SerializedName("subscriber_employer_id")
        public String subscriberEmployerId;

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

        @SerializedName("subscriber_relationship")
        public String subscriberRelationship;

        @SerializedName("subscriber_relationship_title")
        public String subscriberRelationshipTitle;

        @SerializedName("subscriber_policy_number")
        public String subscriberPolicyNumber;

        @SerializedName("subscriber_phone_type")
        public String subscriberPhoneType;

        /**
         * Kept as Object so whatever JSON shape arrives is stored; transformPhone turns
         * object-shaped values into subscriberPhone.
         */
        @SerializedName("subscriber_phone")
        public Object subPhone;


        @SerializedName("subscriber_fname")
        public String subscriberFname;

        @SerializedName("subscriber_mname")
        public String subscriberMname;

        @SerializedName("subscriber_lname")
        public String subscriberLname;

        @SerializedName("subscriber_street")
        public String subscriberStreet;

        @SerializedName("subscriber_street2")
        public String subscriberStreet2;

        @SerializedName("subscriber_city")
        public String subscriberCity;

        @SerializedName("subscriber_state")
        public String subscriberState;

        @SerializedName("subscriber_postal_code")
        public String subscriberPostalCode;

        @SerializedName("subscriber_country")
        public String subscriberCountry;

        @SerializedName("subscriber_DOB")
        public String subscriberDOB;

        @SerializedName("subscriber_sex")
        public String subscriberSex;

        @SerializedName("priority")
        public String priority;

        @SerializedName("subscriber_ss")
        public String subscriberSs;

        @SerializedName("accept_assignment")
        public String acceptAssignment;

        @SerializedName("msp_type")
        public String mspType;

        @SerializedName("msp_type_title")
        public String mspTypeTitle;

        @SerializedName("file_sign_date")
        public String fileSignDate;

        @SerializedName("subscriber_gender")
        public String subscriberGender;

        @SerializedName("subscriber_title")
        public String subscriberTitle;


        @SerializedName("expiry_date")
        public String expiryDate;

        @SerializedName("address_id")
        public String addressId;


        /**
         * Has no SerializedName; transformPhone fills it from subPhone during setList, and it
         * stays null when that value was not a JSON object or its conversion failed.
         */
        public SubscriberPhone subscriberPhone;

        @Override
        public String toString() {
            // Returns planName as is, without TextUtils.getValidText, so a record without a plan
            // name yields null.
            return planName;
        }
    }

    /**
     * Target type of transformPhone, mapping the fax, mobile, home and work keys of the
     * subscriber_phone object.
     */
    public static class SubscriberPhone implements Serializable {

        @SerializedName("fax")
        public String phSubFax;

        @SerializedName("mobile")
        public String phSubMob;

        @SerializedName("home")
        public String phSubHome;

        @SerializedName("work")
        public String phSubWork;

    }

    /**
     * Maps JSON keys with capitals and underscores, such as "Primary_Care" and "Emergency_Room",
     * onto Java field names.
     */
    public static class CopayValues implements Serializable {

        @SerializedName("Primary_Care")
        public String PrimaryCare;

        @SerializedName("Specialist")
        public String specialist;

        @SerializedName("Emergency_Room")
        public String emergencyRoom;

        @SerializedName("Urgent_Care")
        public String urgentCare;

        @SerializedName("Other")
        public String other;

        @SerializedName("Procedure")
        public String procedure;
    }

    /**
     * Either key may be absent from the nested object, leaving that field null.
     */
    public static class DeductibleValue {

        @SerializedName("In Network")
        public String inNetwork;

        @SerializedName("Out of Network")
        public String outOfNetwork;
    }

}
