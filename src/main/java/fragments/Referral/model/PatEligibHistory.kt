/*
 * Wraps a PatientEligibility that Gson reads from the JSON key PatientEligibility.
 */
package fragments.Referral.model

import com.google.gson.annotations.SerializedName

data class PatEligibHistory(
        @SerializedName("PatientEligibility")
        var patientEligibility: PatientEligibility? = PatientEligibility()
)
