/*
 * Shows the selected patient's family history as a swipe-refreshable list, and opens the add or
 * edit flow from a floating button. The data lives in the FamilyHistoryModel singleton. apiCall
 * asks HistoryService to load "family_history" into it, and apiCallBack merges the result.
 * setListAdapter then appends footer rows to the model's own familyHistoryData list before handing
 * that list to FamilyRecyclerListAdapter. The navigation direction given to newInstance decides
 * the title, the provider-review layout, the wizard stepper update and whether the add button
 * shows.
 */
package fragments.AWV.Histories.FamilyHistory;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.AWV.Histories.FamilyHistory.model.FamilyHistoryModel;
import fragments.AWV.Histories.HistoryUtil;
import fragments.AWV.Histories.adapters.FamilyRecyclerListAdapter;
import fragments.AWV.Histories.models.History;
import fragments.AWV.services.HistoryService;
import fragments.AWV.utils.AWVSetupUtils;
import fragments.AWV.wizard.models.AWVStepperDataModel;
import fragments.BaseFragment;
import fragments.womenWellness.WWellnessUtil;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class FamilyHistoryListFragment extends BaseFragment {
    private AQuery mAQuery;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mFamilyHistoryListView;
    /**
     * Direction read from the "direction_key" argument; it stays null when none was given, and
     * every direction check then runs against null.
     */
    private String mNavigationDirection;
    private HistoryService mHistoryService;

    public FamilyHistoryListFragment() {
    }

    /**
     * Stores the direction under "direction_key", the key onCreate reads back.
     */
    public static FamilyHistoryListFragment newInstance(String direction) {
        FamilyHistoryListFragment fragment = new FamilyHistoryListFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mHistoryService = new HistoryService(getAct());

        if (getArguments() != null && getArguments().containsKey("direction_key")) {
            mNavigationDirection = getArguments().getString("direction_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_family_history_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        initListView();

        // The progress indicator shows only on the first load, when the singleton holds no family
        // history entries yet; the pull-to-refresh path passes false, and its spinner is stopped
        // in apiCallBack.
        apiCall(!FamilyHistoryModel.getInstance().isValidFHData());

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.familyHistorySwipeView);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> apiCall(false));
        RefreshLayoutUtil.setRefreshScrollListener(mFamilyHistoryListView, mSwipeRefreshLayout);

        updateAddForPat(mAQuery);

        // Passes the loaded response data, whose familyHistoryData already holds any footer rows
        // added by setListAdapter.
        mAQuery.id(R.id.addFloatingBtn).clicked(v ->
                HistoryUtil.invokeFamilyHistory(getAct(), mNavigationDirection, FamilyHistoryModel.getInstance().response.data));
        setReviewedByProviderView();
        // In the WWellness direction the add/edit button is removed.
        if(WWellnessUtil.getInstance().isFromWWellness(mNavigationDirection)){
            goneView(mAQuery,R.id.addFloatingBtn);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // The title line is set only outside the AWV wizard and the summary pager; the review
        // layout is refreshed on every start, not only after view creation.
        if (!AWVUtil.isAWVWizard(mNavigationDirection) && !CCMUtils.isFromSummaryPager(mNavigationDirection))
            setTitleBarBelowText("Family History");
        setReviewedByProviderView();
    }

    /**
     * Runs 300 ms later on the current thread's looper and does nothing outside the AWV wizard;
     * inside it, it sets up the review layout for the "awv_family_history" key.
     */
    private void setReviewedByProviderView() {
        new Handler().postDelayed(() -> {
            if (AWVUtil.isAWVWizard(mNavigationDirection))
                AWVUtil.setReviewLayout(getAct(), "awv_family_history",
                        R.id.historyReviewLayout, CCMUtils.DIRECTION_AWV_WIZARD);
        },300);
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowButton();
        clearVariables();
        super.onDestroyView();
    }

    /**
     * Releases the view references; any exception is swallowed so that teardown still reaches
     * super.onDestroyView.
     */
    private void clearVariables() {
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mFamilyHistoryListView = RecyclerViewUtil.clearRv(mFamilyHistoryListView);
            mAQuery = null;
        } catch (Exception ignored) {

        }
    }

    /**
     * Requests the "family_history" type for the patient and for the encounter chosen by this
     * direction, filling the shared FamilyHistoryModel and reporting to apiCallBack by name
     * through CallBack.
     */
    private void apiCall(boolean progress) {
        mHistoryService.loadHistoryByType(getPatPid(), PatientUtil.getRespectiveEncounter(mSelectedPatient, mNavigationDirection),
                "family_history", FamilyHistoryModel.getInstance(), new CallBack(this, "apiCallBack"), progress);
    }

    public void apiCallBack(Object caller, Object o) {
        FamilyHistoryModel.getInstance().setList((FamilyHistoryModel) o);
        // Success needs response code "0" (compared as text, ignoring case) and valid data; only
        // then is the list built and, in the wizard, the medical-and-family-history step reported
        // to the stepper. Any other result shows the no-record message, and the refresh spinner is
        // stopped either way.
        if ((NONE + FamilyHistoryModel.getInstance().response.code).equalsIgnoreCase("0") && FamilyHistoryModel.getInstance().isValidData()) {
            Util.setListViewEmptyViewText(mAQuery, NONE);
            setListAdapter();
            if (AWVUtil.isAWVWizard(mNavigationDirection)) {
                AWVStepperDataModel.getInstance().performStepperService(getAct(), AWVSetupUtils.StepperSlug.MEDICAL_AND_FAMILY_HISTORY, true, false, null);
            }
        } else {
            setListEmptyMsg();
        }

        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setListEmptyMsg() {
        Util.setListViewEmptyViewText(mAQuery, FamilyHistoryUtil.NO_RECORD_FOUND);
    }

    private void initListView() {
        mFamilyHistoryListView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        setListEmptyMsg();
    }

    /**
     * Builds rows inside the model's own familyHistoryData list, so the adapter and the floating
     * button's data share one list. Example: free-text mode with no entries and history comments
     * "Healthy" gives one footer row; two entries with an unremarkable history give four rows: two
     * entries, an unremarkable row, then the footer.
     */
    private void setListAdapter() {

        if (!FamilyHistoryModel.getInstance().isValidHistoryData()) {
            return;
        }

        // In free-text mode with no structured entries, the list is replaced so it holds at most
        // the comments footer; blank or missing comments leave it empty, and the no-record message
        // shows.
        if (AppData.getInstance().isHisFreeText() && !FamilyHistoryModel.getInstance().isValidFHData()) {
            FamilyHistoryModel.getInstance().response.data.familyHistoryData = new ArrayList<>();
            History hisObj = FamilyHistoryModel.getInstance().response.data.history;
            if (hisObj != null && TextUtils.isTextValid(hisObj.comments)) {
                FamilyHistoryModel.FamilyHistory item = new FamilyHistoryModel.FamilyHistory();
                item.overallComments = hisObj.comments;
                item.updatedDate = hisObj.updated;
                item.updatedByName = hisObj.updatedByName;
                item.isFooterView = true;
                FamilyHistoryModel.getInstance().response.data.familyHistoryData.add(item);
            }
        } else if (FamilyHistoryModel.getInstance().isValidFHData()) {
            addFooterData();
        }

        if (FamilyHistoryModel.getInstance().isValidFHData()) {
            FamilyRecyclerListAdapter adapter = new FamilyRecyclerListAdapter(getAct(), FamilyHistoryModel.getInstance().response.data.familyHistoryData, false);
            mFamilyHistoryListView.setAdapter(null);
            mFamilyHistoryListView.setAdapter(adapter);

            RecyclerViewUtil.setRecyclerSetting(getAct(), mFamilyHistoryListView);

            Util.setListViewEmptyViewText(mAQuery, NONE);
            // Once entries exist, the floating button shows an edit icon.
            mAQuery.id(R.id.addFloatingBtn).image(R.drawable.ic_action_edit);
        } else {
            setListEmptyMsg();
        }
    }

    /**
     * Reached only when entries exist and setListAdapter's isValidHistoryData check has passed; it
     * appends an optional unremarkable row and always a footer with the overall comments and
     * last-update details, both passed to the adapter as ordinary items flagged by unremarkable or
     * isFooterView.
     */
    private void addFooterData() {
        if (FamilyHistoryModel.getInstance().isValidHistoryData() && FamilyHistoryModel.getInstance().response.data.history.unremarkable) {
            FamilyHistoryModel.FamilyHistory item = new FamilyHistoryModel.FamilyHistory();
            item.unremarkable = true;
            item.unremarkableMsg = FamilyHistoryModel.getInstance().response.data.history.unremarkableMessage;
            FamilyHistoryModel.getInstance().response.data.familyHistoryData.add(item);
        }

        FamilyHistoryModel.FamilyHistory item = new FamilyHistoryModel.FamilyHistory();
        item.overallComments = FamilyHistoryModel.getInstance().response.data.history.comments;
        item.updatedDate = FamilyHistoryModel.getInstance().response.data.history.updated;
        item.updatedByName = FamilyHistoryModel.getInstance().response.data.history.updatedByName;
        item.isFooterView = true;
        FamilyHistoryModel.getInstance().response.data.familyHistoryData.add(item);
    }
}
