/*
 * Caches the response to saving a procedure order, whose data is the saved ProcedureOrder, in one
 * lazily built static slot. Each instance passes itself to BaseActivity.addClearDataListener when
 * it is built, and onClearData drops the slot.
 */
package fragments.ProcedureOrders.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.volley.ServiceUtil;

public class SaveProcedureModel implements ClearAllModelsListener {

    private static SaveProcedureModel _obj = null;
    public Response response = new Response();

    public SaveProcedureModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static SaveProcedureModel getInstance() {
        if (_obj == null) {
            _obj = new SaveProcedureModel();
        }
        return _obj;
    }

    public void setList(SaveProcedureModel obj) {
        _obj = obj;
    }

    /**
     * True only when ServiceUtil.isValidCode accepts the code and a saved order came back in data.
     */
    public boolean isValildResponse() {
        return ServiceUtil.isValidCode(response.code) && response.data != null;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public class Response {

        public String code;

        @SerializedName("msg")
        public String message;

        public ProcedureOrder data;

    }
}
