/*
 * Shows evaluated immunization history, one row per
 * ImmunizationHistAndForecastModel.EvaluatedImmunizationHistory. Each row shows the vaccine group,
 * the vaccine given, the date given, whether the dose was valid, the completion status and the
 * schedule used. Every value is paired with its label by TextUtils.getDifferentFontText. The list
 * is held by reference without copying and is read directly by getItemCount and onBindViewHolder.
 * The rows are display-only and have no click handling.
 */
package fragments.Immunization.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.Immunization.models.ImmunizationHistAndForecastModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;

public class ImmunizationHistRvAdapter extends RecyclerView.Adapter<ImmunizationHistRvAdapter.RowViewHolder> {
    private FragmentActivity mContext;
    private ArrayList<ImmunizationHistAndForecastModel.EvaluatedImmunizationHistory> dataList;

    public ImmunizationHistRvAdapter(FragmentActivity context, ArrayList<ImmunizationHistAndForecastModel.EvaluatedImmunizationHistory> items) {
        mContext = context;
        dataList = items;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row view itself.
        View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.immunization_hist_list_item, parent, false);

        return new RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {
        ImmunizationHistAndForecastModel.EvaluatedImmunizationHistory immunizationHist = getItem(position);
        // Each of the six values is read from a public field of the history entry and paired with
        // its fixed label before being set on the view.
        holder.vaccineGroupTv.setText(TextUtils.getDifferentFontText("Vaccine Group:", immunizationHist.vaccineGroup));
        holder.vaccineAdminTv.setText(TextUtils.getDifferentFontText("Vaccine Administered:", immunizationHist.vaccine));
        holder.adminDateTv.setText(TextUtils.getDifferentFontText("Date Administered:", immunizationHist.dateAdminister));
        holder.validDoseTv.setText(TextUtils.getDifferentFontText("Valid Dose:", immunizationHist.validDose));
        holder.statusTv.setText(TextUtils.getDifferentFontText("Completion Status:", immunizationHist.completionStatus));
        holder.immunizationScheduleTv.setText(TextUtils.getDifferentFontText("Immunization Schedule Used:", immunizationHist.immunizationScheduleUsed));
    }

    private ImmunizationHistAndForecastModel.EvaluatedImmunizationHistory getItem(int position) {
        // No bounds check; a position outside the list throws IndexOutOfBoundsException from
        // ArrayList.get.
        return dataList.get(position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class RowViewHolder extends RecyclerView.ViewHolder {
        /**
         * These are looked up once per holder, so binding only sets text and does no view
         * searches.
         */
        TextView vaccineGroupTv, vaccineAdminTv, adminDateTv, validDoseTv, statusTv, immunizationScheduleTv;

        public RowViewHolder(View itemView) {
            super(itemView);
            vaccineGroupTv = ListItemUtil.getTV(itemView, R.id.tv_vaccine_group);
            vaccineAdminTv = ListItemUtil.getTV(itemView, R.id.tv_vaccine_admin);
            adminDateTv = ListItemUtil.getTV(itemView, R.id.tv_admin_date);
            validDoseTv = ListItemUtil.getTV(itemView, R.id.tv_valid_dose);
            statusTv = ListItemUtil.getTV(itemView, R.id.tv_status);
            immunizationScheduleTv = ListItemUtil.getTV(itemView, R.id.tv_immunization_schedule);
        }
    }
}
