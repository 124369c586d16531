package com.dorsazo.ekoconnect.eventlisteners.external

import android.util.Log

/**
 * Logs each stream event through Log.d only; nothing is shown on screen.
 */
class ToastingStreamListener: ECStreamListener {

    /**
     * Called when recording command is received
     */
    override fun onRecordingCommandReceived(){
        Log.d(TAG, "Recording command received")
    }

    /**
     * Called when data from recording is received, output is in PCG filtered(Audio).
     *
     * @param output link to audio data
     */
    override fun onDisplayableAudioDataPoints(output: ShortArray) {
        Log.d(TAG, "deviceOutputtedFilteredAudioDataPoint output: $output")
    }

    /**
     * Called when data from recording is received, output is in ECG filtered(Audio).
     *
     * @param output link to ecg data
     */
    override fun onFilteredECGDataPoints(output: ShortArray) {
        Log.d(TAG, "deviceOutputtedFilteredECGDataPoint output: $output")
    }


    /**
     * Packet data is ignored, so per-packet calls do no work here.
     */
    override fun onPacketData(pcgVals: ShortArray?, ecgVals: ShortArray?) {}

    companion object {
        const val TAG = "ToastingStreamListener"
    }
}
