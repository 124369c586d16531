/*
 * Plain RecyclerView adapter that lists PatientVitalsModel.VitalData records, showing each
 * record's effective date and who added it. Rows are inflated directly through a LayoutInflater,
 * and each position gets its own view type.
 */
package fragments.Vitals.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import models.PatientVitalsModel;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;

public class VitalsAdapter extends RecyclerView.Adapter<VitalsAdapter.RowViewHolder> {

    /**
     * The list is held by reference. getItemCount reads its size on every call, so a null list
     * makes that call throw.
     */
    private ArrayList<PatientVitalsModel.VitalData> dataList;
    private Context mContext;

    public VitalsAdapter(Context context, ArrayList<PatientVitalsModel.VitalData> list){
        this.dataList = list;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

        LayoutInflater mInflater = LayoutUtil.getLayoutInflater(mContext);
        View v = mInflater.inflate(R.layout.vitals_list_item, parent, false);

        return new RowViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RowViewHolder rowHolder, final int pos) {
        final PatientVitalsModel.VitalData data = dataList.get(pos);

        // The date is set only when the value passes isValidValues. Otherwise the view keeps the
        // text it already has.
        if ( TextUtils.isValidValues(data.effective_datetime) ) {
            rowHolder.tvDate.setText( DateTimeUtil.getDisplayDateTimeFAMPM( data.effective_datetime ) );
        }

        // A blank or whitespace-only name falls back to "N/A", e.g. "  " trims to empty. A name
        // like "nurse" goes through makeFirstLetterCapital.
        String addedBy = (data.created_by_name != null && !data.created_by_name.trim().isEmpty()) ?
                TextUtils.makeFirstLetterCapital(data.created_by_name) :
                "N/A";
        rowHolder.tvAddedBy.setText( addedBy );

        if ( data.value != null && !data.value.isEmpty() ){
            // The container is cleared only when the record has values. A null or empty value list
            // leaves it as it was.
            rowHolder.llVitalContents.removeAllViews();

            // Individual values are not added to the layout.
            for ( PatientVitalsModel.VitalValue v : data.value ){
            }
        }
    }

    /**
     * Returning the position makes every row its own view type. RecyclerView then reuses a holder
     * only for the same position and creates a new holder for each new position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class RowViewHolder extends RecyclerView.ViewHolder {

        TextView tvDate, tvAddedBy;
        LinearLayout llVitalContents;

        RowViewHolder(View v) {

            super(v);

            tvAddedBy = ListItemUtil.getTV(v, R.id.tvAddedBy);
            tvDate = ListItemUtil.getTV(v, R.id.tvVitalDate);
            llVitalContents = v.findViewById(R.id.llVitalContents);
        }

    }

}
