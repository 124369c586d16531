// Stand-in for com.woxthebox.draglistview.DragItemAdapter: a RecyclerView adapter over an item list that
// DragListView can reorder. Each row's holder names a grab handle; touching it starts a drag, and a drop moves the
// item in the list. Item ids come from getUniqueItemId.
package com.woxthebox.draglistview;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public abstract class DragItemAdapter<T, VH extends DragItemAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** Starts dragging a row; set by DragListView. */
    interface DragStarter {
        void startDrag(ViewHolder holder);
    }

    private List<T> itemList;
    DragStarter dragStarter;

    public DragItemAdapter() {
    }

    public void setItemList(List<T> itemList) {
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    /** A stable id for the item at the position. */
    public abstract long getUniqueItemId(int position);

    @Override
    public long getItemId(int position) {
        return getUniqueItemId(position);
    }

    @Override
    public int getItemCount() {
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.adapter = this;
    }

    /** Moves an item, as a drop does. */
    void moveItem(int from, int to) {
        if (from < to) {
            for (int i = from; i < to; i++) Collections.swap(itemList, i, i + 1);
        } else {
            for (int i = from; i > to; i--) Collections.swap(itemList, i, i - 1);
        }
        notifyItemMoved(from, to);
    }

    public static abstract class ViewHolder extends RecyclerView.ViewHolder {

        DragItemAdapter<?, ?> adapter;

        /** handleResId names the grab handle in the row; with dragOnLongPress a long press on it drags too. */
        @SuppressLint("ClickableViewAccessibility")
        public ViewHolder(View itemView, int handleResId, boolean dragOnLongPress) {
            super(itemView);
            View handle = itemView.findViewById(handleResId);
            if (handle == null) handle = itemView;
            if (dragOnLongPress) {
                handle.setOnLongClickListener(v -> startDrag());
            } else {
                handle.setOnTouchListener((v, event) -> event.getActionMasked() == MotionEvent.ACTION_DOWN
                        && startDrag());
            }
            itemView.setOnClickListener(this::onItemClicked);
            itemView.setOnLongClickListener(this::onItemLongClicked);
        }

        private boolean startDrag() {
            if (adapter == null || adapter.dragStarter == null) return false;
            adapter.dragStarter.startDrag(this);
            return true;
        }

        public void onItemClicked(View view) {
        }

        public boolean onItemLongClicked(View view) {
            return false;
        }
    }
}
