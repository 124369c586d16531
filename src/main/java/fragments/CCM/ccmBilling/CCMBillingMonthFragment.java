/*
 * Shows the selected patient's billing months in a swipe-to-refresh list and opens the billing
 * detail for a tapped month. The navigation direction comes from the fragment arguments. It
 * decides whether the RPM or the CCM encounter is loaded, which service type is sent, and whether
 * the title-bar text is shown. The months are requested through CCMService, and the reply comes
 * back by name to getBillingMonthsCallBack. The callback puts the reply into the shared
 * CCMBillingMonthsModel instance before it builds the grid adapter, because the adapter reads that
 * instance directly. Tapping a month replaces this fragment with CCMBillingFragment for that
 * month.
 */
package fragments.CCM.ccmBilling;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.RemoteMonitoring.util.RPMUtil;

import models.CCMBillingMonthsModel;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DirectionUtil;
import util.utilities.ViewScaler;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class CCMBillingMonthFragment extends BaseFragment {

    private String mNavigationDirection;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mBillingRv;
    private CCMService ccmBillingService;
    private final String NO_BILLING_FOUND = "No billing found.";
    private final String BILLING_LOAD_ERROR = "Error occurred while loading billing month data. Try again.";

    public CCMBillingMonthFragment() {
        //Required empty constructor
    }

    /**
     * The direction is stored in the arguments bundle rather than in a field, so onCreate can read
     * it back after the system recreates the fragment through the empty constructor.
     */
    public static CCMBillingMonthFragment getInstance(String direction) {
        CCMBillingMonthFragment ccmBillingMonthFragment = new CCMBillingMonthFragment();
        Bundle args = new Bundle();
        DirectionUtil.setArgumentForDirection(args, direction);
        ccmBillingMonthFragment.setArguments(args);
        return ccmBillingMonthFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient is captured once here, so every later load, including refreshes, uses this
        // patient even if AppData changes later.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mNavigationDirection = DirectionUtil.getDirectionStringFromArgs(getArguments());
        ccmBillingService = new CCMService(getAct());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The billing title text is shown only when the fragment was not reached from RPM.
        if (!RPMUtil.isFromRpm(mNavigationDirection)) {
            setTitleBarBelowText(CCMUtils.BILLING);
        }
    }

    @Override
    public void onDestroyView() {
        // Each field is reassigned with what its clear helper returns. Any exception from the
        // helpers is swallowed so that super.onDestroyView still runs.
        hideTitleBarBelowTv();
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mBillingRv = RecyclerViewUtil.clearRv(mBillingRv);
        } catch (Exception ignored) {}
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_swipe_default, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewScaler = new ViewScaler(getAct());
        mAQuery = new AQuery(getAct(), view);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        mBillingRv = RecyclerViewUtil.getRVHeightMatchFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        // The first load passes true for the service's progress indicator. A pull-to-refresh
        // reloads with false, and the callback stops the spinner either way.
        loadBillingData(true);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> loadBillingData(false));

        RefreshLayoutUtil.setRefreshScrollListener(mBillingRv, mSwipeRefreshLayout);
    }

    private void loadBillingData(boolean progress) {
        // With no selected patient, no request is made.
        if (mSelectedPatient != null) {
            String encId; String typeOfService;
            // RPM navigation uses the patient's RPM encounter id and service type "rpm". Every
            // other direction uses the last CCM encounter and "ccm".
            if (RPMUtil.isFromRpm(mNavigationDirection)) {
                encId = getPatRpmEncounterId();
                typeOfService = "RPM".toLowerCase();
            } else {
                encId = getPatLastCCMEncId();
                typeOfService = "CCM".toLowerCase();
            }
            // CallBack receives this fragment and the method name as a string, so
            // getBillingMonthsCallBack must keep that exact name and its public (Object, Object)
            // signature.
            ccmBillingService.loadBillingMonths(mSelectedPatient.pid, encId, CCMUtils.isFromCarePlan(mNavigationDirection), typeOfService, new CallBack(this, "getBillingMonthsCallBack"), progress);
        }
    }

    public void getBillingMonthsCallBack(Object caller, Object response) {
        // The reply goes into the shared model instance. Both the validity check below and the
        // adapter built next read from that instance, not from the response argument.
        CCMBillingMonthsModel.getInstance().setList((CCMBillingMonthsModel) response);
        // The grid is built only when the response code is valid and the model's data passes
        // isDataValid. Anything else shows the error toast and leaves the current list unchanged.
        if (ServiceUtil.isValidCode(CCMBillingMonthsModel.getInstance().response.code) && CCMBillingMonthsModel.getInstance().isDataValid()) {
            setBillingGridViewAdapter();
        } else {
            showToast(BILLING_LOAD_ERROR);
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setBillingGridViewAdapter() {
        // A new adapter is built for each successful load. It snapshots the model's months when
        // constructed.
        CCMBillingMonthGridAdapter billingMonthGridAdapter = new CCMBillingMonthGridAdapter(getAct());
        RecyclerViewUtil.setStickySetting(mBillingRv, false);
        mBillingRv.setAdapter(billingMonthGridAdapter);
        billingMonthGridAdapter.setOnItemClickListener(o -> {
            CCMBillingMonthGridAdapter.MonthData monthData = (CCMBillingMonthGridAdapter.MonthData) o;
            if (monthData != null) {
               // The label is the month name, one space, then the year of the section the month
               // came from.
               final String BILL_MONTH = monthData.month.month +" "+ monthData.year;
               // Days left for the month are passed along with the patient, the direction and the
               // month label.
               BaseActivity.replaceFragmentByTag(getActivity(), CCMBillingFragment.getInstance(mSelectedPatient, mNavigationDirection, BILL_MONTH, monthData.month.days_left));
            }
        });
    }
}
