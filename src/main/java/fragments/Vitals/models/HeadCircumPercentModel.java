/*
 * Shares the parsed head circumference percentile response through one lazily created instance.
 * setList swaps in a new response object, and onClearData drops it so the next getInstance builds
 * an empty one.
 */
package fragments.Vitals.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import models.BaseModel;

/**
 * Singleton for the head circumference percentile response.
 */
public class HeadCircumPercentModel extends BaseModel implements ClearAllModelsListener {
    private static HeadCircumPercentModel _obj;
    public Response response = new Response();

    public HeadCircumPercentModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static HeadCircumPercentModel getInstance() {
        if (_obj == null) {
            _obj = new HeadCircumPercentModel();
        }
        return _obj;
    }

    public void setList(HeadCircumPercentModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        /**
         * A fresh instance already has an empty Data, so percentileVal can be read as null before
         * any response arrives.
         */
        public Data data = new Data();
    }

    public static class Data {
        @SerializedName("head_circumference_percentile")
        public String percentileVal;
    }
}
