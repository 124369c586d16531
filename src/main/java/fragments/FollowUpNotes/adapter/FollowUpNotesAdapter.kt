/*
 * Binds each follow-up note record to a row showing its author, note type, creation time and note
 * text. Rows are inflated from one layout, and ItemViewHolder finds their four text views once per
 * holder. onBindViewHolder fills these views and wires taps that open an information dialog with
 * the full note or the formatted date. The list is kept as given and must be non-null whenever the
 * RecyclerView asks for its size.
 */
package fragments.FollowUpNotes.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import fragments.FollowUpNotes.model.FollowUpModel
import org.evsarix.carecinch.R
import util.utilities.DateTimeUtil
import util.utilities.DialogUtil
import util.utilities.TextUtils
import util.utilities.recyclerViewUtil.OnItemLongClickListener

class FollowUpNotesAdapter(val mActivity: FragmentActivity, val mData: ArrayList<FollowUpModel.Data>?) :
    RecyclerView.Adapter<FollowUpNotesAdapter.ItemViewHolder>() {

    private var mOnItemLongClickListener: OnItemLongClickListener? = null
    /**
     * Compound drawable padding, in pixels, applied to the author view.
     */
    private val padding: Int = 10

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.follow_up_notes_item_layout, parent, false)
        return ItemViewHolder(v)
    }

    override fun getItemCount(): Int {
        // Throws if the list is null; FollowUpNotesFragment only builds this adapter after
        // ListUtil.isValidList passes.
        return mData!!.size
    }

    fun getItem(position: Int): FollowUpModel.Data {
        return mData!![position]
    }

    fun setOnItemLongClickListener(mOnItemLongClickListener: OnItemLongClickListener?) {
        this.mOnItemLongClickListener = mOnItemLongClickListener
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val bean = getItem(position)
        // Holders are reused, so a listener from an earlier row is cleared first; a row without
        // valid notes is then left with no tap action.
        holder.followUpNotes.setOnClickListener(null)
        if (TextUtils.isValidValues(bean.notes)) {
            TextUtils.setListItemText(
                holder.followUpNotes,
                TextUtils.makeTextTitleAndTextNextLine("Notes: ", bean.notes)
            )
            // A tap opens the whole note in an information dialog titled "FollowUp Notes: ".
            holder.followUpNotes.setOnClickListener {
                DialogUtil.showInformationDialog(mActivity, "FollowUp Notes: ", bean.notes, null)
            }
        }
        TextUtils.setListItemText(holder.createdByTv, bean.createdByName)
        TextUtils.setListItemText(
            holder.noteTypeTv,
            TextUtils.getTextWithBlackColor("Note Type: ") + bean.noteType
        )
        TextUtils.setListItemText(
            holder.createdOn,
            TextUtils.getTextWithBlackColor("Created On: ") + DateTimeUtil.getFormattedDate(
                "yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", bean.created
            )
        )
        holder.createdOn.setOnClickListener(null)
        // This new listener replaces the one cleared above, so each bind leaves one listener tied
        // to this row's item.
        holder.createdOn.setOnClickListener {
            DialogUtil.showInformationDialog(mActivity, "Created On: ", DateTimeUtil.getFormattedDate(
                "yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", bean.created
            ), null)
        }
        setTextViewPadding(holder.createdByTv)
        setTextColor(holder.createdByTv)
    }

    /**
     * Takes any number of views and gives each the same padding.
     */
    fun setTextViewPadding(vararg views: TextView) {
        for (view in views) {
            view.compoundDrawablePadding = padding
        }
    }

    fun setTextColor(vararg views: TextView) {
        for (view in views) {
            // Looks up the black color resource for every view on every bind.
            view.setTextColor(ContextCompat.getColor(mActivity, com.zaltero.sdk.R.color.black))
        }
    }

    /**
     * Finds the row's views once, when the holder is created, so binding does no view lookups.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var createdByTv: TextView = itemView.findViewById(R.id.createdByFollowUpTV)
        var followUpNotes: TextView = itemView.findViewById(R.id.follow_up_NotesTv)
        var createdOn: TextView = itemView.findViewById(R.id.createdOnTV)
        var noteTypeTv: TextView = itemView.findViewById(R.id.noteTypeTV)
    }
}
