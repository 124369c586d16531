/*
 * Pairs a GridLayoutManager with the StickyHeaderGridAdapter it is attached to. The constructor
 * installs a span lookup that maps adapter positions to sections and offsets. updateTopSection
 * runs after each layout and each vertical scroll, and tracks which section owns the first visible
 * row. The adapter is picked up on attach and again on every adapter change, and each pickup
 * resets mTopSection.
 */
package util.utilities.stickeyHeader;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical grid for a StickyHeaderGridAdapter: each section header takes the whole row, and
 * items take the spans the SpanSizeLookup gives for their section and offset. When the first
 * visible row belongs to another section, the HeaderStateChangeListener gets that section's
 * header view.
 */
public class StickyHeaderGridLayoutManager extends GridLayoutManager {
    private StickyHeaderGridAdapter mAdapter;
    private SpanSizeLookup mSpanSizeLookup;
    private HeaderStateChangeListener mHeaderStateListener;
    private RecyclerView mRecyclerView;
    /**
     * Holds the section last reported to the listener. A value of -1 means none has been reported
     * yet, so any valid section counts as a change.
     */
    private int mTopSection = -1;
    private int mHeaderBottomOverlapMargin;

    public enum HeaderState {
        NORMAL, STICKY, PUSHED
    }

    public interface HeaderStateChangeListener {
        void onHeaderStateChanged(int section, View headerView, HeaderState state, int pushOffset);
    }

    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int section, int offset);
    }

    public StickyHeaderGridLayoutManager() {
        this(1);
    }

    public StickyHeaderGridLayoutManager(int spanCount) {
        super(null, spanCount);
        super.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Until a StickyHeaderGridAdapter and a section lookup are both set, every row
                // takes one span.
                if (mAdapter == null || mSpanSizeLookup == null) {
                    return 1;
                }
                int section = mAdapter.getAdapterPositionSection(position);
                // Headers, and positions outside any section, get offset -1 and so fill the whole
                // row. Items take the lookup's span, capped at the span count: with 3 spans and a
                // lookup answer of 5, an item takes 3.
                int offset = section < 0 ? -1 : mAdapter.getItemSectionOffset(section, position);
                return offset < 0 ? getSpanCount() : Math.min(getSpanCount(), mSpanSizeLookup.getSpanSize(section, offset));
            }
        });
    }

    /**
     * Overloads GridLayoutManager's setter with the section-based lookup type. The lookup
     * installed in the constructor consults the one set here.
     */
    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        mSpanSizeLookup = spanSizeLookup;
    }

    public void setHeaderStateChangeListener(HeaderStateChangeListener listener) {
        mHeaderStateListener = listener;
    }

    /**
     * How far a header may overlap the row below it.
     */
    public void setHeaderBottomOverlapMargin(int margin) {
        mHeaderBottomOverlapMargin = margin;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mRecyclerView = view;
        // getAdapter may return null here, in which case setAdapter leaves mAdapter null.
        setAdapter(view.getAdapter());
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        setAdapter(newAdapter);
    }

    private void setAdapter(RecyclerView.Adapter adapter) {
        // Any other adapter type leaves mAdapter null, which turns off both section spans and
        // header reports.
        mAdapter = adapter instanceof StickyHeaderGridAdapter ? (StickyHeaderGridAdapter) adapter : null;
        mTopSection = -1;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        updateTopSection();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The scroll happens first, so the first visible position is read after the move.
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        updateTopSection();
        return scrolled;
    }

    private void updateTopSection() {
        int first = findFirstVisibleItemPosition();
        // Nothing is reported without an adapter, a listener, or a visible row.
        if (mAdapter == null || mHeaderStateListener == null || first == RecyclerView.NO_POSITION) {
            return;
        }
        int section = mAdapter.getAdapterPositionSection(first);
        // Reports only when the top row's section changes and that section's header is sticky. A
        // non-sticky section leaves mTopSection unchanged, so scrolling back into the section
        // reported before sends nothing.
        if (section < 0 || section == mTopSection || !mAdapter.isSectionHeaderSticky(section)) {
            return;
        }
        mTopSection = section;
        int headerPosition = mAdapter.getSectionHeaderPosition(section);
        // When the header row is not laid out, findViewByPosition returns null. A new holder is
        // then created and bound for that position, and its view is not attached to the
        // RecyclerView.
        View header = findViewByPosition(headerPosition);
        if (header == null && mRecyclerView != null) {
            StickyHeaderGridAdapter.ViewHolder holder = mAdapter.createViewHolder(mRecyclerView, mAdapter.getItemViewType(headerPosition));
            mAdapter.bindViewHolder(holder, headerPosition);
            header = holder.itemView;
        }
        // The state sent from here is STICKY, with a push offset of 0.
        mHeaderStateListener.onHeaderStateChanged(section, header, HeaderState.STICKY, 0);
    }
}
