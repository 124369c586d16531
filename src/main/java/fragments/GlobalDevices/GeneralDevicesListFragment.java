/*
 * Shows one tab of implantable devices, either active or inactive, as a paged RecyclerView with
 * swipe-to-refresh and load-more. The list data lives in shared lists reached through
 * ImplantableDeviceListModel.getActiveList() and getInactiveList(), so the view is rebuilt from
 * cached data when that list is still valid. A list response passed to
 * patientImplantableDevicesCallback replaces the shared list on page 1 or appends to it on later
 * pages. It then rebuilds the adapter or reports the inserted range, and compares page * LIMIT
 * with the server count to turn load-more on or off. From each row the user can expand the change
 * history, open the detail screen, or confirm an activate/deactivate request whose result arrives
 * in markDeviceCallback and removes the row.
 */
package fragments.GlobalDevices;

import activities.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.ImplantableDevices.ImplantableDeviceDetailFragment;
import fragments.ImplantableDevices.ImplantableDevicesPagerFragment;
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
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class GeneralDevicesListFragment extends BaseFragment {

    /**
     * Filled from the "direction_key" argument in onCreate; stays empty when isValidArgs() fails.
     */
    private String mNavigationDirection = "";
    private IRecyclerView mRecyclerView;
    /**
     * Defaults to true unless the "isActive" argument overrides it. It picks the shared list, the
     * empty-list text, whether the add button shows, and whether the row switch sends "0"
     * (deactivate) or "1" (activate).
     */
    private boolean isActive = true;
    LoadMoreListener loadMoreListener;
    private ImplantableDevicesService mService;
    /**
     * One-based page index. Refresh and reloadList reset it to 1, and onLoadMore raises it before
     * loading. The response handler reads it to choose between replacing the list (page 1) and
     * appending (any other page).
     */
    private int page = 1;
    private int totalCount;
    /**
     * Page size used only in the page * LIMIT >= totalCount test that decides whether more pages
     * remain.
     */
    private final int LIMIT = 10;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SwipeRefreshLayout mpListSwipeView;
    /**
     * One field serves two purposes: the row whose history is expanded, and the device just
     * confirmed for activate/deactivate. markDeviceCallback removes exactly this object from the
     * shared list, so it must be set before markDevice is called.
     */
    private ImplantableDevice mSelectedDevice;
    /**
     * Supplied by the pager through setOnReloadDataListener. It is told after a successful mark,
     * with false from the active tab and true from the inactive tab.
     */
    private ImplantableDevicesPagerFragment.ReloadDataListener mReloadDataListener;
    private ArrayList<ImplantableDevice> mDevices;

    public GeneralDevicesListFragment() { }

    /**
     * The two keys written here are the ones onCreate reads back through getArgDirStr() and
     * getBoolean("isActive").
     */
    public static GeneralDevicesListFragment newInstance(String dir, boolean isActive) {
        GeneralDevicesListFragment fragment = new GeneralDevicesListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("direction_key", dir);
        bundle.putBoolean("isActive", isActive);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mService = new ImplantableDevicesService(getAct());
        if (isValidArgs()) {
            mNavigationDirection = getArgDirStr();
            // isActive changes only when the arguments pass isValidArgs(); otherwise the field
            // keeps its default of true.
            isActive = getArguments().getBoolean("isActive");
        }
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_implantable_devices_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding AQuery to this fragment's root view makes every later id lookup, such as the add
        // button and the empty-view text, resolve inside this page rather than the activity.
        mAQuery = new AQuery(getAct(), view);
        mRecyclerView = (IRecyclerView) RecyclerViewUtil
                .getRecyclerViewWithEmptyView(mAQuery);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.impdListSwipeView);
        RecyclerViewUtil.setRecyclerSettingWithFooter(getAct(), mRecyclerView);
        Util.setListViewEmptyViewText(mAQuery, NONE);

        // The refresh lambda uses loadMoreListener, which is assigned only further down. This
        // works because the lambda runs on a later swipe, after onViewCreated has finished.
        // Setting page to 1 makes the next response replace the list instead of appending.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
                    page = 1;
                    loadMoreListener.startLoading();
                }
        );
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);

        // page is incremented before the request so that the response sees page > 1 and takes the
        // append path. When canLoadData() is false, stopLoading() closes the footer and the page
        // number stays the same.
        loadMoreListener = new LoadMoreListener(mRecyclerView) {
            @Override
            public void onLoadMore() {
                if (canLoadData()){
                    startLoading();
                    page += 1;
                    loadImplantableDevices(false);
                } else {
                    stopLoading();
                }
            }
        };
        RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mRecyclerView);
        // Attaches the load-more listener built above. Its onLoadMore is what advances page during
        // scrolling.
        RecyclerViewUtil.setRecyclerSettingWithLoadMore(getAct(), mRecyclerView, loadMoreListener);

        ((AQuery) mAQuery.id(R.id.addFloatingBtn)
                .visibility(isActive ? View.VISIBLE : View.GONE))
                .clicked( v -> {
                });

        // Initial loading
        if (isActive) {
            // A still-valid cached list is shown at once: setAdapter(0, -1) takes the rebuild path
            // over the existing shared data without reloading. Only an invalid cache goes through
            // reloadList.
            if (!ImplantableDeviceListModel.getActiveList().isValidActive()) {
                reloadList();
            } else {
                setAdapter(0, -1);
            }
        } else {
            if (!ImplantableDeviceListModel.getInactiveList().isValidInactive()) {
                reloadList();
            } else {
                setAdapter(0, -1);
            }
        }
    }

    /** reload records starting from the first page */
    public void reloadList() {
        // Resetting page to 1 before loading makes the response handler overwrite the shared list
        // rather than add to it.
        page = 1;
        Log.e("IMPD_LIST", "reloadList active=" + isActive);
        loadImplantableDevices(true);
    }

    private void loadImplantableDevices(boolean isNetworkCall) {

    }

    /**
     * On a valid code, page 1 replaces the shared list and leaves itemCount at -1, so setAdapter
     * builds a fresh adapter. On later pages the handler records the old size as the start
     * position and the new item count, appends, and reports only that inserted range. Example: 10
     * items cached and page 2 returns 10, so startItemPos is 10, itemCount is 10, and rows 10
     * through 19 are announced as inserted.
     */
    public void patientImplantableDevicesCallback(final Object response, Object resObj)
    {
        ImplantableDeviceListModel responseObj = (ImplantableDeviceListModel) resObj;
        if (ServiceUtil.isValidCode(responseObj.response.code))
        {
            int startItemPos = -1;
            int itemCount = -1;
            if (isActive) {
                if (page == 1) {
                    /** active page first */
                    ImplantableDeviceListModel.getActiveList().setActiveList(responseObj);
                    startItemPos = 0;
                } else {
                    /** active pagination */
                    itemCount = responseObj.response.data.size();
                    // The old size must be read before appendActive runs; read afterwards it would
                    // already include the new items and the inserted range would start too far
                    // down.
                    startItemPos = ImplantableDeviceListModel.getActiveList().response.data.size();
                    ImplantableDeviceListModel.getActiveList().appendActive(responseObj);
                }

                // A list that is still not valid after the update has its adapter detached and the
                // tab-specific empty message shown. Otherwise the empty-view text is cleared with
                // NONE.
                if (!ImplantableDeviceListModel.getActiveList().isValidActive()) {
                    mRecyclerView.setAdapter(null);
                    setEmptyMessage();
                } else {

                    Util.setRecyclerViewEmptyViewText(mAQuery, R.id.customListTopLayout, NONE);
                }
            } else {

                if (page == 1) {
                    /** inactive page first */
                    ImplantableDeviceListModel.getInactiveList().setInactiveList(responseObj);
                    startItemPos = 0;
                } else {
                    /** inactive pagination */
                    itemCount = responseObj.response.data.size();
                    // As on the active side, the start position is captured before appendInactive
                    // grows the list.
                    startItemPos = ImplantableDeviceListModel.getInactiveList().response.data.size();
                    ImplantableDeviceListModel.getInactiveList().appendInactive(responseObj);
                }

                if (!ImplantableDeviceListModel.getInactiveList().isValidInactive()) {
                    mRecyclerView.setAdapter(null);
                    setEmptyMessage();
                } else {

                    Util.setRecyclerViewEmptyViewText(mAQuery, R.id.customListTopLayout, NONE);
                }
            }

            if (!isActive) {
                // meta.count arrives as text; Integer.valueOf throws NumberFormatException if it
                // is not a plain integer.
                totalCount = Integer.valueOf(responseObj.response.meta.count);
            } else {
                totalCount = Integer.valueOf(responseObj.response.meta.count);
            }

            setAdapter(startItemPos, itemCount);

            // Example: totalCount 25. Page 2 gives 20 < 25, so the load-more footer stays enabled.
            // Page 3 gives 30 >= 25, so load-more is disabled and the footer hidden.
            if (page * LIMIT >= totalCount) {
                mRecyclerView.setLoadMoreEnabled(false);
                mRecyclerView.getLoadMoreFooterView().setVisibility(View.GONE);
            } else {
                mRecyclerView.setLoadMoreEnabled(true);
                mRecyclerView.getLoadMoreFooterView().setVisibility(View.VISIBLE);
            }
        } else {
            // A failed response code clears the visible list and shows the empty message but
            // leaves the shared list data as it was.
            mRecyclerView.setAdapter(null);
            setEmptyMessage();
        }

        // The refresh spinner is stopped on both the success and failure paths.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);

    }

    /**
     * Reached through CallBack with the method name "markDeviceCallback", so renaming the method
     * breaks the switch confirmation flow. The response is stored in the GeneralModel singleton
     * and its message is shown as a toast whatever the code. Only on a valid code is
     * mSelectedDevice removed from this tab's shared list.
     */
    public void markDeviceCallback(final Object response, Object resObj)
    {
        GeneralModel.getInstance().setList((GeneralModel) resObj);
        showToast(GeneralModel.getInstance().response.message);
        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code))
        {
            // Removal and row notification happen only while an adapter is attached; with no
            // adapter the shared list is left unchanged.
            if (mRecyclerView.getIAdapter() != null) {

                if (isActive) {
                    // remove from active list
                    int pos = ImplantableDeviceListModel.getActiveList().response.data.indexOf(mSelectedDevice);
                    ImplantableDeviceListModel.getActiveList().response.data.remove(mSelectedDevice);
                    if (mReloadDataListener != null) {
                        mReloadDataListener.onReloadData(false);
                    }
                    if (!ListUtil.isValidArrayList(ImplantableDeviceListModel.getActiveList().response.data)) {
                        setEmptyMessage();
                    }
                    if (pos != -1) {
                        mRecyclerView.getIAdapter().notifyItemRemoved(pos);
                    }
                } else {
                    // remove from inactive list
                    if (mReloadDataListener != null) {
                        mReloadDataListener.onReloadData(true);
                    }
                    // Same order as the active branch: find the position first, then remove, then
                    // notify only if the device was found.
                    int pos = ImplantableDeviceListModel.getInactiveList().response.data.indexOf(mSelectedDevice);
                    ImplantableDeviceListModel.getInactiveList().response.data.remove(mSelectedDevice);
                    if (!ListUtil.isValidArrayList(ImplantableDeviceListModel.getInactiveList().response.data)) {
                        setEmptyMessage();
                    }
                    if (pos != -1) {
                        mRecyclerView.getIAdapter().notifyItemRemoved(pos);
                    }
                }
            }
        }
    }

    /**
     * An itemCount of -1 marks a rebuild: a new adapter is created over the whole shared list for
     * this tab. Any other value only reports itemCount rows inserted at startItem on the adapter
     * already attached, so that path needs an existing adapter.
     */
    private void setAdapter(int startItem, int itemCount) {
        if (itemCount != -1) {
            mRecyclerView.getIAdapter().notifyItemRangeInserted(startItem, itemCount);
        } else {
                if (isActive) {
                    mRecyclerView.setIAdapter(new ImplantableDeviceListAdapter(getAct(),
                            ImplantableDeviceListModel.getActiveList().response.data));
                } else {
                    mRecyclerView.setIAdapter(new ImplantableDeviceListAdapter(getAct(),
                            ImplantableDeviceListModel.getInactiveList().response.data));
                }
        }
    }

    /**
     * Shows the "no active" or "no inactive" text in the list's top layout, depending on which tab
     * this is.
     */
    private void setEmptyMessage() {
        if (isActive) {
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.customListTopLayout, getString(R.string.impd_msg_no_active_devices));
        } else {
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.customListTopLayout, getString(R.string.impd_msg_no_inactive_devices));
        }
    }

    public void setOnReloadDataListener(ImplantableDevicesPagerFragment.ReloadDataListener listener) {
        mReloadDataListener = listener;
    }

    /**
     * The title and detail rows reuse one layout that contains leftLabelTV and rightLabelTV. Each
     * pair is therefore found through its parent id (impdTitle or impdDeviceDetail) so the two
     * rows' labels are not mixed up.
     */
    class ImplantableDeviceListRowHolder extends RecyclerView.ViewHolder {

        TextView tvDeviceLabel;
        TextView tvDeviceName;

        TextView tvUDILabel;
        TextView tvDeviceUDI;

        TextView tvExpiryDateLabel;
        TextView tvDate;
        TextView tvExpirationDate;
        Button btnShowHistory;
        RelativeLayout switchParent;
        Switch switchActive;
        ExpandableLayout elChangeLog;
        LinearLayoutCompat llChangeLog;
        FrameLayout flShowHistory;

        ImplantableDeviceListRowHolder(View itemView) {
            super(itemView);

            tvDeviceLabel = itemView.findViewById(R.id.impdTitle).findViewById(R.id.leftLabelTV);
            tvDeviceName = itemView.findViewById(R.id.impdTitle).findViewById(R.id.rightLabelTV);
            tvUDILabel = itemView.findViewById(R.id.impdDeviceDetail).findViewById(R.id.leftLabelTV);
            tvDeviceUDI = itemView.findViewById(R.id.impdDeviceDetail).findViewById(R.id.rightLabelTV);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvExpirationDate = itemView.findViewById(R.id.tvExpiryDate);
            btnShowHistory = itemView.findViewById(R.id.btnShowHistory);
            switchParent = itemView.findViewById(R.id.switchParent);
            switchActive = itemView.findViewById(R.id.switchMarkActive);
            elChangeLog = itemView.findViewById(R.id.elChangeLog);
            llChangeLog = itemView.findViewById(R.id.llChangeLog);
            flShowHistory = itemView.findViewById(R.id.flShowHistory);
            tvExpiryDateLabel = itemView.findViewById(R.id.tvExpiryDateLabel);
        }
    }

    /**
     * Binds one ImplantableDevice per row. Its click lambdas capture the row's data object, and
     * they update fragment fields (mSelectedDevice, mService) rather than adapter state.
     */
    private class ImplantableDeviceListAdapter extends RecyclerViewAdapter<ImplantableDevice> {

        private Context mContext;

        public ImplantableDeviceListAdapter(Context context, ArrayList<ImplantableDevice> list) {
            super(list);
            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
            return new ImplantableDeviceListRowHolder(ListItemUtil.getInflatedLayout(getAct(), R.layout.implantable_device_item, parent));
        }

        @Override
        public void onBindData(RecyclerView.ViewHolder holder, ImplantableDevice data) {
            ImplantableDeviceListRowHolder h = (ImplantableDeviceListRowHolder) holder;
            // Colors are set at the start of every bind so that a recycled holder does not keep
            // the red expiry color from an expired device shown earlier.
            setTextColor(isActive, h);

            h.tvDeviceLabel.setText(R.string.impd_label_device);
            h.tvDeviceName.setText(data.deviceName);
            // Label, colon and a space, then the display date; getFormatTextNA supplies the
            // fallback text when the date cannot be shown.
            h.tvDate.setText(getString(R.string.impd_label_date) + Constants.COLON + " " + TextUtils.getFormatTextNA(DateTimeUtil.getDisplayDate(data.recordedDate)));
            String expiredMsg = NONE;
            // Expired devices get the expired suffix and a red expiry date; other devices keep the
            // color set by setTextColor and an empty suffix.
            if (data.isExpired) {
                expiredMsg = getString(R.string.impd_label_device_expired);
                h.tvExpirationDate.setTextColor(getResources().getColor(com.zaltero.sdk.R.color.red));
            }
            // The suffix is joined to the formatted date before the NA check, so the NA fallback
            // sees the combined string.
            h.tvExpirationDate.setText(TextUtils.getFormatTextNA(DateTimeUtil.getDisplayDate(data.expirationDate) + expiredMsg));
            h.tvUDILabel.setText(R.string.impd_label_udi);
            // The full udi is preferred; udi_di is shown only when udi fails isValidValues.
            if (TextUtils.isValidValues(data.udi)) {
                h.tvDeviceUDI.setText(data.udi);
            } else {
                h.tvDeviceUDI.setText(data.udi_di);
            }

            // Only the string "1" (case ignored) counts as active. A null active value would throw
            // from equalsIgnoreCase.
            if (data.active.equalsIgnoreCase("1")) {
                h.switchActive.setChecked(true);
            } else {
                h.switchActive.setChecked(false);
            }

            // At most one row is expanded at a time. Tapping the expanded row collapses it and
            // clears mSelectedDevice; tapping another row collapses the previous one and makes
            // this one selected. Because mSelectedDevice is data at that point, the negation flips
            // the row's flag, for example from false to true. notifyDataSetChanged then rebinds
            // all rows so show/hideChangeLog match the flags.
            h.flShowHistory.setOnClickListener(v -> {
                if (mSelectedDevice != null && mSelectedDevice.id.equalsIgnoreCase(data.id)) {
                    mSelectedDevice.isExpanded = false;
                    mSelectedDevice = null;
                } else {
                    if (mSelectedDevice != null) {
                        mSelectedDevice.isExpanded = false;
                    }
                    mSelectedDevice = data;
                    data.isExpanded = !mSelectedDevice.isExpanded;
                }
                notifyDataSetChanged();
            });

            // Expansion is redrawn from the model flag on every bind, so recycled holders show the
            // state of the device now bound to them.
            if (data.isExpanded) {
                showChangeLog(data, h);
            } else {
                hideChangeLog(h);
            }

            // Tapping the switch's parent does not change the switch directly. It opens a
            // confirmation dialog, and only CONFIRM_YES selects this device and sends the new
            // active value. The list refreshes later through markDeviceCallback.
            h.switchParent.setOnClickListener(v -> {
                String dialogMsg;
                String title;
                String active;
                if (isActive) {
                    dialogMsg = getString(R.string.impd_msg_deactivate);
                    title = getString(R.string.impd_label_deactivate);
                    active = "0";
                } else {
                    dialogMsg = getString(R.string.impd_msg_activate);
                    title = getString(R.string.impd_label_activate);
                    active = "1";
                }
                DialogUtil.showConformationDialog(getAct(), title,
                        dialogMsg, (int which) -> {
                            if (which == DialogUtil.CONFIRM_YES) {
                                mSelectedDevice = data;
                                mService.markDevice(mSelectedDevice.id,
                                        active,
                                        new CallBack(GeneralDevicesListFragment.this, "markDeviceCallback"), true);
                            }
                        });
            });

            h.itemView.setOnClickListener(v -> {
                // Opens the detail screen for this row's device, passing false as the second
                // argument to newInstance.
                BaseActivity.replaceFragmentByTag(getAct(), ImplantableDeviceDetailFragment.newInstance(data, false));
            });
        }

        /**
         * Applies one color resource to the name, label, date, expiry date and expiry label of a
         * row. It is called at the start of each bind.
         */
        private void setTextColor(boolean isActive, final ImplantableDeviceListRowHolder viewHolder) {
            if (isActive) {
                int activeColor = getResources().getColor(R.color.impd_color_active);
                viewHolder.tvDeviceName.setTextColor(activeColor);
                viewHolder.tvDeviceLabel.setTextColor(activeColor);
                viewHolder.tvExpirationDate.setTextColor(activeColor);
                viewHolder.tvDate.setTextColor(activeColor);
                viewHolder.tvExpiryDateLabel.setTextColor(activeColor);
            } else {
                int inactiveColor = getResources().getColor(R.color.impd_color_active);
                viewHolder.tvDeviceName.setTextColor(inactiveColor);
                viewHolder.tvDeviceLabel.setTextColor(inactiveColor);
                viewHolder.tvExpirationDate.setTextColor(inactiveColor);
                viewHolder.tvDate.setTextColor(inactiveColor);
                viewHolder.tvExpiryDateLabel.setTextColor(inactiveColor);
            }
        }

        /**
         * Clears llChangeLog before inflating one item per entry, because a recycled holder may
         * still hold entries from another device. Each created value is parsed as "yyyy-MM-dd
         * HH:mm:ss" and shown as "MM/dd/yyyy h:mm a". When changeLog is null or empty nothing is
         * changed, so the row keeps its previous layout and button state.
         */
        private void showChangeLog(ImplantableDevice data, final ImplantableDeviceListRowHolder viewHolder) {
            if (data != null) {
                if (ListUtil.isValidArrayList(data.changeLog)) {
                    viewHolder.llChangeLog.removeAllViews();
                    for (ImplantableDevice.ChangeLog changeLog : data.changeLog) {
                        View changeLogItem = LayoutUtil.getLayoutInflater(GeneralDevicesListFragment.this.getContext()).inflate(R.layout.implantable_device_changelog_item, null);
                        TextView tvChangeLogMsg = changeLogItem.findViewById(R.id.tvChangeLogMsg);
                        TextView tvTime = changeLogItem.findViewById(R.id.tvTime);
                        TextView tvDate = changeLogItem.findViewById(R.id.tvDate);
                        tvChangeLogMsg.setText(changeLog.message);
                        tvTime.setText(getString(R.string.lab_date_n_time_label) + Constants.COLON + " " + DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", changeLog.created));
                        tvDate.setText("By: " + changeLog.created_by_name);
                        viewHolder.llChangeLog.addView(changeLogItem);
                    }
                    // The flag passed to expand is true only while the layout is collapsed. The
                    // history button is then enabled, shown in white and given the close-history
                    // label.
                    viewHolder.elChangeLog.expand(!viewHolder.elChangeLog.isExpanded());
                    viewHolder.btnShowHistory.setEnabled(true);
                    viewHolder.btnShowHistory.setTextColor(getResources().getColor(com.zaltero.sdk.R.color.white));
                    viewHolder.btnShowHistory.setText(getString(R.string.impd_label_close_history));
                }
            }
        }

        /**
         * Collapses the history area and greys out and disables the button. The old change-log
         * views are left in llChangeLog until the next showChangeLog clears them.
         */
        private void hideChangeLog(final ImplantableDeviceListRowHolder viewHolder) {
            viewHolder.elChangeLog.collapse(viewHolder.elChangeLog.isExpanded());
            viewHolder.btnShowHistory.setEnabled(false);
            viewHolder.btnShowHistory.setTextColor(getResources().getColor(R.color.gray_2));
            viewHolder.btnShowHistory.setText(R.string.impd_label_history);
        }
    }

}
