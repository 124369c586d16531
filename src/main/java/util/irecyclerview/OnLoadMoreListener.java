package util.irecyclerview;

/**
 * load more listener.
 */
public interface OnLoadMoreListener {
    /**
     * Callback with no arguments; the implementer decides what loading more means.
     */
    void onLoadMore();
}
