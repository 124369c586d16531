/*
 * Holds the one shared copy of the patient demographics response parsed from the service JSON,
 * with nested classes that mirror the JSON layout down to the patient record. getInstance lazily
 * builds an empty instance, and the constructor gives it an empty Response and registers it with
 * BaseActivity so that a global clear reaches it. A parsed object handed to setList becomes the
 * shared instance and is marked loaded. onClearData drops the shared reference so the next
 * getInstance starts empty again. Readers should call isDataValid before walking
 * response.data.demographics.patient, since any level of that chain may be null.
 */
package fragments.Demographic.models;

import activities.BaseActivity;

import com.androidquery.util.Constants;
import com.google.gson.annotations.SerializedName;

import fragments.Request.AmendmentRequest;

import java.io.Serializable;

import listener.ClearAllModelsListener;

/**
 * This is the demographics response model received from the service
 *
 */
public class DemographicModel implements ClearAllModelsListener, Serializable {

    /**
     * Shared instance; it is null until the first getInstance or setList, and null again after
     * onClearData.
     */
    private static DemographicModel _obj = null;

    /**
     * The constructor sets this to an empty Response, so on a built instance response itself is
     * not null, but its data stays null until a parsed model replaces the instance.
     */
    public Response response;

    /**
     * False on a freshly built instance; only setList sets it to true, on the object it installs.
     */
    public boolean isServiceDataLoaded;

    private DemographicModel() {
        response = new Response();
        // Registers the instance being built; an object passed to setList is not constructed here,
        // so this step does not register it.
        BaseActivity.addClearDataListener(this);
    }

    public static DemographicModel getInstance() {
        if (_obj == null)
            _obj = new DemographicModel();
        return _obj;
    }

    /**
     * Replaces the shared instance with obj instead of copying into this one, so callers must read
     * through getInstance afterwards; a reference held from before keeps the old data.
     */
    public void setList(DemographicModel obj) {
        _obj = obj;
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // Only clears the static reference; the next getInstance builds a new instance that is
        // empty and not loaded.
        _obj = null;
        return true;
    }

    public boolean isDataValid () {
        // Reads through getInstance rather than this, so the answer is about the current shared
        // instance; each link is null-checked in order, so response.data.demographics.patient can
        // be read when this returns true.
        return getInstance().response.data != null && getInstance().response.data.demographics != null && getInstance().response.data.demographics.patient != null;
    }

    /**
     * This class is wrapper of the response from server
     *
     */
    public class Response implements Serializable {

        @SerializedName("msg")
        public String message;
        public String code;
        public Data data;

    }

    /**
     * This class holds the demographics of the response
     */
    public class Data implements Serializable {

        public Demographics demographics;
    }

    /**
     * This class contains all demographic properties
     */
    public class Demographics implements Serializable {

        public Patient patient;

        public Address address;

        public Constants constants;

        @SerializedName("amendment_request")
        public AmendmentRequest amendmentRequest;
    }

    /**
     * This is the patient object that contain all relevant information
     */
    public static class Patient implements Serializable {

        public String id;
        public String user_id;
        public String uuid;
        public String type;
        public String state;
        public String fname;
        public String title;
        public String pid;
        public String sex;
        /**
         * Gson fills annotated fields from the named JSON key and the rest from keys equal to the
         * field name, so for example "mothersname" lands in mothersName.
         */
        @SerializedName("mothersname")
        public String mothersName;
        @SerializedName("mother_lname")
        public String motherLname;
        @SerializedName("full_name")
        public String fullName;

        @SerializedName("mname")
        public String mName;

        @SerializedName("sex_assigned_at_birth")
        public String sexAssignedAtBirth;
        @SerializedName("full_ssn")
        public String fullSSN;
        @SerializedName("default_location")
        public String defaultLocation;
        @SerializedName("deliver_statement_to")
        public String deliverStatementTo;
        public String file;
        @SerializedName("chart_number")
        public String chartNumber;
        public String street;
        public String city;

        /**
         * The JSON key "postal_code" is stored as zipCode, and the key "ss" further down is stored
         * as ssn.
         */
        @SerializedName("postal_code")
        public String zipCode;

        public String email;
        public String mrn;
        public String notes;
        public String fitness;

        @SerializedName("phone_biz")
        public String phoneBiz;

        @SerializedName("phone_biz_ext")
        public String phone_biz_ext;

        public String fax;
        @SerializedName("phone_home")
        public String phoneHome;

        /**
         * With no annotation this is filled only from a JSON key spelled exactly "Gender", capital
         * G included; the "Address1", "Age" and "DOB" keys below are capitalized in the same way.
         */
        public String Gender;
        public String status;
        /**
         * Booleans such as this one and isActive stay false when the key is absent.
         */
        @SerializedName("discontinue_statement")
        public boolean discontinueStatement;
        @SerializedName("discontinue_statement_reason")
        public String discontinueStatementReason;
        @SerializedName("is_active")
        public boolean isActive;

        @SerializedName("Address1")
        public String address1;

        @SerializedName("Age")
        public String age;

        @SerializedName("phone_cell")
        public String phoneCell;

        public String date;

        @SerializedName("DOB")
        public String dob;

        public String language;

        @SerializedName("marital_status_title")
        public String maritalStatusTitle;
        public String nickname;

        @SerializedName("residential_status_title")
        public String residentialStatusTitle;

        @SerializedName("occupation_title")
        public String occupationTitle;

        @SerializedName("sexual_orientation_title")
        public String sexualOrientationTitle;
        @SerializedName("gender_identity_title")
        public String genderIdentityTitle;
        @SerializedName("lname")
        public String lName;

        @SerializedName("driving_license_back_image")
        public String dLicenseBackImage;

        @SerializedName("driving_license_front_image")
        public String dLicenseFrontImage;
        
        public String suffix;
        @SerializedName("race_title")
        public String raceTitle;
        @SerializedName("education_title")
        public String educationTitle;
        @SerializedName("language_title")
        public String languageTitle;
        @SerializedName("ss")
        public String ssn;
        @SerializedName("ethnicity_title")
        public String ethnicityTitle;

    }

    private static class Address {

    }

    public static class Contacts {

        public String home;
    }


}
