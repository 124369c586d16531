/*
 * Shows one tab of a patient's implantable devices, either active or inactive as set by the
 * isActive argument, in a recycler list with pull-to-refresh and paged load-more. Each fetched
 * page is stored in a shared holder from ImplantableDeviceListModel (getActiveList or
 * getInactiveList). The adapter is built over that holder's response.data list, and later appends
 * and removals on it are announced with notify calls. loadImplantableDevices sends the request,
 * and patientImplantableDevicesCallback stores the page, updates the adapter and decides whether
 * more pages remain. Toggling a row's switch asks for confirmation and calls markDevice;
 * markDeviceCallback then drops the row and asks the pager's listener to reload the other tab.
 */
package fragments.ImplantableDevices;

import activities.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.ImplantableDevices.model.ImplantableDevice;
import fragments.ImplantableDevices.model.ImplantableDeviceListModel;

import java.util.ArrayList;

import models.GeneralModel;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.ImplantableDevicesService;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class ImplantableDevicesListFragment extends BaseFragment {
    private IRecyclerView mRecyclerView;
    private SwipeRefreshLayout mpListSwipeView;
    LoadMoreListener loadMoreListener;
    /**
     * Defaults to true but is replaced by the argument in onCreate. It decides which shared
     * holder, empty message and mark status every method uses.
     */
    private boolean isActive = true;
    /**
     * One-based page number sent to the service. Refresh and reloadList reset it to 1, load-more
     * increments it, and the callback treats 1 as a full replace and anything higher as an append.
     */
    private int page = 1;
    private ArrayList<ImplantableDevice> mDevices;
    /**
     * Written by two row actions: expanding a row's change log and confirming the
     * activate/deactivate dialog. markDeviceCallback removes whichever device it holds at that
     * moment.
     */
    private ImplantableDevice mSelectedDevice;
    private ImplantableDevicesService mService;
    private ImplantableDevicesPagerFragment.ReloadDataListener mReloadDataListener;
    /**
     * Allows only one list request at a time. It is set before the service call and cleared at the
     * end of patientImplantableDevicesCallback.
     */
    private boolean mServiceCalling = false;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Arguments go into a Bundle so the fragment can be recreated with them; onCreate reads them
     * back.
     */
    public static ImplantableDevicesListFragment newInstance(String navDirection, boolean isActive) {
        ImplantableDevicesListFragment fragment = new ImplantableDevicesListFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", navDirection);
        args.putBoolean("isActive", isActive);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mService = new ImplantableDevicesService(getActivity());
        if (getArguments() != null) {
            getArguments().getString("direction_key");
            this.isActive = getArguments().getBoolean("isActive");
        }
        this.mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_implantable_devices_list, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mAQuery = new AQuery(getActivity(), view);
        this.mRecyclerView = (IRecyclerView) RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        this.mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.impdListSwipeView);
        RecyclerViewUtil.setRecyclerSettingWithFooter(getActivity(), this.mRecyclerView);
        // Clears the empty-view text so no "no devices" message shows before the first response
        // arrives.
        Util.setListViewEmptyViewText(this.mAQuery, "");
        // The lambda reads loadMoreListener only when a refresh happens, which is after the
        // listener is assigned below. A refresh restarts at page 1 with the progress indicator
        // shown.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            page = 1;
            loadMoreListener.startLoading();
            loadImplantableDevices(true);
        });
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);
        // On scroll to the end, a page is requested only when canLoadData allows it. The next page
        // is fetched without a progress indicator; otherwise the footer's loading state is
        // stopped.
        this.loadMoreListener = new LoadMoreListener(this.mRecyclerView) {
            public void onLoadMore() {
                if (canLoadData()) {
                    startLoading();
                    page++;
                    loadImplantableDevices(false);
                    return;
                }
                stopLoading();
            }
        };
        RecyclerViewUtil.setRecyclerSettingNoDivider(getActivity(), this.mRecyclerView);
        RecyclerViewUtil.setRecyclerSettingWithLoadMore(getActivity(), this.mRecyclerView, this.loadMoreListener);
        // The add button is shown and clickable only on the active tab; on the inactive tab it is
        // GONE.
        mAQuery.id(R.id.addFloatingBtn).visibility(isActive ? View.VISIBLE : View.GONE).clicked(v ->
                pushScreen(AddImplantableDeviceFragment.newInstance("add_device")));
        // If the shared holder for this tab already has valid data, the adapter is built from it
        // with (0, -1) and no request is sent. Otherwise page 1 is fetched.
        if (isActive) {
            if (ImplantableDeviceListModel.getActiveList().isValidActive()) {
                setAdapter(0, -1);
            } else {
                reloadList();
            }
        } else if (ImplantableDeviceListModel.getInactiveList().isValidInactive()) {
            setAdapter(0, -1);
        } else {
            reloadList();
        }
    }

    /**
     * Also called by the pager's ReloadDataListener after a device is moved from the other tab.
     */
    public void reloadList() {
        page = 1;
        Logger.log("IMPD_LISTreloadList active=" + isActive);
        loadImplantableDevices(true);
    }

    /**
     * Drops the call, rather than queueing it, while a request is in flight. The CallBack names
     * the target method as a string, so it must match patientImplantableDevicesCallback exactly.
     */
    private void loadImplantableDevices(boolean showProgress) {
        if (!mServiceCalling) {
            mServiceCalling = true;
            mService.getPatientImplantableDevicesList(new CallBack(this, "patientImplantableDevicesCallback"),
                    AppData.getInstance().getSelectedPatient().pid, "", String.valueOf(page), isActive, showProgress);
        }
    }

    /**
     * Receives one page from the service, merges it into this tab's shared holder, then updates
     * the adapter, empty message and load-more footer.
     */
    public void patientImplantableDevicesCallback(Object caller, Object model) {
        ImplantableDeviceListModel aModel = (ImplantableDeviceListModel) model;
        // itemCount stays -1 for page 1, which makes setAdapter build a new adapter. For later
        // pages it becomes the number of new rows, so only that range is inserted.
        int count = 0;
        int startPos = -1;
        int itemCount = -1;
        if (ServiceUtil.isValidCode(aModel.response.code)) {
            if (isActive) {
                if (page == 1) {
                    ImplantableDeviceListModel.getActiveList().setActiveList(aModel);
                    startPos = 0;
                } else {
                    // startPos is read before the append. Example: the holder has 10 rows and page
                    // 2 brings 7, so startPos is 10, itemCount is 7, and rows 10–16 are inserted.
                    itemCount = aModel.response.data.size();
                    startPos = ImplantableDeviceListModel.getActiveList().response.data.size();
                    ImplantableDeviceListModel.getActiveList().appendActive(aModel);
                }
                // After storing, an invalid or empty holder detaches the adapter and shows this
                // tab's empty message. Otherwise the empty text is cleared.
                if (!ImplantableDeviceListModel.getActiveList().isValidActive()) {
                    this.mRecyclerView.setAdapter(null);
                    setEmptyMessage();
                } else {
                    Util.setRecyclerViewEmptyViewText(this.mAQuery, R.id.customListTopLayout, "");
                }
            } else {
                if (page == 1) {
                    ImplantableDeviceListModel.getInactiveList().setInactiveList(aModel);
                    startPos = 0;
                } else {
                    itemCount = aModel.response.data.size();
                    startPos = ImplantableDeviceListModel.getInactiveList().response.data.size();
                    ImplantableDeviceListModel.getInactiveList().appendInactive(aModel);
                }
                if (!ImplantableDeviceListModel.getInactiveList().isValidInactive()) {
                    this.mRecyclerView.setAdapter(null);
                    setEmptyMessage();
                } else {
                    Util.setRecyclerViewEmptyViewText(this.mAQuery, R.id.customListTopLayout, "");
                }
            }
            // meta.count is the server's total row count, parsed from a string; a non-numeric
            // value makes Integer.valueOf throw NumberFormatException.
            count = !isActive ? Integer.valueOf(aModel.response.meta.count).intValue() :
                    Integer.valueOf(aModel.response.meta.count).intValue();
            setAdapter(startPos, itemCount);
            // Pages are taken as 10 rows. With a count of 25, page 2 gives 20 < 25 and load-more
            // stays on; page 3 gives 30 ≥ 25, so load-more is disabled and the footer hidden. The
            // values 8 and 0 are View.GONE and View.VISIBLE.
            if (page * 10 >= count) {
                this.mRecyclerView.setLoadMoreEnabled(false);
                this.mRecyclerView.getLoadMoreFooterView().setVisibility(8);
            } else {
                this.mRecyclerView.setLoadMoreEnabled(true);
                this.mRecyclerView.getLoadMoreFooterView().setVisibility(0);
            }
        } else {
            // A response whose code fails isValidCode clears the list and shows the empty message.
            this.mRecyclerView.setAdapter(null);
            setEmptyMessage();
        }
        // Runs on both paths so the next request is allowed and the refresh spinner stops.
        mServiceCalling = false;
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Stores the response in the GeneralModel singleton and toasts its message. On success it
     * removes mSelectedDevice from this tab's list, since the device now belongs to the other tab.
     */
    public void markDeviceCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        showToast(GeneralModel.getInstance().response.message);
        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code)) {
            int pos;
            // Without an attached adapter nothing is removed or notified.
            if (this.mRecyclerView.getIAdapter() != null) {
                if (isActive) {
                    // The position is taken before removal so notifyItemRemoved targets the right
                    // row. indexOf and remove match using ImplantableDevice.equals, and -1 means
                    // the device was not in the list, so nothing is notified.
                    pos = ImplantableDeviceListModel.getActiveList().response.data.indexOf(this.mSelectedDevice);
                    ImplantableDeviceListModel.getActiveList().response.data.remove(this.mSelectedDevice);
                    if (mReloadDataListener != null) {
                        // Passing false makes the pager reload the inactive tab, where a
                        // deactivated device now appears. The inactive branch below passes true.
                        mReloadDataListener.onReloadData(false);
                    }
                    if (!ListUtil.isValidArrayList(ImplantableDeviceListModel.getActiveList().response.data)) {
                        setEmptyMessage();
                    }
                    if (pos != -1) {
                        this.mRecyclerView.getIAdapter().notifyItemRemoved(pos);
                        return;
                    }
                    return;
                }
                if (mReloadDataListener != null) {
                    mReloadDataListener.onReloadData(true);
                }
                pos = ImplantableDeviceListModel.getInactiveList().response.data.indexOf(this.mSelectedDevice);
                ImplantableDeviceListModel.getInactiveList().response.data.remove(this.mSelectedDevice);
                if (!ListUtil.isValidArrayList(ImplantableDeviceListModel.getInactiveList().response.data)) {
                    setEmptyMessage();
                }
                if (pos != -1) {
                    this.mRecyclerView.getIAdapter().notifyItemRemoved(pos);
                }
            }
        }
    }

    /**
     * An itemCount other than -1 means rows were appended to the list the current adapter already
     * uses, so only that range is announced. This needs an adapter already set, which page 1
     * provides. Any other value builds a new adapter over this tab's list.
     */
    private void setAdapter(int startPos, int itemCount) {
        if (itemCount != -1) {
            this.mRecyclerView.getIAdapter().notifyItemRangeInserted(startPos, itemCount);
        } else if (isActive) {
            this.mRecyclerView.setIAdapter(new ImplantableDeviceListAdapter(getActivity(),
                    ImplantableDeviceListModel.getActiveList().response.data));
        } else {
            this.mRecyclerView.setIAdapter(new ImplantableDeviceListAdapter(getActivity(),
                    ImplantableDeviceListModel.getInactiveList().response.data));
        }
    }

    private void setEmptyMessage() {
        if (isActive) {
            Util.setRecyclerViewEmptyViewText(this.mAQuery, R.id.customListTopLayout,
                    getString(R.string.impd_msg_no_active_devices));
        } else {
            Util.setRecyclerViewEmptyViewText(this.mAQuery, R.id.customListTopLayout,
                    getString(R.string.impd_msg_no_inactive_devices));
        }
    }

    /**
     * Set by the pager right after newInstance. Without it, marking a device does not refresh the
     * other tab.
     */
    void setOnReloadDataListener(ImplantableDevicesPagerFragment.ReloadDataListener listener) {
        this.mReloadDataListener = listener;
    }

    private class ImplantableDeviceListAdapter extends RecyclerViewAdapter<ImplantableDevice> {
        private Context mContext;

        public ImplantableDeviceListAdapter(Context context, ArrayList<ImplantableDevice> list) {
            super(list);
            this.mContext = context;
        }

        public RecyclerView.ViewHolder setViewHolder(ViewGroup viewGroup) {
            return new ImplantableDeviceListRowHolder(ListItemUtil.getInflatedLayout(getActivity(),
                    R.layout.implantable_device_item, viewGroup));
        }

        /**
         * Runs for every bind of a recycled row, so every view state, including colors, expansion
         * and listeners, is set again here.
         */
        public void onBindData(RecyclerView.ViewHolder holder, ImplantableDevice model) {
            ImplantableDeviceListRowHolder viewHolder = (ImplantableDeviceListRowHolder) holder;
            // Resets the text colors first so a recycled row does not keep the red that an expired
            // device set on it earlier.
            setTextColor(isActive, viewHolder);
            viewHolder.tvDeviceLabel.setText(R.string.impd_label_device);
            viewHolder.tvDeviceName.setText(model.deviceName);
            viewHolder.tvDate.setText(getString(R.string.impd_label_date) + Constants.COLON + " "
                    + TextUtils.getFormatTextNA(DateTimeUtil.getDisplayDate(model.recordedDate)));
            String deviceExp = "";
            if (model.isExpired) {
                deviceExp = getString(R.string.impd_label_device_expired);
                viewHolder.tvExpirationDate.setTextColor(getResources().getColor(com.zaltero.sdk.R.color.red));
            }
            // The expired label is appended to the display date before the NA formatting is
            // applied.
            viewHolder.tvExpirationDate.setText(TextUtils.getFormatTextNA(DateTimeUtil.getDisplayDate(model.expirationDate) + deviceExp));
            viewHolder.tvUDILabel.setText(R.string.impd_label_udi);
            viewHolder.tvDeviceUDI.setText(model.udi);
            // The switch only mirrors the server's "1"/other active flag. Taps are handled on
            // switchParent through a confirmation dialog.
            if (model.active.equalsIgnoreCase("1")) {
                viewHolder.switchActive.setChecked(true);
            } else {
                viewHolder.switchActive.setChecked(false);
            }
            // Tapping the history area of the selected device collapses it and clears the
            // selection. Tapping another device collapses the old selection, selects this one and
            // flips its isExpanded flag. notifyDataSetChanged rebinds all rows so the new flags
            // take effect.
            viewHolder.flShowHistory.setOnClickListener(view -> {
                if (mSelectedDevice != null && mSelectedDevice.id.equalsIgnoreCase(model.id)) {
                    mSelectedDevice.isExpanded = false;
                    mSelectedDevice = null;
                } else {
                    if (mSelectedDevice != null) {
                        mSelectedDevice.isExpanded = false;
                    }
                    mSelectedDevice = model;
                    model.isExpanded = !mSelectedDevice.isExpanded;
                }
                notifyDataSetChanged();
            });
            // Expansion is driven by the model's isExpanded flag, so it survives view recycling.
            if (model.isExpanded) {
                showChangeLog(model, viewHolder);
            } else {
                hideChangeLog(viewHolder, false);
            }

            // The active tab sends status "0" (deactivate) and the inactive tab sends "1"
            // (activate). markDevice is called, and mSelectedDevice set, only when the dialog
            // returns CONFIRM_YES.
            viewHolder.switchParent.setOnClickListener(view -> {
                String message;
                String title;
                String status;
                if (isActive) {
                    message = getString(R.string.impd_msg_deactivate);
                    title = getString(R.string.impd_label_deactivate);
                    status = "0";
                } else {
                    message = getString(R.string.impd_msg_activate);
                    title = getString(R.string.impd_label_activate);
                    status = "1";
                }
                DialogUtil.showConformationDialog(getActivity(), title, message,
                        action -> {
                            if (action == DialogUtil.CONFIRM_YES) {
                                mSelectedDevice = model;
                                mService.markDevice(mSelectedDevice.id, status,
                                        new CallBack(ImplantableDevicesListFragment.this, "markDeviceCallback"), true);
                            }
                        });
            });
            // Tapping anywhere else on the row opens the detail screen for this device.
            viewHolder.itemView.setOnClickListener(view -> {
                BaseActivity.replaceFragmentByTag(getActivity(), ImplantableDeviceDetailFragment.newInstance(model, false));
            });
        }

        /**
         * Applies the single impd_color_active color to the five text views of the row.
         */
        private void setTextColor(boolean isChecked, ImplantableDeviceListRowHolder viewHolder) {
            int colorId = getColor(R.color.impd_color_active);
            viewHolder.tvDeviceName.setTextColor(colorId);
            viewHolder.tvDeviceLabel.setTextColor(colorId);
            viewHolder.tvExpirationDate.setTextColor(colorId);
            viewHolder.tvDate.setTextColor(colorId);
            viewHolder.tvExpiryDateLabel.setTextColor(colorId);
        }

        /**
         * Does nothing when the device has no change-log entries. Otherwise it rebuilds
         * llChangeLog from scratch each bind, which is why removeAllViews comes first; without it,
         * entries would pile up on every rebind.
         */
        private void showChangeLog(ImplantableDevice device, ImplantableDeviceListRowHolder viewHolder) {
            if (device == null || !ListUtil.isValidArrayList(device.changeLog)) return;
            viewHolder.llChangeLog.removeAllViews();
            for (ImplantableDevice.ChangeLog changeLog : device.changeLog) {
                View rootView = LayoutUtil.getLayoutInflater(getContext()).inflate(R.layout.implantable_device_changelog_item, null);
                TextView tvChangeLogMsg = rootView.findViewById(R.id.tvChangeLogMsg);
                TextView tvDate = rootView.findViewById(R.id.tvTime);
                TextView tvTime = rootView.findViewById(R.id.tvDate);
                tvChangeLogMsg.setText(changeLog.message);
                // Converts the server's 24-hour "yyyy-MM-dd HH:mm:ss" timestamp into a 12-hour
                // "MM/dd/yyyy h:mm a" display string.
                tvDate.setText(getString(R.string.lab_date_n_time_label) + Constants.COLON + " " +
                        DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", changeLog.created));
                tvTime.setText("By: " + changeLog.created_by_name);
                viewHolder.llChangeLog.addView(rootView);
            }
            hideChangeLog(viewHolder, true);
        }

        /**
         * shouldOpen true marks the history as open: the button is enabled, white and labelled
         * "close history". False makes it disabled, gray and labelled "history".
         */
        private void hideChangeLog(ImplantableDeviceListRowHolder viewHolder, boolean shouldOpen) {
            viewHolder.elChangeLog.collapse(shouldOpen != viewHolder.elChangeLog.isExpanded());
            viewHolder.btnShowHistory.setEnabled(shouldOpen);
            viewHolder.btnShowHistory.setTextColor(getColor(shouldOpen ? com.zaltero.sdk.R.color.white : R.color.gray_2));
            viewHolder.btnShowHistory.setText(shouldOpen ? R.string.impd_label_close_history : R.string.impd_label_history);
        }
    }

    /**
     * Looks up each row view once per holder. The title and detail sections each contain a
     * leftLabelTV and rightLabelTV, so those lookups go through their container first.
     */
    class ImplantableDeviceListRowHolder extends RecyclerView.ViewHolder {
        TextView tvDeviceLabel;
        TextView tvDeviceName;
        TextView tvUDILabel;
        TextView tvDeviceUDI;
        TextView tvDate;
        TextView tvExpirationDate;
        Button btnShowHistory;
        RelativeLayout switchParent;
        Switch switchActive;
        ExpandableLayout elChangeLog;
        LinearLayoutCompat llChangeLog;
        FrameLayout flShowHistory;
        TextView tvExpiryDateLabel;

        ImplantableDeviceListRowHolder(View row) {
            super(row);
            this.tvDeviceLabel = row.findViewById(R.id.impdTitle).findViewById(R.id.leftLabelTV);
            this.tvDeviceName = row.findViewById(R.id.impdTitle).findViewById(R.id.rightLabelTV);
            this.tvUDILabel = row.findViewById(R.id.impdDeviceDetail).findViewById(R.id.leftLabelTV);
            this.tvDeviceUDI = row.findViewById(R.id.impdDeviceDetail).findViewById(R.id.rightLabelTV);
            this.tvDate = row.findViewById(R.id.tvDate);
            this.tvExpirationDate = row.findViewById(R.id.tvExpiryDate);
            this.btnShowHistory = row.findViewById(R.id.btnShowHistory);
            switchParent = row.findViewById(R.id.switchParent);
            this.switchActive = row.findViewById(R.id.switchMarkActive);
            this.elChangeLog = row.findViewById(R.id.elChangeLog);
            this.llChangeLog = row.findViewById(R.id.llChangeLog);
            this.flShowHistory = row.findViewById(R.id.flShowHistory);
            this.tvExpiryDateLabel = row.findViewById(R.id.tvExpiryDateLabel);
        }
    }
}
