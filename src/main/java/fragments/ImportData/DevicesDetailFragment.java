/*
 * Shows the data entries of one import source for the selected patient in a pull-to-refresh list.
 * newInstance stores the source in the arguments, and onCreate reads it along with the selected
 * patient. onViewCreated shows any cached DevicesDetailModel data, then always requests fresh
 * data. getDeviceDataCallBack stores each response in that shared model, so it also serves as the
 * cache next time, and then either binds the adapter or sets the empty-list text.
 * DeviceDataAdapter turns each entry into a row with its name, value and capture time.
 */
package fragments.ImportData;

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

import fragments.BaseFragment;
import fragments.ImportData.models.DevicesDetailModel;
import fragments.ImportData.models.ImportDataService;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.Util;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class DevicesDetailFragment extends BaseFragment {
    private static final String SOURCE_KEY = "sourceKey";
    private String mSelectedSource;
    private ImportDataService deviceService;
    private ListView detailListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public DevicesDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Passing the source through the arguments lets it survive the system recreating the fragment.
     */
    public static DevicesDetailFragment newInstance(String selectedDevice) {
        DevicesDetailFragment fragment = new DevicesDetailFragment();
        Bundle args = new Bundle();
        args.putString(SOURCE_KEY, selectedDevice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceService = new ImportDataService(getActivity());
        if (getArguments() != null) {
            mSelectedSource = getArguments().getString(SOURCE_KEY);
        }
        // mSelectedPatient is inherited, and its pid is read on every request, so a patient must
        // be selected before the view is created.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_devices_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        detailListView = Util.getListViewWithEmptyView(mAQuery);
        // Blank empty text avoids showing a message while the first request is pending.
        Util.setListViewEmptyViewText(mAQuery, "");
        // The layout is shared with the device list screen; this screen hides its add button.
        mAQuery.id(R.id.addCustomBtn).gone();
        boolean showProgress = true;
        // Cached data is shown at once and the spinner is skipped, but the request below is still
        // sent. The cache is one shared model, not kept per source.
        if (DevicesDetailModel.getInstance().isValidData()) {
            showProgress = false;
            setDeviceDataAdapter();
        }
        getDeviceDataAPI(showProgress);
        //Setting swipe to refresh view
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.devicesSwipeView);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshes quietly, since the swipe indicator already shows progress.
                getDeviceDataAPI(false);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void getDeviceDataAPI(boolean showProgress) {
        // CallBack receives the handler method's name as a string, so it must match
        // getDeviceDataCallBack.
        deviceService.getDeviceDetail(mSelectedSource, mSelectedPatient.pid, showProgress,
                new CallBack(this, "getDeviceDataCallBack"));
    }

    public void getDeviceDataCallBack(Object caller, Object object) {
        // The response is stored first so it becomes the cache, and response.code must not be null
        // for the check below. Only code "0" with valid data binds the list, and the refresh
        // indicator is stopped on both branches.
        DevicesDetailModel.getInstance().setList((DevicesDetailModel) object);
        if (DevicesDetailModel.getInstance().response.code.equalsIgnoreCase("0") &&
                DevicesDetailModel.getInstance().isValidData()) {
            setDeviceDataAdapter();
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No SelfAssessmentSection found for this device.");
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);

    }

    private void setDeviceDataAdapter() {
        // A new adapter is built over the model's current deviceData list each time, rather than
        // updating the old one.
        DeviceDataAdapter adapter = new DeviceDataAdapter(getActivity(),
                DevicesDetailModel.getInstance().response.data.deviceData);
        detailListView.setAdapter(adapter);
    }

    ///=========================================
    // MARK: - Adapter for device data list
    ///=========================================

    public class DeviceDataAdapter extends BaseAdapter {
        Context mContext;
        LayoutInflater inflater;
        ArrayList<DevicesDetailModel.DeviceData> mData;
        /**
         * Keeps the given list itself, so rows show whatever it holds when the ListView asks.
         */
        public DeviceDataAdapter(Context context,
                                 ArrayList<DevicesDetailModel.DeviceData> data) {
            mContext = context;
            inflater = LayoutUtil.getLayoutInflater(mContext);
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public DevicesDetailModel.DeviceData getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup parent) {
            DeviceViewHolder holder;
            // A recycled row brings its holder in the tag; only new rows inflate device_list_item
            // and look up their views.
            if (null == view) {
                view = inflater.inflate(R.layout.device_list_item, parent, false);
                holder = new DeviceViewHolder();
                holder.tvDeviceName = (TextView) view.findViewById(R.id.tvDeviceName);
                holder.tvConnectedSince = (TextView) view.findViewById(R.id.tvConnectedSince);
                holder.tvLastSynced = (TextView) view.findViewById(R.id.tvLastSynced);
                view.setTag(holder);
            } else {
                holder = (DeviceViewHolder) view.getTag();
            }
            DevicesDetailModel.DeviceData data = getItem(position);

            holder.tvDeviceName.setText(data.name);
            // The view named for connected-since shows the entry's value here.
            holder.tvConnectedSince.setText(data.value);
            // time_captured is rewritten from yyyy-MM-dd HH:mm:ss to MM/dd/yyyy HH:mm, which moves
            // the month first and drops the seconds.
            String dateInputFormat = "yyyy-MM-dd HH:mm:ss";
            String dateOutputFormat = "MM/dd/yyyy HH:mm";

            String dateOutput = DateTimeUtil.getFormattedDate(dateInputFormat,
                    dateOutputFormat, data.time_captured);
            holder.tvLastSynced.setText(dateOutput);

            return view;
        }

        private class DeviceViewHolder {
            public TextView tvDeviceName, tvConnectedSince, tvLastSynced;
        }
    }
}
