/*
 * Shows one paged list of Direct messages, either received or sent as chosen by the load type
 * passed to newInstance. loadInboxList asks InboxService for a page, and inboxListCallBack stores
 * the result in the shared InboxModel singleton, reads paging meta, then rebuilds the adapter from
 * that shared list via getAdapterData. Cached data for the type is shown at once and the first
 * page is fetched without a progress dialog. Pull-to-refresh restarts at page 1 and load-more
 * advances the page. A row tap opens ViewInboxFragment, and the floating button opens
 * NewInboxFragment when the ACL allows it.
 */
package fragments.Inbox;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.demievil.library.RefreshLayout;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;

import java.util.ArrayList;

import models.inbox.InboxMessageModel;
import models.inbox.InboxModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.InboxService;

import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;

public class DirectInboxListFragment extends BaseFragment {


    /**
     * Empty-list text, used when the user has no HISP, when the response code isn't "0", or when
     * the stored data isn't valid.
     */
    private static final String INBOX_EMPTY_MSG = "No message found.\n Press (+) button to add new message.";
    private static final String DIRECT_ADMIN_MSG = "You don't have DIRECT account.Please contact your facility admin to get a DIRECT account.";
    /**
     * Received or sent key read from the arguments; it decides which InboxModel list the callback
     * writes and the adapter reads.
     */
    private String mLoadType;
    private ListView mPullAndLoadListView;
    private RefreshLayout mRefreshLayout;
    private InboxListAdapter mAdapter;
    private InboxService mInboxService;
    private boolean isRefresh;
    private boolean isLoadingMore;
    /**
     * Both come from the response meta and feed the load-more guard; they keep their previous
     * values if parsing fails.
     */
    private int pageLimit, totalRecords;
    private View listFooterView;
    /**
     * 1-based page number of the last page requested.
     */
    private int page = 1;

    public DirectInboxListFragment() {
        // Required empty public constructor
    }

    /**
     * The load type is stored in the arguments rather than a field so onCreate can read it back
     * when the system recreates the fragment.
     */
    public static DirectInboxListFragment newInstance(String loadType) {
        Bundle args = new Bundle();
        DirectInboxListFragment fragment = new DirectInboxListFragment();
        args.putString(DirectInboxUtil.LOAD_TYPE, loadType);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onViewCreated triggers the first loadInboxList call.
        mInboxService = new InboxService(getActivity());
        if (getArguments() != null) {
            mLoadType = getArguments().getString(DirectInboxUtil.LOAD_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_inbox_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // The footer starts hidden and is shown only while a load-more request is in flight.
        listFooterView = layoutInflater.inflate(R.layout.load_more_footer, null, false);
        listFooterView.setVisibility(View.GONE);
        mPullAndLoadListView = Util.getRefreshLayoutListView(mAQuery, listFooterView, refreshListener, loadMoreListener);
        Util.setListViewEmptyViewText(mAQuery, "");
        mRefreshLayout = Util.getRefreshLayout();
        Util.setRefreshScrollListener(mPullAndLoadListView, mRefreshLayout);
        boolean showProgress = true;
        // If the shared model already holds valid data for this type, it is shown at once and the
        // refetch below runs without a progress dialog.
        if (InboxModel.getInstance().isValidData(mLoadType)) {
            setInboxAdapter();
            showProgress = false;
        }

        // The view can be rebuilt while the fragment instance survives, so paging is reset and
        // only the first page is requested.
        page =1;
        loadInboxList(showProgress, 1);

        mAQuery.id(R.id.addFloatingBtn).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.replaceFragmentByTag(getActivity(), NewInboxFragment.newInstance(null, null));

            }
        });

        // The add button is shown only when the ACL has a direct inbox entry whose newMessage
        // equals 1; in every other case it is removed from layout.
        if (GlobalACLModel.getInstance().getDirectInbox() != null && GlobalACLModel.getInstance().getDirectInbox().newMessage == 1) {
            mAQuery.id(R.id.addFloatingBtn).visible();
        } else {
            mAQuery.id(R.id.addFloatingBtn).gone();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(DirectInboxUtil.DIRECT_TITLE, null, true);

    }

    /**
     * Checked in inboxListCallBack, which clears it and ends the RefreshLayout loading state.
     */
    private boolean isRefreshing = false;


    /**
     * Pull-to-refresh discards paging and requests page 1 again, with no progress dialog because
     * the swipe indicator is already showing.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            isRefresh = true;
            page = 1;
            loadInboxList(false, page);


        }
    };

    /**
     * Load-more runs only while isLoadingMore is set, and stops once the pages fetched cover the
     * total. Example with pageLimit 100 and total 250: at page 2, 200 is not above 250, so page 3
     * is requested; at page 3, 300 exceeds 250, so it returns. A total of 0 means no meta was read
     * and does not stop paging.
     */
    private RefreshLayout.OnLoadListener loadMoreListener = () -> {
        if (!isLoadingMore) {
            mRefreshLayout.setLoading(false);
            return;
        }
        if (totalRecords != 0 && page * pageLimit > totalRecords) {
            mRefreshLayout.setLoading(false);
            return;
        }
        // Cleared before the request so further scroll events don't start overlapping page loads.
        isLoadingMore = false;
        mRefreshLayout.setLoading(true);
        listFooterView.setVisibility(View.VISIBLE);
        page++;
        loadInboxList(false, page);

    };

    private void loadInboxList(boolean showProgress, int pageNumber) {
        // With no HISP address the user has no Direct account, so the empty text and an info
        // dialog are shown and no request is made.
        if (DocToMeApplication.prefs.getHisp() == null || DocToMeApplication.prefs.getHisp().isEmpty()) {
            Util.setListViewEmptyViewText(mAQuery, INBOX_EMPTY_MSG);
            DialogUtil.showInformationDialog(getActivity(), "Info!", DIRECT_ADMIN_MSG, null);
            return;
        }
        // Requests a fixed page size of 100; CallBack is given this fragment and the name of
        // inboxListCallBack, which receives the parsed InboxModel.
        mInboxService.getInboxList(mLoadType, pageNumber, 100, new CallBack(this, "inboxListCallBack"), showProgress);
    }

    /**
     * The response is stored per load type first. The code is then compared as text, and "0" with
     * valid data counts as success; anything else shows the empty message and leaves the current
     * adapter in place.
     */
    public void inboxListCallBack(Object caller, Object object) {
        String responseCode;
        if (mLoadType.equalsIgnoreCase(DirectInboxUtil.TYPE_RECEIVE)) {
            InboxModel.getInstance().setList((InboxModel) object);
            responseCode = InboxModel.getInstance().response.code + "";
        } else {
            InboxModel.getInstance().setSentList((InboxModel) object);
            responseCode = InboxModel.getSentInstance().response.code + "";
        }
        if (responseCode.equalsIgnoreCase("0") && InboxModel.getInstance().isValidData(mLoadType)) {
            try {
                if (mLoadType.equalsIgnoreCase(DirectInboxUtil.TYPE_RECEIVE)) {
                    pageLimit = TextUtils.getIntegerValue(InboxModel.getInstance().response.meta.limit);
                    totalRecords = TextUtils.getIntegerValue(InboxModel.getInstance().response.meta.total);
                } else {
                    pageLimit = TextUtils.getIntegerValue(InboxModel.getSentInstance().response.meta.limit);
                    totalRecords = TextUtils.getIntegerValue(InboxModel.getSentInstance().response.meta.total);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            if (isRefreshing) {
                isRefreshing = false;
                mRefreshLayout.setLoading(false);
            }
            Util.setListViewEmptyViewText(mAQuery, "");
            // The adapter is rebuilt over the whole stored list each time rather than appending
            // rows.
            setInboxAdapter();
        } else {
            Util.setListViewEmptyViewText(mAQuery, INBOX_EMPTY_MSG);
        }
    }

    private void setInboxAdapter() {
        mAdapter = new InboxListAdapter(getActivity(), getAdapterData());
        mPullAndLoadListView.setAdapter(mAdapter);

        mPullAndLoadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The shared message model is cleared so the detail screen does not show the
                // previously opened message.
                InboxMessageModel.getInstance().onClearData();
                // A negative position is clamped to 0. The row is read from getAdapterData at tap
                // time, so it reflects whatever list the shared model holds then.
                position = (position < 0) ? 0 : position;
                BaseActivity.replaceFragmentByTag(getActivity(), ViewInboxFragment.newInstance(getAdapterData().get(position)));
            }
        });
    }

    /**
     * Picks the received or sent list from the shared model, matching the list the callback wrote
     * for this load type.
     */
    private ArrayList<InboxModel.InboxData> getAdapterData() {
        if (mLoadType.equalsIgnoreCase(DirectInboxUtil.TYPE_RECEIVE)) {
            return InboxModel.getInstance().response.data;
        }
        return InboxModel.getSentInstance().response.data;
    }

    // Inbox Adapter
    private class InboxListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<InboxModel.InboxData> data;

        InboxListAdapter(Context context, ArrayList<InboxModel.InboxData> list) {
            mInflater = LayoutUtil.getLayoutInflater(context);
            data = list;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows, so the list shows its empty view instead of failing.
            return (data != null) ? data.size() : 0;
        }

        @Override
        public InboxModel.InboxData getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Recycled rows are reused and only inflated when none is offered.
            if (view == null) {
                view = mInflater.inflate(R.layout.inbox_list_item, viewGroup, false);
            }

            AQuery aq = new AQuery(view);

            // These views are hidden first so a recycled row never keeps the previous item's text;
            // each is shown again only if the current item has a value.
            aq.id(R.id.tvInboxName).gone();
            aq.id(R.id.tvInboxFrom).gone();
            aq.id(R.id.tvInboxSubject).gone();

            InboxModel.InboxData data = this.data.get(i);

            // Only the first sender is shown, by name when it has one and by email otherwise.
            if (data.from != null && !data.from.isEmpty()) {
                if (!data.from.get(0).name.isEmpty()) {
                    aq.id(R.id.tvInboxName).text(data.from.get(0).name).visible();
                } else if (!data.from.get(0).email.isEmpty()) {
                    aq.id(R.id.tvInboxName).text(data.from.get(0).email).visible();
                }

            }

            if (!data.subject.isEmpty()) {
                aq.id(R.id.tvInboxSubject).text(data.subject).visible();
            }
            if (TextUtils.isValidValues(data.receivedDate)) {
                // The received date is parsed with the pattern "yyyy-MM-dd HH:mm:ss" before
                // display.
                String date = Util.getCustomMilliSeconds(data.receivedDate, "yyyy-MM-dd HH:mm:ss");
                aq.id(R.id.tvTime).text(date).visible();
            }

            return view;
        }

        private class ViewHolder {
            public TextView name;
            public TextView email;
            public TextView subject;

        }
    }
}
