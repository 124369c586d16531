package com.dorsazo.ekoconnect.data.entities.recording

import com.squareup.moshi.JsonClass

/**
 * Contains the position, kind and stance of a recording
 */
@JsonClass(generateAdapter = true)
data class ECRecordingPositionDetails(
    val position: ECAuscultationPosition?,
    val kind: ECRecordingKind?,
    val stance: ECRecordingStance?
)
