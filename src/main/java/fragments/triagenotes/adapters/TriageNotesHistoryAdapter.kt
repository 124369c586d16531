/*
 * Shows a history list of triage note records, one row per record, with patient name and age,
 * notes, a status badge, the created time, assignees, the resolution and disposition notes.
 * onCreateViewHolder inflates each row once, and onBindViewHolder refills it for whatever record
 * lands in that position. Because holders are recycled, each optional view is hidden and its click
 * listener cleared before the current record decides what to show. Tapping the notes, created,
 * resolved or disposition text opens an information dialog with the full text.
 */
package fragments.triagenotes.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import fragments.triagenotes.models.TriageNotesDataModel

import org.evsarix.carecinch.R

import util.utilities.DateTimeUtil
import util.utilities.DialogUtil
import util.utilities.PatientUtil
import util.utilities.TextUtils
import util.utilities.listAdapterUtil.ListUtil

class TriageNotesHistoryAdapter(val mActivity: FragmentActivity, val mData: ArrayList<TriageNotesDataModel.Data>?,
                                val mDirectionCheck: Boolean) : RecyclerView.Adapter<TriageNotesHistoryAdapter.ItemViewHolder>() {

    /**
     * Gap in pixels between a TextView's text and its compound drawables, applied through
     * setTextViewPadding.
     */
    private val padding = 10

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.triage_notes_item_layout, parent, false)
        return ItemViewHolder(view)
    }

    /**
     * Requires mData to be non-null; the !! assertion throws as soon as RecyclerView asks for the
     * count of a null list.
     */
    override fun getItemCount(): Int = mData!!.size

    fun getItem(position: Int): TriageNotesDataModel.Data {
        return mData!![position]
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = getItem(position)

        // Hidden first so a recycled row cannot keep the previous record's name when this record
        // has no valid name.
        holder.titleTv.visibility = View.GONE
        if (TextUtils.isTextValid(item.fullName)) {
            holder.titleTv.visibility = View.VISIBLE
            holder.titleTv.text = TextUtils.makeFirstLetterCapital(item.fullName) + " " + PatientUtil.getPatAge(item)
        }

        // Cleared so a recycled row whose record has no notes does not open the previous record's
        // notes dialog.
        holder.triageNotes.setOnClickListener(null)

        if (TextUtils.isValidValues(item.notes))
        {
            TextUtils.setListItemText(holder.triageNotes, TextUtils.makeTextTitleAndTextNextLine("Notes:", item.notes))
            holder.triageNotes.setOnClickListener {
                DialogUtil.showInformationDialog(mActivity, "Notes:", item.notes, null)
            }

        }

        // An unknown status yields empty text here and resource 0 for the background, which
        // removes any background left from an earlier binding.
        holder.statusTv.setText(getStatusText(item.status))
        holder.statusTv.setBackgroundResource(getStatusDrawable(item.status))
        holder.statusTv.setTextColor(Color.parseColor("#ffffffff"))
        // The server timestamp pattern is reformatted to month/day/year with 12-hour time and an
        // AM/PM marker. For example, hour 14 becomes 2 PM.
        TextUtils.setListItemText(holder.createdByTv,
                TextUtils.makeTextTitleAndTextNextLineNoPadding("Created: ",
                        DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a",
                                item.created,)))
        // The dialog pairs updatedByName with the created time, using the same date conversion as
        // the row text.
        holder.createdByTv.setOnClickListener(View.OnClickListener {
            DialogUtil.showInformationDialog(mActivity,
                    "Created By: ",
                    item.updatedByName + " " +
                            (DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss",
                                    "MM/dd/yyyy h:mm a", item.created)), null)
        })
        holder.assignToTv.visibility = View.GONE
        if (ListUtil.isValidList(item.selectedUsers)) {
            holder.assignToTv.visibility = View.VISIBLE
            TextUtils.setListItemText(holder.assignToTv,
                    TextUtils.makeTextTitleAndTextNextLine("Assign To: ", TriageNotesDataModel.instance.setAssignToDataIcon(item)))
        }

        holder.resolveByTv.visibility = View.GONE
        // Only the first resolved entry is read. The row appears only when the list is non-empty
        // and that entry has a completer name.
        if (ListUtil.isValidList(item.resolved) && TextUtils.isTextValid((item.resolved[0]).completeByName)) {
            holder.resolveByTv.visibility = View.VISIBLE
            TextUtils.setListItemText(holder.resolveByTv,
                   TextUtils.makeTextTitleAndTextNextLineNoPadding("Resolved:",
                            DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a",
                                    item.resolved[0].completedOn,)))
            holder.resolveByTv.setOnClickListener(View.OnClickListener {
                DialogUtil.showInformationDialog(mActivity,
                        "Resolved By: ",
                        (item.resolved[0]).completeByName + " " +
                                (DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss",
                                        "MM/dd/yyyy h:mm a", item.resolved[0].completedOn)), null)
            })
        }
        // Disposition Notes
        holder.dispositionViewTv.setOnClickListener(null)
        holder.dispositionViewTv.visibility = View.GONE
        // The row is shown only when review_remarks passes the text check, so blank remarks keep
        // it hidden and without a listener.
        if(TextUtils.isTextValid(item.review_remarks))
        {
            holder.dispositionViewTv.visibility = View.VISIBLE
            TextUtils.setListItemText(holder.dispositionViewTv, TextUtils.makeTextTitleAndTextNextLine(mActivity.getString(R.string.disposition_notes), item.review_remarks))
            holder.dispositionViewTv.setOnClickListener {
                DialogUtil.showInformationDialog(mActivity, mActivity.getString(R.string.disposition_notes),item.review_remarks, null)
            }
        }

        // Only the title gets the padding and the light cyan colour. Both helpers take varargs so
        // several views could be styled in one call.
        setTextViewPadding(holder.titleTv)
        setTextColor(holder.titleTv)
    }

    /**
     * Looks up every row view once per inflated layout, so binding never repeats findViewById.
     */
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var titleTv: TextView = view.findViewById(R.id.triageTitleTV)
        var createdByTv: TextView = view.findViewById(R.id.createdTv)
        var triageNotes: TextView = view.findViewById(R.id.triageNotesTv)
        var statusTv: TextView = view.findViewById(R.id.statusTv)
        var dispositionViewTv: TextView = view.findViewById(R.id.triagePatientNameTV)
        var resolveByTv: TextView = view.findViewById(R.id.resolvedTv)
        var assignToTv: TextView = view.findViewById(R.id.triageAssignToTV)
    }

    fun setTextViewPadding(vararg textViews: TextView) {
        textViews.forEach { textView -> textView.compoundDrawablePadding = padding }
    }

    fun setTextColor(vararg textViews: TextView) {
        textViews.forEach { textView ->
            textView.setTextColor(ContextCompat.getColor(mActivity, com.cocosw.bottomsheet.R.color.cyan_light))
        }
    }

    /**
     * Returns a colour resource id used as the status badge background. Matching is exact and
     * case-sensitive, and any other value returns 0.
     */
    fun getStatusDrawable(status: String): Int {
        if (status.equals("partially_resolved")) {
            return R.color.partially_resolved
        } else if (status.equals("resolved")) {
            return R.color.complete
        } else if (status.equals("pending")) {
            return R.color.pending
        }
        return 0;
    }

    /**
     * Maps the same three exact status strings to display labels. Any other status, including
     * differently cased text, gives an empty string.
     */
    fun getStatusText(status: String): String {
        var value = ""
        if (status.equals("partially_resolved")) {
            value = "Partially Resolved"
        } else if (status.equals("resolved")) {
            value = "Resolved"
        } else if (status.equals("pending")) {
            value = "Pending"
        }
        return value;
    }
}
