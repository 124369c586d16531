/*
 * Holds one shared list of implantable devices taken from a server reply. It is created on the
 * first getInstance call and registered with BaseActivity's clear-data listeners by its
 * constructor. setList swaps in another instance, and isValidDeviceList inspects whichever
 * instance is current rather than the receiver.
 */
package fragments.GlobalDevices.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.ImplantableDevices.model.ImplantableDevice;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class PrvNoteDevicesListModel implements ClearAllModelsListener {

    private static PrvNoteDevicesListModel _obj;

    public PrvNoteDevicesListModel(){
        BaseActivity.addClearDataListener(this);
    }

    public static PrvNoteDevicesListModel getInstance() {
        if (_obj == null) {
            _obj = new PrvNoteDevicesListModel();
        }
        return _obj;
    }

    public void setList(PrvNoteDevicesListModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        // Empties code and message on the existing object before releasing it, so stale references
        // read blank strings. The shared instance must exist at this point.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public Response response = new Response();

    public class Response {

        public String code;

        @SerializedName("msg")
        public String message;

        @SerializedName("data")
        public ArrayList<ImplantableDevice> deviceList = new ArrayList<>();
    }

    public boolean isValidDeviceList(){
        return ListUtil.isValidList(getInstance().response.deviceList);
    }
}
