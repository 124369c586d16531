package com.dorsazo.ekoconnect.eventlisteners.external

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.dorsazo.ekoconnect.data.entities.recording.ECRecordingAnalysis
import com.dorsazo.ekoconnect.network.response.ECRecording

class ECLiveStreamListenerImpl(
    private val context: Context?
    ): ECLiveStreamListener {

    /**
     * Called when livestream starts
     *
     * @param streamID unique identifier for the livestream
     * @param viewerURL URL to a website where you can view the stream
     */
    override fun startedLiveStream(streamID: String, viewerURL: String){
        // Posting to the main looper runs the log on the main thread and returns at once, so
        // background callers are not blocked.
        Handler(Looper.getMainLooper()).post {
            Log.d(TAG, "Started LiveStream \nStreamID: $streamID  \nViewer URL: $viewerURL")
        }
    }

    /**
     * Called when livestream ends
     *
     * @param streamID unique identifier for the livestream
     */
    override fun endedLiveStream(streamID: String) {
        // Every callback posts to the same main looper, so logs from one calling thread appear in
        // call order.
        Handler(Looper.getMainLooper()).post {
            Log.d(TAG, "Ended LiveStream \nStreamID: $streamID")
        }
    }

    /**
     * Called when livestream encounters an error and fails
     *
     * @param streamID unique identifier for the livestream
     * @param error error for the livestream
     */
    override fun failedLiveStream(streamID: String, error: String) {
        Handler(Looper.getMainLooper()).post {
            Log.d(TAG, "Ended LiveStream \nStreamID: $streamID \n Error: $error")
        }
    }

    /**
     * Called when recording starts
     */
    override fun recordingStarted(){
        Handler(Looper.getMainLooper()).post {
            Log.d(TAG, "Recording Started")
        }
    }

    /**
     * Called when recording ends
     */
    override fun recordingEnded(recording: ECRecording?){
        // Only the event is logged; the recording argument, which may be null, is ignored.
        Handler(Looper.getMainLooper()).post {
            Log.d(TAG, "Recording Ended")
        }
    }

    /**
     * Called when analysis starts analyzing recording
     */
    override fun analysisStarted(){
        Handler(Looper.getMainLooper()).post {
            Log.d(TAG, "Analyse Is Started")
        }
    }

    /**
     * Called when analysis ends analyzing recording
     *
     * @param analysis recording analysis
     */
    override fun analysisReady(analysis: ECRecordingAnalysis?) {
        // The analysis argument is ignored and may be null.
        Handler(Looper.getMainLooper()).post {
            Log.d(TAG, "Analyse Is Ready")
        }
    }

    companion object{
        private const val TAG = "ECLiveStreamListener"
    }
}
