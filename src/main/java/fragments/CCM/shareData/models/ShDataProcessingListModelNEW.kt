/*
 * Holds the in-process share-data list response in a lazily created companion object that signs up
 * with BaseActivity for clear-data events. setList replaces the stored object, and appendList adds
 * another page's entries to it. onClearData or setList(null) discards it, so the next read of
 * instance creates a fresh, empty one.
 */
package fragments.CCM.shareData.models

import activities.BaseActivity
import com.google.gson.annotations.SerializedName
import listener.ClearAllModelsListener
import util.utilities.listAdapterUtil.ListUtil

class ShDataProcessingListModelNEW : ClearAllModelsListener {

    var response: Response = Response()

    init {
        // Each new object, including every lazy recreation after a clear, registers another
        // listener.
        BaseActivity.addClearDataListener(this)
    }


    /**
     * Clears the shared object no matter which instance is called.
     */
    override fun onClearData(): Boolean {
        _obj = null
        return true
    }

    val isValidData: Boolean
        get() = ListUtil.isValidArrayList(instance?.response?.data)

    fun appendList(shDataList: ShDataProcessingListModelNEW) {
        // Neither data list may be null. contains compares references, because ShDataModelNEW
        // keeps the default equals, so only identical objects are skipped.
        for (model in shDataList.response?.data!!) {
            if (!instance?.response?.data!!.contains(model))
                instance?.response?.data!!.add(model)
        }
    }

     /**
      * Gives 0 when the response carried no meta.
      */
     val metaCount: Int get() = if (instance?.response?.meta != null) instance?.response?.meta?.count!! else 0

    class Response {
        @SerializedName("msg")
        var message: String? = null

        @SerializedName("code")
        var code: String? = null

        var meta: Meta? = null

        var data: ArrayList<ShDataModelNEW>? = null
    }

    class Meta {
        @SerializedName("batch_list_count")
        var count: Int = 0
    }

    fun setList(obj: ShDataProcessingListModelNEW?) {
        _obj = obj
    }



    companion object {

        /**
         * The getter builds a new instance when the field is null, so instance always returns an
         * object.
         */
        private var _obj: ShDataProcessingListModelNEW? = null
            get() {
                if (field == null) {
                    field = ShDataProcessingListModelNEW()
                }
                return field
            }

        val instance: ShDataProcessingListModelNEW?
            get() = _obj
    }
}
