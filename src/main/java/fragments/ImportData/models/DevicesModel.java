/*
 * Keeps the connected-devices response as a shared singleton model that BaseActivity can clear.
 * Response holds msg, code and a Data wrapper whose devices list contains Device entries. Each
 * Device carries its source, capture and connection strings, nested SyncStatus and HistorySync
 * objects, and lists of supported data types and sub-devices. getInstance, setList and onClearData
 * together control which instance is current.
 */
package fragments.ImportData.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class DevicesModel implements ClearAllModelsListener {
    private static DevicesModel _instance;
    public Response response = new Response();

    public static DevicesModel getInstance() {
        if (_instance == null) {
            _instance = new DevicesModel();
        }
        return _instance;
    }

    /**
     * Registers this object as a clear-data listener, so every created instance is tracked by
     * BaseActivity.
     */
    public DevicesModel() {
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Swaps in another instance, such as a parsed response, as the shared one.
     */
    public void setList(DevicesModel _obj) {
        _instance = _obj;
    }

    @Override
    public boolean onClearData() {
        // After a clear, getInstance returns a new model whose devices list is empty.
        _instance = null;
        return true;
    }

    /**
     * Looks at the singleton, not this object; the list check itself is delegated to ListUtil.
     */
    public boolean isValidData() {
        return DevicesModel.getInstance().response.data != null && ListUtil.isValidList(DevicesModel.getInstance().response.data.devices);
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data = new Data();
    }

    public class Data {
        /**
         * Starts as an empty list so callers can read it before any response has been parsed.
         */
        public ArrayList<Device> devices = new ArrayList<>();
    }

    public class SyncStatus {
        public String status;
        public String synchedAt;
        public String newestDate;
        public String lastNotificationDate;
    }

    public class HistorySync {
        public String status;
        public String oldestDate;
    }

    /**
     * Serializable so a single device can be passed on by itself, for instance in an Intent or
     * Bundle.
     */
    public class Device implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id;
        public String externalId;
        public String connectedSince;
        public String source;
        public String source_icon;
        public String last_captured;
        public SyncStatus syncStatus;
        public HistorySync historySync;
        public ArrayList<String> supportedDataTypes;
        public ArrayList<String> devices;
        public String timeZone;
    }
}
