// Stand-in for part of the renamed stethoscope SDK (com.dorsazo.ekoconnect) missing from the copy in the tree:
// the integratee (the app's account) of an authorization status (read by the
// committed IntegrateeJsonAdapter).
package com.dorsazo.ekoconnect.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Integratee(
    @Json(name = "data") val data: Data,
)
