/*
 * Displays a patient's problem list in a swipe-to-refresh RecyclerView. The list is narrowed by an
 * active, chronic or inactive filter, sorted, and used as a step inside CCM, AWV, RPM enrollment
 * and TCM wizards. Problems live in the shared ProblemDataModel singleton. loadAllHealthConditions
 * fills it either from the TCM record or through ProblemUtil, and the matching callback calls
 * setListAdapter, which rebuilds the filtered list, the chronic and RPM id lists, and a fresh
 * adapter. Long-press deletion reads those id lists to flag CCM or RPM revocation, and verifyStep
 * decides whether the wizard may advance.
 */
package fragments.CCM.problems;

import activities.DocToMeApplication;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.stepstone.stepper.VerificationError;

import fragments.ACL.GlobalACLModel;
import fragments.AWV.AWVUtil;
import fragments.AWV.utils.AWVSetupUtils;
import fragments.AWV.wizard.models.AWVStepperDataModel;
import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.EnrollmentWizard.EnrollmentWizardPagerFragment;
import fragments.CCM.Interventions.education.RecommendedFragment;
import fragments.CCM.PlanWizard.models.CCMStepperDataModel;
import fragments.CCM.adapters.ProblemsListAdapter;
import fragments.CCM.problems.ImportProblemsViaDictation.ImportProblemsInputFragment;
import fragments.CCM.problems.ImportProblemsViaDictation.models.ImportParsedProblemsModel;
import fragments.CCM.problems.models.AddProblemResponseModel;
import fragments.CCM.problems.models.ProblemData;
import fragments.CCM.problems.models.ProblemDataModel;
import fragments.CareStream.CareStreamListFragment;
import fragments.Labs.LabsPagerFragment;
import fragments.RemoteMonitoring.util.RPMUtil;
import fragments.TCM.TCMUtil;
import fragments.TCM.models.DischargeInfoModel;
import fragments.TCM.services.TCMService;
import fragments.encounter.EncounterUtil;

import java.util.ArrayList;

import models.CCMQuestionsModel;
import models.Labs.ICDDataModel;
import models.Labs.LabsListModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.AppPrefs;
import util.utilities.CCMUtils;
import util.utilities.DialogUtil;
import util.utilities.NavigationDirections;
import util.utilities.PatientUtil;
import util.utilities.SortUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class ProblemListFragment extends CCMWizardBaseFragment {

    /**
     * Bundle keys written by newInstance; onCreate reads RPM_DIRECT_KEY back as a
     * NavigationDirections value.
     */
    private static final String RPM_DIRECT_KEY = "RpmDirectPassingKey";
    private static final String DIRECTION_KEY = "direction_key";
    /**
     * Returned as VerificationError text by verifyStep. The first is for the CCM path when no
     * active chronic problem exists, the second for RPM enrollment when no active problem exists.
     */
    private static final String VERIFY_STEP_ERROR_MSG = "Please add at least one chronic problems to enroll this patient for CCM.";
    private static final String VERIFY_STEP_ERROR_MSG_RPM = "Please add at least one problem to enroll this patient for remote monitoring.";

    public static final String FILTER_ACTIVE = "active";
    public static final String FILTER_INACTIVE = "inactive";
    public static final String FILTER_CHRONIC = "chronic";
    public static final String ADD_NEW_PROBLEM = "Add New Problem";
    public static final String IMPORT_PROBLEM_VIA_SPEECH = "Import Problem Via Speech Note";
    /**
     * Empty-list texts. onViewCreated picks the plus-button variant only when the ACL allows
     * adding problems, because only then is the button shown.
     */
    private final String NO_HEALTH_CONDITION_FOUND = "No problem found.";
    private final String NO_HEALTH_CONDITION_FOUND_WITH_ADD = "No problem found.\nPress plus(+) button to add new problem.";

    private TCMService mTCMService;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * isDataLoaded is set once a load callback has run, and isStepSelected once the wizard selects
     * this step. isAdding guards the automatic push of ICD code selection; nothing in this class
     * clears it, so that push happens at most once per fragment instance.
     */
    private boolean isDataLoaded, isStepSelected, isAdding;
    private RecyclerView mRecyclerListView;
    private NavigationDirections mRpmDirection;
    /**
     * mNavigationDirection drives nearly every branch (wizard type, TCM, provider note).
     * mCurrentFilter starts empty and is replaced in onViewCreated by the saved preference or
     * FILTER_ACTIVE.
     */
    private String mNavigationDirection, mNoDataMessage = NO_HEALTH_CONDITION_FOUND_WITH_ADD, mCurrentFilter = "";
    private AQuery mAQuery;
    /**
     * Filtered copy of the ProblemDataModel data that the adapter displays; performFilter rebuilds
     * it on every setListAdapter call.
     */
    private final ArrayList<ProblemData> mProblemList = new ArrayList<>();
    /**
     * Ids of active chronic problems, refreshed only while the patient is CCM-active with
     * Medicare. The long-press handler compares its size to decide CCM revocation.
     */
    private final ArrayList<String> mChronicProbDataList = new ArrayList<>();
    /**
     * Ids of active problems flagged as RPM problems, refreshed only while the patient is
     * RPM-active. A size of one makes deleting that problem revoke RPM.
     */
    private final ArrayList<String> mRPMProbDataList = new ArrayList<>();

    private ProblemListFragment() {
    }

    /**
     * Packs the caller string and the NavigationDirections value into the arguments bundle so
     * onCreate can read them.
     */
    public static ProblemListFragment newInstance(NavigationDirections direction, String from) {
        ProblemListFragment frag = new ProblemListFragment();
        Bundle args = new Bundle();
        args.putString(DIRECTION_KEY, from);
        args.putSerializable(RPM_DIRECT_KEY, direction);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTCMService = new TCMService(getAct());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        // Starts from the argument direction string. RPM enrollment then overrides it with
        // HC_FROM_RPM_ENROLL_WIZARD, so every later string comparison sees the RPM wizard.
        mNavigationDirection = getArgDirStr();

        if (isValidArgs()) {
            mRpmDirection = (NavigationDirections) getSerialize(RPM_DIRECT_KEY);
        }
        if (RPMUtil.isFromRpmEnrollment(mRpmDirection)) {
            mNavigationDirection = CCMUtils.HC_FROM_RPM_ENROLL_WIZARD;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_problem_list, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        mAQuery = new AQuery(getAct(), v);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.healthConditionSwipeView);
        mRecyclerListView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        
        // Blanks the empty-view text until a load finishes, so the no-data message does not show
        // before data arrives.
        Util.setListViewEmptyViewText(mAQuery, "");

        mAQuery.id(R.id.addFloatingBtn).clicked(view -> addProblemClick());
        initSortBtn();

        // Passed through to ProblemUtil.loadProblemsData. It is turned off inside the patient
        // pager and whenever cached data is already valid.
        boolean isLoadIfEmpty = true;
        if (PatientUtil.isDirectionPatientPager(mNavigationDirection)) {
            // Call LoadIfEmty only when condition not from patientPager
            // Patient Pager default (loadIfEmty) is false, and handle onSelectListener
            isLoadIfEmpty = false;
        }

        // Cached problems from an earlier load are shown at once, and the non-forced load below
        // then skips the network fetch outside the TCM path.
        if (ProblemDataModel.getInstance().isValidData()) {
            setListAdapter();
            isLoadIfEmpty = false;
        }

        RadioGroup filterGroup = (RadioGroup) mAQuery.id(R.id.problemFilterRadioGroup).getView();
        mCurrentFilter = DocToMeApplication.prefs.getProblemFilter();
       
        // The check is cleared before the listener is attached, so the clear does not fire it. The
        // check() calls after attaching do fire it, which saves the filter and rebuilds the
        // adapter. If the saved filter matches none of the three values, no button is checked and
        // that value stays in mCurrentFilter, so performFilter adds no problems.
        filterGroup.clearCheck();
        if (!isTextValid(mCurrentFilter)) {
            mCurrentFilter = FILTER_ACTIVE;
        }
        filterGroup.setOnCheckedChangeListener(filterGroupCheckedChangeListener);
        
        if (mCurrentFilter.equalsIgnoreCase(FILTER_ACTIVE)) {
            filterGroup.check(R.id.activeProblem);
        } else if (mCurrentFilter.equalsIgnoreCase(FILTER_CHRONIC)) {
            filterGroup.check(R.id.chronicProblem);
        } else if (mCurrentFilter.equalsIgnoreCase(FILTER_INACTIVE)) {
            filterGroup.check(R.id.inactiveProblem);
        }

        // Non-forced load. The TCM path fetches regardless; the regular path fetches only when
        // ProblemDataModel holds no valid data.
        loadAllHealthConditions(isLoadIfEmpty, false);

        if (GlobalACLModel.getInstance().isAddProblem()) {
            mNoDataMessage = NO_HEALTH_CONDITION_FOUND_WITH_ADD;
            mAQuery.id(R.id.addFloatingBtn).visible();
        } else {
            mNoDataMessage = NO_HEALTH_CONDITION_FOUND;
            mAQuery.id(R.id.addFloatingBtn).gone();
        }

        // Pull-to-refresh passes forceload true, bypassing the cached-data check, with
        // isLoadOnEmpty false.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> loadAllHealthConditions(false, true));
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerListView, mSwipeRefreshLayout);
        setReviewedByProviderView();
    }

    /**
     * Offers manual entry or speech import. The tapped position indexes the same list that built
     * the dialog, so the two string comparisons pick the branch.
     */
    private void addProblemClick() {
        ArrayList<String> list = new ArrayList<>();
        list.add(ADD_NEW_PROBLEM);
        list.add(IMPORT_PROBLEM_VIA_SPEECH);
        DialogUtil.showOptionDialog(getAct(), "", ListUtil.getArrayFromList(list), position -> {

            if (list.get(position).equalsIgnoreCase(ADD_NEW_PROBLEM)) {
                // Add new problem
                pushScreen(ICDCodeSelectionFragment.newInstance("", mNavigationDirection));
            } else if (list.get(position).equalsIgnoreCase(IMPORT_PROBLEM_VIA_SPEECH)) {
                // Import problem via dictation
                ImportParsedProblemsModel.getInstance().onClearData();
                pushScreen(ImportProblemsInputFragment.newInstance(null, mNavigationDirection));
            }
        });
    }

    private void initSortBtn() {
        // The sort dialog is given the current filter and calls setListAdapter after a choice,
        // which re-filters and re-sorts from the model.
        mAQuery.id(R.id.ivSort).clicked(view -> SortUtil.getInstance().showProblemSortingOptions(getActivity(), mCurrentFilter, () -> setListAdapter()));
    }

    /**
     * Chooses the source. TCM directions take problems from the TCM record; others load through
     * ProblemUtil, whose completion runs getHealthConditionsCallback. With no selected patient,
     * the regular path does nothing.
     */
    private void loadAllHealthConditions(boolean isLoadOnEmpty, boolean forceload) {
        if (TCMUtil.isFromTCM(mNavigationDirection)) {
            // Problems come from the TCM record
            getTcmAssociationsData();
        } else {
            // "rpm" tags an RPM-enrollment load; other directions send an empty string.
            String fromValue = "";
            if (RPMUtil.isFromRpmEnrollment(mRpmDirection)) {
                fromValue = "RPM".toLowerCase();
            }

            if (mSelectedPatient != null) {
                Util.setListViewEmptyViewText(mAQuery, NONE);

                String encounterId = NONE;
                // The RPM encounter id is sent only when the direction string marks RPM
                // enrollment, which onCreate arranges by overriding mNavigationDirection;
                // otherwise NONE is sent.
                if (RPMUtil.isFromRpmEnrollment(mNavigationDirection)) {
                    encounterId = mSelectedPatient.rpmEncounter;
                }
                if (forceload || !ProblemDataModel.getInstance().isValidData()) {
                    ProblemUtil.getInstance().loadProblemsData(getAct(), getPatPid(), fromValue, encounterId, isLoadOnEmpty, () -> getHealthConditionsCallback());
                }
            }
        }
    }

    /**
     * The CallBack names its handler by string, so tcmAssociationCallback must keep this exact
     * name and signature.
     */
    private void getTcmAssociationsData() {
        mTCMService.getTcmById(TCMUtil.TCM_ID, "problems", new CallBack(this, "tcmAssociationCallback"), true);
    }

    /**
     * Copies the TCM response into DischargeInfoModel. On a valid response it replaces
     * ProblemDataModel's data with the discharge problems, so the shared model then holds TCM
     * problems for filtering, sorting and the step checks.
     */
    public void tcmAssociationCallback(Object caller, Object response) {
        DischargeInfoModel.getInstance().setList((DischargeInfoModel) response);

        if (!ServiceUtil.isValidCode(DischargeInfoModel.getInstance().response.code) || !DischargeInfoModel.getInstance().isValidInfoData()) {
            return;
        }

        if (ListUtil.isValidList(DischargeInfoModel.getInstance().response.dischargeInfo.problems)) {
            ProblemDataModel.getInstance().response.data = DischargeInfoModel.getInstance().response.dischargeInfo.problems;
            if (ProblemDataModel.getInstance().isValidData()) {
                isDataLoaded = true;
                setListAdapter();
            } else {
                Util.setListViewEmptyViewText(mAQuery, "");
            }
        } else {
            // An empty discharge problem list removes the adapter and shows the no-data message.
            if (isValidRv()) mRecyclerListView.setAdapter( null);
            Util.setListViewEmptyViewText(mAQuery, mNoDataMessage);
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Runs after ProblemUtil has filled ProblemDataModel. It pairs with onSelected: in the CCM
     * enrollment or plan wizard, whichever of data arrival and step selection happens second opens
     * ICD code selection when there are no problems.
     */
    public void getHealthConditionsCallback() {
        isDataLoaded = true;

        // The saved sort preference is applied to the model before filtering. Each wizard
        // direction then notifies its own stepper service with its own step slug.
        if (ServiceUtil.isValidCode(ProblemDataModel.getInstance().response.code) && ProblemDataModel.getInstance().isValidData()) {
            SortUtil.getInstance().setProblemSorting(ProblemDataModel.getInstance());
            isDataLoaded = true;
            if (isEqualStr(mNavigationDirection, CCMUtils.HC_FROM_PLAN_WIZARD)) {
                CCMStepperDataModel.getInstance().performStepperService(getAct(), "problems", getPatPid(), true, false);
            }
            if (isEqualStr(mNavigationDirection, "awv_wizard")) {
                AWVStepperDataModel.getInstance().performStepperService(getAct(), AWVSetupUtils.StepperSlug.ASSESSMENT, true, false, null);
            }
            if (isEqualStr(mNavigationDirection, "directionFromHistory")) {
                AWVStepperDataModel.getInstance().performStepperService(getAct(), AWVSetupUtils.StepperSlug.MEDICAL_AND_FAMILY_HISTORY, true, false, null);
            }

            setListAdapter();
        } else {
            // Covers both a failed response code and an empty problem list.
            Util.setListViewEmptyViewText(mAQuery, mNoDataMessage);
            boolean isValidDir = (isEqualStr(mNavigationDirection, CCMUtils.HC_FROM_CCM_ENROLL_WIZARD) || isEqualStr(mNavigationDirection, CCMUtils.HC_FROM_PLAN_WIZARD));

            if (isValidDir && isStepSelected && !isAdding) {
                isAdding = true;
                pushScreen(ICDCodeSelectionFragment.newInstance("", mNavigationDirection));
            }
        }

        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        // Voice navigation targets are handled only after a load completes. CCM_LABS empties the
        // pending and completed lab lists and opens the labs pager; CARE_STREAM opens the
        // patient's care stream.
        if (AppData.getInstance().patientNavigationFragment == AppData.CarePlanVoiceNavigation.CCM_LABS) {
            DocToMeApplication.prefs.setActionBarThirdItem(NavToolBar.ThirdTitle.TITLE_CCM);
            AppPrefs.setBooleanPrefrences(getAct(), "completed", true);
            LabsListModel.getPendingInstance().response.data.clear();
            LabsListModel.getCompletedInstance().response.data.clear();
            pushScreen(LabsPagerFragment.newInstance(mNavigationDirection, null));
        } else if (AppData.getInstance().patientNavigationFragment == AppData.CarePlanVoiceNavigation.CARE_STREAM) {
            DocToMeApplication.prefs.setActionBarThirdItem(NavToolBar.ThirdTitle.TITLE_CCM);
            pushScreen(CareStreamListFragment.newInstance(mSelectedPatient, false, NONE));
        }
        setReviewedByProviderView();
    }


    /**
     * Rebuilds everything from the model after a load, a filter change, a sort choice, or on view
     * creation with cached data. The id lists are recomputed here, so the long-press thresholds
     * match the current data.
     */
    private void setListAdapter() {
        if (isValidRv()) mRecyclerListView.setAdapter( null);

        // Filter before sort, because sortProblems works on mProblemList, which performFilter has
        // just rebuilt.
        performFilter();
        filterChronicProbs();
        filterRPMProbs();

        // sort problem list
        SortUtil.getInstance().sortProblems(mProblemList, mCurrentFilter);

        ProblemsListAdapter problemsListAdapter = new ProblemsListAdapter(getAct(), mProblemList, mNavigationDirection);
        problemsListAdapter.setShowSNOMED(true);
        if (isValidRv()) mRecyclerListView.setAdapter(problemsListAdapter);

        problemsListAdapter.setItemClickListener(item -> {
            ProblemData problemData = (ProblemData) item;

            // Chronicity is compared case-insensitively. The ProblemData itself is handed to the
            // edit screen only from a provider note; other directions pass null.
            boolean isChronic = TextUtils.getFormatText(problemData.chornicity).equalsIgnoreCase("Chronic");
            ICDDataModel icdDataModel = ProblemUtil.getIcdObj(problemData, problemData.id);

            ProblemData obj = null;
            if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                obj = problemData;
            }

            pushScreen(AddProblemFragment.newInstance(mNavigationDirection, isChronic, icdDataModel, obj));
        });

        // Long-press never consumes the event, since every path returns false. It does nothing for
        // an inactive patient or without the care-plan delete permission.
        problemsListAdapter.setLongClickListener(view -> {
            if (!isPatActive()) {
                return false;
            }

            ProblemData problemData = (ProblemData) view.getTag();

            if (GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.getInstance().getCarePlan().healthConditionDelete == 1) {

                // The static revocation flags are reset first, so values from an earlier
                // long-press are not carried into this dialog.
                ProblemUtil.mIsCCMRevoked = false;
                ProblemUtil.mIsRPMRevoked = false;

                // Deleting a chronic problem flags CCM revocation when at most two active chronic
                // ids are listed. For example, with two ids, 2 <= 2 holds and the flag is set.
                if (isPatCCMActive() && isPatCCMMedicare() && mChronicProbDataList.size() <= 2 && TextUtils.isTextEquals(problemData.chornicity, "Chronic")) {
                    ProblemUtil.mIsCCMRevoked = true;
                }

                // Flags RPM revocation only when this is the single active RPM problem, and stores
                // the RPM encounter id on ProblemUtil together with the flag.
                if (isPatRPMActive() && mRPMProbDataList.size() == 1 && TextUtils.isValueOne(problemData.isRPMProb)) {
                    ProblemUtil.mIsRPMRevoked = true;
                    ProblemUtil.rpmEncounterId = getPatRpmEncounterId();
                }

                // After the dialog's action, a valid response code forces a reload from whichever
                // source loadAllHealthConditions selects.
                ProblemUtil.getInstance().showOptionDialogOnClick(getAct(), mNavigationDirection, getPatPid(), problemData, () -> {
                    if (ServiceUtil.isValidCode(AddProblemResponseModel.getInstance().response.code)) {
                        loadAllHealthConditions(false, true);
                    }
                });
            }
            return false;
        });

        // The icon opens education recommendations for the problem's ICD code.
        problemsListAdapter.setIconClickListener(view ->
                pushScreen(RecommendedFragment.newInstance("directionProblem", ((ProblemData) view.getTag()).icdCode))
        );

        problemsListAdapter.notifyDataSetChanged();
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerListView);

        // The message depends on the filtered list, not the model. With only active problems and
        // the inactive filter selected, the message appears although data exists.
        Util.setListViewEmptyViewText(mAQuery, NONE);
        if (!ListUtil.isValidList(mProblemList)) {
            Util.setListViewEmptyViewText(mAQuery, mNoDataMessage);
        }
    }

    /**
     * This Method would be called when step is selectd
     * If we have no healthconditions then Add fr problem would be called
     */
    @Override
    public void onSelected() {
        // RPM enrollment skips this entirely. If data has loaded and is empty, ICD selection opens
        // unless a push already happened or the direction is awv_wizard. If data has not loaded
        // yet, getHealthConditionsCallback makes the decision using isStepSelected.
        if (!RPMUtil.isFromRpmEnrollment(mRpmDirection)) {
            isStepSelected = true;

            if (isDataLoaded) {
                if (!ProblemDataModel.getInstance().isValidData() && !isAdding && !mNavigationDirection.equalsIgnoreCase("awv_wizard")) {
                    isAdding = true;
                    pushScreen(ICDCodeSelectionFragment.newInstance("", mNavigationDirection));
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setReviewedByProviderView();
    }

    /**
     * Posted 450 ms later on a Handler bound to the calling thread's looper. Only awv_wizard and
     * directionFromHistory get a review layout, each with its own slug. Called from onViewCreated,
     * onStart and the load callback.
     */
    private void setReviewedByProviderView() {
        new Handler().postDelayed(() -> {
            if (isEqualStr(mNavigationDirection, "awv_wizard")) {
                AWVUtil.setReviewLayout(getAct(), "awv_assessment", R.id.problemReviewLayout, CCMUtils.DIRECTION_AWV_WIZARD);
            } else if (isEqualStr(mNavigationDirection, "directionFromHistory")) {
                AWVUtil.setReviewLayout(getAct(), "awv_current_problems", R.id.problemReviewLayout, CCMUtils.DIRECTION_AWV_WIZARD);
            }
        }, 450);


    }

    /**
     * RPM enrollment passes only with at least one problem whose active value is "1". It then
     * advances the RPM tiles, marks the step done and moves on itself before returning null.
     */
    @Override
    public VerificationError verifyStep() {
        if (RPMUtil.isFromRpmEnrollment(mRpmDirection)) {
            if (!checkValidActiveProbsFroRPM()) {
                return new VerificationError(VERIFY_STEP_ERROR_MSG_RPM);
            }
            RPMUtil.getInstance().addNextTile("Devices");
            RPMUtil.getInstance().updateRPMStep("Problems");
            markStepCompleted(true);
            moveToNextStep();
        } else {
            // The CCM path passes without checks for the plan and AWV wizards, or when the
            // questionnaire's nonCCM value is non-empty and not zero. For example, "0" or "" fall
            // through to the chronic-problem check.
            String nonCCM = TextUtils.getFormatText(CCMQuestionsModel.getInstance().response.data.nonCCM);

            if (isEqualStr(mNavigationDirection, CCMUtils.HC_FROM_PLAN_WIZARD) || isEqualStr(mNavigationDirection, "awv_wizard")) {
                return null;
            }

            if (!nonCCM.isEmpty() && !TextUtils.isValueZero(nonCCM)) {
                return null;
            }

            if (isGoToNextStep()) {
                return null;
            }

            return new VerificationError(VERIFY_STEP_ERROR_MSG);
        }

        return null;
    }

    /**
     * Advances only when both a listener and the enrollment stepper layout exist.
     */
    private void moveToNextStep() {
        if (mGoNextStepListener != null && EnrollmentWizardPagerFragment.getStepperLayout() != null) {
            mGoNextStepListener.goNextStep(4);
        }
    }

    /**
     * count stops at 1, so the loop only detects whether any problem has active equal to "1". An
     * invalid or empty model yields false.
     */
    private boolean checkValidActiveProbsFroRPM() {
        boolean isValid = false;
        int count = 0;
        if (ProblemDataModel.getInstance().isValidData()) {
            for (ProblemData data : ProblemDataModel.getInstance().response.data) {
                if (count < 1 && data.active.equalsIgnoreCase("1")) {
                    count++;
                }
            }
        }
        if (count >= 1) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Same existence test, but requiring a problem that is both chronic (case-insensitive) and
     * active "1".
     */
    private boolean isGoToNextStep() {
        boolean isGoToNextStep = false;
        int count = 0;
        if (ProblemDataModel.getInstance().isValidData()) {
            for (ProblemData problemData : ProblemDataModel.getInstance().response.data) {
                if (count < 1 && problemData.chornicity.equalsIgnoreCase("Chronic") && problemData.active.equalsIgnoreCase("1")) {
                    count++;
                }
            }
        }
        if (count >= 1) {
            isGoToNextStep = true;
        }
        return isGoToNextStep;
    }

    // RadioGroup Checked Listener
    private final RadioGroup.OnCheckedChangeListener filterGroupCheckedChangeListener = (group, checkedId) -> {
        // Every checked change, including the programmatic check in onViewCreated, saves the
        // filter preference and rebuilds the adapter. An unrecognized id keeps the previous
        // filter.
        if (checkedId == R.id.activeProblem) {
            mCurrentFilter = FILTER_ACTIVE;
        } else if (checkedId == R.id.chronicProblem) {
            mCurrentFilter = FILTER_CHRONIC;
        } else if (checkedId == R.id.inactiveProblem) {
            mCurrentFilter = FILTER_INACTIVE;
        }
        DocToMeApplication.prefs.setProblemFilter(mCurrentFilter);
        setListAdapter();
    };

    /**
     * mProblemList is cleared only when the model is valid; otherwise it keeps its previous
     * entries. Each problem is added at most once, by the ProblemUtil status test matching the
     * current filter.
     */
    private void performFilter() {
        if (ProblemDataModel.getInstance().isValidData()) {
            mProblemList.clear();
            for (ProblemData problemData : ProblemDataModel.getInstance().response.data) {
                if (mCurrentFilter.equalsIgnoreCase(FILTER_ACTIVE)) {
                    if (ProblemUtil.isProblemStatusActive(problemData.active)) {
                        mProblemList.add(problemData);
                    }
                } else if (mCurrentFilter.equalsIgnoreCase(FILTER_CHRONIC)) {
                    if (ProblemUtil.isProblemStatusChronic(problemData.active, problemData.chornicity)) {
                        mProblemList.add(problemData);
                    }
                } else if (mCurrentFilter.equalsIgnoreCase(FILTER_INACTIVE)) {
                    if (ProblemUtil.isProblemStatusInactive(problemData.active)) {
                        mProblemList.add(problemData);
                    }
                }
            }
        }
    }

    /**
     * Refreshed only under the same CCM-active Medicare condition that the long-press check
     * requires, so outside it the list is neither refreshed nor read.
     */
    private void filterChronicProbs() {
        if (isPatCCMActive() && isPatCCMMedicare()) {
            mChronicProbDataList.clear();
            if (ProblemDataModel.getInstance().isValidData()) {
                for (ProblemData problemData : ProblemDataModel.getInstance().response.data) {
                    if (ProblemUtil.isProblemStatusActive(problemData.active) && TextUtils.isTextEquals(problemData.chornicity, "Chronic")) {
                        mChronicProbDataList.add(problemData.id);
                    }
                }
            }
        }
    }

    /**
     * Same pattern for RPM: refreshed only when the patient is RPM-active, which the long-press
     * check also requires before reading the list.
     */
    private void filterRPMProbs() {
        if (isPatRPMActive()) {
            mRPMProbDataList.clear();
            if (ProblemDataModel.getInstance().isValidData()) {
                for (ProblemData problemData : ProblemDataModel.getInstance().response.data) {
                    if (ProblemUtil.isProblemStatusActive(problemData.active) && TextUtils.isValueOne(problemData.isRPMProb)) {
                        mRPMProbDataList.add(problemData.id);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        resetVariables();
        super.onDestroyView();
    }

    /**
     * Empties the three lists, releases the swipe layout and detaches the recycler's adapter.
     * Setting mRecyclerListView to null makes isValidRv report false to any later callback.
     */
    private void resetVariables() {
        try {
            ListUtil.clearList(mProblemList, mChronicProbDataList, mRPMProbDataList);
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);

            if (isValidRv()) {
                mRecyclerListView.setAdapter( null);
                mRecyclerListView = null;
            }

            mAQuery = null;
        } catch (Exception e) {
        }
    }

    /**
     * Guards every adapter change, since loads and dialog callbacks can complete after
     * onDestroyView has nulled the recycler.
     */
    private boolean isValidRv() {
        return mRecyclerListView != null;
    }
}
