/*
 * Lists the precautions chosen for a vaccine action, showing a title and, when present, an
 * effective start and end date. The cross icon opens a confirmation dialog. On accept, the
 * precaution is removed from the singleton model that matches the immunization type, the adapter
 * redraws, and the remove listener is told which item was removed.
 */
package fragments.Immunization.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.Immunization.Util.ImmunizationTypeEnum;
import fragments.Immunization.models.AdministerVaccineModel;
import fragments.Immunization.models.ContraindicationListItemModel;
import fragments.Immunization.models.OrderVaccineModel;
import fragments.Immunization.models.ScheduleVaccineModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;

public class PrecautionsRvAdapter extends RecyclerViewAdapter<ContraindicationListItemModel> {

    private FragmentActivity mContext;
    private ArrayList<ContraindicationListItemModel> dataList;
    /**
     * Fixed at construction; removeItem uses it to choose which singleton model to remove from.
     */
    private final ImmunizationTypeEnum immunizationType;
    private OnRemoveItemListener mOnRemoveItemListener;
    /**
     * Confirmation text shown before a precaution is removed.
     */
    public static final String REMOVE_MSG = "Are you sure you want to remove";

    public PrecautionsRvAdapter(FragmentActivity context,ImmunizationTypeEnum type, ArrayList<ContraindicationListItemModel> dataList, OnRemoveItemListener listener) {
        super(dataList);
        this.mContext = context;
        this.dataList = dataList;
        this.immunizationType = type;
        this.mOnRemoveItemListener = listener;
    }

    @Override
    public SelectedPrecautionsHolder setViewHolder(ViewGroup parent) {
        return new SelectedPrecautionsHolder(ListItemUtil.getInflatedLayout(mContext, R.layout.precautions_selected_item, parent));
    }

    @Override
    public void onBindData(RecyclerView.ViewHolder vh, ContraindicationListItemModel data) {
        SelectedPrecautionsHolder holder = (SelectedPrecautionsHolder) vh;

        holder.titleTv.setText(data.getTitle());

        // Hidden first and shown only when a start date is valid, so a recycled row cannot keep
        // another item's date; the end date below follows the same rule.
        holder.startDateTv.setVisibility(View.GONE);
        if (TextUtils.isValidValues(data.getStart())) {
            holder.startDateTv.setVisibility(View.VISIBLE);
            holder.startDateTv.setText(TextUtils.getDiffFontNoNA("Effective Start", DateTimeUtil.getDisplayDateF(data.getStart())));
        }

        holder.endDateTv.setVisibility(View.GONE);
        if (TextUtils.isValidValues(data.getEnd())) {
            holder.endDateTv.setVisibility(View.VISIBLE);
            holder.endDateTv.setText(TextUtils.getDiffFontNoNA("Effective End", DateTimeUtil.getDisplayDateF(data.getEnd())));
        }

        holder.imgCross.setOnClickListener(v -> {
            // Nothing is removed unless the dialog option is an accept; the model is changed
            // before the listener is called, so the listener sees the updated state.
            DialogUtil.showConformationDialog(mContext, DialogUtil.CONFIRM, REMOVE_MSG, option -> {
                if (DialogUtil.isAccept(option)) {
                    removeItem(data);
                    if (mOnRemoveItemListener != null)
                        mOnRemoveItemListener.onRemove(data);
                }
            });


        });
    }

    /**
     * Only ORDER, ADMINISTER and SCHEDULE have a target; any other type removes nothing, and the
     * adapter still redraws every row.
     */
    private void removeItem(ContraindicationListItemModel data) {
        switch (immunizationType){
            case ORDER:
                OrderVaccineModel.getInstance().removePrecaution(data);
                break;
            case ADMINISTER:
                AdministerVaccineModel.getInstance().removePrecaution(data);
                break;
            case SCHEDULE:
                ScheduleVaccineModel.getInstance().removePrecaution(data);
                break;
        }
        this.notifyDataSetChanged();
    }

    class SelectedPrecautionsHolder extends RecyclerView.ViewHolder {
        TextView titleTv, startDateTv, endDateTv;
        ImageView imgCross;

        public SelectedPrecautionsHolder(View view) {
            super(view);
            titleTv = ListItemUtil.getTV(view, R.id.tv_title);
            startDateTv = ListItemUtil.getTV(view, R.id.tv_start_date);
            endDateTv = ListItemUtil.getTV(view, R.id.tv_end_date);
            imgCross = ListItemUtil.getImgV(view, R.id.img_cross);
        }
    }
    /**
     * Lets the owner react after a confirmed removal, for example by updating its own views.
     */
    public interface OnRemoveItemListener {
        void onRemove(ContraindicationListItemModel data);
    }
}
