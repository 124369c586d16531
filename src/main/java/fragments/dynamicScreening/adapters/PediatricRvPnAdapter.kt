/*
 * Shows each Development record as a detailed row with a selection checkbox, its type, fail and
 * pass counts, last-modified date, creator and updater names, and one generated line per question.
 * Every label/value pair goes through getDiffTextFont, which appends a colon to the label and
 * styles the two parts differently. Ticking the checkbox writes into the Development object
 * itself, so the caller reads the selection back from the same dataList it passed in.
 */
package fragments.dynamicScreening.adapters

import android.text.Spanned
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import fragments.dynamicScreening.interfaces.ItemClickListener
import fragments.dynamicScreening.models.PediatricsListModel.Development
import fragments.dynamicScreening.models.PediatricsListModel.Question
import org.evsarix.carecinch.R
import util.utilities.Constants
import util.utilities.DateTimeUtil
import util.utilities.LayoutUtil
import util.utilities.TextUtils
import util.utilities.listAdapterUtil.ListItemUtil

class PediatricRvPnAdapter(val mAct: FragmentActivity, val dataList: ArrayList<Development>) : RecyclerView.Adapter<PediatricRvPnAdapter.RowViewHolder>() {

    private var mLayoutInflater: LayoutInflater = LayoutUtil.getLayoutInflater(mAct)

    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(listener: ItemClickListener?) {
        mItemClickListener = listener
    }

    class RowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val selectedChk: CheckBox = ListItemUtil.getCheckBox(itemView, R.id.chk_selected)

        val monthTv: TextView = ListItemUtil.getTV(itemView, R.id.tv_month)
        val questionsLayout: LinearLayout = ListItemUtil.getLinearLayout(itemView, R.id.questions_layout)

        val failTv: TextView = ListItemUtil.getTV(itemView, R.id.tv_fail)
        val passTv: TextView = ListItemUtil.getTV(itemView, R.id.tv_pass)

        val modifiedTv: TextView = ListItemUtil.getTV(itemView, R.id.tv_modified)
        val createdTv: TextView = ListItemUtil.getTV(itemView, R.id.tv_created)
        val updatedTv: TextView = ListItemUtil.getTV(itemView, R.id.tv_updated)

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
        val view = mLayoutInflater.inflate(R.layout.pediatric_list_pn_item, parent, false)
        return RowViewHolder(view)
    }

    override fun getItemCount(): Int {

        return dataList.size

    }

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        val item = getItem(position)
        // The checked state is restored from the item before the listener is replaced. A click
        // listener is used rather than a checked-change listener, so this programmatic set never
        // writes back into the item. Re-setting the listener on every bind keeps it pointing at
        // the current item.
        holder.selectedChk.isChecked = item.selected
        holder.selectedChk.setOnClickListener{
            item.selected = holder.selectedChk.isChecked
        }


        if (TextUtils.isTextValid(item.type)) {
            holder.monthTv.text = item.type
        }

        if (TextUtils.isTextValid(item.failCount)) {
            holder.failTv.text = getDiffTextFont("Fail", item.failCount!!)
        }
        if (TextUtils.isTextValid(item.passCount)) {
            holder.passTv.text = getDiffTextFont("Pass", item.passCount!!)
        }
        if (TextUtils.isTextValid(item.updated)) {

            // The raw server timestamp is reformatted for display before it is labelled.
            holder.modifiedTv.text = getDiffTextFont("Last Modified", DateTimeUtil.getDisplayDateServerSS(item.updated))
        }

        if (TextUtils.isTextValid(item.createdByName)) {
            holder.createdTv.text = getDiffTextFont("Created By", item.createdByName!!)
        }
        if (TextUtils.isTextValid(item.updatedByName)) {
            holder.updatedTv.text = getDiffTextFont("Updated by: ", item.updatedByName!!)

        }


        // Recycled holders still contain the question views of their previous item, so the layout
        // is cleared first; without this, questions would pile up on each rebind.
        holder.questionsLayout.removeAllViews()
        if (item.isValidQuesList()) {

            // Adds one line per question, in the order of item.questions.
            for (question in item.questions) {


                holder.questionsLayout.addView(getQuestionView(question))
            }
        }
        holder.itemView.setOnClickListener {

            mItemClickListener?.onItemClicked(position, item)

        }


    }

    /**
     * Builds a single "key: result" line. The question key must be non-null. A blank value shows "
     * - ", a value that getBoolFromStr reads as true shows "Pass", and any other value shows
     * "Fail".
     */
    private fun getQuestionView(question: Question): TextView {
        val textV = TextView(mAct)
        // Each line wraps its content and is centred vertically in the questions layout.
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER_VERTICAL
        textV.layoutParams = layoutParams
        val value = if (TextUtils.isTextValid(question.value)) if (TextUtils.getBoolFromStr(question.value)) "Pass" else "Fail" else " - "
        textV.text = getDiffTextFont(question.key!!, value)
        return textV

    }

    /**
     * Every label in this adapter passes through here, so the colon separator and the font styling
     * are applied in one place.
     */
    private fun getDiffTextFont(lText: String, rText: String): Spanned {

        return TextUtils.getDifferentFontText(lText + Constants.COLON, rText)
    }


    fun getItem(position: Int): Development {

        return dataList[position]


    }


}
