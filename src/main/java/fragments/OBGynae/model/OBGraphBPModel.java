/*
 * Holds blood pressure chart data as a lazily created singleton registered for app-wide data
 * clearing. Each Data entry pairs a datetime and a unit with systolic and diastolic readings, all
 * stored as strings.
 */
package fragments.OBGynae.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class OBGraphBPModel implements ClearAllModelsListener {
    private static OBGraphBPModel _obj;

    public Response response;

    public static OBGraphBPModel getInstance() {
        if (_obj == null)
            _obj = new OBGraphBPModel();

        return _obj;
    }

    public void setList(OBGraphBPModel _obj) {
        OBGraphBPModel._obj = _obj;
    }

    public OBGraphBPModel() {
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
     * Checks the singleton's data for null, then passes this object's reading list to ListUtil;
     * true means there are readings to plot.
     */
    public boolean isDataValid() {
        return getInstance().response.data != null && ListUtil.isValidArrayList(response.data.data);
    }


    public class Response {
        @SerializedName("msg")
        public String message;
        @SerializedName("code")
        public String code;
        public BPData data;

        /**
         * The constructor chain builds an empty BPData holding an empty list, so a new model has
         * non-null data but no readings.
         */
        public Response() {
            data = new BPData();
        }
    }


    public class BPData {
        public String type;
        public ArrayList<Data> data;

        public BPData() {
            data = new ArrayList<>();
        }
    }

    public class Data {
        public String datetime;
        public String unit;
        public String systolic;
        public String diastolic;
    }


}
