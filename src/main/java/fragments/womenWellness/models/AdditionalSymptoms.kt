/*
 * Holds the additional-symptoms section of a women's wellness record as nullable strings that Gson
 * fills from JSON. Each property starts null and stays null when its key is absent. Properties
 * with @SerializedName take their JSON key from the annotation; the rest use the property name
 * itself as the key.
 */
package fragments.womenWellness.models

import com.google.gson.annotations.SerializedName

class AdditionalSymptoms {
    @SerializedName("abnormal_bleeding")
    var abnHemaBleed: String? = null

    /**
     * The JSON key set_all_others_negative lands in allOtherNeg, so code must read this property
     * under its short name.
     */
    @SerializedName("set_all_others_negative")
    var allOtherNeg: String? = null
    var anxiety: String? = null

    var comments: String? = null

    @SerializedName("decreased_libido")
    var decLibido: String? = null
    var depression: String? = null

    @SerializedName("difficulty_falling_asleep")
    var diffAsleep: String? = null
    var dyspareunia: String? = null

    @SerializedName("history_of_infertility")
    var histOfInfer: String? = null

    @SerializedName("last_updated")
    var lastUpdated: String? = null

    /**
     * Gson matches this key character for character, so editing the string stops the value from
     * loading.
     */
    @SerializedName("no_assciated_symptoms")
    var noAssciatedSymptoms: String? = null

    @SerializedName("no_partinent_negatives")
    var noPartNeg: String? = null

    /**
     * The other_val key fills nocOtherComm, and other2_val below fills sexDysComm, so the text
     * reached for each key follows these annotations, not the property names.
     */
    @SerializedName("other_val")
    var nocOtherComm: String? = null
    var nocturia: String? = null
    var other: String? = null
    var other2: String? = null

    @SerializedName("other2_val")
    var sexDysComm: String? = null

    @SerializedName("sexual_dysfunction")
    var sexDysfunc: String? = null

    @SerializedName("sleep_disturbances")
    var sleepDisturb: String? = null


    @SerializedName("abnormal_vaginal_bleeding")
    var abnVBleed: String? = null

    var status: String? = null

    @SerializedName("urinary_incontinence")
    var urinInc: String? = null

    @SerializedName("uninary_urgency")
    var urinUrgency: String? = null

    @SerializedName("vaginal_discharge")
    var vDischarge: String? = null
    @SerializedName("vaginal_itch")
    var vItch: String? = null
}
