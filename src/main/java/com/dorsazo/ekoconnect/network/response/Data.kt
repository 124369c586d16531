/*
 * Value type with required attributes, id and type, each bound to the same-named JSON key.
 */
package com.dorsazo.ekoconnect.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Data(
  @Json(name = "attributes")
  val attributes: Attributes,
  @Json(name = "id")
  val id: String,
  @Json(name = "type")
  val type: String
)
