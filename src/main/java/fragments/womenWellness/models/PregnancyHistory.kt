/*
 * Gson model of pregnancy history. Each count arrives as a nullable string, not a number, so
 * arithmetic needs parsing first.
 */
package fragments.womenWellness.models

import com.google.gson.annotations.SerializedName

class PregnancyHistory {

    var abortions: String? = null

    @SerializedName("full_term")
    var fullTerm: String? = null
    var living: String? = null
    var premature: String? = null

    @SerializedName("total_pregnancies")
    var totalPregnancies: String? = null

}
