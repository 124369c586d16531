/*
 * Called when a scrolled list needs its next page, and carries no arguments.
 */
package communication.interfaces;

public interface LoadMoreOnSrcollListener {
    void onLoadMore();
}
