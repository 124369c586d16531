/*
 * Keeps the parsed join-session response as a static instance, registered with BaseActivity for
 * clearing, and exposes its uuid and id. Both getters return "" when data is null or
 * TextUtils.isTextValid rejects the value.
 */
package talleVia.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class JoinSessionModel implements ClearAllModelsListener {
    private static JoinSessionModel _obj;
    public Response response = new Response();

    public JoinSessionModel() {
        //Means observer is need
        BaseActivity.addClearDataListener(this);
    }

    public static JoinSessionModel getInstance() {
        if (_obj == null) {
            _obj = new JoinSessionModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared instance; after onClearData, getInstance() builds an empty one whose
     * data is null.
     */
    public void setList(JoinSessionModel _list) {
        _obj = _list;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public String getUUID() {
        if (getInstance().isValidData()
                && TextUtils.isTextValid(getInstance().response.data.uuid)) {
            return getInstance().response.data.uuid;
        }
        return "";
    }

    public String getID() {
        if (getInstance().isValidData()
                && TextUtils.isTextValid(getInstance().response.data.id)) {
            return getInstance().response.data.id;
        }
        return "";
    }

    /**
     * Reads the shared instance, not this object, so the getters reflect the most recent setList.
     */
    private boolean isValidData() {
        return getInstance().response.data != null;
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public class Data {
        public String uuid;
        public String id;
    }
}
