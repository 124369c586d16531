/*
 * Caches the roster list response as a replaceable singleton. The service passes getInstance() to
 * the request as the model to parse into, and setList swaps in the parsed result and marks it
 * loaded. A global clear resets the flag and drops the instance.
 */
package fragments.Settings.RosterSettings.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class RosterSettingsListModel implements ClearAllModelsListener {
    private static RosterSettingsListModel _obj;

    public Response response;
    public boolean isServiceDataLoaded;

    public RosterSettingsListModel() {
        response = new Response();

        BaseActivity.addClearDataListener(this);
    }

    public static RosterSettingsListModel getInstance() {
        if (_obj == null) {
            _obj = new RosterSettingsListModel();
        }

        return _obj;
    }

    /**
     * The passed object itself becomes the singleton, not a copy; a null argument throws on the
     * flag assignment.
     */
    public void setList(RosterSettingsListModel obj) {
        _obj = obj;
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        isServiceDataLoaded = false;
        _obj = null;

        return true;
    }

    public boolean isValidData(){
        return ListUtil.isValidList(getInstance().response.data);
    }

    public class Response {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        /**
         * Has no SerializedName, so Gson matches it to the JSON key by its field name, data.
         */
        public ArrayList<RosterItemData> data;

        public Response() {
            data = new ArrayList<>();
        }
    }
}
