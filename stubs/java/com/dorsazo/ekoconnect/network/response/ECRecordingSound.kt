// Stand-in for part of the renamed stethoscope SDK (com.dorsazo.ekoconnect) missing from the copy in the tree:
// the sound files of a recording (read by the committed
// ECRecordingSoundJsonAdapter).
package com.dorsazo.ekoconnect.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ECRecordingSound(
    @Json(name = "download_sound_url") val downloadSoundUrl: String,
    @Json(name = "image") val image: String,
    @Json(name = "sound_url") val soundUrl: String,
)
