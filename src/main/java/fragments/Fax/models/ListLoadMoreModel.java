/*
 * Paging state for a list that loads more rows. It starts on page 1 with loading allowed. One
 * shared instance is kept for the count list.
 */
package fragments.Fax.models;

public class ListLoadMoreModel {
    public boolean mIsSetPrevious;
    public boolean isLoadingMore = true;
    public Integer page = 1;
    public int pageLimit;
    public int totalRecords;

    private static ListLoadMoreModel mCountListLoadMore;
    public static ListLoadMoreModel getCountListLoadMoreInstance() {
        if (mCountListLoadMore == null)
            mCountListLoadMore = new ListLoadMoreModel();
        return mCountListLoadMore;
    }

}
