/*
 * Caches, as one shared instance, a location record with name, address, phone, fax, NPI, tax and
 * billing fields. getInstance makes an empty instance on demand, setList installs a parsed one and
 * marks it loaded, and onClearData, registered with BaseActivity in the constructor, blanks it and
 * drops the reference. The Response constructor creates an empty Data, so a fresh instance already
 * holds a non-null Data whose fields are null.
 */
package fragments.encounter.providerNote.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class PatLastEncLocModel  implements ClearAllModelsListener {

    private static PatLastEncLocModel _obj;
    public boolean isDataLoaded = false;
    public Response response;

    public PatLastEncLocModel() {
        response = new Response();

        BaseActivity.addClearDataListener(this);
    }

    //Calling this get method automatically Initialize new one object with empty data
    public static PatLastEncLocModel getInstance() {
        if (_obj == null) {
            _obj = new PatLastEncLocModel();
        }

        return _obj;
    }

    public void setList(PatLastEncLocModel obj) {
        _obj = obj;

        // Set on the incoming object, which becomes the shared instance, so isDataLoaded tells
        // parsed data apart from the empty default.
        obj.isDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";

        // Reset before the reference is dropped, so anyone still holding the old instance sees it
        // as not loaded.
        _obj.isDataLoaded = false;
        _obj = null;

        return true;
    }


    /**
     * True even on a fresh instance, since Response pre-creates Data; isDataLoaded is what tells
     * whether parsed data arrived.
     */
    public boolean isValidData() {
        return getInstance().response.data != null;
    }


    public class Response {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public Data data;

        public Response() {
            data = new Data();
        }
    }

    public class Data {
        public String id;
        @SerializedName("pharmacy_id")
        public String pharmacyId;
        @SerializedName("accepts_assignment")
        public boolean acceptsAssign;
        /**
         * Kept as a String, unlike the boolean flags around it, so its JSON value is stored as
         * text.
         */
        @SerializedName("is_default_billing_provider")
        public String isDefBillingPrv;
        public String npi;
        @SerializedName("tax_id_type")
        public String txIdType;
        @SerializedName("federal_ein")
        public String federalEin;
        public String name;
        public String address1, address2, city, state, zip;
        @SerializedName("country_code")
        public String countryCode;
        public String phone;
        @SerializedName("twilio_phone")
        public String twilioPhone;
        public String fax, email;
        @SerializedName("practice_id")
        public String practiceId;
        public boolean active;
        public String deleted;
        public String clia;
        @SerializedName("primary_business_entity")
        public String primaryBusinessEntity;
        @SerializedName("pos_code")
        public String posCode;
        public String website;
        @SerializedName("contact_person")
        public String contactPerson;
        public String attn;

    }

}
