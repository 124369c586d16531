/*
 * Menstrual history fields that Gson fills from the menstrual object nested in ExamData.
 */
package fragments.womenWellness.models

import androidx.lifecycle.ViewModel

import com.google.gson.annotations.SerializedName

/**
 * Extends ViewModel, yet Gson also creates it while parsing ExamData, and such instances are not
 * scoped to any lifecycle owner.
 */
class Menstrual : ViewModel() {

    var details: String? = null
    var dysmenorrhea: String? = null

    @SerializedName("last_month_period")
    var lastMonthPeriod: String? = null
    var menorrhagia: String? = null

    @SerializedName("menstrual_flow")
    var mensFlow: String? = null

    @SerializedName("menstrual_frequency")
    var mensFreq: String? = null

    @SerializedName("menses_statue")
    var mensesStatue: String? = null
}
