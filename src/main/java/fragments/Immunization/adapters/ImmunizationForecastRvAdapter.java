/*
 * Shows immunization forecast entries, one row per ImmunizationHistAndForecastModel.Forecast. Each
 * row shows the vaccine group, the due date, the earliest date to give and the schedule used.
 * Every value is paired with its label by TextUtils.getDifferentFontText. The list is held by
 * reference and read directly by getItemCount and onBindViewHolder, and the rows have no click
 * handling.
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

public class ImmunizationForecastRvAdapter extends RecyclerView.Adapter<ImmunizationForecastRvAdapter.RowViewHolder> {
    private FragmentActivity mContext;
    private ArrayList<ImmunizationHistAndForecastModel.Forecast> dataList;

    public ImmunizationForecastRvAdapter(FragmentActivity context, ArrayList<ImmunizationHistAndForecastModel.Forecast> items) {
        mContext = context;
        dataList = items;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row view itself.
        View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.immunization_forecast_list_item, parent, false);

        return new RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {
        ImmunizationHistAndForecastModel.Forecast forecast = getItem(position);
        // Each field's value is read directly from the public Forecast fields and paired with a
        // fixed label.
        holder.vaccineGroupTv.setText(TextUtils.getDifferentFontText("Vaccine Group:", forecast.vaccineGroup));
        holder.dueDateTv.setText(TextUtils.getDifferentFontText("Due Date:", forecast.dueDate));
        holder.earliestDateTv.setText(TextUtils.getDifferentFontText("Earliest Date To Give:", forecast.earliestToGive));
        holder.immunizationScheduleTv.setText(TextUtils.getDifferentFontText("Immunization Schedule Used:", forecast.immunizationScheduleUsed));
    }

    private ImmunizationHistAndForecastModel.Forecast getItem(int position) {
        // No bounds check; a position outside the list throws IndexOutOfBoundsException from
        // ArrayList.get.
        return dataList.get(position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class RowViewHolder extends RecyclerView.ViewHolder {
        TextView vaccineGroupTv, dueDateTv, immunizationScheduleTv, earliestDateTv;

        public RowViewHolder(View itemView) {
            super(itemView);
            vaccineGroupTv = ListItemUtil.getTV(itemView, R.id.tv_vaccine_group);
            dueDateTv = ListItemUtil.getTV(itemView, R.id.tv_due_date);
            earliestDateTv = ListItemUtil.getTV(itemView, R.id.tv_earliest_date);
            immunizationScheduleTv = ListItemUtil.getTV(itemView, R.id.tv_immunization_schedule);
        }
    }
}
