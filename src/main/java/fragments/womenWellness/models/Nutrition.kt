/*
 * Gson model for nutrition answers, mostly nullable strings with two Boolean flags that each have
 * a matching text value.
 */
package fragments.womenWellness.models

import com.google.gson.annotations.SerializedName

class Nutrition {


    var calcium: String? = null
    var contraindications: String? = null

    /**
     * Gson fills this flag and dietary_sources_value independently, so the text can be present
     * while the flag is null or false.
     */
    @SerializedName("dietary_sources")
    var dietSource: Boolean? = null
    @SerializedName("dietary_sources_value")
    var dietSourceVal: String? = null

    @SerializedName("diet")
    var diet: String? = null

    @SerializedName("folic_acid")
    var folicAcid: String? = null
    /**
     * Frequency lives in its own key, so folic acid and its frequency can each be null on their
     * own.
     */
    @SerializedName("folic_acid_frequency")
    var folicAcidFreq: String? = null

    @SerializedName("multivitamin")
    var multivitamin: String? = null

    @SerializedName("multivitamin_frequency")
    var mulVitFreq: String? = null

    @SerializedName("sunlight_exposure")
    var sunLightExp: String? = null

    /**
     * Same flag-plus-text pattern as dietary sources, with the text in suppVal.
     */
    @SerializedName("supplement")
    var supplement: Boolean? = null
    @SerializedName("supplement_value")
    var suppVal: String? = null

    @SerializedName("vitamin_d")
    var vitD: String? = null

    @SerializedName("vitamin_d_supplement")
    var vitDSupp: String? = null


}
