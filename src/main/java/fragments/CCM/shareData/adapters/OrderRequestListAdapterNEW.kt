/*
 * Shows a reorderable list of share-data order request rows, each with a number, a title, a
 * 1-based order and a type, where clinical items get a date-range suffix. The adapter changes the
 * caller's list in place. A tap on the cross icon removes an item, and drag callbacks from
 * RecyclerItemMoveCallback reorder it. Each bind writes the row's current position back into the
 * model's order field, so the models' order follows the list once rows are rebound after a drag
 * ends or an item is removed.
 */
package fragments.CCM.shareData.adapters

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import fragments.CCM.shareData.models.ShDataOrderReqModelNEW

import java.util.ArrayList
import java.util.Collections

import listener.RecyclerItemMoveCallback

import org.evsarix.carecinch.R

import util.utilities.ColorUtil
import util.utilities.Constants
import util.utilities.TextUtils
import util.utilities.listAdapterUtil.ListItemUtil

class OrderRequestListAdapterNEW(private val mActivity: FragmentActivity, private val mDataList: ArrayList<ShDataOrderReqModelNEW>) : RecyclerView.Adapter<OrderRequestListAdapterNEW.ItemViewHolder>(), RecyclerItemMoveCallback.ItemTouchHelperContract {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = ListItemUtil.getInflatedLayout(mActivity, R.layout.share_data_selected_item_layout, parent)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(itemViewHolder: ItemViewHolder, position: Int) {
        val dataModel = getItem(position)

        // null check
        if (dataModel != null) {
            // The number gets an empty label and a "#" prefix, so a number of 7 reads "#7".
            itemViewHolder.numTv.text = TextUtils.getDifferentFontText("", "#" + dataModel.number);

            itemViewHolder.titleTv.text = TextUtils.getDifferentFontText("Title" + Constants.COLON_SPACE, TextUtils.makeFirstLetterCapital(dataModel.title));
            // Order comes from the adapter position and not from the model, so the item at
            // position 0 reads "1" wherever it started.
            itemViewHolder.orderTv.text = TextUtils.getDifferentFontText("Order" + Constants.COLON_SPACE, (position + 1).toString())
            // The displayed order is stored back on the model, so a row's model only gets its new
            // order when that row is bound again.
            dataModel.order = (position + 1).toString()

            itemViewHolder.typeTv.text = TextUtils.getDifferentFontText("Type" + Constants.COLON_SPACE, dataModel.getTypeDisplayText() + getRangeText(dataModel))

            // Removal is by object from the shared list; the full refresh rebinds every row, so
            // the rows after it move up and get their order renumbered.
            itemViewHolder.removeImg.setOnClickListener {
                mDataList.remove(dataModel)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Only types equal to "clinical", ignoring case, get a suffix: start "a" and end "b" give " (a
     * to b)", and " (All)" is used when TextUtils.isAnyValidValues rejects both dates.
     */
    private fun getRangeText(itemData: ShDataOrderReqModelNEW): String {
        return if (TextUtils.areTwoStringEqualIgnoreCase(itemData.type, "clinical"))
            if (TextUtils.isAnyValidValues(itemData.startDate, itemData.endDate))
                " (" + itemData.startDate + " to " + itemData.endDate + ")"
            else
                " (All)"
        else
            ""
    }

    /**
     * Returns true only when the type passes TextUtils.isValidValues and matches the value,
     * ignoring case.
     */
    private fun validateType(type: String?, value: String): Boolean {
        return TextUtils.isValidValues(type) && type.equals(value, ignoreCase = true)
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var numTv: TextView = view.findViewById(R.id.tv_number)
        var titleTv: TextView = view.findViewById(R.id.tv_title)
        var orderTv: TextView = view.findViewById(R.id.tv_order)
        var typeTv: TextView = view.findViewById(R.id.tv_type)
        var parentll: LinearLayout = view.findViewById(R.id.ll_parent)
        var removeImg: ImageView = view.findViewById(R.id.img_cross)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    /**
     * Reads the backing list directly, so a position outside 0 until size throws instead of
     * returning null.
     */
    fun getItem(position: Int): ShDataOrderReqModelNEW? {
        return mDataList[position]
    }

    /**
     * Shifts the item one slot at a time with adjacent swaps: moving 1 to 3 swaps (1,2) and then
     * (2,3), and moving 3 to 1 swaps (3,2) and then (2,1), so the items in between shift by one.
     */
    override fun onRowMoved(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            (fromPosition until toPosition).forEach { Collections.swap(mDataList, it, it + 1) }
        } else {
            (fromPosition downTo (toPosition + 1)).forEach { Collections.swap(mDataList, it, it - 1) }
        }

        // Only the move is announced, so the order labels stay stale until onRowClear rebinds all
        // rows.
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onRowSelected(myViewHolder: Any) {
        val itemViewHolder = myViewHolder as ItemViewHolder
        // Highlights the row while it is being dragged; the cast assumes that the callback passes
        // this adapter's ItemViewHolder.
        itemViewHolder.parentll.setBackgroundColor(ColorUtil.getColor(mActivity, com.cocosw.bottomsheet.R.color.cyan_light))
    }

    override fun onRowClear(myViewHolder: Any) {
        val itemViewHolder = myViewHolder as ItemViewHolder
        itemViewHolder.parentll.setBackgroundColor(Color.WHITE)
        // Resets the highlight, then rebinds every row so the order labels and the models' order
        // match the positions after the drag.
        notifyDataSetChanged()
    }


}
