/*
 * Holds the draft of one procedure order while it is being filled in. The draft covers the chosen
 * health conditions, procedures, modifiers, location, status, providers, date, comments and
 * insurance. getInstance creates one shared instance lazily, and each isValid method tests one
 * field so callers can check the draft before use. onClear swaps in a blank instance, so any
 * reference taken earlier keeps the old values; call getInstance again afterwards.
 */
package fragments.ProcedureOrders.model;

import fragments.CCM.Interventions.models.RadiologyProvider;
import fragments.CCM.PlanWizard.models.InsuranceMeta;
import fragments.CCM.PlanWizard.models.MetaKeyValue;
import fragments.CCM.problems.models.ProblemData;

import java.util.ArrayList;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class AddProcedureOrderDataModel {

    private static AddProcedureOrderDataModel obj;

    public ArrayList<ProblemData> selectedHealthCond;

    public RadiologyProvider assignedTo = new RadiologyProvider();
    public RadiologyProvider orderingProvider = new RadiologyProvider();

    public ArrayList<Procedure> selectedProcedures;

    public ArrayList<ProcedureOrdersSettingsModel.Modifier> modifier;
    public ProcedureOrdersSettingsModel.Location location;

    public String resultComments;
    public String id;
    public String date;

    public MetaKeyValue status;

    public ArrayList<InsuranceMeta> selectedInsuranceList = new ArrayList<>();

    private AddProcedureOrderDataModel() {
    }

    public static AddProcedureOrderDataModel getInstance() {
        if (obj == null) {
            obj = new AddProcedureOrderDataModel();
        }
        return obj;
    }

    public boolean isValidHealthConditions() {
        return selectedHealthCond != null && !selectedHealthCond.isEmpty();
    }

    public boolean isValidProcedures() {
        return selectedProcedures != null && !selectedProcedures.isEmpty();
    }

    public boolean isValidLocation() {
        return location != null && TextUtils.isTextValid(location.id);
    }

    public boolean isValidStatus() {
        return status != null && TextUtils.isTextValid(status.key);
    }

    /**
     * A null id or an id of "0", in any letter case, counts as no provider chosen.
     * isValidOrderingProvider below applies the same rule to orderingProvider.
     */
    public boolean isValidAssignTo() {
        return assignedTo != null && assignedTo.id != null && !assignedTo.id.equalsIgnoreCase("0");
    }

    public boolean isValidOrderingProvider() {
        return orderingProvider != null && orderingProvider.id != null && !orderingProvider.id.equalsIgnoreCase("0");
    }

    public boolean isValidDate() {
        return date != null && !date.isEmpty();
    }

    /**
     * Reads the list through getInstance rather than through this object. After onClear it
     * therefore checks the fresh instance, whose list starts empty.
     */
    public boolean isValidInsurance() {
        return ListUtil.isValidList(getInstance().selectedInsuranceList);
    }

    public void onClear() {
        obj = null;
        obj = new AddProcedureOrderDataModel();
    }


    /**
     * Adds to the shared instance's list and creates the list on first use. The same ProblemData
     * added twice is appended twice, not merged.
     */
    public void addProblem(ProblemData currentObj) {
        if (getInstance().selectedHealthCond == null) {
            getInstance().selectedHealthCond = new ArrayList<>();
        }
        getInstance().selectedHealthCond.add(currentObj);
    }
}
