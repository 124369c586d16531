/*
 * Fans out data streamed by the device library. Filtered audio goes to an optional external
 * listener, an optional local audio streaming manager and the library's heart rate algorithm on a
 * dedicated thread; filtered ECG goes only to the listener. Packet maps go to the live stream
 * helper with the current heart rate, and their filtered entries go to the listener, while byte
 * and unfiltered callbacks do nothing.
 */
package com.dorsazo.ekoconnect.eventlisteners.internal

import android.os.Handler
import android.os.HandlerThread
import com.dorsazo.ekoconnect.audio.LocalAudioStreamingManager
import com.dorsazo.ekoconnect.eventlisteners.external.ECStreamListener
import com.dorsazo.ekoconnect.utils.LiveStreamHelper
import com.dorsazo.library.AudioInterface
import com.dorsazo.library.interfaces.EDPeripheralOutputDataPointListener
import java.util.HashMap

internal class InternalStreamListener(
    val streamListener: ECStreamListener?,
    var audioStreamingManager: LocalAudioStreamingManager?,
) : EDPeripheralOutputDataPointListener {

    private val heartRateHandlerThread = HandlerThread("HeartRate handler")
    private val heartRateHandler: Handler

    /**
     * The thread must be started before its looper is read, or looper would be null and the
     * Handler could not be built.
     */
    init {
        heartRateHandlerThread.start()
        heartRateHandler = Handler(heartRateHandlerThread.looper)
    }

    override fun deviceOutputtedFilteredAudioDataPoint(output: ShortArray) {
        streamListener?.onDisplayableAudioDataPoints(output)
        audioStreamingManager?.feedAudio(output)
        // The work is queued so the caller is not held up; chunks are processed one at a time in
        // arrival order.
        heartRateHandler.post {
            AudioInterface.getInstance().feedHeartRateAlgorithm(output)
        }
    }

    override fun deviceOutputtedFilteredECGDataPoint(output: ShortArray) {
        streamListener?.onFilteredECGDataPoints(output)
    }

    override fun deviceOutputtedFilteredECGByte(output: ByteArray?) { }

    override fun deviceOutputtedFilteredAudioByte(output: ByteArray?) { }

    override fun deviceOutputtedUnfilteredECGShort(output: ShortArray?) { }

    override fun deviceOutputtedUnfilteredECGByte(output: ByteArray?) { }

    override fun deviceOutputtedUnfilteredAudioShort(output: ShortArray?) { }

    override fun deviceOutputtedUnfilteredAudioByte(output: ByteArray?) { }

    override fun deviceOutputtedData(output: HashMap<String, ShortArray>?) {
        LiveStreamHelper.feedDataToStream(output, AudioInterface.getInstance().getHeartRate(), null, null)
        streamListener?.onPacketData(
            output?.get("filteredAudio"),
            output?.get("filteredECG")
        )
    }

    override fun onRecordingCommandReceived() {
        streamListener?.onRecordingCommandReceived()
    }

    companion object {
        const val TAG = "InternalStreamListener"
    }
}
