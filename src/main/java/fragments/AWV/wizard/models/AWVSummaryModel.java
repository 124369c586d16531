/*
 * Keeps the deserialized summary response as one shared lazily created instance, with Gson mapping
 * JSON keys to fields through SerializedName. setList swaps in a loaded instance and marks it
 * loaded, and onClearData drops it so the next getInstance starts over with an empty model. Each
 * isValid method reads through getInstance() rather than this, so it tests whichever instance is
 * currently shared, not necessarily the reference it was called on. Callers use these checks to
 * decide which summary sections have content.
 */
package fragments.AWV.wizard.models;

import com.google.gson.annotations.SerializedName;

import fragments.AWV.Histories.FamilyHistory.model.FamilyHistoryData;
import fragments.AWV.Histories.MedicalHistory.model.MedicalHistoryData;
import fragments.AWV.Histories.OBGynHistory.models.OBGynHistoryData;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model.HospitalHistoryData;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.SurgicalHistoryData;
import fragments.AWV.Histories.SocialHistory.model.SocialHistoryData;
import fragments.AWV.PreventiveServicePlan.models.AWVPreventiveServicePlanModel;
import fragments.AWV.patientSelfAssessment.models.AssessmentQuestionnaireModel;
import fragments.AWV.utils.WizardCareTeamModel;
import fragments.Allergies.models.PatientAllergy;
import fragments.CCM.EnrollmentWizard.models.AddConsentModel;
import fragments.CCM.Interventions.models.CCMEducation;
import fragments.CCM.Interventions.models.CCMOtherIntervention;
import fragments.CCM.Interventions.models.CCMRadiology;
import fragments.CCM.problems.models.ProblemData;
import fragments.CCM.support.model.SupplierListModel;
import fragments.CCM.support.model.SupportExternalProviderModel;
import fragments.CCM.support.model.SupportListModel;
import fragments.MedicalCounselling.models.CounsellingDataModel;
import fragments.ReviewOfSystems.PhysicalExam.model.PhysicalExamListModel;
import fragments.ReviewOfSystems.ROS.model.ROSData;
import fragments.Vitals.models.VitalsListItemModel;
import fragments.eRx.models.ERXMedication;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.Labs.LabOrder;

import util.utilities.RefusalsUtil.models.RefusalDataModel;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;

public class AWVSummaryModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;
    /**
     * Null until the first getInstance call, and null again after onClearData.
     */
    private static AWVSummaryModel _obj;

    /**
     * A new Response already holds an empty SummaryData, so isValidData is true on a fresh model
     * even though every section field in it is still null.
     */
    public Response response = new Response();
    /**
     * setList sets this to true and onClearData sets it to false; a model created by getInstance
     * starts false.
     */
    public boolean isServiceDataLoaded;

    private AWVSummaryModel() {
    }

    /**
     * Creates the shared instance on the first call, or on the first call after onClearData has
     * cleared it.
     */
    public static AWVSummaryModel getInstance() {
        if (_obj == null) {
            _obj = new AWVSummaryModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared reference with obj instead of copying into the current instance, so
     * references taken earlier from getInstance keep the old data. obj must be non-null, because
     * the flag is written on it directly.
     */
    public void setList(AWVSummaryModel obj) {
        _obj = obj;
        _obj.isServiceDataLoaded = true;
    }

    /**
     * The flag is reset before the reference is dropped, so _obj must be non-null here. Afterwards
     * getInstance builds a new empty model. The method always reports success.
     */
    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    /**
     * A history section counts only when the wrapper, its history object and a history id accepted
     * by isValidValues all exist. A wrapper without such an id still reads as missing.
     */
    public boolean isValidFamilyHistory() {
        return isValidData()
                && getInstance().response.data.familyHistory != null
                && getInstance().response.data.familyHistory.history != null
                && TextUtils.isValidValues(getInstance().response.data.familyHistory.history.id);
    }

    /**
     * Every check in this class starts here. On a fresh model it is true because Response
     * pre-fills data.
     */
    private boolean isValidData() {
        return getInstance().response.data != null;
    }

    public boolean isValidSurgicalHistory() {
        return isValidData()
                && getInstance().response.data.surgicalHistory != null
                && getInstance().response.data.surgicalHistory.history != null
                && TextUtils.isValidValues(getInstance().response.data.surgicalHistory.history.id);
    }

    public boolean isValidHospitalHistory() {
        return isValidData()
                && getInstance().response.data.hospitalHistory != null
                && getInstance().response.data.hospitalHistory.history != null
                && TextUtils.isValidValues(getInstance().response.data.hospitalHistory.history.id);
    }

    /**
     * The physical exam is judged only by its id, not by any of its content.
     */
    public boolean isValidPhysicalExam() {
        return isValidData()
                && getInstance().response.data.physicalExam != null
                && TextUtils.isValidValues(getInstance().response.data.physicalExam.id);
    }

    /**
     * List sections such as problems count only when the list is non-null and has at least one
     * entry. An empty list from the payload reads the same as a missing one.
     */
    public boolean isValidProblems() {
        return isValidData()
                && getInstance().response.data.problems != null
                && !getInstance().response.data.problems.isEmpty();
    }

    /**
     * Assessments use the same ProblemData type as problems, but they are checked as a separate
     * list.
     */
    public boolean isValidAssessments() {
        return isValidData()
                && getInstance().response.data.assessments != null
                && !getInstance().response.data.assessments.isEmpty();
    }

    public boolean isValidAllergies() {
        return isValidData()
                && getInstance().response.data.allergies != null
                && !getInstance().response.data.allergies.isEmpty();
    }

    public boolean isValidMedications() {
        return isValidData()
                && getInstance().response.data.medications != null
                && !getInstance().response.data.medications.isEmpty();
    }

    public boolean isValidSuppliers() {
        return isValidData()
                && getInstance().response.data.suppliers != null
                && !getInstance().response.data.suppliers.isEmpty();
    }

    public boolean isValidExternalProviders() {
        return isValidData()
                && getInstance().response.data.externalProviders != null
                && !getInstance().response.data.externalProviders.isEmpty();
    }

    public boolean isValidContacts() {
        return isValidData()
                && getInstance().response.data.contacts != null
                && !getInstance().response.data.contacts.isEmpty();
    }

    public boolean isValidOfficeTest() {
        return isValidData()
                && getInstance().response.data.officeTests != null
                && !getInstance().response.data.officeTests.isEmpty();
    }

    /**
     * Self-assessment parts are judged by their section title. A section object whose title fails
     * isValidValues counts as missing, and so does a null patientSelfAssessment.
     */
    public boolean isValidGeneralHealth() {
        return isValidData()
                && getInstance().response.data.patientSelfAssessment != null
                && getInstance().response.data.patientSelfAssessment.generalHealth != null
                && TextUtils.isValidValues(getInstance().response.data.patientSelfAssessment.generalHealth.title);
    }

    public boolean isValidDailyLiving() {
        return isValidData()
                && getInstance().response.data.patientSelfAssessment != null
                && getInstance().response.data.patientSelfAssessment.dailyLiving != null
                && TextUtils.isValidValues(getInstance().response.data.patientSelfAssessment.dailyLiving.title);
    }

    public boolean isValidMoodDisorders() {
        return isValidData()
                && getInstance().response.data.patientSelfAssessment != null
                && getInstance().response.data.patientSelfAssessment.moodDisorders != null
                && TextUtils.isValidValues(getInstance().response.data.patientSelfAssessment.moodDisorders.title);
    }

    public boolean isValidTobaccoDrugs() {
        return isValidData()
                && getInstance().response.data.patientSelfAssessment != null
                && getInstance().response.data.patientSelfAssessment.tobaccoAlcoholDrugs != null
                && TextUtils.isValidValues(getInstance().response.data.patientSelfAssessment.tobaccoAlcoholDrugs.title);
    }

    public boolean isValidHomeSafety() {
        return isValidData()
                && getInstance().response.data.patientSelfAssessment != null
                && getInstance().response.data.patientSelfAssessment.homeSafety != null
                && TextUtils.isValidValues(getInstance().response.data.patientSelfAssessment.homeSafety.title);
    }

    public boolean isValidPhysicalSymptoms() {
        return isValidData()
                && getInstance().response.data.patientSelfAssessment != null
                && getInstance().response.data.patientSelfAssessment.physicalSymptoms != null
                && TextUtils.isValidValues(getInstance().response.data.patientSelfAssessment.physicalSymptoms.title);
    }

    public boolean isValidOpioidTest() {
        return isValidData()
                && getInstance().response.data.patientSelfAssessment != null
                && getInstance().response.data.patientSelfAssessment.opioidTest != null
                && TextUtils.isValidValues(getInstance().response.data.patientSelfAssessment.opioidTest.title);
    }

    public boolean isValidCounsellingData() {
        return isValidData()
                && getInstance().response.data.counseling != null
                && !getInstance().response.data.counseling.isEmpty();
    }

    /**
     * The Mini-Cog section is judged by its title, the same way as the self-assessment parts.
     */
    public boolean isValidMiniCog() {
        return isValidData()
                && getInstance().response.data.miniCog != null
                && TextUtils.isValidValues(getInstance().response.data.miniCog.title);
    }

    /**
     * The advance directive consent is judged by its id.
     */
    public boolean isValidAdvanceDirective() {
        return isValidData()
                && getInstance().response.data.advanceDirective != null
                && TextUtils.isValidValues(getInstance().response.data.advanceDirective.id);
    }

    public boolean isValidPSP() {
        return isValidData()
                && getInstance().response.data.preventiveServicePlan != null
                && !getInstance().response.data.preventiveServicePlan.isEmpty();
    }

    public boolean isValidROS() {
        return isValidData()
                && getInstance().response.data.ros != null
                && !getInstance().response.data.ros.isEmpty();
    }

    /**
     * Only the plan text decides validity; the id, pid and encounter fields of the plan are not
     * checked.
     */
    public boolean isValidAdditionalPlan() {
        return isValidData()
                && getInstance().response.data.additionalTreatmentPlan != null
                && TextUtils.isValidValues(getInstance().response.data.additionalTreatmentPlan.plan);
    }

    /**
     * Intervention lists are tested with Util.isValidList after the same data and interventions
     * null checks that isValidInterventions performs.
     */
    public boolean isValidIMedications() {
        return isValidData()
                && getInstance().response.data.interventions != null
                && Util.isValidList(getInstance().response.data.interventions.medicationList);
    }

    public boolean isValidILabs() {
        return isValidData()
                && getInstance().response.data.interventions != null
                && Util.isValidList(getInstance().response.data.interventions.labList);
    }

    public boolean isValidIRadiology() {
        return isValidData()
                && getInstance().response.data.interventions != null
                && Util.isValidList(getInstance().response.data.interventions.radiologyList);
    }

    /**
     * The refusal checks reuse isValidInterventions for the null checks and then test only their
     * own list.
     */
    public boolean isValidLabRefusals() {
        return isValidInterventions()
                && Util.isValidList(getInstance().response.data.interventions.labRefusals);
    }

    public boolean isValidRadiologyRefusals() {
        return isValidInterventions()
                && Util.isValidList(getInstance().response.data.interventions.radiologyRefusals);
    }

    /**
     * True when an interventions block exists, even if every list inside it is empty or null.
     */
    public boolean isValidInterventions() {
        return isValidData()
                && getInstance().response.data.interventions != null;
    }

    public boolean isValidIEducations() {
        return isValidData()
                && getInstance().response.data.interventions != null
                && Util.isValidList(getInstance().response.data.interventions.educationList);
    }

    /**
     * This tests only the outer list of groups. A group whose interventionData is empty still
     * makes the result true.
     */
    public boolean isValidOtherInterventions() {
        return isValidData()
                && getInstance().response.data.interventions != null
                && Util.isValidList(getInstance().response.data.interventions.otherInterventionList);
    }

    /**
     * The care team list is tested with ListUtil.isValidList, not with Util.isValidList like the
     * intervention lists.
     */
    public boolean isValidCareTeam() {
        return isValidData()
                && ListUtil.isValidList(getInstance().response.data.careTeamList);
    }

    /**
     * The flag arrives as a string and is compared case-sensitively. Only "true" or "1" give true,
     * so "1" returns true while "0", "True" or "yes" return false.
     */
    public boolean isESuperBillGenerated() {
        return isValidData()
                && TextUtils.isValidValues(getInstance().response.data.isGeneratedESuperBill)
                && (getInstance().response.data.isGeneratedESuperBill.equals("true") || getInstance().response.data.isGeneratedESuperBill.equals("1"));
    }

    public boolean isValidSocialHistory() {
        return isValidData()
                && getInstance().response.data.socialHistory != null
                && getInstance().response.data.socialHistory.history != null
                && TextUtils.isValidValues(getInstance().response.data.socialHistory.history.id);
    }

    public boolean isValidMedicalHistory() {
        return isValidData()
                && getInstance().response.data.medicalHistory != null
                && getInstance().response.data.medicalHistory.history != null
                && TextUtils.isValidValues(getInstance().response.data.medicalHistory.history.id);
    }

    public boolean isValidOBGynHistory() {
        return isValidData()
                && getInstance().response.data.obgynHistoryData != null
                && getInstance().response.data.obgynHistoryData.history != null
                && TextUtils.isValidValues(getInstance().response.data.obgynHistoryData.history.id);
    }

    /**
     * Returns an empty string when there is no data; otherwise it returns the status passed
     * through getValidText.
     */
    public String getESuperBillStatus() {
        return isValidData() ? TextUtils.getValidText(getInstance().response.data.eSuperBillStatus) : "";
    }

    /**
     * Goes through the public isDataValid rather than calling isValidData directly; both reach the
     * same check.
     */
    public boolean isValidEncounterId() {
        return getInstance().isDataValid()
                && TextUtils.isValidValues(getInstance().response.data.encounterId);
    }

    /**
     * A public alias for the private isValidData.
     */
    public boolean isDataValid() {
        return isValidData();
    }

    /**
     * Only checks that hasNoAllergy passes isValidValues; the value itself is not interpreted
     * here.
     */
    public boolean isValidHasNoAllergy() {
        return getInstance().isDataValid()
                && TextUtils.isValidValues(getInstance().response.data.hasNoAllergy);
    }


    /**
     * A non-static inner class, so each Response is tied to an enclosing AWVSummaryModel instance.
     * The payload key msg fills message.
     */
    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        /**
         * Starts as an empty SummaryData, which is why isValidData holds on a model that has not
         * been loaded.
         */
        public SummaryData data = new SummaryData();
    }

    /**
     * Fields without SerializedName use their Java name as the JSON key under Gson's default
     * naming, for example problems, allergies and ros.
     */
    public class SummaryData {
        @SerializedName("family_history")
        public FamilyHistoryData familyHistory;
        @SerializedName("surgical_history")
        public SurgicalHistoryData surgicalHistory;
        @SerializedName("hospitalization_history")
        public HospitalHistoryData hospitalHistory;
        @SerializedName("physical_exam")
        public PhysicalExamListModel.PhysicalExam physicalExam;
        public ArrayList<ProblemData> problems;
        public ArrayList<ProblemData> assessments;
        public ArrayList<PatientAllergy> allergies;
        public ArrayList<ERXMedication> medications;
        public ArrayList<SupplierListModel.Supplier> suppliers;
        @SerializedName("external_providers")
        public ArrayList<SupportExternalProviderModel.ProviderModel> externalProviders;
        public ArrayList<SupportListModel.Contact> contacts;
        @SerializedName("office_test")
        public ArrayList<VitalsListItemModel> officeTests;
        @SerializedName("patient_self_assessment")
        public PatientSelfAssessment patientSelfAssessment;
        public ArrayList<CounsellingDataModel.CounselingData> counseling;
        @SerializedName("mini_cog")
        public AssessmentQuestionnaireModel.SelfAssessmentSection miniCog;
        @SerializedName("advance_directive_consent")
        public AddConsentModel advanceDirective;
        /**
         * Filled from the psp key and checked by isValidPSP.
         */
        @SerializedName("psp")
        public ArrayList<AWVPreventiveServicePlanModel.PreventiveService> preventiveServicePlan;
        /**
         * Kept as a string; see isValidHasNoAllergy.
         */
        @SerializedName("has_no_allergy")
        public String hasNoAllergy;
        public ArrayList<ROSData> ros;
        @SerializedName("additional_treat_plan")
        public AdditionalTreatmentPlan additionalTreatmentPlan;
        @SerializedName("social_history")
        public SocialHistoryData socialHistory;
        @SerializedName("medical_history")
        public MedicalHistoryData medicalHistory;
        @SerializedName("obgyn_history")
        public OBGynHistoryData obgynHistoryData;
        public Interventions interventions;
        /**
         * The care team list is read from the providers key.
         */
        @SerializedName("providers")
        public ArrayList<WizardCareTeamModel> careTeamList;
        /**
         * A string flag that isESuperBillGenerated turns into a boolean.
         */
        @SerializedName("is_generated_esuper_bill")
        public String isGeneratedESuperBill;
        @SerializedName("esuper_bill_status")
        public String eSuperBillStatus;
        /**
         * Checked by isValidEncounterId.
         */
        @SerializedName("encounter_id")
        public String encounterId;
    }

    /**
     * Holds the additional treatment plan text together with its id, pid and encounter fields.
     */
    public class AdditionalTreatmentPlan {
        public String plan;
        public String id;
        public String pid;
        public String encounter;
    }

    /**
     * Seven questionnaire sections, each with its own isValid method that checks its title.
     */
    public class PatientSelfAssessment {
        @SerializedName("general_health_psa")
        public AssessmentQuestionnaireModel.SelfAssessmentSection generalHealth;
        @SerializedName("daily_living_activities")
        public AssessmentQuestionnaireModel.SelfAssessmentSection dailyLiving;
        @SerializedName("mood_disorders")
        public AssessmentQuestionnaireModel.SelfAssessmentSection moodDisorders;
        @SerializedName("tobacco_alcohol_drugs")
        public AssessmentQuestionnaireModel.SelfAssessmentSection tobaccoAlcoholDrugs;
        @SerializedName("home_safety")
        public AssessmentQuestionnaireModel.SelfAssessmentSection homeSafety;
        @SerializedName("physical_symptoms")
        public AssessmentQuestionnaireModel.SelfAssessmentSection physicalSymptoms;
        @SerializedName("opioid_test")
        public AssessmentQuestionnaireModel.SelfAssessmentSection opioidTest;
    }

    /**
     * Each list has its own isValid method; the JSON keys differ from the field names, for example
     * lab_orders fills labList.
     */
    public class Interventions {
        @SerializedName("medication")
        public ArrayList<ERXMedication> medicationList;

        @SerializedName("lab_orders")
        public ArrayList<LabOrder> labList;

        @SerializedName("radiology")
        public ArrayList<CCMRadiology> radiologyList;

        @SerializedName("labs_refusals")
        public ArrayList<RefusalDataModel> labRefusals;

        @SerializedName("radiology_refusals")
        public ArrayList<RefusalDataModel> radiologyRefusals;

        @SerializedName("education")
        public ArrayList<CCMEducation> educationList;

        @SerializedName("other_interventions")
        public ArrayList<OtherIntervention> otherInterventionList;
    }

    /**
     * Groups CCMOtherIntervention entries under one ccmType value.
     */
    public class OtherIntervention {

        @SerializedName("ccm_type")
        public String ccmType;
        @SerializedName("intervention_data")
        public ArrayList<CCMOtherIntervention> interventionData;
    }
}
