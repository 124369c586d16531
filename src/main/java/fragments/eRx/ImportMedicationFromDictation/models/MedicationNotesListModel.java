/*
 * Keeps a shared list of medication notes taken from a response. getInstance builds an empty
 * object on first use, setList swaps in a filled one and marks it loaded, and onClearData drops it
 * so the next call starts empty.
 */
package fragments.eRx.ImportMedicationFromDictation.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class MedicationNotesListModel implements Serializable, ClearAllModelsListener {

    private static final long serialVersionUID = 1;
    private static MedicationNotesListModel _obj;
    public Response response;
    public boolean isServiceDataLoaded;

    public MedicationNotesListModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static MedicationNotesListModel getInstance() {
        if (_obj == null)
            _obj = new MedicationNotesListModel();
        return _obj;
    }

    /**
     * defines Instance for MedicationNotesListModel.class.
     */
    public void setList(MedicationNotesListModel obj) {
        // Replaces the shared object with obj and flags obj as loaded, not this.
        _obj = obj;
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // Clears the flag on the current shared object and then drops it; the next getInstance
        // returns a new object with isServiceDataLoaded false.
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    /**
     * Static nested classes, so they can be built without an enclosing model object.
     */
    public static class Response {
        public String msg;
        public String code;
        public ArrayList<MedicationNotes> data;
    }

    public static class MedicationNotes implements Serializable {
        public String id;
        @SerializedName("for_medications")
        public Boolean forMedications;
        @SerializedName("created_name")
        public String createdName;
        @SerializedName("created_by")
        public String createdBy;
        @SerializedName("encounter_id")
        public String encounterId;
        public String pid;
        public String created;
        @SerializedName("is_processed")
        public Boolean isProcessed;
        public String note;

    }


    /**
     * Reads the shared object, not this; the null test comes first, so ListUtil.isValidList never
     * receives a missing list.
     */
    public boolean isValidData() {
        return getInstance().response.data != null &&
                ListUtil.isValidList(getInstance().response.data);
    }


}
