/*
 * Shows the review remarks for one document as a list with pull-to-refresh. getInstance puts the
 * document id into the arguments, and onCreate reads it back. onViewCreated wires up the refresh
 * layout and the add button, asks DocumentsService for the comments, and at once draws whatever
 * the shared DocReviewsModel singleton already holds. The service replies through
 * getDocCommentsCallback, which is named as a string in the CallBack. That method stores the reply
 * in the singleton and rebuilds the adapter when the response code is valid. The refresh spinner
 * is stopped both when the reply arrives and when the request is skipped.
 */
package fragments.Documents;

import activities.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Documents.models.DocReviewsModel;
import fragments.NuanceCommentsFragment;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.DocumentsService;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class DocReviewsListFragment extends BaseFragment {

    /**
     * Defaults to empty, so getReviewRemarks sends no request unless an id came in through the
     * arguments.
     */
    private String mDocId = "";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mReviewsRV;

    /**
     * The key is shared by getInstance, which writes it, and onCreate, which reads it.
     */
    private static final String BUNDLE_DOC_ID_KEY = "BUNDLE_DOC_ID_KEY";
    private static final String NO_REVIEW_FOUND = "No review found";

    /**
     * The id goes into the fragment arguments rather than a field, so the framework restores it
     * when it recreates the fragment.
     */
    public static DocReviewsListFragment getInstance(String id) {
        DocReviewsListFragment fragment = new DocReviewsListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_DOC_ID_KEY, id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to an empty string when the key is missing, which keeps mDocId non-null.
            mDocId = getArguments().getString(BUNDLE_DOC_ID_KEY, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_doc_reviews_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mReviewsRV = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.SHOW_BTN);
        Util.setListViewEmptyViewText(mAQuery, "");

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // A pull-to-refresh runs getReviewRemarks again, and that method ends the spinner on every
        // path.
        RefreshLayoutUtil.setOnRefreshListener(
                mAQuery, mSwipeRefreshLayout, () -> getReviewRemarks());

        RefreshLayoutUtil.setRefreshScrollListener(mReviewsRV, mSwipeRefreshLayout);

        // Opens the comment entry screen in DOC_REIVEWS_COMMENTS mode in place of this list.
        mAQuery.id(R.id.addFloatingBtn).clicked(v -> {
            BaseActivity.replaceFragmentByTag(getAct(), NuanceCommentsFragment.getInstance("Review Remarks", "",
                    NuanceUtil.NuanceEnum.DOC_REIVEWS_COMMENTS));
        });

        // The request is asynchronous, so setReviewRVAdapter on the next line first shows what
        // DocReviewsModel already holds. After DocumentDetailsFragment calls onClearData, that is
        // the empty text until the callback arrives.
        getReviewRemarks();
        setReviewRVAdapter();
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Review Remarks");
    }

    private void getReviewRemarks() {

        // Uses the current patient's pid from AppData, or the pid kept by DocumentsUtil for
        // task-and-alert navigation when the first is not valid.
        String pid = AppData.getInstance().getPatPid();
        if (!TextUtils.isValidValues(pid)) {
            pid = DocumentsUtil.getInstance().getPIDFromTaskAndAlerts();
        }

        // When there is no valid activity or no document id, the request is skipped and only the
        // spinner is stopped, so a refresh never spins forever.
        if (isValidAct() && TextUtils.isValidValues(mDocId)) {
            DocumentsService documentsService = new DocumentsService(getAct());
            documentsService.getDocumentComments(mDocId, pid, new CallBack(this,
                    "getDocCommentsCallback"), false);
        } else {
            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        }
    }

    /**
     * Its name must match the string passed to CallBack in getReviewRemarks. The first parameter
     * is not used.
     */
    public void getDocCommentsCallback(Object object, Object modelResponse) {
        DocReviewsModel.getInstance().setList((DocReviewsModel) modelResponse);

        // The adapter is rebuilt only for a valid response code, so a failed reply leaves the
        // current rows on screen.
        if (ServiceUtil.isValidCode(DocReviewsModel.getInstance().response.code)) {
            setReviewRVAdapter();
        }

        // Runs whatever the response code is, so the spinner always stops once a reply comes back.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Clears the adapter and shows the no-review text first. Only when the activity and the review
     * list are both valid does it attach a new adapter and blank the text again.
     */
    private void setReviewRVAdapter() {
        mReviewsRV.setAdapter(null);
        Util.setListViewEmptyViewText(mAQuery, NO_REVIEW_FOUND);

        if (isValidAct() && DocReviewsModel.getInstance().isValidReviewList()) {
            ReviewRVAdapter dRVAdapter = new ReviewRVAdapter(getAct(), DocReviewsModel.getInstance().response.reviewList);
            mReviewsRV.setAdapter(dRVAdapter);
            Util.setListViewEmptyViewText(mAQuery, "");
            RecyclerViewUtil.setRecyclerSetting(getActivity(), mReviewsRV);
        }
    }

    /**
     * Keeps a reference to the list it is given, with one row per review.
     */
    public static class ReviewRVAdapter extends RecyclerView.Adapter<ReviewRVAdapter.ReviewViewHolder> {

        private ArrayList<DocReviewsModel.Review> mDataList;
        private Context mContext;

        public ReviewRVAdapter(Context context, ArrayList<DocReviewsModel.Review> dataList) {
            mContext = context;
            mDataList = dataList;
        }

        @Override
        public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.review_list_item, parent, false);
            return new ReviewViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ReviewViewHolder holder, int position) {
            DocReviewsModel.Review obj = mDataList.get(position);
            holder.tvReviewComments.setText(obj.comment);

            // Converts the server timestamp format to a US-style display format, so a time of
            // 14:05:00 is shown as 2:05 PM after the month, day and year.
            String formattedDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", obj.createdAt);
            // Builds a label such as "By Jane Doe on …", with each word of the commenter's name
            // capitalized.
            String createdOnDate = "By " + TextUtils.capitalizeFirstLetterOfEachWord(obj.commentBy)
                    + " on " + formattedDate;

            holder.tvCreatedBy.setText(createdOnDate);
        }

        @Override
        public int getItemCount() {
            // The row count follows the list given to the constructor. setReviewRVAdapter creates
            // the adapter only after isValidReviewList passes.
            return mDataList.size();
        }

        /**
         * Looks up the comment and author/date text views once per row view, so binding does no
         * view lookups.
         */
        class ReviewViewHolder extends RecyclerView.ViewHolder {
            TextView tvReviewComments, tvCreatedBy;

            public ReviewViewHolder(View itemView) {
                super(itemView);
                tvReviewComments = itemView.findViewById(R.id.tv_review_comments);
                tvCreatedBy = itemView.findViewById(R.id.tv_created_by);
            }
        }
    }
}
