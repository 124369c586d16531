/*
 * Shows a patient's care-plan guidelines in an expandable list, grouped by type, and lets the user
 * add, modify, delete, attach health conditions to, or link goals to each one. Data arrives from
 * CCMService into the shared CCMGuidelinesModel singleton, and the adapter reads that singleton on
 * every call instead of keeping its own copy. onCreate reads the arguments. onViewCreated wires
 * the views, shows any cached data and requests fresh data, and getGuidelinesCallBack rebuilds the
 * adapter. A non-null goal argument switches rows from the long-press menu to
 * tap-to-link-with-that-goal. Each string passed to CallBack matches the name of a public callback
 * method here.
 */
package fragments.CCM.guidelines;

import activities.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.PlanWizard.models.CCMStepperDataModel;
import fragments.CCM.PlanWizard.models.LinkInterventionModel;
import fragments.CCM.goal.CCMInterventionGoalsFragment;
import fragments.CCM.goal.GoalUtil;
import fragments.CCM.goal.models.AddGoalDataModel;
import fragments.CCM.models.LinkTypeModel;
import fragments.CCM.problems.models.ProblemDataModel;

import interfaces.DialogOptionCallBack;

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
import util.utilities.LayoutUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.multiSelectionDialog.AssociateProblemsUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class CCMGuidelinesFragment extends CCMWizardBaseFragment {

    /**
     * Confirmation text shown in goal mode when no goal id is pending in AddGoalDataModel, so the
     * link is sent to the server at once.
     */
    private static final String LINK_GOAL_GUIDELINE_MESSAGE = "Do you really want to link this Guideline?";
    private CCMService ccmService;
    private ExpandableListView mGuidelineListView;
    private TextView listEmptyText;
    /**
     * Shown in the empty list when the add button is visible; onViewCreated picks this or
     * NO_GUIDELINE_DATA from the ACL and the patient's status.
     */
    private String NO_GUIDELINE_WITH_ACL = "No guideline found.\n Press plus(+) button to add new guideline.";
    private String NO_GUIDELINE_DATA = "No guideline found.";
    private String MODIFY_GUIDELINE = "Modify Guideline";
    private String DELETE_GUIDELINE = "Delete Guideline";
    private String GUIDELINE_DELETE_CONFIRMATION_MSG = "Are you sure you want to delete selected Guideline?";
    /**
     * Key sent with each guideline load request.
     */
    private String KEY_GUIDELINES = "guidelines";
    /**
     * Static so that newInstance can use it before any instance exists.
     */
    private static String GOAL_KEY = "goal_key";
    /**
     * When non-null, the adapter runs in linking mode: a tap links the row to this goal and there
     * is no long-press menu.
     */
    private CCMGoalsModel.CCMGoal mSelectedGoal;
    private boolean mIsFromWizard;
    /**
     * Filled in onViewCreated and shown by getGuidelinesCallBack when the load fails or returns no
     * valid data.
     */
    private String noGuidelineMessage = "";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Passed on to every child screen, and tells loadCCMGuidelines whether the request comes from
     * the care plan.
     */
    private String mNavigationDirection = "";

    public CCMGuidelinesFragment() {
        // Required empty public constructor
    }


    /**
     * goal may be null, which gives the plain listing mode. The values go into the arguments
     * Bundle, so onCreate reads them back after the fragment is recreated.
     */
    public static CCMGuidelinesFragment newInstance(boolean fromWizard, CCMGoalsModel.CCMGoal goal, String direction) {
        CCMGuidelinesFragment fragment = new CCMGuidelinesFragment();
        Bundle args = new Bundle();
        args.putSerializable(GOAL_KEY, goal);
        args.putBoolean("FROM_WIZARD", fromWizard);
        args.putString(CCMUtils.DIRECTION_KEY, direction);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ccmService = new CCMService(getActivity());
        // mSelectedPatient is an inherited field; its pid and last CCM encounter id key every
        // request this screen makes.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Without arguments, the defaults stay: direction "", no goal, not from the wizard.
        if (getArguments() != null) {
            mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
            mSelectedGoal = (CCMGoalsModel.CCMGoal) getArguments().getSerializable(GOAL_KEY);
            mIsFromWizard = getArguments().getBoolean("FROM_WIZARD");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ccm_guidelines, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mGuidelineListView = mAQuery.id(R.id.lvCCMGuideline).getExpandableListView();
        listEmptyText = (TextView) mAQuery.id(R.id.ccm_emptyText).getView();
        // Kept blank until a load result decides between the list and the empty message.
        listEmptyText.setText("");
        mAQuery.id(R.id.addFloatingBtn).clicked(view1 -> {
            // Clears the shared intervention-goal state and the add-guideline model first, so the
            // add screen does not start with data left from an earlier edit. A null guideline with
            // false marks a new entry.
            GoalUtil.clearInterventionGoals();
            AddGuidelineDataModel.getInstance().onClear();
            BaseActivity.replaceFragmentByTag(getActivity(), AddGuidelineFragment.newInstance(null, mSelectedGoal, false, mIsFromWizard, mNavigationDirection));
        });
        // Draws the cached data right away so the list is not empty while the fresh request below
        // is in flight.
        if (CCMGuidelinesModel.getInstance().isDataValid()) {
            setGuidelineAdapter();
        }
        loadCCMGuidelines();
        // Returning true consumes group clicks, so groups that expendAllGroups opened can never
        // collapse.
        mGuidelineListView.setOnGroupClickListener((parent, v, groupPosition, id) -> true);
        /**
         * The add button is shown only when the ACL allows adding guidelines and the patient is active
         */
        if (GlobalACLModel.getInstance().getCarePlan() != null
                && GlobalACLModel.getInstance().getCarePlan().guidelineAdd == 1 && PatientUtil.getInstance().isPatientActive()) {
            noGuidelineMessage = NO_GUIDELINE_WITH_ACL;
            mAQuery.id(R.id.addFloatingBtn).visible();
        } else {
            noGuidelineMessage = NO_GUIDELINE_DATA;
            mAQuery.id(R.id.addFloatingBtn).gone();
        }
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.guidelineSwipeView);
        // A swipe reloads through the same path as the first load and ends in
        // getGuidelinesCallBack.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> loadCCMGuidelines());
        RefreshLayoutUtil.setRefreshScrollListener(mGuidelineListView, mSwipeRefreshLayout);
    }

    /**
     * A new adapter is built after each successful load. It reads the singleton live, so the list
     * shows whatever the model holds when it is drawn.
     */
    private void setGuidelineAdapter() {
        GuidelinesListAdapter guidelinesAdapter = new GuidelinesListAdapter(getActivity());
        mGuidelineListView.setAdapter(guidelinesAdapter);
        expendAllGroups(guidelinesAdapter);
    }

    private void expendAllGroups(GuidelinesListAdapter guidelinesAdapter) {
        if (guidelinesAdapter == null) return;
        // Opens every group so each guideline shows under its type heading without a tap.
        for (int i = 0; i < guidelinesAdapter.getGroupCount(); i++) {
            mGuidelineListView.expandGroup(i);
        }
    }

    private void loadCCMGuidelines() {
        // The response is routed to getGuidelinesCallBack. The care-plan flag comes from the
        // navigation direction.
        ccmService.getCCMGuidelines(mSelectedPatient.pid, mSelectedPatient.getLastCcmEncounterId(), KEY_GUIDELINES,
                CCMUtils.isFromCarePlan(mNavigationDirection),
                new CallBack(this, "getGuidelinesCallBack"), false);
    }

    public void getGuidelinesCallBack(Object caller, Object model) {
        CCMGuidelinesModel.getInstance().setList((CCMGuidelinesModel) model);
        // The code is joined onto "" so a null code becomes the text "null" and fails the check
        // instead of throwing. A code of 0 becomes "0" and passes only if the data is valid too.
        String code = "" + CCMGuidelinesModel.getInstance().response.code;
        if (code.equalsIgnoreCase("0") && CCMGuidelinesModel.getInstance().isDataValid()) {
            setGuidelineAdapter();
            if (mIsFromWizard) {
                // In the wizard, a successful load reports the guidelines step to the stepper
                // service for this patient.
                CCMStepperDataModel.getInstance().performStepperService(getActivity(), "guidelines", mSelectedPatient.pid,
                        true, false);
            }
            listEmptyText.setText("");
        } else {
            // The cast picks the ExpandableListAdapter overload of setAdapter, because a bare null
            // would match more than one overload. Clearing the adapter removes stale rows.
            mGuidelineListView.setAdapter((ExpandableListAdapter) null);
            listEmptyText.setText(noGuidelineMessage);
        }
        // Runs in both branches so the refresh spinner always stops.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void showLongClickMenu(CCMGuidelinesModel.CCMGuideLine guideLine) {
        // Options depend on the ACL: edit rights add attach and modify, LINK_GOALS is always
        // added, and delete rights add delete. With neither right the menu holds only LINK_GOALS
        // at position 0, so a choice is matched by its label, not its position.
        final ArrayList<String> menuData = new ArrayList<>();
        if (GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.
                getInstance().getCarePlan().guidelineEdit == 1) {
            menuData.add(CCMUtils.ATTACH_HEALTH_CONDITION);
            menuData.add(MODIFY_GUIDELINE);
        }
        menuData.add(CCMUtils.LINK_GOALS);
        if (GlobalACLModel.getInstance().getCarePlan() != null && GlobalACLModel.
                getInstance().getCarePlan().guidelineDelete == 1) {
            menuData.add(DELETE_GUIDELINE);
        }
        if (!menuData.isEmpty()) {
            DialogUtil.showOptionDialog(getActivity(), "", menuData.toArray(new String[menuData.size()]), new DialogOptionCallBack() {
                @Override
                public void passClickedPosition(int selectedPosition) {
                    if (menuData.get(selectedPosition).equalsIgnoreCase(CCMUtils.ATTACH_HEALTH_CONDITION)) {
                        // Health conditions can be attached only when the problem model holds
                        // valid data. Otherwise the user gets an alert to add a health condition
                        // first.
                        if (ProblemDataModel.getInstance().isValidData()) {
                            AssociateProblemsUtil.attachProblems(getActivity(), guideLine.id, "guideline", guideLine.healthData,
                                    new CallBack(CCMGuidelinesFragment.this, "addHealthConditionCallback"));
                        } else {
                            DialogUtil.showAddHealthConditionAlert(getActivity(), mNavigationDirection);
                        }
                    } else if (menuData.get(selectedPosition).equalsIgnoreCase(MODIFY_GUIDELINE)) {
                        // Both shared models are cleared so the editor is filled only from the
                        // guideline passed in, with true marking modify mode.
                        AddGuidelineDataModel.getInstance().onClear();
                        GoalUtil.clearInterventionGoals();
                        BaseActivity.replaceFragmentByTag(getActivity(), AddGuidelineFragment.newInstance(guideLine, null, true, mIsFromWizard,
                                mNavigationDirection));
                    } else if (menuData.get(selectedPosition).equalsIgnoreCase(DELETE_GUIDELINE)) {
                        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, GUIDELINE_DELETE_CONFIRMATION_MSG,
                                new DialogOptionCallBack() {
                                    @Override
                                    public void passClickedPosition(int selectedPosition) {
                                        // Position 0 is the confirming button. Any other choice
                                        // sends nothing.
                                        if (selectedPosition == 0) {
                                            ccmService.deleteCCMItem("guideline", guideLine.id, mSelectedPatient.pid,
                                                    new CallBack(CCMGuidelinesFragment.this, "deleteItemCallback"), true);
                                        }
                                    }
                                });

                    } else if (menuData.get(selectedPosition).equalsIgnoreCase(CCMUtils.LINK_GOALS)) { // Link Intervention To Goal
                        // Opens the goal picker with this guideline wrapped as the item to link.
                        GoalUtil.invokeGoal(CCMGuidelinesFragment.this.getAct(), false, LinkTypeModel.getObj
                                (CCMUtils.GUIDELINE, guideLine), false, mNavigationDirection);
                    }
                }
            });
        }
    }

    /**
     * On code "0" the list reloads so the deleted row goes away. The server message is shown
     * either way, and a null message shows as "null" because of the join with "".
     */
    public void deleteItemCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        String code = "" + GeneralModel.getInstance().response.code;
        String msg = "" + GeneralModel.getInstance().response.message;
        if (code.equalsIgnoreCase("0")) {
            loadCCMGuidelines();
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), msg);
    }

    /**
     * Same handling as a delete: reload on success, and always show the server message.
     */
    public void addHealthConditionCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        String code = "" + GeneralModel.getInstance().response.code;
        String msg = "" + GeneralModel.getInstance().response.message;
        if (code.equalsIgnoreCase("0")) {
            loadCCMGuidelines();
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), msg);
    }


    /**
     * The message is shown first. A successful link then pops this screen and returns to the goal
     * flow.
     */
    public void linkInterventionCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        String code = "" + GeneralModel.getInstance().response.code;
        String msg = "" + GeneralModel.getInstance().response.message;
        ToastUtil.getInstance().showToastMsg(getActivity(), msg);
        if (code.equalsIgnoreCase("0")) {
            popupBack();
        }
    }


    /**
     * Groups are the guidelineData entries, labelled by their type, and children are each entry's
     * guidelines list, all read from the singleton on every call.
     */
    private class GuidelinesListAdapter extends BaseExpandableListAdapter {

        LayoutInflater mLayoutInflater;
        Context mContext;

        GuidelinesListAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutUtil.getLayoutInflater(context);
        }

        @Override
        public int getGroupCount() {
            return CCMGuidelinesModel.getInstance().response.data.guidelineData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return CCMGuidelinesModel.getInstance().response.data.guidelineData.get(groupPosition).guidelines.size();
        }

        @Override
        public CCMGuidelinesModel.GuidelineData getGroup(int groupPosition) {
            return CCMGuidelinesModel.getInstance().response.data.guidelineData.get(groupPosition);
        }

        @Override
        public CCMGuidelinesModel.CCMGuideLine getChild(int groupPosition, int childPosition) {
            return CCMGuidelinesModel.getInstance().response.data.guidelineData.get(groupPosition).guidelines.get(childPosition);
        }

        @Override
        public View getGroupView(int groupPosition, boolean b, View vi, ViewGroup viewGroup) {
            GroupViewHolder holder;
            // Holder pattern: a new view stores its looked-up children in its tag, and a recycled
            // view reuses them.
            if (vi == null) {
                holder = new GroupViewHolder();
                vi = mLayoutInflater.inflate(R.layout.ccm_group_item, viewGroup, false);
                holder.tvTitle = ListItemUtil.getTV(vi, R.id.tvTitle);
                HeaderInfoUtil.setHeaderPadding(holder.tvTitle);
                vi.setTag(holder);
            } else {
                holder = (GroupViewHolder) vi.getTag();
            }
            holder.tvTitle.setText(getGroup(groupPosition).type);
            return vi;
        }

        /**
         * Ids are plain list positions.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean b, View vi, ViewGroup viewGroup) {
            // Rows are recycled, so every visibility and listener below is reset for each bind and
            // then set again as needed.
            CCMGuidelinesModel.CCMGuideLine fact = getChild(groupPosition, childPosition);
            GuidelineHolder holder;
            if (vi == null) {
                holder = new GuidelineHolder();
                vi = mLayoutInflater.inflate(R.layout.ccm_guideline_item, viewGroup, false);
                holder.tvTitle = ListItemUtil.getTV(vi, R.id.tvTitle);
                holder.tvUpdatedName = ListItemUtil.getTV(vi, R.id.tvUpdatedName);
                holder.flowLayout = FlowLayoutUtil.getFlowLayoutView(vi);
                holder.btnInterventions = ListItemUtil.getImgV(vi, R.id.btnIntervention);
                holder.linkedImgView = ListItemUtil.getImgV(vi, R.id.linkedImgView);
                vi.setTag(holder);
            } else {
                holder = (GuidelineHolder) vi.getTag();
            }

            FlowLayoutUtil.setHealthConditions(getActivity(), holder.flowLayout, fact.healthData);
            // Capitalizes each word of the guideline text, and shows nothing when the text is null
            // or empty.
            String message = (fact.guidelines != null && !fact.guidelines.isEmpty()) ? TextUtils.capitalizeFirstLetterOfEachWord(fact.guidelines) : "";
            holder.tvTitle.setText(message);
            // Hidden by default so a recycled row does not keep a date from an earlier guideline.
            holder.tvUpdatedName.setVisibility(View.GONE);
            if (TextUtils.isValidValues(fact.created)) {
                holder.tvUpdatedName.setVisibility(View.VISIBLE);
                // Turns the stored yyyy-MM-dd date into MM/dd/yyyy, then adds the creator's name
                // in front.
                String formattedDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd",
                        "MM/dd/yyyy", fact.created);
                holder.tvUpdatedName.setText(fact.created_by_name + " - " + formattedDate);
            }
            holder.btnInterventions.setVisibility(View.GONE);
            // The interventions button appears only for guidelines that already have linked goals.
            if (fact.goalData != null && !fact.goalData.isEmpty()) {
                holder.btnInterventions.setVisibility(View.VISIBLE);
                holder.btnInterventions.setImageResource(R.drawable.icon_list_intervention);
            }

            // Opens the goals linked to this guideline, with an intervention model built from its
            // id and the lower-cased guideline type.
            holder.btnInterventions.setOnClickListener(view -> BaseActivity.replaceFragmentByTag(getActivity(), CCMInterventionGoalsFragment
                    .newInstance(fact.goalData, CCMUtils.getRespectiveInterventionModel(fact.id, CCMUtils.GUIDELINE.
                            toLowerCase()), mNavigationDirection)));

            // Cleared first because a recycled row may carry a listener from the other mode or
            // another guideline.
            vi.setOnClickListener(null);
            if (mSelectedGoal != null) {
                // In goal mode the interventions button is always hidden, even when goals are
                // linked.
                holder.btnInterventions.setVisibility(View.GONE);
                // Link Guideline to GOALS
                vi.setOnClickListener(view -> {
                    {
                        // If a goal is still being built and has a valid id, the guideline is only
                        // stored in GoalUtil's pending data and the screen closes. With no such
                        // id, the link is sent to the server after confirmation.
                        if (AddGoalDataModel.getInstance().isValidGoalId()) {
                            GoalUtil.setGoalInterventionData(fact.id, fact, CCMUtils.GUIDELINE, fact.guidelines);
                            popupBack();
                        } else {
                            DialogUtil.showConformationDialog(getActivity(), "", LINK_GOAL_GUIDELINE_MESSAGE,
                                    new DialogOptionCallBack() {
                                        @Override
                                        public void passClickedPosition(int selectedPosition) {
                                            if (selectedPosition == 0) {
                                                // The request carries a list holding one entry for
                                                // this guideline, with the type lower-cased, linked
                                                // to the selected goal's id.
                                                final ArrayList<LinkInterventionModel> linkInterventionList = new ArrayList<>();
                                                LinkInterventionModel model = new LinkInterventionModel();
                                                model.entityId = fact.id;
                                                model.entityType = CCMUtils.GUIDELINE.toLowerCase();
                                                linkInterventionList.add(model);
                                                CCMUtils.linkIntervention((FragmentActivity) mContext,
                                                        mSelectedGoal.id, linkInterventionList, new CallBack(CCMGuidelinesFragment.this, "linkInterventionCallBack"));
                                            }
                                        }
                                    });
                        }
                    }
                });
            }
            vi.setOnLongClickListener(null);
            // The long-press menu exists only outside goal mode. For an inactive patient the press
            // is still consumed (true) but no menu opens.
            if (mSelectedGoal == null) {
                vi.setOnLongClickListener(v -> {
                    /*
                    Allowing users to modify/link/delete the guideline when patient is active
                     */
                    if (PatientUtil.getInstance().isPatientActive()) {
                        showLongClickMenu(fact);
                    }
                    return true;
                });
            }
            holder.linkedImgView.setVisibility(View.GONE);
            // A guideline already linked to the selected goal shows the linked marker and loses
            // both listeners, so it cannot be linked twice.
            if (mSelectedGoal != null && GoalUtil.isInterventionLinked(fact.goalData, mSelectedGoal.id)) {
                holder.linkedImgView.setVisibility(View.VISIBLE);
                vi.setOnLongClickListener(null);
                vi.setOnClickListener(null);
            }
            return vi;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }
    }

    /**
     * Caches the title view of a group row between rebinds.
     */
    private class GroupViewHolder {
        TextView tvTitle;
    }

    /**
     * Caches the child row's views, so getChildView skips view lookups on recycled rows.
     */
    private class GuidelineHolder {
        TextView tvTitle;
        TextView tvUpdatedName;
        ImageView btnInterventions;
        ImageView linkedImgView;
        public FlowLayout flowLayout;
    }

}
