/*
 * Gson mapping of the payer's name, identifier and contact from snake_case keys, each left null
 * when its key is missing.
 */
package fragments.Referral.model

import com.google.gson.annotations.SerializedName

data class Payer(
    @SerializedName("payer_name")
    var payerName: String? = null,
    @SerializedName("payer_id")
    var payerId: String? = null,
    @SerializedName("contact")
    var contact: String? = null
)
