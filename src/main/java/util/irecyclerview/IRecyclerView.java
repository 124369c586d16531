/*
 * Wraps a caller's adapter in WrapperAdapter, which adds one header row before the items and a
 * footer row plus a load-more row after them. setIAdapter registers an observer on the inner
 * adapter that forwards each change to the wrapper, shifted by one for the header row.
 * unregisterObservers removes that observer. Header, footer and load-more views go into
 * LinearLayouts that are reused as the item views of those rows. setLoadMoreEnabled attaches a
 * scroll listener whose callback reaches the OnLoadMoreListener only while loading more is
 * enabled.
 */
package util.irecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView whose adapter (set with setIAdapter) is shown between a header area and a footer
 * area, followed by a load-more footer. When load-more is enabled and the list comes to rest on its
 * last row, the OnLoadMoreListener is called.
 */
public class IRecyclerView extends RecyclerView {
    /**
     * Reserved view types at the very bottom of the int range, kept clear of the inner adapter's
     * own view types unless it uses these same values.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
    private static final int TYPE_LOAD_MORE = Integer.MIN_VALUE + 2;

    private LinearLayout mHeaderContainer;
    private LinearLayout mFooterContainer;
    private LinearLayout mLoadMoreContainer;
    private View mLoadMoreFooterView;
    private Adapter mIAdapter;
    private AdapterDataObserver mObserver;
    private boolean mLoadMoreEnabled;
    private OnLoadMoreListener mOnLoadMoreListener;
    private OnRefreshListener mOnRefreshListener;

    /**
     * The scroll listener decides when the end has been reached; this callback still checks both
     * the enabled flag and that a listener is set.
     */
    private final OnLoadMoreScrollListener mLoadMoreScrollListener = new OnLoadMoreScrollListener() {
        @Override
        public void onLoadMore(RecyclerView recyclerView) {
            if (mLoadMoreEnabled && mOnLoadMoreListener != null) {
                mOnLoadMoreListener.onLoadMore();
            }
        }
    };

    public IRecyclerView(Context context) {
        super(context);
        init();
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The containers exist before any adapter is set, so headers and footers can be added either
     * before or after setIAdapter.
     */
    private void init() {
        mHeaderContainer = newContainer();
        mFooterContainer = newContainer();
        mLoadMoreContainer = newContainer();
    }

    private LinearLayout newContainer() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return layout;
    }

    public void setIAdapter(Adapter adapter) {
        // Unregistered first, so the previous inner adapter stops forwarding into a wrapper that
        // is about to be replaced.
        unregisterObservers();
        mIAdapter = adapter;
        if (adapter == null) {
            setAdapter(null);
            return;
        }
        WrapperAdapter wrapper = new WrapperAdapter();
        mObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                wrapper.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Inner position p is wrapper position p + 1 because row 0 is the header. For
                // example, a change at inner 0 notifies wrapper 1.
                wrapper.notifyItemRangeChanged(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                wrapper.notifyItemRangeChanged(positionStart + 1, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                wrapper.notifyItemRangeInserted(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                wrapper.notifyItemRangeRemoved(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // notifyItemMoved covers a single item, so only the two positions are shifted and
                // passed on.
                wrapper.notifyItemMoved(fromPosition + 1, toPosition + 1);
            }
        };
        adapter.registerAdapterDataObserver(mObserver);
        setAdapter(wrapper);
    }

    public Adapter getIAdapter() {
        return mIAdapter;
    }

    public void unregisterObservers() {
        if (mIAdapter != null && mObserver != null) {
            mIAdapter.unregisterAdapterDataObserver(mObserver);
        }
        mObserver = null;
    }

    public void addHeaderView(View view) {
        mHeaderContainer.addView(view);
    }

    public void addFooterView(View view) {
        mFooterContainer.addView(view);
    }

    public void setLoadMoreFooterView(View view) {
        mLoadMoreContainer.removeAllViews();
        mLoadMoreFooterView = view;
        if (view != null) {
            mLoadMoreContainer.addView(view);
        }
    }

    public View getLoadMoreFooterView() {
        return mLoadMoreFooterView;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
        // Removing before adding keeps at most one registration of the listener, however often
        // this is called.
        removeOnScrollListener(mLoadMoreScrollListener);
        if (enabled) {
            addOnScrollListener(mLoadMoreScrollListener);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    private static class ContainerHolder extends ViewHolder {
        ContainerHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Position 0 is the header area, then the items of the given adapter, then the footer area and
     * the load-more footer.
     */
    private class WrapperAdapter extends Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            // There are always three extra rows, even when a container is empty. For example, 5
            // inner items give 8 rows, with the footer at 6 and load-more at 7.
            return mIAdapter.getItemCount() + 3;
        }

        @Override
        public int getItemViewType(int position) {
            int count = mIAdapter.getItemCount();
            if (position == 0) {
                return TYPE_HEADER;
            } else if (position == count + 1) {
                return TYPE_FOOTER;
            } else if (position == count + 2) {
                return TYPE_LOAD_MORE;
            }
            return mIAdapter.getItemViewType(position - 1);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                // Each container is a single View, so it can be only one row's item view at a
                // time. detach removes it from any previous parent before a new holder adopts it.
                return new ContainerHolder(detach(mHeaderContainer));
            } else if (viewType == TYPE_FOOTER) {
                return new ContainerHolder(detach(mFooterContainer));
            } else if (viewType == TYPE_LOAD_MORE) {
                return new ContainerHolder(detach(mLoadMoreContainer));
            }
            return mIAdapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (!(holder instanceof ContainerHolder)) {
                // Container rows need no binding, since their contents are the views added to
                // them.
                mIAdapter.onBindViewHolder(holder, position - 1);
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
                GridLayoutManager.SpanSizeLookup lookup = manager.getSpanSizeLookup();
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int type = getItemViewType(position);
                        if (type == TYPE_HEADER || type == TYPE_FOOTER || type == TYPE_LOAD_MORE) {
                            // Header, footer and load-more rows span the full grid width. Item
                            // rows ask the previous lookup with the header offset removed; for
                            // example, wrapper position 3 asks about inner position 2.
                            return manager.getSpanCount();
                        }
                        return lookup.getSpanSize(position - 1);
                    }
                });
            }
        }

        private View detach(View container) {
            if (container.getParent() != null) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
            return container;
        }
    }
}
