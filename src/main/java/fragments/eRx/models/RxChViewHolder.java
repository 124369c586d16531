/*
 * Caches the views of one change-request list row, seven TextViews and a red-flag ImageView, all
 * bound once in the constructor for the adapter to fill.
 */
package fragments.eRx.models;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.evsarix.carecinch.R;

import util.utilities.listAdapterUtil.ListItemUtil;

public class RxChViewHolder extends RecyclerView.ViewHolder {
    /**
     * patDobTv is bound to tv_dob; any field whose id is missing from itemView stays null.
     */
    public TextView presMedTv,patDobTv, patientTv, reqMedTv, rxChangeTypeTv, pharmNameTv, dateReqTv;
    public ImageView imgRedFlag;
    public RxChViewHolder(View itemView) {
        super(itemView);
        // Fetched through ListItemUtil.getImgV instead of the direct findViewById cast used for
        // the text fields.
        imgRedFlag = ListItemUtil.getImgV(itemView, R.id.img_red_flag);
        presMedTv = (TextView) itemView.findViewById(R.id.tv_presc_med);
        patientTv = (TextView) itemView.findViewById(R.id.tv_patient);
        patDobTv = (TextView) itemView.findViewById(R.id.tv_dob);
        reqMedTv = (TextView) itemView.findViewById(R.id.tv_req_med);
        rxChangeTypeTv = (TextView) itemView.findViewById(R.id.tv_rx_type);
        pharmNameTv = (TextView) itemView.findViewById(R.id.tv_pharm_name);
        dateReqTv = (TextView) itemView.findViewById(R.id.tv_date_req);
    }
}
