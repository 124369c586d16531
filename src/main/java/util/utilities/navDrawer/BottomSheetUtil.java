/*
 * Fills the options menu of a bottom sheet for four contexts: CCM, AWV, encounter preview and
 * global patient components. Each builder clears the sheet's own menu, adds items in display
 * order, each with an int id from the constants here, a title and an icon, and returns that same
 * Menu. Many items are gated on permission flags read from the GlobalACLModel singleton. The CCM
 * and AWV builders add nothing unless patient state read from shared singletons allows it. A
 * caller tells which item was picked by its id.
 */
package util.utilities.navDrawer;

import activities.DocToMeApplication;

import android.view.Menu;

import com.androidquery.AQuery;
import com.cocosw.bottomsheet.BottomSheet;

import fragments.ACL.GlobalACLModel;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;

class BottomSheetUtil {

    private static AQuery mAQuery;

    /**
     * Item ids passed to Menu.add and returned by a picked MenuItem's getItemId. The global
     * components builder takes its ids from this block, plus CLINICAL_ASSESSMENTS from the AWV
     * block.
     */
    static final int PATIENT_SUMMARY = 1;
    static final int GLOBAL_PATIENT_ASSESSMENT = 2;
    static final int GLOBAL_ALLERGIES = 3;
    static final int GLOBAL_HISTORIES = 4;
    static final int GLOBAL_VITALS = 5;
    static final int GLOBAL_ROS = 6;
    static final int GLOBAL_PHYSICAL_EXAM = 7;
    static final int GLOBAL_SCREENING = 8;
    static final int GLOBAL_EVENTS = 9;
    static final int GLOBAL_PREVENTIVE_SERVICE_PLAN = 10;
    static final int GLOBAL_EDUCATION = 11;
    static final int GLOBAL_COUNSELLING = 12;
    static final int GLOBAL_LABS = 13;
    static final int GLOBAL_RADIOLOGY = 14;
    static final int GLOBAL_SHARE_DATA = 15;
    static final int GLOBAL_MECOS_CONNECT = 16;
    static final int GLOBAL_DOCUMENTS = 17;
    static final int IMPLANTABLE_DEVICES = 18;
    static final int PROCEDURE_ORDERS = 19;
    static final int GLOBAL_DYNAMIC_SCREENING = 20;
    /**
     * Shares the value 21 with CCM_CARE_PLAN. The encounter menu uses this id and the CCM menu
     * uses that one, so which of the two was picked depends on which menu is open.
     */
    static final int ENC_PREVIEW = 21;
    static final int AWV_SUMMARY = 49;

    //CCM
    static final int CCM_CARE_PLAN = 21;
    /**
     * Together with CCM_CARE_PLAN above, ids 21 to 40 serve the CCM and encounter menus. The AWV
     * menu reuses several of them, such as CCM_ALLERGIES, CCM_SUPPORT and CCM_MEDICATION.
     */
    static final int CCM_CARE_TEAM = 22;
    static final int CCM_CARE_STREAM = 23;
    static final int CCM_NOTES = 24;
    static final int CCM_LAB = 25;
    static final int CCM_MEDICATION = 26;
    static final int CCM_VITALS = 27;
    static final int CCM_IMAGING = 28;
    static final int CCM_REPORTS = 29;
    static final int CCM_BILLING = 30;
    static final int CCM_COMPLIANCE = 31;
    static final int CCM_SHARE_DATA = 32;
    static final int CCM_DOCUMENTS = 33;
    static final int CCM_CARE_CONNECT = 34;
    static final int CCM_SETTINGS = 35;
    static final int CCM_ALLERGIES = 36;
    static final int CCM_TRACKERS = 37;
    static final int CCM_RADIOLOGY = 38;
    static final int CCM_EDUCATION = 39;
    static final int CCM_SUPPORT = 40;


    //AWV
    static final int PATIENT_ASSESSMENT = 42;
    /**
     * The AWV ids run 42 to 55 and are listed out of order. PAST_MEDICAL_HISTORY is 44, 45 is not
     * assigned, and AWV_SUMMARY (49) sits in the block above. PATIENT_HISTORY is also added by the
     * CCM and encounter menus.
     */
    static final int PATIENT_HISTORY = 43;
    static final int MINI_COG = 46;
    static final int PREVENTIVE_SERVICE_PLAN = 47;
    static final int COUNSELLING = 48;
    static final int OFFICE_TEST = 50;
    static final int ADVANCE_DIRECTIVE = 51;
    static final int ASSESSMENT = 52;
    static final int AWV_INTERVENTIONS = 53;
    static final int AWV_ROS = 54;
    static final int CLINICAL_ASSESSMENTS = 55;
    static final int PAST_MEDICAL_HISTORY = 44;


    /**
     * Menu titles; some items use literal titles instead, such as History and Cognitive. Because
     * these are compile-time constant Strings, the static fields are allowed inside this
     * non-static inner class and can be read without an instance.
     */
    public  class BottomSheetTitles{
        public static final String PAT_SUMMARY = "Summary";
        public static final String PATIENT_ASSESSMENT = "Patient Self Assessment";
        public static final String ALLERGIES = "Allergies";
        public static final String HISTORIES = "Histories";
        public static final String VITALS = "Vitals";
        public static final String ROS_TITLE = "ROS";
        public static final String PHYSICAL_EXAM = "Physical Exam";
        public static final String SCREENING = "Screening";
        public static final String EVENTS = "Events";
        public static final String PREVENTIVE_SERVICE_PLAN = "Preventive Service Plan";
        public static final String EDUCATION = "Education";
        public static final String COUNSELLING = "Counselling";
        public static final String LABS = "Labs";
        public static final String RADIOLOGY = "Radiology";
        public static final String SHARE_DATA = "Share Data";
        public static final String CARE_CONNECT = "Care Connect";
        public static final String DOCUMENTS = "Documents";
        public static final String IMPLANTABLE_DEVICES = "Implantable Devices";
        public static final String PROCEDURE_ORDRES = "Procedures";
        public static final String IMPORT_DATA = "Import Data";

        public static final String CARE_PLAN = "Care Plan";
        public static final String CARE_TEAM = "Care Team";
        public static final String CARE_STREAM = "Care Stream";
        public static final String MEDICATIONS = "eRx";
        public static final String TRACKERS = "Trackers";
        public static final String BILLING = "Billing";
        public static final String SUPPORT = "Support";
        public static final String SETTINGS= "Settings";
        public static final String ENC_PREVIEW = "Encounter Note";
        public static final String AWV_SUMMARY = "AWV Summary";

        public static final String CLINICAL_ASSESSMENTS ="Clinical Assessments";
    }


    /**
     * Adds CCM items only when the action bar's third item equals the CCM title, ignoring case, or
     * when the current patient is not active; otherwise the menu comes back empty. Every item uses
     * order 0, so items appear in the order they are added.
     */
    static Menu     getCCMBottomSheetMenu(BottomSheet mBottomSheet) {
        Menu menu = mBottomSheet.getMenu();
        menu.clear();
        if (DocToMeApplication.prefs.getActionBarThirdItem().equalsIgnoreCase(NavToolBar.ThirdTitle.TITLE_CCM) ||
                !PatientUtil.getInstance().isPatientActive())
        {
            menu.clear();
            menu.add(0, CCM_CARE_PLAN, 0, BottomSheetTitles.CARE_PLAN).setIcon(R.drawable.ccm_care_plan);
            // A null care plan ACL hides both Care Team and Care Stream, and each of them also
            // needs its view flag to equal 1.
            if (GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().careTeamView == 1)
                menu.add(0, CCM_CARE_TEAM, 0, BottomSheetTitles.CARE_TEAM).setIcon(R.drawable.nav_care_team);
            if (GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().careStreamView == 1)
                menu.add(0, CCM_CARE_STREAM, 0, BottomSheetTitles.CARE_STREAM).setIcon(R.drawable.ccm_care_stream);
            // Allergies, Trackers, Radiology, Education, Support and History are added whenever
            // this branch runs; every other item depends on an ACL check.
            menu.add(0, CCM_ALLERGIES, 0, BottomSheetTitles.ALLERGIES).setIcon(R.drawable.nav_allergies);
            if (GlobalACLModel.getInstance().getClinical() != null && GlobalACLModel.getInstance().getClinical().vitalsView == 1)
                menu.add(0, CCM_VITALS, 0, BottomSheetTitles.VITALS).setIcon(R.drawable.ccm_vitals);
            if (GlobalACLModel.getInstance().isErxView())
                menu.add(0, CCM_MEDICATION, 0, BottomSheetTitles.MEDICATIONS).setIcon(R.drawable.nav_medications);

            menu.add(0, CCM_TRACKERS, 0, BottomSheetTitles.TRACKERS).setIcon(R.drawable.nav_trackers);


            if (GlobalACLModel.getInstance().isValidLabView())
                menu.add(0, CCM_LAB, 0, BottomSheetTitles.LABS).setIcon(R.drawable.nav_labs);


            menu.add(0, CCM_RADIOLOGY, 0, BottomSheetTitles.RADIOLOGY).setIcon(R.drawable.nav_radiology);
            menu.add(0, CCM_EDUCATION, 0, BottomSheetTitles.EDUCATION).setIcon(R.drawable.nav_education);

            // Of the four builders, only this one can add Billing.
            if (GlobalACLModel.getInstance().isClaimView())
                menu.add(0, CCM_BILLING, 0, BottomSheetTitles.BILLING).setIcon(R.drawable.nav_billing);

            menu.add(0, CCM_SUPPORT, 0, BottomSheetTitles.SUPPORT).setIcon(R.drawable.nav_support);


            if (GlobalACLModel.getInstance().isShareDataView())
                menu.add(0, CCM_SHARE_DATA, 0, BottomSheetTitles.SHARE_DATA).setIcon(R.drawable.ccm_share_ccd);

            if (GlobalACLModel.getInstance().isDocumentsView())
                menu.add(0, CCM_DOCUMENTS, 0, BottomSheetTitles.DOCUMENTS).setIcon(R.drawable.nav_document);
            if (GlobalACLModel.getInstance().getDemographics() != null && GlobalACLModel.getInstance().getDemographics().demographicImport == 1)
                menu.add(0, CCM_CARE_CONNECT, 0, BottomSheetTitles.CARE_CONNECT).setIcon(R.drawable.mecos_connect);

            // Uses the AWV id PATIENT_HISTORY with a literal title, so picking History yields 43
            // here just as in the AWV and encounter menus.
            menu.add(0, PATIENT_HISTORY, 0, "History").setIcon(R.drawable.nav_family_history);

            // Settings is only offered when all CCM data may be shown
            if(AppData.getInstance().showAllCcmData())menu.add(0, CCM_SETTINGS, 0, BottomSheetTitles.SETTINGS).setIcon(R.drawable.ccm_settings);


        }

        // The sheet's own menu, which is empty when the condition above failed.
        return menu;
    }

    /**
     * Adds items only when a patient is selected and that patient's lastAWEncounterId passes
     * TextUtils.isValidValues; otherwise the cleared menu is returned empty. Only Care Stream and
     * Care Connect are gated on ACL flags here. eRx, Documents and Share Data are added without
     * the checks the other builders make.
     */
    static Menu getAWVBottomSheetMenu(BottomSheet mBottomSheet) {
        Menu menu = mBottomSheet.getMenu();
        menu.clear();
        if (AppData.getInstance().getSelectedPatient() != null && TextUtils.isValidValues(AppData.getInstance().getSelectedPatient().lastAWEncounterId)) {
            // Menu.NONE is 0, the same group and order that the other calls pass as literals.
            menu.add(Menu.NONE, AWV_SUMMARY, Menu.NONE, BottomSheetTitles.AWV_SUMMARY).setIcon(R.drawable.nav_awv_summary);
            if (GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().careStreamView == 1)
                menu.add(0, CCM_CARE_STREAM, 0, BottomSheetTitles.CARE_STREAM).setIcon(R.drawable.ccm_care_stream);

            menu.add(0, CCM_ALLERGIES, 0, BottomSheetTitles.ALLERGIES).setIcon(R.drawable.nav_allergies);

            menu.add(0, PATIENT_ASSESSMENT, 0, BottomSheetTitles.PATIENT_ASSESSMENT).setIcon(R.drawable.nav_patient_assessment);
            menu.add(0, CCM_SUPPORT, 0, BottomSheetTitles.SUPPORT).setIcon(R.drawable.nav_support);
            // The Vitals title is paired with OFFICE_TEST rather than CCM_VITALS, so picking
            // Vitals here reports 50, not 27.
            menu.add(0, OFFICE_TEST, 0, BottomSheetTitles.VITALS).setIcon(R.drawable.nav_office_test);
            menu.add(0, PATIENT_HISTORY, 0, "History").setIcon(R.drawable.nav_family_history);
            menu.add(0, MINI_COG, 0, "Cognitive").setIcon(R.drawable.nav_mini_cog);
            menu.add(0, ASSESSMENT, 0, "Assessment").setIcon(R.drawable.nav_patient_assessment);
            menu.add(0, AWV_INTERVENTIONS, 0, "Plan").setIcon(R.drawable.nav_intervention);
            menu.add(0, PREVENTIVE_SERVICE_PLAN, 0, "Prevention").setIcon(R.drawable.nav_preventive_plan);
            menu.add(0, COUNSELLING, 0, "Counseling").setIcon(R.drawable.nav_counselling);
            menu.add(0, ADVANCE_DIRECTIVE, 0, "Advance Directive").setIcon(R.drawable.nav_directive_consent);
            menu.add(0, CCM_MEDICATION, 0, BottomSheetTitles.MEDICATIONS).setIcon(R.drawable.nav_medications);
            menu.add(0, CCM_DOCUMENTS, 0, BottomSheetTitles.DOCUMENTS).setIcon(R.drawable.nav_document);
            menu.add(0, CCM_SHARE_DATA, 0, BottomSheetTitles.SHARE_DATA).setIcon(R.drawable.ccm_share_ccd);
            menu.add(0, AWV_ROS, 0, BottomSheetTitles.ROS_TITLE).setIcon(R.drawable.nav_review_of_systems);
            if (GlobalACLModel.getInstance().getDemographics() != null
                    && GlobalACLModel.getInstance().getDemographics().demographicImport == 1)
                menu.add(0, CCM_CARE_CONNECT, 0, BottomSheetTitles.CARE_CONNECT).setIcon(R.drawable.mecos_connect);
        }
        return menu;
    }

    /**
     * Unlike the CCM builder, this one adds its items without any patient-state check. The list
     * matches the CCM one, except that it starts with ENC_PREVIEW (shown with the care plan icon)
     * and has no Billing or Settings.
     */
    public static Menu getEncounterBottomSheetMenu(BottomSheet mBottomSheet) {
        Menu menu=  mBottomSheet.getMenu();
        menu.clear();
        menu.clear();
        menu.add(0, ENC_PREVIEW, 0, BottomSheetTitles.ENC_PREVIEW).setIcon(R.drawable.ccm_care_plan);
        if (GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().careTeamView == 1)
            menu.add(0, CCM_CARE_TEAM, 0, BottomSheetTitles.CARE_TEAM).setIcon(R.drawable.nav_care_team);
        if (GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().careStreamView == 1)
            menu.add(0, CCM_CARE_STREAM, 0, BottomSheetTitles.CARE_STREAM).setIcon(R.drawable.ccm_care_stream);
        menu.add(0, CCM_ALLERGIES, 0, BottomSheetTitles.ALLERGIES).setIcon(R.drawable.nav_allergies);
        if (GlobalACLModel.getInstance().getClinical() != null && GlobalACLModel.getInstance().getClinical().vitalsView == 1)
            menu.add(0, CCM_VITALS, 0, BottomSheetTitles.VITALS).setIcon(R.drawable.ccm_vitals);
        if (GlobalACLModel.getInstance().isErxView())
            menu.add(0, CCM_MEDICATION, 0, BottomSheetTitles.MEDICATIONS).setIcon(R.drawable.nav_medications);
        menu.add(0, CCM_TRACKERS, 0, BottomSheetTitles.TRACKERS).setIcon(R.drawable.nav_trackers);
        if (GlobalACLModel.getInstance().isValidLabView())
            menu.add(0, CCM_LAB, 0, BottomSheetTitles.LABS).setIcon(R.drawable.nav_labs);
        menu.add(0, CCM_RADIOLOGY, 0, BottomSheetTitles.RADIOLOGY).setIcon(R.drawable.nav_radiology);
        menu.add(0, CCM_EDUCATION, 0, BottomSheetTitles.EDUCATION).setIcon(R.drawable.nav_education);
        menu.add(0, CCM_SUPPORT, 0, BottomSheetTitles.SUPPORT).setIcon(R.drawable.nav_support);
        if (GlobalACLModel.getInstance().isShareDataView())
            menu.add(0, CCM_SHARE_DATA, 0, BottomSheetTitles.SHARE_DATA).setIcon(R.drawable.ccm_share_ccd);

        if (GlobalACLModel.getInstance().isDocumentsView()) {
            menu.add(0, CCM_DOCUMENTS, 0, BottomSheetTitles.DOCUMENTS).setIcon(R.drawable.nav_document);
        }
        if (GlobalACLModel.getInstance().getDemographics() != null && GlobalACLModel.getInstance().getDemographics().demographicImport == 1) {
            menu.add(0, CCM_CARE_CONNECT, 0, BottomSheetTitles.CARE_CONNECT).setIcon(R.drawable.mecos_connect);
        }
        menu.add(0, PATIENT_HISTORY, 0, "History").setIcon(R.drawable.nav_family_history);
        return menu;
    }
    /**
     * Runs without any patient check. Summary, Allergies, Education, Radiology, Procedures,
     * Documents, ROS and Screening are always added. Labs, Share Data, Care Connect and Clinical
     * Assessments depend on ACL checks. Documents needs no ACL flag here, unlike in the CCM and
     * encounter menus.
     */
    public static Menu getGlobalComponentsBottomSheetMenu(BottomSheet mBottomSheet){
        Menu menu = mBottomSheet.getMenu();
        menu.clear();
        menu.clear();
        menu.add(Menu.NONE, PATIENT_SUMMARY, Menu.NONE, BottomSheetTitles.PAT_SUMMARY).setIcon(R.drawable.ccm_care_plan);


        menu.add(Menu.NONE, GLOBAL_ALLERGIES, Menu.NONE,BottomSheetTitles.ALLERGIES).setIcon(R.drawable.nav_allergies);
        menu.add(Menu.NONE, BottomSheetUtil.GLOBAL_EDUCATION, Menu.NONE, BottomSheetTitles.EDUCATION).setIcon(R.drawable.nav_education);

        if (GlobalACLModel.getInstance().isValidLabView())
            menu.add(Menu.NONE, GLOBAL_LABS, Menu.NONE, BottomSheetTitles.LABS).setIcon(R.drawable.nav_labs);

        menu.add(Menu.NONE, GLOBAL_RADIOLOGY, Menu.NONE, BottomSheetTitles.RADIOLOGY).setIcon(R.drawable.nav_radiology);

        menu.add(Menu.NONE, BottomSheetUtil.PROCEDURE_ORDERS, Menu.NONE, BottomSheetTitles.PROCEDURE_ORDRES).setIcon(R.drawable.nav_procedures);

        if (GlobalACLModel.getInstance().isShareDataView())
            menu.add(Menu.NONE, GLOBAL_SHARE_DATA, Menu.NONE, BottomSheetTitles.SHARE_DATA).setIcon(R.drawable.ccm_share_ccd);

        // Care Connect uses GLOBAL_MECOS_CONNECT here rather than CCM_CARE_CONNECT, so its picked
        // id is 16.
        if (GlobalACLModel.getInstance().getDemographics() != null && GlobalACLModel.getInstance().getDemographics().demographicImport == 1)
            menu.add(Menu.NONE, GLOBAL_MECOS_CONNECT, Menu.NONE, BottomSheetTitles.CARE_CONNECT).setIcon(R.drawable.mecos_connect);

        menu.add(Menu.NONE, GLOBAL_DOCUMENTS, Menu.NONE, BottomSheetTitles.DOCUMENTS).setIcon(R.drawable.nav_document);

        menu.add(Menu.NONE, GLOBAL_ROS, Menu.NONE, BottomSheetTitles.ROS_TITLE).setIcon(R.drawable.nav_review_of_systems);

        if (GlobalACLModel.getInstance().isValidClinicalAssessmentView())
            menu.add(Menu.NONE, CLINICAL_ASSESSMENTS, Menu.NONE, BottomSheetTitles.CLINICAL_ASSESSMENTS).setIcon(R.drawable.nav_clinical_assessments);


        // The Screening title is paired with GLOBAL_DYNAMIC_SCREENING (20); none of the builders
        // here adds GLOBAL_SCREENING (8).
        menu.add(Menu.NONE, GLOBAL_DYNAMIC_SCREENING, Menu.NONE, BottomSheetTitles.SCREENING).setIcon(R.drawable.nav_ic_screening);

        return menu;
    }

}
