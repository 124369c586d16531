/*
 * Shows a patient's remote monitoring summary and lets staff revoke monitoring from the same
 * screen. One service request fills visit history, consent, the reading and time-goal progress
 * bars, billed activities, problems and trackers. onViewCreated builds the views and calls
 * getRPMSummary. The reply arrives in rpmSummaryCallback, which stores it in the RPMSummaryModel
 * singleton that populateViews and the tracker filter then read. Pull-to-refresh and the bill
 * dialog's proceed action repeat the same request. Revoking goes either straight to a confirmation
 * or first through a bill pre-process request, whose callback decides whether to offer billing
 * before revocation.
 */
package fragments.RemoteMonitoring.rpmSummary;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.EnrollmentWizard.EnrollmentUtil;
import fragments.CCM.PlanWizard.fragments.RPMBillDialogFragment;
import fragments.CCM.problems.models.ProblemData;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.Appointment;
import fragments.Demographic.Consent.ConsentPagerFragment;
import fragments.Patients.PatientPagerFragment;
import fragments.RemoteMonitoring.rpmSortProblems.RPMSummaryProblems;
import fragments.RemoteMonitoring.rpmSummary.models.RPMSummaryModel;
import fragments.RemoteMonitoring.services.RemoteMonitoringService;
import fragments.RemoteMonitoring.util.RPMUtil;

import interfaces.CustomButtonsDialogCallBack;

import java.util.ArrayList;

import models.GeneralModel;
import models.PatientSummaryModel;
import models.RPMBillPreProcessModel;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Screen for one selected patient. Its callback methods are public and are referred to by string
 * in each CallBack, so renaming one means changing that string too.
 */
public class RPMSummaryFragment extends BaseFragment {

    /**
     * Kept so onDestroyView can clear it and rpmSummaryCallback can stop the refresh spinner.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Created once in onCreate and reused by every summary reload.
     */
    private RemoteMonitoringService mRpmService;

    private RecyclerView mActivityRv;
    private RecyclerView mProbsRv;
    private RecyclerView mTrackersRv;

    /**
     * This field and the other progress-bar views below are assigned only in initPBViews.
     * initPBViews runs only when the billing header is valid, so these fields stay null until such
     * a response arrives.
     */
    private ProgressBar mDaysProgress;
    private TextView mDaysLeftPercentTv;
    private TextView mDaysLeftTv;
    private ProgressBar mGoalProgress;
    private TextView mGoalsLeftPercentTv;
    private TextView mGoalsLeftTv;
    private TextView mGoalsRightTv;

    private TextView mRPMPhysicianTv;
    private TextView mRPMStaffTv;

    /**
     * Set by the tracker filter dialog: false for Recent, true for Upcoming and Missing.
     * TrackersListAdapter reads it to decide whether each row shows its reading values.
     */
    private boolean mHideValues = false;
    /**
     * Chooses the branch in getBillPreProcessCallBack. When true, the reply opens the bill dialog;
     * when false, it runs the revoke flow. The Revoke RPM button resets it to false before
     * requesting the pre-process.
     */
    private boolean mGenerateBillButtonClick = false;


    /**
     * Factory that stores the dir string in the argument bundle, where onCreate reads it back
     * through getArgDirStr.
     */
    public static RPMSummaryFragment newInstance(String dir) {
        RPMSummaryFragment fragment = new RPMSummaryFragment();
        Bundle bundle = new Bundle();
        Util.putDirKey(bundle, dir);
        fragment.setArguments(bundle);
        return fragment;
    }

    /*==============================================================================================
    -------------------------------------- OVERRIDE METHODS----------------------------------------
    ==============================================================================================*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Grabs the selected patient here so populateViews can later compare its rpmStatus against
        // the enrolled state.
        super.onCreate(savedInstanceState);
        mRpmService = new RemoteMonitoringService(getAct());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        getArgDirStr();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedIns) {
        return inflater.inflate(R.layout.fragment_rpm_summary, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedIns) {
        // The order is needed: AQuery must be bound to the inflated view before initViews looks up
        // ids, and views must be set up before the summary request can fill them.
        super.onViewCreated(view, savedIns);
        mAQuery = new AQuery(getAct(), view);
        initViews();
        getRPMSummary();
    }

    @Override
    public void onDestroyView() {
        // clearSwipe returns the value stored back into the field, so later refresh-finish calls
        // see whatever it hands back rather than the old layout.
        mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        super.onDestroyView();
    }

    /**
     * Wires headers, lists, the tracker filter, the revoke button and the problem-sort link. The
     * summary container is hidden here and only shown by populateViews once valid data arrives.
     */
    private void initViews() {
        goneView(mAQuery, R.id.llSummaryParent);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.SummarySwipeView);
        // A pull gesture reruns the whole summary request; rpmSummaryCallback then ends the
        // refresh animation.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, this::getRPMSummary);

        setTVText(R.id.tvVisitHistoryHeader, "Face to Face Visit", mAQuery);
        setTVText(R.id.tvConsentHeader, "Consent", mAQuery);
        setTVText(R.id.tvRecNTransHeader, "Recording & Transmission", mAQuery);
        setTVText(R.id.tvTrackersHeader, "Tracker", mAQuery);
        setTVText(R.id.tvActivitiesHeader, "Activities", mAQuery);

        mActivityRv = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, R.id.rvActivities, FloatBtnEnum.HIDE_BTN);
        mProbsRv = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, R.id.rvProblems, FloatBtnEnum.HIDE_BTN);
        mTrackersRv = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, R.id.rvTrackers, FloatBtnEnum.HIDE_BTN);

        // Same small bottom padding on all three lists.
        mActivityRv.setPadding(0, 0, 0, 2);
        mTrackersRv.setPadding(0, 0, 0, 2);
        mProbsRv.setPadding(0, 0, 0, 2);

        ((AQuery) mAQuery.id(R.id.tvFilterTitle)).text("Recent" + SPACE + "Tracker");
        RecyclerViewUtil.setRecyclerSetting(getAct(), mTrackersRv);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mProbsRv);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mActivityRv);

        ((AQuery) mAQuery.id(R.id.ivIcon)).clicked(v -> {
            ArrayList<String> mList = new ArrayList<>();
            mList.add("Recent");
            mList.add("Upcoming");
            mList.add("Missing");
            DialogUtil.showOptionDialog(getAct(), "Select Action", ListUtil.getArrayFromList(mList), position -> {
                String filterStr = "Recent";
                if (TextUtils.isTextEquals(mList.get(position), "Recent")) {
                    mHideValues = false;
                } else if (TextUtils.isTextEquals(mList.get(position), "Upcoming")) {
                    mHideValues = true;
                    filterStr = "Upcoming";
                } else {
                    mHideValues = true;
                    filterStr = "Missing";
                }
                // Updates the title before rebuilding the list so the heading matches the trackers
                // shown.
                setTVText(R.id.tvFilterTitle, filterStr + SPACE + "Tracker", mAQuery);
                setTrackerAdapter(filterStr);
            });
        });

        // The footer's cancel button is hidden and its save button is reused as the revoke action.
        goneView(mAQuery, R.id.btnCancel);
        ((AQuery) mAQuery.id(R.id.btnSave).text("Revoke RPM")).clicked(v -> {
            mGenerateBillButtonClick = false;
            // Clears the shared generate-bill flag in RPMUtil so later billing steps know this
            // flow started from revoke.
            RPMUtil.FROM_GEN_BILL_BT = false;
            // If daysSinceRPMActive is true, the bill pre-process is fetched first so the patient
            // may be billed before revoking. Otherwise the plain confirmation dialog appears at
            // once.
            if (PatientSummaryModel.getInstance().daysSinceRPMActive()) {
                new CCMService(getAct()).loadRPMBillPreProcess(getPatRpmEncounterId(), getPatPid(), "1", new CallBack(this, "getBillPreProcessCallBack"), true);
            } else {
                revokeRPM();
            }
        });

        ((AQuery) mAQuery.id(R.id.tvSortProbs)).clicked(v -> BaseActivity.replaceFragmentByTag(getAct(), RPMSummaryProblems.newInstance()));
    }

    /**
     * Asks for confirmation and sends the revoke request only when the dialog reports acceptance.
     * A decline does nothing.
     */
    private void revokeRPM() {
        DialogUtil.showConformationDialog(getAct(), "Alert!", "Are you sure you want to revoke RPM?", position -> {
            if (DialogUtil.isAccept(position)) {
                new CCMService(getAct()).revokeRpm(getPatPid(), new CallBack(this, "revokeRPMCallback"), true);
            }
        });
    }

    /**
     * Handles the bill pre-process reply, stored in its singleton first. If the code or data isn't
     * valid, nothing further happens: no dialog and no revoke. Otherwise mGenerateBillButtonClick
     * picks between the bill dialog and the revoke path.
     */
    public void getBillPreProcessCallBack(Object resp, Object object) {
        RPMBillPreProcessModel.getInstance().setList((RPMBillPreProcessModel) object);
        if (ServiceUtil.isValidCode(RPMBillPreProcessModel.getInstance().response.code)) {
            if (RPMBillPreProcessModel.getInstance().isDataValid()) {
                if (mGenerateBillButtonClick) {
                    // The bill dialog opens only when the summary already holds a staff breakdown
                    // with goal-achievement minutes; those minutes are handed to the dialog.
                    if (RPMSummaryModel.getInstance().isValidStaffBreakdown() && TextUtils.isTextValid(RPMSummaryModel.getInstance().response.data.billingHeader.staffBreakdown.goal_achievement_minutes)) {
                        RPMBillDialogFragment instance = RPMBillDialogFragment.getInstance(RPMSummaryModel.getInstance().response.data.billingHeader.staffBreakdown.goal_achievement_minutes);
                        instance.show(getChildFragmentManager(), RPMBillDialogFragment.class.getName());
                        // After the user proceeds with the bill, the summary is reloaded so the
                        // progress and activities reflect it.
                        instance.setOnProceedWithBill(this::getRPMSummary);
                    }
                } else {
                    // An eligible patient gets a three-way choice. Anyone else goes to the plain
                    // revoke confirmation.
                    if (RPMBillPreProcessModel.getInstance().isEligibleForBill()) {
                        DialogUtil.showCustomConformationDialogVerticalButtons(getAct(), "Revoke without Generating Bill", "Revoke and Generate Bill", "Cancel", DialogUtil.CONFIRM,
                                "Patient is elligible to be billed for RPM services.\nAre you sure you want to disable RPM without generating bill?", new CustomButtonsDialogCallBack() {

                                    @Override
                                    public void onBtn1Clicked() {
                                        // First button revokes at once without billing.
                                        new CCMService(getAct()).revokeRpm(getPatPid(), new CallBack(RPMSummaryFragment.this, "revokeRPMCallback"), true);
                                    }

                                    @Override
                                    public void onBtn2Clicked() {
                                        // Second button runs billing first and passes the revoke
                                        // request as the completion action, so revocation happens
                                        // only after billing finishes.
                                        EnrollmentUtil.getInstance().performRPMBilling(getAct(), getPatPid(), getPatRpmEncounterId(), true,
                                                () -> new CCMService(getAct()).revokeRpm(getPatPid(), new CallBack(RPMSummaryFragment.this, "revokeRPMCallback"), true));
                                    }

                                    // Third button is cancel and intentionally does nothing.
                                    @Override
                                    public void onBtn3Clicked() {
                                    }
                                });
                    } else {
                        revokeRPM();
                    }
                }
            }
        }
    }

    /**
     * Shows the progress overlay before the request. populateViews or rpmSummaryCallback dismisses
     * it when data arrives.
     */
    private void getRPMSummary() {
        ServiceProgressDialog.showProgressBar(getAct(), NONE);
        mRpmService.getRpmSummary(getPatPid(), getPatRpmEncounterId(), new CallBack(this, "rpmSummaryCallback"), false);
    }

    /**
     * After a successful revoke, pops the back stack back to the patient pager, since this summary
     * no longer applies.
     */
    public void revokeRPMCallback(Object resp, Object object) {
        if (parseGenModel(object)) {
            Util.popupUntilPassingFragment(getAct(), PatientPagerFragment.class.getName());
        }
    }

    /**
     * Stores the reply in the RPMSummaryModel singleton that every populate step reads. With valid
     * data, populateViews dismisses the progress itself; with an empty data set, it is dismissed
     * here.
     */
    public void rpmSummaryCallback(Object resp, Object object) {
        RPMSummaryModel.getInstance().setList((RPMSummaryModel) object);
        if (ServiceUtil.isValidCode(RPMSummaryModel.getInstance().response.code)) {
            if (RPMSummaryModel.getInstance().isDataValid()) {
                populateViews();
            } else {
                ServiceProgressDialog.dismissProgressBar();
            }
        }
        // Runs whatever the outcome, so a pull-to-refresh never leaves its spinner turning.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    @Override
    public void onCustomBackPress() {
        // Back always returns to the patient pager, skipping any screens opened in between, then
        // hands over to the base behaviour.
        Util.popupUntilPassingFragment(getAct(), PatientPagerFragment.class.getName());
        super.onCustomBackPress();
    }

    //Populate Views

    private void populateViews() {
        // Fills the screen in sections from the singleton: visit history, per-CPT-code reading and
        // acknowledgement data, billing progress and consent, activities, problems, trackers. Each
        // section is guarded by its own validity check, so a missing part just leaves its views as
        // they were.
        showView(mAQuery, R.id.llSummaryParent);

        if (RPMSummaryModel.getInstance().isValidVisitHistory()) {
            // A face-to-face encounter takes date and provider from the visit history. Otherwise
            // the linked appointment supplies its start time and provider name. If neither
            // applies, both fields stay untouched.
            if (RPMSummaryModel.getInstance().isF2FEncounter()) {
                ((AQuery) mAQuery.id(R.id.tvRPMVisitHistory).visible()).text(TextUtils.getDifferentFontText(TextUtils.makeFirstLetterCapital("Date"), COLON_SPACE + RPMSummaryModel.getInstance().isF2FEncounterDate()));
                ((AQuery) mAQuery.id(R.id.tvComments)).text(TextUtils.getDifferentFontText("Provider", COLON_SPACE + RPMSummaryModel.getInstance().getVisitProvider()));
            } else {
                if (RPMSummaryModel.getInstance().isValidAppt()) {
                    Appointment appointment = RPMSummaryModel.getInstance().response.data.rpmEnrollment.visitHistory.appointment;
                    ((AQuery) mAQuery.id(R.id.tvRPMVisitHistory).visible()).text(TextUtils.getDifferentFontText(TextUtils.makeFirstLetterCapital("Date"), COLON_SPACE + DateTimeUtil.getDisplayDate(appointment.startTime)));
                    ((AQuery) mAQuery.id(R.id.tvComments)).text(TextUtils.getDifferentFontText("Provider", COLON_SPACE + AppointmentUtil.getProviderName(appointment)));
                }
            }
        } else {
            ((AQuery) mAQuery.id(R.id.tvRPMVisitHistory).visible()).text("No visit history available");
            // Without any visit history only the placeholder text remains; the provider line is
            // hidden.
            goneView(mAQuery, R.id.tvComments);
        }

        if (RPMSummaryModel.getInstance().isValidRPMBillHeader()) {
            // Billing headers are told apart by CPT code. The 99454 header carries readings,
            // tenure and reviewed/pending counts, and the 99457 header carries the acknowledgement
            // checkbox.
            for (RPMSummaryModel.RPMSummaryBillHeader header : RPMSummaryModel.getInstance().response.data.rpmBillingHeader) {
                if (TextUtils.isTextEquals(header.cptCode, RPMUtil.RPM_CPTCODE_99454)) {
                    // The readings line appears only for a positive count, so zero readings leaves
                    // the view in its layout state.
                    if (header.totalReadings > 0) {
                        ((AQuery) mAQuery.id(R.id.tvReadingsCount).visible()).text(TextUtils.getDifferentFontText("Reading(s)", COLON_SPACE + header.totalReadings));
                    }

                    // Shown when either date is present. A missing end date still goes through
                    // customDateFormat on that side.
                    if (TextUtils.isTextValid(header.startDate) || TextUtils.isTextValid(header.endDate)) {
                        ((AQuery) mAQuery.id(R.id.tvTenure).visible()).text(TextUtils.getDifferentFontText("Tenure", COLON_SPACE +
                                DateTimeUtil.customDateFormat("yyyy-MM-dd", "dd MMMM", header.startDate) + DASH + DateTimeUtil.customDateFormat("yyyy-MM-dd", "dd MMMM", header.endDate)));
                        // Also kept in the shared RPMUtil field so other tracker screens can show
                        // the same period without recomputing it.
                        RPMUtil.RPM_TRACKER_TENURE = DateTimeUtil.customDateFormat("yyyy-MM-dd", "dd MMMM", header.startDate)
                                + DASH + DateTimeUtil.customDateFormat("yyyy-MM-dd", "dd MMMM", header.endDate);
                    }

                    // Each bar shows its list size. A tap opens the review screen for this header,
                    // with false for reviewed readings and true for pending ones.
                    if (ListUtil.isValidList(header.reviewedReadings)) {
                        ((AQuery) mAQuery.id(R.id.tvReviewedBar).text(String.valueOf(header.reviewedReadings.size()))).clicked(v -> {
                            BaseActivity.replaceFragmentByTag(getAct(), ReviewPendingTrackersFragment.newInstance(header, false));
                        });
                    }

                    if (ListUtil.isValidList(header.pendingReadings)) {
                        ((AQuery) mAQuery.id(R.id.tvPendingBar).text(String.valueOf(header.pendingReadings.size()))).clicked(v -> {
                            BaseActivity.replaceFragmentByTag(getAct(), ReviewPendingTrackersFragment.newInstance(header, true));
                        });
                    }

                }

                // The acknowledgement checkbox locks only when the patient is enrolled and this
                // header has isBilledForCurrentMonth equal to 1. Every other case leaves it
                // editable.
                if (TextUtils.isTextEquals(header.cptCode, RPMUtil.RPM_CPTCODE_99457)) {
                    if (TextUtils.isTextEquals(mSelectedPatient.rpmStatus, RPMUtil.ENROLL_PATIENT) && header.isBilledForCurrentMonth == 1) {
                        ((AQuery) mAQuery.id(R.id.chkAcknowledgement)).enabled(false);
                    } else {
                        ((AQuery) mAQuery.id(R.id.chkAcknowledgement)).enabled(true);
                    }
                    ((AQuery) mAQuery.id(R.id.chkAcknowledgement).checked(TextUtils.isValueOne(header.isAcknowledged))).clicked(v -> {
                        // Sends the checkbox's state as it stands after the click, so the server
                        // gets the value the user just chose.
                        if(isValidAct()) {
                            new CCMService(getAct()).rpmMarkAcknowledge(getPatPid(), TextUtils.getStrForBool(mAQuery.id(R.id.chkAcknowledgement).isChecked()), new CallBack(this, "getRpmAcknowledgementCallBack"), true);
                        }
                    });
                }

            }
        }

        // Everything from the status line to the consent block needs the billing header.
        // initPBViews is called inside this branch, so the progress fields exist only when it
        // runs.
        if (RPMSummaryModel.getInstance().isValidBillingHeader()) {
            setTVText(R.id.tvRPMStatus, String.valueOf(TextUtils.getDifferentFontText("RPM", COLON_SPACE + "Activated Since" + SPACE + RPMSummaryModel.getInstance().RPMEnrollDate())), true);
            initPBViews();
            // The bar takes the integer value of daysPercentage, while the label shows the raw
            // string with a percent sign.
            mDaysProgress.setProgress(TextUtils.getIntegerValue(RPMSummaryModel.getInstance().response.data.billingHeader.daysPercentage));
            mDaysLeftPercentTv.setText(RPMSummaryModel.getInstance().response.data.billingHeader.daysPercentage + "%");
            mDaysLeftTv.setText(TextUtils.getDifferentFontText("Time Left", COLON_SPACE + RPMSummaryModel.getInstance().response.data.billingHeader.daysLeft + SPACE + " Days "));

            mGoalProgress.setProgress(TextUtils.getIntegerValue(RPMSummaryModel.getInstance().response.data.billingHeader.goalPercentage));
            mGoalsLeftPercentTv.setText(RPMSummaryModel.getInstance().response.data.billingHeader.goalPercentage + "%");

            // The goal-minutes text and the physician and staff split are filled only when a staff
            // breakdown is present.
            if (RPMSummaryModel.getInstance().isValidStaffBreakdown()) {
                if (TextUtils.isTextValid(RPMSummaryModel.getInstance().response.data.billingHeader.staffBreakdown.goal_achievement_minutes)) {
                    mGoalsLeftTv.setText(TextUtils.getDifferentFontText(NONE, RPMSummaryModel.getInstance().response.data.billingHeader.staffBreakdown.goal_achievement_minutes));
                }

                mRPMPhysicianTv.setText("Physician" + COLON_SPACE + RPMSummaryModel.getInstance().response.data.billingHeader.staffBreakdown.physician_minutes);
                mRPMStaffTv.setText("Staff" + COLON_SPACE + RPMSummaryModel.getInstance().response.data.billingHeader.staffBreakdown.staff_minutes);
            }

            mGoalsRightTv.setText(TextUtils.getDifferentFontText("Goal: ", RPMSummaryModel.getInstance().response.data.billingHeader.goal));
            // The acknowledgement block is hidden first, then shown only from 20 completed minutes
            // up. For example, "25" gives 25 and shows it, while "15" keeps it hidden.
            int completedMins = TextUtils.getIntegerValue(RPMSummaryModel.getInstance().response.data.billingHeader.completedMins);
            goneView(mAQuery, R.id.llAcknowledgeMins);
            if (completedMins >= 20) {
                showView(mAQuery, R.id.llAcknowledgeMins);
            }
            ((AQuery) mAQuery.id(R.id.tvAcknowledgement)).text("I acknowledge that interactive communication was conducted with patient.");

            // consent
            showView(mAQuery, R.id.tvNoConsent);
            ((AQuery) mAQuery.id(R.id.llConsentContainer).enabled(true)).clicked(v -> BaseActivity.replaceFragmentByTag(getAct(), ConsentPagerFragment.getInstance()));
            // By default the consent row is tappable and opens the consent screen with the
            // no-consent note showing. A valid summary disables the row and hides the note. Type
            // and signed date appear only when a type is present.
            if (RPMSummaryModel.getInstance().isValidSummary()) {
                ((AQuery) mAQuery.id(R.id.llConsentContainer)).enabled(false);
                goneView(mAQuery, R.id.tvNoConsent);
                if (TextUtils.isTextValid(RPMSummaryModel.getInstance().response.data.billingHeader.summary.type)) {
                    ((AQuery) mAQuery.id(R.id.tvConsentType).visible()).text("Consent Type" + COLON_SPACE + TextUtils.makeFirstLetterCapital(RPMSummaryModel.getInstance().response.data.billingHeader.summary.type));
                    ((AQuery) mAQuery.id(R.id.tvConsentDate)).text("Signed on" + COLON_SPACE + DateTimeUtil.getDisplayDate(RPMSummaryModel.getInstance().response.data.billingHeader.summary.start_date));
                }
            }
            // The bill button stays hidden on this screen.
            goneView(mAQuery, R.id.btnRpmBill);
        }

        if (RPMSummaryModel.getInstance().isValidBillingList()) {
            // Each billing entry replaces the activities adapter, so the list ends up showing the
            // first month of the last entry that has any months.
            for (RPMSummaryModel.Billing billing : RPMSummaryModel.getInstance().response.data.billing) {
                // only the first month of each billing entry is shown
                for (RPMSummaryModel.Months months : billing.months) {
                    if (ListUtil.isValidList(months.list)) {
                        // Detaching first means the view never keeps the previous adapter while
                        // the new one is built.
                        mActivityRv.setAdapter(null);
                        ActivityListAdapter adapter = new ActivityListAdapter(months.list);
                        mActivityRv.setAdapter(adapter);
                        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rvActivities, NONE);
                    } else {
                        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rvActivities, "No record found.");
                    }
                    break;
                }
            }
        }

        // With no problems the adapter is left as it was and only the empty text is set.
        if (RPMSummaryModel.getInstance().isValidProbsList()) {
            mProbsRv.setAdapter(null);
            ProblemListAdapter adapter = new ProblemListAdapter(RPMSummaryModel.getInstance().response.data.problems);
            mProbsRv.setAdapter(adapter);
        } else {
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rvProblems, "No record found.");
        }

        // After a load the tracker list shows recent trackers. If that list isn't valid, the
        // tracker list is left unchanged.
        if (RPMSummaryModel.getInstance().isValidRecentTrackersList()) {
            setTrackerAdapter("Recent");
        }
        // Dismisses the progress overlay shown by getRPMSummary once every section is filled.
        ServiceProgressDialog.dismissProgressBar();
    }

    /**
     * Shows the server's message after an acknowledgement change, whether it succeeded or not. The
     * checkbox is not rolled back here.
     */
    public void getRpmAcknowledgementCallBack(Object resp, Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        showToast(ServiceUtil.getServiceMsg(GeneralModel.getInstance().response.message));
    }

    /**
     * Clears the list and sets the empty text first, so a filter whose list is invalid shows "No
     * record found." and not the previous filter's rows. Any name other than Recent or Upcoming is
     * treated as Missing.
     */
    private void setTrackerAdapter(String mStrFilter) {
        mTrackersRv.setAdapter(null);
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rvTrackers, "No record found.");
        if (TextUtils.isTextEquals(mStrFilter, "Recent")) {
            if (RPMSummaryModel.getInstance().isValidRecentTrackersList()) {
                populateTrackerAdapter(RPMSummaryModel.getInstance().response.data.recentTrackers);
            }
        } else if (TextUtils.isTextEquals(mStrFilter, "Upcoming")) {
            if (RPMSummaryModel.getInstance().isValidUpcomingTrackersList()) {
                populateTrackerAdapter(RPMSummaryModel.getInstance().response.data.upcomingTrackers);
            }
        } else {
            if (RPMSummaryModel.getInstance().isValidMissingTrackersList()) {
                populateTrackerAdapter(RPMSummaryModel.getInstance().response.data.missingTrackers);
            }
        }
    }

    /**
     * Checks the list again because the callers' model checks and this ListUtil check are
     * separate. A valid list gets a fresh adapter with no empty text; otherwise the list is
     * cleared with the empty text.
     */
    private void populateTrackerAdapter(ArrayList<RPMSummaryModel.RPMSummaryTracker> mFilteredTrackerList) {
        if (ListUtil.isValidList(mFilteredTrackerList)) {
            TrackersListAdapter adapter = new TrackersListAdapter(mFilteredTrackerList);
            mTrackersRv.setAdapter(adapter);
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rvTrackers, NONE);
        } else {
            mTrackersRv.setAdapter(null);
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rvTrackers, "No record found.");
        }
    }

    /**
     * Both progress bars are the same included layout with the same child ids. Each lookup is
     * therefore made inside its own container view, or both would resolve to the first match. The
     * physician and staff labels live in the goal container.
     */
    private void initPBViews() {
        View daysView = mAQuery.id(R.id.rpm_DaysProgressBar).getView();
        mDaysProgress = daysView.findViewById(R.id.ccmProgressBar);
        mDaysLeftPercentTv = daysView.findViewById(R.id.tv_percentage);
        mDaysLeftTv = daysView.findViewById(R.id.tv_left);

        View goalView = mAQuery.id(R.id.rpm_goalProgressBar).getView();
        mGoalProgress = goalView.findViewById(R.id.ccmProgressBar);
        mGoalsLeftPercentTv = goalView.findViewById(R.id.tv_percentage);
        mGoalsLeftTv = goalView.findViewById(R.id.tv_left);
        mGoalsRightTv = goalView.findViewById(R.id.tv_right);

        mRPMPhysicianTv = goalView.findViewById(R.id.tv_physician);
        mRPMStaffTv = goalView.findViewById(R.id.tv_staff);
    }

    /*==============================================================================================
    --------------------------------------- ADAPTERS ---------------------------------------------
    ==============================================================================================*/

    public class ActivityListAdapter extends RecyclerView.Adapter<ActivityListAdapter.ListViewHolder> {

        /**
         * Row data for the billed activities list, as handed in by populateViews.
         */
        private final ArrayList<RPMSummaryModel.ActivityList> dataList;

        ActivityListAdapter(ArrayList<RPMSummaryModel.ActivityList> list) {
            this.dataList = list;
        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.rpm_activity_list_item, parent, false);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
            RPMSummaryModel.ActivityList activity = dataList.get(position);

            holder.tvBillTitle.setText(activity.billingTitle);

            // totalMins is handled as seconds here. A value of 45 shows "45s", while 60 or more is
            // passed to convertSecsToMins for display.
            String activityTimes = activity.totalMins + "s";
            if (activity.totalMins >= 60) {
                activityTimes = DateTimeUtil.convertSecsToMins(activity.totalMins);
            }
            holder.tvBilledTime.setText("Billed Time" + COLON_SPACE + activityTimes);
            holder.tvBillingBy.setText("By" + COLON_SPACE + activity.providerName);
            holder.tvOn.setText(TextUtils.makeFirstLetterCapital(" on ") + COLON_SPACE + DateTimeUtil.getDisplayDateTime(activity.billingUpdatedTime));
        }

        @Override
        public int getItemCount() {
            // Goes through AdapterUtil rather than dataList.size(), so the count comes from that
            // helper for any list it is given.
            return AdapterUtil.getItemCount(getDataList());
        }

        public ArrayList<RPMSummaryModel.ActivityList> getDataList() {
            return dataList;
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {
            TextView tvOn;
            TextView tvBillTitle;
            TextView tvBillingBy;
            TextView tvBilledTime;

            public ListViewHolder(View rowView) {
                super(rowView);
                // Views are looked up only while the fragment's activity is valid; otherwise the
                // fields stay null.
                if (isValidAct()) {
                    tvOn = rowView.findViewById(R.id.tvOn);
                    tvBillTitle = rowView.findViewById(R.id.tvBillTitle);
                    tvBillingBy = rowView.findViewById(R.id.tvBillingBy);
                    tvBilledTime = rowView.findViewById(R.id.tvBilledTime);
                }
            }
        }
    }

    public class TrackersListAdapter extends RecyclerView.Adapter<TrackersListAdapter.ListViewHolder> {

        /**
         * Trackers for the active filter (recent, upcoming or missing), chosen in
         * setTrackerAdapter.
         */
        private final ArrayList<RPMSummaryModel.RPMSummaryTracker> dataList;

        TrackersListAdapter(ArrayList<RPMSummaryModel.RPMSummaryTracker> list) {
            this.dataList = list;
        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.rpm_tracker_list_item, parent, false);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
            RPMSummaryModel.RPMSummaryTracker tracker = dataList.get(position);
            // Null entries in the list are skipped and their row is bound with nothing.
            if (tracker != null) {
                holder.tvTitle.setText(tracker.title);
                if (ListUtil.isValidList(tracker.value)) {
                    // The date shown is the date of the first value entry only.
                    holder.tvDate.setText(TextUtils.makeFirstLetterCapital(" on ") + COLON_SPACE +
                            DateTimeUtil.getDisplayDateTime(tracker.value.get(0).date));
                }

                // Hidden first because holders are recycled; without this, a row could keep
                // another tracker's values when values are hidden or empty.
                goneViews(holder.tvValue);
                if (!mHideValues) {
                    StringBuilder sb = new StringBuilder(NONE);
                    if (ListUtil.isValidList(tracker.value)) {
                        for (RPMSummaryModel.TrackerValue t : tracker.value) {
                            // Builds one line per reading value, title then value then unit, each
                            // ending in a newline. The text view is shown only when at least one
                            // line was added.
                            sb.append(t.title).append(COLON_SPACE).append(SPACE).append(t.value).append(SPACE).append(t.unit).append(Constants.NEW_LINE);
                        }
                    }
                    if (isTextValid(sb.toString())) {
                        showViews(holder.tvValue);
                        holder.tvValue.setText(sb.toString());
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return AdapterUtil.getItemCount(getDataList());
        }

        public ArrayList<RPMSummaryModel.RPMSummaryTracker> getDataList() {
            return dataList;
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle;
            TextView tvDate;
            TextView tvValue;

            public ListViewHolder(View rowView) {
                super(rowView);
                if (isValidAct()) {
                    tvTitle = rowView.findViewById(R.id.tvTitle);
                    tvDate = rowView.findViewById(R.id.tvDate);
                    tvValue = rowView.findViewById(R.id.tvValue);
                }
            }
        }
    }

    public class ProblemListAdapter extends RecyclerView.Adapter<ProblemListAdapter.ListViewHolder> {

        /**
         * Problems from the summary response, listed in server order.
         */
        private final ArrayList<ProblemData> dataList;

        ProblemListAdapter(ArrayList<ProblemData> list) {
            this.dataList = list;
        }

        @NonNull
        @Override
        public RPMSummaryFragment.ProblemListAdapter.ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.rpm_problem_list_item, parent, false);
            return new RPMSummaryFragment.ProblemListAdapter.ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RPMSummaryFragment.ProblemListAdapter.ListViewHolder holder, int position) {
            ProblemData problem = dataList.get(position);
            holder.tvProbCode.setText(problem.icdCode);
            holder.tvProbDesc.setText(problem.icd_short_desc);
            // Chronicity is set only when present; otherwise the row keeps whatever its layout or
            // a recycled binding left in that view.
            if (TextUtils.isTextValid(problem.chornicity)) {
                holder.tvChronicity.setText(TextUtils.getDifferentFontText("Chronicity", COLON_SPACE + problem.chornicity));
            }
        }

        @Override
        public int getItemCount() {
            return AdapterUtil.getItemCount(getDataList());
        }

        public ArrayList<ProblemData> getDataList() {
            return dataList;
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {
            TextView tvProbCode;
            TextView tvProbDesc;
            TextView tvChronicity;

            public ListViewHolder(View rowView) {
                super(rowView);
                // Same guard as the other holders: views are found only while the activity is
                // valid.
                if (isValidAct()) {
                    tvProbCode = rowView.findViewById(R.id.tvProbCode);
                    tvProbDesc = rowView.findViewById(R.id.tvProbDesc);
                    tvChronicity = rowView.findViewById(R.id.tvChronicity);
                }
            }
        }
    }

}
