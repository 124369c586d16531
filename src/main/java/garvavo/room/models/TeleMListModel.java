/*
 * Caches the list of sessions from the server as a shared instance that setList replaces and marks
 * as loaded; each entry is a TeleMItemModel. isValidData checks the current shared instance's
 * list. onClearData resets the flag and drops the instance, so the next getInstance starts empty.
 */
package garvavo.room.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class TeleMListModel implements ClearAllModelsListener {
    private static TeleMListModel _obj;
    public Response response = new Response();
    public boolean isServiceDataLoaded;

    {
        BaseActivity.addClearDataListener(this);
    }

    public TeleMListModel() {
    }

    public static TeleMListModel getInstance() {
        if (_obj == null) {
            _obj = new TeleMListModel();
        }
        return _obj;
    }

    public void setList(TeleMListModel obj) {
        _obj = obj;
        // The flag is set on the incoming object, so it moves with the new shared instance.
        obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // The flag is cleared on this object; the static reference is dropped separately.
        isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    public class Response {
        @SerializedName("msg")
        public String message;
        @SerializedName("code")
        public String code;
        public ArrayList<TeleMItemModel> data = new ArrayList<>();

    }
}
