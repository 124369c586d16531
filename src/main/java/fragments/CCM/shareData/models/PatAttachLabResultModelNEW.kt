/*
 * Keeps one shared list of LabOrder results picked for attachment, with lookup by id, replacement,
 * removal by code and conversion to CrossItemData. Every instance method reads and writes the
 * getInstance() list rather than the receiver's own dataList. clearModel empties that list before
 * dropping the instance, so earlier holders see it empty and the next getInstance starts fresh.
 */
package fragments.CCM.shareData.models

import fragments.CCM.goal.CrossItemData
import models.Labs.LabOrder
import util.utilities.TextUtils
import util.utilities.listAdapterUtil.ListUtil

class PatAttachLabResultModelNEW {
    var dataList: ArrayList<LabOrder> = ArrayList()


    val isValidData: Boolean
        get() = ListUtil.isValidList(getInstance()?.dataList)

    /**
     * Matches fileID against each id with TextUtils.areTwoStringEqual and stops at the first hit;
     * an invalid list gives false.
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
     * Keeps list order; each entry's toString() becomes the display text and the entry itself the
     * data.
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
     * Replaces the list, because it is cleared first; a null models argument throws at the
     * force-unwrap.
     */
    fun addLabOrderList(models: ArrayList<LabOrder>?) {
        getInstance()?.dataList?.clear()
        getInstance()?.dataList?.addAll(models!!)
    }

    /**
     * Matches on code, not id, and removes only the first match; for codes [p, q, q] and q, index
     * 1 is removed and [p, q] remains.
     */
    fun removeItem(dataItem: LabOrder) {
        if (isValidData) {
            var index = -1
            var found = false
            for (data in getInstance()?.dataList!!) {
                index++
                if (TextUtils.areTwoStringEqual(dataItem.code, data.code)) {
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
        private var instance: PatAttachLabResultModelNEW? = null

        fun getInstance(): PatAttachLabResultModelNEW? {
            if (instance == null) {
                instance = PatAttachLabResultModelNEW()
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
