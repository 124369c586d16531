// Stand-in for com.wx.wheelview.adapter.ArrayWheelAdapter: the rows of a WheelView, one centred text per item, with
// blank rows before and after so the first and last items can reach the middle.
package com.wx.wheelview.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ArrayWheelAdapter<T> extends BaseAdapter {

    /** Blank rows before and after the items. */
    public static final int PADDING_ROWS = 1;

    private final Context context;
    private List<T> data = new ArrayList<>();

    public ArrayWheelAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** The item at a data index (not a row index). */
    public T getData(int index) {
        return data.get(index);
    }

    public int getDataCount() {
        return data.size();
    }

    @Override
    public int getCount() {
        return data.size() + 2 * PADDING_ROWS;
    }

    @Override
    public Object getItem(int row) {
        int index = row - PADDING_ROWS;
        return index >= 0 && index < data.size() ? data.get(index) : null;
    }

    @Override
    public long getItemId(int row) {
        return row;
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int height = Math.round(48 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        view.setGravity(Gravity.CENTER);
        Object item = getItem(row);
        view.setText(item == null ? "" : String.valueOf(item));
        return view;
    }
}
