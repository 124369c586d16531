/*
 * Mirrors an eligibility header from JSON. Gson fills each property from the key in its
 * @SerializedName, so renaming a Kotlin property keeps the mapping but changing an annotation
 * string breaks it. Every field is nullable and defaults to null, so a key missing from the
 * payload reads as null rather than false or zero.
 */
package fragments.Referral.model

import com.google.gson.annotations.SerializedName

/**
 * Keys mix PascalCase with one snake_case key, effective_date, and each must match the payload
 * exactly. Copay, Deductible and CoInsurance are Int, so a value with a fractional part fails to
 * parse. Both date fields are plain strings with no date parsing.
 */
data class HeaderInfo( @SerializedName("EligibilityStatus")
                            var eligStatus : Boolean? = null
                      ,@SerializedName("EligibilityDate")
                            var eligDate : String? = null
                      ,@SerializedName("Status")
                           var status : String? = null
                      ,@SerializedName("ServiceTypeCode")
                           var ServiceTypeCode : String? = null
                      ,@SerializedName("ServiceTypeName")
                           var ServiceTypeName : String? = null
                      ,@SerializedName("Copay")
                           var Copay : Int? = null
                      ,@SerializedName("Deductible")
                           var Deductible : Int? = null
                      ,@SerializedName("CoInsurance")
                           var CoInsurance : Int? = null
                      ,@SerializedName("IsMedicare")
                           var IsMedicare : Boolean? = null
                      ,@SerializedName("IsMedicaid")
                           var IsMedicaid : Boolean? = null
                      ,@SerializedName("IsInstitutional")
                           var IsInstitutional : Boolean? = null
                      ,@SerializedName("IsDisability")
                           var IsDisability : Boolean? = null
                      ,@SerializedName("IsESRD")
                           var IsESRD : Boolean? = null
                      ,@SerializedName("IsSNP")
                           var IsSNP : Boolean? = null
                      ,@SerializedName("IsLongTerm")
                           var IsLongTerm : Boolean? = null
                     ,@SerializedName("effective_date")
                       var  effectiveDate : String? = null

)
