/*
 * Lists attached share-data detail items, each with a readable title and type, where clinical
 * items show their range or "All". Items that have a mime type and a type other than "referral"
 * show a preview icon. Tapping the icon passes the item's title, mime type and content to
 * DocumentsUtil.invokePreviewDocs, with ShDataUtilNEW.DIRECT_SHARE_DATA as the source.
 */
package fragments.CCM.shareData.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import fragments.CCM.sharedData.models.ShDataDetailModel as ShDataDetailModelNEW
import fragments.CCM.shareData.utils.ShDataUtilNEW
import fragments.Documents.DocumentsUtil

import java.util.ArrayList

import org.evsarix.carecinch.R

import util.utilities.TextUtils
import util.utilities.listAdapterUtil.ListItemUtil

class ShDataDetailListAdapterNEW(private val mActivity: FragmentActivity, private val dataList: ArrayList<ShDataDetailModelNEW>) : RecyclerView.Adapter<ShDataDetailListAdapterNEW.ItemViewHolder>() {

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var nameTv: TextView = view.findViewById(R.id.tv_name)
        var typeTv: TextView = view.findViewById(R.id.tv_type)
        var previewImg: ImageView = view.findViewById(R.id.img_preview)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = ListItemUtil.getInflatedLayout(mActivity, R.layout.share_data_attached_item_layout, parent)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(itemViewHolder: ItemViewHolder, position: Int) {
        val shDataDetail = getItem(position)
        // null check
        if (shDataDetail != null) {
            itemViewHolder.nameTv.text = getFormatTitle(shDataDetail)
            itemViewHolder.typeTv.text = getFormatType(shDataDetail)

            /*
               don't preview for referral.
             */
            if (TextUtils.isTextValid(shDataDetail.mimeType) && !TextUtils.areTwoStringEqual(shDataDetail.type, "referral")) {
                itemViewHolder.previewImg.visibility = View.VISIBLE
                // The preview receives the item's content directly from the bound model, tagged
                // with the direct-share source constant.
                itemViewHolder.previewImg.setOnClickListener { DocumentsUtil.invokePreviewDocs(mActivity, ShDataUtilNEW.DIRECT_SHARE_DATA, shDataDetail.title, shDataDetail.mimeType, shDataDetail.content) }
            }
        }
    }

    /**
     * Underscores become spaces before capitalization, so "lab_report" is capitalized from "lab
     * report". A null title becomes an empty string, and a clinical item without a valid range
     * gets " (All)".
     */
    private fun getFormatTitle(itemData: ShDataDetailModelNEW): String {
        val title: String = itemData.title?.replace("_", " ") ?: ""
        return TextUtils.makeFirstLetterCapitals(title) + if (TextUtils.areTwoStringEqualIgnoreCase(itemData.type, "clinical"))
            if (TextUtils.isAnyValidValues(itemData.rangeValue))
                " (" + itemData.rangeValue + ")"
            else
                " (All)"
        else
            ""
    }


    /**
     * Uses the same underscore replacement for the type; a null type reaches
     * makeFirstLetterCapitals as null.
     */
    private fun getFormatType(itemData: ShDataDetailModelNEW): String {
        return TextUtils.makeFirstLetterCapitals(itemData.type?.replace("_", " "))
    }


    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Indexes the backing list directly and throws for a position outside its bounds.
     */
    fun getItem(position: Int): ShDataDetailModelNEW {
        return dataList[position]
    }
}
