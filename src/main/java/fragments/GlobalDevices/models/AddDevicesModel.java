/*
 * Holds a server reply whose data string is a device ID, kept as one lazily created shared
 * instance. Each construction registers the object with BaseActivity's clear-data listeners. A
 * clear drops the shared instance, so the next getInstance call builds an empty one. setList swaps
 * in another object.
 */
package fragments.GlobalDevices.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class AddDevicesModel implements ClearAllModelsListener {

    private static AddDevicesModel instance = null;

    public AddDevicesModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static AddDevicesModel getInstance() {
        if (instance == null) {
            instance = new AddDevicesModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public void setList(AddDevicesModel obj) {
        instance = obj;
    }

    public Response response = new Response();

    public String getDeviceId() {
        return AddDevicesModel.getInstance().response.data;
    }

    /**
     * Reads the shared instance rather than the receiver, and returns true only when a response
     * exists and its data passes TextUtils.isTextValid.
     */
    public boolean isValidID() {
        return !(AddDevicesModel.getInstance().response == null || !TextUtils.isTextValid(AddDevicesModel.getInstance().response.data));
    }

    public class Response {
        public String code;
        
        @SerializedName("msg")
        public String message;
        public String data;
    }
}
