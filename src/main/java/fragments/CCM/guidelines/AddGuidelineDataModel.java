/*
 * Keeps the add or edit guideline form's values in one shared instance, so they outlive the
 * fragment's view, and offers checks that each value was actually set.
 */
package fragments.CCM.guidelines;

import fragments.CCM.PlanWizard.models.MetaIdTitle;
import fragments.CCM.problems.models.ProblemData;

import java.util.ArrayList;

import util.utilities.TextUtils;

public class AddGuidelineDataModel {
    private static AddGuidelineDataModel ourInstance = new AddGuidelineDataModel();
    public String id;

    public String guideline;
    public ArrayList<ProblemData> selectedHealthCond;
    public MetaIdTitle mSelectedGoalType;

    public static AddGuidelineDataModel getInstance() {
        return ourInstance;
    }

    private AddGuidelineDataModel() {
    }

    /**
     * Swaps in a fresh instance, and any reference taken earlier from getInstance still points at
     * the old, uncleared object.
     */
    public void onClear() {
        ourInstance = null;
        ourInstance = new AddGuidelineDataModel();
    }

    public boolean isValidGoalType() {
        return mSelectedGoalType != null && mSelectedGoalType.title != null;
    }

    public boolean isValidHealthConditions() {
        return selectedHealthCond != null && !selectedHealthCond.isEmpty();
    }

    public boolean isValidId() {
        return TextUtils.isValidValues(id);
    }
}
