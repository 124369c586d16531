/*
 * Calls the subclass's onLoadMore once scrolling comes to rest while the final item of the list is
 * laid out on screen. Scroll deltas are ignored, and the check runs only on scroll-state changes.
 */
package util.irecyclerview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * load more implementation.
 */
public abstract class OnLoadMoreScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Do nothing
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        
        // True only when scrolling has stopped and the layout manager holds children, so an empty
        // list never asks for more.
        boolean isJustStartedScrolling = recyclerView
                .getLayoutManager()
                .getChildCount() > 0 && newState == RecyclerView.SCROLL_STATE_IDLE;
        if (isJustStartedScrolling && canTriggerLoadMore(recyclerView))
            onLoadMore(recyclerView);
    }

    public boolean canTriggerLoadMore(RecyclerView recyclerView) {
        // Adapter position of the last attached child view; with 20 items, a position of 19 means
        // the end of the list is showing.
        int lastVisibleItemPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
        return recyclerView.getLayoutManager().getItemCount() - 1 == lastVisibleItemPosition;
    }

    public abstract void onLoadMore(RecyclerView recyclerView);
}
