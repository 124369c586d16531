/*
 * Keeps two shared device lists, one for active and one for inactive devices, each built empty on
 * first get and replaced by setActiveList or setInactiveList. appendActive and appendInactive add
 * a further page's items to the end of the current shared list. onClearData drops both, so the
 * next getter starts again from an empty list. The validity checks read the shared lists, not the
 * object they are called on.
 */
package fragments.ImplantableDevices.model;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.PaginationMetaModel;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ImplantableDeviceListModel implements Serializable, ClearAllModelsListener {

    public Response response = new Response();

    private static ImplantableDeviceListModel _active = null;

    private static ImplantableDeviceListModel _inactive = null;

    private ImplantableDeviceListModel() {
    }

    @Override
    public boolean onClearData() {

        _active = null;
        _inactive = null;
        return true;
    }

    public static ImplantableDeviceListModel getActiveList() {
        if (_active == null) {
            _active = new ImplantableDeviceListModel();
        }

        return _active;
    }

    public static ImplantableDeviceListModel getInactiveList() {
        if (_inactive == null) {
            _inactive = new ImplantableDeviceListModel();
        }

        return _inactive;
    }

    public boolean isValidActive() {
        return ListUtil.isValidArrayList(getActiveList().response.data);
    }

    public boolean isValidInactive() {
        return ListUtil.isValidArrayList(getInactiveList().response.data);
    }

    public void setActiveList(ImplantableDeviceListModel val) {
        _active = val;
    }

    public void setInactiveList(ImplantableDeviceListModel val) {
        _inactive = val;
    }

    /**
     * Copies only val's items, not its meta; for example, 20 held plus a page of 10 leaves 30.
     * val.response.data must not be null.
     */
    public void appendActive(ImplantableDeviceListModel val) {
        getActiveList().response.data.addAll(val.response.data);
    }


    public void appendInactive(ImplantableDeviceListModel val) {
        getInactiveList().response.data.addAll(val.response.data);
    }


    /**
     * Static form of isValidActive, usable without an instance.
     */
    public static boolean isValidActiveDevices() {
        boolean isNonNull = ListUtil.isValidArrayList(getActiveList().response.data);

        return isNonNull;
    }


    public static boolean isValidInactiveDevices() {
        boolean isNonNull = ListUtil.isValidArrayList(getInactiveList().response.data);

        return isNonNull;
    }



    public class Response implements Serializable {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public PaginationMetaModel meta;

        /**
         * Starts as an empty list, so a freshly built model can be appended to at once.
         */
        @SerializedName("data")
        public ArrayList<ImplantableDevice> data = new ArrayList<>();

    }


}
