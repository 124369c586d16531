/*
 * Shows a list of ICD code models as rows of "code - short description", with an optional checkbox
 * on each row. getView reuses recycled rows through a holder kept in each row's tag. When checking
 * is enabled, a click on the checkbox or the row flips the model's is_checked flag. It then calls
 * notifyDataSetChanged so every visible row is bound again. Selection state lives in the model
 * objects of the list passed in, so the caller sees the flags directly.
 */
package fragments.Calendar.triage.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import models.Labs.ICDDataModel;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;

public class CodesListAdapter extends BaseAdapter
{
    private Context context;

    private LayoutInflater mInflater;
    private ArrayList<ICDDataModel> dataList;
    /**
     * Reassigned on every getView call, so it only refers to the row being bound at that moment.
     */
    private LabsCodeListRowHolder rowHolder;
    private View rowView;
    /**
     * Fixed at construction; when false, checkboxes are hidden and no click listeners are
     * attached.
     */
    private boolean mIsCheckEnabled;

    public CodesListAdapter(Context context, ArrayList<ICDDataModel> dataList, boolean isCheckEnabled)
    {
        this.context = context;
        mInflater = LayoutUtil.getLayoutInflater(context);
        this.dataList = dataList;
        mIsCheckEnabled = isCheckEnabled;
    }

    @Override
    public int getCount()
    {
        return dataList.size();
    }

    @Override
    public ICDDataModel getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent)
    {
        rowView = convertView;
        // A null convertView means there is no recycled row, so one is inflated and its holder is
        // stored in the tag for later reuse.
        if(convertView == null)
        {
            rowHolder = new LabsCodeListRowHolder();

            rowView = mInflater.inflate(R.layout.e_bill_code_list_item, parent, false);
            rowHolder.tvLabCode =  rowView.findViewById(R.id.icdCodeItemTv);
            rowHolder.codCheckBox = rowView.findViewById(R.id.codeCheckBox);
            rowView.setTag(rowHolder);
        }
        else
        {
            rowHolder = (LabsCodeListRowHolder) convertView.getTag();
        }//get the selected object

        ICDDataModel icdDataModel = getItem(position);
        if(!mIsCheckEnabled)
            rowHolder.codCheckBox.setVisibility(View.GONE);
        else {
            // Listeners are attached again on each bind, so a recycled row toggles its current
            // position and not the one it first showed.
            rowHolder.codCheckBox.setChecked(icdDataModel.is_checked);
            rowHolder.codCheckBox.setOnClickListener(view -> {
                setSelected(position);
            });
            rowView.setOnClickListener(view -> {
                setSelected(position);
            });
        }

        // For example, code "X1" with short_desc "Sample" displays as "X1 - Sample".
        rowHolder.tvLabCode.setText(icdDataModel.code +" - "+ icdDataModel.short_desc);
        rowView.setBackgroundColor(Color.WHITE);
        return rowView;
    }

    /**
     * Toggles the flag on the model at pos; notifyDataSetChanged makes getView run again so the
     * checkbox reflects the new value.
     */
    private void setSelected(int pos) {
        dataList.get(pos).is_checked = !dataList.get(pos).is_checked;
        dataList.set(pos, dataList.get(pos));
        notifyDataSetChanged();
    }
    /**
     * Caches the row's views so findViewById runs only when a row is inflated.
     */
    private class LabsCodeListRowHolder
    {
        TextView tvLabCode;
        CheckBox codCheckBox;
    }


}
