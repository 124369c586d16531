/*
 * Coordinates a recording on a connected device. It checks authorization, turns noise cancellation
 * off and asks the device library to record, then receives the library's callbacks as its
 * start-recording listener. When the recording time ends, it uploads the four produced files one
 * after another to presigned URLs, completes the pending creation request with the online filename
 * and metadata, and creates the recording on the server. Lookups by numeric id or by string uuid
 * run on IO coroutines and deliver results both to registered listeners and to LiveData fields.
 * The fields isRecording, pendingRecordingInfo, isRecordingAIInitiated and previousANCstate carry
 * one recording from its start through its end or failure callbacks.
 */
package com.dorsazo.ekoconnect.audio

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dorsazo.ekoconnect.EkoConnect
import com.dorsazo.ekoconnect.data.entities.AuthorizableActions
import com.dorsazo.ekoconnect.data.entities.device.ECDevice
import com.dorsazo.ekoconnect.data.entities.device.ECDeviceType
import com.dorsazo.ekoconnect.data.entities.recording.AuthorizableRecordingAction
import com.dorsazo.ekoconnect.data.entities.recording.ECRecordingAggregate
import com.dorsazo.ekoconnect.data.entities.recording.ECRecordingAnalysis
import com.dorsazo.ekoconnect.data.entities.recording.ECRecordingPositionDetails
import com.dorsazo.ekoconnect.eventlisteners.external.ECRecordingListener
import com.dorsazo.ekoconnect.eventlisteners.internal.InternalLiveStreamMessageListener
import com.dorsazo.ekoconnect.exception.UnauthorizedException
import com.dorsazo.ekoconnect.network.EkoConnectService
import com.dorsazo.ekoconnect.network.requests.ECCreateRecordingRequest
import com.dorsazo.ekoconnect.network.response.CreateRecordingResponse
import com.dorsazo.ekoconnect.network.response.ECRecording
import com.dorsazo.ekoconnect.network.response.ECRecordingAttributes
import com.dorsazo.ekoconnect.network.response.ECRecordingPosition
import com.dorsazo.ekoconnect.network.response.ECRecordingSound
import com.dorsazo.ekoconnect.network.response.GetRecordingResponse
import com.dorsazo.ekoconnect.network.socket.WebSocketMessage
import com.dorsazo.ekoconnect.repo.RecordingRepository
import com.dorsazo.ekoconnect.utils.AuthorizationHelper
import com.dorsazo.ekoconnect.utils.LiveStreamHelper
import com.dorsazo.library.EDECGFilter
import com.dorsazo.library.EDLibCore
import com.dorsazo.library.interfaces.EDStartRecordingListener
import com.squareup.moshi.Moshi
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// TODO: Add docstrings, follow kotlin docstring standards
class InternalRecordingManager(
    sharedPreferences: SharedPreferences,
    libCore: EDLibCore?,
    var context: Context?,
    val connectedLiveData: LiveData<ECDevice?>,
    val authHelper: AuthorizationHelper
) :
    EDStartRecordingListener {

    /**
     * Built from the constructor's libCore parameter, so it gets the library context even though
     * the libCore property is only assigned later, in init.
     */
    private val recordingRepository = RecordingRepository(sharedPreferences, libCore?.context, authHelper)
    /**
     * Listeners are notified in the order they were added, from IO coroutines and from library
     * callbacks.
     */
    private val recordingListeners = ArrayList<ECRecordingListener>()

    val aggregateLiveData = MutableLiveData<ECRecordingAggregate>()
    val soundLiveData = MutableLiveData<ECRecordingSound>()

    val searchedRecordingLiveData = MutableLiveData<ECRecording>()
    val lastUploadedRecordingLiveData = MutableLiveData<ECRecording>()

    /**
     * Exposes the repository's LiveData directly; getRecordingPDF only triggers the repository
     * call and doesn't post anything here itself.
     */
    val analysisPdfLiveData: LiveData<File?> = recordingRepository.pdfLiveData

    /**
     * Guards startRecording against a second start. It is set true when a recording starts and
     * reset by onRecordTimeEnd, onError and a device disconnect.
     */
    var isRecording = MutableLiveData<Boolean>(false)

    val errorLiveData = MutableLiveData<String>()

    var recordingPositions = MutableLiveData<List<ECRecordingPosition>>()

    /**
     * Filled by the inject call in init; if appComponent is null there, the field stays unset and
     * reading it throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var ekoConnectService: EkoConnectService

    var libCore: EDLibCore? = null

    val publicUrlLiveData: MutableLiveData<Uri> = MutableLiveData<Uri>()
    /**
     * Set when a socket message requests a recording. It decides whether LiveStreamHelper hears
     * about start, end, analysis and failure, and is cleared after upload, on data loss and on
     * error.
     */
    var isRecordingAIInitiated = false
    /**
     * Holds position, kind, stance and length from the start call until onRecordTimeEnd adds the
     * filename and metadata and sends it.
     */
    private var pendingRecordingInfo: ECCreateRecordingRequest? = null

    init {
        this.libCore = libCore
        // Injection runs after libCore is assigned, so injected code can already see it.
        EkoConnect.appComponent?.inject(this)

        LiveStreamHelper.setInternalLiveStreamMessageListener(
            object : InternalLiveStreamMessageListener {

                override fun onSocketMessageReceived(
                    message: WebSocketMessage,
                    recordingRequestInfo: ECCreateRecordingRequest
                ) {
                    // TODO: How to get length of AI recording from AI Response?
                    if (isRecording.value == false && message.isRecordingRequested == true) {
                        // The check uses == false, so a null isRecording value also blocks a
                        // socket-triggered start, not only an active recording.
                        isRecordingAIInitiated = true
                        // Calls the private overload directly, so the userCanRecord check of the
                        // public overloads is skipped; only canPerformOperation and the
                        // isRecording guard apply. The duration is always 15 seconds here.
                        startRecording(15f, recordingRequestInfo)
                    }
                }

                // OPTIONAL: Handle other messages if needed
            })

        // Reset the recording state when the device disconnects
        connectedLiveData.observeForever {
            // A non-null device leaves the state untouched; only a null value, meaning no device,
            // resets isRecording.
            it?.let {
                // Do nothing
            } ?: run { isRecording.postValue(false) }
        }
    }

    /**
     * Converts the detail objects through displayName before building the request; a null
     * positionDetails gives a request with only the length set.
     */
    @Deprecated("Deprecated in favor of startRecording(duration: Float, positionDetails: ECRecordingPosition")
    @Throws(UnauthorizedException::class)
    fun startRecording(duration: Float = 15f, positionDetails: ECRecordingPositionDetails?) {
        // Authorization is checked before anything is launched, so the UnauthorizedException
        // reaches the caller synchronously. The length is truncated: a duration of 15.9f becomes
        // length 15.
        if (userCanRecord()) {
            startRecording(
                duration, ECCreateRecordingRequest(
                    length = duration.toInt(),
                    position = positionDetails?.position?.displayName,
                    kind = positionDetails?.kind?.displayName,
                    stance = positionDetails?.stance?.displayName
                ))
        } else {
            throw UnauthorizedException("Unauthorized to create recordings.")
        }
    }

    @Throws(UnauthorizedException::class)
    fun startRecording(duration: Float = 15f, positionDetails: ECRecordingPosition?) {
        // Same flow as the deprecated overload, but position, kind and stance are copied as they
        // are.
        if (userCanRecord()) {
            startRecording(
                duration, ECCreateRecordingRequest(
                    length = duration.toInt(),
                    position = positionDetails?.position,
                    kind = positionDetails?.kind,
                    stance = positionDetails?.stance
                ))
        } else {
            throw UnauthorizedException("Unauthorized to create recordings.")
        }
    }

    private fun startRecording(
        duration: Float = 15F,
        recordingInfo: ECCreateRecordingRequest?
    ): Job {
        // Each call creates a fresh scope; the returned Job is the caller's only handle to wait
        // for or cancel the start.
        return CoroutineScope(Dispatchers.IO).launch {
            // The isRecording guard reads the current value, while the true value is posted
            // further down, so the new state is only seen once the main thread applies it.
            if (authHelper.canPerformOperation() && isRecording.value != true) {
                // The ANC setting is saved before it is switched off, so the end, data-loss,
                // no-stream and error callbacks can put it back.
                previousANCstate = libCore?.anc == true

                libCore?.anc = false

                // This manager is passed as the listener, so the library's end and failure
                // callbacks arrive in the overrides below.
                libCore?.startRecording(duration, this@InternalRecordingManager)

                // Stored after the library call; onRecordTimeEnd reads it once the recording time
                // is over.
                pendingRecordingInfo = recordingInfo

                isRecording.postValue(true)

                if (isRecordingAIInitiated) {
                    LiveStreamHelper.onRecordingStarted(duration)
                }

                // Listeners are told about the start only after the library call and the state
                // update.
                recordingListeners.forEach {
                    it.onRecordingStarted()
                }
            }
        }
    }

    /**
     * If canPerformOperation fails, the Job completes and nothing is uploaded or reported.
     */
    private fun uploadRecording(
        recordingInfo: ECCreateRecordingRequest
    ): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            if (authHelper.canPerformOperation()) {
                createRecording(recordingInfo)
            }
        }
    }

    fun getRecording(id: Int): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            // The exception is thrown inside the launched coroutine, so it goes to the coroutine's
            // exception handling, not to the caller of getRecording.
            if (userCanRecord()) {
                val recordingResponse = recordingRepository.getRecording(id)

                handleRecordingResponse(recordingResponse)
            } else {
                throw UnauthorizedException("Unauthorized to retrieve recordings.")
            }
        }
    }

    fun getRecording(uuid: String): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            if (userCanRecord()) {
                val recordingResponse = recordingRepository.getRecording(uuid)

                handleRecordingResponse(recordingResponse)
            } else {
                throw UnauthorizedException("Unauthorized to retrieve recordings.")
            }
        }
    }

    /**
     * A null response posts a generic error. Otherwise listeners are notified first and then
     * searchedRecordingLiveData.
     */
    private fun handleRecordingResponse(recordingResponse: GetRecordingResponse?) {
        recordingResponse?.let {
            recordingListeners.forEach {
                it.onRecordingInfoRetrieved(recordingResponse.recordingInfo)
            }

            searchedRecordingLiveData.postValue(recordingResponse.recordingInfo)
        } ?: run {
            errorLiveData.postValue("Error getting recording")
        }
    }

    fun getRecordingSound(id: Int): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            // isRecordingActionAllowed fetches the recording itself, so each sound request makes
            // two repository calls: one for permission and one for the sounds.
            if (isRecordingActionAllowed(AuthorizableRecordingAction.SOUND, id)) {
                val response = recordingRepository.getRecordingSounds(id)

                response?.let {
                    soundLiveData.postValue(response)
                } ?: run { errorLiveData.postValue("Error getting recording sound with ID ${id}") }
            } else {
                throw UnauthorizedException("Unauthorized to get sound file info for this recording.")
            }
        }
    }

    /**
     * No authorization check and no Job returned; the result goes only to recordingPositions.
     */
    fun loadRecordingPositions() {
        CoroutineScope(Dispatchers.IO).launch {
            recordingPositions.postValue(recordingRepository.getRecordingPositions())
        }
    }

    fun getRecordingSound(uuid: String): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            if (isRecordingActionAllowed(AuthorizableRecordingAction.SOUND, uuid)) {
                val response = recordingRepository.getRecordingSounds(uuid)

                response?.let {
                    soundLiveData.postValue(response)
                } ?: run { errorLiveData.postValue("Error getting recording sound with UUID ${uuid}") }
            } else {
                throw UnauthorizedException("Unauthorized to get sound file info for this recording.")
            }
        }
    }

    /**
     * The public id and uuid variants differ only in which key they set on the aggregate; the
     * private overload does the fetching.
     */
    fun getRecordingAggregate(id: Int): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            if (isRecordingActionAllowed(AuthorizableRecordingAction.ANALYSIS, id)) {
                val aggregate = ECRecordingAggregate(id = id)

                getRecordingAggregate(aggregate)
            } else {
                throw UnauthorizedException("Analysis not allowed for this recording.")
            }
        }
    }

    fun getRecordingAggregate(uuid: String): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            if (isRecordingActionAllowed(AuthorizableRecordingAction.ANALYSIS, uuid)) {
                val aggregate = ECRecordingAggregate(uuid = uuid)

                getRecordingAggregate(aggregate)
            } else {
                throw UnauthorizedException("Analysis not allowed for this recording.")
            }
        }
    }

    /**
     * Fills the aggregate with the analysis and the filtered audio and ECG URLs. A uuid takes
     * precedence when both keys are set. If neither is set, analysis and URLs stay null, but the
     * aggregate is still delivered.
     */
    private suspend fun getRecordingAggregate(aggregate: ECRecordingAggregate) {
        // TODO: Do we need a clear or pending response in case we fire events?

        var recordingInfo: ECRecordingAttributes? = null

        if (aggregate.uuid != null) {
            aggregate.analysis = recordingRepository.getRecordingAnalysis(uuid = aggregate.uuid!!)
            recordingInfo =
                recordingRepository.getRecording(uuid = aggregate.uuid!!)?.recordingInfo?.attributes
        } else if (aggregate.id != null) {
            aggregate.analysis = recordingRepository.getRecordingAnalysis(id = aggregate.id!!)
            recordingInfo =
                recordingRepository.getRecording(aggregate.id!!)?.recordingInfo?.attributes
        }

        // Both URLs come from the recording's attributes; a failed getRecording leaves them null
        // even when the analysis succeeded.
        aggregate.audioUrl = recordingInfo?.urlAudioFiltered
        aggregate.ecgUrl = recordingInfo?.urlEcgFiltered

        recordingListeners.forEach {
            it.onRecordingAggregateRetrieved(aggregate)
        }

        aggregateLiveData.postValue(aggregate)
    }

    fun getRecordingPDF(id: Int): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            if (isRecordingActionAllowed(AuthorizableRecordingAction.PDF, id)) {
                // The repository result isn't used here; this method only triggers the download.
                recordingRepository.getRecordingPdf(id)
            } else {
                throw UnauthorizedException("Getting PDF not allowed for this recording.")
            }
        }
    }

    fun getRecordingPDF(uuid: String): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            if (isRecordingActionAllowed(AuthorizableRecordingAction.PDF, uuid)) {
                recordingRepository.getRecordingPdf(uuid)
            } else {
                throw UnauthorizedException("Getting PDF not allowed for this recording.")
            }
        }
    }

    fun getRecordingPublicURL(id: Int): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            if (isRecordingActionAllowed(AuthorizableRecordingAction.PUBLIC_URL, id)) {
                val urlResult = recordingRepository.getRecordingPublicUrl(id)

                publicUrlLiveData.postValue(urlResult)
            } else {
                throw UnauthorizedException("Getting Public URL not allowed for this recording.")
            }
        }
    }

    fun getRecordingPublicURL(uuid: String): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            if (isRecordingActionAllowed(AuthorizableRecordingAction.PUBLIC_URL, uuid)) {
                val urlResult = recordingRepository.getRecordingPublicUrl(uuid)

                publicUrlLiveData.postValue(urlResult)
            } else {
                throw UnauthorizedException("Getting Public URL not allowed for this recording.")
            }
        }
    }

    /**
     * True only if the activation status lists the CREATE_RECORDING action key; any null along the
     * chain gives false.
     */
    private fun userCanRecord() = authHelper.activationStatus.value?.let {
        it.integratee?.data?.attributes?.actions?.let { actions ->
            actions.containsKey(AuthorizableActions.CREATE_RECORDING.action)
        }
    } ?: false

    /**
     * Requires both the user-level recording right and the action title in this recording's own
     * action map. Example: if the recording lists only SOUND, an ANALYSIS request returns false. A
     * recording that can't be fetched also returns false.
     */
    private suspend fun isRecordingActionAllowed(
        proposedAction: AuthorizableRecordingAction,
        recordingId: Int
    ): Boolean {
        val recordingInfo = recordingRepository.getRecording(recordingId)?.recordingInfo
        recordingInfo?.let {
            return userCanRecord() && recordingInfo.attributes.actions.containsKey(proposedAction.title)
        }
        return false
    }

    private suspend fun isRecordingActionAllowed(
        proposedAction: AuthorizableRecordingAction,
        uuid: String
    ): Boolean {
        val recordingInfo = recordingRepository.getRecording(uuid)?.recordingInfo
        recordingInfo?.let {
            return userCanRecord() && recordingInfo.attributes.actions.containsKey(proposedAction.title)
        }
        return false
    }

    /**
     * Called by the library when the recording time is over, with the produced files, any of which
     * may be null.
     */
    override fun onRecordTimeEnd(audioFilteredFile: File?, ecgFilteredFile: File?, audioRawFile: File?, ecgRawFile: File?, upsampledFile: File?) {
        // Assigned with value rather than postValue, unlike the other resets in this class.
        isRecording.value = false
        CoroutineScope(Dispatchers.IO).launch {
            // One set of presigned URLs is fetched and shared by all four uploads; if it is null,
            // the online filename passed on below is null too.
            val urls = recordingRepository.getPresignedUrls()

            // Upload results are only logged, so a failed upload doesn't stop listener
            // notification or server creation.
            val audioSuccess = recordingRepository.uploadFilteredAudio(audioFilteredFile, urls)
            Log.e(TAG, "Uploaded audio filtered file: ${audioSuccess}")
            val ecgSuccess = recordingRepository.uploadFilteredEcg(ecgFilteredFile, urls)
            Log.e(TAG, "Uploaded ECG filtered file: ${ecgSuccess}")

            // The upload functions are run sequentially rather than in parallel
            val audioSuccessUnfiltered = recordingRepository.uploadUnfilteredAudio(audioRawFile, urls)
            Log.e(TAG, "Uploaded audio unfiltered file: ${audioSuccessUnfiltered}")
            val ecgSuccessUnfiltered = recordingRepository.uploadUnfilteredEcg(ecgRawFile, urls)
            Log.e(TAG, "Uploaded ECG unfiltered file: ${ecgSuccessUnfiltered}")

            // Listeners get the local files only after all four uploads have finished.
            recordingListeners.forEach {
                Log.e(TAG, "Sending notification to ${it}")
                it.onRecordingCreatedLocally(
                    audioFilteredFile = audioFilteredFile,
                    ecgFilteredFile = ecgFilteredFile,
                    upsampledFile = upsampledFile,
                    onlineFilename = urls?.filename
                )
            }

            // With no stored request, a default one with length 15 is created so the upload still
            // happens.
            if (pendingRecordingInfo == null) {
                pendingRecordingInfo = ECCreateRecordingRequest(fileName = urls?.filename, length = 15)
            } else {
                pendingRecordingInfo!!.fileName = urls?.filename
            }

            // pendingRecordingInfo is non-null here because both branches above leave it set.
            pendingRecordingInfo!!.metadata = generateMetaData()

            pendingRecordingInfo?.let {
                // Initiate recording to server
                uploadRecording(it)
            }
            // ANC is restored only after the whole upload chain above has run, so it stays off
            // during the uploads.
            libCore?.anc = previousANCstate
        }
    }

    /**
     * Builds the metadata map sent with the creation request.
     */
    private fun generateMetaData(): MutableMap<String, Any> {
        // The device is read from the singleton instance's LiveData, not from the constructor's
        // connectedLiveData; a null context means no device.
        val connectedDevice: ECDevice? = context?.let {
            EkoConnect.getInstance(it).connectedDeviceLiveData.value
        }

        val metadata: MutableMap<String, Any> = HashMap()
        // Called before ANC is restored in onRecordTimeEnd, so this reads libCore.anc as it is
        // during the recording. For a device without ANC support it is always false.
        metadata[KEY_ANC_ON] = if (connectedDevice?.automaticNoiseCancellationAvailable == true) {
            libCore?.anc ?: false
        } else false
        metadata[KEY_CLIENT_PLATFORM] = "EkoConnect-Android v1.4.1"
        metadata[KEY_CLIENT_OS] = "Android ${Build.VERSION.RELEASE}"
        metadata[KEY_CLIENT_NAME] = (context?.applicationContext?.packageName) ?: ""
        // A null device or type gives the string "null" through toString.
        metadata[KEY_HARDWARE_TYPE] = connectedDevice?.type.toString()
        // Maps the library's peripheral type to a generation label; an unknown type or no device
        // info gives an empty string.
        metadata[KEY_GENERATION] = when (libCore?.deviceInfo?.type) {
            EDLibCore.PeripheralType.EkoDuo -> "e5"
            EDLibCore.PeripheralType.EkoCore -> "e4"
            EDLibCore.PeripheralType.EkoCore2 -> "e6"
            EDLibCore.PeripheralType.EkoDuo1_5 -> "e7"
            else -> ""
        }
        // The mains filter entry exists only for DUO and DUO2 devices. The value is 50 only for
        // FiftyHz; any other filter type, or a null libCore, gives 60.
        if (connectedDevice?.type == ECDeviceType.DUO || connectedDevice?.type == ECDeviceType.DUO2) {
            metadata[KEY_MAINS_FILTER] =
                if (libCore?.ecgMainsFilterType == EDECGFilter.MainsFilterType.FiftyHz) 50 else 60
        }
        metadata[KEY_FIRMWARE_VERSION] = (libCore?.deviceInfo?.firmwareVersion) ?: ""
        // Stored as the string "false", not as a Boolean.
        metadata[KEY_FLIP_ECG] = "false"
        return metadata
    }

    /**
     * The withContext switch keeps the work on IO even when a caller runs on another dispatcher.
     */
    private suspend fun createRecording(recordingInfo: ECCreateRecordingRequest) {
        withContext(Dispatchers.IO) {
            // Create the recording on the server
            val recording: CreateRecordingResponse? = recordingRepository.createRecording(recordingInfo)
            Log.e(TAG, "Recording uploaded: ${recording}")

            recording?.let {
                // The flag is cleared first, so the live-stream end and analysis messages are sent
                // once per socket-initiated recording.
                if (isRecordingAIInitiated) {
                    isRecordingAIInitiated = false
                    LiveStreamHelper.onRecordingEnded(recording)
                    LiveStreamHelper.onAnalyseIsStarted(
                        recording.body.id,
                        recording.body.type
                    )
                    // The analysis is fetched right after creation and passed to LiveStreamHelper
                    // even if it is null.
                    val recordingId = recording.body.id.toInt()
                    // TODO: Refactor this logic into the repo
                    val recordingAnalysis: ECRecordingAnalysis? =
                        recordingRepository.getRecordingAnalysis(recordingId)

                    LiveStreamHelper.onAnalyseFinished(recordingAnalysis)

                    // A new Moshi instance is built only to serialize the analysis for the log
                    // line.
                    Log.d(
                        TAG, "AI: Analysis end " + Moshi.Builder().build().adapter(
                            ECRecordingAnalysis::class.java
                        ).toJson(recordingAnalysis) + " "
                    )
                }

                // Listeners and lastUploadedRecordingLiveData are updated only when creation
                // returned a response; a null response is only logged.
                recordingListeners.forEach {
                    Log.e(TAG, "Notifying listener ${it} of recording uploaded: ${recording}")
                    it.onRecordingUploaded(recording.body)
                }

                lastUploadedRecordingLiveData.postValue(recording.body)
            }
        }
    }

    /**
     * Restores ANC and forwards all five files to listeners; it doesn't change isRecording or
     * upload anything.
     */
    override fun onDataLoss(audioTempFile: File?, ecgTempFile: File?, audioRawFile: File?, ecgRawFile: File?, upsampledFile: File?) {
        Log.e(TAG, "On data loss")

        libCore?.anc = previousANCstate

        recordingListeners.forEach {
            it.onDataLoss(audioTempFile, ecgTempFile, audioRawFile, ecgRawFile, upsampledFile)
        }

        // Reports the failure to the live stream only for socket-initiated recordings, and clears
        // the flag.
        if (isRecordingAIInitiated) {
            isRecordingAIInitiated = false
            LiveStreamHelper.onRecordingFailed("Audio and / or ECG data loss was detected from the connected Eko device")
        }
    }

    /**
     * Only forwarded; no state changes.
     */
    override fun onInvalidInputTime() {
        recordingListeners.forEach {
            it.onInvalidInputTime()
        }
    }

    /**
     * Only forwarded to listeners.
     */
    override fun recordedAudioCurrentlyStreamingToDevice() {
        recordingListeners.forEach {
            it.recordedAudioCurrentlyStreamingToDevice()
        }
    }

    /**
     * Restores ANC but leaves isRecording and the AI flag unchanged.
     */
    override fun noStreamFromDevice() {
        Log.e(TAG, "No stream")

        libCore?.anc = previousANCstate

        recordingListeners.forEach {
            it.noStreamFromDevice()
        }
    }

    /**
     * Of the library's failure callbacks, only this one resets isRecording, restores ANC, notifies
     * listeners and reports the failure to the live stream.
     */
    override fun onError(ex: Exception?) {
        Log.e(TAG, "On Error")

        isRecording.postValue(false)

        libCore?.anc = previousANCstate

        recordingListeners.forEach {
            it.onRecordingFailed(ex)
        }

        if (isRecordingAIInitiated) {
            isRecordingAIInitiated = false
            // A null exception passes a null message.
            LiveStreamHelper.onRecordingFailed(ex?.message)
        }
    }

    /**
     * The same listener added twice is notified twice.
     */
    fun addRecordingListener(listener: ECRecordingListener) {
        recordingListeners.add(listener)
    }

    /**
     * ArrayList.remove drops only the first matching entry.
     */
    fun removeRecordingListener(listener: ECRecordingListener) {
        recordingListeners.remove(listener)
    }

    /**
     * The map keys that generateMetaData writes into the request metadata.
     */
    companion object {
        private const val KEY_ANC_ON = "active_noise_cancellation_enabled"
        private const val KEY_CLIENT_PLATFORM = "client_platform"
        private const val KEY_CLIENT_OS = "client_os_version"
        private const val KEY_CLIENT_NAME = "client_app_name"
        private const val KEY_HARDWARE_TYPE = "hardware_type"
        private const val KEY_GENERATION = "generation"
        private const val KEY_MAINS_FILTER = "mains_filter"
        private const val KEY_FIRMWARE_VERSION = "firmware_revision"
        private const val KEY_FLIP_ECG = "flip_ecg"

        /**
         * Public log tag for this class's log calls.
         */
        const val TAG = "RecordingManager"
    }

    /**
     * Defaults to false, so an end or failure callback that arrives before any start turns ANC
     * off.
     */
    private var previousANCstate = false

}
