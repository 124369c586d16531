/*
 * Keeps a lazily created shared settings object holding a list of E/M categories. Every
 * constructed object registers itself as a clear-data listener with BaseActivity. onClearData
 * nulls the shared reference, so the next read of instance builds a fresh, empty object. setList
 * swaps in a parsed object, and isValidData checks the shared object for response data.
 */
package fragments.ESuperBill.model

import activities.BaseActivity
import com.google.gson.annotations.SerializedName
import listener.ClearAllModelsListener

class EncEnmSettingModel : ClearAllModelsListener {
    var response: Response? = null
    override fun onClearData(): Boolean {
        _obj = null
        return true
    }

    init {
        BaseActivity.addClearDataListener(this)
    }

    class Response {
        var code: String? = null

        /**
         * The JSON field "msg" is read into message.
         */
        @SerializedName("msg")
        var message: String? = null
        var data: ArrayList<EMCategory>? = null
    }

    fun setList(obj: EncEnmSettingModel) {
        _obj = obj
    }

    fun isValidData(): Boolean {
        instance!!.apply {
            if (this.response != null && this.response!!.data != null)
                return true
        }
        return false
    }

    companion object {
        private var _obj: EncEnmSettingModel? = null


        @JvmStatic
        val instance: EncEnmSettingModel?
            get() {
                if (_obj == null)
                    _obj = EncEnmSettingModel()
                return _obj
            }
    }
}
