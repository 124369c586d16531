/*
 * Keeps one shared type-of-service list, created lazily. A response is installed with setList,
 * checked with isValidData and read with getTypeOfService, and onClearData drops the shared
 * object.
 */
package fragments.Referral.model

import fragments.CCM.PlanWizard.models.MetaIdTitle
import listener.ClearAllModelsListener
import models.BaseModel
import okhttp3.internal.trimSubstring
import util.utilities.listAdapterUtil.ListUtil

class TypeOfServiceListModel : BaseModel(), ClearAllModelsListener {
    var response: Response? = null


    companion object {
        private var instance: TypeOfServiceListModel? = null
        fun getInstance(): TypeOfServiceListModel {
            if (instance == null) {
                instance = TypeOfServiceListModel()
            }
            return instance!!
        }
    }

    /**
     * Replaces the shared object itself, so later calls on any instance read obj's response.
     */
    fun setList(obj: TypeOfServiceListModel) {
        instance = obj
    }

    /**
     * Returns true only when there was an instance to discard.
     */
    override fun onClearData(): Boolean {
        if (instance != null) {
            instance = null
            return true
        }
        return false
    }


    fun isValidData(): Boolean {
        return getInstance().response != null && ListUtil.isValidList(getInstance().response!!.data)
    }

    // Strips the first five characters from each title
    fun getTypeOfService(): ArrayList<MetaIdTitle> {
        var items: ArrayList<MetaIdTitle> = ArrayList()
        // size!! throws when no response is set, so call isValidData first.
        for (i in 0 until getInstance().response?.data?.size!!) {
            val item: MetaIdTitle? = getInstance().response?.data?.get(i)
            // Skips five characters and trims the whitespace around the rest, so "ABCD- Lab "
            // gives "Lab". The titles change in place, so each later call cuts five more.
            item!!.title = item.title.trimSubstring(5)
            items.add(item)
        }
        return items
    }

    /**
     * Holds the reply's code and msg, and its data list starts empty.
     */
    class Response : BaseModel() {
        var code: String? = null
        var msg: String? = null
        var data: ArrayList<MetaIdTitle> = arrayListOf()
    }


}
