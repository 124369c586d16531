// Stand-in for part of the renamed stethoscope SDK (com.dorsazo.ekoconnect) missing from the copy in the tree:
// the live-stream message that starts the analysis of a recording (read by the
// committed AnalysisStartMessageJsonAdapter).
package com.dorsazo.ekoconnect.network.socket

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AnalysisStartMessage(
    @Json(name = "recording_id") val recordingId: String? = null,
    @Json(name = "recording_kind") val kind: String? = null,
)
