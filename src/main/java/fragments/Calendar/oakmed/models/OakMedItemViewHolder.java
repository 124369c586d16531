/*
 * Holds the views of one appointment row. It binds the patient, patient-info and left and right
 * label text views, hides the right-hand status label, and gives both labels a shared appearance.
 */
package fragments.Calendar.oakmed.models;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.evsarix.carecinch.R;

import util.utilities.listAdapterUtil.ListItemUtil;

public class OakMedItemViewHolder extends RecyclerView.ViewHolder {
    public TextView statusTv, providersTv, patientsTv, patientInfoTV;

    public View rowItemView;

    public OakMedItemViewHolder(View listItem) {
        super(listItem);
        rowItemView = listItem;
        patientsTv = ListItemUtil.getTV(listItem, R.id.patientTextView);
        patientInfoTV = ListItemUtil.getTV(listItem, R.id.patientInfoTextView);
        providersTv = ListItemUtil.getTV(listItem, R.id.leftLabelTV);
        statusTv = ListItemUtil.getTV(listItem, R.id.rightLabelTV);
        // The status label starts hidden; binding code has to make it visible before a status
        // shows.
        statusTv.setVisibility(View.GONE);
        ListItemUtil.setAppearanceS(providersTv, statusTv);
    }
}
