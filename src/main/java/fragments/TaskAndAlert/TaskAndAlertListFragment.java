/*
 * Shows a paginated list of tasks and alerts whose title, buttons, menu and selection tools depend
 * on the source code passed in as "direction_key". List data, search filters, pagination state and
 * selections live in shared singletons (TaskAndAlertListModel, TaskSearchModel, PaginationUtil,
 * MultiTaskDataModel), so other screens can prefill or read them. A full reload builds a URL from
 * the current filters, resets to page one and replaces the shared list in
 * taskAndAlertListCallBack. Scrolling to the end requests the next page and appends it in
 * loadMoreCallBack. An action mode with a select-all checkbox drives multi-select, and an update
 * broadcast triggers a reload.
 */
package fragments.TaskAndAlert;

import activities.BaseActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Fax.models.MultiTaskDataModel;
import fragments.Fax.models.ReceivedFaxModel;
import fragments.Fax.utils.FaxUtil;
import fragments.TaskAndAlert.models.AddTaskDataModel;
import fragments.TaskAndAlert.models.FaxDetailModel;
import fragments.TaskAndAlert.models.TaskAndAlertListModel;
import fragments.TaskAndAlert.models.TaskAndAlertModel;
import fragments.TaskAndAlert.models.TaskAndAlertSettingModel;
import fragments.TaskAndAlert.models.TaskSearchModel;
import fragments.TaskAndAlert.services.TaskAndAlertService;

import models.FaxModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.FilterUtil;
import util.utilities.HelpFragments.VimeoVideoFragment;
import util.utilities.PaginationUtil;
import util.utilities.ReceiverUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.enumUtil.TaskEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class TaskAndAlertListFragment extends BaseFragment {
    private TaskAndAlertService mTaskAndAlertService;
    private CallBack mCallback;
    /**
     * isLoadingMore is true when a load-more request may start; it goes false while a page request
     * is in flight and back to true in loadMoreCallBack. mLoadingData blocks overlapping full
     * reloads until the callback's UI post clears it.
     */
    private boolean isLoadingMore = true, mLoadingData = false;
    private TaskAndAlertListAdapter mTasksAdapter;
    private IRecyclerView mTaskAndAlertView;
    private AQuery mAQuery;
    /**
     * Source code read from the arguments; every TaskEnum check in this class uses it to decide
     * title, floating button, menu, selection tools and the fax-view mode.
     */
    private int mDirection;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private ActionMode mActionMode;
    /**
     * Mirrors whether the action mode is active and is passed to each newly built adapter, so an
     * adapter rebuilt mid-selection keeps showing checkboxes.
     */
    private boolean mMultiSelect;
    private CheckBox mChkSelectAllFax;

    /**
     * Stores the source under "direction_key", which onCreate reads back into mDirection.
     */
    public static TaskAndAlertListFragment getInstance(int source) {
        TaskAndAlertListFragment taskList = new TaskAndAlertListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("direction_key", source);
        taskList.setArguments(bundle);
        return taskList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadingData = false;
        // The patient selected at creation is put back into the patient filter when filters are
        // cleared in patient mode.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mTaskAndAlertService = new TaskAndAlertService(getActivity());
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            mDirection = getArguments().getInt("direction_key");
        }

        FaxUtil.getInstance().loadFaxList(getAct());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.irecycler_swipe_default, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Assigned-fax sources get "Assigned to me", non-patient sources get "Tasks & Alerts", and
        // patient sources get the patient's two-line title instead.
        if (TaskEnum.isForAssignedFax(mDirection)) {
            setActionBarTitle("Assigned to me", null, false);
        } else if (!TaskEnum.isFromPat(mDirection))
            setActionBarTitle("Tasks & Alerts", null, false);
        if (TaskEnum.isFromPat(mDirection))
            setPatientTwoLinesTitle(AppData.getInstance().getSelectedPatient());
        // Registered on every start; unregistered in onDestroyView.
        ReceiverUtil.registerReceiver(getAct(), mUpdateReceiver, "TasksAndAlertsUpdateAction");
    }

    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // The action is compared case-insensitively; a match reloads with the loading
            // indicator.
            if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("TasksAndAlertsUpdateAction"))
                loadTaskList(true);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mTaskAndAlertView = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.SHOW_BTN);
        Util.setListViewEmptyViewText(mAQuery, "");
        // Settings feed the bulk-action status list and the tutorial link used later.
        TaskAndAlertUtil.getInstance().loadTaskAndAlertSettings(getAct(), false, null);
        // A list already held by the shared model is shown at once, so the screen is not blank
        // while the reload runs.
        if (TaskAndAlertListModel.getInstance().isValidData())
            setTaskAndAlertAdapter(false);

        // The delayed reload shows the loading indicator only when no cached list was shown above.
        mUiHandler.postDelayed(() -> loadTaskList(!TaskAndAlertListModel.getInstance().isValidData()), 300);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // Pull-to-refresh reloads without the blocking loading indicator, since the swipe spinner
        // already shows progress.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> loadTaskList(false));
        RefreshLayoutUtil.setRefreshScrollListener(mTaskAndAlertView, mSwipeRefreshLayout);
        // Hidden first, then shown only for left-menu, dashboard and patient sources.
        mAQuery.id(R.id.addFloatingBtn).gone();
        if (TaskEnum.isFromLeftMenu(mDirection) || TaskEnum.isFromDashboard(mDirection) || TaskEnum.isFromPat(mDirection))
            mAQuery.id(R.id.addFloatingBtn).visible();
        mAQuery.id(R.id.addFloatingBtn).clicked(v -> TaskAndAlertUtil.invokeAddTask(getAct(), mDirection));

        // Fax-view mode has no filter bar, select control or chips, so the rest of setup is
        // skipped.
        if (TaskEnum.isFromViewFax(mDirection)) {
            mAQuery.id(R.id.filter_View).gone();
            return;
        }
        // The select control and select-all checkbox are wired only for sources that support
        // multi-select actions.
        if (TaskEnum.isForAssignedFax(mDirection) || isForBulkOption()) {
            mAQuery.id(R.id.tv_select_faxes).clicked(v -> openActionSheet());
            mChkSelectAllFax = (CheckBox) mAQuery.id(R.id.suggested_select_all_checkbox).getCheckBox();
            if (mChkSelectAllFax != null)
                mChkSelectAllFax.setOnCheckedChangeListener(mSelectAllCheckChangeListener);
        }

        refreshFilter();
    }

    /**
     * Renders the applied-filter chips and wires their taps to the search screen; the callback may
     * receive nulls, in which case nothing is wired.
     */
    private void refreshFilter() {
        FilterUtil.showAppliedFilters(mAQuery, TaskSearchModel.getInstance().appliedFilters, (flowLayout, txtView, clear) -> {
            if (txtView == null || clear == null || flowLayout == null) return;
            clear.setOnClickListener(v -> {
                // Saved before onClearData and restored after it, so clearing chips keeps the
                // dashboard-derived filter.
                String dashboardFilter = TaskSearchModel.getInstance().dashboardFilter;
                TaskSearchModel.getInstance().onClearData();
                // In patient mode the list must stay limited to that patient, so the patient
                // filter is restored after clearing.
                if (TaskEnum.isFromPat(mDirection))
                    TaskSearchModel.getInstance().patientList.add(mSelectedPatient);
                TaskSearchModel.getInstance().dashboardFilter = dashboardFilter;
                TaskAndAlertUtil.getInstance().setDefaults(TaskEnum.isForAssignedFax(mDirection));
                loadTaskList(true);
                // The chips are rebuilt 450 ms later, after loadTaskList has run getTasksUrl,
                // which empties appliedFilters before reading the filters.
                mUiHandler.postDelayed(() -> {
                    flowLayout.removeAllViews();
                    FilterUtil.performClearResults(mAQuery, TaskSearchModel.getInstance().appliedFilters.size(), "");
                    FilterUtil.setFlowLayout(flowLayout, TaskSearchModel.getInstance().appliedFilters);
                }, 450);
            });
            flowLayout.setOnClickListener(v -> getSearchFilterFrag());
            txtView.setOnClickListener(v -> getSearchFilterFrag());
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so items from other screens do not pile up; only left-menu and dashboard
        // sources get the filter and tutorial items.
        menu.clear();
        if (TaskEnum.isFromLeftMenu(mDirection) || TaskEnum.isFromDashboard(mDirection))
            inflater.inflate(R.menu.task_alert_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                getSearchFilterFrag();
                return true;
            case R.id.action_tutorial:
                // Uses the settings' tutorial link when valid, otherwise the built-in fallback
                // address.
                String tutorialLink = TaskAndAlertSettingModel.getInstance().isValidTutorialLink() ? TaskAndAlertSettingModel.getInstance().response.data.tutorialLink : "https://player.vimeo.com/video/348216531";
                BaseActivity.replaceFragmentByTag(getAct(), VimeoVideoFragment.newInstance(tutorialLink, "Tasks & Alerts"));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getSearchFilterFrag() {
        // The search screen is given a callback that reloads with the loading indicator after
        // filters change.
        pushScreen(TaskAndAlertSearchFragment.getInstance(mDirection, () -> loadTaskList(true)));
    }

    private void loadTaskList(boolean showLoading) {
        if (!isValidAct()) return;
        // Non-patient sources reload only while this fragment is on top, so broadcasts received
        // while it is covered are ignored.
        if (!TaskEnum.isFromPat(mDirection) && !isFragOnTop(TaskAndAlertListFragment.class.getName())) return;

        // Fax-view mode never calls the list API; it rebuilds the list from fax detail, and only
        // when forFaxUpdate was set elsewhere.
        if (TaskEnum.isFromViewFax(mDirection)) {
            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
            if (TaskAndAlertListModel.forFaxUpdate) {
                TaskAndAlertListModel.forFaxUpdate = false;
                // The completion is posted to the UI thread because it updates models shared with
                // the adapter and rebuilds the adapter.
                TaskAndAlertUtil.getInstance().showFaxDetail(getAct(), TaskAndAlertListModel.faxId, TaskAndAlertListModel.faxUUId, true, () -> mUiHandler.post(() -> {
                    TaskAndAlertListModel.faxId = NONE;
                    TaskAndAlertListModel.faxUUId = NONE;
                    if (FaxDetailModel.getInstance().isValidFaxDetailData()) {
                        // forLinkTask is read before it is reset; it picks the fax's linked tasks
                        // over its review tasks for the new list.
                        boolean linkTask = TaskAndAlertListModel.forLinkTask;
                        ReceivedFaxModel.getInstance().updateFaxObject(FaxDetailModel.getInstance().response.faxDetailData);
                        FaxModel.getInstance().updateFaxObject(FaxDetailModel.getInstance().response.faxDetailData);
                        TaskAndAlertListModel.forLinkTask = false;
                        TaskAndAlertListModel.getInstance().onClearData();
                        TaskAndAlertListModel.getInstance().addTaskList(linkTask ? FaxDetailModel.getInstance().response.faxDetailData.linkedTasks : FaxDetailModel.getInstance().response.faxDetailData.reviewTasks);
                        setTaskAndAlertAdapter(false);
                    }
                }));
            }
            return;
        }

        // Rechecked here because the fax-view branch above returns before this point.
        if (mLoadingData || (!TaskEnum.isFromPat(mDirection) && !isFragOnTop(TaskAndAlertListFragment.class.getName()))) return;
        mLoadingData = true;
        // A full reload always restarts at page one; load-more increments from here.
        TaskSearchModel.getInstance().page = 1;
        String url = getTasksUrl();
        // Patient sources never show the blocking indicator, whatever the caller asked for.
        showLoading = TaskEnum.isFromPat(mDirection) ? false : showLoading;
        // CallBack is given the name of the method to run on completion, so renaming
        // taskAndAlertListCallBack requires changing this string.
        mCallback = new CallBack(this, "taskAndAlertListCallBack");
        mTaskAndAlertService.getTaskAndAlertList(url, mCallback, showLoading);
    }

    /**
     * Empties appliedFilters, then formats the list URL from the user token and twenty filter
     * values; their order must match the placeholders in Urls.taskAndAlertListUrl().
     */
    private String getTasksUrl() {
        boolean assignFax = TaskEnum.isForAssignedFax(mDirection);
        TaskSearchModel.getInstance().appliedFilters.clear();

        String taskType = TaskSearchModel.getInstance().getType(true);
        String assignedTo = TaskSearchModel.getInstance().getAssignTo(true, !assignFax);
        // Assigned-fax sources always query the current user as assignee and ignore the assignee
        // filter; the other sources use the filter's value.
        String assigned_fax = assignFax ? AppData.getUserId() : assignedTo;
        return String.format(Urls.taskAndAlertListUrl(), AppData.getUserToken(), TaskSearchModel.getInstance().getTitle(),
                taskType, TaskSearchModel.getInstance().getPatients(true), TaskSearchModel.getInstance().getPriority()
                , TaskSearchModel.getInstance().getStatus(true), TaskSearchModel.getInstance().getCreatedBy(true),
                assigned_fax, TaskSearchModel.getInstance().getLastFrom(true), TaskSearchModel.getInstance().getLastTo(true),
                TaskSearchModel.getInstance().getLastUpdated(), TaskSearchModel.getInstance().getCreated(), TaskSearchModel.getInstance().getPending(),
                TaskSearchModel.getInstance().getCreatedFrom(true), TaskSearchModel.getInstance().getCreatedTo(true),
                TaskSearchModel.getInstance().getDueFrom(true), TaskSearchModel.getInstance().getDueTo(true), TaskSearchModel.getInstance().getEntityID(), TaskSearchModel.getInstance().getPage(),
                TaskSearchModel.getInstance().getLocationId());
    }

    /**
     * Stores the response in the shared model first, so the UI post and the adapter read the new
     * data.
     */
    public void taskAndAlertListCallBack(Object caller, Object taskAndAlertListModel) {
        TaskAndAlertListModel.getInstance().setList((TaskAndAlertListModel) taskAndAlertListModel);
        mCallback = null;

        mUiHandler.post(() -> {
            // The response code is compared as a string; only code "0" records pagination meta,
            // and only code "0" with valid data builds the list, otherwise the empty message
            // shows.
            String code = TaskAndAlertListModel.getInstance().response.code + "";
            if (code.equalsIgnoreCase("0"))
                PaginationUtil.getInstance().setPaginationMeta(TaskAndAlertListModel.getInstance().response.meta);
            if (code.equalsIgnoreCase("0") && TaskAndAlertListModel.getInstance().isValidData()) {
                setTaskAndAlertAdapter(false);
            } else {
                setEmptyMessage();
            }
            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
            // Cleared inside the post so a new reload cannot start before this result is applied.
            mLoadingData = false;
        });

        refreshFilter();
    }

    private void setEmptyMessage() {
        RecyclerViewUtil.setEmptyMessage(mAQuery, mTaskAndAlertView, "No data found.");
    }

    /**
     * With loadMore and an existing adapter, only notifies it of the appended items; otherwise
     * builds a new adapter over the shared list and reinstalls the load-more listener.
     */
    private void setTaskAndAlertAdapter(boolean loadMore) {
        if (mTaskAndAlertView == null) return;
        if (!TaskAndAlertListModel.getInstance().isValidData()) {
            setEmptyMessage();
            // The select control is hidden while the list is empty because there is nothing to
            // select.
            goneView(mAQuery, R.id.tv_select_faxes);
            return;
        }
        if (TaskEnum.isForAssignedFax(mDirection) || isForBulkOption())
            showView(mAQuery, R.id.tv_select_faxes);

        RecyclerViewUtil.setListTopText(mAQuery, TaskAndAlertListModel.getInstance().response.meta);
        if (mTasksAdapter != null && loadMore) {
            mTasksAdapter.notifyDataSetChanged();
        } else {
            mTasksAdapter = new TaskAndAlertListAdapter(getAct(), TaskAndAlertListModel.getInstance().response.data, mViewScaler, mDirection);
            mTasksAdapter.setMultiSelectActive(mMultiSelect);
            // Each selection change updates the "N selected" title and re-evaluates the select-all
            // checkbox.
            mTasksAdapter.setOnTaskSelectionListener(() -> {
                updateActionModeTitle();
                updateSelectAllCheck();
            });
            RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mTaskAndAlertView);

            RecyclerViewUtil.setRecyclerSettingWithLoadMore(getAct(), mTaskAndAlertView, new LoadMoreListener(mTaskAndAlertView) {
                @Override
                public void onLoadMore() {
                    // Fax-view mode has no server paging, and a request already in flight blocks
                    // another.
                    if (isLoadingMore && !TaskEnum.isFromViewFax(mDirection)) {
                        // When the stored pagination meta shows no next page, the spinner stops
                        // and no request is made.
                        if (PaginationUtil.getInstance().isNotValidNextPage(TaskSearchModel.getInstance().page)) {
                            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                            return;
                        }
                        //Setting variable to false, so no repeat of loading will be performed.
                        isLoadingMore = false;
                        RefreshLayoutUtil.setRefresh(mSwipeRefreshLayout);
                        startLoading();

                        //Move on to the next page of data.
                        TaskSearchModel.getInstance().page++;
                        if (mTaskAndAlertService != null) {
                            String url = getTasksUrl();
                            mTaskAndAlertService.getTaskAndAlertList(url, new CallBack(TaskAndAlertListFragment.this, "loadMoreCallBack"), false);
                        }
                    } else {
                        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                    }
                }
            });
            mTaskAndAlertView.setIAdapter(mTasksAdapter);
            mTaskAndAlertView.setVisibility(View.VISIBLE);
            Util.setListViewEmptyViewText(mAQuery, "");
        }
    }

    /**
     * Appends, refreshes the existing adapter, then reopens load-more and stops both progress
     * indicators.
     */
    public void loadMoreCallBack(Object caller, Object taskAndAlertListModel) {
        appendList(taskAndAlertListModel);
        setTaskAndAlertAdapter(true);
        isLoadingMore = true;
        RecyclerViewUtil.stopLoadMoreView(mAQuery);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * A page whose meta fails the pagination check is dropped and the page counter rolls back.
     * Example: page 3 requested and rejected leaves page at 2, so the next scroll asks for page 3
     * again.
     */
    private void appendList(Object object) {
        TaskAndAlertListModel listModel = (TaskAndAlertListModel) object;
        if (PaginationUtil.getInstance().isValidPage(listModel.response.meta)) {
            TaskAndAlertListModel.getInstance().appendList(listModel);
            // The meta is cloned from the new page so later next-page checks and the list header
            // use the latest totals.
            TaskAndAlertListModel.getInstance().response.meta = listModel.response.meta.clone();
        } else {
            TaskSearchModel.getInstance().page--;
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver before the view references are released.
        ReceiverUtil.unregisterReceiver(getActivity(), mUpdateReceiver);
        clearVariables();
        super.onDestroyView();
    }

    private void clearVariables() {
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mTaskAndAlertView = RecyclerViewUtil.clearRv(mTaskAndAlertView);
            mTasksAdapter = null;
            mChkSelectAllFax.setOnCheckedChangeListener(null);
            mChkSelectAllFax.setSelected(false);
            mChkSelectAllFax = null;
            mAQuery = null;
        }catch (Exception e){

        }
    }

    // Action Sheet
    private void openActionSheet() {
        // Any running action mode is finished before a new one starts, so only one is active at a
        // time.
        mMultiSelect = true;
        if (mActionMode != null) {
            mActionMode.finish();
        }
        mActionMode = getAct().startActionMode(mActionCallback);
        if (mTasksAdapter != null)
            mTasksAdapter.setMultiSelectActive(mMultiSelect);
        updateActionModeTitle();
    }

    /**
     * isToClear decides whether the shared selection is wiped; afterwards the select control
     * returns, the select-all row hides and the adapter redraws without checkboxes.
     */
    private void destroyActionMode(boolean isToClear) {
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }

        mMultiSelect = false;
        if (isToClear)
            getMultiTaskDataModel().onClearData();
        if (mTasksAdapter != null) {
            mTasksAdapter.setMultiSelectActive(false);
            mTasksAdapter.notifyDataSetChanged();
        }

        showView(mAQuery, R.id.tv_select_faxes);
        goneView(mAQuery, R.id.suggested_select_all_layout);
        if (mChkSelectAllFax != null) {
            // The listener is detached first so resetting the checkbox cannot run the select-all
            // logic.
            mChkSelectAllFax.setOnCheckedChangeListener(null);
            mChkSelectAllFax.setSelected(false);
        }
    }

    private final ActionMode.Callback mActionCallback = new ActionMode.Callback() {
        // When true, closing the action bar wipes selections; set false after an action item runs,
        // so the selections survive into the fax, review or bulk flow.
        boolean shouldClearData = true;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater menuInflater = mode.getMenuInflater();
            menuInflater.inflate(R.menu.menu_task_multi_select, menu);
            goneView(mAQuery, R.id.tv_select_faxes);
            showView(mAQuery, R.id.suggested_select_all_layout);
            // Bulk-option sources keep only the bulk action; proceed is hidden.
            if (isForBulkOption())
                menu.findItem(R.id.action_proceed).setVisible(false);
            updateSelectAllCheck();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // With nothing selected, a toast shows and the action mode stays open.
            if (!getMultiTaskDataModel().isValidTaskList()) {
                showToast(getStr(R.string.no_items_selected));
                return false;
            }

            if (TaskEnum.isForAssignedFax(mDirection))
                AppData.getInstance().setTaskDataDocument(null);

            if (item.getItemId() == R.id.action_proceed) {
                // Several selected tasks turn on multi-task flow; the first selected task decides
                // whether the eFax detail or the review screen opens.
                getMultiTaskDataModel().setMultiTaskFlow(!ListUtil.isSizeOne(getMultiTaskDataModel().getTaskList()));

                TaskAndAlertModel task = getMultiTaskDataModel().getTaskList().get(0);
                if (TaskAndAlertUtil.isItemEFax(task)) {
                    AppData.getInstance().setTaskDataFax(task);
                    TaskAndAlertUtil.getInstance().showFaxDetail(getAct(), task.entityId, task.getUuid(), true, null);
                } else if (TaskAndAlertUtil.isItemReviewDocument(task)) {
                    AddTaskDataModel.getInstance().onClearData();
                    TaskAndAlertUtil.getInstance().showReviewFaxFragment(getAct(), task);
                }
            } else if (item.getItemId() == R.id.action_bulk_options) {
                if (TaskAndAlertSettingModel.getInstance().isValidStatuses()) {
                    // The option index is used to look up the status slug, so the dialog's array
                    // must keep the order of the settings' status list; a negative index just ends
                    // selection.
                    DialogUtil.showOptionDialog(getAct(), getStr(R.string.bulk_actions), ListUtil.getArrayFromList(TaskAndAlertSettingModel.getInstance().getStatues()), pos -> {
                        if (pos >= 0) {
                            String slug = TaskAndAlertSettingModel.getInstance().response.data.status.get(pos).slug;
                            TaskAndAlertUtil.getInstance().performBulkAction(getAct(), slug, getSelectedIds(), () -> {
                                showToast(Constants.getGeneralMsg());
                                destroyActionMode(true);
                                loadTaskList(true);
                            });
                        } else {
                            destroyActionMode(true);
                        }
                    });

                    // Option -1 from the dialog listener also ends selection, then unregisters
                    // itself so later dialogs are unaffected.
                    DialogUtil.setDialogOptionListener(option -> {
                        if (option == -1) {
                            destroyActionMode(true);
                            DialogUtil.setDialogOptionListener(null);
                        }
                    });
                }
            }
            shouldClearData = false;
            // Finishing the mode calls onDestroyActionMode, which uses shouldClearData set just
            // above.
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            destroyActionMode(shouldClearData);
        }
    };

    private String getSelectedIds() {
        // Joins the "id" values of the selected tasks for the bulk request.
        return ListUtil.getListByKey(getMultiTaskDataModel().getTaskList(), "id");
    }

    /**
     * The same three sources that show the add button also get bulk options.
     */
    private boolean isForBulkOption() {
        return TaskEnum.isFromLeftMenu(mDirection) || TaskEnum.isFromDashboard(mDirection) || TaskEnum.isFromPat(mDirection);
    }

    private void updateActionModeTitle() {
        if (mActionMode != null) {
            // Shows the shared selection count, e.g. "3 selected".
            mActionMode.setTitle(getMultiTaskDataModel().getListSize() + " selected");
        }
    }

    private MultiTaskDataModel getMultiTaskDataModel() {
        return MultiTaskDataModel.getInstance();
    }

    // Check Box
    private final CompoundButton.OnCheckedChangeListener mSelectAllCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking selects every loaded task and unchecking selects none; tasks on pages not
            // yet loaded are never included.
            getMultiTaskDataModel().onClearData();
            if (isChecked && TaskAndAlertListModel.getInstance().isValidData())
                getMultiTaskDataModel().getTaskList().addAll(TaskAndAlertListModel.getInstance().response.data);

            if (mTasksAdapter != null)
                mTasksAdapter.notifyDataSetChanged();
            updateActionModeTitle();
        }
    };


    /**
     * Detaches the listener while setting the state, so syncing the checkbox to the selection does
     * not rewrite the selection.
     */
    private void setSelectAllChkValue(boolean isChecked) {
        if (mChkSelectAllFax != null) {
            mChkSelectAllFax.setOnCheckedChangeListener(null);
            mChkSelectAllFax.setChecked(isChecked);
            mChkSelectAllFax.setOnCheckedChangeListener(mSelectAllCheckChangeListener);
        }
    }

    private void updateSelectAllCheck() {
        // Checked only when the list is non-empty and every loaded task is selected. Example: 10
        // loaded and 10 selected checks it; 10 loaded and 9 selected, or 0 loaded, unchecks it.
        int mListSize = TaskAndAlertListModel.getInstance().isValidData() ? ListUtil.getListSize(TaskAndAlertListModel.getInstance().response.data) : 0;
        setSelectAllChkValue(mListSize != 0 && mListSize == getMultiTaskDataModel().getListSize());
    }

    @Override
    public void onCustomBackPress() {
        super.onCustomBackPress();
    }
}
