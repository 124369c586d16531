/*
 * Holds one shared, page-by-page list of pending notes, each pairing encounter data with its
 * patient. A parsed response can replace the shared object through setList, and appendList adds
 * later pages to it. onClearData drops the object, so getInstance starts again with an empty list.
 */
package fragments.encounter.providerNote.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.PaginationMetaModel;
import fragments.encounter.models.EncounterData;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.Patient;

import util.utilities.listAdapterUtil.ListUtil;

public class PendingNotesListModel implements ClearAllModelsListener {

    private static PendingNotesListModel _obj;

    public Response response;

    /**
     * Each new object registers itself with BaseActivity, so a clear-all call reaches it and nulls
     * the shared reference.
     */
    public PendingNotesListModel() {
        super();
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static PendingNotesListModel getInstance() {
        if (_obj == null)
            _obj = new PendingNotesListModel();
        return _obj;
    }

    /**
     * Replaces the shared object even though it is called on an instance; the argument becomes
     * what getInstance returns.
     */
    public void setList(PendingNotesListModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData() {

        return ListUtil.isValidArrayList(getInstance().response.data);
    }

    /**
     * Adds each incoming note to the shared list unless contains already finds it.
     * PendingNotesData declares no equals, so only the very same object counts as already present.
     */
    public void appendList(PendingNotesListModel listModel) {

        for (PendingNotesData data : listModel.response.data) {

            if (!getInstance().response.data.contains(data))
                getInstance().response.data.add(data);
        }
    }

    public class Response {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;
        public PaginationMetaModel meta;

        public ArrayList<PendingNotesData> data = new ArrayList<>();

    }

    public static class PendingNotesData implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("FormEncounter")
        public EncounterData encounterData;

        @SerializedName("Patient")
        public Patient patient;

    }
}
