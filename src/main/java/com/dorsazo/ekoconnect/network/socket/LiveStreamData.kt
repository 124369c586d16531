/*
 * Holds optional audio and ECG sample arrays, text fields and a sequence number, all null by
 * default, under the JSON names shown.
 */
package com.dorsazo.ekoconnect.network.socket

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveStreamData(
    var audio: ShortArray? = null,
    var ECG: ShortArray? = null,
    @Json(name = "heart_rate") var heartRate: String? = null,
    var position: String? = null,
    var posture: String? = null,
    var seq: Int? = null,
    @Json(name = "audio_type") var audioType: String? = null)
