/*
 * Holds the parsed result of an add-encounter request as one lazily created shared instance, whose
 * data carries the new encounter id and its EncounterData. Each construction registers the object
 * with BaseActivity as a clear-data listener. setList swaps the shared instance, and onClearData
 * blanks code and message before dropping it. isValidData reads whichever instance getInstance
 * returns at call time, not the receiver.
 */
package fragments.encounter.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class AddEncounterResponseModel implements ClearAllModelsListener {
    private static AddEncounterResponseModel _obj;
    public Response response = new Response();

    public class Response {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;
        public Data data; }

    public class Data {
        @SerializedName("encounter_id") public String encounterId;
        @SerializedName("encounter_data") public EncounterData encounterData; }

    public static AddEncounterResponseModel getInstance() {
        if (_obj == null) {
            _obj = new AddEncounterResponseModel();
        }
        return _obj;
    }

    public AddEncounterResponseModel() {
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Replaces the shared instance wholesale, so later getInstance and isValidData calls read the
     * passed object; the receiver itself is left untouched.
     */
    public void setList(AddEncounterResponseModel _obj) {
        AddEncounterResponseModel._obj = _obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        // Once this is null, the next getInstance call builds a fresh model, and its constructor
        // registers it as a listener again.
        _obj = null;
        return true;
    }

    /**
     * True only when data exists and its encounterId passes TextUtils.isValidValues.
     */
    public boolean isValidData() {
        return getInstance().response.data != null
                &&
                TextUtils.isValidValues(getInstance().response.data.encounterId);
    }

}
