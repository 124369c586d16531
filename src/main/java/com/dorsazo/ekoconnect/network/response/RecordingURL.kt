/*
 * Holds five nullable strings from a JSON object, filename under its own key and four URLs under
 * snake_case keys; Moshi generates the adapter.
 */
package com.dorsazo.ekoconnect.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecordingURL(
    val filename: String?,
    @Json(name = "filtered_audio_url")
    val filteredAudioURL: String?,
    @Json(name = "filtered_ecg_url")
    val filteredEcgURL: String?,
    @Json(name = "unfiltered_audio_url")
    val unfilteredAudioURL: String?,
    @Json(name = "unfiltered_ecg_url")
    val unfilteredEcgURL: String?,
)
