/*
 * Keeps one shared list of CCMRadiology results picked for attachment, with lookup by id,
 * wholesale replacement, removal by code and conversion to CrossItemData. All instance methods act
 * on the getInstance() list rather than on the receiver's own dataList. clearModel empties that
 * list and drops the instance, so the next getInstance returns a fresh, empty store.
 */
package fragments.CCM.shareData.models

import fragments.CCM.Interventions.models.CCMRadiology
import fragments.CCM.goal.CrossItemData
import models.Labs.LabOrder
import util.utilities.TextUtils
import util.utilities.listAdapterUtil.ListUtil

class AttachRadResultModel {
    var dataList: ArrayList<CCMRadiology> = ArrayList()


    val isValidData: Boolean
        get() = ListUtil.isValidList(getInstance()?.dataList)

    /**
     * Returns true at the first entry whose id equals fileID under TextUtils.areTwoStringEqual,
     * and false when the list is not valid.
     */
    fun isRadResultExistInList(fileID: String?): Boolean {
        if (isValidData) {
            for (data in getInstance()?.dataList!!) {
                if (TextUtils.areTwoStringEqual(fileID, data.id))
                    return true
            }
        }
        return false
    }

    /**
     * Each result becomes a CrossItemData with its toString() as the display text and the result
     * as the data, in list order.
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
     * Clears and then adds, so this replaces the list; models must be non-null because it is
     * force-unwrapped.
     */
    fun addRadResultList(models: ArrayList<CCMRadiology>?) {
        getInstance()?.dataList?.clear()
        getInstance()?.dataList?.addAll(models!!)
    }

    /**
     * Compares the given LabOrder's code with each radiology code and removes only the first
     * match; for codes [x, y] and y, index 1 is removed.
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
        private var instance: AttachRadResultModel? = null

        fun getInstance(): AttachRadResultModel? {
            if (instance == null) {
                instance = AttachRadResultModel()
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
