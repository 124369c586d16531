/*
 * Shows the selected patient's history of active and inactive status changes in a swipe-to-refresh
 * list. onCreate reads the selected patient from AppData and creates the DemographicsService.
 * onViewCreated wires up the recycler and the refresh layout, then requests the history with a
 * progress bar; a pull-to-refresh requests it again without one. The CallBack names
 * getHistoryCallBack, which copies the response into the ActInActHistoryModel singleton. From that
 * singleton it either shows an empty message or builds a fresh adapter. onStart sets the title
 * strip, and onDestroyView hides it.
 */
package fragments.Demographic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Demographic.models.ActInActHistoryModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.DemographicsService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

/**
 * This Fragment is holding all the Demographics Active Inactive History status & methods
 */
public class ActInActHistoryFragment extends BaseFragment
{
    private RecyclerView mListRecyclerView;
    private DemographicsService mDemographicsService;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public static ActInActHistoryFragment getInstance()
    {
        return new ActInActHistoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // mSelectedPatient comes from BaseFragment, and its pid is read on every request, so it
        // must be set here before onViewCreated starts the first load.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        this.mDemographicsService = new DemographicsService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.recycler_swipe_default, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);
        // The list for this screen has its floating action button hidden.
        mListRecyclerView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);

        // Clears any empty-list message while the first request is in flight.
        Util.setListViewEmptyViewText(mAQuery, "");

        // Only the first load shows the progress bar; a refresh passes false because the swipe
        // indicator already shows activity.
        getActiveInActiveHistory(true);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getActiveInActiveHistory(false));
        RefreshLayoutUtil.setRefreshScrollListener(mListRecyclerView, mSwipeRefreshLayout);
    }

    private void getActiveInActiveHistory(boolean progressBar)
    {
        mDemographicsService.getDemographicsHistory(mSelectedPatient.pid, new CallBack(this, "getHistoryCallBack"), progressBar);
    }

    /**
     * Receives the response for the CallBack created in getActiveInActiveHistory; its method-name
     * string must stay in step with this name.
     */
    public void getHistoryCallBack(Object caller, Object response)
    {
        // The response is cast to ActInActHistoryModel and copied into the singleton, and every
        // read below goes through getInstance().
        ActInActHistoryModel.getInstance().setList((ActInActHistoryModel) response);

        // Two failures share one message: a response code that ServiceUtil rejects, or data that
        // isDataValid rejects.
        if (!ServiceUtil.isValidCode(ActInActHistoryModel.getInstance().response.code)
                || !ActInActHistoryModel.getInstance().isDataValid())
            Util.setListViewEmptyViewText(mAQuery, "No active inactive history found for this patient");
        else
            populateHistoryData();

        // Runs on both branches, so the refresh spinner stops whether or not data was shown.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void populateHistoryData()
    {
        // A new adapter is built on each successful response, over response.data of the singleton.
        mListRecyclerView.setAdapter(new RecyclerViewAdapter<ActInActHistoryModel.ActInActHistory>(ActInActHistoryModel
                .getInstance().response.data)
        {
            @Override
            public RecyclerView.ViewHolder setViewHolder(ViewGroup parent)
            {
                View rowView = ListItemUtil.getInflatedLayout(getAct(), R.layout.insurance_list_item, parent);
                return new ItemViewHolder(rowView);
            }

            @Override
            public void onBindData(RecyclerView.ViewHolder holder, ActInActHistoryModel.ActInActHistory data)
            {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

                // Status text is coloured by getTextColor, so "Inactive" shows in red and any
                // other value shows in green.
                itemViewHolder.statusTV.setText(TextUtils.getDifferentFontTextWithColor(getLeftText("Status"),
                        data.status, getTextColor(data.status)));

                TextUtils.setItemLabelText(itemViewHolder.reasonTV, getLeftText("Reason"), data.reason);
                TextUtils.setItemLabelText(itemViewHolder.commentsTv, getLeftText("Comments"), data.comments);
                // These two labels are written inline instead of through getLeftText, so they do
                // not use Constants.COLON.
                TextUtils.setItemLabelText(itemViewHolder.updatedByTv, "Updated by: ", data.updatedBy);
                TextUtils.setDateTimeAMPMLabelText(itemViewHolder.updatedOnTv, "Updated On: ", data.updatedOn);
            }
        });

        RecyclerViewUtil.setRecyclerSetting(getAct(), mListRecyclerView);
        // Clears the empty-list text once rows are shown, so an earlier "not found" message does
        // not remain.
        Util.setListViewEmptyViewText(mAQuery, "");
    }

    // Return color code corresponding to the status text
    private String getTextColor(String status)
    {
        if (status.equalsIgnoreCase("inactive"))
            return "#FF2700";

        return "#009900";
    }

    /**
     * Builds a label as the text, then Constants.COLON, then a space; for example, "Reason"
     * followed by the colon constant and " ".
     */
    private String getLeftText(String str)
    {
        return str + Constants.COLON + " ";
    }

    /**
     * Reuses the insurance_list_item layout, so the insurance view ids hold history fields: the
     * title holds status, relation holds reason, policy number holds comments, status holds
     * updated by, and expiry date holds updated on.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView statusTV, reasonTV, commentsTv, updatedByTv, updatedOnTv;

        ItemViewHolder(View rowView) {
            super(rowView);
            statusTV = (TextView) rowView.findViewById(R.id.tvInsuranceTitle);
            reasonTV = (TextView) rowView.findViewById(R.id.tvInsuranceRelation);
            commentsTv = (TextView) rowView.findViewById(R.id.tvPolicyNumber);
            updatedByTv = (TextView) rowView.findViewById(R.id.tvInsuranceStatus);
            updatedOnTv = (TextView) rowView.findViewById(R.id.tvInsuranceExpiryDate);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title strip is set on every start, so it reappears when the fragment returns from
        // the back stack.
        setTitleBarBelowText(DemographicUtil.HISTORY);
    }

    @Override
    public void onDestroyView() {
        // The title strip is hidden before super.onDestroyView, while the fragment is still
        // attached to its views.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }
}
