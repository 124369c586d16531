/*
 * Callback interface with one no-argument method to trigger loading more.
 */
package listener;

public interface OnCustomLoadMoreListener {
    void invokeLoadMore();
}
