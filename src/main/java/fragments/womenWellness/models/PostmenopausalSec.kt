/*
 * Gson model for the postmenopausal section: status, type, age and hormone replacement therapy
 * details.
 */
package fragments.womenWellness.models

import com.google.gson.annotations.SerializedName

class PostmenopausalSec {


    var age: String?=null

    @SerializedName("hormone_replacement_therapy")
    var hrt: String? = null

    @SerializedName("hormone_type")
    var hrtType: String? = null

    /**
     * The generic key type fills postmenoType, while hrtType reads hormone_type.
     */
    @SerializedName("type")
    var postmenoType: String? = null

    var postmenopausal: String? = null

    @SerializedName("hormone_years_taken")
    var horYearTaken: String? = null


}
