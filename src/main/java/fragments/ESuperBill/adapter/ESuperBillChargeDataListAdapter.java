/*
 * Shows a list of billing charge rows, each with a checkbox, and keeps the checked state on each
 * charge object so that selection survives when rows are scrolled out and rebound. The adapter
 * works on the caller's own list, not a copy. A checkbox tap writes the new state back to that
 * item and then reports the item to the registered listener. Callers can set or clear every row at
 * once, ask whether all rows are checked, and collect clones of the checked charges for further
 * use.
 */
package fragments.ESuperBill.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.ESuperBill.model.ESuperBillChargeData;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.OnCustomClickListener;

public class ESuperBillChargeDataListAdapter extends RecyclerView.Adapter<ESuperBillChargeDataListAdapter.ItemViewHolder> {
    private final FragmentActivity mActivity;
    /**
     * Holds the list reference passed in by the caller, so changes the caller makes to that list
     * show here after a notify call.
     */
    private final ArrayList<ESuperBillChargeData> mDateList;
    /**
     * Optional callback; it stays null until setOnCheckChangeListener is called, and taps are
     * still stored on the item before that.
     */
    private OnCustomClickListener mOnCheckChangeListener;

    public ESuperBillChargeDataListAdapter(FragmentActivity context, ArrayList<ESuperBillChargeData> chargeDataList) {
        mActivity = context;
        mDateList = chargeDataList;
    }

    @Override
    @NonNull
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = ListItemUtil.getInflatedLayout(mActivity, R.layout.esuper_bill_charge_data_list_item_layout, parent);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder itemViewHolder, int position) {
        // An index outside the list throws from ArrayList.get, so the null check only skips
        // entries that are themselves null.
        ESuperBillChargeData item = getItem(position);
        if (item != null) {
            itemViewHolder.dosTv.setText(TextUtils.getDifferentFontText("DOS Date: ", DateTimeUtil.getDisplayDate(item.dosDate)));
            itemViewHolder.encDateTv.setText(TextUtils.getDifferentFontText("Encounter: ", DateTimeUtil.getDisplayDate(item.encounterDate)));
            itemViewHolder.locationTv.setText(TextUtils.getDifferentFontText("Location: ", item.locationName));
            itemViewHolder.providerTv.setText(TextUtils.getDifferentFontText("Provider: ", item.provName));
            itemViewHolder.cptTv.setText(TextUtils.getDifferentFontText("CPTs: ", item.proceduresCodes));
            itemViewHolder.icdTv.setText(TextUtils.getDifferentFontText("ICDs: ", item.icdCodes));
            itemViewHolder.insuranceTv.setText(TextUtils.getDifferentFontText("Charge Amount: ", item.getChargeAmount()));
            itemViewHolder.paidAmountTv.setText(TextUtils.getDifferentFontText("Paid Amount: ", item.getPatPaidAmount()));
            itemViewHolder.adjustmentTv.setText(TextUtils.getDifferentFontText("Adjustment: ", item.getAdjustment()));
            itemViewHolder.balanceTv.setText(TextUtils.getDifferentFontText("Balance: ", item.getBalance()));
            itemViewHolder.responsibleTv.setText(TextUtils.getDifferentFontText("Responsible: ", item.currentResponsible));
            itemViewHolder.transferTv.setText(TextUtils.getDifferentFontText("Transfer: ", item.getTransferAmount()));
            // The box is set from the model before the click listener is attached, and setChecked
            // does not fire a click listener, so rebinding a recycled row never reports a change.
            itemViewHolder.selectCheckBox.setChecked(item.isChecked);
            // A click listener runs after the box has toggled, so isChecked() already holds the
            // new state when it is copied into the item.
            itemViewHolder.selectCheckBox.setOnClickListener(view -> {
                item.isChecked = itemViewHolder.selectCheckBox.isChecked();
                if (mOnCheckChangeListener != null)
                    mOnCheckChangeListener.onItemClick(item);
            });
        }
    }

    public void setOnCheckChangeListener(OnCustomClickListener listItemClickListener) {
        this.mOnCheckChangeListener = listItemClickListener;
    }

    /**
     * Writes the same flag to every item and then redraws all rows, since any visible checkbox may
     * now be out of date.
     */
    public void updateAllItem(boolean isChecked) {
        for (ESuperBillChargeData listItem : mDateList) {
            listItem.isChecked = isChecked;
        }
        notifyDataSetChanged();
    }

    /**
     * Stops at the first unchecked item; an empty list returns true because the loop never runs.
     */
    public boolean getAllChecked() {
        for (ESuperBillChargeData billChargeData : mDateList) {
            if (!billChargeData.isChecked) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return mDateList.size();
    }

    public ESuperBillChargeData getItem(int position) {
        return mDateList.get(position);
    }

    /**
     * Builds a new list from clone() of each checked item, in list order; an empty result means
     * nothing is checked.
     */
    public ArrayList<ESuperBillChargeData> getSelectedItem() {
        ArrayList<ESuperBillChargeData> patientArrayList = new ArrayList<>();
        for (ESuperBillChargeData patientMeta : mDateList) {
            if (patientMeta.isChecked)
                patientArrayList.add(patientMeta.clone());
        }
        return patientArrayList;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView dosTv, encDateTv, locationTv, providerTv, cptTv, icdTv, insuranceTv, paidAmountTv, adjustmentTv, balanceTv, responsibleTv, transferTv;
        CheckBox selectCheckBox;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            dosTv = itemView.findViewById(R.id.tv_dos);
            encDateTv = itemView.findViewById(R.id.tv_enc_date);
            locationTv = itemView.findViewById(R.id.tv_location);
            providerTv = itemView.findViewById(R.id.tv_provider);
            cptTv = itemView.findViewById(R.id.tv_cpts);
            icdTv = itemView.findViewById(R.id.tv_icds);
            insuranceTv = itemView.findViewById(R.id.tv_insurances);
            paidAmountTv = itemView.findViewById(R.id.tv_paid_amount);
            adjustmentTv = itemView.findViewById(R.id.tv_adjustment);
            balanceTv = itemView.findViewById(R.id.tv_balance);
            responsibleTv = itemView.findViewById(R.id.tv_responsible);
            transferTv = itemView.findViewById(R.id.tv_transfer);
            selectCheckBox = itemView.findViewById(R.id.cb_select);
        }
    }
}
