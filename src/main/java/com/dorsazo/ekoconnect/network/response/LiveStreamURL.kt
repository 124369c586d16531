/*
 * Holds four nullable strings read from snake_case JSON keys, with uuid using its own name; the
 * annotation asks Moshi to generate the adapter.
 */
package com.dorsazo.ekoconnect.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveStreamURL(
    @Json(name = "uuid") val uuid: String?,
    @Json(name = "auth_header") val authHeader: String?,
    @Json(name = "transmission_socket") val transmissionSocket: String?,
    @Json(name = "viewing_url") val viewingURL: String?
)
