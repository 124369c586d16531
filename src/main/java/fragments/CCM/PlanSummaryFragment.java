/*
 * Shows the selected patient's care plan as a read-only list with sticky section headers. When the
 * view is created, and again on each swipe-to-refresh, it asks WizardService for the plan summary
 * of the patient's last CCM encounter. The reply arrives in getPlanSummaryCallBack, which stores
 * it in the shared PlanSummaryModel singleton. If the reply code is 0, populateSummaryData
 * rebuilds mSummaryDataList one section at a time from that singleton and attaches a new
 * SummaryExpandableAdapter over it. The adapter draws one header per section and one row per
 * entry, and picks each row's secondary text by the runtime type of the entry's data item.
 */
package fragments.CCM;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.AWV.utils.WizardCareTeamModel;
import fragments.CCM.Interventions.models.CCMOtherIntervention;
import fragments.CCM.Interventions.models.CCMRadiology;
import fragments.CCM.Interventions.radiology.ViewRadiologyResultFragment;
import fragments.CCM.PlanWizard.services.WizardService;
import fragments.CCM.PlanWizard.summary.PlanSummaryModel;
import fragments.CCM.models.PlanSummaryDataModel;
import fragments.CCM.models.PlanSummarySection;
import fragments.CCM.support.model.SupplierListModel.Supplier;
import fragments.CCM.support.model.SupportExternalProviderModel;
import fragments.CCM.support.model.SupportListModel.Contact;
import fragments.Labs.ViewLabResultFragment;
import fragments.PsychoSocial.PsychoSocialListModel.SocialData;
import fragments.eRx.models.ERXMedication;
import fragments.screening1.models.ScreeningListModel.ScreeningData;

import java.util.ArrayList;

import models.CCMGoalsModel.CCMGoal;
import models.CCMGuidelinesModel.CCMGuideLine;
import models.CarePlanModel.CCMEvent;
import models.CarePlanModel.CCMFrequency;
import models.CarePlanModel.CCMTracker;
import models.Labs.LabOrder;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.HeaderInfoUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.stickeyHeader.StickyHeaderGridAdapter;

/**
 * mAQuery, mSelectedPatient, SPACE, getAct, getStr and pushScreen are not declared here, so they
 * are inherited from CCMWizardBaseFragment or its ancestors.
 */
public class PlanSummaryFragment extends CCMWizardBaseFragment {

    /**
     * Holds the callback for the request in flight. It is replaced on every request and set to
     * null once the reply has been handled.
     */
    private CallBack mCallBack;
    private RecyclerView mSummaryListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Constant value kept as declared.
     */
    private static final String FILTER_TITLE = "Select Duration";
    /**
     * Final, so the adapter built in setSummaryAdapter and every later reload work on the same
     * list object. It is cleared and refilled on each successful load.
     */
    private final ArrayList<PlanSummaryDataModel> mSummaryDataList = new ArrayList<>();

    /**
     * Arguments are set to an empty Bundle, so the fragment reads no launch arguments. All of its
     * input comes from AppData and the network reply.
     */
    public static PlanSummaryFragment newInstance() {
        final PlanSummaryFragment fragment = new PlanSummaryFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient is read once, at creation. getPlanSummaryAPI reads its pid and last CCM
        // encounter id on every load, so a selected patient must exist before this fragment is
        // created.
        this.mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_plan_summary, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The AQuery is bound to the inflated view, so RecyclerViewUtil and RefreshLayoutUtil
        // below can look up views inside this fragment's layout.
        this.mAQuery = new AQuery(getAct(), view);
        // The RecyclerView is fetched through the utility with HIDE_BTN, so no floating button is
        // shown over the list.
        this.mSummaryListView = RecyclerViewUtil.getRVHeightMatchFloatingButton(this.mAQuery, FloatBtnEnum.HIDE_BTN);
        this.mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(this.mAQuery, R.id.swipe_layout_plan_summary);
        // Runs the first load straight away. The refresh listener registered next repeats the same
        // call with the same false flag.
        getPlanSummaryAPI(false);
        RefreshLayoutUtil.setOnRefreshListener(this.mAQuery, this.mSwipeRefreshLayout, () -> getPlanSummaryAPI(false));
        // Connects the list's scrolling to the swipe layout so that the two gestures work
        // together.
        RefreshLayoutUtil.setRefreshScrollListener(this.mSummaryListView, this.mSwipeRefreshLayout);
    }

    /**
     * progress is passed straight through to WizardService.getPlanSummary, and both callers pass
     * false. The CallBack is made from this fragment and the name of the public
     * getPlanSummaryCallBack method below, so the string and that method name must stay the same.
     */
    private void getPlanSummaryAPI(final boolean progress) {
        this.mCallBack = new CallBack(this, "getPlanSummaryCallBack");
        final WizardService wizardService = new WizardService(getActivity());
        wizardService.getPlanSummary(this.mSelectedPatient.pid, this.mSelectedPatient.getLastCcmEncounterId(),
                "all",
                this.mCallBack, progress);
    }

    /**
     * Called with the reply object, which is cast to PlanSummaryModel. The reply is copied into
     * the singleton first, and the success check and all section builders then read from that
     * singleton.
     */
    @SuppressWarnings("unused")
    public void getPlanSummaryCallBack(Object caller, Object object) {
        final PlanSummaryModel planSummaryModel = (PlanSummaryModel) object;
        PlanSummaryModel.getInstance().setList(planSummaryModel);
        // Prefixing "" turns the code into text whatever its type, so a code of 0 becomes "0" and
        // matches. For any other code the list is not rebuilt and the rows from the last good load
        // stay on screen.
        if (("" + PlanSummaryModel.getInstance().response.code).equalsIgnoreCase("0")) {
            Logger.log("Plan loaded successfully");
            populateSummaryData();
        }
        // Runs on success and failure alike, so the refresh spinner always stops once a reply
        // arrives.
        this.mCallBack = null;
        RefreshLayoutUtil.onRefreshFinish(this.mSwipeRefreshLayout);
    }

    /**
     * A new adapter is created on every successful load, wrapping the same mSummaryDataList.
     * Sticky headers are enabled before the adapter is attached.
     */
    private void setSummaryAdapter() {
        final SummaryExpandableAdapter mAdapter = new SummaryExpandableAdapter(getAct(), this.mSummaryDataList);
        RecyclerViewUtil.setStickySetting(this.mSummaryListView, true);
        this.mSummaryListView.setAdapter(mAdapter);
    }

    private void handleStepperClick(String type) {
        final int stepPos = CCMPlanUtil.summaryKeys.indexOf(type);
    }

    /**
     * Only the exact strings "0.0" and "0.00" are rejected after the validity check. For example
     * "0" or "0.000" would still count as a valid target here.
     */
    private boolean isTargetValueValid(CCMGoal goalObject) {
        return TextUtils.isValidValues(goalObject.targetValue)
                && !goalObject.targetValue.equalsIgnoreCase("0.0")
                && !goalObject.targetValue.equalsIgnoreCase("0.00");
    }

    /**
     * Joins the condition, the value and the unit, skipping any part that fails isValidValues and
     * putting SPACE between the parts that remain. For example "<", "7" and "%" give "<" + SPACE +
     * "7" + SPACE + "%". A null goal gives "".
     */
    private String getGoalTargetValue(CCMGoal goal) {
        String target = "";
        if (goal != null) {
            if (TextUtils.isValidValues(goal.targetValueCondition)) {
                target = goal.targetValueCondition;
            }
            if (TextUtils.isValidValues(goal.targetValue)) {
                if (target.isEmpty()) {
                    target = goal.targetValue;
                } else {
                    target = target + SPACE + goal.targetValue;
                }
            }
            if (TextUtils.isValidValues(goal.valueUnit)) {
                if (target.isEmpty()) {
                    target = goal.valueUnit;
                } else {
                    target = target + SPACE + goal.valueUnit;
                }
            }
        }
        return target;
    }

    /**
     * Builds "type time" from the screening's frequency, with every "~" in the time replaced by
     * SPACE. For example type "Every" and time "3~Months" give "Every" + SPACE + "3" + SPACE +
     * "Months". A null frequency gives "". The screening itself must not be null.
     */
    private String getScreeningFrequency(ScreeningData screening) {
        String frequencyType = "";
        if (screening.frequency != null) {
            if (screening.frequency.type != null) {
                frequencyType = screening.frequency.type;
            }
            if (screening.frequency.time != null) {
                if (frequencyType.isEmpty()) {
                    frequencyType = screening.frequency.time.replace("~", SPACE);
                } else {
                    frequencyType = frequencyType + SPACE + screening.frequency.time.replace("~", SPACE);
                }
            }
        }
        return frequencyType;
    }

    /**
     * Uses the same joining rule as getScreeningFrequency, applied to a psycho-social entry's
     * frequency. A null frequency gives "".
     */
    private String getPsychoSocialFrequency(SocialData psychoSocial) {
        String frequencyType = "";
        if (psychoSocial.frequency != null) {
            if (psychoSocial.frequency.type != null) {
                frequencyType = psychoSocial.frequency.type;
            }
            if (psychoSocial.frequency.time != null) {
                if (frequencyType.isEmpty()) {
                    frequencyType = psychoSocial.frequency.time.replace("~", SPACE);
                } else {
                    frequencyType = frequencyType + SPACE + psychoSocial.frequency.time.replace("~", SPACE);
                }
            }
        }
        return frequencyType;
    }

    /**
     * Uses the same type-then-time joining as the two helpers above, but the frequency must not be
     * null. The tracker and event branches check for null before calling it.
     */
    private String getFrequency(CCMFrequency frequency) {
        String frequencyType = "";
        if (frequency.type != null) {
            frequencyType = frequency.type;
        }
        if (frequency.time != null) {
            if (frequencyType.isEmpty()) {
                frequencyType = frequency.time.replace("~", SPACE);
            } else {
                frequencyType = frequencyType + SPACE + frequency.time.replace("~", SPACE);
            }
        }
        return frequencyType;
    }

    /**
     * Sections are added in exactly this order, and that order is the display order of the
     * headers. Each section's type string later drives the empty-section message, the allergy
     * check and the row click, so changing a string changes all three.
     */
    private void populateSummaryData() {
        this.mSummaryDataList.clear();
        PlanSummaryDataModel model = populateGroupData("Care Team");
        this.mSummaryDataList.add(PlanSummaryModel.getInstance().getCCMCareTeamSummary(model));
        model = this.populateGroupData("problems");
        this.mSummaryDataList.add(PlanSummaryModel.getInstance().getHealthConditionSummary(model));
        model = populateGroupData("allergies");
        this.mSummaryDataList.add(PlanSummaryModel.getInstance().getAllergiesSummary(model));
        model = populateGroupData("medications");
        this.mSummaryDataList.add(PlanSummaryModel.getInstance().getMedicationSummary(model));

        model = populateGroupData("goals");
        this.mSummaryDataList.add(PlanSummaryModel.getInstance().getGoalsSummary(model));

        model = populateGroupData("barriers");
        this.mSummaryDataList.add(PlanSummaryModel.getInstance().getBarrierSummaryData(model));

        model = populateGroupData("labs");
        // The title computed from the type is replaced with the shared AWV label, while type stays
        // "labs".
        model.groupTitle = AWVUtil.SubTitles.LABS;
        this.mSummaryDataList.add(PlanSummaryModel.getInstance().getLabsSummary(model));

        model = populateGroupData(AWVUtil.SubTitles.LAB_REFUSALS);
        model.groupTitle = AWVUtil.SubTitles.LAB_REFUSALS;
        // The lab refusal section and the radiology refusal section below use the same builder.
        // true selects the lab refusals and false selects the radiology refusals.
        this.mSummaryDataList.add(PlanSummaryModel.getInstance().getLabsRefSummary(model, true));

        model = populateGroupData("radiology");
        this.mSummaryDataList.add(PlanSummaryModel.getInstance().getRadiologySummary(model));

        model = populateGroupData(AWVUtil.SubTitles.RADIOLOGY_REFUSALS);
        model.groupTitle = AWVUtil.SubTitles.RADIOLOGY_REFUSALS;
        this.mSummaryDataList.add(PlanSummaryModel.getInstance().getLabsRefSummary(model, false));

        model = populateGroupData("education");
        this.mSummaryDataList.add(PlanSummaryModel.getInstance().getEducationSummary(model));

        model = populateGroupData("other (Interventions)");
        this.mSummaryDataList.add(PlanSummaryModel.getInstance().getOtherSummary(model));

        model = populateGroupData("Support contact");
        this.mSummaryDataList.add(PlanSummaryModel.getInstance().getContactSummaryData(model));

        model = populateGroupData("Support provider");
        this.mSummaryDataList.add(PlanSummaryModel.getInstance().getProviderSummaryData(model));

        model = populateGroupData("Support supplier");
        this.mSummaryDataList.add(PlanSummaryModel.getInstance().getSupplierSummaryData(model));

        model = populateGroupData("trackers");
        this.mSummaryDataList.add(PlanSummaryModel.getInstance().getTrackerSummaryData(model));

        model = populateGroupData("screenings");
        this.mSummaryDataList.add(PlanSummaryModel.getInstance().getScreeningSummary(model));

        model = populateGroupData("psycho/Social");
        this.mSummaryDataList.add(PlanSummaryModel.getInstance().getPsychoSocialSummary(model));

        model = populateGroupData("events");
        this.mSummaryDataList.add(PlanSummaryModel.getInstance().getEventSummaryData(model));

        model = populateGroupData("guidelines");
        this.mSummaryDataList.add(PlanSummaryModel.getInstance().getGuidelineSummaryData(model));

        // Attached only after every section is in the list, so the adapter never sees a half-built
        // list.
        setSummaryAdapter();
    }

    /**
     * type keeps the raw string exactly as passed in, and groupTitle gets makeFirstLetterCapital
     * of it. Callers may overwrite groupTitle afterwards. The builder in PlanSummaryModel fills in
     * the section's rows and item count.
     */
    private PlanSummaryDataModel populateGroupData(final String groupTitle) {
        PlanSummaryDataModel model = new PlanSummaryDataModel();
        model.groupTitle = TextUtils.makeFirstLetterCapital(groupTitle);
        model.type = groupTitle;
        return model;
    }

    @Override
    public void onDestroyView() {
        try {
            // The value returned by clearSwipe replaces the field before super.onDestroyView runs.
            // Any exception from clearing is ignored so that view teardown still completes.
            this.mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(this.mSwipeRefreshLayout);
        } catch (Exception e) {
        }
        super.onDestroyView();
    }
    /**
     * Treats every PlanSummaryDataModel as a section and every entry in its sectionData as an
     * item. getChild indexes sectionData for each position below itemCount, so itemCount must
     * never be larger than sectionData's size.
     */
    private class SummaryExpandableAdapter extends StickyHeaderGridAdapter {

        private final ArrayList<PlanSummaryDataModel> mData;

        /**
         * Keeps a reference to the list, not a copy, so clearing or refilling mData changes what
         * this adapter reports.
         */
        SummaryExpandableAdapter(final Context context, final ArrayList<PlanSummaryDataModel> data) {
            this.mData = data;
        }

        public int getGroupCount() {
            return mData.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getSectionCount() {
            return this.mData.size();
        }

        @Override
        public int getSectionItemCount(int section) {
            // The row count comes from the section's itemCount field, not from sectionData.size().
            // A section with itemCount 0 shows only its header.
            return this.mData.get(section).itemCount;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindHeaderViewHolder(HeaderViewHolder holder, int groupPosition) {
            SectionHolder sectionHolder = (SectionHolder) holder;
            HeaderInfoUtil.setHeaderPadding(sectionHolder.tvSectionTitle);
            PlanSummaryDataModel group = this.getGroup(groupPosition);
            sectionHolder.tvSectionTitle.setText(group.groupTitle);
            // Hidden first because header holders are recycled. Otherwise a message shown for an
            // earlier empty section would stay visible on a section that has rows.
            sectionHolder.tvEmptyData.setVisibility(View.GONE);
            if (group.itemCount <= 0) {
                // Built from the raw type, for example "No problems found" for the "problems"
                // section. For allergies, the app's no-allergy string replaces this text when the
                // singleton reports that the patient has no allergies.
                sectionHolder.tvEmptyData.setText("No " + group.type + " found");
                if (group.type.equalsIgnoreCase("allergies")) {
                    if (PlanSummaryModel.getInstance().hasNoAllergy()) {
                        sectionHolder.tvEmptyData.setText(getStr(R.string.no_allergy_msg));
                    }
                }
                sectionHolder.tvEmptyData.setVisibility(View.VISIBLE);
            }
        }

        public PlanSummaryDataModel getGroup(int groupPosition) {
            return mData.get(groupPosition);
        }

        public int getChildrenCount(int groupPosition) {
            return mData.get(groupPosition).sectionData.size();
        }

        public PlanSummarySection getChild(int groupPosition, int childPosition) {
            return mData.get(groupPosition).sectionData.get(childPosition);
        }

        @Override
        public void onBindItemViewHolder(ItemViewHolder holder, int groupPosition, int childPosition) {
            ChildViewHolder childViewHolder = (ChildViewHolder) holder;
            // Visibility of every optional view is reset at the start of a bind, because item
            // holders are reused across different data types. Each branch then sets its own state.
            childViewHolder.tvTitle2.setVisibility(View.VISIBLE);
            final PlanSummarySection item = getChild(groupPosition, childPosition);
            if (TextUtils.isValidValues(item.title)) {
                childViewHolder.tvTitle1.setVisibility(View.VISIBLE);
                childViewHolder.tvTitle1.setText(TextUtils.capitalizeFirstLetterOfEachWord(item.title));
            } else {
                childViewHolder.tvTitle1.setVisibility(View.GONE);
            }
            // The result button is hidden by default. Only the radiology and lab branches show it,
            // and only when the order has a result.
            childViewHolder.mViewResultIv.setVisibility(View.GONE);
            String frequencyLabel = "";
            String orderedFrom = "";
            // The branch is chosen by the runtime class of dataItem. frequencyLabel collects the
            // secondary text and orderedFrom the third line, and the checks after the chain hide
            // those views when their text is empty.
            if (item.dataItem instanceof CCMGoal) {
                CCMGoal goal = (CCMGoal) item.dataItem;
                // A goal with a target that fails isTargetValueValid shows no second line. An
                // empty label also makes the final check hide tvTitle2.
                if (isTargetValueValid(goal)) {
                    frequencyLabel = getGoalTargetValue(goal);
                childViewHolder.tvTitle2.setVisibility(View.VISIBLE);
                childViewHolder.tvTitle2.setText(TextUtils.getDifferentFontText("Target Value: ", frequencyLabel));
                } else {
                    frequencyLabel = "";
                    childViewHolder.tvTitle2.setVisibility(View.GONE);
                }
            } else if (item.dataItem instanceof CCMTracker) {
                final CCMTracker tracker = (CCMTracker) item.dataItem;
                childViewHolder.tvTitle2.setVisibility(View.VISIBLE);
                if (tracker.frequency != null) {
                    frequencyLabel = getFrequency(tracker.frequency);
                }
                childViewHolder.tvTitle2.setText(frequencyLabel);
            } else if (item.dataItem instanceof ScreeningData) {
                final ScreeningData screeningData = (ScreeningData) item.dataItem;
                childViewHolder.tvTitle2.setVisibility(View.VISIBLE);
                frequencyLabel = getScreeningFrequency(screeningData);
                childViewHolder.tvTitle2.setText(frequencyLabel);
            } else if (item.dataItem instanceof SocialData) {
                final SocialData psychoSocial = (SocialData) item.dataItem;
                childViewHolder.tvTitle2.setVisibility(View.VISIBLE);
                frequencyLabel = getPsychoSocialFrequency(psychoSocial);
                childViewHolder.tvTitle2.setText(frequencyLabel);
            } else if (item.dataItem instanceof CCMEvent) {
                final CCMEvent event = (CCMEvent) item.dataItem;
                childViewHolder.tvTitle2.setVisibility(View.VISIBLE);
                if (event.frequency != null) {
                    frequencyLabel = getFrequency(event.frequency);
                }
                childViewHolder.tvTitle2.setText(frequencyLabel);
            } else if (item.dataItem instanceof CCMGuideLine) {
                final CCMGuideLine guideLine = (CCMGuideLine) item.dataItem;
                childViewHolder.tvTitle2.setVisibility(View.VISIBLE);
                frequencyLabel = TextUtils.isValidValues(guideLine.type) ? guideLine.type : "";
                childViewHolder.tvTitle2.setText(frequencyLabel);
            } else if (item.dataItem instanceof CCMRadiology) {
                final CCMRadiology radiology = (CCMRadiology) item.dataItem;
                childViewHolder.tvTitle2.setVisibility(View.VISIBLE);
                // subTitle is shown after "Ordered by " on the second line, and threeTitle is
                // shown on the third line. Radiology is the only branch that sets orderedFrom, so
                // every other row ends with tvTitle3 hidden.
                frequencyLabel = item.subTitle;
                childViewHolder.tvTitle2.setText(TextUtils.getDifferentFontText("Ordered by ", frequencyLabel));
                if (radiology.hasResult) {
                    childViewHolder.mViewResultIv.setVisibility(View.VISIBLE);
                    // The listener captures this radiology object and opens its result screen. It
                    // is only attached when hasResult is true.
                    childViewHolder.mViewResultIv.setOnClickListener(v -> pushScreen(ViewRadiologyResultFragment.newInstance("", radiology)));
                }
                childViewHolder.tvTitle3.setVisibility(View.VISIBLE);
                orderedFrom = item.threeTitle;
                childViewHolder.tvTitle3.setText(orderedFrom);
            } else if (item.dataItem instanceof LabOrder) {
                final LabOrder order = (LabOrder) item.dataItem;
                childViewHolder.tvTitle2.setVisibility(View.GONE);
                frequencyLabel = TextUtils.isValidValues(order.orderingProviderName) ? order.orderingProviderName : "";
                if (order.hasResult) {
                    childViewHolder.mViewResultIv.setVisibility(View.VISIBLE);
                    childViewHolder.mViewResultIv.setOnClickListener(v -> pushScreen(ViewLabResultFragment.newInstance("", order)));
                }
                childViewHolder.tvTitle2.setText(TextUtils.getDifferentFontText(getStr(R.string.lab_order_by) + Constants.COLON + " ", frequencyLabel));
            } else if (item.dataItem instanceof CCMOtherIntervention) {
                final CCMOtherIntervention interventionData = (CCMOtherIntervention) item.dataItem;
                childViewHolder.tvTitle2.setVisibility(View.VISIBLE);
                frequencyLabel = TextUtils.isValidValues(interventionData.details) ? interventionData.details : "";
                childViewHolder.tvTitle2.setText(frequencyLabel);
            } else if (item.dataItem instanceof Contact) {
                final Contact contact = (Contact) item.dataItem;
                childViewHolder.tvTitle2.setVisibility(View.VISIBLE);
                frequencyLabel = TextUtils.isValidValues(contact.relationship) ? contact.relationship : "";
                childViewHolder.tvTitle2.setText(frequencyLabel);
            } else if (item.dataItem instanceof Supplier) {
                final Supplier supplier = (Supplier) item.dataItem;
                childViewHolder.tvTitle2.setVisibility(View.VISIBLE);
                frequencyLabel = TextUtils.isValidValues(supplier.serviceProducts) ? supplier.serviceProducts : "";
                childViewHolder.tvTitle2.setText(frequencyLabel);
            } else if (item.dataItem instanceof SupportExternalProviderModel.ProviderModel) {
                final SupportExternalProviderModel.ProviderModel provider = (SupportExternalProviderModel.ProviderModel) item.dataItem;
                childViewHolder.tvTitle2.setVisibility(View.VISIBLE);
                childViewHolder.tvTitle2.setText("");
            } else if (item.dataItem instanceof ERXMedication) {
                final ERXMedication medication = (ERXMedication) item.dataItem;
                if (TextUtils.isValidValues(medication.note)) {
                    frequencyLabel = medication.note;
                }
                if (TextUtils.isValidValues(medication.additionalSig)) {
                    if (!TextUtils.isValidValues(frequencyLabel)) {
                        frequencyLabel = medication.additionalSig;
                    } else {
                        // The note and the extra sig are joined with ". " unless the note already
                        // ends with a period, in which case only SPACE is added. For example "Take
                        // with food" and "Twice daily" give "Take with food. Twice daily".
                        frequencyLabel = frequencyLabel + (frequencyLabel.endsWith(".") ? SPACE : ". ") + medication.additionalSig;
                    }
                }
                frequencyLabel = TextUtils.isValidValues(frequencyLabel) ? frequencyLabel : "";
                childViewHolder.tvTitle2.setVisibility(View.VISIBLE);
                childViewHolder.tvTitle2.setText(TextUtils.getDifferentFontText("Sig: ", frequencyLabel));
            } else if (item.dataItem instanceof WizardCareTeamModel) {
                final WizardCareTeamModel careTeamSummary = (WizardCareTeamModel) item.dataItem;
                // When the care-team entry has no valid name, tvTitle2 is still visible from the
                // reset at the top. The empty label then hides it in the check after the chain.
                if (TextUtils.isValidValues(careTeamSummary.name)) {
                    frequencyLabel = careTeamSummary.name;
                    childViewHolder.tvTitle2.setVisibility(View.VISIBLE);
                    childViewHolder.tvTitle2.setText(frequencyLabel);
                }
            }
            // These two checks only hide views and never show them. Any view that should stay
            // visible must be made visible inside its branch.
            if (frequencyLabel.isEmpty()) {
                childViewHolder.tvTitle2.setVisibility(View.GONE);
            }
            if (orderedFrom.isEmpty()) {
                childViewHolder.tvTitle3.setVisibility(View.GONE);
            }
            // The click passes the section's type, read through the groupPosition that was
            // captured when the row was bound.
            childViewHolder.itemLayout.setOnClickListener(v -> handleStepperClick(this.mData.get(groupPosition).type));
        }

        @Override
        public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            // Header rows use plan_summary_group_item and item rows use plan_summary_item. The ids
            // looked up in the holders below must exist in those layouts.
            View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.plan_summary_group_item, parent, false);
            return new SectionHolder(header);
        }

        @Override
        public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.plan_summary_item, parent, false);
            return new ChildViewHolder(item);
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean isSectionHeaderSticky(int section) {
            // Every section header stays pinned while its rows scroll.
            return true;
        }

        /**
         * Caches the row views that onBindItemViewHolder changes, so they are looked up once per
         * holder rather than on every bind.
         */
        private class ChildViewHolder extends ItemViewHolder {

            LinearLayout itemLayout;
            TextView tvTitle1, tvTitle2, tvTitle3;
            ImageView mViewResultIv;

            ChildViewHolder(View childRowView) {
                super(childRowView);
                this.itemLayout = childRowView.findViewById(R.id.itemLayout);
                this.tvTitle1 = childRowView.findViewById(R.id.textViewTitle1);
                this.tvTitle2 = childRowView.findViewById(R.id.textViewTitle2);
                this.tvTitle3 = childRowView.findViewById(R.id.textViewTitle3);
                this.mViewResultIv = childRowView.findViewById(R.id.ivViewResult);
            }
        }

        /**
         * Caches the header's title and empty-message views for onBindHeaderViewHolder.
         */
        private class SectionHolder extends HeaderViewHolder {

            LinearLayout itemLayout;
            TextView tvSectionTitle, tvEmptyData;

            SectionHolder(View sectionView) {
                super(sectionView);
                this.itemLayout = itemView.findViewById(R.id.itemLayout);
                this.tvSectionTitle = itemView.findViewById(R.id.textViewHeaderTitle);
                this.tvEmptyData = itemView.findViewById(R.id.textViewNoData);
            }
        }
    }
}
