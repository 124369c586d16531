/*
 * Shows the patient's complete medical-history list, or an "unremarkable" message above it, and
 * appends a footer row with the overall comments and who last updated them. It loads into the same
 * MedicalHistoryModel singleton used by the problem-list screen, and apiCallBack chooses between
 * the unremarkable view, the plain list and the empty message. Inside the AWV wizard, a provider
 * review layout is attached after a short delay. The add/edit button opens the history editor with
 * the singleton's current data.
 */
package fragments.AWV.Histories.MedicalHistory;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.AWV.Histories.HistoryUtil;
import fragments.AWV.Histories.MedicalHistory.adapters.MedicalRecyclerListAdapter;
import fragments.AWV.Histories.MedicalHistory.model.MedicalHistory;
import fragments.AWV.Histories.MedicalHistory.model.MedicalHistoryModel;
import fragments.AWV.services.HistoryService;
import fragments.BaseFragment;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class MedicalHistoryListFragment extends BaseFragment {

    private RecyclerView mMedicalHistoryListView;
    private String mNavigationDirection;
    private TextView tvUnremarkableMsg;
    private HistoryService mHistoryService;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * The direction is stored under "direction_key". onCreate reads it only when that key is
     * present; otherwise mNavigationDirection stays null.
     */
    public static MedicalHistoryListFragment newInstance(String direction) {
        MedicalHistoryListFragment medicalHistoryListFragment = new MedicalHistoryListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("direction_key", direction);
        medicalHistoryListFragment.setArguments(bundle);
        return medicalHistoryListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mHistoryService = new HistoryService(getActivity());
        if (getArguments() != null && getArguments().containsKey("direction_key"))
            mNavigationDirection = getArguments().getString("direction_key");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_medical_history_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        initListView();
        // The first request shows a progress indicator; pull-to-refresh calls apiCall(false).
        apiCall(true);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.medicalHistorySwipeView);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout,
                () -> apiCall(false));
        RefreshLayoutUtil.setRefreshScrollListener(mMedicalHistoryListView, mSwipeRefreshLayout);
        mAQuery.id(R.id.addFloatingBtn).visibility(!isPatNotActive() ? View.VISIBLE : View.GONE).clicked((v) -> {
            HistoryUtil.invokeMedicalHistory(getAct(), mNavigationDirection, MedicalHistoryModel.getInstance().response.data);
        });
        setReviewedByProviderView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set only for a valid direction that is neither the AWV wizard nor the
        // summary pager.
        if (TextUtils.isValidValues(mNavigationDirection) &&
                !AWVUtil.isAWVWizard(mNavigationDirection) &&
                !CCMUtils.isFromSummaryPager(mNavigationDirection)) {
            setTitleBarBelowText("Medical History");
        }

        // This is also called from onViewCreated, so the first display posts the review-layout
        // setup twice.
        setReviewedByProviderView();
    }

    private void setReviewedByProviderView() {
        // The setup runs 450 ms later on the current thread's looper, and only when the direction
        // is the AWV wizard.
        new Handler().postDelayed(() -> {
            if (AWVUtil.isAWVWizard(mNavigationDirection))
                AWVUtil.setReviewLayout(getActivity(), "awv_medical_history",
                        R.id.medicalHistoryReviewLayout, CCMUtils.DIRECTION_AWV_WIZARD);
        }, 450L);
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowButton();
        super.onDestroyView();
    }

    private void apiCall(boolean isProgress) {
        // The patient pid comes from mSelectedPatient, which is assigned in onCreate; the result
        // reaches apiCallBack by method name.
        mHistoryService.loadHistoryByType(mSelectedPatient.pid, "",
                "medical_history", MedicalHistoryModel.getInstance(), new CallBack(this, "apiCallBack"), isProgress);
    }

    public void apiCallBack(Object caller, Object model) {
        MedicalHistoryModel.getInstance().setList((MedicalHistoryModel) model);
        String code = "" + MedicalHistoryModel.getInstance().response.code;

        // A response code of 0 counts as success. The unremarkable case is checked first, so it
        // wins even when list data is also present; every other case shows the no-record message.
        if (code.equalsIgnoreCase("" + 0) && MedicalHistoryModel.getInstance().isUnremarkable()) {
            Util.setListViewEmptyViewText(mAQuery, "");
            showUnremarkableMessage();
        } else if (code.equalsIgnoreCase("" + 0) && MedicalHistoryModel.getInstance().isValidMedicalHistoryData()
                && !MedicalHistoryModel.getInstance().isUnremarkable()) {
            Util.setListViewEmptyViewText(mAQuery, "");
            setListAdapter();
        } else
            Util.setListViewEmptyViewText(mAQuery, MedicalHistoryUtil.NO_RECORD_FOUND);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * tvUnremarkableMsg comes from initListView; the message text is shown above the same list,
     * including its footer row.
     */
    private void showUnremarkableMessage() {
        tvUnremarkableMsg.setVisibility(View.VISIBLE);
        tvUnremarkableMsg.setText(MedicalHistoryModel.getInstance().response.data.history.unremarkableMessage);
        addFooterData();
        MedicalRecyclerListAdapter recyclerAdapter = new MedicalRecyclerListAdapter(getActivity(),
                MedicalHistoryModel.getInstance().response.data.medicalHistoryData, false);
        mMedicalHistoryListView.setAdapter(null);
        mMedicalHistoryListView.setAdapter(recyclerAdapter);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mMedicalHistoryListView);
        Util.setListViewEmptyViewText(mAQuery, "");
        mAQuery.id(R.id.addFloatingBtn).image(R.drawable.ic_action_edit);
    }

    private void initListView() {
        mMedicalHistoryListView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, MedicalHistoryUtil.NO_RECORD_FOUND);
        tvUnremarkableMsg = mAQuery.id(R.id.tv_unremarkable_msg).getTextView();
    }

    private void setListAdapter() {
        // Returns without changing the view unless either the problem list or the overall history
        // data is valid.
        if (!(MedicalHistoryModel.getInstance().isValidMedicalHistoryData() || MedicalHistoryModel.getInstance().isValidHistoryData()))
            return;
        // The footer is added to the singleton's own list, not a copy, so anything reading
        // medicalHistoryData afterwards sees the extra row.
        addFooterData();
        MedicalRecyclerListAdapter recyclerAdapter = new MedicalRecyclerListAdapter(getActivity(),
                MedicalHistoryModel.getInstance().response.data.medicalHistoryData, false);
        mMedicalHistoryListView.setAdapter(null);
        mMedicalHistoryListView.setAdapter(recyclerAdapter);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mMedicalHistoryListView);
        Util.setListViewEmptyViewText(mAQuery, "");
        mAQuery.id(R.id.addFloatingBtn).image(R.drawable.ic_action_edit);
    }

    /**
     * This sets updatedDate from the history's updated value and marks the row with isFooterView
     * so the adapter can tell it apart from problem rows.
     */
    private void addFooterData() {
        MedicalHistory footerData = new MedicalHistory();
        footerData.overallComments = MedicalHistoryModel.getInstance().response.data.history.comments;
        footerData.updatedDate = MedicalHistoryModel.getInstance().response.data.history.updated;
        footerData.updatedByName = MedicalHistoryModel.getInstance().response.data.history.updatedByName;
        footerData.isFooterView = true;
        MedicalHistoryModel.getInstance().response.data.medicalHistoryData.add(footerData);
    }
}
