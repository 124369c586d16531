/*
 * Shows each Development record as a row with its type, fail and pass counts and a status icon.
 * The icon and badge colours are chosen from those counts. RecyclerView inflates a row once per
 * holder in onCreateViewHolder, then onBindViewHolder fills that row from dataList by position.
 * Taps go to whichever ItemClickListener was set last. dataList is the caller's own list, so
 * changes to it only show after the usual adapter notify calls.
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
import fragments.dynamicScreening.models.PediatricsListModel.Development
import org.evsarix.carecinch.R
import util.utilities.Constants
import util.utilities.LayoutUtil
import util.utilities.TextUtils
import util.utilities.listAdapterUtil.ListItemUtil

class PediatricRvAdapter(val mAct: FragmentActivity, val dataList: ArrayList<Development>) : RecyclerView.Adapter<PediatricRvAdapter.RowViewHolder>() {

    private var mLayoutInflater: LayoutInflater = LayoutUtil.getLayoutInflater(mAct)

    /**
     * Stays null until setOnItemClickListener is called, and row taps are silently ignored while
     * it is null.
     */
    private var mItemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(listener: ItemClickListener?) {
        mItemClickListener = listener
    }

    class RowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val monthTv: TextView = ListItemUtil.getTV(itemView, R.id.tv_month)
        val failTv: TextView = ListItemUtil.getTV(itemView, R.id.tv_fail)
        val passTv: TextView = ListItemUtil.getTV(itemView, R.id.tv_pass)


    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
        val view = mLayoutInflater.inflate(R.layout.pediatric_list_item, parent, false)
        return RowViewHolder(view)
    }

    override fun getItemCount(): Int {

        return dataList.size

    }

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        val item = getItem(position)


        val type = item.type
        // When type is present, both failCount and passCount must be non-null numeric strings,
        // because they are forced and parsed to choose the icon.
        if (TextUtils.isTextValid(type)) {
            holder.monthTv.text = type
            setDrawableLeft(holder.monthTv, getRelatedDrawable(item.failCount!!.toInt(), item.passCount!!.toInt()))
        }
        // Each badge is reset to grey before its conditional colour because holders are recycled;
        // without the reset a row could keep the red or green of an earlier item.
        holder.failTv.background = ContextCompat.getDrawable(mAct, R.drawable.bg_grey_rounded)
        if (TextUtils.isTextValid(item.failCount)) {
            holder.failTv.text = TextUtils.getDifferentFontTextWhiteColor("Fail" + Constants.COLON, item.failCount)
            // A count of "0" leaves the badge grey and "2" turns it red; the pass badge below
            // turns green the same way.
            if (item.failCount!!.toInt() > 0) holder.failTv.background = ContextCompat.getDrawable(mAct, R.drawable.bg_red_rounded)
        }
        holder.passTv.background = ContextCompat.getDrawable(mAct, R.drawable.bg_grey_rounded)
        if (TextUtils.isTextValid(item.passCount)) {
            holder.passTv.text = TextUtils.getDifferentFontTextWhiteColor("Pass" + Constants.COLON, item.passCount)
            if (item.passCount!!.toInt() > 0) holder.passTv.background = ContextCompat.getDrawable(mAct, R.drawable.bg_green_rounded)
        }
        holder.itemView.setOnClickListener {

            // The position captured when the row was bound is what the listener receives.
            mItemClickListener?.onItemClicked(position, item)

        }


    }

    fun setDrawableLeft(textView: TextView, drawable: Drawable) {
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        // The padding is in pixels, not density-independent units.
        textView.compoundDrawablePadding = 5
    }

    /**
     * Fail count takes priority over pass count. For example, fail 2 gives yellow, fail 5 gives
     * red, fail 0 with pass 3 gives a tick, and fail 0 with pass 0 stays the question mark. A
     * negative fail count also falls through to the question mark.
     */
    fun getRelatedDrawable(failCount: Int, passCount: Int): Drawable {
        var drawableId = R.drawable.ic_question
        if (failCount in 1..2) {
            drawableId = R.drawable.ic_notify_yellow
        } else if (failCount >= 3) {
            drawableId = R.drawable.ic_notify_red
        } else if (failCount == 0 && passCount > 0) {
            drawableId = R.drawable.ic_tick
        }

        // Asserts that the resource resolves, since getDrawable's result is nullable.
        return ContextCompat.getDrawable(mAct, drawableId)!!
    }

    fun getItem(position: Int): Development {

        return dataList[position]


    }


}
