/*
 * Shows a list of advance directive records as RecyclerView rows, each with labelled fields plus
 * edit and delete icons. onCreateViewHolder inflates a row, and RowViewHolder finds its views
 * once. onBindViewHolder then fills those views from the record at that position, formatting each
 * label and value through getDifferentFontColor. Deleting goes through a confirmation dialog and
 * then AdvDirectUtil.deleteRecord, which receives the listener stored by setDelListener.
 */
package fragments.advanceDirectives.adapters

import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import fragments.advanceDirectives.AdvDirectUtil
import fragments.advanceDirectives.models.AdvanceDirective

import interfaces.OnDoneListener

import org.evsarix.carecinch.R

import util.utilities.Constants
import util.utilities.DateTimeUtil
import util.utilities.DialogUtil
import util.utilities.LayoutUtil
import util.utilities.TextUtils
import util.utilities.listAdapterUtil.ListItemUtil

class AdvDirectRvAdapter(
    var act: FragmentActivity,
    var list: ArrayList<AdvanceDirective>
) : RecyclerView.Adapter<AdvDirectRvAdapter.RowViewHolder>() {

    /**
     * Created once from the activity and reused for every row that is inflated.
     */
    private val mInflater: LayoutInflater = LayoutUtil.getLayoutInflater(act)
    /**
     * Stays null until setDelListener is called, and is handed to deleteRecord when a delete is
     * confirmed.
     */
    private var mOnDelListener : OnDoneListener? = null

    /**
     * Must be called before a user can confirm a delete, because the delete handler dereferences
     * the listener with !! and would throw while it is null.
     */
    fun setDelListener(listener : OnDoneListener){
        mOnDelListener = listener
    }

    /**
     * Inflates passed layout and returns [RowViewHolder] object
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; parent only supplies the
        // layout params.
        val view =
            mInflater.inflate(R.layout.adv_direct_rv_item_layout, parent, false)
        return RowViewHolder(view)
    }

    /**
     * added values to respective view
     */
    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        val mModel = getItem(position)
        // Each optional field is written only when TextUtils.isTextValid accepts its value.
        if (TextUtils.isTextValid(mModel.codeStatus))
            // Underscores become spaces before capitalising, so a code such as "ON_HOLD" reaches
            // makeWholeStringCapitalWithoutNA as "ON HOLD".
            holder.statusCodeTv.text =
                getDifferentFontColor("Status Code", TextUtils.makeWholeStringCapitalWithoutNA(mModel.codeStatus!!.replace("_", " ")))
        if (TextUtils.isTextValid(mModel.dateReviewed))
            holder.reviewAtTv.text =
                getDifferentFontColor("Reviewed At", DateTimeUtil.getDisplayDateTimeFAMPM(mModel.dateReviewed))
        if (TextUtils.isTextValid(mModel.effcDateDirect))
            holder.effectDateTv.text =
                getDifferentFontColor("Effective Date", DateTimeUtil.getDisplayDateTimeFAMPM(mModel.effcDateDirect))

        val defaultClickAction = {  }

        // Unlike the other fields, comments are always written, with "Not Added" shown when the
        // value is not valid.
        holder.commentTv.text =
            getDifferentFontColor("Comments", if (TextUtils.isTextValid(mModel.comments)) mModel.comments!! else "Not Added")
        if (TextUtils.isTextValid(mModel.createdBy))
            holder.createdByTv.text = getDifferentFontColor("Created By", mModel.createdBy!!)
        if (TextUtils.isTextValid(mModel.updated))
            holder.lastModifiedTv.text =
                getDifferentFontColor("Last Modified", DateTimeUtil.getDisplayDateTimeFAMPM(mModel.updated))

        // Opens the directive screen with false as its flag; the row's record and id are not
        // passed.
        holder.editImg.setOnClickListener { AdvDirectUtil.getInstance().invokeAdvDirectScreen(act, false)  }

        // The record is deleted only if the dialog is accepted and the record has a non-null id;
        // otherwise nothing happens.
        holder.delImg.setOnClickListener { DialogUtil.showConformationDialog(act, DialogUtil.CONFIRM, "Are you sure you want to delete?"
        ){which -> if (DialogUtil.isAccept(which) && mModel.id != null)
            AdvDirectUtil.getInstance().deleteRecord(act, mModel.id!!, mOnDelListener!!)}}


    }

    /**
     * returns updated display string from left and right string
     */
    private fun getDifferentFontColor(lStr: String, rStr: String): Spanned {
        // The label followed by Constants.COLON forms the left part and the value forms the right
        // part, which getDifferentFontText renders in different styles.
        return TextUtils.getDifferentFontText("$lStr${Constants.COLON}", rStr)
    }

    /**
     * returns number of items in list
     */
    override fun getItemCount(): Int {
        // Reads the caller's list directly, so changes to it appear only after the adapter is
        // notified.
        return list.size
    }

    /**
     * returns current item from list
     */
    private fun getItem(position: Int): AdvanceDirective {
        return list[position]
    }

    /**
     * initializes the view and other objects
     */
    class RowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var statusCodeTv: TextView
        lateinit var reviewAtTv: TextView
        lateinit var effectDateTv: TextView
        lateinit var commentTv: TextView
        lateinit var createdByTv: TextView
        lateinit var lastModifiedTv: TextView
        lateinit var previewImg: ImageView
        lateinit var editImg: ImageView
        lateinit var delImg: ImageView

        /**
         * Views are looked up once per holder, so each later bind only assigns text and click
         * listeners.
         */
        init {
            statusCodeTv = ListItemUtil.getTV(this.itemView, R.id.tv_status_code)
            reviewAtTv = ListItemUtil.getTV(this.itemView, R.id.tv_review_at)
            effectDateTv = ListItemUtil.getTV(this.itemView, R.id.tv_effect_date)
            commentTv = ListItemUtil.getTV(this.itemView, R.id.tv_comments)
            createdByTv = ListItemUtil.getTV(this.itemView, R.id.tv_created_by)
            lastModifiedTv = ListItemUtil.getTV(this.itemView, R.id.tv_last_modified)
            previewImg = this.itemView.findViewById(R.id.img_preview)
            editImg = this.itemView.findViewById(R.id.img_edit)
            delImg = this.itemView.findViewById(R.id.img_delete)
        }
    }
}
