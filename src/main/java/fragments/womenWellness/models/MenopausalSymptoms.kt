/*
 * Gson model for menopausal symptoms. Each symptom string pairs with a free-text value stored
 * under the same key plus _val or _comments, as hot_flashes pairs with hot_flashes_comments.
 */
package fragments.womenWellness.models

import com.google.gson.annotations.SerializedName

class MenopausalSymptoms {

    @SerializedName("hot_flashes")
    var hotFlashes: String? = null
    @SerializedName("hot_flashes_comments")
    var hotFlashesComm: String? = null

    @SerializedName("night_sweats")
    var nSweats: String? = null

    @SerializedName("night_sweats_val")
    var nSweatComm: String? = null

    var insomnia: String? = null

    @SerializedName("insomnia_val")
    var insomComm: String? = null

    @SerializedName("vaginal_dryness")
    var vDryness: String? = null

    @SerializedName("vaginal_dryness_val")
    var vDryComm: String? = null

}
