/*
 * Lists screening forms, one row each, showing the form's title and, when the form has a modified
 * timestamp, that formatted date. A tick icon marks forms that have been modified and a question
 * icon marks the rest. The layout is inflated per holder, each row is bound from dataList by
 * position, and a row tap hands that form to the ItemClickListener set last.
 */
package fragments.dynamicScreening.adapters

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import fragments.dynamicScreening.interfaces.ItemClickListener
import fragments.dynamicScreening.models.DynamicScreeningFormItemModel
import org.evsarix.carecinch.R
import util.utilities.DateTimeUtil
import util.utilities.LayoutUtil
import util.utilities.TextUtils
import util.utilities.listAdapterUtil.ListItemUtil

class ScreeningRvAdapter(
        val mAct: FragmentActivity,
        val dataList: ArrayList<DynamicScreeningFormItemModel>
) : RecyclerView.Adapter<ScreeningRvAdapter.RowViewHolder>() {

    private var mLayoutInflater: LayoutInflater = LayoutUtil.getLayoutInflater(mAct)

    /**
     * Stays null until set, and taps do nothing while it is null.
     */
    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(listener: ItemClickListener?) {
        mItemClickListener = listener
    }

    class RowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val titleTv: TextView = ListItemUtil.getTV(itemView, R.id.tv_title_screening)
        val modifierTv: TextView = ListItemUtil.getTV(itemView, R.id.tv_modifier)


    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
        val view = mLayoutInflater.inflate(R.layout.screens_list_item, parent, false)
        return RowViewHolder(view)
    }

    override fun getItemCount(): Int {

        return dataList.size

    }

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        val item = getItem(position)


        holder.titleTv.text = item.title
        // The icon and the date text below test the same modified field, so a row shows a tick
        // exactly when it also shows a date.
        setDrawableLeft(holder.titleTv, ContextCompat.getDrawable(mAct, if (TextUtils.isTextValid(item.modified)) R.drawable.ic_tick else R.drawable.ic_question)!!)


        // An empty string is written rather than skipping the assignment, so a recycled holder
        // never keeps the previous form's date.
        holder.modifierTv.text = if (TextUtils.isTextValid(item.modified)) DateTimeUtil.getDisplayDateServerSS(item.modified) else ""

        holder.itemView.setOnClickListener {

            // The listener receives the bound form model and the position captured at bind time.
            mItemClickListener?.onItemClicked(position, item)

        }


    }

    fun setDrawableLeft(textView: TextView, drawable: Drawable) {
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        // The padding is in pixels, not density-independent units.
        textView.compoundDrawablePadding = 5
    }

    fun getItem(position: Int): DynamicScreeningFormItemModel {

        return dataList[position]


    }


}
