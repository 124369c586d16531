// Stand-in for part of the renamed stethoscope SDK (com.dorsazo.ekoconnect) missing from the copy in the tree:
// an action the integratee may take, as the HTTP method and URL to call
// (read by the committed AuthorizedActionJsonAdapter).
package com.dorsazo.ekoconnect.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AuthorizedAction(
    @Json(name = "method") val method: String,
    @Json(name = "url") val url: String,
)
