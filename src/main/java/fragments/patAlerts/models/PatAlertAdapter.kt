/*
 * Shows patient alerts in a sticky-header grid, with one section per PatSummaryAlert group and one
 * row per alert in that group's alerts list. Each header shows the group title, and each row shows
 * the alert name coloured by its priority colour code, its comments when there are any, and a
 * switch for whether it is active. Flipping a switch sends an update for that alert's id through
 * PatAlertUtil, and when that finishes the adapter asks PatAlertUtil to reload the list. Sections
 * and counts are read straight from mData, so they follow whatever that list holds when the grid
 * asks.
 */
package fragments.patAlerts.models

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity

import fragments.patAlerts.PatAlertUtil

import models.PatientSummaryModel

import org.evsarix.carecinch.R

import util.utilities.ColorUtil
import util.utilities.TextUtils
import util.utilities.listAdapterUtil.ListUtil
import util.utilities.stickeyHeader.StickyHeaderGridAdapter

class PatAlertAdapter(private val context: FragmentActivity?, private val mData: ArrayList<PatientSummaryModel.PatSummaryAlert>) : StickyHeaderGridAdapter() {

    fun getGroup(groupPosition: Int): PatientSummaryModel.PatSummaryAlert {
        return mData[groupPosition]
    }

    /**
     * The grid gives positions as a section index and an offset within that section, so the third
     * alert of the second group is (1, 2).
     */
    fun getChild(groupPosition: Int, childPosition: Int): PatAlert {
        return mData[groupPosition].alerts[childPosition]
    }

    override fun getSectionCount(): Int {
        return mData.size
    }

    /**
     * The row count for each section comes from ListUtil rather than from alerts.size.
     */
    override fun getSectionItemCount(section: Int): Int {
        return ListUtil.getListCount(mData[section].alerts)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup, headerType: Int): HeaderViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.pat_alert_group_item, parent, false)
        return PreferenceGroupViewHolder(layout)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, itemType: Int): ItemViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.pat_alert_item, parent, false)
        return PreferenceViewHolder(layout)
    }

    override fun onBindHeaderViewHolder(viewHolder: HeaderViewHolder, section: Int) {
        (viewHolder as PreferenceGroupViewHolder).tvTitle.text = TextUtils.getFormatTextNA(getGroup(section).title)
    }

    override fun onBindItemViewHolder(viewHolder: ItemViewHolder, section: Int, offset: Int) {
        val itemViewHolder = viewHolder as PreferenceViewHolder
        val viewModel = getChild(section, offset)
        itemViewHolder.switchPreference.tag = viewModel
        itemViewHolder.switchPreference.isChecked = viewModel.is_active
        itemViewHolder.titleTextView.text = viewModel.alert_name
        // The colour text from the data is parsed by ColorUtil each time a row is bound.
        itemViewHolder.titleTextView.setTextColor(ColorUtil.parseColor(viewModel.priority_color_code))
        itemViewHolder.commentsTextView.text = viewModel.comments
        // Rows without valid comment text hide the comments view with GONE, so no blank line is
        // left under the title.
        itemViewHolder.commentsTextView.visibility = if (TextUtils.isTextValid(viewModel.comments)) View.VISIBLE else View.GONE
        // The callback captures this row's viewModel, so the update and the reload go to the alert
        // bound here.
        itemViewHolder.switchPreference.setOnCheckedChangeListener { buttonView, isChecked ->
            PatAlertUtil.instance.updateAlert(context, isChecked, viewModel.id) {
                PatAlertUtil.instance.loadList(context, false, true, null)
            }
        }
    }

    private class PreferenceGroupViewHolder(itemView: View) : HeaderViewHolder(itemView) {
        var tvTitle: TextView

        init {
            tvTitle = itemView.findViewById(R.id.tvTitle)
            tvTitle.visibility = View.VISIBLE
        }
    }

    private class PreferenceViewHolder(childRowView: View) : ItemViewHolder(childRowView) {
        var switchPreference: SwitchCompat
        var titleTextView: TextView
        var commentsTextView: TextView

        init {
            switchPreference = childRowView.findViewById(R.id.pat_alert_switch)
            titleTextView = childRowView.findViewById(R.id.pat_alert_textview)
            commentsTextView = childRowView.findViewById(R.id.alert_comments_textview)
        }
    }

}
