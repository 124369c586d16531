/*
 * Shows the office tests recorded for the selected patient's AWV encounter as a pull-to-refresh
 * list, with a button that opens the add-vitals screen in office-test mode. onCreate reads the
 * patient and the navigation direction. onViewCreated builds the views, shows any office tests
 * already held in the shared AWVOfficeTestsModel singleton, and then requests fresh data.
 * getOfficeTestsCallBack copies the response into that singleton. On success it updates the wizard
 * stepper and rebuilds the adapter from the singleton's list; otherwise it shows an empty-list
 * message. onDestroyView releases the refresh layout and list references.
 */
package fragments.AWV.officeTests;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.AWV.officeTests.adapters.OfficeTestListAdapter;
import fragments.AWV.officeTests.models.AWVOfficeTestsModel;
import fragments.AWV.services.OfficeTestService;
import fragments.AWV.utils.AWVSetupUtils;
import fragments.AWV.wizard.models.AWVStepperDataModel;
import fragments.CCM.CCMWizardBaseFragment;
import fragments.Vitals.AddNewVitalsFragment;
import fragments.Vitals.enums.VitalsTypeEnum;
import fragments.Vitals.models.AddVitalsDataModel;
import fragments.Vitals.models.MeasurementValuesModel;
import fragments.Vitals.models.VitalsMetaModel;
import fragments.Vitals.util.VitalsUtil;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class AWVOfficeTestsFragment extends CCMWizardBaseFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mOfficeTestRecyclerView;
    private OfficeTestService mOfficeTestService;
    private String mNavigationDirection;

    /**
     * The direction is stored under "direction_key" in the arguments bundle, so it is restored
     * with the fragment. It is later passed to the add screen and decides whether the review
     * checkbox is shown.
     */
    public static AWVOfficeTestsFragment newInstance(String navigationDirection) {
        AWVOfficeTestsFragment fragment = new AWVOfficeTestsFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", navigationDirection);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The selected patient must already be set in AppData, since onViewCreated and every fetch
        // read its pid and awvEncounterId.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mOfficeTestService = new OfficeTestService(getActivity());

        // If the key is absent, mNavigationDirection stays null, which leaves the review checkbox
        // hidden.
        if (getArguments() != null && getArguments().containsKey("direction_key")) {
            mNavigationDirection = getArguments().getString("direction_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_awv_office_tests, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The AQuery must be bound to the inflated view before any of the id lookups below.
        mAQuery = new AQuery(getActivity(), view);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.officeTestSwipeView);
        mOfficeTestRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        // The empty-view text is cleared so that no "not found" message shows while the first load
        // runs.
        Util.setListViewEmptyViewText(mAQuery, "");

        mAQuery.id(R.id.addFloatingBtn).clicked(view1 -> {
            // The shared add-vitals singletons are cleared first, so the add screen opens blank
            // instead of showing a previous entry.
            AddVitalsDataModel.getInstance().onClearData();
            MeasurementValuesModel.getInstance().onClearData();
            BaseActivity.replaceFragmentByTag(getActivity(), AddNewVitalsFragment.newInstance(mNavigationDirection, VitalsTypeEnum.OFFICE_TESTS, null));
        });

        // Cached valid data is drawn at once and then refreshed silently. With no cached data, the
        // fetch shows a progress indicator instead.
        boolean showProgress = true;
        if (AWVOfficeTestsModel.getInstance().isValidData()) {
            showProgress = false;
            setOfficeTestsAdapter();
        }
        getOfficeTestsAPI(mSelectedPatient.awvEncounterId, showProgress);

        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe refetches without a progress indicator, because the refresh spinner
                // already shows activity. It also reloads the vitals settings.
                getOfficeTestsAPI(mSelectedPatient.awvEncounterId, false);
                getOfficeTestMeta();
            }
        });
        RefreshLayoutUtil.setRefreshScrollListener(mOfficeTestRecyclerView, mSwipeRefreshLayout);

        // set review layout
        AWVUtil.setReviewLayout(getActivity(), "awv_office_test", R.id.officeTestReviewLayout, CCMUtils.DIRECTION_AWV_WIZARD);
        // The checkbox is hidden by default and is shown only when the direction is an AWV
        // direction.
        mAQuery.id(R.id.awvReviewCheckbox).gone();
        if (AWVUtil.isAWVDirection(mNavigationDirection)) {
            mAQuery.id(R.id.awvReviewCheckbox).visible();
        }
    }

    /**
     * The response is handled by the method named in the CallBack string, so that name must stay
     * equal to the public callback method below.
     */
    private void getOfficeTestsAPI(String encounterId, boolean isProgress) {
        mOfficeTestService.getOfficeTests(mSelectedPatient.pid, encounterId, VitalsUtil.getVitalTypeKey(VitalsTypeEnum.OFFICE_TESTS), AWVOfficeTestsModel.getInstance(),
                new CallBack(this, "getOfficeTestsCallBack"), isProgress);
    }

    /**
     * Rules settings are reloaded on every refresh. Item settings are reloaded only when
     * VitalsMetaModel has no valid items.
     */
    private void getOfficeTestMeta() {
        VitalsUtil.getInstance().loadVitalsRulesSettings(getActivity(), mSelectedPatient.pid, false, null);
        if (!VitalsMetaModel.getInstance().isValidItemsData()) {
            VitalsUtil.getInstance().loadVitalsSettings(getActivity(), mSelectedPatient.pid, false, null);
        }
    }

    /**
     * This method must stay public with this signature to be reached through the name given to
     * CallBack. Concatenating "" lets the code compare equal to "0" whether it is numeric or text.
     * A null code becomes "null" and takes the empty-message path. Both paths stop the refresh
     * spinner.
     */
    public void getOfficeTestsCallBack(Object caller, final Object response) {
        AWVOfficeTestsModel.getInstance().setList((AWVOfficeTestsModel) response);

        if (("" + AWVOfficeTestsModel.getInstance().response.code).equalsIgnoreCase("0") && AWVOfficeTestsModel.getInstance().isValidData()) {

            // The office-test step of the AWV stepper is reported only after a successful,
            // non-empty load.
            AWVStepperDataModel.getInstance().performStepperService(getActivity(), AWVSetupUtils.StepperSlug.OFFICE_TEST, true, false, null);

            setOfficeTestsAdapter();

        } else {
            Util.setListViewEmptyViewText(mAQuery, "No office tests found. \n Press plus(+) button to add new office tests.");
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setOfficeTestsAdapter() {
        // A new adapter is built each time over the singleton's current data list.
        OfficeTestListAdapter mOfficeTestAdapter = new OfficeTestListAdapter(getActivity(), AWVOfficeTestsModel.getInstance().response.data);
        mOfficeTestRecyclerView.setAdapter(mOfficeTestAdapter);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mOfficeTestRecyclerView);
        Util.setListViewEmptyViewText(mAQuery, "");
    }

    @Override
    public void onDestroyView() {
        // Views are released before super.onDestroyView tears down the view hierarchy.
        clearVariables();
        super.onDestroyView();
    }

    private void clearVariables() {
        // Any exception during release is ignored, so destroying the view continues. The fields
        // are set to whatever the clear helpers return.
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mOfficeTestRecyclerView = RecyclerViewUtil.clearRv(mOfficeTestRecyclerView);
        } catch (Exception e) {
        }
    }
}
