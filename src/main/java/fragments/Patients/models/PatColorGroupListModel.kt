/*
 * Keeps one shared PatColorGroupListModel in the companion, which getInstance creates on first
 * use. setList swaps in another object as that shared one, and isValidData always checks the
 * shared object's response rather than its receiver's.
 */
package fragments.Patients.models

import androidx.lifecycle.ViewModel

import util.utilities.listAdapterUtil.ListUtil

class PatColorGroupListModel : ViewModel() {

    var response: PatColorGroupResponse? = null

    fun setList(obj: PatColorGroupListModel) {
        instance = obj
    }

    /**
     * This is false while the shared response is null; otherwise ListUtil.isValidArrayList decides
     * based on its dataList.
     */
    fun isValidData(): Boolean {
        if (getInstance().response != null) {
            return ListUtil.isValidArrayList(getInstance().response!!.dataList)
        }
        return false
    }
    companion object {
        private var instance: PatColorGroupListModel? = null
        fun getInstance(): PatColorGroupListModel {
            if (instance == null) {
                instance = PatColorGroupListModel()
            }
            return instance!!
        }
    }
}
