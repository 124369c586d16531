/*
 * Holds one patient's demographics as returned by the server: the patient record, an address
 * string, a constants object and care provider assignments. getInstance creates the instance
 * lazily, and setList installs a parsed response and marks it loaded through isServiceDataLoaded.
 * onClearData drops the instance so a new one starts unloaded. The outer class and its Response,
 * Data, Demographics and Patient classes are Serializable.
 */
package models;

import activities.BaseActivity;

import com.androidquery.util.Constants;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class NewDemographicsModel implements ClearAllModelsListener,
        Serializable {

    private static NewDemographicsModel _instance;
    public Response response = new Response();
    /**
     * False on a fresh instance; only setList turns it on, so it tells server-filled data apart
     * from an empty default.
     */
    public boolean isServiceDataLoaded;

    public static NewDemographicsModel getInstance() {
        if (null == _instance) {
            _instance = new NewDemographicsModel();
        }
        return _instance;
    }

    private NewDemographicsModel() {
        BaseActivity.addClearDataListener(this);
    }

    public void setList(NewDemographicsModel _obj) {
        _instance = _obj;
        // The flag is set on the object just installed, not on the previous instance.
        _instance.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    public class Response implements Serializable {
        public String code;

        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public class Data implements Serializable {
        public Demographics demographics;
    }

    public class Demographics implements Serializable {
        public Patient patient;
        public String address;
        /**
         * Typed by the imported com.androidquery.util.Constants, not by a class of this package.
         */
        public Constants constants;
        /**
         * The JSON key CareProvider fills careProvider.
         */
        @SerializedName("CareProvider")
        public CareProvider careProvider;
    }

    /**
     * This nested Patient shadows models.Patient inside this class; with no SerializedName, each
     * field takes its JSON key from its own name under Gson's default naming, so capitalized and
     * snake_case fields each match keys spelled the same way.
     */
    public class Patient implements Serializable {
        public String Age;
        /**
         * DOB and DateOfBirth are separate fields, each filled only by its own key.
         */
        public String Prefix, FirstName, DOB, MiddleName,
                LastName, DateOfBirth;
        /**
         * PascalCase fields such as FirstName sit beside lower-case ones such as fname; both sets
         * are kept, and either set may be empty depending on which keys the server sends.
         */
        public String Address1, Gender, ZipCode, PatientId, PharmacyId, NonDoseSpotMedicalRecordNumber, PhoneAdditional2Ext, PhoneAdditional2, PhoneAdditional1, PrimaryPhoneExt, PrimaryPhone;
        public String id;
        public String title;
        public String fname; // First Name
        public String mname; // Middle Name if any
        public String lname; // Last Name
        public String pubpid;
        public String pid;
        public String street;
        public String state;
        public String city;
        public String country_code;
        public String postal_code;
        public String phone_contact;
        public String phone_home;
        public String phone_biz;
        public String status;
        public String marital_status;
        public String sex; // Gender
        public String email;
        /**
         * The hipaa flags are strings, so readers compare text rather than booleans.
         */
        public String hipaa_allowemail;
        public String hipaa_allowsms;
        public String hipaa_voice;
        public String providerID;

        public String dosespot_id;
        public String referrerID;
        public String race;
        public String allow_patient_portal;
        public String file;
        public String mimeType;

        /**
         * Status and date fields are all strings; no parsing happens in this model.
         */
        public String cdm_status;
        public String ccm_status;
        public String ccm_updated_at;
        public String type;
        public String vfc;
        public String default_location;
        public String date;
        public String soap_import_status;
        public String primary_doctor;
        public String squad;
        public String notes;
        public String email_direct;
        public String referral_source;

        public String primary_nurse;
        public String enable_inpatient;
        public String disable_inpatient_reason;
        public String deceased_date;
        public String deceased_reason;
        public String occupation;
        public String guardiansname;
        public String uuid;
        public String mrn;
        public String user_id;
        public String drivers_license;
        public String referring_id;
        public String rendering_id;
        public String ref_providerID;
        public String contact_relationship;
        public String referrer; // Referrer name
        public String ethnicity; // Ethnicity
        public String regdate;
        public String updated_at;
        public String financial_review;

        public String allow_imm_reg_use;
        public String allow_imm_info_share;
        public String allow_health_info_ex;
        public String completed_ad;
        public String ad_reviewed;
        public String language;
        public String created_at;
        public String is_billable;

        public String monthly_income;
        public String sexual_orientation;
        public String gender_identity;
        public String ethnoracial;

        public String interpretter;
        public String migrantseasonal;
        public String financial;
        public String family_size;
        public String pricelevel;
        public String hipaa_mail;
        public String hipaa_notice;
        public String hipaa_message;
        public String contrastart;
        public String self_pay;
        public String fitness;
        public String ss;
        public String suffix;
        public String mothersname;
        public String mother_lname;
        public String genericname2;
        public String homeless;
        public String genericname1;
        public String genericval2;
        public String genericval1;
        /**
         * Each phone number has a separate extension field ending in _ext.
         */
        public String phone_cell;
        public String phone_home_ext;
        public String phone_contact_ext;
        public String phone_biz_ext;
        public String chart_number;
    }

    /**
     * Holds a single home value; Contacts is not Serializable.
     */
    public class Contacts {
        public String home;
    }

    /**
     * Each care role appears twice, as a value field and as a matching _name field.
     */
    public class CareProvider {
        public String referring_care;
        public String rendering_care;
        public String primary_care;
        public String referring_care_name;
        public String rendering_care_name;
        public String primary_care_name;
    }
}
