/*
 * Caches lab data points as a response of dated entries, each with a list of values carrying
 * title, value, unit, code and range. The data is held in a static instance that setList replaces
 * and onClearData releases.
 */
package models.Labs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class LabDataPointsModel implements Serializable,ClearAllModelsListener{
    
    /**
     * Created eagerly with an empty data list, so a new instance has a non-null response and data
     * even before setList is called.
     */
    public Response response = new Response();
    public class Response implements Serializable{
        @SerializedName("data")
        public ArrayList<DataPoint> data = new ArrayList<DataPoint>();
        @SerializedName("msg")
        public String message;
        @SerializedName("code")
        public String code;
    }
    
    /**
     * Groups every value recorded under one date string.
     */
    public class DataPoint {
        public String date;
        public ArrayList<DataPointValue> values = new ArrayList<DataPointValue>();
    }
    
    public class DataPointValue {
        public String title;
        public String value;
        public String unit;
        public String code;
        public String range;
    }
    
    private static LabDataPointsModel _obj;

    public static LabDataPointsModel getInstance() {
        if (_obj == null) {
            _obj = new LabDataPointsModel();
        }
        return _obj;
    }

    public void setList(LabDataPointsModel obj) {
        // Swaps the shared instance for the given object.
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        // Releases the cached points, so the next getInstance() returns an empty model.
        _obj = null;
        return true;
    }
}
