/*
 * Lazily created singleton holding a phone detail response whose data is an AddressBook. Every
 * constructed instance registers itself with BaseActivity's clear-data listeners. setList swaps a
 * parsed object in as the shared instance and marks it loaded, and onClearData drops it so
 * getInstance builds a new empty one.
 */
package fragments.Fax.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class PhoneDetailModel implements ClearAllModelsListener {
    public Response response = new Response();
    public boolean isServiceDataLoaded;
    private static PhoneDetailModel _obj;

    public PhoneDetailModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PhoneDetailModel getInstance() {
        if (_obj == null) {
            _obj = new PhoneDetailModel();
        }

        return _obj;
    }

    /**
     * Replaces the shared instance rather than copying into this one, so callers still holding the
     * old reference keep its old contents.
     */
    public void setList(PhoneDetailModel _phoneDetailModel) {
        _obj = _phoneDetailModel;
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    /**
     * Valid only when the data object exists and its name passes TextUtils.isTextValid.
     */
    public boolean isValidData() {

        return response.data != null && TextUtils.isTextValid(response.data.name);
    }


    public class Response {

        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;

        public AddressBook data;

    }
}
