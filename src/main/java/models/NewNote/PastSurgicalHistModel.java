/*
 * Holds past surgical history entries, each with a name and ICD code fields, in one lazily created
 * shared instance. getInstance builds it, setList replaces it, onClearData drops it, and
 * isDataValid checks for entries.
 */
package models.NewNote;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class PastSurgicalHistModel implements ClearAllModelsListener {

    private static PastSurgicalHistModel instance;

    public static PastSurgicalHistModel getInstance() {
        if (instance == null) {
            instance = new PastSurgicalHistModel();
        }
        return instance;
    }

    public void setList(PastSurgicalHistModel obj) {
        instance = obj;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    private PastSurgicalHistModel() {

    }

    public Response response = new Response();

    public class Response {
        public String code;
        public String msg;
        /**
         * Starts empty, so a response without a data key reads as no entries rather than null.
         */
        @SerializedName("data")
        public ArrayList<MedicationData> dataList = new ArrayList<>();
    }

    public class MedicationData {
        public String id;
        public String name;
        public String icd_code;
        public String icd_code_name;
        public String icd_short_desc;
    }

    public boolean isDataValid() {
        return getInstance().response.dataList != null && !getInstance().response.dataList.isEmpty();
    }
}
