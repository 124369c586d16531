/*
 * Turns a list of share-data records into rows that show the request date, status, requester name
 * and an optional file summary, and wires each row's buttons to navigation, preview or messaging.
 * onCreateViewHolder inflates the row layout into an ItemViewHolder, which looks up the child
 * views once. onBindViewHolder reads the record at a position from dataList and fills those views.
 * Clicks either replace the current fragment through BaseActivity.replaceFragmentByTag, open a PDF
 * preview, or send a message through ShDataUtilNEW. mNavDirection decides whether the message
 * button may be shown.
 */
package fragments.CCM.shareData.adapters

import activities.BaseActivity

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import communication.fragments.patientMessage.PatientChatUtil.PatientChatUtil

import fragments.CCM.sharedData.ShDataDetailListFragment as ShDataDetailListFragmentNEW
import fragments.CCM.shareData.fragments.ShDataViaEmailFaxFragmentNEW
import fragments.CCM.shareData.models.ShDataModelNEW
import fragments.CCM.shareData.utils.ShDataUtilNEW
import fragments.Documents.DocumentsUtil

import org.json.JSONException
import org.evsarix.carecinch.R

import util.utilities.AppData
import util.utilities.DateTimeUtil
import util.utilities.TextUtils
import util.utilities.enumUtil.ShareDataStatusEnum
import util.utilities.listAdapterUtil.ListItemUtil
import util.utilities.listAdapterUtil.ListUtil

/**
 * The row count and each bound record come straight from dataList, held by reference.
 */
class ShDataProcessListAdapterNEW (
    private val mActivity: FragmentActivity,
    private val mNavDirection: String,
    private val dataList: ArrayList<ShDataModelNEW>
) : RecyclerView.Adapter<ShDataProcessListAdapterNEW.ItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val inflatedLayout = ListItemUtil.getInflatedLayout(
            mActivity, R.layout.share_data_process_item_layout, parent)
        return ItemViewHolder(inflatedLayout)
    }

    /**
     * The transaction part and the requester part are filled independently, so a record with a
     * null shDataTransactionModel only gets its requester line set.
     */
    override fun onBindViewHolder(itemViewHolder: ItemViewHolder, position: Int) {
        val item = getItem(position)
        if (item.shDataTransactionModel != null) {
            itemViewHolder.reqOnTv.text = TextUtils.getDifferentFontText(
                "Requested On: ", DateTimeUtil.getDisplayDateTimeFAMPM(
                item.shDataTransactionModel!!.created))
            val status = TextUtils.getValidText(item.shDataTransactionModel!!.status)
            itemViewHolder.statusTv.text =TextUtils.getDifferentFontText(
                "Status: ", TextUtils.makeFirstLetterCapital(status))
            // A status matching PROCESSING or SHARED, ignoring case, hides the share button.
            // Otherwise the message button is shown only when
            // PatientChatUtil.isFromPPComm(mNavDirection) is true.
            if (TextUtils.areTwoStringEqualIgnoreCase(status, ShareDataStatusEnum.PROCESSING.toString(),
                    ShareDataStatusEnum.SHARED.toString())) {
                itemViewHolder.shareBtn.visibility = View.GONE
            } else if (PatientChatUtil.isFromPPComm(mNavDirection)) { // pp side
                itemViewHolder.msgBtn.visibility = View.VISIBLE
            }

            // Listeners are set on every bind so that a recycled holder acts on the record now at
            // this position, not on an earlier one.
            itemViewHolder.shareBtn.setOnClickListener {
                BaseActivity.replaceFragmentByTag(
                    mActivity,
                    ShDataViaEmailFaxFragmentNEW.newInstance(item.shDataTransactionModel, "")
                )
            }

            // The message sends the record's fileUuid together with the current patient pid from
            // AppData.
            itemViewHolder.msgBtn.setOnClickListener {
                try {
                    ShDataUtilNEW.getInstance().sendShDataMsg(
                        item.shDataTransactionModel!!.fileUuid,
                        AppData.getInstance().patPid
                    )
                } catch (e: JSONException) {
                    // A JSONException is wrapped as unchecked so it can leave the click lambda.
                    throw RuntimeException(e)
                }
            }

            // Both views are hidden first so a recycled row that showed a file earlier doesn't
            // keep it. They come back only when fileUuid and filesize are both valid text.
            itemViewHolder.fileTv.visibility = View.GONE
            itemViewHolder.iconImg.visibility = View.GONE
            if (TextUtils.isTextValid(item.shDataTransactionModel!!.fileUuid) &&
                TextUtils.isTextValid(item.shDataTransactionModel!!.filesize)
            ) {
                itemViewHolder.fileTv.visibility = View.VISIBLE
                // For example, pageCount 3 gives "(3 Pages, " followed by ShDataUtilNEW.getSizeStr
                // of filesize and ")".
                itemViewHolder.fileTv.text = "(" +
                        item.shDataTransactionModel!!.pageCount + " Pages, " +
                        ShDataUtilNEW.getSizeStr(item.shDataTransactionModel!!.filesize) + ")"
                itemViewHolder.iconImg.visibility = View.VISIBLE
                // Opens the file as a "pdf" preview under ShDataUtilNEW.DIRECT_SHARE_DATA, passing
                // an empty string as the third argument.
                itemViewHolder.fileTv.setOnClickListener{
                    DocumentsUtil.invokePreviewDocs(
                            mActivity, ShDataUtilNEW.DIRECT_SHARE_DATA, "",
                            "pdf", item.shDataTransactionModel!!.fileUuid
                        )
                }
            }

            // A whole-row click to the detail-list fragment is attached only when detailList
            // passes ListUtil.isValidList.
            if (ListUtil.isValidList(item.shDataTransactionModel!!.detailList)) {
                itemViewHolder.itemView.setOnClickListener {
                    BaseActivity.replaceFragmentByTag(
                        mActivity, ShDataDetailListFragmentNEW.newInstance(
                            item.shDataTransactionModel!!.detailList
                        )
                    )
                }
            }
        }

        if (item.sharedByModel != null) {
            // The requester's first, middle and last names are joined by TextUtils.getSpacedString
            // behind a "Requested By: " label.
            itemViewHolder.reqByTv.text = TextUtils.getDifferentFontText(
                "Requested By: ", TextUtils.getSpacedString(
                    item.sharedByModel!!.fname,
                    item.sharedByModel!!.mname, item.sharedByModel!!.lname
                )
            )
        }
    }

    /**
     * Returns true only when type passes TextUtils.isValidValues and equals value, ignoring case.
     */
    private fun validateType(type: String, value: String): Boolean {
        return TextUtils.isValidValues(type) && type.equals(value, ignoreCase = true)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * A position outside dataList throws IndexOutOfBoundsException.
     */
    fun getItem(position: Int): ShDataModelNEW {
        return dataList[position]
    }

    /**
     * The view lookups run once per holder, so binding only sets text, visibility and listeners.
     */
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var reqOnTv: TextView = view.findViewById(R.id.tv_requested_on)
        var reqByTv: TextView = view.findViewById(R.id.tv_requested_by)
        var fileTv: TextView = view.findViewById(R.id.tv_file)
        var iconImg: ImageView = view.findViewById(R.id.img_attachment)
        var statusTv: TextView = view.findViewById(R.id.tv_status)
        var shareBtn: Button = view.findViewById(R.id.img_share)
        var msgBtn: Button = view.findViewById(R.id.img_msg)
    }
}
