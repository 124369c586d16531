/*
 * Wraps the JSON "Inactive" array as a list of Inactive entries, which is empty by default.
 */
package fragments.Referral.model

import com.google.gson.annotations.SerializedName

data class ServiceTypeBenefits(
    @SerializedName("Inactive")

    var inactives: ArrayList<Inactive> = arrayListOf()

)
