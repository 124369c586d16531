/*
 * Callback for a received live stream socket message, passed along with its associated recording
 * request.
 */
package com.dorsazo.ekoconnect.eventlisteners.internal

import com.dorsazo.ekoconnect.network.requests.ECCreateRecordingRequest
import com.dorsazo.ekoconnect.network.socket.WebSocketMessage

interface InternalLiveStreamMessageListener {
    fun onSocketMessageReceived(message: WebSocketMessage, recordingRequestInfo: ECCreateRecordingRequest)
}
