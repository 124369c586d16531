/*
 * Carries one optional recording identifier, under the JSON key recording_id.
 */
package com.dorsazo.ekoconnect.network.socket

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecordingFinish(
    @Json(name = "recording_id") var recordingId: String? = null)
