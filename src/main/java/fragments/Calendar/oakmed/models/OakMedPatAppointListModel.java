/*
 * Keeps one shared, lazily created response holding a list of OakMedAppointModel entries,
 * registered with BaseActivity's clear-data listeners and dropped on clear.
 * OakMedSaveModel.dumpServiceModel copies this list's entries into its own appointments.
 */
package fragments.Calendar.oakmed.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class OakMedPatAppointListModel implements ClearAllModelsListener {
    private static OakMedPatAppointListModel _obj;

    public Response response = new Response();

    //********************************************************COMMON********************************************************************************************************

    private OakMedPatAppointListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static OakMedPatAppointListModel getInstance() {
        if(_obj == null) {
            _obj = new OakMedPatAppointListModel();
        }
        return _obj;
    }

    public void setList(OakMedPatAppointListModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        // Drops the shared reference so the next getInstance starts with an empty Response.
        _obj = null;
        return true;
    }

    private String getSize(List list) {
        return " (" + ListUtil.getListCount(list) + ")";
    }

    /**
     * False both when data is null and when ListUtil rejects the list.
     */
    public boolean isValidData() {
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data);
    }

    /**
     * Response is an inner, non-static class, so each instance is tied to an enclosing model; the
     * field initialiser above creates it with this model as its outer instance.
     */
    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<OakMedAppointModel> data;
    }
    //********************************************************COMMON********************************************************************************************************
}
