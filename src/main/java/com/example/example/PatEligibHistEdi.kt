package com.example.example

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One eligibility history entry with its EDI 270 request and 271 response.
 */
data class PatEligibHistEdi(
    @SerializedName("PatientEligibility")
    var patientEligibility: PatientEligibilityEdi? = PatientEligibilityEdi()
) : Serializable
