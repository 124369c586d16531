package com.dorsazo.ekoconnect.eventlisteners.external

interface ECStreamListener {
    /**
     * Called when recording command is received
     */
    fun onRecordingCommandReceived()

    /**
     * Called when data from recording is received, output is in PCG filtered(Audio).
     *
     * @param output link to audio data
     */
    fun onDisplayableAudioDataPoints(output: ShortArray)

    /**
     * Called when data from recording is received, output is in ECG filtered(Audio).
     *
     * @param output link to ecg data
     */
    fun onFilteredECGDataPoints(output: ShortArray)

    /**
     * Receives both channels of one packet together; unlike the other data callbacks, either array
     * may be null.
     */
    fun onPacketData(pcgVals: ShortArray?, ecgVals: ShortArray?)
}
