// Stand-in for com.woxthebox.draglistview.DragListView: a RecyclerView in a frame whose rows can be dragged to a new
// place while dragging is enabled. The listener hears when a drag starts, where the row is while it moves and the
// start and end positions when it is dropped.
package com.woxthebox.draglistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DragListView extends FrameLayout {

    public interface DragListListener {
        void onItemDragStarted(int position);

        void onItemDragging(int itemPosition, float x, float y);

        void onItemDragEnded(int fromPosition, int toPosition);
    }

    private final RecyclerView recyclerView;
    private final ItemTouchHelper touchHelper;
    private DragListListener listener;
    private boolean dragEnabled = true;
    private boolean canDragHorizontally = true;
    private int dragFrom = RecyclerView.NO_POSITION;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // In this stub, ItemTouchHelper slides the row itself through the list, where the library
        // lifts a separate floating drag item above the list; this stub offers no way to set a
        // custom drag item.
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder holder) {
                int flags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                if (canDragHorizontally) flags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return makeMovementFlags(dragEnabled ? flags : 0, 0);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                ((DragItemAdapter<?, ?>) rv.getAdapter()).moveItem(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
                super.onSelectedChanged(holder, actionState);
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && holder != null) {
                    dragFrom = holder.getAdapterPosition();
                    if (listener != null) listener.onItemDragStarted(dragFrom);
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView rv, RecyclerView.ViewHolder holder, float dX, float dY,
                                    int actionState, boolean active) {
                super.onChildDraw(c, rv, holder, dX, dY, actionState, active);
                if (active && listener != null) {
                    listener.onItemDragging(holder.getAdapterPosition(), holder.itemView.getX(),
                            holder.itemView.getY());
                }
            }

            @Override
            public void clearView(RecyclerView rv, RecyclerView.ViewHolder holder) {
                super.clearView(rv, holder);
                if (dragFrom != RecyclerView.NO_POSITION && listener != null) {
                    listener.onItemDragEnded(dragFrom, holder.getAdapterPosition());
                }
                dragFrom = RecyclerView.NO_POSITION;
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    /** hasFixedItemSize: rows keep their size whatever they show. */
    public void setAdapter(DragItemAdapter<?, ?> adapter, boolean hasFixedItemSize) {
        recyclerView.setHasFixedSize(hasFixedItemSize);
        adapter.dragStarter = holder -> {
            if (dragEnabled) touchHelper.startDrag(holder);
        };
        recyclerView.setAdapter(adapter);
    }

    public void setDragListListener(DragListListener listener) {
        this.listener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setCanDragHorizontally(boolean canDragHorizontally) {
        this.canDragHorizontally = canDragHorizontally;
    }
}
