/*
 * Process-wide, lazily created holder for the response to a reply on a prescription change
 * request. getInstance creates it, setList installs a parsed model, and onClearData discards it.
 * The meta block can carry a message and a signup URL, and isValidMeta reports whether it is
 * present.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class ReplyToRxChReqModel implements Serializable, ClearAllModelsListener {
    private static ReplyToRxChReqModel _obj;
    private static final long serialVersionUID = 1L;

    /**
     * Response is created eagerly, but meta has no initializer and stays null until a parsed model
     * is installed.
     */
    public Response response = new Response();

    private ReplyToRxChReqModel() {

    }

    public static ReplyToRxChReqModel getInstance() {
        if (_obj == null) {
            _obj = new ReplyToRxChReqModel();
        }
        return _obj;
    }

    public void setList(ReplyToRxChReqModel obj) {
        _obj = obj;

    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * Checks the shared instance, not this object, and says nothing about whether the message or
     * URL inside meta are set.
     */
    public boolean isValidMeta() {
        return getInstance().response.meta != null;
    }

    public class Response {

        @SerializedName("msg")
        public String message;

        public String code;

        public Meta meta;

    }

    /**
     * Its "msg" key is separate from Response's "msg", so the two messages are read from different
     * levels of the JSON.
     */
    public class Meta {
        @SerializedName("msg")
        public String message;

        @SerializedName("signup_ui_epcs_prescription_url")
        public String epcsSignupUrl;
    }
}
