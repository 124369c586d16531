/*
 * Shows the change history of one task, whose id arrives in the arguments under TASK_KEY. History
 * already held in the shared TaskHistoryListModel is drawn at once, and a reload is always
 * requested, with the progress indicator only when nothing was cached. Pull-to-refresh repeats the
 * reload without progress. Replies arrive in taskHistoryCallBack by name, which refills the
 * singleton model, then either binds the shared list adapter in history mode or shows the empty
 * message, and always ends the refresh animation.
 */
package fragments.TaskAndAlert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.TaskAndAlert.models.TaskHistoryListModel;
import fragments.TaskAndAlert.services.TaskAndAlertService;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Util;
import util.utilities.enumUtil.TaskEnum;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class TaskHistoryFragment extends BaseFragment {

    private RecyclerView mTaskAndAlertView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TaskAndAlertService mTaskAndAlertService;
    private String mTaskId;
    private float mFontSize;

    /**
     * Build the fragment through this factory so that onCreate finds the task id in its arguments.
     */
    public static TaskHistoryFragment getInstance(String taskId) {
        TaskHistoryFragment logged = new TaskHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TaskAndAlertUtil.TASK_KEY, taskId);
        logged.setArguments(bundle);
        return logged;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mTaskAndAlertService = new TaskAndAlertService(getActivity());
        setHasOptionsMenu(true);
        mFontSize = mViewScaler.getPixelsFromPercentageOfWidth(1.27f);
        // Reads arguments without a null check, so a fragment created without the factory fails
        // here.
        mTaskId = getArguments().getString(TaskAndAlertUtil.TASK_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_and_alert_history, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(TaskAndAlertUtil.HISTORY_LIST_TITLE, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.taskAndAlertSwipeView);

        mTaskAndAlertView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);

        Util.setListViewEmptyViewText(mAQuery, "No data found.");
        boolean needProgress = true;
        // Cached history is drawn immediately, and the reload that follows then runs without a
        // progress indicator.
        if (TaskHistoryListModel.getInstance().isValidData()) {
            needProgress = false;
            setTaskAndAlertAdapter();
        }
        loadTaskList(needProgress);

        //swipe refresh layout
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> loadTaskList(false));

        // Updating scrollview onscroll listener
        RefreshLayoutUtil.setRefreshScrollListener(mTaskAndAlertView, mSwipeRefreshLayout);
    }

    private void loadTaskList(boolean needProgress) {
        // The string must match the callback method name, because CallBack locates
        // taskHistoryCallBack by it.
        mTaskAndAlertService.getTasksHistory(mTaskId, new CallBack(this, "taskHistoryCallBack"), needProgress);
    }

    public void taskHistoryCallBack(Object caller, Object response) {
        TaskHistoryListModel.getInstance().setList((TaskHistoryListModel) response);
        // Requires code "0" and valid data; otherwise any rows from the cached history are
        // cleared.
        if (("" + TaskHistoryListModel.getInstance().response.code).equalsIgnoreCase("0") && TaskHistoryListModel.getInstance().isValidData())
            setTaskAndAlertAdapter();
        else setEmptyMessage();
        // Runs on both paths so the refresh spinner never stays on after a reply.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    protected void setEmptyMessage() {
        // The adapter is removed as well as the list being hidden, so stale rows cannot reappear.
        mTaskAndAlertView.setAdapter(null);
        mTaskAndAlertView.setVisibility(View.GONE);
        Util.setListViewEmptyViewText(mAQuery, "No data found.");
    }

    private void setTaskAndAlertAdapter() {
        // Valid data can still lack history entries, and in that case the empty message is shown.
        if (!TaskHistoryListModel.getInstance().isValidHistory()) {
            setEmptyMessage();
            return;
        }
        // Uses the same adapter as the task list, but in history mode.
        TaskAndAlertListAdapter adapter = new TaskAndAlertListAdapter(getActivity(), TaskHistoryListModel.getInstance().response.data.historyList, mViewScaler, TaskEnum.ListDirect.FROM_HISTORY.ordinal());
        mTaskAndAlertView.setAdapter(adapter);
        RecyclerViewUtil.setRecyclerSettingNoDivider(getActivity(), mTaskAndAlertView);
        mTaskAndAlertView.setVisibility(View.VISIBLE);
        // Clears the empty text so it does not show beneath the rows.
        Util.setListViewEmptyViewText(mAQuery, "");
    }
}
