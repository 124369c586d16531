/*
 * Holds a shared list of problem notes, read from JSON through Gson into a Response with msg, code
 * and a data array of notes. It follows the same lifecycle as the other shared models: getInstance
 * creates an empty instance on first use, setList installs a loaded one, and onClearData,
 * registered in the constructor, drops it so the next getInstance starts empty.
 */
package fragments.CCM.problems.ImportProblemsViaDictation.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ProblemsNotesListModel implements Serializable, ClearAllModelsListener {

    private static final long serialVersionUID = 1L;
    private static ProblemsNotesListModel _obj;

    public boolean isServiceDataLoaded;

    public Response response;

    public ProblemsNotesListModel() {
        response = new Response();

        BaseActivity.addClearDataListener(this);
    }

    public static ProblemsNotesListModel getInstance() {
        if (_obj == null) {
            _obj = new ProblemsNotesListModel();
        }
        return _obj;
    }

    /**
     * Called on any instance, it makes obj the shared one and marks it as loaded.
     */
    public void setList(ProblemsNotesListModel obj) {
        _obj = obj;
        obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // The outgoing instance is marked not loaded before the shared reference is dropped.
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }


/*************************************Model Implementation*************************************/

    public class Response {
        public String msg, code;
        public ArrayList<ProblemsNotes> data;
    }

    /**
     * One note row; its annotated fields map to snake_case JSON keys. isProcessed is a boxed
     * Boolean, so it stays null when the key is absent.
     */
    public class ProblemsNotes implements Serializable {
        public String id, pid;

        @SerializedName("note_type")
        public String noteType;

        public String note;

        @SerializedName("is_processed")
        public Boolean isProcessed;

        @SerializedName("encounter_id")
        public String encounterId;

        @SerializedName("created_by")
        public String createdBy;

        @SerializedName("created_name")
        public String createdName;

        @SerializedName("created")
        public String created;
    }

    /*************************************End of Model Implementation*************************************/

    public boolean isValidData() {
        // Checks the shared instance, not this one: the data array must exist and pass ListUtil's
        // validity check.
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data);
    }
}
