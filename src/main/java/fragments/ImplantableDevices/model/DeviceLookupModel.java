/*
 * Keeps one shared device-lookup response as a lazily built singleton. setList swaps in a parsed
 * result and onClearData discards it. The next getInstance call then builds an empty one whose
 * Response has no data.
 */
package fragments.ImplantableDevices.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class DeviceLookupModel implements Serializable, ClearAllModelsListener {

    public Response response = new Response();
    private static DeviceLookupModel _instance = null;

    private DeviceLookupModel() {
    }

    @Override
    public boolean onClearData() {

        _instance = null;
        return true;
    }

    public static DeviceLookupModel getInstance() {
        if (_instance == null) {
            _instance = new DeviceLookupModel();
        }

        return _instance;
    }

    public void setList(DeviceLookupModel val) {
        _instance = val;
    }

    public boolean isValidDevice() {
        boolean isNonNull = (response.data != null);

        return isNonNull;
    }

    /**
     * The null check uses this object's data, while the UDI is read from getInstance(), so call
     * this on the shared instance; a missing or blank UDI gives false.
     */
    public boolean isValidDeviceUdi() {
        boolean isNonNull = isValidDevice() && TextUtils.isTextValid(getInstance().response.data.udi);

        return isNonNull;
    }

    public static class Response implements Serializable {

        public String code;

        @SerializedName("msg")
        public String message;

        public ImplantableDevice data;

    }


}
