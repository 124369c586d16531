/*
 * Tracks paging state for an IRecyclerView's load-more footer. dataLoaded decides from the
 * PaginationMetaModel whether another page exists, and canLoadData gates requests on the resulting
 * status. startLoading and stopLoading show or hide the footer and switch load-more on or off.
 */
package util.utilities.listAdapterUtil;

import android.view.View;

import fragments.Fax.models.PaginationMetaModel;

import util.irecyclerview.IRecyclerView;
import util.irecyclerview.OnLoadMoreListener;
import util.utilities.TextUtils;

public abstract class LoadMoreListener implements OnLoadMoreListener {


    /**
     * Left at the int default, so idle is 0.
     */
    public static int STATUS_IDLE;
    public static int STATUS_LOADING = 1;
    public static int STATUS_LOADED = 2;
    public static int STATUS_NO_MORE_DATA = 3;
    protected int mLoadingStatus = STATUS_IDLE;

    protected IRecyclerView mRecyclerView;

    public LoadMoreListener() {
    }


    /**
     * The no-argument constructor leaves mRecyclerView null, but every other method dereferences
     * it.
     */
    protected LoadMoreListener(IRecyclerView recyclerView) {
        if (recyclerView == null)
            throw new IllegalArgumentException("You must pass a non-null instance of IRecyclerView");

        mRecyclerView = recyclerView;
    }

    //you may override this to implement your own footer view
    public void startLoading() {
        mRecyclerView.getLoadMoreFooterView().setVisibility(View.VISIBLE);
        // The status is not changed here, so after stopLoading canLoadData stays false until
        // dataLoaded resets it.
        mRecyclerView.setLoadMoreEnabled(true);
    }

    public void stopLoading() {
        mRecyclerView.getLoadMoreFooterView().setVisibility(View.GONE);
        mRecyclerView.setLoadMoreEnabled(false);
        mLoadingStatus = STATUS_NO_MORE_DATA;
    }

    public void dataLoaded(PaginationMetaModel metaModel) {
        // The last page is reached when page times limit is at least count. Page 3, limit 20,
        // count 55 gives 60 >= 55 and stops; page 2 gives 40 < 55 and stays idle. A recycler with
        // no child views also stops.
        if (mRecyclerView.getChildCount() == 0 || TextUtils.getIntegerValue(metaModel.page) * metaModel.limit >= metaModel.count) {
            mLoadingStatus = STATUS_NO_MORE_DATA;
            mRecyclerView.getLoadMoreFooterView().setVisibility(View.GONE);
        } else
            mLoadingStatus = STATUS_IDLE;
    }

    public boolean canLoadData() {
        // Nothing in this class sets STATUS_LOADING, so here only STATUS_NO_MORE_DATA blocks
        // loading.
        return mLoadingStatus != STATUS_NO_MORE_DATA && mLoadingStatus != STATUS_LOADING;
    }
}
