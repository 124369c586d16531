/*
 * Holds one shared linked-device response, with Gson mapping the JSON keys "msg" and "data" onto
 * Response. getInstance lazily creates an empty model, setList swaps in another object as the
 * shared one, and onClearData drops it so the next getInstance starts with an empty device list.
 */
package fragments.RemoteMonitoring.devices.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class LinkedDevicesModel implements ClearAllModelsListener {


    /**
     * Shared model; null until the first getInstance call and again after onClearData.
     */
    private static LinkedDevicesModel instance;

    public static LinkedDevicesModel getInstance() {
        if (instance == null) {
            instance = new LinkedDevicesModel();
        }
        return instance;
    }

    /**
     * Replaces the shared instance itself, not just its list; passing null has the same effect as
     * onClearData.
     */
    public void setList(LinkedDevicesModel obj) {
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
        public ArrayList<LinkedDevicesList> deviceList = new ArrayList<>();
    }

    public class LinkedDevicesList implements Serializable, Cloneable {
        public String id;
        public String device_name;
        public String udi;

        @Override
        public String toString() {
            // A null device_name makes string conversion of this entry yield null.
            return device_name;
        }

        @Override
        public LinkedDevicesList clone() {
            try {
                return (LinkedDevicesList) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Checks the current shared instance rather than this object, so the result can differ from
     * the receiver's own list after setList.
     */
    public boolean isValidLinkedDevicesList() {
        return ListUtil.isValidList(getInstance().response.deviceList);
    }
}
