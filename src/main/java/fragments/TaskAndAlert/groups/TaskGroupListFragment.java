/*
 * Lists task-and-alert groups held in the shared TandAGroupsListModel, with pull-to-refresh, a
 * floating button that opens group creation and a long-press menu to modify or delete a group.
 * When the view is created, cached list data is shown at once and then reloaded; the progress
 * indicator appears only when there is no cache. Each load callback stores the response in the
 * singleton and rebuilds the adapter on a valid code. A delete remembers the group id in
 * mDeletedId, and its callback reloads the list and removes that id from TaskAndAlertSettingModel.
 */
package fragments.TaskAndAlert.groups;

import activities.BaseActivity;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.TaskAndAlert.models.TandAGroupItem;
import fragments.TaskAndAlert.models.TandAGroupsListModel;
import fragments.TaskAndAlert.models.TaskAndAlertSettingModel;
import fragments.TaskAndAlert.services.TaskAndAlertService;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class TaskGroupListFragment extends BaseFragment {

    private String mNavigationDirection;
    private RecyclerViewAdapter<TandAGroupItem> mListAdapter;
    private RecyclerView mRecyclerView;
    private TaskAndAlertService mTaskServices;
    /**
     * Id of the group whose delete request is in flight. deleteGroupsCallback reads it, since the
     * callback gets no other handle on the deleted item.
     */
    private String mDeletedId=NONE;
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * The direction is passed on to AddTandAGroupFragment for both new and modified groups.
     */
    public static TaskGroupListFragment newInstance(String direction) {
        TaskGroupListFragment frag = new TaskGroupListFragment();
        Bundle args = new Bundle();
        args.putString(CCMUtils.DIRECTION_KEY, direction);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the direction stays null.
        if (getArguments() != null) {
            mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
        }
        mTaskServices = new TaskAndAlertService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mParentView = inflater.inflate(R.layout.recycler_swipe_default, container, false);
        return mParentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.SHOW_BTN);
        // A null group opens the add screen in create mode.
        mAQuery.id(R.id.addFloatingBtn).clicked(v -> BaseActivity.replaceFragmentByTag(getAct(), AddTandAGroupFragment.newInstance(mNavigationDirection, null)));
        Util.setListViewEmptyViewText(mAQuery, "");

        mSwipeRefreshLayout=RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // A pull reloads without the progress dialog, because the swipe indicator is already
        // visible.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery,mSwipeRefreshLayout,()->{
            loadGroups(false);
        });

        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView,mSwipeRefreshLayout);

        ((AQuery) mAQuery.id(R.id.other_categories)).gone();

        // With valid cached data the list is drawn at once and reloaded quietly (progress false);
        // with no cache the load shows progress (true).
        boolean showProgress=true;
        if(TandAGroupsListModel.getInstance().isValidData()){
            setRecyclerAdapter();
            showProgress=false;
        }
        loadGroups(showProgress);
    }


    private void loadGroups(boolean progress) {
        mTaskServices.getGroupsList(new CallBack(this, "groupsListCallback"), progress);


    }

    /**
     * The refresh indicator is finished whether or not the code is valid.
     */
    public void groupsListCallback(Object caller, Object model) {

        TandAGroupsListModel.getInstance().setList((TandAGroupsListModel) model);
        String msg = TandAGroupsListModel.getInstance().response.message + NONE;
        // setRecyclerAdapter handles the empty case itself by showing "No data found.".
        if(ServiceUtil.isValidCode(TandAGroupsListModel.getInstance().response.code)){
            setRecyclerAdapter();
        }else{
            showToast(msg);
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }


    /**
     * The adapter reads the list straight from the singleton's response data, so each new load
     * means a new adapter.
     */
    private void setRecyclerAdapter() {
        if (TandAGroupsListModel.getInstance().isValidData()) {
            mListAdapter = null;

            mListAdapter = new RecyclerViewAdapter<TandAGroupItem>(TandAGroupsListModel.getInstance().response.data) {

                @Override
                public RecyclerView.ViewHolder setViewHolder(ViewGroup viewGroup) {
                    View view = ListItemUtil.getInflatedLayout(getActivity(), R.layout.task_group_list_item, viewGroup);
                    return new ItemViewHolder(view);
                }

                @Override
                public void onBindData(RecyclerView.ViewHolder holder, TandAGroupItem itemData) {
                    ItemViewHolder itemHolder = (ItemViewHolder) holder;
                    // The title row shows the item's toString output.
                    itemHolder.tvGroupTitle.setText(itemData.toString());
                    // Member names are joined by ListUtil.getListByKeySeparator under a "Members"
                    // label and then rendered as HTML.
                    String members = TextUtils.getDifferentColorTextColon("Members", ListUtil.getListByKeySeparator(itemData.userArray, "name"));

                    itemHolder.tvGroupMembers.setText(Html.fromHtml(members));
                    itemHolder.itemView.setOnClickListener(v -> performItemClick(itemData));
                    itemHolder.itemView.setOnLongClickListener(v -> handleLongClockListener(itemData));
                }
            };
            // Detaches the old adapter before the new one is attached.
            mRecyclerView.setAdapter(null);

            mRecyclerView.setAdapter(mListAdapter);
            RecyclerViewUtil.setRecyclerSetting(getActivity(), mRecyclerView);
        } else {
            //Show empty message
            Util.setListViewEmptyViewText(mAQuery, "No data found.");
            // Clearing the adapter lets the empty view with "No data found." show.
            mRecyclerView.setAdapter(null);
        }
    }

    /**
     * On Display Long click On Item
     */
    private boolean handleLongClockListener(TandAGroupItem data) {
        // A null item returns false, which leaves the long press unconsumed; any other item
        // returns true.
        if (data == null) {
            return false;
        }
        String[] array = {"Modify", "Delete"};
        DialogUtil.showOptionDialog(getActivity(), "", array, which -> {

            // The switch matches on the label text, so the strings in array and in the cases must
            // stay identical.
            switch (array[which]) {
                case "Modify":
                    BaseActivity.replaceFragmentByTag(getAct(), AddTandAGroupFragment.newInstance(mNavigationDirection,data));
                    break;
                case "Delete":
                    //Delete From action Dialog
                    DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, result -> {
                        if (result == DialogUtil.CONFIRM_YES) {
                            mDeletedId=data.id;
                            mTaskServices.deleteTaskGroup(mDeletedId,
                                    new CallBack(this, "deleteGroupsCallback"), true);
                        }
                    });
                    break;
            }

        });
        return true;
    }

    public void deleteGroupsCallback(Object caller, Object model) {

        // The stored response is then read through Constants.getGeneralCode and
        // Constants.getGeneralMsg.
        GeneralModel.getInstance().setList((GeneralModel) model);
        //delete group id
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            // On success the list is reloaded with progress and the group is dropped from the
            // settings metadata; the message is shown either way.
            loadGroups(true);
            TaskAndAlertSettingModel.getInstance().removeGroupById(mDeletedId);
        }
        showToast(Constants.getGeneralMsg());
    }

    @Override
    public void onStart() {
        super.onStart();
        String title = "Groups";
        setTitleBarBelowText(title);

    }

    /**
     * Empty, so tapping a row does nothing; only the long press acts.
     */
    private void performItemClick(TandAGroupItem data) {

    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvGroupTitle;
        TextView tvGroupMembers;

        ItemViewHolder(View view) {
            super(view);
            tvGroupTitle = ListItemUtil.getTV(view, R.id.tv_title);
            tvGroupMembers = ListItemUtil.getTV(view, R.id.tv_members);
        }
    }

}
