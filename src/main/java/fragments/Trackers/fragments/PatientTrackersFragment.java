/*
 * Shows one patient's trackers in a pull-to-refresh list and opens a tracker's history when a row
 * is tapped. The patient and a navigation direction travel in the fragment arguments, and onCreate
 * reads them back and builds the service. onViewCreated shows any tracker list already held by the
 * shared PatientTrackerModel singleton, then always requests a fresh list. getTrackersCallBack
 * stores the reply in that singleton and rebuilds the adapter from it. Each row shows the
 * tracker's name, icon, last tracked time and its last values joined with slashes.
 */
package fragments.Trackers.fragments;

import activities.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Patients.TrackersHistoryFragment;
import fragments.Trackers.models.PatientTrackerModel;
import fragments.Trackers.utils.TrackerUtils;

import java.util.ArrayList;

import models.Patient;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.TrackingService;

import util.utilities.CCMUtils;
import util.utilities.DateTimeUtil;
import util.utilities.DirectionUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class PatientTrackersFragment extends BaseFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mTrackersListView;

    /**
     * Recreated on every successful load, holding the singleton's current data list by reference
     * rather than a copy.
     */
    private TrackersListAdapter mAdapter;

    private TrackingService trackersService;
    /**
     * Put in the list's empty view only after a load fails or returns no trackers; until then the
     * empty view text is blank.
     */
    private String emptyText = "No Trackers Found";
    /**
     * Read from the arguments in onCreate; it decides the flag sent with every trackers request.
     */
    private String mNavigationDirection;

    /**
     * Stores the patient under the key that onCreate reads back with getSerialize, and stores the
     * direction beside it, so both are kept in the arguments bundle across fragment re-creation.
     */
    public static PatientTrackersFragment newInstance(Patient patient,
                                                      String direction) {
        PatientTrackersFragment fragment = new PatientTrackersFragment();
        Bundle args = new Bundle();
        args.putSerializable("patientPassingKey", patient);
        DirectionUtil.setArgumentForDirection(args, direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is given the host activity, so it is built here, once the fragment is
        // attached, rather than as a field initialiser.
        trackersService = new TrackingService(getActivity());
        mSelectedPatient = (Patient) getSerialize("patientPassingKey");
        mNavigationDirection = DirectionUtil.getDirectionStringFromArgs(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_patient_trackers_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);
        mTrackersListView = Util.getListViewWithEmptyView(mAQuery);
        // The empty view starts blank so no "No Trackers Found" text shows while the first request
        // is in flight.
        Util.setListViewEmptyViewText(mAQuery, "");

        // Cached data from an earlier load is shown at once and the refresh runs without a
        // progress indicator; with nothing cached, the progress indicator is requested until the
        // reply arrives.
        boolean isProgressVisible = true;
        if (PatientTrackerModel.getInstance().isValidData()) {
            isProgressVisible = false;
            setTrackersAdapter();
        }
        getPatientTrackersList(isProgressVisible);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery,
                R.id.patientTrackerSwipeView);
        // Pulling down repeats the request with the progress indicator off; getTrackersCallBack
        // ends the refresh when the reply comes back.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout,
                new OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        getPatientTrackersList(false);
                    }
                });
        RefreshLayoutUtil.setRefreshScrollListener(mTrackersListView, mSwipeRefreshLayout);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Header, image and the "Trackers" subtitle are set on every start, so they are restored
        // whenever the fragment becomes visible again.
        setActionBarTitle("", mSelectedPatient, false);
        setHeaderImage(false, getPatPid());
        setTitleBarBelowText("Trackers");
    }

    /**
     * The second argument is false when the screen was reached from provider note review and true
     * otherwise; the reply is routed to getTrackersCallBack, named by string.
     */
    private void getPatientTrackersList(boolean isProgressVisible) {
        trackersService.getTrackersList(getPatPid(), !CCMUtils.isFromProviderNoteReview(mNavigationDirection),
                new CallBack(this, "getTrackersCallBack"), isProgressVisible);
    }

    /**
     * Its name must stay in step with the string given to CallBack. The reply replaces the shared
     * singleton outright, so every later reader of PatientTrackerModel sees the new list.
     */
    public void getTrackersCallBack(Object caller, Object response) {

        PatientTrackerModel.getInstance().setList((PatientTrackerModel) response);

        // Prefixing an empty string turns a null code into "null", so only a code of exactly "0"
        // with a non-empty list counts as success; for example, a null response leaves no
        // instance, getInstance builds an empty one whose null code fails here, and emptyText is
        // shown.
        if (("" + PatientTrackerModel.getInstance().response.code).equalsIgnoreCase("0")
                && PatientTrackerModel.getInstance().isValidData()) {
            setTrackersAdapter();
        } else {
            Util.setListViewEmptyViewText(mAQuery, emptyText);
        }
        // Called on both branches, so success and failure alike end the refresh.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Reads the singleton's data at call time, so from the callback it has to run after setList.
     */
    private void setTrackersAdapter() {
        mAdapter = new TrackersListAdapter(getActivity(),
                PatientTrackerModel.getInstance().response.data);
        mTrackersListView.setAdapter(mAdapter);
    }

    /**
     * Serves rows straight from the list it is given, reusing row views through TrackersRowHolder.
     */
    private class TrackersListAdapter extends BaseAdapter {

        private ArrayList<PatientTrackerModel.TrackerData> data;
        private LayoutInflater mInflater;

        public TrackersListAdapter(Context context,
                                   ArrayList<PatientTrackerModel.TrackerData> trackers) {
            mInflater = LayoutInflater.from(context);
            data = trackers;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public PatientTrackerModel.TrackerData getItem(int position) {
            return data.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TrackersRowHolder holder;
            // Inflates and looks up child views only for a fresh row; a recycled row gets its
            // holder back from the view tag.
            if (convertView == null) {
                holder = new TrackersRowHolder();
                convertView = mInflater.inflate(R.layout.trackers_list_item, null, false);
                holder.trackerName = (TextView) convertView.findViewById(R.id.tvTrackerName);
                holder.trackerValue = (TextView) convertView.findViewById(R.id.tvTrackerValue);
                holder.trackerDate = (TextView) convertView.findViewById(R.id.tvTrackedDate);
                holder.imgTracker = (ImageView) convertView.findViewById(R.id.imgTracker);
                convertView.setTag(holder);
            } else {
                holder = (TrackersRowHolder) convertView.getTag();
            }

            final PatientTrackerModel.TrackerData item = getItem(position);

            if (item != null) {
                if (TextUtils.isTextValid(item.formatted_name)) {
                    holder.trackerName.setText(getItem(position).formatted_name);
                }

                if (TextUtils.isTextValid(item.name)) {
                    holder.imgTracker.setImageResource(TrackerUtils.getRelevantTrackerIcon(getItem(position).name));
                }

                // Without a last tracked entry only the date view is hidden.
                if (item.lastTracked != null) {
                    holder.trackerDate.setVisibility(View.VISIBLE);
                    CharSequence dis;
                    // Converts the stored timestamp to milliseconds and renders it relative to the
                    // current time, as a phrase such as "3 hours ago".
                    dis = DateUtils.getRelativeTimeSpanString(DateTimeUtil.getTimeStampToMilli(getItem(position).lastTracked.effective_datetime),
                            System.currentTimeMillis(), -50000);
                    holder.trackerDate.setText("" + dis);

                    // For example, values 120 and 80 with unit mmHg give "120/80 mmHg"; an empty
                    // value list shows N/A.
                    if (ListUtil.isValidList(item.lastTracked.value)) {
                        String unit = "" + item.unit;
                        holder.trackerValue.setText(getTrackerValues(item.lastTracked.value) + " " + unit);
                    } else {
                        holder.trackerValue.setText("N/A");
                    }
                } else {
                    holder.trackerDate.setVisibility(View.GONE);
                }
            }

            // The listener is set on every bind, so a recycled row opens its current item; taps do
            // nothing unless the patient is active.
            convertView.setOnClickListener(v -> {
                if (PatientUtil.getInstance().isPatientActive()) {
                    BaseActivity.replaceFragmentByTag(getActivity(),
                            TrackersHistoryFragment.getInstance("addTracker", item));
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's child views and is stored as the row's tag, so findViewById runs only when a
     * row is first inflated.
     */
    private class TrackersRowHolder {
        ImageView imgTracker;
        TextView trackerName;
        TextView trackerValue;
        TextView trackerDate;
    }

    /**
     * Joins the values in order with "/", so one value comes back unchanged and an empty list
     * gives an empty string.
     */
    private String getTrackerValues(ArrayList<PatientTrackerModel.Value> valuesArray) {
        String values = "";
        for (int i = 0; i < valuesArray.size(); i++) {
            if (values.isEmpty())
                values = valuesArray.get(i).value;
            else
                values += "/" + valuesArray.get(i).value;
        }
        return values;
    }

    @Override
    public void onDestroyView() {
        // Hides the subtitle set in onStart before the view is torn down.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }
}
