/*
 * Holds the server reply carrying an annual income value in one replaceable shared instance,
 * registered with the activity's clear-data listeners on construction. getTotalIncome returns the
 * income string when it is present and "0" otherwise, so callers always get a value. onClearData
 * blanks the held reply's code and message before dropping the instance.
 */
package fragments.PatientEnrollment.CovidConsents.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.TextUtils;

public class TotalFamilyIncomeCountModel extends BaseModel implements ClearAllModelsListener {

    private static TotalFamilyIncomeCountModel _obj;
    public Response response = new Response();

    public TotalFamilyIncomeCountModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static TotalFamilyIncomeCountModel getInstance() {
        if (_obj == null) {
            _obj = new TotalFamilyIncomeCountModel();
        }
        return _obj;
    }

    public void setList(TotalFamilyIncomeCountModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public boolean isValidIncome() {
        // False when data is missing or annualIncome fails the validity check, which makes
        // getTotalIncome fall back to "0".
        return getInstance().response.data != null && TextUtils.isValidValues(getInstance().response.data.annualIncome);
    }

    public String getTotalIncome() {
        if(getInstance().isValidIncome()) {
            return getInstance().response.data.annualIncome;
        }
        return "0";
    }

    /**
     * These are static nested classes, unlike the inner Response classes of the other models, so
     * they can be created without an enclosing instance.
     */
    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public TotalIncomeData data;
    }

    public static class TotalIncomeData {
        @SerializedName("annual_income")
        public String annualIncome;
    }

}
