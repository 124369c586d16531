/*
 * Holds the state of one referral being added or edited as a process-wide singleton. It keeps
 * plain string fields for the form, plus lists of ICD codes, procedures, diagnoses, allergies,
 * medications, attachments, receipts, reviews and assignees. Most helper methods read and write
 * through getInstance() rather than this, so calling them on any instance acts on the shared one;
 * getAssignToIds and getAssignToGrpIds instead read the receiver's own lists. The add methods scan
 * for a case-insensitive duplicate before appending and report a rejected duplicate with a toast.
 * onClearData drops the singleton so the next getInstance() starts from default values.
 */
package fragments.Referral.model;

import androidx.fragment.app.FragmentActivity;

import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;
import fragments.Allergies.models.PatientAllergy;
import fragments.ESuperBill.model.CptSearchModel;
import fragments.TaskAndAlert.models.TandAGroupItem;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.Provider;

import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;

public class AddReferralsModel implements ClearAllModelsListener {
    /**
     * Created lazily by getInstance and set to null by onClearData, after which a fresh object
     * with default values replaces it.
     */
    private static AddReferralsModel instance;

    public String referralNo = "";
    public String providerAuthNo = "";
    public String patientInsuranceId = "";
    public String patientInsuranceName = "";
    public String reason = "";
    public String practiceId = "";
    public String keyword = "";
    public String fromDate = "";
    public String toDate = "";
    /**
     * Left null by default, unlike the other flags, so callers must handle null before unboxing it
     * to a boolean.
     */
    public Boolean isActive;
    public Boolean createTask = false;
    public String referralStatus = "";
    public String referralStatusTitle = "";
    public String otherStatus = "";
    public String urgency_title = "";
    public String urgency = "";
    public String deviceType = "";
    public String referralUrgency = "";
    public String locationName = "";
    public String assignedToId = "";
    public String locationID = "";
    public String createdBy = "";
    public String created = "";
    public String updated = "";
    public String updatedBy = "";
    public String notes = "";
    public String comments = "";
    public String visitsAllowed = "";
    public String fee = "";
    public String usedVisits = "";
    public int visitsUsed = 0;
    public String amount = "";
    public boolean fromEdit;
    public String review = "";
    public String is_internal = "";
    public String outgoing_referral_type = "";
    public String service_request_group1 = "";
    public String service_request_group2 = "";
    public String id = "";
    public String isPatientInstructionGiven = "";
    public String isSummaryOfCareSent = "";
    public String referringtoId = "";
    public String taskID = "";
    public String assignedToName = "";
    public String referralType = "";
    public String validityDays = "";
    public String referringtoName = "";
    public String specialtyName = "";
    public String specialtyID = "";
    public String providerPhone = "";
    public String providerFax = "";
    public String providerLocation = "";
    public String ccd_action = "";
    public String receipt_title = "";


    public ProviderSearchModel referringByProvider = new ProviderSearchModel();

    public ArrayList<IcdCodeSearchModel> icdCodeList = new ArrayList<>();
    public ArrayList<CptSearchModel> cptProcedure = new ArrayList<>();
    public ArrayList<ReferralModel.AttachedFile> attachmentList = new ArrayList<>();
    public ArrayList<ReferralModel.Receipts> receipts = new ArrayList<>();
    public ArrayList<ReferralModel.Reviews> reviewsList = new ArrayList<>();
    public ArrayList<Provider> mAssignToList = new ArrayList<>();
    public ArrayList<TandAGroupItem> mAssignToGrpList = new ArrayList<>();
    public ArrayList<PatientAllergy> allergyList = new ArrayList<>();
    public ArrayList<ReferralModel.ReferralMedication> medicationsList = new ArrayList<>();
    public ArrayList<ReferralModel.DiagnosisData> diagnosisList = new ArrayList<>();

    public static AddReferralsModel getInstance() {
        if (instance == null) {
            instance = new AddReferralsModel();

        }
        return instance;
    }

    public boolean isValidProcedures() {
        return ListUtil.isValidArrayList(getInstance().cptProcedure);
    }

    public boolean isValidMedList() {
        return ListUtil.isValidList(getInstance().medicationsList);
    }
    public boolean isValidGrpList() {
        return ListUtil.isValidList(getInstance().mAssignToGrpList);
    }

    @Override
    public boolean onClearData() {
        // Only the static reference is dropped; the old object and its lists stay intact for
        // anyone still holding them, and the method returns true in every case.
        if (instance != null) {
            instance = null;
        }
        return true;
    }

    public boolean isIcdCodeListValid() {
        return ListUtil.isValidArrayList(getInstance().icdCodeList);
    }

    public boolean isDiagnosisListValid() {
        return ListUtil.isValidArrayList(getInstance().diagnosisList);
    }

    public boolean isAllergyListValid() {
        return ListUtil.isValidArrayList(getInstance().allergyList);
    }

    public boolean isMedicationListValid() {
        return ListUtil.isValidArrayList(getInstance().medicationsList);
    }

    public boolean isAssignToListValid() {
        return ListUtil.isValidArrayList(getInstance().mAssignToList);
    }

    /*--------- Diagnosis ------------*/

    public boolean addDiagnosis(FragmentActivity fragActivity,
                                ReferralModel.DiagnosisData diagnosisObj) {
        // Returns true only when a diagnosis with the same name, compared ignoring case, is
        // already present; then a toast is shown and nothing is added. Otherwise the object is
        // appended and false is returned; for example, adding Hypertension when hypertension
        // exists returns true.
        if (isDiagnosisListValid()) {
            if (!isDiagnosisAlreadyAdded(diagnosisObj)) {
                getInstance().diagnosisList.add(diagnosisObj);
            } else {
                ToastUtil.getInstance().showToastMsg(fragActivity, "Record already exits");
                return true;
            }
        } else {
            // When ListUtil does not accept the list there is nothing to compare against, so the
            // entry is appended without a duplicate scan.
            getInstance().diagnosisList.add(diagnosisObj);
        }

        return false;
    }

    /*--------- Allergy ----------*/

    public boolean addAllergy(FragmentActivity fragActivity, PatientAllergy allergyObj) {
        // Same contract as addDiagnosis, matching allergies by name ignoring case.
        if (isAllergyListValid()) {
            if (!isAllergyAlreadyAdded(allergyObj)) {
                getInstance().allergyList.add(allergyObj);
            } else {
                ToastUtil.getInstance().showToastMsg(fragActivity, "Record already exits");
                return true;
            }
        } else {
            getInstance().allergyList.add(allergyObj);
        }

        return false;
    }

    /*--------- Medication ------------*/

    public boolean addMedications(FragmentActivity fragActivity, ReferralModel.ReferralMedication medObj) {
        // Same contract keyed on the medicine field; a duplicate leaves the list unchanged and
        // shows the Updated successfully toast.
        if (isMedicationListValid()) {
            if (!isMedicationAlreadyAdded(medObj)) {
                getInstance().medicationsList.add(medObj);
            } else {
                ToastUtil.getInstance().showToastMsg(fragActivity, "Updated successfully");
                return true;
            }
        } else {
            getInstance().medicationsList.add(medObj);
        }

        return false;
    }


    /**
     * Matches on id ignoring case, so AB12 and ab12 count as the same code; addIcdCode uses list
     * equality instead of this id check.
     */
    public boolean isIcdCodeAlreadyAdded(IcdCodeSearchModel icdCode) {
        if (isIcdCodeListValid()) {
            for (IcdCodeSearchModel icd : getInstance().icdCodeList) {
                if (icd.id.equalsIgnoreCase(icdCode.id))
                    return true;
            }
        }
        return false;
    }

    /**
     * Each duplicate check walks the singleton's list in order and stops at the first
     * case-insensitive match on its key field; a stored entry with a null key makes
     * equalsIgnoreCase throw NullPointerException.
     */
    private boolean isDiagnosisAlreadyAdded(ReferralModel.DiagnosisData diagnosisData) {
        if (isDiagnosisListValid()) {
            for (ReferralModel.DiagnosisData diagnosis : getInstance().diagnosisList) {
                if (diagnosis.name.equalsIgnoreCase(diagnosisData.name))
                    return true;
            }
        }
        return false;
    }

    private boolean isAllergyAlreadyAdded(PatientAllergy allergy) {
        if (isAllergyListValid()) {
            for (PatientAllergy patientAllergy : getInstance().allergyList) {
                if (patientAllergy.name.equalsIgnoreCase(allergy.name))
                    return true;
            }
        }
        return false;
    }

    private boolean isMedicationAlreadyAdded(ReferralModel.ReferralMedication medication) {
        if (isMedicationListValid()) {
            for (ReferralModel.ReferralMedication med : getInstance().medicationsList) {
                if (med.medicine.equalsIgnoreCase(medication.medicine))
                    return true;
            }
        }
        return false;
    }

    public void addIcdCode(IcdCodeSearchModel IcdCode) {
        // Replaces the list with a fresh one when ListUtil does not accept it, so the add below
        // has a list to work on.
        if (!ListUtil.isValidList(getInstance().icdCodeList))
            getInstance().icdCodeList = new ArrayList<>();

        // contains compares with equals, so unless IcdCodeSearchModel overrides it, only the very
        // same object counts as already present.
        if (!getInstance().icdCodeList.contains(IcdCode))
            getInstance().icdCodeList.add(IcdCode);
    }

    /**
     * The position must be in range for the current list, or ArrayList.remove throws
     * IndexOutOfBoundsException; the three remove methods below follow the same rule.
     */
    public void removeIcdCode(int position) {
        if (isIcdCodeListValid())
            getInstance().icdCodeList.remove(position);
    }

    public void removeDiagnosis(int position) {
        if (isDiagnosisListValid())
            getInstance().diagnosisList.remove(position);
    }

    public void removeAllergy(int position) {
        if (isAllergyListValid())
            getInstance().allergyList.remove(position);
    }

    public void removeMedications(int position) {
        if (isMedicationListValid())
            getInstance().medicationsList.remove(position);
    }

    public boolean isValidProviderData(ProviderSearchModel pModel) {
        // A null model, or one without a valid provider id or name, is invalid; the null check
        // runs first, so a null model never reaches the getters.
        return pModel != null && TextUtils.isValidValues(pModel.getProviderId()) && TextUtils.isValidValues(pModel.getProviderName());
    }

    public boolean isValidAttachmentList() {
        return ListUtil.isValidArrayList(getInstance().attachmentList);
    }

    public boolean isValidReceipts() {
        return ListUtil.isValidArrayList(getInstance().receipts);
    }

    public String getAssignToIds() {
        // Joins the id key of each entry through ListUtil, using this instance's list rather than
        // the singleton's; an invalid list yields an empty string, and getAssignToGrpIds does the
        // same for groups.
        if (ListUtil.isValidList(mAssignToList))
            return ListUtil.getListByKey(mAssignToList, "id");

        return "";
    }

    public String getAssignToGrpIds() {
        if (ListUtil.isValidList(mAssignToGrpList))
            return ListUtil.getListByKey(mAssignToGrpList, "id");

        return "";
    }
    public boolean isValidId() {
        return TextUtils.isTextValid(getInstance().id);
    }

    public boolean isValidReason() {
        return TextUtils.isTextValid(getInstance().reason);
    }

    /**
     * Both setters write to the singleton, whichever instance they are called on.
     */
    public void setCCDAction(String action) {
        getInstance().ccd_action = action;
    }

    public void setReceiptTitle(String action) {
        getInstance().receipt_title = action;
    }
}
