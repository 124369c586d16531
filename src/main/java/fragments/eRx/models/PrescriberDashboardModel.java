/*
 * Process-wide, lazily created holder for the prescriber dashboard response, which carries a
 * launch token URL and a message. getInstance creates it on first use, setList swaps in a parsed
 * model, and onClearData discards it so that the next access starts empty.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class PrescriberDashboardModel implements Serializable, ClearAllModelsListener {
    private static PrescriberDashboardModel _obj;
    private static final long serialVersionUID = 1L;

    public Response response = new Response();

    private PrescriberDashboardModel() {

    }

    public static PrescriberDashboardModel getInstance() {
        if (_obj == null) {
            _obj = new PrescriberDashboardModel();
        }
        return _obj;
    }

    /**
     * Assigns the static instance regardless of the receiver, so whatever object is passed becomes
     * what every getInstance call returns.
     */
    public void setList(PrescriberDashboardModel obj) {
        _obj = obj;

    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public class Response {

        @SerializedName("msg")
        public String message;

        public String code;

        public Data data;
    }

    /**
     * The "msg" key is mapped here and also in Response. The outer message and the inner one are
     * read separately from their own levels of the JSON.
     */
    public class Data {

        @SerializedName("launch_token_url_dashboard")
        public String launchTokenUrl;

        @SerializedName("msg")
        public String message;


    }

}
