/*
 * Base RecyclerView adapter over an ArrayList. onCreateViewHolder delegates to setViewHolder
 * whatever the view type, and onBindViewHolder passes the item at each position to onBindData.
 * addItems swaps in a new list and redraws every row.
 */
package util.utilities.listAdapterUtil;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class RecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<T> mDataItems;

    protected RecyclerViewAdapter(ArrayList<T> items) {
        mDataItems = items;
    }

    /**
     * @param parent   card view parent
     * @return returns the view holder needed
     */
    public abstract RecyclerView.ViewHolder setViewHolder(ViewGroup parent);

    /**
     * @param holder to bind the data
     * @param data   data which binds on the particular view
     */
    public abstract void onBindData(final RecyclerView.ViewHolder holder, final T data);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return setViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindData(holder, mDataItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataItems.size();
    }

    //region actions

    public void addItems(ArrayList<T> items) {
        // Replaces the list rather than appending to it, and notifyDataSetChanged rebinds every
        // row.
        mDataItems = items;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return mDataItems.get(position);
    }

    public int getItemPosition(T object) {
        // Gives -1 for a null or empty list, the same value indexOf returns for an absent item.
        return ListUtil.isValidList(mDataItems) ? mDataItems.indexOf(object) : -1;
    }

    public ArrayList<T> getDataItems() {
        // Returns the held list itself, so edits to it change what the adapter shows without any
        // notify call.
        return mDataItems == null ? new ArrayList<T>() : mDataItems;
    }
    //endregion
}
