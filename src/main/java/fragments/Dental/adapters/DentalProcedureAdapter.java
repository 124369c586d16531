/*
 * Binds the dental procedures of the current bill to rows held by DProcedureRowHolder. The adapter
 * keeps no list of its own: getItemCount and onBindViewHolder both read dentalProcList from the
 * ESuperBillDataModel singleton, so that list must change only together with a notify call on this
 * adapter. Row taps and cross-icon taps are reported as positions through the two
 * DialogOptionCallBack listeners set by setItemClickListener and setCrossListener. Either listener
 * may be unset, and then those taps are ignored. The read-only flag given to the constructor
 * decides whether the cross icon is shown.
 */
package fragments.Dental.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import fragments.Dental.models.DProDataModel;
import fragments.Dental.utils.DentalUtil;
import fragments.ESuperBill.ESuperBillUtil;
import fragments.ESuperBill.model.ESuperBillDataModel;
import fragments.ESuperBill.model.ESuperBillSettingModel;

import interfaces.DialogOptionCallBack;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class DentalProcedureAdapter extends RecyclerView.Adapter<DProcedureRowHolder> {

    private final String TOOTH_NUMBER = "Tooth Number";
    private final String SURFACE = "Surface";
    private final String ICD_POINTERS = "ICD Pointers";
    private final String CHARGE = "Charge";

    private final boolean mIsBillReadOnly;
    private DialogOptionCallBack mClickListener;
    private DialogOptionCallBack mCrossListener;

    public DentalProcedureAdapter(boolean billReadOnly) {
        mIsBillReadOnly = billReadOnly;
    }

    @Override
    public DProcedureRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dental_procedure_list_item, parent, false);
        return new DProcedureRowHolder(mView);
    }

    @Override
    public void onBindViewHolder(DProcedureRowHolder holder, final int position) {
        // The entry is fetched from the shared singleton list by position; a null entry skips all
        // binding for the row.
        DProDataModel data = ESuperBillDataModel.getInstance().dentalProcList.get(position);
        if (data != null) {
             /* setting dental code title*/
            if (data.dentalCpt != null)
                holder.titleCodeTv.setText(getCodeDesc(data.dentalCpt.dentalCode,
                        data.dentalCpt.shortDesc) + getModifierText(data.modifiers));


            /* setting ICD pointers, tooth number and surface*/
            if (data.isValidIcdLst()) {
                // The ICD label and value are set only when isValidIcdLst() holds, with the ICD
                // entries joined by a comma and a space.
                holder.icdLblTv.setText(ICD_POINTERS);
                holder.icdValTv.setText(DentalUtil.getICDStr(data.icdList, Constants.COMMA + " "));

            }
            // Surface titles come from the item's tooth-and-surface entry and are joined as a
            // comma-separated string.
            if (data.isValidToothNSurfLst()) {
                holder.surfaceValTv.setText(DentalUtil.getCommaSepSurfTitles
                        (data.getToothNSurface().surfaces));
                holder.surfaceLblTv.setText(SURFACE);
            }
            // The tooth number needs both the item's tooth and surface data and a valid tooth
            // number list in the settings, because the shown title is found by matching toothNumId
            // against that list with getTitleByOpId.
            if (data.isValidToothNSurfLst() && ESuperBillSettingModel.getInstance().
                    isValidToothNumList()) {
                holder.toothNumValTv.setText(DentalUtil.getTitleByOpId(ESuperBillSettingModel.getInstance().
                        getToothNumList(), data.getToothNSurface().toothNumId));
                holder.toothNumLblTv.setText(TOOTH_NUMBER);
            }


            // The charge block shows the item's subtotal from getSubTotalDProCharge, turned into
            // text by string concatenation. When isNotViewCharges() returns true, the whole block
            // is gone instead.
            if (!ESuperBillUtil.isNotViewCharges()) {
                holder.chargeValTv.setText(ESuperBillDataModel.getInstance().
                        getSubTotalDProCharge(data) + "");
                ListItemUtil.showViews(holder.chargeLayout);
            } else
                ListItemUtil.goneViews(holder.chargeLayout);

            // The lambda captures the position given at bind time and passes it to the listener,
            // which is checked for null on each click.
            holder.itemView.setOnClickListener(v -> {
                        if (mClickListener != null)
                            mClickListener.passClickedPosition(position);
                    }
            );
            // The cross icon is made visible and wired only for an editable bill; for a read-only
            // bill no cross listener is attached here.
            if (!mIsBillReadOnly) {
                holder.crossImage.setVisibility(View.VISIBLE);
                holder.crossImage.setOnClickListener(view -> {
                    if (mCrossListener != null)
                        mCrossListener.passClickedPosition(position);
                });
            }
        }
    }

    private String getModifierText(String modifier) {
        // Appends the modifier in brackets, so "59" becomes " [59]"; an invalid modifier adds
        // nothing.
        return TextUtils.isTextValid(modifier) ? " [" + modifier + "]" : "";
    }

    private String getCodeDesc(String cpt, String cptDesc) {
        return TextUtils.getValidText(cpt);
    }


    @Override
    public int getItemCount() {
        // Counts the same singleton list the binder reads, through ListUtil.getListCount.
        return ListUtil.getListCount(ESuperBillDataModel.getInstance().dentalProcList);
    }

    /**
     * Set click listener of the dental item view
     */
    public void setItemClickListener(DialogOptionCallBack clickListener) {
        // The listener receives the bound position of a tapped row; it may be left null.
        this.mClickListener = clickListener;
    }

    public void setCrossListener(DialogOptionCallBack crossListener) {
        this.mCrossListener = crossListener;
    }
}
