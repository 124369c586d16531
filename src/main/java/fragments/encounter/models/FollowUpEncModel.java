/*
 * Holds the follow-up encounter response in one replaceable instance that onClearData discards.
 * Both checks read the shared instance. isValidEnc is true only when the data block and its
 * encounter are both present.
 */
package fragments.encounter.models;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class FollowUpEncModel implements ClearAllModelsListener {
    private static FollowUpEncModel _instance;
    public Response response = new Response();

    private FollowUpEncModel() {
    }

    public static FollowUpEncModel getInstance() {
        if (_instance == null)
            _instance = new FollowUpEncModel();
        return _instance;
    }

    public void setList(FollowUpEncModel obj) {
        _instance = obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    public boolean isValidEnc() {
        return isValidData() && getInstance().response.data.encounterData != null;
    }

    /**
     * Data and Response are inner, non-static classes, so each instance keeps a reference to an
     * enclosing FollowUpEncModel.
     */
    public class Data {
        @SerializedName("encounter_id")
        public String encounterId;

        @SerializedName("encounter_data")
        public EncounterData encounterData;
    }

    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        public Data data;
    }

}
