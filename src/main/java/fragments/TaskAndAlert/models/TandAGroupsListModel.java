/*
 * Lazily created singleton holding the parsed response for a list of groups. Each new instance
 * registers with BaseActivity for clear-data events, and setList replaces the shared instance with
 * a deserialized one.
 */
package fragments.TaskAndAlert.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class TandAGroupsListModel implements ClearAllModelsListener {
    public Response response = new Response();
    private static TandAGroupsListModel _obj = null;

    public TandAGroupsListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static TandAGroupsListModel getInstance() {
        if (_obj == null)
            _obj = new TandAGroupsListModel();
        return _obj;
    }

    public void setList(TandAGroupsListModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * True only when the shared instance's data is non-null and passes isValidList. If no instance
     * exists, an empty one is created first, and it reports false.
     */
    public boolean isValidData() {
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data);
    }


    public class Response {
        @SerializedName(value = "code")
        public String code;

        @SerializedName(value = "msg")
        public String message;

        public ArrayList<TandAGroupItem> data;

    }
}
