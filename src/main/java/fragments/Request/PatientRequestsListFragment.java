/*
 * Shows one status tab of patient demographic amendment requests as a paged list with
 * pull-to-refresh and load-more. The fragment reads its direction argument, maps it to a request
 * status and asks AmendmentRequestsService for one page; the result comes back to
 * amendmentsCallback. That callback stores page 1 or appends later pages into the
 * AmendmentsListModel holder for the direction, then setAdapter either binds a fresh adapter for
 * page 1 or notifies the existing one. The page field is shared by the load, callback and adapter
 * steps, so it must still hold the requested page when its callback runs.
 */
package fragments.Request;

import activities.BaseActivity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Labs.LabsUtil;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.AmendmentRequestsService;
import services.CallBack;

import util.irecyclerview.IRecyclerView;
import util.utilities.CCMUtils;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class PatientRequestsListFragment extends BaseFragment {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private IRecyclerView mRecyclerView;
    AmendmentRequestsService mService;
    private PatientRequestsAdapter mListAdapter;
    /**
     * Tab direction key read from the arguments; it stays empty when no arguments were given, and
     * any direction-specific branch below is skipped for a value it does not match.
     */
    private String mNavigationDirection = "";
    /**
     * One-based page number sent to the service; set to 1 on first load and on refresh, and
     * increased by one for each load-more.
     */
    private int page = 1;
    LoadMoreListener loadMoreListener;


    /**
     * Stores the direction key under CCMUtils.DIRECTION_KEY; onCreate reads it back, so a fragment
     * made with the plain constructor keeps the empty default.
     */
    public static PatientRequestsListFragment newInstance(String navigationDirection) {
        PatientRequestsListFragment f = new PatientRequestsListFragment();
        Bundle b = new Bundle();
        b.putString(CCMUtils.DIRECTION_KEY, navigationDirection);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service needs the activity, so it is only built while one is available;
        // loadAmendments later uses it without a null check.
        if (isValidAct()) {
            mService = new AmendmentRequestsService(getAct());
        }
        if (getArguments() != null) {
            // Bundle.getString returns null when the key is absent, which is why isValidDirection
            // checks for null.
            mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clinical_assessment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            // The recycler view comes from the layout's shared list view with its empty view; the
            // empty text starts blank so nothing is shown before the first response.
            mRecyclerView = (IRecyclerView) RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
            RecyclerViewUtil.setRecyclerSettingWithFooter(getAct(), mRecyclerView);
            Util.setListViewEmptyViewText(mAQuery, "");
            mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.caListSwipeView);
            // The listener receives the response meta through dataLoaded in amendmentsCallback;
            // canLoadData decides whether another page is requested, and otherwise the loading
            // footer is stopped.
            loadMoreListener = new LoadMoreListener(mRecyclerView) {
                @Override
                public void onLoadMore() {

                    if (canLoadData()) {
                        startLoading();
                        // Incremented before the call so the callback sees the new page and
                        // appends instead of replacing; for example, after page 1 a scroll to the
                        // end requests page 2.
                        page++;
                        loadAmendments(false);
                    } else {
                        stopLoading();
                    }

                } // onLoadMore
            };
            // Pull-to-refresh restarts at page 1 without the progress flag, so the callback
            // replaces the stored list and a new adapter is bound.
            RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
                page = 1;
                loadAmendments(false);
            });

            RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mRecyclerView);
            RecyclerViewUtil.setRecyclerSettingWithLoadMore(getAct(), mRecyclerView, loadMoreListener);
            page = 1;
            // Only the first load passes the progress flag; refresh and load-more pass false and
            // rely on the swipe spinner or footer instead.
            loadAmendments(true);

        }
    }

    /**
     * Maps the direction to the status sent to the server: directionAccepted gives accepted,
     * directionRejected gives rejected, and anything else, including null and directionPending,
     * gives pending. The request always asks for the demographics type and the current page as a
     * string.
     */
    private void loadAmendments(boolean progress) {
        String requestStatus = "pending";
        if (isValidDirection()) {
            if (mNavigationDirection.equalsIgnoreCase("directionAccepted")) {
                requestStatus = "accepted";
            } else if (mNavigationDirection.equalsIgnoreCase("directionRejected")) {
                requestStatus = "rejected";
            } else {
                requestStatus = "pending";
            }
        }
        // The callback is built from this fragment and the method name amendmentsCallback as a
        // string, so that method name and this string must stay in step.
        mService.getAmendmentList("demographics", requestStatus, String.valueOf(page), new CallBack(this,
                "amendmentsCallback"), progress);
    }

    private boolean isValidDirection() {
        return mNavigationDirection != null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Handles one page of results; a response with an invalid code is ignored, leaving the spinner
     * and list as they were. Page 1 replaces the direction's stored list and later pages append to
     * it, then the load-more listener gets the paging meta, the spinner stops, the adapter is set
     * or notified, and the empty text is chosen from whether the adapter's list has rows.
     */
    public void amendmentsCallback(Object caller, Object object) {
        AmendmentsListModel amendmentsListModel = (AmendmentsListModel) object;
        if (ServiceUtil.isValidCode(amendmentsListModel.response.code)) {
            if (mNavigationDirection.equalsIgnoreCase("directionPending")) {
                if (page == 1) {
                    AmendmentsListModel.setPending(amendmentsListModel);
                } else {
                    AmendmentsListModel.appendPending(amendmentsListModel);
                }

            } else if (mNavigationDirection.equalsIgnoreCase("directionAccepted")) {
                if (page == 1) {
                    AmendmentsListModel.setCompleted(amendmentsListModel);
                } else {
                    AmendmentsListModel.appendAccepted(amendmentsListModel);
                }

            } else if (mNavigationDirection.equalsIgnoreCase("directionRejected")) {
                if (page == 1) {
                    AmendmentsListModel.setRejected(amendmentsListModel);
                } else {
                    AmendmentsListModel.appendRejected(amendmentsListModel);
                }
            }
            loadMoreListener.dataLoaded(amendmentsListModel.response.meta);
            mSwipeRefreshLayout.setRefreshing(false);
            setAdapter();
            // A missing or empty list shows the no-requests text; otherwise the empty text is
            // cleared.
            if (mListAdapter != null && ListUtil.isValidArrayList(mListAdapter.mList)) {
                Util.setListViewEmptyViewText(mAQuery, "");
            } else {
                Util.setListViewEmptyViewText(mAQuery, "No Patients Requests found.");
            }
        }
    }

    /**
     * Builds a new adapter only on page 1, from the stored list for the direction. Later pages
     * reuse that adapter and only notify it, so new rows appear only if the append step grew the
     * same list object the adapter holds.
     */
    private void setAdapter() {
        if (mNavigationDirection.equalsIgnoreCase("directionPending")) {
            if (page == 1) {
                mListAdapter = new PatientRequestsAdapter(getAct(), AmendmentsListModel.getPendingInstance().response.data);
            }
        } else if (mNavigationDirection.equalsIgnoreCase("directionAccepted")) {
            if (page == 1) {
                mListAdapter = new PatientRequestsAdapter(getAct(), AmendmentsListModel.getAcceptedInstance().response.data);
            }
        } else if (mNavigationDirection.equalsIgnoreCase("directionRejected")) {
            if (page == 1) {
                mListAdapter = new PatientRequestsAdapter(getAct(), AmendmentsListModel.getRejectedInstance()
                        .response.data);
            }
        }
        if (page == 1) {
            mRecyclerView.setIAdapter(mListAdapter);
        } else {
            mListAdapter.notifyItemsInsertedAtEnd();
        }

    }

    /**
     * Binds each amendment request to a patient_request_item row; the status caption, the date
     * shown and the icon depend on the fragment's direction.
     */
    private class PatientRequestsAdapter extends RecyclerViewAdapter<AmendmentRequest> {
        Context context;

        ArrayList<AmendmentRequest> mList;
        LayoutInflater mInflater;

        public PatientRequestsAdapter(Context context, ArrayList<AmendmentRequest> list) {
            super(list);
            this.context = context;
            // Keeps the same list reference that was passed to the base adapter, so
            // notifyItemsInsertedAtEnd sees rows appended by later pages.
            this.mList = list;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
            return new ListRowHolder(ListItemUtil.getInflatedLayout(getAct(), R.layout.patient_request_item, parent));

        }

        @Override
        public void onBindData(RecyclerView.ViewHolder _viewHolder, AmendmentRequest amendmentRequest) {

            final ListRowHolder viewHolder = (ListRowHolder) _viewHolder;

            viewHolder.tvPatientTitle.setText("Patient");
            applyCyanColor(viewHolder.tvPatientTitle);
            applyCyanColor(viewHolder.tvDate);
            applyCyanColor(viewHolder.tvProviderName);

            LabsUtil.setSecondaryColory(viewHolder.tvMRN);
            LabsUtil.setSecondaryColory(viewHolder.tvSSN);
            LabsUtil.setSecondaryColory(viewHolder.tvPatientName);
            // Requests without a patient show blank name, MRN and SSN, which also clears values
            // left in a recycled row.
            if (amendmentRequest.patient != null) {
                viewHolder.tvPatientName.setText(TextUtils.getValidText(amendmentRequest.patient.getName()));
                viewHolder.tvMRN.setText(TextUtils.getValidText(amendmentRequest.patient.mrn));
                viewHolder.tvSSN.setText(TextUtils.getValidText(amendmentRequest.patient.ssn));
            } else {
                viewHolder.tvPatientName.setText("");
                viewHolder.tvMRN.setText("");
                viewHolder.tvSSN.setText("");

            }
            viewHolder.tvPatientName.setTextColor(Color.BLACK);
            viewHolder.tvMRNTitle.setText("MRN");
            viewHolder.tvSSNTitle.setText("SSN");

            // Pending rows show the creation time and accepted or rejected rows show the processed
            // time, each reformatted from a date-time string to month/day/year.
            if (isValidDirection()) {
                if (mNavigationDirection.equalsIgnoreCase("directionPending")) {
                    viewHolder.tvStatus.setText("Requested On");
                    viewHolder.tvDate.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss",
                            "MM/dd/yyyy", amendmentRequest.created));
                } else if (mNavigationDirection.equalsIgnoreCase("directionAccepted")) {
                    viewHolder.tvStatus.setText("Accepted On");
                    viewHolder.tvDate.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss",
                            "MM/dd/yyyy", amendmentRequest.processedAt));
                } else if (mNavigationDirection.equalsIgnoreCase("directionRejected")) {
                    viewHolder.tvStatus.setText("Rejected On");
                    viewHolder.tvDate.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss",
                            "MM/dd/yyyy", amendmentRequest.processedAt));
                }
            }
            viewHolder.tvProviderName.setText(TextUtils.getValidText(amendmentRequest.processedByName));

            // Pending rows get a preview icon and all others a details icon; either one opens the
            // detail fragment for this request.
            if (isValidDirection() && mNavigationDirection.equalsIgnoreCase("directionPending")) {
                viewHolder.ivView.setImageResource(R.drawable.ic_preview);
            } else {
                viewHolder.ivView.setImageResource(R.drawable.ic_details);
            }
            viewHolder.ivView.setOnClickListener(v -> {
                BaseActivity.replaceFragmentByTag(getAct(), AmendmentRequestDetailFragment.newInstance(amendmentRequest));
            });
        }

        /**
         * Does nothing when the list is null or empty; otherwise notifies a single insertion at
         * the position equal to the list's size.
         */
        public void notifyItemsInsertedAtEnd() {
            if (ListUtil.isValidArrayList(mList)) {
                notifyItemInserted(mList.size());
            }
        }

        /**
         * Applies the light cyan text color.
         *
         * @param textView the text view to color
         */
        private void applyCyanColor(TextView textView) {
            textView.setTextColor(getColor(com.cocosw.bottomsheet.R.color.cyan_light));
        }

        /**
         * Item ids are simply the adapter positions.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }
    }

    /**
     * The Class ListRowHolder.
     */
    class ListRowHolder extends RecyclerView.ViewHolder {

        /**
         * Each labelled row in the item layout holds a left title label and a right value label;
         * the status row uses its left label for the caption and its right label for the date.
         */
        TextView tvPatientTitle, tvPatientName, tvMRN, tvMRNTitle, tvSSN, tvSSNTitle, tvStatus, tvDate, tvProviderName;
        ImageView ivView;

        ListRowHolder(View view) {
            super(view);
            tvPatientTitle = getTextViewFrom2Label(view, true, R.id.prPatientTv);
            tvPatientName = getTextViewFrom2Label(view, false, R.id.prPatientTv);
            tvMRNTitle = getTextViewFrom2Label(view, true, R.id.prMRNTv);
            tvMRN = getTextViewFrom2Label(view, false, R.id.prMRNTv);
            tvSSNTitle = getTextViewFrom2Label(view, true, R.id.prSSNTv);
            tvSSN = getTextViewFrom2Label(view, false, R.id.prSSNTv);
            tvStatus = getTextViewFrom2Label(view, true, R.id.prStatusTv);
            tvDate = getTextViewFrom2Label(view, false, R.id.prStatusTv);
            tvProviderName = (TextView) view.findViewById(R.id.providerTv);

            ivView = (ImageView) view.findViewById(R.id.ivView);

        }


        /**
         * Finds the row container by id first, then its left or right label inside it, so the same
         * label ids can repeat across rows.
         */
        private TextView getTextViewFrom2Label(View view, boolean isLeft, int viewId) {
            return (TextView) view.findViewById(viewId).findViewById(isLeft ? R.id.leftLabelTV : R.id.rightLabelTV);

        }


    }
}
