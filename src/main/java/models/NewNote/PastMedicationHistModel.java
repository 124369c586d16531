/*
 * Holds past medical history entries with their ICD code fields in one lazily created shared
 * instance. getInstance builds it, setList replaces it, onClearData drops it, and isDataValid
 * checks for entries.
 */
package models.NewNote;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class PastMedicationHistModel implements ClearAllModelsListener {

    private static PastMedicationHistModel instance;

    public static PastMedicationHistModel getInstance() {
        if (instance == null) {
            instance = new PastMedicationHistModel();
        }
        return instance;
    }

    public void setList(PastMedicationHistModel obj) {
        instance = obj;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    private PastMedicationHistModel() {

    }

    public Response response = new Response();

    public class Response {
        public String code;
        public String msg;
        @SerializedName("data")
        public ArrayList<MedicalHistData> dataList = new ArrayList<>();
    }

    public class MedicalHistData {
        public String id;
        public String name;
        /**
         * These field names keep the JSON's snake_case keys, so they need no annotation.
         */
        public String icd_code;
        public String icd_code_name;
        public String icd_short_desc;
    }

    /**
     * Creates the shared instance if missing, then reports whether its list is non-null and
     * non-empty.
     */
    public boolean isDataValid() {
        return getInstance().response.dataList != null && !getInstance().response.dataList.isEmpty();
    }
}
