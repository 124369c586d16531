package com.dorsazo.ekoconnect.data.entities.recording

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * analysis is non-nullable, so its adapter rejects a missing or null value.
 */
@JsonClass(generateAdapter = true) data class RecordingAnalysisResponse(

    /**
     * The analysis result from the EkoConnect Service
     */
    @Json(name = "analysis")
    val analysis: ECRecordingAnalysis
)
