/*
 * Shows a remote-monitoring patient's billing periods as a list, above a panel with the patient's
 * care providers. When the view is created, two independent requests start through
 * RemoteMonitoringService: one for patient info and one for billing months. Each reply arrives in
 * a callback that stores the parsed model in its shared static holder and then builds the UI from
 * that holder rather than from the callback argument. Pull-to-refresh reloads only the months.
 * Tapping a row opens a detail screen for that period.
 */
package fragments.RemoteMonitoring.rpmBilling;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.RemoteMonitoring.rpmBilling.models.RPMBillingMonthModel;
import fragments.RemoteMonitoring.rpmBilling.models.RPMPatientInfoModel;
import fragments.RemoteMonitoring.services.RemoteMonitoringService;
import fragments.RemoteMonitoring.util.RPMUtil;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.NavigationDirections;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class RPMBillingMonthFragment extends BaseFragment
{
    private RemoteMonitoringService mRemoteMonitoringService;

    private RecyclerView mRVBillingMonth;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private TextView tvBillingProvider, tvRenderingProvider, tvNurseName, tvUpdatedDate;

    /**
     * Stores the direction under "direction_key" in the arguments, so it is kept with the fragment
     * if the system recreates it.
     */
    public static RPMBillingMonthFragment getInstance(NavigationDirections direction)
    {
        RPMBillingMonthFragment fragment = new RPMBillingMonthFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("direction_key", direction);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The selected patient is read once here, and its pid is used by both requests, so the
        // fragment assumes a patient is already selected before it is created.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mRemoteMonitoringService = new RemoteMonitoringService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_rpm_billing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        initViews();

        // The two requests are not ordered relative to each other, and either reply may arrive
        // first, since each callback updates only its own part of the screen.
        getPatientInfo();
        // Passing true shows a progress indicator on the first load; the refresh listener passes
        // false because the swipe spinner already shows activity.
        getBillingMonths(true);
    }

    private void initViews()
    {
        tvBillingProvider = mAQuery.id(R.id.tv_billing_provider).getTextView();
        tvRenderingProvider = mAQuery.id(R.id.tv_rendering_provider).getTextView();
        tvNurseName = mAQuery.id(R.id.tv_nurse_name).getTextView();
        tvUpdatedDate = mAQuery.id(R.id.tv_updated_at).getTextView();

        mRVBillingMonth = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        // The list starts with the no-records text until month data arrives and clears it.
        Util.setListViewEmptyViewText(mAQuery, RPMUtil.NO_RECORD_FOUND);

        //pull to refresh
        {
            mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.ll_rpm_billing_sw);
            RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getBillingMonths(false));
            // Links the list's scrolling to the swipe layout so pull-to-refresh can react to the
            // list's scroll position.
            RefreshLayoutUtil.setRefreshScrollListener(mRVBillingMonth, mSwipeRefreshLayout);
        }

        // Keeps the provider panel hidden until setProviderInfo fills it, so empty labels never
        // appear.
        toggleBillingInfoLayout(false);
    }

    /**
     * Each label is hidden first and shown again only when its value passes isValidValues, so a
     * missing field leaves no blank "label:" row.
     */
    private void setProviderInfo()
    {
        RPMPatientInfoModel.PatientInfoData mPatientInfoData = RPMPatientInfoModel.getInstance().response.mPatientInfoData;

        tvRenderingProvider.setVisibility(View.GONE);
        if (TextUtils.isValidValues(mPatientInfoData.renderingProvider))
        {
            tvRenderingProvider.setText(TextUtils.getDifferentFontTextWhiteColor("Rendering Provider:", mPatientInfoData.renderingProvider));
            tvRenderingProvider.setVisibility(View.VISIBLE);
        }

        tvBillingProvider.setVisibility(View.GONE);
        if (TextUtils.isValidValues(mPatientInfoData.billingProvider))
        {
            tvBillingProvider.setText(TextUtils.getDifferentFontTextWhiteColor("Billing Provider:", mPatientInfoData.billingProvider));
            tvBillingProvider.setVisibility(View.VISIBLE);
        }

        tvNurseName.setVisibility(View.GONE);
        if (TextUtils.isValidValues(mPatientInfoData.primaryNurse))
        {
            tvNurseName.setText(TextUtils.getDifferentFontTextWhiteColor("Nurse:", mPatientInfoData.primaryNurse));
            tvNurseName.setVisibility(View.VISIBLE);
        }

        // Converts the stored yyyy-MM-dd value to MM/dd/yyyy, and the result is checked before
        // being shown.
        String updatedDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", mPatientInfoData.rpmUpdatedAt);
        tvUpdatedDate.setVisibility(View.GONE);
        if (TextUtils.isValidValues(updatedDate))
        {
            tvUpdatedDate.setText(TextUtils.getDifferentFontTextWhiteColor("RPM Since:", updatedDate));
            tvUpdatedDate.setVisibility(View.VISIBLE);
        }

        toggleBillingInfoLayout(true);
    }

    private void getPatientInfo()
    {
        // The string given to CallBack matches the name of getPatientInfoCallback; keep them
        // identical if either is renamed.
        mRemoteMonitoringService.getBillingPatientInfo(mSelectedPatient.pid, new CallBack(this, "getPatientInfoCallback"), false);
    }

    public void getPatientInfoCallback(Object caller, Object object)
    {
        RPMPatientInfoModel.getInstance().setList((RPMPatientInfoModel) object);
        // Prefixing "" turns a null code into "null", so a missing code fails the "0" check
        // instead of throwing. The panel is filled only when the code is "0" and the data object
        // is present.
        if (("" + RPMPatientInfoModel.getInstance().response.code).equalsIgnoreCase("0") && RPMPatientInfoModel.getInstance().isPatientInfoDataValid())
            setProviderInfo();
    }

    private void toggleBillingInfoLayout(boolean show)
    {
        int state = (show) ? View.VISIBLE : View.GONE;
        mAQuery.id((R.id.ll_patient_info)).visibility(state);
    }

    public void getBillingMonths(boolean showProgress)
    {
        mRemoteMonitoringService.getRPMBillingMonths(mSelectedPatient.pid, new CallBack(this, "getBillingMonthsCallback"), showProgress);
    }

    /**
     * Stores the reply as the shared month model, and setRVAdapter then reads it back from there.
     */
    public void getBillingMonthsCallback(Object caller, Object object)
    {
        RPMBillingMonthModel.getInstance().setList((RPMBillingMonthModel) object);
        if (("" + RPMBillingMonthModel.getInstance().response.code).equalsIgnoreCase("0"))
            setRVAdapter();
        // Runs whatever the response code is, so the refresh spinner always stops after a reply.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Creates a new adapter for each successful reply rather than updating an existing one. If the
     * month list fails isMonthListValid, the no-records text is shown.
     */
    private void setRVAdapter()
    {
        if (RPMBillingMonthModel.getInstance().isMonthListValid())
        {
            RecyclerViewAdapter adapter = new RecyclerViewAdapter<RPMBillingMonthModel.Data>(RPMBillingMonthModel.getInstance().response.billingMonthList)
            {
                @Override
                public RecyclerView.ViewHolder setViewHolder(ViewGroup parent)
                {
                    View inflatedLayout = ListItemUtil.getInflatedLayout(RPMBillingMonthFragment.this.getActivity(), R.layout.rm_billing_month_list_item, parent);
                    MonthListViewHolder holder = new MonthListViewHolder(inflatedLayout);
                    // The holder is stored as the view's tag so that the single shared
                    // rvItemClickListener can find the row's data.
                    inflatedLayout.setTag(holder);

                    if (rvItemClickListener != null)
                        inflatedLayout.setOnClickListener(rvItemClickListener);

                    return holder;
                }

                @Override
                public void onBindData(RecyclerView.ViewHolder viewHolder, RPMBillingMonthModel.Data data)
                {
                    MonthListViewHolder holder = (MonthListViewHolder) viewHolder;
                    if (data != null)
                    {
                        holder.dataItem = data;
                        // A row whose status fails isValidValues is treated as the current period:
                        // it shows both dates and a "Current" label. Other rows show only the To
                        // Date. Both branches set visibility explicitly because recycled rows keep
                        // the state of the row they last showed.
                        if (!TextUtils.isValidValues(data.status))
                        {
                            String fromDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", data.fromDate);
                            String toDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", data.toDate);

                            holder.tvFromDate.setText(TextUtils.getDifferentDateFontText("From Date", fromDate));
                            holder.tvToDate.setText(TextUtils.getDifferentDateFontText("To Date", toDate));
                            holder.tvProvider.setText(data.provider);
                            holder.tvStatus.setText("Current");
                            holder.tvFromDate.setVisibility(View.VISIBLE);
                            holder.tvStatus.setVisibility(View.VISIBLE);
                        } else
                        {
                            String toDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", data.toDate);

                            holder.tvToDate.setText(TextUtils.getDifferentDateFontText("To Date", toDate));
                            holder.tvProvider.setText(data.provider);

                            holder.tvFromDate.setVisibility(View.GONE);
                            holder.tvStatus.setVisibility(View.GONE);
                        }
                    }
                }
            };
            mRVBillingMonth.setAdapter(adapter);
            RecyclerViewUtil.setRecyclerSetting(getActivity(), mRVBillingMonth);
            // Clears the empty-view text because rows now exist.
            Util.setListViewEmptyViewText(mAQuery, "");
        } else
            Util.setListViewEmptyViewText(mAQuery, RPMUtil.NO_RECORD_FOUND);
    }

    /**
     * As a field initializer, this runs when the fragment is constructed, so it is already set by
     * the time setViewHolder reads it.
     */
    private View.OnClickListener rvItemClickListener = view ->
    {
        MonthListViewHolder holder = (MonthListViewHolder) view.getTag();
        if (holder != null && holder.dataItem != null)
            BaseActivity.replaceFragmentByTag(getActivity(), RPMBillingDetailFragment.newInstance(holder.dataItem));
    };

    private class MonthListViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Set on each bind and read by the click listener to choose which period to open.
         */
        RPMBillingMonthModel.Data dataItem;
        TextView tvFromDate, tvToDate, tvProvider, tvStatus;

        MonthListViewHolder(View v)
        {
            super(v);
            tvFromDate = ListItemUtil.getTV(v, R.id.tv_from_date);
            tvToDate = ListItemUtil.getTV(v, R.id.tv_to_date);
            tvProvider = ListItemUtil.getTV(v, R.id.tv_provider);
            tvStatus = ListItemUtil.getTV(v, R.id.tv_status);
        }
    }
}
