/*
 * Keeps one process-wide list of letter/order entries picked for attachment, with lookup,
 * replacement, removal and conversion to CrossItemData for display. Every instance method works on
 * the getInstance() list, not on the receiver's own dataList, so the companion instance is the
 * single store. clearModel empties that list and drops the instance, so the next getInstance
 * starts empty.
 */
package fragments.CCM.shareData.models

import fragments.CCM.goal.CrossItemData
import fragments.letterAndOrders.model.LetterOrderModel
import util.utilities.TextUtils
import util.utilities.listAdapterUtil.ListUtil

class AttachLetterModel {
    var dataList: ArrayList<LetterOrderModel.Data> = ArrayList()


    val isValidData: Boolean
        get() = ListUtil.isValidList(getInstance()?.dataList)

    /**
     * Compares ids with TextUtils.areTwoStringEqual and returns on the first hit. It returns false
     * when the list is not valid.
     */
    fun isLabResultExistInList(fileID: String?): Boolean {
        if (isValidData) {
            for (data in getInstance()?.dataList!!) {
                if (TextUtils.areTwoStringEqual(fileID, data.id))
                    return true
            }
        }
        return false
    }

    /**
     * Wraps each entry with its toString() as the display text and the entry itself as the data,
     * keeping list order.
     */
    fun getCrossData(): ArrayList<CrossItemData> {
        val crossDataList: ArrayList<CrossItemData> = ArrayList()
        for (actData in getInstance()?.dataList!!) {
            val crossItemData = CrossItemData()
            crossItemData.displayItem = actData.toString()
            crossItemData.dataItem = actData
            crossDataList.add(crossItemData)
        }
        return crossDataList
    }

    /**
     * Clears first, so this replaces the list rather than appending to it.
     */
    fun addLetterList(models: ArrayList<LetterOrderModel.Data>) {
        getInstance()?.dataList?.clear()
        getInstance()?.dataList?.addAll(models)
    }

    /**
     * Removes only the first entry whose id matches; for ids [a, b, c] and b, the index stops at 1
     * and [a, c] remains.
     */
    fun removeItem(dataItem: LetterOrderModel.Data) {
        if (isValidData) {
            var index = -1
            var found = false
            for (data in getInstance()?.dataList!!) {
                index++
                if (TextUtils.areTwoStringEqual(dataItem.id, data.id)) {
                    found = true
                    break
                }
            }
            if (found) {
                getInstance()?.dataList?.removeAt(index)
            }
        }
    }


    companion object {
        private var instance: AttachLetterModel? = null

        fun getInstance(): AttachLetterModel? {
            if (instance == null) {
                instance = AttachLetterModel()
            }
            return instance
        }

        fun clearModel() {
            if (instance != null) {
                instance?.dataList?.clear()
                instance = null
            }
        }
    }

}
