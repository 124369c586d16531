/*
 * Holds one process-wide list response of shared items. setList installs a parsed response as the
 * shared instance, appendList merges later pages into it, and onClearData drops it so the next
 * getInstance starts empty. All reads go through getInstance rather than this.
 */
package fragments.CCM.shareData.models

import activities.BaseActivity
import com.google.gson.annotations.SerializedName
import listener.ClearAllModelsListener
import util.utilities.listAdapterUtil.ListUtil

class ShDataSharedListModelNEW : ClearAllModelsListener {
    init {
        // Each constructed instance registers itself, so a clear-data signal on any of them resets
        // the shared slot.
        BaseActivity.addClearDataListener(this)
    }

    var response: Response = Response()

    fun setList(obj : ShDataSharedListModelNEW) {
        _obj = obj
    }

    override fun onClearData(): Boolean {
        _obj = null
        return true
    }

    /**
     * Checks the shared instance's data, not this object's.
     */
    fun isValidData(): Boolean {
        return ListUtil.isValidArrayList(getInstance().response.data)
    }

    /**
     * Adds only items the shared list does not already contain, in obj's order; both lists must be
     * non-null or the !! throws.
     */
    fun appendList(obj : ShDataSharedListModelNEW) {
        for (n in obj.response.data!!) {
            if (!getInstance().response.data!!.contains(n)) {
                getInstance().response.data!!.add(n)
            }
        }
    }

    /**
     * Falls back to 0 when the shared response has no meta block.
     */
    val metaCount: Int get() {
        return if (null != getInstance().response.meta) {
            getInstance().response.meta!!.count
        }else {
            0
        }
    }

    class Response{
        @SerializedName("code")
        var code: String? = null
        @SerializedName("msg")
        var message: String? = null
        var data: ArrayList<ShDataModelNEW>? = null
        var meta: Meta? = null
    }

    class Meta{
        @SerializedName(value = "batch_list_count")
        var count: Int = 0
    }

    companion object{
        private var _obj : ShDataSharedListModelNEW? = null
        fun getInstance() : ShDataSharedListModelNEW {
            if (null == _obj) {
                _obj = ShDataSharedListModelNEW()
            }
            return _obj!!
        }
    }

}
