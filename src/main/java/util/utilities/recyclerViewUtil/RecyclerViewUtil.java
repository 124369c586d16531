/*
 * Static helpers that find the shared customRecyclerView in an AQuery-wrapped layout, set up its
 * layout manager, footers and scroll listeners, show or hide the add floating button and list
 * header text, and tear the list down again. Lookup methods find the view by
 * R.id.customRecyclerView, optionally inside a parent view, and switch R.id.addFloatingBtn on or
 * off. Setup methods then attach managers and listeners, and clearRv detaches them. Most setup
 * methods return quietly on a null view, but the lookups cast and dereference the found view
 * directly, so the layout must contain it.
 */
package util.utilities.recyclerViewUtil;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.demievil.library.RefreshLayout;

import fragments.Fax.models.PaginationMetaModel;
import fragments.encounter.listeners.OnFloatingListener;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import listener.OnCustomLoadMoreListener;

import org.evsarix.carecinch.R;

import util.irecyclerview.IRecyclerView;
import util.utilities.LayoutUtil;
import util.utilities.PaginationUtil;
import util.utilities.Util;
import util.utilities.ViewScaler;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.navDrawer.NavListDividerItemDecoration;
import util.utilities.stickeyHeader.StickyHeaderGridLayoutManager;

public class RecyclerViewUtil {
    private static RefreshLayout mRefreshLayout;

    /**
     * Looks the list up in the whole AQuery root and turns on fixed size. The cast and
     * setHasFixedSize run without a check, so the layout must contain customRecyclerView.
     */
    public static RecyclerView getRecyclerViewWithEmptyView(AQuery mAQuery) {
        RecyclerView customLV = (RecyclerView) mAQuery.id(R.id.customRecyclerView).getView();
        customLV.setHasFixedSize(true);
        setRecyclerPadding(mAQuery, customLV);
        return customLV;
    }

    /**
     * Searches only inside the view with parentId and returns null when that parent is absent, so
     * callers with optional sections can test the result.
     */
    public static RecyclerView getRecyclerViewWithEmptyView(AQuery mAQuery, int parentId) {
        View parentView = mAQuery.id(parentId).getView();
        RecyclerView customLV = null;
        if (parentView != null) {
            customLV = (RecyclerView) parentView.findViewById(R.id.customRecyclerView);
            customLV.setHasFixedSize(true);
            setRecyclerPadding(mAQuery, customLV);
        }
        return customLV;
    }

    /**
     * Adds a small inset (3 px on left, top and right, 5 at the bottom) only when no floating add
     * button exists in the layout. clipToPadding false lets rows scroll through that inset instead
     * of being cut off at it.
     */
    private static void setRecyclerPadding(AQuery mAQuery, RecyclerView customLV) {
        if (customLV != null && !mAQuery.id(getFloatBtnId()).isExist()) {
            customLV.setPadding(3, 3, 3, 5);
            customLV.setClipToPadding(false);
        }
    }

    /**
     * Delegates with parentId 0, which means the search covers the whole AQuery root.
     */
    public static RecyclerView getRecyclerViewWithFloatingButton(AQuery mAQuery, FloatBtnEnum showBtn) {
        return getRecyclerViewWithFloatingButton(mAQuery, 0, showBtn);
    }

    /**
     * Stretches the list to its parent's height and blanks the empty-view text. The layout params
     * must already exist; they come from the inflated layout.
     */
    public static RecyclerView getRVHeightMatchFloatingButton(AQuery mAQuery, FloatBtnEnum showBtn) {
        RecyclerView recyclerView = getRecyclerViewWithFloatingButton(mAQuery, 0, showBtn);
        recyclerView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        Util.setListViewEmptyViewText(mAQuery, "");
        return recyclerView;
    }

    /**
     * A non-zero parentId narrows every later lookup to that parent view by wrapping it in a new
     * AQuery. The IRecyclerView variant then does the work.
     */
    public static IRecyclerView getIRecyclerWithFloatBtn(AQuery mAQuery, int parentId,
                                                         final FloatBtnEnum showBtn) {
        AQuery aQuery = mAQuery;
        if (parentId != 0) {
            View parentView = mAQuery.id(parentId).getView();
            AQuery mAQueryParent = new AQuery(parentView);
            aQuery = mAQueryParent;
        }
        return getIRecyclerViewWithFloatingButton(aQuery, showBtn);
    }

    /**
     * Uses the same parent scoping as getIRecyclerWithFloatBtn. Button visibility changes only
     * when the button exists, and any other FloatBtnEnum value leaves it as it is.
     */
    public static RecyclerView getRecyclerViewWithFloatingButton(AQuery mAQuery, int parentId,
                                                                 final FloatBtnEnum showBtn) {
        AQuery aQuery = mAQuery;
        if (parentId != 0) {
            View parentView = mAQuery.id(parentId).getView();
            AQuery mAQueryParent = new AQuery(parentView);
            aQuery = mAQueryParent;
        }
        RecyclerView customRecyclerView = (RecyclerView) aQuery.id(R.id.customRecyclerView).getView();
        customRecyclerView.setHasFixedSize(true);
        if (aQuery.id(getFloatBtnId()).isExist()) {
            switch (showBtn) {
                case HIDE_BTN:
                    aQuery.id(getFloatBtnId()).gone();
                    setRecyclerPadding(aQuery, customRecyclerView);
                    break;
                case SHOW_BTN:
                    aQuery.id(getFloatBtnId()).visible();
                    break;
                default:
                    break;
            }
        }
        return customRecyclerView;
    }


    /**
     * Mirrors the RecyclerView version but casts to IRecyclerView. The customRecyclerView in this
     * layout must be that type, or the cast throws ClassCastException.
     */
    public static IRecyclerView getIRecyclerViewWithFloatingButton(AQuery mAQuery,
                                                                   final FloatBtnEnum showBtn) {
        IRecyclerView customRecyclerView = (IRecyclerView) mAQuery.id(R.id.customRecyclerView).getView();
        customRecyclerView.setHasFixedSize(true);
        if (mAQuery.id(getFloatBtnId()).isExist()) {
            switch (showBtn) {
                case HIDE_BTN:
                    mAQuery.id(getFloatBtnId()).gone();
                    setRecyclerPadding(mAQuery, customRecyclerView);
                    break;
                case SHOW_BTN:
                    mAQuery.id(getFloatBtnId()).visible();
                    break;
                default:
                    break;
            }
        }
        return customRecyclerView;
    }

    /**
     * Sets a vertical linear layout with item prefetch off, nested scrolling off and a divider
     * decoration. Each call adds one more decoration, so calling it twice on one view doubles the
     * dividers.
     */
    public static void setRecyclerSetting(FragmentActivity mActivity, RecyclerView customRecyclerView) {
        if (customRecyclerView != null) {
            final LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            customRecyclerView.setLayoutManager(mLayoutManager);
            if (customRecyclerView.getLayoutManager() != null) {
                customRecyclerView.getLayoutManager().setItemPrefetchEnabled(false);
            }

            customRecyclerView.setNestedScrollingEnabled(false);
            // Overrides the true set by the lookup helpers, so the list re-measures itself when
            // its adapter contents change.
            customRecyclerView.setHasFixedSize(false);
            customRecyclerView.addItemDecoration(new NavListDividerItemDecoration(mActivity, false));
        }
    }

    /**
     * size is the span count, so 2 gives two columns per row. No divider is added, and prefetch
     * stays at the manager's default.
     */
    public static void setRecyclerSettingGrid(FragmentActivity mActivity, RecyclerView customRecyclerView, int size) {
        if (customRecyclerView != null) {
            final GridLayoutManager mLayoutManager = new GridLayoutManager(mActivity, size);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            customRecyclerView.setLayoutManager(mLayoutManager);

            customRecyclerView.setNestedScrollingEnabled(false);
            customRecyclerView.setHasFixedSize(false);
        }
    }

    /**
     * Same as setRecyclerSetting but without the divider decoration.
     */
    public static void setRecyclerSettingNoDivider(FragmentActivity mActivity, RecyclerView customRecyclerView) {
        if (customRecyclerView != null) {
            final LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            customRecyclerView.setLayoutManager(mLayoutManager);
            if (customRecyclerView.getLayoutManager() != null) {
                customRecyclerView.getLayoutManager().setItemPrefetchEnabled(false);
            }
            customRecyclerView.setNestedScrollingEnabled(false);
            customRecyclerView.setHasFixedSize(false);
        }
    }

    /**
     * IRecyclerView copy of setRecyclerSettingNoDivider.
     */
    public static void setIRecyclerSettingNoDivider(FragmentActivity mActivity, IRecyclerView customRecyclerView) {
        if (customRecyclerView != null) {
            final LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            customRecyclerView.setLayoutManager(mLayoutManager);
            if (customRecyclerView.getLayoutManager() != null) {
                customRecyclerView.getLayoutManager().setItemPrefetchEnabled(false);
            }
            customRecyclerView.setNestedScrollingEnabled(false);
            customRecyclerView.setHasFixedSize(false);
        }
    }

    /**
     * Appends an empty footer as bottom spacing, with its minimum height taken from ViewScaler for
     * 12. Inflating with a null root drops any layout params declared on the footer's root
     * element.
     */
    public static void setRecyclerSettingWithFooter(FragmentActivity mActivity, IRecyclerView customRecyclerView) {
        if (customRecyclerView != null) {
            View footerEmptyView = LayoutUtil.getLayoutInflater(mActivity).inflate(R.layout.footer_empty_view, null);
            footerEmptyView.setMinimumHeight(new ViewScaler(mActivity).getPixelsFromPercentageOfHeight(12));
            customRecyclerView.addFooterView(footerEmptyView);
        }
    }

    /**
     * Turns on the IRecyclerView load-more footer and listener. It needs both the activity and the
     * view, and does nothing if either is null.
     */
    public static void setRecyclerSettingWithLoadMore(FragmentActivity mActivity, IRecyclerView customRecyclerView, LoadMoreListener loadMoreListener) {
        if (mActivity != null && customRecyclerView != null) {
            View loadMoreFooter = LayoutUtil.getLayoutInflater(mActivity).inflate(R.layout.load_more_footer, null);
            customRecyclerView.setLoadMoreEnabled(true);
            loadMoreFooter.setMinimumHeight(new ViewScaler(mActivity).getPixelsFromPercentageOfHeight(8));
            customRecyclerView.setLoadMoreFooterView(loadMoreFooter);
            customRecyclerView.setOnLoadMoreListener(loadMoreListener);
        }
    }

    /**
     * Adds a scroll listener rather than replacing one, so repeated calls stack listeners.
     * swipeRefreshLayout is dereferenced on every scroll without a check and must be non-null.
     */
    public static void setLoadMoreListener(final SwipeRefreshLayout swipeRefreshLayout,
                                           final RecyclerView recyclerView,
                                           final OnCustomLoadMoreListener loadMoreListener) {
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView customRecyclerView, int dx, int dy) {
                    // Pull-to-refresh stays enabled only while the first visible child's top is at
                    // or below the list's top edge. Top 0 keeps it on; top -20 (a row partly
                    // scrolled off) turns it off. An empty list counts as 0.
                    View firstChild = customRecyclerView.getChildCount() == 0 ? null : customRecyclerView.getChildAt(0);
                    int topRowVerticalPosition =
                            (firstChild == null) ? 0 : firstChild.getTop();
                    swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
                    // canScrollVertically(1) returning false means the list is at its bottom.
                    // Checking dy != 0 skips the callbacks RecyclerView sends after layout with no
                    // actual scroll. Every further scroll callback at the bottom invokes load more
                    // again, so the listener must tolerate repeats.
                    if (!customRecyclerView.canScrollVertically(1)) {
                        if (dy != 0 && loadMoreListener != null) {
                            loadMoreListener.invokeLoadMore();
                        }
                    }
                }
            });
        }
    }

    /**
     * Compares showBtn with the ordinal of SHOW_BTN. The footer is hidden first, so any other
     * value, such as HIDE_BTN's ordinal, leaves it hidden.
     */
    public static void showLoadMoreProgress(AQuery mAQuery, int showBtn) {
        mAQuery.id(R.id.ltRootLoadMore).gone();
        if (FloatBtnEnum.SHOW_BTN.ordinal() == showBtn) {
            mAQuery.id(R.id.ltRootLoadMore).visible();
        }
    }

    /**
     * Hides the header, then shows the total only for valid pagination with a count above 0. A
     * null pagination relies on isValidMeta rejecting it before getCount is read; setEmptyMessage
     * uses this to hide the header.
     */
    public static void setListTopText(AQuery mAQuery, PaginationMetaModel pagination) {
        if (mAQuery != null) {
            mAQuery.id(R.id.listTopTextView).gone();
            if (PaginationUtil.getInstance().isValidMeta(pagination) && pagination.getCount() > 0) {
                mAQuery.id(R.id.listTopTextView).text("Total no. of results: " + PaginationUtil.getTotal(pagination)).visible();
            }
        }
    }

    public static void hideListTopView(AQuery mAQuery) {
        mAQuery.id(R.id.listTopTextView).gone();
    }

    public static void stopLoadMoreView(AQuery mAQuery) {
        mAQuery.id(R.id.ltRootLoadMore).gone();
    }

    /**
     * Binds the click only if the button exists. The listener is checked at click time, so a null
     * listener makes clicks do nothing.
     */
    public static void setFloatingListener(AQuery mAQuery, final OnFloatingListener floatListener) {
        if (mAQuery != null && mAQuery.id(getFloatBtnId()).isExist()) {
            mAQuery.id(getFloatBtnId()).clicked(view -> {
                if (floatListener != null) {
                    floatListener.onClick(view);
                }
            });
        }
    }

    /**
     * Single place for the floating button id used by every button lookup here.
     */
    private static int getFloatBtnId() {
        return R.id.addFloatingBtn;
    }

    /**
     * Clears the adapter, hides the list and its header text, then shows the given text in the
     * empty view.
     */
    public static void setEmptyMessage(AQuery mAQuery, IRecyclerView mRecyclerView, String text) {
        if (mAQuery != null && mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
            mRecyclerView.setVisibility(View.GONE);
            RecyclerViewUtil.setListTopText(mAQuery, null);
            Util.setListViewEmptyViewText(mAQuery, text);
        }
    }

    /**
     * Both index-bar colors use the same cyan resource, so highlighted letters look like the rest,
     * and 0.1 sets the bar's transparency. The adapter is attached last, after the layout manager.
     */
    public static void setFastScrollRvSetting(Context mContext, IndexFastScrollRecyclerView mRecyclerView, RecyclerView.Adapter mAdapter) {
        if (mRecyclerView != null && mContext != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            mRecyclerView.setIndexBarTextColor(com.cocosw.bottomsheet.R.color.cyan_light);
            mRecyclerView.setIndexbarHighLightTextColor(com.cocosw.bottomsheet.R.color.cyan_light);
            mRecyclerView.setIndexBarTransparentValue((float) 0.1);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * The grid has 3 spans. With isItemDecor each item takes all 3 and sits alone on its row with
     * a divider; otherwise three items share a row and no divider is added. The span lookup is
     * built even when mRecycler is null.
     */
    public static void setStickySetting(RecyclerView mRecycler, boolean isItemDecor) {
        StickyHeaderGridLayoutManager gridLayoutManager = new StickyHeaderGridLayoutManager(3);
        gridLayoutManager.setSpanSizeLookup(new StickyHeaderGridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int section,
                                   int position) {
                    return isItemDecor ? 3 : 1;
            }
        });
        if (mRecycler != null) {
            // animateRemove reports the removal finished at once and returns false. Removed items
            // therefore disappear without a fade, while other animations stay at the default.
            DefaultItemAnimator animator = new DefaultItemAnimator() {
                @Override
                public boolean animateRemove(RecyclerView.ViewHolder holder) {
                    dispatchRemoveFinished(holder);
                    return false;
                }
            };
            mRecycler.setItemAnimator(animator);
            if (isItemDecor) {
                mRecycler.addItemDecoration(new NavListDividerItemDecoration(mRecycler.getContext(), false));
            }
            mRecycler.setLayoutManager(gridLayoutManager);
        }
    }

    /**
     * Uses 30 spans with every item spanning all 30, so each row holds one item. The header bottom
     * overlap margin is set to 30, and removals skip animation as in setStickySetting.
     */
    public static void setStickySchSetting(RecyclerView mRecycler) {
        StickyHeaderGridLayoutManager gridLayoutManager = new StickyHeaderGridLayoutManager(30);
        gridLayoutManager.setHeaderBottomOverlapMargin(30);
        gridLayoutManager.setSpanSizeLookup(new StickyHeaderGridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int section,
                                   int position) {
                return 30;
            }
        });
        if (mRecycler != null) {
            DefaultItemAnimator animator = new DefaultItemAnimator() {
                @Override
                public boolean animateRemove(RecyclerView.ViewHolder holder) {
                    dispatchRemoveFinished(holder);
                    return false;
                }
            };
            mRecycler.setItemAnimator(animator);
            mRecycler.setLayoutManager(gridLayoutManager);
        }
    }

    /**
     * Drops scroll listeners, animator, adapter and layout manager. It always returns null, so a
     * caller can write rv = clearRv(rv) to release its own reference in the same statement.
     */
    public static RecyclerView clearRv(final RecyclerView mRecyclerView) {
        if (mRecyclerView != null) {
            mRecyclerView.clearOnScrollListeners();
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView.setLayoutManager(null);
        }
        return null;
    }

    /**
     * IRecyclerView teardown also unregisters its observers and clears the load-more and refresh
     * listeners before the shared RecyclerView steps. It too always returns null.
     */
    public static IRecyclerView clearRv(final IRecyclerView mRecyclerView) {
        if (mRecyclerView != null) {
            mRecyclerView.unregisterObservers();
            mRecyclerView.setOnLoadMoreListener(null);
            mRecyclerView.setOnRefreshListener(null);
            mRecyclerView.clearOnScrollListeners();
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView.setLayoutManager(null);
        }
        return null;
    }

}
