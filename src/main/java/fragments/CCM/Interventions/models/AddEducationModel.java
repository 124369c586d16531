/*
 * Singleton wrapper for the server reply after an education record is saved. isValidData accepts
 * the reply only when ServiceUtil accepts its code and the returned record carries an id.
 */
package fragments.CCM.Interventions.models;

import com.google.gson.annotations.SerializedName;

import util.utilities.TextUtils;
import util.utilities.volley.ServiceUtil;

public class AddEducationModel {
    private static AddEducationModel _instance;

    public Response response = new Response();

    public static AddEducationModel getInstance() {
        if (_instance == null) {
            _instance = new AddEducationModel();
        }
        return _instance;
    }

    public boolean isValidData() {
        return ServiceUtil.isValidCode(response.code) && response.data != null && TextUtils.isValidValues(response.data.id);
    }


    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public CCMEducation data;
    }
}
