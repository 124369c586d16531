/*
 * Caches the seven TextViews of one change-response list row, binding each once by layout id in
 * the constructor so an adapter can fill them directly.
 */
package fragments.eRx.models;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.evsarix.carecinch.R;

public class RxChResViewHolder extends RecyclerView.ViewHolder {
    public TextView orderedMedTv, patientTv, rxChangeTypeTv, dateReqTv, requestedMedTv, respDateTv, statusTv;

    /**
     * The requested medication text goes into tv_approve_med and the response date into
     * tv_res_date; a missing id leaves its field null.
     */
    public RxChResViewHolder(View itemView) {
        super(itemView);
        orderedMedTv = (TextView) itemView.findViewById(R.id.tv_ordered_med);
        patientTv = (TextView) itemView.findViewById(R.id.tv_patient);
        rxChangeTypeTv = (TextView) itemView.findViewById(R.id.tv_rx_type);
        dateReqTv = (TextView) itemView.findViewById(R.id.tv_date_req);
        requestedMedTv = (TextView) itemView.findViewById(R.id.tv_approve_med);
        respDateTv = (TextView) itemView.findViewById(R.id.tv_res_date);
        statusTv = (TextView) itemView.findViewById(R.id.tv_status);
    }
}
