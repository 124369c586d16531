/*
 * Gson-mapped pair of ServiceTypeBenefits groups, read from the JSON keys other_benefits and
 * service_type_benefits, both nullable.
 */
package fragments.Referral.model

import com.google.gson.annotations.SerializedName

data class BenefitsList( @SerializedName("other_benefits" )
                            var otherBenefits : ServiceTypeBenefits? = ServiceTypeBenefits(),
                         @SerializedName("service_type_benefits" )
                            var servTypeBenefits : ServiceTypeBenefits? = ServiceTypeBenefits()
)
