/*
 * Holds the last bill charge response in one shared instance that registers for clear-data.
 * setList swaps the instance and, when the new one carries response data, calls convertCpt() on it
 * immediately, so readers get converted CPT data. onClearData simply drops the instance.
 */
package fragments.ESuperBill.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class ESuperLastBillModel implements ClearAllModelsListener {

    private static ESuperLastBillModel _obj;

    public ESuperLastBillModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static ESuperLastBillModel getInstance() {
        if (_obj == null) {
            _obj = new ESuperLastBillModel();
        }
        return _obj;
    }

    /**
     * isValidData reads through getInstance(), so it checks the object just stored. With null, a
     * fresh empty instance is built and the conversion is skipped.
     */
    public void setList(ESuperLastBillModel responseObj) {
        _obj = responseObj;
        if (isValidData()) {
            getInstance().response.data.convertCpt();
        }
    }

    public Response response;

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    // ---------- Response Models ---------- //

    public static class Response {
        @SerializedName("msg")
        public String message;
        @SerializedName("code")
        public String code;
        public BillCharge data;
    }

    public boolean isValidData() {
        return getInstance().response != null && getInstance().response.data != null;
    }

}
