/*
 * Renders triage notes as cards in a RecyclerView and lets the user select several of them. Each
 * bind fills the title, notes, created, assignee, resolved and disposition rows, and hides any row
 * whose data is missing; tapping a row opens a dialog with its full text. When multi-select is on,
 * tapping a card adds it to or removes it from the shared MultiNotesDataModel singleton, tells the
 * selection listener, and redraws every row so the highlighted backgrounds match. A long press is
 * handed to the long-click listener. Each status string is mapped to a label and a colour for the
 * status badge.
 */
package fragments.triagenotes.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import fragments.TaskAndAlert.TaskAndAlertListAdapter
import fragments.triagenotes.models.MultiNotesDataModel
import fragments.triagenotes.models.TriageNotesDataModel

import java.util.ArrayList

import org.evsarix.carecinch.R

import util.utilities.ColorUtil
import util.utilities.DateTimeUtil
import util.utilities.DialogUtil
import util.utilities.PatientUtil
import util.utilities.TextUtils
import util.utilities.ToastUtil
import util.utilities.listAdapterUtil.ListUtil
import util.utilities.recyclerViewUtil.OnItemLongClickListener

/**
 * mData must be non-null by the time the RecyclerView asks for rows, because getItemCount and
 * getItem dereference it with !!.
 */
class TriageNotesAdapter(val mActivity: FragmentActivity, val mData: ArrayList<TriageNotesDataModel.Data>?, val mDirectionCheck: Boolean) : RecyclerView.Adapter<TriageNotesAdapter.ItemViewHolder>() {
    private var mOnItemLongClickListener: OnItemLongClickListener? = null
    private var mOnNoteSelectionListener: TaskAndAlertListAdapter.IOnTaskSelectedListener? = null
    /**
     * Pixel gap between a TextView's compound drawables and its text, applied to the title in
     * onBindViewHolder.
     */
    private val padding = 10
    /**
     * Decides whether item taps toggle selection and whether a selected card gets the highlighted
     * background.
     */
    private var mIsMultiSelectActive = false

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var titleTv: TextView = view.findViewById(R.id.triageTitleTV)
        var createdByTv: TextView = view.findViewById(R.id.createdTv)
        var triageNotes: TextView = view.findViewById(R.id.triageNotesTv)
        var statusTv: TextView = view.findViewById(R.id.statusTv)
        var dispositionViewTv: TextView = view.findViewById(R.id.triagePatientNameTV)
        var resolveByTv: TextView = view.findViewById(R.id.resolvedTv)
        var assignToTv: TextView = view.findViewById(R.id.triageAssignToTV)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.triage_notes_item_layout, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData!!.size
    }

    fun getItem(position: Int): TriageNotesDataModel.Data {
        return mData!![position]
    }

    /**
     * Only stores the flag; rows already on screen keep their old backgrounds and click behaviour
     * until the caller triggers a rebind.
     */
    fun setMultiSelectActive(multiSelectActive: Boolean) {
        mIsMultiSelectActive = multiSelectActive
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener?) {
        this.mOnItemLongClickListener = listener
    }

    /**
     * Views are recycled, so every optional row is reset to GONE and its click listener cleared
     * before it is shown again; without this, a row could keep an earlier item's text or dialog.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = getItem(position)
        holder.titleTv.visibility = View.GONE
        if (TextUtils.isTextValid(item.fullName)) {
            holder.titleTv.visibility = View.VISIBLE
            // The name gets its first letter capitalised and the patient's age appended after a
            // space, so "john" becomes "John " followed by the age text.
            holder.titleTv.text = (TextUtils.makeFirstLetterCapital(item.fullName) + " " + PatientUtil.getPatAge(item))
        }
        holder.triageNotes.setOnClickListener(null)
        if (TextUtils.isValidValues(item.notes)) {
            TextUtils.setListItemText(holder.triageNotes, TextUtils.makeTextTitleAndTextNextLine("Notes: ", item.notes))
            holder.triageNotes.setOnClickListener { DialogUtil.showInformationDialog(mActivity, "Notes: ", item.notes, null) }
        }
        holder.statusTv.text = getStatusText(item.status)
        holder.statusTv.background = ColorUtil.getVTypeDrawableTriage(getStatusDrawable(item.status))
        holder.statusTv.setTextColor(ColorUtil.getWColor(mActivity))
        // The created timestamp arrives as yyyy-MM-dd HH:mm:ss and is shown in MM/dd/yyyy h:mm a
        // form; the dialog adds updatedByName in front of the same formatted value.
        TextUtils.setListItemText(holder.createdByTv, TextUtils.makeTextTitleAndTextNextLineNoPadding("Created: ", DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", item.created)))
        holder.createdByTv.setOnClickListener { DialogUtil.showInformationDialog(mActivity, "Created By: ", item.updatedByName + " " + DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", item.created), null) }
        holder.assignToTv.setVisibility(View.GONE)
        // The assignee row is shown only when selectedUsers is a valid list, and its text comes
        // from TriageNotesDataModel.instance.
        if (ListUtil.isValidList(item.selectedUsers)) {
            holder.assignToTv.setVisibility(View.VISIBLE)
            TextUtils.setListItemText(holder.assignToTv, TextUtils.getTextWithBlackColor("Assigned To: ") + TriageNotesDataModel.instance.setAssignToDataIcon(item))
        }
        holder.resolveByTv.visibility = View.GONE
        // Only the first resolved entry is used, and the row appears only when that list is valid
        // and the entry has a completeByName.
        if (ListUtil.isValidList(item.resolved) && TextUtils.isTextValid(item.resolved[0].completeByName)) {
            holder.resolveByTv.visibility = View.VISIBLE
            TextUtils.setListItemText(holder.resolveByTv, TextUtils.makeTextTitleAndTextNextLineNoPadding("Resolved:", DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", item.resolved[0].completedOn)))
            holder.resolveByTv.setOnClickListener { DialogUtil.showInformationDialog(mActivity, "Resolved By: ", item.resolved[0].completeByName + " " + DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", item.resolved[0].completedOn), null) }
        }
        holder.dispositionViewTv.setOnClickListener(null)
        holder.dispositionViewTv.visibility = View.GONE
        if (TextUtils.isTextValid(item.review_remarks)) {
            holder.dispositionViewTv.visibility = View.VISIBLE
            TextUtils.setListItemText(holder.dispositionViewTv, TextUtils.makeTextTitleAndTextNextLine(mActivity.getString(R.string.disposition_notes), item.review_remarks))
            holder.dispositionViewTv.setOnClickListener { DialogUtil.showInformationDialog(mActivity, mActivity.getString(R.string.disposition_notes), item.review_remarks, null) }
        }
        // The Boolean from handleOnClickForMultiSelect is ignored, so outside multi-select mode a
        // tap on the card does nothing here.
        holder.itemView.setOnClickListener { view -> handleOnClickForMultiSelect(item) }
        // Returns true to consume the long press whether or not a listener is set.
        holder.itemView.setOnLongClickListener { v ->
            if (mOnItemLongClickListener != null) {
                mOnItemLongClickListener!!.passItemLongClick(item)
            }
            true
        }

        setTextViewPadding(holder.titleTv)
        setTextColor(holder.titleTv)
        // Highlight the card when it is part of the current multi-selection
        if (mIsMultiSelectActive && MultiNotesDataModel.instance.containsItem(item)) {
            holder.itemView.background = ContextCompat.getDrawable(mActivity, R.drawable.bg_card_rounded_selectable_selected)
        } else {
            holder.itemView.background = ContextCompat.getDrawable(mActivity, R.drawable.bg_card_rounded_selectable)
        }
    }

    /**
     * Returns true when the tap was handled as a selection toggle, including a rejected one, and
     * false when multi-select is off.
     */
    private fun handleOnClickForMultiSelect(dto: TriageNotesDataModel.Data): Boolean {
        if (mIsMultiSelectActive) {
            // An item without a positive id cannot be selected: the user gets a toast and the
            // selection stays unchanged.
            if (TextUtils.isNotPositiveInt(dto.id)) {
                ToastUtil.getInstance().showToastMsg(mActivity, "Error selecting task")
                return true
            }
            if (MultiNotesDataModel.instance.containsItem(dto)) {
                MultiNotesDataModel.instance.removeTaskData(dto)
            } else {
                MultiNotesDataModel.instance.addTaskData(dto)
            }
            // The listener is notified after the singleton changes, so it reads the updated
            // selection.
            if (mOnNoteSelectionListener != null) {
                mOnNoteSelectionListener!!.onTaskSelectionUpdated()
            }
            // Rebinds every row so each card's background again reflects whether it is in
            // MultiNotesDataModel.
            notifyDataSetChanged()
            return true
        }
        return false
    }

    fun setOnTaskSelectionListener(mOnTaskSelectionListener: TaskAndAlertListAdapter.IOnTaskSelectedListener) {
        mOnNoteSelectionListener = mOnTaskSelectionListener
    }

    /**
     * set text view padding
     */
    fun setTextViewPadding(vararg textViews: TextView) {
        // Called with only the title from onBindViewHolder.
        for (item in textViews) {
            item.compoundDrawablePadding = padding
        }
    }

    fun setTextColor(vararg textViews: TextView) {
        for (item in textViews) {
            // The colour resource comes from the bottomsheet library's R class, not from the app's
            // own resources.
            item.setTextColor(ContextCompat.getColor(mActivity, com.cocosw.bottomsheet.R.color.cyan_light))
        }
    }


    /**
     * Returns an ARGB hex string that onBindViewHolder passes to ColorUtil.getVTypeDrawableTriage;
     * for example "pending" gives "#FFF9922E", and any status not listed gives an empty string.
     */
    fun getStatusDrawable(status: String): String {
        if (status == "partially_resolved") {
            return "#FF8B9095"
        } else if (status == "resolved") {
            return "#FF00A934"
        } else if (status == "pending") {
            return "#FFF9922E"
        }
        return ""
    }

    /**
     * Status strings must match exactly, including case; an unrecognised value gives an empty
     * label, so the badge shows no text.
     */
    fun getStatusText(status: String): String {
        if (status == "partially_resolved") {
            return "Partially Resolved"
        } else if (status == "resolved") {
            return "Resolved"
        } else if (status == "pending") {
            return "Pending"
        }
        return ""
    }

}
