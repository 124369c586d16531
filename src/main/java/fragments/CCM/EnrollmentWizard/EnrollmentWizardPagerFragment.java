/*
 * Runs the multi-step enrollment wizard for the selected patient. It follows the CCM flow, or the
 * longer RPM flow when the navigation directions come from RPM enrollment. onCreate resets the
 * shared care-team model and reads the directions, onViewCreated configures the StepperLayout, and
 * setStepperAdapter builds the step list through managePagesList and hands it to
 * EnrollmentPagerAdapter. Steps drive the wizard through static hooks: goNextStep through
 * CCMWizardBaseFragment's listener, page-change listeners kept in
 * RPMUtil.sPagerPageChangeListenerList, and the static stepper layout and back listener. The
 * complete button runs activateCCMAPI, which checks RPM prerequisites and then calls CCMService;
 * its callbacks open the RPM summary or the CCM plan wizard, or return to the patient pager.
 */
package fragments.CCM.EnrollmentWizard;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.androidquery.AQuery;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

import fragments.BaseFragment;
import fragments.CCM.CCMQuestionnaireFragment;
import fragments.CCM.CCMTrackersFragment;
import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.EnrollmentWizard.models.ActivateCCMModel;
import fragments.CCM.EnrollmentWizard.models.CCMCareTeamDataModel;
import fragments.CCM.EnrollmentWizard.models.EnrollmentDataModel;
import fragments.CCM.PlanWizard.fragments.CCMWizardPagerFragment;
import fragments.CCM.PlanWizard.models.PlanWizardDataModel;
import fragments.CCM.problems.ProblemListFragment;
import fragments.CCM.problems.models.ProblemData;
import fragments.Calendar.models.ProviderLocationModel;
import fragments.Patients.PatientPagerFragment;
import fragments.RemoteMonitoring.devices.NewDevicesRPMFragment;
import fragments.RemoteMonitoring.devices.model.RPMEnrollSummaryModel;
import fragments.RemoteMonitoring.rpmSummary.RPMSummaryPagerFragment;
import fragments.RemoteMonitoring.util.RPMUtil;
import fragments.RemoteMonitoring.visitHistory.VisitHistoryRPMFragment;

import java.util.ArrayList;
import java.util.HashMap;

import models.CCMQuestionsModel;
import models.GeneralModel;
import models.PatientSummaryModel;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.InterestLayout;
import util.utilities.Logger;
import util.utilities.NavigationDirections;
import util.utilities.NuanceUtil;
import util.utilities.PagerUtil.PagerPageChangeListener;
import util.utilities.PagerUtil.StepperObjectModel;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.volley.ServiceUtil;

/**
 * this is the wizard to routine care manage this wizard have page to CCM enroll
 */

public class EnrollmentWizardPagerFragment extends BaseFragment
        implements CCMWizardBaseFragment.GoNextStepListener,
        CCMWizardBaseFragment.GoBackStepListener, StepperLayout.OnBackButtonClickListener,
        StepperLayout.OnTabClickedListener {

    /**
     * Step list shared statically by both the CCM and the RPM flow; positions match stepper
     * indices, and each entry carries the step and its completed flag.
     */
    public static ArrayList<StepperObjectModel> mRPMStepperData;
    /**
     * Single static back listener; a later registration replaces the earlier one, and
     * onDestroyView clears it.
     */
    private static OnStepBackClickListener mBackButtonClickListener;
    private static StepperLayout mStepperLayout;
    /**
     * IDs of the inactive problems, rebuilt on each getInactiveProbsCount call.
     */
    private final ArrayList<String> mInactiveProbs = new ArrayList<>();
    private NavigationDirections mNavigationDirections;
    private EnrollmentPagerAdapter mStePagerAdapter;

    /**
     * Creates the shared list on first use, and contains() stops a listener being added twice, so
     * it is notified once per selected step. onCreate replaces the list, so listeners registered
     * before this fragment's onCreate are dropped.
     */
    public static void setPagerPageChangeListener(PagerPageChangeListener pagerPageChangeListener) {
        if (RPMUtil.sPagerPageChangeListenerList == null) {
            RPMUtil.sPagerPageChangeListenerList = new ArrayList<>();
        }

        if (!RPMUtil.sPagerPageChangeListenerList.contains(pagerPageChangeListener)) {
            RPMUtil.sPagerPageChangeListenerList.add(pagerPageChangeListener);
        }
    }

    /**
     * Returns the layout set in onViewCreated; it is null before that and again after
     * onDestroyView.
     */
    public static StepperLayout getStepperLayout() {
        return mStepperLayout;
    }

    public static void setOnBackButtonClickListener(OnStepBackClickListener listener) {
        mBackButtonClickListener = listener;
    }

    /**
     * create the instance for the Routine Care Wizard enrollment fragment
     *
     * @param directions: navigation directions
     * @return EnrollmentWizardPagerFragment : the object class
     */
    public static EnrollmentWizardPagerFragment newInstance(NavigationDirections directions) {
        EnrollmentWizardPagerFragment enrollmentWizardPagerFragment =
                new EnrollmentWizardPagerFragment();
        final Bundle bundle = new Bundle();
        // This key must match the one read back in onCreate.
        bundle.putSerializable("direction_key", directions);
        enrollmentWizardPagerFragment.setArguments(bundle);
        return enrollmentWizardPagerFragment;
    }

    /**
     * Returns early only when the listener is null and the shared list is missing or empty; in
     * every other case remove is called on RPMUtil's list.
     */
    public static void removePagerPageChangeListener(PagerPageChangeListener pagerPageChangeListener) {
        if (pagerPageChangeListener == null && !ListUtil
                .isValidList(RPMUtil.sPagerPageChangeListenerList)) {
            return;
        }
        RPMUtil.sPagerPageChangeListenerList.remove(pagerPageChangeListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts each wizard with an empty listener list, so any listeners registered earlier are
        // not notified by this wizard's step changes.
        RPMUtil.sPagerPageChangeListenerList = new ArrayList<>();
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // The retained instance keeps fields such as mNavigationDirections across configuration
        // changes.
        setRetainInstance(true);
        NavToolBar.getInstance().setNavActivity(getAct());
        NavToolBar.getInstance().hideTopMenuButton();
        //clearing older data model
        CCMCareTeamDataModel.getInstance().onClearData();
        //here we are checking if rendering provider exist then we need to copy that provider to CCM
        // model
        CCMCareTeamDataModel.getInstance().copyRenderingProviderToCareTeamModel();
        // Without arguments mNavigationDirections stays null, and the adapter then falls back to
        // the RPM titles.
        if (isValidArgs()) {
            mNavigationDirections = (NavigationDirections) getSerialize
                    ("direction_key");//navigation directions key as serializable
        }
        if (!ProviderLocationModel.getInstance().isValidData()) {
            //this list is fetch to add in provider location parameters for activates CCM and RPM API Calls.
            ProviderUtil.getInstance().loadProviderLocations(getAct(), false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ccm_wizard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        // The layout is stored in a static field so steps can reach it through getStepperLayout.
        mStepperLayout = (StepperLayout) mAQuery.id(R.id.ccmWizardStepperLayout).getView();
        //plan and AWV steps are not part of the enrollment wizard
        mStepperLayout.setIsPlanEnable(false);
        mStepperLayout.setAWVEnable(false);
        // RPM enrollment enables the RPM steps and ends with a plain Finish. In the CCM flow the
        // button text matches the callback, which opens the care plan wizard after a successful
        // activation.
        if (RPMUtil.isFromRpmEnrollment(mNavigationDirections)) {
            mStepperLayout.setRPMEnable(true);
            mStepperLayout.setCompleteButtonText("Finish");
        } else {
            mStepperLayout.setCompleteButtonText("Finish & Start Careplan");
        }
        // setStepperAdapter depends on mNavigationDirections, which onCreate has already read.
        setStepperAdapter();
        mStepperLayout.setOnBackButtonClickListener(this);
        mStepperLayout.setOnTabClickedListener(this);
    }

    /**
     * Builds the steps, optionally marks them all complete, then attaches the adapter and the
     * StepperListener. If the list ends up empty, nothing is attached, including the next-step
     * hook.
     */
    private void setStepperAdapter() {
        managePagesList();
        //jumping directly to the summary marks every RPM step as completed
        if (RPMUtil.isFromRpmEnrollment(mNavigationDirections) && RPMUtil.directlyToSummary &&
                ListUtil.isValidList(mRPMStepperData)) {

            // With every step marked completed, onTabClicked reports each tab as completed, and
            // each RPM title is passed to addNextTile and updateRPMStep so RPMUtil's progress
            // tracking matches.
            for (StepperObjectModel task : mRPMStepperData) {
                task.isCompleted = true;
            }
            for (String tileName : EnrollmentUtil.RPM_STEEPER_TITLES) {
                RPMUtil.getInstance().addNextTile(tileName);
                RPMUtil.getInstance().updateRPMStep(tileName);
            }

        }
        if (ListUtil.isValidList(mRPMStepperData)) {
            mStePagerAdapter = new EnrollmentPagerAdapter(getChildFragmentManager(), getAct(),
                    mRPMStepperData);
            // Opens at EnrollmentDataModel.currentIndex, so a wizard reopened while the model is
            // unchanged resumes at the last selected step.
            mStepperLayout.setAdapter(mStePagerAdapter,
                    EnrollmentDataModel.getInstance().currentIndex);
            mStepperLayout.setListener(new StepperLayout.StepperListener() {
                @Override
                public void onCompleted(View completeButton) {
                    // Completion does not move the wizard itself; activateCCMAPI checks the data
                    // and calls the service, and navigation happens in its callbacks.
                    activateCCMAPI();
                }

                @Override
                public void onError(VerificationError verificationError) {
                    ToastUtil.getInstance()
                            .showToastMsg(getAct(), verificationError.getErrorMessage());
                }

                @Override
                public void onStepSelected(int newStepPosition) {
                    //notifying the RPM page change listeners about the selected step
                    if (RPMUtil.isFromRpmEnrollment(mNavigationDirections) &&
                            ListUtil.isValidList(mRPMStepperData)) {
                        if (RPMUtil.sPagerPageChangeListenerList != null && !RPMUtil.sPagerPageChangeListenerList
                                .isEmpty()) {
                            for (PagerPageChangeListener pagerPageChangeListener : RPMUtil
                                    .sPagerPageChangeListenerList) {
                                // The cast requires every step object to be a Fragment.
                                pagerPageChangeListener
                                        .onPageSelected((Fragment) mRPMStepperData.get(newStepPosition).step);
                            }
                        }
                    }
                    // currentIndex follows the latest step, while selectedIndex keeps the furthest
                    // one reached: moving from 0 to 3 and back to 1 leaves currentIndex 1 and
                    // selectedIndex 3.
                    EnrollmentDataModel.getInstance().currentIndex = newStepPosition;
                    if (newStepPosition > EnrollmentDataModel.getInstance().selectedIndex) {
                        EnrollmentDataModel.getInstance().selectedIndex = newStepPosition;
                    }
                    if (ListUtil.isValidList(mRPMStepperData)) {
                        if (mRPMStepperData.get(newStepPosition).step instanceof CCMQuestionnaireFragment) {
                            final CCMQuestionnaireFragment questionnaireFragment = (CCMQuestionnaireFragment) mRPMStepperData
                                    .get(newStepPosition).step;
                            if (questionnaireFragment != null) {
                                questionnaireFragment.setBackListener(true);
                            }
                        }
                        Fragment fragment = (Fragment) mRPMStepperData.get(newStepPosition).step;
                        // Selecting any step other than the consent step closes NuanceUtil;
                        // selecting the consent step does not close it.
                        if (fragment != null && !(fragment instanceof EnrollmentConsentFragment)) {
                            NuanceUtil.getInstance().close();
                        }
                        if (mRPMStepperData.get(newStepPosition).step instanceof EnrollmentSummaryFragment) {
                            final EnrollmentSummaryFragment enrollmentSummaryFragment = (EnrollmentSummaryFragment) mRPMStepperData
                                    .get(newStepPosition).step;
                            if (enrollmentSummaryFragment != null) {
                                // Runs each time the summary step becomes selected, not only when
                                // it is first created.
                                enrollmentSummaryFragment.setAdapterOnSelected();
                            }
                        }
                    }

                }

                @Override
                public void onReturn() {

                }
            });

            //this is the to switch between to steps dynamically
            CCMWizardBaseFragment.setGoNextStepListener(this);
            //Adding head button visibilty is false
            mStepperLayout.markBackButtonVisible(false);
        }

    }

    /**
     * Counts problems in the RPM enrollment summary whose active value TextUtils treats as zero;
     * active values 1, 0, 0 give a count of 2.
     */
    private int getInactiveProbsCount() {
        mInactiveProbs.clear();
        for (ProblemData problemData : RPMEnrollSummaryModel.getInstance().response.data.problems) {
            if (TextUtils.isValueZero(problemData.active)) {
                mInactiveProbs.add(problemData.id);
            }
        }
        return mInactiveProbs.size();
    }

    private void activateCCMAPI() {
        // Fallback sent as non_ccm when the questionnaire model has no value.
        final String nonCcmMin = "0";
        if (RPMUtil.isFromRpmEnrollment(mNavigationDirections)) {
            //inactive and pending patients need an active problem and a valid consent
            if (TextUtils.isTextEquals(mSelectedPatient.rpmStatus, "inactive") ||
                    TextUtils.isTextEquals(mSelectedPatient.rpmStatus, "pending")) {

                // The combined check runs first, so a patient missing both gets one message naming
                // both. Three problems all inactive with no valid consent stop here; three
                // problems with one active but no valid consent fall through to the consent-only
                // check below.
                if ((getInactiveProbsCount() == ListUtil.getListSize(
                        RPMEnrollSummaryModel.getInstance().getProbsList()) || !ListUtil.isValidList
                        (RPMEnrollSummaryModel.getInstance().getProbsList()))
                        && !RPMEnrollSummaryModel.getInstance().isValidActiveConsent()) {
                    showToast(
                            "Please add a valid consent and select at least 1 Problem to proceed");
                    return;
                }

                //if inactive status count is equal to all problems or problem list not exists
                //then toast will show.
                if (getInactiveProbsCount() == ListUtil.getListSize(
                        RPMEnrollSummaryModel.getInstance().getProbsList()) || !ListUtil.isValidList
                        (RPMEnrollSummaryModel.getInstance().getProbsList())) {
                    showToast("Please select at least 1 Problem to proceed");
                    return;
                }

                if (!RPMEnrollSummaryModel.getInstance().isValidActiveConsent()) {
                    showToast("Please add a valid consent to proceed");
                    return;
                }
            }

            // Pending patients reach this point after passing the checks above. If isFtfEncounter
            // is anything other than "0", the wizard returns to the patient pager without
            // activating.
            if (TextUtils.isTextEquals(mSelectedPatient.rpmStatus, "pending")) {
                if (!RPMEnrollSummaryModel.getInstance().response.data.visitHistoryData.isFtfEncounter.equalsIgnoreCase("0")) {
                    Util.popupUntilPassingFragment(getAct(), PatientPagerFragment.class.getName());
                    return;
                } else {
                    if (RPMEnrollSummaryModel.getInstance().response.data.visitHistoryData.appointment
                            != null) {
                        final String apptStatus = RPMEnrollSummaryModel.getInstance()
                                .response.data.visitHistoryData.appointment.status;
                        if (TextUtils.isTextValid(apptStatus)) {
                            // Only these four statuses, compared without regard to case, activate
                            // the pending enrollment directly through rpmActivatePending. Any
                            // other non-empty status asks the user to update the visit information
                            // instead.
                            if (apptStatus.equalsIgnoreCase("Checked In") ||
                                    apptStatus.equalsIgnoreCase("Checked Out") ||
                                    apptStatus.equalsIgnoreCase("post exam") ||
                                    apptStatus.equalsIgnoreCase("Pre Exam")) {
                                new CCMService(getAct())
                                        .rpmActivatePending(getPatPid(),
                                                getPatLastRpmEncounterId(),
                                                new CallBack(this, "activatePendingCallBack"),
                                                true);
                                return;
                            } else {
                                DialogUtil.showConformationDialog(getAct(), "Alert!",
                                        "To activate RPM please update visit information.", i -> {
                                            if (DialogUtil.isAccept(i)) {
                                                // Index 2 in the RPM list built by managePagesList
                                                // is the VisitHistoryRPMFragment page, after the
                                                // questionnaire and care team pages.
                                                mStepperLayout.setCurrentStepPosition(2);
                                            } else {
                                                Util.popupUntilPassingFragment(getAct(),
                                                        PatientPagerFragment.class.getName());
                                            }
                                        });
                                return;
                            }
                        }
                    }
                }
            }
        }
        // Reached by CCM enrollment and by RPM patients not stopped above, including pending
        // patients with no appointment or an empty appointment status.
        String nonCCM = CCMQuestionsModel.getInstance().response.data.nonCCM;
        if (TextUtils.getFormatText(nonCCM).isEmpty()) {
            nonCCM = nonCcmMin;
        }
        final HashMap<String, String> paramsMaps = new HashMap<>();
        paramsMaps.put("token", AppData.getUserToken());
        paramsMaps.put("pid", getPatPid());
        paramsMaps.put("non_ccm", nonCCM);
        if (RPMUtil.isFromRpmEnrollment(mNavigationDirections)) {
            // Sends "rpm" as the enrollment type; the CCM flow sends no enroll_type.
            paramsMaps.put("enroll_type", "RPM".toLowerCase());
        }

        // minutes is sent only when a CCM type has been chosen.
        if (EnrollmentDataModel.getInstance().ccmType != null) {
            paramsMaps.put("minutes",
                    EnrollmentDataModel.getInstance().ccmType.minutes);
        }
        //getting care team params from mode and appending.
        final HashMap<String, String> careTeamParams = CCMCareTeamDataModel.getInstance()
                .getCareTeamsParams(paramsMaps);//CCM Care team parameters getting and adding.
        new CCMService(getAct()).activateCCM(careTeamParams,
                new CallBack(this, "activateCCMCallback"),
                true);
    }

    /**
     * this is the activate CCM call back, called when the activate CCM service call returns
     */
    public void activateCCMCallback(Object owner, Object data) {
        // The message is shown whatever the response code; navigation happens only when
        // ServiceUtil accepts the code.
        ActivateCCMModel.getInstance().setList((ActivateCCMModel) data);//setting activate model
        showToast(ActivateCCMModel.getInstance().response.message);
        if (ServiceUtil.isValidCode(ActivateCCMModel.getInstance().response.code)) {
            if (RPMUtil.isFromRpmEnrollment(mNavigationDirections)) {
                if (ActivateCCMModel.getInstance().isValidRPMEncounter()) {
                    // The returned encounter id is stored on the selected patient only when the
                    // model reports a valid RPM encounter.
                    AppData.getInstance().getSelectedPatient().rpmEncounter = ActivateCCMModel.getInstance()
                            .response.data.encounterId;
                }
                //further navigation based on status
                final String status = ActivateCCMModel.getInstance().response.data.rpmStatus;
                // A non-pending status replaces this wizard with the RPM summary, a pending status
                // returns to the patient pager, and an empty status leaves the wizard where it is.
                if (TextUtils.isTextValid(status)) {
                    if (!status.equalsIgnoreCase("pending")) {
                        popupBack();
                        BaseActivity.replaceFragmentByTag(getAct(),
                                RPMSummaryPagerFragment.newInstance(mSelectedPatient));
                    } else {
                        Util.popupUntilPassingFragment(getAct(), PatientPagerFragment.class.getName());
                    }
                }
            } else {
                // CCM success marks the patient active, removes this wizard and clears
                // PlanWizardDataModel before opening the plan wizard, so the plan wizard starts
                // without leftover plan data.
                mSelectedPatient.ccmStatus = CCMUtils.CCMStatus.ACTIVE;
                popupBack();
                PlanWizardDataModel.getInstance().onClear();
                BaseActivity.replaceFragmentByTag(getAct(),
                        CCMWizardPagerFragment.newInstance(mSelectedPatient));
            }
        }
    }

    /**
     * Handles the rpmActivatePending response: a valid code sets the patient summary to RPM active
     * and opens the RPM summary, and any other code returns to the patient pager.
     */
    public void activatePendingCallBack(final Object owner, final Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            PatientSummaryModel.getInstance().setRPMActive();
            BaseActivity.replaceFragmentByTag(getAct(),
                    RPMSummaryPagerFragment.newInstance(mSelectedPatient));
        } else {
            Util.popupUntilPassingFragment(getAct(), PatientPagerFragment.class.getName());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title and third action bar item follow the flow; onPause resets the third item to
        // NONE.
        if (RPMUtil.isFromRpmEnrollment(mNavigationDirections)) {
            DocToMeApplication.prefs.setActionBarThirdItem(NavToolBar.ThirdTitle.TITLE_RPM);
            setActionBarTitle("RPM Enrollment", mSelectedPatient, false);
        } else {
            DocToMeApplication.prefs.setActionBarThirdItem(NavToolBar.ThirdTitle.TITLE_CCM);
            setActionBarTitle("CCM Enrollment", mSelectedPatient, false);
        }

        setHeaderImage(false, getPatPid());
        NavToolBar.getInstance().setHeaderIconVisibility(false);
    }


    @Override
    public void onPause() {
        super.onPause();
        DocToMeApplication.prefs.setActionBarThirdItem(NONE);
    }

    /**
     * this is used to change page
     */
    @Override
    public void goNextStep(int pageNumber) {
        // Steps call this through the listener registered with CCMWizardBaseFragment in
        // setStepperAdapter; pageNumber is a step index in mRPMStepperData.
        mStepperLayout.setCurrentStepPosition(pageNumber);

    }


    @Override
    public void goBackStep() {
        // Follows the same rule as the back press: move back one step, or leave the wizard from
        // the first step.
        onCustomBackPress();
    }

    @Override
    public void onBackButtonClick() {
        // Does nothing when no listener has been registered through setOnBackButtonClickListener.
        if (mBackButtonClickListener != null) {
            mBackButtonClickListener.onBackButtonClicked();
        }
    }

    @Override
    public boolean onTabClicked(int position) {
        // In the RPM flow the result is that step's completed flag, which is true for every step
        // after a direct jump to the summary; the CCM flow always returns false.
        if (RPMUtil.isFromRpmEnrollment(mNavigationDirections)) {
            Logger.log("RPM Tab clicked" + mStepperLayout.getCurrentStepPosition());
            return mRPMStepperData
                    .get(position).isCompleted;
        }
        return false;
    }

    /*
     * This Stepper Adapter is used to manage the tabs view dynamically, with the CCM or RPM
     * step titles depending on the navigation direction.
     */
    public class EnrollmentPagerAdapter extends AbstractFragmentStepAdapter {

        private final ArrayList<StepperObjectModel> dataList;
        private final String[] TITLES;

        EnrollmentPagerAdapter(FragmentManager fm, Context context,
                               ArrayList<StepperObjectModel> dataList) {
            super(fm, context);
            this.dataList = dataList;
            // Only CCM_ENROLLMENT selects the CCM titles; every other direction, null included,
            // gets the RPM titles.
            if (mNavigationDirections == NavigationDirections.CCM_ENROLLMENT) {
                TITLES = EnrollmentUtil.CCM_STEEPER_TITLES;
            } else {
                TITLES = EnrollmentUtil.RPM_STEEPER_TITLES;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }

        @Override
        public StepViewModel getViewModel(int i) {
            final StepViewModel.Builder builder = new StepViewModel.Builder(context)
                    .setTitle(TITLES[i]);
            return builder.create();
        }

        @Override
        public Step createStep(int position) {
            return dataList.get(position).step;
        }

        @Override
        public int getCount() {
            // The step count comes from the title array, so dataList must hold at least as many
            // steps as there are titles, or createStep throws IndexOutOfBoundsException.
            return TITLES.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed, so a data-set change
            // recreates all steps instead of keeping cached ones.
            return POSITION_NONE;
        }
    }

    /**
     * Turns a "~"-separated string into one chip TextView per entry: "Diabetes ~ Asthma" gives two
     * chips, "Diabetes" and "Asthma", with ids 0 and 1.
     */
    public static void populatePatientDiseases(Context mContext,
                                               InterestLayout mCustomDiseaseLayout,
                                               String mPatientDiseases) {
        // Concatenation turns a null argument into the text "null", which the check below rejects
        // along with an empty string; in that case the layout is only emptied and its visibility
        // is left as it was.
        String counter = "" + mPatientDiseases;
        mCustomDiseaseLayout.removeAllViews();
        if (!counter.equalsIgnoreCase("null") && !counter.isEmpty()) {
            final String[] tempList = counter.split("~");
            mCustomDiseaseLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < tempList.length; i++) {
                TextView tv = new TextView(mContext);
                tv.setText("" + tempList[i].trim());
                tv.setId(i);
                tv.setTextSize(14.0F);
                tv.setBackgroundResource(R.drawable.custom_health_condition_view);
                mCustomDiseaseLayout.addView(tv);

            }
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the static layout, step list and back listener along with the view; any
        // exception is logged so super.onDestroyView still runs.
        try {
            mStePagerAdapter = null;
            mStepperLayout = null;
            if (mRPMStepperData != null) {
                mRPMStepperData.clear();
            }
            mRPMStepperData = null;
            mInactiveProbs.clear();
            mBackButtonClickListener = null;
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroyView();
    }

    @Override
    public void onCustomBackPress() {

        // From any step after the first, back moves one step; on the first step the base
        // fragment's back handling runs.
        if (mStepperLayout.getCurrentStepPosition() > 0) {
            mStepperLayout.setCurrentStepPosition(mStepperLayout.getCurrentStepPosition() - 1);
            return;
        }
        super.onCustomBackPress();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this fragment as the next-step target so steps can no longer reach it after
        // destruction.
        CCMWizardBaseFragment.setGoNextStepListener(null);
        if (mRPMStepperData != null) {
            mRPMStepperData.clear();
            mRPMStepperData = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on only when the current step is the consent step; this needs
        // mRPMStepperData and the stepper layout to still be set.
        Fragment enrollmentConsentFragment = (Fragment) mRPMStepperData
                .get(mStepperLayout.getCurrentStepPosition()).step;
        if (enrollmentConsentFragment != null && enrollmentConsentFragment instanceof EnrollmentConsentFragment) {
            enrollmentConsentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*
     * This function builds the list of pages displayed at the top of the wizard, with the RPM
     * or the CCM pages depending on the navigation direction.
     * */
    private void managePagesList() {
        // Appends steps to the shared list, creating it when missing; the questionnaire always
        // comes first. RPM gets eight steps (questionnaire, care team, visit history, consent,
        // problems, devices, trackers, summary), and CCM gets five (questionnaire, consent,
        // problems, care team, summary).
        if (mRPMStepperData == null) {
            mRPMStepperData = new ArrayList<>();
        }
        StepperObjectModel mStepperModel = new StepperObjectModel();
        //1st page of wizard is start questionnaire page on start it is the title of page is Start Questionnaire
        mStepperModel.step = CCMQuestionnaireFragment.newInstance(mNavigationDirections, false);
        mRPMStepperData.add(mStepperModel);
        if (RPMUtil.isFromRpmEnrollment(mNavigationDirections)) {
            // Here only the questionnaire tile is registered; setStepperAdapter registers the RPM
            // titles when jumping straight to the summary.
            RPMUtil.getInstance().addNextTile("Questionnaire");//RPM Page Index Value is Added
            addStepIntoModel(EnrollmentCareTeamFragment.newInstance(mNavigationDirections));
            addStepIntoModel(VisitHistoryRPMFragment.newInstance(mNavigationDirections));
            addStepIntoModel(EnrollmentConsentFragment
                    .newInstance(NavigationDirections.RPM_ENROLLMENT, false));
            addStepIntoModel(ProblemListFragment
                    .newInstance(NavigationDirections.RPM_ENROLLMENT, ""));
            addStepIntoModel(NewDevicesRPMFragment.newInstance(mNavigationDirections));
            addStepIntoModel(CCMTrackersFragment.newInstance(RPMUtil.TRACKERS_FROM_RPM));
            addStepIntoModel(EnrollmentSummaryFragment
                    .newInstance(NavigationDirections.RPM_ENROLLMENT));
        } else {
            addStepIntoModel(EnrollmentConsentFragment
                    .newInstance(NavigationDirections.CONSENT_FROM_CCM_ENROLLMENT, false));
            addStepIntoModel(
                    ProblemListFragment.newInstance(null, CCMUtils.HC_FROM_CCM_ENROLL_WIZARD));
            addStepIntoModel(EnrollmentCareTeamFragment.newInstance(mNavigationDirections));
            addStepIntoModel(EnrollmentSummaryFragment.newInstance(mNavigationDirections));
        }
    }

    /**
     * Wraps a step so its completed flag travels with it; the order of calls sets the order of the
     * steps.
     */
    private void addStepIntoModel(Step stepObj) {
        StepperObjectModel stepperModel = new StepperObjectModel();
        stepperModel.step = stepObj;
        mRPMStepperData.add(stepperModel);
    }

    /**
     * Implemented by whoever registers through setOnBackButtonClickListener to handle the
     * stepper's back button.
     */
    public interface OnStepBackClickListener {
        void onBackButtonClicked();
    }
}
