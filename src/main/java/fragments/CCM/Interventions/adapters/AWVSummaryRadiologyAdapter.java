/*
 * Shows a list of radiology orders using the same labslist_item layout as the lab list, one row
 * per CCMRadiology. The lab_title view shows the order-number label plus the order number. The
 * lab_orderedBy view shows the ordered-by label, the colon constant and the provider name. The
 * tvLabDate view shows the order's procedures as HTML with bold codes. An eye icon opens
 * ViewRadiologyResultFragment for the order only when hasResult is set. The checkbox mirrors the
 * order's checked flag, and the created-by line is always hidden.
 */
package fragments.CCM.Interventions.adapters;

import activities.BaseActivity;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.lankton.flowlayout.FlowLayout;

import fragments.CCM.Interventions.models.CCMRadiology;
import fragments.CCM.Interventions.radiology.RadiologyUtil;
import fragments.CCM.Interventions.radiology.ViewRadiologyResultFragment;

import java.util.List;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class AWVSummaryRadiologyAdapter extends RecyclerView.Adapter<AWVSummaryRadiologyAdapter.RadiologyViewHolder> {

    private FragmentActivity mContext;


    /**
     * Held by reference and read for each bind and for the item count; it must not be null.
     */
    private List<CCMRadiology> dataList;

    public AWVSummaryRadiologyAdapter(final FragmentActivity context, final List<CCMRadiology> datalist) {
        this.mContext = context;
        this.dataList = datalist;
    }

    @Override
    public RadiologyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view;
        view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.labslist_item, parent, false);
        return new RadiologyViewHolder(view);

    }


    @Override
    public void onBindViewHolder(final RadiologyViewHolder holder, final int position) {
        final CCMRadiology radiologyData = dataList.get(position);

        // The comma-separated procedures string is used only to decide whether to set the tests
        // text; the text shown is built separately from the same list.
        String procedures = "";

        // The list is checked for null and empty before the utility is called, so procedures stays
        // empty for orders without radiology data.
        if (radiologyData.radiologyData != null && !radiologyData.radiologyData.isEmpty())
            procedures = RadiologyUtil.getCommaSeparatedProcedures(radiologyData.radiologyData);

        // Visibility and text are set only when the order number is valid; there is no else
        // branch, so an invalid value leaves the view as the layout or an earlier bind left it.
        if (TextUtils.isValidValues(radiologyData.orderNumber)) {
            holder.tvOrderNumber.setText(mContext.getString(R.string.radiology_label_order_no) + radiologyData.orderNumber);
            holder.tvOrderNumber.setVisibility(View.VISIBLE);

        }

        holder.labChecked.setChecked(radiologyData.checked);

        // Hidden first, then shown only for a valid provider name, so recycled rows don't keep an
        // older provider line.
        holder.tvOrderBy.setVisibility(View.GONE);
        if (TextUtils.isValidValues(radiologyData.orderingProviderName)) {
            holder.tvOrderBy.setVisibility(View.VISIBLE);
            // getText returns a CharSequence, and joining it with + turns it into a plain String,
            // so the text is label, colon constant, provider name.
            holder.tvOrderBy.setText(mContext.getText(R.string.radiology_order_by) + Constants.COLON + radiologyData.orderingProviderName);
        }

        // The result icon is hidden first and shown only when the order has results, so a recycled
        // row shows no icon for an order without results.
        holder.viewResultIv.setVisibility(View.GONE);
        if (radiologyData.hasResult) {
            holder.viewResultIv.setVisibility(View.VISIBLE);
            holder.viewResultIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The listener captures this position's final radiologyData, so the tap opens
                    // the result of the order bound here.
                    BaseActivity.replaceFragmentByTag(mContext, ViewRadiologyResultFragment.newInstance("", radiologyData));
                }
            });
        }
        // This runs only when procedures is non-empty, so an order with no procedures leaves the
        // tests view as an earlier bind left it.
        if (TextUtils.isValidValues(procedures)) {
            // The utility's markup is parsed as HTML so the codes show in bold and the procedures
            // sit on separate lines.
            holder.tvTests.setText(Html.fromHtml(RadiologyUtil.getProceduresWithNewLineWithCodeBold(radiologyData.radiologyData)));
        }
        // This adapter never shows the created-by line.
        holder.tvCreateBy.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * The flow layout, the parent layout and two image views are declared, but the constructor
     * does not look them up.
     */
    class RadiologyViewHolder extends RecyclerView.ViewHolder {
        TextView tvOrderBy, tvOrderNumber;
        TextView tvCreateBy;
        LinearLayout mParentView;
        ImageView btnInterventions, linkedImgView;
        FlowLayout flowLayout;
        ImageView viewResultIv;
        CheckBox labChecked;

        TextView tvTests;

        RadiologyViewHolder(final View view) {
            super(view);

            this.tvTests = view.findViewById(R.id.textViewPracticeName);
            this.tvOrderBy = (TextView) view.findViewById(R.id.lab_orderedBy);
            this.tvOrderNumber = (TextView) view.findViewById(R.id.lab_title);
            // This lookup replaces the one two lines above, so tvTests ends up as the tvLabDate
            // view, the same view the lab adapter uses for its tests text.
            this.tvTests = (TextView) view.findViewById(R.id.tvLabDate);
            this.tvCreateBy = (TextView) view.findViewById(R.id.tv_created_by);
            this.viewResultIv = view.findViewById(R.id.ivViewResult);
            // The checkbox is only set from radiologyData.checked when bound; no listener is
            // attached to it.
            this.labChecked = view.findViewById(R.id.check_lab);

        }
    }
}
