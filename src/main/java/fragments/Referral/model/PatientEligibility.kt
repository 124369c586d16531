/*
 * Holds one patient eligibility record that Gson maps from JSON, with each property bound by
 * @SerializedName to a snake_case key so the Kotlin names can differ from the JSON names.
 */
package fragments.Referral.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable var that defaults to null, so a JSON object missing any key still
 * deserializes and leaves that field null; the defaults also give the class a no-argument
 * constructor. eligibilityStatus is the only Boolean, while copay, deductible, dos and created are
 * plain strings with no numeric or date type here.
 */
data class PatientEligibility(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("control_number")
    var controlNumber: String? = null,
    @SerializedName("policy_no")
    var policyNo: String? = null,
    @SerializedName("eligibility_status")
    var eligibilityStatus: Boolean? = null,
    @SerializedName("group_number")
    var groupNumber: String? = null,
    @SerializedName("insurance_type")
    var insuranceType: String? = null,
    @SerializedName("comments")
    var comments: String? = null,
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("dos")
    var dos: String? = null,
    @SerializedName("copay")
    var copay: String? = null,
    @SerializedName("deductible")
    var deductible: String? = null,
    @SerializedName("created")
    var created: String? = null,
    @SerializedName("created_by")
    var createdBy: String? = null,
    @SerializedName("patient_name")
    var patientName: String? = null,
    @SerializedName("full_name")
    var fullName: String? = null,
    @SerializedName("insurance_plan_name")
    var insurancePlanName: String? = null,
    @SerializedName("type_name")
    var typeName: String? = null,
    @SerializedName("provider_name")
    var providerName: String? = null,
    @SerializedName("insurance_plan_type")
    var insurancePlanType: String? = null,
    @SerializedName("eq_service")
    var eqService: String? = null
)
