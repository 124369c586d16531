package com.dorsazo.ekoconnect.eventlisteners.external

import com.dorsazo.ekoconnect.data.entities.recording.ECRecordingAggregate
import com.dorsazo.ekoconnect.network.response.ECRecording
import java.io.File

/**
 * Every object and file argument here is nullable, including the exception in onRecordingFailed,
 * so implementations must check each before use. onRecordingCreatedLocally and onDataLoss pass
 * several files at once, any of which may be absent.
 */
interface ECRecordingListener {
  /**
   * Called when recording is started
   */
  fun onRecordingStarted()

  /**
   * Called when the recording has been created locally
   */
  fun onRecordingCreatedLocally(
    audioFilteredFile: File?,
    ecgFilteredFile: File?,
    upsampledFile: File?,
    onlineFilename: String?
  )

  /**
   * Called when recording fails
   */
  fun onRecordingFailed(e: Exception?)

  /**
   * Called when the recording has been uploaded
   */
  fun onRecordingUploaded(recording: ECRecording?)

  /**
   * Called when recording information is retrieved
   */
  fun onRecordingInfoRetrieved(recordingInfo: ECRecording?)

  /**
   * Called when the recording aggregate is retrieved
   */
  fun onRecordingAggregateRetrieved(aggregate: ECRecordingAggregate?)

  /**
   * Called in case no stream comes from the device
   */
  fun noStreamFromDevice()

  /**
   * Called in case of data loss
   */
  fun onDataLoss(
    audioTempFile: File?,
    ecgTempFile: File?,
    audioRawFile: File?,
    ecgRawFile: File?,
    upsampledFile: File?
  )

  /**
   * Called in case the input time is invalid
   */
  fun onInvalidInputTime()

  /**
   * Called while recorded audio is streaming to the device
   */
  fun recordedAudioCurrentlyStreamingToDevice()
}
