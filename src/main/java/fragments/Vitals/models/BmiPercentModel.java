/*
 * Holds the BMI percentile reply as a replaceable shared instance, handled like
 * AddVitalsResponseModel: each construction registers for clearing, and onClearData blanks code
 * and message before dropping it. percentileVal keeps the percentile as the raw JSON string.
 */
package fragments.Vitals.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import models.BaseModel;

public class BmiPercentModel extends BaseModel implements ClearAllModelsListener {
    private static BmiPercentModel _obj;
    public Response response = new Response();

    public BmiPercentModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static BmiPercentModel getInstance() {
        if (_obj == null) {
            _obj = new BmiPercentModel();
        }

        return _obj;
    }

    public void setList(BmiPercentModel _obj) {
        BmiPercentModel._obj = _obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";

        _obj = null;

        return true;
    }

    /**
     * True only when data arrived and show_bmi_percentile was true; a missing flag keeps Java's
     * default of false.
     */
    public boolean isValidForShown() {
        return (getInstance().response.data != null && getInstance().response.data.showPercentile);
    }

    public static class Response {

        /**
         * With no annotation, Gson maps this field by its own name, "code".
         */
        public String code;

        @SerializedName("msg")
        public String message;

        public Data data;
    }

    public static class Data {
        @SerializedName("bmi_percentile")
        public String percentileVal;
        @SerializedName("show_bmi_percentile")
        public boolean showPercentile;

    }
}
