/*
 * Holds references to the child views of one refusal list row, looked up once when the holder is
 * built, so the row can later be filled without repeated searches. Most labels come in pairs read
 * through ListItemUtil from one container id. The remaining views are looked up directly by id.
 */
package util.utilities.RefusalsUtil.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.evsarix.carecinch.R;

import util.utilities.listAdapterUtil.ListItemUtil;

/**
 * Fields are package-private so code in this package can set text and listeners on them directly.
 */
class RefusalsRowHolder extends RecyclerView.ViewHolder {

    View mParentView;
    TextView tvTest, tvRefusalReason, tvProvider, tvDate;
    TextView tvProviderTitle, tvRefusalReasonTitle, tvStatus;
    ImageView ivEdit, ivDelete;
    CheckBox checked;

    TextView tvLab,tvLabTitle;

    RefusalsRowHolder(View itemView) {
        super(itemView);
        mParentView = itemView;

        tvTest = ListItemUtil.get2LabelTV(itemView, R.id.refusalTestTv, false);

        // The same container id is passed twice, once with false and once with true, to fill two
        // separate fields. The provider and lab pairs below follow the same pattern.
        tvRefusalReasonTitle = ListItemUtil.get2LabelTV(itemView, R.id.reasonTv, false);
        tvRefusalReason = ListItemUtil.get2LabelTV(itemView, R.id.reasonTv, true);

        tvProviderTitle = ListItemUtil.get2LabelTV(itemView, R.id.providerTv, false);
        tvProvider = ListItemUtil.get2LabelTV(itemView, R.id.providerTv, true);

        tvDate = itemView.findViewById(R.id.tvDate);
        ivEdit = itemView.findViewById(R.id.imgEdit);
        ivDelete = itemView.findViewById(R.id.imgDelete);
        // This id comes from the resource class of the com.chaos.view library, not from the app's
        // own R.
        checked = itemView.findViewById(com.chaos.view.R.id.checked);
        tvStatus = itemView.findViewById(R.id.tvStatus);
        tvLabTitle = ListItemUtil.get2LabelTV(itemView, R.id.labNameTv, false);
        tvLab = ListItemUtil.get2LabelTV(itemView, R.id.labNameTv, true);
    }
}
