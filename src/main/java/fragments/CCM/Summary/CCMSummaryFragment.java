/*
 * Shows a patient's chronic care management summary: CCM activation and billing progress, consent,
 * care plan signing, problems, care plan review and patient-contact status, and the billed
 * activities of the current month. onViewCreated hides the content, wires the views, then asks
 * WizardService for the summary with a CallBack naming ccmSummaryCallback. That callback stores
 * the reply in the CCMSummaryModel singleton and, if it is valid, populateViewsFromAPI fills each
 * panel from that singleton. Pull-to-refresh, finishing a bill and a provider approval all repeat
 * the same request, so the screen is rebuilt from fresh data each time. The problem filter dialog
 * and each load share the mProblems list that the problem adapter reads.
 */
package fragments.CCM.Summary;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.CarePlanReviewFragment;
import fragments.CCM.EnrollmentWizard.EnrollmentCareTeamFragment;
import fragments.CCM.PlanWizard.fragments.CCMBillDialogFragment;
import fragments.CCM.PlanWizard.services.WizardService;
import fragments.CCM.Summary.models.CCMSummaryModel;
import fragments.CCM.problems.models.ProblemData;
import fragments.HomeUtil;
import fragments.PatientsList.services.PatientSearchService;

import java.util.ArrayList;

import models.CCMBillPreProcessModel;
import models.CCMReviewData;
import models.GeneralModel;
import models.Patient;
import models.PatientSummaryModel;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.NavigationDirections;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class CCMSummaryFragment extends BaseFragment {
    /**
     * Empty until onCreate reads it from AppData; populateViewsFromAPI compares it to decide
     * whether the edit-enrolment button gets a click handler.
     */
    private String practiceTypeId = "";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Problems and billed-activity lists; each gets a new adapter on every load or filter change
     * instead of having its data updated.
     */
    private RecyclerView mProbsRv, mActivityRv;
    /**
     * Looked up by initPBViews only when the billing header is valid, so these stay null until a
     * summary with a billing header has arrived.
     */
    private ProgressBar mDaysProgress, mGoalProgress;
    private TextView mDaysLeftPercentTv, mDaysLeftTv, mDaysRightTv, mGoalsLeftPercentTv, mGoalsLeftTv, mGoalsRightTv;
    private Button btnReviewSign;
    private ImageView btnReviewRemarks, btnContactRemarks, btnAddReview , btnAddContact;

    /**
     * Status messages for the review panel; getDateTime supplies the " on <time>" suffix appended
     * to the approved, reviewed and discussed messages.
     */
    public static final String APPROVED_BY_PROVIDER = "Care Plan is reviewed and approved by provider";
    public static final String REVIEWED_BY_PROVIDER = "Care Plan is reviewed by provider";
    public static final String PATIENT_DISCUSSED_MSG_YET = "Tap here to record care plan discussion with patient/support contact";
    public static final String PATIENT_DISCUSSED_MSG = "Care Plan is discussed with patient/support contact";
    /**
     * llCCMPanel is hidden at the start of each populate and shown again only when the billing
     * header and activation date are valid.
     */
    private LinearLayout llCCMPanel,mFlCCMReview, mFlContactPatient ;
    private TextView tvReviewMsg, tvContactMsg;

    /**
     * Refilled in place by filterProbs; ProblemListAdapter keeps this same list object, so each
     * refill is followed by setProbsAdapter to attach a fresh adapter.
     */
    private final ArrayList<ProblemData> mProblems = new ArrayList<>();
    /**
     * Created in onCreate, which runs before onViewCreated issues the first summary request
     * through it.
     */
    private WizardService mWizardService;

    public CCMSummaryFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the navigation direction key with Util.putDirKey so onCreate can read it back through
     * getArgDirStr.
     */
    public static CCMSummaryFragment newInstance(String param1) {
        CCMSummaryFragment fragment = new CCMSummaryFragment();
        Bundle args = new Bundle();
        Util.putDirKey(args,param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWizardService = new WizardService(getAct());
        // The selected patient is captured once here; a later change to the AppData selection is
        // not seen until a new fragment is created.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        practiceTypeId = AppData.getInstance().getPracticeTypeId();
        // Reads back the direction stored by newInstance, only when arguments were supplied.
        if (isValidArgs()) {
            getArgDirStr();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ccm_summary, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every view lookup in this fragment goes through this AQuery bound to the inflated root,
        // so it must exist before initViews runs.
        mAQuery = new AQuery(getAct(), view);
        initViews();
        // The first load passes true while the swipe refresh passes false, so the flag tells
        // WizardService which kind of load this is.
        getCCMSummary(true);
    }
    @Override
    public void onDestroyView() {
        // Clear the SwipeRefreshLayout when the view is destroyed
        mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        super.onDestroyView();
    }

    // Initialize all views.
    private void initViews() {
        // All views are hidden until the the data is loaded.
        goneView(mAQuery,R.id.llSummaryParent);
        // The swipe layout is kept in a field so onDestroyView can clear it and ccmSummaryCallback
        // can stop its spinner.
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery,R.id.SummarySwipeView);

        // A pull reloads the whole summary; ccmSummaryCallback ends the spinner whether or not the
        // reply is valid.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getCCMSummary(false));

        // The problems header is an included layout, so its title is set through the child
        // tvHeaderTitle rather than by id on the root.
        RelativeLayout relativeLayout = getRelativeLayout(R.id.tvProbsHeader,mAQuery);
        // Set consent header text.
        ((AQuery)mAQuery.id(R.id.tvConsentHeader)).text("Consent");

        ((TextView) relativeLayout.findViewById(R.id.tvHeaderTitle))
                .setText("Problems");

        // Set activities header text.
        ((AQuery)mAQuery.id(R.id.tvActivitiesHeader)).text("Activities");

        // The CCM indicator card; its visibility is decided per load in populateViewsFromAPI.
        llCCMPanel = getLinearLayout(R.id.rlCCMCard, mAQuery);
        setTVText(mAQuery, R.id.tv_review_ccm, R.string.care_plan_review);
        setTVText(mAQuery, R.id.tv_contact_patient,R.string.contact_patient);

        // Review and contact header rows, toggled by populateViewsFromAPI according to which
        // review steps are already recorded.
        mFlCCMReview = getLinearLayout(R.id.fl_ccm_review_header,mAQuery);
        mFlContactPatient = getLinearLayout(R.id.fl_contact_header,mAQuery);
        btnAddContact = getImgView(mAQuery, R.id.imgV_add_contact);
        // Labelled review and approve; populateViewsFromAPI shows it to providers only until a
        // reviewer id is recorded.
        btnReviewSign = mAQuery.id(R.id.btn_review_sign).text(R.string.review_and_approve).getButton();
        tvReviewMsg = getTV(mAQuery,R.id.tv_review_msg);
        tvContactMsg = getTV(mAQuery,R.id.tv_contact_msg);
        btnReviewSign = mAQuery.id(R.id.btn_review_sign).text(R.string.review_and_approve).getButton();
        btnReviewRemarks = getImgView(mAQuery, R.id.btn_remarks);
        btnContactRemarks = getImgView(mAQuery, R.id.btn_note);
        btnAddReview = getImgView(mAQuery, R.id.imgV_add_review);
        // Starts hidden; setEditIcon makes it visible with the edit drawable once a care plan
        // review exists.
        goneView(mAQuery, R.id.imgV_add_review);

        // Both lists use the shared recycler helper with its floating button hidden.
        mProbsRv = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery,R.id.rvProbs, FloatBtnEnum.HIDE_BTN);
        mActivityRv = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery,R.id.rvActivities, FloatBtnEnum.HIDE_BTN);
        mProbsRv.setPadding(0, 0, 0, 2);
        mActivityRv.setPadding(0, 0, 0, 2);

        RecyclerViewUtil.setRecyclerSetting(getAct(),mProbsRv);
        RecyclerViewUtil.setRecyclerSetting(getAct(),mActivityRv);

        ((AQuery) mAQuery.id(R.id.ccm_bill_btn)
                .gone())
                .clicked(view -> loadBillPreProcessData());
        ((AQuery) mAQuery.id(R.id.ivIcon)).clicked(view -> {
            // Builds the three filter choices shown in the dialog: the active and inactive labels
            // pass through makeFirstLetterCapital, the chronic one is literal.
            ArrayList<String> list = new ArrayList<>();
            list.add(TextUtils.makeFirstLetterCapital("active"));
            list.add("Chronic");
            list.add(TextUtils.makeFirstLetterCapital("inactive"));
            DialogUtil.showOptionDialog(getAct(), "Select Action",
                    ListUtil.getArrayFromList(list),
                    position -> {
                        // Turns the picked label into the type string used both in the list title
                        // and by filterProbs, which matches it against "active", "Chronic" and
                        // "inactive".
                        String commandStr = TextUtils.isTextEquals(list.get(position), "active") ?
                                TextUtils.makeFirstLetterCapital("active")
                                : TextUtils.isTextEquals(list.get(position), "Chronic") ?
                                "Chronic" : TextUtils.makeFirstLetterCapital("inactive");
                        setTVText(R.id.tvProbsTitle, commandStr + SPACE + "Problems", mAQuery);
                        // Filtering must come before setProbsAdapter, which decides between the
                        // list and the empty text from the size of mProblems.
                        filterProbs(commandStr);
                        setProbsAdapter();
                    });
        });
    }

    // Get bill preprocess records.
    private void loadBillPreProcessData() {
        // Needs a live activity and a selected patient; the request uses the patient's last CCM
        // encounter id and pid, and the reply goes to getBillPreProcessCallBack.
        if (isValidAct() && isValidPat()) {
            new CCMService(getAct()).loadBillPreProcess(mSelectedPatient.getLastCcmEncounterId(),
                    mSelectedPatient.pid, new CallBack(this, "getBillPreProcessCallBack"), true);
        }
    }

    // Bill preprocess values callback.
    public void getBillPreProcessCallBack(Object caller, Object data) {
        // The reply is copied into the CCMBillPreProcessModel singleton and all later reads go
        // through getInstance.
        CCMBillPreProcessModel.getInstance().setList((CCMBillPreProcessModel) data);
        if (ServiceUtil.isValidCode(CCMBillPreProcessModel.getInstance().response.code)) {
            // Goal minutes for the bill dialog come from the PatientSummaryModel singleton, which
            // this fragment does not fill; if it is invalid or has no bill header, a success code
            // opens no dialog.
            if (PatientSummaryModel.getInstance().isValidData()) {
                final PatientSummaryModel.SummaryBillHeader billHeader = PatientSummaryModel.getInstance().response.data.billHeader;
                if (billHeader != null) {
                    CCMBillDialogFragment instance = CCMBillDialogFragment.getInstance(billHeader.goalMinutes);
                    instance.show(getChildFragmentManager(), CCMBillDialogFragment.class.getName());
                    // Proceeding with the bill reloads the summary so the progress bars and
                    // activity list show the new billing.
                    instance.setOnProceedWithBill(() -> getCCMSummary(true));
                }
            }
        } else {
            // On a failure code the server's message is shown as a toast.
            showToast("" + CCMBillPreProcessModel.getInstance().response.message);
        }
    }

    // Send a request to get the information related to current encounter services, activities, problems and consents.
    private void getCCMSummary(boolean b) {
        // Patient pid and last CCM encounter id come from the base fragment; the reply arrives in
        // ccmSummaryCallback.
        mWizardService.getCCMSummary(getPatPid(), getPatLastCCMEncId(), new CallBack(this, "ccmSummaryCallback"),
                b);
    }

    //  Summary callback.
    public void ccmSummaryCallback(Object caller, Object data) {
        // The view is filled only when both the response code and the data check pass; on failure
        // the previous contents stay, and on a first load the content stays hidden.
        CCMSummaryModel.getInstance().setList((CCMSummaryModel)data);
        if (ServiceUtil.isValidCode(CCMSummaryModel.getInstance().response.code) && CCMSummaryModel.getInstance().isDataValid()) {
            populateViewsFromAPI();
        }
        // Finish refreshing.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * True only when a billing header exists and its showBillingButton flag passes isValueOne; it
     * decides the visibility of the bill button.
     */
    private boolean isShowBillGenerateBtn() {
        if (CCMSummaryModel.getInstance().isValidBillingHeader()) {
            return TextUtils.isValueOne(CCMSummaryModel.getInstance().response.data.billingHeader.showBillingButton);
        } else
            return false;
    }

    // Auto/Manual Activity List Adapter.
    public class ActivityListAdapter extends RecyclerView.Adapter<ActivityListAdapter.ListViewHolder> {
        /**
         * Holds the month's activity list as given, without copying it.
         */
        private final ArrayList<CCMSummaryModel.ActivityList> dataList;

        ActivityListAdapter(ArrayList<CCMSummaryModel.ActivityList> data) {
            this.dataList = data;
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {
            TextView tvOn, tvBillTitle, tvBillingBy, tvBilledTime, billingLeftTimeTV;

            public ListViewHolder(View rowView) {
                super(rowView);

                // Row views are looked up only while the hosting activity is valid.
                if (isValidAct()) {
                    tvOn = rowView.findViewById(R.id.tvOn);
                    tvBillTitle = rowView.findViewById(R.id.tvBillTitle);
                    tvBillingBy = rowView.findViewById(R.id.tvBillingBy);
                    tvBilledTime = rowView.findViewById(R.id.tvBilledTime);
                    billingLeftTimeTV = rowView.findViewById(R.id.ccm_billingLeftTime);
                }
            }
        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.ccm_activity_list_item, parent, false);
            return new ListViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ListViewHolder holder, int position) {
            final CCMSummaryModel.ActivityList data = dataList.get(position);
            holder.tvBillTitle.setText(data.billingTitle);
            // totalMins is formatted as seconds here: 45 gives "45s", while 60 or more goes
            // through convertSecsToMins.
            String time = data.totalMins + "s";
            if (data.totalMins >= 60) {
                time = DateTimeUtil.convertSecsToMins(data.totalMins);
            }
            holder.tvBilledTime.setText("Billed Time" + COLON_SPACE + time);
            holder.tvBillingBy.setText("By" + COLON_SPACE + data.providerName);
            holder.tvOn.setText(TextUtils.makeFirstLetterCapital(" on ")
                    + COLON_SPACE + DateTimeUtil.getDisplayTimeSSAMPM(data.billingUpdatedTime));
            // The same total is shown again through getTimeConversion; prefixing NONE turns the
            // number into the string that method takes.
            holder.billingLeftTimeTV.setText(DateTimeUtil.getTimeConversion(NONE + data.totalMins, false));
        }

        @Override
        public int getItemCount() {
            return AdapterUtil.getItemCount(dataList);
        }

        public ArrayList<CCMSummaryModel.ActivityList> getDataList() {
            return dataList;
        }
    }

    private void populateViewsFromAPI() {
        // Reveals the content that initViews hid until the first valid reply.
        showView(mAQuery, R.id.llSummaryParent);
        // The CCM buttons are hidden only when the patient is not active and their CCM status
        // equals the INACTIVE value; otherwise both are shown.
        if(isPatNotActive() && TextUtils.isValidValues(mSelectedPatient.ccmStatus) &&
                TextUtils.isTextEquals(mSelectedPatient.ccmStatus, CCMUtils.CCMStatus.INACTIVE)) {
            goneView(mAQuery, R.id.btnCCM, R.id.btnEditCCM);
        } else {
        showView(mAQuery, R.id.btnCCM, R.id.btnEditCCM);
        }
        // For the practice type "11743" no click handler is attached here; for other types the
        // edit button opens the care team step of the enrolment wizard in edit-from-summary mode.
        if (!practiceTypeId.equalsIgnoreCase("11743")) {
            ((AQuery)mAQuery.id(R.id.btnEditCCM)).clicked(view -> {
                BaseActivity.replaceFragmentByTag(getAct(),
                        EnrollmentCareTeamFragment.newInstance(NavigationDirections.EDIT_CCM_FROM_SUMMARY));
            });
        }
        // Reset first so that a refresh without a billing header or activation date leaves the
        // card hidden.
        llCCMPanel.setVisibility(View.GONE);
        // Fill the CCM indicator panel
        if (CCMSummaryModel.getInstance().isValidBillingHeader() &&
                TextUtils.isTextValid(CCMSummaryModel.getInstance().getCCMActivationDate())) {
                llCCMPanel.setVisibility(View.VISIBLE);
                // Hidden first, then shown only if the billing header allows it, so a refresh can
                // remove it again.
                goneView(mAQuery, R.id.ccm_bill_btn);
                if (isShowBillGenerateBtn()) {
                    showView(mAQuery, R.id.ccm_bill_btn);
                }
                ((AQuery) mAQuery.id(R.id.tvCCMStatus).visible())
                        .text(TextUtils.getDifferentFontText("CCM Activated",
                                COLON_SPACE + CCMSummaryModel.getInstance().CCMEnrollDate()));

                // The progress bar views are fetched here, just before their first use.
                initPBViews();

                // The percentage text becomes the bar's progress and is also shown as written with
                // a percent sign, so "40" gives progress 40 and the label "40%".
                mDaysProgress.setProgress(TextUtils.getIntegerValue(CCMSummaryModel.getInstance().response.data.billingHeader.daysPercentage));
                mDaysLeftPercentTv.setText(CCMSummaryModel.getInstance().response.data.billingHeader.daysPercentage + "%");
                mDaysLeftTv.setText(TextUtils.getDifferentFontText("Time Left",
                        COLON_SPACE + CCMSummaryModel.getInstance().response.data.billingHeader.daysLeft + SPACE + " Days "));
                mDaysRightTv.setText(CCMSummaryModel.getInstance().response.data.billingHeader.goalType);

                mGoalProgress.setProgress(TextUtils.getIntegerValue(CCMSummaryModel.getInstance().response.data.billingHeader.goalPercentage));
                mGoalsLeftPercentTv.setText(CCMSummaryModel.getInstance().response.data.billingHeader.goalPercentage + "%");
                mGoalsLeftTv.setText(TextUtils.getDifferentFontText(NONE,
                        COLON_SPACE + CCMSummaryModel.getInstance().response.data.billingHeader.completedMins + SPACE + "Mins"));
                mGoalsRightTv.setText(TextUtils.getDifferentFontText("Goal: ", CCMSummaryModel.getInstance().response.data.billingHeader.goal));

                // Setting the Consent
                showView(mAQuery, R.id.tvNoConsent);

                // The no-consent text is the default; it is replaced only when a consent summary
                // exists, and type and date show only when the consent type has text.
                if (CCMSummaryModel.getInstance().isValidSummary()) {
                    goneView(mAQuery, R.id.tvNoConsent);

                    if (TextUtils.isTextValid(CCMSummaryModel.getInstance().response.data.billingHeader.summary.type)) {
                        ((AQuery) mAQuery.id(R.id.tvConsentType).visible())
                                .text("Consent Type" + COLON_SPACE +
                                        TextUtils.makeFirstLetterCapital(CCMSummaryModel.getInstance().response.data.billingHeader.summary.type));
                        ((AQuery) mAQuery.id(R.id.tvConsentDate)).text("Signed on" + COLON_SPACE +
                                DateTimeUtil.getDisplayDate(CCMSummaryModel.getInstance().response.data.billingHeader.summary.start_date));
                        // Hidden before the check so a signer shown by an earlier load does not
                        // linger when the new reply has no provider name.
                        goneView(mAQuery, R.id.tvConsentBy);
                        if (TextUtils.isTextValid(CCMSummaryModel.getInstance().response.data.billingHeader.summary.providerName)) {
                            ((AQuery) mAQuery.id(R.id.tvConsentBy).visible())
                                    .text("Signed By" + COLON_SPACE +
                                            CCMSummaryModel.getInstance().response.data.billingHeader.summary.providerName);
                        }
                    }
                }
            }
        // Care plan signing info is filled independently of the billing card, whenever a form
        // encounter is present.
        if (CCMSummaryModel.getInstance().isValidFormEncounter()) {
            ((AQuery)mAQuery.id(R.id.tvSignedOn).visible()).text(TextUtils.getDifferentFontText("Signed on", COLON_SPACE
                    + CCMSummaryModel.getInstance().getSignedOnDate()));

            // Setting the CarePlan Specific
            if (TextUtils.isTextValid(CCMSummaryModel.getInstance().response.data.formEncounter.signedByName)) {
                ((AQuery) mAQuery.id(R.id.tvCPBrief)).text("Care plan is electronically signed by " +
                        CCMSummaryModel.getInstance().response.data.formEncounter.signedByName + " on " +
                        DateTimeUtil.getDisplayDate(CCMSummaryModel.getInstance().response.data.formEncounter.signedOn));
            } else {
                ((AQuery) mAQuery.id(R.id.tvCPBrief)).text("Care Plan is not signed yet");
            }
        }

        // Each load resets the problem filter to active, replacing any choice made earlier in the
        // dialog, and sets the title to match.
        if (CCMSummaryModel.getInstance().isValidProbsList()) {
            setTVText(R.id.tvProbsTitle, TextUtils.makeFirstLetterCapital("active") + SPACE + "Problems", mAQuery);
            filterProbs("active");
            setProbsAdapter();
        } else {
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rvProblems,"No record found.");
        }

            // The review panel is set up only when the patient's care plan status equals
            // "complete"; otherwise it is hidden and the method returns here, so the activity list
            // below is left as it was.
            if (isValidPat() && (!TextUtils.isValidValues(mSelectedPatient.ccmCareplanStatus) ||
                    !mSelectedPatient.ccmCareplanStatus.equalsIgnoreCase("complete"))) {
                showHideReviewLayout(false);
                return;
            } else {
                String reviewedOn;
                // Set up the review panel
                if (CCMSummaryModel.getInstance().isValidCCMReviewData()) {
                    // Captured in a final local so the click handlers built below can pass it to
                    // the review screen.
                    final CCMReviewData ccmReviewData = CCMSummaryModel.getInstance().response.data.ccmReviewData;

                    // Baseline state: contact row hidden, review message shown as a tap prompt,
                    // sign button and remarks icon hidden; the branches below reveal parts as data
                    // allows.
                    mFlContactPatient.setVisibility(View.GONE);
                    ((AQuery) mAQuery.id(tvReviewMsg).textColorId(R.color.cyan_dark).visible()).text("Tap here to add care plan review ");
                    goneViews(btnReviewSign, btnReviewRemarks);

                    // Both handlers open the same review screen, differing only in the review
                    // type, and pass the existing review data along.
                    View.OnClickListener onClickReview = view -> performReviewAndContactClick(HomeUtil.REVIEW_CCM_TYPE, ccmReviewData);
                    View.OnClickListener onClickContact = view -> performReviewAndContactClick(HomeUtil.SUPPORT_CONTACT_TYPE, ccmReviewData);

                    // A review exists: the message turns black with its reviewed time, the edit
                    // and remarks icons appear and the contact row is shown.
                    if (TextUtils.getBoolFromStr(ccmReviewData.careplanAdded)) {
                        mFlCCMReview.setVisibility(View.VISIBLE);
                        // For example, a formatted time t gives "Care Plan is reviewed by provider
                        // on t"; with no valid time the message gets no " on " suffix.
                        reviewedOn = getDateTime(ccmReviewData.careplanReviewedOn);
                        reviewedOn = REVIEWED_BY_PROVIDER + reviewedOn;
                        ((AQuery) mAQuery.id(tvReviewMsg).textColorId(com.zaltero.sdk.R.color.black)).text(reviewedOn);
                        setEditIcon(btnAddReview);
                        ((AQuery) mAQuery.id(btnReviewRemarks)
                                .image(getCommentsIcon(ccmReviewData.careplanReviewRemarks))).visible();
                        mFlContactPatient.setVisibility(View.VISIBLE);
                        // Only providers see the sign button, and it is hidden again below once a
                        // reviewer id is recorded.
                        if (ProviderUtil.isUserProvider()) {
                            btnReviewSign.setVisibility(View.VISIBLE);
                        }
                        // A reviewer id other than zero means the plan is approved, so the message
                        // changes to the approved text and signing is no longer offered.
                        if (!TextUtils.isStringZero(ccmReviewData.careplanReviewedBy)) {
                            tvReviewMsg.setText(APPROVED_BY_PROVIDER + getDateTime(ccmReviewData.careplanReviewedOn));
                            btnReviewSign.setVisibility(View.GONE);
                        }
                        ((AQuery) mAQuery.id(tvContactMsg).textColorId(R.color.cyan_dark)
                                .text(PATIENT_DISCUSSED_MSG_YET)).visible();
                        btnContactRemarks.setVisibility(View.GONE);
                        // With a recorded contact the message shows its date and the edit and note
                        // icons appear; without one, tapping the message opens the contact entry.
                        if (TextUtils.getBoolFromStr(ccmReviewData.supportContactAdded)) {
                            String contactDate = ccmReviewData.discussedWithSupportContactOn;
                            ((AQuery) mAQuery.id(tvContactMsg).textColorId(com.zaltero.sdk.R.color.black))
                                    .text(PATIENT_DISCUSSED_MSG + getDateTime(contactDate));

                            setEditIcon(btnAddContact);
                            ((AQuery) mAQuery.id(btnContactRemarks)
                                    .image(getCommentsIcon(ccmReviewData.supportContactRemarks))).visible();
                        } else {
                            tvContactMsg.setOnClickListener(onClickContact);
                        }
                        // The edit icons reopen the review or contact screen with the existing
                        // data.
                        btnAddReview.setOnClickListener(onClickReview);
                        btnAddContact.setOnClickListener(onClickContact);
                    } else {
                        // No review yet: only the review message is clickable and the contact row
                        // stays hidden.
                        tvReviewMsg.setOnClickListener(onClickReview);
                    }

                    // The provider role is checked again at click time, and non-providers get a
                    // permission message instead.
                    btnReviewSign.setOnClickListener(v -> {
                        if (ProviderUtil.isUserProvider()) {
                            if (isValidAct() && CCMSummaryModel.getInstance().isValidPatient()) {
                                // Approval is sent for the patient's last CCM encounter;
                                // approveAndSignCallback reloads the summary on success.
                                new PatientSearchService(getAct()).approveAndSignedCCM(getPatPid(),
                                        getPatLastCCMEncId(), new CallBack(CCMSummaryFragment.this, "approveAndSignCallback"), true);
                            }
                        } else {
                            showLongToast("You don't have permissions to review and approve care plan");
                        }
                    });

                    // Remarks open in a dialog only when there is text; getCommentsIcon shows the
                    // active or disabled icon to match.
                    btnReviewRemarks.setOnClickListener(v -> {
                        if (isValidAct() && TextUtils.isValidValues(ccmReviewData.careplanReviewRemarks))
                            DialogUtil.showInformationDialog(getAct(), "Review Remarks",
                                    ccmReviewData.careplanReviewRemarks, null);
                    });

                    btnContactRemarks.setOnClickListener(v -> {
                        if (isValidAct() && TextUtils.isValidValues(ccmReviewData.supportContactRemarks))
                            DialogUtil.showInformationDialog(getAct(), "Note",
                                    ccmReviewData.supportContactRemarks, null);
                    });

                    // The whole review section becomes visible only after all its parts are
                    // configured.
                    showHideReviewLayout(true);
                } else {
                    // No review data at all: the review header shows a tap prompt that opens the
                    // review screen with null review data, while contact, edit and sign stay
                    // hidden.
                    mFlCCMReview.setVisibility(View.VISIBLE);
                    goneViews(mFlContactPatient, btnAddReview, btnReviewSign);
                    ((AQuery) mAQuery.id(tvReviewMsg)
                    .text("Tap here to add care plan review ").textColorId(R.color.cyan_dark)
                            .visible()).clicked(v -> performReviewAndContactClick(HomeUtil.REVIEW_CCM_TYPE, null));
                }
            }

        // Only the first billing entry and its first month are shown; the title reads year > month
        // title > converted total time.
        if (CCMSummaryModel.getInstance().isValidBillingList()) {
            CCMSummaryModel.Billing billingO = CCMSummaryModel.getInstance().response.data.billing.get(0);
            String year = billingO.year;
            if (ListUtil.isValidList(billingO.months)) {

                CCMSummaryModel.Months month = billingO.months.get(0);

                String title = year + " > " + month.title + " > " + DateTimeUtil.getTimeConversion(NONE + month.totalMins, false);

                if (ListUtil.isValidList(month.list)) {
                    getTV(mAQuery, R.id.activity_head_title).setText(title);
                    showView(mAQuery, R.id.activity_head_title);
                    // The old adapter is removed before the new one is attached.
                    mActivityRv.setAdapter(null);
                    ActivityListAdapter adapter = new ActivityListAdapter(month.list);
                    mActivityRv.setAdapter(adapter);

                    // NONE clears any earlier empty-list text now that rows exist.
                    Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rvActivities, NONE);
                } else {
                    goneView(mAQuery, R.id.activity_head_title);
                    Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rvActivities,"No record found.");
                }
            }
        }
    }

    /**
     * Shows code, short description and chronicity for each problem; the list it holds is the
     * shared mProblems list.
     */
    public class ProblemListAdapter extends RecyclerView.Adapter<ProblemListAdapter.ListViewHolder> {
        private final ArrayList<ProblemData> dataList;

        ProblemListAdapter(ArrayList<ProblemData> data) {
            this.dataList = data;
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {
            TextView tvProbCode, tvProbDesc, tvChronicity;

            public ListViewHolder(View rowView) {
                super(rowView);

                if (isValidAct()) {
                    tvProbCode = rowView.findViewById(R.id.tvProbCode);
                    tvProbDesc = rowView.findViewById(R.id.tvProbDesc);
                    tvChronicity = rowView.findViewById(R.id.tvChronicity);
                }
            }
        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.rpm_problem_list_item, parent, false);
            return new ListViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ListViewHolder holder, int position) {
            final ProblemData data = dataList.get(position);
            // Chronicity is set only when it has text; the code and description are set for every
            // row.
            holder.tvProbCode.setText(data.icdCode);
            holder.tvProbDesc.setText(data.icd_short_desc);
            if (TextUtils.isTextValid(data.chornicity)) {
                holder.tvChronicity.setText(TextUtils.getDifferentFontText("Chronicity", COLON_SPACE + data.chornicity));
            }
        }

        @Override
        public int getItemCount() {
            return AdapterUtil.getItemCount(dataList);
        }

        public ArrayList<ProblemData> getDataList() {
            return dataList;
        }
    }

    public void approveAndSignCallback(Object caller, Object data) {
        // The reply goes into the GeneralModel singleton; its message is toasted whatever the
        // outcome, and only a success code triggers a full reload.
        GeneralModel.getInstance().setList((GeneralModel) data);
        showToast(Constants.getGeneralMsg());

        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            getCCMSummary(true);
        }
    }

    /**
     * Makes the icon visible and switches it to the edit drawable, marking that the entry already
     * exists and can be edited.
     */
    private void setEditIcon(ImageView imgV) {
        ((AQuery) mAQuery.id(imgV).visible()).image(R.drawable.edit_menu);
    }

    /**
     * The active comments icon means remarks exist; an empty or missing remark gets the disabled
     * one.
     */
    private int getCommentsIcon(String remarks) {
        return TextUtils.isValidValues(remarks) ?
                R.drawable.ic_comments_active_small : R.drawable.ic_comments_disable_small;
    }

    /**
     * Formats the time and prefixes " on " when the result is valid; an invalid result is returned
     * unchanged, so callers append nothing useful to the message.
     */
    private String getDateTime(String careplanReviewedOn) {
        String time = DateTimeUtil.getDisplayDateTimeSSAMPM(careplanReviewedOn);
        return TextUtils.isValidValues(time) ? (" on " + time) : time;
    }

    /**
     * Requires a valid patient in the summary model, then opens the review screen for the
     * fragment's selected patient.
     */
    private void performReviewAndContactClick(String type, CCMReviewData ccmReviewData) {
        if (CCMSummaryModel.getInstance().isValidPatient()) {
            Patient selPatient = mSelectedPatient;
            addCCMReview(selPatient, type, ccmReviewData);
        }
    }

    private void addCCMReview(Patient pat, String ccmReviewType, CCMReviewData reviewData) {
        // Needs a live activity, a patient, and non-empty pid and review type before replacing the
        // current fragment with the review screen.
        if (isValidAct() && pat != null && TextUtils.isValidValues(pat.pid, ccmReviewType)) {
            BaseActivity.replaceFragmentByTag(getAct(),
                    CarePlanReviewFragment.getInstance(pat.pid, ccmReviewType, reviewData));
        }
    }

    /**
     * Shows or hides the whole review section in one step.
     */
    private void showHideReviewLayout(boolean isShow) {
        ((AQuery) mAQuery.id(R.id.ll_ccm_review)).visibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds mProblems from the last summary's problems; the else-if chain adds each problem at
     * most once, matching active 1 for "active", chronicity "Chronic" for "Chronic" and active 0
     * for "inactive".
     */
    private void filterProbs(String type) {
        mProblems.clear();
        for (ProblemData data : CCMSummaryModel.getInstance().response.data.problems) {
            if (TextUtils.isTextEquals(type, "active") && TextUtils.isValueOne(data.active))
                mProblems.add(data);
            else if (TextUtils.isTextEquals(type, "Chronic") &&
                    TextUtils.isTextEquals(data.chornicity, "Chronic"))
                mProblems.add(data);
            else if (TextUtils.isTextEquals(type, "inactive") && TextUtils.isValueZero(data.active))
                mProblems.add(data);
        }
    }

    /**
     * Clears the old adapter first so an empty filter shows the empty text instead of stale rows.
     */
    private void setProbsAdapter() {
        mProbsRv.setAdapter(null);
        if (ListUtil.isValidList(mProblems)) {
            ProblemListAdapter probsAdapter = new ProblemListAdapter(mProblems);
            mProbsRv.setAdapter(probsAdapter);
        } else {
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rvProbs,"No record found.");
        }
    }

    /**
     * Both bars use the same included layout, so identical child ids are looked up under the days
     * parent and then under the goal parent.
     */
    private void initPBViews() {
        View view = mAQuery.id(R.id.rpm_DaysProgressBar).getView();
        mDaysProgress = view.findViewById(R.id.ccmProgressBar);
        mDaysLeftPercentTv = view.findViewById(R.id.tv_percentage);
        mDaysLeftTv = view.findViewById(R.id.tv_left);
        mDaysRightTv = view.findViewById(R.id.tv_right);

        view = mAQuery.id(R.id.rpm_goalProgressBar).getView();
        mGoalProgress = view.findViewById(R.id.ccmProgressBar);
        mGoalsLeftPercentTv = view.findViewById(R.id.tv_percentage);
        mGoalsLeftTv = view.findViewById(R.id.tv_left);
        mGoalsRightTv = view.findViewById(R.id.tv_right);
    }
}
