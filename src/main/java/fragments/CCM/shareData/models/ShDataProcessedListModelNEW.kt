/*
 * Holds the processed share-data list response in a lazily created companion object that registers
 * with BaseActivity for clear-data events. setList swaps the stored object, and appendList merges
 * another page's entries into it. onClearData or setList(null) drops it, so the next read of
 * instance builds a new, empty one.
 */
package fragments.CCM.shareData.models

import activities.BaseActivity
import com.google.gson.annotations.SerializedName
import listener.ClearAllModelsListener
import util.utilities.listAdapterUtil.ListUtil

class ShDataProcessedListModelNEW : ClearAllModelsListener {

    var response: Response = Response()

    init {
        // Every construction, including each lazy recreation after a clear, adds one more
        // listener.
        BaseActivity.addClearDataListener(this)
    }


    /**
     * Resets the shared object whichever instance receives the call.
     */
    override fun onClearData(): Boolean {
        _obj = null
        return true
    }

    val isValidData: Boolean
        get() = ListUtil.isValidArrayList(instance?.response?.data)

    fun appendList(shDataList: ShDataProcessedListModelNEW) {
        // Both data lists must be non-null. contains uses reference equality, since ShDataModelNEW
        // does not override equals, so only the very same objects are skipped.
        for (model in shDataList.response?.data!!) {
            if (!instance?.response?.data!!.contains(model))
                instance?.response?.data!!.add(model)
        }
    }

     /**
      * Gives 0 when no meta was received.
      */
     val metaCount: Int get() = if (instance?.response?.meta != null) instance?.response?.meta?.count!! else 0

    class Response {
        @SerializedName("msg")
        var message: String? = null

        @SerializedName("code")
        var code: String? = null

        var meta: ShDataProcessedListModelNEW.Meta? = null

        var data: ArrayList<ShDataModelNEW>? = null
    }

    class Meta {
        @SerializedName("batch_list_count")
        var count: Int = 0
    }

    fun setList(obj: ShDataProcessedListModelNEW?) {
        _obj = obj
    }



    companion object {

        /**
         * Reading this field creates an instance on demand, so instance never yields null after a
         * reset.
         */
        private var _obj: ShDataProcessedListModelNEW? = null
            get() {
                if (field == null) {
                    field = ShDataProcessedListModelNEW()
                }
                return field
            }

        val instance: ShDataProcessedListModelNEW?
            get() = _obj
    }
}
