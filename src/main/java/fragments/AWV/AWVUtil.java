/*
 * Helpers for the Annual Wellness Visit workflow. Static methods test navigation-direction
 * strings, build link and unlink request bodies and pick review icons. Instance methods start or
 * resume the visit wizard, load and post reviewed-by-provider flags, request print summaries, run
 * a patient email dialog and load dashboard options. Most calls read the selected patient's pid
 * and awvEncounterId from AppData when they run, so the methods that open or complete an encounter
 * store the new encounter id there before requesting the reviewed flags. Server results come back
 * through CallBack objects that name a method of this class as a string, so renaming such a method
 * also means changing that string. Instance state lives on the single object from getInstance and
 * is shared by every caller.
 */
package fragments.AWV;

import activities.BaseActivity;
import activities.DocToMeApplication;
import activities.MainActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.androidquery.AQuery;
import com.stepstone.stepper.AWVDataModel;

import fragments.ACL.GlobalACLModel;
import fragments.AWV.dashboard.CcmDashboardSchModel;
import fragments.AWV.models.AWVDashboardOptionsModel;
import fragments.AWV.models.AWVEncounterModel;
import fragments.AWV.models.DashboardItemModel;
import fragments.AWV.services.AWVCarePlanService;
import fragments.AWV.services.AWWizardService;
import fragments.AWV.services.DashboardService;
import fragments.AWV.utils.AWVSetupUtils;
import fragments.AWV.wizard.adapters.FinishAwvDialogFragment;
import fragments.AWV.wizard.fragments.AWVSummaryFragment;
import fragments.AWV.wizard.fragments.AWVWizardPagerFragment;
import fragments.AWV.wizard.models.AWVOptionsModel;
import fragments.AWV.wizard.models.AWVPrintModel;
import fragments.AWV.wizard.models.AWVReviewedModel;
import fragments.AWV.wizard.models.AWVStepperDataModel;
import fragments.AWV.wizard.models.AWVStepperModel;
import fragments.AWV.wizard.models.AWWizardDataModel;
import fragments.CCM.PlanWizard.models.LinkInterventionModel;
import fragments.MedicalCounselling.models.CounsellingDataModel;

import interfaces.OnAllReviewListener;

import java.util.ArrayList;
import java.util.HashMap;

import models.GeneralModel;
import models.Patient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.AppHint;
import util.utilities.CCMUtils;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.volley.ServiceResponseAsStringListener;
import util.utilities.volley.ServiceUtil;

public class AWVUtil {

    public static final String AWV_TYPE = "awv";
    /**
     * Created on the first getInstance call. Callbacks built with `new CallBack(this, ...)` point
     * at whichever object made the request, and the methods here make those requests through
     * getInstance(). So the email-dialog fields and the review listener below all belong to this
     * one shared object.
     */
    private static AWVUtil _obj;

    /**
     * Holds the phone text reported by the mask listener in showDialogForPatientEmailInput. The
     * save handler validates and sends this value, not the EditText's own text.
     */
    private String mTempPhoneNumber = "";
    /**
     * Set only after a valid send request goes out, so sendAwvPatientEmailCallBack dismisses just
     * a dialog whose request was actually made.
     */
    private Dialog mTempDialog = null;
    /**
     * Listener and context of the most recently opened email dialog. Opening another dialog
     * replaces both, so a late callback reports to the newer dialog's owner.
     */
    private SendPatientEmailInterface mTempListener;
    private FragmentActivity mTempContext = null;

    public static AWVUtil getInstance() {
        if (_obj == null) {
            _obj = new AWVUtil();
        }
        return _obj;
    }

    public static boolean isAWVWizard(String mDirection) {
        return TextUtils.isValidDir(mDirection, CCMUtils.DIRECTION_AWV_WIZARD);
    }

    public static boolean isFromAWV(String mDirection) {
        return TextUtils.isValidDir(mDirection, InterventionDirection.FROM_AWV);
    }

    public static boolean isFromCCM(String mDirection) {
        // Unlike isAWVWizard and isFromAWV, this compares directly and ignores case. A null or
        // empty direction fails isTextValid first, so equalsIgnoreCase is never called on null.
        return TextUtils.isTextValid(mDirection) && mDirection.equalsIgnoreCase(InterventionDirection.FROM_CCM);
    }

    public static boolean isAWVDirection(String mNavigationDirection) {
        // True for either AWV direction. The review checkbox setup methods use it to return early
        // outside the AWV flow.
        return isAWVWizard(mNavigationDirection) || isFromAWV(mNavigationDirection);
    }

    public static String getEduTitle(String mDirection) {
        return isAWVWizard(mDirection) ? "Counseling" : "Education";
    }

    public static String getPastMedTitle(String mNavigationDirection) {
        return isAWVWizard(mNavigationDirection) ? "Past Medical" : "Medical";
    }

    /**
     * Fills the shared encounter date only when none is set yet. startAWVWizard resets it to an
     * empty string, which is why openAWVWizardClick calls this after starting the wizard. It
     * expects the stepper response and its data to be loaded, since it reads through them without
     * null checks.
     */
    public static void setAWVEncDate() {
        if (!TextUtils.isTextValid(AppData.getInstance().AWVEncDate) && AWVStepperModel.getInstance().response.data.encounter != null) {
            AppData.getInstance().AWVEncDate = AWVStepperModel.getInstance().response.data.encounter.date ;
        }
    }

    /**
     * Marks the exam as started on the server (start_exam "true"); the reply goes to
     * completeEncounterCallback. Before that reply arrives, the reviewed-flag request uses
     * whatever encounter id the selected patient holds now. The callback repeats that request once
     * the new id is stored. The stepper model and the visited steps are then cleared, and the
     * self-assessment step data is reloaded.
     */
    public void completeAWVWizardClick(final FragmentActivity act, String pid, String medicare_id) {
        DocToMeApplication.prefs.setAWVFlow(false);
        DocToMeApplication.prefs.setActionBarThirdItem(NavToolBar.ThirdTitle.TITLE_AWV);
        HashMap<String, String> option = new HashMap<>();
        option.put("pid", pid);
        option.put("medicare_id", medicare_id);
        option.put("start_exam", "true");
        new DashboardService(act).updateAWVDates(option, new CallBack(this, "completeEncounterCallback"), true);
        getInstance().getReviewedByProviderService(act, "", false);
        AWVStepperModel.getInstance().onClearData();
        AWVDataModel.getInstance().visitedSteps.clear();
        AWVStepperDataModel.getInstance().performStepperService(act, AWVSetupUtils.StepperSlug.SELF_ASSESSMENT, false, false, null);
    }

    /**
     * The code is compared as text after concatenation with an empty string. A numeric 0 or a
     * string "0" both pass, while a missing code becomes "null" and goes to the toast branch. On
     * success with valid data, the new encounter id is stored on both the patient and AppData
     * before the reviewed flags are refetched. The wizard then starts at the encounter's last
     * saved step, because isFromSummary is false.
     */
    public void completeEncounterCallback(Object mClass, Object mModel) {
        AWVEncounterModel.getInstance().setList((AWVEncounterModel) mModel);
        // When the code is "0" but isDataValid fails, nothing happens: no toast and no wizard.
        if (("" + AWVEncounterModel.getInstance().response.code).equalsIgnoreCase("0")) {
            if (AWVEncounterModel.getInstance().isDataValid()) {
                // Set active encounter Id
                AppData.getInstance().getSelectedPatient().awvEncounterId = AWVEncounterModel.getInstance().response.data.encounterId;
                AppData.getInstance().setAWVEncounterId(TextUtils.getValidText(AWVEncounterModel.getInstance().response.data.encounterId));
                getInstance().getReviewedByProviderService(MainActivity.sMainInstance, "", false);
                clearAWVWizardData();
                getInstance().startAWVWizard(MainActivity.sMainInstance, false);
            }
        } else {
            ToastUtil.getInstance().showToastMsg(MainActivity.sMainInstance,
                    "" + AWVEncounterModel.getInstance().response.message);
        }
    }

    /**
     * The URL template is filled with the user token and the selected patient's pid. The reply is
     * stored into the AWVOptionsModel singleton by awvOptionsCallBack, with no progress dialog.
     */
    public void loadAWVPrintSummaryOptions(FragmentActivity activity) {
        String mFinalUrl = String.format(Urls.getAWVPrintOptionUrl(), AppData.getUserToken(),
                AppData.getInstance().getSelectedPatient().pid);
        new BaseService(activity).get(mFinalUrl, new CallBack(this, "awvOptionsCallBack"), AWVOptionsModel.getInstance(), false);
    }

    public void awvOptionsCallBack(Object mClass, Object mModel) {
        AWVOptionsModel.getInstance().setList((AWVOptionsModel) mModel);
    }

    /**
     * Arguments go into the template in the order token, pid, encounter id, filters, to, from.
     * Note that `to` comes before `from`, so the URL template must use the same order. The reply
     * is parsed into AWVPrintModel and handed to the caller's callback.
     */
    public void performProviderPrintSummary(FragmentActivity mContext, String from, String to, String filters, CallBack printCallBack, boolean pd) {
        String mFinalUrl = String.format(Urls.getAWVProviderSummaryUrl(), AppData.getUserToken(),
                AppData.getInstance().getSelectedPatient().pid,
                AppData.getInstance().getSelectedPatient().awvEncounterId, filters, to, from);
        new BaseService(mContext).get(mFinalUrl, printCallBack, AWVPrintModel.getInstance(), pd);
    }

    /**
     * Same as the provider summary but without filters, and the reply is parsed into GeneralModel.
     * Both read the encounter id from the selected patient, so that id has to be set first.
     */
    public void performPatientPrintSummary(FragmentActivity mContext, String from, String to, CallBack printCallBack, boolean pd) {
        String mFinalUrl = String.format(Urls.getAWVPatientSummaryUrl(), AppData.getUserToken(),
                AppData.getInstance().getSelectedPatient().pid,
                AppData.getInstance().getSelectedPatient().awvEncounterId, to, from);
        new BaseService(mContext).get(mFinalUrl, printCallBack, GeneralModel.getInstance(), pd);
    }

    public void openCompleteAWVSummary(FragmentActivity act, Patient mPatientData) {

        // Only a non-empty last encounter id replaces the selected patient's current one and
        // triggers a refetch of its reviewed flags. Otherwise the summary opens for whichever
        // encounter is already selected.
        if(TextUtils.isTextValid(mPatientData.lastAWEncounterId)) {
            AppData.getInstance().getSelectedPatient().awvEncounterId = mPatientData.lastAWEncounterId;
            AppData.getInstance().setAWVEncounterId(TextUtils.getValidText(mPatientData.lastAWEncounterId));
            getInstance().getReviewedByProviderService(act,"",false);
        }

        DocToMeApplication.prefs.setAWVFlow(true);
        BaseActivity.replaceFragmentByTag(act, AWVSummaryFragment.newInstance(CCMUtils.DIRECTION_CARE_PLAN));
    }

    /**
     * Stores the given encounter id without checking it, fetches its reviewed flags and clears the
     * stepper state. The wizard is started only inside the completion callback of the stepper
     * load, so the step position can come from freshly loaded stepper data when mIsFromSummary is
     * true.
     */
    public void openAWVWizardClick(final FragmentActivity act, String encounterId, final boolean mIsFromSummary) {

        AppData.getInstance().getSelectedPatient().awvEncounterId = encounterId;
        AppData.getInstance().setAWVEncounterId(encounterId);
        getInstance().getReviewedByProviderService(act, "", false);

        AWVStepperModel.getInstance().onClearData();
        AWVDataModel.getInstance().visitedSteps.clear();
        AWVStepperDataModel.getInstance().performStepperService(act, AWVSetupUtils.StepperSlug.SELF_ASSESSMENT,
                false, true, () -> {
                    clearAWVWizardData();
                    getInstance().startAWVWizard(act, mIsFromSummary);
                    setAWVEncDate();
                });
    }

    // region Tasks Keys

    public static final String UNKNOWN_AWV_PATIENTS_KEY = "awv_unknown";
    /**
     * Dashboard option keys. TRIAGE_NOTES_KEY and MY_TRIAGE_NOTES_KEY are the ones invokeSuccess
     * removes from the tasks list when triage notes may not be viewed.
     */
    public static final String WELCOME_AWV_PATIENTS_KEY = "awv_welcome";
    public static final String SUBSEQUENT_AWV_PATIENTS_KEY = "awv_subsequent";
    public static final String INITIAL_AWV_PATIENTS_KEY = "awv_initial";
    public static final String INACTIVE_PATIENT_KEY = "ccm_inactive_patients";
    public static final String TRIAGE_NOTES_KEY = "tasks_triage_notes";
    public static final String MY_TRIAGE_NOTES_KEY = "tasks_my_triage_notes";
    public static final String PATIENT_PORTAL_MESSAGE = "tasks_patient_portal_messages";
    public static final String IN_PROGRESS_AWV_PATIENTS_KEY = "awv_inprogress";
    public static final String COMPLETED_AWV_PATIENTS_KEY = "awv_complete";
    public static final String TASK_URGENT_KEY = "tasks_urgent";
    public static final String TASK_NON_URGENT_KEY = "tasks_nonurgent";

    // endregion

    // region Patient title

    public static final String UNKNOWN_AWV_PATIENTS = "Unknown Annual Wellness Visit";
    public static final String WELCOME_AWV_PATIENTS = "Welcome to Medicare Visit";
    public static final String SUBSEQUENT_AWV_PATIENTS = "Subsequent Annual Wellness Visit";
    public static final String INITIAL_AWV_PATIENTS = "Initial Annual Wellness Visit";
    public static final String IN_PROGRESS_AWV_PATIENTS = "In Progress Annual Wellness Visit";

    // endregion

    // region Title

    public static final String START_EXAM_UNKNOWN_AWV_PATIENTS = "Start Exam: Unknown";
    public static final String START_EXAM_WELCOME_AWV_PATIENTS = "Start Exam: Welcome to Medicare";
    public static final String START_EXAM_SUBSEQUENT_AWV_PATIENTS = "Start Exam: Subsequent Annual Wellness";
    public static final String START_EXAM_INITIAL_AWV_PATIENTS = "Start Exam: Initial Annual Wellness";
    public static final String COMPLETE_EXAM_IN_PROGRESS = "Complete AWV Exam ";

    public static final String CATEGORY_TITLE_UNKNOWN_AWV_PATIENTS = "Unknown Annual Wellness Enrollment Date";
    public static final String CATEGORY_TITLE_WELCOME_AWV_PATIENTS = "Welcome to Medicare Enrollment Date";
    public static final String CATEGORY_TITLE_SUBSEQUENT_AWV_PATIENTS = "Subsequent Annual Wellness Enrollment Date";
    public static final String CATEGORY_TITLE_INITIAL_AWV_PATIENTS = "Initial Annual Wellness Enrollment Date";

    // endregion

    // region Patient Types

    public static final String AWV_SLUG = "awv";
    public static final String AWV_TITLE = "Annual Wellness Visit";
    public static final String RPM_SLUG = "rpm";
    public static final String RPM_TITLE = "Remote Patient Monitoring";
    public static final String DRAFT_NOTES_SLUG = "notes";
    public static final String DRAFT_NOTES_TITLE = "Provider Notes";
    public static final String MISC_SLUG = "hospice";
    public static final String MISC_TITLE = "Miscellaneous";
    public static final String PENDING_ORDERS_SLUG = "other";
    public static final String PENDING_ORDERS_TITLE = "Pending Orders";
    /**
     * Not final, unlike most slugs here. loadDashboardOptionsByKey compares keys against its
     * current value to decide whether to add the CCM filter parameters.
     */
    public static String CCM_SLUG = "ccm";
    public static String CCM_TITLE = "Chronic Care Management";
    /**
     * loadDashboardOptionsByKey's success handling compares against this key to decide whether to
     * filter out triage note items.
     */
    public static final String TASKS_SLUG = "tasks";
    public static final String TASKS_TITLE = "Tasks";
    public static final String INTERACTIONS_ALERT_SLUG = "overridden_interaction_alerts";
    public static final String INTERACTIONS_ALERT_TITLE = "Overridden Interaction Alerts";
    public static String ALL_PATIENT_SLUG = "all" ;
    public static String ALL_PATIENT_TITLE = "All Patients";

    // endregion

    // Delete confirmation message
    public static final String DELETE_DIALOG_MSG = "Do you want to delete selected %s ?";

    public static final String HC_FROM_AWV = "awv_wizard";

    // region AWV Direct Appointment Direction

    public static String DIRECT_AWV_APPOINTMENT = "DirectAWVAppointment";
    public static String DIRECT_AWV_DEFAULT = "DirectAWVDefault";

    // endregion

    // region AWV Summary Direction

    public static final String DIRECTION_AWV_SUMMARY = "direction_awv_summary";

    // endregion

    public static final int TYPE_EDUCATION = 0;
    public static final int TYPE_RADIOLOGY = 1;
    public static final int TYPE_LABS = 2;
    public static final int TYPE_OTHER_INTERVENTIONS = 3;
    public static final int TYPE_GOALS = 4;
    public static final int TYPE_BARRIERS = 5;

    public static void deleteAWVCarePlan(FragmentActivity context, String mEntityType, String pid, String itemId,
                                         final CallBack deleteInterventionCallBack) {
    }


    /**
     * Direction strings that callers pass in and that isFromAWV, isFromCCM and
     * getAWVEncounterBasedOnDirection compare against. They are not final, so the comparisons use
     * whatever values the fields currently hold.
     */
    public static class InterventionDirection {
        public static String FROM_CCM = "FROM_CCM";
        public static String FROM_AWV = "FROM_AWV";
        public static String FROM_AWV_BOTTOM_SHEET = "FROM_AWV_BOTTOM_SHEET";
        public static String FROM_ADD_E_SUPER_BILL = "FROM_ADD_ESUPERBILL";
        public static String FROM_ADD_RADIOLOGY = "FROM_ADD_RADIOLOGY";
        public static String FROM_ADD_LAB_ORDER = "FROM_ADD_LAB_ORDER";
        public static String FROM_ADD_OTHER_INTERVENTION = "FROM_ADD_OTHER_INTERVENTION";
        public static String FROM_ADD_PROCEDURE = "FROM_ADD_PROCEDURE";
        public static String FROM_ADD_EDUCATION = "FROM_ADD_EDUCATION";
    }

    // region Link Interventions
    public static void linkAWVCarePlan(FragmentActivity context, String mLinked, String mEntityType, String pid, String encounterId,
                                       ArrayList<LinkInterventionModel> selectedList, final CallBack linkInterventionCallBack) {

        // Builds `{"pid":..., "encounter":..., "data":[{"id":..., "type":...}, ...]}` with one
        // entry per selected item. For example, two selected items give a data array of two
        // objects, and an empty list gives an empty array. A JSON exception is only printed, so
        // the object may be partly filled.
        JSONObject object = new JSONObject();
        try {
            object.put("pid", pid);
            object.put("encounter", encounterId);
            JSONArray mainArray = new JSONArray();
            for (LinkInterventionModel model : selectedList) {
                JSONObject mChildObj = new JSONObject();
                mChildObj.put("id", model.entityId);
                mChildObj.put("type", model.entityType);
                mainArray.put(mChildObj);
            }
            object.put("data", mainArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The body is built even when the item is already linked. A linked value of "true" or "1"
        // only shows a toast and sends nothing.
        if (isValueTrue(mLinked)) {
            ToastUtil.getInstance().showToastMsg(context, "Already Linked with AWV");
        } else {
            new AWVCarePlanService(context).linkAWVCarePlan(mEntityType, object, linkInterventionCallBack, true);
        }
    }

    /**
     * A key that matches no case returns an empty string. A null argument makes the String switch
     * throw NullPointerException.
     */
    public static String getCategoryTitle(String from) {
        switch (from) {
            case UNKNOWN_AWV_PATIENTS_KEY:
                return CATEGORY_TITLE_UNKNOWN_AWV_PATIENTS;
            case WELCOME_AWV_PATIENTS:
                return CATEGORY_TITLE_WELCOME_AWV_PATIENTS;
            case SUBSEQUENT_AWV_PATIENTS_KEY:
                return CATEGORY_TITLE_SUBSEQUENT_AWV_PATIENTS;
            case INITIAL_AWV_PATIENTS_KEY:
                return CATEGORY_TITLE_INITIAL_AWV_PATIENTS;
        }
        return "";
    }

    /**
     * Builds the same pid, encounter and data body as linkAWVCarePlan. It has no already-linked
     * check, so the request is always sent.
     */
    public static void unLinkAWVCarePlan(FragmentActivity context, String mEntityType, String pid, String encounterId, ArrayList<LinkInterventionModel> interventionIds, final CallBack linkInterventionCallBack) {

        JSONObject object = new JSONObject();
        try {
            object.put("pid", pid);
            object.put("encounter", encounterId);
            JSONArray mIntervetionArray = new JSONArray();

            for (LinkInterventionModel model : interventionIds) {
                JSONObject mChildObj = new JSONObject();
                mChildObj.put("id", model.entityId);
                mChildObj.put("type", model.entityType);
                mIntervetionArray.put(mChildObj);
            }
            object.put("data", mIntervetionArray);

        } catch (Exception e) {
            e.printStackTrace();
        }

        new AWVCarePlanService(context).unLinkAWVCarePlan(mEntityType, object, linkInterventionCallBack, true);
    }
    // endregion

    // region Encounter

    public static String getAWVEncounterBasedOnDirection(Patient patient, String mDirection) {
        // The test is the same as isAWVDirection. AWV directions use the patient's AWV encounter
        // id and all others use the last CCM encounter id, both passed through getFormatText.
        if (isAWVWizard(mDirection) || TextUtils.isValidDir(mDirection, InterventionDirection.FROM_AWV))
            return TextUtils.getFormatText(patient.awvEncounterId);
        else return TextUtils.getFormatText(patient.getLastCcmEncounterId());
    }
    // endregion

    // region handle add floating control
    public static void handleAddButtonForAWVWizard(AQuery mAquery, String mDirection) {
        // Inside the wizard the add button is always hidden. Outside it, the button is shown only
        // for an active patient. For an inactive patient its visibility is left as it was.
        if (TextUtils.isTextValid(mDirection) && isAWVWizard(mDirection)) {
            mAquery.id(R.id.addFloatingBtn).gone();
        } else if (PatientUtil.getInstance().isPatientActive()) {
            mAquery.id(R.id.addFloatingBtn).visible();
        }
    }
    // end region

    // region Check for Boolean
    public static boolean isValueTrue(String mValue) {
        // Accepts "true" or "1" in any case. "TRUE" gives true, while "0", "yes", empty or invalid
        // values give false.
        return
                TextUtils.isValidValues(mValue) && (mValue.equalsIgnoreCase("true") || mValue.equalsIgnoreCase("1"));
    }

    /**
     * Only the counselling data is cleared. Both wizard entry paths call this just before
     * startAWVWizard.
     */
    public static void clearAWVWizardData() {
        CounsellingDataModel.getInstance().onClearData();
    }

    // endregion

    public static boolean getReviewChecked(String mValue) {
        // Same test as isValueTrue. Review flags from AWVReviewedModel are read through this one.
        return TextUtils.isValidValues(mValue) &&
                (mValue.equalsIgnoreCase("1") || mValue.equalsIgnoreCase("true"));
    }
    // region Reviewed by Provider

    public void getReviewedByProviderService(FragmentActivity mContext, String response, boolean pd) {
        // Reads pid and awvEncounterId from the selected patient when called, so callers must
        // store the encounter id first. The reply always goes to getAWReviewedByProviderCallBack.
        Patient patient = AppData.getInstance().getSelectedPatient();
        new AWWizardService(mContext).getReviewedByProvider(patient.pid, patient.awvEncounterId, response,
                new CallBack(this, "getAWReviewedByProviderCallBack"), pd);
    }

    /**
     * Posts one review type's flag, as "1" or "0" from the checkbox. It shares the fetch's
     * callback, so AWVReviewedModel is refreshed from this reply too.
     */
    public void performReviewedByProviderService(FragmentActivity mContext, String mType, String response, boolean pd) {
        Patient patient = AppData.getInstance().getSelectedPatient();
        new AWWizardService(mContext).performReviewedCall(mType, patient.pid, patient.awvEncounterId,
                response, new CallBack(this, "getAWReviewedByProviderCallBack"), pd);
    }

    /**
     * The reply replaces the model's data in every case, but the listener runs only when the code
     * is "0". The listener is then cleared, so each listener set through setAllReviewListener
     * fires at most once. After a failure it stays set for the next successful reply.
     */
    public void getAWReviewedByProviderCallBack(Object mClass, Object mModel) {
        AWVReviewedModel.getInstance().setList((AWVReviewedModel) mModel);
        if (("" + AWVReviewedModel.getInstance().response.code).equalsIgnoreCase("0")) {
            Logger.log("Reviewed By Provider loaded successfully");
            if (mOnAllReviewListener != null) {
                mOnAllReviewListener.onServiceResponse();
                mOnAllReviewListener = null;
            }
        }
    }

    /**
     * One-shot listener consumed by getAWReviewedByProviderCallBack. Setting a new one before a
     * reply arrives replaces the old one.
     */
    private OnAllReviewListener mOnAllReviewListener;

    public void setAllReviewListener(OnAllReviewListener mOnAllReviewListener) {
        this.mOnAllReviewListener = mOnAllReviewListener;
    }

    /**
     * Does nothing outside the AWV directions or when no checkbox is found. A non-zero mLayout
     * limits the lookup to that LinearLayout; 0 searches the whole activity. The checkbox starts
     * from the stored flag for mType, and each click posts the new state at once with a progress
     * dialog.
     */
    public static void setReviewLayout(final FragmentActivity mActivity, final String mType, final int mLayout, String mNavigationDirection) {
        if (!isAWVDirection(mNavigationDirection)) return;

        if (mActivity != null) {
            String mTypeValue = AWVReviewedModel.getInstance().getTypeRespectiveValue(mType);
            CheckBox mCheckBox = null;
            if (mLayout != 0) {
                LinearLayout mMainLayout = mActivity.findViewById(mLayout);
                if (mMainLayout != null) {
                    mCheckBox = mMainLayout.findViewById(R.id.awvReviewCheckbox);
                }
            } else
                mCheckBox = mActivity.findViewById(R.id.awvReviewCheckbox);

            if (mCheckBox != null) {
                mCheckBox.setVisibility(View.VISIBLE);
                mCheckBox.setChecked(AWVUtil.getReviewChecked(mTypeValue));
                mCheckBox.setOnClickListener(v -> {
                    CheckBox check = (CheckBox) v;
                    AWVUtil.getInstance().performReviewedByProviderService(mActivity, mType, check.isChecked() ? "1" : "0", true);
                });
            }
        }
    }

    /**
     * Same lookup, initial state and click posting as setReviewLayout, but called on the instance
     * instead of statically.
     */
    public void setReviewLayoutForPastMed(final FragmentActivity mActivity, final String mType, final int mLayout, String mNavigationDirection) {
        if (!isAWVDirection(mNavigationDirection)) return;

        if (mActivity != null) {
            String mTypeValue = AWVReviewedModel.getInstance().getTypeRespectiveValue(mType);
            CheckBox mCheckBox = null;
            if (mLayout != 0) {
                LinearLayout mMainLayout = mActivity.findViewById(mLayout);
                if (mMainLayout != null) {
                    mCheckBox = mMainLayout.findViewById(R.id.awvReviewCheckbox);
                }
            } else
                mCheckBox = mActivity.findViewById(R.id.awvReviewCheckbox);

            if (mCheckBox != null) {
                mCheckBox.setVisibility(View.VISIBLE);
                mCheckBox.setChecked(AWVUtil.getReviewChecked(mTypeValue));
                mCheckBox.setOnClickListener(v -> {
                    CheckBox check = (CheckBox) v;
                    AWVUtil.getInstance().performReviewedByProviderService(mActivity, mType, check.isChecked() ? "1" : "0", true);
                });
            }
        }
    }

    // endregion

    public void startAWVWizard(FragmentActivity act, boolean isFromSummary) {
        // Clears the wizard model and the encounter date first, so the step position set below
        // starts from onClear's state. From the summary, the last saved slug comes from the
        // stepper model; otherwise it comes from the encounter model. If the chosen model is not
        // valid, the position is left as onClear set it.
        AWWizardDataModel.getInstance().onClear();
        AppData.getInstance().AWVEncDate = "";

        if (isFromSummary) {
            if (AWVStepperModel.getInstance().isValidData()) {
                String mStepPosition = AWVStepperModel.getInstance().response.data.steps.lastSaved;
                int stepPos = getAwvStepPosition(mStepPosition);
                AWWizardDataModel.getInstance().currentPosition = stepPos;
            }
        } else {
            if (AWVEncounterModel.getInstance().isValidWizardStep()) {
                String mStepPosition = AWVEncounterModel.getInstance().response.data.wizardSteps.lastSaved;
                int stepPos = getAwvStepPosition(mStepPosition);
                AWWizardDataModel.getInstance().currentPosition = stepPos;
            }
        }
        // The wizard pager is built for the selected patient as it stands after any encounter id
        // updates made by the caller.
        BaseActivity.replaceFragmentByTag(act, AWVWizardPagerFragment.newInstance(AppData.getInstance().getSelectedPatient()));
    }

    /**
     * Maps a saved step slug to its index in slugKeys. For example, a slug stored third in the
     * list gives 2. An unknown or null slug gives indexOf -1 and so 0, the first step. Any
     * exception during the lookup is logged and also gives 0.
     */
    private int getAwvStepPosition(String mStepPosition) {
        int stepPosition = 0;
        try {
            int index = AWVSetupUtils.slugKeys.indexOf(mStepPosition);
            if(index < AWVSetupUtils.slugKeys.size() && index >= 0) {
                stepPosition = index;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return stepPosition;
    }

    public boolean getAllReviewed() {
        return AWVReviewedModel.getInstance().getAllReviewed();
    }

    /**
     * Returns 0 when the reviewed model is not valid or no title matches. 0 is not a drawable id,
     * so callers get no icon. Titles match SubTitles ignoring case: "allergies" matches ALLERGIES.
     * "eRx" (MEDICATION) and "Medications" (MEDICATIONS) read different flags. PHYSICAL_SYMPTOMS,
     * OPIOID_TEST and the refusal titles have no branch and give 0. A null title throws once the
     * model is valid.
     */
    public static int markItemReviewed(String mTitle) {
        if (AWVReviewedModel.getInstance().isValidWizardStep()) {
            if (mTitle.equalsIgnoreCase(SubTitles.PROBLEMS))
                return getRespectiveIcon(AWVReviewedModel.getInstance().getCurrentProblems());
            else if (mTitle.equalsIgnoreCase(SubTitles.FAMILY_HISTORY))
                return getRespectiveIcon(AWVReviewedModel.getInstance().getFamilyHistory());
            else if (mTitle.equalsIgnoreCase(SubTitles.SURGICAL_HISTORY))
                return getRespectiveIcon(AWVReviewedModel.getInstance().getSurgicalHistory());
            else if (mTitle.equalsIgnoreCase(SubTitles.HOSPITALIZATION_HISTORY))
                return getRespectiveIcon(AWVReviewedModel.getInstance().getHospitalizationHistory());
            else if (mTitle.equalsIgnoreCase(SubTitles.MEDICAL_HISTORY))
                return getRespectiveIcon(AWVReviewedModel.getInstance().getMedicalHistory());
            else if (mTitle.equalsIgnoreCase(SubTitles.SOCIAL_HISTORY))
                return getRespectiveIcon(AWVReviewedModel.getInstance().getSocialHistory());
            else if (mTitle.equalsIgnoreCase(SubTitles.ALLERGIES))
                return getRespectiveIcon(AWVReviewedModel.getInstance().getAllergies());
            else if (mTitle.equalsIgnoreCase(SubTitles.MEDICATION))
                return getRespectiveIcon(AWVReviewedModel.getInstance().getMedications());
            else if (mTitle.equalsIgnoreCase(SubTitles.OBGYN_HISTORY))
                return getRespectiveIcon(AWVReviewedModel.getInstance().getObgynHistory());
            else if (mTitle.equalsIgnoreCase(SubTitles.ROS))
                return getRespectiveIcon(AWVReviewedModel.getInstance().getRos());
            else if (mTitle.equalsIgnoreCase(SubTitles.PHYSICAL_EXAM))
                return getRespectiveIcon(AWVReviewedModel.getInstance().getPhysicalExam());
            else if (mTitle.equalsIgnoreCase(SubTitles.SUPPLIERS))
                return getRespectiveIcon(AWVReviewedModel.getInstance().getSuppliers());
            else if (mTitle.equalsIgnoreCase(SubTitles.PROVIDERS))
                return getRespectiveIcon(AWVReviewedModel.getInstance().getProviders());
            else if (mTitle.equalsIgnoreCase(SubTitles.CONTACTS))
                return getRespectiveIcon(AWVReviewedModel.getInstance().getContacts());
            else if (mTitle.equalsIgnoreCase(SubTitles.GENERAL_HEALTH))
                return getRespectiveIcon(AWVReviewedModel.getInstance().getGeneralHealth());
            else if (mTitle.equalsIgnoreCase(SubTitles.DAILY_LIVING))
                return getRespectiveIcon(AWVReviewedModel.getInstance().getDailyLivingActivities());
            else if (mTitle.equalsIgnoreCase(SubTitles.MOOD_DISORDERS))
                return getRespectiveIcon(AWVReviewedModel.getInstance().getDepression());
            else if (mTitle.equalsIgnoreCase(SubTitles.TOBACCO_ALCOHOL_DRUG))
                return getRespectiveIcon(AWVReviewedModel.getInstance().getTobaccoAlcoholDrugs());
            else if (mTitle.equalsIgnoreCase(SubTitles.HOME_SAFETY))
                return getRespectiveIcon(AWVReviewedModel.getInstance().getHomeSafety());

            else if (mTitle.equalsIgnoreCase(SubTitles.LABS))
                return getRespectiveIcon(AWVReviewedModel.getInstance().getInterLab());
            else if (mTitle.equalsIgnoreCase(SubTitles.RADIOLOGY))
                return getRespectiveIcon(AWVReviewedModel.getInstance().getInterRadiology());
            else if (mTitle.equalsIgnoreCase(SubTitles.OTHER_INTERVENTIONS))
                return getRespectiveIcon(AWVReviewedModel.getInstance().getOtherInter());
            else if (mTitle.equalsIgnoreCase(SubTitles.MEDICATIONS))
                return getRespectiveIcon(AWVReviewedModel.getInstance().getInterERX());
            else if (mTitle.equalsIgnoreCase(SubTitles.EDUCATION))
                return getRespectiveIcon(AWVReviewedModel.getInstance().getInterEducation());


        }
        return 0;
    }

    /**
     * The approved drawable for "1" or "true", and the alert drawable for anything else, including
     * null or empty flags.
     */
    private static int getRespectiveIcon(String mValue) {
        return getReviewChecked(mValue) ? R.drawable.approved : R.drawable.aw_summary_alert;
    }

    /**
     * Unlike markItemReviewed, this and markAssessmentReviewed do not check isValidWizardStep.
     * They always return one of the two drawables.
     */
    public static int markOfficeTestReviewed() {
        return getRespectiveIcon(AWVReviewedModel.getInstance().getOfficeTest());
    }

    public static int markAssessmentReviewed() {
        return getRespectiveIcon(AWVReviewedModel.getInstance().getAssessment());
    }

    // region Send patient Email

    public void showDialogForPatientEmailInput(FragmentActivity activity, String patientId, SendPatientEmailInterface listener) {
        // The context and listener are kept on the singleton because the reply arrives later in
        // sendAwvPatientEmailCallBack, outside this method.
        mTempContext = activity;
        mTempListener = listener;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater()
                .inflate(R.layout.dialog_awv_start_exam_patient_email, null);
        builder.setView(view);
        Dialog mDialog = builder.create();
        AQuery query = new AQuery(activity, view);
        query.id(R.id.btnSave).text("Send");
        EditText emailInput = Util.getFloatingLabelInput(query, "Email", R.id.etEmail,
                0, true);
        emailInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        EditText phoneInput = Util.getPhoneFloatingInput(query, "Phone", R.id.etPhone,
                0, true);

        EditText validityInput = Util.getNumberFloatingInput(query, "Validity", R.id.etValidity,
                3, true);
        validityInput.setGravity(Gravity.CENTER);

        // Each change in the masked phone field is pushed into mTempPhoneNumber, which the save
        // handler reads instead of the field.
        PhoneNumberMaskUtil.setMaskListener(phoneInput, "", str -> mTempPhoneNumber = str);
        // With touch-outside cancel turned off, the dialog closes only through Cancel or a
        // successful send.
        mDialog.setCanceledOnTouchOutside(false);

        View.OnClickListener clicked = v -> {
            int id = v.getId();
            if (id == R.id.btnCancel) {
                mDialog.dismiss();
            } else if (id == R.id.btnSave) {
                String email = TextUtils.getFormatText(emailInput.getText().toString());

                String validity = TextUtils.getFormatText(validityInput.getText().toString());

                // Checks run in order: email, then phone presence and length, then validity days.
                // The first failure shows a toast and keeps the dialog open. Validity "" counts as
                // 0 and is rejected, and "30" is accepted.
                if (!Util.isValidMail(email)) {
                    ToastUtil.getInstance().showToastMsg(activity, "Please enter valid Email");
                } else if (!TextUtils.isValidValues(mTempPhoneNumber) || !TextUtils.isPhoneNumberLimitValid(mTempPhoneNumber)) {
                    ToastUtil.getInstance().showToastMsg(activity, "Please enter valid " +
                            "phone number.");
                } else if ((TextUtils.isValidValues(validity) ? Integer.valueOf(validity) : 0) <= 0) {
                    ToastUtil.getInstance().showToastMsg(activity, "Validity can not be empty or 0.");
                } else {
                    mTempDialog = mDialog;
                    HashMap<String, String> optionMap = new HashMap<>();
                    optionMap.put("pid", patientId);
                    optionMap.put("email", email);
                    optionMap.put("encounter", TextUtils.getValidText(AppData.getInstance().getSelectedPatient().awvEncounterId));
                    optionMap.put("phone", mTempPhoneNumber);
                    // The validity is sent as its parsed integer, so an entry like "007" goes out
                    // as "7".
                    optionMap.put("valid_days", Integer.valueOf(validity) + "");
                    // The keyboard is hidden before the request, while the dialog stays open until
                    // the callback reports success.
                    Util.hideKeyboardOfEditText(emailInput, activity);
                    //Call Service
                    new DashboardService(activity).sendEmailToPatient(optionMap,
                            new CallBack(this, "sendAwvPatientEmailCallBack"), true);
                }

            }
        };

        query.id(R.id.btnSave).clicked(clicked);
        query.id(R.id.btnCancel).clicked(clicked);

        DialogUtil.show(mDialog, activity);
    }

    /**
     * On code "0", the stored dialog is dismissed and the stored listener notified. The server
     * message is shown as a toast on success and on failure, as long as a context was stored.
     */
    public void sendAwvPatientEmailCallBack(Object mClass, Object mModel) {

        GeneralModel.getInstance().setList((GeneralModel) mModel);
        String code = "" + GeneralModel.getInstance().response.code;
        String mMsg = "" + GeneralModel.getInstance().response.message;
        if (code.equalsIgnoreCase("0")) {
            if (mTempDialog != null) {
                mTempDialog.dismiss();
            }
            if (mTempListener != null) {
                mTempListener.onEmailSent();
            }
        }

        if (mTempContext != null) {
            ToastUtil.getInstance().showToastMsg(mTempContext, mMsg);
        }
    }

    public interface SendPatientEmailInterface {
        void onEmailSent();
    }
    // endregion

    // region AWV summary direction

    public static boolean isFromAWVSummary(String mDirection) {
        // Compared ignoring case against DIRECTION_AWV_SUMMARY. Null or empty input gives false
        // without calling equalsIgnoreCase.
        return TextUtils.isValidValues(mDirection) && mDirection.equalsIgnoreCase(DIRECTION_AWV_SUMMARY);
    }


    /**
     * Section titles compared, ignoring case, against the titles passed to markItemReviewed.
     * Changing a value changes which title picks that section's review icon.
     */
    public static class SubTitles {
        public static String PROBLEMS = "Current Problems";
        public static String FAMILY_HISTORY = "Family History";
        public static String SURGICAL_HISTORY = "Surgical History";
        public static String HOSPITALIZATION_HISTORY = "Hospitalization History";
        public static String MEDICAL_HISTORY = "Medical History";
        public static String SOCIAL_HISTORY = "Social History";
        public static String ALLERGIES = "Allergies";
        public static String MEDICATION = "eRx";
        public static String OBGYN_HISTORY = "Obgyn History";
        public static String ROS = "Review of System";
        public static String PHYSICAL_EXAM = "Physical Exam";
        public static String SUPPLIERS = "Suppliers";
        public static String PROVIDERS = "Providers";
        public static String CONTACTS = "Support Contacts";
        public static String GENERAL_HEALTH = "General Health";
        public static String DAILY_LIVING = "Activities of Daily Living";
        public static String MOOD_DISORDERS = "Depression, Anxiety and Other Mood Disorders";
        public static String TOBACCO_ALCOHOL_DRUG = "Tobacco, Alcohol and Drug";
        public static String HOME_SAFETY = "Home Safety";

        public static String PHYSICAL_SYMPTOMS = "Physical Symptoms";
        public static String OPIOID_TEST = "Opioid Test";

        public static String LABS= "Lab Order";
        public static String RADIOLOGY= "Radiology";
        public static String OTHER_INTERVENTIONS= "Other Interventions";
        public static String MEDICATIONS= "Medications";
        public static String EDUCATION= "Education";

        public static String LAB_REFUSALS= "Lab Refusals";
        public static String RADIOLOGY_REFUSALS= "Radiology Refusals";
    }

    // endregion

    // region dashboard options preloading by key

    public void loadDashboardOptionsByKey(Activity mContext, String mKey, AWVOptionsLoadListener listener) {
        // The practice location id is empty when no valid location is selected. The template is
        // filled in the order key, token, location id.
        String practiceLocationId = AppData.getInstance().isValidPracticeLoc() ?
                ("" + AppData.getInstance().getSelectedPracticeLocation().id) : "";
        String mUrl = String.format(Urls.getAWVDashboardDataByKeyUrl(), mKey,
                AppData.getUserToken(), practiceLocationId);

        // For the CCM key, any set month or provider filter clears the applied filters and adds
        // bill_month and encounter_provider. A month like MM/YYYY becomes MM/01/YYYY, the first
        // day of that month, before getServerDate formats it. implemented_all_api=1 is added for
        // every CCM request, filtered or not.
        if (mKey.equalsIgnoreCase(CCM_SLUG)) {
            if (isValidCcmFilter()) {

                CcmDashboardSchModel.Companion.getSearchInstance().getAppliedFilters().clear();
                mUrl = mUrl
                        + "&bill_month=" + DateTimeUtil.getServerDate(CcmDashboardSchModel.Companion.getSearchInstance().getMonth().
                        replace("/", "/01/"))
                        + "&encounter_provider=" + CcmDashboardSchModel.Companion.getSearchInstance().getProviderIds();
            }
            mUrl = mUrl + "&implemented_all_api=1";

        }
        // mContext is cast to FragmentActivity here, so passing any other Activity throws
        // ClassCastException before the request is made.
        String finalUrl = BaseService.getTimeZoneOffSet(mUrl) +  BaseService.getAppVersion((FragmentActivity) mContext);
        Logger.log("loadDashboardOptionsByKey::: " + finalUrl);

        // The key is passed along with the URL, and every path reports back with the same key. An
        // empty body, a parse or processing exception, and a service error all end in invokeError.
        ServiceUtil.getInstance().callServiceAsString(finalUrl, mKey,
                new ServiceResponseAsStringListener() {
                    @Override
                    public void setSuccessResult(String response) {
                        if (TextUtils.isValidValues(response)) {
                            try {
                                invokeSuccess(response, listener, mKey);
                            } catch (Exception e) {
                                Logger.logException(e);
                                invokeError(listener, mKey);
                            }
                        } else {
                            invokeError(listener, mKey);
                        }
                    }

                    @Override
                    public void setErrorResult(String errorResponse) {
                        invokeError(listener, mKey);
                    }
                });
    }

    /**
     * True when either the month or the provider ids hold a valid value; both do not need to be
     * set.
     */
    private boolean isValidCcmFilter() {
        return TextUtils.isAnyValidValues(CcmDashboardSchModel.Companion.getSearchInstance().getMonth(),
                CcmDashboardSchModel.Companion.getSearchInstance().getProviderIds());
    }

    /**
     * If the parsed data is null, the listener is not called at all, unlike the error path. For
     * the tasks key without the triage-notes view permission, triage items are dropped. For
     * example, items urgent, triage notes and my triage notes leave only urgent. An invalid
     * options list gives an empty list.
     */
    private void invokeSuccess(String mResponseString, AWVOptionsLoadListener listener, String mKey) {
        AWVDashboardOptionsModel model = GsonUtil.getGson().fromJson(mResponseString, AWVDashboardOptionsModel.class);
        if (listener != null && model.response.data != null) {
            if(TextUtils.areTwoStringEqual(TASKS_SLUG, mKey) && !GlobalACLModel.getInstance().isTriageNotesView()) {
                ArrayList<DashboardItemModel> filterItems = new ArrayList<>();
                if (ListUtil.isValidList(model.response.data.optionsData)) {
                    for (DashboardItemModel itemModel : model.response.data.optionsData) {
                        if (!TextUtils.areTwoStringEqual(itemModel.key, TRIAGE_NOTES_KEY) && !TextUtils.areTwoStringEqual(itemModel.key, MY_TRIAGE_NOTES_KEY)) {
                            filterItems.add(itemModel);
                        }
                    }
                }
                listener.onOptionsLoaded(mKey, filterItems);
            } else {
                listener.onOptionsLoaded(mKey, model.response.data.optionsData);
            }
        }
    }

    /**
     * Failure is reported as an empty list for the same key, so the listener sees the same result
     * as a successful empty load.
     */
    private void invokeError(AWVOptionsLoadListener listener, String mKey) {
        if (listener != null) {
            listener.onOptionsLoaded(mKey, new ArrayList<>(0));
        }
    }

    /**
     * Receives the requested key with its items, so one listener can serve several concurrent key
     * loads.
     */
    public interface AWVOptionsLoadListener {
        void onOptionsLoaded(String mKey, ArrayList<DashboardItemModel> list);
    }

    // endregion

    // region Finish AWV dialog

    public static void showFinishAWVDialogMenu(Fragment mFragment, String mNavigationDirections) {
        // Requires the send-fax permission. With it, the finish dialog opens in the fragment's
        // child fragment manager, tagged with its class name, with the care-plan direction when
        // coming from the care plan and the AWV summary direction otherwise. Without it, a toast
        // is shown on the fragment's activity.
        if (GlobalACLModel.getInstance().isSendFax()) {
            if (mFragment != null) {
                boolean mIsFromCarePlan = CCMUtils.isFromCarePlan(mNavigationDirections);
                FragmentManager childFragmentManager = mFragment.getChildFragmentManager();
                FinishAwvDialogFragment.newInstance(mIsFromCarePlan ? CCMUtils.DIRECTION_CARE_PLAN : DIRECTION_AWV_SUMMARY)
                        .show(childFragmentManager, FinishAwvDialogFragment.class.getName());
            }
        } else {
            ToastUtil.getInstance().showToastMsg(mFragment.getActivity(), "You don't have permission to share an " + AppHint.eFax);
        }
    }

    // endregion
}
