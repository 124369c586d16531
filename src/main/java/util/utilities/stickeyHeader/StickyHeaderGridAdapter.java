/*
 * Flattens sections into adapter positions. getItemCount rebuilds mSectionStart from the
 * subclass's counts, and every later lookup of section, offset, view type or binding reads that
 * array. The array is rebuilt only in getItemCount, so these lookups reflect the counts as of its
 * last call. getItemViewType packs the kind of row into the low byte and the subclass's type above
 * it, and onCreateViewHolder unpacks both to call the matching factory.
 */
package util.utilities.stickeyHeader;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter over sections: each section is a header row followed by its items.
 * Subclasses give the section and item counts and create and bind the two kinds of rows.
 */
public abstract class StickyHeaderGridAdapter extends RecyclerView.Adapter<StickyHeaderGridAdapter.ViewHolder> {
    /**
     * These values are the kind of row, kept in the low 8 bits of each view type.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    /**
     * Adapter position of each section's header, plus the total count at the end.
     */
    private int[] mSectionStart = new int[]{0};

    /**
     * isHeader lets onBindViewHolder pick the bind method from the holder itself instead of from
     * the view type.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        public boolean isHeader() {
            return false;
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public boolean isHeader() {
            return true;
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * These defaults describe an adapter with no sections; subclasses override them to supply the
     * counts and view types.
     */
    public int getSectionCount() {
        return 0;
    }

    public int getSectionItemCount(int section) {
        return 0;
    }

    public int getSectionHeaderViewType(int section) {
        return 0;
    }

    public int getSectionItemViewType(int section, int offset) {
        return 0;
    }

    /**
     * StickyHeaderGridLayoutManager reads this before reporting a section's header.
     */
    public boolean isSectionHeaderSticky(int section) {
        return true;
    }

    public abstract HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType);

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType);

    public abstract void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int section);

    public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int section, int offset);

    private void calculateSections() {
        int count = getSectionCount();
        // The array has one more slot than there are sections, and each section takes its header
        // row plus its items. Item counts of 2 and 0 give {0, 3, 4}: headers at positions 0 and 3,
        // and a total of 4.
        int[] starts = new int[count + 1];
        int position = 0;
        for (int i = 0; i < count; i++) {
            starts[i] = position;
            position += 1 + getSectionItemCount(i);
        }
        starts[count] = position;
        mSectionStart = starts;
    }

    @Override
    public int getItemCount() {
        calculateSections();
        // The last entry is the total. With no sections the array is {0}, so the count is 0.
        return mSectionStart[mSectionStart.length - 1];
    }

    public int getSectionHeaderPosition(int section) {
        return mSectionStart[section];
    }

    /**
     * The section the adapter position falls in, or -1 when it is past the last section.
     */
    public int getAdapterPositionSection(int position) {
        // Scans for the first section whose next start lies beyond the position. With {0, 3, 4},
        // position 2 gives section 0 and position 3 gives section 1.
        for (int i = 0; i < mSectionStart.length - 1; i++) {
            if (position < mSectionStart[i + 1]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Offset of the position inside its section; -1 for the section's header.
     */
    public int getItemSectionOffset(int section, int position) {
        // The section must be a valid index. With {0, 3, 4}, position 3 in section 1 gives -1 (the
        // header), and position 2 in section 0 gives 1.
        return position - mSectionStart[section] - 1;
    }

    public void notifySectionDataSetChanged(int section) {
        // Refreshes every row, not just this section's. The next getItemCount call rebuilds the
        // section table.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        int section = getAdapterPositionSection(position);
        int offset = getItemSectionOffset(section, position);
        if (offset < 0) {
            // A header whose section type is 2 gives 0 | (2 << 8) = 512, and an item of type 2
            // gives 513. Subclass types therefore live in the bits above the low byte.
            return TYPE_HEADER | (getSectionHeaderViewType(section) << 8);
        }
        return TYPE_ITEM | (getSectionItemViewType(section, offset) << 8);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The low byte decides between header and item, and the shift recovers the subclass type:
        // 513 becomes an item of type 2.
        if ((viewType & 0xFF) == TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent, viewType >> 8);
        }
        return onCreateItemViewHolder(parent, viewType >> 8);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int section = getAdapterPositionSection(position);
        int offset = getItemSectionOffset(section, position);
        // The holder kind matches the view type, because only onCreateHeaderViewHolder returns
        // holders whose isHeader is true.
        if (holder.isHeader()) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, section);
        } else {
            onBindItemViewHolder((ItemViewHolder) holder, section, offset);
        }
    }
}
