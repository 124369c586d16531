/*
 * Displays the AWV summary screen as a list whose sticky headers are groups such as Care Team,
 * History, Plan and Additional Treatment Plan, and whose items are the sub-sections of each group,
 * each drawn by its own nested RecyclerView. onViewCreated wires the views, sends the summary
 * request through getPlanSummaryAPI and schedules a first build of the list.
 * getPlanSummaryCallBack stores the response in the AWVSummaryModel singleton and calls
 * populateSummaryData, which rebuilds mSummaryDataList in a fixed group order and sets a new
 * SummaryExpandableAdapter. That adapter chooses a filler method by group title and then by
 * sub-section title, and each filler chooses a row adapter by the same titles. The navigation
 * direction given to newInstance decides whether the review checkbox, the share button and the
 * eSuperBill button appear.
 */
package fragments.AWV.wizard.fragments;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.AWV.Histories.FamilyHistory.FamilyHistoryUtil;
import fragments.AWV.Histories.FamilyHistory.model.FamilyHistoryData;
import fragments.AWV.Histories.FamilyHistory.model.FamilyHistoryModel;
import fragments.AWV.Histories.HistoryUtil;
import fragments.AWV.Histories.MedicalHistory.adapters.MedicalRecyclerListAdapter;
import fragments.AWV.Histories.MedicalHistory.model.MedicalHistory;
import fragments.AWV.Histories.MedicalHistory.model.MedicalHistoryData;
import fragments.AWV.Histories.OBGynHistory.adapters.OBGynHistoryRvAdapter;
import fragments.AWV.Histories.OBGynHistory.models.OBGynHistory;
import fragments.AWV.Histories.OBGynHistory.models.OBGynHistoryData;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model.HospitalHistoryData;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model.HospitalizationHistory;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.SurgicalHistory;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.SurgicalHistoryData;
import fragments.AWV.Histories.PastMedicalHistory.adapters.HospitalizationListAdapter;
import fragments.AWV.Histories.PastMedicalHistory.adapters.SurgicalListAdapter;
import fragments.AWV.Histories.SocialHistory.SocialHistoryUtil;
import fragments.AWV.Histories.SocialHistory.adapters.SocialHistoryRecyclerAdapter;
import fragments.AWV.Histories.SocialHistory.model.SocialHistory;
import fragments.AWV.Histories.SocialHistory.model.SocialHistoryData;
import fragments.AWV.Histories.adapters.FamilyRecyclerListAdapter;
import fragments.AWV.PreventiveServicePlan.PreventiveServicePlanUtil;
import fragments.AWV.PreventiveServicePlan.adapters.PreventiveServiceRecyclerAdapter;
import fragments.AWV.advanceDirective.AdvanceDirectiveUtil;
import fragments.AWV.advanceDirective.adapters.DirectiveConsentRecyclerAdapter;
import fragments.AWV.miniCog.MiniCogUtil;
import fragments.AWV.officeTests.OfficeTestUtil;
import fragments.AWV.patientSelfAssessment.SelfAssessmentUtil;
import fragments.AWV.patientSelfAssessment.adapters.SelfAssessmentListAdapter;
import fragments.AWV.patientSelfAssessment.models.AssessmentQuestionnaireModel;
import fragments.AWV.services.AWWizardService;
import fragments.AWV.utils.AWVSetupUtils;
import fragments.AWV.utils.WizardCareTeamListAdapter;
import fragments.AWV.utils.WizardCareTeamUtil;
import fragments.AWV.wizard.AWVSummaryUtil;
import fragments.AWV.wizard.adapters.AdditionalRecyclerListAdapter;
import fragments.AWV.wizard.models.AWVStepperDataModel;
import fragments.AWV.wizard.models.AWVSummaryDataModel;
import fragments.AWV.wizard.models.AWVSummaryModel;
import fragments.AWV.wizard.models.AWVSummarySection;
import fragments.AWV.wizard.models.AwvVisitDateModel;
import fragments.Allergies.adapters.AllergyRecyclerAdapter;
import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.EnrollmentWizard.models.AddConsentModel;
import fragments.CCM.Interventions.InterventionsUtil;
import fragments.CCM.Interventions.adapters.AWVEducationAdapter;
import fragments.CCM.Interventions.adapters.AWVOtherInterventionAdapter;
import fragments.CCM.Interventions.adapters.AWVSummaryLabAdapter;
import fragments.CCM.Interventions.adapters.AWVSummaryRadiologyAdapter;
import fragments.CCM.Interventions.adapters.AWVSummaryRefusalsAdapter;
import fragments.CCM.PlanWizard.adapters.MedicationRecyclerAdapter;
import fragments.CCM.adapters.ProblemsListAdapter;
import fragments.CCM.problems.ProblemUtil;
import fragments.CCM.support.SupportUtil;
import fragments.CCM.support.adapters.ContactListAdapter;
import fragments.CCM.support.adapters.ProviderListAdapter;
import fragments.CCM.support.adapters.SupplierListAdapter;
import fragments.ESuperBill.ESuperBillUtil;
import fragments.MedicalCounselling.CounsellingUtil;
import fragments.MedicalCounselling.adapters.CounselingRecyclerAdapter;
import fragments.NuanceCommentsFragment;
import fragments.Patients.PatientPagerFragment;
import fragments.ReviewOfSystems.PhysicalExam.PhysicalExamUtil;
import fragments.ReviewOfSystems.PhysicalExam.adapter.PERecyclerListAdapter;
import fragments.ReviewOfSystems.PhysicalExam.model.PhysicalExamListModel;
import fragments.ReviewOfSystems.PhysicalExam.model.SystemItem;
import fragments.ReviewOfSystems.ROS.adapters.ROSListRecyclerAdapter;
import fragments.ReviewOfSystems.ROSUtil;
import fragments.Vitals.adapter.VitalsListRvAdapter;
import fragments.encounter.EncounterBillUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.HeaderInfoUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.BottomSheetType;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.stickeyHeader.StickyHeaderGridAdapter;

/**
 * mSelectedPatient, mAQuery, NONE, getAct, getPatPid, isTextValid, goneViews and the onSelected
 * and onCustomBackPress hooks used below are not declared here, so they come from the
 * CCMWizardBaseFragment chain.
 */
public class AWVSummaryFragment extends CCMWizardBaseFragment {

    private RecyclerView mSummaryListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CheckBox mAllReviewCheckbox;
    /**
     * One entry per header group, in display order. The adapter holds this same list object, so
     * clearing it in populateSummaryData also empties the adapter's data until the list is
     * refilled and a new adapter is set.
     */
    private final ArrayList<AWVSummaryDataModel> mSummaryDataList = new ArrayList<>();
    /**
     * Titles for which populateRespectiveData hides the sub-section title, because these groups
     * call the filler with their own group title and the header already shows it. The match uses
     * List.contains, so it is case sensitive, unlike the equalsIgnoreCase checks used elsewhere.
     */
    private final String[] mIgnoreTitleList = {"Vitals", "Counseling", "Advance Directive", "Prevention", "Additional Treatment Plan", "Care Team", "ROS"};
    private final List<String> mIgnoreList = Arrays.asList(mIgnoreTitleList);
    /**
     * Read from the "direction_key" argument. Visibility decisions, the first-request loader and
     * onCustomBackPress all compare against it; it stays null when the key is absent.
     */
    private String mNavigationDirection;
    private Button mCreateSuperBillBtn;
    /**
     * Created while the fragment is built on the main thread, so work posted to it (the delayed
     * first build and the all-review rebuild) runs on that thread.
     */
    private final Handler mUpdateHandler = new Handler();
    /**
     * Prefix for log lines; the trailing space separates it from the logged text.
     */
    private final String TAG = AWVSummaryFragment.class.getName() + " ";

    /**
     * Stores the direction in the arguments bundle, not in a field, so it is restored when the
     * fragment is recreated; onCreate reads it back under the same "direction_key".
     */
    public static AWVSummaryFragment newInstance(String navDirection) {
        AWVSummaryFragment awvSummaryFragment = new AWVSummaryFragment();

        Bundle args = new Bundle();
        args.putString("direction_key", navDirection);
        awvSummaryFragment.setArguments(args);

        return awvSummaryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Snapshot of the selected patient. getPlanSummaryCallBack reloads it after the stored AWV
        // encounter id changes, so that getAWVEncounterId's fallback sees the new id.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        if (getArguments() != null && getArguments().containsKey("direction_key")) {
            mNavigationDirection = getArguments().getString("direction_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_awv_summary, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // mAQuery must exist before the lookups below, because every view lookup and button setup
        // goes through it.
        mAQuery = new AQuery(getAct(), v);

        // Fetches the visit-date status without a loader; isVisitDateUpdatedCallback keeps the
        // result in the AwvVisitDateModel singleton.
        new AWWizardService(getAct()).getIsVisitDateUpdated(new CallBack(this, "isVisitDateUpdatedCallback"), false);

        mAllReviewCheckbox = mAQuery.id(R.id.awvSummaryAllReviewCheckBox).getCheckBox();
        // The super-bill button starts hidden. handleESuperBillButton sets its text and visibility
        // once the summary list has been built.
        mCreateSuperBillBtn = mAQuery.id(R.id.btnSave).text(R.string.create_e_super_bill).gone().getButton();
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.awvSummarySwipeView);
        mSummaryListView = RecyclerViewUtil.getRVHeightMatchFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        Util.setListViewEmptyViewText(mAQuery, "");

        AWVUtil.getInstance().loadAWVPrintSummaryOptions(getAct());
        NavToolBar.getInstance().setNavActivity(getAct());

        // The review checkbox and the share button both start hidden, and the share button has no
        // click action; the branch below enables only the control that fits the direction.
        mAllReviewCheckbox.setVisibility(View.GONE);
        mAQuery.id(R.id.btnCancel).text(R.string.share).gone().clicked(null);
        boolean showLoader = false;

        // AWV directions show the review checkbox. The finish-type directions (AWV complete, care
        // plan, summary finish and complete super bill) instead get a loader on the first request
        // and a share button that opens the finish dialog. That button is made visible later, in
        // populateSummaryData, not here.
        if (AWVUtil.isAWVDirection(mNavigationDirection)) {
            mAllReviewCheckbox.setVisibility(View.VISIBLE);
        } else if (CCMUtils.isFromAWVComplete(mNavigationDirection)
                || CCMUtils.isFromCarePlan(mNavigationDirection)
                || mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_SUMMARY_FINISH)
                || mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_COMPLETE_SUPER_BILL)) {
            showLoader = true;
            mAQuery.id(R.id.btnCancel).clicked(view -> AWVUtil.showFinishAWVDialogMenu(this, mNavigationDirection));
        }

        // The first request shows a progress loader only when the finish-type branch above set
        // showLoader.
        getPlanSummaryAPI(showLoader);

        // Pull-to-refresh reloads without a loader; getPlanSummaryCallBack calls onRefreshFinish
        // to stop the spinner.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getPlanSummaryAPI(false));
        // Ties the refresh gesture to the list's scroll position, so pulling down while the list
        // is scrolled scrolls the list instead of starting a refresh.
        RefreshLayoutUtil.setRefreshScrollListener(mSummaryListView, mSwipeRefreshLayout);

        // Starts from the shared all-reviewed flag; setSummaryAdapter and onSelected re-sync it
        // later.
        mAllReviewCheckbox.setChecked(AWVUtil.getInstance().getAllReviewed());
        mAllReviewCheckbox.setOnClickListener(view -> {
            CheckBox checkBox = (CheckBox) view;
            // The click listener runs after the checkbox has toggled, so isChecked is the new
            // state: checking sends "1" for "all", and unchecking sends "0".
            AWVUtil.getInstance().performReviewedByProviderService(getAct(), "all", (checkBox.isChecked() ? "1" : "0"), true);
        });

        // Fetches the review state with an empty key and no loader; the Vitals and Assessment
        // header icons read the review flags.
        AWVUtil.getInstance().getReviewedByProviderService(getAct(), "", false);

        if (AWVUtil.isAWVDirection(mNavigationDirection)) {
            // Only AWV directions register. A change to the all-reviewed state rebuilds the whole
            // list through mUpdateHandler, which keeps the rebuild on the main thread.
            // onDestroyView removes this listener.
            AWVUtil.getInstance().setAllReviewListener(() -> mUpdateHandler.post(this::populateSummaryData));
        }

        // A status of "draft", "signed" or "charged", in any letter case, opens the existing
        // bill's detail with that status. Any other value, such as an empty status, creates a new
        // eSuperBill for the AWV encounter and patient.
        mCreateSuperBillBtn.setOnClickListener(view -> {
            String eSuperBillStatus = AWVSummaryModel.getInstance().getESuperBillStatus();
            if (eSuperBillStatus.equalsIgnoreCase("draft")) {
                EncounterBillUtil.getInstance().performeSuperbillDetail(getAct(), eSuperBillStatus, getAWVEncounterId());
            } else if (eSuperBillStatus.equalsIgnoreCase("signed") ||
                    eSuperBillStatus.equalsIgnoreCase("charged")) {
                EncounterBillUtil.getInstance().performeSuperbillDetail(getAct(), eSuperBillStatus, getAWVEncounterId());
            } else {
                EncounterBillUtil.getInstance().createESuperBillForEncounter(getAct(), getAWVEncounterId(), getPatPid(), null, true);
            }
        });

        // The first build runs 300 ms after the view is created, whether or not the summary
        // request has answered. A successful response then rebuilds the list.
        mUpdateHandler.postDelayed(this::populateSummaryData, 300);
    }

    /**
     * Prefers the encounter id held in AppData. When that value is not valid text, it falls back
     * to the id stored on the selected patient. The summary URL and both super-bill calls use this
     * id.
     */
    private String getAWVEncounterId() {
        String awvEncounterId = AppData.getInstance().getAWVEncounterId();
        if (!isTextValid(awvEncounterId)) {
            awvEncounterId = mSelectedPatient.awvEncounterId;
        }
        return awvEncounterId;
    }

    /**
     * Named by string in the CallBack created in onViewCreated, so the method name and its public
     * (Object, Object) signature must stay in step with that string.
     */
    public void isVisitDateUpdatedCallback(Object callerObj, Object model) {
        AwvVisitDateModel.getInstance().setList((AwvVisitDateModel) model);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set here so the AWV title item shows while the fragment is started; onDestroy clears it
        // again.
        DocToMeApplication.prefs.setActionBarThirdItem(NavToolBar.ThirdTitle.TITLE_AWV);
        setActionBarTitle("Care Plan", mSelectedPatient, false);
        setHeaderImage(false, getPatPid());
    }

    //----------------------------------------Lifecycle------------------------------------------------------------------------

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume: the screen this one replaced may clear the menu as its view is destroyed (the chart's does).
        if (DocToMeApplication.prefs.isAWVFlow())
            NavToolBar.getInstance().showTopMenuButton(BottomSheetType.TYPE_AWV);
        else
            NavToolBar.getInstance().hideTopMenuButton();
    }

    @Override
    public void onDestroyView() {
        // Clearing the listener first means the shared AWVUtil instance no longer holds a callback
        // that would post a rebuild against this fragment's destroyed views.
        AWVUtil.getInstance().setAllReviewListener(null);
        super.onDestroyView();
    }

    //----------------------------------------Api Request and Callback------------------------------------------------------------------------

    private void getPlanSummaryAPI(boolean isShowProgress) {
        // The three values fill the URL format in order: user token, patient id, AWV encounter id.
        String apiUrl = String.format(Urls.getAWVFinishSummaryUrl(), AppData.getUserToken(), getPatPid(), getAWVEncounterId());
        BaseService service = new BaseService(getAct());
        // The AWVSummaryModel singleton is passed as the response model, and the reply goes to the
        // method named in the CallBack string.
        service.get(apiUrl, new CallBack(this, "getPlanSummaryCallBack"), AWVSummaryModel.getInstance(), isShowProgress);
    }
    //----------------------------------------Api**CallBacks**------------------------------------------------------------------------

    public void getPlanSummaryCallBack(Object callerObj, Object model) {
        AWVSummaryModel summaryModel = (AWVSummaryModel) model;
        AWVSummaryModel.getInstance().setList(summaryModel);
        // The code is concatenated onto "" so it can be compared as text. A code of 0 becomes "0"
        // and takes the success path; any other code, such as 1, skips the rebuild but still stops
        // the refresh spinner below.
        String respCode = "" + AWVSummaryModel.getInstance().response.code;

        if (respCode.equalsIgnoreCase("0")) {
            // When the response carries a valid encounter id, it is saved on the patient and
            // mSelectedPatient is reloaded, so later getAWVEncounterId calls fall back to the
            // server's id.
            if (AWVSummaryModel.getInstance().isValidEncounterId()) {
                PatientUtil.updateAwvEncounterId(TextUtils.getValidText(AWVSummaryModel.getInstance().response.data.encounterId));
                mSelectedPatient = AppData.getInstance().getSelectedPatient();
            }

            // Reports the FINISH step to the stepper model without blocking this screen's flow;
            // the rebuild below does not wait for it.
            AWVStepperDataModel.getInstance().performStepperService(getAct(), AWVSetupUtils.StepperSlug.FINISH, true, false, null);
            Logger.log("Plan loaded successfully");

            // The list is rebuilt only on success, so a failed refresh leaves the previous groups
            // on screen.
            populateSummaryData();
        }

        // Runs whatever the response code, so a pull-to-refresh spinner stops even when the
        // summary is not rebuilt.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    //----------------------------------------Recycler Adapter Setup------------------------------------------------------------------------

    private void setSummaryAdapter() {
        // A new adapter is created on each build instead of notifying the old one; both adapters
        // share mSummaryDataList.
        SummaryExpandableAdapter adapter = new SummaryExpandableAdapter(getAct(), mSummaryDataList);
        RecyclerViewUtil.setStickySetting(mSummaryListView, true);
        mSummaryListView.setAdapter(adapter);

        // Re-synced after every rebuild, because the all-review listener rebuilds the list when
        // that flag changes.
        mAllReviewCheckbox.setChecked(AWVUtil.getInstance().getAllReviewed());
    }

    //----------------------------------------Additional Plan------------------------------------------------------------------------

    private void invokeCommentsFragment(final AWVSummaryDataModel summaryDataModel) {
        // Seeds the comment editor with the plan text of the first item of the first section, but
        // only when both lists are non-empty. Otherwise the editor starts with empty text.
        AWVSummaryModel.AdditionalTreatmentPlan treatmentPlan;
        String comment = "";

        if (ListUtil.isValidArrayList(summaryDataModel.sectionData) && ListUtil.isValidArrayList(summaryDataModel.sectionData.get(0).dataItem)) {
            treatmentPlan = (AWVSummaryModel.AdditionalTreatmentPlan) summaryDataModel.sectionData.get(0).dataItem.get(0);
            if (treatmentPlan != null) {
                comment = treatmentPlan.plan;
            }
        }

        NuanceCommentsFragment commentsFragment = NuanceCommentsFragment.getInstance("Comments", TextUtils.getValidText(comment), NuanceUtil.NuanceEnum.ADDITION_TREATMENT_PLAN);

        // The entered text is stored on summaryDataModel.comments, not written back into the
        // AdditionalTreatmentPlan item read above.
        commentsFragment.setCommentDoneListener(comments -> {
            Logger.log(TAG + comments);
            summaryDataModel.comments = comments;
        });
        // The comment editor replaces this screen in the activity's fragment container.
        BaseActivity.replaceFragmentByTag(getAct(), commentsFragment);
    }

    /**
     * Each AWVSummaryDataModel in mData is a sticky header, and each entry of its sectionData is
     * an item under it. For example, group 2, child 1 binds sectionData.get(1) of the third group.
     */
    private class SummaryExpandableAdapter extends StickyHeaderGridAdapter {

        private final ArrayList<AWVSummaryDataModel> mData;

        SummaryExpandableAdapter(Context context, ArrayList<AWVSummaryDataModel> dataList) {
            mData = dataList;
        }

        public AWVSummaryDataModel getGroup(int groupPosition) {
            return mData.get(groupPosition);
        }

        @Override
        public int getSectionCount() {
            return mData.size();
        }

        @Override
        public int getSectionItemCount(int section) {
            // The item count of a group is the number of its sub-sections, not the number of rows
            // in them; each sub-section's rows live in that item's nested list.
            return mData.get(section).sectionData.size();
        }

        @Override
        public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.awv_summary_group_item, parent, false);
            return new SummarySectionHolder(view);
        }

        @Override
        public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.awv_summary_section_layout, parent, false);
            return new SummaryItemHolder(view);
        }

        /**
         * Vitals and Assessment headers show a reviewed state from the office-test and assessment
         * review flags. Additional Treatment Plan shows a comments icon that opens the comment
         * editor. Every other group hides the icon, so a recycled header does not keep an icon
         * from another group.
         */
        @Override
        public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, final int groupPosition) {
            AWVSummaryDataModel summaryDataModel = getGroup(groupPosition);
            SummarySectionHolder summarySectionHolder = (SummarySectionHolder) viewHolder;

            if (summaryDataModel.groupTitle.equalsIgnoreCase("Vitals")) {
                HeaderInfoUtil.setSummaryReviewView(getAct(), summarySectionHolder.reviewImgView, summaryDataModel.groupTitle, AWVUtil.markOfficeTestReviewed());
            } else if (summaryDataModel.groupTitle.equalsIgnoreCase("Assessment")) {
                HeaderInfoUtil.setSummaryReviewView(getAct(), summarySectionHolder.reviewImgView, summaryDataModel.groupTitle, AWVUtil.markAssessmentReviewed());
            } else if (summaryDataModel.groupTitle.equalsIgnoreCase("Additional Treatment Plan")) {
                summarySectionHolder.reviewImgView.setImageResource(R.drawable.ic_comments_active_small);
                summarySectionHolder.reviewImgView.setOnClickListener(view -> invokeCommentsFragment(summaryDataModel));
                summarySectionHolder.reviewImgView.setVisibility(View.VISIBLE);
            } else {
                summarySectionHolder.reviewImgView.setVisibility(View.GONE);
            }
            summarySectionHolder.tvSectionTitle.setText(summaryDataModel.groupTitle);
            // The header's no-data text is always hidden; empty sub-sections report themselves in
            // their item views instead.
            summarySectionHolder.tvEmptyData.setVisibility(View.GONE);
        }

        @Override
        public void onBindItemViewHolder(ItemViewHolder viewHolder, final int groupPosition, final int childPosition) {

            SummaryItemHolder itemHolder = (SummaryItemHolder) viewHolder;

            AWVSummaryDataModel summaryDataModel = getGroup(groupPosition);

            if (summaryDataModel.groupTitle.equalsIgnoreCase("Patient Self Assessment")) {
                // isValidGroupChild is checked before sectionData.get(childPosition).title is read
                // in each branch, so a group without valid children never reaches that lookup.
                if (AWVSummaryDataModel.isValidGroupChild(summaryDataModel) && summaryDataModel.sectionData.get(childPosition).title.equalsIgnoreCase(AWVUtil.SubTitles.GENERAL_HEALTH)) {
                    populateSelfAssessmentData(summaryDataModel, childPosition, AWVUtil.SubTitles.GENERAL_HEALTH, itemHolder);
                } else if (AWVSummaryDataModel.isValidGroupChild(summaryDataModel) && summaryDataModel.sectionData.get(childPosition).title.equalsIgnoreCase(AWVUtil.SubTitles.DAILY_LIVING)) {
                    populateSelfAssessmentData(summaryDataModel, childPosition, AWVUtil.SubTitles.DAILY_LIVING, itemHolder);
                } else if (AWVSummaryDataModel.isValidGroupChild(summaryDataModel) && summaryDataModel.sectionData.get(childPosition).title.equalsIgnoreCase(AWVUtil.SubTitles.MOOD_DISORDERS)) {
                    populateSelfAssessmentData(summaryDataModel, childPosition, AWVUtil.SubTitles.MOOD_DISORDERS, itemHolder);
                } else if (AWVSummaryDataModel.isValidGroupChild(summaryDataModel) && summaryDataModel.sectionData.get(childPosition).title.equalsIgnoreCase(AWVUtil.SubTitles.PHYSICAL_SYMPTOMS)) {
                    populateSelfAssessmentData(summaryDataModel, childPosition, AWVUtil.SubTitles.PHYSICAL_SYMPTOMS, itemHolder);
                } else if (AWVSummaryDataModel.isValidGroupChild(summaryDataModel) && summaryDataModel.sectionData.get(childPosition).title.equalsIgnoreCase(AWVUtil.SubTitles.OPIOID_TEST)) {
                    populateSelfAssessmentData(summaryDataModel, childPosition, AWVUtil.SubTitles.OPIOID_TEST, itemHolder);
                } else if (AWVSummaryDataModel.isValidGroupChild(summaryDataModel) && summaryDataModel.sectionData.get(childPosition).title.equalsIgnoreCase(AWVUtil.SubTitles.TOBACCO_ALCOHOL_DRUG)) {
                    populateSelfAssessmentData(summaryDataModel, childPosition, AWVUtil.SubTitles.TOBACCO_ALCOHOL_DRUG, itemHolder);
                } else if (AWVSummaryDataModel.isValidGroupChild(summaryDataModel) && summaryDataModel.sectionData.get(childPosition).title.equalsIgnoreCase(AWVUtil.SubTitles.HOME_SAFETY)) {
                    populateSelfAssessmentData(summaryDataModel, childPosition, AWVUtil.SubTitles.HOME_SAFETY, itemHolder);
                }

            } else if (summaryDataModel.groupTitle.equalsIgnoreCase("Plan")) {
                // The Plan group checks isValidGroupChild once. Each intervention sub-section then
                // goes to populateInterventionData, which uses the whole dataItem list as its
                // rows.
                if (AWVSummaryDataModel.isValidGroupChild(summaryDataModel)) {
                    if (summaryDataModel.sectionData.get(childPosition).title.equalsIgnoreCase(AWVUtil.SubTitles.MEDICATIONS)) {
                        populateInterventionData(summaryDataModel, childPosition, AWVUtil.SubTitles.MEDICATIONS, itemHolder);
                    } else if (summaryDataModel.sectionData.get(childPosition).title.equalsIgnoreCase(AWVUtil.SubTitles.LABS)) {
                        populateInterventionData(summaryDataModel, childPosition, AWVUtil.SubTitles.LABS, itemHolder);
                    } else if (summaryDataModel.sectionData.get(childPosition).title.equalsIgnoreCase(AWVUtil.SubTitles.LAB_REFUSALS)) {
                        populateInterventionData(summaryDataModel, childPosition, AWVUtil.SubTitles.LAB_REFUSALS, itemHolder);
                    } else if (summaryDataModel.sectionData.get(childPosition).title.equalsIgnoreCase(AWVUtil.SubTitles.RADIOLOGY)) {
                        populateInterventionData(summaryDataModel, childPosition, AWVUtil.SubTitles.RADIOLOGY, itemHolder);
                    } else if (summaryDataModel.sectionData.get(childPosition).title.equalsIgnoreCase(AWVUtil.SubTitles.RADIOLOGY_REFUSALS)) {
                        populateInterventionData(summaryDataModel, childPosition, AWVUtil.SubTitles.RADIOLOGY_REFUSALS, itemHolder);
                    } else if (summaryDataModel.sectionData.get(childPosition).title.equalsIgnoreCase(AWVUtil.SubTitles.EDUCATION)) {
                        populateInterventionData(summaryDataModel, childPosition, AWVUtil.SubTitles.EDUCATION, itemHolder);
                    } else if (summaryDataModel.sectionData.get(childPosition).title.equalsIgnoreCase(AWVUtil.SubTitles.OTHER_INTERVENTIONS)) {
                        populateInterventionData(summaryDataModel, childPosition, AWVUtil.SubTitles.OTHER_INTERVENTIONS, itemHolder);
                    }
                }

            } else if (summaryDataModel.groupTitle.equalsIgnoreCase("Specialist and Supplier")) {
                if (AWVSummaryDataModel.isValidGroupChild(summaryDataModel) && summaryDataModel.sectionData.get(childPosition).title.equalsIgnoreCase(AWVUtil.SubTitles.CONTACTS)) {
                    populateRespectiveData(summaryDataModel, childPosition, AWVUtil.SubTitles.CONTACTS, itemHolder);
                } else if (AWVSummaryDataModel.isValidGroupChild(summaryDataModel) && summaryDataModel.sectionData.get(childPosition).title.equalsIgnoreCase(AWVUtil.SubTitles.SUPPLIERS)) {
                    populateRespectiveData(summaryDataModel, childPosition, AWVUtil.SubTitles.SUPPLIERS, itemHolder);
                } else if (AWVSummaryDataModel.isValidGroupChild(summaryDataModel) && summaryDataModel.sectionData.get(childPosition).title.equalsIgnoreCase(AWVUtil.SubTitles.PROVIDERS)) {
                    populateRespectiveData(summaryDataModel, childPosition, AWVUtil.SubTitles.PROVIDERS, itemHolder);
                }

            } else if (summaryDataModel.groupTitle.equalsIgnoreCase("Vitals")) {
                // Vitals passes its own group title, which is in mIgnoreList, so the item hides
                // its sub-section title and shows only the vitals rows.
                populateRespectiveData(summaryDataModel, childPosition, "Vitals", itemHolder);

            } else if (summaryDataModel.groupTitle.equalsIgnoreCase("History")) {

                // Problems sets its title here because populateProblemsData does not set one
                // itself.
                if (AWVSummaryDataModel.isValidGroupChild(summaryDataModel) && summaryDataModel.sectionData.get(childPosition).title.equalsIgnoreCase(AWVUtil.SubTitles.PROBLEMS)) {
                    HeaderInfoUtil.setSectionTitle(getAct(), itemHolder.itemView, AWVUtil.SubTitles.PROBLEMS);
                    populateProblemsData(itemHolder.aQuery, summaryDataModel, itemHolder.sectionRecyclerView, childPosition);
                } else if (AWVSummaryDataModel.isValidGroupChild(summaryDataModel) && summaryDataModel.sectionData.get(childPosition).title.equalsIgnoreCase(AWVUtil.SubTitles.FAMILY_HISTORY)) {
                    populateRespectiveData(summaryDataModel, childPosition, AWVUtil.SubTitles.FAMILY_HISTORY, itemHolder);
                } else if (AWVSummaryDataModel.isValidGroupChild(summaryDataModel) && summaryDataModel.sectionData.get(childPosition).title.equalsIgnoreCase(AWVUtil.SubTitles.SURGICAL_HISTORY)) {
                    populateRespectiveData(summaryDataModel, childPosition, AWVUtil.SubTitles.SURGICAL_HISTORY, itemHolder);
                } else if (AWVSummaryDataModel.isValidGroupChild(summaryDataModel) && summaryDataModel.sectionData.get(childPosition).title.equalsIgnoreCase(AWVUtil.SubTitles.HOSPITALIZATION_HISTORY)) {
                    populateRespectiveData(summaryDataModel, childPosition, AWVUtil.SubTitles.HOSPITALIZATION_HISTORY, itemHolder);
                } else if (AWVSummaryDataModel.isValidGroupChild(summaryDataModel) && summaryDataModel.sectionData.get(childPosition).title.equalsIgnoreCase(AWVUtil.SubTitles.SOCIAL_HISTORY)) {
                    populateRespectiveData(summaryDataModel, childPosition, AWVUtil.SubTitles.SOCIAL_HISTORY, itemHolder);
                } else if (AWVSummaryDataModel.isValidGroupChild(summaryDataModel) && summaryDataModel.sectionData.get(childPosition).title.equalsIgnoreCase(AWVUtil.SubTitles.MEDICAL_HISTORY)) {
                    populateRespectiveData(summaryDataModel, childPosition, AWVUtil.SubTitles.MEDICAL_HISTORY, itemHolder);
                } else if (AWVSummaryDataModel.isValidGroupChild(summaryDataModel) && summaryDataModel.sectionData.get(childPosition).title.equalsIgnoreCase(AWVUtil.SubTitles.ALLERGIES)) {
                    populateRespectiveData(summaryDataModel, childPosition, AWVUtil.SubTitles.ALLERGIES, itemHolder);
                } else if (AWVSummaryDataModel.isValidGroupChild(summaryDataModel) && summaryDataModel.sectionData.get(childPosition).title.equalsIgnoreCase(AWVUtil.SubTitles.MEDICATION)) {
                    populateRespectiveData(summaryDataModel, childPosition, AWVUtil.SubTitles.MEDICATION, itemHolder);
                } else if (AWVSummaryDataModel.isValidGroupChild(summaryDataModel) && summaryDataModel.sectionData.get(childPosition).title.equalsIgnoreCase(AWVUtil.SubTitles.OBGYN_HISTORY)) {
                    populateRespectiveData(summaryDataModel, childPosition, AWVUtil.SubTitles.OBGYN_HISTORY, itemHolder);
                }
            } else if (summaryDataModel.groupTitle.equalsIgnoreCase("ROS")) {
                populateRespectiveData(summaryDataModel, childPosition, "ROS", itemHolder);

            } else if (summaryDataModel.groupTitle.equalsIgnoreCase("Cognitive")) {
                // Cognitive passes an empty title, so its item shows an empty section title above
                // the self-assessment rows.
                populateSelfAssessmentData(summaryDataModel, childPosition, "", itemHolder);

            } else if (summaryDataModel.groupTitle.equalsIgnoreCase("Assessment")) {
                // Assessment reuses the problems filler with no section title, so only the header
                // names this group.
                populateProblemsData(itemHolder.aQuery, summaryDataModel, itemHolder.sectionRecyclerView, childPosition);

            } else if (summaryDataModel.groupTitle.equalsIgnoreCase("Counseling")) {
                populateRespectiveData(summaryDataModel, childPosition, "Counseling", itemHolder);

            } else if (summaryDataModel.groupTitle.equalsIgnoreCase("Prevention")) {
                populateRespectiveData(summaryDataModel, childPosition, "Prevention", itemHolder);

            } else if (summaryDataModel.groupTitle.equalsIgnoreCase("Advance Directive")) {
                populateRespectiveData(summaryDataModel, childPosition, "Advance Directive", itemHolder);

            } else if (summaryDataModel.groupTitle.equalsIgnoreCase("Additional Treatment Plan")) {
                populateRespectiveData(summaryDataModel, childPosition, "Additional Treatment Plan", itemHolder);
                // The empty-state text also opens the comment editor, so a plan with no record can
                // still be written. The listener is set on every bind of this group.
                itemHolder.emptyTv.setOnClickListener(view -> invokeCommentsFragment(summaryDataModel));

            } else if (summaryDataModel.groupTitle.equalsIgnoreCase("Care Team")) {
                populateRespectiveData(summaryDataModel, childPosition, "Care Team", itemHolder);
            }
        }

        @Override
        public boolean isSectionHeaderSticky(int section) {
            // Every group header stays pinned while its items scroll.
            return true;
        }
    }

    //--------------------------------------- Data Fillers-------------------------------------------------------------------------

    private void populatePEListData(AQuery aQuery, AWVSummaryDataModel groupModel, RecyclerView sectionRecyclerView, int childPosition) {
        AWVSummarySection section = groupModel.sectionData.get(childPosition);
        if (AWVSummaryDataModel.isValidSection(section)) {

            PhysicalExamListModel.PhysicalExam physicalExam = (PhysicalExamListModel.PhysicalExam) section.dataItem.get(0);
            ArrayList<SystemItem> list = PhysicalExamUtil.getPEListData(physicalExam.examList);

            if (AdapterUtil.isValidItemList(list)) {
                PERecyclerListAdapter adapter = new PERecyclerListAdapter(getAct(), list);
                sectionRecyclerView.setAdapter(null);
                sectionRecyclerView.setAdapter(adapter);
                RecyclerViewUtil.setRecyclerSetting(getAct(), sectionRecyclerView);
                Util.setListViewEmptyViewText(aQuery, "");
            } else {
                Util.setListViewEmptyViewText(aQuery, "Record doesn't exist.");
            }

        } else {
            Util.setListViewEmptyViewText(aQuery, "Record doesn't exist.");
        }
    }

    /**
     * Fills one item with the row adapter that getRespectiveAdapter picks for sectionTitle. Titles
     * in mIgnoreList hide the sub-title view instead of setting it.
     */
    private void populateRespectiveData(AWVSummaryDataModel groupModel, int childPosition, String sectionTitle, SummaryItemHolder itemHolder) {

        if (!mIgnoreList.contains(sectionTitle))
            HeaderInfoUtil.setSectionTitle(getAct(), itemHolder.itemView, sectionTitle);
        else
            goneViews(itemHolder.itemView.findViewById(R.id.summarySectionTV));
        AWVSummarySection section = groupModel.sectionData.get(childPosition);


        // Drops any adapter left on a recycled holder before the new section is judged, so an
        // empty section never shows the previous section's rows.
        itemHolder.sectionRecyclerView.setAdapter(null);
        // A valid section gets its adapter and the empty text is hidden. An invalid allergies
        // section shows "No Known Drug Allergy" when the summary reports the patient has no
        // allergies. Anything else shows "Record doesn't exist."
        if (AWVSummaryDataModel.isValidSection(section)) {
            goneViews(itemHolder.emptyTv);
            itemHolder.sectionRecyclerView.setAdapter(null);
            itemHolder.sectionRecyclerView.setAdapter(getRespectiveAdapter(section, sectionTitle));
            RecyclerViewUtil.setRecyclerSetting(getAct(), itemHolder.sectionRecyclerView);
            // The hidden empty text is reset to NONE so a recycled holder does not keep an old
            // message.
            TextUtils.setListItemText(itemHolder.emptyTv, NONE);
        } else if (AWVSummaryDataModel.isAllergiesSection(section) && AWVSummaryModel.getInstance().isValidHasNoAllergy()) {
            itemHolder.emptyTv.setText("No Known Drug Allergy");
        } else {
            TextUtils.setListItemText(itemHolder.emptyTv, "Record doesn't exist.");
        }


    }

    /**
     * Expects dataItem.get(0) to be a SelfAssessmentSection, and uses its subSectionList as the
     * rows. The empty-state handling follows populateRespectiveData.
     */
    private void populateSelfAssessmentData(AWVSummaryDataModel groupModel, int childPosition, String sectionTitle, SummaryItemHolder itemHolder) {

        HeaderInfoUtil.setSectionTitle(getAct(), itemHolder.itemView, sectionTitle);

        AWVSummarySection section = groupModel.sectionData.get(childPosition);


        itemHolder.sectionRecyclerView.setAdapter(null);
        if (AWVSummaryDataModel.isValidSection(section)) {
            goneViews(itemHolder.emptyTv);
            itemHolder.sectionRecyclerView.setAdapter(null);

            AssessmentQuestionnaireModel.SelfAssessmentSection selfAssessmentSection = (AssessmentQuestionnaireModel.SelfAssessmentSection) section.dataItem.get(0);

            itemHolder.sectionRecyclerView.setAdapter(new SelfAssessmentListAdapter(getAct(), selfAssessmentSection.subSectionList));
            RecyclerViewUtil.setRecyclerSetting(getAct(), itemHolder.sectionRecyclerView);
            TextUtils.setListItemText(itemHolder.emptyTv, NONE);
        } else {
            TextUtils.setListItemText(itemHolder.emptyTv, "Record doesn't exist.");
        }
    }

    /**
     * Sets the intervention sub-title, then shows getInterventionAdapter's rows, or "Record
     * doesn't exist." when the section is not valid.
     */
    private void populateInterventionData(AWVSummaryDataModel groupModel, int childPosition, String sectionTitle, SummaryItemHolder itemHolder) {
        HeaderInfoUtil.setSectionTitle(getAct(), itemHolder.itemView, sectionTitle);

        AWVSummarySection section = groupModel.sectionData.get(childPosition);

        itemHolder.sectionRecyclerView.setAdapter(null);
        if (AWVSummaryDataModel.isValidSection(section)) {
            goneViews(itemHolder.emptyTv);
            itemHolder.sectionRecyclerView.setAdapter(null);
            itemHolder.sectionRecyclerView.setAdapter(getInterventionAdapter(section, sectionTitle));
            RecyclerViewUtil.setRecyclerSetting(getAct(), itemHolder.sectionRecyclerView);
            TextUtils.setListItemText(itemHolder.emptyTv, NONE);

        } else {
            TextUtils.setListItemText(itemHolder.emptyTv, "Record doesn't exist.");
        }
    }

    /**
     * Unlike getRespectiveAdapter, each branch here uses the whole dataItem list as the rows. Lab
     * refusals and radiology refusals share one adapter. A title with no branch returns null,
     * which leaves the nested list without an adapter.
     */
    private RecyclerView.Adapter getInterventionAdapter(AWVSummarySection section, String sectionTitle) {
        if (sectionTitle.equalsIgnoreCase(AWVUtil.SubTitles.MEDICATIONS)) {
            ArrayList medicationList = section.dataItem;
            return new MedicationRecyclerAdapter(getAct(), null, medicationList);

        } else if (sectionTitle.equalsIgnoreCase(AWVUtil.SubTitles.LABS)) {
            ArrayList labsLists = section.dataItem;
            return new AWVSummaryLabAdapter(getAct(), labsLists);

        } else if (sectionTitle.equalsIgnoreCase(AWVUtil.SubTitles.LAB_REFUSALS) || sectionTitle.equalsIgnoreCase(AWVUtil.SubTitles.RADIOLOGY_REFUSALS)) {
            ArrayList refusalsLists = section.dataItem;
            return new AWVSummaryRefusalsAdapter(getAct(), refusalsLists);

        } else if (sectionTitle.equalsIgnoreCase(AWVUtil.SubTitles.RADIOLOGY)) {
            ArrayList radiologyList = section.dataItem;
            return new AWVSummaryRadiologyAdapter(getAct(), radiologyList);

        } else if (sectionTitle.equalsIgnoreCase(AWVUtil.SubTitles.EDUCATION)) {
            ArrayList educationList = section.dataItem;
            return new AWVEducationAdapter(getAct(), educationList);

        } else if (sectionTitle.equalsIgnoreCase(AWVUtil.SubTitles.OTHER_INTERVENTIONS)) {
            ArrayList interventionList = section.dataItem;
            return new AWVOtherInterventionAdapter(getAct(), interventionList);
        }

        return null;
    }

    /**
     * Most list sections expect dataItem.get(0) to be the row list itself. History sections hold a
     * data object that a util turns into rows. Additional Treatment Plan and Advance Directive
     * wrap their single object in a one-item list. Labs, and any title not matched, return null.
     */
    private RecyclerView.Adapter getRespectiveAdapter(AWVSummarySection section, String sectionTitle) {
        RecyclerView.Adapter adapter = null;

        if (sectionTitle.equalsIgnoreCase(AWVUtil.SubTitles.ALLERGIES)) {
            ArrayList userList = (ArrayList) section.dataItem.get(0);
            adapter = new AllergyRecyclerAdapter(getAct(), NONE, userList, false);

        } else if (sectionTitle.equalsIgnoreCase(AWVUtil.SubTitles.MEDICATION)) {
            ArrayList userList = (ArrayList) section.dataItem.get(0);
            adapter = new MedicationRecyclerAdapter(getAct(), null, userList);

        } else if (sectionTitle.equalsIgnoreCase(AWVUtil.SubTitles.PROVIDERS)) {
            ArrayList userList = (ArrayList) section.dataItem.get(0);
            adapter = new ProviderListAdapter(getAct(), userList);

        } else if (sectionTitle.equalsIgnoreCase(AWVUtil.SubTitles.CONTACTS)) {
            ArrayList userList = (ArrayList) section.dataItem.get(0);
            adapter = new ContactListAdapter(getAct(), userList);

        } else if (sectionTitle.equalsIgnoreCase(AWVUtil.SubTitles.SUPPLIERS)) {
            ArrayList userList = (ArrayList) section.dataItem.get(0);
            adapter = new SupplierListAdapter(getAct(), userList);

        } else if (sectionTitle.equalsIgnoreCase(AWVUtil.SubTitles.FAMILY_HISTORY)) {

            FamilyHistoryData historyData = (FamilyHistoryData) section.dataItem.get(0);
            ArrayList<FamilyHistoryModel.FamilyHistory> dataList = FamilyHistoryUtil.getFamilyHistoryData(historyData);

            adapter = new FamilyRecyclerListAdapter(getAct(), dataList, true);

        } else if (sectionTitle.equalsIgnoreCase("Vitals")) {
            ArrayList dataList = (ArrayList) section.dataItem.get(0);
            adapter = new VitalsListRvAdapter(getAct(), dataList, false);

        } else if (sectionTitle.equalsIgnoreCase(AWVUtil.SubTitles.SURGICAL_HISTORY)) {

            SurgicalHistoryData historyData = (SurgicalHistoryData) section.dataItem.get(0);
            ArrayList<SurgicalHistory> dataList = HistoryUtil.getSurgicalHistoryData(historyData);

            adapter = new SurgicalListAdapter(getAct(), dataList);

        } else if (sectionTitle.equalsIgnoreCase(AWVUtil.SubTitles.HOSPITALIZATION_HISTORY)) {

            HospitalHistoryData historyData = (HospitalHistoryData) section.dataItem.get(0);
            ArrayList<HospitalizationHistory> dataList = HistoryUtil.getHospitalizationDataForAWVSummary(historyData);

            adapter = new HospitalizationListAdapter(getAct(), "", dataList, null);

        } else if (sectionTitle.equalsIgnoreCase(AWVUtil.SubTitles.SOCIAL_HISTORY)) {

            SocialHistoryData socialHistoryData = (SocialHistoryData) section.dataItem.get(0);
            // Social history rows are built with NONE as the first argument, next to the summary
            // data object.
            ArrayList<SocialHistory> dataList = SocialHistoryUtil.getSocialHistoryDataForAWVSummary(NONE, socialHistoryData);

            adapter = new SocialHistoryRecyclerAdapter(getAct(), dataList, true);

        } else if (sectionTitle.equalsIgnoreCase(AWVUtil.SubTitles.MEDICAL_HISTORY)) {

            MedicalHistoryData historyData = (MedicalHistoryData) section.dataItem.get(0);
            ArrayList<MedicalHistory> medicalHistoryList = HistoryUtil.getMedicalHistoryDataForAWVSummary(historyData);

            adapter = new MedicalRecyclerListAdapter(getAct(), medicalHistoryList, true);

        } else if (sectionTitle.equalsIgnoreCase(AWVUtil.SubTitles.OBGYN_HISTORY)) {

            OBGynHistoryData historyData = (OBGynHistoryData) section.dataItem.get(0);
            ArrayList<OBGynHistory> dataList = HistoryUtil.getOBGynHistoryDataForAWVSummary(historyData);
            adapter = new OBGynHistoryRvAdapter(getAct(), dataList, true);

        } else if (sectionTitle.equalsIgnoreCase("ROS")) {
            ArrayList dataList = (ArrayList) section.dataItem.get(0);
            // ROS systems are filtered by ROSUtil before display rather than shown exactly as
            // stored.
            adapter = new ROSListRecyclerAdapter(getAct(), ROSUtil.filterROSSystems(dataList));

        } else if (sectionTitle.equalsIgnoreCase("Prevention")) {

            ArrayList preventionDataList = (ArrayList) section.dataItem.get(0);
            adapter = new PreventiveServiceRecyclerAdapter(getAct(), preventionDataList, true);

        } else if (sectionTitle.equalsIgnoreCase("Counseling")) {

            ArrayList counsellingList = (ArrayList) section.dataItem.get(0);
            adapter = new CounselingRecyclerAdapter(getAct(), counsellingList, true);

        } else if (sectionTitle.equalsIgnoreCase("Additional Treatment Plan")) {

            AWVSummaryModel.AdditionalTreatmentPlan treatmentPlan = (AWVSummaryModel.AdditionalTreatmentPlan) section.dataItem.get(0);
            ArrayList<AWVSummaryModel.AdditionalTreatmentPlan> list = new ArrayList<>();
            list.add(treatmentPlan);
            adapter = new AdditionalRecyclerListAdapter(getAct(), list);

        } else if (sectionTitle.equalsIgnoreCase("Advance Directive")) {

            AddConsentModel consentModel = (AddConsentModel) section.dataItem.get(0);
            ArrayList<AddConsentModel> list = new ArrayList<>();
            list.add(consentModel);
            adapter = new DirectiveConsentRecyclerAdapter(getAct(), list);

        } else if (sectionTitle.equalsIgnoreCase(AWVUtil.SubTitles.LABS)) {
            // Labs have no adapter in this section

        } else if (sectionTitle.equalsIgnoreCase("Care Team")) {

            ArrayList list = (ArrayList) section.dataItem.get(0);
            adapter = new WizardCareTeamListAdapter(getAct(), list);
        }

        return adapter;
    }

    /**
     * Reads the rows from dataItem.get(0) as a list. The adapter is given the navigation direction
     * and hides SNOMED codes. Empty state goes through the holder's AQuery empty view, not
     * emptyTv.
     */
    private void populateProblemsData(AQuery aQuery, AWVSummaryDataModel groupModel, RecyclerView sectionRecyclerView, int childPosition) {
        AWVSummarySection section = groupModel.sectionData.get(childPosition);
        if (AWVSummaryDataModel.isValidSection(section)) {
            ArrayList userList = (ArrayList) section.dataItem.get(0);
            ProblemsListAdapter adapter = new ProblemsListAdapter(getAct(), userList, mNavigationDirection);
            sectionRecyclerView.setAdapter(null);
            adapter.setShowSNOMED(false);
            sectionRecyclerView.setAdapter(adapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), sectionRecyclerView);
            Util.setListViewEmptyViewText(aQuery, "");
        } else {
            Util.setListViewEmptyViewText(aQuery, "Record doesn't exist.");
        }
    }

    /**
     * Builds the summary groups (care team, self assessment, vitals, history, etc.)
     * that are shown section wise in the summary list.
     */
    private void populateSummaryData() {

        // Cleared first because this runs after the 300 ms timer, after each successful response
        // and after each all-review change; without the clear, groups would repeat.
        mSummaryDataList.clear();

        // The add order below is the order of headers on screen. Each group starts with only a
        // title from populateGroupData, and the matching util returns the model that is added.
        AWVSummaryDataModel careTeamGroup = populateGroupData("Care Team");
        mSummaryDataList.add(WizardCareTeamUtil.getAWVSummaryData(careTeamGroup));

        AWVSummaryDataModel selfAssessmentGroup = populateGroupData("Patient Self Assessment");
        mSummaryDataList.add(SelfAssessmentUtil.getAWVSummaryData(selfAssessmentGroup));

        AWVSummaryDataModel suppliersGroup = populateGroupData("Specialist and Supplier");
        mSummaryDataList.add(SupportUtil.getAWVSummaryData(suppliersGroup));

        AWVSummaryDataModel vitalsGroup = populateGroupData("Vitals");
        mSummaryDataList.add(OfficeTestUtil.getAWVSummaryData(vitalsGroup));

        AWVSummaryDataModel historyGroup = populateGroupData("History");
        mSummaryDataList.add(HistoryUtil.getAWVSummaryData(historyGroup));

        AWVSummaryDataModel rosGroup = populateGroupData("ROS");
        mSummaryDataList.add(ROSUtil.getAWVSummaryData(rosGroup));

        AWVSummaryDataModel cognitiveTestGroup = populateGroupData("Cognitive");
        mSummaryDataList.add(MiniCogUtil.getAWVSummaryData(cognitiveTestGroup));

        AWVSummaryDataModel assessmentGroup = populateGroupData("Assessment");
        mSummaryDataList.add(ProblemUtil.getAWVSummaryData(assessmentGroup));

        AWVSummaryDataModel planGroup = populateGroupData("Plan");
        mSummaryDataList.add(InterventionsUtil.getAWVSummaryData(planGroup));

        AWVSummaryDataModel preventionGroup = populateGroupData("Prevention");
        mSummaryDataList.add(PreventiveServicePlanUtil.getAWVSummaryData(preventionGroup));

        AWVSummaryDataModel counselingGroup = populateGroupData("Counseling");
        mSummaryDataList.add(CounsellingUtil.getAWVSummaryData(counselingGroup));

        AWVSummaryDataModel directiveGroup = populateGroupData("Advance Directive");
        mSummaryDataList.add(AdvanceDirectiveUtil.getAWVSummaryData(directiveGroup));

        AWVSummaryDataModel additionalPlanGroup = populateGroupData("Additional Treatment Plan");
        mSummaryDataList.add(AWVSummaryUtil.getAWVAdditionPlan(additionalPlanGroup));

        // The adapter is set before the button is updated; handleESuperBillButton reads the bill
        // status from the AWVSummaryModel singleton filled by the last response.
        setSummaryAdapter();
        handleESuperBillButton();

        // Shows the share button for the same finish-type directions that wired its click in
        // onViewCreated.
        if (CCMUtils.isFromAWVComplete(mNavigationDirection) || CCMUtils.isFromCarePlan(mNavigationDirection)
                || mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_SUMMARY_FINISH)
                || mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_COMPLETE_SUPER_BILL)) {
            mAQuery.id(R.id.btnCancel).visible();
        }
    }

    /**
     * For finish-type directions, the button starts with the create text. A draft or signed status
     * uses the option text ESuperBillUtil gives for that status, a charged status reads "View
     * eSuperBill", and a status that is not valid keeps the create text. Other directions hide the
     * button.
     */
    private void handleESuperBillButton() {
        if (CCMUtils.isFromCarePlan(mNavigationDirection)
                || CCMUtils.isFromAWVComplete(mNavigationDirection)
                || mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_SUMMARY_FINISH)
                || mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_COMPLETE_SUPER_BILL)) {
            mCreateSuperBillBtn.setText(R.string.create_e_super_bill);

            if (TextUtils.isValidValues(AWVSummaryModel.getInstance().getESuperBillStatus())) {
                String eSuperBillStatus = AWVSummaryModel.getInstance().getESuperBillStatus();
                if (ESuperBillUtil.isBillDraft(eSuperBillStatus)
                        || ESuperBillUtil.isBillSigned(eSuperBillStatus)) {
                    mCreateSuperBillBtn.setText(ESuperBillUtil.getBillOption(eSuperBillStatus));
                } else if (ESuperBillUtil.isBillCharged(eSuperBillStatus)) {
                    mCreateSuperBillBtn.setText("View eSuperBill");
                }
            }

            mCreateSuperBillBtn.setVisibility(View.VISIBLE);
        } else {
            mCreateSuperBillBtn.setVisibility(View.GONE);
        }
    }

    private AWVSummaryDataModel populateGroupData(String groupTitle) {
        AWVSummaryDataModel model = new AWVSummaryDataModel();
        // The adapter compares group titles with equalsIgnoreCase, so the capitalisation here does
        // not affect dispatch, but any change in wording would stop a group from matching its
        // branch.
        model.groupTitle = TextUtils.makeFirstLetterCapital(groupTitle);

        return model;
    }

    //---------------------------------------- ViewHolder Models----------------------------------------------------------------------

    private static class SummarySectionHolder extends StickyHeaderGridAdapter.HeaderViewHolder {

        /**
         * Bound in onBindHeaderViewHolder; tvEmptyData is always hidden there.
         */
        TextView tvSectionTitle, tvEmptyData;
        ImageView reviewImgView;

        SummarySectionHolder(View itemView) {
            super(itemView);
            tvSectionTitle = itemView.findViewById(R.id.textViewHeaderTitle);
            HeaderInfoUtil.setHeaderPadding(tvSectionTitle);
            tvEmptyData = itemView.findViewById(R.id.textViewNoData);
            reviewImgView = itemView.findViewById(R.id.summaryReviewedImgView);
        }
    }

    /**
     * Not static because its constructor calls the fragment's getAct(). Each holder builds its own
     * AQuery scoped to the item view, so the empty-view helpers act on this item only.
     */
    private class SummaryItemHolder extends StickyHeaderGridAdapter.ItemViewHolder {
        RecyclerView sectionRecyclerView;
        TextView emptyTv;
        AQuery aQuery;

        SummaryItemHolder(View view) {
            super(view);
            aQuery = new AQuery(getAct(), view);
            // The nested list comes with an empty-view setup from RecyclerViewUtil;
            // populatePEListData and populateProblemsData change that empty view's text through
            // aQuery.
            sectionRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(aQuery, R.id.item_recycler);
            emptyTv = view.findViewById(android.R.id.empty);
            // The empty text starts hidden and without a click action. Only the Additional
            // Treatment Plan binding gives it a listener.
            goneViews(emptyTv);
            emptyTv.setOnClickListener(null);
        }
    }

    //---------------------------------------- Lifecycle------------------------------------------------------------------------

    @Override
    public void onSelected() {
        // When the wizard selects this page, the checkbox is re-synced and the summary is reloaded
        // without a loader; the callback then rebuilds the list.
        super.onSelected();
        mAllReviewCheckbox.setChecked(AWVUtil.getInstance().getAllReviewed());
        getPlanSummaryAPI(false);
    }

    @Override
    public void onCustomBackPress() {
        // From the complete-super-bill direction, back pops the stack until the patient pager
        // fragment; every other direction uses the base class's back handling.
        if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_COMPLETE_SUPER_BILL)) {
            Util.popupUntilPassingFragment(getAct(), PatientPagerFragment.class.getName());
        } else {
            super.onCustomBackPress();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the action bar third item that onStart set, so it does not carry over to other
        // screens.
        DocToMeApplication.prefs.setActionBarThirdItem("");
        super.onDestroy();
    }
}
