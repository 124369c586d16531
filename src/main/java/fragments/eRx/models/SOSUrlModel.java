/*
 * Keeps one app-wide response holding a code, a message and a single data string. getInstance
 * creates it lazily, setList replaces it, and onClearData drops it so the next getInstance starts
 * empty.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class SOSUrlModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;

    private static SOSUrlModel _obj;

    public Response response;

    private SOSUrlModel() {
        response = new Response();
    }

    public static SOSUrlModel getInstance() {
        if (_obj == null) {
            _obj = new SOSUrlModel();
        }
        return _obj;
    }

    public void setList(SOSUrlModel obj) {
        _obj = obj;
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

        public String data;
    }
}
