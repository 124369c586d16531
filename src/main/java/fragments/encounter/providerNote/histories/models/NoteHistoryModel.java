/*
 * Keeps one lazily created, process-wide copy of a parsed histories response and hands out its
 * seven history sections by module key. Each new instance registers with BaseActivity's clear-data
 * listeners, and onClearData drops the static reference so that the next getInstance builds an
 * empty one. setList swaps in a separately built instance, such as one parsed from JSON, and
 * registers nothing itself. The instance methods read through getInstance() rather than this, so a
 * stale reference still reports the current singleton's data.
 */
package fragments.encounter.providerNote.histories.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.AWV.Histories.FamilyHistory.model.FamilyHistoryData;
import fragments.AWV.Histories.FamilyPlanningHistory.models.FamilyPlanningHistoryData;
import fragments.AWV.Histories.MedicalHistory.model.MedicalHistoryData;
import fragments.AWV.Histories.OBGynHistory.models.OBGynHistoryData;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model.HospitalHistoryData;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.SurgicalHistoryData;
import fragments.AWV.Histories.SocialHistory.model.SocialHistoryData;

import listener.ClearAllModelsListener;

public class NoteHistoryModel implements ClearAllModelsListener {

    private static NoteHistoryModel _obj;
    public Response response;

    private NoteHistoryModel() {
        this.response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static NoteHistoryModel getInstance() {
        if (_obj == null) {
            _obj = new NoteHistoryModel();
        }
        return _obj;
    }

    public void setList(NoteHistoryModel list) {
        _obj =list;
    }
    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData(){
        // Only data is checked, so a response that carries a code and message but no data counts
        // as invalid.
        return getInstance().response.data!=null;
    }

    /**
     * Matches module case-insensitively against the JSON keys of Data; for example,
     * "MEDICAL_HISTORY" returns medicalHistory. An unknown key or missing data gives null, and a
     * null module throws NullPointerException. The caller casts the result to the matching history
     * data type.
     */
    public Object getHistory(String module){
        if(isValidData()) {
            if (module.equalsIgnoreCase("family_history")) {
                return getInstance().response.data.familyHistory;
            } else if (module.equalsIgnoreCase("medical_history")) {
                return getInstance().response.data.medicalHistory;
            } else if (module.equalsIgnoreCase("social_history")) {
                return getInstance().response.data.socialHistory;
            } else if (module.equalsIgnoreCase("surgical_history")) {
                return getInstance().response.data.surgicalHistory;
            } else if (module.equalsIgnoreCase("hospitalization_history")) {
                return getInstance().response.data.hospitalHistory;
            } else if (module.equalsIgnoreCase("obgyn_history")) {
                return getInstance().response.data.obgynHistory;
            } else if (module.equalsIgnoreCase("family_planning_history")) {
                return getInstance().response.data.familyPlanningHistory;
            }
        }
        return null;
    }

    public class Response{
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }
    /**
     * The fields are package-private, so code outside this package reaches them through
     * getHistory.
     */
    public class Data{
        @SerializedName("family_history")
        FamilyHistoryData familyHistory;
        @SerializedName("medical_history")
        MedicalHistoryData medicalHistory;
        @SerializedName("social_history")
        SocialHistoryData socialHistory;
        @SerializedName("surgical_history")
        SurgicalHistoryData surgicalHistory;
        @SerializedName("hospitalization_history")
        HospitalHistoryData hospitalHistory;
        @SerializedName("obgyn_history")
        OBGynHistoryData obgynHistory;
        @SerializedName("family_planning_history")
        FamilyPlanningHistoryData familyPlanningHistory;
    }

}
