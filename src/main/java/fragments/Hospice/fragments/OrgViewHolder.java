/*
 * Caches the text views and the comments image of one organization row, looked up once when the
 * row is inflated. HospiceUtil.populateOrgListItem can then fill them on each bind without
 * searching the view tree again.
 */
package fragments.Hospice.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.evsarix.carecinch.R;

import util.utilities.listAdapterUtil.ListItemUtil;

public class OrgViewHolder extends RecyclerView.ViewHolder {

    public TextView tvName, tvType, tvDiscFrom, tvDiscTo, tvServices, tvEffective, tvAddress, tvPhone, tvFax, tvStatus, tvUpdatedDate;
    public ImageView commentsImgV;

    public OrgViewHolder(View view) {
        super(view);

        // The name and the type go into the generic left and right label views of the row layout,
        // not into organization-specific ids.
        tvName = ListItemUtil.getTV(view, R.id.leftLabelTV);
        tvType = ListItemUtil.getTV(view, R.id.rightLabelTV);
        tvDiscFrom = ListItemUtil.getTV(view, R.id.tv_discharge_from);
        tvDiscTo = ListItemUtil.getTV(view, R.id.tv_discharge_to);
        tvServices = ListItemUtil.getTV(view, R.id.tv_services);
        tvEffective = ListItemUtil.getTV(view, R.id.tv_effectivity);
        tvAddress = ListItemUtil.getTV(view, R.id.tv_address);
        tvPhone = ListItemUtil.getTV(view, R.id.tv_phone);
        tvFax = ListItemUtil.getTV(view, R.id.tv_fax);
        tvStatus = ListItemUtil.getTV(view, R.id.tv_status);
        tvUpdatedDate = ListItemUtil.getTV(view, R.id.tv_updated_date);
        commentsImgV = ListItemUtil.getImgV(view, R.id.commentsImgView);
    }
}
