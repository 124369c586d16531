/*
 * Holds one patient eligibility record as it is read from or written to JSON with Gson, each
 * property bound to its JSON key through @SerializedName. Every property is a nullable var that
 * defaults to null, so a record can be built empty and filled in later, and a key missing from the
 * JSON leaves its property null.
 */
package com.example.example

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Because every constructor parameter has a default, Kotlin also emits a no-argument constructor
 * on the JVM. As a data class, its equals, hashCode, toString and copy cover all properties listed
 * here. Amounts, dates and age are kept as raw strings, and the flags are Boolean? so that null,
 * meaning the key was absent, stays distinct from false. Serializable lets instances go through
 * Java object serialization, since every field type here is String or Boolean, and both of those
 * are serializable.
 */
data class PatientEligibilityEdi(

    @SerializedName("id")
    var id: String? = null,

    @SerializedName("control_number")
    var controlNumber: String? = null,

    @SerializedName("str_270")
    var str270: String? = null,

    @SerializedName("str_271")
    var str271: String? = null,

    @SerializedName("clearing_house_id")
    var clearingHouseId: String? = null,

    @SerializedName("patient_id")
    var patientId: String? = null,

    @SerializedName("patient_insurance_id")
    var patientInsuranceId: String? = null,

    @SerializedName("submitter_id")
    var submitterId: String? = null,

    @SerializedName("submitter_name")
    var submitterName: String? = null,

    @SerializedName("status")
    var status: String? = null,

    @SerializedName("comments")
    var comments: String? = null,

    @SerializedName("practice_id")
    var practiceId: String? = null,

    @SerializedName("eq_service")
    var eqService: String? = null,

    @SerializedName("provider_id")
    var providerId: String? = null,

    @SerializedName("dos")
    var dos: String? = null,

    @SerializedName("copay")
    var copay: String? = null,

    @SerializedName("deductible")
    var deductible: String? = null,

    @SerializedName("created_by")
    var createdBy: String? = null,

    @SerializedName("updated_by")
    var updatedBy: String? = null,

    @SerializedName("created")
    var created: String? = null,

    @SerializedName("updated")
    var updated: String? = null,

    @SerializedName("insurance_type")
    var insuranceType: String? = null,

    @SerializedName("subscriber_relationship")
    var subscriberRelationship: String? = null,

    @SerializedName("policy_no")
    var policyNo: String? = null,

    @SerializedName("group_number")
    var groupNumber: String? = null,

    @SerializedName("eligibility_status")
    var eligibilityStatus: Boolean? = null,

    @SerializedName("is_medicare")
    var isMedicare: Boolean? = null,

    @SerializedName("is_medicaid")
    var isMedicaid: Boolean? = null,

    @SerializedName("is_institutional")
    var isInstitutional: Boolean? = null,

    @SerializedName("is_disability")
    var isDisability: Boolean? = null,

    @SerializedName("is_esrd")
    var isEsrd: Boolean? = null,

    @SerializedName("is_snp")
    var isSnp: Boolean? = null,

    @SerializedName("age")
    var age: String? = null,

    @SerializedName("effective_date")
    var effectiveDate: String? = null,

    @SerializedName("is_longTerm")
    var isLongTerm: Boolean? = null,

    @SerializedName("gender")
    var gender: String? = null,

    @SerializedName("raf_type")
    var rafType: String? = null,

    @SerializedName("entitlement")
    var entitlement: String? = null
) : Serializable
