/*
 * Shows women's wellness records in a RecyclerView, one row per item with labelled date, status,
 * creator and last updater, plus edit and delete icons. When direction marks a provider note, each
 * row also shows a checkbox, and single selection is kept by clearing the previously checked item
 * and rebinding every row. Edit opens AddWWellnessFragment for that item. Delete asks for
 * confirmation and then passes the item's id to WWellnessUtil.delWellness with the listener given
 * to setDelListener. That listener must be set before any delete is confirmed, because it is
 * force-unwrapped at that point.
 */
package fragments.womenWellness.adapters

import activities.BaseActivity

import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import fragments.encounter.EncounterUtil
import fragments.womenWellness.WWellnessUtil
import fragments.womenWellness.fragments.AddWWellnessFragment
import fragments.womenWellness.models.WWellnessListModel.WWellnessData

import interfaces.OnDoneListener

import org.evsarix.carecinch.R

import util.utilities.Constants
import util.utilities.DateTimeUtil
import util.utilities.DialogUtil
import util.utilities.LayoutUtil
import util.utilities.TextUtils
import util.utilities.listAdapterUtil.ListItemUtil

class WWellnessListAdapter(var act: FragmentActivity, val direction: String, var list: ArrayList<WWellnessData>) : RecyclerView.Adapter<WWellnessListAdapter.RowViewHolder>() {
    private var mInflater: LayoutInflater = LayoutUtil.getLayoutInflater(act)
    private var mOnDelListener: OnDoneListener? = null
    /**
     * Adapter position of the last checked row; -1 means no row has been checked yet.
     */
    private var mLastCheckedIndex = -1
    fun setDelListener(listener: OnDoneListener) {
        mOnDelListener = listener
    }

    class RowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var dateTv: TextView = ListItemUtil.getTV(itemView, R.id.date_tv)
        var statusTv: TextView = ListItemUtil.getTV(itemView, R.id.status_tv)
        var createdByTv: TextView = ListItemUtil.getTV(itemView, R.id.created_by_tv)
        var lastUpdatedByTv: TextView = ListItemUtil.getTV(itemView, R.id.last_update_by_tv)
        var selectCb: CheckBox = ListItemUtil.getCheckBox(itemView, R.id.cb_select)
        var editImg: ImageView = itemView.findViewById(R.id.img_edit)
        var delImg: ImageView = itemView.findViewById(R.id.img_delete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = mInflater.inflate(R.layout.wellness_rv_item_layout, parent, false)
        return RowViewHolder(view)
    }

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        val item = getItem(position)
        if (TextUtils.isTextValid(item.created)) {
            holder.dateTv.text = getDifferentFontColor("Date", DateTimeUtil.getDisplayDateServerSS(item.created))
        }
        if (TextUtils.isTextValid(item.isActive)) {
            // isActive arrives as a string, which getBoolFromStr turns into a boolean, so a true
            // value shows as Active and anything else as Inactive.
            holder.statusTv.text = getDifferentFontColor("Status", if (TextUtils.getBoolFromStr(item.isActive)) "Active" else "Inactive")
        }
        if (TextUtils.isTextValid(item.createdByName)) {
            holder.createdByTv.text = getDifferentFontColor("Created By", item.createdByName!!)
        }
        if (TextUtils.isTextValid(item.updatedByName)) {
            holder.lastUpdatedByTv.text = getDifferentFontColor("Last Update By", item.updatedByName!!)
        }
        if (EncounterUtil.isFromProviderNote(direction)) {
            holder.selectCb.visibility = View.VISIBLE
            holder.selectCb.isChecked = item.isSelected
            // Single selection: checking a row unchecks the previously checked one
            holder.selectCb.setOnCheckedChangeListener { _, isChecked ->
                item.isSelected = isChecked
                    // Example: row 0 is checked and row 2 is then checked, so row 0's item is
                    // deselected, the index becomes 2, and a full rebind unchecks row 0's box.
                    // Unchecking a row only clears its own flag and leaves the index as it is.
                    if (isChecked) {
                        if (mLastCheckedIndex != -1) {
                            val lastChecked = getItem(mLastCheckedIndex)
                            lastChecked.isSelected = false
                        }
                        mLastCheckedIndex = position
                        // A full rebind is needed because clearing the old item's flag does not
                        // change the checkbox already shown for it.
                        notifyDataSetChanged()
                    }
                }
        }

        holder.editImg.setOnClickListener {
            // Opens the add screen for the bound item itself, looked up by its fragment tag.
            BaseActivity.replaceFragmentByTag(act, AddWWellnessFragment.getInstance(item) as Fragment)
        }

        holder.delImg.setOnClickListener {
            DialogUtil.showConformationDialog(act, DialogUtil.CONFIRM, "Are you sure you want to delete?") { confirm ->
                if (DialogUtil.isAccept(confirm)) {
                        val id = item.id
                        // Items without an id are skipped, so no delete request is sent for them.
                        if (id != null)
                            WWellnessUtil.instance.delWellness(act, id, mOnDelListener!!)
                       }
            }
        }
    }

    private fun getDifferentFontColor(lStr: String, rStr: String): Spanned {
        // Adds Constants.COLON to the label and passes it as the left part, with the value as the
        // right part, to build the styled row text.
        return TextUtils.getDifferentFontText(lStr + Constants.COLON, rStr)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private fun getItem(position: Int): WWellnessData {
        return list[position]
    }
}
