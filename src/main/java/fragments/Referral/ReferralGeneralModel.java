/*
 * Keeps one shared, lazily created holder for a Gson-mapped code/msg/data response; setList swaps
 * in a parsed instance. Each constructed instance registers itself with BaseActivity for data
 * clearing.
 */
package fragments.Referral;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class ReferralGeneralModel implements ClearAllModelsListener {


    public Response response = new Response();

    private static ReferralGeneralModel _obj;

    public ReferralGeneralModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static ReferralGeneralModel getInstance() {
        if (_obj == null) {
            _obj = new ReferralGeneralModel();
        }
        return _obj;
    }

    public void setList(final ReferralGeneralModel obj) {
        _obj = obj;
    }

    /**
     * Blanks the current shared instance's fields, then drops the reference so the next
     * getInstance call builds a fresh one.
     */
    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj.response.data = "";
        _obj = null;
        return true;
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        @SerializedName("data")
        public String data;

    }
}
