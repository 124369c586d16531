/*
 * Holds vital sign readings (value, code, unit, title) for a new note in one lazily created shared
 * instance. getInstance builds it, setList replaces it, onClearData drops it, and isDataValid
 * checks for entries.
 */
package models.NewNote;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class NoteVitalSignModel implements ClearAllModelsListener {

    private static NoteVitalSignModel instance;

    public static NoteVitalSignModel getInstance() {
        if (instance == null) {
            instance = new NoteVitalSignModel();
        }
        return instance;
    }

    public void setList(NoteVitalSignModel obj) {
        instance = obj;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    private NoteVitalSignModel() {

    }

    public Response response = new Response();

    public class Response {
        public String code;
        public String msg;
        @SerializedName("data")
        public ArrayList<VitalSignData> dataList = new ArrayList<>();
    }

    public class VitalSignData {
        public String value;
        public String code;
        public String unit;
        public String title;
    }

    /**
     * Checks the shared instance, not the receiver, and returns true only for a non-null,
     * non-empty list.
     */
    public boolean isDataValid() {
        return getInstance().response.dataList != null && !getInstance().response.dataList.isEmpty();
    }
}
