/*
 * Holds one analysis result for a recording, with each property bound to a snake_case JSON key;
 * ECRecordingAnalysisJsonAdapter reads and writes it using these same keys.
 */
package com.dorsazo.ekoconnect.data.entities.recording

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only results, errors and id are non-nullable; every other property is null when its key is
 * absent or null.
 */
@JsonClass(generateAdapter = true)
data class ECRecordingAnalysis(
    @Json(name = "algorithm_version")
    val algorithmVersion: String?,
    @Json(name = "classifications")
    val results: List<ECResults>,
    @Json(name = "created_at")
    val createdAt: String?,
    @Json(name = "emat")
    val emat: String?,
    @Json(name = "errors")
    val errors: List<Any>,
    @Json(name = "heart_rate")
    val heartRate: String?,
    @Json(name = "id")
    val id: Int,
    @Json(name = "qrs_duration")
    val qrsDuration: String?,
    @Json(name = "recording_created_at")
    val recordingCreatedAt: String?,
    @Json(name = "recording_id")
    val recordingId: Int?,
    @Json(name = "recording_uuid")
    val recordingUuid: String?
)
