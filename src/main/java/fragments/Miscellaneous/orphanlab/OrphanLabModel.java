/*
 * Holds the orphan-lab server reply as a process-wide singleton, with Gson field names mapped
 * through SerializedName. Callers read OrphanLabModel.getInstance().response.data, and setList
 * swaps in a freshly parsed object as the singleton. Every instance built through the constructor
 * registers itself with BaseActivity as a clear-data listener, so a global clear, or a direct
 * onClearData call, drops the singleton and the next getInstance call builds an empty one.
 */
package fragments.Miscellaneous.orphanlab;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.Labs.LabValue;

public class OrphanLabModel implements ClearAllModelsListener, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Shared instance; null until getInstance runs, or after onClearData resets it.
     */
    private static OrphanLabModel _obj;

    public boolean isServiceDataLoaded;

    public Response response = new Response();

    public static OrphanLabModel getInstance() {
        if (_obj == null)
            _obj = new OrphanLabModel();
        return _obj;
    }

    public class Response implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        @SerializedName("data")
        public ArrayList<OrphanLab> data = new ArrayList<>();
    }

    /**
     * Replaces the singleton with obj rather than copying fields into it, and marks obj as loaded.
     * Any reference taken from the old instance keeps the old data.
     */
    public void setList(OrphanLabModel obj) {
        _obj = obj;
        obj.isServiceDataLoaded = true;
    }

    /**
     * Each construction adds another clear-data listener, including the empty instance that
     * getInstance builds lazily.
     */
    public OrphanLabModel() {
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Nulling _obj makes the next getInstance return a fresh, empty model; returning true reports
     * the clear as done.
     */
    @Override
    public boolean onClearData() {
        isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    /**
     * One orphan lab record; the unannotated fields map to JSON keys of the same name.
     */
    public class OrphanLab implements Serializable {

        private static final long serialVersionUID = 1L;

        public String id, pid, status, system, code, title, created;

        @SerializedName("created_by_name")
        public String createdByName;

        @SerializedName("abnormal_count")
        public String abnormalCount;

        @SerializedName("messageID")
        public String messageId;

        @SerializedName("patient_instructions")
        public String patientInstructions;

        @SerializedName("extra_data")
        public LabExtraData extraData = new LabExtraData();

        @SerializedName("effective_datetime")
        public String effectiveDatetime;

        public ArrayList<LabValue> value = new ArrayList<>();
    }

    public class LabExtraData {

        @SerializedName("request_notes")
        public String requestNotes;

        @SerializedName("doc_fname")
        public String drFirstName;

        @SerializedName("doc_mname")
        public String drMiddleName;

        @SerializedName("doc_lname")
        public String drLastName;

        @SerializedName("doc_npi")
        public String drNPI;

        @SerializedName("pat_fname")
        public String patientFirstName;

        @SerializedName("pat_mname")
        public String patientMiddleName;

        @SerializedName("pat_lname")
        public String patientLastName;

        @SerializedName("pat_DOB")
        public String patientDob;
    }
}
