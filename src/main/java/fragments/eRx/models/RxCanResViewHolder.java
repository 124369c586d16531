/*
 * Caches the seven TextViews of one list row so an adapter can fill them without repeated lookups;
 * each field is bound once in the constructor from its layout id.
 */
package fragments.eRx.models;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.evsarix.carecinch.R;

public class RxCanResViewHolder extends RecyclerView.ViewHolder {
    public TextView medTv, patientTv, prescriberTv, dispenseTv, dateTv, refillTv, statusTv;

    /**
     * Expects itemView to contain every id used here; a missing id leaves that field null.
     */
    public RxCanResViewHolder(View itemView) {
        super(itemView);
        medTv = (TextView) itemView.findViewById(R.id.tv_med);
        patientTv = (TextView) itemView.findViewById(R.id.tv_patient);
        prescriberTv = (TextView) itemView.findViewById(R.id.tv_prescriber);
        dispenseTv = (TextView) itemView.findViewById(R.id.tv_dispense);
        dateTv = (TextView) itemView.findViewById(R.id.tv_date);
        refillTv = (TextView) itemView.findViewById(R.id.tv_refill);
        statusTv = (TextView) itemView.findViewById(R.id.tv_status);
    }
}
