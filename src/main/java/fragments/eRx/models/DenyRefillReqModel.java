/*
 * Singleton holding the reply to a refill denial request. setList installs a deserialized
 * instance, and onClearData drops it so getInstance recreates an empty one.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class DenyRefillReqModel implements Serializable, ClearAllModelsListener {

    private static DenyRefillReqModel _obj;
    private static final long serialVersionUID = 1L;
    public Response response = new Response();

    private DenyRefillReqModel() {}

    public static DenyRefillReqModel getInstance() {
        if (_obj == null)
            _obj = new DenyRefillReqModel();
        return _obj;
    }

    public void setList(DenyRefillReqModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * Reads via getInstance(), so it checks the shared instance even when called on another
     * object; meta stays null when the reply has no meta key.
     */
    public boolean isValidMeta() {
        return getInstance().response.meta != null;
    }

    public class Meta {
        @SerializedName("signup_ui_epcs_prescription_url")
        public String epcsSignupUrl;
        @SerializedName("msg")
        public String message;
    }

    public class Response {
        public Meta meta;
        public String code;
        @SerializedName("msg")
        public String message;
    }
}
