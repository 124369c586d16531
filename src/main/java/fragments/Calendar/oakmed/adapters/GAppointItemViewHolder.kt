/*
 * Holds the text views of one appointment row, so a RecyclerView adapter can fill them on each
 * bind without searching the row again. All fields are set in init from rowItemView. Most come
 * from get2LabelTV, which takes a container id and a flag. Paired fields use the same container,
 * with false for the first field and true for the second. patientInfoTv and encIdTv are found
 * directly by id.
 */
package fragments.Calendar.oakmed.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.evsarix.carecinch.R

import util.utilities.listAdapterUtil.ListItemUtil.get2LabelTV

/**
 * rowItemView must come from a layout that contains every container and view id used in init,
 * because each lookup runs against it.
 */
class GAppointItemViewHolder(
    var rowItemView: View)
    : RecyclerView.ViewHolder(rowItemView)
{
    // Child views are looked up once, when the holder is created
    var appointDateTv: TextView
    var appointStatusTv: TextView
    var patientNameTv: TextView
    var patientInfoTv: TextView
    var locLabelTv: TextView
    var locValueTv: TextView
    var encDateLabelTv: TextView
    var encDateValueTv: TextView
    var encIdTv: TextView
    var encStatusLabelTv: TextView
    var encStatusValueTv: TextView
    var eBillLabelTv: TextView
    var eBillValueTv: TextView
    var visReaLabelTv: TextView
    var visReaValueTv: TextView
    var visTypLabelTv: TextView
    var visTypValueTv: TextView
    var providerLabelTv: TextView
    var providerValueTv: TextView

    init
    {
        // Date and status share the ll_appoint_date container, so only the flag tells them apart.
        appointDateTv = get2LabelTV(rowItemView,
                R.id.ll_appoint_date, false)
        appointStatusTv = get2LabelTV(rowItemView,
                R.id.ll_appoint_date, true)
        // Only the false-flag view of ll_patient is kept here. The patient details come from a
        // separate view, tv_pat_details.
        patientNameTv = get2LabelTV(rowItemView,
                R.id.ll_patient, false)
        patientInfoTv = rowItemView.findViewById(R.id.tv_pat_details)
        locLabelTv = get2LabelTV(rowItemView,
                R.id.ll_location, false)
        locValueTv = get2LabelTV(rowItemView,
                R.id.ll_location, true)
        encDateLabelTv = get2LabelTV(rowItemView,
                R.id.ll_enc_date, false)
        encDateValueTv = get2LabelTV(rowItemView,
                R.id.ll_enc_date, true)
        // The encounter id sits in its own view rather than in a label container, so it is looked
        // up directly.
        encIdTv = rowItemView.findViewById(R.id.tv_enc_id)
        encStatusLabelTv = get2LabelTV(rowItemView,
                R.id.ll_enc_status, false)
        encStatusValueTv = get2LabelTV(rowItemView,
                R.id.ll_enc_status, true)
        eBillLabelTv = get2LabelTV(rowItemView,
                R.id.ll_esuperbill_status, false)
        eBillValueTv = get2LabelTV(rowItemView,
                R.id.ll_esuperbill_status, true)
        visReaLabelTv = get2LabelTV(rowItemView,
                R.id.ll_visit_reason, false)
        visReaValueTv = get2LabelTV(rowItemView,
                R.id.ll_visit_reason, true)
        visTypLabelTv = get2LabelTV(rowItemView,
                R.id.ll_visit_type, false)
        visTypValueTv = get2LabelTV(rowItemView,
                R.id.ll_visit_type, true)
        providerLabelTv = get2LabelTV(rowItemView,
                R.id.ll_provider, false)
        providerValueTv = get2LabelTV(rowItemView,
                R.id.ll_provider, true)
    }
}
