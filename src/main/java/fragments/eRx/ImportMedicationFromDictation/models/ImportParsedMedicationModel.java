/*
 * Holds the parsed medication list and a speech id from one response in one shared object, nested
 * as response.data.data. getInstance builds an empty object on first use, setList swaps in a
 * filled one and marks it loaded, and onClearData drops it. The helper methods read through
 * getInstance() rather than this, so they act on whichever object is currently shared, whatever
 * the receiver.
 */
package fragments.eRx.ImportMedicationFromDictation.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.eRx.models.ERXMedication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class ImportParsedMedicationModel implements Serializable, ClearAllModelsListener {

    private static final long serialVersionUID = 1;
    private static ImportParsedMedicationModel _obj;
    public Response response;
    public boolean isServiceDataLoaded;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Each new object, including every one made by getInstance, is handed to
     * BaseActivity.addClearDataListener.
     */
    public ImportParsedMedicationModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static ImportParsedMedicationModel getInstance() {
        if (_obj == null)
            _obj = new ImportParsedMedicationModel();
        return _obj;
    }

    /** defines Instance for ImportParsedMedicationModel.class. */
    public void setList(ImportParsedMedicationModel obj) {
        // Replaces the shared object with obj, not this; a null obj makes the next line throw
        // NullPointerException.
        _obj = obj;
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // Clears the flag on the current shared object and then drops it, so the next getInstance
        // builds an empty object whose isServiceDataLoaded is false.
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }


    /**
     * Returns null when the data is missing or position is at or past the list size; with three
     * medications, getMedication(2) returns the third and getMedication(3) returns null.
     */
    public ERXMedication getMedication(int position) {
        if (getInstance().isValidData()
                && position < getInstance().response.data.data.medicationsList.size())
            return getInstance().response.data.data.medicationsList.get(position);
        return null;
    }

    /**
     * Sets isChecked on every medication in the shared list; it does nothing when isValidData is
     * false.
     */
    public void tickAllChecks() {
        if (getInstance().isValidData()) {
            Iterator<ERXMedication> iterator = getInstance().response.data.data.medicationsList.iterator();
            while (iterator.hasNext()) {
                iterator.next().isChecked = true;
            }
        }
    }

    /**
     * These are inner classes, not static ones, so each instance is tied to an enclosing model
     * object.
     */
    public class Response {
        public String msg;
        public String code;
        public Data data;
    }

    public class Data {
        public String error;
        public InnerDataObject data;
    }

    public class InnerDataObject {
        @SerializedName("medications")
        public ArrayList<ERXMedication> medicationsList;

        @SerializedName("speech_id")
        public String speechId;
    }

    /**
     * Returns an empty string instead of null when the speech id is missing or does not pass
     * TextUtils.isValidValues.
     */
    public String getSpeechId() {
        if (getInstance().isValidSpeechId())
            return getInstance().response.data.data.speechId;
        return "";
    }


    /**
     * Tests each nesting level for null before calling ListUtil.isValidList, so a response without
     * data returns false instead of throwing.
     */
    public boolean isValidData() {
        return getInstance().response.data != null &&
                getInstance().response.data.data != null &&
                ListUtil.isValidList(getInstance().response.data.data.medicationsList);
    }

    public boolean isValidSpeechId() {
        return getInstance().response.data != null &&
                getInstance().response.data.data != null &&
                TextUtils.isValidValues(getInstance().response.data.data.speechId);
    }

}
