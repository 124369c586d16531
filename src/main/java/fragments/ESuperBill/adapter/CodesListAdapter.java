/*
 * Shows ICD codes as checkable rows and tracks which of them the user picks, in one of two modes
 * fixed at construction. In the normal mode a tap flips the model's is_checked flag through
 * setSelected and redraws the whole list. In import mode a row starts checked when its code
 * appears in the shared ESuperBillDataModel.icdCodesSelectionList, and taps mirror the checkbox
 * state into the model's isSelected flag. getSelectedItems then reads those flags back out of the
 * same list the adapter displays.
 */
package fragments.ESuperBill.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fragments.ESuperBill.model.ESuperBillDataModel;

import java.util.ArrayList;

import models.Labs.ICDDataModel;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * Adapter associated with code list.
 */
public class CodesListAdapter extends RecyclerView.Adapter<CodesListAdapter.LabsCodeListRowHolder> {

    private Context mContext;
    private ArrayList<ICDDataModel> mDataList;
    private LabsCodeListRowHolder rowHolder;
    private LayoutInflater mInflater;
    /**
     * Decides which flag the row clicks write and which source isDataSelected reads; it never
     * changes after construction.
     */
    private boolean mIsImport;

    @NonNull
    @Override
    public LabsCodeListRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.e_bill_code_list_item, parent, false);
        return new LabsCodeListRowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LabsCodeListRowHolder holder, int position) {
        ICDDataModel model = mDataList.get(position);

        holder.tvLabCode.setText(model.code + " - " + model.short_desc);
        holder.itemView.setBackgroundColor(Color.WHITE);

        // Binding also has a side effect in import mode: isDataSelected marks the model isSelected
        // when its code is already in the shared selection list.
        holder.codCheckBox.setChecked(isDataSelected(model));
        // By the time this click listener runs, the checkbox has already toggled itself, so import
        // mode just copies its new state into isSelected.
        holder.codCheckBox.setOnClickListener(view -> {
            if (!mIsImport) {
                setSelected(position);
            } else {
                model.isSelected = holder.codCheckBox.isChecked();
            }
        });

        // A tap on the row body does not toggle the checkbox itself, so import mode flips it here
        // first and then copies the result into the model.
        holder.itemView.setOnClickListener(view -> {
            if (!mIsImport) {
                setSelected(position);
            } else {
                holder.codCheckBox.setChecked(!holder.codCheckBox.isChecked());
                model.isSelected = holder.codCheckBox.isChecked();
            }
        });
    }

    @Override
    public int getItemCount() {
        return ListUtil.isValidList(mDataList) ? mDataList.size() : -1;
    }

    /**
     * This a class that takes reference to the views of labs item
     */
    public class LabsCodeListRowHolder extends RecyclerView.ViewHolder {

        TextView tvLabCode;
        CheckBox codCheckBox;

        public LabsCodeListRowHolder(View itemView) {
            super(itemView);
            tvLabCode = itemView.findViewById(R.id.icdCodeItemTv);
            codCheckBox = itemView.findViewById(R.id.codeCheckBox);
        }
    }

    public CodesListAdapter(Context ctx, boolean isImport, ArrayList<ICDDataModel> dataList) {
        mContext = ctx;
        mInflater = LayoutUtil.getLayoutInflater(mContext);
        mDataList = dataList;
        mIsImport = isImport;
    }

    /**
     * In normal mode the answer is just the model's is_checked flag. In import mode it scans the
     * shared selection list, comparing codes with TextUtils.areTwoStrEqIgnore. A match returns
     * true and also sets isSelected on the model. An empty or invalid selection list, or no match,
     * gives false.
     */
    private boolean isDataSelected(ICDDataModel dataModel) {

        if (!mIsImport) {
            if (dataModel.is_checked)
                return true;
        } else {
            if (ListUtil.isValidList(ESuperBillDataModel.getInstance().icdCodesSelectionList)) {
                for (ICDDataModel model : ESuperBillDataModel.getInstance().icdCodesSelectionList) {
                    if (TextUtils.areTwoStrEqIgnore(model.code, dataModel.code)) {
                        dataModel.isSelected = true;
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Flips is_checked on the row's model and then calls notifyDataSetChanged, which rebinds every
     * visible row rather than only the one tapped.
     */
    private void setSelected(int pos) {
        mDataList.get(pos).is_checked = !mDataList.get(pos).is_checked;
        mDataList.set(pos, mDataList.get(pos));
        notifyDataSetChanged();
    }

    /**
     * In import mode a row is collected if isSelected is set. If isSelected is not set, it still
     * falls through to the is_checked test. In normal mode only is_checked counts.
     */
    public ArrayList<ICDDataModel> getSelectedItems() {

        ArrayList<ICDDataModel> selectedList = new ArrayList<>();
        for (ICDDataModel model : mDataList) {

            if (mIsImport && model.isSelected) {
                selectedList.add(model);
            } else if (model.is_checked) {
                selectedList.add(model);
            }
        }
        return selectedList;
    }

    /**
     * Returns the adapter's own list object, so it carries every flag the clicks have changed.
     */
    public ArrayList<ICDDataModel> getCompList() {
        return mDataList;
    }
}
