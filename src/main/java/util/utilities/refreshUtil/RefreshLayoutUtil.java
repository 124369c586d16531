/*
 * Static helpers that connect a SwipeRefreshLayout to a screen. They find it by id, install a
 * refresh handler that clears an empty-view text, shows the spinner and then calls the caller's
 * OnRefreshListener, and gate the pull gesture so it is enabled only while the first visible row
 * of a ListView, GridView or RecyclerView sits at the top. Nothing here turns the spinner off on
 * its own, so callers must call onRefreshFinish or disableSwipe once their load ends. Methods that
 * take a layout skip their work when it is null.
 */
package util.utilities.refreshUtil;

import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import org.evsarix.carecinch.R;

import util.utilities.Util;

public class RefreshLayoutUtil {
    /**
     * Note: the AQuery should be created over the inflated container view.
     */
    public static SwipeRefreshLayout getSwipeRefreshLayout(AQuery aquery, int swipeViewId) {
        // The cast throws ClassCastException if the id resolves to a view of another type.
        return (SwipeRefreshLayout) aquery.id(swipeViewId).getView();
    }

    /**
     * Note: pass inflated view for view
     */
    public static SwipeRefreshLayout getSwipeRefreshLayout(View view, int swipeViewId) {
        // Same cast rule as the AQuery variant, but the lookup runs directly on the given view
        // tree.
        return (SwipeRefreshLayout) view.findViewById(swipeViewId);
    }

    public static void setOnRefreshListener(AQuery aquery, final SwipeRefreshLayout swipeRefreshLayout,
                                            final OnRefreshListener listener) {
        if (swipeRefreshLayout != null) {
            // Clearing the empty-view text first keeps an old message from showing during the
            // reload. setRefreshing(true) keeps the spinner visible until onRefreshFinish is
            // called.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                if (aquery != null) {
                    Util.setListViewEmptyViewText(aquery, "");
                }
                swipeRefreshLayout.setRefreshing(true);

                if (listener != null) {
                    listener.onRefresh();
                }
            });
            // Sets the spinner colours. This runs only when the layout exists, because it sits
            // inside the null check.
            swipeRefreshLayout.setColorSchemeResources(R.color.primarydark, R.color.primary);
        }
    }

    public static void setMoveUpOnRefreshListener(AQuery aquery,
                                                  final SwipeRefreshLayout swipeRefreshLayout,
                                                  final OnRefreshListener listener,
                                                  RecyclerView recyclerView) {
        if (swipeRefreshLayout != null) {
            // The callback always returns false, which tells the layout the child cannot scroll
            // up. The real gating is the setEnabled call: a first row scrolled 40px out of view
            // has top -40, so the swipe is disabled, while a null or empty RecyclerView counts as
            // top 0 and stays enabled.
            swipeRefreshLayout.setOnChildScrollUpCallback((parent, child) -> {
                boolean isNotToBeConsumed = false;

                int top = (recyclerView == null || recyclerView.getChildCount() == 0)
                        ? 0 : recyclerView.getChildAt(0).getTop();
                if (top >= 0) {
                    isNotToBeConsumed = true;
                }
                swipeRefreshLayout.setEnabled(isNotToBeConsumed);
                return false;
            });

            // This refresh handler is identical to the one in setOnRefreshListener(AQuery, ...).
            swipeRefreshLayout.setOnRefreshListener(() -> {
                if (aquery != null) {
                    Util.setListViewEmptyViewText(aquery, "");
                }
                swipeRefreshLayout.setRefreshing(true);

                if (listener != null) {
                    listener.onRefresh();
                }
            });
            swipeRefreshLayout.setColorSchemeResources(R.color.primarydark, R.color.primary);
        }
    }

    /**
     * Variant that blanks a specific TextView instead of going through Util and an AQuery.
     */
    public static void setOnRefreshListener(TextView emptyViewText,
                                            final SwipeRefreshLayout swipeRefreshLayout,
                                            final OnRefreshListener listener) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(() -> {
                if (emptyViewText != null) {
                    emptyViewText.setText("");
                }
                swipeRefreshLayout.setRefreshing(true);

                if (listener != null) {
                    listener.onRefresh();
                }
            });
            swipeRefreshLayout.setColorSchemeResources(R.color.primarydark, R.color.primary);
        }
    }

    public static void setRefreshScrollListener(final ListView listView, final SwipeRefreshLayout refreshLayout) {
        if (listView != null && refreshLayout != null) {
            // Nested scrolling is turned on here only, not in the RecyclerView or GridView
            // variants.
            listView.setNestedScrollingEnabled(true);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {

                }

                // onScroll fires on every scroll step, so the enabled state follows the list
                // continuously.
                @Override
                public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                    // Enable pull-to-refresh only when the first row is at the top
                    int topRowVerticalPosition =
                            (listView == null || listView.getChildCount() == 0) ?
                                    0 : listView.getChildAt(0).getTop();
                    // A negative top means the first row is partly hidden above the list, so the
                    // pull gesture must not start a refresh.
                    refreshLayout.setEnabled(topRowVerticalPosition >= 0);
                }
            });
        }
    }

    /**
     * The RecyclerView variant adds a listener instead of replacing one. It rechecks only when the
     * scroll state changes, for example on drag start, settle or idle, not on every pixel.
     */
    public static void setRefreshScrollListener(final RecyclerView listView, final SwipeRefreshLayout refreshLayout) {
        if (listView != null && refreshLayout != null) {
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    int topRowVerticalPosition =
                            (listView == null || listView.getChildCount() == 0) ?
                                    0 : listView.getChildAt(0).getTop();
                    refreshLayout.setEnabled(topRowVerticalPosition >= 0);

                }
            });
        }
    }

    /**
     * Unlike the ListView variant, the GridView check runs in onScrollStateChanged, and onScroll
     * is left empty.
     */
    public static void setRefreshScrollListener(final GridView listView, final SwipeRefreshLayout refreshLayout) {
        if (listView != null && refreshLayout != null) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {
                    // Enable pull-to-refresh only when the first row is at the top
                    int topRowVerticalPosition =
                            (listView == null || listView.getChildCount() == 0) ?
                                    0 : listView.getChildAt(0).getTop();
                    refreshLayout.setEnabled(topRowVerticalPosition >= 0);

                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i1, int i2) {

                }
            });
        }
    }

    /**
     * Stops the spinner. Call it when the load triggered by the refresh handler completes or
     * fails.
     */
    public static void onRefreshFinish(SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Shows the spinner without calling any listener. Use it for loads started from code rather
     * than by a swipe.
     */
    public static void setRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Looks up the layout under the shared default id R.id.defaultSwipeView.
     */
    public static SwipeRefreshLayout getSwipeRefreshLayout(AQuery aquery) {
        return (SwipeRefreshLayout) aquery.id(R.id.defaultSwipeView).getView();
    }

    /**
     * Only stops the spinner on the default layout; it does not call setEnabled(false). An AQuery
     * with no such view leaves the lookup null, and the method then does nothing.
     */
    public static void disableSwipe(AQuery aquery) {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) aquery.id(R.id.defaultSwipeView).getView();
        if(swipeRefreshLayout != null){
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public static void clearAnim(SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.clearAnimation();
        }
    }

    /**
     * Removes the refresh handler and stops any animation. It always returns null, so a caller can
     * write field = clearSwipe(field) to drop its reference.
     */
    public static SwipeRefreshLayout clearSwipe(SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(null);
            swipeRefreshLayout.clearAnimation();
        }
        swipeRefreshLayout = null;
        return swipeRefreshLayout;
    }

}
