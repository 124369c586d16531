/*
 * Keeps the in-progress fields of an add or edit "other intervention" form in one shared instance,
 * so that entered values outlive the form's view. The checks report whether a titled goal type, a
 * non-empty health-condition list and a valid id are present.
 */
package fragments.CCM.Interventions.otherInterventions;

import fragments.CCM.PlanWizard.models.MetaIdTitle;
import fragments.CCM.problems.models.ProblemData;

import java.util.ArrayList;

import util.utilities.TextUtils;

public class AddOtherInterventionDataModel {

    private static AddOtherInterventionDataModel ourInstance = new AddOtherInterventionDataModel();

    public MetaIdTitle mSelectedGoalType;
    public String details, id;
    public ArrayList<ProblemData> selectedHealthCond;

    public static AddOtherInterventionDataModel getInstance() {
        return ourInstance;
    }

    private AddOtherInterventionDataModel() {
    }

    /**
     * The static reference is replaced by a fresh empty object. Any reference obtained from
     * getInstance before this call still points at the old values, so callers must fetch the
     * instance again.
     */
    public void onClear() {
        ourInstance = null;
        ourInstance = new AddOtherInterventionDataModel();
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
