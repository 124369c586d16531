/*
 * Shows a patient's implantable devices as a paged, pull-to-refresh list, either active or
 * inactive, chosen by a constructor argument. Pages are fetched through ImplantableDevicesService
 * and arrive in patientImplantableDevicesCallback. That callback replaces the held list on page 1
 * and extends it on later pages. The lists are held by ImplantDeviceListModel's active and
 * inactive holders rather than by the fragment, so setAdapter always rebuilds the adapter from
 * them. Flipping a row's switch asks for confirmation and calls markDevice; markDeviceCallback
 * then refetches and drops the device locally. mSelectedDevice links the acted-on row to that
 * callback and also tracks the single expanded history row.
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
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.GlobalDevices.models.ImplantDeviceListModel;
import fragments.GlobalDevices.utils.GlobalDevicesUtils;
import fragments.ImplantableDevices.model.ImplantableDevice;
import fragments.ImplantableDevices.model.ImplantableDeviceListModel;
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
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class GlobalImplantableDevicesListFragment extends BaseFragment {

	/**
	 * Read from the "direction_key" argument; decides whether requests carry the RPM encounter id
	 * and is passed on to the add/edit screen.
	 */
	private String mNavigationDirection = "";
	/**
	 * Selects which held list, empty-state text, row colours and switch action this instance uses;
	 * defaults to active when no valid arguments exist.
	 */
	private boolean isActive = true;

	private AQuery mAQuery;
	private IRecyclerView mRecyclerView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private LoadMoreListener loadMoreListener;

	/**
	 * One-based page counter: reset to 1 by refresh and reloadList, incremented only by load-more.
	 */
	private int page = 1;
	/**
	 * Only used to compute how many rows the loaded pages cover, compared with totalCount to
	 * switch load-more off.
	 */
	private final int LIMIT = 10;
	private int totalCount;

	private ImplantableDeviceListAdapter mDeviceAdapter = null;
	private ImplantableDevicesService mService;
	/**
	 * Shared by the history toggle and the activate/deactivate flow, so confirming a switch
	 * overwrites any expanded-row selection.
	 */
	private ImplantableDevice mSelectedDevice;
	private GlobalImplantableDevicesPagerFragment.ReloadDataListener mReloadDataListener;

	public GlobalImplantableDevicesListFragment() {
	}

	/**
	 * Packs the direction and active flag into arguments, which onCreate reads back.
	 */
	public static GlobalImplantableDevicesListFragment newInstance(String directionStr,
	                                                               boolean isActive) {

		GlobalImplantableDevicesListFragment fragment = new GlobalImplantableDevicesListFragment();

		Bundle args = new Bundle();
		args.putString("direction_key", directionStr);
		args.putBoolean("isActive", isActive);
		fragment.setArguments(args);

		return fragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSelectedPatient = AppData.getInstance().getSelectedPatient();
		mService = new ImplantableDevicesService(getAct());

		// Without valid arguments the defaults stay: empty direction and the active list.
		if (isValidArgs()) {
			mNavigationDirection = getArgDirStr();
			isActive = getArgBool("isActive");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_implantable_devices_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mAQuery = new AQuery(getAct(), view);
		mRecyclerView =
				(IRecyclerView) RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
		mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.impdListSwipeView);

		RecyclerViewUtil.setRecyclerSettingWithFooter(getAct(), mRecyclerView);
		Util.setListViewEmptyViewText(mAQuery, "");

		// The lambda reads loadMoreListener only when a refresh fires, by which time it has been
		// assigned below.
		RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
			page = 1;
			loadMoreListener.startLoading();
			loadImplantableDevices(false);
		});

		RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);

		loadMoreListener = new LoadMoreListener(mRecyclerView) {
			@Override
			public void onLoadMore() {
				// canLoadData decides whether another page is fetched; otherwise the footer
				// spinner is stopped so it does not stay visible.
				if (canLoadData()) {
					startLoading();
					page = page + 1;
					loadImplantableDevices(false);
				} else {
					stopLoading();
				}
			}
		};

		RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mRecyclerView);
		RecyclerViewUtil.setRecyclerSettingWithLoadMore(getAct(), mRecyclerView, loadMoreListener);

		// The add button only appears on the active list; clearing SELECTED_TRACKER first means
		// the add screen starts with no tracker chosen.
		mAQuery.id(R.id.addFloatingBtn).visibility(isActive ? View.VISIBLE : View.GONE)
				.clicked(view1 -> {
					GlobalDevicesUtils.SELECTED_TRACKER = "";
					BaseActivity.replaceFragmentByTag(getAct(), AddGlobalDeviceFragment.newInstance(mNavigationDirection, false, false, null));
				});

		// Reuses the held list when it is still valid, so returning to this screen does not
		// refetch; an invalid or missing list triggers a full reload with the loading indicator.
		if (isActive) {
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

	/**
	 * Public so the pager can force a fresh first page, for example after the other tab changed a
	 * device.
	 */
	public void reloadList() {
		page = 1;
		Log.e("IMPD_LIST", "reloadList active=" + isActive);
		loadImplantableDevices(true);
	}

	private void loadImplantableDevices(boolean showLoading) {
		// The handler is named by the string, matching patientImplantableDevicesCallback below;
		// the encounter id is only sent for RPM navigation, otherwise NONE.
		mService.getPatientImplantableDevicesList(new CallBack(
				        this, "patientImplantableDevicesCallback"),
				getPatPid(),
				RPMUtil.isFromRpm(mNavigationDirection) ? getPatRpmEncounterId() : NONE,
				String.valueOf(page),
				isActive,
				showLoading
		);
	}

	/**
	 * Handles one page response for whichever list this instance shows, then always ends the
	 * pull-to-refresh animation, on success or failure.
	 */
	public void patientImplantableDevicesCallback(Object caller, Object object) {

		ImplantDeviceListModel model = (ImplantDeviceListModel) object;
		if (ServiceUtil.isValidCode(model.response.code)) {

			// previousSize and insertItem keep their defaults on page 1; on later pages insertItem
			// is the number of newly received rows, which setListAdapter uses to decide whether to
			// scroll.
			int previousSize = 0;
			int insertItem = -1;

			if (isActive) {
				// Page 1 replaces the held list, so a refresh drops rows from earlier pages.
				if (page == 1) {
					ImplantDeviceListModel.getActiveList().setActiveList(model);
				} else {
					insertItem = model.response.data.size();
					previousSize = ImplantDeviceListModel.getActiveList().response.data.size();
					ImplantDeviceListModel.getActiveList().appendActive(model);
					notifyAdapter();
				}

				// An empty result clears the adapter and shows the "no devices" text; otherwise
				// any earlier empty text is cleared.
				if (!isValidActive() && isValidRv()) {
					mRecyclerView.setAdapter(null);
					setEmptyMessage();
				} else {
					Util.setRecyclerViewEmptyViewText(mAQuery, R.id.customListTopLayout, "");
				}

			} else {
				if (page == 1) {
					ImplantDeviceListModel.getInactiveList().setInactiveList(model);
				} else {
					insertItem = model.response.data.size();
					previousSize = ImplantDeviceListModel.getInactiveList().response.data.size();
					ImplantDeviceListModel.getInactiveList().appendInactive(model);
					notifyAdapter();
				}

				if (!isValidInactive() && isValidRv()) {
					mRecyclerView.setAdapter(null);
					setEmptyMessage();
				} else {
					Util.setRecyclerViewEmptyViewText(mAQuery, R.id.customListTopLayout, "");
				}
			}

			// TOTAL COUNT
			if (!isActive) {
				totalCount = model.response.meta.count;
			} else {
				totalCount = model.response.meta.count;
			}

			setAdapter(previousSize, insertItem);

			if (isValidRv()) {
				// Load-more stays on while the loaded pages cover fewer rows than the server
				// count: with totalCount 25, page 2 gives 20 and stays enabled, while page 3 gives
				// 30 and disables it and hides the footer.
				if ((page * LIMIT) >= totalCount) {
					mRecyclerView.setLoadMoreEnabled(false);
					mRecyclerView.getLoadMoreFooterView().setVisibility(View.GONE);
				} else {
					mRecyclerView.setLoadMoreEnabled(true);
					mRecyclerView.getLoadMoreFooterView().setVisibility(View.VISIBLE);
				}
			}

		} else {
			// A failed response code empties the list view and shows the empty message for the
			// current tab.
			if (isValidRv()) {
				mRecyclerView.setAdapter(null);
			}
			setEmptyMessage();
		}
		RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
	}

	private boolean isValidRv() {
		return mRecyclerView != null;
	}

	private boolean isValidActive() {
		return ImplantDeviceListModel.getActiveList().isValidActive();
	}

	private boolean isValidInactive() {
		return ImplantDeviceListModel.getInactiveList().isValidInactive();
	}

	/**
	 * Runs after a confirmed activate/deactivate; the server message is always shown as a toast,
	 * but the list is only changed on a valid code.
	 */
	public void markDeviceCallback(Object caller, Object object) {
		GeneralModel.getInstance().setList((GeneralModel) object);
		showToast(GeneralModel.getInstance().response.message);

		if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code)) {
			// A refetch with the loading indicator starts here, while the device is also removed
			// locally right away so the row disappears without waiting.
			loadImplantableDevices(true);
			if (isValidRv() && mRecyclerView.getIAdapter() != null) {
				if (isActive) {
					// The index is looked up before removal because notifyItemRemoved needs the
					// old position; -1 means the device is no longer in the held list and no
					// removal animation is sent.
					int index = ImplantDeviceListModel.getActiveList().response.data.indexOf(mSelectedDevice);
					ImplantDeviceListModel.getActiveList().response.data.remove(mSelectedDevice);
					if (mReloadDataListener != null) {
						// The pager is told false when a device leaves the active list and true
						// when one leaves the inactive list.
						mReloadDataListener.onReloadData(false);
					}
					if (!ListUtil.isValidArrayList(ImplantDeviceListModel.getActiveList().response.data)) {
						setEmptyMessage();
					}
					if (index != -1) {
						if (isValidRv()) {
							mRecyclerView.getIAdapter().notifyItemRemoved(index);
						}
					}

				} else {
					if (mReloadDataListener != null) {
						mReloadDataListener.onReloadData(true);
					}
					int index = ImplantDeviceListModel.getInactiveList().response.data.indexOf(mSelectedDevice);
					ImplantDeviceListModel.getInactiveList().response.data.remove(mSelectedDevice);
					if (!ListUtil.isValidArrayList(ImplantDeviceListModel.getInactiveList().response.data)) {
						setEmptyMessage();
					}
					if (index != -1) {
						if (isValidRv()) {
							mRecyclerView.getIAdapter().notifyItemRemoved(index);
						}
					}
				}
			}
		}
	}

	/**
	 * previousSize is accepted but only insertItem and the held list for the current tab reach
	 * setListAdapter.
	 */
	private void setAdapter(int previousSize, int insertItem) {
		ArrayList<ImplantableDevice> dataList = (isActive ?
				ImplantDeviceListModel.getActiveList() :
				ImplantDeviceListModel.getInactiveList()).response.data;
		setListAdapter(insertItem, dataList);
	}

	/**
	 * A new adapter is built on every call, even for appended pages; when rows were appended, the
	 * old adapter's item count is read first so the view can scroll to the first new row.
	 */
	private void setListAdapter(int insertItem, ArrayList<ImplantableDevice> dataList) {
		if (ListUtil.isValidList(dataList)) {

			int index = 0;
			// Example: 10 rows shown and a second page of 10 arrives; index becomes 10 and the
			// list scrolls to row 10, the first new row.
			if (mDeviceAdapter != null && insertItem > 0) {
				index = mDeviceAdapter.getItemCount();
			}
			mDeviceAdapter = new ImplantableDeviceListAdapter(getAct(), dataList);

			if (isValidRv()) {
				mRecyclerView.setIAdapter(mDeviceAdapter);
				notifyAdapter();

				if (index > 0) {
					mRecyclerView.scrollToPosition(index);
				}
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
	 * Also detaches the adapter, so callers that already cleared it just repeat that harmlessly.
	 */
	private void setEmptyMessage() {
		if (isValidRv()) {
			mRecyclerView.setAdapter(null);
		}
		Util.setRecyclerViewEmptyViewText(mAQuery, R.id.customListTopLayout, getStr(isActive ? R.string.impd_msg_no_active_devices :
				R.string.impd_msg_no_inactive_devices));
	}

	public void setOnReloadDataListener(GlobalImplantableDevicesPagerFragment.ReloadDataListener mReloadDataListener) {
		this.mReloadDataListener = mReloadDataListener;
	}

	/**
	 * Adapter over the held device list; row binding reads the fragment's isActive,
	 * mSelectedDevice and mService directly.
	 */
	private class ImplantableDeviceListAdapter extends RecyclerViewAdapter<ImplantableDevice> {
		private final ArrayList<ImplantableDevice> dataList;

		public ImplantableDeviceListAdapter(Context context,
		                                    ArrayList<ImplantableDevice> dataList) {
			super(dataList);
			this.dataList = dataList;
		}

		@Override
		public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
			return new ImplantableDeviceListRowHolder(
					ListItemUtil.getInflatedLayout(
							getAct(), R.layout.global_devices_item, parent
					)
			);
		}

		/**
		 * Collects the ids of checked devices in list order; returns an empty array when none are
		 * checked.
		 */
		public String[] getSelectedIds() {
			ArrayList<String> ids = new ArrayList<>();
			for (ImplantableDevice device : dataList) {
				if (device.isChecked) {
					ids.add(device.id);
				}
			}
			return ids.toArray(new String[ids.size()]);
		}

		@Override
		public void onBindData(RecyclerView.ViewHolder tempHolder,
		                       ImplantableDevice item) {

			ImplantableDeviceListRowHolder holder = (ImplantableDeviceListRowHolder) tempHolder;
			final ImplantableDevice itemData = item;

			// Colours depend on the tab, not on the device's own active flag.
			setTextColor(isActive, holder);

			holder.tvDeviceLabel.setText(R.string.impd_label_device);
			holder.tvDeviceName.setText(itemData.deviceName);
			holder.tvDate.setText(getString(R.string.impd_label_date) + Constants.COLON + " " +
					TextUtils.getFormatTextNA(
							DateTimeUtil.getDisplayDateTime(itemData.recordedDate))
			);
			// Expiry views are hidden first so a recycled row from an earlier device does not keep
			// stale expiry text.
			goneViews(holder.tvExpirationDate, holder.tvExpiryDateLabel);

			if (TextUtils.isTextValid(itemData.expirationDate) &&
					DateTimeUtil.isValidDate(itemData.expirationDate)) {

				showViews(holder.tvExpirationDate,
						holder.tvExpiryDateLabel);

				String currentDate = DateTimeUtil.getDisplayDate(DateTimeUtil.getCurrentDate(false));

				// The date turns red and gains "(Device is expired)" when
				// DateTimeUtil.isStartDateGreater reports the current date after the expiry date;
				// otherwise the date is shown in the tab colour.
				if (DateTimeUtil.isStartDateGreater(currentDate,
						DateTimeUtil.getDisplayDate(itemData.expirationDate))) {

					holder.tvExpirationDate.setTextColor(getColor(com.zaltero.sdk.R.color.red));
					holder.tvExpirationDate.setText(" " +
							TextUtils.getFormatTextNA(
									DateTimeUtil.getDisplayDate(itemData.expirationDate)
							) + " (Device is expired)");
				} else {
					holder.tvExpirationDate.setText(" " +
							TextUtils.getFormatTextNA(
									DateTimeUtil.getDisplayDate(itemData.expirationDate)
							));
				}
			}
			holder.tvUDILabel.setText("Tracker");
			holder.tvDeviceUDI.setText(itemData.deviceForMeasureTitle);

			// UDI takes precedence: DI is shown only when there is no UDI but a DI exists.
			if (isTextValid(itemData.udi)) {
				holder.tvUdiNumber.setVisibility(View.VISIBLE);
				holder.tvUdiNumber.setText("UDI: " + itemData.udi);
			}

			if (!isTextValid(itemData.udi) && isTextValid(itemData.di)) {
				holder.tvDiNumber.setVisibility(View.VISIBLE);
				holder.tvDiNumber.setText("DI: " + itemData.di);
			}

			// The switch reflects the device's own "1"/"0" active string, not the tab.
			holder.switchActive.setChecked(isEqualStr(itemData.active, "1"));

			int textColor = getColor(R.color.impd_color_active);

			holder.tvUDILabel.setTextColor(textColor);
			holder.tvDeviceUDI.setTextColor(textColor);
			goneViews(holder.flShowHistory);

			// Keeps at most one row expanded: tapping the expanded row collapses it and clears the
			// selection; tapping another row collapses the previous one and expands the new one.
			// The whole adapter is then rebound so both rows redraw.
			holder.flShowHistory.setOnClickListener(v -> {
				if (mSelectedDevice != null && mSelectedDevice.id.equalsIgnoreCase(itemData.id)) {
					mSelectedDevice.isExpanded = false;
					mSelectedDevice = null;
				} else {
					if (mSelectedDevice != null) {
						mSelectedDevice.isExpanded = false;
					}
					mSelectedDevice = itemData;
					mSelectedDevice.isExpanded = !mSelectedDevice.isExpanded;
				}
				notifyDataSetChanged();
			});

			if (itemData.isExpanded) {
				showChangeLog(itemData, holder);
			} else {
				hideChangeLog(holder);
			}

			// The switch has already flipped when this runs; the tab decides the action, so the
			// active tab sends "0" to deactivate and the inactive tab sends "1" to activate.
			holder.switchActive.setOnClickListener(v -> {

				String msgText;
				String title;
				String markActive;

				if (isActive) {
					msgText = getString(R.string.impd_msg_deactivate);
					markActive = "0";
					title = getString(R.string.impd_label_deactivate);

				} else {
					msgText = getString(R.string.impd_msg_activate);
					markActive = "1";
					title = getString(R.string.impd_label_activate);

				}
				DialogUtil.showConformationDialog(getAct(),
						title,
						msgText,
						result -> {
							if (DialogUtil.isAccept(result)) {
								// mSelectedDevice is set before the request because
								// markDeviceCallback removes that exact object from the held list.
								mSelectedDevice = itemData;
								mService.markDevice(
										mSelectedDevice.id, markActive,
										new CallBack(GlobalImplantableDevicesListFragment.this, "markDeviceCallback"),
										true
								);
							} else {
								// On cancel the switch is put back to the device's stored state,
								// undoing the visual flip.
								holder.switchActive.setChecked(itemData.active.equalsIgnoreCase("1"));
							}
						});
			});

			// Only active devices open the add/edit screen with the device; the tracker title is
			// stored in SELECTED_TRACKER first.
			holder.itemView.setOnClickListener(v -> {
				if (itemData.active.equalsIgnoreCase("1")) {
					GlobalDevicesUtils.SELECTED_TRACKER = itemData.deviceForMeasureTitle;
					pushScreen(AddGlobalDeviceFragment.newInstance(mNavigationDirection, false, true, itemData));
				}
			});
		}

		/**
		 * Applies the active or inactive colour to the main text views; the tracker label and
		 * value are recoloured to the active colour later in onBindData.
		 */
		private void setTextColor(boolean isActive,
		                          ImplantableDeviceListRowHolder viewHolder) {
			int color = getColor(isActive ?
					R.color.impd_color_active : R.color.impd_color_inactive);
			viewHolder.tvDeviceName.setTextColor(color);
			viewHolder.tvDeviceLabel.setTextColor(color);
			viewHolder.tvExpirationDate.setTextColor(color);
			viewHolder.tvDate.setTextColor(color);
			viewHolder.tvExpiryDateLabel.setTextColor(color);
		}

		/**
		 * Does nothing when the device has no change log, leaving the history panel collapsed.
		 */
		private void showChangeLog(ImplantableDevice implantableDevice,
		                           ImplantableDeviceListRowHolder viewHolder) {

			if (implantableDevice != null &&
					ListUtil.isValidArrayList(implantableDevice.changeLog)) {

				// Rows are rebuilt from scratch each bind so a recycled holder does not accumulate
				// log entries.
				viewHolder.llChangeLog.removeAllViews();
				for (ImplantableDevice.ChangeLog log : implantableDevice.changeLog) {
					View logView = LayoutUtil.getLayoutInflater(getContext()).inflate(
							R.layout.implantable_device_changelog_item, null);

					TextView tvChangeLogMsg = (TextView) logView.findViewById(R.id.tvChangeLogMsg);
					TextView tvTime = (TextView) logView.findViewById(R.id.tvTime);
					TextView tvDate = (TextView) logView.findViewById(R.id.tvDate);

					tvChangeLogMsg.setText(log.message);

					tvTime.setText(getStr(R.string.lab_date_n_time_label) + Constants.COLON + " " +
							DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", log.created));
					tvDate.setText("By: " + log.created_by_name);

					viewHolder.llChangeLog.addView(logView);
				}
				// The argument is ExpandableLayout's animate flag, so it animates only when the
				// panel was collapsed; hideChangeLog mirrors this for collapsing.
				viewHolder.elChangeLog.expand(!viewHolder.elChangeLog.isExpanded());

				viewHolder.btnShowHistory.setEnabled(true);
				viewHolder.btnShowHistory.setTextColor(getColor(com.zaltero.sdk.R.color.white));
				viewHolder.btnShowHistory.setText(getString(R.string.impd_label_close_history));
			}
		}

		private void hideChangeLog(ImplantableDeviceListRowHolder viewHolder) {
			viewHolder.elChangeLog.collapse(viewHolder.elChangeLog.isExpanded());

			viewHolder.btnShowHistory.setEnabled(false);
			viewHolder.btnShowHistory.setTextColor(getColor(R.color.gray_2));
			viewHolder.btnShowHistory.setText(R.string.impd_label_history);
		}
	}

	/**
	 * Views are released before the superclass tears down the view; later callbacks then see a
	 * null recycler view and skip list updates.
	 */
	@Override
	public void onDestroyView() {
		resetVariables();
		super.onDestroyView();
	}

	private void resetVariables() {
		// Any exception while clearing is swallowed so teardown always proceeds.
		try {
			mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
			mRecyclerView = RecyclerViewUtil.clearRv(mRecyclerView);
			mAQuery = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Caches the row's views once per holder; the title and detail blocks reuse one left/right
	 * label layout, so each text view is found inside its parent block.
	 */
	static class ImplantableDeviceListRowHolder extends RecyclerView.ViewHolder {

		TextView tvDeviceLabel;
		TextView tvDeviceName;
		TextView tvUDILabel;
		TextView tvDeviceUDI;
		TextView tvDate;
		TextView tvExpirationDate;
		Button btnShowHistory;
		RelativeLayout switchParent;
		SwitchCompat switchActive;

		ExpandableLayout elChangeLog;
		LinearLayoutCompat llChangeLog;
		FrameLayout flShowHistory;

		TextView tvExpiryDateLabel;
		TextView tvUdiNumber;
		TextView tvDiNumber;
		CheckBox chkDeviceSelect;

		ImplantableDeviceListRowHolder(View itemView) {
			super(itemView);
			tvDeviceLabel = (TextView) itemView.findViewById(R.id.impdTitle).findViewById(R.id.leftLabelTV);
			tvDeviceName = (TextView) itemView.findViewById(R.id.impdTitle).findViewById(R.id.rightLabelTV);
			tvUDILabel = (TextView) itemView.findViewById(R.id.impdDeviceDetail).findViewById(R.id.leftLabelTV);
			tvDeviceUDI = (TextView) itemView.findViewById(R.id.impdDeviceDetail).findViewById(R.id.rightLabelTV);
			tvDate = (TextView) itemView.findViewById(R.id.tvDate);
			tvExpirationDate = (TextView) itemView.findViewById(R.id.tvExpiryDate);
			btnShowHistory = (Button) itemView.findViewById(R.id.btnShowHistory);
			switchParent = (RelativeLayout) itemView.findViewById(R.id.switchParent);
			switchActive = (SwitchCompat) itemView.findViewById(R.id.switchMarkActive);

			elChangeLog = (ExpandableLayout) itemView.findViewById(R.id.elChangeLog);
			llChangeLog = (LinearLayoutCompat) itemView.findViewById(R.id.llChangeLog);
			flShowHistory = (FrameLayout) itemView.findViewById(R.id.flShowHistory);
			tvExpiryDateLabel = (TextView) itemView.findViewById(R.id.tvExpiryDateLabel);
			tvUdiNumber = (TextView) itemView.findViewById(R.id.tvUdiNumber);
			tvDiNumber = (TextView) itemView.findViewById(R.id.tvDiNumber);
			chkDeviceSelect = (CheckBox) itemView.findViewById(R.id.chkDeviceSelect);
		}
	}
}
