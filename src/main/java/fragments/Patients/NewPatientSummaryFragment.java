/*
 * Builds the patient summary screen for the patient held in AppData. It fetches a summary from the
 * server, stores it in the shared PatientSummaryModel singleton, and redraws every card from that
 * model: header, CCM, AWV, eRx, RPM, trackers, medication chart, care team, appointment, messages,
 * OB/GYN, hospice, POA and latest encounter. onViewCreated draws any cached summary at once and
 * then calls loadPatientSummary; getPatientSummaryCallBack copies fresh fields onto the AppData
 * patient and runs populateSummaryData, which calls loadPatientInfo and the other card builders in
 * a fixed order. Requests are made through CallBack objects that name a public method here; each
 * such method stores the response in a model singleton and clears mCallBack. Many flows (portal
 * access, billing, signing, hospice linking) end by reloading the summary so the cards match the
 * server.
 */
package fragments.Patients;

import activities.BaseActivity;
import activities.DocToMeApplication;
import activities.MainActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.TextMode;

import com.androidquery.AQuery;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.stepstone.stepper.WizardRPMDataModel;

import communication.ComManager;
import communication.models.ChatDialog;
import communication.models.IMUser;
import communication.twilio.TwilioComManager;
import communication.twilio.model.IvrReasonListModel;
import communication.uiinterface.UIStartCallListener;
import communication.uiinterface.UiCreateSingleChatCallBack;
import communication.util.IMUtil;

import fragments.ACL.GlobalACLModel;
import fragments.AWV.AWVUtil;
import fragments.AWV.Histories.OBGynHistory.Util.OBGynUtil;
import fragments.AWV.dashboard.AWVStartExamFragment;
import fragments.BaseFragment;
import fragments.CCM.CCMPlanUtil;
import fragments.CCM.CCMSummaryPagerFragment;
import fragments.CCM.CCMUtil;
import fragments.CCM.CarePlanReviewFragment;
import fragments.CCM.EnrollmentWizard.CCMTypeLisFragment;
import fragments.CCM.EnrollmentWizard.EnrollmentCareTeamFragment;
import fragments.CCM.EnrollmentWizard.EnrollmentUtil;
import fragments.CCM.EnrollmentWizard.EnrollmentWizardPagerFragment;
import fragments.CCM.EnrollmentWizard.models.ActivateCCMModel;
import fragments.CCM.EnrollmentWizard.models.CCMCareTeamDataModel;
import fragments.CCM.EnrollmentWizard.models.EnrollmentDataModel;
import fragments.CCM.EnrollmentWizard.models.PlanConsentDataModel;
import fragments.CCM.PlanWizard.fragments.CCMBillDialogFragment;
import fragments.CCM.PlanWizard.fragments.CCMWizardPagerFragment;
import fragments.CCM.PlanWizard.fragments.RPMBillDialogFragment;
import fragments.CCM.PlanWizard.models.CCMStepperDataModel;
import fragments.CCM.PlanWizard.models.PlanWizardDataModel;
import fragments.CCM.ccmBilling.CCMBillingTimerUtil;
import fragments.CCM.problems.models.ProblemDataModel;
import fragments.CCM.support.adapters.ContactListAdapter;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.Appointment;
import fragments.CareStream.AddCSMessageFragment;
import fragments.Demographic.Caregivers.models.PatientCareTeamSelectionModel;
import fragments.Demographic.Caregivers.util.CareGiversUtil;
import fragments.Demographic.models.insurances.InsuranceModel;
import fragments.DirectMessaging.DMessageListFragment;
import fragments.DirectMessaging.Models.ComposeDataModel;
import fragments.DirectMessaging.Models.DMessageDataModel;
import fragments.DirectMessaging.Models.DMessageListModel;
import fragments.DirectMessaging.Models.DMessageSearchModel;
import fragments.DirectMessaging.Utils.DMessageEnum;
import fragments.Documents.AddDocumentFragment;
import fragments.Documents.models.AddDocDataModel;
import fragments.Fax.fragments.ZalteRoPdfPreviewFragment;
import fragments.Fax.utils.FaxUtil;
import fragments.GlobalDevices.GlobalDevicesPagerFragment;
import fragments.HomeUtil;
import fragments.Hospice.HospiceUtil;
import fragments.Hospice.fragments.LinkOrgFragment;
import fragments.Hospice.fragments.OrgViewHolder;
import fragments.Hospice.fragments.ViewOrgFragment;
import fragments.Hospice.listeners.HospiceDialogListener;
import fragments.Hospice.models.OrgLinkModel;
import fragments.Hospice.models.Organization;
import fragments.OBGynae.OBGynaePagerFragment;
import fragments.OBGynae.OBGynaeUtil;
import fragments.OBGynae.model.GynaeDashboardModel;
import fragments.PatientEnrollment.models.PendingPatientPseRequestModel;
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil;
import fragments.Patients.PatientInvite.Util.util.PatientInvitationUtil;
import fragments.PatientsList.services.PatientSearchService;
import fragments.RemoteMonitoring.rpmSummary.RPMSummaryPagerFragment;
import fragments.RemoteMonitoring.util.RPMUtil;
import fragments.Request.AmendmentRequestDetailFragment;
import fragments.Trackers.utils.TrackerUtils;
import fragments.TwilioDialer.TwilioDialerFragment;
import fragments.TwilioDialer.models.TwilioDialerModel;
import fragments.Vitals.util.VitalsUtil;
import fragments.charts.LabTrendsActivity;
import fragments.dynamicForms.DynamicFormsUtil;
import fragments.eRx.ERXPagerFragment;
import fragments.encounter.EncounterBillUtil;
import fragments.encounter.EncounterUtil;
import fragments.encounter.models.CaseEncDataModel;
import fragments.encounter.models.EncounterData;
import fragments.encounter.models.FollowUpEncModel;
import fragments.encounter.models.ProviderInfoModel;
import fragments.encounter.providerNote.models.NoteSectionListModel;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.services.EncounterServices;
import fragments.patAlerts.PatAlertUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import models.CCMBillPreProcessModel;
import models.CCMReviewData;
import models.Doctor;
import models.GeneralModel;
import models.Patient;
import models.PatientSummaryModel;
import models.RPMBillPreProcessModel;
import models.ePrescriptionActivateModel;

import talleVia.utils.CallingUtil;

import org.evsarix.carecinch.R;

import services.BaseService;
import services.CCMService;
import services.CallBack;
import services.DemographicsService;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.AppHint;
import util.utilities.CCMUtils;
import util.utilities.ColorUtil;
import util.utilities.Constants;
import util.utilities.DataUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.DocToMeTextView;
import util.utilities.ERXUtils;
import util.utilities.HeaderInfoUtil;
import util.utilities.LayoutUtil;
import util.utilities.LocalBroadcastUtil;
import util.utilities.LockScreen;
import util.utilities.Logger;
import util.utilities.NavigationDirections;
import util.utilities.PatientUtil;
import util.utilities.PermissionUtil;
import util.utilities.ProviderUtil;
import util.utilities.RefusalsUtil.RefusalsUtil;
import util.utilities.ScrollViewUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.ViewScaler;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.ListViewAdapter;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.navDrawer.BottomSheetType;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Also acts as the listener for chat and call start events, so the onSingleChat* and onCallStart*
 * methods below are driven by the communication layer rather than by views.
 */
public class NewPatientSummaryFragment extends BaseFragment implements UIStartCallListener, UiCreateSingleChatCallBack {

    private static final String DAYS_LEFT = " Days Left";
    private static final String MOST_RECENT_ENCOUNTER = "Most Recent Encounter";
    private static final String OB_GYN = "OB/GYN";
    private static final String RPM = "RPM";
    private static final String DEVICES = "Devices";
    /**
     * These two texts are both the RPM button labels and the values the button's click listener
     * compares against, so changing one text changes which branch a tap runs.
     */
    private static final String ENROLL_RPM = "Enroll RPM";
    private static final String SWITCH_TO_RPM = "Switch to RPM";
    /**
     * Shown as the goal minutes when the bill header has no valid goal minutes string.
     */
    private static final String MINUTES = "0 Minutes";
    private static final String CCM = "CCM:";
    private static final String TCM = "TCM:";
    /**
     * Appended after "CCM:" and the enrolled status on the empty CCM label for enrolled patients.
     */
    private static final String CARE_PLAN = "Care Plan:Pending";
    private static final String SYSTOLIC = "Systolic";
    private static final String DIASTOLIC = "Diastolic";
    private static final String PAUSED_TILL = "Paused till ";
    private static final String ACTIVATED_SINCE = "Activated Since ";
    private static final String DOB = "DOB:";
    private static final String MRN = "MRN:";
    private static final String ADDRESS = "Address:";
    /**
     * Compared with the portal flag enableInPatient and, ignoring case, with rpmStatus; it is also
     * written as the problem filter after each successful load.
     */
    private static final String ACTIVE = "active";
    /**
     * Messages for the care plan review card; the reviewed, approved and discussed texts get " on
     * <date time>" appended through getDateTime.
     */
    public static final String REVIEWED_BY_PROVIDER = "Care Plan is reviewed by provider";
    public static final String APPROVED_BY_PROVIDER = "Care Plan is reviewed and approved by provider";
    public static final String PATIENT_DISCUSSED_MSG = "Care Plan is discussed with patient/support contact";
    public static final String PATIENT_DISCUSSED_MSG_YET = "Tap here to record care plan discussion with patient/support contact";
    /**
     * Care plan status that unlocks the review card in handleCCMReviewFlow; it is matched ignoring
     * case.
     */
    public static final String COMPLETE = "complete";

    /**
     * Set to "1" or "0" by the checkbox in the portal access dialog and sent with the invite
     * request.
     */
    private String confirmation = "0";
    /**
     * Written by the portal switch listener before any dialog opens, so the reactivate, invite and
     * revoke requests all send the switch state the user just chose.
     */
    private String enableDisable = "0"; // 1 enable, 0 disable
    private final String VIEW_CCM_ERROR_MSG = "You don't have permission for Viewing CCM.";
    private final String VALID_EMAIL_MSG = "Enter valid email.";
    private final String REASON_EMPTY_MSG = "Provide some reason.";
    private final String ACTIVATE_E_PRESCRIPTION_MSG = "Are you sure, you want to activate ePrescription for this patient?";
    private final String NO_MSG_PERMISSION_MSG = "You don't have permissions for sending message.";
    /**
     * These three texts double as tags on btnActiveCCM; performActivateAction compares the tag,
     * not the label, against them.
     */
    private final String ACTIVATE = "Enroll Patient";
    private final String CREATE_CARE_PLAN = "Create Care Plan";
    private final String COMPLETE_CARE_PLAN = "Complete careplan";
    private PatientService patientService;
    private LinearLayout mParentLayout;
    private LinearLayout llCCMPanel;
    private AQuery mAQuery;
    private TextView tvTCMActive;
    /**
     * Phone number reported by the mask listener in the portal dialog; reset to empty each time
     * that dialog is built.
     */
    private String mPhoneNumber = "";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout llTrackersParent;
    private LinearLayout llTrackerRow2;
    private LinearLayout llTrackerRow3;
    private TextView tvNoTrackers;
    private TextView tvTrackerTrends;
    private LinearLayout llAttendingCareTeam;
    private LinearLayout llMedication;
    private TextView tvLoadMore;
    private TextView tvNoMedication;
    private PieChart mChart;
    private LinearLayout llPatientAppointments;
    private TextView tvAppointmentTime;
    private TextView tvNextApptTitle;
    private TextView mAppointTypeTv;
    private TextView tvAppointmentDate;
    private DocToMeTextView tvNextApptContents;
    private TextView tvNoAppointments;
    private TextView tvMRN;
    private TextView tvPatientDOB;
    private TextView mGoalMinutesTv;
    private TextView mRPMGoalMinutesTv;
    private TextView mColorCodTv;
    private TextView tvAddress;
    private TextView patAdmissionTypeTv;
    private TextView patTypeTv;
    private TextView patPanTv;
    private TextView mLocationTv;
    private TextView tvPhone;
    /**
     * Current RPM button title, read by the button's click listener at tap time so the action
     * always follows the latest draw.
     */
    private String mBtText = NONE;
    private TextView mDaysLeftTv;
    private TextView mRPMGoalTitleTV;
    private TextView mDaysCCMTypeTv;
    private Dialog confirmationDialog;
    private TextView mDaysLeftPercentTv;
    private TextView mRPMGoalPercentTv;
    private Switch mPatientPortalSwitch;
    private TextView tvPatientPortalInfo;
    private Dialog patientPortalAccessDialog;
    /**
     * Cancelling a portal dialog redraws the portal card from the summary model, which puts the
     * switch back to the stored state.
     */
    private final DialogInterface.OnCancelListener onCancelListener = dialogInterface -> updatePatentPortalAccess();
    /**
     * Holds the CallBack for the request in flight; every response method sets it back to null.
     */
    private CallBack mCallBack;
    /**
     * Every card reads this shared singleton, which outlives the fragment; its isServiceDataLoaded
     * flag lets a rebuilt view draw before the new load returns.
     */
    private PatientSummaryModel getSummaryInstance() {
        return PatientSummaryModel.getInstance();
    }
    /**
     * Caregivers with a usable chat id, rebuilt by loadCallingCaregivers on every populate.
     */
    private final ArrayList<IMUser> mCallCareGiversList = new ArrayList<>();
    /**
     * Read once in onCreate. When it equals "11743", loadPatientInfo shows the ePrescription
     * encounter panel and hides the CCM and AWV controls, and onViewCreated skips the
     * questionnaire and care team follow-ups.
     */
    private String practiceTypeId = "";
    private TextView tvCCMActive;
    private TextView mGoalTitleTV;
    private TextView mStaffTv;
    private TextView mRPMPhysicianTv;
    private TextView mRPMStaffTv;
    private LinearLayout mFlCCMReview;
    private TextView tvReviewMsg;
    private LinearLayout mFlContactPatient;
    private ImageView btnReviewRemarks;
    private ImageView btnContactRemarks;
    private Button btnReviewSign;
    private ImageView btnAddReview;
    private ImageView btnAddContact;
    private ProgressBar mGoalProgress;
    private TextView tvContactMsg;
    private ProgressBar mDaysProgress;
    private ProgressBar mRPMGoalProgress;
    private ImageView mPatientCallImgV;
    private TextView mGoalPercentTv;
    private ImageView imgMessage;
    private ImageView imgNotification;
    private TextView mPhysicianTv;
    /**
     * Billing timer menu item; null until onCreateOptionsMenu runs.
     */
    private MenuItem mClockMenuItem;
    private MenuItem mPatGrpMenuItem;
    /**
     * Remembered clock visibility applied when the menu is inflated; setClockMenuVisibility writes
     * it only while mClockMenuItem exists.
     */
    private boolean mShowClockCheck;

    /**
     * Caches the title view of each row in the call number dialog so reused rows skip the view
     * lookup.
     */
    private static class ViewHolder {

        public TextView title;
    }

    /**
     * Only way to create the fragment, since the constructor is private; no arguments are needed
     * because the patient is read from AppData.
     */
    public static NewPatientSummaryFragment getInstance() {
        return new NewPatientSummaryFragment();
    }

    private NewPatientSummaryFragment() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears items added by the host before inflating this menu, then applies the stored clock
        // flag because the CCM status may already have been drawn.
        menu.clear();
        menuInflater.inflate(R.menu.new_patient_summary_menu, menu);
        mClockMenuItem = menu.findItem(R.id.icBillingTimer);
        mPatGrpMenuItem = menu.findItem(R.id.item_pat_group);
        mClockMenuItem.setVisible(mShowClockCheck);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Starts the shared billing timer for the current activity.
            case R.id.icBillingTimer:
                CCMBillingTimerUtil.getInstance().invokeBillingTimer(getActivity());
                return true;

            // Patient group chooser; handleClrTvClick reloads the summary afterwards.
            case R.id.item_pat_group:
                handleClrTvClick();
                return true;

            case R.id.ic_add_doc:
                // Clears the document wizard data first so the new document does not start with
                // fields from an earlier one.
                AddDocDataModel.getInstance().onClearData();
                pushScreen(AddDocumentFragment.newInstance("patientSummary"));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes differ only in the toast text; each checks whether the overlay
        // permission is now granted before asking the user to retry.
        if (requestCode == 10031) {
            if (CCMBillingTimerUtil.isSystemAlertPermissionGranted(getAct())) {
                showToast("Now try to add bill");
            }
        } else if (requestCode == 10032) {
            if (CCMBillingTimerUtil.isSystemAlertPermissionGranted(getAct())) {
                showToast("Now try again");
            }
        }
        // Re-enable the app lock after returning from the settings screen.
        DocToMeApplication.prefs.enableLockOutFromApp(false);
        LockScreen.enableLock(getAct());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the selected patient and practice type once per fragment instance; the patient is
        // read again in onViewCreated and after every load.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Closes any shared progress dialog still showing before this fragment starts its own
        // requests.
        BaseService.dismissProgressDialog();
        patientService = new PatientService(getAct());
        practiceTypeId = AppData.getInstance().getPracticeTypeId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_patient_summary_new, container, false);
    }

    @Override
    public void onViewCreated(View mParentView, Bundle savedInstanceState) {
        // mAQuery is bound to the inflated view and is the handle every populate method uses;
        // onDestroyView sets it to null, which getPatientSummaryCallBack checks before drawing.
        mAQuery = new AQuery(getAct(), mParentView);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        // Section headers are fixed text and are set before any data arrives.
        HeaderInfoUtil.setHeaderTitle(mAQuery, R.id.ccmTV, "CCM");
        HeaderInfoUtil.setHeaderTitle(mAQuery, R.id.RPMTV, "RPM");
        HeaderInfoUtil.setHeaderTitle(mAQuery, R.id.header_i_msg, "Messages");
        HeaderInfoUtil.setHeaderTitle(mAQuery, R.id.tvObGynae, OB_GYN);
        HeaderInfoUtil.setHeaderTitle(mAQuery, R.id.ll_encounter_heading, MOST_RECENT_ENCOUNTER);
        HeaderInfoUtil.setHeaderTitle(mAQuery, R.id.AwvTv, "AWV");
        HeaderInfoUtil.setHeaderTitle(mAQuery, R.id.complianceTV, "Medication Compliance");
        HeaderInfoUtil.setHeaderTitle(mAQuery, R.id.POATextView, "POA");
        HeaderInfoUtil.setHeaderTitle(mAQuery, R.id.trackersTv, "Tracker Compliance");
        HeaderInfoUtil.setHeaderTitle(mAQuery, R.id.tvAppointmentTitle, "Next Appointment");
        HeaderInfoUtil.setHeaderTitle(mAQuery, R.id.careTeamTV, "Care Team");
        HeaderInfoUtil.setHeaderTitle(mAQuery, R.id.patientPortalTv, "Patient Portal");
        HeaderInfoUtil.setHeaderTitle(mAQuery, R.id.header_hospice, "Miscellaneous");

        // The activate button starts visible in the pending state; loadPatientInfo later hides it
        // or relabels and tags it from the CCM status.
        mAQuery.id(R.id.btnActiveCCM).visible().text(CCMUtils.CCMStatus.PENDING);
        showView(mAQuery, R.id.btnActiveCCM);

        mAQuery.id(R.id.btn_request_patient_update).text("Request Update");

        // Views must be looked up before any populate call, since populateSummaryData and the
        // listeners below use the fields set there.
        initViews();

        // A summary cached in the singleton is drawn at once and then refreshed without a dialog;
        // with nothing cached the load shows a progress dialog. Either way loadPatientSummary runs
        // once here.
        boolean dataLoadedFromService = getSummaryInstance().isServiceDataLoaded;
        boolean mShowProgressDialog = true;
        if (dataLoadedFromService) {
            mShowProgressDialog = false;
            populateSummaryData(false);
        }
        loadPatientSummary(mShowProgressDialog);
        // Background loads: the IVR reasons fill the picker in showCallReasonDialog, and the
        // hospice metadata is used by the hospice card.
        PatientUtil.getInstance().loadIvrReasons(getAct());
        HospiceUtil.getInstance().loadMetaData(getAct(), false, null);

        // Trends cover the last 30 days: the start is getCustomDate(-30) and the end
        // getCustomDate(0), and the patient object travels in the intent.
        tvTrackerTrends.setOnClickListener(v -> {
            Intent intentTrends = new Intent(getAct(), LabTrendsActivity.class);
            intentTrends.putExtra("catId", "trackers");
            intentTrends.putExtra("startDate", DateTimeUtil.getCustomDate(-30));
            intentTrends.putExtra("endDate", DateTimeUtil.getCustomDate(0));
            intentTrends.putExtra("patientPassingKey", mSelectedPatient);
            intentTrends.putExtra("catName", "Trackers");
            startActivity(intentTrends);
        });

        // Sets up the call button from the cached patient's phones before the server copy arrives;
        // loadPatientInfo repeats this with fresh data.
        updatePatientCallingView(mSelectedPatient);

        // Outside practice type "11743", one-shot flags left by other screens are consumed here;
        // each flag is reset to false before its flow runs, so a rebuilt view does not repeat it.
        if (!isEqualStr(practiceTypeId, "11743")) {
            if (AppData.getInstance().fromQuestionnaire) {
                AppData.getInstance().fromQuestionnaire = false;
                CCMUtils.handleQuestionnaireFlow(getAct(), mSelectedPatient);
            }
            if (AppData.getInstance().fromAddCareTeam) {
                AppData.getInstance().fromAddCareTeam = false;
                handleAddCareTeamFlow();
            }
        }

        // Pull to refresh marks patient alerts as pending and reloads without a dialog; the
        // spinner is stopped in getPatientSummaryCallBack.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            AppData.getInstance().isPatAlertPending = true;
            loadPatientSummary(false);
        });
        // Settings for other screens are loaded in the background, by patient id where needed;
        // none of them blocks the summary.
        FaxUtil.getInstance().loadFaxList(getAct());
        VitalsUtil.getInstance().loadVitalsSettings(getAct(), getPatPid(), true, null);
        VitalsUtil.getInstance().loadVitalsRulesSettings(getAct(), getPatPid(), true, null);

        // Clears care team wizard data before starting a default AWV exam, so the exam starts
        // without earlier care team selections.
        mAQuery.id(R.id.startAwvButton).clicked(v -> {
            CCMCareTeamDataModel.getInstance().onClearData();
            pushScreen(AWVStartExamFragment.newInstance(AWVUtil.DIRECT_AWV_DEFAULT, ""));
        });

        // The bill button starts hidden; loadPatientInfo shows it only when the bill header allows
        // billing.
        mAQuery.id(R.id.ccm_bill_btn).gone().clicked(view -> loadBillPreProcessData(true));
        ERXUtils.getInstance().checkDoseSpotAvailability(getAct(), getPatPid());
        RefusalsUtil.getInstance().loadRefusalsSettings(getAct(), "medication", false);
        PatientEnrollmentUtil.getInstance().loadAllMeta(getAct());
        // Preloads any pending update request quietly; the Request Update button runs the same
        // call again with a callback.
        PatientEnrollmentUtil.getInstance().getPatientPendingPseRequest(getAct(), getPatPid(), true, false, null);
    }

    /**
     * Routes a tap on the CCM panel. It checks CCM view permission, does nothing while the
     * activate button shows, copies the summary's doctor and nurses onto the AppData patient, then
     * opens the CCM summary for active or paused CCM, starts a new care plan when the care plan
     * status is empty, or resumes an unfinished plan for an active patient. populateSummaryData
     * also calls it when a care plan direction is stored.
     */
    private void performPatientPanelClick() {
        DocToMeApplication.prefs.setActionBarThirdItem(NavToolBar.ThirdTitle.TITLE_CCM);
        DocToMeApplication.prefs.setAWVFlow(false);

        if (!GlobalACLModel.getInstance().isValidCCMEncounterView()) {
            showToast(VIEW_CCM_ERROR_MSG);
            return;
        }

        // Nothing to do while the activate button is shown.
        if (mAQuery.id(R.id.btnActiveCCM).getView().getVisibility() == View.VISIBLE) return;

        DocToMeApplication.prefs.setActionBarThirdItem(NavToolBar.ThirdTitle.TITLE_CCM);
        DocToMeApplication.prefs.setAWVFlow(false);

        // The provider is always replaced: with the summary's doctor when valid, otherwise with an
        // empty attending record.
        Patient.AttendingNurseDoctor attendingDoctor = new Patient.AttendingNurseDoctor();

        if (getSummaryInstance().isValidDoctor()) {
            Doctor doctor1 = getSummaryInstance().response.data.doctor;
            attendingDoctor = new Patient.AttendingNurseDoctor(doctor1.userId, doctor1.name, doctor1.specialty);
        }
        ArrayList<Patient.AttendingNurseDoctor> nurseList = new ArrayList<>();

        if (getSummaryInstance().isValidNurseList()) {
            for (Doctor doctor2 : getSummaryInstance().response.data.nurseList) {
                nurseList.add(new Patient.AttendingNurseDoctor(doctor2.userId, doctor2.name, doctor2.specialty));
            }
        }
        // Written onto the AppData patient and then re-read into mSelectedPatient, so the CCM
        // screens opened below see the same provider and nurses.
        AppData.getInstance().getSelectedPatient().primaryNurseList = nurseList;
        AppData.getInstance().getSelectedPatient().provider = attendingDoctor;
        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        if (isValidPat()) {
            // Status checks ignore case; active or paused CCM goes straight to the summary pager,
            // which replaces this fragment by tag instead of pushing.
            if (isValidStatus(CCMUtils.CCMStatus.ACTIVE) || isValidStatus(CCMUtils.CCMStatus.PAUSED)) {
                AppData.getInstance().setShowAllCcm(true);
                BaseActivity.replaceFragmentByTag(getActivity(), CCMSummaryPagerFragment.newInstance(mSelectedPatient));
            } else if (isPatValid() && TextUtils.getFormatText(mSelectedPatient.ccmCareplanStatus).isEmpty()) {
                createCarePlan();
            } else if (isPatValid() && !isEqualStr(mSelectedPatient.ccmCareplanStatus, CCMUtils.CCMCarePlanStatus.COMPLETE) && isPatActive()) {
                invokeCarePlan();
            }
        }
    }

    /**
     * True only for a non-null patient whose CCM status equals the given value ignoring case; a
     * null status never matches.
     */
    private boolean isValidStatus(String ccmStatus) {
        return isPatValid() && mSelectedPatient.ccmStatus != null && mSelectedPatient.ccmStatus.equalsIgnoreCase(ccmStatus);
    }

    /**
     * Clears the plan wizard and sets its starting page to the index of the patient's care plan
     * status within CCMPlanUtil.slugKeys, so the wizard resumes at that step. Any exception while
     * locating the step is swallowed and the wizard opens anyway.
     */
    private void invokeCarePlan() {
        PlanWizardDataModel.getInstance().onClear();
        try {
            if (isValidPat()) {
                String careplanStatus = mSelectedPatient.ccmCareplanStatus;
                int findIndex = CCMPlanUtil.slugKeys.indexOf(careplanStatus);
                if (findIndex < CCMPlanUtil.slugKeys.size()) {
                    PlanWizardDataModel.getInstance().currentPosition = findIndex;
                }
            }
        } catch (Exception e) {
        }
        // Pushes the wizard above the summary, unlike createCarePlan, which replaces the summary.
        pushScreen(CCMWizardPagerFragment.newInstance(mSelectedPatient));
    }

    /**
     * Starts a care plan at step 0 after clearing both the wizard model and the stored care plan
     * data, and replaces the summary by tag rather than pushing.
     */
    private void createCarePlan() {
        PlanWizardDataModel.getInstance().onClear();
        PlanWizardDataModel.getInstance().currentPosition = 0;
        DataUtil.clearCarePlanWizardData();
        BaseActivity.replaceFragmentByTag(getActivity(), CCMWizardPagerFragment.newInstance(mSelectedPatient));
    }

    /**
     * Runs after returning from care team setup: it clears problem data and the add-from-CCM flag,
     * opens the CCM summary with all CCM shown, and toasts "updated" when Util.isUserPCP holds for
     * the patient, otherwise "added".
     */
    private void handleAddCareTeamFlow() {
        if (!GlobalACLModel.getInstance().isValidCCMEncounterView()) {
            showToast(VIEW_CCM_ERROR_MSG);
            return;
        }
        DocToMeApplication.prefs.setAddCareTeamFromCCM(false);
        ProblemDataModel.getInstance().onClearData();
        DocToMeApplication.prefs.setActionBarThirdItem(NavToolBar.ThirdTitle.TITLE_CCM);
        DocToMeApplication.prefs.setAWVFlow(false);
        AppData.getInstance().setShowAllCcm(true);
        pushScreen(CCMSummaryPagerFragment.newInstance(mSelectedPatient));

        String msg = Util.isUserPCP(mSelectedPatient) ? "Care Team successfully updated." : "Care Team successfully added.";
        showToast(msg);

    }

    /**
     * Looks up every view the populate methods write to. The CCM goal, RPM goal and days bars
     * reuse one progress layout, so each part is found inside its own container by the same child
     * ids.
     */
    private void initViews() {
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.SummarySwipeView);
        NestedScrollView mScrollView = ScrollViewUtil.getNScroll(mAQuery, R.id.svSummary);
        mScrollView.setNestedScrollingEnabled(true);
        mScrollView.setSmoothScrollingEnabled(true);

        mParentLayout = (LinearLayout) mAQuery.id(R.id.llSummaryParent).getView();
        mColorCodTv = getTV(mAQuery, R.id.tv_color_code); // header
        tvMRN = mAQuery.id(R.id.tvMRN).getTextView(); // header
        tvPatientDOB = mAQuery.id(R.id.tvPatientDOB).getTextView(); // header

        View mGoalProgressView = mAQuery.id(R.id.goalProgressBar).getView();
        mGoalProgress = mGoalProgressView.findViewById(R.id.ccmProgressBar);
        mGoalMinutesTv = mGoalProgressView.findViewById(R.id.tv_left);
        mPhysicianTv = mGoalProgressView.findViewById(R.id.tv_physician);
        mStaffTv = mGoalProgressView.findViewById(R.id.tv_staff);
        mGoalTitleTV = mGoalProgressView.findViewById(R.id.tv_right);
        mGoalPercentTv = mGoalProgressView.findViewById(R.id.tv_percentage);

        View rpmGoalProgress = mAQuery.id(R.id.rpm_goalProgressBar).getView();
        mRPMGoalProgress = rpmGoalProgress.findViewById(R.id.ccmProgressBar);
        mRPMGoalMinutesTv = rpmGoalProgress.findViewById(R.id.tv_left);
        mRPMPhysicianTv = rpmGoalProgress.findViewById(R.id.tv_physician);
        mRPMStaffTv = rpmGoalProgress.findViewById(R.id.tv_staff);
        mRPMGoalTitleTV = rpmGoalProgress.findViewById(R.id.tv_right);
        mRPMGoalPercentTv = rpmGoalProgress.findViewById(R.id.tv_percentage);

        View mDaysProgressView = mAQuery.id(R.id.daysProgressBar).getView();
        mDaysProgress = mDaysProgressView.findViewById(R.id.ccmProgressBar);
        mDaysLeftTv = mDaysProgressView.findViewById(R.id.tv_left);
        mDaysCCMTypeTv = mDaysProgressView.findViewById(R.id.tv_right);
        mDaysLeftPercentTv = mDaysProgressView.findViewById(R.id.tv_percentage);

        tvCCMActive = mAQuery.id(R.id.tvCCMActive).getTextView(); // CCM status
        tvTCMActive = mAQuery.id(R.id.tvTCMActive).getTextView(); // TCM status
        llCCMPanel = (LinearLayout) mAQuery.id(R.id.rlCCMCard).getView();

        mPatientCallImgV = mAQuery.id(R.id.btnCall).getImageView(); // Patient CALL
        tvAddress = mAQuery.id(R.id.tvAddress).getTextView(); // Patient addr
        patAdmissionTypeTv = mAQuery.id(R.id.tvPatAddressType).getTextView(); // Patient admission type
        patTypeTv = mAQuery.id(R.id.tvPatAddressLocType).getTextView(); // Patient type
        patPanTv = mAQuery.id(R.id.tvPatPan).getTextView(); // Patient Pan
        mLocationTv = mAQuery.id(R.id.tvLocation).getTextView(); // Patient location
        tvPhone = mAQuery.id(R.id.tvTel).getTextView(); // Patient Phone
        imgMessage = mAQuery.id(R.id.btnMessage).getImageView();
        imgNotification = mAQuery.id(R.id.btnNotification).getImageView();

        llTrackersParent = (LinearLayout) mAQuery.id(R.id.trackerParentView).getView(); // TRACKER
        llTrackerRow2 = (LinearLayout) mAQuery.id(R.id.trackerParentRow2).getView();
        llTrackerRow3 = (LinearLayout) mAQuery.id(R.id.trackerParentRow3).getView();
        tvNoTrackers = mAQuery.id(R.id.tvNoTrackers).getTextView();
        tvTrackerTrends = mAQuery.id(R.id.tvViewTrackerTrends).getTextView();

        llAttendingCareTeam = (LinearLayout) mAQuery.id(R.id.llAttendingCareTeam).getView(); // care team

        mChart = (PieChart) mAQuery.id(R.id.medicationChart).getView(); // medicine compliance main
        llMedication = (LinearLayout) mAQuery.id(R.id.medicationContents).getView();
        tvLoadMore = getTV(mAQuery, R.id.tvLoadMore);
        tvNoMedication = getTV(mAQuery, R.id.tvNoMedications);

        llPatientAppointments = (LinearLayout) mAQuery.id(R.id.llPatientAppointments).getView();
        tvAppointmentTime = getTV(mAQuery, R.id.tvAppointmentTime);
        tvAppointmentDate = getTV(mAQuery, R.id.tvAppointmentDate);
        tvNextApptTitle = getTV(mAQuery, R.id.tvNextApptTitle);
        mAppointTypeTv = getTV(mAQuery, R.id.appointment_type);
        tvNextApptContents = (DocToMeTextView) mAQuery.id(R.id.tvNextApptContents).getView();
        tvNoAppointments = getTV(mAQuery, R.id.tvNoAppointments);

        mPatientPortalSwitch = (Switch) mAQuery.id(R.id.switchPatientPortal).getView();
        tvPatientPortalInfo = mAQuery.id(R.id.patientPortalInfoTv).getTextView();
        // Draws the portal card from whatever summary is cached, before any load finishes.
        updatePatentPortalAccess();

        mAQuery.id(R.id.tv_review_ccm).text(R.string.care_plan_review);
        mAQuery.id(R.id.tv_contact_patient).text(R.string.contact_patient);
        mFlCCMReview = (LinearLayout) mAQuery.id(R.id.fl_ccm_review_header).getView();
        // The review and contact edit icons start hidden; handleCCMReviewFlow shows them once a
        // review or discussion exists.
        btnAddReview = mAQuery.id(R.id.imgV_add_review).gone().getImageView();
        tvReviewMsg = mAQuery.id(R.id.tv_review_msg).getTextView();
        mFlContactPatient = (LinearLayout) mAQuery.id(R.id.fl_contact_header).getView();
        btnAddContact = mAQuery.id(R.id.imgV_add_contact).gone().getImageView();
        tvContactMsg = mAQuery.id(R.id.tv_contact_msg).getTextView();
        btnReviewSign = mAQuery.id(R.id.btn_review_sign).text(R.string.review_and_approve).getButton();
        btnReviewRemarks = mAQuery.id(R.id.btn_remarks).getImageView();
        btnContactRemarks = mAQuery.id(R.id.btn_note).getImageView();

        // The care plan eSign button starts hidden; handleCCMReviewFlow shows it only to providers
        // for an unsigned plan.
        mAQuery.id(R.id.summary_sign_btn).gone().text("eSign");

    }

    /**
     * Opens the patient group picker and, when its callback runs, reloads the summary after a 450
     * ms delay on mUiHandler so the header colour strip follows the new group.
     */
    private void handleClrTvClick() {
        PatColorUtil.getInstance().invokePatGrpSelectDialog(() -> mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPatientSummary(false);
            }
        }, 450));
    }

    /**
     * Draws the care plan signature line and the review card. With sign data, a signer that
     * isStringZero treats as zero means unsigned, and providers get an eSign button that reloads
     * the summary after signing; otherwise the signer name and time are shown. The review card is
     * hidden unless the care plan status is complete.
     */
    private void handleCCMReviewFlow() {
        if (getSummaryInstance().isValidCarePlanSign()) {
            mAQuery.id(R.id.summary_sign_tv).visible().text("Care Plan is not signed yet");
            showView(mAQuery, R.id.summary_sign_view, R.id.summary_sign_tv);
            goneView(mAQuery, R.id.summary_sign_btn);
            PatientSummaryModel.FormEncounter formEncounter = getSummaryInstance().response.data.carePlanSign;
            if (TextUtils.isStringZero(formEncounter.signedBy)) {
                if (ProviderUtil.isUserProvider()) {
                    showView(mAQuery, R.id.summary_sign_btn);
                    mAQuery.id(R.id.summary_sign_btn).visible().clicked(v -> CCMUtil.getInstance().performSignCarePlan(getAct(), getPatPid(), () -> loadPatientSummary(true)));
                }
            } else {
                showView(mAQuery, R.id.summary_sign_tv);
                mAQuery.id(R.id.summary_sign_tv).visible().text("Care Plan is electronically signed by " + formEncounter.signedByName + getDateTime(formEncounter.signedOn));
            }
        }
        // A missing status, or any status other than complete, hides the whole review section and
        // stops here.
        if (isValidPat() && (!TextUtils.isValidValues(mSelectedPatient.ccmCareplanStatus) || !mSelectedPatient.ccmCareplanStatus.equalsIgnoreCase(COMPLETE))) {
            showHideReviewLayout(false);
            return;
        }

        // now check that particular case has been reviewed or not.
        if (getSummaryInstance().isValidCCMReviewData()) {
            // With review data the card starts in the tap-to-add state, with the contact row, sign
            // button and remarks icon hidden, and is then upgraded below when a review was saved.
            CCMReviewData ccmData = getSummaryInstance().response.data.ccmReviewData;
            mFlContactPatient.setVisibility(View.GONE);
            showViews(tvReviewMsg);
            mAQuery.id(tvReviewMsg).textColorId(R.color.cyan_dark).visible().text("Tap here to add care plan review ");
            goneViews(btnReviewSign, btnReviewRemarks);
            View.OnClickListener reviewAddListener = v -> performReviewAndContactClick(HomeUtil.REVIEW_CCM_TYPE, ccmData);
            View.OnClickListener contactListener = v -> performReviewAndContactClick(HomeUtil.SUPPORT_CONTACT_TYPE, ccmData);
            // careplanAdded marks a saved review: the text turns black with the review time, the
            // edit and remarks icons appear, and the contact row shows. Without it only the
            // tap-to-add text is clickable.
            if (TextUtils.getBoolFromStr(ccmData.careplanAdded)) {
                mFlCCMReview.setVisibility(View.VISIBLE);
                String reviewMsg = REVIEWED_BY_PROVIDER + getDateTime(ccmData.careplanReviewedOn);
                mAQuery.id(tvReviewMsg).textColorId(com.zaltero.sdk.R.color.black).text(reviewMsg);
                setEditIcon(btnAddReview);
                showViews(btnReviewRemarks);
                mAQuery.id(btnReviewRemarks).image(getCommentsIcon(ccmData.careplanReviewRemarks)).visible();
                mFlContactPatient.setVisibility(View.VISIBLE);
                // Providers see Review and Approve, but a non-zero careplanReviewedBy means
                // approval already happened, so the text switches to the approved message and the
                // button hides again.
                if (ProviderUtil.isUserProvider()) {
                    btnReviewSign.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isStringZero(ccmData.careplanReviewedBy)) {
                    tvReviewMsg.setText(APPROVED_BY_PROVIDER + getDateTime(ccmData.careplanReviewedOn));
                    btnReviewSign.setVisibility(View.GONE);
                }

                // The contact row defaults to the tap-to-record prompt; a recorded discussion
                // replaces it with the discussion time, an edit icon and a remarks icon, and only
                // the prompt itself opens the form.
                mAQuery.id(tvContactMsg).textColorId(R.color.cyan_dark).text(PATIENT_DISCUSSED_MSG_YET).visible();
                btnContactRemarks.setVisibility(View.GONE);
                if (TextUtils.getBoolFromStr(ccmData.supportContactAdded)) {
                    mAQuery.id(tvContactMsg).textColorId(com.zaltero.sdk.R.color.black).text(PATIENT_DISCUSSED_MSG + getDateTime(ccmData.discussedWithSupportContactOn));
                    setEditIcon(btnAddContact);
                    mAQuery.id(btnContactRemarks).image(getCommentsIcon(ccmData.supportContactRemarks)).visible();
                } else {
                    tvContactMsg.setOnClickListener(contactListener);
                }
                btnAddReview.setOnClickListener(reviewAddListener);
                btnAddContact.setOnClickListener(contactListener);

            } else {
                tvReviewMsg.setOnClickListener(reviewAddListener);
            }

            // Approval re-checks the provider role at tap time and sends approveAndSignedCCM for
            // the summary patient and the last CCM encounter; the response goes to
            // approveAndSignCallback.
            btnReviewSign.setOnClickListener(v -> {
                if (ProviderUtil.isUserProvider()) {
                    if (isValidAct() && getSummaryInstance().isValidPatient()) {
                        mCallBack = new CallBack(this, "approveAndSignCallback");
                        new PatientSearchService(getAct()).approveAndSignedCCM(getSummaryInstance().response.data.patient.pid, getPatLastCCMEncId(), mCallBack, true);
                    }
                } else {
                    showLongToast("You don't have permissions to review and approve care plan");
                }
            });
            // Remarks open a dialog only when their text is valid; getCommentsIcon already shows
            // which remarks have text.
            btnReviewRemarks.setOnClickListener(v -> {
                if (isValidAct() && TextUtils.isValidValues(ccmData.careplanReviewRemarks)) {
                    DialogUtil.showInformationDialog(getAct(), "Review Remarks", ccmData.careplanReviewRemarks, null);
                }
            });

            btnContactRemarks.setOnClickListener(v -> {
                if (isValidAct() && TextUtils.isValidValues(ccmData.supportContactRemarks)) {
                    DialogUtil.showInformationDialog(getAct(), "Note", ccmData.supportContactRemarks, null);
                }
            });
            showHideReviewLayout(true);
        } else {
            // Without review data the contact row, edit icon and sign button stay hidden, and the
            // tap-to-add text opens the review screen with no existing data.
            mFlCCMReview.setVisibility(View.VISIBLE);
            goneViews(mFlContactPatient, btnAddReview, btnReviewSign);
            showViews(tvReviewMsg);

            mAQuery.id(tvReviewMsg).text("Tap here to add care plan review ").textColorId(R.color.cyan_dark).visible().clicked(v -> performReviewAndContactClick(HomeUtil.REVIEW_CCM_TYPE, null));
        }

    }

    /**
     * Active icon when the remarks have text, disabled icon otherwise.
     */
    private int getCommentsIcon(String remarks) {
        return TextUtils.isValidValues(remarks) ? R.drawable.ic_comments_active_small : R.drawable.ic_comments_disable_small;
    }

    private void setEditIcon(ImageView imageView) {
        mAQuery.id(imageView).visible().image(R.drawable.edit_menu);
    }

    /**
     * Formats a server date-time and prefixes " on " only when the result is valid, so messages
     * read "... provider on <date time>"; an invalid result is returned unprefixed.
     */
    private String getDateTime(String dateTime) {
        String onDateTime = DateTimeUtil.getDisplayDateTimeSSAMPM(dateTime);
        return TextUtils.isValidValues(onDateTime) ? " on " + onDateTime : onDateTime;
    }

    /**
     * Response for approveAndSignedCCM: a valid code reloads the summary without a dialog so the
     * card shows the approved state, and the server message is toasted either way.
     */
    public void approveAndSignCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        mCallBack = null;
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            loadPatientSummary(false);
        }
        showToast(Constants.getGeneralMsg());
    }

    private void showHideReviewLayout(boolean show) {
        mAQuery.id(R.id.ll_ccm_review).visibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Review and contact taps use the patient from the summary response, not mSelectedPatient, and
     * do nothing until a summary with a valid patient has loaded.
     */
    private void performReviewAndContactClick(String careplanReview, CCMReviewData ccmReviewData) {
        if (getSummaryInstance().isValidPatient()) {
            addCCMReview(getSummaryInstance().response.data.patient, careplanReview, ccmReviewData);
        }
    }

    /**
     * Requires an attached activity, a patient, and valid pid and type before opening the review
     * screen.
     */
    private void addCCMReview(Patient patient, String type, CCMReviewData ccmReviewData) {
        if (isValidAct() && patient != null && TextUtils.isValidValues(patient.pid, type)) {
            pushScreen(CarePlanReviewFragment.getInstance(patient.pid, type, ccmReviewData));
        }
    }

    /**
     * Redraws the portal card from the summary model. A patient with valid invited email, invited
     * phone and invite id gets the invite status panel; otherwise the switch shows
     * mSelectedPatient's portal flag, on when it matches "active" with the activation date, or off
     * with any deactivation reason. Because it re-applies setChecked from stored data, it also
     * undoes a switch tap after a cancelled dialog.
     */
    private void updatePatentPortalAccess() {
        Patient mPatient = null;
        if (getSummaryInstance().isValidPatient()) {
            mPatient = getSummaryInstance().response.data.patient;
        }
        // Both are hidden first so each branch shows only what it needs.
        goneViews(tvPatientPortalInfo, mPatientPortalSwitch);

        if (mPatient != null && TextUtils.isValidValues(mPatient.getInvitedEmail(), mPatient.getInvitedPhone(), mPatient.getInviteId())) {
            goneView(mAQuery, R.id.tv_pat_portal_title);
            handlePatientInviteStatusLayout(mPatient);
        } else {
            mAQuery.id(R.id.ll_pat_portal_status).gone();
            showViews(tvPatientPortalInfo, mPatientPortalSwitch);
            showView(mAQuery, R.id.tv_pat_portal_title);
            // The switch state comes from mSelectedPatient, while the activation date and
            // deactivation reason come from the summary patient.
            if (isValidPat() && isTextValid(mSelectedPatient.enableInPatient) && isEqualStr(mSelectedPatient.enableInPatient, ACTIVE)) {
                mPatientPortalSwitch.setChecked(true);

                if (mPatient != null && TextUtils.isValidValues(mPatient.enableInPatientDate)) {
                    // The date goes from yyyy-MM-dd to MMM dd, yyyy; a result containing "n/a" in
                    // any case counts as unparseable and the line stays hidden.
                    String activated_sinceStr = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MMM dd, yyyy", mPatient.enableInPatientDate);
                    if (isTextValid(activated_sinceStr) && !activated_sinceStr.toLowerCase().contains("n/a")) {
                        tvPatientPortalInfo.setText(TextUtils.getDifferentFontText("Activated Since: ", activated_sinceStr));
                        tvPatientPortalInfo.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                mPatientPortalSwitch.setChecked(false);
                if (mPatient != null && TextUtils.isValidValues(mPatient.getDisableInPatientReason())) {
                    tvPatientPortalInfo.setText(TextUtils.getDifferentFontText("Deactivation Reason: ", mPatient.getDisableInPatientReason()));
                    tvPatientPortalInfo.setVisibility(View.VISIBLE);
                }
            }
            // Refreshes the call button from the summary patient's phones.
            if (mPatient != null) {
                updatePatientCallingView(mPatient); // found number from patient profile
            }
            // A tap flips the switch at once; the new state goes into enableDisable and is
            // confirmed through a dialog, and each decline path calls this method again to undo
            // the flip.
            mPatientPortalSwitch.setOnClickListener(v -> {
                boolean enabled = mPatientPortalSwitch.isChecked();
                enableDisable = enabled ? "1" : "0";
                showPatientPortalConfirmationDialog(enabled);
            });
        }
    }

    /**
     * Shows the pending invite with Cancel and Resend. One listener serves both buttons and
     * decides by view id; after confirmation Cancel calls cancelPatientInvite with the invite id,
     * while Resend repeats the invite with the stored email, phone and the care team selection's
     * doctor and nurse ids.
     */
    private void handlePatientInviteStatusLayout(final Patient mPatient) {
        View inviteStatusView = mAQuery.id(R.id.ll_pat_portal_status).getView();
        showViews(inviteStatusView);
        Button btnCancel = inviteStatusView.findViewById(R.id.btn_cancel);
        Button btnResend = inviteStatusView.findViewById(R.id.btn_resend);
        View.OnClickListener btnOnClickListener = v -> {
            boolean cancelInvitation = v.getId() == R.id.btn_cancel;
            // Title and question are built from the chosen action, lower-cased inside the
            // question.
            String msgTitle = String.format("%s Patient Portal Request", cancelInvitation ? DialogUtil.CANCEL : "Resend");
            String msg = String.format("Are you sure you want to %s patient portal request?", (cancelInvitation ? DialogUtil.CANCEL : "Resend").toLowerCase());
            boolean finalCancelInvitation = cancelInvitation;
            DialogUtil.showConformationDialog(getAct(), msgTitle, msg, i -> {
                if (DialogUtil.isAccept(i)) {
                    if (finalCancelInvitation) {
                        PatientInvitationUtil.getInstance().cancelPatientInvite(getAct(), mPatient.getInviteId());
                    } else {
                        CareGiversUtil.getInstance().inviteViaEmail(getAct(), mPatient.pid, mPatient.getInvitedEmail(), mPatient.getInvitedPhone(), "1", PatientCareTeamSelectionModel.getInstance().doctorId, PatientCareTeamSelectionModel.getInstance().nurseId, caller -> showToast(Constants.getGeneralMsg()));
                    }
                }
            });
        };
        btnCancel.setOnClickListener(btnOnClickListener);
        btnResend.setOnClickListener(btnOnClickListener);
    }

    /**
     * Toasts a fixed success text on a valid code, or the server message otherwise; it does not
     * reload the summary.
     */
    public void patientPortalCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        mCallBack = null;
        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code)) {
            showToast("Status update successfully");
        } else {
            showToast(ServiceUtil.getServiceMsg(GeneralModel.getInstance().response.message));
        }
    }

    /**
     * Three paths. Enabling for a patient who already has a portal user id (non-empty and not "0")
     * asks to reactivate and sends invitePatient with empty contact fields; enabling for anyone
     * else hands off to PatientInvitationUtil, which reloads the summary on success and resets the
     * card on cancel; disabling asks first and then opens the revoke dialog. Declines reset the
     * switch through updatePatentPortalAccess.
     */
    private void showPatientPortalConfirmationDialog(final boolean isEnable) {
        if (getSummaryInstance().isValidPatient()) {
            Patient patient = getSummaryInstance().response.data.patient;
            String patientUserId = TextUtils.getFormatText(patient.patientUserId);
            if (isEnable && !patientUserId.isEmpty() && !patientUserId.equalsIgnoreCase("0")) {
                // Patient already has a portal login, ask to reactivate it.
                String gender = TextUtils.getFormatText(patient.gender);
                // Pronoun by gender ignoring case: "his" for male, "her" for female, "their" for
                // anything else, including empty.
                String ppnoun = gender.equalsIgnoreCase("male") ? "his" : gender.equalsIgnoreCase("female") ? "her" : "their";
                String msgTitle = "Patient is already registered for patient portal. Do you want to reactivate " + ppnoun + " access?";
                DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, msgTitle,
                        i -> {
                            if (i == DialogUtil.CONFIRM_YES) {
                                mCallBack = new CallBack(this, "invitePatientCallBack");
                                patientService.invitePatient(getPatPid(), "", "", "", "", "", enableDisable, mCallBack, true);
                            } else {
                                updatePatentPortalAccess();
                            }
                        }
                );
            } else if (isEnable) {
                PatientInvitationUtil.getInstance().performPortalInvite(getAct(), patient, onCancelListener, () -> loadPatientSummary(true));
            } else {
                // confirmation dialog for disable patient portal
                String title = String.format("Patient Portal Access");
                String msg = String.format("Are you sure, you want to %s patient portal access?", "deactivate");
                DialogUtil.showConformationDialog(getActivity(), title, msg,
                        i -> {
                            if (i == DialogUtil.CONFIRM_YES) {
                                showPatientPortalSubmitDialog(isEnable);
                            } else {
                                updatePatentPortalAccess();
                            }
                        }
                );
            }
        }
    }

    /**
     * Builds the invite or revoke form. With isEnable the access panel shows and Save reads
     * Invite; otherwise only a reason field of at most 250 characters shows and Save reads Revoke.
     * Save validates, sends the request, then closes the dialog with its cancel listener removed;
     * invitePatientCallBack then reloads or resets the card.
     */
    private void showPatientPortalSubmitDialog(final boolean isEnable) {
        if (getActivity() == null || !getSummaryInstance().isValidPatient()) {
            return;
        }
        Patient patient = getSummaryInstance().response.data.patient;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutUtil.getLayoutInflater(getActivity()).inflate(R.layout.patient_portal_access_dialog, null, false);
        AQuery aQuery = new AQuery(getActivity(), view);

        EditText etEmail = Util.getEmailFloatingInput(aQuery, "Email", R.id.etEmailAddress, 0, false);
        EditText etPhone = Util.getPhoneFloatingInput(aQuery, AppHint.PHONE_NUMBER, R.id.etInvokePhone, 0, false);
        // Reset for each dialog; the mask listener below overwrites it with the number it reports,
        // starting from the cell phone on file.
        mPhoneNumber = "";
        aQuery.id(R.id.patientPortalAccessTitle).text(String.format(getStr(R.string.activate_pat_portal_msg), getStr(R.string.app_name_cap)));
        PhoneNumberMaskUtil.setMaskListener(etPhone, TextUtils.getValidText(patient.phoneCell), mPhoneNumber -> this.mPhoneNumber = mPhoneNumber);
        EditText etReason = Util.setInputTextLength(Util.getFloatingLabelCommentInput(aQuery, "Reason", R.id.etReason, false), 250);
        LinearLayout llAccessPanel = view.findViewById(R.id.llAccessPanel);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        Button btnSave = view.findViewById(R.id.btnSave);
        CheckBox tvCheck = view.findViewById(R.id.chkConfirmation);
        btnCancel.setBackgroundResource(R.drawable.apptheme_btn_default_holo_light);
        btnSave.setBackgroundResource(R.drawable.apptheme_btn_default_holo_light);
        etEmail.setText(patient.email);
        if (isEnable) {
            llAccessPanel.setVisibility(View.VISIBLE);
            aQuery.id(R.id.etReason).gone();
            btnSave.setText(AppHint.INVITE);
        } else {
            llAccessPanel.setVisibility(View.GONE);
            aQuery.id(R.id.etReason).visible();
            btnSave.setText("Revoke");
        }
        tvCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                confirmation = "1";
            } else {
                confirmation = "0";
            }
        });
        // Email is trimmed, and the phone is taken from the mask listener rather than from the
        // field text.
        btnSave.setOnClickListener(v -> {
            String email = ("" + etEmail.getText()).trim();
            String phoneNo = mPhoneNumber;
            String reason = "" + etReason.getText();
            // Invite needs a non-empty valid email and a phone passing the length check; each
            // failure toasts its own message and leaves the dialog open.
            if (isEnable) {
                if (email.length() <= 0) {
                    showToast("Please enter email.");
                    return;
                } else if (!Util.isValidMail(email)) {
                    showToast(VALID_EMAIL_MSG);
                    return;
                }
                if (phoneNo.length() <= 0) {
                    showToast("Please enter phone number.");
                    return;
                } else if (!TextUtils.isPhoneNumberLimitValid(phoneNo)) {
                    showToast("Please enter valid phone number.");
                    return;
                }
                mCallBack = new CallBack(this, "invitePatientCallBack");
                patientService.invitePatient(getPatPid(), email, phoneNo, confirmation, "", "", enableDisable, mCallBack, true);
            } else {
                // Revoke needs only a non-empty reason; the reason is not trimmed, so spaces
                // count.
                if (reason.length() <= 0) {
                    showToast(REASON_EMPTY_MSG);
                    return;
                }
                mCallBack = new CallBack(this, "invitePatientCallBack");
                patientService.revokePatientAccess(getPatPid(), reason, enableDisable, mCallBack, true);
            }
            // Removing the cancel listener before cancel() keeps onCancelListener from redrawing
            // the card while the request is still pending.
            if (patientPortalAccessDialog != null) {
                if (patientPortalAccessDialog.isShowing()) {
                    patientPortalAccessDialog.setOnCancelListener(null);
                    patientPortalAccessDialog.cancel();
                    patientPortalAccessDialog.dismiss();
                }
            }
        });
        // Cancel redraws the card itself to undo the switch, then removes the listener so the
        // redraw does not run twice.
        btnCancel.setOnClickListener(view1 -> {
            Util.hideKeyboardOfEditText(etEmail, getActivity());
            updatePatentPortalAccess();
            if (patientPortalAccessDialog != null) {
                if (patientPortalAccessDialog.isShowing()) {
                    patientPortalAccessDialog.setOnCancelListener(null);
                    patientPortalAccessDialog.cancel();
                    patientPortalAccessDialog.dismiss();
                }
            }
        });

        builder.setView(view);
        patientPortalAccessDialog = builder.create();
        DialogUtil.show(patientPortalAccessDialog, getActivity());

        // Set after the dialog is shown, so a back press or an outside touch also resets the
        // switch.
        patientPortalAccessDialog.setOnCancelListener(onCancelListener);
    }

    /**
     * Shared response for reactivate, invite and revoke: success reloads the summary with a dialog
     * so the card shows the new state, failure redraws the card from the old data, and the server
     * message is toasted in both cases.
     */
    public void invitePatientCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        mCallBack = null;
        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code)) {
            loadPatientSummary(true);
        } else {
            updatePatentPortalAccess();
        }
        showToast(ServiceUtil.getServiceMsg(GeneralModel.getInstance().response.message));
    }

    /**
     * Collects cell, home and work numbers in that order, skipping blanks and duplicates. With
     * none, the call icon is greyed and its listener removed; otherwise a tap checks call
     * permissions and opens the reason dialog with the list captured at draw time.
     */
    private void updatePatientCallingView(Patient mPatient) {
        ListItemUtil.showViews(mPatientCallImgV);
        ArrayList<IMUser> patientRoster = new ArrayList<>();
        if (isTextValid(mPatient.phoneCell)) {
            addPhoneNumber(patientRoster, mPatient.phoneCell, Constants.MOBILE);
        }
        if (isTextValid(mPatient.phoneHome)) {
            addPhoneNumber(patientRoster, mPatient.phoneHome, Constants.HOME);
        }
        if (isTextValid(mPatient.phoneBiz)) {
            addPhoneNumber(patientRoster, mPatient.phoneBiz, Constants.WORK);
        }
        if (!ListUtil.isValidList(patientRoster)) {
            mPatientCallImgV.setImageResource(R.drawable.btn_call_disable);
            mPatientCallImgV.setOnClickListener(null);
        } else {
            mPatientCallImgV.setImageResource(R.drawable.btn_call);
            mPatientCallImgV.setOnClickListener(v -> {
                if (PermissionUtil.checkCallPermissions(getAct())) {
                    showCallReasonDialog(patientRoster);
                }
            });
        }
    }

    /**
     * Adds a number only if no entry already has the same phone string; the label is the type,
     * DASH and the masked number. A home number equal to the cell number is dropped, leaving only
     * the mobile row.
     */
    private void addPhoneNumber(ArrayList<IMUser> rosterList, String phone, String label) {
        boolean isDuplicate = false;
        if (ListUtil.isValidList(rosterList)) {
            for (IMUser roster : rosterList) {
                if (isEqualStr(roster.getPhone(), phone)) {
                    isDuplicate = true;
                    break;
                }
            }
        }
        if (!isDuplicate) {
            IMUser imUser = new IMUser();
            imUser.setPhone(phone);
            String phoneLabel = label + DASH + PhoneNumberMaskUtil.getMaskedText(phone);
            imUser.setFullName(phoneLabel);
            rosterList.add(imUser);
        }
    }

    /**
     * True as soon as one caregiver's jid is reported online by ComManager; false for an empty
     * list.
     */
    private boolean isCaregiverOnline() {
        boolean isUserOnline = false;
        for (IMUser eachTeam : mCallCareGiversList) {
            if (isUserOnline(eachTeam.getJid())) {
                isUserOnline = true;
                break;
            }
        }
        return isUserOnline;
    }

    private boolean isUserOnline(String jidID) {
        return getComInstance().isUserOnline(jidID);
    }

    private ComManager getComInstance() {
        return ComManager.getInstance(getAct());
    }

    /**
     * First step of a patient call: the stored call reason is reset, the IVR reasons loaded in
     * onViewCreated fill the picker when valid, and Proceed saves the chosen text as the call
     * reason before opening the number picker. Cancel resets the reason again.
     */
    private void showCallReasonDialog(List<IMUser> patientRoster) {
        AppData.getInstance().setCallReason(NONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        View view = LayoutInflater.from(getAct()).inflate(R.layout.dialog_custom_spinner, null, false);
        AutoCompleteTextView autoCompleteTextView = AutoCompleteUtil.getFloatingAutoCompleteRowViewTv(view, R.id.dialogCustomMaterialSpinner, "Reason of Call", false);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        Button btnCall = view.findViewById(R.id.btnSave);

        if (IvrReasonListModel.isValidData()) {
            AutoCompleteUtil.setWithLocalData(getAct(), autoCompleteTextView, SpinnerUtil.getSpinnerData(IvrReasonListModel.getInstance().response.data), NONE, s -> {
            });
        }
        btnCancel.setText("Cancel");
        btnCall.setText("Proceed Call");
        ((TextView) view.findViewById(R.id.dialogTitle)).setText("IVR Reasons of Call");
        builder.setView(view);
        Dialog customDialog = builder.create();
        DialogUtil.show(customDialog, getAct());

        // The reason is stored in AppData before the number dialog opens; the dialer itself
        // receives only the phone number.
        btnCall.setOnClickListener(v -> {
            KeyBoardUtil.hideKeyboard(autoCompleteTextView);
            AppData.getInstance().setCallReason(AutoCompleteUtil.getValueText(autoCompleteTextView));
            Logger.log(" AppData.getInstance()" + AppData.getInstance().getCallReason());
            showCallConfirmDialog(patientRoster);
            customDialog.dismiss();
        });

        btnCancel.setOnClickListener(v -> {
            KeyBoardUtil.hideKeyboard(autoCompleteTextView);
            AppData.getInstance().setCallReason(NONE);
            customDialog.dismiss();
        });
    }

    /**
     * Second step: lists each collected number with its label; tapping a row closes the dialog and
     * starts the call to that row's phone.
     */
    private void showCallConfirmDialog(final List<IMUser> mRosterList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        View view = LayoutInflater.from(getAct()).inflate(R.layout.demographics_insurances_dialog, null, false);
        ListView mDialogListView = view.findViewById(R.id.dialogListView);
        mDialogListView.setAdapter(new ListViewAdapter<IMUser>(getAct(), mRosterList) {
            @Override
            public View getMyView(int position, View convertView, ViewGroup parent, IMUser model) {
                ViewHolder mViewHolder;
                // A row is inflated and tagged only when convertView is null; the holder is then
                // read back from the tag in both cases.
                if (convertView == null) {
                    convertView = ListItemUtil.getInflatedLayout(getAct(), R.layout.dialog_list_item, parent);
                    mViewHolder = new ViewHolder();
                    mViewHolder.title = ListItemUtil.getTV(convertView, R.id.dialogListItemTitle);
                    convertView.setTag(mViewHolder);
                }
                mViewHolder = (ViewHolder) convertView.getTag();
                mViewHolder.title.setText(model.getFullName());
                mViewHolder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_setting_dot, 0, 0, 0);
                return convertView;
            }
        });
        Button cancelButton = view.findViewById(R.id.insurance_dialog_cancel);
        ((TextView) view.findViewById(R.id.dialogTitle)).setText("Call");
        builder.setView(view);
        Dialog customDialog = builder.create();
        DialogUtil.show(customDialog, getAct());
        mDialogListView.setOnItemClickListener((parent, view1, position, id) -> {
            customDialog.dismiss();
            invokeTwilioCall((IMUser) parent.getItemAtPosition(position));
        });
        cancelButton.setOnClickListener(v -> customDialog.dismiss());
    }

    /**
     * Clears earlier dialer state and marks the call as coming from the patient summary before
     * opening the dialer with the chosen phone.
     */
    private void invokeTwilioCall(IMUser callUser) {
        TwilioDialerModel.getInstance().onClearData();
        TwilioComManager.getInstance().callDirection = "callDirectPatSummary";
        pushScreen(TwilioDialerFragment.newInstance(NONE, callUser.getPhone()));
    }

    /**
     * Stops with a toast when the chat service is unavailable; otherwise it only shows the
     * progress dialog that the chat and call callbacks below dismiss.
     */
    private void performPatientCall(final String fullJID) {
        if (!getComInstance().isChatServiceAvailable()) {
            showToast("Chatting service not available yet please try in a while");
            return;
        }
        ServiceProgressDialog.showDialog(getAct());
    }

    /**
     * A null dialog ends the attempt and closes the progress dialog; otherwise the provider call
     * for this patient starts through mUiHandler.
     */
    @Override
    public void onSingleChatSuccess(final ChatDialog chatDialog) {
        // check here chatDialog null or not
        if (chatDialog == null) {
            ServiceProgressDialog.dismissDialog();
            showToast("Call process failed due to chat dialog empty");
            return;
        }
        mUiHandler.post(() -> CallingUtil.getInstance().startProviderCall(getAct(), chatDialog, getPatPid(), false));
    }

    @Override
    public void onSingleChatError(String errorMsg) {
        ServiceProgressDialog.dismissDialog();
        showToast("Call started error: " + errorMsg);
    }

    /**
     * The video screen is opened through mUiHandler, and only while the fragment still has a valid
     * activity.
     */
    @Override
    public void onCallStartedSuccess(String s) {
        Logger.log("call started successfully != ");
        if (isValidAct()) {
            mUiHandler.post(() -> {
                ServiceProgressDialog.dismissDialog();
                IMUtil.invokeVideoChat(getAct());
            });
        }
    }

    @Override
    public void onCallStartError(String errorMsg) {
        ServiceProgressDialog.dismissDialogWithUi(getActivity());
        showToast("Call started error: " + errorMsg);
    }

    /**
     * Single entry for fetching the summary. It needs patientService, which onDestroyView sets to
     * null, and a valid patient, so calls made after the view is gone do nothing. The response
     * arrives in getPatientSummaryCallBack.
     */
    private void loadPatientSummary(boolean showProgressDialog) {
        if (patientService != null && isValidPat()) {
            mCallBack = new CallBack(this, "getPatientSummaryCallBack");
            patientService.getNewPatientSummary(getPatPid(), mCallBack, showProgressDialog);
        }
    }

    /**
     * Stores the response in the singleton first so every card reads the same data, then does the
     * rest through mUiHandler. The refresh spinner is stopped at once, outside the posted block.
     */
    public void getPatientSummaryCallBack(Object caller, Object model) {
        getSummaryInstance().setList((PatientSummaryModel) model);
        mCallBack = null;
        mUiHandler.post(() -> {
            if (getSummaryInstance().isValidData() && ServiceUtil.isValidCode(getSummaryInstance().response.code)) {
                // Copy updated patient details to the selected patient
                if (AppData.getInstance().isUserNotParentNorChild() && getSummaryInstance().isValidPatient()) {
                    // Only these fields are copied onto the AppData patient, leaving its other
                    // fields as they were; the copy runs only for users who are neither parent nor
                    // child accounts.
                    Patient serPat = getSummaryInstance().response.data.patient;
                    if (AppData.getInstance().getSelectedPatient() != null) {
                        AppData.getInstance().getSelectedPatient().deceasedReason = serPat.deceasedReason;
                        AppData.getInstance().getSelectedPatient().deceasedDate = serPat.deceasedDate;
                        AppData.getInstance().getSelectedPatient().setInactiveReason(serPat.getInactiveReason());
                        AppData.getInstance().getSelectedPatient().inactivateDatetime = serPat.inactivateDatetime;
                        AppData.getInstance().getSelectedPatient().rpmEncounter = serPat.rpmEncounter;
                        AppData.getInstance().getSelectedPatient().lastRpmEncounterId = serPat.lastRpmEncounterId;
                        AppData.getInstance().getSelectedPatient().lastRpmCaseId = serPat.lastRpmCaseId;
                        AppData.getInstance().getSelectedPatient().lastCcmEncounterId = serPat.lastCcmEncounterId;
                        AppData.getInstance().getSelectedPatient().lastCcmCaseId = serPat.lastCcmCaseId;
                        AppData.getInstance().getSelectedPatient().isCCMMedicare = serPat.isCCMMedicare;
                        AppData.getInstance().getSelectedPatient().isPatPreg = serPat.isPatPreg;
                        AppData.getInstance().getSelectedPatient().progressNoteCount = serPat.progressNoteCount;
                        AppData.getInstance().getSelectedPatient().age = serPat.age;
                        AppData.getInstance().getSelectedPatient().pediatricDevHist = serPat.pediatricDevHist;
                        AppData.getInstance().getSelectedPatient().ccmConsent = serPat.ccmConsent; //  ccm consent data
                        AppData.getInstance().getSelectedPatient().ccmConsentReason = serPat.ccmConsentReason;
                        AppData.getInstance().getSelectedPatient().ccmConsentComments = serPat.ccmConsentComments;
                    }
                    // The summary badge follows the server's progress note count.
                    PatientUtil.updateSummaryBadgeNote(getAct(), serPat.progressNoteCount);
                    // calling patient
                    String serJId = TextUtils.getFormatText(serPat.patientjid);
                    // A jid that is empty or "0" means no chat user; otherwise it is registered
                    // for calling and added to the roster as an integer, and a non-numeric jid is
                    // only logged.
                    if (!(serJId.isEmpty() || serJId.equalsIgnoreCase("0"))) {
                        AppData.getInstance().addCallingUserId(getAct(), serJId);
                        getComInstance().loadCallingPatients();
                        try {
                            Integer userJId = Integer.parseInt(serJId);
                            getComInstance().addUserToRoaster(userJId);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
                // mAQuery is null once onDestroyView has run, so a late response updates the model
                // but draws nothing and starts no follow-up loads.
                if (mAQuery != null) {
                    // Drawing comes first; the loads after it refresh settings for screens opened
                    // from here, the portal card is redrawn, and patient alerts are shown last.
                    populateSummaryData(true);
                    loadEnrollmentMetaData();
                    loadEncounterSettings();
                    loadDynamicForms();
                    CCMUtil.getInstance().loadCCMSettings(getAct(), getPatPid(), false);
                    OBGynUtil.getInstance().loadOBGynMetaData(getAct(), null);
                    DocToMeApplication.prefs.setProblemFilter(ACTIVE);
                    updatePatentPortalAccess();
                    AppData.getInstance().setCcmRenderingProvider(getSummaryInstance().response.data.ccmRenderingProvider);
                    AppData.getInstance().setAwvRenderingProvider(getSummaryInstance().response.data.awvRenderingProvider);
                    if (getAct() != null) PatAlertUtil.getInstance().showSummaryAlert(getAct());
                }
            } else {
                // The failure path closes the dialog itself because no populate step runs.
                ServiceProgressDialog.dismissDialog();
                showToast(NONE + getSummaryInstance().response.message);
            }

        });
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posted to mUiHandler rather than run inline; updateActionBarTitles checks visibility and
        // pager position itself.
        mUiHandler.post(this::updateActionBarTitles);
    }

    /**
     * Changes the shared toolbar only when this fragment is visible and the patient pager is the
     * top fragment, so a hidden summary does not overwrite another screen's title.
     */
    private void updateActionBarTitles() {
        if (isVisible() && Util.isFragmentOnTop(MainActivity.sMainInstance, Constants.TAG.FRAGMENT_PATIENT_PAGER)) {
            setTitleForPatSummary();
            NavToolBar.getInstance().setHeaderIconVisibility(false);
            NavToolBar.getInstance().showTopMenuButton(BottomSheetType.TYPE_GLOBAL_MENU);

        }
    }

    /**
     * Clears the consent model and quietly reloads the "ccm_consent" enrollment metadata, then
     * builds the consent model from it.
     */
    private void loadEnrollmentMetaData() {
        if (isValidAct()) {
            PlanConsentDataModel.getInstance().onClearData();
            String key = "ccm_consent";
            EnrollmentUtil.getInstance().loadEnrollmentMeta(false, NONE, getAct(), getPatPid(), key, () -> EnrollmentUtil.getInstance().setConsentModel(), false);
        }
    }

    /**
     * Uses the pid of the summary patient rather than getPatPid().
     */
    private void loadEncounterSettings() {
        if (isValidAct() && getSummaryInstance().isValidPatient()) {
            Patient mPat = getSummaryInstance().response.data.patient;
            String pId = TextUtils.getValidText(mPat.pid);
            EncounterUtil.getInstance().loadEncounterSettings(getAct(), pId, NONE, false, null, NONE);
        }
    }

    /**
     * Dynamic forms are filtered by the patient's age as computed by DateTimeUtil.getDays from the
     * date of birth.
     */
    private void loadDynamicForms() {
        if (isValidAct() && getSummaryInstance().isValidPatient()) {
            Patient mPat = getSummaryInstance().response.data.patient;
            String age = DateTimeUtil.getDays(mPat.getPatientDoB());
            DynamicFormsUtil.getInstance().loadDynamicFormsList(getAct(), age, true, false, null);
        }
    }

    /**
     * Redraws every card from the singleton. isWebServiceCall is true after a fresh load and false
     * for the cached draw in onViewCreated; it only decides whether consent fields are copied in
     * loadPatientInfo. It can also navigate right after drawing, for a voice care plan request or
     * a stored care plan direction.
     */
    private void populateSummaryData(boolean isWebServiceCall) {
        // Tracker view
        llTrackersParent.removeAllViews();
        // Rows are emptied first because this runs after every load; without it the tiles would
        // repeat.
        llTrackerRow2.removeAllViews();
        llTrackerRow3.removeAllViews();
        if (getSummaryInstance().isValidTrackers()) {
            goneViews(tvNoTrackers);
            showViews(llTrackersParent);
            showViews(tvTrackerTrends);
            // Tiles go three per row by index: 0 to 2 in the first row, 3 to 5 in the second at
            // position i - 3, and 6 onward all in the third at i - 6. For example 7 trackers give
            // rows of 3, 3 and 1.
            for (int i = 0; i < PatientSummaryModel.getInstance().response.data.trackers.size(); i++) {
                PatientSummaryModel.TrackerSummary summary = PatientSummaryModel.getInstance().response.data.trackers.get(i);
                // Up to three trackers per row.
                if (i < 3) {
                    addNewTrackerView(llTrackersParent, summary, i);
                } else if (i >= 3 && i < 6) {
                    showViews(llTrackerRow2);
                    addNewTrackerView(llTrackerRow2, summary, i - 3);
                } else {
                    showViews(llTrackerRow3);
                    addNewTrackerView(llTrackerRow3, summary, i - 6);
                }
            }
        } else {
            showViews(tvNoTrackers);
            goneViews(llTrackersParent);
        }

        // Patient info is drawn before the checks further down because the care plan direction
        // check reads the activate button state that loadPatientInfo sets.
        loadCallingCaregivers();
        loadPatientInfo(isWebServiceCall);

        // Medication compliance (Medication summary)
        if (getSummaryInstance().isValidData() && PatientSummaryModel.getInstance().response.data.medication != null) {
            PatientSummaryModel.MedicationSummary medication = PatientSummaryModel.getInstance().response.data.medication;
            // All three counts zero means no data; the chart is built only when at least one is
            // non-zero.
            if (medication.on_time == 0 && medication.late == 0 && medication.skipped == 0) {
                showViews(tvNoMedication);
                goneViews(llMedication);
            } else {
                goneViews(tvNoMedication);
                showViews(llMedication);
                initializeMedicationChart();
            }
        }
        // Attending Physician and Nurse List
        if (getSummaryInstance().isValidData() && (getSummaryInstance().response.data.doctor != null || ListUtil.isValidArrayList(getSummaryInstance().response.data.nurseList))) {
            // Nurses are added only after a named doctor, each preceded by a 2 px grey divider
            // with 15 and 20 margins; with no named doctor the empty-team label shows even when
            // nurses exist.
            if (isValidAct()) {
                LayoutInflater inflater = LayoutUtil.getLayoutInflater(getAct());
                llAttendingCareTeam.removeAllViews();
                boolean hasItem = false;
                Doctor doctor = getSummaryInstance().response.data.doctor;
                if (doctor != null && TextUtils.isValidValues(doctor.name)) {
                    hasItem = true;
                }
                boolean hasNurse = getSummaryInstance().isValidNurseList();
                if (hasItem) { // staff item
                    View doctorItem = inflater.inflate(R.layout.summary_care_team_item, null);
                    llAttendingCareTeam.addView(doctorItem);
                    populateAttendingPhysician(doctorItem, doctor);
                }
                if (hasItem && hasNurse) {
                    for (Doctor nurseModel : getSummaryInstance().response.data.nurseList) {
                        View line = new View(getAct());
                        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
                        lineParams.setMargins(15, 20, 15, 20);
                        line.setLayoutParams(lineParams);
                        line.setBackgroundColor(ContextCompat.getColor(getAct(), R.color.gray_2));
                        llAttendingCareTeam.addView(line);
                        View nurseItem = inflater.inflate(R.layout.summary_care_team_item, null);
                        llAttendingCareTeam.addView(nurseItem);
                        populateAttendingPhysician(nurseItem, nurseModel);
                        hasItem = true;
                    }
                }
                if (!hasItem) {
                    showView(mAQuery, R.id.tvNoCareTeam);
                } else {
                    goneView(mAQuery, R.id.tvNoCareTeam);
                }
            }
        } else {
            showView(mAQuery, R.id.tvNoCareTeam);
        }
        // Patient appointments
        populateNextAppointment();

        // set layout visibility.
        showViews(mParentLayout);

        // A pending voice request for the care plan opens the CCM summary unless CCM is inactive,
        // in which case the user is told to activate first.
        if (AppData.getInstance().isVoiceEnable() && AppData.getInstance().isVoiceCarePlan) {
            if (!isValidStatus(CCMUtils.CCMStatus.INACTIVE)) {
                AppData.getInstance().setShowAllCcm(true);
                pushScreen(CCMSummaryPagerFragment.newInstance(mSelectedPatient));
            } else {
                ToastUtil.getInstance().showToastMsg(getAct(), "CCM Status is inactive. You can't navigate further without activating CCM.");
            }
        }

        // Users without CCM view permission lose the CCM status line and activate button, whatever
        // loadPatientInfo set.
        if (!GlobalACLModel.getInstance().isValidCCMEncounterView()) {
            goneViews(tvCCMActive);
            goneView(mAQuery, R.id.btnActiveCCM); // active Button
        }

        // A stored care plan direction replays the user's intent after the load: the activate
        // button's action by tag when that button is visible, or the CCM panel tap otherwise.
        if (!DocToMeApplication.prefs.getCarePlanDirection().isEmpty()) {
            if (mAQuery.id(R.id.btnActiveCCM).getButton().getVisibility() == View.VISIBLE) {
                performActivateAction(mAQuery.id(R.id.btnActiveCCM).getTag().toString());
            } else {
                performPatientPanelClick();
            }
        }
        // An inactive patient whose CCM is also inactive gets neither the CCM button nor the edit
        // CCM button.
        if (isPatNotActive() && isValidPat() && isTextValid(mSelectedPatient.ccmStatus) && isEqualStr(mSelectedPatient.ccmStatus, CCMUtils.CCMStatus.INACTIVE)) {
            goneView(mAQuery, R.id.btnCCM, R.id.btnEditCCM);
        }
        handleHospiceFlow();
        updatedPOAContact();
        populateLatestEncData();
    }

    /**
     * The POA card is hidden unless the summary has a valid POA, which is then drawn with the
     * shared contact row layout.
     */
    private void updatedPOAContact() {
        goneView(mAQuery, R.id.POATextView, R.id.contactTopLayout);
        if (getSummaryInstance().isValidPOA()) {
            ContactListAdapter.ListViewHolder listViewHolder = new ContactListAdapter.ListViewHolder(getLinearLayout(mAQuery, R.id.contactTopLayout));
            ContactListAdapter.populateContactData(getAct(), listViewHolder, getSummaryInstance().response.data.patient.poa);
            showView(mAQuery, R.id.POATextView, R.id.contactTopLayout);
        }
    }

    /**
     * Rebuilds the caregiver list from the summary, skipping entries whose jid is empty, "0" or
     * the current user's IM id. Each login is "name (relation)". An exception while converting is
     * logged and leaves the list as built so far.
     */
    private void loadCallingCaregivers() {
        mCallCareGiversList.clear();
        if (getSummaryInstance().isValidData() && ListUtil.isValidList(getSummaryInstance().response.data.careGivers)) {
            try {
                for (PatientSummaryModel.SummaryCareTeam caregiver : getSummaryInstance().response.data.careGivers) {
                    String serJId = TextUtils.getFormatText(caregiver.jid);
                    if (!(serJId.isEmpty() || serJId.equalsIgnoreCase("0") || serJId.equalsIgnoreCase("" + IMUtil.getIMUserId()))) {
                        // convert to class object
                        IMUser im = new IMUser();
                        im.setFullName(caregiver.name);
                        String login = caregiver.name + " (" + caregiver.relation + ")";
                        im.setLogin(login);
                        im.setUserId(caregiver.userId);
                        mCallCareGiversList.add(im);
                    }
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Fills a care team row: the name with its first letter capitalised, the specialty through
     * getFormatTextNA, and a 100x100 profile image with a default drawable.
     */
    private void populateAttendingPhysician(View view, Doctor doctor) {
        String doctorTitle = TextUtils.makeFirstLetterCapital(doctor.name);
        String roleTitle = TextUtils.getFormatTextNA(doctor.specialty);
        ((TextView) view.findViewById(R.id.tvName)).setText(doctorTitle);
        ((TextView) view.findViewById(R.id.tvRole)).setText(roleTitle);

        ImageView imgProfile = view.findViewById(R.id.imgViewContact);
        String url = String.format(Urls.providerProfileImageUrl(), AppData.getUserToken(), doctor.userId, "100x100");
        BaseService.downloadImageWithVolley(url, imgProfile, R.drawable.appointment_profile);
    }

    /**
     * Returns a new list without entries whose role title is doctor or nurse, ignoring case; the
     * input list is left as it was.
     */
    public ArrayList<PatientSummaryModel.SummaryCareTeam> filterCareGivers(ArrayList<PatientSummaryModel.SummaryCareTeam> inputList) {
        ArrayList<PatientSummaryModel.SummaryCareTeam> outputList = new ArrayList<>();
        for (PatientSummaryModel.SummaryCareTeam item : inputList) {
            if (!item.role_title.equalsIgnoreCase("doctor") && !item.role_title.equalsIgnoreCase("nurse")) {
                outputList.add(item);
            }
        }
        return outputList;
    }

    /**
     * Draws the header and the CCM, AWV, eRx, RPM, message and OB/GYN sections from a clone of the
     * summary patient, which PatientUtil.updatePatientData applies to the AppData patient before
     * mSelectedPatient is re-read. The practice type picks the eRx layout or the CCM/AWV layout,
     * and the CCM status then picks the active, enrolled, paused or other state.
     */
    private void loadPatientInfo(final boolean isWebService) {
        // AWV Default CCM Hide state.
        goneView(mAQuery, R.id.btnAwvAction, R.id.AwvTv);
        goneView(mAQuery, R.id.btnCCM, R.id.btnEditCCM);

        if (getSummaryInstance().isValidDoctor()) {
            // set app data doctor value.
            AppData.getInstance().setPatientDoctor(getSummaryInstance().response.data.doctor.clone());
        }
        if (getSummaryInstance().isValidPatient()) {
            // Works on a clone, so filling blanks from the cached patient below changes only what
            // is displayed.
            Patient mPatient = getSummaryInstance().response.data.patient.clone();
            PatientUtil.updatePatientData(mPatient);

            if (isTextValid(mPatient.enableInPatient)) {
                updatePatentPortalAccess();
            }
            mSelectedPatient = AppData.getInstance().getSelectedPatient();
            // Calling
            updatePatientCallingView(mPatient);
            LocalBroadcastUtil.sendBroadcast(getAct(), PatAlertUtil.ALERT_ACTION);
            tvMRN.setVisibility(View.VISIBLE);
            tvMRN.setText(TextUtils.getDifferentFontText(MRN, mPatient.mrn));

            // The colour strip uses the patient group colour, or white_la when no group colour is
            // set.
            if (mColorCodTv != null) {
                mColorCodTv.setBackgroundColor(TextUtils.isTextValid(mPatient.getGrpClr()) ? ColorUtil.parseColor(mPatient.getGrpClr()) : ColorUtil.getColor(getAct(), R.color.white_la));
            }

            if (isTextValid(mPatient.dob)) {
                // DOB is shown as MM/dd/yyyy, with the age in brackets when present.
                String dobStr = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", mPatient.dob);
                dobStr = TextUtils.isTextValid(mPatient.age) ? dobStr + "(" + mPatient.age + ")" : dobStr;
                tvPatientDOB.setText(TextUtils.getDifferentFontText(DOB, dobStr));
            }

            // Consent fields are copied only after a real load, not when redrawing cached data.
            if (isWebService && AppData.getInstance().isValidPat()) {
                AppData.getInstance().getSelectedPatient().ccmConsent = mPatient.ccmConsent; //  ccm consent data
                AppData.getInstance().getSelectedPatient().ccmConsentReason = mPatient.ccmConsentReason;
                AppData.getInstance().getSelectedPatient().ccmConsentComments = mPatient.ccmConsentComments;
            }

            // When the server omits admission type, patient type or PAN, the value cached on the
            // AppData patient is shown instead.
            if (!isTextValid(mPatient.admissionType) && AppData.getInstance().isValidPat() && isTextValid(AppData.getInstance().getSelectedPatient().admissionType)) {
                mPatient.admissionType = AppData.getInstance().getSelectedPatient().admissionType;
            }
            TextUtils.setItemLabelText(patAdmissionTypeTv, "Admission Type: ", mPatient.admissionType);
            if (!isTextValid(mPatient.admissionLocType) && AppData.getInstance().isValidPat() && isTextValid(AppData.getInstance().getSelectedPatient().admissionLocType)) {
                mPatient.admissionLocType = AppData.getInstance().getSelectedPatient().admissionLocType;
            }
            TextUtils.setItemLabelText(patTypeTv, "Patient Type: ", mPatient.admissionLocType);
            if (!isTextValid(mPatient.getPan()) && AppData.getInstance().isValidPat() && isTextValid(AppData.getInstance().getSelectedPatient().getPan())) {
                mPatient.pan = AppData.getInstance().getSelectedPatient().pan;
                mPatient.isPanPat = AppData.getInstance().getSelectedPatient().isPanPat;
            }
            TextUtils.setItemLabelText(patPanTv, "PAN: ", mPatient.getPan());

            if (isTextValid(mPatient.address)) {
                tvAddress.setText(TextUtils.getDifferentFontText(ADDRESS, mPatient.address));
            } else {
                tvAddress.setText(TextUtils.getDifferentFontText(ADDRESS, "N/A"));
            }

            if (isTextValid(mPatient.defaultLocationName)) {
                mLocationTv.setText(TextUtils.getDifferentFontText("Location" + Constants.COLON, mPatient.defaultLocationName));
            } else {
                mLocationTv.setText(TextUtils.getDifferentFontText("Location" + Constants.COLON, "N/A"));
            }

            // The preferred number comes back as number, separator and label (cell before home
            // before work). It is split apart again so a work number can get its extension; any
            // failure in the split leaves the phone line hidden.
            String patientPhoneNumber = getPatientPhoneNumber(mPatient, true);
            tvPhone.setVisibility(View.GONE);
            if (isTextValid(patientPhoneNumber)) {
                try {
                    String[] splitPhone = patientPhoneNumber.split(Constants.LABEL_SEPARATOR);
                    String phoneWithOutExt = splitPhone[0];
                    String label = splitPhone[1];
                    String phoneExt = label.equalsIgnoreCase(Constants.WORK) ? getWorkExt(mPatient.phoneBizExt) : "";
                    tvPhone.setText(TextUtils.getDifferentFontText(label + ": ", PhoneNumberMaskUtil.getMaskedText(phoneWithOutExt) + phoneExt));
                    tvPhone.setVisibility(View.VISIBLE);
                } catch (Exception splitEx) {
                }
            }
            // Request Update fills locationName from the default location when it is missing, then
            // checks for a pending request with a dialog; an existing request blocks a second one,
            // and a failed check toasts the server message.
            mAQuery.id(R.id.btn_request_patient_update).clicked(v -> {
                if (TextUtils.isValidValues(mPatient.defaultLocation, mPatient.defaultLocationName) && !TextUtils.isValidValues(mPatient.locationName)) {
                    mPatient.locationName = mPatient.defaultLocationName;
                }
                PatientEnrollmentUtil.getInstance().getPatientPendingPseRequest(getActivity(), getPatPid(), false, true, isSuccess -> {
                    if (isSuccess) {
                        if (PendingPatientPseRequestModel.getInstance().pendingRequestFound()) {
                            showToast(getString(R.string.already_update_request));
                        } else {
                            PatientEnrollmentUtil.getInstance().showPatientEnrollmentOptionsDialog(NewPatientSummaryFragment.this, false, mPatient);
                        }
                    } else {
                        showToast(ServiceUtil.getServiceMsg(PendingPatientPseRequestModel.getInstance().response.message));
                    }
                });
            });
            // The review card is drawn after the header so it sees the updated patient data.
            handleCCMReviewFlow();
            boolean isActiveCCMPatient;
            // For practice type "11743" the CCM controls give way to the ePrescription panel: the
            // last-encounter button hides when no medication encounter id exists, and a new
            // encounter needs a non-empty prescribing id from prefs (otherwise an info dialog) and
            // a confirmation.
            if (practiceTypeId.equalsIgnoreCase("11743")) {
                // Hide Menu options if we are on start medication section for drs
                NavToolBar.getInstance().hideTopMenuButton();

                showView(mAQuery, R.id.erx_encounter_btn_panel);

                goneViews(tvCCMActive);
                goneView(mAQuery, R.id.btnActiveCCM); // active Button
                if (isPatValid() && !isTextValid(mSelectedPatient.medicationEncounterId)) {
                    // No last medication encounter, so hide its button.
                    goneView(mAQuery, R.id.btn_last_erx_encounter);
                }

                mAQuery.id(R.id.btn_last_erx_encounter).clicked(v -> {
                    // to start last medication encounter.
                    if (isPatValid()) {
                        startERXMenuOnly(TextUtils.getValidText(mSelectedPatient.medicationEncounterId));
                    }
                });
                mAQuery.id(R.id.btn_create_new_erx_encounter).getButton().setOnClickListener(v -> {
                    if (TextUtils.getFormatText(DocToMeApplication.prefs.getDoseSpotId()).equalsIgnoreCase("")) {
                        DialogUtil.showStaticInfoDialog(getAct(), "", ERXUtils.DOSE_SPOT_ID_ERROR);
                        return;
                    }
                    DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, ACTIVATE_E_PRESCRIPTION_MSG, i -> {
                        if (i == DialogUtil.CONFIRM_YES) {
                            mCallBack = new CallBack(this, "activateEPrescriptionCallBack");
                            patientService.activateERXMedicationEncounter(getPatPid(), mCallBack, true);
                        }
                    });
                });
                isActiveCCMPatient = false;
            } else {
                // All other practice types hide the eRx panel and show the CCM status line; the
                // AWV and CCM buttons are wired here but shown only by the checks below.
                goneView(mAQuery, R.id.erx_encounter_btn_panel, R.id.btnActiveCCM, R.id.btnAwvAction, R.id.AwvTv);
                tvCCMActive.setVisibility(View.VISIBLE);

                mAQuery.id(R.id.btnAwvAction).clicked(v -> {
                    if (v.getTag() != null && TextUtils.isValidValues(v.getTag().toString())) {
                        awvActionOnClickPerform(v.getTag().toString());
                    }
                });
                mAQuery.id(R.id.btnCCM).clicked(v -> performPatientPanelClick());
                mAQuery.id(R.id.btnEditCCM).clicked(v -> pushScreen(EnrollmentCareTeamFragment.newInstance(NavigationDirections.EDIT_CCM_FROM_SUMMARY)));
                // The AWV button's tag carries the exam type so awvActionOnClickPerform can start
                // or resume. Each branch tests whether the fixed type name contains the patient's
                // awvStatus.
                if (isPatValid() && isTextValid(mSelectedPatient.awvStatus)) {
                    String scheduleType = mSelectedPatient.awvStatus;
                    if ("awv_inprogress".contains(scheduleType)) {
                        showView(mAQuery, R.id.AwvTv, R.id.btnAwvAction);
                        mAQuery.id(R.id.btnAwvAction).visible().tag("awv_inprogress").text("Complete AWV Exam ");
                    } else if ("awv_initial".contains(scheduleType)) {
                        setAwvButtonTagText("Start Exam: Initial Annual Wellness", "awv_initial");
                    } else if ("awv_welcome".contains(scheduleType)) {
                        setAwvButtonTagText("Start Exam: Welcome to Medicare", "awv_welcome");
                    } else if ("awv_subsequent".contains(scheduleType)) {
                        setAwvButtonTagText("Start Exam: Subsequent Annual Wellness", "awv_subsequent");
                    } else if ("awv_unknown".contains(scheduleType)) {
                        setAwvButtonTagText("Start Exam: Unknown", "awv_unknown");
                    }
                }
                // CCM SHOW PLAN | CCM BILL | UNENROLLED PATIENT
                if (isValidStatus(CCMUtils.CCMStatus.ACTIVE)) {
                    // Active CCM shows "Activated Since" with startedAt as MMM dd, yyyy, turns on
                    // the billing clock, and is the only state that draws the bill header progress
                    // further down.
                    showViews(tvCCMActive);
                    setClockMenuVisibility(true);
                    String dateStr = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MMM dd, yyyy", mPatient.startedAt);
                    tvCCMActive.setText(TextUtils.getDifferentFontText(CCM, ACTIVATED_SINCE + dateStr));
                    goneView(mAQuery, R.id.btnActiveCCM); // active Button
                    showView(mAQuery, R.id.btnCCM, R.id.btnEditCCM);
                    isActiveCCMPatient = true;
                } else if (isValidStatus(CCMUtils.CCMStatus.ENROLLED)) {
                    // Enrolled without an active plan shows the pending care plan label and lets
                    // populateCarePlanView relabel the activate button.
                    mAQuery.id(R.id.CCMEmptyTV).text(CCM + CCMUtils.CCMStatus.ENROLLED + Constants.COMMA + " " + CARE_PLAN).visible();
                    showView(mAQuery, R.id.CCMEmptyTV);
                    isActiveCCMPatient = false;

                    populateCarePlanView();

                } else if (isValidStatus(CCMUtils.CCMStatus.PAUSED)) {
                    // Paused CCM keeps the clock and CCM buttons; the status line shows the resume
                    // date, and the TCM line shows its start date when that date is valid.
                    setClockMenuVisibility(true);
                    showViews(tvCCMActive);
                    String dateStr = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MMM dd, yyyy", mPatient.ccmResumeDate);
                    tvCCMActive.setText(TextUtils.getDifferentFontText(CCM, PAUSED_TILL + dateStr));
                    showView(mAQuery, R.id.btnCCM, R.id.btnEditCCM);
                    isActiveCCMPatient = false;

                    if (DateTimeUtil.isValidDate(mPatient.tcmStartDate)) {
                        showViews(tvTCMActive);
                        String tcmStartDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MMM dd, yyyy", mPatient.tcmStartDate);
                        tvTCMActive.setText(TextUtils.getDifferentFontText(TCM, ACTIVATED_SINCE + tcmStartDate));
                    } else {
                        showViews(tvTCMActive);
                    }

                } else {
                    // Any other status hides the clock and status line; only inactive CCM labels
                    // and tags the activate button as Enroll Patient.
                    setClockMenuVisibility(false);
                    tvCCMActive.setVisibility(View.GONE);
                    isActiveCCMPatient = false;
                    if (isValidStatus(CCMUtils.CCMStatus.INACTIVE)) {
                        mAQuery.id(R.id.btnActiveCCM).text(ACTIVATE).tag(ACTIVATE);
                        showView(mAQuery, R.id.btnActiveCCM, R.id.CCMEmptyTV); // show not active view
                        mAQuery.id(R.id.CCMEmptyTV).text("CCM is not active for this Patient.").visible();
                    }

                    // show activated since.
                    if (DateTimeUtil.isValidDate(mPatient.tcmStartDate)) {
                        showViews(tvTCMActive);
                        String tcmDateStr = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MMM dd, yyyy", mPatient.tcmStartDate);
                        tvTCMActive.setText(TextUtils.getDifferentFontText(TCM, ACTIVATED_SINCE + tcmDateStr));
                    } else {
                        tvTCMActive.setVisibility(View.GONE);
                    }
                }
            }
            // Messaging and the portal switch are enabled only for a patient PatientUtil reports
            // as active; inactive patients also lose the AWV button.
            imgMessage.setVisibility(View.GONE);
            mPatientPortalSwitch.setEnabled(false);
            if (PatientUtil.getInstance().isPatientActive()) {
                showViews(imgMessage);
                mPatientPortalSwitch.setEnabled(true);
            } else {
                goneView(mAQuery, R.id.btnAwvAction, R.id.AwvTv);
            }
            imgNotification.setVisibility(View.GONE);
            // The notification icon appears only with a valid amendment request and opens its
            // detail.
            if (getSummaryInstance().isValidAmendmentRequest()) {
                imgNotification.setVisibility(View.VISIBLE);
                imgNotification.setOnClickListener(v -> {
                    if (isValidAct()) {
                        pushScreen(AmendmentRequestDetailFragment.newInstance(getSummaryInstance().response.data.amendmentRequest));
                    }
                });
            }
            // The tag decides the action; after populateCarePlanView the label can differ from the
            // tag.
            mAQuery.id(R.id.btnActiveCCM).clicked(v -> {
                NavToolBar.getInstance().showTopMenuButton(BottomSheetType.TYPE_NORMAL);
                if (v.getTag() != null) {
                    performActivateAction(v.getTag().toString());
                }
            });
            // The CCM panel and both bars are hidden on each draw and shown again only by the
            // cases below.
            PatientSummaryModel.SummaryBillHeader billHeader = PatientSummaryModel.getInstance().response.data.billHeader;
            llCCMPanel.setVisibility(View.GONE);
            goneView(mAQuery, R.id.goalProgressBar);
            goneView(mAQuery, R.id.daysProgressBar);
            if (isActiveCCMPatient) {
                // CCM: PROVIDER HEADER Block
                if (getSummaryInstance().isValidDoctor()) {
                    showView(mAQuery, R.id.tvCCMProvider);
                    mAQuery.id(R.id.tvCCMProvider).visible().text(TextUtils.getDifferentFontText("Provider", getSummaryInstance().response.data.doctor.name));
                }
                // For active CCM with a bill header: a consent line when a type is present, the
                // goal minutes or "0 Minutes", an editable goal title when a goal exists, the goal
                // and days bars, and the bill button when showBillingButton is "1".
                if (billHeader != null) {
                    if (billHeader.summary != null && TextUtils.isValidValues(billHeader.summary.type)) {
                        showView(mAQuery, R.id.tvCCMConsent);
                        mAQuery.id(R.id.tvCCMConsent).visible().text(TextUtils.getDifferentFontText(TextUtils.makeFirstLetterCapital(billHeader.summary.type) + " Consent",
                                "Signed on " + DateTimeUtil.getDisplayDateF(billHeader.summary.startDate)));
                    }

                    showView(mAQuery, R.id.goalProgressBar);
                    showView(mAQuery, R.id.daysProgressBar);
                    llCCMPanel.setVisibility(View.VISIBLE);

                    PatientSummaryModel.GoalPercentageProgress goalPercentageProgress = billHeader.goalPercentageProgress;

                    if (goalPercentageProgress != null && TextUtils.isValidValues(goalPercentageProgress.goalMinutes)) {
                        mGoalMinutesTv.setText(goalPercentageProgress.goalMinutes);
                    } else mGoalMinutesTv.setText(NewPatientSummaryFragment.MINUTES);

                    mGoalTitleTV.setOnClickListener(null);
                    mGoalTitleTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    if (TextUtils.isValidValues(billHeader.goal)) {
                        mGoalTitleTV.setText("Goal: " + billHeader.goal);
                        mGoalTitleTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_menu, 0);

                        mGoalTitleTV.setOnClickListener(v -> pushScreen(CCMTypeLisFragment.getInstance("DIRECTION_FROM", billHeader.goalMinutes)));
                    }

                    if (goalPercentageProgress != null) {
                        // The bar's max is 100; physician percentage is the primary progress and
                        // goal percentage the secondary, so values 30 and 75 fill 30% over a 75%
                        // layer and the label reads "75%".
                        mGoalProgress.setMax(100);
                        mGoalProgress.setProgress(TextUtils.getIntegerValue(goalPercentageProgress.physicianPercentage));
                        mGoalProgress.setSecondaryProgress(TextUtils.getIntegerValue(goalPercentageProgress.goalPercentage));
                        mGoalPercentTv.setText(goalPercentageProgress.goalPercentage + "%");

                        mPhysicianTv.setText("Physician: " + goalPercentageProgress.physicianMinutes);
                        mStaffTv.setText("Staff: " + goalPercentageProgress.staffMinutes);
                    }

                    if (TextUtils.isValidValues(billHeader.daysLeft)) {
                        mDaysLeftTv.setText(billHeader.daysLeft + DAYS_LEFT);
                    }
                    if (TextUtils.isValidValues(billHeader.goalType)) {
                        mDaysCCMTypeTv.setText(billHeader.goalType);
                    }
                    // The days bar takes daysPercentage as an integer, while the label prints the
                    // raw string with a percent sign.
                    mDaysProgress.setProgress(TextUtils.getIntegerValue(billHeader.daysPercentage));
                    mDaysLeftPercentTv.setText(billHeader.daysPercentage + "%");
                    goneView(mAQuery, R.id.ccm_bill_btn);
                    if (isShowBillGenerateBtn()) showView(mAQuery, R.id.ccm_bill_btn);
                }
            } else {
                // set visibility of cc_bill button.
                if (isValidStatus(CCMUtils.CCMStatus.PAUSED) && billHeader != null) {
                    // Paused patients with a bill header can still bill: the panel and bill button
                    // appear only when billing is allowed.
                    goneView(mAQuery, R.id.ccm_bill_btn);
                    if (isShowBillGenerateBtn()) {showViews(llCCMPanel); showView(mAQuery, R.id.ccm_bill_btn);}
                }
            }

            // Permission is checked at tap time; with it, the message composer opens with the
            // patient's portal state.
            imgMessage.setOnClickListener(v -> {
                if (isValidAct()) {
                    String message = NO_MSG_PERMISSION_MSG;
                    if (GlobalACLModel.getInstance().isAddMessages()) {
                        // MSG SCREEN
                        DocToMeApplication.prefs.setActionBarThirdItem(NavToolBar.ThirdTitle.TITLE_CCM);
                        DocToMeApplication.prefs.setAWVFlow(false);
                        boolean mValidPatientPortal = PatientUtil.isPatientPortalActive(mSelectedPatient);
                        pushScreen(AddCSMessageFragment.newInstance(mSelectedPatient, mValidPatientPortal, null, null, null, ""));
                    } else {
                        ToastUtil.getInstance().showToastMsg(getAct(), message);
                    }
                }
            });

            // The devices screen opens with device data cleared.
            mAQuery.id(R.id.btn_rpm_devices).text(DEVICES).clicked(v -> {
                DataUtil.clearDevicesData();
                pushScreen(GlobalDevicesPagerFragment.newInstance("DIRECTION_FROM"));
            });

            // RPM
            goneView(mAQuery, R.id.RPMTV, R.id.llRPMSection);
            // The RPM section needs RPM dashboard permission. The button title follows rpmStatus:
            // active gives Switch to RPM, any other non-empty status Enroll RPM, and pending with
            // a valid RPM appointment Activate RPM, with the appointment details in the status
            // line. An empty status leaves the title empty and the button hidden.
            if (GlobalACLModel.getInstance().isRPMDashboard()) {
                showView(mAQuery, R.id.RPMTV, R.id.llRPMSection); // Root
                goneView(mAQuery, R.id.btn_rpm_enrollment, R.id.tvRPMStatus, R.id.tvRPMProvider, R.id.btnRpmBill);
                String buttonTitle = "";
                if (isTextValid(mPatient.rpmStatus)) {
                    buttonTitle = isTextValid(mPatient.rpmStatus) && mPatient.rpmStatus.equalsIgnoreCase(ACTIVE) ? SWITCH_TO_RPM : ENROLL_RPM;
                    // The enrollment button appears only for active patients.
                    if (isPatActive()) showView(mAQuery, R.id.btn_rpm_enrollment);
                    if (buttonTitle.equalsIgnoreCase(SWITCH_TO_RPM)) {
                        showView(mAQuery, R.id.tvRPMStatus, R.id.tvRPMProvider);
                        String dateStr = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MMM dd, yyyy", mPatient.rpmStartedAt);
                        mAQuery.id(R.id.tvRPMStatus).text(TextUtils.getDifferentFontText(RPM.toUpperCase(), ": Activated Since " + dateStr));
                        mAQuery.id(R.id.tvRPMProvider).text(TextUtils.getDifferentFontText("Provider", ": " + getSummaryInstance().getDocName()));
                    } else {
                        mAQuery.id(R.id.tvRPMStatus).text("Not active for this patient.");
                        showView(mAQuery, R.id.tvRPMStatus);
                    }

                    if (mPatient.rpmStatus.equalsIgnoreCase("pending") && getSummaryInstance().isValidRpmAppointment()) {
                        buttonTitle = "Activate RPM";
                        Appointment mRpmAppointment = getSummaryInstance().response.data.rpmEnrollment.rpmVisitHistory.rpmAppointment;
                        showView(mAQuery, R.id.tvRPMStatus);
                        mAQuery.id(R.id.tvRPMStatus).visible().text("Appointment has been " + mRpmAppointment.status +
                                " on " + DateTimeUtil.getDisplayDateTime(mRpmAppointment.startTime) +
                                " with " + AppointmentUtil.getProviderName(mRpmAppointment) +
                                " at " + mRpmAppointment.locationName);
                    }
                    // The RPM goal bar mirrors the CCM one: minutes, goal text, physician
                    // percentage as primary and goal percentage as secondary progress.
                    PatientSummaryModel.RPMSummaryBillHeader rpmBillHeader = getSummaryInstance().getRpmBilling();
                    goneView(mAQuery, R.id.rpm_goalProgressBar);
                    if (rpmBillHeader != null) {
                        showView(mAQuery, R.id.rpm_goalProgressBar);
                        PatientSummaryModel.RPMGoalPercentageProgress rpmGoalPercentageProgress = rpmBillHeader.rpmGoalPercentageProgress;
                        if (rpmGoalPercentageProgress != null && TextUtils.isValidValues(rpmGoalPercentageProgress.goalMinutes)) {
                            mRPMGoalMinutesTv.setText(rpmGoalPercentageProgress.goalMinutes);
                        } else mRPMGoalMinutesTv.setText(NewPatientSummaryFragment.MINUTES);

                        mRPMGoalTitleTV.setOnClickListener(null);
                        mRPMGoalTitleTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        if (TextUtils.isValidValues(rpmBillHeader.goal)) {
                            mRPMGoalTitleTV.setText("Goal: " + rpmBillHeader.goal);
                        }

                        if (rpmGoalPercentageProgress != null) {
                            mRPMGoalProgress.setMax(100);
                            mRPMGoalProgress.setProgress(TextUtils.getIntegerValue(rpmGoalPercentageProgress.physicianPercentage));
                            mRPMGoalProgress.setSecondaryProgress(TextUtils.getIntegerValue(rpmGoalPercentageProgress.goalPercentage));
                            mRPMGoalPercentTv.setText(rpmGoalPercentageProgress.goalPercentage + "%");
                            mRPMPhysicianTv.setText("Physician" + Constants.COLON + " " + rpmGoalPercentageProgress.physicianMinutes);
                            mRPMStaffTv.setText("Staff" + Constants.COLON + " " + rpmGoalPercentageProgress.staffMinutes);
                        }
                        goneView(mAQuery, R.id.btnRpmBill);
                        // The acknowledgement row shows for active RPM once completed minutes
                        // reach 20; for example 19 keeps it hidden and 20 shows it.
                        int completedMins = TextUtils.getIntegerValue(rpmBillHeader.completedMinutes);
                        goneView(mAQuery, R.id.llAcknowledgeMins);
                        mAQuery.id(R.id.tvAcknowledgement).text(TextUtils.getTextWithRedStar("I acknowledge that interactive communication was conducted with patient."));
                        if (mPatient.rpmStatus.equalsIgnoreCase(ACTIVE) && completedMins >= 20) {
                            showView(mAQuery, R.id.llAcknowledgeMins);
                        }
                    }

                    // The checkbox is bound to the bill summary entry whose CPT code equals
                    // RPMUtil.RPM_CPTCODE_99457: its checked state comes from isAcknowledged, and
                    // each tap sends the new checked state to rpmMarkAcknowledge.
                    if (getSummaryInstance().isValidData() && ListUtil.isValidList(getSummaryInstance().response.data.rpmBillSummary)) {
                        for (PatientSummaryModel.RPMBillSummary rpmBillSummary : getSummaryInstance().response.data.rpmBillSummary) {
                            if (TextUtils.isTextEquals(rpmBillSummary.cptCode, RPMUtil.RPM_CPTCODE_99457)) {
                                // Enabled unless rpmStatus is "Enroll Patient" and the entry is
                                // already billed for the current month.
                                mAQuery.id(R.id.chkAcknowledgement)
                                        .enabled(!TextUtils.isTextEquals(mPatient.rpmStatus, "Enroll Patient") || rpmBillSummary.isBilledForCurrentMonth != 1);
                                mAQuery.id(R.id.chkAcknowledgement).checked(TextUtils.isValueOne(rpmBillSummary.isAcknowledged)).clicked(v -> {
                                    if (isValidAct() && isValidPat()) {
                                        mCallBack = new CallBack(this, "getRpmAcknowledgementCallBack");
                                        new CCMService(getAct()).rpmMarkAcknowledge(getPatPid(), TextUtils.getStrForBool(mAQuery.id(R.id.chkAcknowledgement).isChecked()), mCallBack, true);
                                    }
                                });
                            }
                        }
                    }
                    // Enrollment and activation states hide the RPM bar together with its
                    // physician and staff texts.
                    if (buttonTitle.equalsIgnoreCase(ENROLL_RPM) || buttonTitle.equalsIgnoreCase("Activate RPM")) {
                        goneView(mAQuery, R.id.rpm_goalProgressBar, R.id.tv_physician, R.id.tv_staff);
                    }
                }
                // Enroll RPM checks insurances first, Activate RPM opens the enrollment wizard at
                // index 7 heading straight to its summary, and any other title opens the RPM
                // summary.
                mBtText = buttonTitle;
                mAQuery.id(R.id.btn_rpm_enrollment).text(buttonTitle)
                        .clicked(v -> {
                            if (isValidAct()) {
                                WizardRPMDataModel.getInstance().visitedSteps.clear();
                                if (mBtText.equalsIgnoreCase(ENROLL_RPM)) {
                                    new DemographicsService(getAct()).getPatientInsurances(getPatPid(), new CallBack(this, "getInsurancesCallBack"), true);
                                } else if (mBtText.equalsIgnoreCase("Activate RPM")) {
                                    EnrollmentDataModel.getInstance().currentIndex = 7;
                                    RPMUtil.directlyToSummary = true;
                                    pushScreen(EnrollmentWizardPagerFragment.newInstance(NavigationDirections.RPM_ENROLLMENT));
                                } else {
                                    pushScreen(RPMSummaryPagerFragment.newInstance(mSelectedPatient));
                                }
                            }
                        });
            }

            // MESSAGE SECTION
            LinearLayout iMessagesView = getLinearLayout(mAQuery, R.id.ll_i_messages);
            // The message card lists the summary's internal messages with date, sender and
            // subject, plus icons for attachments, for a patient-linked document (the message flag
            // or the first attachment's isLinked), and for urgency.
            mAQuery.id(R.id.btn_i_msg).visible().clicked(v -> invokeInternalMessage());
            if (PatientSummaryModel.getInstance().isValidIMsgList()) {
                showView(mAQuery, R.id.ll_i_messages);
                goneView(mAQuery, R.id.tv_no_message);
                if (iMessagesView != null) {
                    iMessagesView.removeAllViews();
                    LayoutInflater inflater = getLayoutInflater();
                    for (DMessageDataModel dataModel : PatientSummaryModel.getInstance().getIMsgList()) {
                        LinearLayout iMsgLayout = (LinearLayout) inflater.inflate(R.layout.i_message_ccm_list_item, null, true);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(10, 3, 3, 10);
                        iMsgLayout.setLayoutParams(lp);
                        TextView tvDate = iMsgLayout.findViewById(R.id.tv_i_msg_date);
                        if (tvDate != null) tvDate.setText(DateTimeUtil.getDisplayDateTimeFAMPM(dataModel.updated));
                        TextView tvSubject = iMsgLayout.findViewById(R.id.tv_msg_detail);
                        if (tvSubject != null) tvSubject.setText(TextUtils.getDifferentFontText("From: ", dataModel.sender.name + " | " + dataModel.subject));
                        if (ListUtil.isValidList(dataModel.attachments)) {
                            iMsgLayout.findViewById(R.id.img_attach).setVisibility(View.VISIBLE);
                        }
                        if (dataModel.isLinkedToPatDoc || (ListUtil.isValidList(dataModel.attachments) && TextUtils.getBoolFromStr(dataModel.attachments.get(0).isLinked))) {
                            iMsgLayout.findViewById(R.id.img_pat_linked).setVisibility(View.VISIBLE);
                        }
                        if (dataModel.isUrgent) {
                            iMsgLayout.findViewById(R.id.img_msg_flag).setVisibility(View.VISIBLE);
                        }
                        iMessagesView.addView(iMsgLayout);
                    }
                }
            } else {
                goneView(mAQuery, R.id.ll_i_messages);
                showView(mAQuery, R.id.tv_no_message);
            }

            // OB-GYNAE
            goneView(mAQuery, R.id.tvObGynae, R.id.llGynaeSection);
            // The OB/GYN card appears only for a pregnant patient with valid OB/GYN data; its
            // dashboard button loads the dashboard before opening it.
            if (getSummaryInstance().isValidGynae() && getSummaryInstance().isPatPregnant()) {
                showView(mAQuery, R.id.tvObGynae, R.id.llGynaeSection, R.id.tvGynaeStatus, R.id.tvGynaeEdd);
                mAQuery.id(R.id.tvGynaeStatus).visible().text(TextUtils.getDifferentFontText("Status".toUpperCase() + COLON_SPACE, getSummaryInstance().response.data.obGynae.gestAge));
                mAQuery.id(R.id.tvGynaeEdd).visible().text(TextUtils.getDifferentFontText("EDD".toUpperCase() + COLON_SPACE, getSummaryInstance().response.data.obGynae.edd));
                mAQuery.id(R.id.btGynaeDashboard).clicked(v -> {
                    GynaeDashboardModel.getInstance().onClearData();
                    OBGynaeUtil.getInstance().getObDashboard(getAct(), getPatPid(), () -> pushScreen(OBGynaePagerFragment.newInstance(mSelectedPatient)));
                });
                mAQuery.id(R.id.btACOGReport).clicked(v -> pushScreen(ZalteRoPdfPreviewFragment.newInstance(OBGynaeUtil.DIR_ACOG_REPORT, NONE, NONE, "ACOG Report")));
            }
            // The toolbar is re-applied after each draw through mUiHandler.
            mUiHandler.post(this::updateActionBarTitles);
        }
    }

    /**
     * Clears the search, list and compose models so the inbox opens for this patient without
     * earlier state.
     */
    private void invokeInternalMessage() {
        DMessageSearchModel.getInstance().onClearData();
        DMessageListModel.getInstance().onClearData();
        ComposeDataModel.getInstance().onClearData();
        pushScreen(DMessageListFragment.newInstance(DMessageEnum.INBOX.getKey(), "direction_internal_messages", getPatPid()));
    }

    private boolean isPatValid() {
        return mSelectedPatient != null;
    }

    /**
     * Response for the Enroll RPM check: with insurances the enrollment wizard opens at once;
     * without any, the user must confirm before gotoRpmEnroll. An invalid response code does
     * nothing.
     */
    public void getInsurancesCallBack(Object caller, Object model) {
        InsuranceModel.getInstance().setList((InsuranceModel) model);
        mCallBack = null;

        if (ServiceUtil.isValidCode("" + InsuranceModel.getInstance().response.code)) {
            if (InsuranceModel.getInstance().isDataValid()) {
                DataUtil.clearEnrollWizardData();
                RPMUtil.directlyToSummary = false;
                pushScreen(EnrollmentWizardPagerFragment.newInstance(NavigationDirections.RPM_ENROLLMENT));
            } else {
                DialogUtil.showConformationDialog(getAct(), "Alert!", "This patient has no insurances linked. Do you still want to continue for RPM enrollment?", i -> {
                    if (i == DialogUtil.CONFIRM_YES) {
                        gotoRpmEnroll();
                    }
                });
            }
        }
    }

    private void gotoRpmEnroll() {
        DataUtil.clearEnrollWizardData();
        RPMUtil.directlyToSummary = false;
        pushScreen(EnrollmentWizardPagerFragment.newInstance(NavigationDirections.RPM_ENROLLMENT));
    }

    /**
     * Only toasts the server message; the checkbox already shows the tapped state.
     */
    public void getRpmAcknowledgementCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        mCallBack = null;
        showToast(ServiceUtil.getServiceMsg(GeneralModel.getInstance().response.message));
    }

    /**
     * Opens the RPM bill dialog with the RPM goal minutes when pre-processing succeeds and the
     * summary has an RPM bill header; proceeding with the bill reloads the summary.
     */
    public void getRPMBillPreProcessCallBack(Object caller, Object model) {
        RPMBillPreProcessModel.getInstance().setList((RPMBillPreProcessModel) model);
        mCallBack = null;
        if (ServiceUtil.isValidCode(RPMBillPreProcessModel.getInstance().response.code)) {
            if (getSummaryInstance().isValidRpmBillHeader()) {
                PatientSummaryModel.RPMSummaryBillHeader rpmBillHeader = getSummaryInstance().response.data.rpmBillHeader;
                if (rpmBillHeader != null) {
                    RPMBillDialogFragment billDialogFragment = RPMBillDialogFragment.getInstance(rpmBillHeader.goalMinutes);
                    billDialogFragment.show(getChildFragmentManager(), RPMBillDialogFragment.class.getName());
                    billDialogFragment.setOnProceedWithBill(() -> loadPatientSummary(true));
                }
            }
        } else {
            showToast("" + RPMBillPreProcessModel.getInstance().response.message);
        }
    }

    /**
     * For an enrolled patient: an empty care plan status tags the activate button
     * CREATE_CARE_PLAN, an incomplete one tags it COMPLETE_CARE_PLAN while keeping the Create Care
     * Plan label; both cases preload the "problems" stepper data. A complete plan leaves the
     * button untouched.
     */
    private void populateCarePlanView() {
        boolean isPatCarePlanEmpty = false;
        if (isPatValid() && TextUtils.getFormatText(mSelectedPatient.ccmCareplanStatus).isEmpty()) {
            mAQuery.id(R.id.btnActiveCCM).text(CREATE_CARE_PLAN).tag(CREATE_CARE_PLAN).visible();
            showView(mAQuery, R.id.btnActiveCCM);
            isPatCarePlanEmpty = true;

        } else if (isPatValid() && !isEqualStr(mSelectedPatient.ccmCareplanStatus, CCMUtils.CCMCarePlanStatus.COMPLETE)) {
            mAQuery.id(R.id.btnActiveCCM).text(CREATE_CARE_PLAN).tag(COMPLETE_CARE_PLAN).visible();
            showView(mAQuery, R.id.btnActiveCCM);
            isPatCarePlanEmpty = true;
        }
        if (isPatCarePlanEmpty) {
            CCMStepperDataModel.getInstance().performStepperService(getAct(), "problems", getPatPid(), false, false);
        }
    }

    /**
     * Updates the menu item and its remembered flag together; before the menu exists nothing is
     * recorded.
     */
    private void setClockMenuVisibility(boolean enable) {
        if (mClockMenuItem != null) {
            mClockMenuItem.setVisible(enable);
            mShowClockCheck = enable;
        }
    }

    /**
     * True only with a valid bill header whose showBillingButton is "1".
     */
    private boolean isShowBillGenerateBtn() {
        return getSummaryInstance().isValidBillHeader() && TextUtils.getValidText(getSummaryInstance().response.data.billHeader.showBillingButton).equalsIgnoreCase("1");
    }

    /**
     * Hides the activate button for an inactive patient, then shows the CCM button exactly when
     * the activate button is hidden.
     */
    private void handleCCMButton() {
        // Check the status first then process the case.
        if (isPatNotActive() && mAQuery.id(R.id.btnActiveCCM).getView().getVisibility() == View.VISIBLE) {
            goneView(mAQuery, R.id.btnActiveCCM);
        }

        // care plan
        if (mAQuery.id(R.id.btnActiveCCM).getView().getVisibility() == View.VISIBLE) {
            goneView(mAQuery, R.id.btnCCM);
        } else {
            showView(mAQuery, R.id.btnCCM);
        }
    }

    private String getWorkExt(String phone_biz_ext) {
        return TextUtils.isValidValues(phone_biz_ext) ? " Ext: " + phone_biz_ext : "";
    }

    /**
     * Picks the first valid number of cell, home and work and, with showLabel, appends
     * LABEL_SEPARATOR and the type label; an empty result stays empty with no separator.
     */
    private String getPatientPhoneNumber(Patient mPatient, boolean showLabel) {
        String phone = "";
        String label = "";
        if (isTextValid(mPatient.phoneCell)) {
            phone = mPatient.phoneCell;
            label = Constants.MOBILE;
        } else if (isTextValid(mPatient.phoneHome)) {
            phone = mPatient.phoneHome;
            label = Constants.HOME;
        } else if (isTextValid(mPatient.phoneBiz)) {
            phone = mPatient.phoneBiz;
            label = Constants.WORK;
        }
        return showLabel && !phone.isEmpty() ? phone + Constants.LABEL_SEPARATOR + label : phone;
    }

    /**
     * Handles the enroll patient, create care plan and complete care plan actions.
     */
    private void performActivateAction(String options) {
        // Tags are compared ignoring case; an unknown tag does nothing.
        if (options.equalsIgnoreCase(ACTIVATE)) {
            showEnrollmentOptionDialog();
        } else if (options.equalsIgnoreCase(CREATE_CARE_PLAN)) {
            createCarePlan();
        } else if (options.equalsIgnoreCase(COMPLETE_CARE_PLAN)) {
            invokeCarePlan();
        }
    }

    /**
     * New-exam tags need a Medicare enrollment date on the patient and then start a default AWV
     * exam; the in-progress tag resumes the wizard with the summary's AWV encounter id, or toasts
     * when there is none. Other tags are ignored.
     */
    private void awvActionOnClickPerform(String tag) {
        if (tag.equalsIgnoreCase("awv_welcome") || tag.equalsIgnoreCase("awv_initial") || tag.equalsIgnoreCase("awv_subsequent") || tag.equalsIgnoreCase("awv_unknown")) {
            if (isPatValid() && !isTextValid(mSelectedPatient.medicareEnrollmentDate)) {
                ToastUtil.getInstance().showToastMsg(getAct(), "This patient does not have Medicare enrollment date. Please check their insurance detail.");
                return;
            }
            CCMCareTeamDataModel.getInstance().onClearData();
            pushScreen(AWVStartExamFragment.newInstance(AWVUtil.DIRECT_AWV_DEFAULT, ""));
        } else if (tag.equalsIgnoreCase("awv_inprogress")) {
            if (getSummaryInstance().isValidInProgressAwvEncounterId()) {
                String awvNoteEncounterId = TextUtils.getValidText(getSummaryInstance().getAwvEncounterId());
                AWVUtil.getInstance().openAWVWizardClick(getAct(), awvNoteEncounterId, true);
            } else {
                ToastUtil.getInstance().showToastMsg(getAct(), "No encounter id found");
            }
        }
    }

    /**
     * A successful activation opens the eRx pager for the new encounter id.
     */
    public void activateEPrescriptionCallBack(Object caller, Object model) {
        ePrescriptionActivateModel.getInstance().setList((ePrescriptionActivateModel) model);
        mCallBack = null;
        if (ServiceUtil.isValidCode(ePrescriptionActivateModel.getInstance().response.code)) {
            startERXMenuOnly(ePrescriptionActivateModel.getInstance().response.data.encounterId);
        } else {
            showToast(ServiceUtil.getServiceMsg(ePrescriptionActivateModel.getInstance().response.message));
        }
    }

    /**
     * Resets the eRx pager's static started flag and listener list before opening it, so the new
     * pager starts with none registered.
     */
    private void startERXMenuOnly(String encounterId) {
        DocToMeApplication.prefs.setActionBarThirdItem(NavToolBar.ThirdTitle.TITLE_CCM);
        DocToMeApplication.prefs.setAWVFlow(false);
        ERXUtils.sErxPagerStarted = false;
        ERXUtils.sPagerPageChangeListenerList = null;
        pushScreen(ERXPagerFragment.newInstance(encounterId, ""));
    }

    /**
     * Builds a three-slice pie in the fixed order on time, late, skipped, coloured green, yellow
     * and red to match the custom legend, then lists the medicine names.
     */
    private void initializeMedicationChart() {
        mChart.setUsePercentValues(false);
        mChart.setDescription(new Description());
        mChart.setDragDecelerationFrictionCoef(0.95f);
        mChart.setDrawHoleEnabled(false);
        mChart.setTransparentCircleColor(Color.RED);
        mChart.setTransparentCircleAlpha(110);
        mChart.setHoleRadius(58f);
        mChart.setTransparentCircleRadius(61f);
        mChart.setDrawCenterText(true);
        mChart.setRotationAngle(0);
        mChart.setRotationEnabled(false);
        mChart.setHighlightPerTapEnabled(false);
        mChart.setDrawSliceText(true);
        String[] legendLabels = {"On Time", "Late", "Skipped"};
        int[] legendColor = {getResources().getColor(R.color.green_dark), getResources().getColor(R.color.yellow_dark), getResources().getColor(R.color.red_error)};
        Legend mChartLegend = mChart.getLegend();
        mChartLegend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        mChartLegend.setForm(Legend.LegendForm.CIRCLE);
        mChartLegend.setExtra(legendColor, legendLabels);
        mChartLegend.setXEntrySpace(4f);
        mChartLegend.setFormToTextSpace(3f);
        List<PieEntry> pieValues = new ArrayList<>();
        if (getSummaryInstance().isValidData()) {
            PatientSummaryModel.MedicationSummary model = PatientSummaryModel.getInstance().response.data.medication;
            if (model != null) {
                // Entries are added in the same order as legendColor, so each slice takes its
                // legend colour.
                pieValues.add(new PieEntry(model.on_time, 0));
                pieValues.add(new PieEntry(model.late, 1));
                pieValues.add(new PieEntry(model.skipped, 2));
            }
        }
        PieDataSet pieDataSet = new PieDataSet(pieValues, "");
        pieDataSet.setSliceSpace(2f);
        pieDataSet.setSelectionShift(5f);
        pieDataSet.setColors(legendColor);
        PieData pieData = new PieData();
        pieData.setDataSet(pieDataSet);
        pieData.setValueFormatter(new PercentFormatter());
        pieData.setValueTextSize(11f);
        pieData.setValueTextColor(Color.WHITE);
        mChart.setData(pieData);
        mChart.highlightValues(null);
        mChart.invalidate();
        showMedicineNames();
    }

    /**
     * Shows the first five names, one per line, and Load more when there are more; for example 7
     * medicines show 5 lines and the dialog lists all 7.
     */
    private void showMedicineNames() {
        TextView tvMedNames = mAQuery.id(R.id.tvMedNames).getTextView();
        if (getSummaryInstance().isValidData()) {
            PatientSummaryModel.MedicationSummary model = PatientSummaryModel.getInstance().response.data.medication;
            if (model != null && ListUtil.isValidList(model.medicines)) {
                final ArrayList<String> mMedicines = model.medicines;
                int totalColumnsToDisplay = 5;
                if (mMedicines.size() > totalColumnsToDisplay) {
                    tvLoadMore.setVisibility(View.VISIBLE);
                } else {
                    tvLoadMore.setVisibility(View.GONE);
                }
                String contents = "";
                for (int i = 0; i < mMedicines.size(); i++) {
                    if (i < totalColumnsToDisplay) {
                        contents += mMedicines.get(i) + "\n";
                    }
                }
                tvMedNames.setText(contents);
                tvLoadMore.setOnClickListener(v -> showMedicineNameDialog(mMedicines));
            } else {
                tvMedNames.setText("No medicines.");
            }
        }
    }

    /**
     * The dialog lists every medicine; item taps do nothing and OK closes it.
     */
    private void showMedicineNameDialog(ArrayList<String> mMedicines) {
        if (!isValidAct()) {
            return;
        }
        final ArrayAdapter<String> listViewArrAdapter = new ArrayAdapter<>(getAct(), android.R.layout.select_dialog_singlechoice);
        for (int i = 0; i < mMedicines.size(); i++) {
            listViewArrAdapter.add(mMedicines.get(i));
        }
        AlertDialog.Builder alertBuilderSingle = new AlertDialog.Builder(getAct());
        alertBuilderSingle.setTitle("Medicines");
        alertBuilderSingle.setAdapter(listViewArrAdapter, (dialog1, which) -> {

        });
        alertBuilderSingle.setPositiveButton("OK", (dialog12, which) -> dialog12.dismiss());

        AlertDialog alertDialog = alertBuilderSingle.create();
        DialogUtil.show(alertDialog, getAct());
    }

    /**
     * Resets the composite text first, since it is appended to on each draw. The date comes from
     * the part of startTime before the first space, split on "-": the month number becomes a month
     * name through Util.getRelativeMonth and is shown with the day, and the year goes on a second
     * line.
     */
    private void populateNextAppointment() {
        tvNextApptContents.reset();
        if (getSummaryInstance().isValidAppointment()) {
            llPatientAppointments.setVisibility(View.VISIBLE);
            tvNoAppointments.setVisibility(View.GONE);
            Appointment appointment = getSummaryInstance().response.data.appointment;
            if (TextUtils.isValidValues(appointment.reasonTitle)) {
                tvNextApptTitle.setText(appointment.reasonTitle);
            }
            AppointmentUtil.setTypeBg(mAppointTypeTv, appointment);
            if (appointment.startTimeAmPm != null && !appointment.startTimeAmPm.isEmpty()) {
                tvAppointmentTime.setText(appointment.startTimeAmPm);
            }
            if (appointment.startTime != null) {
                String mDate = appointment.startTime;
                String[] dateTimeParts = mDate.split(" ");
                if (dateTimeParts.length > 0) {
                    String dateParts = dateTimeParts[0];
                    String[] date = dateParts.split("-");
                    if (date.length > 1) {
                        dateParts = Util.getRelativeMonth(TextUtils.getIntegerValue(date[1])) + " " + date[2];
                        tvAppointmentDate.setText(dateParts + "\n" + date[0]);
                    }
                }
            }

            // Only the first provider is shown.
            if (ListUtil.isValidList(appointment.providers)) {
                tvNextApptContents.addNormalBlackText("With: ");
                tvNextApptContents.addNormalTextForPatient("" + TextUtils.getValidText(appointment.providers.get(0).name));
            }
            if (appointment.locationName != null && !appointment.locationName.isEmpty()) {
                tvNextApptContents.addNormalBlackText("\nWhere: ");
                tvNextApptContents.addNormalTextForPatient(appointment.locationName);
            } else {
                tvNextApptContents.addNormalBlackText("\nWhere: N/A");
            }

            if (appointment.status != null) {
                tvNextApptContents.addNormalBlackText("\nStatus: ");
                tvNextApptContents.addNormalTextForPatient(appointment.status);
            }
        } else {
            llPatientAppointments.setVisibility(View.GONE);
            tvNoAppointments.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one tracker tile a third of the screen wide: title, a circle with the tracker's
     * transparent icon, a ring animated from 0 to the tracked value out of 100 in type colours,
     * the latest value with unit or "No Data", and the last tracked time or "Not Tracked". Tapping
     * opens the tracker history; the tile is inserted at the given position.
     */
    private void addNewTrackerView(LinearLayout layoutContent, final PatientSummaryModel.TrackerSummary tracker, int position) {
        int width = getAct().getResources().getDisplayMetrics().widthPixels / 3;
        float dp = ViewScaler.getDpFromPercentageOfHeight(2.1f);
        LinearLayout layout = new LinearLayout(getAct());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(layoutParams);
        layout.setGravity(Gravity.CENTER);

        TextView tvTitle = new TextView(getAct());
        LinearLayout.LayoutParams tvTitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvTitle.setTextColor(ContextCompat.getColor(getAct(), R.color.summary_text_color));
        tvTitle.setTextSize(dp);
        tvTitle.setLines(2);
        tvTitle.setLayoutParams(tvTitleParams);
        tvTitle.setText(tracker.title);
        tvTitle.setGravity(Gravity.CENTER);
        layout.addView(tvTitle);

        // Main circle of progress
        FrameLayout circularLayout = new FrameLayout(getAct());
        FrameLayout.LayoutParams circularLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        circularLayout.setBackgroundResource(R.drawable.bg_circle);
        circularLayout.setForegroundGravity(Gravity.CENTER);
        circularLayout.setLayoutParams(circularLayoutParams);
        ImageView imgView = new ImageView(getAct());
        FrameLayout.LayoutParams imgLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imgLP.gravity = Gravity.CENTER;
        imgView.setLayoutParams(imgLP);
        circularLayout.addView(imgView);

        // Circle View
        AttributeSet attSet = Xml.asAttributeSet(getAct().getResources().getXml(R.xml.circle_view_attributes));
        CircleProgressView progressView = new CircleProgressView(getAct(), attSet);
        int layoutWidth = mViewScaler.getPixelsFromPercentageOfHeight(15);
        FrameLayout.LayoutParams sLP = new FrameLayout.LayoutParams(layoutWidth, layoutWidth);
        sLP.setMargins(15, 15, 15, 15);
        sLP.gravity = Gravity.CENTER;
        progressView.setLayoutParams(sLP);

        progressView.setMaxValue(100);
        progressView.setValue(0);
        progressView.stopSpinning();
        if (tracker != null) {
            progressView.setValueAnimated(0, tracker.tracked, 5);
        }
        progressView.setTextMode(TextMode.TEXT);
        String value = "";
        String unit = "";
        if (tracker != null && tracker.last_value != null) {
            if (tracker.title != null && getTrackerTransparentImageMap().get(tracker.key) != null) {
                imgView.setImageResource(getTrackerTransparentImageMap().get(tracker.key));
            }
            // Each pass keeps the current reading's value, so the last entry's value is shown,
            // except that blood pressure and cholesterol replace it with a combined value.
            for (int i = 0; i < tracker.last_value.size(); i++) {
                if (tracker.last_value != null && tracker.last_value.size() > 0) {
                    value = tracker.last_value.get(i).value;
                }
                if (tracker.key.equalsIgnoreCase(CCMUtils.GLUCOSE)) {
                    progressView.setBarColor(ContextCompat.getColor(getAct(), R.color.glucose_dark), ContextCompat.getColor(getAct(), R.color.glucose_light));
                } else if (tracker.key.equalsIgnoreCase(CCMUtils.SLEEP)) {
                    progressView.setBarColor(ContextCompat.getColor(getAct(), R.color.sleep_dark), ContextCompat.getColor(getAct(), R.color.sleep_light));
                } else if (tracker.key.equalsIgnoreCase(CCMUtils.BLOOD_PRESSURE)) {
                    progressView.setBarColor(ContextCompat.getColor(getAct(), R.color.blood_pressure_dark), ContextCompat.getColor(getAct(), R.color.blood_pressure_light));
                    value = getBloodPressureValue(tracker);
                } else if (tracker.key.equalsIgnoreCase(CCMUtils.BODY_TEMPERATURE)) {
                    progressView.setBarColor(ContextCompat.getColor(getAct(), R.color.temperature_dark), ContextCompat.getColor(getAct(), R.color.temperature_light));
                } else if (tracker.key.equalsIgnoreCase(CCMUtils.HEART_RATE)) {
                    progressView.setBarColor(ContextCompat.getColor(getAct(), R.color.heart_rate_dark), ContextCompat.getColor(getAct(), R.color.heart_rate_light));
                } else if (tracker.key.equalsIgnoreCase(CCMUtils.BLOOD_OXYGEN)) {
                    progressView.setBarColor(ContextCompat.getColor(getAct(), R.color.oxygen_dark), ContextCompat.getColor(getAct(), R.color.oxygen_light));
                } else if (tracker.key.equalsIgnoreCase(CCMUtils.CHOLESTEROL)) {
                    float totalCholesterol = prepareCholesterolValue(tracker);
                    value = "" + totalCholesterol;
                    progressView.setBarColor(ContextCompat.getColor(getAct(), R.color.cholesterol_dark), ContextCompat.getColor(getAct(), R.color.cholesterol_light));
                } else if (tracker.key.equalsIgnoreCase(CCMUtils.WATER)) {
                    progressView.setBarColor(ContextCompat.getColor(getAct(), R.color.water_dark), ContextCompat.getColor(getAct(), R.color.water_light));
                } else if (tracker.key.equalsIgnoreCase(CCMUtils.WEIGHT)) {
                    progressView.setBarColor(ContextCompat.getColor(getAct(), R.color.weight_dark), ContextCompat.getColor(getAct(), R.color.weight_light));
                }
            }
        }
        LinearLayout overlayLayout = new LinearLayout(getAct());
        FrameLayout.LayoutParams mLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        overlayLayout.setLayoutParams(mLP);

        LinearLayout.LayoutParams oLP = new LinearLayout.LayoutParams(width / 2, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        TextView valueView = new TextView(getAct());
        valueView.setLayoutParams(oLP);
        valueView.setTextColor(ContextCompat.getColor(getAct(), R.color.summary_text_color));
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ViewScaler.getDpFromPercentageOfHeight(2));
        valueView.setGravity(Gravity.CENTER);
        if (value.isEmpty()) {
            valueView.setText("No Data");
        } else {
            // The unit is appended only when present.
            unit = tracker.unit != null && !tracker.unit.isEmpty() ? tracker.unit : unit;
            valueView.setText(value + " " + unit);
        }

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushScreen(TrackersHistoryFragment.getInstance("patientSummary", TrackerUtils.convertTrackerForHistory(tracker)));
            }
        });
        overlayLayout.addView(valueView);

        progressView.setTextSize(mViewScaler.getPixelsFromPercentageOfHeight(1.8f));
        progressView.setTextColor(Color.BLACK);
        int barWidth = mViewScaler.getPixelsFromPercentageOfHeight(1.7f);
        progressView.setBarWidth(barWidth);
        progressView.setRimColor(ContextCompat.getColor(getAct(), R.color.rim_color));
        progressView.setRimWidth(barWidth);
        progressView.setSeekModeEnabled(false);
        progressView.setUnitVisible(false);
        progressView.setEnabled(false);
        circularLayout.addView(progressView);
        circularLayout.addView(overlayLayout);
        layout.addView(circularLayout);

        TextView tvBelow = new TextView(getAct());
        tvBelow.setTextColor(ContextCompat.getColor(getAct(), R.color.summary_text_color));
        tvBelow.setTextSize(dp);
        tvBelow.setLayoutParams(tvTitleParams);
        if (tracker.last_value_time != null && !tracker.last_value_time.isEmpty()) {
            tvBelow.setText(Util.getCustomMilliSeconds(tracker.last_value_time, "yyyy-MM-dd HH:mm:ss"));
        } else {
            tvBelow.setText("Not Tracked");
        }
        tvBelow.setGravity(Gravity.CENTER);
        layout.addView(tvBelow);

        layoutContent.addView(layout, position, layoutParams);
    }

    /**
     * Joins the readings titled Systolic and Diastolic as systolic/diastolic, for example 120 and
     * 80 give "120/80"; if either is missing the result is empty and the tile shows No Data.
     */
    private String getBloodPressureValue(final PatientSummaryModel.TrackerSummary tracker) {
        String systolic = "";
        String diastolic = "";
        if (ListUtil.isValidList(tracker.last_value)) {
            for (PatientSummaryModel.LastValue lastValue : tracker.last_value) {
                if (lastValue.title.equalsIgnoreCase(SYSTOLIC)) {
                    systolic = "" + lastValue.value;
                } else if (lastValue.title.equalsIgnoreCase(DIASTOLIC)) {
                    diastolic = "" + lastValue.value;
                }
            }
        }
        return (!(systolic.isEmpty()) & !(diastolic.isEmpty())) ? systolic + "/" + diastolic : "";
    }

    /**
     * Total cholesterol as LDL + HDL + triglycerides / 5; for example LDL 100, HDL 50 and
     * triglycerides 150 give 100 + 50 + 30 = 180.0. If any of the three is zero or missing it
     * returns 0, which the tile prints as "0.0".
     */
    private float prepareCholesterolValue(final PatientSummaryModel.TrackerSummary tracker) {
        int triglycerides = 0;
        int ldl = 0;
        int hdl = 0;
        if (tracker.last_value != null && tracker.last_value.size() > 0) {
            for (int i = 0; i < tracker.last_value.size(); i++) {
                if (tracker.last_value.get(i).title.equalsIgnoreCase("Triglycerides")) {
                    triglycerides = TextUtils.getIntegerValue(tracker.last_value.get(i).value);
                } else if (tracker.last_value.get(i).title.equalsIgnoreCase("LDL")) {
                    ldl = TextUtils.getIntegerValue(tracker.last_value.get(i).value);
                } else if (tracker.last_value.get(i).title.equalsIgnoreCase("HDL")) {
                    hdl = TextUtils.getIntegerValue(tracker.last_value.get(i).value);
                }
            }
        }
        return ((triglycerides != 0) & (ldl != 0)) & (hdl != 0) ? (float) (ldl + hdl + (triglycerides / 5.0)) : 0;
    }

    /**
     * A new map on each call, from tracker key to transparent icon.
     */
    private HashMap<String, Integer> getTrackerTransparentImageMap() {
        HashMap<String, Integer> trackerImage = new HashMap<>();
        trackerImage.put(CCMUtils.GLUCOSE, R.drawable.transparent_glucose);
        trackerImage.put(CCMUtils.SLEEP, R.drawable.transparent_sleep);
        trackerImage.put(CCMUtils.BLOOD_PRESSURE, R.drawable.transparent_blood_pressure);
        trackerImage.put(CCMUtils.BODY_TEMPERATURE, R.drawable.transparent_body_temperature);
        trackerImage.put(CCMUtils.HEART_RATE, R.drawable.transparent_heart_rate);
        trackerImage.put(CCMUtils.BLOOD_OXYGEN, R.drawable.transparent_blood_oxygen);
        trackerImage.put(CCMUtils.CHOLESTEROL, R.drawable.transparent_cholesterol);
        trackerImage.put(CCMUtils.WATER, R.drawable.transparent_water);
        trackerImage.put(CCMUtils.WEIGHT, R.drawable.transparent_weight);
        return trackerImage;
    }

    @Override
    public void setMenuVisibility(final boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    /**
     * Confirms CCM enrollment and then opens the enrollment wizard with cleared data.
     */
    private void showCCMActivationConfirmationAlert() {
        String msgTitle = "Enroll Patient";
        String msg = "Are you sure you want to Enroll Patient for CCM?";

        DialogUtil.showConformationDialog(getAct(), msgTitle, msg,
                i -> {
                    if (i == DialogUtil.CONFIRM_YES) {
                        DataUtil.clearEnrollWizardData();
                        pushScreen(EnrollmentWizardPagerFragment.newInstance(NavigationDirections.CCM_ENROLLMENT));
                    }
                }
        );
    }

    /**
     * Offers CCM and non-CCM: CCM opens the enrollment wizard with cleared data and without going
     * straight to the summary, while non-CCM activates directly through activateCCMAPI.
     */
    private void showEnrollmentOptionDialog() {
        if (isNotValidAct()) {
            return;
        }
        ArrayList<String> items = new ArrayList<>();
        items.add(CCMUtils.CCM);
        items.add(CCMUtils.NON_CCM);
        if (!items.isEmpty()) {
            DialogUtil.showOptionDialog(getAct(), NONE, ListUtil.getArrayFromList(items), index -> {
                if (items.get(index).equalsIgnoreCase(CCMUtils.CCM)) {
                    DataUtil.clearEnrollWizardData();
                    RPMUtil.directlyToSummary = false;
                    pushScreen(EnrollmentWizardPagerFragment.newInstance(NavigationDirections.CCM_ENROLLMENT));
                } else if (items.get(index).equalsIgnoreCase(CCMUtils.NON_CCM)) {
                    activateCCMAPI();
                }
            });
        }
    }

    /**
     * Sends the token, the patient id and non_ccm "1"; the parameters are built before the
     * activity check and dropped if it fails.
     */
    private void activateCCMAPI() {
        HashMap<String, String> param = new HashMap<>();
        param.put("token", AppData.getUserToken());
        param.put("pid", getPatPid());
        param.put("non_ccm", "1");
        if (isNotValidAct()) {
            return;
        }
        mCallBack = new CallBack(this, "activateCCMCallback");
        new CCMService(getAct()).activateCCM(param, mCallBack, true);
    }

    /**
     * The server message is toasted first in every case; on success the local patient is marked
     * active, the new encounter and case ids are stored, and the care plan wizard opens from a
     * cleared state.
     */
    public void activateCCMCallback(Object caller, Object model) {
        ActivateCCMModel.getInstance().setList((ActivateCCMModel) model);
        showToast(ServiceUtil.getServiceMsg(ActivateCCMModel.getInstance().response.message));
        mCallBack = null;
        if (ServiceUtil.isValidCode(ActivateCCMModel.getInstance().response.code)) {
            if (isValidPat()) {
                mSelectedPatient.ccmStatus = CCMUtils.CCMStatus.ACTIVE;
            }
            PatientUtil.updateEncounterCaseId(ActivateCCMModel.getInstance().response.data.encounterId, ActivateCCMModel.getInstance().response.data.caseId);
            PlanWizardDataModel.getInstance().onClear();
            pushScreen(CCMWizardPagerFragment.newInstance(mSelectedPatient));
        }
    }

    /**
     * Drops the view references; nulling mAQuery and patientService also makes late callbacks skip
     * drawing and loadPatientSummary do nothing. Pending requests tagged with this class's simple
     * name are then cancelled.
     */
    @Override
    public void onDestroyView() {
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mAQuery = null;
            mParentLayout = null;
            llCCMPanel = null;
            patientService = null;
            llTrackersParent = null;
            llTrackerRow2 = null;
            llTrackerRow3 = null;
            llMedication = null;
            llAttendingCareTeam = null;
            llPatientAppointments = null;
            tvNextApptContents = null;
            mFlCCMReview = null;
            mFlContactPatient = null;
            btnReviewRemarks = null;
            btnContactRemarks = null;
            mGoalProgress = null;
            mDaysProgress = null;
            mRPMGoalProgress = null;
            tvAppointmentTime = null;
            tvNextApptTitle = null;
            mAppointTypeTv = null;
            tvAppointmentDate = null;
            tvNoAppointments = null;
            tvMRN = null;
            tvPatientDOB = null;
            mGoalMinutesTv = null;
            mRPMGoalMinutesTv = null;
            mGoalTitleTV = null;
            tvAddress = null;
            patAdmissionTypeTv = null;
            patTypeTv = null;
            patPanTv = null;
            tvPhone = null;
            mDaysLeftTv = null;
            mRPMGoalTitleTV = null;
            mLocationTv = null;
            mDaysCCMTypeTv = null;
            mGoalPercentTv = null;
            mDaysLeftPercentTv = null;
            mPhysicianTv = null;
            mStaffTv = null;
            mRPMPhysicianTv = null;
            mRPMStaffTv = null;
            mRPMGoalPercentTv = null;
            mPatientCallImgV = null;
            imgMessage = null;
            imgNotification = null;
            btnAddContact = null;
            btnAddReview = null;
            tvLoadMore = null;
            tvNoMedication = null;
            tvNoTrackers = null;
            tvTrackerTrends = null;
        } catch (Exception ignored) {
        }
        DocToMeApplication.getInstance().cancelPendingRequests(getClass().getSimpleName());
        super.onDestroyView();
    }

    /**
     * Sets the AWV button's label and tag together, then shows it with the AWV header.
     */
    private void setAwvButtonTagText(String title, String enc) {
        mAQuery.id(R.id.btnAwvAction).text(title).tag(enc).visible();
        showView(mAQuery, R.id.AwvTv, R.id.btnAwvAction);
    }

    /**
     * Draws the Miscellaneous card for linked hospice and home health organisations. The header
     * shows an add icon unless both are linked, and its tap offers only the unlinked types: one
     * option opens linking directly, two open a chooser. Linked organisations are listed and open
     * their detail; the ACO label follows the AppData patient's isAcoPat flag.
     */
    private void handleHospiceFlow() {

        boolean hospiceOrg = getSummaryInstance().isValidHospiceOrg();
        boolean homeOrg = getSummaryInstance().isValidHomeOrg();

        goneView(mAQuery, R.id.img_view_hospice, R.id.img_view_home_org);
        setDrawable(mAQuery, R.id.img_view_hospice, R.drawable.ic_s_hospice);
        setDrawable(mAQuery, R.id.img_view_home_org, R.drawable.ic_home_health);

        getTV(mAQuery, R.id.header_hospice).setCompoundDrawablesWithIntrinsicBounds(0, 0, (hospiceOrg && homeOrg) ? 0 : R.drawable.add_recipient, 0);
        if (hospiceOrg) {
            showView(mAQuery, R.id.img_view_hospice);
            mAQuery.id(R.id.img_view_hospice).visible().clicked(v -> invokeViewOrg(HospiceUtil.LINK_HOSPICE, getSummaryInstance().response.data.hospiceOrg));
        }
        if (homeOrg) {
            showView(mAQuery, R.id.img_view_home_org);

            mAQuery.id(R.id.img_view_home_org).visible().clicked(v -> invokeViewOrg(HospiceUtil.LINK_HOME, getSummaryInstance().response.data.homeOrg));
        }
        mAQuery.id(R.id.header_hospice).clicked(v -> {
            ArrayList<String> hospiceOptions = new ArrayList<>();
            if (!hospiceOrg) {
                hospiceOptions.add(HospiceUtil.LINK_HOSPICE);
            }
            if (!homeOrg) {
                hospiceOptions.add(HospiceUtil.LINK_HOME);
            }
            if (ListUtil.isValidList(hospiceOptions)) {
                if (ListUtil.isSizeOne(hospiceOptions)) {
                    shownOrgByType(hospiceOptions.get(0));
                } else {
                    DialogUtil.showOptionsDialog(getAct(), "Linked Options", hospiceOptions, index -> {
                        if (index >= 0) {
                            shownOrgByType(hospiceOptions.get(index));
                        }
                    });
                }
            }
        });

        ArrayList<Organization> list = new ArrayList<>();
        if (hospiceOrg) {
            list.add(getSummaryInstance().response.data.hospiceOrg);
        }
        if (homeOrg) {
            list.add(getSummaryInstance().response.data.homeOrg);
        }
        RecyclerView rvEnc = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.hospice_recycler);
        if (ListUtil.isValidList(list)) {
            showViews(rvEnc);
            rvEnc.setAdapter(new RecyclerViewAdapter<Organization>(list) {
                @Override
                public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                    View view = ListItemUtil.getInflatedLayout(getAct(), R.layout.organization_list_item, parent);
                    return new OrgViewHolder(view);
                }

                @Override
                public void onBindData(RecyclerView.ViewHolder holder, final Organization model) {
                    OrgViewHolder mHolder = (OrgViewHolder) holder;
                    setAppearanceT(mHolder.tvName);
                    HospiceUtil.populateOrgListItem(getAct(), model, mHolder, false);

                    // Type "Hospice" in any case opens as a hospice link, anything else as home
                    // health.
                    mHolder.itemView.setOnClickListener(v ->
                            invokeViewOrg(model.type.equalsIgnoreCase("Hospice") ? HospiceUtil.LINK_HOSPICE : HospiceUtil.LINK_HOME, model)
                    );
                }
            });
            RecyclerViewUtil.setRecyclerSetting(getAct(), rvEnc);
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.hospice_recycler, "");
        } else {
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.hospice_recycler, "No Organization linked");
            goneViews(rvEnc);
        }

        TextView mTextView = getTV(mAQuery, R.id.pat_aco_textview);
        if (AppData.getInstance().isValidPat() && TextUtils.getBoolFromStr(AppData.getInstance().getSelectedPatient().isAcoPat)) {
            ListItemUtil.showViews(mTextView);
        } else {
            ListItemUtil.goneViews(mTextView);
        }
    }

    /**
     * Passes a clone, so the detail screen works on its own copy rather than the summary model's
     * object.
     */
    private void invokeViewOrg(String type, Organization organization) {
        if (isValidAct()) {
            pushScreen(ViewOrgFragment.newInstance(type, organization.clone()));
        }
    }

    /**
     * Given to the link screen: a completed link call reloads the summary without a dialog, and
     * cancel does nothing.
     */
    private final HospiceDialogListener mHospiceDialogListener = new HospiceDialogListener() {

        @Override
        public void onCancel() {

        }

        @Override
        public void onApiCallback() {
            loadPatientSummary(false);
        }
    };

    /**
     * Loads organisations of the chosen type before opening the link screen with a cleared link
     * model.
     */
    private void shownOrgByType(String type) {
        HospiceUtil.getInstance().loadOrgList(getAct(), HospiceUtil.getOrgType(type), () -> {
            OrgLinkModel.getInstance().onClear();
            pushScreen(LinkOrgFragment.newInstance(type, mHospiceDialogListener));
        });
    }

    /**
     * Bill pre-processing for the last CCM encounter; getBillPreProcessCallBack opens the bill
     * dialog.
     */
    private void loadBillPreProcessData(boolean isShowProgress) {
        if (isValidAct() && isPatValid()) {
            mCallBack = new CallBack(this, "getBillPreProcessCallBack");
            new CCMService(getAct()).loadBillPreProcess(mSelectedPatient.getLastCcmEncounterId(), getPatPid(), mCallBack, isShowProgress);
        }
    }

    /**
     * On success shows the CCM bill dialog with the bill header's goal minutes, and proceeding
     * reloads the summary with a dialog; failure toasts the raw message.
     */
    public void getBillPreProcessCallBack(Object caller, Object model) {
        CCMBillPreProcessModel.getInstance().setList((CCMBillPreProcessModel) model);
        mCallBack = null;
        if (ServiceUtil.isValidCode(CCMBillPreProcessModel.getInstance().response.code)) {
            if (getSummaryInstance().isValidData()) {
                PatientSummaryModel.SummaryBillHeader billHeader = getSummaryInstance().response.data.billHeader;
                if (billHeader != null) {
                    CCMBillDialogFragment billDialogFragment = CCMBillDialogFragment.getInstance(billHeader.goalMinutes);
                    billDialogFragment.show(getChildFragmentManager(), CCMBillDialogFragment.class.getName());
                    billDialogFragment.setOnProceedWithBill(() -> loadPatientSummary(true));
                }
            }
        } else {
            showToast("" + CCMBillPreProcessModel.getInstance().response.message);
        }
    }

    /**
     * Draws the latest encounter card. Deleted encounters show a red Deleted status with View only
     * and no follow-up; Draft shows Preview and opens the editable note; anything else shows View.
     * Both paths require isValidPreview. New encounter loads encounter settings before opening the
     * add flow.
     */
    private void populateLatestEncData() {
        if (mAQuery == null) {
            return;
        }

        if (getSummaryInstance().isValidLatestEnc()) {
            EncounterData encounterData = getSummaryInstance().response.data.patient.latestEncounter;

            TextView tvDate = mAQuery.id(R.id.tv_date).getTextView();
            TextView tvReason = mAQuery.id(R.id.tv_reason).getTextView();
            TextView tvProvider = mAQuery.id(R.id.tv_provider).getTextView();
            TextView tvType = mAQuery.id(R.id.tv_type).getTextView();
            TextView tvLocation = mAQuery.id(R.id.tv_location).getTextView();
            TextView tvStatus = mAQuery.id(R.id.tv_status).getTextView();
            TextView tvStatusTitle = mAQuery.id(R.id.tv_status_title).getTextView();

            tvDate.setText(TextUtils.getDifferentFontText("Date" + Constants.COLON,
                    DateTimeUtil.getDisplayDateServerSS(encounterData.date)));
            tvReason.setText(TextUtils.getDifferentFontText("Reason" + Constants.COLON,
                    encounterData.reason));
            tvProvider.setText(TextUtils.getDifferentFontText("Provider" + Constants.COLON,
                    encounterData.providerName));
            tvType.setText(TextUtils.getDifferentFontText("Type" + Constants.COLON,
                    encounterData.encounterTypeTitle));
            tvStatusTitle.setText(TextUtils.fromHtml(TextUtils.getLeftColorText("Status" +
                    Constants.COLON)));
            tvStatus.setText(encounterData.status);
            if (encounterData.location != null) {
                tvLocation.setText(TextUtils.getDifferentFontText("Location" +
                        Constants.COLON, encounterData.location.name));
            }

            // Deleted and non-draft encounters are view-only; only a draft opens the note editor.
            boolean isViewOnly;
            if (TextUtils.getBoolFromStr(encounterData.deleted)) {
                mAQuery.id(R.id.btn_view_edit).text("View");
                goneView(mAQuery, R.id.btn_follow_up_enc);
                setStatusAppearance(tvStatus, R.drawable.bill_delete_bg, com.zaltero.sdk.R.color.red);
                tvStatus.setText("Deleted");
                isViewOnly = true;
            } else {
                tvStatus.setText(encounterData.status);
                if (TextUtils.isTextValid(encounterData.status) && isEqualStr(encounterData.status, "Draft")) {
                    mAQuery.id(R.id.btn_view_edit).text("Preview");
                    setStatusAppearance(tvStatus, R.drawable.bill_draft_bg, R.color.orange);
                    isViewOnly = false;
                } else {
                    mAQuery.id(R.id.btn_view_edit).text("View");
                    setStatusAppearance(tvStatus, R.drawable.bill_signed_bg, R.color.cyan_dark);
                    isViewOnly = true;
                }
            }

            mAQuery.id(R.id.btn_view_edit).clicked(v -> {
                ProviderInfoModel mProviderInfoModel = EncounterUtil.getProviderInfo(encounterData, null);
                if (isViewOnly) {
                    if (encounterData.isValidPreview()) {
                        EncounterUtil.getInstance().performPreview(getAct(), NONE, encounterData, mProviderInfoModel, null, true);
                    }
                } else {
                    if (encounterData.isValidPreview()) {
                        openProviderNoteSectionFrag(encounterData, mProviderInfoModel);
                    }
                }
            });

            mAQuery.id(R.id.btn_follow_up_enc).clicked(v -> followUpEncounter(encounterData));
            showView(mAQuery, R.id.lastEncLayout);
        } else {
            goneView(mAQuery, R.id.btn_view_edit, R.id.btn_follow_up_enc);
        }

        mAQuery.id(R.id.btn_new_enc).clicked(v -> {
            CaseEncDataModel.getInstance().onClearData();
            EncounterUtil.getInstance().loadEncounterSettings(getAct(), getPatPid(), NONE, true, () -> EncounterUtil.invokeAddEnc(getAct(), NONE, null), "");
        });
    }

    /**
     * Follow-up asks the server for a new encounter from this one; followUpEncCallback opens its
     * note.
     */
    private void followUpEncounter(EncounterData encounterData) {
        if (isValidAct()) {
            // call api for follow up encounter
            invokeEncounter(encounterData);
        }
    }

    private void invokeEncounter(EncounterData encounterData) {
        mCallBack = new CallBack(this, "followUpEncCallback");
        new EncounterServices(getAct()).followUpEncounter(encounterData.id, mCallBack, true);
    }

    public void followUpEncCallback(Object caller, Object model) {
        FollowUpEncModel.getInstance().setList((FollowUpEncModel) model);
        mCallBack = null;
        if (ServiceUtil.isValidCode(FollowUpEncModel.getInstance().response.code) && FollowUpEncModel.getInstance().isValidEnc()) {
            EncounterData encounterData = FollowUpEncModel.getInstance().response.data.encounterData;
            openProviderNoteSectionFrag(encounterData, EncounterUtil.getProviderInfo(encounterData, null));
        }
    }

    /**
     * Sets background and text colour together, and only while an activity is attached, since the
     * colour lookup needs it.
     */
    private void setStatusAppearance(final TextView tvStatus, final int drawable, int color) {
        if (isValidAct()) {
            tvStatus.setBackgroundResource(drawable);
            tvStatus.setTextColor(ColorUtil.getColor(getAct(), color));
        }
    }

    /**
     * Clears note section and parsed data and the billing provider, and stores this encounter's
     * ids before opening the note, so the editor loads this encounter rather than an earlier one.
     */
    private void openProviderNoteSectionFrag(EncounterData encounterData, ProviderInfoModel mProviderInfoModel) {
        NoteSectionListModel.getInstance().onClearData();
        ParseDataListModel.getInstance().onClearData();
        EncounterBillUtil.getInstance().setProviderInfo(null);
        PatientUtil.updateEncounterCaseId(encounterData.encounter, encounterData.caseId);
        EncounterUtil.invokeNote(getAct(), NONE, mProviderInfoModel);
    }

    private void loadCallingPatient() {

    }

    private void setCallBtn() {

    }

    /**
     * Holder for a care team row: profile image, name, role and attending marker.
     */
    private static class CareTeamViewHolder extends RecyclerView.ViewHolder {
        ImageView imgDoctor;
        TextView tvName;
        TextView tvRole;
        ImageView imgAttending;

        CareTeamViewHolder(View view) {
            super(view);
            imgDoctor = view.findViewById(R.id.imgViewContact);
            tvName = view.findViewById(R.id.tvName);
            tvRole = view.findViewById(R.id.tvRole);
            imgAttending = view.findViewById(R.id.imgAttending);
        }
    }
}
