/*
 * Holds the patient allergy list for a new note in one lazily created shared instance. getInstance
 * builds it on first use, setList swaps in a parsed replacement, onClearData drops it, and
 * isDateValid reports whether the shared list has entries.
 */
package models.NewNote;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class NoteAllergiesModel implements ClearAllModelsListener {

    private static NoteAllergiesModel instance;

    public static NoteAllergiesModel getInstance() {
        if (instance == null) {
            instance = new NoteAllergiesModel();
        }
        return instance;
    }

    public void setList(NoteAllergiesModel obj) {
        instance = obj;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    /**
     * Private, so code outside the class cannot call new and must go through getInstance.
     */
    private NoteAllergiesModel() {

    }

    public Response response = new Response();

    public class Response {
        public String code;
        public String msg;
        @SerializedName("data")
        public ArrayList<AllergiesData> dataList = new ArrayList<>();
    }

    public class AllergiesData {
        public String PatientAllergyId;
        public String RxCUI;
        public String Name;
        public String StatusType;
        public String ReactionType;
        public String Reaction;
        public String Code;
        public String CodeType;
        public String OnsetDate;
    }

    /**
     * True only when the shared list is non-null and non-empty. An empty array or a null data key
     * gives false.
     */
    public boolean isDateValid() {
        return getInstance().response.dataList != null && !getInstance().response.dataList.isEmpty();
    }
}
