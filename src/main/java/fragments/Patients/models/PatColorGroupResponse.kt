/*
 * Gson target for the group-list reply, holding msg, code and the "data" array as dataList, which
 * starts as an empty list.
 */
package fragments.Patients.models

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class PatColorGroupResponse(
    @SerializedName("msg")
    var msg: String? = null,

    @SerializedName("code")
    var code: Int? = null,

    @SerializedName("data")
    var dataList: ArrayList<PatColorGroup> = ArrayList()
)
