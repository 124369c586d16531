/*
 * Static holder for the leave-session response, which carries only a code and a message. It is
 * registered with BaseActivity so that onClearData drops it and getInstance() starts afresh.
 */
package talleVia.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class LeaveSessionModel implements ClearAllModelsListener {
    private static LeaveSessionModel _obj;
    public Response response = new Response();

    public LeaveSessionModel() {
        //Means observer is need
        BaseActivity.addClearDataListener(this);
    }

    public static LeaveSessionModel getInstance() {
        if (_obj == null) {
            _obj = new LeaveSessionModel();
        }
        return _obj;
    }

    /**
     * Installs a parsed response as the shared instance.
     */
    public void setList(LeaveSessionModel _list) {
        _obj = _list;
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
    }
}
