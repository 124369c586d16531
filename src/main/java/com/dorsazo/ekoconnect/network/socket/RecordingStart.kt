/*
 * Holds an optional recording duration under the JSON key duration, defaulting to zero.
 */
package com.dorsazo.ekoconnect.network.socket

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecordingStart(
    @Json(name = "duration") var duration: Float? = 0F)
