/*
 * Lists insurances, labelling each with its 1-based position, its type when present and its plan
 * name. Tapping a row's cross icon opens a confirmation dialog. On acceptance the insurance is
 * passed to the shared bill data model's copay update, removed from that model's selected
 * insurance list, and the list is redrawn. Any registered cross listener is then told of the
 * deletion.
 */
package fragments.ESuperBill.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.CCM.PlanWizard.models.InsuranceMeta;
import fragments.ESuperBill.model.ESuperBillDataModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listviewAdapterWithCross.ListViewWithCrossAdapter;

public class InsuranceRVAdapter extends RecyclerView.Adapter<InsuranceRVAdapter.RowViewHolder> {
    /**
     * Kept by reference, so getDataList returns the same list the caller passed in.
     */
    private ArrayList<InsuranceMeta> dataList;
    private FragmentActivity mContext;
    private ListViewWithCrossAdapter.CrossClickedListener mCrossClickedListener;

    public InsuranceRVAdapter(FragmentActivity context, ArrayList<InsuranceMeta> insuranceList) {
        this.dataList = insuranceList;
        this.mContext = context;
    }

    public void setCrossClickedListener(ListViewWithCrossAdapter.CrossClickedListener listener) {
        mCrossClickedListener = listener;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutUtil.getLayoutInflater(mContext);
        View view = inflater.inflate(R.layout.case_add_insurance_list_item, parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {
        InsuranceMeta meta = dataList.get(position);
        // The label uses position + 1. For example, position 0 with type "Primary" gives "1 -
        // Primary", and with no valid type it gives just "1"; the plan name is the second part.
        holder.insuranceName.setText(TextUtils.getDiffFontNoNA((TextUtils.isTextValid(meta.type) ?
                (position + 1) + " - " + meta.type
                : (position + 1) + ""), meta.planName));
        holder.imgCross.setOnClickListener(view -> {
            DialogUtil.showConformationDialog(mContext, DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG,
                    i -> {
                        if (DialogUtil.isAccept(i)) {
                            // Copay is updated while the insurance is still in the selected list,
                            // then the insurance is removed from that list.
                            ESuperBillDataModel.getInstance().updateCopayType(meta);
                            ESuperBillDataModel.getInstance().selectedInsuranceList.remove(meta);
                            // Redraws every row because positions, and therefore the numeric
                            // prefixes, shift after a removal.
                            notifyDataSetChanged();
                            if (mCrossClickedListener != null) {
                                // The listener receives null rather than the removed item, so it
                                // can only react to the fact that a deletion happened.
                                mCrossClickedListener.onDelete(null);
                            }
                        }
                    });
        });
        holder.itemView.setOnClickListener(view -> {
        });

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public ArrayList<InsuranceMeta> getDataList() {
        return dataList;
    }


    static class RowViewHolder extends RecyclerView.ViewHolder {
        TextView insuranceName;
        ImageView imgCross;


        public RowViewHolder(View itemView) {
            super(itemView);
            insuranceName = itemView.findViewById(R.id.tv_insurance_name);
            imgCross = itemView.findViewById(R.id.img_cross);
        }
    }
}
