/*
 * Shows the remote-monitoring billing entries of one month for the selected patient and sends new
 * or edited entries to the shared billing timer screen. The month comes in through the arguments
 * set by newInstance. onViewCreated builds the list and fetches the entries, and swipe-to-refresh
 * fetches them again without a progress dialog. The response arrives in getBillingDetailCallback,
 * which stores it in the RPMBillingModel singleton and rebuilds the adapter. Adding or modifying
 * an entry first requires the overlay permission; then the BillingTimerModel singleton is filled
 * or cleared and CCMBillingTimerFragment replaces this one.
 */
package fragments.RemoteMonitoring.rpmBilling;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.ccmBilling.BillingSettingModel;
import fragments.CCM.ccmBilling.BillingTimerModel;
import fragments.CCM.ccmBilling.CCMBillingTimerFragment;
import fragments.CCM.ccmBilling.CCMBillingTimerUtil;
import fragments.RemoteMonitoring.rpmBilling.models.RPMBillingModel;
import fragments.RemoteMonitoring.rpmBilling.models.RPMBillingMonthModel;
import fragments.RemoteMonitoring.services.RemoteMonitoringService;
import fragments.RemoteMonitoring.util.RPMUtil;

import interfaces.DialogOptionCallBack;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LockScreen;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class RPMBillingDetailFragment extends BaseFragment {

    /**
     * Bundle key that ties newInstance to onCreate.
     */
    private static String BILLING_MONTH_OBJ_KEY = "BILLING_MONTH_OBJ_KEY";
    private RemoteMonitoringService mRemoteMonitoringService;
    private RecyclerView mRVBillingDetail;
    private RPMBillingMonthModel.Data mBillingMonthData;
    private String MODIFY_BILLING = "Modify Billing";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private boolean isAddNew = false;
    /**
     * Request code for the overlay-permission screen; onActivityResult matches on it.
     */
    private static final int WINDOW_REQUEST_CODE = 10031;
    private static final String INFO_DIALOG_TITLE = "Permission required";

    public RPMBillingDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory rather than the bare constructor: onCreate reads the month from the
     * arguments and fails when none are set.
     */
    public static RPMBillingDetailFragment newInstance(RPMBillingMonthModel.Data monthData) {
        RPMBillingDetailFragment fragment = new RPMBillingDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BILLING_MONTH_OBJ_KEY, monthData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mRemoteMonitoringService = new RemoteMonitoringService(getActivity());
        // The month's id is sent with every detail request, so this must be set before
        // onViewCreated calls getBillingDetail.
        mBillingMonthData = (RPMBillingMonthModel.Data) getArguments().getSerializable(BILLING_MONTH_OBJ_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rpm_billing_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        initViews();
        // The first load shows a progress indicator; refreshes pass false and rely on the swipe
        // spinner instead.
        getBillingDetail(true);
    }

    private void initViews() {
        mRVBillingDetail = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, RPMUtil.NO_RECORD_FOUND);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.ll_rpm_billing_sw);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getBillingDetail(false));
        RefreshLayoutUtil.setRefreshScrollListener(mRVBillingDetail, mSwipeRefreshLayout);

        mAQuery.id(R.id.addFloatingBtn).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without overlay permission the user is asked to grant it and this add is
                // dropped; after granting, the user must tap again, because onActivityResult only
                // shows a hint.
                if (!CCMBillingTimerUtil.isSystemAlertPermissionGranted(getActivity())) {
                    DialogUtil.showInformationDialog(getActivity(), INFO_DIALOG_TITLE, Constants.INFO_DIALOG_MSG, new DialogOptionCallBack() {
                        @Override
                        public void passClickedPosition(int position) {
                            if (position == DialogUtil.CONFIRM_YES) {
                                CCMBillingTimerUtil.requestSystemAlertPermission(getActivity(), WINDOW_REQUEST_CODE);
                            }
                        }
                    });
                    return;
                }
                isAddNew = true;
                openAddBillDialog(true, null);
            }
        });
    }

    private void getBillingDetail(boolean isProgress) {
        mRemoteMonitoringService.getRPMBillingDetailList(mSelectedPatient.pid,
                mBillingMonthData.id,
                new CallBack(this, "getBillingDetailCallback"),
                isProgress);
    }

    /**
     * Stores the parsed model even when the server code is not zero, but rebuilds the list only
     * for code 0; the refresh spinner is stopped in every case.
     */
    public void getBillingDetailCallback(Object responseObj, Object imageObj) {
        RPMBillingModel.getInstance().setList((RPMBillingModel) imageObj);
        // Prefixing with an empty string turns a null code into "null", so the comparison never
        // throws and a missing code counts as a failure.
        if (("" + RPMBillingModel.getInstance().response.code).equalsIgnoreCase("0")) {
            setRVAdapter();
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setRVAdapter() {
        if (RPMBillingModel.getInstance().isDataValid()) {
            // A new adapter is built on each successful load, over the singleton's current list.
            RecyclerViewAdapter rvAdapter = new RecyclerViewAdapter<RPMBillingModel.BillingData>(RPMBillingModel.getInstance().response.data.list) {
                @Override
                public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                    View view = ListItemUtil.getInflatedLayout(getActivity(), R.layout.rpm_billing_list_item, parent);
                    BillingViewHolder holder = new BillingViewHolder(view);
                    // The holder is stored as the view tag so the shared long-click listener can
                    // find the row's data.
                    view.setOnLongClickListener(rvItemLongClickListener);
                    view.setTag(holder);
                    return holder;
                }

                @Override
                public void onBindData(RecyclerView.ViewHolder holder, RPMBillingModel.BillingData itemData) {
                    BillingViewHolder viewHolder = (BillingViewHolder) holder;
                    if (itemData != null) {
                        viewHolder.itemData = itemData;
                        // Converts the stored yyyy-MM-dd bill date to MM/dd/yyyy for display.
                        String date = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", itemData.rpmBilling.billDate);
                        viewHolder.billingTimeTV.setText(date);
                        String html = "<b>"+itemData.provider.fName +" "+ itemData.provider.lName+"</b> "+itemData.rpmBilling.entityAction;
                        // Html.fromHtml parses the tags, and joining the result with an empty
                        // string keeps only its plain text.
                        String name = "" + Html.fromHtml(html);
                        viewHolder.providerNameTV.setText(name);
                        viewHolder.billingLeftTimeTV.setText(DateTimeUtil.getTimeConversion(itemData.rpmBilling.secs, false));
                        viewHolder.billingEntityImageView.setImageResource(R.drawable.billing_custom);

                        TextUtils.setCommentsView(getActivity(), viewHolder.commentsImgV, itemData.rpmBilling.description, "", true, false);
                    }
                }
            };
            mRVBillingDetail.setAdapter(rvAdapter);
            RecyclerViewUtil.setRecyclerSetting(getActivity(), mRVBillingDetail);
            Util.setListViewEmptyViewText(mAQuery, "");
        } else {
            Util.setListViewEmptyViewText(mAQuery, RPMUtil.NO_RECORD_FOUND);
        }
    }

    /**
     * Opens the edit menu for the row's bound entry; it returns true, so the long press is
     * consumed and no click follows it.
     */
    private View.OnLongClickListener rvItemLongClickListener = view -> {
        BillingViewHolder holder = (BillingViewHolder) view.getTag();
        // itemData is null if the row was never bound to a non-null entry; then nothing opens.
        if (holder != null && holder.itemData != null) {
            showLongClickMenu(holder.itemData);
        }
        return true;
    };

    /**
     * Caches the row's views and the entry last bound to it; itemData is the entry a long press
     * edits.
     */
    private class BillingViewHolder extends RecyclerView.ViewHolder {
        RPMBillingModel.BillingData itemData;
        TextView providerNameTV;
        TextView billingTimeTV;
        TextView billingLeftTimeTV;
        ImageView billingEntityImageView;
        ImageView commentsImgV;

        public BillingViewHolder(View view) {
            super(view);
            providerNameTV = ListItemUtil.getTV(view, R.id.billingProviderNameTextView);
            billingTimeTV = ListItemUtil.getTV(view, R.id.ccmBillingCreatedTextView);
            billingLeftTimeTV = ListItemUtil.getTV(view, R.id.billingLeftTime);
            billingEntityImageView = ListItemUtil.getImgV(view, R.id.billingEntityImageView);
            commentsImgV = ListItemUtil.getImgV(view, R.id.commentsImgView);
        }
    }

    private void showLongClickMenu(final RPMBillingModel.BillingData object) {
        // The menu has a single entry, so position 0 in the callback always means Modify Billing.
        String[] menuItems = new String[1];
        menuItems[0] = MODIFY_BILLING;

        DialogUtil.showOptionDialog(getActivity(), "", menuItems, new DialogOptionCallBack() {
            @Override
            public void passClickedPosition(int position) {
                if (position == 0) {

                    // Permission Manager
                    if (!CCMBillingTimerUtil.isSystemAlertPermissionGranted(getActivity())) {
                        DialogUtil.showInformationDialog(getActivity(), INFO_DIALOG_TITLE, Constants.INFO_DIALOG_MSG, new DialogOptionCallBack() {
                            @Override
                            public void passClickedPosition(int position) {
                                if (position == DialogUtil.CONFIRM_YES) {
                                    CCMBillingTimerUtil.requestSystemAlertPermission(getActivity(), WINDOW_REQUEST_CODE);
                                }
                            }
                        });
                        return;
                    }

                    isAddNew = false;
                    openAddBillDialog(false, object);
                }
            }
        });
    }

    /**
     * Fills or clears the BillingTimerModel singleton, then replaces this screen with
     * CCMBillingTimerFragment. For a new bill, the old timer data is cleared only when no timer is
     * running, so a bill that is being timed keeps its values. For an edit, each field is copied
     * from the chosen entry and isDataLoaded is set true.
     */
    private void openAddBillDialog(boolean isNewBill, RPMBillingModel.BillingData data) {

        if (isNewBill) {
            if (!CCMBillingTimerUtil.getInstance().isTimerRunning()) {
                BillingTimerModel.getInstance().mTimerData.isDataLoaded = false;
                BillingTimerModel.getInstance().onClearData();
            }
        } else {
            try {
                // Any exception while building the activity is ignored, so the activity may be
                // left empty or partly filled while the remaining fields are still copied.
                BillingTimerModel.getInstance().mTimerData.activity = new BillingSettingModel.Data();
                BillingTimerModel.getInstance().mTimerData.activity.title = data.rpmBilling.entityAction;
                BillingTimerModel.getInstance().mTimerData.activity.id = data.rpmBilling.entityId;
            } catch (Exception e) {}

            // The space is added only when the first name is non-empty, so a missing first name
            // gives just the last name with no leading space.
            String careTeam = TextUtils.getFormatText(data.provider.fName).isEmpty() ? "" : data.provider.fName + Util.SPACE;
            careTeam += TextUtils.getFormatText(data.provider.lName);
            BillingTimerModel.getInstance().mTimerData.careTeam = careTeam;

            BillingTimerModel.getInstance().mTimerData.careTeamId = data.rpmBilling.providerId;
            BillingTimerModel.getInstance().mTimerData.comments = data.rpmBilling.description;
            BillingTimerModel.getInstance().mTimerData.date = data.rpmBilling.billDate;
            BillingTimerModel.getInstance().mTimerData.id = data.rpmBilling.id;
            // The seconds are split into minute and second strings; for secs "125", min becomes
            // "2" and sec becomes "5".
            BillingTimerModel.getInstance().mTimerData.min = getConvertTime(data.rpmBilling.secs, true);
            BillingTimerModel.getInstance().mTimerData.sec = getConvertTime(data.rpmBilling.secs, false);
            BillingTimerModel.getInstance().mTimerData.isDataLoaded = true;
        }
        // Set for both new and edited bills before the timer screen opens.
        BillingTimerModel.getInstance().mTimerData.rpmFlow = true;
        BaseActivity.replaceFragmentByTag(getActivity(), CCMBillingTimerFragment.getInstance(""));
    }

    /**
     * Returns either the whole minutes or the leftover seconds from a seconds string. Minutes stay
     * empty at 59 or below: "45" gives min "" and sec "45", while "3600" gives min "60" and sec
     * "0". Fractions are truncated, and text that does not parse yields "" for both.
     */
    private String getConvertTime(String time, boolean isMin) {
        String result = "";
        try {
            double temp = Double.parseDouble(time);
            if (isMin) {
                if (temp > 59) {
                    result = "" + ((int) (temp / 60));
                }
            } else {
                result = "" + (((int) temp) % 60);
            }
        } catch (Exception e) {}
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The hint appears only when the result is for the overlay request and the permission is
        // now granted.
        if (requestCode == WINDOW_REQUEST_CODE && CCMBillingTimerUtil.isSystemAlertPermissionGranted(getActivity())) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Now try to add bill");
        }
        // These two lock-screen calls run for every result, whatever the request code.
        DocToMeApplication.prefs.enableLockOutFromApp(false);
        LockScreen.enableLock(getActivity());
    }
}
