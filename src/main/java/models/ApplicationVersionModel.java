/*
 * Holds one shared, lazily created copy of a response carrying a code, a message and a Data object
 * with a version string. getInstance builds it on first use, setList replaces it, and onClearData
 * drops it so the next call starts over. Each constructed instance registers with
 * BaseActivity.addClearDataListener.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class ApplicationVersionModel implements ClearAllModelsListener {

    public Response response = new Response();
    private static ApplicationVersionModel _obj;

    public ApplicationVersionModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static ApplicationVersionModel getInstance() {
        if (_obj == null) {
            _obj = new ApplicationVersionModel();
        }
        return _obj;
    }

    public void setList(ApplicationVersionModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public class Response {
        @SerializedName("code")
        public String code;
        /**
         * No initializer, so on a freshly constructed instance data is null until something
         * assigns it.
         */
        public Data data;
        @SerializedName("msg")
        public String message;
    }

    public class Data {
        public String version;
    }
}
