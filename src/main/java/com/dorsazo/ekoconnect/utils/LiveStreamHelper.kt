/*
 * Streams live auscultation audio and ECG samples to a WebSocket server and relays recording and
 * analysis events over the same socket. connect runs connectLiveStream on an IO coroutine, which
 * reads a JSON LiveStreamURL from shared preferences, opens the client and keeps it in
 * mWebSocketClient; setSharedPreference must come first because mSharedPreferences is lateinit and
 * reading it unset throws. feedDataToStream gathers samples into two shared lists until a
 * threshold is reached, then sends them as one LiveStreamData JSON packet. The onRecording and
 * onAnalyse methods send WebSocketMessage JSON and tell the external listener, while incoming
 * socket messages are parsed and passed to the internal listener.
 */
package com.dorsazo.ekoconnect.utils

import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.dorsazo.ekoconnect.data.entities.device.ECDeviceType
import com.dorsazo.ekoconnect.data.entities.recording.ECAuscultationPosition
import com.dorsazo.ekoconnect.data.entities.recording.ECRecordingAnalysis
import com.dorsazo.ekoconnect.data.entities.recording.ECRecordingKind
import com.dorsazo.ekoconnect.data.entities.recording.ECRecordingStance
import com.dorsazo.ekoconnect.eventlisteners.external.ECLiveStreamListener
import com.dorsazo.ekoconnect.eventlisteners.internal.InternalLiveStreamMessageListener
import com.dorsazo.ekoconnect.network.response.CreateRecordingResponse
import com.dorsazo.ekoconnect.network.requests.ECCreateRecordingRequest
import com.dorsazo.ekoconnect.network.response.ECRecordingPosition
import com.dorsazo.ekoconnect.network.response.LiveStreamURL
import com.dorsazo.ekoconnect.network.socket.AnalysisStartMessage
import com.dorsazo.ekoconnect.network.socket.LiveStreamData
import com.dorsazo.ekoconnect.network.socket.RecordingFinish
import com.dorsazo.ekoconnect.network.socket.RecordingStart
import com.dorsazo.ekoconnect.network.socket.WebSocketMessage
import com.dorsazo.library.EDDelayFilter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.net.URI
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import javax.net.ssl.SSLContext
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

object LiveStreamHelper {
    private const val TAG = "LiveStreamHelper"

    // keys for data json
    private const val KEY_ANALYSIS = "analysis"
    private const val KEY_API_RESPONSE = "api_response"
    /**
     * The SOCKET_MESSAGE values go in the first argument of each WebSocketMessage and name which
     * lifecycle event the message reports.
     */
    private const val SOCKET_MESSAGE_RECORDING_START = "recording_start"
    private const val SOCKET_MESSAGE_RECORDING_FINISH = "recording_finish"
    private const val SOCKET_MESSAGE_ANALYSIS_START = "analysis_start"
    private const val SOCKET_MESSAGE_ANALYSIS_FINISH = "analysis_finish"
    private const val SOCKET_MESSAGE_FAILURE = "failure"
    private const val AUTHORIZATION = "Authorization"
    const val KEY_POSITION_DETAILS = "com.dorsazo.ekoconnect.utils.livestreammanager.key_position_details"

    /**
     * Key in the map given to feedDataToStream that holds the ECG samples.
     */
    private const val KEY_ECG = "filteredECG"

    /**
     * Text written to LiveStreamData.audioType, chosen from which map key audioType holds.
     */
    private const val AUDIO_TYPE_UNFILTERED = "unfiltered"
    private const val AUDIO_TYPE_FILTERED = "filtered"

    private const val NA_TEXT = "NA"

    /**
     * Keys in the map given to feedDataToStream; audioType holds one of them and picks which
     * channel is read.
     */
    private const val KEY_UNFILTERED_AUDIO = "unfilteredAudio"
    private const val KEY_FILTERED_AUDIO = "filteredAudio"

    // Selects whether the filtered or the unfiltered audio channel is streamed
    private var useFilteredAudio: Boolean = false
    /**
     * Changed only through setUseFilteredAudio, which keeps it matched to useFilteredAudio.
     */
    private var audioType: String = KEY_UNFILTERED_AUDIO

    /**
     * Size in bytes of each chunk that writeBuffer sends through StreamPayload.
     */
    private const val PAYLOAD_SIZE = 400

    /**
     * A packet goes out once either list reaches its threshold; if each call brings 128 audio and
     * 16 ECG samples, the third call reaches 384 and 48 together and sends both.
     */
    private const val LIVE_STREAM_ECG_BUFFER_THRESHOLD = 48
    private const val LIVE_STREAM_AUDIO_BUFFER_THRESHOLD = 384
    /**
     * getTimeStamp formats each outgoing lifecycle message's time with this pattern.
     */
    private const val TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'"
    private const val SSL_REQUEST_PROTOCOL = "TLSv1.2"
    /**
     * In milliseconds; connectLiveStream divides it by 1000 because connectionLostTimeout takes
     * seconds, giving 60.
     */
    private const val CONNECTION_TIME_OUT = 60000

    /**
     * feedDataToStream runs the delay filter only when this is DUO or DUO2 and the unfiltered
     * channel is selected.
     */
    var deviceType: ECDeviceType? = null

    /**
     * Samples collect here across feedDataToStream calls and are cleared only after a packet has
     * been built and sent.
     */
    private val mBufferedAudioLiveStreamPoints: ArrayList<Short> by lazy { createBufferedAudioLiveStreamPoints() }
    private val mBufferedECGLiveStreamPoints: ArrayList<Short> by lazy { createBufferedECGLiveStreamPoints() }
    /**
     * Socket callbacks set this with postValue, which may be called from the client's own thread
     * rather than the main thread.
     */
    val liveStreamActive = MutableLiveData(false)

    /**
     * connectLiveStream sets this before connecting; send and the lifecycle methods do nothing
     * while it is null.
     */
    internal var mWebSocketClient: WebSocketClient? = null
    /**
     * Last fallback for the posture in each packet, used when neither the argument nor
     * positionDetails gives one.
     */
    var patientStance: ECRecordingStance = ECRecordingStance.NONE

    @Deprecated("Use the positionDetails property of type ECRecordingPosition")
    var recordingKind: ECRecordingKind = ECRecordingKind.NONE

    @Deprecated("Use the positionDetails property of type ECRecordingPosition")
    var patientPosition: ECAuscultationPosition = ECAuscultationPosition.NONE

    internal var mEkoLiveStreamListener: ECLiveStreamListener? = null
    internal var mInternalLiveStreamMessageListener: InternalLiveStreamMessageListener? = null

    /**
     * feedDataToStream raises this before building each packet, so the first packet carries seq 1;
     * this object never resets it.
     */
    var packetSequence = 0
    private val mStreamPayload: StreamPayload by lazy { createStreamPayload() }

    /**
     * The bytes closeConnection pushes through writeBuffer before closing the socket.
     */
    internal val mCloseConnectionByteArray: ByteArray by lazy { createCloseConnectionByteArray() }

    /**
     * When set, its position and stance come before the deprecated patientPosition and
     * patientStance in each packet.
     */
    var positionDetails: ECRecordingPosition? = null

    internal lateinit var mSharedPreferences: SharedPreferences

    fun setSharedPreference(sharedPreferences: SharedPreferences) {
        mSharedPreferences = sharedPreferences
    }

    fun setInternalLiveStreamMessageListener(internalLiveStreamMessageListener: InternalLiveStreamMessageListener) {
        mInternalLiveStreamMessageListener = internalLiveStreamMessageListener
    }

    /**
     * Used only on unfiltered audio from DUO or DUO2 devices, one sample at a time; this one
     * instance serves every call.
     */
    private val delayFilter = EDDelayFilter(720)

    /**
     * Sets both fields together so audioType always names the channel useFilteredAudio selects.
     */
    private fun setUseFilteredAudio(value: Boolean) {
        useFilteredAudio = value
        audioType = if (useFilteredAudio) KEY_FILTERED_AUDIO else KEY_UNFILTERED_AUDIO
    }

    private fun useFilteredAudio(value: Boolean) {
        setUseFilteredAudio(value)
    }

    /**
     * Sends the whole packet in one frame, unlike writeBuffer, which packs bytes into fixed
     * 400-byte chunks.
     */
    private fun simpleWriteBuffer(packet: ByteArray) {
        send(packet)
    }

    private fun createBufferedAudioLiveStreamPoints(): ArrayList<Short> = arrayListOf()

    private fun createBufferedECGLiveStreamPoints(): ArrayList<Short> = arrayListOf()

    private fun createCloseConnectionByteArray(): ByteArray = ByteArray(0) { 0x7F.toByte() }

    private fun createStreamPayload(): StreamPayload = StreamPayload()

    /**
     * A new SimpleDateFormat is made per call, so no formatter instance is shared between threads.
     */
    private fun getTimeStamp(): String {
        val simpleDateFormat = SimpleDateFormat(TIMESTAMP_FORMAT)
        return simpleDateFormat.format(System.currentTimeMillis())
    }

    /**
     * Drops the data without error when no client exists or the socket is not open yet or any
     * longer.
     */
    private fun send(data: ByteArray) {
        mWebSocketClient?.let {
            if (it.isOpen) {
                it.send(data)
            }
        }
    }

    /**
     * A fixed buffer of PAYLOAD_SIZE bytes, where head marks the next free index.
     */
    internal class StreamPayload {
        var head = 0
        var payload = ByteArray(PAYLOAD_SIZE)

        /**
         * Returns how many bytes were copied. With head 0, a 150-byte fill copies all and head
         * becomes 150. A following 300-byte fill finds only 250 free, copies 250, resets head to 0
         * and returns 250. A full buffer returns 0.
         */
        fun fillPayload(fill: ByteArray): Int {
            var consumed = payload.size - head
            if (consumed <= 0) return 0
            if (consumed >= fill.size) {
                System.arraycopy(fill, 0, payload, head, fill.size)
                head += fill.size
                consumed = fill.size
            } else {
                System.arraycopy(fill, 0, payload, head, consumed)
                head = 0
            }
            return consumed
        }

        /**
         * Allocates a new array instead of zeroing the old one, so an array already passed to send
         * is not written again.
         */
        fun clear() {
            head = 0
            payload = ByteArray(PAYLOAD_SIZE)
        }
    }

    /**
     * Returns the coroutine Job, so a caller can wait for the connection attempt to be set up.
     */
    fun connect(ekoLiveStreamListener: ECLiveStreamListener?) = GlobalScope.launch(Dispatchers.IO)
        {
            connectLiveStream(ekoLiveStreamListener)
        }

    /**
     * Opens the socket of the stream that LiveStreamRepository saved (LIVE_STREAM_URL in the shared
     * preferences), sending the authorization header, and reports its events to the listener.
     */
    private fun connectLiveStream(ekoLiveStreamListener: ECLiveStreamListener?) {
        mEkoLiveStreamListener = ekoLiveStreamListener
        val moshi: Moshi = Moshi.Builder().build()
        // If the stored JSON is missing or parses to null, or transmissionSocket is null, the
        // method returns without a client and no listener callback fires.
        val streamURL = mSharedPreferences.getString("com.dorsazo.live_Stream_url", null)
            ?.let { moshi.adapter(LiveStreamURL::class.java).fromJson(it) } ?: return
        val streamID = streamURL.uuid ?: NA_TEXT
        val uri = URI(streamURL.transmissionSocket ?: return)
        // A missing authHeader is sent as an empty Authorization value rather than left out.
        val client = object : WebSocketClient(uri, mapOf(AUTHORIZATION to (streamURL.authHeader ?: ""))) {
            override fun onOpen(handshake: ServerHandshake?) {
                liveStreamActive.postValue(true)
                mEkoLiveStreamListener?.startedLiveStream(streamID, streamURL.viewingURL ?: NA_TEXT)
            }

            override fun onMessage(message: String?) {
                // A null message or a null parse result is dropped. Each parsed message goes on
                // with a new ECCreateRecordingRequest of length 15.
                val socketMessage = message?.let { moshi.adapter(WebSocketMessage::class.java).fromJson(it) } ?: return
                mInternalLiveStreamMessageListener?.onSocketMessageReceived(socketMessage, ECCreateRecordingRequest(length = 15))
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                liveStreamActive.postValue(false)
                mEkoLiveStreamListener?.endedLiveStream(streamID)
            }

            override fun onError(ex: Exception?) {
                mEkoLiveStreamListener?.failedLiveStream(streamID, ex?.localizedMessage ?: NA_TEXT)
            }
        }
        // For wss, a TLSv1.2 context set up with null arguments uses the platform's default key
        // and trust managers.
        if (uri.scheme == "wss") {
            val sslContext = SSLContext.getInstance(SSL_REQUEST_PROTOCOL)
            sslContext.init(null, null, null)
            client.setSocketFactory(sslContext.socketFactory)
        }
        client.connectionLostTimeout = CONNECTION_TIME_OUT / 1000
        // The client is stored before connect() is called. connect() does not wait for the
        // handshake, and isOpen stays false until then, so data sent earlier is dropped by send.
        mWebSocketClient = client
        client.connect()
    }

    /**
     * Runs on an IO coroutine; the pending bytes are written before close() so they go out while
     * the socket is still open.
     */
    fun closeConnection(): Job = GlobalScope.launch(Dispatchers.IO) {
        Log.d(TAG, "closeConnection: invoked ")
        writeBuffer(mCloseConnectionByteArray)
        mWebSocketClient?.close()
    }

    /**
     * Does nothing when data is null or the socket is not open. A packet is built only once a
     * threshold is reached; smaller inputs only add to the lists.
     */
    fun feedDataToStream(
        data: HashMap<String, ShortArray>?,
        heartRate: Int?,
        position: String?,
        posture: String?
    ) {
        data?.let {
            mWebSocketClient?.let {
                if (it.isOpen) {
                    try {
                        data[audioType]?.forEach {
                            val audioItem =
                                if (audioType == KEY_UNFILTERED_AUDIO && deviceType != null && (deviceType == ECDeviceType.DUO || deviceType == ECDeviceType.DUO2)) {
                                    delayFilter.filterSample(it.toInt())
                                } else {
                                    it
                                }
                            mBufferedAudioLiveStreamPoints.add(audioItem.toShort())
                        }

                        data[KEY_ECG]?.forEach { mBufferedECGLiveStreamPoints.add(it) }

                        // Either threshold alone sends everything buffered, so a packet can hold
                        // far fewer samples of one kind than of the other.
                        if (mBufferedAudioLiveStreamPoints.size >= LIVE_STREAM_AUDIO_BUFFER_THRESHOLD || mBufferedECGLiveStreamPoints.size >= LIVE_STREAM_ECG_BUFFER_THRESHOLD) {

                            packetSequence++

                            val bufferedAudioLiveStreamPointsArray = ShortArray(mBufferedAudioLiveStreamPoints.size)
                            val bufferedECGLiveStreamPointsArray = ShortArray(mBufferedECGLiveStreamPoints.size)
                            var index = 0
                            mBufferedAudioLiveStreamPoints.forEach {
                                bufferedAudioLiveStreamPointsArray[index] = it
                                index++
                            }

                            index = 0
                            mBufferedECGLiveStreamPoints.forEach {
                                bufferedECGLiveStreamPointsArray[index] = it
                                index++
                            }

                            // Null or non-positive heart rates are sent as "--".
                            val hrString =
                                if (heartRate == null || heartRate <= 0) "--" else "$heartRate"
                            // The argument wins, then positionDetails, then the deprecated field's
                            // display name; posture uses the same order.
                            val positionString = position ?: this.positionDetails?.position
                                ?: patientPosition.displayName
                            val postureString =
                                posture ?: this.positionDetails?.stance ?: patientStance.displayName

                            val data = LiveStreamData(
                                audio = bufferedAudioLiveStreamPointsArray,
                                ECG = bufferedECGLiveStreamPointsArray,
                                heartRate = hrString,
                                position = positionString,
                                posture = postureString,
                                seq = packetSequence,
                                audioType = if (audioType == KEY_UNFILTERED_AUDIO) AUDIO_TYPE_UNFILTERED else AUDIO_TYPE_FILTERED
                            )

                            val moshi: Moshi = Moshi.Builder().build()
                            val jsonAdapter: JsonAdapter<LiveStreamData> =
                                moshi.adapter(LiveStreamData::class.java)
                            val queueSuccessString = jsonAdapter.toJson(data)

                            simpleWriteBuffer(
                                queueSuccessString.toByteArray(
                                    StandardCharsets.UTF_8
                                )
                            )

                            // Cleared only after a successful send; if an exception is thrown
                            // first, the samples stay and go out with the next packet.
                            mBufferedAudioLiveStreamPoints.clear()
                            mBufferedECGLiveStreamPoints.clear()
                        }
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }
                }
            }
        }
    }


    /**
     * Checks only that a client exists, not that it is open; send drops the bytes on a closed
     * socket, but the listener is still told.
     */
    fun onRecordingStarted(recordingDuration: Float) {
        if (mWebSocketClient != null) {
            val moshi: Moshi = Moshi.Builder().build()
            val jsonAdapter: JsonAdapter<WebSocketMessage?> =
                moshi.adapter<WebSocketMessage>(WebSocketMessage::class.java)
            val queueSuccessString = jsonAdapter.toJson(
                WebSocketMessage(
                    SOCKET_MESSAGE_RECORDING_START,
                    RecordingStart(recordingDuration),
                    getTimeStamp()
                )
            )
            simpleWriteBuffer(queueSuccessString.toString().toByteArray(StandardCharsets.UTF_8))
            mEkoLiveStreamListener?.recordingStarted()
        }
    }

    /**
     * Only the recording's body id goes to the server, while the listener gets the whole body.
     */
    fun onRecordingEnded(recording: CreateRecordingResponse) {
        if (mWebSocketClient != null) {
            val moshi: Moshi = Moshi.Builder().build()
            val jsonAdapter: JsonAdapter<WebSocketMessage?> =
                moshi.adapter<WebSocketMessage>(WebSocketMessage::class.java)
            val queueSuccessString = jsonAdapter.toJson(
                WebSocketMessage(
                    SOCKET_MESSAGE_RECORDING_FINISH,
                    RecordingFinish(recording.body.id),
                    getTimeStamp()
                )
            )
            simpleWriteBuffer(queueSuccessString.toString().toByteArray(StandardCharsets.UTF_8))
            mEkoLiveStreamListener?.recordingEnded(recording.body)
        }
    }

    fun onAnalyseIsStarted(recordingId: String, kind: String?) {
        if (mWebSocketClient != null) {
            val moshi: Moshi = Moshi.Builder().build()
            val jsonAdapter: JsonAdapter<WebSocketMessage?> =
                moshi.adapter<WebSocketMessage>(WebSocketMessage::class.java)
            val queueSuccessString = jsonAdapter.toJson(
                WebSocketMessage(
                    SOCKET_MESSAGE_ANALYSIS_START,
                    AnalysisStartMessage(
                        recordingId = recordingId, kind = kind
                    ),
                    getTimeStamp()
                )
            )
            simpleWriteBuffer(queueSuccessString.toString().toByteArray(StandardCharsets.UTF_8))
            mEkoLiveStreamListener?.analysisStarted()
        }
    }

    /**
     * The analysis is nested, giving JSON like {"api_response":{"analysis":...}}; a null
     * analysisResult is still sent and reported.
     */
    fun onAnalyseFinished(analysisResult: ECRecordingAnalysis?) {
        if (mWebSocketClient != null) {
            val moshi: Moshi = Moshi.Builder().build()
            val jsonAdapter: JsonAdapter<WebSocketMessage?> =
                moshi.adapter<WebSocketMessage>(WebSocketMessage::class.java)
            val queueSuccessString =
                jsonAdapter.toJson(
                    WebSocketMessage(
                        SOCKET_MESSAGE_ANALYSIS_FINISH,
                        mapOf(Pair(KEY_API_RESPONSE, mapOf(Pair(KEY_ANALYSIS, analysisResult)))),
                        getTimeStamp()
                    )
                )

            simpleWriteBuffer(queueSuccessString.toString().toByteArray(StandardCharsets.UTF_8))
            mEkoLiveStreamListener?.analysisReady(analysisResult)
        }
    }

    /**
     * Unlike the other lifecycle methods, this one calls no listener; a null reason is sent as
     * "NA".
     */
    fun onRecordingFailed(
        recordingFailedReason: String?
    ) {
        if (mWebSocketClient != null) {
            val moshi: Moshi = Moshi.Builder().build()
            val jsonAdapter: JsonAdapter<WebSocketMessage?> =
                moshi.adapter<WebSocketMessage>(WebSocketMessage::class.java)
            val queueSuccessString = jsonAdapter.toJson(
                WebSocketMessage(
                    SOCKET_MESSAGE_FAILURE,
                    recordingFailedReason ?: NA_TEXT,
                    getTimeStamp()
                )
            )
            simpleWriteBuffer(queueSuccessString.toString().toByteArray(StandardCharsets.UTF_8))
        }
    }

    /**
     * Packs bytes into 400-byte chunks. With head 350 and a 100-byte packet, fillPayload copies 50
     * and returns 50. The full payload is sent and cleared, and the other 50 bytes start a new
     * payload with head 50.
     */
    internal fun writeBuffer(packet: ByteArray?) {
        if (packet != null) {
            var fillResponse = mStreamPayload.fillPayload(packet)
            if (fillResponse > packet.size) {
                return // do nothing if fillResponse is invalid
            } else if (fillResponse == packet.size) {
                // do nothing
            } else {
                send(mStreamPayload.payload)
                mStreamPayload.clear()
                val remnantPacket = ByteArray(packet.size - fillResponse)
                System.arraycopy(packet, fillResponse, remnantPacket, 0, remnantPacket.size)
                fillResponse = mStreamPayload.fillPayload(remnantPacket)
            }
            // A payload filled exactly to 400 bytes is sent at once, so a full buffer never waits
            // for the next write.
            if (mStreamPayload.head == mStreamPayload.payload.size) {
                send(mStreamPayload.payload)
                mStreamPayload.clear()
            }
        } else {
            Log.e(TAG, "writeBuffer: Packets are null")
        }
    }

}
