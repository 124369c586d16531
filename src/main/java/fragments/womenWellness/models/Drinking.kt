/*
 * Gson model for the drinking section, which also carries tobacco, passive smoke and vaping
 * answers.
 */
package fragments.womenWellness.models

import com.google.gson.annotations.SerializedName

class Drinking {

    @SerializedName("drink_alcohol")
    var drinkAlc: String? = null

    @SerializedName("passive_smoke_exposure")
    var smokeExp: String? = null

    /**
     * Unlike the String answers, this is a Boolean that stays null, not false, when the key is
     * missing.
     */
    @SerializedName("tabacoo_cessation_discussed")
    var tobacDiscuss: Boolean? = null

    @SerializedName("use_tabacco")
    var useTobacco: String? = null

    @SerializedName("ever_had_passive_vaping")
    var vapExp: String? = null
}
