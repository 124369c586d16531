/*
 * Lists the recorded entries of one tracker for the selected patient and opens an entry, or a
 * blank form, in AddTrackerFragment. The tracker and a screen direction arrive as arguments, while
 * the patient comes from AppData. onViewCreated wires the add button and swipe-to-refresh and
 * starts the first load. getTrackerHistory asks PatientService for the data, and
 * getHistoryCallBack stores the answer in the shared TrackerHistoryModel instance before giving
 * its list to the adapter. The direction decides which encounter id is queried and whether the add
 * button shows.
 */
package fragments.Patients;

import activities.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.melnykov.fab.FloatingActionButton;

import fragments.BaseFragment;
import fragments.RemoteMonitoring.util.RPMUtil;
import fragments.Trackers.fragments.AddTrackerFragment;
import fragments.Trackers.models.PatientTrackerModel;

import java.util.ArrayList;

import models.TrackerHistoryModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class TrackersHistoryFragment extends BaseFragment {

    private static String KEY_SELECTED_TRACKER = "keySelectedTracker";
    private String mScreenDirection = "";
    private TrackersHistoryAdapter mAdapter;
    private PatientTrackerModel.TrackerData mSelectedTracker;
    private PatientService patientService;
    private ListView mHistoryListView;
    private FloatingActionButton btnAddTracker;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * The tracker is stored under KEY_SELECTED_TRACKER, which onCreate reads back, and it must be
     * Serializable to fit in the Bundle.
     */
    public static TrackersHistoryFragment getInstance(String dir, PatientTrackerModel.TrackerData selectedTracker) {
        TrackersHistoryFragment f = new TrackersHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("direction_key", dir);
        bundle.putSerializable(KEY_SELECTED_TRACKER, selectedTracker);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        patientService = new PatientService(getAct());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Without valid arguments the direction stays an empty string and the tracker stays null.
        // That hides the add button and skips every history request.
        if (isValidArgs()) {
            mScreenDirection = getArgDirStr();
            mSelectedTracker = (PatientTrackerModel.TrackerData) getArguments().getSerializable(KEY_SELECTED_TRACKER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tracker_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);

        btnAddTracker = (FloatingActionButton) mAQuery.id(R.id.addFloatingBtn).getView();
        mHistoryListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");

        btnAddTracker.setOnClickListener(view1 -> {
            // The shared history model is cleared before the add screen opens, and null is passed
            // in place of a history entry. A row tap instead passes the tapped entry.
            if (mSelectedTracker != null) {
                TrackerHistoryModel.getInstance().onClearData();
                BaseActivity.replaceFragmentByTag(getAct(), AddTrackerFragment.newInstance(mSelectedTracker, null));
            }
        });

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.encounterSwipeView);
        // A pull to refresh reloads with the progress flag off, while the first load below passes
        // true.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getTrackerHistory(false));
        RefreshLayoutUtil.setRefreshScrollListener(mHistoryListView, mSwipeRefreshLayout);

        getTrackerHistory(true);

        // The add button shows only for the addTracker direction, in any letter case, and an
        // active patient; every other case hides it.
        if (mScreenDirection.equalsIgnoreCase("addTracker") && isPatActive()) {
            btnAddTracker.setVisibility(View.VISIBLE);
        } else {
            btnAddTracker.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarSubTitle(AppData.getInstance().getPatientTitle(mSelectedPatient), AppData.getInstance().getPatientSubTitle(mSelectedPatient), false);
        setHeaderImage(false, getPatPid());
        // The text under the title is set only when the tracker and its formatted name exist.
        if (mSelectedTracker != null && mSelectedTracker.formatted_name != null) {
            setTitleBarBelowText(mSelectedTracker.formatted_name);
        }
    }

    private void getTrackerHistory(boolean isShowProgress) {
        // No request is made when the tracker is missing or its id formats to empty text.
        if (mSelectedTracker != null && !TextUtils.getFormatText(mSelectedTracker.id).isEmpty()) {
            String trackerId = mSelectedTracker.id;
            // When RPMUtil reports the direction as coming from RPM, the RPM encounter id is sent;
            // otherwise the last CCM encounter id is sent.
            patientService.getTrackerHistory(getPatPid(), RPMUtil.isFromRpm(mScreenDirection) ? getPatRpmEncounterId()
                    : getPatLastCCMEncId(), trackerId, "", new CallBack(this, "getHistoryCallBack"), isShowProgress);
        }
    }

    public void getHistoryCallBack(Object caller, Object model) {
        TrackerHistoryModel.getInstance().setList((TrackerHistoryModel) model);

        // A null or empty answer shows the message instead of building an adapter.
        if (TrackerHistoryModel.getInstance().response.data != null && !TrackerHistoryModel.getInstance().response.data.isEmpty()) {
            setHistoryAdapter();
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No history found for this tracker");
        }

        // Runs on both branches, so the refresh indicator stops whether or not history was found.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setHistoryAdapter() {
        mAdapter = new TrackersHistoryAdapter(getAct(), TrackerHistoryModel.getInstance().response.data);
        mHistoryListView.setAdapter(mAdapter);
    }

    private class TrackersHistoryAdapter extends BaseAdapter {
        private ArrayList<TrackerHistoryModel.HistoryData> data;
        private LayoutInflater mInflater;

        public TrackersHistoryAdapter(Context context, ArrayList<TrackerHistoryModel.HistoryData> trackers) {
            mInflater = LayoutInflater.from(context);
            data = trackers;
        }

        @Override
        public int getCount() {
            // There is no null check here because setHistoryAdapter builds this adapter only from
            // a non-null, non-empty list.
            return data.size();
        }

        @Override
        public TrackerHistoryModel.HistoryData getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HistoryRowHolder rowHolder;

            // The two TextViews are looked up once per inflated row and kept in the view tag, so
            // reused rows skip the lookup.
            if (convertView == null) {
                rowHolder = new HistoryRowHolder();
                convertView = mInflater.inflate(R.layout.tracker_history_list_item, null, false);
                rowHolder.trackerValue = (TextView) convertView.findViewById(R.id.tvTrackerValues);
                rowHolder.trackerDate = (TextView) convertView.findViewById(R.id.tvTrackerDate);
                convertView.setTag(rowHolder);

            } else {
                rowHolder = (HistoryRowHolder) convertView.getTag();
            }

            TrackerHistoryModel.HistoryData history = getItem(position);

            String trackerValue = "";
            // Joins the entry's values with "/" in order, then appends a space and the unit. For
            // example, values 120 and 80 with unit mmHg give "120/80 mmHg". With no values the
            // text is just a space and the unit.
            for (int i = 0; i < history.value.size(); i++) {
                if (trackerValue.isEmpty()) {
                    trackerValue = history.value.get(i).value;
                } else {
                    trackerValue += "/" + history.value.get(i).value;
                }
            }

            rowHolder.trackerValue.setText(trackerValue + " " + history.unit);

            String trackerDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", history.effective_datetime);

            // The listener is set on every bind so a reused row opens the entry it now shows,
            // together with the selected tracker.
            convertView.setOnClickListener(v -> BaseActivity.replaceFragmentByTag(getAct(), AddTrackerFragment.newInstance(mSelectedTracker, history)));

            rowHolder.trackerDate.setText(trackerDate);

            return convertView;
        }
    }

    private class HistoryRowHolder {
        TextView trackerValue, trackerDate;
    }

    @Override
    public void onDestroyView() {
        // Stops any running animation on the refresh layout before the view is torn down; the
        // check skips this when the layout was never assigned.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.clearAnimation();
        }
        super.onDestroyView();
    }
}
