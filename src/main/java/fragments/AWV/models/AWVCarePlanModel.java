/*
 * Caches the AWV care plan response in a lazily created singleton whose Data groups goals,
 * education, radiology, barriers, other interventions and labs. Creating an instance registers it
 * with BaseActivity as a clear-data listener, so a global clear nulls the singleton and the next
 * getInstance builds and registers a fresh one. Every isValid method reads the singleton rather
 * than the receiver, and each per-section check first confirms data is present.
 */
package fragments.AWV.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.Interventions.models.CCMEducation;
import fragments.CCM.Interventions.models.CCMOtherInterventionModel;
import fragments.CCM.Interventions.models.CCMRadiology;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.CCMGoalsModel;
import models.CarePlanModel;
import models.Labs.LabOrder;

public class AWVCarePlanModel implements ClearAllModelsListener {
    private static AWVCarePlanModel _instance;

    public Response response = new Response();

    /**
     * Registration happens here, so each new singleton, including ones rebuilt after a clear, is
     * added to the clear-data listeners.
     */
    AWVCarePlanModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static AWVCarePlanModel getInstance() {
        if (_instance == null) {
            _instance = new AWVCarePlanModel();
        }
        return _instance;
    }

    /**
     * Replaces the static singleton with obj; obj's own constructor already registered it.
     */
    public void setList(AWVCarePlanModel obj) {
        _instance = obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    /**
     * Response.data has no initializer, so this stays false until a response object with data is
     * assigned.
     */
    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    /**
     * True when data exists and at least one of the six sections is non-empty; e.g. only labs
     * holding one order still gives true.
     */
    public boolean isValidAWVCarePlan() {
        return isValidData() && (isValidGoalData() || isValidEducationDataData() || isValidRadiologyData() || isValidOtherInterventionData() || isValidLabData() || isValidBarrierDataData());
    }

    /**
     * Each section check short-circuits on isValidData, so a missing data object returns false
     * without a NullPointerException.
     */
    public boolean isValidLabData() {
        return isValidData() && getInstance().response.data.labs != null && !(getInstance().response.data.labs.isEmpty());
    }

    public boolean isValidOtherInterventionData() {
        return isValidData() && getInstance().response.data.otherInterventions != null && !(getInstance().response.data.otherInterventions.isEmpty());
    }

    public boolean isValidRadiologyData() {
        return isValidData() && getInstance().response.data.radiology != null && !getInstance().response.data.radiology.isEmpty();
    }

    public boolean isValidGoalData() {
        return isValidData() && getInstance().response.data.goals != null && !(getInstance().response.data.goals.isEmpty());
    }

    public boolean isValidEducationDataData() {
        return isValidData() && getInstance().response.data.education != null && !(getInstance().response.data.education.isEmpty());
    }

    public boolean isValidBarrierDataData() {
        return isValidData() && getInstance().response.data.barriers != null && !(getInstance().response.data.barriers.isEmpty());
    }

    public class Response {
        public String code;
        public String msg;
        public Data data;
    }

    public class Data {
        public ArrayList<GoalData> goals;
        public ArrayList<CCMEducation> education;
        public ArrayList<CCMRadiology> radiology;
        public ArrayList<CarePlanModel.CCMBarriers> barriers;
        @SerializedName("other_interventions")
        public ArrayList<CCMOtherInterventionModel.InterventionData> otherInterventions;
        public ArrayList<LabOrder> labs;
    }

    public class GoalData {
        @SerializedName("goal")
        public ArrayList<CCMGoalsModel.CCMGoal> goals;
        public String type;
    }
}
