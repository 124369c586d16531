/*
 * Caches the views of one CPT group row in a RecyclerView list: title, diagnosis pointers,
 * modifiers, unit, charge, a selection checkbox and a cross icon. The constructor looks each view
 * up once by id so that binding can reuse them.
 */
package fragments.ESuperBill.model;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.evsarix.carecinch.R;

public class CptViewHolder extends RecyclerView.ViewHolder {
    public ImageView imgVCrossGroup;
    public CheckBox chkSelected;
    public LinearLayout llGroupTopView;
    public TextView tvGroupCharge;
    public TextView tvGroupUnit;
    public TextView tvTitle;
    public TextView tvGroupMod;
    public TextView tvGroupDxPtn;

    public CptViewHolder(View itemView, boolean isBillViewOnly) {
        super(itemView);
        llGroupTopView = (LinearLayout) itemView.findViewById(R.id.groupCptTopLayout);
        tvTitle = (TextView) itemView.findViewById(R.id.cptGroupTitle);
        tvGroupDxPtn = (TextView) itemView.findViewById(R.id.groupCptDxPtn);
        tvGroupMod = (TextView) itemView.findViewById(R.id.groupCptMod);
        tvGroupUnit = (TextView) itemView.findViewById(R.id.groupCptUnit);
        tvGroupCharge = (TextView) itemView.findViewById(R.id.groupCptCharge);
        imgVCrossGroup = (ImageView) itemView.findViewById(R.id.cptGroupCross);
        chkSelected = (CheckBox) itemView.findViewById(R.id.chk_selected);
        // In view-only mode the cross icon is set to GONE rather than hidden, so it takes no space
        // and cannot be tapped.
        if(isBillViewOnly){
            imgVCrossGroup.setVisibility(View.GONE);
        }
    }
}
