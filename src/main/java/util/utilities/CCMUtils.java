/*
 * Holds the shared labels, navigation direction keys, type tags and status values for the
 * care-management screens, plus helpers built on them. The isFrom* predicates compare a navigation
 * direction string with those keys. The problem helpers move selected problems between three
 * forms: a list of "id - name" entries, a comma-joined id string, and a tilde-joined name string.
 * addHealthConditions reads the problem list held by the ProblemDataModel singleton, so that list
 * must be loaded before it is called. handleQuestionnaireFlow and getConsentFileType also read
 * shared singletons (GlobalACLModel, ProblemDataModel, PlanConsentDataModel) rather than taking
 * that state as arguments.
 */
package util.utilities;

import activities.BaseActivity;

import androidx.fragment.app.FragmentActivity;

import fragments.ACL.GlobalACLModel;
import fragments.CCM.CCMDashboardFragment;
import fragments.CCM.CCMSummaryPagerFragment;
import fragments.CCM.EnrollmentWizard.models.PlanConsentDataModel;
import fragments.CCM.PlanWizard.models.LinkInterventionModel;
import fragments.CCM.goal.models.SystemSuggestedGoalsModel;
import fragments.CCM.problems.models.ProblemData;
import fragments.CCM.problems.models.ProblemDataModel;

import java.util.ArrayList;
import java.util.List;

import models.Patient;

import services.CCMService;
import services.CallBack;

import util.utilities.listviewAdapterWithCross.HealthConditionListener;
import util.utilities.multiSelectionDialog.MultiSelectionSpinner;

public class CCMUtils {
    public static String DIRECTION_KEY = "directionKey";
    public static String AS_NEEDED = "As Needed";

    public static String DIRECTION_AWV_COMPLETE = "directionAwvComplete";
    public static String DIRECTION_AWV_COMPLETE_SUPER_BILL = "directionAwvCompleteSuperBill";
    public static String DIRECTION_AWV_INTERVENTION = "DIRECTION_AWV_INTERVENTION";
    public static String DIRECTION_AWV_SUMMARY_FINISH = "directionAwvSummaryFinish";
    public static String DIRECTION_AWV_WIZARD = "directionAWVWizard";
    public static String DIRECTION_CCM_WIZARD = "directionCCMWizard";
    public static String DIRECTION_CARE_PLAN = "directionCarePlan";
    public static final String CREATE_MSG = "Create message";
    public static String DAILY = "Daily";
    public static String EVERY = "Every";
    public static String IN_APP = "inapp";
    public static String PATIENT_APPOINTMENT_LIST_DIRECTION = "patientAppointmentList";
    public static String APPOINTMENT_DETAIL_DIRECTION = "appointmentDetailDirection";
    public static String SLOT_SELECTION_DIRECTION = "slotSelectionDirection";
    public static String CALENDAR_DIRECTION = "calendarDirection";
    public static String LAST_SCREENED = "Last Screened:";

    public static final String TRACKERS = "Trackers";
    public static String LABS_AND_VITALS = "Labs & Vitals";
    public static String REPORTS = "Reports";
    public static final String DOCUMENTS = "Documents";
    public static final String VITALS = "Vitals";

    public static String MEDICATION = "Medication";
    public static String FILE_TYPE_PDF = "pdf";
    public static String FILE_TYPE_IMAGE = "image";

    public static String WEIGHT = "weight";
    public static String HEART_RATE = "heart_rate";
    public static String BLOOD_OXYGEN = "blood_oxygen";
    public static String BLOOD_PRESSURE = "blood_pressure";
    public static String BODY_TEMPERATURE = "body_temperature";

    public static String DIRECTION_WIZARD = "ccmWizard";
    public static String DIRECTION_FROM_ORDERS = "directionFromOrders";
    public static String DIRECTION_FROM_RESULTS = "directionFromResults";

    public static String SAVE = "Save";
    public static String MENU_ACCEPT = "Accept";
    public static String MENU_REJECT = "Reject";
    public static String MENU_ADD_TO_INBOX = "Add to Contacts";
    public static String MENU_LINK_PATIENT = "Link Patient";
    public static final String MENU_RESEND_FAX = "Resend";
    public static String UPDATE = "Update";
    public static String CCM = "Medicare CCM";
    public static String NON_CCM = "Non Medicare CCM";
    public static String CANCEL = "Cancel";
    private static final String ASSOCIATE_PROBLEMS_TITLE = "Associate Problems";
    public static String ATTACH_HEALTH_CONDITION = "Associate Problems";
    public static String CARE_TEAM = "Care Team";
    public static final String ADD_CARE_TEAM = "Add Care Team";
    public static final String ADD_VITAL = "Add Vitals";
    public static final String UPDATE_VITAL = "Update Vitals";
    public static final String UPDATE_CARE_TEAM = "Update Care Team";

    /**
     * Used as the title of the problem picker that addHealthConditions opens.
     */
    public static String HEALTH_CONDITIONS = "Associate Problems";
    public static String SELECT_ONE_HEALTH_CONDITION_ERROR = "Please select at least one Problem.";
    public static String GOALS = "Goals";
    public static String NOTES = "Notes";
    public static String EDUCATION = "Education";
    public static String ADD_SUGGESTED_GOALS = "System Suggested Goal";
    public static String ADD_SYSTEM_SUGGESTED_INTERVENTION = "System Suggested Intervention";
    public static String ADD_SYSTEM_BARRIER = "System Suggested Barrier";
    public static String GUIDELINE = "Guidelines";

    public static String NO_OPTION = "No";
    public static String YES_OPTION = "Yes";
    public static String BARRIERS = "Barriers";
    public static String LINK_INTERVENTION = "Link Interventions";
    public static String REMINDER_DATE = "Reminder Date";
    public static String YEAR = "Year";
    public static String SELECT_DATE = "Select Date";

    public static String LAB = "Lab Orders";
    public static String IMAGING = "Imaging";
    public static String DELETE = "Delete";
    public static String EDIT_APPOINTMENT = "Modify Appointment";
    public static String SECONDS = "Seconds";
    public static String MINUTES = "Minutes";
    public static String RADIOLOGY = "Radiology";
    public static String UNLINK_AWV_ITEM = "Unlink Item";
    public static String MODIFY_AWV_ITEM = "Edit";
    public static String LINK_GOALS = "Link Goals";
    public static String MARK_COMPLETED = "Mark as Completed";
    public static String BILLING = "Billing";
    public static String SEND_FAX = "Send Fax";


    public static String TYPE_BARRIER = "barrier";
    public static String TYPE_EDUCATION = "education";
    public static String TYPE_LAB = "lab";
    public static String TYPE_RADIOLOGY = "radiology";
    public static String TYPE_GOAL = "goal";
    public static String TYPE_OTHER_INTERVENTION = "other_intervention";
    public static String LINK_GOALS_OTHER_INTERVENTION = "Other Interventions";
    public static String LINK_TYPE_AWV_WIZARD = "Link AWV";
    public static String KEY_OTHER_INTERVENTION = "other_intervention";
    public static String LINK_TEXT = "Do you really want to link this goal?";
    public static String GLUCOSE = "glucose";
    public static String CHOLESTEROL = "cholestrol";
    public static String SLEEP = "sleep";
    public static String WATER = "water";
    public static String ADD = "Add";
    public static String DELETE_CONTACT = "Delete Contact";
    public static String EDIT_CONTACT = "Edit Contact";
    public static String IMPORT_FROM_CARE_PLAN = "Import from Care Plan";

    public static final String FREQUECNY_TYPE_ERROR = "Select frequency and try again";
    public static final String FREQUECNY_EMPTY_VALUE_MSG = "Frequency can't be empty or 0";
    public static final String INTERVAL_EMPTY_MSG = "Please select frequency interval";

    public static String COMPLIANCE = "Compliance";
    public static final String GUIDELINE_OTHER = "Guidelines";
    public static String CARE_STREAM = "Care Stream";

    private static String ADD_CARE_TEAM_PERMISSION_MSG = "You don't have permissions for Adding care team.";
    /**
     * Shown as a toast by handleQuestionnaireFlow when the user's access rights do not allow the
     * CCM encounter view.
     */
    private static String VIEW_CCM_ERROR_MSG = "You don't have permission for Viewing CCM.";

    /**
     * Tags naming the screen that opened the problem picker; isFromCCM accepts HC_FROM_CCM and
     * HC_FROM_CCM_ENROLL_WIZARD.
     */
    public static String HC_FROM_CCM = "ccm";
    public static String HC_FROM_CCM_ENROLL_WIZARD = "ccm_enroll_wizard";
    public static String HC_FROM_RPM_ENROLL_WIZARD = "rpm_enroll_wizard";
    public static String HC_FROM_PLAN_WIZARD = "plan_wizard";
    public static String HC_FROM_AWV_SUMMARY = "awv_summary";

    public static final String DIRECTION_PROVIDER_NOTE = "direction_provider_note_review";
    /**
     * Each of these predicates passes the direction and the expected key to TextUtils.isValidDir,
     * which decides the match.
     */
    public static boolean isFromProviderNoteReview(String mNavigationDirection) {
        return TextUtils.isValidDir(mNavigationDirection, DIRECTION_PROVIDER_NOTE);
    }
    public static boolean isFromCarePlanWizard(String mNavigationDirection) {
        return TextUtils.isValidDir(mNavigationDirection, DIRECTION_CCM_WIZARD);
    }
    public static boolean isFromAWVWizard(String mNavigationDirection) {
        return TextUtils.isValidDir(mNavigationDirection, DIRECTION_AWV_WIZARD);
    }

    public static boolean isFromCarePlan(String mNavigationDirection) {
        return TextUtils.isValidDir(mNavigationDirection, DIRECTION_CARE_PLAN);
    }

    public static boolean isFromDOCCCMMenu(String mNavigationDirection) {
        // Because && short-circuits, equalsIgnoreCase is reached only when TextUtils.isValidValues
        // accepts the direction; the literal is matched ignoring case.
        return TextUtils.isValidValues(mNavigationDirection) && mNavigationDirection.equalsIgnoreCase("DOCUMENT_LISTING_NAV");
    }

    public static boolean isFromCCM(String mNavigationDirection) {
        // True for three distinct values, matched ignoring case: the patient appointment list key,
        // the CCM enrollment wizard tag and the plain CCM tag.
        return TextUtils.isValidValues(mNavigationDirection) &&
                (mNavigationDirection.equalsIgnoreCase(PATIENT_APPOINTMENT_LIST_DIRECTION) ||
                        mNavigationDirection.equalsIgnoreCase(HC_FROM_CCM_ENROLL_WIZARD) ||
                        mNavigationDirection.equalsIgnoreCase(HC_FROM_CCM) ||
                        mNavigationDirection.equalsIgnoreCase(PATIENT_APPOINTMENT_LIST_DIRECTION));
    }
    private static String TILDHA = "~";
    public static final String DIRECTION_SUMMARY_PAGER = "SUMMARY_PAGER";
    public static boolean isFromSummaryPager(String mNavigationDirection) {
        // Uses TextUtils.isTextValid as its guard instead of isValidDir, then compares with
        // DIRECTION_SUMMARY_PAGER ignoring case.
        return TextUtils.isTextValid(mNavigationDirection) && mNavigationDirection.equalsIgnoreCase(DIRECTION_SUMMARY_PAGER);
    }
    public static boolean isFromAWVComplete(String mNavigationDirection) {
        return TextUtils.isValidDir(mNavigationDirection, DIRECTION_AWV_COMPLETE);
    }

    /**
     * Creates a new CCMService bound to the given activity on each call and forwards the goal id,
     * the interventions and the trailing true flag unchanged; the outcome reaches the caller only
     * through linkInterventionCallBack.
     */
    public static void linkIntervention(FragmentActivity mContext, String goalId, ArrayList<LinkInterventionModel> interventionList, final CallBack linkInterventionCallBack){
        new CCMService(mContext).linkIntervention(goalId, interventionList, linkInterventionCallBack, true);
    }

    /**
     * Builds two parallel lists from the shared problem list, so names at index i and ids at index
     * i describe the same problem. It preselects the entries in healthConditionArr whose ids are
     * still present, opens the multi-select picker, and on Done reports the chosen problems as "id
     * - name" strings. For example, with ["12 - Asthma", "7 - Diabetes"] passed in, the ids "12"
     * and "7" are looked up and their indexes are preselected.
     */
    public static void addHealthConditions(final FragmentActivity mContext, String healthConditionStr, final ArrayList<String> healthConditionArr, final HealthConditionListener healthConditionListener) {

        final List<String> items = new ArrayList<>();

        final List<Integer> list = new ArrayList<>();

        final List<String> ids = new ArrayList<>();
        // Requires response and response.data to be loaded in ProblemDataModel; the order of this
        // list fixes the indexes that the picker uses.
        for (ProblemData model : ProblemDataModel.getInstance().response.data) {
            items.add(model.name);
            ids.add(model.id);
        }

        String healthIdsStr = "";
        // The id is the text before the first hyphen, trimmed, so ids must not themselves contain
        // a hyphen or a comma.
        for (String str : healthConditionArr) {
            if (healthIdsStr.isEmpty()) {
                healthIdsStr = str.split("-")[0].trim();
            } else {
                healthIdsStr = healthIdsStr + "," + str.split("-")[0].trim();
            }
        }
        String[] stringUserId = healthIdsStr.split(",");
        // Ids that are not found in the current problem list are skipped rather than reported, so
        // stale selections simply drop out.
        for (String str : stringUserId) {
            int index = ids.indexOf(str);
            if (index != -1) {
                list.add(index);
            }
        }


        // setSelection takes a primitive int array, so the matched indexes are copied out of the
        // list.
        final int[] selectedItem = new int[list.size()];

        for (int i = 0; i < list.size(); i++) {
            selectedItem[i] = list.get(i);
        }

        final MultiSelectionSpinner multiSelectUserSpinner = new MultiSelectionSpinner(mContext);
        multiSelectUserSpinner.setTitle(HEALTH_CONDITIONS);
        multiSelectUserSpinner.setItems(items);
        // The picker is opened before the preselection is applied; when nothing matched,
        // setSelection is not called at all.
        multiSelectUserSpinner.performClick();
        if (!list.isEmpty()) {
            multiSelectUserSpinner.setSelection(selectedItem);
        }

        // The result is rebuilt from the selected indexes, which point into the same items and ids
        // lists that were built above.
        multiSelectUserSpinner.setPerformDoneClick(new MultiSelectionSpinner.PerformDoneClick() {
            @Override
            public void onDoneClick(boolean addProb) {
                List<Integer> psts = multiSelectUserSpinner.getSelectedIndicies();
                multiSelectUserSpinner.getSelectedStrings();
                String res = "";
                String healthIds = "";
                // Ids are joined with commas and names with tildes, then both are split again and
                // paired by position. For this reason, names must not contain a tilde and ids must
                // not contain a comma.
                for (int i : psts) {
                    if (healthIds.isEmpty()) {
                        healthIds = ids.get(i);
                    } else {
                        healthIds = healthIds + "," + ids.get(i);
                    }
                }

                for (int i : psts) {
                    if (res.isEmpty()) {
                        res = items.get(i);
                    } else {
                        res = res + "~" + items.get(i);
                    }
                }

                ArrayList<String> healthConditionsArray = new ArrayList<>();
                // With no selection, res stays empty and the listener receives an empty list. For
                // example, indexes [2, 0] with ids ["5","9","3"] and names ["A","B","C"] give
                // "3,5" and "C~A", which become ["3 - C", "5 - A"], in the order that
                // getSelectedIndicies returns.
                if (!res.isEmpty()) {
                    String[] stringUserId = healthIds.trim().split(",");
                    String[] stringUserName = res.trim().split("~");

                    for (int i = 0; i < stringUserName.length; i++) {
                        healthConditionsArray.add(stringUserId[i].trim() + " - " + stringUserName[i].trim());
                    }
                }

                // The listener is optional; when it is null the selection is discarded.
                if (healthConditionListener != null)
                    healthConditionListener.onSelected(healthConditionsArray);
            }

        });

    }

    /**
     * mSelectedPatient must not be null. A pending ccmStatus, matched ignoring case, goes to the
     * CCM dashboard. Any other status, including null, opens the summary pager for this patient,
     * but only if the access rights allow the CCM encounter view; before that, the shared problem
     * data is cleared. Without that permission, the user gets a toast instead.
     */
    public static void handleQuestionnaireFlow(FragmentActivity mContext, Patient mSelectedPatient) {
        if (mSelectedPatient.ccmStatus != null && mSelectedPatient.ccmStatus.equalsIgnoreCase(CCMStatus.PENDING)) {
            CCMDashboardFragment fragment = CCMDashboardFragment.newInstance();
            BaseActivity.replaceFragmentByTag(mContext, fragment);
        } else {
            if (GlobalACLModel.getInstance().isValidCCMEncounterView()) {
                ProblemDataModel.getInstance().onClearData();
                CCMSummaryPagerFragment fragment1 = CCMSummaryPagerFragment.newInstance(mSelectedPatient);
                BaseActivity.replaceFragmentByTag(mContext, fragment1);
            } else {
                ToastUtil.getInstance().showToastMsg(mContext, VIEW_CCM_ERROR_MSG);

            }
        }
    }

    /**
     * Returns "" for a null or empty list. For example, ["12 - Asthma", "7 - Diabetes"] gives
     * "12,7"; the id is the trimmed text before the first hyphen of each entry.
     */
    public static String getHealthConditionsIdsString(ArrayList<String> mHealthConditionArr) {

        String healthIdsStr = "";
        if (mHealthConditionArr != null) {
            for (String str : mHealthConditionArr) {
                String str1 = str.split("-")[0].trim();
                if (healthIdsStr.isEmpty()) {
                    healthIdsStr = str1;
                } else {
                    healthIdsStr = healthIdsStr + "," + str1;
                }
            }
        }
        return healthIdsStr;
    }

    /**
     * Each entry must contain a hyphen, because element 1 of the split is read; the trimmed text
     * after it is taken as the name. For example, ["12 - Asthma", "7 - Diabetes"] gives
     * "Asthma~Diabetes", and a null list gives "".
     */
    public static String getHealthConditionsNameString(ArrayList<String> mHealthConditionArr) {
        String healthNameStr = "";
        if (mHealthConditionArr != null) {
            for (String str : mHealthConditionArr) {
                String str1 = str.split("-")[1].trim();
                if (healthNameStr.isEmpty()) {
                    healthNameStr = str1;
                } else {
                    healthNameStr = healthNameStr + "~" + str1;
                }
            }
        }
        return healthNameStr;
    }


    /**
     * Reverses the two string helpers above: ids must not be null, and an empty ids string yields
     * an empty list. The loop count comes from the names, so there must be no more names than ids.
     * For example, "12,7" and "Asthma~Diabetes" give ["12 - Asthma", "7 - Diabetes"].
     */
    public static ArrayList<String> getHealthListFromStrings(String ids, String names) {
        ArrayList<String> healthConditionsArray = new ArrayList<>();
        if (!ids.isEmpty()) {
            String[] stringUserId = ids.trim().split(",");
            String[] stringUserName = names.trim().split("~");

            for (int i = 0; i < stringUserName.length; i++) {
                healthConditionsArray.add(stringUserId[i].trim() + " - " + stringUserName[i].trim());
            }
        }
        return healthConditionsArray;
    }

    /**
     * The interventionId argument is stored in entityType, not in an id field.
     */
    public static LinkInterventionModel getRespectiveInterventionModel(String entityId, String interventionId) {
        LinkInterventionModel linkInterventionModel = new LinkInterventionModel();
        linkInterventionModel.entityId = entityId;
        linkInterventionModel.entityType = interventionId;
        return linkInterventionModel;
    }

    public static class CCMCarePlanStatus {
        public static String COMPLETE = "complete";
    }

    /**
     * PENDING is the value that handleQuestionnaireFlow compares against, ignoring case, to send a
     * patient to the dashboard.
     */
    public static class CCMStatus {
        public static String ENROLLED = "enrolled";
        public static String FAILED = "Failed";
        public static String PENDING = "pending";
        public static String ACTIVE = "active";
        public static String PAUSED = "paused";
        public static String INACTIVE = "inactive";
    }

    /**
     * Produces entries in the same "code - shortDesc" form that the parsing helpers above split on
     * the first hyphen; healthArray must not be null.
     */
    public static ArrayList<String> getHealthDisPlayItem(ArrayList<SystemSuggestedGoalsModel.HealthConditionData> healthArray) {
        ArrayList<String> healthConditionsArray = new ArrayList<>();
        for (SystemSuggestedGoalsModel.HealthConditionData model : healthArray) {
            healthConditionsArray.add(model.code + " - " + model.shortDesc);
        }
        return healthConditionsArray;
    }

    /**
     * Returns the lower-case constant when the stored file type is "image" or "pdf" in any case,
     * so "PDF" gives "pdf". It returns "" when there is no consent model, when the file type is
     * null or empty, or when the file type is anything else.
     */
    public static String getConsentFileType() {
        if (PlanConsentDataModel.getInstance().addConsentModel != null &&
                PlanConsentDataModel.getInstance().addConsentModel.fileType != null &&
                !PlanConsentDataModel.getInstance().addConsentModel.fileType.isEmpty()) {
            if (PlanConsentDataModel.getInstance().addConsentModel.fileType.equalsIgnoreCase(FILE_TYPE_IMAGE)) {
                return FILE_TYPE_IMAGE;
            } else if (PlanConsentDataModel.getInstance().addConsentModel.fileType.equalsIgnoreCase(FILE_TYPE_PDF)) {
                return FILE_TYPE_PDF;
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

}
