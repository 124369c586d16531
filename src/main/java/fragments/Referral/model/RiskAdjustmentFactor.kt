/*
 * Holds a patient's risk-adjustment details as read by Gson, with each property bound to the JSON
 * key named in its annotation.
 */
package fragments.Referral.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a key missing from the JSON leaves its field null, or an empty
 * list for OtherFactor.
 */
data class RiskAdjustmentFactor(
    @SerializedName("OtherFactor")
    var OtherFactor: ArrayList<String>  =arrayListOf(),
@SerializedName("Gender")
var Gender: String?=null,
@SerializedName("Age")
var Age: Int?=null,
@SerializedName("ReasonForEntitlement")
var ReasonForEntitlement: Int?=null,
@SerializedName("PatientEligibility")
var PatientEligibility: String?=null,
@SerializedName("IsMedicaid")
var IsMedicaid: Boolean?=null,
@SerializedName("IsMedicare")
var IsMedicare: Boolean?=null,
@SerializedName("EffectiveDate")
var EffectiveDate: String?=null
)
