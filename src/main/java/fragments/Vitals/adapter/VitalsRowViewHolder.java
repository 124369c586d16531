/*
 * Row holder for the vitals list layout. It looks up the checkbox, the date and added-by texts,
 * the content and parent containers, and the refusal icon once, at creation. The fields are public
 * so code in other packages, such as VitalsUtil.setVitalsLayoutFromModel, can fill them.
 */
package fragments.Vitals.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.evsarix.carecinch.R;

import util.utilities.listAdapterUtil.ListItemUtil;

public class VitalsRowViewHolder extends RecyclerView.ViewHolder {

    public CheckBox checkBox;
    public TextView tvDate, tvAddedBy;
    public LinearLayout llVitalContents, llParent;
    public ImageView ivRefusal;

    public VitalsRowViewHolder(View v){

        super(v);

        checkBox = ListItemUtil.getCheckBox(v, R.id.chk_selected);
        tvAddedBy = ListItemUtil.getTV(v, R.id.tvAddedBy);
        tvDate = ListItemUtil.getTV(v, R.id.tvVitalDate);
        llVitalContents = ListItemUtil.getLinearLayout(v, R.id.llVitalContents);
        llParent = ListItemUtil.getLinearLayout(v, R.id.ll_parent_vital);
        ivRefusal = ListItemUtil.getImgV(v, R.id.ivRefusal);
    }

}
