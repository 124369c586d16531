/*
 * Callback contract for live stream lifecycle events keyed by stream ID, and for recording and
 * analysis start and completion.
 */
package com.dorsazo.ekoconnect.eventlisteners.external

import com.dorsazo.ekoconnect.data.entities.recording.ECRecordingAnalysis
import com.dorsazo.ekoconnect.network.response.ECRecording

interface ECLiveStreamListener{
  fun startedLiveStream(streamID: String, viewerURL: String)
  fun endedLiveStream(streamID: String)
  fun failedLiveStream(streamID: String, error: String)
  fun recordingStarted()
  /**
   * Both the recording and the analysis results may arrive as null.
   */
  fun recordingEnded(recording: ECRecording?)
  fun analysisStarted()
  fun analysisReady(analysis: ECRecordingAnalysis?)
}
