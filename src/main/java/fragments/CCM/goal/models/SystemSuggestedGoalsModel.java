/*
 * Lazily created shared holder for system-suggested goal templates: a response with a list of
 * goals and general metadata. Each goal carries health conditions, potential barriers, raw target
 * values and formatted key/value target pairs. The constructor registers the holder with
 * BaseActivity as a clear-data listener; onClearData discards it and setList replaces it with
 * another object. The validity methods let callers confirm that metadata, goals, targets or
 * barriers exist before reading them.
 */
package fragments.CCM.goal.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.models.SuggestedGeneralMeta;
import fragments.CCM.problems.models.ProblemData;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class SystemSuggestedGoalsModel implements Serializable, ClearAllModelsListener {

    private static final long serialVersionUID = 1L;
    private static SystemSuggestedGoalsModel instance;
    public Response response;

    public static SystemSuggestedGoalsModel getInstance() {
        if (instance == null) {
            instance = new SystemSuggestedGoalsModel();
        }
        return instance;
    }

    private SystemSuggestedGoalsModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    /**
     * The receiver's own state is not used; obj simply becomes the shared instance.
     */
    public void setList(SystemSuggestedGoalsModel obj) {
        SystemSuggestedGoalsModel.instance = obj;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    /**
     * meta has no initializer, so this stays false until a response carrying metadata replaces the
     * default one held by the current instance.
     */
    public boolean isValidMeta(){
        return getInstance().response.meta != null;
    }

    /**
     * Passes the current instance's goal list to ListUtil.isValidList.
     */
    public boolean isDataValid() {
        return ListUtil.isValidList(getInstance().response.data);
    }
    /**
     * Needs both a non-empty formatted target list and a non-empty raw target list; a goal with
     * formatted targets but an empty targetValuesList gives false. The null test on goal comes
     * first, so the later dereferences happen only for a real goal.
     */
    public boolean isTargetDataValid(SystemGoals goal) {
        return null != goal && !goal.formattedTargetValuesList.isEmpty() &&
                null != goal.targetValuesList && goal.targetValuesList.size() > 0;
    }

    /**
     * True when the goal has at least one entry in its parsed barrier array; the barrier name and
     * id strings are not consulted.
     */
    public boolean isPotentialBarrierDataValid(SystemGoals systemGoal) {
        return null != systemGoal && null != systemGoal.potentialBarriersList
                && !systemGoal.potentialBarriersList.isEmpty();
    }

    public class Response {
        public ArrayList<SystemGoals> data;
        public SuggestedGeneralMeta meta;
        @SerializedName("msg")
        public String message;
        public String code;

        /**
         * Starts with an empty goal list, so a default response has non-null data.
         */
        public Response() {
            data = new ArrayList<>();
        }


    }

    public class SystemGoals implements Serializable {

        private static final long serialVersionUID = 1L;
        public String goals;
        public String id;
        public String created;
        @SerializedName("created_by")
        public String createdBy;
        public String updated;
        @SerializedName("updated_by")
        public String updatedBy;
        @SerializedName("is_deleted")
        public boolean is_deleted;
        @SerializedName("ccm_type")
        public String ccmType;
        @SerializedName("vital_name")
        public String vitalName;
        @SerializedName("potential_barrier_names")
        public String potentialBarrierNames;
        @SerializedName("potential_barrier")
        public String potentialBarriers;

        @SerializedName("health_conditions_objs")
        public ArrayList<ProblemData> healthConditionsList;
        @SerializedName("potential_barrier_array")
        public ArrayList<Barrier> potentialBarriersList;
        @SerializedName("target_values")
        public ArrayList<TargetValuesData> targetValuesList;
        @SerializedName("formatted_target_values")
        public ArrayList<FormattedTargetValuesData> formattedTargetValuesList;

        /**
         * Initialises all four lists as empty, so a goal built through this constructor has no
         * null list.
         */
        public SystemGoals() {
            healthConditionsList = new ArrayList<>();
            potentialBarriersList = new ArrayList<>();
            targetValuesList = new ArrayList<>();
            formattedTargetValuesList = new ArrayList<>();
        }


    }

    /**
     * Health condition row tied to a goal template by id; SystemGoals holds its conditions as
     * ProblemData rather than this type.
     */
    public class HealthConditionData {
        public String id;
        public String code;
        @SerializedName("patient_health_condition_id")
        public String patientHealthConditionId;
        @SerializedName("ccm_goal_template_id")
        public String ccmGoalTemplateId;
        @SerializedName("long_desc")
        public String long_desc;
        @SerializedName("short_desc")
        public String shortDesc;
    }

    /**
     * One raw target row for a goal template: a condition, a unit and up to two values.
     */
    public class TargetValuesData {
        public String id;
        @SerializedName("ccm_goal_template_id")
        public String ccmGoalTemplateId;
        @SerializedName("target_value_condition")
        public String targetValueCondition;
        @SerializedName("value_unit")
        public String valueUnit;
        @SerializedName("target_value_1")
        public String targetValue1;
        @SerializedName("target_value_2")
        public String targetValue2;

    }

    /**
     * Key/value form of a target; AddGoalDataModel stores the chosen pair and treats it as set
     * only when value is non-null.
     */
    public class FormattedTargetValuesData {

        public String key;
        public String value;
    }
}
