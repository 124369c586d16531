/*
 * Holds one recording's attributes as read from a JSON object, with seven required fields, five
 * optional strings and a map of AuthorizedAction values keyed by string.
 */
package com.dorsazo.ekoconnect.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ECRecordingAttributes(
  @Json(name = "amazon_file_name")
  val fileName: String,

  @Json(name = "amazon_url_audio_filtered")
  val urlAudioFiltered: String?,

  @Json(name = "amazon_url_ecg_filtered")
  val urlEcgFiltered: String?,

  @Json(name = "created_at")
  val createdAt: String,

  @Json(name = "data_types")

  val dataTypes: List<String>,

  @Json(name = "endpoint_id")
  val endpointId: String,

  @Json(name = "id")
  val id: Int,

  @Json(name = "uuid")
  val uuid: String,

  @Json(name = "kind")
  val kind: String?,

  @Json(name = "position")
  val position: String?,

  @Json(name = "stance")
  val stance: String?,

  @Json(name = "actions")
  val actions: Map<String, AuthorizedAction>

)
