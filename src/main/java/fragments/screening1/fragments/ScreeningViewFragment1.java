/*
 * Shows the screenings of one type for the currently selected patient as a pull-to-refresh list,
 * and opens a detail screen when a row is tapped. getInstance puts the type id into the arguments.
 * onCreate reads that id together with the patient. onViewCreated builds the list, wires the click
 * and refresh listeners and starts the first load. Every load goes through ScreeningService and
 * returns in getScreeningViewCallBack, which stores the response in the shared ScreeningViewModel,
 * attaches a new adapter or shows a not-found message, and stops the refresh animation.
 */
package fragments.screening1.fragments;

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
import fragments.screening1.models.ScreeningViewModel;
import fragments.screening1.services.ScreeningService;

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

/**
 * Screening view fragment displays the list of added screening details
 *
 */
public class ScreeningViewFragment1 extends BaseFragment {

    /**
     * Argument key under which getInstance stores the screening type id and onCreate reads it
     * back.
     */
    private static final String SCREENING_TYPE_KEY = "screeningTypeId";

    private ListView mScreeningTypeListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private ScreeningService mScreeningService;
    /**
     * Type id whose screenings are listed; it starts empty and is replaced from the arguments in
     * onCreate.
     */
    private String mSelectedTypeId = "";

    /**
     * Use this factory to create the fragment, because onCreate calls getString on getArguments()
     * with no null check and needs the bundle built here.
     */
    public static ScreeningViewFragment1 getInstance(String typeId) {
        ScreeningViewFragment1 fragment = new ScreeningViewFragment1();
        Bundle args = new Bundle();
        args.putString(SCREENING_TYPE_KEY, typeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Patient taken once at creation; loadScreeningList later reads its pid, so a null
        // selected patient makes the first load fail.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mSelectedTypeId = getArguments().getString(SCREENING_TYPE_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screening_view,
                container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The service, AQuery and list view are built here rather than in onCreate because they
        // need the inflated view, so loadScreeningList can only run after this point.
        mScreeningService = new ScreeningService(getActivity());
        //Initializing AQuery with fragment view
        mAQuery = new AQuery(getActivity(), view);

        //Initializing SwipeRefreshLayout
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery,
                R.id.screeningDetailSwipeView);

        //Initializing ListView
        mScreeningTypeListView = Util.getListViewWithEmptyView(mAQuery);
        // Clears the empty-view text so no not-found message shows while the first request is
        // running; the callback sets the message only when the response has no rows.
        Util.setListViewEmptyViewText(mAQuery, "");

        //Load the list of screenings
        loadScreeningList(true);

        // Listener for screening item click
        mScreeningTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> gridView, View itemView, int clickedPosition, long id) {

                // getItemAtPosition returns the adapter's getItem result, so this cast holds while
                // the list is backed by ScreeningViewAdapter.
                ScreeningViewModel.ScreeningView screeningData = (ScreeningViewModel.ScreeningView)gridView.getItemAtPosition(clickedPosition);

                // Opens the detail screen for the tapped row, passing the patient, the row's type
                // id and the row's own id.
                BaseActivity.replaceFragmentByTag(getActivity(),
                        ScreeningDetailsFragment1.getInstance(mSelectedPatient,
                                screeningData.screening_type_id,
                                screeningData.id));
            }
        });

        //Listener for Pull to Refresh
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout,
                new OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadScreeningList(false);
                    }
                });

        //ScrollListener for ListView
        RefreshLayoutUtil.setRefreshScrollListener(mScreeningTypeListView,
                mSwipeRefreshLayout);
    }


    // Call the web service for list of screenings of the selected type
    private void loadScreeningList(boolean isProgress) {
        // The string names the public handler below, so it and the name getScreeningViewCallBack
        // must stay identical.
        mScreeningService.getScreeningViewList(mSelectedPatient.pid,
                mSelectedTypeId,
                new CallBack(this, "getScreeningViewCallBack"),
                isProgress);
    }

    // Callback method called once the loadScreeningList response returns
    public void getScreeningViewCallBack(Object webservice, Object result) {

        // Replaces the shared ScreeningViewModel with the response object. If result is null,
        // getInstance then builds a fresh model whose data list is empty, so the else branch shows
        // the not-found text.
        ScreeningViewModel.getInstance().setList((ScreeningViewModel) result);
        Logger.log("getScreeningViewCallBack ");

        if(ScreeningViewModel.getInstance().response.data != null
                && !ScreeningViewModel.getInstance().response.data.isEmpty()) {

            // A new adapter is built on every successful load, first load or refresh, so the list
            // shows the latest response.
            ScreeningViewAdapter adapter = new ScreeningViewAdapter(getActivity(),
                    ScreeningViewModel.getInstance().response.data);
            mScreeningTypeListView.setAdapter(adapter);

        } else {
            // Only the empty-view text changes here; an adapter set by an earlier load stays
            // attached.
            Util.setListViewEmptyViewText(mAQuery, "Cannot find the Screening View");
        }

        //Stop refresh animation
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }


    /**
     * Screening View adapter which holds the list of Screening view objects.
     */
    private class ScreeningViewAdapter extends BaseAdapter {

        private Context context;
        /**
         * The constructor replaces this empty list with the caller's list itself, not a copy.
         */
        private ArrayList<ScreeningViewModel.ScreeningView> dataList = new ArrayList<>();

        private LayoutInflater mInflater;

        public ScreeningViewAdapter(Context context, ArrayList<ScreeningViewModel.ScreeningView> appointmentList) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
            dataList = appointmentList;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {

            ListViewHolder holder;
            View view = convertView;

            // A null convertView means no recycled row is available, so a row is inflated and its
            // views are cached in a holder stored as the view's tag; recycled rows reuse that
            // holder.
            if (convertView == null) {
                holder = new ListViewHolder();

                view = mInflater.inflate(R.layout.screening_view_item, viewGroup, false);
                holder.tvScreeningDate = (TextView) view.findViewById(R.id.tvScreeningDate);
                holder.tvScreeningTypeName = (TextView) view.findViewById(R.id.tvScreeningTypeName);
                holder.tvScreenedBy = (TextView) view.findViewById(R.id.tvScreenedBy);

                view.setTag(holder);
            } else {
                holder = (ListViewHolder)convertView.getTag();
            }

            ScreeningViewModel.ScreeningView dataItem = getItem(position);

            if (dataItem.created != null) {
                String formattedTime = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", dataItem.created);
                holder.tvScreeningDate.setText(TextUtils.getDifferentFontText("Added on:", formattedTime));
            }

            if(dataItem.screen_type_name != null) {
                holder.tvScreeningTypeName.setVisibility(View.VISIBLE);
                holder.tvScreeningTypeName.setText(dataItem.screen_type_name);

            } else {
                holder.tvScreeningTypeName.setVisibility(View.VISIBLE);
            }

            // A null user name is treated like an empty one, and both hide the line with GONE;
            // otherwise the row reads "By: " followed by the name.
            String userName = dataItem.user_name != null ? dataItem.user_name: "";
            if(!userName.isEmpty()) {
                holder.tvScreenedBy.setVisibility(View.VISIBLE);
                holder.tvScreenedBy.setText("By: " +userName);
            }
            else {
                holder.tvScreenedBy.setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so position 3 yields id 3; the click handler
            // uses the model's own id field instead.
            return position;
        }

        @Override
        public int getCount() {
            // The row count follows the list passed in, which getScreeningViewCallBack has already
            // checked is non-null and non-empty.
            return dataList.size();
        }

        @Override
        public ScreeningViewModel.ScreeningView getItem(int position) {
            return dataList.get(position);
        }
    }

    /**
     * View cache kept as each row's tag so getView finds the three text views without repeating
     * the lookups.
     */
    private class ListViewHolder {
        TextView tvScreeningDate, tvScreeningTypeName, tvScreenedBy;
    }
}
