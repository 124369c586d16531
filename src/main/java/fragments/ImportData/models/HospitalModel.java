/*
 * Stores the connected-hospitals response as a shared singleton model that is cleared along with
 * the other models. Unlike the device models, the hospital list sits directly under the response's
 * "data" key, and every Hospital field is a string, including dates and the active flag.
 * getInstance creates the model on demand, setList replaces it and onClearData drops it, so the
 * next access starts empty. The nested SyncStatus and HistorySync types have the same shape as
 * those in DevicesModel.
 */
package fragments.ImportData.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class HospitalModel implements ClearAllModelsListener {

    private static HospitalModel _instance;

    public static HospitalModel getInstance() {
        if (_instance == null) {
            _instance = new HospitalModel();
        }
        return _instance;
    }

    public Response response = new Response();

    /**
     * Each instance adds itself to BaseActivity's clear-data listeners when constructed.
     */
    public HospitalModel() {
        BaseActivity.addClearDataListener(this);
    }

    public void setList(HospitalModel _obj) {
        _instance = _obj;
    }

    @Override
    public boolean onClearData() {
        // Nulling the static means later getInstance calls return a fresh model with an empty
        // hospital list.
        _instance = null;
        return true;
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        @SerializedName("data")
        public ArrayList<Hospital> hospitalList = new ArrayList<>();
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
     * Serializable so one hospital record can be passed between screens.
     */
    public class Hospital implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id;
        public String user_id;
        public String organization;
        public String connector;
        public String external_id;
        public String name;
        public String phone;
        public String address;
        public String city;
        public String state;
        public String zip;
        public String connected_since;
        public String last_sync;
        public String active;
        public String created;
        public String modified;
    }
}
