/*
 * Shares the last pregnancy weight response through one lazily created instance, replaced by
 * setList and dropped by onClearData. data starts null on a fresh instance, so
 * isValidObservationValues is the check to make before reading its observation list.
 */
package fragments.Vitals.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.listAdapterUtil.ListUtil;

/**
 * Singleton for the last recorded pregnancy weights (prepregnancy, estimated and recommended
 * gain) of the selected patient.
 */
public class LastPreWeightModel extends BaseModel implements ClearAllModelsListener {
    private static LastPreWeightModel _obj;
    /**
     * response itself is set on construction; only its data can be missing.
     */
    public Response response = new Response();

    public LastPreWeightModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static LastPreWeightModel getInstance() {
        if (_obj == null) {
            _obj = new LastPreWeightModel();
        }
        return _obj;
    }

    public void setList(LastPreWeightModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * True only when data exists and ListUtil.isValidList accepts its observation list.
     */
    public boolean isValidObservationValues() {
        return response.data != null && ListUtil.isValidList(response.data.ObservationValues);
    }

    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public static class Data {
        /**
         * The JSON key comes from the annotation, so renaming this field does not change parsing.
         */
        @SerializedName("observation_values")
        public ArrayList<ItemVitalModel> ObservationValues;
    }
}
