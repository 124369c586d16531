/*
 * Carries one socket message, with its JSON keys renamed through @Json.
 */
package com.dorsazo.ekoconnect.network.socket

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WebSocketMessage(
        @Json(name = "action_type")
        var requestedActionType: String? = null,
        @Json(name = "action_data")
        var message: Any? = null,
        var timestamp: String? = null
) {
    /**
     * True only for "recording_request" in any letter case. A null action type gives false.
     */
    val isRecordingRequested: Boolean
        get() {
            return requestedActionType?.equals("recording_request", ignoreCase = true) == true
        }
}
