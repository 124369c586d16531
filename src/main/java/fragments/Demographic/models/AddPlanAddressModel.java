/*
 * Caches one insurance plan address from a server response in a shared instance. setList installs
 * a parsed object and marks it loaded; onClearData marks it unloaded and drops it. isDataValid is
 * meant to come first, because getFullAddress reads data without any check.
 */
package fragments.Demographic.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class AddPlanAddressModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;
    private static AddPlanAddressModel _obj;


    public boolean isServiceDataLoaded;

    public Response response = new Response();


    private AddPlanAddressModel() {
    }


    public static AddPlanAddressModel getInstance() {

        if (_obj == null) {
            _obj = new AddPlanAddressModel();
        }
        return _obj;
    }

    public void setList(AddPlanAddressModel obj) {
        _obj = obj;
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public boolean isDataValid() {
        return getInstance().response.data != null;
    }

    /**
     * Precondition: data must be present, which isDataValid reports; otherwise dereferencing data
     * throws a NullPointerException.
     */
    public String getFullAddress() {
        return getInstance().response.data.fullAddress;
    }


    public class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public Data data;
    }

    public class Data {
        public String id;
        public String city;
        @SerializedName("address_text")
        public String fullAddress;
        public String email;
        /**
         * The key "company_id" fills InsPlanId.
         */
        @SerializedName("company_id")
        public String InsPlanId;
        public boolean active;
        public String line1;
        public String line2;
        public String state;
        public String country;
        public String zip;
        /**
         * The keys "mobile", "home" and "work" fill the three phone fields.
         */
        @SerializedName("mobile")
        public String phMob;
        @SerializedName("home")
        public String phHome;
        @SerializedName("work")
        public String phWork;

        /**
         * Returns the full address text, so the item shows by it wherever it is turned into a
         * string.
         */
        @Override
        public String toString() {
            return fullAddress;
        }
    }


}
