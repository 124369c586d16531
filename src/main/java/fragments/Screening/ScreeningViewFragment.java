/*
 * Shows the screening records of one screening type for the selected patient, and opens a record's
 * details when it is tapped. onCreate fixes the patient and the type id. onViewCreated wires up
 * the list and pull-to-refresh and starts the first load. Each load ends in
 * getScreeningViewCallBack, which stores the parsed result in the shared ScreeningViewModel
 * singleton and builds a new adapter from it. The private adapter and view holder render one row
 * per record, showing its date, type name and who screened it.
 */
package fragments.Screening;

import activities.BaseActivity;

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

import fragments.BaseFragment;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class ScreeningViewFragment extends BaseFragment{
    /**
     * Argument key under which getInstance stores the type id and onCreate reads it back.
     */
    private static final String SCREENING_TYPE_KEY = "screeningTypeId";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mScreeningTypeListView;
    private ScreeningService mScreeningService;
    /**
     * Screening type id sent with every list request; it starts empty and onCreate replaces it
     * with the value from the arguments.
     */
    private String mSelectedTypeId = "";

    /**
     * Creates the fragment with the type id in its arguments bundle; onCreate needs this bundle
     * because it reads getArguments() without a null check.
     */
    public static ScreeningViewFragment getInstance(String selectedType) {
        ScreeningViewFragment fragment = new ScreeningViewFragment();
        Bundle args = new Bundle();
        args.putString(SCREENING_TYPE_KEY, selectedType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient is read only once, here; its pid is used by every later load and is passed
        // on to the details screen.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mSelectedTypeId = getArguments().getString(SCREENING_TYPE_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_screening_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mScreeningService = new ScreeningService(getActivity());

        mAQuery = new AQuery(getActivity(), view);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id
                .screeningDetailSwipeView);
        mScreeningTypeListView = Util.getListViewWithEmptyView(mAQuery);
        // The empty text stays blank until the first response arrives, so no "not found" message
        // appears while loading.
        Util.setListViewEmptyViewText(mAQuery, "");

        // The first load shows the progress indicator; the refresh listener below passes false
        // because the swipe spinner is already visible.
        loadScreeningList(true);
        mScreeningTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items come from the adapter's getItem, so each one is a ScreeningView record.
                ScreeningViewModel.ScreeningView data =
                        (ScreeningViewModel.ScreeningView) parent.getItemAtPosition(position);

                // The details screen gets the patient, the row's own type id and its record id.
                ScreeningDetailsFragment fragment = ScreeningDetailsFragment.getInstance(
                        mSelectedPatient, data.screening_type_id, data.id);
                BaseActivity.replaceFragmentByTag(getActivity(), fragment);
            }
        });

        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadScreeningList(false);
            }
        });
        // Links the refresh gesture to the list's scroll position.
        RefreshLayoutUtil.setRefreshScrollListener(mScreeningTypeListView, mSwipeRefreshLayout);
    }

    /**
     * The response is routed to getScreeningViewCallBack, which is named here as a string, so
     * renaming that method also needs this string changed.
     */
    private void loadScreeningList(boolean showProgress) {
        mScreeningService.getScreeningViewList(mSelectedPatient.pid, mSelectedTypeId,
                new CallBack(this, "getScreeningViewCallBack"), showProgress);
    }

    /**
     * Handles the list response: obj is cast to ScreeningViewModel and becomes the shared
     * singleton, replacing any earlier result. A null or empty data list sets the "not found"
     * empty text and builds no new adapter; otherwise a new adapter is built over that list. The
     * refresh spinner is stopped in both cases.
     */
    public void getScreeningViewCallBack(Object caller, Object obj) {
        ScreeningViewModel.getInstance().setList((ScreeningViewModel) obj);

        Logger.log("getScreeningViewCallBack ");

        // The null check covers parsed responses whose data field came back null, even though
        // Response starts it as an empty list.
        if (ScreeningViewModel.getInstance().response.data == null
                || ScreeningViewModel.getInstance().response.data.isEmpty()) {
            Util.setListViewEmptyViewText(mAQuery, "Cannot find the Screening View");
        } else {
            ScreeningViewAdapter adapter = new ScreeningViewAdapter(getActivity(),
                    ScreeningViewModel.getInstance().response.data);
            mScreeningTypeListView.setAdapter(adapter);
        }

        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Adapter over the list it is given; it keeps that reference rather than its own empty
     * starting list.
     */
    private class ScreeningViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;
        private ArrayList<ScreeningViewModel.ScreeningView> dataList = new ArrayList<>();

        public ScreeningViewAdapter(Context context, ArrayList<ScreeningViewModel.ScreeningView> data) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
            this.dataList = data;

        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public ScreeningViewModel.ScreeningView getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id; the records' own id fields are not used here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ListViewHolder holder;
            // Rows are recycled: a new row is inflated only when none is passed in, and its
            // TextViews are looked up once and kept in a ListViewHolder tag.
            if (convertView == null) {
                holder = new ListViewHolder();
                convertView = mInflater.inflate(R.layout.screening_view_item, viewGroup, false);
                holder.tvScreeningDate = (TextView) convertView.findViewById(R.id
                        .tvScreeningDate);
                holder.tvScreeningTypeName = (TextView) convertView.findViewById(R.id
                        .tvScreeningTypeName);
                holder.tvScreenedBy = (TextView) convertView.findViewById(R.id.tvScreenedBy);

                convertView.setTag(holder);
            } else {
                holder = (ListViewHolder) convertView.getTag();
            }
            ScreeningViewModel.ScreeningView data = getItem(position);

            if (data.created != null) {
                // Converts the server timestamp from year-month-day with time into month/day/year,
                // shown after an "Added on:" label in a different font.
                String date = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss",
                        "MM/dd/yyyy", data.created);
                holder.tvScreeningDate.setText(TextUtils.getDifferentFontText("Added on:", date));
            }
            if (data.screen_type_name != null) {
                holder.tvScreeningTypeName.setVisibility(View.VISIBLE);
                holder.tvScreeningTypeName.setText(data.screen_type_name);
            } else {
                holder.tvScreeningTypeName.setVisibility(View.VISIBLE);
            }

            // A null name is treated as empty. Because rows are recycled, visibility is set in
            // both branches so that a line hidden for an earlier row does not stay hidden.
            String userName = data.user_name != null ? data.user_name : "";

            if (userName.isEmpty()) {
                holder.tvScreenedBy.setVisibility(View.GONE);
            } else {
                holder.tvScreenedBy.setVisibility(View.VISIBLE);
                holder.tvScreenedBy.setText("By: " + userName);
            }

            return convertView;
        }
    }

    /**
     * Caches a row's three TextViews so that getView avoids repeated findViewById calls.
     */
    private class ListViewHolder {
        TextView tvScreeningDate;
        TextView tvScreeningTypeName;
        TextView tvScreenedBy;
    }
}
