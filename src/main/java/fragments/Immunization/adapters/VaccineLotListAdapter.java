/*
 * Shows a list of vaccine lot search results, one row per lot, each row pairing a label with a
 * value for lot number, vaccine, manufacturer, expiry date, quantity and remaining quantity.
 * ItemViewHolder finds the twelve text views once per inflated row and applies padding and colors
 * to them. onBindViewHolder then fills the texts for each position, tints the row background by
 * the lot's active flag and stores the model as the row's tag. The click and long-click listeners
 * given to the adapter are attached during binding, so a listener set later only reaches rows
 * bound after that.
 */
package fragments.Immunization.adapters;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.Immunization.models.LotNumberSearchModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.ViewScaler;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class VaccineLotListAdapter extends RecyclerView.Adapter<VaccineLotListAdapter.ItemViewHolder> {

    private FragmentActivity mActivity;
    private ArrayList<LotNumberSearchModel> dataList;
    private ViewScaler mViewScaler;
    /**
     * Pixel gap passed to setCompoundDrawablePadding on every label and value view.
     */
    private int padding = 10;
    private View.OnClickListener onClickListener;
    private View.OnLongClickListener onLongClickListener;

    public VaccineLotListAdapter(FragmentActivity activity, ArrayList<LotNumberSearchModel> dataList, ViewScaler viewScaler) {
        this.mActivity = activity;
        this.dataList = dataList;
        this.mViewScaler = viewScaler;
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.onClickListener = clickListener;
    }

    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View rootView = ListItemUtil.getInflatedLayout(mActivity, R.layout.vaccine_lot_item_layout, viewGroup);
        return new ItemViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        LotNumberSearchModel vaccineDes = getItem(position);
        int whiteColor = ContextCompat.getColor(mActivity, com.zaltero.sdk.R.color.white);
        // Inactive lots get the disabled color and active lots get white; both branches set a
        // color, so a recycled row never keeps the previous row's tint.
        int color = !vaccineDes.active ? ContextCompat.getColor(mActivity, R.color.disabled_color_item) : whiteColor;
        // mutate() gives this row's background its own state, so setColor does not spread to other
        // rows inflated from the same drawable; the cast requires the layout's background to be a
        // GradientDrawable.
        GradientDrawable bgShape = (GradientDrawable) holder.parentLayout.getBackground().mutate();
        bgShape.setColor(color);
        holder.tvLotNumberLeft.setText("Lot Number");
        holder.tvLotNumberRight.setText(TextUtils.getFormatTextNA(vaccineDes.lotNumber));
        holder.tvVaccineLeft.setText("Vaccine");
        holder.tvVaccineRight.setText(TextUtils.getFormatTextNA(vaccineDes.immunizationVaccineTitle));
        // Only the first manufacturer's title is shown, and only when the list passes ListUtil's
        // validity check.
        if (ListUtil.isValidArrayList(vaccineDes.manufacturerList)) {
            holder.tvManufacturerLeft.setText("Manufacturer");
            holder.tvManufacturerRight.setText(TextUtils.getFormatTextNA(vaccineDes.manufacturerList.get(0).title));
        }
        holder.tvExpiryDateLeft.setText("Expiry Date");
        holder.tvExpiryDateRight.setText(TextUtils.getFormatTextNA(DateTimeUtil.getDisplayDate(vaccineDes.expiryDate)));
        holder.tvQuantityLeft.setText("Quantity");
        holder.tvQuantityRight.setText(TextUtils.getFormatTextNA(vaccineDes.quantity));
        holder.tvQuantityRemainingLeft.setText("Quantity Remaining");
        holder.tvQuantityRemainingRight.setText(TextUtils.getFormatTextNA(vaccineDes.remainingQuantity));
        // The bound model goes into the tag so the shared click handlers can tell which lot was
        // tapped.
        holder.itemView.setTag(vaccineDes);
        holder.itemView.setOnClickListener(onClickListener);
        holder.itemView.setOnLongClickListener(onLongClickListener);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    /**
     * Reads straight from the backing list, so a position outside 0..size-1 throws.
     */
    public LotNumberSearchModel getItem(int position) {
        return dataList.get(position);
    }

    /**
     * Used by the view holder constructor to give every text view the same compound drawable
     * padding.
     */
    private void setTextViewPadding(TextView... textViews) {
        for (TextView tv : textViews) {
            tv.setCompoundDrawablePadding(padding);
        }
    }

    /**
     * Resolves the color resource once per view; a later call on the same view replaces the
     * earlier color.
     */
    private void setTextColor(int textColor, TextView... textViews) {
        for (TextView tv : textViews) {
            tv.setTextColor(ContextCompat.getColor(mActivity, textColor));
        }
    }

    /**
     * Each row field is an included block with leftLabelTV and rightLabelTV children, so each
     * lookup first finds the block by its own id and then searches inside it.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout parentLayout;
        //data labels
        TextView tvLotNumberLeft, tvLotNumberRight,
                tvVaccineLeft, tvVaccineRight,
                tvManufacturerLeft, tvManufacturerRight,
                tvExpiryDateLeft, tvExpiryDateRight,
                tvQuantityLeft, tvQuantityRight,
                tvQuantityRemainingLeft, tvQuantityRemainingRight;

        ItemViewHolder(View view) {
            super(view);
            parentLayout = ListItemUtil.getLinearLayout(view, R.id.vaccine_parent_ll);

            //find labels
            tvLotNumberLeft = view.findViewById(R.id.tv_lot_number).findViewById(R.id.leftLabelTV);
            tvLotNumberRight = view.findViewById(R.id.tv_lot_number).findViewById(R.id.rightLabelTV);
            tvVaccineLeft = view.findViewById(R.id.tv_lot_vaccine).findViewById(R.id.leftLabelTV);
            tvVaccineRight = view.findViewById(R.id.tv_lot_vaccine).findViewById(R.id.rightLabelTV);
            tvManufacturerLeft = view.findViewById(R.id.tv_manufacturer).findViewById(R.id.leftLabelTV);
            tvManufacturerRight = view.findViewById(R.id.tv_manufacturer).findViewById(R.id.rightLabelTV);
            tvExpiryDateLeft = view.findViewById(R.id.tv_expiry_date).findViewById(R.id.leftLabelTV);
            tvExpiryDateRight = view.findViewById(R.id.tv_expiry_date).findViewById(R.id.rightLabelTV);
            tvQuantityLeft = view.findViewById(R.id.tv_quantity).findViewById(R.id.leftLabelTV);
            tvQuantityRight = view.findViewById(R.id.tv_quantity).findViewById(R.id.rightLabelTV);
            tvQuantityRemainingLeft = view.findViewById(R.id.tv_quantity_remaining).findViewById(R.id.leftLabelTV);
            tvQuantityRemainingRight = view.findViewById(R.id.tv_quantity_remaining).findViewById(R.id.rightLabelTV);

            //set padding
            setTextViewPadding(tvLotNumberLeft, tvLotNumberRight,
                    tvVaccineLeft, tvVaccineRight,
                    tvManufacturerLeft, tvManufacturerRight,
                    tvExpiryDateLeft, tvExpiryDateRight,
                    tvQuantityLeft, tvQuantityRight,
                    tvQuantityRemainingLeft, tvQuantityRemainingRight);

            //set text color
            setTextColor(R.color.summary_text_color, tvLotNumberRight, tvVaccineRight, tvManufacturerRight, tvExpiryDateRight, tvQuantityRight, tvQuantityRemainingRight);
            // Runs after the general value color, so the lot number and vaccine values end up
            // cyan_dark while the other four values keep summary_text_color.
            setTextColor(R.color.cyan_dark, tvLotNumberRight, tvVaccineRight);
        }


    }

}
