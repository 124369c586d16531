/*
 * Connects an ItemTouchHelper to a list adapter through ItemTouchHelperContract. Each drag step
 * reports the source and target adapter positions to onRowMoved, and the start and end of a drag
 * go to onRowSelected and onRowClear. Drags start on long press and move only up or down; swiping
 * is off and onSwiped does nothing. Selection and clear reports are made only for ListViewHolder
 * rows of RPMSummaryProblemsSorting's adapter.
 */
package fragments.RemoteMonitoring.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import fragments.RemoteMonitoring.rpmSortProblems.RPMSummaryProblemsSorting;

/**
 * Drag to reorder (up and down, after a long press) for the RPM problem sorting list; no swipe.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperContract mAdapter;

    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Vertical drag flags and 0 swipe flags, so rows can only be dragged up or down.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move took place, so onRowMoved has to reorder
        // the data and notify the adapter, or the rows shown and the data drift apart.
        mAdapter.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // When a drag ends, ItemTouchHelper passes ACTION_STATE_IDLE with a null holder, so only
        // active states count as a selection; the end of the drag is handled in clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE
                && viewHolder instanceof RPMSummaryProblemsSorting.AssociatedProbsListAdapter.ListViewHolder) {
            mAdapter.onRowSelected((RPMSummaryProblemsSorting.AssociatedProbsListAdapter.ListViewHolder) viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // super restores the view's default drag state first, and the contract can then restyle
        // the row.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof RPMSummaryProblemsSorting.AssociatedProbsListAdapter.ListViewHolder) {
            mAdapter.onRowClear((RPMSummaryProblemsSorting.AssociatedProbsListAdapter.ListViewHolder) viewHolder);
        }
    }

    public interface ItemTouchHelperContract {
        void onRowMoved(int fromPosition, int toPosition);

        void onRowSelected(RPMSummaryProblemsSorting.AssociatedProbsListAdapter.ListViewHolder myViewHolder);

        void onRowClear(RPMSummaryProblemsSorting.AssociatedProbsListAdapter.ListViewHolder myViewHolder);
    }
}
