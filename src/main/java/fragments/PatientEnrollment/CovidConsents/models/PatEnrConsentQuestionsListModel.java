/*
 * Holds the server's list of consent questions in one replaceable shared instance, registered with
 * the activity's clear-data listeners on construction. setList installs a parsed reply and marks
 * it loaded, which is how isDataLoaded tells a completed fetch from none. getData returns the
 * questions, or an empty list when there are none.
 */
package fragments.PatientEnrollment.CovidConsents.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.listAdapterUtil.ListUtil;

public class PatEnrConsentQuestionsListModel extends BaseModel implements ClearAllModelsListener {

    private static PatEnrConsentQuestionsListModel _obj;
    public Response response = new Response();
    public boolean isServiceDataLoaded;

    public PatEnrConsentQuestionsListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PatEnrConsentQuestionsListModel getInstance() {
        if (_obj == null) {
            _obj = new PatEnrConsentQuestionsListModel();
        }
        return _obj;
    }

    public void setList(PatEnrConsentQuestionsListModel obj) {
        _obj = obj;
        // The loaded flag is set even when the reply holds no questions, so isDataLoaded can be
        // true while isDataValid is false.
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        // The next getInstance builds a new instance whose flag starts false.
        isServiceDataLoaded = false;
        return true;
    }

    public boolean isDataValid() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    public boolean isDataLoaded() {
        return getInstance().isServiceDataLoaded;
    }

    public ArrayList<PatEnrConsentQuestionsData> getData() {
        // Returns the held list itself when it has items and a new empty list otherwise, so
        // callers can iterate without a null check.
        if(getInstance().isDataValid()) {
            return getInstance().response.data;
        }
        return new ArrayList<>();
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<PatEnrConsentQuestionsData> data;
    }

}
