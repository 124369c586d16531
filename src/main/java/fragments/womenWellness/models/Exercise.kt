/*
 * Gson model holding an activity level, read from activity_level, and a frequency.
 */
package fragments.womenWellness.models

import com.google.gson.annotations.SerializedName

class Exercise {

    @SerializedName("activity_level")
    var level: String? = null

    var frequency: String? = null
}
