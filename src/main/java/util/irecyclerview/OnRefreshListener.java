package util.irecyclerview;

/**
 * Refresh Listener.
 */

public interface OnRefreshListener {

    /**
     * On Refresh callback to activity.
     */
    void onRefresh();
}
