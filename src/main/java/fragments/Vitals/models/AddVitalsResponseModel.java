/*
 * Holds the server reply to a vitals save as a replaceable shared instance: getInstance creates it
 * lazily, setList substitutes another, and onClearData blanks code and message before dropping it.
 * Every construction registers the object with BaseActivity's clear-data listeners.
 */
package fragments.Vitals.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class AddVitalsResponseModel implements ClearAllModelsListener {
    private static AddVitalsResponseModel _obj;
    public Response response = new Response();

    public AddVitalsResponseModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static AddVitalsResponseModel getInstance() {
        if (_obj == null) {
            _obj = new AddVitalsResponseModel();
        }

        return _obj;
    }

    public void setList(AddVitalsResponseModel _obj) {
        AddVitalsResponseModel._obj = _obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";

        _obj = null;

        return true;
    }

    /**
     * True only when reply data exists and its observationId passes TextUtils.isValidValues.
     */
    public boolean isValidVitalsId() {
        return (getInstance().response.data != null && TextUtils.isValidValues(getInstance().response.data.observationId));
    }

    /**
     * This is an inner class, so each Response belongs to an instance of the outer model.
     */
    public class Response {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public VitalsListItemModel data;
    }
}
