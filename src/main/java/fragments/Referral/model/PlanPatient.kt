/*
 * Gson mapping of the patient block: every field, dob and gender included, stays a nullable
 * string, so no date or enum parsing happens here and a missing key yields null.
 */
package fragments.Referral.model

import com.google.gson.annotations.SerializedName

data class PlanPatient(

    @SerializedName("subscriber_name")
    var subscriberName: String? = null,
    @SerializedName("member_id")
    var memberId: String? = null,
    @SerializedName("group_number")
    var groupNumber: String? = null,
    @SerializedName("address")
    var address: String? = null,
    @SerializedName("dob")
    var dob: String? = null,
    @SerializedName("gender")
    var gender: String? = null,
    @SerializedName("relationship")
    var relationship: String? = null)
