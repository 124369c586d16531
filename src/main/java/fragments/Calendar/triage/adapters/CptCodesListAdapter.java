/*
 * Shows CPT search results as rows of "code - short description", with an optional checkbox on
 * each row. getView reuses recycled rows through a holder kept in each row's tag. When checking is
 * enabled, a click on the checkbox or the row flips the model's is_checked flag. It then calls
 * notifyDataSetChanged so rows are bound again. getSelectedItems later collects the flagged
 * models, so selection state is shared with the list the caller passed in.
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

import fragments.ESuperBill.model.CptSearchModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;

public class CptCodesListAdapter extends BaseAdapter
{
    private Context context;

    private LayoutInflater mInflater;
    private ArrayList<CptSearchModel> dataList;
    /**
     * Reassigned on every getView call; it only holds the holder of the row currently being bound.
     */
    LabsCodeListRowHolder rowHolder;
    private View rowView;
    /**
     * When false, checkboxes are hidden and rows get no click listeners, so is_checked only
     * changes through outside code.
     */
    private boolean mIsCheckEnabled;

    public CptCodesListAdapter(Context context, ArrayList<CptSearchModel> dataList, boolean isCheckEnabled)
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
    public CptSearchModel getItem(int position) {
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
        // A null convertView means a new row must be inflated; otherwise the holder saved in the
        // tag is reused.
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

        CptSearchModel icdDataModel = getItem(position);
        if(!mIsCheckEnabled)
            rowHolder.codCheckBox.setVisibility(View.GONE);
        else {
            // Listeners are attached on each bind so a recycled row toggles its current position.
            rowHolder.codCheckBox.setChecked(icdDataModel.is_checked);
            rowHolder.codCheckBox.setOnClickListener(view -> {
                setSelected(position);
            });
            rowView.setOnClickListener(view -> {
                setSelected(position);
            });
        }

        // For example, cptCode "X1" with cptDescShort "Sample" displays as "X1 - Sample".
        rowHolder.tvLabCode.setText(icdDataModel.cptCode +" - "+ icdDataModel.cptDescShort);
        rowView.setBackgroundColor(Color.WHITE);
        return rowView;
    }

    /**
     * Flips is_checked on the model at pos, then notifyDataSetChanged triggers a rebind so the
     * checkbox shows the new state.
     */
    private void setSelected(int pos) {
        dataList.get(pos).is_checked = !dataList.get(pos).is_checked;
        dataList.set(pos, dataList.get(pos));
        notifyDataSetChanged();
    }

    /**
     * Builds a new list of the checked models in list order; it is empty when none are checked,
     * and dataList itself is left unchanged.
     */
    public ArrayList<CptSearchModel> getSelectedItems()
    {
        ArrayList<CptSearchModel> selectList = new ArrayList<>();
        for (CptSearchModel cptSearchModel: dataList){
            if (cptSearchModel.is_checked)
                selectList.add(cptSearchModel);
        }
        return selectList;
    }

    /**
     * Caches the row's views so they are looked up only when a row is inflated.
     */
    private class LabsCodeListRowHolder
    {
        TextView tvLabCode;
        CheckBox codCheckBox;
    }
}
