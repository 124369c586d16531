/*
 * Binds a list of pregnancy immunization records to the rows of a RecyclerView and opens the edit
 * screen for a tapped row. onCreateViewHolder inflates the row layout, and ViewHolder looks up its
 * three text views once. onBindViewHolder fetches the record by position, fills in the title,
 * builds the status line from the yes/no, month-year and refusal fields, and sets a click
 * listener. The list is held by reference, so its size and contents at bind time decide what is
 * shown.
 */
package fragments.OBGynae.adapters;

import activities.BaseActivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.OBGynae.AddPregImmunizationFragment;
import fragments.OBGynae.model.PregImmunizationModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.listAdapterUtil.ListItemUtil;

public class PregImmunizationRvAdapter extends RecyclerView.Adapter<PregImmunizationRvAdapter.ViewHolder> {
    /**
     * Kept as passed in, not copied; getItemCount and getItem read it directly, so the caller's
     * changes show on the next bind.
     */
    private ArrayList<PregImmunizationModel.PregnancyImmunization> dataList;
    private FragmentActivity mActivity;

    public PregImmunizationRvAdapter(FragmentActivity mActivity, ArrayList<PregImmunizationModel.PregnancyImmunization> dataList) {
        this.mActivity = mActivity;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutUtil.getLayoutInflater(mActivity).inflate(R.layout.preg_immunization_item_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PregImmunizationModel.PregnancyImmunization pregImmunizationData = getItem(position);

        if (pregImmunizationData != null) {
            holder.titleTv.setText(pregImmunizationData.immunizationTitle);

            // Status text is set only when yesNo passes the validity check; otherwise the
            // month-year view keeps whatever text it last held.
            if (TextUtils.isValidValues(pregImmunizationData.yesNo)) {
                String yn = "";

                // A yes with a valid monthYear gives "Yes " followed by that value; a yes without
                // one leaves yn empty, so the view is blanked.
                if (TextUtils.getBoolFromStr(pregImmunizationData.yesNo)) {
                    if (TextUtils.isValidValues(pregImmunizationData.monthYear))
                        yn = "Yes " + pregImmunizationData.monthYear;
                } else {
                    // On a no, the refusal reason is shown only if it is valid, and the status
                    // reads "No" either way.
                    if (TextUtils.isValidValues(pregImmunizationData.refusalReason))
                        holder.refusalReasonTv.setText(pregImmunizationData.refusalReason);

                    yn = "No";
                }

                holder.monthYearTv.setText(yn);
            }

            // Each bind replaces the listener, so a tap acts on the record last bound to this
            // row's view.
            holder.itemView.setOnClickListener(v -> {
                // Only records whose editable string converts to true open
                // AddPregImmunizationFragment; any other record shows a toast instead.
                if (TextUtils.getBoolFromStr(pregImmunizationData.editable)) {
                    BaseActivity.replaceFragmentByTag(mActivity, AddPregImmunizationFragment.getInstance(pregImmunizationData));
                } else
                    ToastUtil.getInstance().showToastMsg(mActivity, "Unable to edit record");
            });
        }
    }

    private PregImmunizationModel.PregnancyImmunization getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        TextView monthYearTv;
        TextView refusalReasonTv;

        public ViewHolder(View itemView) {
            super(itemView);
            titleTv = ListItemUtil.getTV(itemView, R.id.tv_title);
            monthYearTv = ListItemUtil.getTV(itemView, R.id.tv_month_year);
            refusalReasonTv = ListItemUtil.getTV(itemView, R.id.tv_refusal_reason);
        }
    }
}
