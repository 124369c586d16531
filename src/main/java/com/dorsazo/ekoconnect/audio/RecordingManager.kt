package com.dorsazo.ekoconnect.audio

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dorsazo.ekoconnect.data.entities.recording.ECRecordingAggregate
import com.dorsazo.ekoconnect.data.entities.recording.ECRecordingPositionDetails
import com.dorsazo.ekoconnect.eventlisteners.external.ECRecordingListener
import com.dorsazo.ekoconnect.exception.UnauthorizedException
import com.dorsazo.ekoconnect.network.response.ECRecording
import com.dorsazo.ekoconnect.network.response.ECRecordingPosition
import com.dorsazo.ekoconnect.network.response.ECRecordingSound
import java.io.File
import kotlin.ReplaceWith
import kotlinx.coroutines.Job

/**
 * Recording Manager a bridge between the library and it's internal classes and the client using the library.
 */
class RecordingManager internal constructor(private val recordingManager: InternalRecordingManager) {
    /**
     * Each LiveData is read from the internal manager once, at construction. Both classes
     * therefore share one object, and observers here see what the internal manager posts.
     */
    val aggregateLiveData: MutableLiveData<ECRecordingAggregate> = recordingManager.aggregateLiveData

    val soundLiveData: MutableLiveData<ECRecordingSound> = recordingManager.soundLiveData

    val searchedRecordingLiveData: MutableLiveData<ECRecording> = recordingManager.searchedRecordingLiveData

    val lastUploadedRecordingLiveData: MutableLiveData<ECRecording> = recordingManager.lastUploadedRecordingLiveData

    /**
     * Exposed as plain LiveData, so clients can observe the PDF but cannot post to it.
     */
    val analysisPdfLiveData: LiveData<File?> = recordingManager.analysisPdfLiveData

    /**
     * Declared var. Assigning a new object here only replaces this class's reference, and the
     * internal manager keeps posting to the original.
     */
    var isRecording: MutableLiveData<Boolean> = recordingManager.isRecording

    /**
     * A Boolean copied once at construction. Later changes in the internal manager do not show
     * here, and setting it here does not reach the internal manager.
     */
    var isRecordingAIInitiated: Boolean = recordingManager.isRecordingAIInitiated

    val errorLiveData: MutableLiveData<String> = recordingManager.errorLiveData

    /**
     * Declared var like isRecording. Reassigning it detaches this property from the list the
     * internal manager updates.
     */
    var recordingPositions: MutableLiveData<List<ECRecordingPosition>> = recordingManager.recordingPositions

    val publicUrlLiveData: MutableLiveData<Uri> = recordingManager.publicUrlLiveData

    /**
     * Request to start an audio recording with the deprecated ECRecordingPositionDetails. For information about ECRecordingPositionDetails and it's relation to position see documentation in the class.
     *
     * Recording will run until the duration is reached.
     *
     * Function will fail and throw an exception if not authorized to record.
     *
     * @param duration the desired duration of the recording
     */
    @Deprecated("Deprecated in favor of startRecording(duration: Float, positionDetails: ECRecordingPosition" )
    @Throws(UnauthorizedException::class)
    fun startRecording(duration: Float = 15f, positionDetails: ECRecordingPositionDetails?) {
        // Delegates directly, so an UnauthorizedException from the internal manager propagates to
        // the caller unchanged.
        return recordingManager.startRecording(duration, positionDetails) }

    /**
     * Request to start an audio recording with the given ECRecordingPosition. For information about ECRecordingPosition and it's relation to position see documentation in the class.
     *
     * Recording will run until the duration is reached.
     *
     * Function will fail and throw an exception if not authorized to record.
     *
     * @param duration the desired duration of the recording
     * @param positionDetails represents where the stethoscope is positioned
     */
    @Throws(UnauthorizedException::class)
    fun startRecording(duration: Float = 15f, positionDetails: ECRecordingPosition?) {
        // The 15f default only works for Kotlin callers. Without @JvmOverloads, Java callers must
        // pass a duration. Because positionDetails has no default, Kotlin callers skipping
        // duration must name the argument.
        return recordingManager.startRecording(duration, positionDetails) }

    /**
     * Request to get a recording. Will be managed by the InternalRecordingManager.
     *
     * @param id the id of the recording
     */
    @Deprecated("IDs are no longer used to identify a Recording uniquely, please use UUIDs instead", replaceWith = ReplaceWith(expression = "getRecording(uuid)"))
    fun getRecording(id: Int): Job {
        // The returned Job lets the caller cancel or join the request.
        return recordingManager.getRecording(id) }

    /**
     * Request to get a recording. Will be managed by the InternalRecordingManager.
     *
     * @param uuid the UUID of the recording
     */
    fun getRecording(uuid: String): Job {
        // Same delegation as the id overload, only keyed by UUID. Both overloads stay because
        // removing the Int one breaks existing clients.
        return recordingManager.getRecording(uuid)
    }

    /**
     * Request to get a recording sound. Will be managed by the InternalRecordingManager, can be observed via the soundLiveData after call has been made.
     *
     * @param id the id of the recording to get a sound for
     */
    @Deprecated("IDs are no longer used to identify a Recording uniquely, please use UUIDs instead", replaceWith = ReplaceWith(expression = "getRecordingSound(uuid)"))
    fun getRecordingSound(id: Int): Job {
        // Callers observe soundLiveData for the result. The Job only reports when the request
        // finishes.
        return recordingManager.getRecordingSound(id) }

    /**
     * Request to get a recording sound. Will be managed by the InternalRecordingManager, can be observed via the soundLiveData after call has been made.
     *
     * @param uuid the UUID of the recording to get a sound for
     */
    fun getRecordingSound(uuid: String): Job {
        return recordingManager.getRecordingSound(uuid)
    }

    /**
     * Request to load the list of recording positions, will be managed by the InternalRecordingManager.
     */
    fun loadRecordingPositions() { return recordingManager.loadRecordingPositions() }

    /**
     * Request to get a recording aggregate. Will be managed by the InternalRecordingManager, can be observed via the aggregateLiveData after call has been made.
     *
     * @param id the id of the recording to get an aggregate for
     */
    @Deprecated("IDs are no longer used to identify a Recording uniquely, please use UUIDs instead", replaceWith = ReplaceWith(expression = "getRecordingAggregate(uuid)"))
    fun getRecordingAggregate(id: Int): Job {
        // Callers observe aggregateLiveData for the result. The Job only reports when the request
        // finishes.
        return recordingManager.getRecordingAggregate(id) }

    /**
     * Request to get a recording aggregate. Will be managed by the InternalRecordingManager, can be observed via the aggregateLiveData after call has been made.
     *
     * @param uuid the UUID of the recording to get an aggregate for
     */
    fun getRecordingAggregate(uuid: String): Job {
        return recordingManager.getRecordingAggregate(uuid)
    }

    /**
     * Request to get a recording's PDF analysis. Will be managed by the InternalRecordingManager.
     *
     * @param id the id of the recording to get a PDF for
     */
    @Deprecated("IDs are no longer used to identify a Recording uniquely, please use UUIDs instead", replaceWith = ReplaceWith(expression = "getRecordingPDF(uuid)"))
    fun getRecordingPDF(id: Int): Job {
        return recordingManager.getRecordingPDF(id) }

    /**
     * Request to get a recording's PDF analysis. Will be managed by the InternalRecordingManager.
     *
     * @param uuid the UUID of the recording to get a PDF for
     */
    fun getRecordingPDF(uuid: String): Job {
        return recordingManager.getRecordingPDF(uuid)
    }

    /**
     * Request to get a recording's public URL. Will be managed by the InternalRecordingManager, can be observed via the publicUrlLiveData after call has been made.
     *
     * @param id the id of the recording to get a public URL for
     */
    @Deprecated("IDs are no longer used to identify a Recording uniquely, please use UUIDs instead", replaceWith = ReplaceWith(expression = "getRecordingPublicURL(uuid)"))
    fun getRecordingPublicURL(id: Int): Job {
        // Callers observe publicUrlLiveData for the result. The Job only reports when the request
        // finishes.
        return recordingManager.getRecordingPublicURL(id) }

    /**
     * Request to get a recording's public URL. Will be managed by the InternalRecordingManager, can be observed via the publicUrlLiveData after call has been made.
     *
     * @param uuid the UUID of the recording to get a public URL for
     */
    fun getRecordingPublicURL(uuid: String): Job {
        return recordingManager.getRecordingPublicURL(uuid)
    }

    /**
     * Adds the given ECRecordingListener to the InternalRecordingManager.
     *
     * @param listener the ECRecordingListener to be added
     */
    fun addRecordingListener(listener: ECRecordingListener) {
        return recordingManager.addRecordingListener(listener) }

    /**
     * Removes the given ECRecordingListener from the list of listeners.
     *
     * @param listener the ECRecordingListener to be removed
     */
    fun removeRecordingListener(listener: ECRecordingListener) {
        return recordingManager.removeRecordingListener(listener) }
}
