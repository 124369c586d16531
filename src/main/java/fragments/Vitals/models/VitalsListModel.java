/*
 * Keeps the app-wide list of vitals records in a lazily created singleton, whose Response wraps
 * the message, code, pagination meta and data list. The constructor registers the instance as a
 * BaseActivity clear-data listener, and onClearData drops the static reference, so the next
 * getInstance call starts a new empty model. Each instance method reads and writes getInstance()
 * rather than this, so calling one on any object changes the current singleton.
 */
package fragments.Vitals.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.PaginationMetaModel;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class VitalsListModel implements ClearAllModelsListener, Serializable {
    private static final long serialVersionUID = 1L;
    private static VitalsListModel _instance = null;
    private static final int ZERO_INDEX = 0;

    public Response response = new Response();

    private VitalsListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static VitalsListModel getInstance() {
        if (null == _instance) {
            _instance = new VitalsListModel();
        }
        return _instance;
    }

    /**
     * Replaces the static singleton with the given object, so every later getInstance call and
     * list method works on that object.
     */
    public void setList(VitalsListModel _obj) {
        _instance = _obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    public static class Response {
        @SerializedName("msg") public String message;
        public String code;
        public PaginationMetaModel meta;
        public ArrayList<VitalsListItemModel> data;
    }

    /**
     * True only when data is non-null and holds at least one record.
     */
    public boolean isValidData() {
        return getInstance().response.data != null && !getInstance().response.data.isEmpty();
    }

    public void removeItem(VitalsListItemModel item) {
        if (item != null) {
            if (getInstance().isValidData()) {
                getInstance().response.data.remove(item);
            }
        }
    }

    /**
     * contains relies on equals, which VitalsListItemModel does not override, so only the very
     * same object is skipped; both obj.response.data and the singleton's data must be non-null.
     */
    public void appendList(VitalsListModel obj) {
        for (VitalsListItemModel item : obj.response.data) {
            if (getInstance().response.data.contains(item)) {
                continue;
            }

            getInstance().response.data.add(item);
        }
    }

    /**
     * Inserting at index 0 keeps the newest record first: [A, B] becomes [N, A, B].
     */
    public void addNewVital(VitalsListItemModel obj) {
        if (obj != null) {
            getInstance().response.data.add(ZERO_INDEX, obj);
        }
    }
}
