/*
 * Holds one shared lookup result in a companion field. getInstance creates it lazily, setList
 * swaps in another object, and onClearData drops it so the next access starts empty. The instance
 * methods read the shared object, not the receiver.
 */
package fragments.Referral.model

import listener.ClearAllModelsListener
import models.BaseModel
import util.utilities.listAdapterUtil.ListUtil

class ClearHouseLookupModel : BaseModel(),ClearAllModelsListener {
    var response: Response? = null

    companion object {
        private var instance: ClearHouseLookupModel? = null

        // Lazily creates the shared instance on first access
        fun getInstance() :ClearHouseLookupModel {
            if (instance==null) {
                instance = ClearHouseLookupModel()
            }
            return instance!!
        }
    }

    fun setList(obj: ClearHouseLookupModel) {
        instance = obj
    }

    /**
     * Returns true only when a shared instance existed to discard, so a second call in a row
     * returns false.
     */
    override fun onClearData(): Boolean {
        if (instance != null) {
            instance = null
            return true
        }
        return false
    }

    fun isValidData(): Boolean {
        if (getInstance().response != null) {
            if (ListUtil.isValidList(getInstance().response?.data)) {
                return true
            }
        }
        return false
    }
    /**
     * Gives the first data entry's id, which may itself be null, or an empty string when
     * isValidData fails.
     */
    fun getHouseId():String? {
        return if (isValidData())getInstance().response?.data?.get(0)?.id else ""
    }
    class Response : BaseModel() {
        var code: String? = null
        var msg: String? = null
        var data: List<Data> = emptyList()
    }

    class Data {
        var id: String? = null
    }
}
