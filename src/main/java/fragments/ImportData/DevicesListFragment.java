/*
 * Lists the import sources connected for the selected patient and opens DevicesDetailFragment for
 * the tapped one. onViewCreated shows any cached DevicesModel data first, then always requests
 * fresh data, showing the spinner only when nothing was cached. Pull-to-refresh repeats the
 * request quietly. getDeviceListCallBack stores each response in the shared model and either binds
 * DeviceAdapter or sets the empty text. Each row shows the first device name, the connected-since
 * and last-captured times, and an icon loaded from the server.
 */
package fragments.ImportData;

import activities.DocToMeApplication;

import android.content.Context;
import android.os.Bundle;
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
import fragments.ImportData.models.DevicesModel;
import fragments.ImportData.models.ImportDataService;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class DevicesListFragment extends BaseFragment {

    private ImportDataService importDataService;
    private ListView deviceListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public DevicesListFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; the patient comes from AppData in onCreate.
     */
    public static DevicesListFragment newInstance() {
        DevicesListFragment fragment = new DevicesListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        importDataService = new ImportDataService(getActivity());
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
        mAQuery = new AQuery(getAct(), view);
        deviceListView = Util.getListViewWithEmptyView(mAQuery);
        // NONE is inherited from BaseFragment and is set before the first request.
        Util.setListViewEmptyViewText(mAQuery, NONE);
        boolean showProgress = true;
        if (DevicesModel.getInstance().isValidData()) {
            showProgress = false;
            setDeviceAdapter();
        }
        getDeviceListAPI(showProgress);
        // The cast holds because DeviceAdapter's getItem returns DevicesModel.Device; the row's
        // source is what the detail screen requests.
        deviceListView.setOnItemClickListener((adapterView, view1, i, l) -> {
            DevicesModel.Device device = (DevicesModel.Device)adapterView.getItemAtPosition(i);
            pushScreen(DevicesDetailFragment.newInstance(device.source));
        });
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.devicesSwipeView);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDeviceListAPI(false);
            }
        });
    }

    // ==============================================
    // MARK: - API Calls
    // ==============================================

    private void getDeviceListAPI(boolean showProgress) {
        // The callback method is named by string, so this literal must match
        // getDeviceListCallBack.
        importDataService.getDevicesList(mSelectedPatient.pid, showProgress, new CallBack(this, "getDeviceListCallBack"));
    }

    /***
     * Callback, Device listed.
     */
    public void getDeviceListCallBack(Object caller, Object object) {
        // The response replaces the shared model before it is checked, so a failed response also
        // replaces the cache. Success here is judged by ServiceUtil.isValidCode, not by a literal
        // "0" as on the detail screen.
        DevicesModel.getInstance().setList((DevicesModel) object);
        if (ServiceUtil.isValidCode(DevicesModel.getInstance().response.code) &&
                DevicesModel.getInstance().isValidData()) {
            setDeviceAdapter();
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No device connected");
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);

    }

    ///=========================================
    // MARK: - Helper Methods
    ///=========================================

    private void setDeviceAdapter() {
        // Binds a new adapter over the model's devices list on each call.
        DeviceAdapter adapter = new DeviceAdapter(getAct(), DevicesModel.getInstance().response.data.devices);
        deviceListView.setAdapter(adapter);
    }

    ///=========================================
    // MARK: - Adapter for devices list
    ///=========================================

    public class DeviceAdapter extends BaseAdapter {
        Context mContext;
        LayoutInflater inflater;
        ArrayList<DevicesModel.Device> mData;

        DeviceAdapter(Context mContext, ArrayList<DevicesModel.Device> data) {
            this.mContext = mContext;
            inflater = LayoutUtil.getLayoutInflater(this.mContext);
            mData = data;
        }

        public int getCount() {
            return mData.size();
        }

        public DevicesModel.Device getItem(int position) {
            return mData.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup parent) {
            DeviceViewHolder holder;
            // Recycled rows reuse their holder; new rows inflate device_list_item and find their
            // four views once.
            if (null == view) {
                view = inflater.inflate(R.layout.device_list_item, parent, false);
                holder = new DeviceViewHolder();
                holder.tvDeviceName = (TextView) view.findViewById(R.id.tvDeviceName);
                holder.tvConnectedSince = (TextView) view.findViewById(R.id.tvConnectedSince);
                holder.tvLastSynced = (TextView) view.findViewById(R.id.tvLastSynced);
                holder.deviceImgV = (ImageView) view.findViewById(R.id.imgDevice);
                view.setTag(holder);
            } else {
                holder = (DeviceViewHolder) view.getTag();
            }
            DevicesModel.Device data = getItem(position);

            // Only the first entry of devices is shown as the name, and only when there is one.
            if(data.devices != null && !data.devices.isEmpty())
                holder.tvDeviceName.setText(getItem(position).devices.get(0));
            // When getFormatText gives empty text, N/A is shown and no parse is tried.
            String date = TextUtils.getFormatText(data.connectedSince);
            String dateInputFormat = "yyyy-MM-dd HH:mm:ss";
            // Connected Since is shown day-first, while Last Captured below is shown month-first.
            String dateOutputFormat = "dd/MM/yyyy HH:mm A";

            String dateOutput = "N/A";
            if(!date.isEmpty()) {
                dateOutput = DateTimeUtil.getFormattedDate(dateInputFormat, dateOutputFormat, date);
            }

            holder.tvConnectedSince.setText("Connected Since " + dateOutput);

            // Same steps for last_captured, read through getFormatTextNA instead.
            date = TextUtils.getFormatTextNA(data.last_captured);
            dateInputFormat = "yyyy-MM-dd HH:mm:ss";
            dateOutputFormat = "MM/dd/yyyy HH:mm";
            dateOutput = "N/A";
            if(!date.isEmpty()) {
                dateOutput = DateTimeUtil.getFormattedDate(dateInputFormat, dateOutputFormat, date);
            }

            holder.tvLastSynced.setText("Last Captured " + dateOutput);

            // source_icon is appended to the stored base URL as is, so it must be a path relative
            // to that URL.
            String imgUrl = DocToMeApplication.prefs.getBaseUrl() + data.source_icon;
            // A fresh AQuery bound to this row loads the icon with its memory and file caches on;
            // visible() shows the image view before loading.
            new AQuery(view).id(holder.deviceImgV).visible().image(imgUrl,true,true,150,120);

            return view;
        }

        /**
         * Stored in each row's tag so findViewById is skipped when a row is reused.
         */
        private class DeviceViewHolder {
            public TextView tvDeviceName, tvConnectedSince, tvLastSynced;
            ImageView deviceImgV;
        }
    }
}
