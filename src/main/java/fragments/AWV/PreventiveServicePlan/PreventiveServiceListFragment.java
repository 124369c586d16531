/*
 * Shows the selected patient's preventive service plan as a swipe-refreshable list, backed by the
 * shared AWVPreventiveServicePlanModel singleton. The direction argument given to newInstance sets
 * whether the title is shown and whether the stored AWV encounter id goes with the fetch. On view
 * creation, valid cached data is drawn at once and then refreshed without progress; otherwise the
 * list is fetched with progress. The CallBack names preventionListCallback to receive the result,
 * which is stored in the singleton before the adapter is rebuilt. Tapping a row puts that service
 * in AddPreventivePlanDataModel and opens AddPreventiveServicePlanFragment.
 */
package fragments.AWV.PreventiveServicePlan;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.AWV.PreventiveServicePlan.adapters.PreventiveServiceRecyclerAdapter;
import fragments.AWV.PreventiveServicePlan.models.AWVPreventiveServicePlanModel;
import fragments.AWV.PreventiveServicePlan.models.AWVPreventiveServicePlanModel.PreventiveService;
import fragments.AWV.PreventiveServicePlan.models.AddPreventivePlanDataModel;
import fragments.AWV.services.AWVPreventiveServicePlanServices;
import fragments.AWV.utils.AWVSetupUtils;
import fragments.AWV.wizard.models.AWVStepperDataModel;
import fragments.BaseFragment;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.GlobalMenuUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class PreventiveServiceListFragment extends BaseFragment {

	private RecyclerView mPreventiveServicesRecyclerView;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Stays empty when the fragment has no arguments; onStart and loadPreventionList compare
	 * against it.
	 */
	private String mNavigationDirection = "";
	private AWVPreventiveServicePlanServices awvServices;

	/**
	 * The direction is stored under CCMUtils.DIRECTION_KEY and read back in onCreate.
	 */
	public static PreventiveServiceListFragment newInstance(
			final String direction) {
		PreventiveServiceListFragment fragment = new PreventiveServiceListFragment();
		Bundle bundle = new Bundle();
		bundle.putString(CCMUtils.DIRECTION_KEY, direction);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.fragment_awv_preventive_service_listing, container,
				false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured once at creation; its pid is sent with every list fetch.
		mSelectedPatient = AppData.getInstance().getSelectedPatient();
		awvServices = new AWVPreventiveServicePlanServices(getActivity());
		if (getArguments() != null) {
			mNavigationDirection = getArguments().getString(
					CCMUtils.DIRECTION_KEY);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mAQuery = new AQuery(getActivity(), view);

		mPreventiveServicesRecyclerView = RecyclerViewUtil
				.getRecyclerViewWithEmptyView(mAQuery);
		Util.setListViewEmptyViewText(mAQuery, "");

		mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery,
				R.id.dashboardSwipeView);
		RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout,
				new OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadPreventionList(false);
					}
				});
		RefreshLayoutUtil.setRefreshScrollListener(
				mPreventiveServicesRecyclerView, mSwipeRefreshLayout);

		// Cached valid data is shown straight away and refreshed quietly; with no valid data the
		// fetch shows progress and the list stays empty until the callback fills it.
		if (AWVPreventiveServicePlanModel.getInstance().isDataValid()) {
			setRecyclerAdapter();
			loadPreventionList(false);
		} else {
			loadPreventionList(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The "Prevention" title appears only for the care plan direction or a global menu entry;
		// other directions keep the existing title bar.
		if (mNavigationDirection
				.equalsIgnoreCase(CCMUtils.DIRECTION_CARE_PLAN)
				|| GlobalMenuUtil.isFromGlobalMenu(mNavigationDirection)) {
			setTitleBarBelowText("Prevention");
		}
	}

	/**
	 * progress is passed unchanged as the last argument of getPreventivePlan; swipe refresh and
	 * the cached-data path pass false.
	 */
	private void loadPreventionList(final boolean progress) {
		String emcounterId = AppData.getInstance().getAWVEncounterId();
		// From the global menu an empty encounter id is sent in place of the stored AWV one.
		if (GlobalMenuUtil.isFromGlobalMenu(mNavigationDirection)) {
			emcounterId = "";
		}
		awvServices.getPreventivePlan(mSelectedPatient.pid, emcounterId,
				new CallBack(PreventiveServiceListFragment.this,
						"preventionListCallback"), progress);
	}

	/**
	 * The response is stored in the singleton before its status is checked, so a failed reply also
	 * replaces the cached list. The "" prefix turns the code and message into strings, so a
	 * missing one reads "null". Code "0" with valid data redraws the list; anything else shows the
	 * message as a toast. The refresh spinner is stopped in both cases.
	 */
	public void preventionListCallback(Object caller, Object model) {
		AWVPreventiveServicePlanModel
				.getInstance()
				.setList((AWVPreventiveServicePlanModel) model);
		String statusCode = "" + AWVPreventiveServicePlanModel.getInstance().response.code;
		String statusMessage = "" + AWVPreventiveServicePlanModel.getInstance().response.message;
		if (statusCode.equalsIgnoreCase("0")
				&& AWVPreventiveServicePlanModel.getInstance().isDataValid()) {
			setRecyclerAdapter();
		} else {
			ToastUtil.getInstance().showToastMsg(getActivity(), statusMessage);
		}
		mSwipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * If any service has isEdited true, the PREVENTIVE_SERVICE_PLAN wizard step is enabled once;
	 * the loop stops at the first match.
	 */
	private void setRecyclerAdapter() {
		// Enable Wizard Step
		for (PreventiveService service : AWVPreventiveServicePlanModel
				.getInstance().response.data) {
			if (TextUtils.getBoolFromStr(service.isEdited)) {
				AWVStepperDataModel
						.getInstance()
						.performStepperService(
								getActivity(),
								AWVSetupUtils.StepperSlug.PREVENTIVE_SERVICE_PLAN,
								true, false, null);
				break;
			}
		}

		PreventiveServiceRecyclerAdapter adapter = new PreventiveServiceRecyclerAdapter(
				getActivity(), AWVPreventiveServicePlanModel.getInstance().response.data, false);
		Util.setListViewEmptyViewText(mAQuery, "");
		// Detaches the previous adapter before the new one, built from the current singleton data,
		// is attached.
		mPreventiveServicesRecyclerView.setAdapter(null);
		mPreventiveServicesRecyclerView.setAdapter(adapter);
		RecyclerViewUtil.setRecyclerSetting(getActivity(),
				mPreventiveServicesRecyclerView);
		adapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row tag holds its position, used as an index into the singleton's list. That
				// list must still match the adapter's list when the row is tapped.
				int currentPosition = TextUtils.getIntegerValue(v.getTag() + "");
				AddPreventivePlanDataModel.getInstance().mSelectedService = AWVPreventiveServicePlanModel.getInstance().response.data
						.get(currentPosition);
				BaseActivity.replaceFragmentByTag(getActivity(),
						AddPreventiveServicePlanFragment.newInstance(currentPosition, mNavigationDirection));
			}
		});
	}

	@Override
	public void onDestroyView() {
		hideTitleBarBelowTv();
		clearVariables();
		super.onDestroyView();
	}

	/**
	 * Any exception while clearing is swallowed, so teardown always reaches super.onDestroyView.
	 * The fields take whatever the clear helpers return.
	 */
	private void clearVariables() {
		try {
			mSwipeRefreshLayout = RefreshLayoutUtil
					.clearSwipe(mSwipeRefreshLayout);
			mPreventiveServicesRecyclerView = RecyclerViewUtil
					.clearRv(mPreventiveServicesRecyclerView);
		} catch (Exception e) {
		}
	}

}
