/*
 * Gson target for an eligibility JSON response: each property takes the key in its SerializedName
 * annotation, and nested objects map to their own classes.
 */
package fragments.Referral.model

import com.example.example.PlanProvider
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, which gives a no-argument constructor, so keys absent from the
 * JSON keep the empty instances and lists below, while an explicit JSON null still nulls the
 * nullable properties.
 */
data class PatientEligibilityDetail(

    @SerializedName("HeaderInfo")

    var headerInfo:HeaderInfo? = HeaderInfo(),

    @SerializedName("primary_care_provider")
    var primaryCareProvider: PrimaryCareProvider? = PrimaryCareProvider(),

    @SerializedName("dependent")
    var dependent: ArrayList<String> = ArrayList(),

    @SerializedName("subscriber")
    var subscriber: Subscriber? = Subscriber(),

    @SerializedName("provider")
    var provider: PlanProvider? = PlanProvider(),

    @SerializedName("payer")
    var payer: Payer? = Payer(),

    @SerializedName("benefits_list")
    var benefitsListObj: BenefitsList? = BenefitsList(),

    @SerializedName("errors")
    var errors: ArrayList<String> = ArrayList(),

    @SerializedName("patient")
    var patient: PlanPatient? = PlanPatient(),

    @SerializedName("RiskAdjustmentFactor")
    var RiskAdjustmentFactor: RiskAdjustmentFactor? = RiskAdjustmentFactor()
)
