/*
 * Keeps the parsed add-session response in a static instance, registered with
 * BaseActivity.addClearDataListener so that onClearData drops it. The getters read the visit key,
 * uuid, id, vezo id and visit URL from its TeleMItemModel and return "" for values that
 * TextUtils.isTextValid rejects.
 */
package talleVia.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class AddSessionDataModel implements ClearAllModelsListener {
    private static AddSessionDataModel _obj;
    public Response response = new Response();

    /**
     * Every new object registers itself, not only the one getInstance() creates.
     */
    public AddSessionDataModel() {
        //Means observer is need
        BaseActivity.addClearDataListener(this);
    }

    public static AddSessionDataModel getInstance() {
        if (_obj == null) {
            _obj = new AddSessionDataModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared instance; passing null lets the next getInstance() build an empty one.
     */
    public void setList(AddSessionDataModel _list) {
        _obj = _list;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    /**
     * Check isValidData first: response.data is read before getValidString runs, so a null data
     * throws NullPointerException in this getter and in the four below.
     */
    public String getVisitKey() {
        return getValidString(getInstance().response.data.visitKey);
    }

    public String getUUID() {
        return getValidString(getInstance().response.data.uuid);
    }

    public String getId() {
        return getValidString(getInstance().response.data.id);
    }

    public String getVezoId() {
        return getValidString(getInstance().response.data.vezoId);
    }

    public String getVisitUrl() {
        return getValidString(getInstance().response.data.visitUrl);
    }

    private String getValidString(String str){
        return isValidData() && TextUtils.isTextValid(str) ? str : "";
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public TeleMItemModel data;
    }
}
