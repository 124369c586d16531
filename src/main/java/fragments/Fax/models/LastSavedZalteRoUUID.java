/*
 * Singleton holding the service response that carries the last saved PDF UUID. isServiceDataLoaded
 * tells callers whether a real response has been installed through setList. A global clear from
 * BaseActivity resets the flag and drops the singleton.
 */
package fragments.Fax.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class LastSavedZalteRoUUID implements ClearAllModelsListener {

    private static LastSavedZalteRoUUID _obj;

    public static LastSavedZalteRoUUID getInstance() {
        if (_obj == null)
            _obj = new LastSavedZalteRoUUID();
        return _obj;
    }

    /**
     * Installs the parsed response as the singleton and marks it loaded. A fresh instance from
     * getInstance() keeps the flag false.
     */
    public void setList(LastSavedZalteRoUUID obj) {
        _obj = obj;
        _obj.isServiceDataLoaded = true;
    }

    public LastSavedZalteRoUUID() {
        BaseActivity.addClearDataListener(this);
    }

    public Response response = new Response();

    public boolean isServiceDataLoaded;

    @Override
    public boolean onClearData() {
        isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    /**
     * Inner classes: data starts as an empty Data, so lastPdfId is null until a parsed response
     * fills it.
     */
    public class Response {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public Data data = new Data();
    }

    public class Data {
        @SerializedName("last_saved_zaltero_pdf_uuid")
        public String lastPdfId;
    }

    /**
     * True only when the response carries a data block whose lastPdfId passes isValidValues.
     */
    public boolean isValidLastPdfId() {
        return getInstance().response.data != null
                && TextUtils.isValidValues(getInstance().response.data.lastPdfId);
    }
}
