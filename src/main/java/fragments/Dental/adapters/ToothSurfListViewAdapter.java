/*
 * Lists tooth or surface entries, each with its display text, a flow of status chips and a cross
 * button for removal. The adapter keeps the list passed to its constructor by reference, so
 * removing an item through the cross button also removes it from the caller's list. After a
 * removal, ToothStatusItemCrossListener.onDelete is told which item went. The read-only flag hides
 * the cross button on every bind.
 */
package fragments.Dental.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.lankton.flowlayout.FlowLayout;

import fragments.Dental.listeners.ToothStatusItemCrossListener;
import fragments.Dental.models.CrossItemToothSurfData;
import fragments.Dental.models.DentalDefaultModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DialogUtil;
import util.utilities.FlowLayoutUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * Adapter showing tooth surface items with their statuses
 */
public class ToothSurfListViewAdapter extends
        RecyclerView.Adapter<ToothSurfListViewAdapter.CrossItemHolder> {
    private ArrayList<CrossItemToothSurfData> mListData;
    private ToothStatusItemCrossListener mCrossListener;
    private Context context;
    private boolean mIsReadOnly = false;

    /**
     * Constructor of the tooth surface adapter
     *
     * @param context       context used for inflating and dialogs
     * @param listData      is the list of items to be shown in recycler view
     * @param isReadOnly    hides the cross button when true
     * @param crossListener notified when an item is removed
     */
    public ToothSurfListViewAdapter(Context context, ArrayList<CrossItemToothSurfData> listData,
                                    boolean isReadOnly, ToothStatusItemCrossListener crossListener) {
        this.context = context;
        // Stored by reference, not copied, so the remove call in the cross handler changes this
        // same list.
        this.mListData = listData;
        mCrossListener = crossListener;
        mIsReadOnly = isReadOnly;
    }

    @Override
    public CrossItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rowView = LayoutUtil.getLayoutInflater(context).inflate(R.layout.tooth_surface_list_item, parent, false);
        final CrossItemHolder holder;
        if (rowView != null) {
            holder = new CrossItemHolder(rowView);
            // The holder is also stored as the row view's tag.
            rowView.setTag(holder);
        } else {
            holder = null;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(CrossItemHolder holder, final int position) {

        final CrossItemToothSurfData data = mListData.get(position);
        // The holder keeps the bound item in clickItem.
        holder.clickItem = data;

        holder.toothTv.setText(TextUtils.makeFirstLetterCapital(data.displayItem));
        // Status chips are rebuilt only when the item has a valid status list; removeAllViews
        // first clears the chips from a previous bind of this reused holder.
        if (ListUtil.isValidList(data.statuses)) {
            holder.statusFl.removeAllViews();
            holder.statusFl.setVisibility(View.VISIBLE);
            // Each status title becomes one child view of the flow layout, with the title passed
            // through getValidText first.
            for (DentalDefaultModel status : data.statuses) {
                /* Add Dental Status in the list*/
                FlowLayoutUtil.addView(holder.statusFl.getContext(), 13, holder.statusFl, TextUtils.getValidText(status.title));
            }
        }
        // When displayItem passes isTextValid, its text is set as given, replacing the capitalised
        // form set above.
        if (TextUtils.isTextValid(data.displayItem)) {
            holder.toothTv.setText(data.displayItem);
        }

        holder.crossBtn.setOnClickListener(clickView -> {
            //Remove the selected item by cross button
            DialogUtil.showConformationDialog((FragmentActivity) context, DialogUtil.CONFIRM, "Are you sure you want to remove it?", which -> {
                // Only the answer 0 removes the item; any other answer leaves the list unchanged.
                if (which == 0) {
                    // remove(Object) drops the first element equal to data, then the whole list is
                    // redrawn before the listener is told, so onDelete runs after the list is
                    // already updated.
                    mListData.remove(data);
                    notifyDataSetChanged();
                    if (mCrossListener != null)
                        mCrossListener.onDelete(data);
                }
            });
        });
        // Visibility is set on every bind so reused holders follow mIsReadOnly.
        holder.crossBtn.setVisibility(mIsReadOnly ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // Uses the list's size directly, so the list given to the constructor must not be null.
        return mListData.size();
    }

    /**
     * Hold the view of list item
     */
    class CrossItemHolder extends RecyclerView.ViewHolder {

        TextView toothTv;
        ImageView crossBtn;
        CrossItemToothSurfData clickItem;
        FlowLayout statusFl;

        CrossItemHolder(View v) {
            super(v);

            toothTv = v.findViewById(R.id.tv_tooth);
            statusFl = v.findViewById(R.id.flowlayout);
            crossBtn = v.findViewById(R.id.btn_cross);
        }

    }


}
