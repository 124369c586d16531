/*
 * Holds a recording's ids with mutable audio, ECG and analysis fields, all nullable and defaulting
 * to null.
 */
package com.dorsazo.ekoconnect.data.entities.recording

data class ECRecordingAggregate(
    val id: Int? = null,
    val uuid: String? = null,
    var audioUrl: String? = null,
    var ecgUrl: String? = null,
    var analysis: ECRecordingAnalysis? = null
)
