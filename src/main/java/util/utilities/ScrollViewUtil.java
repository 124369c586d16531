/*
 * Static helpers that reset, save, restore and move the vertical scroll position of a ScrollView
 * or NestedScrollView, which most of them look up by resource id through AQuery.
 * saveScrollPosition and setSavedScrollPosition share state through the fragment's arguments
 * Bundle under one key. Save must run while the view still has its offset, and restore must run
 * before the next layout pass. The reset helpers post the same scroll-to-top work on two views'
 * message queues, so it runs after pending layout work.
 */
package util.utilities;

import android.view.View;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

public class ScrollViewUtil {
    /**
     * Returns early if either view is null; otherwise queues the top reset twice, once on the
     * RecyclerView and once on the ScrollView, so it still lands after whichever view lays out
     * last.
     */
    public static void setScrollPosition(RecyclerView mRecyclerView, ScrollView scrollView) {
        if (mRecyclerView == null || scrollView == null) return;
        mRecyclerView.postDelayed(() -> {
            scrollView.fullScroll(NestedScrollView.FOCUS_UP);
            scrollView.scrollTo(0, scrollView.getTop());
        }, 0);
        scrollView.post(() -> {
            scrollView.fullScroll(NestedScrollView.FOCUS_UP);
            scrollView.scrollTo(0, scrollView.getTop());
        });
    }

    /**
     * Bundle key shared by save and restore, so each fragment's arguments hold at most one saved
     * offset.
     */
    private static final String SCROLL_KEY = "SCROLL_Y";

    /**
     * Nothing is stored when the arguments Bundle is null or when the view is neither scroll type,
     * and restore then falls back to 0.
     */
    public static void saveScrollPosition(Fragment fragment, AQuery mAQuery, int resourceId) {
        if (fragment == null || !Util.isValidAQuery(mAQuery) || fragment.getArguments() == null)
            return;
        View aView = mAQuery.id(resourceId).getView();
        if (aView instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) aView;
            fragment.getArguments().putInt(SCROLL_KEY, scrollView.getScrollY());
        } else if (aView instanceof NestedScrollView) {
            NestedScrollView mNScrollView = (NestedScrollView) aView;
            fragment.getArguments().putInt(SCROLL_KEY, mNScrollView.getScrollY());
        }
    }

    /**
     * Precondition: the view must be a ScrollView with at least one child; the height of that
     * child is used as the bottom offset.
     */
    public static void moveScrollToBottom(Fragment fragment, AQuery mAQuery, int resourceId) {
        if (fragment == null || !Util.isValidAQuery(mAQuery)) return;
        final ScrollView scv = (ScrollView) mAQuery.id(resourceId).getView();
        scv.smoothScrollTo(0, scv.getChildAt(0).getHeight());
    }

    /**
     * The listener is registered and not removed here, so every later layout pass of the view
     * scrolls back to the stored offset (0 if none).
     */
    public static void setSavedScrollPosition(Fragment fragment, AQuery mAQuery, int resourceId) {
        if (fragment == null || !Util.isValidAQuery(mAQuery) || fragment.getArguments() == null)
            return;
        View aView = mAQuery.id(resourceId).getView();
        if (aView instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) aView;
            scrollView.getViewTreeObserver().
                    addOnGlobalLayoutListener(() -> scrollView.scrollTo(0, fragment.getArguments().getInt(SCROLL_KEY,
                            0)));
        } else if (aView instanceof NestedScrollView) {
            NestedScrollView mNScrollView = (NestedScrollView) aView;
            mNScrollView.getViewTreeObserver().
                    addOnGlobalLayoutListener(() -> mNScrollView.scrollTo(0, fragment.getArguments().getInt(SCROLL_KEY,
                            0)));
        }
    }

    public static void setNestedScrollPosition(RecyclerView mTeamListView, NestedScrollView mSummaryScrollView, boolean isDelayEnable) {
        if (mTeamListView == null || mSummaryScrollView == null) {
            return;
        }
        // 100 ms when delay is enabled, else 0, for the RecyclerView-posted reset only; the scroll
        // view's own post always runs without delay.
        int pos = !isDelayEnable ? 0 : 100;
        mTeamListView.postDelayed(() -> {
            mSummaryScrollView.fullScroll(NestedScrollView.FOCUS_UP);
            mSummaryScrollView.scrollTo(0, mSummaryScrollView.getTop());
        }, pos);
        mSummaryScrollView.post(() -> {
            mSummaryScrollView.fullScroll(NestedScrollView.FOCUS_UP);
            mSummaryScrollView.scrollTo(0, mSummaryScrollView.getTop());
        });
    }

    /**
     * Precondition: the id must resolve to a NestedScrollView, because the cast is unchecked.
     */
    public static NestedScrollView getNScroll(AQuery mAQuery, int resourceId) {
        NestedScrollView mNScroll = (NestedScrollView) mAQuery.id(resourceId).getView();
        mNScroll.setNestedScrollingEnabled(true);
        mNScroll.setSmoothScrollingEnabled(true);
        return mNScroll;
    }
}
