/*
 * Gson mapping of the primary care provider block, keeping npi and names as nullable strings that
 * default to null.
 */
package fragments.Referral.model

import com.google.gson.annotations.SerializedName

data class PrimaryCareProvider(

    @SerializedName("service_provider")
    var serviceProvider: String? = null,
    @SerializedName("npi")
    var npi: String? = null,
    @SerializedName("pcp_name")
    var pcpName: String? = null
)
