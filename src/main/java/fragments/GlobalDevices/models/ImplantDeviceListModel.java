/*
 * Stores implantable devices in two separate static slots, active and inactive, each built lazily
 * by its accessor. The set methods overwrite a slot with a given instance. The append methods copy
 * a given instance's devices onto the slot's existing list, with meta describing the reply's
 * pagination. All instance methods read or write the static slots, not the receiver's own
 * response. onClearData empties both slots together, so the next access starts from fresh empty
 * lists.
 */
package fragments.GlobalDevices.models;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.PaginationMetaModel;
import fragments.ImplantableDevices.model.ImplantableDevice;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ImplantDeviceListModel implements Serializable, ClearAllModelsListener {

    private static ImplantDeviceListModel _active, _inactive;

    public Response response = new Response();

    private ImplantDeviceListModel() {

    }

    public static ImplantDeviceListModel getActiveList() {
        if (_active == null) {
            _active = new ImplantDeviceListModel();
        }
        return _active;
    }

    public static ImplantDeviceListModel getInactiveList() {
        if (_inactive == null) {
            _inactive = new ImplantDeviceListModel();
        }
        return _inactive;
    }

    @Override
    public boolean onClearData() {
        _active = null;
        _inactive = null;
        return true;
    }

    public boolean isValidActive() {
        return ListUtil.isValidArrayList(getActiveList().response.data);
    }

    public boolean isValidInactive() {
        return ListUtil.isValidArrayList(getInactiveList().response.data);
    }

    public void setActiveList(ImplantDeviceListModel model) {
        _active = model;
    }

    public void setInactiveList(ImplantDeviceListModel model) {
        _inactive = model;
    }

    public class Response implements Serializable {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        @SerializedName("data")
        public ArrayList<ImplantableDevice> data = new ArrayList<>();

        public PaginationMetaModel meta;
    }

    /**
     * Extends the stored active list without clearing it, so the same page appended twice appears
     * twice. A null data list in the argument makes addAll throw.
     */
    public void appendActive(ImplantDeviceListModel model){
        getActiveList().response.data.addAll(model.response.data);
    }

    public void appendInactive(ImplantDeviceListModel model){
        getInactiveList().response.data.addAll(model.response.data);
    }

    /**
     * Static form of isValidActive; both check the shared active list through
     * ListUtil.isValidArrayList.
     */
    public static boolean isValidActiveDevices(){
        return ListUtil.isValidArrayList(getActiveList().response.data);
    }

    public static boolean isValidInactiveDevices(){
        return ListUtil.isValidArrayList(getInactiveList().response.data);
    }
}
