/*
 * Holds the server's reply for a specimen mismatch as a singleton whose data carries a single
 * transport string. setList installs a parsed reply, and the clear-data broadcast drops it.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class SpecimenMismatchModel implements ClearAllModelsListener {
    private static SpecimenMismatchModel _obj;
    public Response response;

    public SpecimenMismatchModel() {
        response = new Response();
        BaseActivity.addClearDataListener(SpecimenMismatchModel.this);
    }

    public static SpecimenMismatchModel getInstance() {
        if (_obj == null) {
            _obj = new SpecimenMismatchModel();
        }
        return _obj;
    }

    public void setList(SpecimenMismatchModel specimenMismatchModel) {
        _obj = specimenMismatchModel;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public static class TransportData {
        public String transport;
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        /**
         * The response object is created up front, but data is not, so it stays null until a reply
         * sets it.
         */
        public TransportData data;
    }
}
