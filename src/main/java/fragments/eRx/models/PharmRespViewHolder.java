/*
 * Binds one pharmacy-response list row. The constructor finds three two-label containers by ID,
 * keeps one TextView from each for later binding, and sets a fixed caption on the other.
 */
package fragments.eRx.models;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.evsarix.carecinch.R;

import util.utilities.listAdapterUtil.ListItemUtil;

public class PharmRespViewHolder extends RecyclerView.ViewHolder {
    public TextView statusTv;
    public TextView dateTv;
    public TextView additionNoteTv;

    public PharmRespViewHolder(View itemView) {
        super(itemView);

        // The `true` lookup is kept as the value view. The matching `false` lookup on the next
        // line gets its caption once, so only the stored TextViews need setting per row.
        statusTv = ListItemUtil.get2LabelTV(itemView, R.id.ll_status, true);
        ListItemUtil.get2LabelTV(itemView, R.id.ll_status, false).setText("Status");

        dateTv = ListItemUtil.get2LabelTV(itemView, R.id.ll_date, true);
        ListItemUtil.get2LabelTV(itemView, R.id.ll_date, false).setText("Date");

        additionNoteTv = ListItemUtil.get2LabelTV(itemView, R.id.ll_additional_notes, true);
        ListItemUtil.get2LabelTV(itemView, R.id.ll_additional_notes, false).setText("Additional Notes");
    }
}
