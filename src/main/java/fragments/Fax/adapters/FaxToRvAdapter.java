/*
 * Shows a removable list of fax recipients, each row with a name, a masked fax number and a cross
 * icon. The adapter keeps the list given to its constructor rather than copying it. Tapping a
 * row's cross removes that entry from that list, refreshes every row and then calls the optional
 * done listener. Because the list is shared, a caller holding it, or reading it back through
 * getDataList, sees the removal. The listener can be set at any time and is checked for null on
 * each tap.
 */
package fragments.Fax.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.Fax.models.AddressBook;

import interfaces.OnDoneListener;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;

public class FaxToRvAdapter extends RecyclerView.Adapter<FaxToRvAdapter.ItemViewHolder> {

    private final FragmentActivity mContext;
    private final ArrayList<AddressBook> dataList;
    private final int mListItemResId;
    private final LayoutInflater mLayoutInflater;
    private OnDoneListener mCrossListener;

    /**
     * A layout id of -1 makes onCreateViewHolder inflate the default fax row layout; any other id
     * is inflated as given.
     */
    public FaxToRvAdapter(FragmentActivity context, ArrayList<AddressBook> data, int mListItemResId) {
        this.mLayoutInflater = LayoutUtil.getLayoutInflater(context);
        this.dataList = data;
        this.mContext = context;
        this.mListItemResId = mListItemResId;
    }

    /**
     * Returns null when no list was supplied; with a list, a position out of range throws from
     * ArrayList.get.
     */
    public AddressBook getItem(int position) {
        return (dataList != null) ? dataList.get(position) : null;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1 means no custom row layout was supplied
        View rowView = mLayoutInflater.inflate(mListItemResId == -1 ? R.layout.fax_to_list_item : mListItemResId, parent, false);
        return new ItemViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
        // Both text views are hidden at the start of every bind, so a recycled row shows the
        // previous entry's name or number only if the new entry also has one.
        ListItemUtil.goneViews(viewHolder.tvName, viewHolder.tvNumber);
        AddressBook data = getItem(position);
        if (data != null) {
            if (TextUtils.isValidValues(data.name)) {
                ListItemUtil.showViews(viewHolder.tvName);
                viewHolder.tvName.setText(data.name);
            }
            if (TextUtils.isValidValues(data.fax)) {
                ListItemUtil.showViews(viewHolder.tvNumber);
                // The raw fax number is masked first, and the masked text is then formatted for
                // display.
                viewHolder.tvNumber.setText(TextUtils.getFormatText(PhoneNumberMaskUtil.getMaskedText(data.fax)));
            }

            // Removal is by object, not by position, so the captured entry is still found after
            // earlier rows have been removed; if equal entries exist, ArrayList removes the first
            // match.
            viewHolder.imgCross.setOnClickListener(v -> {
                dataList.remove(data);
                // A full refresh rather than a single-item notice, so every position is rebound
                // after the list shrinks.
                notifyDataSetChanged();
                if (mCrossListener != null)
                    mCrossListener.performDone();
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows.
        return (dataList != null) ? dataList.size() : 0;
    }

    public ArrayList<AddressBook> getDataList() {
        return dataList;
    }

    public void setCrossListener(OnDoneListener mCrossListener) {
        this.mCrossListener = mCrossListener;
    }

    /**
     * Ids equal positions, so an entry's id changes when rows above it are removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the three row views, looked up once for each inflated row.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        TextView tvNumber;
        ImageView imgCross;

        public ItemViewHolder(View rowView) {
            super(rowView);

            tvName = rowView.findViewById(R.id.tv_name);
            tvNumber = rowView.findViewById(R.id.tv_number);
            imgCross = rowView.findViewById(R.id.img_cross);
        }
    }
}
