/*
 * Shows voice messages grouped by location in an expandable list, with pull-to-refresh and an
 * All/Urgent filter that is saved in preferences. Choosing a filter or refreshing calls
 * loadVoiceMessageData, whose reply arrives in getVoiceMessageLocationData. That method stores the
 * reply in the VoiceMessagesLocationListModel singleton and builds a DashboardOptionsAdapter over
 * its data. Tapping a message row clears the shared thread model and opens
 * ChatThreadMessagesFragment for that record.
 */
package fragments.VoiceMessage;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.VoiceMessage.models.ChatThreadMessagesListModel;
import fragments.VoiceMessage.models.VoiceMessageItemModel;
import fragments.VoiceMessage.models.VoiceMessagesLocationListModel;
import fragments.VoiceMessage.services.VoiceMessagesApiService;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import pusher.PusherUtil;

import services.CallBack;

import util.utilities.DateTimeUtil;
import util.utilities.HeaderInfoUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class VoiceMessageLocationListFragment  extends BaseFragment {

    private ExpandableListView mExpandableLayout;
    private TextView mListEmptyText;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private VoiceMessagesApiService mVmService;

    /**
     * True shows all messages and false shows only urgent ones. It sets the filter argument of
     * each request and the saved preference.
     */
    private boolean mIsForAll = true;
    public VoiceMessageLocationListFragment() {
        super();
    }

    public static VoiceMessageLocationListFragment newInstance() {
        VoiceMessageLocationListFragment fragment = new VoiceMessageLocationListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVmService = new VoiceMessagesApiService(getAct());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vm_location_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);

        mListEmptyText = mAQuery.id(R.id.empty_view).getTextView();

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.dashboardSwipeView);
        mExpandableLayout = (ExpandableListView) mAQuery.id(R.id.dasboardLayout).getView();

        // The empty view shows the status text whenever the list has no adapter or no groups.
        mExpandableLayout.setEmptyView(mListEmptyText);
        RefreshLayoutUtil.setRefreshScrollListener(mExpandableLayout, mSwipeRefreshLayout);
        // Pull-to-refresh reloads with whichever filter is currently chosen.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, this::loadVoiceMessageData);


        mAQuery.id(R.id.tvAllMsgs).clicked(v->handleTypeCase(true));
        mAQuery.id(R.id.tvUrgentMsgs).clicked(v->handleTypeCase(false));

        // Applies the saved filter through handleTypeCase, which also performs the load. Any saved
        // value other than "all" counts as urgent.
        if(TextUtils.isTextValid(DocToMeApplication.prefs.getMsgTypeSelected())){
            if(TextUtils.isTextEquals("all",DocToMeApplication.prefs.getMsgTypeSelected())){
                handleTypeCase(true);
            }else{
                handleTypeCase(false);
            }
        }
    }

    /**
     * Colours the chosen tab cyan_dark and the other gray_goose, saves "all" or "urgent", then
     * reloads the list.
     */
    private void handleTypeCase(boolean isBotn){
        mIsForAll =isBotn;
        if(isBotn){
            mAQuery.id(R.id.tvAllMsgs).getTextView().setTextColor(getColor(R.color.cyan_dark));
            mAQuery.id(R.id.tvUrgentMsgs).getTextView().setTextColor(getColor(R.color.gray_goose));
        }else{
            mAQuery.id(R.id.tvAllMsgs).getTextView().setTextColor(getColor(R.color.gray_goose));
            mAQuery.id(R.id.tvUrgentMsgs).getTextView().setTextColor(getColor(R.color.cyan_dark));
        }

        DocToMeApplication.prefs.setMsgTypeSelected((mIsForAll)?"all":"urgent");
        loadVoiceMessageData();
    }
    private void loadVoiceMessageData() {

        // Updates the voice-message badge before requesting the messages grouped by location. The
        // filter argument is NONE for all messages and "1" for urgent only.
        PusherUtil.performVoiceMessageBadgeService(getAct());
        mVmService.getVoiceMessages(VoiceMessagesUtil.VoiceMessageType.MESSAGE_LOCATION, "1", (mIsForAll)?NONE:"1", "Practice".toLowerCase(), new CallBack(VoiceMessageLocationListFragment.this, "getVoiceMessageLocationData"), true);
    }

    /**
     * Three outcomes: a valid code with data sets the adapter and clears the status text; a valid
     * code with no data shows "No data found." and removes the adapter; an invalid code clears the
     * text, removes the adapter and shows the server message. The refresh indicator is stopped in
     * all three.
     */
    public void getVoiceMessageLocationData(Object caller, Object response) {
        VoiceMessagesLocationListModel.getInstance().setList((VoiceMessagesLocationListModel) response);

        if (ServiceUtil.isValidCode(VoiceMessagesLocationListModel.getInstance().response.code)) {
            if (VoiceMessagesLocationListModel.getInstance().isValidData()) {
                setGridAdapters();
                mListEmptyText.setText(NONE);
            } else {
                mListEmptyText.setText("No data found.");
                mExpandableLayout.setAdapter((ExpandableListAdapter) null);
            }
        } else {
            mListEmptyText.setText(NONE);
            mExpandableLayout.setAdapter((ExpandableListAdapter) null);
            showToast(VoiceMessagesLocationListModel.getInstance().response.message);
        }

        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setGridAdapters() {
        // The adapter reads the model's data list directly, so the groups reflect whatever the
        // last response stored.
        DashboardOptionsAdapter expandAdapter = new DashboardOptionsAdapter(VoiceMessagesLocationListModel.getInstance().response.data);
        mExpandableLayout.setAdapter(expandAdapter);

        // Expand the groups only when there is at most one location
        if (VoiceMessagesLocationListModel.getInstance().response.data.size() <= 1) {
            expendAllGroups(expandAdapter);
        }
    }


    private void expendAllGroups(DashboardOptionsAdapter adapter) {
        if (adapter == null) return;

        // Expands each group by position.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            mExpandableLayout.expandGroup(i);
        }
    }

    @Override
    public void onDestroyView() {
        // Hides the toolbar header icon when this view is torn down.
        NavToolBar.getInstance().setHeaderIconVisibility(false);
        super.onDestroyView();
    }

    /**
     * Each group is a location item and its children are that location's data entries. Group and
     * child ids are just their positions.
     */
    private class DashboardOptionsAdapter extends BaseExpandableListAdapter {

        private final ArrayList<VoiceMessagesLocationListModel.VoiceMessageLocationItem> dataList;

        DashboardOptionsAdapter(ArrayList<VoiceMessagesLocationListModel.VoiceMessageLocationItem> dataList) {
            this.dataList = dataList;
        }

        @Override
        public int getGroupCount() {
            return dataList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return dataList.get(groupPosition).data.size();
        }

        @Override
        public VoiceMessagesLocationListModel.VoiceMessageLocationItem getGroup(int groupPosition) {
            return dataList.get(groupPosition);
        }

        @Override
        public VoiceMessageItemModel getChild(int groupPosition, int childPosition) {
            return dataList.get(groupPosition).data.get(childPosition);
        }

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
            // Ids are positions, which change whenever a reload replaces the data, so they are not
            // reported as stable.
            return false;
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder groupViewHolder = null;
            // A new row is inflated only when there is no view to reuse. Its views are cached in a
            // holder kept in the view's tag, so recycled rows skip the lookups.
            if (convertView == null) {
                groupViewHolder = new GroupViewHolder();
                convertView = ListItemUtil.getInflatedLayout(getAct(), R.layout.vm_location_header_item, parent);

                groupViewHolder.mHeaderText = ListItemUtil.getTV(convertView, R.id.tvTitle);
                groupViewHolder.mShowHideArrow = ListItemUtil.getImgV(convertView, R.id.showHideImg);

                HeaderInfoUtil.setHeaderPadding(groupViewHolder.mHeaderText);
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }

            groupViewHolder.mHeaderText.setText(TextUtils.getValidText(getGroup(groupPosition).name));
            // The arrow points up while the group is expanded and is hidden when the location has
            // no messages, as judged by ListUtil.isValidList.
            groupViewHolder.mShowHideArrow.setImageResource(((isExpanded) ? R.drawable.cyan_arrow_up : R.drawable.cyan_arrow_down));
            groupViewHolder.mShowHideArrow.setVisibility(((ListUtil.isValidList(getGroup(groupPosition).data)) ? View.VISIBLE : View.GONE));

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are not selectable through the list. Taps are handled by the click listener set
            // on each row's layout instead.
            return false;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder childViewHolder = null;
            if (convertView == null) {
                childViewHolder = new ChildViewHolder();
                convertView = ListItemUtil.getInflatedLayout(getAct(), R.layout.voice_message_location_list_item, parent);
                childViewHolder.itemAQuery = new AQuery(convertView);
                childViewHolder.tvUnreadBadge =  childViewHolder.itemAQuery.id(R.id.navBadgeTextView).getTextView();

                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }


            VoiceMessageItemModel singleRecord = getGroup(groupPosition).data.get(childPosition);
            if (singleRecord != null) {

                // The time shows only when lastAction and its created value are valid; otherwise
                // it is blank, which also overwrites the text from a recycled row.
                String whenTime = (singleRecord.lastAction != null && TextUtils.isValidValues(singleRecord.lastAction.created)) ? DateTimeUtil.getDisplayTimeSSAMPM(singleRecord.lastAction.created) : "";
                String who_what_whom = VoiceMessagesUtil.getNumberToShow(TextUtils.getValidText(singleRecord.number));

                childViewHolder.itemAQuery.id(R.id.who_what_whom).text(who_what_whom);
                childViewHolder.itemAQuery.id(R.id.when).text(whenTime);
                childViewHolder.itemAQuery.id(R.id.text_last_message).text(VoiceMessagesUtil.getActionString(singleRecord));
                VoiceMessagesUtil.updateBadge(childViewHolder.tvUnreadBadge, singleRecord.unreadCount);
                // Clears the shared thread model before opening the chat thread fragment for this
                // record.
                childViewHolder.itemAQuery.id(R.id.liner_parent_voice_message).clicked(v->{
                    ChatThreadMessagesListModel.getInstance().onClearData();
                    BaseActivity.replaceFragmentByTag(getAct(), ChatThreadMessagesFragment.newInstance(singleRecord));
                });

            }

            return convertView;
        }

    }

    /**
     * Caches the header's title and arrow views for reuse.
     */
    private class GroupViewHolder {
        TextView mHeaderText;
        ImageView mShowHideArrow;
    }
    /**
     * Caches the row's AQuery and its unread badge view for reuse.
     */
    private class ChildViewHolder {

        TextView tvUnreadBadge;
        AQuery itemAQuery;
    }
}
