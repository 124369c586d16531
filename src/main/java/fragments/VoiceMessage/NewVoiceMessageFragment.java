package fragments.VoiceMessage;

import activities.DocToMeApplication;
import activities.MainActivity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.demievil.library.RefreshLayout;

import fragments.BaseFragment;
import fragments.Notification.NotificationUtil;
import fragments.VoiceMessage.models.ChatThreadMessagesListModel;
import fragments.VoiceMessage.models.NotificationsCounterModel;
import fragments.VoiceMessage.models.VoiceMessageItemModel;
import fragments.VoiceMessage.models.VoiceMessagesListModel;
import fragments.VoiceMessage.models.VoiceMessagesLocationListModel;
import fragments.VoiceMessage.services.VoiceMessagesApiService;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import pusher.PusherUtil;

import services.CallBack;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.HeaderInfoUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Fragment for displaying lists of voice messages
 */

public class NewVoiceMessageFragment extends BaseFragment {

    private static boolean isRefresh;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mListFooterView;
    private ListView mLvVoiceMsg;
    private RefreshLayout mRefreshLayout;
    private int mPageLimit = 0;
    private int totalRecords = 0;
    private int prevCount = 0;
    /**
     * One-based page of the provider list; load-more raises it and a refresh resets it to 1.
     */
    private Integer page = 1;
    private VoiceMessagesApiService mVoiceMsgApiService;
    private VoiceMessagesUtil.VoiceMessageType mMessagesType;
    private MessagesListAdapter mVoiceMsgAdapter;
    private String mTabType = NONE;
    private SegmentedGroup mSgMsgType;
    private TextView mTvProviderCountBadge, mTvPracticeCountBadge, mListEmptyText;
    private TextView mTvAllCount;
    private TextView mTvUrgentCount;
    private TextView mTvNonUrgentCount;
    /**
     * True means a load-more may start; false while one is in flight.
     */
    private boolean isLoadingMore = true;
    private ExpandableListView mExpandableLayout;
    /**
     * True while the provider tab is current. It drives the unarchive type, the empty text and
     * which container addRemoveTab shows.
     */
    private boolean isPrvTabClicked = true;

    public NewVoiceMessageFragment() {

    }

    public static NewVoiceMessageFragment newInstance() {
        NewVoiceMessageFragment messageFragment = new NewVoiceMessageFragment();
        return messageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One service instance, created before any view, serves every request except unarchive.
        mVoiceMsgApiService = new VoiceMessagesApiService(getAct());
    }

    /**
     * The badge is hidden and cleared first, so a count of 0 or less leaves nothing visible.
     */
    private void updateBadge(TextView badgeTextView, int countValue) {
        goneViews(badgeTextView);
        badgeTextView.setText(NONE);
        if (countValue > 0) {
            showViews(badgeTextView);
            badgeTextView.setText(String.valueOf(countValue));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_voice_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        // Defaults the saved type to "all" so initTabClicks always has a tab to select and load.
        if (!TextUtils.isTextValid(DocToMeApplication.prefs.getMsgTypeSelected())) {
            DocToMeApplication.prefs.setMsgTypeSelected("all");
        }
        initViews(view);
    }

    private void initViews(View view) {
        // The main container stays hidden until a list response arrives with a valid code.
        goneView(mAQuery, R.id.llMainContainer);
        mMessagesType = VoiceMessagesUtil.VoiceMessageType.MESSAGE_PROVIDER;
        mSgMsgType = ((SegmentedGroup) mAQuery.id(R.id.segMsgType).getView());
        ((AQuery) mAQuery.id(R.id.rbProvider)).text(TextUtils.getValidText(DocToMeApplication.prefs.getParentUserName()));
        ((AQuery) mAQuery.id(R.id.rbPractise)).text(TextUtils.getValidText(AppData.getInstance().getSelectedPractice().name));
        mTvProviderCountBadge = (TextView) view.findViewById(R.id.tvProviderCount);
        mTvPracticeCountBadge = (TextView) view.findViewById(R.id.tvPractiseCount);
        mTvAllCount = (TextView) view.findViewById(R.id.tvAllCount);
        mTvUrgentCount = (TextView) view.findViewById(R.id.tvUrgentCount);
        mTvNonUrgentCount = (TextView) view.findViewById(R.id.tvNonUrgentCount);
        callUpdateCountBadges();
        // Selecting the provider tab reloads with the current page value, not page 1. Selecting
        // the practice tab only swaps containers; its list is loaded through handleTypeCase.
        mSgMsgType.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbProvider) {
                isPrvTabClicked = true;
                goneView(mAQuery, R.id.llPractiseContainer);
                showView(mAQuery, R.id.llPrvcontainer);
                getPrvMsgsList(page);
            } else if (checkedId == R.id.rbPractise) {
                isPrvTabClicked = false;
                goneView(mAQuery, R.id.llPrvcontainer);
                showView(mAQuery, R.id.llPractiseContainer);
            }
        });
        populateProvList();
        populatePractiseList();
    }

    private void populatePractiseList() {
        mListEmptyText = mAQuery.id(R.id.empty_view).getTextView();
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.dashboardSwipeView);
        mExpandableLayout = (ExpandableListView) mAQuery.id(R.id.dasboardLayout).getView();
        mExpandableLayout.setEmptyView(mListEmptyText);
        RefreshLayoutUtil.setRefreshScrollListener(mExpandableLayout, mSwipeRefreshLayout);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getPracMsgsList());
        initTabClicks();
    }

    private void initTabClicks() {
        ((AQuery) mAQuery.id(R.id.llAllTab)).clicked(v -> handleTypeCase("all"));
        ((AQuery) mAQuery.id(R.id.llUrgentTab)).clicked(v -> handleTypeCase("urgent"));
        ((AQuery) mAQuery.id(R.id.llNonUrgentTab)).clicked(v -> handleTypeCase("Non-Urgent"));
        if (TextUtils.isTextValid(DocToMeApplication.prefs.getMsgTypeSelected())) {
            handleTypeCase(DocToMeApplication.prefs.getMsgTypeSelected());
        }
    }

    private void callUpdateCountBadges() {
        mVoiceMsgApiService.getNotificationsCount(new CallBack(this, "getNotificationsCountCallback"));
    }

    private void updateAllBadges() {
        NotificationUtil.updateNavDrawerCounter(NotificationsCounterModel.getInstance().response.data, MainActivity.sMainInstance);
        updateBadge(mTvPracticeCountBadge, NotificationsCounterModel.getInstance().response.data.practiseTotalUnreadCount);
        updateBadge(mTvProviderCountBadge, NotificationsCounterModel.getInstance().response.data.prvUnreadCount);
        // The All tab shows the practice total, the same figure as the practice badge.
        updateBadge(mTvAllCount, NotificationsCounterModel.getInstance().response.data.practiseTotalUnreadCount);
        updateBadge(mTvUrgentCount, NotificationsCounterModel.getInstance().response.data.practiseUrgentCount);
        updateBadge(mTvNonUrgentCount, NotificationsCounterModel.getInstance().response.data.practiseNonUrgentCount);
    }

    /**
     * Invoked by name through CallBack ("getNotificationsCountCallback"), so renaming it means
     * changing that string too. A valid code with invalid data leaves the badges unchanged.
     */
    public void getNotificationsCountCallback(final Object caller, final Object model) {
        NotificationsCounterModel.getInstance().setList((NotificationsCounterModel) model);
        if (ServiceUtil.isValidCode(NotificationsCounterModel.getInstance().response.code)) {
            if (NotificationsCounterModel.getInstance().isDataValid()) {
                updateAllBadges();
            }
        } else {
            showToast(NotificationsCounterModel.getInstance().response.message);
        }
    }

    private void populateProvList() {
        mMessagesType = VoiceMessagesUtil.VoiceMessageType.MESSAGE_PROVIDER;
        if (ListUtil.isValidList(VoiceMessagesApiService.getModel(mMessagesType).response.data)) {
            setListAdapter(false);
        }

        getPrvMsgsList(page);

        // The footer is inflated hidden and is shown only while a load-more request is pending.
        mListFooterView = LayoutInflater.from(getAct()).inflate(R.layout.load_more_footer, null, false);
        mListFooterView.setVisibility(View.GONE);

        mLvVoiceMsg = Util.getRefreshLayoutListView(mAQuery, mListFooterView, refreshListener, loadMoreListener);
        Util.setListViewEmptyViewText(mAQuery, NONE);
        mRefreshLayout = Util.getRefreshLayout();
        setListAdapter(false);
        mLvVoiceMsg.setOnScrollListener(listScrollListener);

        mLvVoiceMsg.setOnItemClickListener((adapterView, itemView, position, id) -> {
            VoiceMessageItemModel selObj = (VoiceMessageItemModel) adapterView.getItemAtPosition(position);
            if (selObj != null) {
                DocToMeApplication.prefs.setIsFromProviderList(true);
                DocToMeApplication.prefs.setIsArchivedMsg(selObj.archived);
                // The shared thread model is cleared before a thread screen opens.
                ChatThreadMessagesListModel.getInstance().onClearData();
                pushScreen(ChatThreadMessagesFragment.newInstance(selObj));
            }
        });
    }

    /**
     * Only archived messages get the option dialog; for others a long press does nothing. The type
     * sent is "provider" or "practice", following the tab that is current.
     */
    private void callUnarchiveMsg(VoiceMessageItemModel selObj) {
        ArrayList<String> optionList = new ArrayList<String>();
        if (selObj.archived) {
            optionList.add("Unarchive");
            DialogUtil.showOptionDialog(getAct(), "", ListUtil.getArrayFromList(optionList), optionPosition -> {
                String selectedOption = optionList.get(optionPosition);
                if (TextUtils.isTextEquals(selectedOption, "Unarchive")) {
                    DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to Unarchive?",
                            answer -> {
                                if (DialogUtil.isAccept(answer)) {
                                    String msgType = isPrvTabClicked ? "Provider" : "Practice";
                                    new VoiceMessagesApiService(getAct()).unArchiveMsg(selObj.id, msgType.toLowerCase(),
                                            new CallBack(this, "unarchiveMsgCallback"));
                                }
                            });

                }
            });
        }
    }


    private void handleTypeCase(String type) {
        mTabType = type;
        DocToMeApplication.prefs.setMsgTypeSelected(type);
        ((AQuery) mAQuery.id(R.id.tvAllMsgs)).textColor(getColor(R.color.gray_goose));
        ((AQuery) mAQuery.id(R.id.tvUrgentMsgs)).textColor(getColor(R.color.gray_goose));
        ((AQuery) mAQuery.id(R.id.tvNonUrgentMsgs)).textColor(getColor(R.color.gray_goose));

        // "all" sends no type filter (NONE), while the stored preference keeps "all" so the tab
        // can be restored.
        if (TextUtils.isTextEquals(type, "all")) {
            mTabType = NONE;
            ((AQuery) mAQuery.id(R.id.tvAllMsgs)).textColor(getColor(R.color.cyan_dark));
        } else if (TextUtils.isTextEquals(type, "urgent")) {
            mTabType = "urgent";
            ((AQuery) mAQuery.id(R.id.tvUrgentMsgs)).textColor(getColor(R.color.cyan_dark));
        } else {
            mTabType = "default";
            ((AQuery) mAQuery.id(R.id.tvNonUrgentMsgs)).textColor(getColor(R.color.cyan_dark));
        }
        getPracMsgsList();
    }

    private void getPracMsgsList() {
        PusherUtil.performVoiceMessageBadgeService(getAct());
        String msgType = "Practice";
        // The practice list is always requested as page 1 and has no load-more.
        mVoiceMsgApiService.getVoiceMessages(VoiceMessagesUtil.VoiceMessageType.MESSAGE_LOCATION, "1", mTabType, msgType.toLowerCase(),
                new CallBack(this, "getVoiceMessageLocationData"), true);
    }

    private void addRemoveTab(int isAccess) {
        if (isAccess == 0) {
            // The child count stays 2 after hiding, because GONE does not remove the view, so this
            // runs on every response with no access. Checking the practice button fires the
            // listener from initViews, which clears isPrvTabClicked.
            if (mSgMsgType.getChildCount() == 2) {
                mSgMsgType.getChildAt(0).setVisibility(View.GONE);
                mTvProviderCountBadge.setVisibility(View.INVISIBLE);
                ((AQuery) mAQuery.id(R.id.llPrvCount)).visibility(View.INVISIBLE);
                mSgMsgType.check(R.id.rbPractise);
                goneView(mAQuery, R.id.llPrvcontainer);
                showView(mAQuery, R.id.llPractiseContainer);
            }
        } else {
            mSgMsgType.getChildAt(0).setVisibility(View.VISIBLE);
            ((AQuery) mAQuery.id(R.id.llPrvCount)).visibility(View.VISIBLE);
            // The provider container is shown again only when the provider tab is the current one.
            if (isPrvTabClicked) {
                showView(mAQuery, R.id.llPrvcontainer);
            }
        }
    }

    /**
     * Invoked by name through CallBack ("getVoiceMessageLocationData"). Every branch ends by
     * stopping the swipe spinner.
     */
    public void getVoiceMessageLocationData(final Object caller, final Object model) {
        VoiceMessagesLocationListModel.getInstance().setList((VoiceMessagesLocationListModel) model);
        if (ServiceUtil.isValidCode(VoiceMessagesLocationListModel.getInstance().response.code)) {
            if (VoiceMessagesLocationListModel.getInstance().isValidData()) {
                showView(mAQuery, R.id.llMainContainer);
                goneView(mAQuery, R.id.llPrvcontainer);
                setGridAdapters();
                mListEmptyText.setText(NONE);
                callUpdateCountBadges();
                // showUserTab in the response meta decides whether the provider tab is offered. A
                // value of 0 hides it.
                int isAccess = VoiceMessagesLocationListModel.getInstance().response.meta.showUserTab;
                addRemoveTab(isAccess);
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

    private void updateUnreadBadges(int prvCount, int practiseCount) {
        updateBadge(mTvPracticeCountBadge, practiseCount);
        updateBadge(mTvProviderCountBadge, prvCount);
    }

    private void setGridAdapters() {
        DashboardOptionsAdapter vLAdapter = new DashboardOptionsAdapter(VoiceMessagesLocationListModel.getInstance().response.data);
        mExpandableLayout.setAdapter(vLAdapter);
        // All groups are expanded so child rows show without a tap. This is skipped when there are
        // no groups.
        final int COUNT_VALUE = VoiceMessagesLocationListModel.getInstance().response.data.size();
        if (COUNT_VALUE >= 1) {
            expendAllGroups(vLAdapter);
        }
    }

    private void expendAllGroups(DashboardOptionsAdapter dAdapter) {
        if (dAdapter == null)
            return;
        final int length = dAdapter.getGroupCount();
        for (int i = 0; i < length; i++) {
            mExpandableLayout.expandGroup(i);
        }
    }

    private void getPrvMsgsList(int page) {
        PusherUtil.performVoiceMessageBadgeService(getAct());
        String msgType = "Provider";
        mVoiceMsgApiService.getVoiceMessages(mMessagesType, String.valueOf(page), NONE, msgType.toLowerCase(),
                new CallBack(this, "updateVoiceMessageList"), true);
    }

    /**
     * Invoked by name through CallBack ("updateVoiceMessageList"). The response is stored and the
     * adapter rebuilt before the code is checked, so the list shows whatever the latest response
     * carried.
     */
    public void updateVoiceMessageList(final Object caller, final Object model) {
        VoiceMessagesListModel instance = VoiceMessagesApiService.getModel(VoiceMessagesUtil.VoiceMessageType.MESSAGE_PROVIDER);
        VoiceMessagesListModel messageModel = (VoiceMessagesListModel) model;
        instance.setProviderList(messageModel);
        setListAdapter(false);
        if (ServiceUtil.isValidCode(messageModel.response.code)) {
            showView(mAQuery, R.id.llMainContainer);
            mPageLimit = messageModel.response.meta.limit;
            // Which total is used depends on mMessagesType; the provider setup sets this type to
            // MESSAGE_PROVIDER.
            totalRecords = (mMessagesType == VoiceMessagesUtil.VoiceMessageType.MESSAGE_PROVIDER) ? messageModel.response.meta.userTotal :
                    messageModel.response.meta.practiceTotal;
            callUpdateCountBadges();
            int isAccess = messageModel.response.meta.showUserTab;
            addRemoveTab(isAccess);
        } else {
            showToast(messageModel.response.message);
        }
        // The "No record found" text appears only while the provider tab is current. On the
        // practice tab the text is cleared.
        if (!Util.isValidList(messageModel.response.data)) {
            if(isPrvTabClicked){
                Util.setListViewEmptyViewText(mAQuery, "No record found");
            }else{
                Util.setListViewEmptyViewText(mAQuery, NONE);
            }
        } else {
            Util.setListViewEmptyViewText(mAQuery, NONE);
        }

        // isRefresh is set only by loadRefreshRecords, so the spinner is stopped here only for
        // loads started by a pull. It is static, so its value is shared by all instances of this
        // fragment.
        if (isRefresh) {
            mRefreshLayout.setRefreshing(false);
            isRefresh = false;
        }
    }

    private void setListAdapter(boolean isFromLoadMore) {
        // A new adapter is built unless this is a load-more and an adapter already exists. In that
        // case only notifyDataSetChanged runs, which keeps the scroll position. The adapter holds
        // no rows of its own and reads the shared model each time.
        if (!(mVoiceMsgAdapter != null && isFromLoadMore)) {
            // Before the list view is looked up (the first call in populateProvList), this does
            // nothing. The call after the lookup sets the adapter.
            if (mLvVoiceMsg != null) {
                mLvVoiceMsg.setAdapter(null);
                mVoiceMsgAdapter = new MessagesListAdapter(getAct());
                mLvVoiceMsg.setAdapter(mVoiceMsgAdapter);
            }
        } else {
            mVoiceMsgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Invoked by name through CallBack. After a successful unarchive, only the list of the current
     * tab is reloaded.
     */
    public void unarchiveMsgCallback(final Object caller, final Object model) {
        if (parseGenModel(model)) {
            if (isPrvTabClicked) {
                getPrvMsgsList(page);
            } else {
                getPracMsgsList();
            }
        }
    }

    /**
     * Passed as the last argument of load-more requests; the other list requests pass true.
     */
    private final boolean mIsProgressShown = false;
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = () -> loadRefreshRecords();
    private final RefreshLayout.OnLoadListener loadMoreListener = new RefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            if (!isLoadingMore) {
                mRefreshLayout.setLoading(false);
                return;
            }
            // A total of 0 means no count has arrived yet, so the limit check is skipped and a
            // load is allowed.
            if (totalRecords != 0) {
                // Stops paging once the pages already asked for cover the total. With a limit of
                // 20 and a total of 45, page 2 gives 40 and page 3 may still load; page 3 gives 60
                // and loading stops.
                if ((page * mPageLimit) > totalRecords) {
                    mRefreshLayout.setLoading(false);
                    return;
                }
            }
            // Blocks further load-more calls until messagesLoadMoreCallBack sets this back to
            // true, so one scroll cannot start several page requests.
            isLoadingMore = false;
            mRefreshLayout.setLoading(true);
            mListFooterView.setVisibility(View.VISIBLE);
            // The page number is raised before the request goes out. appendList lowers it again
            // when the server reports page "0", so page stays at the last page that loaded.
            mVoiceMsgApiService.getVoiceMessages(mMessagesType, String.valueOf(page = page + 1), NONE, "Provider".toLowerCase(),
                    new CallBack(NewVoiceMessageFragment.this, "messagesLoadMoreCallBack"), mIsProgressShown);
        }
    };

    private final AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Pull-to-refresh is enabled only while the first row's top is at or below the list's
            // top edge, so scrolling up inside the list does not start a refresh. An empty list
            // counts as 0, which leaves refresh enabled.
            int topRowVerticalPosition =
                    (mLvVoiceMsg == null || mLvVoiceMsg.getChildCount() == 0) ?
                            0 : mLvVoiceMsg.getChildAt(0).getTop();
            mRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
        }
    };

    /**
     * A pull resets paging to page 1, and isRefresh lets updateVoiceMessageList stop the spinner.
     */
    private void loadRefreshRecords() {
        isRefresh = true;
        page = 1;
        getPrvMsgsList(page);
    }

    /**
     * Order matters: the new rows are appended to the shared model first, then the existing
     * adapter is notified. isLoadingMore is reset whatever the response was, so a failed page does
     * not block later loads.
     */
    public void messagesLoadMoreCallBack(final Object caller, final Object model) {
        if (mVoiceMsgAdapter != null) {
            if (mVoiceMsgAdapter.getCount() > 0) {
                // Holds the index of the last row before the new page is appended.
                prevCount = mVoiceMsgAdapter.getCount() - 1;
            }
        }
        appendList(model);
        setListAdapter(true);
        mRefreshLayout.setLoading(false);
        mListFooterView.setVisibility(View.GONE);
        isLoadingMore = true;
    }

    private void appendList(Object model) {
        VoiceMessagesListModel instance = (VoiceMessagesListModel) model;
        // A meta page of "0" means no further rows. Nothing is appended and the page raised in
        // onLoad is rolled back.
        if (!instance.response.meta.page.equals("0")) {
            if (mMessagesType == VoiceMessagesUtil.VoiceMessageType.MESSAGE_PROVIDER) {
                VoiceMessagesApiService.getModel(VoiceMessagesUtil.VoiceMessageType.MESSAGE_PROVIDER).
                        appendProviderList(instance);
            } else {
                VoiceMessagesApiService.getModel(VoiceMessagesUtil.VoiceMessageType.MESSAGE_LOCATION).
                        appendPracticeLocationList(instance);
            }
        } else {
            page = page - 1;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Voice Messages", null, true);
    }

    /**
     * Hides the header icon before the view is torn down.
     */
    @Override
    public void onDestroyView() {
        NavToolBar.getInstance().setHeaderIconVisibility(false);
        super.onDestroyView();
    }

    private class MessageRowHolder {
        ImageView messageIcon;
        TextView tvUnreadBadge;
        AQuery itemAQuery;
    }

    private class MessagesListAdapter extends BaseAdapter {

        Context mContext;
        LayoutInflater mInflater;
        MediaPlayer mediaPlayer;

        MessagesListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutUtil.getLayoutInflater(context);
        }

        @Override
        public int getCount() {
            // The count is read from the shared model on every call, so appended rows appear after
            // notifyDataSetChanged.
            if (Util.isValidList(VoiceMessagesApiService.getModel(mMessagesType).response.data)) {
                return AdapterUtil.getItemCount(VoiceMessagesApiService.getModel(mMessagesType).response.data);
            } else
                return 0;
        }

        @Override
        public VoiceMessageItemModel getItem(int i) {
            ArrayList<VoiceMessageItemModel> itemList = VoiceMessagesApiService.getModel(mMessagesType).response.data;
            // Returns null when the position is past the end of the data; getView binds nothing
            // for a null item.
            if (Util.isValidList(itemList) && i < itemList.size()) {
                return itemList.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            MessageRowHolder rowHolder;
            if (convertView == null) {
                rowHolder = new MessageRowHolder();
                convertView = mInflater.inflate(R.layout.voice_message_list_item, null, false);
                rowHolder.itemAQuery = new AQuery(convertView);
                rowHolder.tvUnreadBadge = rowHolder.itemAQuery.id(R.id.navBadgeTextView).getTextView();
                convertView.setTag(rowHolder);
            } else {
                rowHolder = (MessageRowHolder) convertView.getTag();
            }
            final VoiceMessageItemModel selObj = getItem(i);
            if (selObj != null) {
                String updatedOn = (selObj.lastAction == null || !TextUtils.isTextValid(selObj.lastAction.created)) ? "" :
                        DateTimeUtil.getDisplayTimeSSAMPM(selObj.lastAction.created);
                String sTitle = VoiceMessagesUtil.getNumberToShow(TextUtils.getValidText(selObj.number));
                ((AQuery) rowHolder.itemAQuery.id(R.id.who_what_whom)).text(TextUtils.getFormatText(sTitle));
                ((AQuery) rowHolder.itemAQuery.id(R.id.when)).text(updatedOn);
                ((AQuery) rowHolder.itemAQuery.id(R.id.text_last_message)).text(VoiceMessagesUtil.getActionString(selObj));
                VoiceMessagesUtil.updateBadge(rowHolder.tvUnreadBadge, selObj.unreadCount);
                // Returning false leaves the long click unconsumed.
                convertView.setOnLongClickListener(view -> {
                    callUnarchiveMsg(selObj);
                    return false;
                });
                convertView.setOnClickListener(v -> {
                    DocToMeApplication.prefs.setIsFromProviderList(true);
                    DocToMeApplication.prefs.setIsArchivedMsg(selObj.archived);
                    ChatThreadMessagesListModel.getInstance().onClearData();
                    pushScreen(ChatThreadMessagesFragment.newInstance(selObj));
                });
            }
            return convertView;
        }
    }

    private static class GroupViewHolder {
        TextView mHeaderText;
        ImageView mShowHideArrow;
    }

    private static class ChildViewHolder {
        AQuery itemAQuery;
        TextView tvUnreadBadge;
        LinearLayout llContainer;
    }

    private class DashboardOptionsAdapter extends BaseExpandableListAdapter {
        private final ArrayList<VoiceMessagesLocationListModel.VoiceMessageLocationItem> dataList;

        DashboardOptionsAdapter(ArrayList<VoiceMessagesLocationListModel.VoiceMessageLocationItem> dataList) {
            this.dataList = dataList;
        }

        @Override
        public int getGroupCount() {
            return this.dataList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group with an invalid position or no data reports no children.
            final boolean isValid = ListUtil.isValidGp(dataList, groupPosition) && ListUtil.isValidList(dataList.get(groupPosition).data);
            return isValid ? dataList.get(groupPosition).data.size() : 0;
        }

        @Override
        public VoiceMessagesLocationListModel.VoiceMessageLocationItem getGroup(int i) {
            return dataList.get(i);
        }

        @Override
        public VoiceMessageItemModel getChild(int groupPosition, int childPosition) {
            final boolean isValid = ListUtil.isValidGp(dataList, groupPosition) && ListUtil.isValidList(dataList.get(groupPosition).data) &&
                    childPosition < dataList.get(groupPosition).data.size();
            return isValid ? dataList.get(groupPosition).data.get(childPosition) : null;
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
            // Ids are plain positions, so they are not stable across data changes.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            final GroupViewHolder gHolder;
            final View baseView;
            if (convertView == null) {
                gHolder = new GroupViewHolder();
                baseView = ListItemUtil.getInflatedLayout(getAct(), R.layout.vm_location_header_item, parent);
                gHolder.mHeaderText = ListItemUtil.getTV(baseView, R.id.tvTitle);
                gHolder.mShowHideArrow = ListItemUtil.getImgV(baseView, R.id.showHideImg);
                HeaderInfoUtil.setHeaderPadding(gHolder.mHeaderText);
                baseView.setTag(gHolder);
            } else {
                baseView = convertView;
                gHolder = (GroupViewHolder) baseView.getTag();
            }
            VoiceMessagesLocationListModel.VoiceMessageLocationItem item = getGroup(groupPosition);
            gHolder.mHeaderText.setText(TextUtils.getValidText(item.name));
            gHolder.mShowHideArrow.setImageResource(isExpanded ? R.drawable.cyan_arrow_up : R.drawable.cyan_arrow_down);
            // The arrow is hidden for groups with no child rows.
            gHolder.mShowHideArrow.setVisibility(ListUtil.isValidList(item.data) ? View.VISIBLE : View.GONE);
            return baseView;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder rowHolder;
            if (convertView == null) {
                rowHolder = new ChildViewHolder();
                convertView = ListItemUtil.getInflatedLayout(getAct(), R.layout.voice_message_location_list_item, parent);
                rowHolder.itemAQuery = new AQuery(convertView);
                rowHolder.tvUnreadBadge = rowHolder.itemAQuery.id(R.id.navBadgeTextView).getTextView();
                rowHolder.llContainer = ListItemUtil.getLinearLayout(convertView, com.chaos.view.R.id.content);
                convertView.setTag(rowHolder);
            } else {
                rowHolder = (ChildViewHolder) convertView.getTag();
            }
            final VoiceMessageItemModel selObj = getChild(groupPosition, childPosition);
            if (selObj != null) {
                String updatedOn = (selObj.lastAction == null || !TextUtils.isTextValid(selObj.lastAction.created)) ? NONE :
                        DateTimeUtil.getDisplayTimeSSAMPM(selObj.lastAction.created) ;
                String sTitle = VoiceMessagesUtil.getNumberToShow(TextUtils.getValidText(selObj.number));
                ((AQuery) rowHolder.itemAQuery.id(R.id.who_what_whom)).text(sTitle);
                ((AQuery) rowHolder.itemAQuery.id(R.id.when)).text(updatedOn);
                ((AQuery) rowHolder.itemAQuery.id(R.id.text_last_message)).text(VoiceMessagesUtil.getActionString(selObj));
                VoiceMessagesUtil.updateBadge(rowHolder.tvUnreadBadge, selObj.unreadCount);
                rowHolder.llContainer.setOnClickListener(v -> {
                    // Practice rows mark the thread as not opened from the provider list, while
                    // provider rows mark it true.
                    DocToMeApplication.prefs.setIsFromProviderList(false);
                    DocToMeApplication.prefs.setIsArchivedMsg(selObj.archived);
                    ChatThreadMessagesListModel.getInstance().onClearData();
                    pushScreen(ChatThreadMessagesFragment.newInstance(selObj));
                });
                rowHolder.llContainer.setOnLongClickListener(view -> {
                    callUnarchiveMsg(selObj);
                    return false;
                });
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not selectable; taps are handled by the llContainer listeners set in
            // getChildView.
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
    }


}
