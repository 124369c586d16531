/*
 * Holds demographic settings, a list of titles and a list of relationship strings, inside a parsed
 * response, and keeps one shared instance in the companion. setList replaces that shared instance,
 * and getInstance creates an empty one on first use. isValidData checks the shared instance rather
 * than the receiver.
 */
package fragments.Demographic.models

import androidx.lifecycle.ViewModel
import com.google.gson.annotations.SerializedName
import util.utilities.TextUtils

class DemographicSettingModel : ViewModel() {
    var response: Response? = null

    fun setList(obj: DemographicSettingModel) {
        instance = obj
    }

    fun isValidData(): Boolean {
        getInstance().apply {
            if (this.response != null && this.response!!.data != null)
                // Valid means a response and its data are both present; empty lists still count as
                // valid.
                return true
        }
        return false
    }


    class Response {
        var code: String? = null
        var data: Data? = null
        var msg: String? = null
    }

    class Data {
        var titles: ArrayList<Prefix> = ArrayList()
        var relationships: ArrayList<String> = ArrayList()
    }

    class Prefix {
        var id: String? = null
        var title: String? = null

        @SerializedName("option_id")
        var optId: String? = null

        override fun toString(): String {
            // A null title throws here, because of the non-null assertion.
            return TextUtils.getValidText(title!!)
        }
    }

    companion object {
        private var instance: DemographicSettingModel? = null
        fun getInstance(): DemographicSettingModel {
            if (instance == null)
                instance = DemographicSettingModel()
            return instance!!
        }
    }
}
