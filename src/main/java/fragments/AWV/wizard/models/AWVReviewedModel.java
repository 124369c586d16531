/*
 * Keeps one review-status string per AWV section in a shared singleton and answers questions about
 * it for the wizard. A service response swapped in through setList replaces the default instance,
 * in which every section except obgynHistory starts at "0". Callers either ask for one section by
 * its key through getTypeRespectiveValue, whose Titles constants equal the JSON keys, or ask
 * whether all checked sections pass AWVUtil.getReviewChecked through getAllReviewed. Every getter
 * reads through getInstance() rather than this, so any instance reports the current shared data.
 * onClearData drops the singleton, and the next getInstance builds a fresh instance holding the
 * defaults again.
 */
package fragments.AWV.wizard.models;

import com.google.gson.annotations.SerializedName;

import fragments.AWV.AWVUtil;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class AWVReviewedModel implements Serializable,ClearAllModelsListener {
    private static AWVReviewedModel _obj = null;
    /**
     * Initial value of every section field except obgynHistory, so a fresh or recreated instance
     * reports "0" for those sections.
     */
    private static final String DEFAULT = "0";
    /**
     * Set to true only in setList and to false only in onClearData. It tells whether a service
     * response has replaced the default instance since the last clear.
     */
    public boolean isServiceDataLoaded;
    private static final long serialVersionUID = 1L;
    public Response response = new Response();

    /**
     * Creates the instance lazily through the private constructor, which registers nothing, unlike
     * the constructors of the other wizard models.
     */
    public static AWVReviewedModel getInstance() {
        if (_obj == null) {
            _obj = new AWVReviewedModel();
        }
        return _obj;
    }

    /**
     * The flag is set on obj itself, so it travels with the object that becomes the new singleton.
     */
    public void setList(AWVReviewedModel obj) {
        _obj = obj;
        _obj.isServiceDataLoaded=true;
    }

    private AWVReviewedModel() {
    }

    /**
     * Clears the flag on the outgoing object before dropping it, so code still holding that
     * reference sees it as unloaded. The next getInstance starts again from the defaults.
     */
    public boolean onClearData() {
        _obj.isServiceDataLoaded=false;
        _obj=null;
        return true;
    }

    /**
     * Maps a section key to its stored status. Each Titles constant equals its field's JSON key,
     * so the key naming a section also picks its value: "awv_ros" returns data.ros. An unmatched
     * key, or data that is null, yields "". A null title throws NullPointerException from the
     * string switch.
     */
    public String getTypeRespectiveValue(String title) {
        String result = "";
        // Without this guard, the unguarded getters in the cases would dereference null data.
        if(isValidData()) {
            switch (title) {
                case Titles.AWV_PROVIDERS:
                    return getProviders();
                case Titles.AWV_SUPPLIERS:
                    return getSuppliers();
                case Titles.AWV_CONTACTS:
                    return getContacts();
                case Titles.AWV_OFFICE_TEST:
                    return getOfficeTest();
                case Titles.AWV_FAMILY_HISTORY:
                    return getFamilyHistory();
                case Titles.AWV_SURGICAL_HISTORY:
                    return getSurgicalHistory();
                case Titles.AWV_MEDICAL_HISTORY:
                    return getMedicalHistory();
                case Titles.AWV_HOSPITALIZATION_HISTORY:
                    return getHospitalizationHistory();
                case Titles.AWV_PREVENTIVE_SERVICE_PLAN:
                    return getPreventiveServicePlan();
                case Titles.AWV_ASSESSMENT:
                    return getAssessment();
                case Titles.AWV_MINI_COG:
                    return getMiniCog();
                case Titles.AWV_SOCIAL_HISTORY:
                    return getSocialHistory();
                case Titles.AWV_COUNSELING:
                    return getCounseling();
                case Titles.AWV_ADVANCE_DIRECTIVE:
                    return getAdvanceDirective();
                case Titles.AWV_MEDICATIONS:
                    return getMedications();
                case Titles.AWV_OBGYN_HISTORY:
                    return getObgynHistory();
                case Titles.AWV_ALLERGIES:
                    return getAllergies();
                case Titles.AWV_ROS:
                    return getRos();
                case Titles.AWV_PE:
                    return getPhysicalExam();
                case Titles.AWV_GENERAL_HEALTH_PSA:
                    return getGeneralHealth();
                case Titles.AWV_DAILY_LIVING_ACTIVITIES:
                    return getDailyLivingActivities();
                case Titles.AWV_DEPRESSION:
                    return getDepression();
                case Titles.AWV_ANXIETY_HIGH_STRESS:
                    return getAnxietyHighStress();
                case Titles.AWV_TOBACCO_ALCOHOL_DRUGS:
                    return getTobaccoAlcoholDrugs();
                case Titles.AWV_HOME_SAFETY:
                    return getHomeSafety();
                case Titles.AWV_OPIOID_TEST:
                    return getOpioidTest();
                case Titles.AWV_PHYSICAL_SYMPTOMS:
                    return getPhysicalSymptoms();
                case Titles.AWV_INTERVENTIION_ERX:
                    return getInterERX();
                case Titles.AWV_INTERVENTION_LAB:
                    return getInterLab();
                case Titles.AWV_INTERVENTION_RADIOLOGY:
                    return getInterRadiology();
                case Titles.AWV_INTERVENTION_EDUCATION:
                    return getInterEducation();
                case Titles.AWV_INTERVENTION_OTHER:
                    return getOtherInter();
                case Titles.AWV_CURRENT_PROBLEMS:
                    return getCurrentProblems();
            }

        }
        // Reached only when no case matched or isValidData failed.
        return result;
    }

    /**
     * Checks whether reviewed data is present
     * @return true if response.data is not null
     */
    public boolean isValidWizardStep(){
        // Uses the same test as isValidData. Only the reference to data is checked, not the values
        // of its sections.
        return (isValidData());
    }
    /**
     * Static nested, unlike the option and print models, so it can be built without an enclosing
     * instance.
     */
    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        /**
         * Starts as a ReviewedData full of defaults, so the getters work before any response
         * arrives. If data ends up null, isValidData fails and the unguarded getters throw.
         */
        public ReviewedData data=new ReviewedData();

    }
    /**
     * One status string per wizard section, named by the same JSON keys that Titles lists.
     */
    public static class ReviewedData {
        @SerializedName("awv_general_health_psa")
        public String generalHealth=DEFAULT;
        @SerializedName("awv_daily_living_activities")
        public String dailyLivingActivities=DEFAULT;
        @SerializedName("awv_depression")
        public String depression=DEFAULT;
        @SerializedName("awv_anxiety_high_stress")
        public String anxietyHighStress=DEFAULT;
        @SerializedName("awv_tobacco_alcohol_drugs")
        public String tobaccoAlcoholDrugs=DEFAULT;
        @SerializedName("awv_home_safety")
        public String homeSafety=DEFAULT;
        @SerializedName("awv_providers")
        public String providers=DEFAULT;
        @SerializedName("awv_suppliers")
        public String suppliers=DEFAULT;
        @SerializedName("awv_contacts")
        public String contacts=DEFAULT;
        @SerializedName("awv_office_test")
        public String officeTest=DEFAULT;
        @SerializedName("awv_current_problems")
        public String currentProblems=DEFAULT;
        @SerializedName("awv_family_history")
        public String familyHistory=DEFAULT;
        @SerializedName("awv_surgical_history")
        public String surgicalHistory=DEFAULT;
        @SerializedName("awv_medical_history")
        public String medicalHistory=DEFAULT;
        @SerializedName("awv_hospitalization_history")
        public String hospitalizationHistory=DEFAULT;
        @SerializedName("awv_social_history")
        public String socialHistory=DEFAULT;
        @SerializedName("awv_medications")
        public String medications=DEFAULT;
        @SerializedName("awv_allergies")
        public String allergies=DEFAULT;
        @SerializedName("awv_ros")
        public String ros=DEFAULT;
        @SerializedName("awv_pe")
        public String physicalExam=DEFAULT;
        @SerializedName("awv_mini_cog")
        public String miniCog=DEFAULT;
        @SerializedName("awv_assessment")
        public String assessment=DEFAULT;
        @SerializedName("awv_preventive_service_plan")
        public String preventiveServicePlan=DEFAULT;
        @SerializedName("awv_counseling")
        public String counseling=DEFAULT;
        @SerializedName("awv_advance_directive")
        public String advanceDirective=DEFAULT;
        /**
         * Has no default, so it stays null when the response lacks this key. This differs from
         * every other section, which falls back to "0".
         */
        @SerializedName("awv_obgyn_history")
        public String obgynHistory;
        @SerializedName("awv_physical_symptoms")
        public String physicalSymptoms=DEFAULT;
        @SerializedName("awv_opioid_test")
        public String opioidTest=DEFAULT;
        @SerializedName("awv_interv_erx")
        public String interERx=DEFAULT;
        @SerializedName("awv_interv_labs")
        public String interLab=DEFAULT;
        @SerializedName("awv_interv_radiology")
        public String interRadiology=DEFAULT;
        @SerializedName("awv_interv_education")
        public String interEducation=DEFAULT;
        @SerializedName("awv_interv_others")
        public String interOther=DEFAULT;

    }

    /**
     * Return true if all section are checked with Reviewed button
     * @return true validWizard step && all review status successfull
     */
    public boolean getAllReviewed(){
        // Requires isValidWizardStep first, so the getters that follow never meet null data. The
        // && chain stops at the first section that fails AWVUtil.getReviewChecked. It checks 26
        // sections. Medical history, social history, mini-cog, preventive service plan,
        // counseling, advance directive and intervention education are not part of this check.
        return getInstance().isValidWizardStep() &&
                AWVUtil.getReviewChecked(getGeneralHealth())
            && AWVUtil.getReviewChecked(getDailyLivingActivities())
            && AWVUtil.getReviewChecked(getDepression())
            && AWVUtil.getReviewChecked(getAnxietyHighStress())
            && AWVUtil.getReviewChecked(getTobaccoAlcoholDrugs())
            && AWVUtil.getReviewChecked(getHomeSafety())
            && AWVUtil.getReviewChecked(getProviders())
            && AWVUtil.getReviewChecked(getContacts())
            && AWVUtil.getReviewChecked(getSuppliers())
            && AWVUtil.getReviewChecked(getOfficeTest())
            && AWVUtil.getReviewChecked(getCurrentProblems())
            && AWVUtil.getReviewChecked(getFamilyHistory())
            && AWVUtil.getReviewChecked(getSurgicalHistory())
            && AWVUtil.getReviewChecked(getHospitalizationHistory())
            && AWVUtil.getReviewChecked(getAllergies())
            && AWVUtil.getReviewChecked(getMedications())
            && AWVUtil.getReviewChecked(getObgynHistory())
            && AWVUtil.getReviewChecked(getRos())
            && AWVUtil.getReviewChecked(getPhysicalExam())
            && AWVUtil.getReviewChecked(getAssessment())
            && AWVUtil.getReviewChecked(getOpioidTest())
            && AWVUtil.getReviewChecked(getPhysicalSymptoms())
            && AWVUtil.getReviewChecked(getInterERX())
            && AWVUtil.getReviewChecked(getInterLab())
            && AWVUtil.getReviewChecked(getInterRadiology())
                &&AWVUtil.getReviewChecked(getOtherInter())
                ;

    }

    /**
     * Section keys. Each value matches the SerializedName of the ReviewedData field it selects in
     * getTypeRespectiveValue, so changing one requires changing the other. AWV_INTERVENTIION_ERX
     * keeps its spelling, and its value is "awv_interv_erx".
     */
    public static class Titles {
        public static final String AWV_PROVIDERS = "awv_providers";
        public static final String AWV_SUPPLIERS = "awv_suppliers";
        public static final String AWV_CONTACTS = "awv_contacts";
        public static final String AWV_FAMILY_HISTORY = "awv_family_history";
        public static final String AWV_SURGICAL_HISTORY = "awv_surgical_history";
        public static final String AWV_MEDICAL_HISTORY = "awv_medical_history";
        public static final String AWV_HOSPITALIZATION_HISTORY = "awv_hospitalization_history";
        public static final String AWV_PREVENTIVE_SERVICE_PLAN = "awv_preventive_service_plan";
        public static final String AWV_ASSESSMENT = "awv_assessment";
        public static final String AWV_MINI_COG = "awv_mini_cog";
        public static final String AWV_SOCIAL_HISTORY = "awv_social_history";
        public static final String AWV_COUNSELING = "awv_counseling";
        public static final String AWV_ADVANCE_DIRECTIVE = "awv_advance_directive";
        public static final String AWV_MEDICATIONS = "awv_medications";
        public static final String AWV_OBGYN_HISTORY = "awv_obgyn_history";
        public static final String AWV_ALLERGIES = "awv_allergies";
        public static final String AWV_ROS = "awv_ros";
        public static final String AWV_GENERAL_HEALTH_PSA = "awv_general_health_psa";
        public static final String AWV_PE = "awv_pe";
        public static final String AWV_DAILY_LIVING_ACTIVITIES = "awv_daily_living_activities";
        public static final String AWV_DEPRESSION = "awv_depression";
        public static final String AWV_ANXIETY_HIGH_STRESS = "awv_anxiety_high_stress";
        public static final String AWV_TOBACCO_ALCOHOL_DRUGS = "awv_tobacco_alcohol_drugs";
        public static final String AWV_HOME_SAFETY = "awv_home_safety";
        public static final String AWV_OPIOID_TEST = "awv_opioid_test";
        public static final String AWV_PHYSICAL_SYMPTOMS = "awv_physical_symptoms";
        public static final String AWV_INTERVENTIION_ERX = "awv_interv_erx";
        public static final String AWV_INTERVENTION_LAB = "awv_interv_labs";
        public static final String AWV_INTERVENTION_RADIOLOGY = "awv_interv_radiology";
        public static final String AWV_INTERVENTION_EDUCATION = "awv_interv_education";
        public static final String AWV_INTERVENTION_OTHER = "awv_interv_others";
        public static final String AWV_OFFICE_TEST = "awv_office_test";
        public static final String AWV_CURRENT_PROBLEMS = "awv_current_problems";
    }

    /**
     * This and the other getters without a guard read the singleton's data directly and throw
     * NullPointerException when it is null. Callers should check isValidData first, as
     * getTypeRespectiveValue and getAllReviewed do.
     */
    public String getCurrentProblems() {
        return getInstance().response.data.currentProblems;
    }

    public String getProviders() {
        return getInstance().response.data.providers;
    }

    public String getSuppliers() {
        return getInstance().response.data.suppliers;
    }

    public String getContacts() {
        return getInstance().response.data.contacts;
    }

    public String getOfficeTest() {
        return getInstance().response.data.officeTest;
    }

    public String getFamilyHistory() {
        return getInstance().response.data.familyHistory;
    }

    /**
     * Guarded variant: returns "" instead of throwing when data is null. Only the surgical,
     * medical and hospitalization history getters and getPreventiveServicePlan do this.
     */
    public String getSurgicalHistory() {
        if(isValidData()) {
            return getInstance().response.data.surgicalHistory;
        }
        return "";
    }

    public String getMedicalHistory() {
        if(isValidData()) {
            return getInstance().response.data.medicalHistory;
        }
        return "";
    }

    public String getHospitalizationHistory() {
        if(isValidData()) {
            return getInstance().response.data.hospitalizationHistory;
        }
        return "";
    }

    public String getSocialHistory() {
        return getInstance().response.data.socialHistory;
    }

    public String getMiniCog() {
        return getInstance().response.data.miniCog;
    }

    public String getAssessment() {
        return getInstance().response.data.assessment;
    }

    /**
     * Private, so it is reached only through getTypeRespectiveValue.
     */
    private String getPreventiveServicePlan() {
        if(isValidData()) {
            return getInstance().response.data.preventiveServicePlan;
        }
        return "";
    }

    public String getCounseling() {
        return getInstance().response.data.counseling;
    }

    public String getAdvanceDirective() {
        return getInstance().response.data.advanceDirective;
    }

    public String getMedications() {
        return getInstance().response.data.medications;
    }

    /**
     * May return null, since obgynHistory has no default.
     */
    public String getObgynHistory() {
        return getInstance().response.data.obgynHistory;
    }

    public String getAllergies() {
        return getInstance().response.data.allergies;
    }

    public String getRos() {
        return getInstance().response.data.ros;
    }

    public String getPhysicalExam() {
        return getInstance().response.data.physicalExam;
    }

    public String getGeneralHealth() {
        return getInstance().response.data.generalHealth;
    }

    public String getDailyLivingActivities() {
        return getInstance().response.data.dailyLivingActivities;
    }

    public String getDepression() {
        return getInstance().response.data.depression;
    }

    public String getAnxietyHighStress() {
        return getInstance().response.data.anxietyHighStress;
    }

    public String getTobaccoAlcoholDrugs() {
        return getInstance().response.data.tobaccoAlcoholDrugs;
    }

    public String getHomeSafety() {
        return getInstance().response.data.homeSafety;
    }

    public String getOpioidTest() {
        return getInstance().response.data.opioidTest;
    }

    public String getPhysicalSymptoms() {
        return getInstance().response.data.physicalSymptoms;
    }

    public String getInterERX() {
        return getInstance().response.data.interERx;
    }

    public String getInterLab() {
        return getInstance().response.data.interLab;
    }
    public String getInterRadiology() {
        return getInstance().response.data.interRadiology;
    }

    public String getInterEducation() {
        return getInstance().response.data.interEducation;
    }
    public String getOtherInter() {
        return getInstance().response.data.interOther;
    }
    /**
     * Checks whether reviewed data is present
     * @return true if response.data is not null
     */
    public boolean isValidData(){
        // Tests the singleton's data reference only. Individual sections such as obgynHistory may
        // still be null.
        return (
                getInstance().response.data!=null);
    }

}
