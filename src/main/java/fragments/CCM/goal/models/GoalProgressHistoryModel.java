/*
 * Lazily created shared holder for goal progress history: a response whose data lists dated
 * entries, each holding progress items that may carry interventions. The constructor registers the
 * object with BaseActivity as a clear-data listener, and onClearData discards the shared
 * reference. For each history item, the isValid methods let callers check whether its
 * interventions hold medication, education, radiology, guideline or lab entries before reading
 * them.
 */
package fragments.CCM.goal.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.models.Interventions;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class GoalProgressHistoryModel implements ClearAllModelsListener {
    private static GoalProgressHistoryModel _instance;
    public Response response;

    public static GoalProgressHistoryModel getInstance() {
        if (null == _instance) {
            _instance = new GoalProgressHistoryModel();
        }
        return _instance;
    }
    /**
     * Package-private rather than private, so classes in this package can create extra instances,
     * and each of those also registers itself as a listener.
     */
    GoalProgressHistoryModel(){
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Swaps the shared instance for obj without consulting the receiver's own fields.
     */
    public void setList(GoalProgressHistoryModel obj) {
        GoalProgressHistoryModel._instance = obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    public class Response {
        public ArrayList<ProgressData> data;
        public String code;
        public String msg;

        /**
         * Starts with an empty list, so a freshly built response has non-null data.
         */
        public Response() {
            data = new ArrayList<>();
        }

    }

    public class ProgressData {
        public String date;
        public ArrayList<HistoryItem> progresses;

        public ProgressData() {
            progresses = new ArrayList<>();
        }

    }

    public class HistoryItem {
        public String id;
        @SerializedName("ccm_patient_goal_id")
        public String patientGoalId;
        public String created;
        @SerializedName("created_by")
        public String createdBy;
        public String progress;
        public String comments;
        public Interventions interventions;
    }


    /**
     * Reads the current shared instance and is true when its list of dated entries is non-null and
     * non-empty.
     */
    public boolean isValidData() {
        return getInstance().response.data != null &&
                getInstance().response.data != null
                && !getInstance().response.data.isEmpty();
    }

    /**
     * isValidInterventionData is evaluated before the per-category checks, and && short-circuits,
     * so those checks dereference interventions only once it is known to be non-null; one
     * non-empty category is enough to return true.
     */
    public boolean isValidIntervention(HistoryItem historyItem) {
        return  isValidData() && isValidInterventionData(historyItem) &&
                (
                        isValidMedicationData(historyItem) || isValidEducationData(historyItem)
                        || isValidRadiologyData(historyItem) || isValidGuidelineData(historyItem)
                        || isValidLabData(historyItem)
                );
    }

    /**
     * Assumes historyItem.interventions is non-null, which isValidIntervention ensures first; the
     * other category checks below rely on the same assumption.
     */
    public boolean isValidLabData(HistoryItem historyItem) {
        return null != historyItem.interventions.labs && !historyItem.interventions.labs.isEmpty();
    }

    public boolean isValidGuidelineData(HistoryItem historyItem) {
        return null != historyItem.interventions.guidelines && !historyItem.interventions.guidelines.isEmpty();
    }

    public boolean isValidRadiologyData(HistoryItem historyItem) {
        return null != historyItem.interventions.radiology && !historyItem.interventions.radiology.isEmpty();

    }

    public boolean isValidInterventionData(HistoryItem historyItem) {
        return null != historyItem.interventions;
    }

    /**
     * Looks only at the first education entry: true when the list is non-empty and that entry's
     * educationData is non-null and non-empty, whatever later entries hold.
     */
    public boolean isValidEducationData(HistoryItem historyItem) {
        return null != historyItem.interventions.education
                && !historyItem.interventions.education.isEmpty()
                && null != historyItem.interventions.education.get(0).educationData
                && !historyItem.interventions.education.get(0).educationData.isEmpty();
    }


    public boolean isValidMedicationData(HistoryItem historyItem) {
        return null != historyItem.interventions.medication
                && !historyItem.interventions.medication.isEmpty();
    }
}
