/*
 * Holds the latest invite-detail response in a lazily created singleton that setList replaces
 * wholesale. Each instance built through the constructor registers with BaseActivity, so
 * onClearData can reset it.
 */
package fragments.Notification;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class InviteDataModel implements ClearAllModelsListener {

    private static InviteDataModel _obj = null;
    public Response response = new Response();

    public static InviteDataModel getInstance() {
        if (_obj == null) {
            _obj = new InviteDataModel();
        }
        return _obj;
    }

    public void setList(InviteDataModel obj) {
        _obj = obj;
    }

    public InviteDataModel() {
        BaseActivity.addClearDataListener(this);
    }

    public class Response {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public Data data = new Data();
    }

    public class Data {

        public String id;

        @SerializedName("invite_active")
        public String inviteActive;
    }


    /**
     * Works on the current singleton rather than this instance: it blanks the code and message,
     * then drops the singleton so the next getInstance builds a fresh model.
     */
    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }
}
