/*
 * Holds insurance coverage as three slots, primary, secondary and tertiary, in one shared instance
 * that getInstance creates, setList replaces and onClearData drops. Each slot wraps the same
 * InsuranceDatum shape under an InsuranceDatum key, so a policy is read as
 * response.data.primary.insuranceDatum. Every slot and datum starts non-null when constructed
 * directly.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class InsuranceModel implements ClearAllModelsListener {

    private static InsuranceModel _instance;
    public Response response = new Response();

    /**
     * Public, yet each construction still registers a clear-data listener.
     */
    public InsuranceModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static InsuranceModel getInstance() {
        if (_instance == null) {
            _instance = new InsuranceModel();
        }
        return _instance;
    }

    /**
     * Later getInstance calls return the object passed here; passing null makes the next
     * getInstance create a fresh empty model.
     */
    public void setList(InsuranceModel _obj) {
        _instance = _obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;
        public Data data = new Data();
    }

    public class Data {
        /**
         * The three wrappers have identical fields but separate classes, one per JSON slot.
         */
        public Primary primary = new Primary();
        public Secondary secondary = new Secondary();
        public Tertiary tertiary = new Tertiary();
    }

    public class Primary {
        @SerializedName("InsuranceDatum")
        public InsuranceDatum insuranceDatum = new InsuranceDatum();

    }

    public class Secondary {
        @SerializedName("InsuranceDatum")
        public InsuranceDatum insuranceDatum = new InsuranceDatum();
    }

    public class Tertiary {
        @SerializedName("InsuranceDatum")
        public InsuranceDatum insuranceDatum = new InsuranceDatum();
    }

    public class InsuranceDatum {
        /**
         * Every value, including dates, copay, subscriber_DOB and subscriber_ss, is a String as
         * received; this model does no conversion.
         */
        public String id;
        public String date;
        public String type;
        public String provider;
        public String plan_name;
        public String policy_number;
        public String subscriber_fname;
        public String subscriber_mname;
        public String subscriber_lname;
        public String subscriber_ss;
        public String subscriber_DOB;
        public String subscriber_street;
        public String subscriber_postal_code;
        public String subscriber_city;
        public String subscriber_state;
        public String subscriber_country;
        public String subscriber_phone;
        public String subscriber_employer;
        public String subscriber_employer_street;
        public String subscriber_employer_city;
        public String subscriber_employer_postal_code;
        public String subscriber_employer_state;
        public String subscriber_employer_country;
        public String copay;
        public String subscriber_relationship;
        public String subscriber_sex;
        public String accept_assignment;
        public String policy_type;
        public String pid;
        public String group_number;
    }

}
