/*
 * Holds, in one shared object, the choices a user makes while adding or editing a goal: type,
 * title, health conditions, vital, target and progress values, barriers, interventions and mapped
 * codes. Screens write the public fields directly and query the isValid methods to see what has
 * been filled in. getBarrierIds turns the chosen barriers into one comma-joined id string. onClear
 * swaps in a fresh object, so code must call getInstance again afterwards rather than keep an
 * older reference.
 */
package fragments.CCM.goal.models;

import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;
import fragments.CCM.PlanWizard.models.CCMMetaModel;
import fragments.CCM.PlanWizard.models.MetaIdTitle;
import fragments.CCM.PlanWizard.models.MetaKeyValue;
import fragments.CCM.problems.models.ProblemData;

import java.util.ArrayList;

import util.utilities.TextUtils;

public class AddGoalDataModel {

    /**
     * Created eagerly when the class loads, and replaced only by onClear.
     */
    private static AddGoalDataModel ourInstance = new AddGoalDataModel();

    public MetaIdTitle mSelectedGoalType;
    public String goalTitle;
    public ArrayList<ProblemData> selectedHealthCond;
    public String vitalName;
    public MetaKeyValue mSelectedTargetValue;

    public String targetValue, progressComment, id;
    public MetaKeyValue mSelectedProgressValue;
    public SystemSuggestedGoalsModel.FormattedTargetValuesData mSelectedFormattedTarget;
    public String currentValue, currentUnit, goalDate;

    public ArrayList<Barrier> selectedBarriersData;
    public ArrayList<Barrier> preSelectedBarriersData;
    public ArrayList<GoalIntervention> selectedIntervention;
    public ArrayList<IcdCodeSearchModel> selectedMapCodeData;
    public CCMMetaModel.VitalMeta mSelectedVitalValue;
    public String targetUnit;
    public String targetValue1;

    public static AddGoalDataModel getInstance() {
        return ourInstance;
    }

    /**
     * Private, so instances come only from the static field initializer and from onClear.
     */
    private AddGoalDataModel() {

    }

    public boolean isValidMapCodes() {
        return null != selectedMapCodeData && !selectedMapCodeData.isEmpty();
    }


    public boolean isValidBarriers() {
        return null != selectedBarriersData
                && !selectedBarriersData.isEmpty();
    }

    /**
     * Appends each selected barrier id followed by a comma, then has TextUtils.removeCommaFromEnd
     * trim the trailing separator; for ids 4 and 9 the loop builds "4,9," before trimming. The
     * guard asks the current singleton whether any barriers exist, and with none selected the
     * empty string goes straight to removeCommaFromEnd.
     */
    public String getBarrierIds() {
        String barrierIds = "";
        if (AddGoalDataModel.getInstance().isValidBarriers()) {
            for (Barrier barrier : selectedBarriersData) {
                barrierIds += barrier.id + ",";
            }
        }
        return TextUtils.removeCommaFromEnd(barrierIds);
    }

    /**
     * Assigning a new object replaces the shared instance, but the previous object's fields are
     * not reset, so any reference already held keeps its old values.
     */
    public void onClear() {
        ourInstance = null;
        ourInstance = new AddGoalDataModel();
    }

    public boolean isValidGoalType() {
        return null != mSelectedGoalType && null != mSelectedGoalType.title;
    }

    public boolean isValidGoalTitle() {
        return null != goalTitle && !goalTitle.isEmpty();
    }

    public boolean isValidVitalTracker() {
        return null != mSelectedVitalValue && null != mSelectedVitalValue.name;
    }

    public boolean isValidTargetValue() {
        return null != mSelectedTargetValue && null != mSelectedTargetValue.value;
    }

    public boolean isValidProgressValue() {
        return null != mSelectedProgressValue && null != mSelectedProgressValue.value;
    }

    public boolean isValidFormattedTargetData() {
        return null != mSelectedFormattedTarget && null != mSelectedFormattedTarget.value;
    }
    /**
     * Requires a non-empty string for which TextUtils.isNotPositiveInt reports false.
     */
    public boolean isValidCurrentValue() {
        return (null != currentValue && !currentValue.isEmpty()) && !TextUtils.isNotPositiveInt(currentValue);
    }

    public boolean isValidHealthConditions() {
        return null != selectedHealthCond && !selectedHealthCond.isEmpty();
    }

    public boolean isValidIntervention() {
        return null != selectedIntervention && !selectedIntervention.isEmpty();
    }

    /**
     * Leaves the whole check of id to TextUtils.isValidValues.
     */
    public boolean isValidGoalId() {
        return TextUtils.isValidValues(id);
    }
}
