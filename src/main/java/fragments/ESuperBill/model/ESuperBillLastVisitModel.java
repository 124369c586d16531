/*
 * Keeps the last visit's diagnosis and procedure selections in a lazily created static instance.
 * Unlike the list-based models, data is a single object holding two lists, ICD codes and procedure
 * templates. New instances register with BaseActivity so a global clear resets them.
 */
package fragments.ESuperBill.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.Labs.ICDDataModel;

public class ESuperBillLastVisitModel implements ClearAllModelsListener {


    public ESuperBillLastVisitModel() {
        BaseActivity.addClearDataListener(this);
    }

    private static ESuperBillLastVisitModel _obj;

    public static ESuperBillLastVisitModel getInstance() {
        if (_obj == null)
            _obj = new ESuperBillLastVisitModel();
        return _obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public void setList(ESuperBillLastVisitModel mInstance) {
        _obj = mInstance;
    }

    /**
     * Only checks that data exists; either list inside it can still be null or empty, so callers
     * must check each one.
     */
    public boolean isValidData() {
        return ((getInstance().response != null) && (getInstance().response.data != null));
    }

    public Response response;

    public static class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }


    /**
     * The key ChargeProcedure is capitalised in the JSON, unlike icd_10_codes.
     */
    public static class Data {
        @SerializedName("icd_10_codes")
        public ArrayList<ICDDataModel> icdCodesList;

        @SerializedName("ChargeProcedure")
        public ArrayList<EBillProcedureTemplate> procedureList;
    }
}
