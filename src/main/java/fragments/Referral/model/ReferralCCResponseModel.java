/*
 * Singleton holding a response whose data object carries a pid, uuid, title and description. Its
 * getters fall back to an empty string when no data was received.
 */
package fragments.Referral.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class ReferralCCResponseModel implements ClearAllModelsListener {
    public static ReferralCCResponseModel _obj;

    public Response response = new Response();

    public ReferralCCResponseModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static ReferralCCResponseModel getInstance() {
        if (_obj == null) {
            _obj = new ReferralCCResponseModel();
        }
        return _obj;
    }

    public void setList(ReferralCCResponseModel o) {
        _obj = o;
    }

    @Override
    public boolean onClearData() {
        // Clears code and message on the current object before dropping the reference, so a
        // current singleton must exist.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        // Tests only data, not code; the getters below read the singleton and return empty text
        // when data is null, so a response with a code but no data gives an empty uuid and title.
        return getInstance().response.data != null;
    }

    public String getRefCcdUuid() {
        return isValidData() ? getInstance().response.data.uuid : "";
    }

    public String getRefCcdTitle() {
        return isValidData() ? getInstance().response.data.title : "";
    }

    public static class Response {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public Data data;
    }

    public static class Data {
        public String pid;
        public String uuid;
        public String title;
        public String description;
    }
}
