/*
 * Holds one benefit entry parsed by Gson, with each property bound to a snake_case JSON key
 * through @SerializedName.
 */
package fragments.Referral.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable String that defaults to null, so a key missing from the JSON leaves
 * its property null and the no-argument constructor still exists.
 */
data class Inactive(
    @SerializedName("benefit_name")
    var benefitName: String? = null,
    @SerializedName("coverage_level_code")
    var coverageLevelCode: String? = null,
    @SerializedName("service_types")
    var serviceTypes: String? = null,
    @SerializedName("insurance_type")
    var insuranceType: String? = null,
    @SerializedName("description")
    var description: String? = null,
    @SerializedName("authorization")
    var authorization: String? = null,
    @SerializedName("in_plan_network_indicator")
    var inPlanNetworkIndicator: String? = null,
    @SerializedName("message")
    var message: String? = null,
    @SerializedName("procedure_code")
    var procedureCode: String? = null
)
