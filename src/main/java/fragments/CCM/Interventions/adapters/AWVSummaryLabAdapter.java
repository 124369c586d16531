/*
 * Shows a list of lab orders, one labslist_item view per LabOrder. The title reads the
 * order-number label plus the order number. A second line reads the ordered-by label in a separate
 * font, the provider name, " on " and the formatted order time, and is shown only when a provider
 * name is present. The date view shows the order's tests joined by commas, in black. The checkbox
 * mirrors the order's checked flag. An eye icon opens ViewLabResultFragment for the order only
 * when hasResult is set. The created-by line is always hidden.
 */
package fragments.CCM.Interventions.adapters;

import activities.BaseActivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.Labs.LabsUtil;
import fragments.Labs.ViewLabResultFragment;

import java.util.ArrayList;

import models.Labs.LabOrder;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class AWVSummaryLabAdapter extends RecyclerView.Adapter<AWVSummaryLabAdapter.RowViewHolder> {

    /**
     * Used to inflate rows, read string and color resources, and as the host when the result
     * fragment replaces the current one.
     */
    private FragmentActivity mContext;

    /**
     * Held by reference; getItemCount reads its size and each bind reads one order from it.
     */
    private ArrayList<LabOrder> mDataList;


    public AWVSummaryLabAdapter(final FragmentActivity context, final ArrayList<LabOrder> datalist) {
        this.mDataList = datalist;
        this.mContext = context;
    }


    @Override
    public RowViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view;
        view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.labslist_item, parent, false);

        return new RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RowViewHolder rowHolder, final int position) {
        final LabOrder labOrder = mDataList.get(position);
        // The title is made visible whatever the order number is; only its text depends on
        // orderNumber being valid.
        rowHolder.title.setVisibility(View.VISIBLE);
        if (TextUtils.isValidValues(labOrder.orderNumber)) {
            rowHolder.title.setText(mContext.getString(R.string.lab_order_no_label) + labOrder.orderNumber);
            rowHolder.title.setVisibility(View.VISIBLE);
        }
        // The provider line is hidden first and shown again only when a provider name is valid, so
        // recycled rows don't keep an older line.
        rowHolder.orderedBy.setVisibility(View.GONE);

        // This adapter never shows the created-by line.
        rowHolder.mCreatedByTv.setVisibility(View.GONE);
        // Only the checked flag is shown; no change listener is attached here, so ticking the box
        // does not write back to labOrder in this adapter.
        rowHolder.labChecked.setChecked(labOrder.checked);
        if (TextUtils.isValidValues(labOrder.orderingProviderName)) {
            // The label and the colon constant go in the first argument and the provider name in
            // the second, so getDifferentFontText can set the two parts in different fonts; " on "
            // and the formatted order time are then added.
            rowHolder.orderedBy.setText(TextUtils.getDifferentFontText(mContext.getString(R.string.lab_order_by) + Constants.COLON + " ",
                    labOrder.orderingProviderName) + " on " + DateTimeUtil.getDisplayDateTimeFAMPM(labOrder.orderDatetime));

            rowHolder.orderedBy.setVisibility(View.VISIBLE);
        }

        // The result icon is hidden first and shown again only for orders with results, so a
        // recycled row shows no icon for an order without results.
        rowHolder.viewResultIv.setVisibility(View.GONE);
        if (labOrder.hasResult) {
            rowHolder.viewResultIv.setVisibility(View.VISIBLE);
            // The lambda captures this position's final labOrder, so the tap opens the result for
            // the order bound here, passing an empty string as the first argument.
            rowHolder.viewResultIv.setOnClickListener((v) -> BaseActivity.replaceFragmentByTag(mContext, ViewLabResultFragment.newInstance("", labOrder)));
        }
        // The black comes from the SDK's color resources through Resources.getColor(int).
        rowHolder.date.setTextColor(mContext.getResources().getColor(com.zaltero.sdk.R.color.black));
        // The view named date shows the order's tests, joined by commas by LabsUtil.
        rowHolder.date.setText(LabsUtil.getCommaSeperatedTests(labOrder, true));

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }


    /**
     * Also looks up the parent layout and two image views that onBindViewHolder never touches.
     */
    class RowViewHolder extends RecyclerView.ViewHolder {
        TextView title, orderedBy, date;
        LinearLayout mParentView;
        ImageView btnInterventions, linkedImgView;
        TextView mCreatedByTv;
        ImageView viewResultIv;

        CheckBox labChecked;

        public RowViewHolder(final View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.lab_title);
            this.orderedBy = (TextView) view.findViewById(R.id.lab_orderedBy);

            this.date = (TextView) view.findViewById(R.id.tvLabDate);
            this.mParentView = view.findViewById(R.id.parentLabView);
            this.btnInterventions = view.findViewById(R.id.btnIntervention);
            this.linkedImgView = view.findViewById(R.id.linkedImgView);
            this.mCreatedByTv = (TextView) view.findViewById(R.id.tv_created_by);
            this.viewResultIv = view.findViewById(R.id.ivViewResult);

            this.labChecked = view.findViewById(R.id.check_lab);
        }
    }
}
