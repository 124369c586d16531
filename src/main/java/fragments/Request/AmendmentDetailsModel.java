/*
 * Singleton holder for the parsed detail response of a single amendment request, which the detail
 * fragment's callback reads back.
 */
package fragments.Request;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.volley.ServiceUtil;

public class AmendmentDetailsModel implements ClearAllModelsListener {

    public Response response = new Response();

    private static AmendmentDetailsModel _instance;

    private AmendmentDetailsModel() {
    }

    public static AmendmentDetailsModel getInstance() {
        if (_instance == null)
            _instance = new AmendmentDetailsModel();
        return _instance;
    }

    /**
     * Needs both a code accepted by ServiceUtil and a parsed data object; data has no default, so
     * it stays null when the JSON lacks it.
     */
    public boolean isValidData() {
        return ServiceUtil.isValidCode(response.code) && response.data != null;
    }

    @Override
    public boolean onClearData() {
        return true;
    }

    public class Response {

        public String code;

        @SerializedName("msg")
        public String message;

        public AmendmentRequest data;
    }
}
