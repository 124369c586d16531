/*
 * Holds the views of one triage history row, found once when the holder is built. Binding can then
 * set the comments, status, visit type, room, flag and update text, and the cancel icon, without
 * searching the layout again.
 */
package fragments.Calendar.triage.models;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.evsarix.carecinch.R;

import util.utilities.listAdapterUtil.ListItemUtil;

public class TriageHistoryViewHolder extends RecyclerView.ViewHolder {
    public TextView commentsTv, statusTv, encTypeTv, roomTv, flagTv, updatedToTv;
    public ImageView cancelStatusImgV;

    public TriageHistoryViewHolder(View itemView) {
        super(itemView);
        // Every lookup goes through ListItemUtil against the row view passed in.
        this.commentsTv = ListItemUtil.getTV(itemView, R.id.comments_tv);
        this.statusTv = ListItemUtil.getTV(itemView, R.id.status_tv);

        this.encTypeTv = ListItemUtil.getTV(itemView, R.id.enc_type_tv);
        this.roomTv = ListItemUtil.getTV(itemView, R.id.room_tv);
        this.flagTv = ListItemUtil.getTV(itemView, R.id.flag_tv);
        this.updatedToTv = ListItemUtil.getTV(itemView, R.id.update_on_tv);
        this.cancelStatusImgV = ListItemUtil.getImgV(itemView, R.id.cancel_status_img_view);
    }
}
