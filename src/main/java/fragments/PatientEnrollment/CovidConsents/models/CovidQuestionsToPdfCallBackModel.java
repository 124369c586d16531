/*
 * Holds the server reply for the questions-to-PDF request in one replaceable shared instance,
 * registered with the activity's clear-data listeners on construction. The reply's uuid is read
 * through isValidUuid and getUuid. getUuid returns an empty string when the reply has no data or
 * the uuid fails the validity check.
 */
package fragments.PatientEnrollment.CovidConsents.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.TextUtils;

public class CovidQuestionsToPdfCallBackModel extends BaseModel implements ClearAllModelsListener {

    private static CovidQuestionsToPdfCallBackModel _obj;
    public Response response = new Response();

    public CovidQuestionsToPdfCallBackModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static CovidQuestionsToPdfCallBackModel getInstance() {
        if (_obj == null) {
            _obj = new CovidQuestionsToPdfCallBackModel();
        }
        return _obj;
    }

    public void setList(CovidQuestionsToPdfCallBackModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        // Blanks code and message on the held reply before dropping the instance, so any other
        // reference to that object sees empty values. A held instance must exist when this runs.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public boolean isValidUuid() {
        return getInstance().response.data != null && TextUtils.isValidValues(getInstance().response.data.uuid);
    }

    public String getUuid() {
        // Returns the uuid only after the validity check and an empty string otherwise, so callers
        // never get null from here.
        if(getInstance().isValidUuid()) {
            return getInstance().response.data.uuid;
        }
        return "";
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public CovidQuestionsData data;
    }

    public class CovidQuestionsData {
       public String uuid;
    }

}
