/*
 * Loads the care plan linked to the selected patient's AWV encounter and shows it as a list of
 * sticky section headers, with goal, barrier, lab, radiology, education and other-intervention
 * rows under them. onViewCreated sends the care plan request. It also sends three background
 * requests whose results are stored in shared singleton models for system-suggested goals,
 * barriers and guidelines. Each successful care plan response rebuilds the whole adapter from
 * AWVCarePlanDataUtil.prepareAWVCarePlanData. A long click on a row opens a menu to mark a goal
 * completed, unlink, modify or delete, and the add button leads through showAddOrImportMenu to
 * add, suggestion or import screens. Successful delete, unlink and progress updates reload the
 * plan without a progress dialog.
 */
package fragments.AWV.careplan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.AWV.models.AWVCarePlanModel;
import fragments.AWV.services.AWVCarePlanService;
import fragments.CCM.CCMUtil;
import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.Interventions.fragments.AddEducationFragment;
import fragments.CCM.Interventions.fragments.CCMEducationListFragment;
import fragments.CCM.Interventions.fragments.RadiologyPagerFragment;
import fragments.CCM.Interventions.models.AddEducationDataModel;
import fragments.CCM.Interventions.models.CCMEducation;
import fragments.CCM.Interventions.models.CCMOtherIntervention;
import fragments.CCM.Interventions.models.CCMRadiology;
import fragments.CCM.Interventions.models.EducationSection;
import fragments.CCM.Interventions.otherInterventions.AddOtherInterventionDataModel;
import fragments.CCM.Interventions.otherInterventions.AddOtherInterventionFragment;
import fragments.CCM.Interventions.otherInterventions.CCMInterventionsSystemSuggestedFragment;
import fragments.CCM.Interventions.otherInterventions.CCMOtherInterventionsFragment;
import fragments.CCM.Interventions.otherInterventions.SystemSuggestedGuidelineModel;
import fragments.CCM.Interventions.radiology.AddRadiologyDataModel;
import fragments.CCM.Interventions.radiology.AddRadiologyFragment;
import fragments.CCM.PlanWizard.models.LinkInterventionModel;
import fragments.CCM.PlanWizard.services.WizardService;
import fragments.CCM.barrier.AddCCMBarriersFragment;
import fragments.CCM.barrier.CCMBarriersFragment;
import fragments.CCM.barrier.CCMBarriersSystemSuggestedFragment;
import fragments.CCM.goal.CCMGoalsSystemSuggestedFragment;
import fragments.CCM.goal.GoalUtil;
import fragments.CCM.goal.models.GoalInterventionSection;
import fragments.CCM.goal.models.InterventionChildItem;
import fragments.CCM.goal.models.SuggestedFilterTempDataModel;
import fragments.CCM.goal.models.SuggestedGoalTempDataModel;
import fragments.CCM.goal.models.SystemSuggestedGoalsModel;
import fragments.CCM.models.LinkTypeModel;
import fragments.Labs.AddLabPagerFragment;
import fragments.Labs.LabFilterOptions;
import fragments.Labs.LabsListNewFragment;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.CCMGoalsModel;
import models.CarePlanModel;
import models.GeneralModel;
import models.Labs.LabDataModel;
import models.Labs.LabOrder;
import models.SystemSuggestedBarriersModel;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.SuggestedCheckBoxUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.stickeyHeader.StickyHeaderGridAdapter;

/*-----------------------------------------------------------------------------------------------------------------
 @Purpose                   :  Used to handle all the functionalities related to the AWV Care Plan.
 @Responsibilities          :  Fetching all the AWV Care Plan and linked items from the server and display it on
                               the screen where doctor can do modification in care plan (like add,delete,modified,
                               unlink etc)
 @Structure of handling     :  It contains multiple list items view which has one or multiple view inside i.e
                               education, radiology, goals, barriers etc. These data items can be handled individually.
 -----------------------------------------------------------------------------------------------------------------*/

public class AWVCarePlanFragment extends CCMWizardBaseFragment {
    /**
     * The bundle key under which newInstance stores the selected fragment name; onCreate reads the
     * value back with the same key.
     */
    private static final String KEY_FRAGMENT_NAME = "keyFragmentName";
    private AWVCarePlanService mAWCarePlanService;
    private CCMService ccmService;
    private RecyclerView mCarePlanListView;
    private WizardService mWizardService;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Holds the name passed to newInstance. "Title" stays only when the fragment has no arguments,
     * and it becomes null if arguments exist without this key, since Bundle.getString returns null
     * for a missing key.
     */
    private String mSelectedFragment = "Title";
    /**
     * Both titles are reset at the start of every showAddOrImportMenu call and may get a count
     * suffix. The click handler matches the chosen option by comparing it with the exact text
     * shown in the dialog.
     */
    private String suggestedGoalsTitle,suggestedBarrierTitle;
    /**
     * Starts at 0 and is set only by getSystemSuggestedGoalsCallback, when the response code is
     * "0" and the suggestions data is valid.
     */
    private int systemGoalsCount = 0;

    /**
     * The name travels in the arguments bundle, which Android restores when it recreates the
     * fragment, so it survives a configuration change.
     */
    public static AWVCarePlanFragment newInstance(String selectedFragment) {
        AWVCarePlanFragment mAWVCarePlanFragment = new AWVCarePlanFragment();

        Bundle mBundle = new Bundle();
        mBundle.putString(KEY_FRAGMENT_NAME, selectedFragment);
        mAWVCarePlanFragment.setArguments(mBundle);

        return mAWVCarePlanFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caches the patient from the app-wide singleton. Its pid and awvEncounterId are used by
        // every request and by the long-click check of whether an item belongs to this AWV
        // encounter.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mAWCarePlanService = new AWVCarePlanService(getActivity());
        ccmService = new CCMService(getActivity());
        mWizardService = new WizardService(getActivity());
        if (getArguments() != null) {
            mSelectedFragment = getArguments().getString(KEY_FRAGMENT_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates a layout holding the RecyclerView, swipe refresh layout and add button, which
        // onViewCreated then finds through AQuery.
        return inflater.inflate(R.layout.recycler_swipe_default, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The AQuery must be bound to this view first, because the RecyclerView, the refresh
        // layout and the add button below are all looked up through it.
        mAQuery = new AQuery(getAct(), view);
        mCarePlanListView = RecyclerViewUtil.getRVHeightMatchFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        updateAddForPat(mAQuery);
        ((AQuery) mAQuery.id(R.id.addFloatingBtn)).clicked(view1 -> showCarePlanMenuDialog());
        // The first load passes true so a progress dialog is shown. The refresh listener passes
        // false because the swipe spinner already shows progress.
        getAWVCarePlan(true);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout,
                new OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getAWVCarePlan(false);
                    }
                });
        RefreshLayoutUtil.setRefreshScrollListener(mCarePlanListView, mSwipeRefreshLayout);
        // These three requests run without progress dialogs and only fill shared singleton models.
        // The add menu reads those models later, so suggestion counts appear only if a response
        // has arrived before the menu is opened.
        loadSystemSuggestedGoals();
        loadSystemSuggestedBarriers();
        loadSystemSuggestedGuideline();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideTitleBarBelowTv();
    }

    /**
     * This method is used to get the care plan of AWV.
     *
     * @param showProgress If showProgress is true then it displays a progress dialog while fetching new data.
     */
    private void getAWVCarePlan(final boolean showProgress) {
        // The response is delivered to getAWCarePlanCallBack, the public method whose name matches
        // the string given to CallBack.
        mAWCarePlanService.getAWCarePlan(mSelectedPatient.pid, mSelectedPatient.awvEncounterId, new CallBack(this, "getAWCarePlanCallBack"), showProgress);
    }

    public void getAWCarePlanCallBack(Object caller, Object obj) {
        // Copies the response into the shared AWVCarePlanModel singleton; the checks below read
        // that singleton, not obj directly.
        AWVCarePlanModel.getInstance().setList((AWVCarePlanModel) obj);
        // Concatenating with "" turns a null code into the text "null", so the comparison below
        // becomes false instead of throwing.
        String code = "" + AWVCarePlanModel.getInstance().response.code;
        String msg = "" + AWVCarePlanModel.getInstance().response.msg;
        // The adapter is rebuilt only when the code is "0" and the plan is valid; otherwise only
        // the empty-view text is set.
        if (code.equalsIgnoreCase("0") && AWVCarePlanModel.getInstance().isValidAWVCarePlan()) {
            setInterventionsAdapter();
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No data found.");
        }
        // Runs in both branches, so the pull-to-refresh spinner stops whether or not data was
        // found.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * This method creates and loads the adapter with the care plan of encounter.
     */
    private void setInterventionsAdapter() {
        // A new adapter is built on every successful load. Each reload after a refresh, delete,
        // unlink or mark-completed therefore replaces the whole list.
        CarePlanExpandableAdapter mCarePlanExpandableAdapter = new CarePlanExpandableAdapter(getAct(), AWVCarePlanDataUtil.prepareAWVCarePlanData());
        RecyclerViewUtil.setStickySetting(mCarePlanListView,true);
        mCarePlanListView.setAdapter(mCarePlanExpandableAdapter);
    }


    /**
     * Handles the long click on the INTERVENTIONS item. It doesn't work on the SECTIONS.
     */
    private void showLongClickMenu(final String id, final String module, boolean isAWVItem, final Object item) {
        // Options are added in display order, and the click handler looks up the chosen text in
        // this same list. The labels are CCMUtils constants compared case-insensitively.
        final ArrayList<String> menuData = new ArrayList<>();
        // A one-element array lets the anonymous click handler assign the delete label, since a
        // captured local variable must be effectively final.
        final String[] moduleName = {""};
        // Only goal items can be marked completed; other item types are not goals
        final CCMGoalsModel.CCMGoal goal = item instanceof CCMGoalsModel.CCMGoal ? (CCMGoalsModel.CCMGoal) item : null;

        // Only goals whose completed value is not "100" get the mark-completed option. A goal at
        // "40" gets it; one at "100" does not.
        if (goal != null && !goal.completed.equalsIgnoreCase("100")) {
            menuData.add(CCMUtils.MARK_COMPLETED);
        }

        // Unlink is added for every item, so the menu always has at least one option.
        menuData.add(CCMUtils.UNLINK_AWV_ITEM);

        // Modify and delete are offered only when the row's encounter equals the patient's AWV
        // encounter. Items linked in from other encounters can only be unlinked, or marked
        // completed if they are goals.
        if (isAWVItem) {
            menuData.add(CCMUtils.MODIFY_AWV_ITEM);
            menuData.add(CCMUtils.DELETE);
        }

        if (!menuData.isEmpty()) {
            DialogUtil.showOptionDialog(getActivity(), "", menuData.toArray(new String[menuData.size()]),
                    new DialogOptionCallBack() {
                        @Override
                        public void passClickedPosition(int optionPosition) {
                            // Each branch compares the clicked label with a CCMUtils constant
                            // rather than relying on the option's position.
                            if (menuData.get(optionPosition).equalsIgnoreCase(CCMUtils.UNLINK_AWV_ITEM)) {
                                // Sends a one-item list built by getRespectiveItem from the module
                                // type and id; the result arrives in
                                // unlinkAWVCarePlanItemCallBack.
                                AWVUtil.unLinkAWVCarePlan(getActivity(), module, mSelectedPatient.pid, mSelectedPatient.awvEncounterId,
                                        getRespectiveItem(id, module), new CallBack(AWVCarePlanFragment.this, "unlinkAWVCarePlanItemCallBack"));
                            } else if (menuData.get(optionPosition).equalsIgnoreCase(CCMUtils.DELETE)) {
                                // Other interventions use a different label in the confirmation
                                // text; every other module shows its type string as it is.
                                if (module.equalsIgnoreCase(CCMUtils.TYPE_OTHER_INTERVENTION)) {
                                    moduleName[0] = CCMUtils.LINK_GOALS_OTHER_INTERVENTION;
                                } else {
                                    moduleName[0] = module;
                                }
                                // Nothing is deleted until the user confirms. Each module type has
                                // its own service call, and all of them report to
                                // deleteCarePlanItemCallBack.
                                DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, String.format("Do you want to delete selected %s ?", moduleName[0]), new DialogOptionCallBack() {
                                    @Override
                                    public void passClickedPosition(int optionPosition) {
                                        // Goals and other interventions go through
                                        // ccmService.deleteCCMItem with the patient id, barriers
                                        // through deletePatientBarrier, and radiology and
                                        // education through the wizard service with NONE.
                                        if (optionPosition == DialogUtil.CONFIRM_YES) {
                                            if (module.equalsIgnoreCase(CCMUtils.TYPE_GOAL))
                                                ccmService.deleteCCMItem(CCMUtils.TYPE_GOAL, id, mSelectedPatient.pid, new CallBack(AWVCarePlanFragment.this, "deleteCarePlanItemCallBack"), true);
                                            else if (module.equalsIgnoreCase(CCMUtils.TYPE_BARRIER))
                                                ccmService.deletePatientBarrier(id, new CallBack(AWVCarePlanFragment.this, "deleteCarePlanItemCallBack"), true);
                                            else if (module.equalsIgnoreCase(CCMUtils.TYPE_RADIOLOGY))
                                                mWizardService.deleteRadiology(id, NONE, new CallBack(AWVCarePlanFragment.this, "deleteCarePlanItemCallBack"), true);
                                            else if (module.equalsIgnoreCase(CCMUtils.TYPE_EDUCATION))
                                                mWizardService.deleteEducation(id, NONE, new CallBack(AWVCarePlanFragment.this, "deleteCarePlanItemCallBack"), true);
                                            else if (module.equalsIgnoreCase(CCMUtils.TYPE_OTHER_INTERVENTION))
                                                ccmService.deleteCCMItem(CCMUtils.KEY_OTHER_INTERVENTION, id, mSelectedPatient.pid, new CallBack(AWVCarePlanFragment.this, "deleteCarePlanItemCallBack"), true);
                                        }
                                    }
                                });
                            } else if (menuData.get(optionPosition).equalsIgnoreCase(CCMUtils.MODIFY_AWV_ITEM)) {
                                // Opens the edit screen that matches the module and passes the
                                // item itself. The item is cast to the type bound for that row's
                                // module.
                                if (module.equalsIgnoreCase(CCMUtils.TYPE_GOAL))
                                    GoalUtil.invokeAddGoal(getAct(), goal, null, CCMUtils.DIRECTION_AWV_WIZARD);
                                else if (module.equalsIgnoreCase(CCMUtils.TYPE_BARRIER))
                                    pushScreen(AddCCMBarriersFragment.newInstance((CarePlanModel.CCMBarriers) item, true, true, CCMUtils.DIRECTION_AWV_WIZARD));
                                else if (module.equalsIgnoreCase(CCMUtils.TYPE_RADIOLOGY)) {
                                    // Resets the shared add-radiology model and the intervention
                                    // goal selection before pushing the edit screen, so it starts
                                    // from the passed item rather than from leftover state.
                                    AddRadiologyDataModel.getInstance().onClear();
                                    GoalUtil.clearInterventionGoals();
                                    pushScreen(AddRadiologyFragment.newInstance((CCMRadiology) item, null, CCMUtils.DIRECTION_AWV_WIZARD));
                                } else if (module.equalsIgnoreCase(CCMUtils.TYPE_EDUCATION)) {
                                    // Education is converted to an EducationSection, the form the
                                    // add-education screen takes. Signed education is not opened
                                    // and shows a toast instead.
                                    CCMEducation ccmEducation = (CCMEducation) item;
                                    if (!AWVUtil.isValueTrue(ccmEducation.signed))
                                        pushScreen(AddEducationFragment.newInstance(null, convertEducationToSection((CCMEducation) item), null, CCMUtils.DIRECTION_AWV_WIZARD));
                                    else
                                        ToastUtil.getInstance().showToastMsg(getActivity(), "Signed education can't be modified.");
                                } else if (module.equalsIgnoreCase(CCMUtils.KEY_OTHER_INTERVENTION)) {
                                    // Applies the same reset as for radiology, this time to the
                                    // shared other-intervention model.
                                    AddOtherInterventionDataModel.getInstance().onClear();
                                    GoalUtil.clearInterventionGoals();
                                    pushScreen(AddOtherInterventionFragment.newInstance((CCMOtherIntervention) item, null, true, true, CCMUtils.DIRECTION_AWV_WIZARD));
                                }
                            } else if (menuData.get(optionPosition).equalsIgnoreCase(CCMUtils.MARK_COMPLETED)) {
                                // goal is non-null here because this option is added only for
                                // goals. After the progress update completes, the plan is reloaded
                                // without a progress dialog.
                                CCMUtil.getInstance().updateGoalProgress(getAct(), goal.id, () -> {
                                    getAWVCarePlan(false);
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Copies the fields the education edit screen uses: the ordering provider name becomes
     * providerName, and the goal links carry over through goalData.
     */
    private EducationSection convertEducationToSection(CCMEducation item) {
        EducationSection educationSection = new EducationSection();
        educationSection.id = item.id;
        educationSection.providerName = item.orderingProviderName;
        educationSection.childItemData = item.educationData;
        educationSection.dateTime = item.dateTime;
        educationSection.signed = item.signed;
        educationSection.goalData = item.goalData;
        return educationSection;
    }

    /**
     * This is a callBack method that is called on the completion of the "delete care plan item" request from the server.
     * This is used to display the reply messages from the server.
     */
    public void deleteCarePlanItemCallBack(Object caller, Object obj) {
        // Code "0" means success and triggers a silent reload. The server message is shown in both
        // cases, so failures are reported too.
        GeneralModel.getInstance().setList((GeneralModel) obj);
        String code = "" + GeneralModel.getInstance().response.code;
        String msg = "" + GeneralModel.getInstance().response.message;
        if (code.equalsIgnoreCase("0")) {
            getAWVCarePlan(false);
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), msg);
    }

    /**
     * Handles the unlink reply the same way as a delete: reload on code "0", then show the server
     * message.
     */
    public void unlinkAWVCarePlanItemCallBack(Object caller, Object obj) {
        GeneralModel.getInstance().setList((GeneralModel) obj);
        String code = "" + GeneralModel.getInstance().response.code;
        String msg = "" + GeneralModel.getInstance().response.message;
        if (code.equalsIgnoreCase("0")) {
            getAWVCarePlan(false);
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), msg);
    }

    /**
     * This method returns the int value type for the respective string value.
     * The value is used as the item view type of the care plan list.
     */
    private int getCarePlanModuleType(String module) {
        // Maps each module label to a view type: education 0, radiology 1, lab 2, other
        // intervention 3, goals 4, barriers 5, and any other slug -1. For example, a slug equal to
        // CCMUtils.BARRIERS gives 5 and the barriers layout. A -1 gets the empty layout and no
        // data is bound.
        int value = -1;
        if (module.equalsIgnoreCase(CCMUtils.RADIOLOGY)) {
            value = 1;
        } else if (module.equalsIgnoreCase(CCMUtils.EDUCATION)) {
            value = 0;
        } else if (module.equalsIgnoreCase(CCMUtils.BARRIERS)) {
            value = 5;
        } else if (module.equalsIgnoreCase(CCMUtils.GOALS)) {
            value = 4;
        } else if (module.equalsIgnoreCase(CCMUtils.LAB)) {
            value = 2;
        } else if (module.equalsIgnoreCase(CCMUtils.LINK_GOALS_OTHER_INTERVENTION)) {
            value = 3;
        }
        return value;
    }

    /**
     * This method is used to make an menu dialog and assign different options in it. The selected option determine further action.
     */
    private void showCarePlanMenuDialog() {
        // The top menu offers goals and barriers. The chosen label goes to showAddOrImportMenu,
        // which uses it both as the module type and inside its "Add %s" text.
        final ArrayList<String> menuData = new ArrayList<>();
        menuData.add(CCMUtils.GOALS);
        menuData.add(CCMUtils.BARRIERS);

        if (!menuData.isEmpty()) {
            DialogUtil.showOptionDialog(getActivity(), "", menuData.toArray(new String[menuData.size()]),
                    new DialogOptionCallBack() {
                        @Override
                        public void passClickedPosition(int optionPosition) {
                            if (menuData.get(optionPosition).equalsIgnoreCase(CCMUtils.GOALS))
                                showAddOrImportMenu(CCMUtils.GOALS);
                            else if (menuData.get(optionPosition).equalsIgnoreCase(CCMUtils.BARRIERS))
                                showAddOrImportMenu(CCMUtils.BARRIERS);
                            else if (menuData.get(optionPosition).equalsIgnoreCase(CCMUtils.RADIOLOGY))
                                showAddOrImportMenu(CCMUtils.RADIOLOGY);
                            else if (menuData.get(optionPosition).equalsIgnoreCase(CCMUtils.EDUCATION))
                                showAddOrImportMenu(CCMUtils.EDUCATION);
                            else if (menuData.get(optionPosition).equalsIgnoreCase(CCMUtils.LINK_GOALS_OTHER_INTERVENTION))
                                showAddOrImportMenu(CCMUtils.LINK_GOALS_OTHER_INTERVENTION);
                        }
                    });
        }
    }

    private void showAddOrImportMenu(final String moduleType) {
        final ArrayList<String> menuData = new ArrayList<>();
        // Labs get no "Add" entry; every other module starts with "Add <module>".
        if (!moduleType.equalsIgnoreCase(CCMUtils.TYPE_LAB) && !moduleType.equalsIgnoreCase(CCMUtils.LAB))
            menuData.add(String.format("Add %s", moduleType));
        // The titles are reset to their base text on every call, so a count appended on an earlier
        // open is not repeated. With 3 suggested goals loaded, the goals menu shows "Add
        // <module>", then ADD_SUGGESTED_GOALS followed by "(3)", then the import option.
        suggestedGoalsTitle = CCMUtils.ADD_SUGGESTED_GOALS;
        suggestedBarrierTitle = CCMUtils.ADD_SYSTEM_BARRIER;
        if (moduleType.equalsIgnoreCase(CCMUtils.GOALS)){
            // The count is appended only when the shared suggestions model reports valid data. If
            // the background request has not returned yet, the plain title is shown.
            if (SystemSuggestedGoalsModel.getInstance().isDataValid())
                suggestedGoalsTitle += "(" + AdapterUtil.getItemCount(SystemSuggestedGoalsModel.getInstance().response.data)+ ")";
            menuData.add(suggestedGoalsTitle);
        }

        if (moduleType.equalsIgnoreCase(CCMUtils.BARRIERS)){
            if (SystemSuggestedBarriersModel.getInstance().isSysGeneratedBarriersDataValid())
                suggestedBarrierTitle += "("+ AdapterUtil.getItemCount(SystemSuggestedBarriersModel.getInstance().response.data.barriers)+ ")";
            menuData.add(suggestedBarrierTitle);
        }

        if (moduleType.equalsIgnoreCase(CCMUtils.LINK_GOALS_OTHER_INTERVENTION)){
            menuData.add(CCMUtils.ADD_SYSTEM_SUGGESTED_INTERVENTION);
        }

        // Import is always added last, after any suggestion option.
        menuData.add(CCMUtils.IMPORT_FROM_CARE_PLAN);
        if (!menuData.isEmpty()) {
            // The handler checks the clicked text in a fixed order: import first, then the
            // suggested goals, barriers and interventions titles. Anything else falls through to
            // the module's plain add screen, which is how the "Add <module>" entry is reached.
            DialogUtil.showOptionDialog(getActivity(), "", ListUtil.getArrayFromList(menuData), i -> {
                if (menuData.get(i).equalsIgnoreCase(CCMUtils.IMPORT_FROM_CARE_PLAN)) {
                    if (moduleType.equalsIgnoreCase(CCMUtils.GOALS))
                        GoalUtil.invokeGoal(getAct(), true, LinkTypeModel.getObj(CCMUtils.LINK_TYPE_AWV_WIZARD, null), false, CCMUtils.DIRECTION_AWV_WIZARD);
                    else if (moduleType.equalsIgnoreCase(CCMUtils.BARRIERS))
                        pushScreen(CCMBarriersFragment.newInstance(true, CCMUtils.DIRECTION_AWV_WIZARD));
                    else if (moduleType.equalsIgnoreCase(CCMUtils.LAB)) {
                        // Lab import opens the lab list with the option "all" and empty encounter
                        // and date filters.
                        LabFilterOptions mLabFilterOptions = new LabFilterOptions();
                        mLabFilterOptions.option = "all";
                        mLabFilterOptions.encounter = "";
                        mLabFilterOptions.startDate = "";
                        mLabFilterOptions.endDate = "";
                        pushScreen(LabsListNewFragment.newInstance(true, false, mLabFilterOptions, null, CCMUtils.DIRECTION_AWV_WIZARD));
                    } else if (moduleType.equalsIgnoreCase(CCMUtils.RADIOLOGY))
                        pushScreen(RadiologyPagerFragment.newInstance(true, null, CCMUtils.DIRECTION_AWV_WIZARD));
                    else if (moduleType.equalsIgnoreCase(CCMUtils.EDUCATION))
                        pushScreen(CCMEducationListFragment.newInstance(false, null, CCMUtils.DIRECTION_AWV_WIZARD));
                    else if (moduleType.equalsIgnoreCase(CCMUtils.LINK_GOALS_OTHER_INTERVENTION)) {
                        // Resets the shared suggestion filter and check-box state before the
                        // other-interventions list opens.
                        SuggestedFilterTempDataModel.getInstance().onClearData();
                        SuggestedCheckBoxUtil.clearData();
                        pushScreen(CCMOtherInterventionsFragment.newInstance(true, null, CCMUtils.DIRECTION_AWV_WIZARD));
                    }
                } else if (menuData.get(i).equalsIgnoreCase(suggestedGoalsTitle)) {
                    // Clears the suggested-goal selection state, then passes the loaded
                    // suggestions, or an empty list when the model's meta is not valid.
                    SuggestedGoalTempDataModel.getInstance().onClearData();
                    SuggestedCheckBoxUtil.clearData();
                    ArrayList dataList = new ArrayList<>();
                    if(SystemSuggestedGoalsModel.getInstance().isValidMeta()){
                        dataList = SystemSuggestedGoalsModel.getInstance().response.data;
                    }
                    pushScreen(CCMGoalsSystemSuggestedFragment.newInstance(dataList, CCMUtils.DIRECTION_AWV_WIZARD));
                } else if (menuData.get(i).equalsIgnoreCase(suggestedBarrierTitle)) {
                    // Resets the shared filter and check-box state before the suggested-barriers
                    // screen opens.
                    SuggestedFilterTempDataModel.getInstance().onClearData();
                    SuggestedCheckBoxUtil.clearData();
                    pushScreen(CCMBarriersSystemSuggestedFragment.newInstance(true, CCMUtils.DIRECTION_AWV_WIZARD));
                } else if (menuData.get(i).equalsIgnoreCase(CCMUtils.ADD_SYSTEM_SUGGESTED_INTERVENTION)) {
                    pushScreen(CCMInterventionsSystemSuggestedFragment.newInstance(true, null, CCMUtils.DIRECTION_AWV_WIZARD));
                } else if (moduleType.equalsIgnoreCase(CCMUtils.GOALS))
                    GoalUtil.invokeAddGoal(getAct(), null, null, CCMUtils.DIRECTION_AWV_WIZARD);
                else if (moduleType.equalsIgnoreCase(CCMUtils.BARRIERS))
                    pushScreen(AddCCMBarriersFragment.newInstance(null, false, true, CCMUtils.DIRECTION_AWV_WIZARD));
                else if (moduleType.equalsIgnoreCase(CCMUtils.LAB)) {
                    // Replaces the shared lab model with a fresh instance. This add screen is
                    // opened with DIRECTION_CARE_PLAN, unlike the AWV wizard direction used by the
                    // other screens here.
                    LabDataModel.getInstance().setList(new LabDataModel());
                    pushScreen(AddLabPagerFragment.newInstance("", CCMUtils.DIRECTION_CARE_PLAN));
                } else if (moduleType.equalsIgnoreCase(CCMUtils.RADIOLOGY)) {
                    AddRadiologyDataModel.getInstance().onClear();
                    GoalUtil.clearInterventionGoals();
                    pushScreen(AddRadiologyFragment.newInstance(null, null, CCMUtils.DIRECTION_AWV_WIZARD));
                } else if (moduleType.equalsIgnoreCase(CCMUtils.EDUCATION)) {
                    // Education and other interventions reset the intervention goal selection and
                    // their own shared model before the empty add screen is pushed.
                    GoalUtil.clearInterventionGoals();
                    AddEducationDataModel.getInstance().onClear();
                    pushScreen(AddEducationFragment.newInstance(null, null, null, CCMUtils.DIRECTION_AWV_WIZARD));
                }else if (moduleType.equalsIgnoreCase(CCMUtils.LINK_GOALS_OTHER_INTERVENTION)){
                    GoalUtil.clearInterventionGoals();
                    AddOtherInterventionDataModel.getInstance().onClear();
                    pushScreen(AddOtherInterventionFragment.newInstance(null, null, false, true, CCMUtils.DIRECTION_AWV_WIZARD));
                }

            });
        }
    }

    /**
     * Wraps the given item into a single-element list used for the unlink request.
     *
     * @param id     Id of the item.
     * @param module Type of the item.
     * @return An arraylist which contains the item to be unlinked.
     */
    private ArrayList<LinkInterventionModel> getRespectiveItem(String id, String module) {
        // Returns a new list holding one entry, with the module type string as entityType and the
        // item id as entityId; this list is what the unlink request sends.
        ArrayList<LinkInterventionModel> localArrayList = new ArrayList<>();
        LinkInterventionModel linkInterventionModel = new LinkInterventionModel();

        linkInterventionModel.entityType = module;
        linkInterventionModel.entityId = id;

        localArrayList.add(linkInterventionModel);

        return localArrayList;
    }

    private void loadSystemSuggestedGoals(){
        // Skipped when no patient is selected. A local CCMService is created for this request, and
        // the result is written to SystemSuggestedGoalsModel before the callback runs.
        if (mSelectedPatient != null){
            CCMService ccmService = new CCMService(getActivity());
            ccmService.getSystemSuggestedGoals(mSelectedPatient.pid, "", "", "", SystemSuggestedGoalsModel.getInstance(), new CallBack(this,"getSystemSuggestedGoalsCallback"), false);
        }
    }

    public void getSystemSuggestedGoalsCallback(Object caller, Object obj){
        // Stores the response in the shared model that showAddOrImportMenu reads for the goal
        // count and the suggestion list.
        SystemSuggestedGoalsModel.getInstance().setList((SystemSuggestedGoalsModel) obj);
        String code = "" + SystemSuggestedGoalsModel.getInstance().response.code;
        if (code.equalsIgnoreCase("0") && SystemSuggestedGoalsModel.getInstance().isDataValid()) {
            systemGoalsCount = SystemSuggestedGoalsModel.getInstance().response.data.size();
        }
    }

    private void loadSystemSuggestedBarriers(){
        // Also skipped when no patient is selected; the barriers result fills
        // SystemSuggestedBarriersModel.
        if (mSelectedPatient != null){
            CCMService ccmService = new CCMService(getActivity());
            ccmService.getSystemSuggestedBarriers(mSelectedPatient.pid, SystemSuggestedBarriersModel.getInstance(), new CallBack(this,"getSystemSuggestedBarriersCallback"), false);
        }
    }

    public void getSystemSuggestedBarriersCallback(Object caller, Object obj){
        // The shared model filled here supplies the barrier count shown in the add menu; a
        // successful load is only logged.
        SystemSuggestedBarriersModel.getInstance().setList((SystemSuggestedBarriersModel) obj);
        String code = "" + SystemSuggestedBarriersModel.getInstance().response.code;
        if (code.equalsIgnoreCase("0") && SystemSuggestedBarriersModel.getInstance().isSysGeneratedBarriersDataValid()) {
            Logger.log("System Suggested Barriers Loaded");
        }
    }

    private void loadSystemSuggestedGuideline(){
        // Also skipped when no patient is selected; the guideline result fills
        // SystemSuggestedGuidelineModel.
        if (mSelectedPatient != null){
            CCMService ccmService = new CCMService(getActivity());
            ccmService.getSystemSuggestedGuidelines(mSelectedPatient.pid, SystemSuggestedGuidelineModel.getInstance(), new CallBack(this,"getSystemSuggestedGuidelineCallback"), false);
        }
    }

    public void getSystemSuggestedGuidelineCallback(Object caller, Object obj){
        // Fills the shared guideline model; this fragment shows no count from it and only logs a
        // successful load.
        SystemSuggestedGuidelineModel.getInstance().setList((SystemSuggestedGuidelineModel) obj);
        String code = "" + SystemSuggestedGuidelineModel.getInstance().response.code;
        if (code.equalsIgnoreCase("0") && SystemSuggestedGuidelineModel.getInstance().isSysGeneratedDataValid()) {
            Logger.log("System Suggested Other Interventions Loaded");
        }
    }

    /**
     * One holder type serves every row type. Its AQuery is bound to the row so the
     * AWVCarePlanDataUtil populate helpers can fill whichever layout was inflated.
     */
    private class SummaryItemHolder extends StickyHeaderGridAdapter.ItemViewHolder {
        AQuery aQuery;

        SummaryItemHolder(View view) {
            super(view);
            aQuery = new AQuery(getAct(), view);
        }
    }

    /**
     * Holder for a section header; it looks up the title view once when the header is created.
     */
    private class CarePlanSectionHolder extends StickyHeaderGridAdapter.HeaderViewHolder {
        TextView tvSectionTitle;

        CarePlanSectionHolder(View itemView) {
            super(itemView);
            tvSectionTitle = (TextView) itemView.findViewById(R.id.tvHeaderTitle);
        }
    }

    /**
     * Adapter over the sections from prepareAWVCarePlanData. Each GoalInterventionSection becomes
     * one header, and its childItemData entries become the rows below it.
     */
    private class CarePlanExpandableAdapter extends StickyHeaderGridAdapter {
        private ArrayList<GoalInterventionSection> mData;

        CarePlanExpandableAdapter(Context context, ArrayList<GoalInterventionSection> data) {
            mData = data;
        }

        public String getGroup(int groupPosition) {
            return mData.get(groupPosition).groupTitle;
        }

        public InterventionChildItem getChild(int groupPosition, int childPosition) {
            return mData.get(groupPosition).childItemData.get(childPosition);
        }

        @Override
        public int getSectionCount() {
            return mData.size();
        }

        @Override
        public int getSectionItemCount(int section) {
            return mData.get(section).childItemData.size();
        }

        @Override
        public boolean isSectionHeaderSticky(int section) {
            // Every section header stays pinned while its rows scroll.
            return true;
        }

        @Override
        public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.enrollment_summary_group_item, parent, false);
            return new CarePlanSectionHolder(view);
        }

        @Override
        public int getSectionItemViewType(int section, int offset) {
            // The row's view type comes from the child's titleSlug through getCarePlanModuleType.
            // onCreateItemViewHolder and onBindItemViewHolder rely on the same numbers.
            return getCarePlanModuleType(getChild(section, offset).titleSlug);
        }

        @Override
        public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            int layoutResId;
            // Picks the layout for the type code; an unknown code of -1 falls to the default empty
            // layout.
            switch (viewType) {
                case 0:
                    layoutResId = R.layout.awv_education_list_item;
                    break;
                case 2:
                    layoutResId = R.layout.labslist_item;
                    break;
                case 1:
                    layoutResId = R.layout.ccm_radiology_item;
                    break;
                case 4:
                    layoutResId = R.layout.awv_goal_item;
                    break;
                case 3:
                    layoutResId = R.layout.awv_other_intervention_item;
                    break;
                case 5:
                    layoutResId = R.layout.ccm_barriers_item;
                    break;
                default:
                    layoutResId = R.layout.empty;
                    break;
            }
            View layout = LayoutUtil.getLayoutInflater(parent.getContext()).inflate(layoutResId, parent, false);

            return new SummaryItemHolder(layout);
        }

        @Override
        public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int section) {
            CarePlanSectionHolder carePlanSectionHolder = (CarePlanSectionHolder) viewHolder;
            carePlanSectionHolder.tvSectionTitle.setText(TextUtils.getErxDifferentFontText("", getGroup(section)));
        }

        @Override
        public void onBindItemViewHolder(ItemViewHolder viewHolder, int section, int position) {
            // Only the variable for the row's own type is assigned in the switch; the others stay
            // null.
            CCMGoalsModel.CCMGoal goal = null;
            CCMEducation ccmEducation = null;
            CCMRadiology radiology = null;
            CCMOtherIntervention otherIntervention = null;
            CarePlanModel.CCMBarriers barriers = null;
            LabOrder labOrders = null;

            // The slug chooses both the cast of dataItem and the populate helper. A slug that maps
            // to 1, for example, casts dataItem to CCMRadiology and fills the radiology layout.
            String module = getChild(section, position).titleSlug;
            // These defaults remain for a slug that maps to -1: an empty id, the goal type and an
            // empty encounter.
            String id = "";
            String moduleType = CCMUtils.TYPE_GOAL;
            String encounter = "";
            SummaryItemHolder localItemHolder = (SummaryItemHolder) viewHolder;

            switch (getCarePlanModuleType(module)) {

                case 2:
                    moduleType = CCMUtils.TYPE_LAB;
                    labOrders = (LabOrder) getChild(section, position).dataItem;
                    AWVCarePlanDataUtil.populateLabOrderData(getAct(), localItemHolder.aQuery, labOrders);
                    // The formatted encounter is kept for the long-click check against the AWV
                    // encounter id.
                    encounter = TextUtils.getFormatText(labOrders.encounter);
                    id = labOrders.id;
                    break;

                case 1:
                    moduleType = CCMUtils.TYPE_RADIOLOGY;
                    radiology = (CCMRadiology) getChild(section, position).dataItem;
                    AWVCarePlanDataUtil.populateRadiologyData(getAct(), localItemHolder.aQuery, radiology);
                    encounter = TextUtils.getFormatText(radiology.encounter);
                    id = radiology.id;
                    break;

                case 4:
                    moduleType = CCMUtils.TYPE_GOAL;
                    goal = (CCMGoalsModel.CCMGoal) getChild(section, position).dataItem;
                    AWVCarePlanDataUtil.populateGoalData(getAct(), localItemHolder.aQuery, goal);
                    encounter = TextUtils.getFormatText(goal.encounter);
                    id = goal.id;
                    break;

                case 0:
                    moduleType = CCMUtils.TYPE_EDUCATION;
                    ccmEducation = (CCMEducation) getChild(section, position).dataItem;
                    AWVCarePlanDataUtil.populateEducationData(getAct(), localItemHolder.aQuery, ccmEducation);
                    encounter = TextUtils.getFormatText(ccmEducation.encounter);
                    id = ccmEducation.id;
                    break;

                case 3:
                    moduleType = CCMUtils.TYPE_OTHER_INTERVENTION;
                    otherIntervention = (CCMOtherIntervention) getChild(section, position).dataItem;
                    AWVCarePlanDataUtil.populateOtherInterventionData(getAct(), localItemHolder.aQuery, otherIntervention);
                    encounter = TextUtils.getFormatText(otherIntervention.encounter);
                    id = otherIntervention.id;
                    break;

                case 5:
                    moduleType = CCMUtils.TYPE_BARRIER;
                    barriers = (CarePlanModel.CCMBarriers) getChild(section, position).dataItem;
                    AWVCarePlanDataUtil.populateBarrierData(getAct(), localItemHolder.aQuery, barriers);
                    encounter = TextUtils.getFormatText(barriers.encounter);
                    id = barriers.id;
                    break;
            }

            // These are final copies of the values chosen in the switch, so the long-click lambda
            // can capture them.
            final String itemId = id;
            final String itemType = moduleType;
            final String itemEncounter = encounter;
            localItemHolder.itemView.setOnLongClickListener(view -> {
                // The menu opens only for an active patient. The listener returns true either way,
                // so the long click is always consumed.
                if (isPatActive()) {
                    // An item counts as an AWV item when its formatted encounter equals the
                    // patient's AWV encounter id. This decides whether modify and delete are
                    // offered.
                    boolean isAWVItem = itemEncounter.equalsIgnoreCase(mSelectedPatient.awvEncounterId);
                    // dataItem is read again at click time, using the section and position
                    // captured when the row was bound.
                    showLongClickMenu(itemId, itemType, isAWVItem, getChild(section, position).dataItem);
                }
                return true;
            });
        }
    }
}
