/*
 * Backs a drag-to-sort list of menu options, each row showing its label and a visibility switch.
 * The constructor strips the Settings, Logout and Support entries from the passed list itself and
 * keeps that same list. Switch flips and drags therefore change the caller's option objects and
 * their order directly. Drags arrive through the item-touch contract's onRowMoved, which reorders
 * the list and renumbers every option.
 */
package fragments.Settings.LeftMenuOptions;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import listener.LeftMenuItemMoveCallback;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;

public class LeftMenuSortListAdapter extends RecyclerView.Adapter<LeftMenuSortListAdapter.RowViewHolder>
        implements LeftMenuItemMoveCallback.ItemTouchHelperContract {

    private final Context mContext;
    private final ArrayList<LeftMenuOption> mDataList;

    public LeftMenuSortListAdapter(Context context, final ArrayList<LeftMenuOption> listData) {
        mDataList = LeftMenuUtil.getListWithoutDefOpts(listData);
        this.mContext = context;
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @LayoutRes final int layoutId = R.layout.menu_preference_list_item;
        View childView = LayoutUtil.getLayoutInflater(mContext).inflate(layoutId, parent, false);
        return new RowViewHolder(childView);
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder itemHolder, int position) {
        // Rows map one-to-one onto list positions, so the bound position indexes the option
        // directly; only an isVisible of 1 shows as checked.
        LeftMenuOption leftMenuObj = mDataList.get(position);

        // MenuItem Title
        itemHolder.titleTv.setText(leftMenuObj.toString());

        // check if the menu item should be visible
        itemHolder.visibleSwitch.setChecked(leftMenuObj.isVisible == 1);
        // The row's place is read when the switch changes: a move shifts rows without binding
        // them again.
        itemHolder.visibleSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                setCheckedData(itemHolder.getBindingAdapterPosition(), isChecked, itemHolder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Moves one row by swapping neighbours step by step, so the rows in between shift by one; for
     * example, moving 1 to 3 swaps (1,2) then (2,3), turning A,B,C,D into A,C,D,B.
     */
    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int input = fromPosition; input < toPosition; input++) {
                Collections.swap(mDataList, input, input + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mDataList, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        // Renumbers orders 1..n in list order after the swap.
        LeftMenuUtil.updateOrder(mDataList);
    }


    /**
     * An index past the end is ignored. The order becomes the row's 0-based adapter position when
     * its switch changed.
     */
    private void setCheckedData(int dataPosition, boolean isChecked, int updatedPosition) {
        if (dataPosition < mDataList.size()) {
            LeftMenuOption settings = mDataList.get(dataPosition);
            settings.isVisible = isChecked ? 1 : 0;
            settings.order = updatedPosition;
            mDataList.set(dataPosition, settings);
        }
    }

    /**
     * Selecting and releasing a dragged row change no data; only onRowMoved does.
     */
    @Override
    public void onRowSelected(Object myViewHolder) {
    }

    @Override
    public void onRowClear(Object myViewHolder) {
    }

    /**
     * Looks up the title and switch once per inflated row; onBindViewHolder reuses them and sets a
     * new switch listener on each bind.
     */
    public static class RowViewHolder extends RecyclerView.ViewHolder {

        TextView titleTv;
        Switch visibleSwitch;

        RowViewHolder(final View rowView) {
            super(rowView);
            titleTv = rowView.findViewById(R.id.tv_title);
            visibleSwitch = rowView.findViewById(R.id.switch_visib);
        }
    }
}
