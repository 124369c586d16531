/*
 * Shows a patient's birth-history records in a list with pull-to-refresh. onCreate reads the
 * navigation direction, creates the HistoryService and asks HistoryUtil to load birth-history
 * metadata. onViewCreated builds the list and triggers the first load. HistoryService fills the
 * shared BirthHistoryModel singleton and calls back apiCallBack, which rebuilds the adapter. The
 * add button opens AddBirthHistoryFragmentNew with the same direction.
 */
package fragments.AWV.Histories.BirthHistory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.AWV.Histories.BirthHistory.adapters.BirthHistRvAdapter;
import fragments.AWV.Histories.BirthHistory.models.BirthHistoryModel;
import fragments.AWV.Histories.FamilyPlanningHistory.services.FamilyPlanningHistService;
import fragments.AWV.Histories.HistoryUtil;
import fragments.AWV.services.HistoryService;
import fragments.BaseFragment;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.PatientUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class BirthHistoryListFragment extends BaseFragment {

    private RecyclerView mBirthHistRV;
    private FamilyPlanningHistService mFamilyPlanningHistService;
    private HistoryService mHistoryService;
    private String mNavigationDirection;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    public static BirthHistoryListFragment getInstance(String directionStr) {
        BirthHistoryListFragment fmhf = new BirthHistoryListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("direction_key", directionStr);
        fmhf.setArguments(bundle);
        return fmhf;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (isValidArgs()) {
            // The direction selects the encounter passed to the service in getBirthHistory, via
            // PatientUtil.getRespectiveEncounter.
            mNavigationDirection = getArgDirStr();
        }
        // The service exists only when the activity is valid. getBirthHistory relies on it and is
        // reached only from onViewCreated, under the same check, and from refresh.
        if (isValidAct())
            mHistoryService = new HistoryService(getAct());
        HistoryUtil.getInstance().loadBirthHistMeta(getAct());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_birth_history_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            initViews();
            // The first load passes true for isLoading, while refreshes from the swipe listener
            // pass false.
            getBirthHistory(true);
        }
    }

    private void initViews() {
        mBirthHistRV = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.swipe_refresh_layout);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            getBirthHistory(false);
        });
        RefreshLayoutUtil.setRefreshScrollListener(mBirthHistRV, mSwipeRefreshLayout);

        ((AQuery) mAQuery.id(R.id.addFloatingBtn)).clicked(v -> {
            pushScreen(AddBirthHistoryFragmentNew.getInstance(mNavigationDirection));
        });
    }

    private void getBirthHistory(boolean isLoading) {
        // Requests the "birth_history" type for the current patient id and encounter. The result
        // is parsed into the BirthHistoryModel singleton and delivered to apiCallBack.
        mHistoryService.loadHistoryByType(AppData.getInstance().getPatPid(),
                PatientUtil.getRespectiveEncounter(mSelectedPatient, mNavigationDirection),
                "birth_history", BirthHistoryModel.getInstance(), new CallBack(this,
                        "apiCallBack"), isLoading);
    }

    /**
     * This must stay public with this name and parameter list, because the CallBack is built from
     * this fragment and the string "apiCallBack".
     */
    public void apiCallBack(Object caller, Object model) {
        // The service result is copied into the singleton before the response code is checked. The
        // refresh indicator is stopped whatever the code is, so a failed call still ends the
        // spinner.
        BirthHistoryModel.getInstance().setList((BirthHistoryModel)model);
        if (ServiceUtil.isValidCode(BirthHistoryModel.getInstance().response.code))
            setRVAdapter();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void setRVAdapter() {
        // The empty-view message is set first and cleared only once a non-empty list is bound. An
        // invalid or empty response therefore shows "No data found." on the empty view.
        Util.setListViewEmptyViewText(mAQuery, "No data found.");
        if (BirthHistoryModel.getInstance().isValidData() &&
                ListUtil.isValidList(BirthHistoryModel.getInstance().response.data.birthHistoryData)) {
            BirthHistRvAdapter adapter = new BirthHistRvAdapter(getAct(),
                    BirthHistoryModel.getInstance().response.data.birthHistoryData);
            mBirthHistRV.setAdapter(adapter);
            RecyclerViewUtil.setRecyclerSetting(getActivity(), mBirthHistRV);
            Util.setListViewEmptyViewText(mAQuery, "");
        }
    }
}
