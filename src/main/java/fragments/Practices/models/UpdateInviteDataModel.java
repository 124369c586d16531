/*
 * Lazily created singleton holding the response of an invite update, whose data carries a tags
 * string. It registers with BaseActivity when built. onClearData blanks the code and message on
 * the shared instance before dropping it, and isValidTags checks the current instance.
 */
package fragments.Practices.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class UpdateInviteDataModel implements ClearAllModelsListener {

    private static UpdateInviteDataModel _obj;

    public Response response = new Response();

    public UpdateInviteDataModel() {
        BaseActivity.addClearDataListener(this);
    }


    public static UpdateInviteDataModel getInstance() {
        if (_obj == null)
            _obj = new UpdateInviteDataModel();
        return _obj;
    }

    public void setList(UpdateInviteDataModel obj) {
        _obj = obj;
    }

    public boolean onClearData() {
        // Blanking first means code still holding the old object sees empty strings rather than
        // the last reply.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public boolean isValidTags(){
        // True only when data exists and its tags pass TextUtils.isValidValues.
        return getInstance().response.data != null && TextUtils.isValidValues(getInstance().response.data.tags);
    }

    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public static class Data {
        public String tags;
    }
}
