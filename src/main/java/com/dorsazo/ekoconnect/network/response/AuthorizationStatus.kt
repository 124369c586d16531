/*
 * Each field has a default, so parsed JSON may omit any key; errors has no @Json name, so it uses
 * its property name as the key.
 */
package com.dorsazo.ekoconnect.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AuthorizationStatus(
    @Json(name = "active")
    val active: Boolean = false,
    @Json(name = "host_url")
    val hostUrl: String? = null,
    @Json(name = "integratee")
    val integratee: Integratee? = null,
    val errors: List<String>? = null
)
