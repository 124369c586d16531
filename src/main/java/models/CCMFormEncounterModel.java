/*
 * Holds one shared, lazily created copy of a response whose data wraps a single FormEncounter of
 * pid, id and encounter strings. getInstance builds it on first use, setList replaces it, and
 * onClearData drops it so the next call starts over. Both data and its FormEncounter start
 * created, so a fresh instance has no null links on that path.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class CCMFormEncounterModel implements ClearAllModelsListener {

    public Response response = new Response();
    private static CCMFormEncounterModel _obj;

    public CCMFormEncounterModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static CCMFormEncounterModel getInstance() {
        if (_obj == null) {
            _obj = new CCMFormEncounterModel();
        }
        return _obj;
    }

    public void setList(CCMFormEncounterModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public class FormEncounter {
        public String pid;
        public String id;
        public String encounter;
    }

    public class Data {
        /**
         * Filled from the JSON key FormEncounter inside data.
         */
        @SerializedName("FormEncounter")
        public FormEncounter formEncounter = new FormEncounter();
    }

    public class Response {
        @SerializedName("code")
        public String code;
        public Data data = new Data();
        @SerializedName("msg")
        public String message;
    }
}
