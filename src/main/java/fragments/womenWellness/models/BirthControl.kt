/*
 * Gson model for two birth control method values, read from method_1 and method_2.
 */
package fragments.womenWellness.models

import com.google.gson.annotations.SerializedName

class BirthControl {

    @SerializedName("method_1")
    var method: String? = null

    @SerializedName("method_2")
    var method2: String? = null
}
