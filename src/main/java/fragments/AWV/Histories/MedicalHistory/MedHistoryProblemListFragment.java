/*
 * Lists the selected patient's medical-history problems and lets the user filter them to all,
 * active or inactive entries. On view creation it requests the history through HistoryService into
 * the shared MedicalHistoryModel singleton, and the named callback either shows the empty message
 * or rebuilds the adapter. Rebuilding runs performFilter, which refills the fragment's own list
 * from the singleton using mCurrentFilter. Because of this, a radio change only switches the
 * filter and rebuilds without a new request. Swipe-to-refresh repeats the request without the
 * progress indicator, and a left button opens the full MedicalHistoryListFragment with the same
 * direction.
 */
package fragments.AWV.Histories.MedicalHistory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.melnykov.fab.FloatingActionButton;

import fragments.AWV.Histories.HistoryUtil;
import fragments.AWV.Histories.MedicalHistory.adapters.MedHistProblemAdapter;
import fragments.AWV.Histories.MedicalHistory.model.MedicalHistory;
import fragments.AWV.Histories.MedicalHistory.model.MedicalHistoryModel;
import fragments.AWV.Histories.models.History;
import fragments.AWV.services.HistoryService;
import fragments.BaseFragment;
import fragments.womenWellness.WWellnessUtil;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.DirectionUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class MedHistoryProblemListFragment extends BaseFragment {

    /**
     * These values are compared case-insensitively in performFilter; any other value of
     * mCurrentFilter matches no branch and leaves the list empty.
     */
    private static final String FILTER_ACTIVE = "active";
    private static final String FILTER_INACTIVE = "inactive";
    private static final String FILTER_ALL = "all";
    private AQuery mAQuery;
    private HistoryService mHistoryService;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerListView;
    /**
     * Starts as NONE and is set to FILTER_ALL in initView, so a usable filter exists only after
     * the view has been set up.
     */
    private String mCurrentFilter = NONE;
    /**
     * Owned by this fragment and refilled on every rebuild; it is handed to the adapter and
     * cleared in clearVariables when the view is destroyed.
     */
    private ArrayList<MedicalHistory> medicalHistoryData = new ArrayList<>();
    private String mNavigationDirection;

    /**
     * The direction goes into the arguments through DirectionUtil so that onCreate can read it
     * back with getDirectionStringFromArgs after recreation.
     */
    public static MedHistoryProblemListFragment getInstance(String direction) {
        MedHistoryProblemListFragment medHistoryFragment = new MedHistoryProblemListFragment();
        Bundle bundle = new Bundle();
        DirectionUtil.setArgumentForDirection(bundle, direction);
        medHistoryFragment.setArguments(bundle);
        return medHistoryFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title text is set only when the screen was reached from the women wellness flow.
        if (WWellnessUtil.getInstance().isFromWWellness(mNavigationDirection)) {
            setTitleBarBelowText("Medical History");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavigationDirection = DirectionUtil.getDirectionStringFromArgs(getArguments());
        mHistoryService = new HistoryService(getAct());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_med_history_problem, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        // In free-text mode the filter group is hidden, but initView still checks it and attaches
        // its listener.
        if (AppData.getInstance().isHisFreeText())
            goneView(mAQuery, R.id.problemFilterRadioGroup);
        initView();
        // The first load shows a progress indicator; the refresh listener passes false instead.
        getMedHistory(true);
    }

    private void initView() {
        // If the activity is not valid, every view field stays null, which is why later code
        // null-checks the recycler view.
        if (!isValidAct())
            return;
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.healthConditionSwipeView);
        mRecyclerListView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");
        RadioGroup rgGroup = (RadioGroup) mAQuery.id(R.id.problemFilterRadioGroup).getView();
        // The filter is set directly because the check below runs before the listener is attached
        // and so does not fire it.
        mCurrentFilter = FILTER_ALL;
        rgGroup.check(R.id.activeProblem);
        setRadioButtonText();
        rgGroup.setOnCheckedChangeListener(filterGroupCheckedChangeListener);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getMedHistory(false));
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerListView, mSwipeRefreshLayout);
        // The add button is visible only for an active patient and opens the history editor with
        // the data currently held in the singleton.
        mAQuery.id(R.id.addFloatingBtn).visibility(!isPatNotActive() ? View.VISIBLE : View.GONE).clicked((v) -> {
            HistoryUtil.invokeMedicalHistory(getAct(), mNavigationDirection, MedicalHistoryModel.getInstance().response.data);
        });
        if (AppData.getInstance().isHisFreeText()) {
            goneView(mAQuery, R.id.addFloatingBtnLeft);
        }
        com.melnykov.fab.FloatingActionButton fab2 = (FloatingActionButton) mAQuery.id(R.id.addFloatingBtnLeft).getView();
        fab2.setImageResource(R.drawable.ic_soap_text);
        fab2.setOnClickListener(v -> {
            if (isValidAct()) {
                pushScreen(MedicalHistoryListFragment.newInstance(mNavigationDirection));
            }
        });
        // This runs after the visibility set above, so the women wellness flow hides the add
        // button even for an active patient.
        if (WWellnessUtil.getInstance().isFromWWellness(mNavigationDirection))
            goneView(mAQuery, R.id.addFloatingBtn);

    }

    private void setRadioButtonText() {
        // The view ids do not match their labels: activeProblem shows All, chronicProblem shows
        // Active and inactiveProblem shows Inactive; the listener maps them the same way.
        mAQuery.id(R.id.activeProblem).text("All");
        mAQuery.id(R.id.chronicProblem).text("Active");
        mAQuery.id(R.id.inactiveProblem).text("Inactive");
    }

    private void getMedHistory(boolean isProgress) {
        // CallBack finds medHistoryCallBack by its name, so renaming that method breaks delivery
        // of the result.
        mHistoryService.loadHistoryByType(getPatPid(), NONE, "medical_history",
                MedicalHistoryModel.getInstance(), new CallBack(this, "medHistoryCallBack"), isProgress);
    }

    /**
     * The loaded model is stored in the singleton first, because the filter and the add button
     * both read from there. The response code is turned into a string by prefixing NONE.
     */
    public void medHistoryCallBack(Object caller, Object model) {
        MedicalHistoryModel.getInstance().setList((MedicalHistoryModel) model);
        String code = NONE + MedicalHistoryModel.getInstance().response.code;

        // A bad code or missing history data shows the empty message; in either case the refresh
        // spinner is stopped afterwards.
        if (!ServiceUtil.isValidCode(code) || !MedicalHistoryModel.getInstance().isValidHistoryData())
            setListEmptyMsg();
        else
            setRecyclerAdapter();
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setListEmptyMsg() {
        if (mRecyclerListView != null)
            mRecyclerListView.setAdapter(null);
        Util.setListViewEmptyViewText(mAQuery, MedicalHistoryUtil.NO_RECORD_FOUND);
    }

    /**
     * The old adapter is detached before filtering; if the filter leaves nothing, the empty
     * message is shown instead of an empty list.
     */
    private void setRecyclerAdapter() {
        if (isValidRv())
            mRecyclerListView.setAdapter(null);
        performFilter();
        if (ListUtil.isValidArrayList(medicalHistoryData)) {
            MedHistProblemAdapter recyclerAdapter = new MedHistProblemAdapter(getAct(),
                    medicalHistoryData);
            mRecyclerListView.setAdapter(recyclerAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerListView);
            Util.setListViewEmptyViewText(mAQuery, NONE);
            // Once there are rows, the add button switches to the edit icon.
            mAQuery.id(R.id.addFloatingBtn).image(R.drawable.ic_action_edit);
        } else
            setListEmptyMsg();
    }

    private boolean isValidRv() {
        return mRecyclerListView != null;
    }

    private void performFilter() {
        // In free-text mode the list becomes a single footer row built from the overall history
        // comments, if those are present.
        if (AppData.getInstance().isHisFreeText() && MedicalHistoryModel.getInstance().isValidHistoryData()) {
            medicalHistoryData.clear();
            History history = MedicalHistoryModel.getInstance().response.data.history;
            if (history != null && TextUtils.isTextValid(history.comments)) {
                MedicalHistory freeData = new MedicalHistory();
                freeData.overallComments = history.comments;
                freeData.updated = history.updated;
                freeData.updatedByName = history.updatedByName;
                freeData.isFooterView = true;
                medicalHistoryData.add(freeData);
            }
        }
        // When problem data is valid, the list is cleared again, so any free-text footer added
        // above is dropped. Example: statuses "Active", "resolved" and none give one row under the
        // Active filter and two under the Inactive filter, since a missing status counts as not
        // active.
        if (MedicalHistoryModel.getInstance().isValidMedicalHistoryData()) {
            medicalHistoryData.clear();
            for (MedicalHistory item : MedicalHistoryModel.getInstance().response.data.medicalHistoryData) {
                if (this.mCurrentFilter.equalsIgnoreCase(FILTER_ACTIVE)) {
                    if (MedicalHistoryUtil.isMedProblemActive(item))
                        medicalHistoryData.add(item);
                } else if (this.mCurrentFilter.equalsIgnoreCase(FILTER_ALL)) {
                    medicalHistoryData.add(item);
                } else if (this.mCurrentFilter.equalsIgnoreCase(FILTER_INACTIVE) && !MedicalHistoryUtil.isMedProblemActive(item)) {
                    medicalHistoryData.add(item);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        clearVariables();
        super.onDestroyView();
    }

    private void clearVariables() {
        try {
            // References are cleared after the view is gone; any exception is swallowed so that
            // super.onDestroyView still runs.
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mRecyclerListView = RecyclerViewUtil.clearRv(mRecyclerListView);
            mAQuery = null;
            medicalHistoryData.clear();
        } catch (Exception e) {
            // cleanup failures are ignored
        }
    }

    /**
     * Any other checked id leaves the filter unchanged, but the adapter is still rebuilt from the
     * current data.
     */
    private final RadioGroup.OnCheckedChangeListener filterGroupCheckedChangeListener = (group, checkedId) -> {
        if (checkedId == R.id.chronicProblem)
            mCurrentFilter = FILTER_ACTIVE;
        else if (checkedId == R.id.inactiveProblem)
            mCurrentFilter = FILTER_INACTIVE;
        else if (checkedId == R.id.activeProblem)
            mCurrentFilter = FILTER_ALL;

        setRecyclerAdapter();
    };
}
