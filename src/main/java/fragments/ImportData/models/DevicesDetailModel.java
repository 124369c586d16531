/*
 * Holds the parsed device-reading response as a shared singleton that is cleared with the app's
 * other models. Its inner classes mirror the JSON: Response wraps msg and code, Data carries
 * paging strings, and DeviceData entries hold endpoint, name, capture time and value.
 */
package fragments.ImportData.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class DevicesDetailModel implements ClearAllModelsListener {

    private static DevicesDetailModel _instance;

    public static DevicesDetailModel getInstance() {
        if (_instance == null) {
            _instance = new DevicesDetailModel();
        }
        return _instance;
    }

    public Response response = new Response();

    /**
     * Each construction registers the new object with BaseActivity's clear-data listeners,
     * including replacements passed to setList.
     */
    public DevicesDetailModel() {
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Replaces the shared instance, typically with a freshly parsed response, so later getInstance
     * calls see it.
     */
    public void setList(DevicesDetailModel _obj) {
        _instance = _obj;
    }

    @Override
    public boolean onClearData() {
        // Dropping the static reference makes the next getInstance build an empty model.
        _instance = null;
        return true;
    }

    /**
     * Checks the shared singleton rather than this object: true only when data exists and its
     * reading list has at least one entry.
     */
    public boolean isValidData() {
        return DevicesDetailModel.getInstance().response.data != null && DevicesDetailModel.getInstance().response.data.deviceData != null && !DevicesDetailModel.getInstance().response.data.deviceData.isEmpty();
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data = new Data();
    }

    public class Data {
        public String total_rec;
        public String pgid;
        public String total_pages;
        /**
         * The reading list sits under a nested "data" key inside the outer "data" object.
         */
        @SerializedName("data")
        public ArrayList<DeviceData> deviceData = new ArrayList<>();
    }

    public class DeviceData implements Serializable {
        private static final long serialVersionUID = 1L;
        public String endpoint;
        public String name;
        public String time_captured;
        public String value;
    }
}
