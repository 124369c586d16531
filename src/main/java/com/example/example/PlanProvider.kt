package com.example.example

import com.google.gson.annotations.SerializedName

/**
 * The provider of an eligibility response.
 */
data class PlanProvider(
    @SerializedName("provider_name")
    var providerName: String? = null,
    @SerializedName("specialty")
    var specialty: String? = null,
    @SerializedName("npi")
    var npi: String? = null,
    @SerializedName("contact")
    var contact: String? = null
)
