/*
 * Collects the choices made while building a radiology order: location, practice, ordering and
 * assigned providers, insurance, urgency, billing target, procedures and diagnoses. One shared
 * instance is reached through getInstance, and the package-private isValid checks let code in this
 * package test each choice on its own. The procedure and diagnosis lists are created on the first
 * add. onClear swaps in a fresh instance so the next order starts empty.
 */
package fragments.CCM.Interventions.radiology;

import fragments.CCM.Interventions.models.RadiologyProvider;
import fragments.CCM.PlanWizard.models.InsuranceMeta;
import fragments.CCM.PlanWizard.models.MetaIdName;
import fragments.CCM.PlanWizard.models.MetaKeyValue;

import java.util.ArrayList;

import models.Labs.ICDDataModel;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class AddRadiologyDataModel {
    private static AddRadiologyDataModel ourInstance;
    MetaIdName location;
    MetaIdName radiologyPractice;
    /**
     * Both providers start as empty objects, so the provider checks depend on the id being set,
     * not on the object existing.
     */
    RadiologyProvider orderingProvider = new RadiologyProvider();
    RadiologyProvider assignedTo = new RadiologyProvider();
    ArrayList<InsuranceMeta> selectedInsuranceList = new ArrayList<>();
    String id;
    String radiologyDate;
    MetaKeyValue urgency;
    MetaKeyValue billTo;
    public ArrayList<SearchRadiology> selectedProcedures;
    private ArrayList<ICDDataModel> selectedDiagnosis;

    public static AddRadiologyDataModel getInstance() {
        if (ourInstance == null) {
            ourInstance = new AddRadiologyDataModel();
        }
        return ourInstance;
    }

    private AddRadiologyDataModel() {

    }

    boolean isValidProcedures() {
        return ListUtil.isValidArrayList(getInstance().selectedProcedures);
    }

    /**
     * A practice counts as chosen only when TextUtils.getFormatText of its id is non-empty; an
     * object with a blank id fails. Location and billTo follow the same rule.
     */
    boolean isValidPractice() {
        return radiologyPractice != null && !TextUtils.getFormatText(radiologyPractice.id).isEmpty();
    }

    boolean isValidLocation() {
        return location != null && !TextUtils.getFormatText(location.id).isEmpty();
    }

    boolean isValidBillTo() {
        return billTo != null && !TextUtils.getFormatText(billTo.key).isEmpty();
    }

    boolean isValidUrgency() {
        return urgency != null;
    }

    boolean isValidRenderingProvider() {
        return assignedTo != null && assignedTo.id != null;
    }

    boolean isValidOrderingProvider() {
        return orderingProvider != null && orderingProvider.id != null;
    }

    boolean isValidInsurance() {
        return ListUtil.isValidList(getInstance().selectedInsuranceList);
    }

    /**
     * Fields on the old object are not reset, so a caller that kept a reference to it still sees
     * the old choices; fetch the model again through getInstance after clearing.
     */
    public void onClear() {
        ourInstance = null;
        ourInstance = new AddRadiologyDataModel();
    }

    /**
     * Appends with no duplicate check, so adding the same procedure twice stores it twice.
     */
    public void addTests(ArrayList<SearchRadiology> clonedObs) {
        if (getInstance().selectedProcedures == null) {
            getInstance().selectedProcedures = new ArrayList<>();
        }
        getInstance().selectedProcedures.addAll(clonedObs);
    }

    public boolean isValidDiagnosisList() {
        return ListUtil.isValidArrayList(getInstance().selectedDiagnosis);
    }

    /**
     * Null or empty input is ignored. Otherwise the items are appended to this object's list,
     * which is created first if it is missing or empty.
     */
    public void setSelectedDiagnosis(ArrayList<ICDDataModel> diagnosis) {
        if (ListUtil.isValidArrayList(diagnosis)) {
            if (!ListUtil.isValidArrayList(selectedDiagnosis)) {
                selectedDiagnosis = new ArrayList<>();
            }
            selectedDiagnosis.addAll(diagnosis);
        }
    }

    public ArrayList<ICDDataModel> getSelectedDiagnosis() {
        return getInstance().selectedDiagnosis;
    }

    /**
     * Duplicates are filtered with contains, which relies on ICDDataModel equality.
     * removeDiagnosis matches entries by id, ignoring case.
     */
    public void addDiagnosis(ICDDataModel icdDataModel) {
        if (icdDataModel != null) {
            if (!ListUtil.isValidArrayList(getInstance().selectedDiagnosis)) {
                getInstance().selectedDiagnosis = new ArrayList<>();
            }
            if (!getInstance().selectedDiagnosis.contains(icdDataModel)) {
                getInstance().selectedDiagnosis.add(icdDataModel);
            }
        }
    }

    public void removeDiagnosis(ICDDataModel icdDataModel) {
        if (icdDataModel != null && ListUtil.isValidArrayList(getInstance().selectedDiagnosis)) {
            // Stops after the first match, so only one entry with that id is removed even if
            // several were added.
            for (int i = 0; i < getInstance().selectedDiagnosis.size(); i++) {
                ICDDataModel model = getInstance().selectedDiagnosis.get(i);
                if (TextUtils.areTwoStringEqualIgnoreCase(model.id, icdDataModel.id)) {
                    getInstance().selectedDiagnosis.remove(model);
                    return;
                }
            }
        }
    }

    /**
     * Returns an empty string instead of null when isValidPractice fails.
     */
    public String getRadPracticeId() {
        if (isValidPractice()) {
            return radiologyPractice.id;
        }
        return "";
    }
}
