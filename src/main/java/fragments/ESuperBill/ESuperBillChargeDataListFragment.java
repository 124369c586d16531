/*
 * Shows the patient's charge data in a swipe-refreshable list with a select-all checkbox and an
 * Attach button. The data lives in the ESuperBillChargeDataListModel singleton. Cached data is
 * shown at once; then loadESuperChargeDataList fetches fresh data and reports to
 * getChargeListCallBack, which stores it and rebuilds the adapter. mLoadingData lets only one
 * request run at a time. Attach copies the ticked items into PatAttachChargeDataModel and, if a
 * pass-data listener is set, signals it and leaves the screen.
 */
package fragments.ESuperBill;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.ESuperBill.adapter.ESuperBillChargeDataListAdapter;
import fragments.ESuperBill.model.ESuperBillChargeData;
import fragments.ESuperBill.model.ESuperBillChargeDataListModel;
import fragments.ESuperBill.model.PatAttachChargeDataModel;
import fragments.ESuperBill.services.ESuperBillService;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class ESuperBillChargeDataListFragment extends BaseFragment {
  private static final String ATTACH = "Attach";

  public static ESuperBillChargeDataListFragment newInstance(String key) {
    ESuperBillChargeDataListFragment fragment = new ESuperBillChargeDataListFragment();
    Bundle bundle = new Bundle();
    bundle.putString("key", key);
    fragment.setArguments(bundle);
    return fragment;
  }

  private IRecyclerView mRecyclerView;
  private SwipeRefreshLayout mSwipeRefreshLayout;
  private CheckBox mSelectAllCheckbox;
  private ESuperBillChargeDataListAdapter mAdapter;
  private ESuperBillService mService;
  /**
   * Set when a request starts and cleared only at the end of getChargeListCallBack; while it is
   * set, further loads are skipped.
   */
  private boolean mLoadingData = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mSelectedPatient = AppData.getInstance().getSelectedPatient();
    // The service must exist before onViewCreated starts the first load.
    mService = new ESuperBillService(getAct());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_esuper_bill_charge_data_list, container, false);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mAQuery = new AQuery(getAct(), view);

    mRecyclerView = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);

    RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);

    Util.setListViewEmptyViewText(mAQuery, NONE);

    showView(mAQuery, R.id.suggested_select_all_layout);
    mSelectAllCheckbox = mAQuery.id(R.id.suggested_select_all_checkbox).visible().getCheckBox();
    mSelectAllCheckbox.setChecked(false);
    // By the time this click listener runs, the box has already toggled, so isChecked is the new
    // state applied to all rows.
    mSelectAllCheckbox.setOnClickListener(v -> {
      updateTopCheckText();
      if (mAdapter != null) mAdapter.updateAllItem(mSelectAllCheckbox.isChecked());
    });

    mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
    RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () ->
      getChargeDataListAPI(false)
    );
    RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);

    // Cached data from the singleton is shown at once; the request below then refreshes it.
    if (ESuperBillChargeDataListModel.getInstance().isValidData())
      setAdapter(false);
    // The first load passes true, while a swipe refresh passes false.
    getChargeDataListAPI(true);

    mAQuery.id(R.id.btnSave).text(ATTACH).clicked(view1 -> {
      if (mAdapter != null) {
        ArrayList<ESuperBillChargeData> list = mAdapter.getSelectedItem();
        // An empty selection only shows a toast, and the screen stays open.
        if (ListUtil.isValidList(list)) {
          PatAttachChargeDataModel.getInstance().addEncList(list);
          // Without a listener, the items are still stored but the screen stays open.
          if (mOnPassDataListener != null) {
            setTransferData(null);
            onCustomBackPress();
          }
        } else showToast("Please select at least one Charge Data to continue.");
      }
    });
    mAQuery.id(R.id.btnCancel).clicked(view1 -> onCustomBackPress());
  }

  @Override
  public void onStart() {
    super.onStart();
    setTitleBarBelowText("Billing Data");
  }

  private void getChargeDataListAPI(boolean isToLoad) {
    // A request made while one is pending only ends the swipe spinner.
    if (!mLoadingData) {
      mLoadingData = true;
      // The callback target is given as a method name string, which has to match
      // getChargeListCallBack.
      mService.loadESuperChargeDataList(AppData.getInstance().getPatMrn(), new CallBack(this, "getChargeListCallBack"), isToLoad);
    } else RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
  }

  public void getChargeListCallBack(Object caller, Object object) {
    // The reply goes into the singleton first, so the checks below read the stored copy.
    ESuperBillChargeDataListModel.getInstance().setList((ESuperBillChargeDataListModel) object);
    // The numeric code is turned into a string for ServiceUtil.isValidCode.
    if (ServiceUtil.isValidCode(ESuperBillChargeDataListModel.getInstance().response.code + NONE)) {
      if (ESuperBillChargeDataListModel.getInstance().isValidData())
        setAdapter(false);
      else {
        // A valid reply with no data detaches the adapter, so old rows don't stay visible.
        if (isValidRv()) mRecyclerView.setAdapter(null);
        Util.setListViewEmptyViewText(mAQuery, "No data found.");
      }
    } else {
      showToast(TextUtils.getValidText(ESuperBillChargeDataListModel.getInstance().response.message));
      Util.setListViewEmptyViewText(mAQuery, "No data found.");
    }
    // The spinner and the loading flag are reset on every path, which lets the next refresh run.
    RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    mLoadingData = false;
  }

  /**
   * With isToUpdate false, or with no adapter yet, a new adapter is built on the singleton's data.
   * With true and an adapter present, it only installs the listener that keeps the select-all box
   * in step with row ticks. Every call in this class passes false.
   */
  private void setAdapter(boolean isToUpdate) {
    if (isValidAct()) {
      if (mAdapter == null || !isToUpdate) {
        if (isValidRv()) {
          mRecyclerView.setAdapter(null);
          mAdapter = new ESuperBillChargeDataListAdapter(getAct(), ESuperBillChargeDataListModel.getInstance().response.data);
          mRecyclerView.setIAdapter(mAdapter);
          RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
          mRecyclerView.setVisibility(View.VISIBLE);
        }
        Util.setListViewEmptyViewText(mAQuery, "");
      } else {
        mAdapter.setOnCheckChangeListener(object -> {
          // The select-all box shows checked only when the adapter reports that all rows are
          // checked.
          mSelectAllCheckbox.setChecked(mAdapter.getAllChecked());
          updateTopCheckText();
        });
      }
    } else mAdapter.notifyDataSetChanged();
  }

  private boolean isValidRv() {
    return mRecyclerView != null;
  }

  @Override
  public void onDestroyView() {
    // Tears down the swipe layout and the list, and hides the subtitle set in onStart.
    RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
    RecyclerViewUtil.clearRv(mRecyclerView);
    hideTitleBarBelowTv();
    super.onDestroyView();
  }

  /**
   * The label names the action a click will take: a checked box reads "Deselect All".
   */
  private void updateTopCheckText() {
    mSelectAllCheckbox.setText(mSelectAllCheckbox.isChecked() ? "Deselect All" : "Select All");
  }
}
