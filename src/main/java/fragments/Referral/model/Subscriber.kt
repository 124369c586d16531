/*
 * Carries a subscriber's identifying details, mapped by Gson from snake_case JSON keys onto
 * camelCase properties.
 */
package fragments.Referral.model

import com.google.gson.annotations.SerializedName

/**
 * Each field is a nullable String set to null by default, so dob stays unparsed text.
 */
data class Subscriber(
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
    var relationship: String? = null
)
