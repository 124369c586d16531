/*
 * Holds the patient medication list for a new note in one lazily created shared instance.
 * getInstance builds it on first use, setList swaps in a parsed replacement, onClearData drops it,
 * and isDataValid reports whether the shared list has entries.
 */
package models.NewNote;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class NoteMedicationModel implements ClearAllModelsListener {

    private static NoteMedicationModel instance;

    public static NoteMedicationModel getInstance() {
        if (instance == null) {
            instance = new NoteMedicationModel();
        }
        return instance;
    }

    /**
     * Overwrites the shared instance. Passing null makes the next getInstance start from an empty
     * response.
     */
    public void setList(NoteMedicationModel obj) {
        instance = obj;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    private NoteMedicationModel() {

    }

    public Response response = new Response();

    public class Response {
        public String code;
        public String msg;
        /**
         * Maps the JSON key data. It starts as an empty list, but an explicit null in the payload
         * replaces it with null.
         */
        @SerializedName("data")
        public ArrayList<MedicationData> dataList = new ArrayList<>();
    }

    public class MedicationData {
        public String id;
        public String strength;
        public String date_written;
        public String note;
        public String drug;
        public String dispense;
        public String dispense_units;
        public String days_supply;
        public String refills;
        public String status;
        public String ds_route;
    }

    public boolean isDataValid() {
        return getInstance().response.dataList != null && !getInstance().response.dataList.isEmpty();
    }
}
