/*
 * Shows a patient's other interventions, grouped by type, in an expandable list, and lets the user
 * add, edit, delete or link them. Data is fetched through CCMService into the shared
 * CCMOtherInterventionModel singleton, and the inner adapter reads that singleton on every call.
 * The arguments given to newInstance choose the mode. With a selected goal, tapping a row links
 * that intervention to the goal. Without one, a long press opens an action menu, or in the AWV
 * wizard direction links the row to the AWV care plan. Server replies come back to public callback
 * methods named by string in each CallBack; these store the reply in a singleton, then reload the
 * list, show a toast or pop the screen.
 */
package fragments.CCM.Interventions.otherInterventions;

import activities.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.AWV.utils.AWVSetupUtils;
import fragments.AWV.wizard.models.AWVStepperDataModel;
import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.Interventions.models.CCMOtherIntervention;
import fragments.CCM.Interventions.models.CCMOtherInterventionModel;
import fragments.CCM.PlanWizard.models.LinkInterventionModel;
import fragments.CCM.goal.CCMInterventionGoalsFragment;
import fragments.CCM.goal.GoalUtil;
import fragments.CCM.goal.models.AddGoalDataModel;
import fragments.CCM.goal.models.SuggestedFilterTempDataModel;
import fragments.CCM.models.LinkTypeModel;
import fragments.CCM.problems.models.ProblemDataModel;

import java.util.ArrayList;

import models.CCMGoalsModel;
import models.CCMGuidelinesModel;
import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.FlowLayoutUtil;
import util.utilities.HeaderInfoUtil;
import util.utilities.PatientUtil;
import util.utilities.SuggestedCheckBoxUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.multiSelectionDialog.AssociateProblemsUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

/**
 * Its mode is set by the goal, wizard flag and direction read in onCreate; the list itself is kept
 * in the CCMOtherInterventionModel singleton, not in this fragment.
 */
public class CCMOtherInterventionsFragment extends CCMWizardBaseFragment {
    /**
     * Bundle key for the serialized goal; a null goal puts the screen in list mode rather than
     * goal-linking mode.
     */
    private static final String GOAL_KEY = "goal_key";
    /**
     * Empty-list text for the normal screen; onViewCreated copies it into noInterventionMessage,
     * and getInterventionCallBack shows it when the AWV wizard direction does not apply.
     */
    private final String NO_INTERVENTION_WITH_ACL = "No interventions found.\n Press plus(+) button to add new intervention.";
    private final String NO_INTERVENTION_DATA = "No intervention found.";
    /**
     * This label and DELETE_INTERVENTION are matched by text in the long-press dialog, so they
     * must differ from the CCMUtils menu labels they are listed with.
     */
    private final String MODIFY_INTERVENTION = "Modify Intervention";
    private final String DELETE_INTERVENTION = "Delete Intervention";
    private static final String LINK_GOAL_INTERVENTION_MESSAGE = "Do you really want to link this intervention?";
    /**
     * Prompt of the delete confirmation dialog; only option 0 of that dialog sends the delete.
     */
    private final String INTERVENTION_DELETE_CONFIRMATION_MSG = "Are you sure you want to delete selected intervention?";
    /**
     * Item type key that AssociateProblemsUtil receives when health conditions are attached to an
     * intervention.
     */
    private final String KEY_OTHER_INTERVENTIONS = "other_intervention";
    private ExpandableListView mInterventionListView;
    private CCMService ccmService;
    /**
     * Empty until onViewCreated sets it; getInterventionCallBack reads it when the list comes back
     * empty or invalid.
     */
    private String noInterventionMessage = "";
    /**
     * Non-null only when a goal was passed in; adapter rows then link on tap instead of opening
     * the long-press menu.
     */
    private CCMGoalsModel.CCMGoal mSelectedGoal;
    private boolean mIsFromWizard;
    /**
     * Compared with equalsIgnoreCase across the fragment to pick the encounter, the menu entries
     * and the AWV behaviour; onCreate replaces it with the bundle value.
     */
    private String mNavigationDirection = "";
    private TextView listEmptyText;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public CCMOtherInterventionsFragment() {
        // Required empty public constructor
    }

    /**
     * The direction string decides whether AWV rules apply, and isFromWizard and direction are
     * passed on to every screen opened from here.
     */
    public static CCMOtherInterventionsFragment newInstance(boolean isFromWizard, CCMGoalsModel.CCMGoal
            goal, String direction) {
        CCMOtherInterventionsFragment fragment = new CCMOtherInterventionsFragment();
        Bundle args = new Bundle();
        args.putSerializable(GOAL_KEY, goal);
        args.putBoolean("FROM_WIZARD", isFromWizard);
        args.putString(CCMUtils.DIRECTION_KEY, direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the view exists, because onViewCreated starts both loads straight away.
        ccmService = new CCMService(getActivity());
        // The patient is read once here; the loads, delete and link calls all use its pid.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null) {
            // Cast back from the Serializable stored by newInstance; stays null when no goal was
            // given.
            mSelectedGoal = (CCMGoalsModel.CCMGoal) getArguments().getSerializable(GOAL_KEY);
            mIsFromWizard = getArguments().getBoolean("FROM_WIZARD");
            mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle Bundle) {
        return inflater.inflate(R.layout.fragment_ccm_other_interventions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mInterventionListView = mAQuery.id(R.id.lvCCMIntervention).getExpandableListView();
        listEmptyText = (TextView) mAQuery.id(R.id.ccm_emptyText).getView();
        listEmptyText.setText("");
        // Clears the shared goal and add-intervention state so a new form does not show data left
        // over from an earlier edit.
        mAQuery.id(R.id.addFloatingBtn).clicked(v -> {
            GoalUtil.clearInterventionGoals();
            AddOtherInterventionDataModel.getInstance().onClear();
            // The chooser appears only when suggestions are already cached; its second label shows
            // their count, e.g. "System suggested intervention(3)" for three cached interventions.
            if (SystemSuggestedGuidelineModel.getInstance().isSysGeneratedDataValid()) {
                DialogUtil.showOptionDialog(getActivity(), "Add Intervention", new String[]{
                                "Add new intervention", "System suggested intervention(" + SystemSuggestedGuidelineModel
                                .getInstance().response.interventions.size() + ")"
                        },
                        which -> {
                            // Index 0 is "Add new intervention"; any other choice opens the
                            // suggestions only if the cache is still valid when the choice is
                            // made.
                            if (which == 0) {
                                pushScreen(AddOtherInterventionFragment.newInstance(null, mSelectedGoal,
                                        false, mIsFromWizard, mNavigationDirection));
                            } else if (SystemSuggestedGuidelineModel.getInstance().isSysGeneratedDataValid()) {
                                // Resets the suggestion filter and checkbox state before the
                                // suggested list opens.
                                SuggestedFilterTempDataModel.getInstance().onClearData();
                                SuggestedCheckBoxUtil.clearData();
                                pushScreen(CCMInterventionsSystemSuggestedFragment.newInstance(mIsFromWizard,
                                        mSelectedGoal, mNavigationDirection));
                            }
                        });
            } else {
                // With no valid suggestions the add form opens at once, through
                // replaceFragmentByTag instead of pushScreen.
                BaseActivity.replaceFragmentByTag(getActivity(), AddOtherInterventionFragment
                        .newInstance(null, mSelectedGoal, false, mIsFromWizard,mNavigationDirection)
                );
            }
        });

        // When the guidelines model is valid, the adapter is set at once from the already stored
        // intervention singleton, before the fresh load below returns.
        if (CCMGuidelinesModel.getInstance().isDataValid()) {
            setInterventionAdapter();
        }
        loadSystemSuggestedGuideline();
        loadCCMOtherIntervention();

        // Returning true consumes group clicks, so the groups that expendAllGroups opens cannot be
        // collapsed by the user.
        mInterventionListView.setOnGroupClickListener((parent, v, groupPosition, id) -> true);
        noInterventionMessage = (NO_INTERVENTION_WITH_ACL);
        mAQuery.id(R.id.addFloatingBtn).visible();
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.guidelineSwipeView);
        // A swipe re-runs both loads; the spinner is stopped only in getInterventionCallBack.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout,
                () -> {
                    loadCCMOtherIntervention();
                    loadSystemSuggestedGuideline();
                });
        RefreshLayoutUtil.setRefreshScrollListener(mInterventionListView, mSwipeRefreshLayout);
        // Hiding here overrides the visible() call above, so only an active patient gets the add
        // button.
        mAQuery.id(R.id.addFloatingBtn).gone();
        if (PatientUtil.getInstance().isPatientActive()) {
            mAQuery.id(R.id.addFloatingBtn).visible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // In the AWV direction, each resume reapplies the review layout for the
        // "awv_interv_others" step.
        if (mNavigationDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_AWV)) {
            AWVUtil.setReviewLayout(getActivity(), "awv_interv_others", R.id.other_interv_review_layout, mNavigationDirection);
        }
    }

    /**
     * A new adapter is built every time; it keeps no copy of the data and reads the singleton on
     * each call, then all groups are expanded.
     */
    private void setInterventionAdapter() {
        InterventionListAdapter adapter = new InterventionListAdapter(getActivity());
        mInterventionListView.setAdapter(adapter);
        expendAllGroups(adapter);
    }

    /**
     * Skipped with no selected patient; the reply is stored in SystemSuggestedGuidelineModel,
     * which the add button checks later.
     */
    private void loadSystemSuggestedGuideline() {
        if (mSelectedPatient != null) {
            ccmService.getSystemSuggestedGuidelines(mSelectedPatient.pid, SystemSuggestedGuidelineModel
                    .getInstance(), new CallBack(this, "getSystemSuggestedGuidelineCallback"), false);
        }
    }

    /**
     * Only stores the suggestions; nothing is redrawn, because they are read only when the add
     * button is pressed.
     */
    public void getSystemSuggestedGuidelineCallback(Object caller, Object data) {
        SystemSuggestedGuidelineModel.getInstance().setList((SystemSuggestedGuidelineModel) data);
    }

    /**
     * Returns early on a null adapter; otherwise expands groups 0 up to getGroupCount() - 1.
     */
    private void expendAllGroups(InterventionListAdapter adapter) {
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            mInterventionListView.expandGroup(i);
        }
    }

    /**
     * Uses the AWV encounter when the direction is from AWV, and otherwise the patient's last CCM
     * encounter.
     */
    private void loadCCMOtherIntervention() {
        String encounterId = mSelectedPatient.getLastCcmEncounterId();
        encounterId = mNavigationDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_AWV) ?
                AppData.getInstance().getAWVEncounterId() : encounterId;
        ccmService.getCCMOtherIntervention(mSelectedPatient.pid, encounterId,
                "other_interventions", CCMUtils.isFromCarePlan(mNavigationDirection),
                new CallBack(this, "getInterventionCallBack"), false);
    }

    /**
     * Success needs response code "0" and valid data. The code is joined with "" first, so a null
     * code becomes "null" and goes to the empty-text branch.
     */
    public void getInterventionCallBack(Object caller, Object data) {
        CCMOtherInterventionModel.getInstance().setList((CCMOtherInterventionModel) data);
        if (("" + CCMOtherInterventionModel.getInstance().response.code).equalsIgnoreCase("0") &&
                CCMOtherInterventionModel.getInstance().isDataValid()) {
            if (mNavigationDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_AWV)) {
                // In the AWV direction, a successful load also reports the interventions stepper
                // step through AWVStepperDataModel.
                AWVStepperDataModel.getInstance().performStepperService(getAct(), AWVSetupUtils.StepperSlug.INTERVENTIONS, true, false, null);
            }
            setInterventionAdapter();
            listEmptyText.setText("");
        } else {
            // AWV wizard screens get the plain "No intervention found." text; other screens get
            // the message that tells the user to press plus.
            if (AWVUtil.isAWVWizard(mNavigationDirection)) {
                listEmptyText.setText(NO_INTERVENTION_DATA);
            } else {
                listEmptyText.setText(noInterventionMessage);
            }
        }
        // Runs on both branches, so the refresh spinner stops whether the load succeeded or not.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * The menu is built as a list and actions are matched by label, not by index, because the link
     * entry can be left out. In the AWV direction the list holds three items, so index 2 means
     * Delete.
     */
    private void showLongClickMenu(final CCMOtherIntervention intervention) {
        final ArrayList<String> menuNameList = new ArrayList<>();
        menuNameList.add(CCMUtils.ATTACH_HEALTH_CONDITION);
        menuNameList.add(MODIFY_INTERVENTION);
        if (!mNavigationDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_AWV))
            menuNameList.add(CCMUtils.LINK_GOALS);
        menuNameList.add(DELETE_INTERVENTION);
        DialogUtil.showOptionDialog(getActivity(), "", ListUtil.getArrayFromList(menuNameList),
                which -> {
                    if (menuNameList.get(which).equalsIgnoreCase(CCMUtils.ATTACH_HEALTH_CONDITION)) {
                        // Health conditions can be attached only when the problem list is loaded;
                        // otherwise an alert asks the user to add a health condition.
                        if (ProblemDataModel.getInstance().isValidData()) {
                            AssociateProblemsUtil.attachProblems(getActivity(),
                                    intervention.id, KEY_OTHER_INTERVENTIONS,
                                    intervention.healthData, new CallBack(this, "addHealthConditionCallback"));
                        } else {
                            DialogUtil.showAddHealthConditionAlert(getActivity(), mNavigationDirection);
                        }
                    } else if (menuNameList.get(which).equalsIgnoreCase(MODIFY_INTERVENTION)) {
                        // Shared add-form and goal state is cleared before the edit screen opens
                        // with this intervention in edit mode.
                        AddOtherInterventionDataModel.getInstance().onClear();
                        GoalUtil.clearInterventionGoals();
                        pushScreen(AddOtherInterventionFragment
                                .newInstance(intervention, null, true, mIsFromWizard, mNavigationDirection));
                    } else if (menuNameList.get(which).equalsIgnoreCase(DELETE_INTERVENTION)) {
                        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM,
                                INTERVENTION_DELETE_CONFIRMATION_MSG, option -> {
                                    // Option 0 confirms; the delete reply goes to
                                    // deleteItemCallback.
                                    if (option == 0) {
                                        ccmService.deleteCCMItem(CCMUtils.KEY_OTHER_INTERVENTION, intervention.id,
                                                mSelectedPatient.pid, new CallBack(this, "deleteItemCallback"),
                                                true);
                                    }
                                });
                    } else if (menuNameList.get(which).equalsIgnoreCase(CCMUtils.LINK_GOALS)) {
                        // Opens goal linking for this intervention, wrapped with the
                        // other-intervention link type.
                        GoalUtil.invokeGoal(getAct(), false,
                                LinkTypeModel.getObj(CCMUtils.LINK_GOALS_OTHER_INTERVENTION, intervention),
                                false, mNavigationDirection);
                    }
                });
    }

    /**
     * A reply code of "0" reloads the list; the server message is shown as a toast either way.
     */
    public void deleteItemCallback(Object caller, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);
        String code = "" + GeneralModel.getInstance().response.code;
        String message = "" + GeneralModel.getInstance().response.message;
        if (code.equalsIgnoreCase("0")) {
            loadCCMOtherIntervention();
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
    }

    /**
     * Same handling as a delete: reload on code "0", then always show the server message.
     */
    public void addHealthConditionCallback(Object caller, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);
        String code = "" + GeneralModel.getInstance().response.code;
        String message = "" + GeneralModel.getInstance().response.message;
        if (code.equalsIgnoreCase("0")) {
            loadCCMOtherIntervention();
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
    }

    /**
     * The toast is shown first, then the screen pops back only on code "0". Both the goal link and
     * the AWV care-plan link reply here.
     */
    public void linkInterventionCallBack(Object caller, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);
        String code = "" + GeneralModel.getInstance().response.code;
        String message = "" + GeneralModel.getInstance().response.message;
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
        if (code.equalsIgnoreCase("0")) {
            popupBack();
        }
    }

    /**
     * Indexes the singleton's interventionList directly by group and child position, so positions
     * must stay within the list loaded when the adapter was set.
     */
    private class InterventionListAdapter extends BaseExpandableListAdapter {
        Context mContext;

        InterventionListAdapter(Context c) {
            this.mContext = c;
        }

        @Override
        public boolean hasStableIds() {
            // Stable ids are claimed while getGroupId and getChildId return plain positions.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }


        @Override
        public int getChildrenCount(int groupPosition) {
            return CCMOtherInterventionModel.getInstance().response.data.interventionList
                    .get(groupPosition).interventions.size();
        }

        @Override
        public int getGroupCount() {
            return CCMOtherInterventionModel.getInstance().response.data.interventionList.size();
        }

        @Override
        public CCMOtherInterventionModel.InterventionData getGroup(int groupPosition) {
            return CCMOtherInterventionModel.getInstance().response.data.interventionList
                    .get(groupPosition);
        }

        @Override
        public CCMOtherIntervention getChild(int groupPosition, int childPosition) {
            return CCMOtherInterventionModel.getInstance().response.data.interventionList
                    .get(groupPosition).interventions.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // The group id is its position; getChildId likewise returns the child position, so
            // child ids repeat across groups.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            GroupViewHolder holder;
            // A view holder is made only for a new row; recycled rows reuse the holder stored in
            // their tag.
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = ListItemUtil.getInflatedLayout(mContext, R.layout.ccm_group_item, parent);
                holder.tvTitle = ListItemUtil.getTV(convertView, R.id.tvTitle);
                HeaderInfoUtil.setHeaderPadding(holder.tvTitle);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            // The group header shows the group's type field.
            holder.tvTitle.setText(getGroup(groupPosition).type);
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View v, ViewGroup parent) {
            final CCMOtherIntervention otherIntervention = getChild(groupPosition,
                    childPosition);
            GuidelineHolder holder;
            if (v == null) {
                holder = new GuidelineHolder();
                v = ListItemUtil.getInflatedLayout(mContext, R.layout.ccm_other_intervention_item, parent);
                holder.tvTitle = ListItemUtil.getTV(v, R.id.tvTitle);
                holder.tvUpdatedName = ListItemUtil.getTV(v, R.id.tvUpdatedName);
                holder.flowLayout = FlowLayoutUtil.getFlowLayoutView(v);
                holder.btnInterventions = ListItemUtil.getImgV(v, R.id.btnIntervention);
                holder.linkedImgView = ListItemUtil.getImgV(v, R.id.linkedImgView);
                v.setTag(holder);
            } else {
                holder = (GuidelineHolder) v.getTag();
            }
            // Draws the intervention's health conditions as chips in the row's flow layout.
            FlowLayoutUtil.setHealthConditions(getActivity(), holder.flowLayout, otherIntervention.healthData);

            // Details are shown capitalized word by word, or as an empty title when they are not
            // valid.
            String title = TextUtils.isValidValues(otherIntervention.details) ?
                    TextUtils.capitalizeFirstLetterOfEachWord(otherIntervention.details) : "";
            holder.tvTitle.setText(title);
            // Hidden first because rows are recycled; shown only with a valid created value,
            // converted from yyyy-MM-dd to MM/dd/yyyy after the creator's name.
            holder.tvUpdatedName.setVisibility(View.GONE);
            if (TextUtils.isValidValues(otherIntervention.created)) {
                holder.tvUpdatedName.setVisibility(View.VISIBLE);
                String date = DateTimeUtil.getFormattedDate("yyyy-MM-dd",
                        "MM/dd/yyyy", otherIntervention.created);
                holder.tvUpdatedName.setText(otherIntervention.created_by_name + " - " + date);
            }

            // Reset on every bind; shown only when goalData is non-null and not empty.
            holder.btnInterventions.setVisibility(View.GONE);
            if (otherIntervention.goalData != null && !otherIntervention.goalData.isEmpty()) {
                holder.btnInterventions.setVisibility(View.VISIBLE);
                holder.btnInterventions.setImageResource(R.drawable.icon_list_intervention);
            }
            // The listener is set even while the button is hidden; it opens the goals linked to
            // this intervention.
            holder.btnInterventions.setOnClickListener(view -> pushScreen(CCMInterventionGoalsFragment
                    .newInstance(otherIntervention.goalData, CCMUtils.getRespectiveInterventionModel(otherIntervention.id,
                            CCMUtils.KEY_OTHER_INTERVENTION.toLowerCase()), mNavigationDirection)));
            // Clearing the listener keeps a recycled row from keeping the tap action of a row
            // bound earlier.
            v.setOnClickListener(null);
            // In goal mode the goals button is hidden and a tap links this intervention to the
            // selected goal, only for an active patient.
            if (mSelectedGoal != null) {
                holder.btnInterventions.setVisibility(View.GONE);
                v.setOnClickListener(view -> {
                    if (PatientUtil.getInstance().isPatientActive()) {
                        // With a valid goal id in AddGoalDataModel, the link is only recorded
                        // through GoalUtil and the screen pops; otherwise a confirmation sends the
                        // link to the server.
                        if (AddGoalDataModel.getInstance().isValidGoalId()) {
                            GoalUtil.setGoalInterventionData(otherIntervention.id, otherIntervention,
                                    CCMUtils.LINK_GOALS_OTHER_INTERVENTION, otherIntervention.details);
                            popupBack();
                        } else {
                            DialogUtil.showConformationDialog(getAct(), NONE, LINK_GOAL_INTERVENTION_MESSAGE,
                                    option -> {
                                        if (option == 0) {
                                            ArrayList<LinkInterventionModel> list = new ArrayList<>();
                                            LinkInterventionModel model = new LinkInterventionModel();
                                            model.entityId = otherIntervention.id;
                                            // The entity type is derived from the link label by
                                            // lowercasing it and turning spaces into underscores.
                                            model.entityType = CCMUtils.LINK_GOALS_OTHER_INTERVENTION.toLowerCase().replace(" ", "_");
                                            list.add(model);
                                            // The cast holds because the adapter is built with
                                            // getActivity(); the reply goes to
                                            // linkInterventionCallBack on the outer fragment.
                                            CCMUtils.linkIntervention((FragmentActivity) mContext, mSelectedGoal.id, list,
                                                    new CallBack(CCMOtherInterventionsFragment.this, "linkInterventionCallBack"));
                                        }
                                    });
                        }
                    }
                });
            }

            // Reset before rebinding; long press is attached only in list mode.
            v.setOnLongClickListener(null);
            if (mSelectedGoal == null) {
                v.setOnLongClickListener(view -> {
                    if (PatientUtil.getInstance().isPatientActive()) {
                        // In the AWV wizard direction a long press sends this intervention and its
                        // current linkedWithAwv flag to the AWV care-plan link call instead of
                        // opening the menu.
                        if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD)) {
                            ArrayList<LinkInterventionModel> list = new ArrayList<>();
                            LinkInterventionModel model = new LinkInterventionModel();
                            model.entityId = otherIntervention.id;
                            model.entityType = CCMUtils.TYPE_OTHER_INTERVENTION.toLowerCase();
                            list.add(model);
                            AWVUtil.linkAWVCarePlan((FragmentActivity) mContext, otherIntervention.linkedWithAwv, CCMUtils.LINK_GOALS_OTHER_INTERVENTION,
                                    mSelectedPatient.pid, mSelectedPatient.awvEncounterId, list, new CallBack(CCMOtherInterventionsFragment.this,
                                            "linkInterventionCallBack"));
                        } else {
                            showLongClickMenu(otherIntervention);
                        }
                    }
                    // Returns true even for an inactive patient, so the long press is always
                    // consumed.
                    return true;
                });
            }
            // Hidden first on every bind, then shown only when the row is already linked.
            holder.linkedImgView.setVisibility(View.GONE);
            if (mSelectedGoal != null) {
                // A row already linked to the selected goal shows the marker and loses both
                // listeners, so it cannot be linked again.
                if (GoalUtil.isInterventionLinked(otherIntervention.goalData, mSelectedGoal.id)) {
                    holder.linkedImgView.setVisibility(View.VISIBLE);
                    v.setOnLongClickListener(null);
                    v.setOnClickListener(null);
                }
            } else if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD) && AWVUtil.isValueTrue(otherIntervention.linkedWithAwv)) {
                // In the AWV wizard, rows with a true linkedWithAwv value show the linked marker.
                holder.linkedImgView.setVisibility(View.VISIBLE);
            }
            return v;
        }
    }

    /**
     * Holds the title view of a group header row so it is looked up only once.
     */
    private static class GroupViewHolder {
        TextView tvTitle;
    }

    /**
     * Holds the views of an intervention row so recycled rows skip the view lookups.
     */
    private static class GuidelineHolder {
        TextView tvTitle;
        TextView tvUpdatedName;
        ImageView btnInterventions;
        ImageView linkedImgView;
        public FlowLayout flowLayout;
    }
}
