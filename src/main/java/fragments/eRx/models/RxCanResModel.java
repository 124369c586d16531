/*
 * Holds one parsed service response, with a code, a message and a list of prescription entries, as
 * a single shared instance that screens read through getInstance. A caller parses a fresh instance
 * and passes it to setList, which makes it the shared object and flags it loaded. onClearData
 * drops it, so the next getInstance builds an empty one. Gson fills the nested Response, Data,
 * UpdatingUser and Provider classes from the keys in the SerializedName annotations, or from the
 * field names where no annotation is given.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.Patient;

import util.utilities.listAdapterUtil.ListUtil;

public class RxCanResModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;
    /**
     * Shared instance; null until getInstance or setList runs, and null again after onClearData.
     */
    private static RxCanResModel _obj;
    public Response response = new Response();
    public boolean isServiceDataLoaded;

    private RxCanResModel() {
    }

    public static RxCanResModel getInstance() {
        if (_obj == null)
            _obj = new RxCanResModel();
        return _obj;
    }

    /**
     * Acts on the static instance, not on this: objData becomes what getInstance returns, and any
     * caller holding the previous object keeps that old object.
     */
    public void setList(RxCanResModel objData) {
        _obj = objData;
        objData.isServiceDataLoaded = true;
    }

    /**
     * Expects an instance to exist since the last clear, because _obj is dereferenced before it is
     * set to null; returns true whenever it completes.
     */
    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    /**
     * Checks the current shared instance's list rather than this object's, so it reflects whatever
     * setList last installed.
     */
    public boolean isValidData() {
        return ListUtil.isValidArrayList(getInstance().response.dataList);
    }

    public class Response {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        @SerializedName("data")
        public ArrayList<Data> dataList = new ArrayList<>();
    }

    public class Data {

        @SerializedName("new_ds_medication_id")
        public String newDsMedId;

        @SerializedName("Prescription")
        public ERXMedFCancelResponse prescHistory;

        @SerializedName("UpdatedByUser")
        public UpdatingUser updatedByUser;

        @SerializedName("Provider")
        public Provider provider;

        @SerializedName("Patient")
        public Patient patient;

        @SerializedName("Pharmacy")
        public PharmacyModel pharmacy;

        @SerializedName("legend_status")
        public String legendStatus;

    }

    public class UpdatingUser {

        @SerializedName("fname")
        public String fName;

        @SerializedName("mname")
        public String mName;

        @SerializedName("lname")
        public String lName;

        /**
         * No annotation, so Gson binds title and suffix by their field names; both are
         * package-private.
         */
        String title;

        String suffix;

    }

    public class Provider implements Serializable {

        public String name;
        public String sex;
        public String street;
        public String city;
        public String state;
        public String zip;
        public String phone;
        public String phonecell;
        public String email;
        public String dea;
        public String npi;
    }
}
