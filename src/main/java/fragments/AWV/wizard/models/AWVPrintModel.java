/*
 * Holds the latest print response as a shared singleton whose data is a single string, with the
 * same lazy creation, replacement through setList and clear-data reset as the options model.
 */
package fragments.AWV.wizard.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class AWVPrintModel implements ClearAllModelsListener {

    private static AWVPrintModel _obj = null;
    public Response response = new Response();
    public static AWVPrintModel getInstance() {
        if (_obj == null) {
            _obj = new AWVPrintModel();
        }
        return _obj;
    }

    public void setList(AWVPrintModel obj) {
        _obj = obj;
    }

    /**
     * Blanks code and message on the shared instance, then drops it so the next getInstance builds
     * a new, empty one.
     */
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }


    public AWVPrintModel() {
        BaseActivity.addClearDataListener(this);
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public String data;
    }

    /**
     * Checks whether the print data is present
     *
     * @return true if response.data is a valid value
     */
    public boolean isValidData() {
        // Tests the singleton, not this instance; the null check runs before
        // TextUtils.isValidValues sees the string.
        return ((getInstance().response.data != null && TextUtils.isValidValues(getInstance().response.data)));
    }
}
