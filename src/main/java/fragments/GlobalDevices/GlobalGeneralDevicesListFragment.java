/*
 * Shows one patient's general devices as a paged, pull-to-refresh list. It has an active tab and
 * an inactive tab, chosen by the isActive argument. Pages are requested from
 * ImplantableDevicesService, and each result arrives in patientGlobalDevicesCallback. The rows are
 * kept in the shared active or inactive GlobalDeviceListModel, and the nested adapter binds them
 * from there. Each row can toggle the device's active state, delete it, or open the edit screen.
 * The results of those actions come back through markDeviceCallback and deleteDeviceCallback,
 * which reload the data and notify the pager's ReloadDataListener.
 */
package fragments.GlobalDevices;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.GlobalDevices.models.GlobalDeviceListModel;
import fragments.GlobalDevices.utils.GlobalDevicesUtils;
import fragments.ImplantableDevices.model.ImplantableDevice;
import fragments.RemoteMonitoring.util.RPMUtil;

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

public class GlobalGeneralDevicesListFragment extends BaseFragment {
    /**
     * Navigation direction from the arguments; RPMUtil.isFromRpm checks it to decide whether an
     * RPM encounter id is sent with requests and deletes.
     */
    private String mNavigationDirection = "";
    /**
     * Chooses the tab this instance serves: which shared list it reads and writes, the empty-state
     * text, row colours, the add button and the activate/deactivate wording.
     */
    private boolean isActive = true;

    // Views
    private IRecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AQuery mAQuery;
    /**
     * 1-based page number sent to the service; a refresh or reload resets it to 1, and load-more
     * increments it before requesting.
     */
    private int page = 1;
    /**
     * Page size used only by the load-more check in patientGlobalDevicesCallback; it is never sent
     * to the service.
     */
    private final int LIMIT = 10;
    /**
     * Total number of devices on the server, taken from response.meta.count after each successful
     * load.
     */
    private int totalCount;
    private GlobalGeneralDevicesPagerFragment.ReloadDataListener mReloadDataListener;

    /**
     * Device whose switch was confirmed; markDeviceCallback uses it to find and remove that row
     * from the shared list.
     */
    private ImplantableDevice mSelectedDevice;
    private ImplantableDevicesService mService;

    public GlobalGeneralDevicesListFragment() {
    }

    /**
     * Packs the direction and tab flag into arguments under "direction_key" and "isActive", which
     * onCreate reads back.
     */
    public static GlobalGeneralDevicesListFragment newInstance(String navigationDir, boolean isActive) {
        GlobalGeneralDevicesListFragment fragment = new GlobalGeneralDevicesListFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", navigationDir);
        args.putBoolean("isActive", isActive);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is created before any view exists so every later request can reuse it.
        mService = new ImplantableDevicesService(getAct());
        if (isValidArgs()) {
            mNavigationDirection = getArgDirStr();
            isActive = getArgBool("isActive");
        }
        // Caches the patient selected app-wide; the delete path reads its rpmEncounter when the
        // screen is reached from RPM.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_implantable_devices_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mRecyclerView = (IRecyclerView) RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.impdListSwipeView);

        RecyclerViewUtil.setRecyclerSettingWithFooter(getAct(), mRecyclerView);
        Util.setListViewEmptyViewText(mAQuery, "");
        // A pull restarts from page 1 without a progress dialog, since the refresh spinner is
        // already showing.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            page = 1;
            loadGeneralDevices(false, getPatLastRpmEncounterId());
        });
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);

        LoadMoreListener loadMoreListener = new LoadMoreListener(mRecyclerView) {
            @Override
            public void onLoadMore() {

                // canLoadData comes from LoadMoreListener; when it refuses, the footer's loading
                // state is stopped instead of requesting another page.
                if (canLoadData()) {
                    startLoading();
                    // The page is advanced before the request, so the callback sees page > 1 and
                    // appends instead of replacing.
                    page++;
                    loadGeneralDevices(false, getPatLastRpmEncounterId());
                } else {
                    stopLoading();
                }
            }
        };

        RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mRecyclerView);

        RecyclerViewUtil.setRecyclerSettingWithLoadMore(getAct(), mRecyclerView, loadMoreListener);
        // The add button shows only on the active tab; SELECTED_TRACKER is cleared so the add
        // screen starts without a preselected tracker.
        mAQuery.id(R.id.addFloatingBtn).visibility(isActive ? View.VISIBLE : View.GONE).clicked(v -> {
            GlobalDevicesUtils.SELECTED_TRACKER = "";
            pushScreen(AddGlobalDeviceFragment.newInstance(mNavigationDirection, true, false, null));

        });

        // Always requests page 1 with a progress dialog. The check below then requests again if
        // the cached list for this tab is not valid, or otherwise renders the cached rows straight
        // away.
        reloadList();

        if (isActive) {
            if (!isValidActive()) {
                reloadList();
            } else {
                setAdapter(0, -1);
            }
        } else {
            if (!isValidInactive()) {
                reloadList();
            } else {
                setAdapter(0, -1);
            }
        }
    }

    /**
     * Validity of the shared active list, as judged by GlobalDeviceListModel.
     */
    private boolean isValidActive(){
        return GlobalDeviceListModel.getActiveList().isValidActive();
    }

    public void reloadList() {
        page = 1;
        Logger.log("IMPD_LIST reloadList active=" + isActive);
        loadGeneralDevices(true, getPatLastRpmEncounterId());
    }

    /**
     * Requests the current page for the current tab. The string passed to CallBack names the
     * public method that receives the result, so the two must stay in sync.
     */
    private void loadGeneralDevices(boolean showProgress, String rpmEncounterId) {
        mService.getPatientGeneralDevicesList(
                new CallBack(this, "patientGlobalDevicesCallback"),
                getPatPid(),
                RPMUtil.isFromRpm(mNavigationDirection) ? rpmEncounterId : NONE,
                String.valueOf(page),
                isActive,
                showProgress
        );
    }

    /**
     * Handles a page of results. Page 1 replaces the shared list for this tab, and later pages are
     * appended to it. On a failed code the adapter is detached and the empty message is shown.
     */
    public void patientGlobalDevicesCallback(Object caller, Object data) {
        GlobalDeviceListModel model1 = (GlobalDeviceListModel) data;
        // insertItem counts the newly received rows and insertedPosition the rows held before
        // appending; on page 1 they stay -1 and 0.
        int insertItem = -1;
        int insertedPosition = 0;

        if (ServiceUtil.isValidCode(model1.response.code)) {
            if (isActive) {

                if (page == 1) {
                    GlobalDeviceListModel.getActiveList().setActiveList(model1);
                } else {
                    // Both counts are read before appendActive, so insertedPosition is the old
                    // list size; e.g. 10 held plus 10 received gives insertItem 10,
                    // insertedPosition 10.
                    insertItem = model1.response.data.size();
                    insertedPosition = GlobalDeviceListModel.getActiveList().response.data.size();
                    GlobalDeviceListModel.getActiveList().appendActive(model1);
                    notifyAdapter();
                }
                if (!isValidActive()) {
                    setEmptyMessage();
                } else {
                    Util.setRecyclerViewEmptyViewText(mAQuery, R.id.customListTopLayout, "");
                }
            } else {

                if (page == 1) {
                    GlobalDeviceListModel.getInactiveList().setInactiveList(model1);

                } else {
                    insertItem = model1.response.data.size();
                    insertedPosition = GlobalDeviceListModel.getInactiveList().response.data.size();
                    GlobalDeviceListModel.getInactiveList().appendInactive(model1);
                    notifyAdapter();
                }
                notifyAdapter();
                // On the inactive tab an empty list detaches the adapter before the message is
                // shown, but only when the view still exists.
                if (!isValidInactive() && isValidRv()) {
                    mRecyclerView.setAdapter(null);
                    setEmptyMessage();
                } else {
                    Util.setRecyclerViewEmptyViewText(mAQuery, R.id.customListTopLayout, "");
                }
            }
            totalCount = model1.response.meta.count;
            // setAdapter forwards insertItem, the count of appended rows, as the position argument
            // of setListAdapter, so the scroll happens only after an append that brought rows.
            setAdapter(insertedPosition, insertItem);
            if (isValidRv()) {
                // Load-more stays on while fetched pages cover fewer than totalCount rows. With
                // count 25: page 2 gives 20 < 25, so it stays enabled; page 3 gives 30 >= 25, so
                // it is disabled and the footer hidden.
                if ((page * LIMIT) >= totalCount) {
                    mRecyclerView.setLoadMoreEnabled(false);
                    mRecyclerView.getLoadMoreFooterView().setVisibility(View.GONE);
                } else {
                    mRecyclerView.setLoadMoreEnabled(true);
                    mRecyclerView.getLoadMoreFooterView().setVisibility(View.VISIBLE);
                }
            }

        } else {
            notifyAdapter();
            if (isValidRv()) {
                mRecyclerView.setAdapter(null);
            }
            setEmptyMessage();
        }
        // The refresh spinner is stopped on both success and failure.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }
    /**
     * Null-check on the list view, which is absent before onViewCreated and after resetVariables;
     * callbacks can arrive in either state.
     */
    private boolean isValidRv() {
        return mRecyclerView != null;
    }
    private boolean isValidInactive(){
        return GlobalDeviceListModel.getInactiveList().isValidInactive();
    }

    /**
     * Result of the activate/deactivate request, stored in the GeneralModel singleton, whose
     * message is always toasted.
     */
    public void markDeviceCallback(Object caller, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);
        showToast(GeneralModel.getInstance().response.message);
        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code)) {
            // On success the current page is requested again; page is not reset here. Meanwhile
            // the changed device is removed locally so the row disappears at once.
            loadGeneralDevices(true, getPatLastRpmEncounterId());
            if (mRecyclerView != null && mRecyclerView.getIAdapter() != null) {
                if (isActive) {

                    // The index is taken before removal so notifyItemRemoved can target the right
                    // row; -1 means the device was not in the list, and then no removal is
                    // notified.
                    int index = GlobalDeviceListModel.getActiveList().response.data.indexOf(mSelectedDevice);
                    GlobalDeviceListModel.getActiveList().response.data.remove(mSelectedDevice);

                    // The pager is told to reload with false from the active tab and true from the
                    // inactive one, so the other tab can pick up the moved device.
                    if (mReloadDataListener != null) mReloadDataListener.onReloadData(false);
                    if (!ListUtil.isValidArrayList(GlobalDeviceListModel.getActiveList().response.data)) {
                        setEmptyMessage();
                    }
                    if (index != -1) {
                        mRecyclerView.getIAdapter().notifyItemRemoved(index);

                    }
                } else {

                    if (mReloadDataListener != null) mReloadDataListener.onReloadData(true);

                    int index = GlobalDeviceListModel.getInactiveList().response.data.indexOf(mSelectedDevice);
                    GlobalDeviceListModel.getInactiveList().response.data.remove(mSelectedDevice);
                    if (!ListUtil.isValidArrayList(GlobalDeviceListModel.getInactiveList().response.data)) {
                        setEmptyMessage();
                    }
                    if (index != -1) {
                        mRecyclerView.getIAdapter().notifyItemRemoved(index);
                    }

                }
            }
        }
    }

    /**
     * Current adapter, replaced on every setListAdapter call; notifyAdapter and the scroll logic
     * read it.
     */
    private ImplantableDeviceListAdapter mDeviceAdapter = null;

    /**
     * Picks the shared list for the tab and hands it, together with the appended-row count, to
     * setListAdapter; the insertedPosition parameter is not used here.
     */
    private void setAdapter(int insertedPosition, int insertItem) {
        ArrayList<ImplantableDevice> dataList;
        if (isActive)
            dataList = GlobalDeviceListModel.getActiveList().response.data;
        else dataList = GlobalDeviceListModel.getInactiveList().response.data;
        setListAdapter(insertItem, dataList);
    }

    /**
     * Builds a fresh adapter over the shared list when that list is valid, and otherwise shows the
     * empty message.
     */
    private void setListAdapter(int insertedPosition, ArrayList<ImplantableDevice> dataList) {
        if (ListUtil.isValidList(dataList)) {
            int scrollPosition = 0;
            // When rows were appended, the old adapter's item count becomes the scroll target, so
            // after a load-more the view jumps to where the new rows start.
            if (mDeviceAdapter != null && insertedPosition > 0)
                scrollPosition = mDeviceAdapter.getItemCount();
            mDeviceAdapter = new ImplantableDeviceListAdapter(getAct(), dataList);
            if (isValidRv()) {
                mRecyclerView.setIAdapter(mDeviceAdapter);
            }

            notifyAdapter();
            if (scrollPosition > 0 && isValidRv()) {
                mRecyclerView.scrollToPosition(scrollPosition);
            }
        } else {
            setEmptyMessage();
        }
    }

    private void notifyAdapter() {
        if (mDeviceAdapter != null) {
            mDeviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Detaches the adapter so stale rows are not shown, then sets the empty text: a string
     * resource on the active tab and a fixed literal on the inactive one.
     */
    private void setEmptyMessage() {
        if (isValidRv()) {
            mRecyclerView.setAdapter(null);
        }

        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.customListTopLayout,
                isActive ? getString(R.string.impd_msg_no_active_devices) : "No General Devices data found.");
    }


    /**
     * Stores the delete result in GeneralModel. Reloading depends on the code returned by
     * Constants.getGeneralCode(), not on the response's own code field.
     */
    public void deleteDeviceCallback(Object caller, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            loadGeneralDevices(true, getPatLastRpmEncounterId());
        }
    }

    /**
     * The pager registers here; markDeviceCallback calls it after a successful state change.
     */
    public void setOnReloadDataListener(GlobalGeneralDevicesPagerFragment.ReloadDataListener listener) {
        mReloadDataListener = listener;
    }

    /**
     * Binds the shared device list to global_devices_item rows and wires each row's switch, delete
     * and click actions.
     */
    private class ImplantableDeviceListAdapter extends RecyclerViewAdapter<ImplantableDevice> {
        /**
         * Same list instance passed to the base adapter, kept so getSelectedIds can scan it.
         */
        private final ArrayList<ImplantableDevice> dataList;

        public ImplantableDeviceListAdapter(Context context, ArrayList<ImplantableDevice> dataList) {
            super(dataList);
            this.dataList = dataList;
        }

        @Override
        public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
            View viewItem = ListItemUtil.getInflatedLayout(getAct(), R.layout.global_devices_item, parent);
            return new ImplantableDeviceListRowHolder(viewItem);
        }

        /**
         * Returns the ids of rows whose isChecked flag is set, in list order; an empty array when
         * none is checked.
         */
        public String[] getSelectedIds() {
            ArrayList<String> list = new ArrayList<>();
            for (ImplantableDevice d : dataList) {
                if (d.isChecked)
                    list.add(d.id);
            }
            return list.toArray(new String[0]);
        }

        @Override
        public void onBindData(RecyclerView.ViewHolder holder, ImplantableDevice fData) {
            final ImplantableDeviceListRowHolder viewHolder = ((ImplantableDeviceListRowHolder) holder);
            // Colours come from the fragment's isActive, so every row in a tab shares one colour.
            setTextColor(isActive, viewHolder);

            viewHolder.tvDeviceLabel.setText(fData.deviceName);
            viewHolder.tvDate.setText(TextUtils.getDifferentFontText("Date Added" + COLON_SPACE,
                    TextUtils.getFormatTextNA(DateTimeUtil.getDisplayDateTime(fData.recordedDate))));
            TextUtils.setItemLabelText(viewHolder.tvExpiryDateLabel, "Comments" + COLON_SPACE, fData.comments);

            // Holders are recycled, so the optional IMEI, UDI and DI lines are hidden first and
            // shown again only when this item has a value.
            goneViews(viewHolder.imeiTv, viewHolder.tvUdiNumber, viewHolder.tvDiNumber);
            if (isTextValid(fData.imei)) {
                viewHolder.imeiTv.setText(TextUtils.getDifferentFontText(getStr(R.string.imei_label_device) + COLON_SPACE, fData.imei));
                showViews(viewHolder.imeiTv);
            }

            viewHolder.tvSupplied.setVisibility(View.VISIBLE);
            TextUtils.setItemLabelText(viewHolder.tvSupplied, "Supplied" + COLON_SPACE,
                    isEqualStr(fData.isSupplied, "1") ? "Yes" : "No");
            if (TextUtils.isValidValues(fData.udi)) {
                viewHolder.tvUdiNumber.setText(TextUtils.getDifferentFontText("UDI: ", fData.udi));
                showViews(viewHolder.tvUdiNumber);
            }

            // DI is shown only when UDI is absent, so at most one of the two identifiers appears.
            if (!TextUtils.isValidValues(fData.udi) && TextUtils.isValidValues(fData.di)) {
                viewHolder.tvDiNumber.setText(TextUtils.getDifferentFontText("DI: ", fData.di));
                viewHolder.tvDiNumber.setVisibility(View.VISIBLE);
            }

            TextUtils.setItemLabelText(viewHolder.tvUDILabel, "Tracker" + COLON_SPACE, fData.deviceForMeasureTitle);
            // The history frame is always hidden, so the change log is reachable only through the
            // item's isExpanded flag.
            viewHolder.flShowHistory.setVisibility(View.GONE);

            if (fData.isExpanded) {
                showChangeLog(fData, viewHolder);
            } else {
                hideChangeLog(viewHolder);
            }

            // The switch starts from the item's stored state, where "1" means active.
            viewHolder.switchActive.setChecked(isEqualStr(fData.active, "1"));
            viewHolder.switchActive.setOnClickListener(view -> {
                // The target state depends on the tab, not on the switch: the active tab always
                // sends "0" (deactivate) and the inactive tab sends "1".
                String msg, confirmTitle, markActive = "1";
                if (isActive) {
                    msg = getString(R.string.impd_msg_deactivate);
                    confirmTitle = getString(R.string.impd_label_deactivate);
                    markActive = "0";
                } else {
                    msg = getString(R.string.impd_msg_activate);
                    confirmTitle = getString(R.string.impd_label_activate);
                }

                String finalMarkActive = markActive;
                DialogUtil.showConformationDialog(getAct(), confirmTitle, msg, isYes -> {
                    if (isYes == DialogUtil.CONFIRM_YES) {
                        // The device is stored before the request because markDeviceCallback needs
                        // it to remove the row.
                        mSelectedDevice = fData;
                        mService.markDevice(mSelectedDevice.id, finalMarkActive, new CallBack(GlobalGeneralDevicesListFragment.this, "markDeviceCallback"), true);
                    } else {
                        // Declining puts the switch back to the stored state, undoing the visual
                        // toggle the tap already made.
                        viewHolder.switchActive.setChecked(fData.active.equalsIgnoreCase("1"));
                    }
                });
            });

            viewHolder.imgDelete.setVisibility(View.VISIBLE);
            viewHolder.imgDelete.setOnClickListener(view -> {

                DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to delete this device?", isYes -> {
                    if (DialogUtil.isAccept(isYes)) {
                        String rpmEncounter = NONE;

                        // The encounter id comes from the cached patient, not from
                        // getPatLastRpmEncounterId as in list requests.
                        if (RPMUtil.isFromRpm(mNavigationDirection)) rpmEncounter = mSelectedPatient.rpmEncounter;
                        mService.deleteGeneralDevice(new CallBack(GlobalGeneralDevicesListFragment.this, "deleteDeviceCallback"), fData.id, rpmEncounter, true);
                    }
                });
            });

            viewHolder.itemView.setOnClickListener(item -> {
                // Only active devices open the edit screen; tapping an inactive row does nothing.
                // The tracker title is stored in SELECTED_TRACKER for that screen.
                if (isEqualStr(fData.active, "1")) {
                    GlobalDevicesUtils.SELECTED_TRACKER = fData.deviceForMeasureTitle;
                    pushScreen(AddGlobalDeviceFragment.newInstance(mNavigationDirection, true, true, fData));
                }
            });
        }

        private void setTextColor(boolean isActive, ImplantableDeviceListRowHolder viewHolder) {
            int color = getColor(isActive ? R.color.impd_color_active : R.color.impd_color_inactive);
            viewHolder.tvDeviceName.setTextColor(color);
            viewHolder.tvDeviceLabel.setTextColor(color);
            viewHolder.tvDate.setTextColor(color);
            viewHolder.tvExpiryDateLabel.setTextColor(color);
        }

        /**
         * Rebuilds the change-log rows from scratch so repeated binds do not stack entries, and
         * does nothing when the item has no log entries.
         */
        private void showChangeLog(ImplantableDevice item, ImplantableDeviceListRowHolder viewHolder) {
            if (item != null && ListUtil.isValidArrayList(item.changeLog)) {
                viewHolder.llChangeLog.removeAllViews();
                View logView;
                for (ImplantableDevice.ChangeLog changelog : item.changeLog) {
                    logView = LayoutUtil.getLayoutInflater(getContext()).inflate(R.layout.implantable_device_changelog_item, null);
                    TextView tvChangeLogMsg = logView.findViewById(R.id.tvChangeLogMsg),
                            tvTime = logView.findViewById(R.id.tvTime), tvDate = logView.findViewById(R.id.tvDate);

                    tvChangeLogMsg.setText(changelog.message);
                    // Server timestamps in "yyyy-MM-dd HH:mm:ss" are shown as "MM/dd/yyyy h:mm a",
                    // e.g. 2020-01-05 14:30:00 becomes 01/05/2020 2:30 PM.
                    tvTime.setText(getString(R.string.lab_date_n_time_label) + Constants.COLON + " " + DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", changelog.created));
                    tvDate.setText("By: " + changelog.created_by_name);

                    viewHolder.llChangeLog.addView(logView);
                }
                // The argument is the animate flag, so the layout animates open only when it is
                // currently collapsed.
                viewHolder.elChangeLog.expand(!viewHolder.elChangeLog.isExpanded());

                viewHolder.btnShowHistory.setEnabled(true);
                viewHolder.btnShowHistory.setTextColor(getResources().getColor(com.zaltero.sdk.R.color.white));
                viewHolder.btnShowHistory.setText(getString(R.string.impd_label_close_history));
            }
        }

        private void hideChangeLog(ImplantableDeviceListRowHolder viewHolder) {
            // Animates closed only when currently expanded, and disables and greys the history
            // button.
            viewHolder.elChangeLog.collapse(viewHolder.elChangeLog.isExpanded());
            viewHolder.btnShowHistory.setEnabled(false);
            viewHolder.btnShowHistory.setTextColor(getResources().getColor(R.color.gray_2));
            viewHolder.btnShowHistory.setText(R.string.impd_label_history);
        }
    }

    @Override
    public void onDestroyView() {
        // View references are cleared before the superclass tears the view down; callbacks
        // arriving later are then skipped by the isValidRv checks.
        resetVariables();
        super.onDestroyView();
    }

    private void resetVariables() {
        // Exceptions while clearing are swallowed so view teardown always continues.
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mRecyclerView = RecyclerViewUtil.clearRv(mRecyclerView);
            mAQuery = null;
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Holds the row's views. The title and device-detail rows share one included layout, so each
     * label pair is found inside its own container.
     */
    static class ImplantableDeviceListRowHolder extends RecyclerView.ViewHolder {

        TextView tvDeviceLabel, tvDeviceName, tvUDILabel, tvDeviceUDI, tvDate;
        Button btnShowHistory;
        RelativeLayout switchParent;
        SwitchCompat switchActive;
        ExpandableLayout elChangeLog;
        LinearLayoutCompat llChangeLog;
        FrameLayout flShowHistory;
        TextView tvExpiryDateLabel;
        ImageView imgDelete;
        TextView tvSupplied;
        TextView tvUdiNumber, tvDiNumber, imeiTv;

        CheckBox chkDeviceSelect;

        ImplantableDeviceListRowHolder(View itemView) {
            super(itemView);

            tvDeviceLabel = itemView.findViewById(R.id.impdTitle).findViewById(R.id.leftLabelTV);
            tvDeviceName = itemView.findViewById(R.id.impdTitle).findViewById(R.id.rightLabelTV);

            tvUDILabel = itemView.findViewById(R.id.impdDeviceDetail).findViewById(R.id.leftLabelTV);
            tvDeviceUDI = itemView.findViewById(R.id.impdDeviceDetail).findViewById(R.id.rightLabelTV);

            tvDate = itemView.findViewById(R.id.tvDate);
            btnShowHistory = itemView.findViewById(R.id.btnShowHistory);
            switchParent = itemView.findViewById(R.id.switchParent);
            switchActive = itemView.findViewById(R.id.switchMarkActive);
            elChangeLog = itemView.findViewById(R.id.elChangeLog);
            llChangeLog = (LinearLayoutCompat) itemView.findViewById(R.id.llChangeLog);
            flShowHistory = itemView.findViewById(R.id.flShowHistory);

            tvExpiryDateLabel = itemView.findViewById(R.id.tvExpiryDateLabel);
            imgDelete = itemView.findViewById(R.id.imgDelete);
            tvSupplied = itemView.findViewById(R.id.tvSupplied);
            tvUdiNumber = itemView.findViewById(R.id.tvUdiNumber);
            tvDiNumber = itemView.findViewById(R.id.tvDiNumber);
            imeiTv = itemView.findViewById(R.id.tvIMEINumber);

            chkDeviceSelect = itemView.findViewById(R.id.chkDeviceSelect);
        }
    }
}
