/*
 * Gson model for the breast part of the exam: whether discharge, lumps or pain is reported, on
 * which side, and self-exam.
 */
package fragments.womenWellness.models

import com.google.gson.annotations.SerializedName

class Breast {
    @SerializedName("discharge_side")
    var dischSide: String? = null
    var discharge: String? = null

    @SerializedName("lumps_side")
    var lumpSide: String? = null
    var lumps: String? = null
    var pain: String? = null

    @SerializedName("pain_side")
    var painSide: String? = null

    @SerializedName("self_exam")
    var selfExam: String? = null
}
