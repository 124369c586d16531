/*
 * Shows a patient's goals inside a provider note so the user can tick which goals the note
 * includes; Accept writes the ticked ids to ParseDataListModel and pops back. On view creation it
 * requests the goal list and the system-suggested goals, and each response arrives in a public
 * method named by string in a CallBack, lands in a shared singleton model, and is read from there.
 * Ticked state lives in EncOpenFormNew, which pre-ticks goals on every reload and decides whether
 * Accept is enabled. A long press opens a per-goal menu whose mark-complete and delete actions
 * reload the list when they finish.
 */
package fragments.encounter.providerNote.goal;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.CCM.CCMUtil;
import fragments.CCM.goal.CCMGoalsSystemSuggestedFragment;
import fragments.CCM.goal.GoalUtil;
import fragments.CCM.goal.GoalsProgressHistoryFragment;
import fragments.CCM.goal.models.AddGoalDataModel;
import fragments.CCM.goal.models.GoalProgressHistoryModel;
import fragments.CCM.goal.models.SuggestedGoalTempDataModel;
import fragments.CCM.goal.models.SystemSuggestedGoalsModel;
import fragments.CCM.problems.models.ProblemDataModel;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.goal.adapter.GoalsListAdapter;
import fragments.encounter.providerNote.goal.interfaces.OnItemChangeListener;
import fragments.encounter.providerNote.goal.model.NoteGoalListModel;
import fragments.encounter.providerNote.goal.services.NoteGoalsService;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.services.EncounterServicesUtil;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.CCMGoalsModel;
import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DialogUtil;
import util.utilities.SuggestedCheckBoxUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.multiSelectionDialog.AssociateProblemsUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class NoteGoalsListFragment extends BaseFragment implements View.OnClickListener {
    private NoteGoalsService mNoteGoalsService;
    private IRecyclerView mGoalsRV;
    private GoalsListAdapter mGoalsListAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CheckBox mSelectAllChk;
    /**
     * Set in onCreate from getArgDirStr() and forwarded unchanged to every goal screen or dialog
     * this fragment opens, such as add goal, suggested goals and the health condition alert.
     */
    private String mNavigationDirection = "";
    /**
     * The long-press menu matches the chosen option against these labels with equalsIgnoreCase, so
     * the label text is also the branch key.
     */
    private String MODIFY_GOAL = "Modify Goal";
    private String DELETE_GOAL = "Delete Goal";
    private String PROGRESS_HISTORY = "Progress History";
    private String DELETE_GOAL_CONFIRMATION_ERROR = "Are you sure you want to delete selected Goal?";
    /**
     * Id of the goal whose delete request is in flight; set only after the user confirms and read
     * in deleteItemCallback to update the note preview.
     */
    private String mDeletedId;
    /**
     * Stays 0 until a suggested-goals response has code "0" and valid data; a later invalid
     * response leaves the last count in place.
     */
    private int systemGoalsCount = 0;

    /**
     * The direction is stored in the arguments under "direction_key".
     */
    public static NoteGoalsListFragment getInstance(String direction) {
        NoteGoalsListFragment fragment = new NoteGoalsListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("direction_key", direction);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavigationDirection = getArgDirStr();
        // The service exists only when the activity is valid; onViewCreated starts loading under
        // the same check.
        if (isValidAct()) {
            mNoteGoalsService = new NoteGoalsService(getAct());
        }
        // Captured once; both load methods do nothing while it is null.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goal_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            initViews();
            // The two requests run independently, and the add button reads systemGoalsCount at
            // click time, so a click before the suggested-goals reply behaves as if there were
            // none.
            getNoteGoalsData(true);
            loadSystemSuggestedGoals();
        }
    }

    private void initViews() {
        mGoalsRV = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery, getAddBtnOption());
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mGoalsRV);
        Util.setListViewEmptyViewText(mAQuery, "");
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // Pull-to-refresh reloads without a progress dialog; noteGoalsListCallback stops the
        // spinner.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getNoteGoalsData(false));
        RefreshLayoutUtil.setRefreshScrollListener(mGoalsRV, mSwipeRefreshLayout);

        ((AQuery) mAQuery.id(R.id.addFloatingBtn)).clicked(view -> {
            // The shared add-goal model is cleared before either path so the add form starts
            // empty.
            AddGoalDataModel.getInstance().onClear();

            // With a count of 3 the dialog offers "Add New Goal" and "System Suggested Goals(3)";
            // position 0 opens the add form and position 1 the suggested list built from
            // SystemSuggestedGoalsModel's data.
            if (systemGoalsCount > 0) {
                final String newGoalOption = "Add New Goal";
                final String systemSuggestedOption = "System Suggested Goals(" + systemGoalsCount + ")";
                String[] dialogOptions = {newGoalOption, systemSuggestedOption};
                DialogUtil.showOptionDialog(getActivity(), "Add Goal",
                        dialogOptions, new DialogOptionCallBack() {
                            @Override
                            public void passClickedPosition(int po) {
                                if (po == 0) {
                                    GoalUtil.invokeAddGoal(getAct(), null,
                                            null, mNavigationDirection);
                                } else {
                                    // Clears earlier suggested-goal selections before the
                                    // suggested list opens.
                                    SuggestedGoalTempDataModel.getInstance().onClearData();
                                    SuggestedCheckBoxUtil.clearData();
                                    BaseActivity.replaceFragmentByTag(getActivity(),
                                            CCMGoalsSystemSuggestedFragment.newInstance(
                                                    SystemSuggestedGoalsModel.getInstance().response.data, mNavigationDirection));
                                }
                            }
                        });
            } else {
                GoalUtil.invokeAddGoal(getAct(), null, null, mNavigationDirection);
            }
        });

        mSelectAllChk = mAQuery.id(R.id.suggested_select_all_checkbox).getCheckBox();
        // Applies the box's new state to every item, then re-reads EncOpenFormNew's change flag to
        // enable Accept; with no adapter yet the click only toggles the box.
        mSelectAllChk.setOnClickListener(view -> {
            boolean check = mSelectAllChk.isChecked();
            if (mGoalsListAdapter != null) {
                mGoalsListAdapter.selectAllItem(check);
                ((AQuery) mAQuery.id(R.id.btnSave)).enabled(EncOpenFormNew.getInstance().isChange());
            }
        });
        ((AQuery) mAQuery.id(R.id.btnSave).text("Accept")).clicked(this);
        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(this);
    }

    /**
     * The flag controls the progress dialog: true on first load and after delete or
     * health-condition changes, false for pull-to-refresh and after marking complete. The string
     * passed to CallBack must match the public method name noteGoalsListCallback.
     */
    private void getNoteGoalsData(boolean isProgressDialogVisible) {
        if (mSelectedPatient != null) {
            mNoteGoalsService.getNoteGoalsList(mSelectedPatient.pid, NONE, new CallBack(this, "noteGoalsListCallback"),
                    isProgressDialogVisible);
        }
    }

    private void loadSystemSuggestedGoals() {
        if (mSelectedPatient != null) {
            CCMService mCCMService = new CCMService(getAct());
            String prob = "";
            // Requests with empty filter strings, writes the reply into the
            // SystemSuggestedGoalsModel singleton and shows no progress dialog.
            mCCMService.getSystemSuggestedGoals(mSelectedPatient.pid,
                    prob, "", "", SystemSuggestedGoalsModel.getInstance(),
                    new CallBack(this, "getSystemSuggestedGoalsCallback"), false);
        }
    }

    public void getSystemSuggestedGoalsCallback(Object object, Object model) {
        SystemSuggestedGoalsModel.getInstance().setList((SystemSuggestedGoalsModel) model);
        // Appending "" lets the code compare as text whether it is numeric or a string; only code
        // "0" with valid data updates the count.
        if ((SystemSuggestedGoalsModel.getInstance().response.code + "").equalsIgnoreCase("0") && SystemSuggestedGoalsModel.getInstance().isDataValid()) {
            final int count = SystemSuggestedGoalsModel.getInstance().response.data.size();
            systemGoalsCount = count;
        }
    }

    public void noteGoalsListCallback(Object object, Object model) {
        NoteGoalListModel.getInstance().setList((NoteGoalListModel) model);
        // On an invalid code the current adapter is kept; the spinner is stopped either way.
        if (ServiceUtil.isValidCode(NoteGoalListModel.getInstance().response.code)) {
            setGoalsRVAdapter();
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void setGoalsRVAdapter() {
        // Detaching first means an empty or invalid list leaves the view showing only the
        // empty-state text.
        mGoalsRV.setAdapter(null);
        if (NoteGoalListModel.getInstance().isValidGoalList()) {
            // Must run before the adapter is built so goals recorded in EncOpenFormNew already
            // appear ticked.
            updatePreSelectedGoals();
            mGoalsListAdapter = new GoalsListAdapter(getAct(), NoteGoalListModel.getInstance().response.data.goalsList);
            mGoalsRV.setAdapter(mGoalsListAdapter);

            mGoalsListAdapter.setOnItemCheckedListener(new OnItemChangeListener() {
                @Override
                public void onItemChecked(String itemId, boolean isChecked) {
                    // Records the toggle, refreshes Accept, then syncs the select-all box with the
                    // full list.
                    updateBottomBtn(itemId, isChecked);

                    mSelectAllChk.setChecked(isAllItemChecked(mGoalsListAdapter.getDataList()));
                }

                @Override
                public void onItemLongClickListener(Object dto) {
                    CCMGoalsModel.CCMGoal obj = (CCMGoalsModel.CCMGoal) dto;
                    showLongClickMenu(obj);
                }
            });


            RecyclerViewUtil.setRecyclerSetting(getActivity(), mGoalsRV);
            Util.setListViewEmptyViewText(mAQuery, "");
            // Ticks select-all only when every loaded goal is ticked.
            mSelectAllChk.setChecked(isAllItemChecked(mGoalsListAdapter.getDataList()));
            showView(mAQuery, R.id.suggested_select_all_layout);
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No goal found.\n Press (+) button to add new goal.");
            goneView(mAQuery, R.id.suggested_select_all_layout);
        }
    }

    private void updateBottomBtn(String itemId, boolean isChecked) {
        // EncOpenFormNew tracks ticked ids; Accept is enabled only while it reports a change.
        EncOpenFormNew.getInstance().setNewId(itemId, isChecked);
        ((AQuery) mAQuery.id(R.id.btnSave)).enabled(EncOpenFormNew.getInstance().isChange());
    }

    private void updatePreSelectedGoals() {
        // The stored ids form one string; any goal whose id occurs in it as a substring is ticked,
        // and no goal is unticked here.
        String ids = EncOpenFormNew.getInstance().getNewIds();
        if (TextUtils.isValidValues(ids)) {
            for (CCMGoalsModel.CCMGoal data : NoteGoalListModel.getInstance().response.data.goalsList) {
                if (ids.contains(data.id)) {
                    data.isChecked = true;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel resets EncounterUtil.lastClickedId to -1 and leaves without touching
        // ParseDataListModel.
        if (id == R.id.btnCancel) {
            EncounterUtil.lastClickedId = -1;
            popupBack();
        } else if (id == R.id.btnSave) {
            // If no list was ever loaded, Accept pops back without storing any goals.
            if (mGoalsListAdapter != null) {
                ParseDataListModel.getInstance().setActiveGoals(mGoalsListAdapter.getSelectedIds());
            }
            popupBack();
        }
    }

    private void showLongClickMenu(final CCMGoalsModel.CCMGoal obj) {
        final ArrayList<String> options = new ArrayList<>();
        // Example: completed "100", edit allowed, delete denied gives a menu with only "Modify
        // Goal"; if no option qualifies no dialog appears.
        if (!obj.completed.equalsIgnoreCase("100")) {
            options.add(CCMUtils.MARK_COMPLETED);
        }
        if (GlobalACLModel.getInstance().isGoalEdit()) {
            options.add(MODIFY_GOAL);
        }
        if (GlobalACLModel.getInstance().isGoalDelete()) {
            options.add(DELETE_GOAL);
        }
        if (!options.isEmpty()) {
            DialogUtil.showOptionDialog(getActivity(), "", ListUtil.getArrayFromList(options), position -> {
                // The chosen option is matched by its label rather than its index, so the order
                // options are added in does not matter.
                if (options.get(position).equalsIgnoreCase(CCMUtils.ATTACH_HEALTH_CONDITION)) {
                    if (ProblemDataModel.getInstance().isValidData()) {
                        AssociateProblemsUtil.attachProblems(getActivity(), obj.id,
                                obj.goalType, obj.associatedConditionsList,
                                new CallBack(this, "addHealthConditionCallback"));
                    } else {
                        DialogUtil.showAddHealthConditionAlert(getActivity(), mNavigationDirection);
                    }
                } else if (options.get(position).equalsIgnoreCase(MODIFY_GOAL)) {
                    GoalUtil.invokeAddGoal(getAct(), obj, null, mNavigationDirection);
                } else if (options.get(position).equalsIgnoreCase(DELETE_GOAL)) {
                    DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DELETE_GOAL_CONFIRMATION_ERROR, which -> {
                        // Index 0 is the confirming choice; the id is kept before the request so
                        // the callback knows which goal to update in the preview.
                        if (which == 0) {
                            mDeletedId = obj.id;
                            new CCMService(getActivity()).deleteCCMItem("goal", obj.id,
                                    mSelectedPatient.pid, new CallBack(this, "deleteItemCallback"), true);
                        }
                    });
                } else if (options.get(position).equalsIgnoreCase(CCMUtils.LINK_INTERVENTION)) {
                    GoalUtil.isLinkingOnly = true;
                    GoalUtil.showInterventionOptionMenu(getActivity(), obj, mNavigationDirection);
                } else if (options.get(position).equalsIgnoreCase(PROGRESS_HISTORY)) {
                    GoalProgressHistoryModel.getInstance().onClearData();
                    BaseActivity.replaceFragmentByTag(getActivity(), GoalsProgressHistoryFragment.newInstance(obj));
                } else if (options.get(position).equalsIgnoreCase(CCMUtils.MARK_COMPLETED)) {
                    // After the progress update, both lists reload, the edit form is updated for
                    // this goal and Accept is re-evaluated.
                    CCMUtil.getInstance().updateGoalProgress(getAct(), obj.id, () -> {
                        refreshList();
                        EncOpenFormNew.getInstance().updateEditForm(obj.id);
                        ((AQuery) mAQuery.id(R.id.btnSave)).enabled(EncOpenFormNew.getInstance().isChange());
                    });
                }
            });
        }
    }

    /**
     * Reloads goals without a progress dialog and recounts suggested goals for the add button.
     */
    private void refreshList() {
        getNoteGoalsData(false);
        loadSystemSuggestedGoals();
    }

    public void addHealthConditionCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        // Concatenating "" turns a null message into the text "null" rather than failing.
        String msg = GeneralModel.getInstance().response.message + "";
        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code)) {
            // Reloads only on a valid code; the server message is shown in both cases.
            getNoteGoalsData(true);
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), msg);
    }

    /**
     * Shows the server message first; on success it updates the note preview for mDeletedId, when
     * set, and then reloads the goals.
     */
    public void deleteItemCallback(Object object, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        String msg = GeneralModel.getInstance().response.message + "";
        ToastUtil.getInstance().showToastMsg(getActivity(), msg);
        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code)) {
            if (TextUtils.isValidValues(mDeletedId)) {
                EncounterServicesUtil.getInstance().performPreviewUpdateOnDelete(getAct(), mDeletedId);
            }
            getNoteGoalsData(true);
        }
    }

    /**
     * Returns true for an empty list, since no item is found unticked.
     */
    private boolean isAllItemChecked(ArrayList<CCMGoalsModel.CCMGoal> list) {
        for (CCMGoalsModel.CCMGoal data : list) {
            if (!data.isChecked) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the title is restored when returning from a screen this fragment
        // opened.
        setTitleBarBelowText("Goals");
    }
}
