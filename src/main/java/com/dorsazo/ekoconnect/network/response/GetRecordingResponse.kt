/*
 * Wraps one required ECRecording taken from the top-level "data" key.
 */
package com.dorsazo.ekoconnect.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetRecordingResponse(
    @Json(name = "data")
    val recordingInfo: ECRecording
)
