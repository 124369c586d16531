/*
 * Holds one app-wide copy of the goals response, which Gson fills through the SerializedName keys
 * into Response, Data, GoalData and CCMGoal. It also offers checks that callers run before reading
 * the nested lists. getInstance creates the copy lazily, setList swaps in a parsed object, and
 * onClearData drops it so the next getInstance starts empty. Each new object registers itself with
 * BaseActivity as a clear-data listener in its constructor. The goal-level checks read
 * goal.interventions directly, so isValidIntervention runs isValidInterventionData first and the
 * && short-circuit stops them when interventions is null.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;
import fragments.CCM.goal.models.Barrier;
import fragments.CCM.models.Interventions;
import fragments.CCM.problems.models.ProblemData;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class CCMGoalsModel implements ClearAllModelsListener
{

    /**
     * Starts as an empty Response whose Data holds an empty goal list, so a fresh instance reads
     * as having no goals rather than null.
     */
    public Response response = new Response();

    /**
     * Shared copy returned by getInstance; null before first use and again after onClearData.
     */
    private static CCMGoalsModel _instance;

    /**
     * Package-private; each instance made here is registered, and its onClearData resets the
     * shared copy for everyone.
     */
    CCMGoalsModel()
    {
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Lazily builds the shared copy on first call or after onClearData, so the result is never
     * null.
     */
    public static CCMGoalsModel getInstance()
    {
        if (_instance == null)
        {
            _instance = new CCMGoalsModel();
        }
        return _instance;
    }

    /**
     * Replaces the shared copy with obj; passing null makes the next getInstance build an empty
     * one.
     */
    public void setList(CCMGoalsModel obj)
    {
        _instance = obj;
    }

    /**
     * Drops the shared copy and reports true; later reads through getInstance see a new empty
     * model.
     */
    @Override
    public boolean onClearData()
    {
        _instance = null;

        return true;
    }

    /**
     * Reads the shared copy, not this object, and is true only when data exists and its goal-group
     * list passes ListUtil.isValidList.
     */
    public boolean isValidData()
    {
        return (getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.goalData));
    }

    /**
     * Safe to call with a null goal; true only when its barrier list passes ListUtil.isValidList.
     */
    public boolean isValidPotentialBarrierData( CCMGoal goal)
    {
        return (goal != null && ListUtil.isValidList(goal.potentialBarriersList));
    }

    public boolean isValidLabCodeData( CCMGoal goal)
    {
        return (goal != null && ListUtil.isValidList(goal.goalLabCodes));
    }

    /**
     * True when goals are loaded, the goal has interventions, and at least one of the six
     * intervention kinds holds data; the interventions check sits before the kind checks, which
     * dereference it without testing it.
     */
    public boolean isValidIntervention(CCMGoal goal)
    {
        return (isValidData() && isValidInterventionData(goal) && (isValidMedicationData(goal) || isValidEducationData(goal) || isValidRadiologyData(goal) || isValidGuidelineData(goal) || isValidOtherInterventionsData(goal) || isValidLabData(goal)));
    }

    public boolean isValidLabData(CCMGoal goal)
    {
        return (goal.interventions.labs != null && !goal.interventions.labs.isEmpty());
    }

    public boolean isValidGuidelineData(CCMGoal goal)
    {
        return (ListUtil.isValidList(goal.interventions.guidelines));
    }

    public boolean isValidOtherInterventionsData(CCMGoal goal)
    {
        return (ListUtil.isValidList(goal.interventions.otherInterventions));
    }

    public boolean isValidRadiologyData( CCMGoal goal)
    {
        return (goal.interventions.radiology != null && !goal.interventions.radiology.isEmpty());
    }

    public boolean isValidInterventionData(CCMGoal goal)
    {
        return (goal.interventions != null);
    }

    public boolean isValidEducationData(CCMGoal goal)
    {
        // Besides a non-empty education list, only the first entry's educationData is tested, so
        // later entries do not affect the result.
        return (goal.interventions.education != null && !goal.interventions.education.isEmpty() && goal.interventions.education.get(0).educationData != null && !goal.interventions.education.get(0).educationData.isEmpty());
    }

    public boolean isValidMedicationData(CCMGoal goal)
    {
        return (goal.interventions.medication != null && !goal.interventions.medication.isEmpty());
    }

    public class Response
    {
        public String code;
        public String msg;
        public Data data = new Data();
    }

    public class Data
    {
        /**
         * Filled from the JSON key goals; each GoalData groups goals under a type string.
         */
        @SerializedName("goals")
        public ArrayList<GoalData> goalData = new ArrayList<>();
    }

    public class GoalData implements Cloneable
    {
        public String type;

        @SerializedName("goal")
        public ArrayList<CCMGoal> goals = new ArrayList<>();
    }

    public class CCMGoal implements Serializable
    {

        /**
         * Plain flag on the goal object, false by default.
         */
        public boolean isChecked;
        public String id;
        public String created;
        public String pid;
        public String encounter;
        public String goals;
        @SerializedName("ccm_type")
        public String goalType;
        public String due_date;
        public String completed;
        public String updated;
        public String updated_by;
        public String created_by;
        public String created_by_name;
        public String updated_by_name;
        public String health_conditions;
        public String health_conditions_name;

        @SerializedName("current_value")
        public String currentValue;
        /**
         * target_value_1 maps to targetValue and target_value_2 maps to targetValue1, so each
         * field suffix is one lower than its key's.
         */
        @SerializedName("target_value_1")
        public String targetValue;
        @SerializedName("target_value_2")
        public String targetValue1;
        @SerializedName("value_unit")
        public String valueUnit;
        @SerializedName("vital_name")
        public String vitalName;
        @SerializedName("progress_comments")
        public String progressComments;

        public String potential_barrier_name;

        @SerializedName("linked_with_awv")
        public String linkedWithAwv;

        @SerializedName("target_value_condition")
        public String targetValueCondition;

        @SerializedName("health_conditions_objs")
        public ArrayList<ProblemData> associatedConditionsList = new ArrayList<>();

        @SerializedName("potential_barrier_objs")
        public ArrayList<Barrier> potentialBarriersList = new ArrayList<>();

        @SerializedName("goal_lab_codes")
        public ArrayList<IcdCodeSearchModel> goalLabCodes = new ArrayList<>();

        /**
         * Has no default, so it stays null when nothing sets it; isValidInterventionData is the
         * guard for the other intervention checks.
         */
        public Interventions interventions;
    }

}
