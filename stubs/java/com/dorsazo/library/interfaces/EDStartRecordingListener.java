// Stand-in for part of the renamed stethoscope SDK (com.dorsazo.library) missing from the copy in the tree:
// the events of a recording that EDLibCore.startRecording starts.
package com.dorsazo.library.interfaces;

public interface EDStartRecordingListener extends EDBaseRecordListener {

    /** The recording time was not above zero. */
    void onInvalidInputTime();

    /** Audio is being streamed to the device, so no recording starts. */
    void recordedAudioCurrentlyStreamingToDevice();

    /** The device is not streaming, so there is nothing to record. */
    void noStreamFromDevice();
}
