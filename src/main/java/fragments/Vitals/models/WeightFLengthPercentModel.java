/*
 * Holds one shared copy of the weight-for-length percentile response and tells callers whether
 * that percentile should be shown. It clears itself on the app-wide clear-data signal, after which
 * getInstance builds a new empty copy.
 */
package fragments.Vitals.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import models.BaseModel;

public class WeightFLengthPercentModel extends BaseModel implements ClearAllModelsListener {

    /**
     * Public, so every instance created anywhere, not only through getInstance, registers as a
     * clear-data listener.
     */
    public WeightFLengthPercentModel() {
        BaseActivity.addClearDataListener(this);
    }

    private static WeightFLengthPercentModel _obj;
    public Response response = new Response();

    public static WeightFLengthPercentModel getInstance() {
        if (_obj == null) {
            _obj = new WeightFLengthPercentModel();
        }
        return _obj;
    }

    public void setList(WeightFLengthPercentModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        // Blanking code and message first means any caller still holding the old instance sees
        // empty strings after the clear.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public static class Data {

        @SerializedName("show_weight_for_length_percentile")
        public boolean showPercentile;

        @SerializedName("weight_for_length_percentile")
        public String percentileVal;

        public Data() {
        }
    }

    /**
     * Requires both a present data block and a true show flag; percentileVal itself is not
     * checked.
     */
    public boolean isValidForShown(){
        return getInstance().response.data != null && getInstance().response.data.showPercentile;
    }


}
