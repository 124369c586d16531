/*
 * Shows a drag-reorderable list of selected share-data order requests, and each bind writes the
 * row's 1-based position into the item's order field. RecyclerItemMoveCallback drives
 * onRowSelected, onRowMoved and onRowClear. A move reorders the backing list through adjacent
 * swaps, the dragged row is tinted while held, and release restores white and rebinds every row so
 * order labels and stored order values follow the new arrangement. The adapter keeps the caller's
 * list by reference, so removals and moves change that same list.
 */
package fragments.CCM.sharedData.adapters;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.CCM.sharedData.models.ShDataOrderReqModel;

import java.util.ArrayList;
import java.util.Collections;

import listener.RecyclerItemMoveCallback;

import org.evsarix.carecinch.R;

import util.utilities.ColorUtil;
import util.utilities.Constants;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;

public class OrderRequestListAdapter extends RecyclerView.Adapter<OrderRequestListAdapter.ItemViewHolder>
        implements RecyclerItemMoveCallback.ItemTouchHelperContract {
    private final FragmentActivity mActivity;
    private final ArrayList<ShDataOrderReqModel> mDataList;

    public OrderRequestListAdapter(FragmentActivity activity, ArrayList<ShDataOrderReqModel> orderReqList) {
        this.mActivity = activity;
        this.mDataList = orderReqList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = ListItemUtil.getInflatedLayout(mActivity, R.layout.share_data_selected_item_layout, parent);
        return new ItemViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ShDataOrderReqModel item = getItem(position);
        if (item != null) {
            holder.numTv.setText(TextUtils.getDifferentFontText("", ("#" + item.number)));
            holder.titleTv.setText(TextUtils.getDifferentFontText(
                    ("Title" + Constants.COLON_SPACE), TextUtils.makeFirstLetterCapital(item.title)));
            holder.orderTv.setText(TextUtils.getDifferentFontText(("Order" + Constants.COLON_SPACE), ("" + (position + 1))));
            // The stored order is recomputed from the adapter position at bind time, so it is
            // current only once rows are rebound; the full refresh in onRowClear does that after a
            // drag.
            item.order = "" + (position + 1);
            holder.typeTv.setText(TextUtils.getDifferentFontText(("Type" + Constants.COLON_SPACE)
                    , (item.typeDisplayText + getRangeText(item))));

            // Removal goes by the captured item rather than the bound position, and the full
            // refresh renumbers the rows that remain.
            holder.removeImg.setOnClickListener(v -> {
                mDataList.remove(item);
                notifyDataSetChanged();
            });


        }
    }

    /**
     * Only items whose type equals "clinical", ignoring case, get a range suffix. For example,
     * startDate "a" and endDate "b" give " (a to b)"; if the date check fails it is " (All)", and
     * every other type gets an empty string.
     */
    private String getRangeText(ShDataOrderReqModel itemData) {
        if (TextUtils.areTwoStringEqualIgnoreCase(itemData.type,
                "clinical")) {

            if (TextUtils.isAnyValidValues(itemData.startDate, itemData.endDate)) {
                return " (" + itemData.startDate + " to " + itemData.endDate + ")";
            } else
                return " (All)";
        } else {
            return "";
        }
    }

    private boolean validateType(String type, String value) {
        return (TextUtils.isValidValues(type) && type.equalsIgnoreCase(value));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public ShDataOrderReqModel getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // Adjacent swaps shift the dragged item one step at a time. Moving from 1 to 3 swaps (1,2)
        // and then (2,3), so the item lands at index 3 and the former items 2 and 3 move up by
        // one.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mDataList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mDataList, i, i - 1);
            }
        }
        // This only animates the move; order labels stay stale until onRowClear rebinds all rows.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onRowSelected(Object myViewHolder) {
        // The cast assumes the callback passes holders created by this adapter.
        ItemViewHolder colorHolder = ((ItemViewHolder) myViewHolder);
        colorHolder.parentll.setBackgroundColor(ColorUtil.getColor(mActivity, com.cocosw.bottomsheet.R.color.cyan_light));
    }


    @Override
    public void onRowClear(Object myViewHolder) {
        ItemViewHolder colorHolder = ((ItemViewHolder) myViewHolder);
        colorHolder.parentll.setBackgroundColor(Color.WHITE);
        // The full rebind refreshes the order text and item.order for every row after the drag
        // ends.
        notifyDataSetChanged();
    }


    /**
     * Caches the row views; parentll is the view whose background changes while the row is being
     * dragged.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView numTv, titleTv, orderTv, typeTv;
        LinearLayout parentll;
        ImageView removeImg;

        ItemViewHolder(View view) {
            super(view);
            numTv = view.findViewById(R.id.tv_number);
            titleTv = view.findViewById(R.id.tv_title);
            orderTv = view.findViewById(R.id.tv_order);
            typeTv = view.findViewById(R.id.tv_type);
            parentll = view.findViewById(R.id.ll_parent);
            removeImg = view.findViewById(R.id.img_cross);
        }


    }
}
