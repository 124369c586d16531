/*
 * Gson model of a social history record: status, last update, marital status and comments, each
 * mapped from its JSON key.
 */
package fragments.womenWellness.models

import com.google.gson.annotations.SerializedName

class SocialHistory {

    var status: String? = null

    @SerializedName("last_updated")
    var lastUpdated: String? = null

    @SerializedName("marital_status")
    var maritalStatus: String? = null

    @SerializedName("comments")
    var commments: String? = null
}
