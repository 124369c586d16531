/*
 * Keeps one shared, lazily created holder for a referral contact history reply, whose Response
 * gives a code, a message and a ReferralContact list. setList swaps the shared holder, isValidData
 * checks it, and onClearData drops it so the next getInstance starts empty.
 */
package fragments.Referral.model

import java.util.ArrayList

import listener.ClearAllModelsListener

import models.BaseModel

import util.utilities.listAdapterUtil.ListUtil

class ReferralContactHistListModel : BaseModel(), ClearAllModelsListener {
    var response: Response? = null

    fun setList(obj: ReferralContactHistListModel) {
        instance = obj
    }

    class Data : BaseModel() {
        var data: ArrayList<ReferralContact> = ArrayList()
    }

    class Response : BaseModel() {
        var code: String? = null
        var msg: String? = null
        var data: ArrayList<ReferralContact> = ArrayList()
    }

    /**
     * Returns true only when there was a holder to drop.
     */
    override fun onClearData(): Boolean = if (instance != null) {
        instance = null
        true
    } else {
        false
    }

    /**
     * Checks the shared holder, not this object; a null response yields false.
     */
    fun isValidData() = getInstance().let { model ->
        model.response?.let {
            if (ListUtil.isValidList(it.data)) true else false
        } ?: false
    }

    companion object {
        private var instance: ReferralContactHistListModel? = null

        // Lazily creates and keeps the shared instance
        fun getInstance(): ReferralContactHistListModel =
            instance ?: ReferralContactHistListModel().also { instance = it }
    }

}
