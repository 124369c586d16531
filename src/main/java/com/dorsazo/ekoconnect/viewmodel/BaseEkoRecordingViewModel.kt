/*
 * Exposes a shared recording manager to the UI as an Android ViewModel. Request methods forward
 * straight to the manager, and results come back later through the ECRecordingListener callbacks
 * that this class registers for on construction and unregisters in onCleared. Uploaded recordings,
 * fetched recording info and aggregates are posted to LiveData owned by this instance. The PDF,
 * recording flag, search, sound, error, position and public URL streams are the manager's own
 * LiveData objects, so every observer of the manager sees the same values. Failure callbacks only
 * write to the log.
 */
package com.dorsazo.ekoconnect.viewmodel

import android.app.Application
import android.net.Uri
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dorsazo.ekoconnect.EkoConnect
import com.dorsazo.ekoconnect.data.entities.recording.ECRecordingAggregate
import com.dorsazo.ekoconnect.data.entities.recording.ECRecordingPositionDetails
import com.dorsazo.ekoconnect.eventlisteners.external.ECRecordingListener
import com.dorsazo.ekoconnect.exception.UnauthorizedException
import com.dorsazo.ekoconnect.network.response.ECRecording
import com.dorsazo.ekoconnect.network.response.ECRecordingPosition
import com.dorsazo.ekoconnect.network.response.ECRecordingSound
import java.io.File
import javax.inject.Inject

open class BaseEkoRecordingViewModel
@Inject constructor(application: Application) : AndroidViewModel(application), ECRecordingListener {

    // Log tag used by every callback below; it is open so a subclass can log under its own name.
    open var TAG: String = "EkoRecordingViewModel"
    // Must stay declared above the LiveData properties that read it, because Kotlin runs property
    // initializers and the init block in declaration order; moved lower, those reads would fail
    // with a NullPointerException.
    private var ekoConnect: EkoConnect = EkoConnect.getInstance(application)

    /**
     * Duration of the last requested recording.
     */
    private var duration: Float = 0F

    /************* Expose LiveData under ViewModel ***********/

    /**
     * All live data created from completed recordings.
     */
    val uploadedRecordingLiveData = MutableLiveData<ECRecording>()

    /**
     * Live data received when fetching info from a recording that already exists
     */
    val recordingInfoLiveData = MutableLiveData<ECRecording>()

    /**
     * All live data related to aggregates being sent from a new recording.
     */
    val recordingAggregatesLiveData = MutableLiveData<ECRecordingAggregate>()
    // References the manager's LiveData rather than a copy, so values the manager posts appear
    // here without any forwarding code.
    val analysisPdfLiveData: LiveData<File?> = ekoConnect.recordingManager.analysisPdfLiveData


    /**
     * Live data that reports current recording status.
     * True for [EDRecorder] is "Recording", false is "Not Recording".
     */
    val isRecording: MutableLiveData<Boolean> = ekoConnect.recordingManager.isRecording

    /**
     * Live data containing the searched [ECRecording]
     */
    val searchedRecordingLiveData: LiveData<ECRecording> = ekoConnect.recordingManager.searchedRecordingLiveData

    /**
     * Live data containing the locally saved sound file
     */
    val soundFilesLiveData: LiveData<ECRecordingSound> = ekoConnect.recordingManager.soundLiveData

    /**
     * Error message returned from an exception happening at some point during the process
     * of creating a recording.
     */
    val errorLiveData: MutableLiveData<String> = ekoConnect.recordingManager.errorLiveData

    /**
     * List of all position details.
     */
    val recordingPositions: MutableLiveData<List<ECRecordingPosition>> = ekoConnect.recordingManager.recordingPositions

    /**
     * The public URL associated with a recording.
     */
    val recordingPublicURL: MutableLiveData<Uri> = ekoConnect.recordingManager.publicUrlLiveData

    /********************** Lifecycle Methods **********************/

    init {
        // Set recording listener
        ekoConnect.recordingManager.addRecordingListener(this)
    }

    // Unregisters before the ViewModel is discarded; without this the manager would keep a
    // reference to this instance and keep posting into LiveData that nobody observes.
    override fun onCleared() {
        ekoConnect.recordingManager.removeRecordingListener(this)
        super.onCleared()
    }

    /********************** Recording Requests **********************/

    @Deprecated("Deprecated. Use createRecording(duration: Float, positionDetails: ECRecordingPosition?) instead.")
    @Throws(UnauthorizedException::class)
    fun createRecording(duration: Float = 15F, positionDetails: ECRecordingPositionDetails?) {
        this.duration = duration
        ekoConnect.recordingManager.startRecording(duration, positionDetails)
    }

    // Stores the requested duration, which defaults to 15, and starts recording. Results arrive
    // later through onRecordingUploaded and the other callbacks, not as a return value. A bare
    // null second argument matches both overloads, so callers must give it a type.
    @Throws(UnauthorizedException::class)
    fun createRecording(duration: Float = 15F, positionDetails: ECRecordingPosition?) {
        this.duration = duration
        ekoConnect.recordingManager.startRecording(duration, positionDetails)
    }

    @Throws(UnauthorizedException::class)
    fun getRecording(id: Int) {
        ekoConnect.recordingManager.getRecording(id)
    }

    @Throws(UnauthorizedException::class)
    fun getRecording(uuid: String){
        ekoConnect.recordingManager.getRecording(uuid)
    }

    @Throws(UnauthorizedException::class)
    fun getRecordingPublicURL(uuid: String){
        ekoConnect.recordingManager.getRecordingPublicURL(uuid)
    }

    @Throws(UnauthorizedException::class)
    fun getRecordingSound(id: Int) {
        ekoConnect.recordingManager.getRecordingSound(id)
    }

    @Throws(UnauthorizedException::class)
    fun getRecordingSound(uuid: String) {
        ekoConnect.recordingManager.getRecordingSound(uuid)
    }

    // Requests the AI aggregate for a recording; the result is delivered to
    // recordingAggregatesLiveData through onRecordingAggregateRetrieved.
    @Throws(UnauthorizedException::class)
    fun getAiResults(id: Int) {
        ekoConnect.recordingManager.getRecordingAggregate(id)
    }

    @Throws(UnauthorizedException::class)
    fun getAiResults(uuid: String) {
        ekoConnect.recordingManager.getRecordingAggregate(uuid)
    }

    @Throws(UnauthorizedException::class)
    fun getRecordingPDF(id: Int) {
        ekoConnect.recordingManager.getRecordingPDF(id)
    }

    @Throws(UnauthorizedException::class)
    fun getRecordingPDF(uuid: String) {
        ekoConnect.recordingManager.getRecordingPDF(uuid)
    }

    // Calls the same manager method as getRecordingPublicURL.
    @Throws(UnauthorizedException::class)
    fun getPublicURL(uuid: String) {
        ekoConnect.recordingManager.getRecordingPublicURL(uuid)
    }

    /********************** RecordingListener Methods **********************/

    override fun onRecordingStarted() {
    }

    override fun onRecordingCreatedLocally(
        audioFilteredFile: File?,
        ecgFilteredFile: File?,
        upsampledFile: File?,
        onlineFilename: String?
    ) {
        Log.i(TAG, "Created recording: $onlineFilename")
    }

    override fun onRecordingUploaded(recording: ECRecording?) {
        Log.d(TAG, "Received recording response: $recording")
        // postValue may be called from any thread and hands the value to the main thread. If
        // several uploads post before it runs, observers see only the last one, and a null
        // recording is passed on as null.
        uploadedRecordingLiveData.postValue(recording)
    }

    override fun onRecordingInfoRetrieved(recordingInfo: ECRecording?) {
        recordingInfoLiveData.postValue(recordingInfo)
    }

    override fun onRecordingAggregateRetrieved(aggregate: ECRecordingAggregate?) {
        // The safe-call chain prints null instead of throwing when the aggregate, its analysis or
        // its results are missing.
        Log.i(TAG, "Received aggregate data with ${aggregate?.analysis?.results?.size} classifications in $this")
        recordingAggregatesLiveData.postValue(aggregate)
    }

    // Only logs; nothing in this class posts the failure to errorLiveData, so observers learn of
    // it only if the manager does.
    override fun onRecordingFailed(e: Exception?) {
        Log.e(TAG, "Error: ${e?.localizedMessage}")
    }

    override fun onDataLoss(
        audioTempFile: File?,
        ecgTempFile: File?,
        audioRawFile: File?,
        ecgRawFile: File?,
        upsampledFile: File?
    ) {
        // The temporary, raw and upsampled files passed in are neither kept nor deleted here.
        Log.e(TAG, "Error: data lost in recording")
    }

    override fun onInvalidInputTime() {
        Log.e(TAG, "Error: invalid duration input")
    }

    override fun recordedAudioCurrentlyStreamingToDevice() {
        Log.e(TAG, "Error: Recorded audio is currently streaming to device")
    }

    override fun noStreamFromDevice() {
        Log.e(TAG, "Error: Data not streaming from device")
    }
}
