/*
 * Holds one shared response built around CPData: a comments string and lists of medications,
 * trackers, care-team members and diseases. getInstance creates the model on first use, setList
 * replaces it, and onClearData drops it. There is no validity check here, so callers see the empty
 * lists a fresh instance starts with.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class PatientDemographicsModel implements ClearAllModelsListener {
    public Response response = new Response();
    private static PatientDemographicsModel instance;

    private  PatientDemographicsModel() {
        // Private; only getInstance constructs, and each object registers for clear-data
        // callbacks.
        BaseActivity.addClearDataListener(this);
    }

    public static PatientDemographicsModel getInstance() {
        if (instance == null) instance = new PatientDemographicsModel();
        return instance;
    }


    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public void setList(PatientDemographicsModel obj) {
        // Writes the static field through a qualified this, so it replaces the shared instance
        // whichever object it is called on.
        PatientDemographicsModel.this.instance = obj;

    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        /**
         * Created eagerly, and its lists start empty, so readers can iterate without null checks
         * on a fresh instance.
         */
        public CPData data = new CPData();
    }

    public class CPData {
        public String comments;
        public ArrayList<CPMedication> medication = new ArrayList<>();
        public ArrayList<CPTracker> tracker = new ArrayList<>();
        public ArrayList<CPCareTeam> careteam = new ArrayList<>();
        public ArrayList<CPDisease> diseases = new ArrayList<>();
    }

    public class CPDisease {
        public String name;
        public String id;
    }

    public class CPCareTeam {
        public String name;
        public String id;
    }

    public class CPTracker {
        public String frequency;
        public String measure;
    }

    public class CPMedication {
        public String title;
        public String prescription_summary;
    }

    /**
     * Static, so it can be created without an enclosing model object, unlike every other nested
     * class here. It is not referenced by Response or CPData.
     */
    public static class CPListDataModel {
        public String title;
        public String description;
        public int itemType;
    }

}
