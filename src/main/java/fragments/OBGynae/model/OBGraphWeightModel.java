/*
 * Holds weight chart data as a lazily created singleton registered for app-wide data clearing. The
 * data block keeps readings in two lists, one in pounds and one in kilograms. Each point carries a
 * datetime, a raw value, a unit, a sub value and a separate plot value.
 */
package fragments.OBGynae.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class OBGraphWeightModel implements ClearAllModelsListener {
    private static OBGraphWeightModel _obj;

    public Response response;

    public static OBGraphWeightModel getInstance() {
        if (_obj == null)
            _obj = new OBGraphWeightModel();

        return _obj;
    }

    public void setList(OBGraphWeightModel _obj) {
        OBGraphWeightModel._obj = _obj;
    }

    public OBGraphWeightModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    @Override
    public boolean onClearData() {
        _obj.response.message = "";
        _obj.response.code = "";
        _obj = null;
        return true;
    }

    /**
     * Both unit lists must pass ListUtil's check; for example, three kilogram points with an empty
     * pound list gives false.
     */
    public boolean isDataValid() {
        return getInstance().response.dataObj != null && ListUtil.isValidArrayList(response.dataObj.weightKG) && ListUtil.isValidArrayList(response.dataObj.weightPound);
    }


    /**
     * Unlike the other graph models, Response builds no data object, so dataObj stays null until a
     * parsed response is installed.
     */
    public class Response {
        @SerializedName("msg")
        public String message;
        @SerializedName("code")
        public String code;
        @SerializedName("data")
        public DataObj dataObj;
    }

    public class DataObj {
        public String type;
        @SerializedName("weight_pound")
        public ArrayList<Data> weightPound;
        @SerializedName("weight_kg")
        public ArrayList<Data> weightKG;

        public DataObj() {
            weightPound = new ArrayList<>();
            weightKG = new ArrayList<>();
        }
    }

    public class Data {
        public String datetime;
        public String sub_val;
        @SerializedName("plot_value")
        public String plotValue;
        public String unit;
        public String value;
    }


}
