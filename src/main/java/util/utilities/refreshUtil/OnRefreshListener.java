/*
 * Callback a caller supplies to run its reload when a swipe refresh begins.
 */
package util.utilities.refreshUtil;

public interface OnRefreshListener {
    void onRefresh();
}
