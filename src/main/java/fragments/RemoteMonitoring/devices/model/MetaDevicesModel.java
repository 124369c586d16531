/*
 * Holds the shared device-measure metadata response, where the measures sit one level deeper,
 * under "data" and then "rpm_device_measures". The instance lifecycle is the same as in the other
 * device models: lazy creation in getInstance, replacement in setList and reset to null in
 * onClearData. isValidDevicesList guards the nested list by first checking that data is present.
 */
package fragments.RemoteMonitoring.devices.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class MetaDevicesModel implements ClearAllModelsListener {

    private static MetaDevicesModel instance;

    public static MetaDevicesModel getInstance() {
        if (instance == null) {
            instance = new MetaDevicesModel();
        }
        return instance;
    }

    public void setList(MetaDevicesModel obj) {
        instance = obj;
    }

    public Response response = new Response();


    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        @SerializedName("data")
        public Data data;
    }

    public class Data {
        @SerializedName("rpm_device_measures")
        public ArrayList<DevicesMeasure> devicesMeasuresList = new ArrayList<>();
    }

    public class DevicesMeasure implements Serializable, Cloneable {
        public String id;
        public String title;
        @SerializedName("list_id")
        public String listId;
        @SerializedName("option_id")
        public String optionId;
        /**
         * These four fields start as empty strings when created with new; they carry no
         * SerializedName, so Gson matches them by their field names.
         */
        public String deviceForMeasure = "";
        public String isSupplied = "";
        public String deviceInformation = "";
        public String comments = "";

        @Override
        public DevicesMeasure clone() {
            try {
                // Object.clone copies fields shallowly; all fields are immutable Strings, so the
                // copy can be edited without touching the original.
                return (DevicesMeasure) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public boolean isValidData() {
        // Reads the shared instance, not the receiver.
        return getInstance().response.data != null;
    }

    public boolean isValidDevicesList() {
        // The && order matters: devicesMeasuresList is read only after isValidData confirms data
        // exists, so a missing data object yields false instead of a NullPointerException.
        return isValidData() && ListUtil.isValidList(getInstance().response.data.devicesMeasuresList);
    }
}
