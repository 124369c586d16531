/*
 * Base for ListView adapters over a List: it answers count and item queries from the list and
 * hands each row to getMyView with the item at that position, so subclasses only build views. The
 * constructor gets the LayoutInflater from LayoutUtil once, and every row shares it.
 */
package util.utilities.listAdapterUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import util.utilities.LayoutUtil;

public abstract class ListViewAdapter<T> extends BaseAdapter {

    Context mContext;

    private final List<T> mDataList;
    protected LayoutInflater mInflater;

    public abstract View getMyView(int position, View convertView, ViewGroup parent, T item);

    public ListViewAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.mDataList = list;
        mInflater = LayoutUtil.getLayoutInflater(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of throwing.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getMyView(position, convertView, parent, mDataList.get(position));
    }

    protected LayoutInflater getLayoutInflater() {
        return mInflater;
    }
}
