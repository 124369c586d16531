/*
 * Holds the shared list of a user's RPM devices parsed from "data". It uses the same lazy
 * getInstance, setList replacement and onClearData reset as the other device models. Entries carry
 * server fields plus a local isSelected flag. getDeviceList marks entries as selected when
 * isSupplied has a value, then returns the live list.
 */
package fragments.RemoteMonitoring.devices.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class RPMUserDevices implements ClearAllModelsListener {
    /**
     * Shared model; null until the first getInstance call and again after onClearData.
     */
    private static RPMUserDevices instance;

    public static RPMUserDevices getInstance() {
        if (instance == null) {
            instance = new RPMUserDevices();
        }
        return instance;
    }

    /**
     * Makes obj the shared model; passing null acts like onClearData.
     */
    public void setList(RPMUserDevices obj) {
        instance = obj;
    }

    public Response response = new Response();

    @Override
    public boolean onClearData() {
        // Once cleared, the next getInstance returns a model with an empty device list.
        if (instance != null) {
            instance = null;
        }
        return true;
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        @SerializedName("data")
        public ArrayList<UserDevices> userDevicesList = new ArrayList<>();
    }

    public class UserDevices implements Serializable, Cloneable {
        @SerializedName("implant_flag")
        public String implantFlag;
        @SerializedName("device_for_measure")
        public String deviceForMeasure;
        @SerializedName("is_implantable")
        public String isImplantable;
        @SerializedName("device_name")
        public String deviceName;
        public String di;
        public String udi;
        public String comments;
        @SerializedName("comment_id")
        public String commentId;
        @SerializedName("is_supplied")
        public String isSupplied;
        @SerializedName("is_patient_educated")
        public String isPatientEducated;
        @SerializedName("device_information")
        public String deviceInformation;
        public String pid;
        @SerializedName("linked_device_id")
        public String linkedDeviceID;
        @SerializedName("linked_device_name")
        public String linkedDeviceName;
        /**
         * Local selection state, set by getDeviceList and reset by clearDeviceObject; it has no
         * SerializedName, so only a JSON key "isSelected" would fill it.
         */
        public boolean isSelected;
        @SerializedName("device_for_measure_title")
        public String title;

        @Override
        public UserDevices clone() {
            try {
                // Shallow copy; all fields are Strings or a boolean, so editing the copy leaves
                // the original unchanged.
                return (UserDevices) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Resets the editable fields of the object passed in, not of this one, leaving identity
         * fields such as udi, di and deviceName; null is ignored.
         */
        public void clearDeviceObject(UserDevices object) {
            if (object != null) {
                object.comments = "";
                object.isSelected = false;
                object.isSupplied = "";
                object.deviceInformation = "";
            }
        }
    }

    public boolean isValidDeviceList() {
        return ListUtil.isValidList(getInstance().response.userDevicesList);
    }

    /**
     * Changes entries in place: any entry whose isSupplied passes TextUtils.isValidValues gets
     * isSelected set to true, while the others keep their current flag, so a flag is never cleared
     * here. set(i) writes each entry back at the same index.
     */
    public ArrayList<UserDevices> getDeviceList() {
        if (getInstance().isValidDeviceList()) {
            int i = 0;
            for (UserDevices deviceObj : getInstance().response.userDevicesList) {
                if (TextUtils.isValidValues(deviceObj.isSupplied)) {
                    deviceObj.isSelected = true;
                }
                getInstance().response.userDevicesList.set(i, deviceObj);
                i++;
            }
        }

        // Returns the shared list even when the check fails, so callers can get an empty list.
        return getInstance().response.userDevicesList;
    }
}
