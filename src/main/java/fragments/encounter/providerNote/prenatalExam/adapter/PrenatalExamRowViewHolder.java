/*
 * Holds the widgets of one vitals-layout row, looked up once by id through ListItemUtil so binding
 * code can reach them as public fields. PrenatalExamListAdapter creates it and PrenatalExamUtils
 * fills it.
 */
package fragments.encounter.providerNote.prenatalExam.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.evsarix.carecinch.R;

import util.utilities.listAdapterUtil.ListItemUtil;

public class PrenatalExamRowViewHolder extends RecyclerView.ViewHolder {

    public CheckBox checkBox;
    public TextView tvAddedBy;
    public TextView tvDate;
    public LinearLayout llVitalContents;
    public LinearLayout llParent;
    public ImageView ivRefusal;

    /**
     * Each id must exist in the view passed in, which the adapter inflates from vitals_list_item.
     */
    public PrenatalExamRowViewHolder(View itemView) {
        super(itemView);
        checkBox = ListItemUtil.getCheckBox(itemView, R.id.chk_selected);
        tvAddedBy = ListItemUtil.getTV(itemView, R.id.tvAddedBy);
        tvDate = ListItemUtil.getTV(itemView, R.id.tvVitalDate);
        llVitalContents = ListItemUtil.getLinearLayout(itemView, R.id.llVitalContents);
        llParent = ListItemUtil.getLinearLayout(itemView, R.id.ll_parent_vital);
        ivRefusal = ListItemUtil.getImgV(itemView, R.id.ivRefusal);
    }
}
