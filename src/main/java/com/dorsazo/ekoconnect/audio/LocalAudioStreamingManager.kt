/*
 * Wraps the shared AudioInterface instance. Initialize, start, stop and stream-status calls pass
 * straight through to it, while gain changes are clamped and sent to the optional EDLibCore, which
 * gets a gain of 5 at construction.
 */
package com.dorsazo.ekoconnect.audio

import android.os.Handler
import android.os.HandlerThread
import androidx.lifecycle.LiveData
import com.dorsazo.ekoconnect.data.entities.device.ECDevice
import com.dorsazo.library.AudioInterface
import com.dorsazo.library.EDLibCore

class LocalAudioStreamingManager(private val libCore: EDLibCore?,
                                          connectedDeviceLiveData: LiveData<ECDevice>) {

    val audioInterface: AudioInterface = AudioInterface.getInstance()

    private var audioHandlerThread: HandlerThread = HandlerThread("Audio handler")
    private var audioHandler: Handler

    init {
        audioHandlerThread.start()
        audioHandler = Handler(audioHandlerThread.looper)

        libCore?.let {
            // default gain level if not specified from outside the library
            it.setCompressorGain(5.0f)
        }
    }

    fun startAudio() {
        audioInterface.startAudio()
        // audioDevice is read only here, so a new value takes effect on the next startAudio call.
        audioInterface.setAudioDevice(audioDevice)
    }

    fun stopAudio() {
        audioInterface.stopAudio()
    }

    var audioDevice = -1

    fun initialize() {
        audioInterface.initialize()
    }

    fun isStreamStarted() = audioInterface.isStreamStarted()

    /**
     * Clamps to 0..10 before forwarding: 12.5 becomes 10, -3 becomes 0 and 4.2 passes unchanged.
     * With a null libCore nothing happens.
     */
    fun setGainLevel(gainLevel: Float) {
        var g = gainLevel
        if (g > 10) {
            g = 10f
        } else if (g < 0) {
            g = 0f
        }
        libCore?.setCompressorGain(g)
    }


    @Suppress("UNUSED_PARAMETER")
    fun feedAudio(data: ShortArray) {
        // no-op: audio input is not handled by this class
    }
}
