// Stand-in for part of the renamed stethoscope SDK (com.dorsazo.ekoconnect) missing from the copy in the tree:
// the answer to creating a recording (read by the committed
// CreateRecordingResponseJsonAdapter).
package com.dorsazo.ekoconnect.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateRecordingResponse(
    @Json(name = "data") val body: ECRecording,
)
