/*
 * Singleton holding a response whose data is a single string, registered with BaseActivity so a
 * global clear resets it.
 */
package fragments.Referral.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class RefPrintModel implements ClearAllModelsListener {
    private static RefPrintModel _obj;

    public Response response = new Response();

    public RefPrintModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static RefPrintModel getInstance() {
        if (_obj == null) {
            _obj = new RefPrintModel();
        }
        return _obj;
    }

    public void setList(RefPrintModel o) {
        _obj = o;
    }

    @Override
    public boolean onClearData() {
        // Only the reference is dropped; the old response fields keep their values for any holder
        // of the old object.
        _obj = null;
        return true;
    }

    /**
     * Checks the singleton's data text through TextUtils, whichever instance the call is made on.
     */
    public boolean isValidData() {
        return TextUtils.isTextValid(getInstance().response.data);
    }

    public static class Response {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public String data;
    }
}
