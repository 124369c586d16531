/*
 * Shows the selected patient's care-management goals in an expandable list grouped by goal type,
 * and lets the user add, modify, delete, complete and link goals. onViewCreated first shows any
 * goals already cached in the shared CCMGoalsModel. It then requests fresh goals and the count of
 * system-suggested goals through CCMService, and each request names its public callback method by
 * string in a CallBack. The arguments given to newInstance choose how a goal row reacts. With the
 * intervention-linked flag, a tap hands the goal back and closes the screen. With link type data,
 * a tap links the carried intervention to the goal. Otherwise a long press opens the goal action
 * menu.
 */
package fragments.CCM.goal;

import activities.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.AWV.AWVUtil;
import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;
import fragments.CCM.CCMUtil;
import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.Interventions.models.CCMOtherIntervention;
import fragments.CCM.Interventions.models.CCMRadiology;
import fragments.CCM.Interventions.models.EducationSection;
import fragments.CCM.PlanWizard.models.CCMStepperDataModel;
import fragments.CCM.PlanWizard.models.LinkInterventionModel;
import fragments.CCM.goal.models.AddGoalDataModel;
import fragments.CCM.goal.models.GoalProgressHistoryModel;
import fragments.CCM.goal.models.SuggestedGoalTempDataModel;
import fragments.CCM.goal.models.SystemSuggestedGoalsModel;
import fragments.CCM.models.LinkTypeModel;
import fragments.CCM.problems.models.ProblemDataModel;
import fragments.Labs.LabsUtil;
import fragments.eRx.models.ERXMedication;

import java.util.ArrayList;

import models.CCMGoalsModel;
import models.CCMGuidelinesModel;
import models.GeneralModel;
import models.Labs.LabOrder;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.BarrierUtil;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.FlowLayoutUtil;
import util.utilities.HeaderInfoUtil;
import util.utilities.LayoutUtil;
import util.utilities.PatientUtil;
import util.utilities.SuggestedCheckBoxUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.ListViewUtil;
import util.utilities.multiSelectionDialog.AssociateProblemsUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

public class CCMGoalsFragment extends CCMWizardBaseFragment {

    /**
     * Argument key for the serialized LinkTypeModel; onCreate reads it back with the same key.
     */
    private static final String LINK_TYPE_KEY = "link_type_key";
    /**
     * Argument key for the intervention-linked flag; its value differs from LINK_TYPE_KEY, so both
     * entries can sit in the same Bundle.
     */
    private static final String LINK_PASS_KEY = "link_type_key_intervention";
    /**
     * Empty-list message used when the user may add goals and the direction is neither the AWV
     * wizard nor the AWV intervention flow.
     */
    private final String NO_GOAL_DATA_ACL = "No goal found.\n Press (+) button to add new goal.";
    private final String NO_GOAL_DATA = "No goal found.";
    private final String MODIFY_GOAL = "Modify Goal";
    private final String DELETE_GOAL = "Delete Goal";
    private final String PROGRESS_HISTORY = "Progress History";

    @SuppressWarnings("unused")
    private final String DELETE_GOAL_CONFIRMATION_ERROR = "Are you sure you want to delete selected Goal?";
    /**
     * Item type passed to AssociateProblemsUtil.attachProblems when health conditions are attached
     * to a goal.
     */
    private final String typeGoal = "goal";
    private CCMService ccmService;
    private ExpandableListView mGoalsListView;
    private GoalsListAdapter mGoalsAdapter;
    private TextView listEmptyText;
    private AQuery mAQuery;
    private boolean mIsFromWizard;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Non-null when the screen was opened to link an intervention to a goal; getChildView then
     * replaces the long-press menu with tap-to-link and shows linked indicators.
     */
    private LinkTypeModel mLinkTypeData;
    /**
     * Chosen in onViewCreated from the add permission and the navigation direction;
     * setGoalsAdapter shows it when the goal data is not valid.
     */
    private String noGoalDataMessage="";
    /**
     * Number of system-suggested goals; it stays 0 until getSystemSuggestedGoalsCallback receives
     * a valid response, and any value above 0 makes the add button offer a choice.
     */
    private int systemGoalsCount=0;
    /**
     * When true, tapping a goal passes it to GoalUtil.setInterventionGoal and pops this screen
     * instead of opening menus.
     */
    private boolean mInterventionLinked = false;
    private String mNavigationDirection = "";

    /**
     * Packs the four inputs into the fragment arguments; onCreate reads them back under the same
     * keys, including the literal "FROM_WIZARD" key.
     */
    public static CCMGoalsFragment newInstance(boolean isFromWizard, LinkTypeModel linkTypeModel, boolean isInterventionLinked, String direction) {
        CCMGoalsFragment fragment = new CCMGoalsFragment();
        Bundle args = new Bundle();
        args.putSerializable(LINK_TYPE_KEY, linkTypeModel);
        args.putBoolean(LINK_PASS_KEY, isInterventionLinked);
        args.putString(CCMUtils.DIRECTION_KEY,direction);
        args.putBoolean("FROM_WIZARD",isFromWizard);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is created here because both load methods and the delete action use it
        // later.
        ccmService = new CCMService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Clears any add/edit goal draft left from an earlier visit before the screen can open the
        // add-goal flow.
        AddGoalDataModel.getInstance().onClear();

        if (getArguments() != null) {
            mLinkTypeData = (LinkTypeModel) getArguments().getSerializable(LINK_TYPE_KEY);
            mInterventionLinked = getArguments().getBoolean(LINK_PASS_KEY);
            mIsFromWizard = getArguments().getBoolean("FROM_WIZARD");
            // Without arguments these fields keep their defaults: no link data, not linked, not
            // from the wizard and an empty direction.
            mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ccm_goals, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // AQuery is bound to this fragment's root view, so the id lookups below resolve inside
        // this layout.
        mAQuery = new AQuery(getActivity(), view);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.goalSwipeView);
        mGoalsListView = mAQuery.id(R.id.lvCCMGoals).getExpandableListView();
        // The add button clears the draft again first. It opens the add-goal flow directly unless
        // suggested goals were loaded, in which case it asks first. For example, with
        // systemGoalsCount 3 the second option reads "System Suggested Goals(3)".
        mAQuery.id(R.id.addFloatingBtn).clicked(view12 -> {

            AddGoalDataModel.getInstance().onClear();
            if(systemGoalsCount>0)
            {
                DialogUtil.showOptionDialog(getActivity(),"Add Goal", new String[]{"Add New Goal","System Suggested Goals("+systemGoalsCount+")"}, which -> {
                    // Option 0 starts a new goal with the current link data. Any other option
                    // opens the suggested-goals screen with the loaded suggestions.
                    if(which==0)
                    {
                        GoalUtil.invokeAddGoal(getAct(),null, mLinkTypeData,mNavigationDirection);
                    }
                    else
                    {
                        // Resets the suggestion selections and checkbox state so the
                        // suggested-goals screen starts with nothing ticked.
                        SuggestedGoalTempDataModel.getInstance().onClearData();
                        SuggestedCheckBoxUtil.clearData();
                        pushScreen(CCMGoalsSystemSuggestedFragment.newInstance(SystemSuggestedGoalsModel.getInstance().response.data,mNavigationDirection));
                    }
                });
            }
            else
            {
                GoalUtil.invokeAddGoal(getAct(),null, mLinkTypeData,mNavigationDirection);
            }
     });

        listEmptyText = ((TextView) mAQuery.id(R.id.ccm_emptyText).getView());
        // The empty text is blanked so a message from a previous view does not show while data
        // loads.
        listEmptyText.setText("");
        // Cached goals are shown at once if valid; the loads below then replace them with fresh
        // data through the callbacks.
        if (CCMGoalsModel.getInstance().isValidData()) {
            setGoalsAdapter();
        }
        loadCCMGoals(false);
        loadSystemSuggestedGoals();
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, this::refreshList);
        RefreshLayoutUtil.setRefreshScrollListener(mGoalsListView, mSwipeRefreshLayout);
        // Returning true consumes group clicks, so groups expanded by expendAllGroups cannot be
        // collapsed by tapping the header.
        mGoalsListView.setOnGroupClickListener((parent, v, groupPosition, id) -> true);

        // The add button is visible only with goal-add permission on an active patient. The longer
        // message that mentions the (+) button is used only outside the AWV wizard and AWV
        // intervention directions.
        if (GlobalACLModel.getInstance().isGoalAdd() && isPatActive()) {
            mAQuery.id(R.id.addFloatingBtn).visible();
            AWVUtil.handleAddButtonForAWVWizard(mAQuery,mNavigationDirection);
            if(!AWVUtil.isAWVWizard(mNavigationDirection) && !mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_INTERVENTION))
            {
                noGoalDataMessage =NO_GOAL_DATA_ACL;
            }
            else
            {
                noGoalDataMessage =NO_GOAL_DATA;
            }
        } else {
            noGoalDataMessage =NO_GOAL_DATA;
            mAQuery.id(R.id.addFloatingBtn).gone();
        }
    }

    private void loadSystemSuggestedGoals()
    {
        // Skipped when no patient is selected; the three filter arguments are empty and false
        // requests no progress indicator.
        if (mSelectedPatient != null)
            ccmService.getSystemSuggestedGoals(mSelectedPatient.pid,"","","", SystemSuggestedGoalsModel.getInstance(), new CallBack(this, "getSystemSuggestedGoalsCallback"),false);
    }
    public void getSystemSuggestedGoalsCallback(@SuppressWarnings("unused") Object caller, Object model) {

        // Stores the response in the shared singleton, which the suggested-goals screen later
        // reads through response.data.
        SystemSuggestedGoalsModel.getInstance().setList((SystemSuggestedGoalsModel) model);

        // The count is updated only for a valid code with valid data; a failed call keeps the
        // previous count.
        if(ServiceUtil.isValidCode(SystemSuggestedGoalsModel.getInstance().response.code) && SystemSuggestedGoalsModel.getInstance().isDataValid())
        {
            systemGoalsCount = SystemSuggestedGoalsModel.getInstance().response.data.size();

        }
    }
    /**
     * This method use for set adapter to listview
     */
    private void setGoalsAdapter() {
        // With valid data, the list position is saved before the adapter is replaced and restored
        // afterwards, so a reload does not jump the list to the top. All groups are then expanded.
        if (CCMGoalsModel.getInstance().isValidData()) {
            ListViewUtil.getInstance().setListPosition(mGoalsListView);
            mGoalsAdapter = new GoalsListAdapter(getAct(), CCMGoalsModel.getInstance().response.data.goalData);
            mGoalsListView.setAdapter(mGoalsAdapter);
            expendAllGroups(mGoalsAdapter);
            ListViewUtil.getInstance().setListSelection(mGoalsListView);

            // In wizard mode, the "goals" step is reported to the stepper model each time valid
            // goals are shown.
            if(mIsFromWizard)
            {
                CCMStepperDataModel.getInstance().performStepperService(getAct(),"goals",mSelectedPatient.pid,true,false);
            }

        } else {
            // Without valid data, an adapter is still set when a goal list object exists, so rows
            // from an earlier load are replaced before the empty message appears.
            if (CCMGoalsModel.getInstance().response.data != null && CCMGoalsModel.getInstance().response.data.goalData != null) {
                mGoalsAdapter = new GoalsListAdapter(getAct(), CCMGoalsModel.getInstance().response.data.goalData);
                mGoalsListView.setAdapter(mGoalsAdapter);
            }

            listEmptyText.setText(noGoalDataMessage);
        }
    }

    /**
     * This method is used to expend all the group in the ListView
     *
     * @param adapter is reference of BaseExpandableListAdapter {@link BaseExpandableListAdapter}
     */
    private void expendAllGroups(GoalsListAdapter adapter) {
        // A null adapter means nothing has been set yet, so there are no groups to expand.
        if (adapter == null) {
            return;
        }
        // Expands every group so each goal is visible without tapping its group header.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            mGoalsListView.expandGroup(i);
        }
    }

    /**
     * This method is used to load Goals data from server
     *
     * @param loading whether to show the progress indicator
     */
    private void loadCCMGoals(boolean loading) {
        // On the patient pager direction the encounter id is NONE; elsewhere the goals are scoped
        // to the patient's last CCM encounter. The care-plan flag is taken from the same
        // direction.
        String encounterId = mNavigationDirection.equalsIgnoreCase(PatientUtil.DIRECTION_PATIENT_PAGER)? NONE: mSelectedPatient.getLastCcmEncounterId();
        ccmService.getCCMGoals(mSelectedPatient.pid, encounterId, "goals",
                CCMUtils.isFromCarePlan(mNavigationDirection), new CallBack(this, "getGoalsCallBack"), loading);
    }

    public void getGoalsCallBack(@SuppressWarnings("unused") Object caller, Object model) {
        // The response is stored first because setGoalsAdapter reads the data from the singleton,
        // not from the callback argument.
        CCMGoalsModel.getInstance().setList((CCMGoalsModel) model);

        if (ServiceUtil.isValidCode(CCMGoalsModel.getInstance().response.code)) {
            setGoalsAdapter();
        }

        // The refresh spinner is stopped whatever the response code, so a failed pull-to-refresh
        // still ends.
        mSwipeRefreshLayout.setRefreshing(false);
    }


    /***
     * This method is used
     * To check the subItem is already Linked or not
     * @param subItem an object of {@link CCMGoalsModel.CCMGoal}
     * @return true if already linked
     */
    private boolean handleAlreadyLinkedGoal(CCMGoalsModel.CCMGoal subItem){

        // Picks the goalData list of the intervention being linked by casting dataItem to the
        // class that matches interventionType; for a LAB type it is read as a LabOrder. An
        // unmatched type passes null to GoalUtil.isInterventionLinked together with the goal id.
        String interventionType = mLinkTypeData.interventionType;

        return GoalUtil.isInterventionLinked(interventionType.equalsIgnoreCase(CCMUtils.GUIDELINE)?
                ((CCMGuidelinesModel.CCMGuideLine)mLinkTypeData.dataItem).goalData : interventionType.equalsIgnoreCase(CCMUtils.EDUCATION)?
                ((EducationSection)mLinkTypeData.dataItem).goalData : interventionType.equalsIgnoreCase(CCMUtils.RADIOLOGY)?
                ((CCMRadiology)mLinkTypeData.dataItem).goalData : interventionType.equalsIgnoreCase(CCMUtils.LAB)?
                ((LabOrder)mLinkTypeData.dataItem).goalData : interventionType.equalsIgnoreCase(CCMUtils.MEDICATION)?
                ((ERXMedication)mLinkTypeData.dataItem).goalData : interventionType.equalsIgnoreCase(CCMUtils.LINK_GOALS_OTHER_INTERVENTION)?
                ((CCMOtherIntervention) mLinkTypeData.dataItem).goalData : null, subItem.id);
    }

    private void showInterventionLinkToGoalConfirmation(final CCMGoalsModel.CCMGoal subItem){
        // Confirmation dialog; only choice 0 sends a link request.
        DialogUtil.showConformationDialog(getAct(),
                "", CCMUtils.LINK_TEXT
                , which -> {
                    if (which == 0) {
                        ArrayList<LinkInterventionModel> modelList = new ArrayList<>();
                        LinkInterventionModel model = new LinkInterventionModel();
                        // Builds one link entry from the intervention's id. Most types use the
                        // lower-cased type constant, a lab uses LabsUtil.KEY_TYPE and an other
                        // intervention uses its constant unchanged. An unmatched type leaves the
                        // list empty.
                        if (mLinkTypeData.interventionType.equalsIgnoreCase(CCMUtils.GUIDELINE)) {
                            model.entityId = ((CCMGuidelinesModel.CCMGuideLine) mLinkTypeData.dataItem).id;
                            model.entityType = CCMUtils.GUIDELINE.toLowerCase();
                            modelList.add(model);
                        } else if (mLinkTypeData.interventionType.equalsIgnoreCase(CCMUtils.EDUCATION)) {
                            model.entityId = ((EducationSection) mLinkTypeData.dataItem).id;
                           model.entityType = CCMUtils.EDUCATION.toLowerCase();
                            modelList.add(model);
                        } else if (mLinkTypeData.interventionType.equalsIgnoreCase(CCMUtils.RADIOLOGY)) {
                            model.entityId = ((CCMRadiology) mLinkTypeData.dataItem).id;
                            model.entityType = CCMUtils.RADIOLOGY.toLowerCase();
                            modelList.add(model);
                        } else if (mLinkTypeData.interventionType.equalsIgnoreCase(CCMUtils.LAB)) {
                            model.entityId = ((LabOrder) mLinkTypeData.dataItem).id;
                            model.entityType = LabsUtil.KEY_TYPE;
                            modelList.add(model);
                        } else if (mLinkTypeData.interventionType.equalsIgnoreCase(CCMUtils.MEDICATION)) {
                            model.entityId = ((ERXMedication) mLinkTypeData.dataItem).id;
                            model.entityType = CCMUtils.MEDICATION.toLowerCase();
                            modelList.add(model);
                        }else if (mLinkTypeData.interventionType.equalsIgnoreCase(CCMUtils.LINK_GOALS_OTHER_INTERVENTION)) {
                            model.entityId = ((CCMOtherIntervention) mLinkTypeData.dataItem).id;
                            model.entityType = CCMUtils.LINK_GOALS_OTHER_INTERVENTION;
                            modelList.add(model);
                        }

                        // On success linkInterventionCallBack pops back instead of reloading this
                        // list.
                        CCMUtils.linkIntervention(getAct(), subItem.id, modelList, new CallBack(this, "linkInterventionCallBack"));
                    }
                });
    }

    /**
     * This method is used to show the long press option for the Goal
     *
     * @param subItem its refer to {@link CCMGoalsModel.CCMGoal}
     */
    private void showLongClickMenu(final CCMGoalsModel.CCMGoal subItem) {
        // The menu is built to fit the goal and the user's permissions, and the chosen entry is
        // matched by its text, not its index. For example, with completed "100" and no edit or
        // delete rights, the menu is Link Intervention then Progress History.
        final ArrayList<String> menu = new ArrayList<>();
        // Mark Completed is offered only while the progress string is not exactly "100".
        if(!subItem.completed.equalsIgnoreCase("100"))
        {
            menu.add(CCMUtils.MARK_COMPLETED);
        }
        if (GlobalACLModel.getInstance().isGoalEdit()) {
            menu.add(CCMUtils.ATTACH_HEALTH_CONDITION);
            menu.add(MODIFY_GOAL);
        }

        // These two entries are added without any permission check.
        menu.add(CCMUtils.LINK_INTERVENTION);
        menu.add(PROGRESS_HISTORY);


        if (GlobalACLModel.getInstance().isGoalDelete()) {
            menu.add(DELETE_GOAL);
        }

        if (!menu.isEmpty()) {
            DialogUtil.showOptionDialog(getAct(), NONE, ListUtil.getArrayFromList(menu), which -> {
                if (menu.get(which).equalsIgnoreCase(CCMUtils.ATTACH_HEALTH_CONDITION)) {

                    // Attaching conditions needs problem data; without it an alert from DialogUtil
                    // is shown instead.
                    if (ProblemDataModel.getInstance().isValidData())
                        AssociateProblemsUtil.attachProblems(getAct(), subItem.id, typeGoal, subItem.associatedConditionsList,new CallBack(this,"addHealthConditionCallback"));
                    else
                        DialogUtil.showAddHealthConditionAlert(getAct(),mNavigationDirection);

                } else if (menu.get(which).equalsIgnoreCase(MODIFY_GOAL)) {
                    GoalUtil.invokeAddGoal(getAct(),subItem,null,mNavigationDirection);
                } else if (menu.get(which).equalsIgnoreCase(DELETE_GOAL)) {
                    DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DELETE_GOAL_CONFIRMATION_ERROR, confirmWhich -> {
                        // Only confirmation choice 0 deletes; deleteItemCallback then reloads the
                        // goals with a progress indicator.
                        if (confirmWhich == 0)
                            ccmService.deleteCCMItem("goal", subItem.id, mSelectedPatient.pid, new CallBack(this, "deleteItemCallback"), true);
                    });
                }
                else if (menu.get(which).equalsIgnoreCase(CCMUtils.LINK_INTERVENTION)) {
                    // Sets the static GoalUtil.isLinkingOnly flag before the intervention options
                    // are shown.
                    GoalUtil.isLinkingOnly = true;
                    GoalUtil.showInterventionOptionMenu(getAct(),subItem,mNavigationDirection);
                }
                else if (menu.get(which).equalsIgnoreCase(PROGRESS_HISTORY)) {
                    // Clears the shared history model so the history screen does not show data
                    // from a previously viewed goal.
                    GoalProgressHistoryModel.getInstance().onClearData();
                    BaseActivity.replaceFragmentByTag(getAct(),GoalsProgressHistoryFragment.newInstance(subItem));

                }
                else if (menu.get(which).equalsIgnoreCase(CCMUtils.MARK_COMPLETED)) {
                    // refreshList is passed as the completion action, so both goals and
                    // suggestions reload after the update.
                    CCMUtil.getInstance().updateGoalProgress(getAct(),subItem.id,this::refreshList);
                }
            });
        }
    }

    /**
     * This method is used as the callback of deleteCCMItem service call to catch the response data and status of the service
     *
     * @param caller used for completing {@link CallBack} part.
     * @param model  is reference of Object model.
     */
    @SuppressWarnings("unused")
    public void deleteItemCallback(Object caller, Object model) {
        // The toast shows the general message from the response on success and on failure; goals
        // reload only on a valid code.
        GeneralModel.getInstance().setList((GeneralModel) model);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isGeneralCodeValid()) {
            loadCCMGoals(true);
        }
    }

    /**
     * Reloads goals and suggestions without a progress indicator; swipe-to-refresh and Mark
     * Completed use it.
     */
    private void refreshList(){
        loadCCMGoals(false);
        loadSystemSuggestedGoals();
    }

    public void addHealthConditionCallback(@SuppressWarnings("unused") Object caller, Object model) {
        // Same pattern as deleteItemCallback: store, toast, then reload goals only when the
        // general code is valid.
        GeneralModel.getInstance().setList((GeneralModel) model);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isGeneralCodeValid()) {
            loadCCMGoals(true);
        }
    }

    @SuppressWarnings("unused")
    public void linkInterventionCallBack(Object caller, Object model) {
        // On success the screen is popped so the user returns to the place the link was started
        // from.
        GeneralModel.getInstance().setList((GeneralModel) model);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isGeneralCodeValid()) {
            popupBack();
        }
    }

    @SuppressWarnings("unused")
    public void unlinkInterventionCallBack(Object caller, Object model) {
        // Starts a goal reload and then pops the screen, but only when the general code is valid.
        GeneralModel.getInstance().setList((GeneralModel) model);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isGeneralCodeValid()) {
            loadCCMGoals(false);
            popupBack();
        }
    }


    @Override
    public void onDestroyView() {
        // View references are released before the base class tears down the view.
        resetVariables();
        super.onDestroyView();
    }


    private void resetVariables() {

        try {
            // The group click listener is detached before the list reference is dropped, and the
            // swipe layout is handed to RefreshLayoutUtil.clearSwipe.
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mGoalsListView.setOnGroupClickListener(null);
            mGoalsListView = null;
            mGoalsAdapter = null;
            listEmptyText = null;
            mAQuery = null;
        } catch (Exception e) {
        }
    }

    /**
     * Adapts the goal data to the list: each GoalData is a group titled by its type, and its goals
     * list supplies the children.
     */
    private class GoalsListAdapter extends BaseExpandableListAdapter {

        private final Context mContext;
        private final LayoutInflater mLayoutInflater;
        private final ArrayList<CCMGoalsModel.GoalData> dataList;

        GoalsListAdapter(Context context, ArrayList<CCMGoalsModel.GoalData> goalData) {
            mContext = context;
            mLayoutInflater = LayoutUtil.getLayoutInflater(mContext);
            // Holds the same list object as CCMGoalsModel, so changes to that list show up here.
            dataList = goalData;
        }

        @Override
        public int getGroupCount() {
            return dataList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return dataList.get(groupPosition).goals.size();
        }

        @Override
        public CCMGoalsModel.GoalData getGroup(int groupPosition) {
            return dataList.get(groupPosition);
        }

        @Override
        public CCMGoalsModel.CCMGoal getChild(int groupPosition, int childPosition) {
            return dataList.get(groupPosition).goals.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions; hasStableIds reports true.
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;

            // View-holder pattern: views are looked up once at inflation and reused from the tag
            // on recycled rows.
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.ccm_group_item, parent, false);
                holder.tvTitle = ListItemUtil.getTV(convertView, R.id.tvTitle);
                // Header padding is applied once at inflation, since a recycled view keeps it.
                HeaderInfoUtil.setHeaderPadding(holder.tvTitle);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            holder.tvTitle.setText(getGroup(groupPosition).type);

            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Rows are recycled, so each optional field is hidden first and shown again only when
            // this goal has data for it; otherwise values from another goal would remain.
            final CCMGoalsModel.CCMGoal subItem = getChild(groupPosition, childPosition);
            GoalHolder holder;

            if ((convertView == null)) {
                holder = new GoalHolder();
                convertView = mLayoutInflater.inflate(R.layout.ccm_goal_item, parent, false);
                holder.tvTitle = ListItemUtil.getTV(convertView, R.id.tvTitle);
                holder.tvVitalName = ListItemUtil.getTV(convertView, R.id.tvVitalName);
                holder.tvCurrentVal = ListItemUtil.getTV(convertView, R.id.tvCurrentVal);
                holder.tvTargetVal = ListItemUtil.getTV(convertView, R.id.tvTargetVal);
                holder.tvUpdatedName = ListItemUtil.getTV(convertView, R.id.tvUpdatedName);
                holder.tvPotentialBarrier = ListItemUtil.getTV(convertView, R.id.potentialBarrierText);
                holder.llPotentialBarrier = ListItemUtil.getLinearLayout(convertView, R.id.potentialBarrierLL);
                holder.tvLabCode = ListItemUtil.getTV(convertView, R.id.labCodesText);
                holder.tvProgressPercentage = ListItemUtil.getTV(convertView, R.id.tvProgressPercentage);
                holder.llLabCode = ListItemUtil.getLinearLayout(convertView, R.id.labCodesLL);
                holder.goalDateTv = ListItemUtil.getTV(convertView, R.id.goalDate);
                holder.llProgressPercentage = ListItemUtil.getLinearLayout(convertView, R.id.llProgressPercentage);
                holder.flowLayout = FlowLayoutUtil.getFlowLayoutView(convertView);
                holder.imgInterventions = ListItemUtil.getImgV(convertView, R.id.btnIntervention);
                holder.commentsImgView = ListItemUtil.getImgV(convertView, R.id.commentsImgView);
                holder.linkedImgView = ListItemUtil.getImgV(convertView, R.id.linkedImgView);

                convertView.setTag(holder);
            } else {
                holder = (GoalHolder) convertView.getTag();
            }

            FlowLayoutUtil.setHealthConditions(getActivity(), holder.flowLayout, subItem.associatedConditionsList);

            holder.tvVitalName.setVisibility(GONE);

            // The vital name is shown only for goals whose type is "Vitals" and whose vital name
            // is valid.
            if (TextUtils.isValidValues(subItem.vitalName) && subItem.goalType.equalsIgnoreCase("Vitals")) {
                holder.tvVitalName.setVisibility(VISIBLE);
                holder.tvVitalName.setText(TextUtils.getDifferentFontText("Vital Name: ", subItem.vitalName));
            }

            holder.tvCurrentVal.setVisibility(GONE);
            // The current value is shown only when TextUtils.isNotPositiveDouble is false for it,
            // followed by the unit.
            if (!TextUtils.isNotPositiveDouble(subItem.currentValue)) {
                String cValue = "" + subItem.valueUnit;
                holder.tvCurrentVal.setVisibility(VISIBLE);
                //removeDecimalExtra added to format values without zero decimal values
                holder.tvCurrentVal.setText(TextUtils.getDifferentFontText("Current Value: ", TextUtils.removeDecimalExtra(subItem.currentValue) + " " + cValue));
            }

            holder.tvTargetVal.setVisibility(GONE);
            // The target needs a condition and a positive value. A positive second value is added
            // after "&", then the unit. For example, condition ">", 120.0, 140.0 and mmHg give ">
            // 120 & 140 mmHg" when removeDecimalExtra drops the zero decimals.
            if (TextUtils.isValidValues(subItem.targetValueCondition) && !TextUtils.isNotPositiveDouble(subItem.targetValue)) {
                String tValue = subItem.targetValueCondition + " " + TextUtils.removeDecimalExtra(subItem.targetValue);
                if(!TextUtils.isNotPositiveDouble(subItem.targetValue1))
                    tValue += " & " + TextUtils.removeDecimalExtra(subItem.targetValue1);
                tValue += " " + subItem.valueUnit;
                holder.tvTargetVal.setVisibility(VISIBLE);
                //removeDecimalExtra added to format values without zero decimal values
                holder.tvTargetVal.setText(TextUtils.getDifferentFontText("Target Value: ", tValue));
            } else {
                holder.tvTargetVal.setVisibility(GONE);
            }

            holder.imgInterventions.setVisibility(GONE);
            // The interventions icon appears only for goals with valid interventions, and the
            // check below hides it again in either linking mode.
            if (CCMGoalsModel.getInstance().isValidIntervention(subItem)) {
                holder.imgInterventions.setVisibility(VISIBLE);
            }

            if (mInterventionLinked || mLinkTypeData != null) {
                holder.imgInterventions.setVisibility(GONE);
            }

            holder.imgInterventions.setOnClickListener(v -> {

                    // The click handler re-checks the interventions before opening
                    // GoalInterventionFragment with the goal's interventions and id.
                    if (CCMGoalsModel.getInstance().isValidIntervention(subItem)) {
                        BaseActivity.replaceFragmentByTag(getActivity(),
                                GoalInterventionFragment.newInstance(subItem.interventions, subItem.id));
                    }
            });

            holder.tvTitle.setVisibility(GONE);
            if (TextUtils.isValidValues(subItem.goals)) {
                holder.tvTitle.setVisibility(VISIBLE);
                holder.tvTitle.setText(TextUtils.capitalizeFirstLetterOfEachWord(subItem.goals));
            }

            holder.goalDateTv.setVisibility(GONE);

            if (TextUtils.isValidValues(subItem.due_date)) {
                // The due date is converted from yyyy-MM-dd to MM/dd/yyyy; if the formatter
                // returns an empty string the date row stays hidden.
                String formatted_date = DateTimeUtil.getFormattedDate("yyyy-MM-dd",
                        "MM/dd/yyyy", subItem.due_date);
                if (!formatted_date.isEmpty()) {
                    holder.goalDateTv.setText(TextUtils.getDifferentFontText("Goal Date: ",
                            formatted_date));
                    holder.goalDateTv.setVisibility(VISIBLE);
                }
            }

            holder.llPotentialBarrier.setVisibility(GONE);

            if (TextUtils.isValidValues(subItem.potential_barrier_name)) {
                holder.llPotentialBarrier.setVisibility(VISIBLE);
                holder.tvPotentialBarrier.setText(BarrierUtil.getBarrierText(subItem.potential_barrier_name));
            }

            holder.llLabCode.setVisibility(GONE);
            if (CCMGoalsModel.getInstance().isValidLabCodeData(subItem)) {
                holder.llLabCode.setVisibility(VISIBLE);

                // Lab codes are joined one per line, each prefixed by an em dash; for codes A and
                // B the text is "— A", a newline, then "— B".
                String strCodes = "";
                for (IcdCodeSearchModel item : subItem.goalLabCodes) {
                    if (strCodes.isEmpty()) {
                        strCodes = "\u2014" + " " + item.code;
                    } else {
                        strCodes = strCodes + "\n" + "\u2014" + " " + item.code;
                    }
                }
                holder.tvLabCode.setText(strCodes);
            }
            holder.tvProgressPercentage.setVisibility(GONE);
            if (TextUtils.isValidValues(subItem.completed)) {
                holder.tvProgressPercentage.setText(TextUtils.getDifferentFontText("Progress: ", subItem.completed+"%"));  //set percentage of reached goal with percentage symbol %
                // A fully completed goal gets the approved drawable at the right of the progress
                // text.
                if(subItem.completed.equalsIgnoreCase("100"))
                {
                    holder.tvProgressPercentage.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.approved, 0);
                }
                holder.tvProgressPercentage.setVisibility(VISIBLE);
            }
            holder.commentsImgView.setVisibility(GONE);

            // The comments icon shows only when the formatted comments are non-empty; the old
            // listener is cleared before the new one is set on the reused view.
            if(!TextUtils.getFormatText(subItem.progressComments).isEmpty())
            {
                holder.commentsImgView.setVisibility(VISIBLE);
                holder.commentsImgView.setOnClickListener(null);
                holder.commentsImgView.setOnClickListener(v -> {
                    if(!TextUtils.getFormatText(subItem.progressComments).isEmpty())
                    {
                        DialogUtil.showInformationDialog(getActivity(),"Comments",subItem.progressComments,null);
                    }
                });
            }



            holder.tvUpdatedName.setVisibility(GONE);

            // The last-updated line shows who updated the goal and the update date in MM/dd/yyyy.
            if (subItem.updated != null && !subItem.updated.isEmpty()) {
                holder.tvUpdatedName.setVisibility(VISIBLE);
                String update = DateTimeUtil.getFormattedDate
                        ("yyyy-MM-dd", "MM/dd/yyyy", subItem.updated);
                holder.tvUpdatedName.setText(subItem.updated_by_name + " - " + update);
            }

            // Both listeners are cleared so a recycled row cannot keep the handler of its previous
            // mode; exactly one of the three branches below then sets a new one.
            convertView.setOnLongClickListener(null);
            convertView.setOnClickListener(null);

            if (mInterventionLinked) {
                holder.imgInterventions.setVisibility(GONE);
                convertView.setOnClickListener(v -> {
                    GoalUtil.setInterventionGoal(subItem);
                    popupBack();
                });
            } else if (mLinkTypeData != null) {
                convertView.setOnClickListener(view -> {

                     // In the AWV wizard and AWV intervention directions, the goal is linked to
                     // the AWV care plan for the patient's AWV encounter, and its linkedWithAwv
                     // state is passed along. In other directions the generic link confirmation is
                     // shown.
                     if(mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD)||mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_INTERVENTION))
                     {
                         ArrayList<LinkInterventionModel> modelList = new ArrayList<>();
                         LinkInterventionModel model = new LinkInterventionModel();
                         model.entityId = subItem.id;
                         model.entityType = CCMUtils.TYPE_GOAL;
                         modelList.add(model);
                         AWVUtil.linkAWVCarePlan(getActivity(),subItem.linkedWithAwv,CCMUtils.TYPE_GOAL,mSelectedPatient.pid,mSelectedPatient.awvEncounterId,modelList,new CallBack(CCMGoalsFragment.this,"linkInterventionCallBack"));
                     }                     else
                     {
                         showInterventionLinkToGoalConfirmation(subItem);
                     }
                });
            } else {
                // The long-press menu opens only for an active patient, and the press is consumed
                // in every case.
                convertView.setOnLongClickListener(view -> {
                    if (isPatActive()) {
                        showLongClickMenu(subItem);
                    }
                    return true;
                });
            }

            holder.linkedImgView.setVisibility(GONE);
            holder.linkedImgView.setOnClickListener(null);
            // In a non-AWV linking flow, a goal already linked to the intervention shows the
            // linked icon and loses its tap handlers, so it cannot be linked twice. Tapping the
            // icon then offers to unlink it. In the AWV directions the icon only reflects
            // linkedWithAwv.
            if (mLinkTypeData != null) {
                if(!mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD)&&!mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_INTERVENTION))
                {
                    if (handleAlreadyLinkedGoal(subItem)) {
                        holder.linkedImgView.setVisibility(VISIBLE);
                        convertView.setOnLongClickListener(null);
                        convertView.setOnClickListener(null);
                        holder.linkedImgView.setOnClickListener(v -> {
                            DialogUtil.showConformationDialog(getAct(), LabsUtil.CONFIRMATION_MESSAGE, getString(R.string.lab_unlink_confirm_msg), which -> {
                                // Only a LabOrder or CCMRadiology item builds an unlink request;
                                // for other intervention types the confirmation sends nothing.
                                if (which == DialogUtil.CONFIRM_YES) {

                                    ArrayList<LinkInterventionModel> modelList = new ArrayList<>();
                                    LinkInterventionModel model = new LinkInterventionModel();
                                    if (mLinkTypeData.dataItem instanceof LabOrder) {
                                        model.entityId = ((LabOrder) mLinkTypeData.dataItem).id;
                                        model.entityType = LabsUtil.KEY_TYPE;
                                        modelList.add(model);
                                        ccmService.unLinkIntervention(subItem.id, modelList, new CallBack(CCMGoalsFragment.this, "unlinkInterventionCallBack"), true);
                                    }

                                    if (mLinkTypeData.dataItem instanceof CCMRadiology) {
                                        model.entityId = ((CCMRadiology) mLinkTypeData.dataItem).id;
                                        model.entityType = "Radiology".toLowerCase();
                                        modelList.add(model);
                                        ccmService.unLinkIntervention(subItem.id, modelList, new CallBack(CCMGoalsFragment.this, "unlinkInterventionCallBack"), true);
                                    }


                                }
                            });
                        });
                    }
                }
                else if(AWVUtil.isValueTrue(subItem.linkedWithAwv))
                {
                    holder.linkedImgView.setVisibility(VISIBLE);
                }
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Caches the title view of a group header row.
     */
    private class GroupViewHolder {
        TextView tvTitle;
    }

    private class ListRowHolder {
        TextView tvTitle;
    }

    /**
     * Caches every view of a goal row so getChildView can refill a recycled row without searching
     * by id again.
     */
    private class GoalHolder {
        TextView tvTitle, tvVitalName, tvCurrentVal, tvTargetVal, tvUpdatedName,
                tvPotentialBarrier, tvLabCode,tvProgressPercentage,goalDateTv;
        LinearLayout llPotentialBarrier, llLabCode, llProgressPercentage;
        FlowLayout flowLayout;
        ImageView imgInterventions,commentsImgView,linkedImgView;
    }
}
