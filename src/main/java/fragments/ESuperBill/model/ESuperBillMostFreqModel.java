/*
 * Keeps the most frequently used diagnoses and procedure templates in a lazily created static
 * instance. It has the same response shape as ESuperBillLastVisitModel, with both lists held
 * inside a Data object. New instances register with BaseActivity for a global clear.
 */
package fragments.ESuperBill.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.Labs.ICDDataModel;

public class ESuperBillMostFreqModel implements ClearAllModelsListener {


    public ESuperBillMostFreqModel() {
        BaseActivity.addClearDataListener(this);
    }

    private static ESuperBillMostFreqModel _obj;

    public static ESuperBillMostFreqModel getInstance() {
        if (_obj == null)
            _obj = new ESuperBillMostFreqModel();
        return _obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public void setList(ESuperBillMostFreqModel mInstance) {
        _obj = mInstance;
    }

    /**
     * A non-null data passes even when both lists inside it are missing or empty.
     */
    public boolean isValidData() {
        return ((getInstance().response != null) && (getInstance().response.data != null));
    }

    public Response response;

    public static class Response {
        /**
         * With no annotation, this field binds to the JSON key code by name.
         */
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }


    public static class Data {
        @SerializedName("icd_10_codes")
        public ArrayList<ICDDataModel> icdCodesList;
        @SerializedName("ChargeProcedure")
        public ArrayList<EBillProcedureTemplate> procedureList;
    }
}
