/*
 * Shows the selected patient's saved family planning history records in a list, with
 * pull-to-refresh and an add button. The service is built in onCreate, and the first load runs
 * from onViewCreated with a progress indicator; a swipe reloads without one. Both loads end in
 * familyPlanningHistoryCallback. It stores the response in the FamilyPlanningHistoryModel
 * singleton, builds a new adapter when the response code is valid and stops the refresh animation.
 * The add button opens AddFamilyPlanningHistoryFragment with the navigation direction this screen
 * received.
 */
package fragments.AWV.Histories.FamilyPlanningHistory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.AWV.Histories.FamilyPlanningHistory.adapters.FamilyPlanningHistRvAdapter;
import fragments.AWV.Histories.FamilyPlanningHistory.models.FamilyPlanningHistoryModel;
import fragments.AWV.Histories.FamilyPlanningHistory.services.FamilyPlanningHistService;
import fragments.BaseFragment;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class FamilyPlanningHistoryFragment extends BaseFragment {

    private RecyclerView mFamilyPlanningHistRV;
    private FamilyPlanningHistService mFamilyPlanningHistService;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Read from the arguments in onCreate and forwarded to the add screen. It stays null when the
     * arguments are not valid.
     */
    private String mNavigationDirection;

    public static FamilyPlanningHistoryFragment getInstance(String direction) {
        FamilyPlanningHistoryFragment instance = new FamilyPlanningHistoryFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", direction);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isValidArgs()) {
            mNavigationDirection = getArgDirStr();
        }

        if (isValidAct()) {
            // Created only when the activity is valid. getFamilyPlanningHistory needs it, and
            // onViewCreated guards the first load with the same check.
            mFamilyPlanningHistService = new FamilyPlanningHistService(getAct());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_family_planning_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            initViews();
            getFamilyPlanningHistory(true);
        }
    }

    private void initViews() {
        mFamilyPlanningHistRV = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.swipe_refresh_layout);

        // A swipe reloads without the progress indicator, because the refresh layout's own
        // animation already shows activity.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout,
                () -> getFamilyPlanningHistory(false));
        RefreshLayoutUtil.setRefreshScrollListener(mFamilyPlanningHistRV,
                mSwipeRefreshLayout);

        // Opens the add form with this screen's direction, which may be null if no valid arguments
        // were supplied.
        mAQuery.id(R.id.addFloatingBtn).clicked(view -> pushScreen(AddFamilyPlanningHistoryFragment
                .getInstance(mNavigationDirection)));
    }

    private void getFamilyPlanningHistory(boolean showProgress) {
        mFamilyPlanningHistService.getFamilyPlanningHistory(AppData
                .getInstance().getPatPid(), new CallBack(this, "familyPlanningHistoryCallback"), showProgress);
    }

    /**
     * Called by name through CallBack, so this method must stay public with this signature. The
     * refresh animation is stopped even when the response code is invalid, so a failed reload does
     * not leave it spinning.
     */
    public void familyPlanningHistoryCallback(Object caller, Object model) {
        FamilyPlanningHistoryModel.getInstance().setList((FamilyPlanningHistoryModel) model);
        if (ServiceUtil.isValidCode(FamilyPlanningHistoryModel.getInstance().response.code)) {
            setRVAdapter();
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void setRVAdapter() {
        // The empty view first shows "No data found." and is blanked only once valid data has
        // built a new adapter, so an empty result keeps the message visible.
        Util.setListViewEmptyViewText(mAQuery, "No data found.");
        if (FamilyPlanningHistoryModel.getInstance().isValidData()) {
            FamilyPlanningHistRvAdapter adapter = new FamilyPlanningHistRvAdapter(getAct(),
                    FamilyPlanningHistoryModel.getInstance().response.data);
            mFamilyPlanningHistRV.setAdapter(adapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mFamilyPlanningHistRV);
            Util.setListViewEmptyViewText(mAQuery, "");
        }
    }

    @Override
    public void onDestroyView() {
        clearVariables();
        super.onDestroyView();
    }

    private void clearVariables() {
        try {
            // Both references are replaced by what the clear utilities return. Any exception is
            // swallowed so super.onDestroyView still runs.
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mFamilyPlanningHistRV = RecyclerViewUtil.clearRv(mFamilyPlanningHistRV);
        } catch (Exception ignored) {
        }
    }

}
