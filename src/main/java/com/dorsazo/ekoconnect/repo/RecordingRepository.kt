/*
 * Fetches, creates and uploads heart-sound and ECG recordings through the injected
 * EkoConnectService. Every signed request follows the same steps. It reads the API id, secret,
 * platform and device strings from SharedPreferences and HMAC-SHA256 hashes a request path with
 * the secret. It then sends the call to a URL joined from the stored base URL, falling back to the
 * injected hostname. The id and uuid overloads first load the recording details, then call the
 * per-recording action URLs listed in that response. PDF retrieval is asynchronous and hands its
 * temp file to observers through pdfLiveData rather than returning it.
 */
package com.dorsazo.ekoconnect.repo

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.dorsazo.ekoconnect.EkoConnect
import com.dorsazo.ekoconnect.data.entities.AuthorizableActions
import com.dorsazo.ekoconnect.data.entities.recording.AuthorizableRecordingAction
import com.dorsazo.ekoconnect.data.entities.recording.ECRecordingAnalysis
import com.dorsazo.ekoconnect.network.EkoConnectService
import com.dorsazo.ekoconnect.network.EkoEndpoints
import com.dorsazo.ekoconnect.network.requests.ECCreateRecordingRequest
import com.dorsazo.ekoconnect.network.response.CreateRecordingResponse
import com.dorsazo.ekoconnect.network.response.ECRecording
import com.dorsazo.ekoconnect.network.response.ECRecordingPosition
import com.dorsazo.ekoconnect.network.response.ECRecordingSound
import com.dorsazo.ekoconnect.network.response.GetRecordingResponse
import com.dorsazo.ekoconnect.network.response.RecordingURL
import com.dorsazo.ekoconnect.utils.AuthorizationHelper
import com.dorsazo.ekoconnect.utils.StringUtils
import com.haroldadmin.cnradapter.NetworkResponse
import com.squareup.moshi.Moshi
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import javax.inject.Inject
import javax.inject.Named
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.awaitResponse

/**
 * Holds no state of its own beyond the PDF LiveData and the handler; all credentials are re-read
 * from sharedPreferences on every call, so changes to stored keys take effect on the next request.
 */
class RecordingRepository(
    private val sharedPreferences: SharedPreferences,
    var context: Context?,
    val authHelper: AuthorizationHelper
) {
    companion object {
        const val TAG = "RecordingRepository"
    }
    /**
     * Receives the downloaded PDF file from getPdf; observers are the only way to get that result,
     * since getRecordingPdf returns Unit.
     */
    val pdfLiveData = MutableLiveData<File>()
    /**
     * Bound to the context's main looper when a context is given; with a null context the
     * no-argument Handler uses the constructing thread's looper, and that constructor throws if
     * the thread has none.
     */
    private val handler: Handler = context?.mainLooper?.let { Handler(it) } ?: Handler()
    /**
     * Fallback base URL used whenever "com.dorsazo.base_url" is absent from preferences.
     */
    @Inject @Named("hostname") lateinit var baseUrl: String
    @Inject lateinit var ekoConnectService: EkoConnectService
    /**
     * Field injection happens here, so both lateinit fields are set only if
     * EkoConnect.appComponent is non-null at construction; otherwise the first network call throws
     * UninitializedPropertyAccessException.
     */
    init {
        EkoConnect.appComponent?.inject(this)
    }

    @Suppress("TooGenericExceptionCaught")
    suspend fun getPresignedUrls(): RecordingURL? {
        // Missing preference keys yield empty strings, which are still hashed and sent rather than
        // stopping the request.
        val apiId = sharedPreferences.getString("com.dorsazo.api_id", "")
        val apiSecret = sharedPreferences.getString("com.dorsazo.api_secret", "")
        val platformInformation = sharedPreferences.getString("com.dorsazo.platform_information", "") ?: ""
        val deviceInformation = sharedPreferences.getString("com.dorsazo.connected_device_information", "") ?: ""

        if (apiId != null && apiSecret != null) {
            // The same path-and-query string is both signed and appended to the base URL, so the
            // signature matches exactly what is requested; editing one without the other makes
            // them disagree.
            val keyToHash = "/enterprise/api/v1/recordings/presigned_urls?platform=android&file_format=ecg_and_audio"
            val hashedValue = StringUtils.generateHashWithHmac256(keyToHash, apiSecret)
            val recordingPresignedURLsUrl: String = StringUtils.urlify(
                sharedPreferences.getString("com.dorsazo.base_url", baseUrl) ?: baseUrl,
                keyToHash
            )

            // The service returns a NetworkResponse directly (suspend call adapter), so no await
            // or try block is needed here.
            val urlsCall = ekoConnectService.getRecordingPresignedURL(
                deviceInformation,
                platformInformation,
                apiId,
                hashedValue,
                url = recordingPresignedURLsUrl
            )

            // Only a successful response yields URLs; server, network and unknown errors all
            // collapse to null.
            when (val urlsResponse = urlsCall) {
                is NetworkResponse.Success -> return urlsResponse.body
                is NetworkResponse.ServerError, is NetworkResponse.NetworkError -> return null
                else -> return null
            }
        }

        return null
    }

    /**
     * The four upload helpers differ only in which presigned URL of RecordingURL they pass; a null
     * recordingURL gives a null URL, so uploadAWSFile returns false without a request.
     */
    suspend fun uploadFilteredAudio(
        file: File?,
        recordingURL: RecordingURL?
    ): Boolean {
        return uploadAWSFile(file, recordingURL?.filteredAudioURL)
    }

    suspend fun uploadUnfilteredAudio(
        file: File?,
        recordingURL: RecordingURL?
    ): Boolean {
        return uploadAWSFile(file, recordingURL?.unfilteredAudioURL)
    }

    suspend fun uploadFilteredEcg(
        file: File?,
        recordingURL: RecordingURL?
    ): Boolean {
        return uploadAWSFile(file, recordingURL?.filteredEcgURL)
    }

    suspend fun uploadUnfilteredEcg(
        file: File?,
        recordingURL: RecordingURL?
    ): Boolean {
        return uploadAWSFile(file, recordingURL?.unfilteredEcgURL)
    }

    @Suppress("TooGenericExceptionCaught")
    suspend fun uploadAWSFile(file: File?, uploadURL: String?): Boolean {
        Log.e(TAG, "Attempting to upload file ${file?.name} of size ${file?.length()} to $uploadURL")
        // Empty or missing files, and a null URL, are rejected before any network work;
        // File.length() is 0 for a nonexistent file, so the size check alone already excludes it.
        if (uploadURL != null && file != null && file.length() > 0 && file.exists()) {
            // No media type is given, so the request body carries no Content-Type.
            val requestFile = file.asRequestBody()
            val filteredAudioCall = ekoConnectService.uploadFile(
                uploadURL,
                requestFile
            )
            // Any IOException thrown while awaiting propagates to the caller; nothing in this
            // method catches it.
            val response = filteredAudioCall.awaitResponse()
            if (response.isSuccessful) {
                Log.d(TAG, "Uploaded file successfully")
                return true
            } else {
                return false
            }
        }
        return false
    }

    @Suppress("TooGenericExceptionCaught")
    suspend fun createRecording(recordingRequest: ECCreateRecordingRequest): CreateRecordingResponse? {
        // Reads the LiveData's current value synchronously, so if activation has not loaded yet
        // this returns null without contacting the server.
        val authorizationStatus = authHelper.activationStatus.value
        val actions = authorizationStatus?.integratee?.data?.attributes?.actions
        val createRecordingAction = actions?.get(AuthorizableActions.CREATE_RECORDING.action)

        if (createRecordingAction == null) {
            return null
        }

        val rawUrl = createRecordingAction.url ?: return null

        val apiId = sharedPreferences.getString("com.dorsazo.api_id", "")
        val apiSecret = sharedPreferences.getString("com.dorsazo.api_secret", "")
        // Unlike the other strings, a missing installation id is sent as the literal "default".
        val installationId = sharedPreferences.getString("com.dorsazo.installation_id", "default") ?: "default"
        val platformInformation = sharedPreferences.getString("com.dorsazo.platform_information", "") ?: ""
        val deviceInformation = sharedPreferences.getString("com.dorsazo.connected_device_information", "") ?: ""
        val deviceFirmware = sharedPreferences.getString("com.dorsazo.device_firmware", "")

        // The request is serialized to JSON here only to build the signed string, e.g.
        // "/enterprise/api/v1/recordings" followed by the JSON object. Any change to
        // ECCreateRecordingRequest fields or their order changes the hash.
        val moshi = Moshi.Builder().build()
        val adapter = moshi.adapter(ECCreateRecordingRequest::class.java)

        if (apiId != null && apiSecret != null) {
            // The signed path is this fixed constant while the request goes to rawUrl from the
            // action, so the two are independent.
            val keyToHash = "/enterprise/api/v1/recordings" + adapter.toJson(recordingRequest)
            val hashedValue = StringUtils.generateHashWithHmac256(keyToHash, apiSecret)
            Log.e(TAG, "Key to hash: $keyToHash")
            val recordingsUrl: String = StringUtils.urlify(
                sharedPreferences.getString("com.dorsazo.base_url", baseUrl) ?: baseUrl,
                rawUrl
            )
            val call = ekoConnectService.createRecording(
                deviceInformation,
                platformInformation,
                apiId,
                hashedValue,
                installationId,
                recordingRequest,
                deviceFirmware = deviceFirmware,
                url = recordingsUrl
            )
            // ServerError returns its parsed error body, which may be null, so callers must not
            // treat a non-null result as success without inspecting it; network and unknown errors
            // are logged and fall through to null.
            when (val response = call) {
                is NetworkResponse.Success -> {
                    Log.e(TAG, "We got the body!!!! ${response.body}")
                    return response.body
                }
                is NetworkResponse.ServerError -> {
                    Log.e(TAG, "We got the body!!!! ${response.body}")
                    return response.body
                }
                is NetworkResponse.NetworkError -> {
                    Log.e(TAG, "Network error with recording! ${response.error}")
                }
                is NetworkResponse.UnknownError -> {
                    Log.e(TAG, "Network error with recording! ${response.error}")
                }
            }
        }
        return null
    }

    @Suppress("TooGenericExceptionCaught")
    suspend fun getRecordingPositions(): List<ECRecordingPosition>? {
        val apiId = sharedPreferences.getString("com.dorsazo.api_id", "")
        val apiSecret = sharedPreferences.getString("com.dorsazo.api_secret", "")
        val platformInformation = sharedPreferences.getString("com.dorsazo.platform_information", "") ?: ""
        val deviceInformation = sharedPreferences.getString("com.dorsazo.connected_device_information", "") ?: ""

        if (apiId != null && apiSecret != null) {
            val keyToHash = "/enterprise/api/v1/recordings/positions"
            val hashedValue = StringUtils.generateHashWithHmac256(keyToHash, apiSecret)
            val recordingsPositionsUrl: String = StringUtils.urlify(
                sharedPreferences.getString("com.dorsazo.base_url", baseUrl) ?: baseUrl,
                keyToHash
            )
            val result = ekoConnectService.getRecordingPositions(
                deviceInformation,
                platformInformation,
                apiId,
                hashedValue,
                url = recordingsPositionsUrl
            )
            // A ServerError returns its error body, possibly null, just like Success does.
            when(result) {
                is NetworkResponse.Success -> return result.body
                is NetworkResponse.ServerError -> return result.body
                is NetworkResponse.NetworkError, is NetworkResponse.UnknownError -> return null
            }
        }
        return null
    }

    @Suppress("TooGenericExceptionCaught")
    suspend fun getRecording(id: Int): GetRecordingResponse? {
        val keyToHash = "/enterprise/api/v1/recordings/" + id
        val recordingsDetailUrl: String = StringUtils.urlify(
            sharedPreferences.getString("com.dorsazo.base_url", baseUrl) ?: baseUrl,
            keyToHash
        )

        return getRecording(keyToHash, recordingsDetailUrl)
    }

    @Suppress("TooGenericExceptionCaught")
    suspend fun getRecording(uuid: String): GetRecordingResponse? {
        val keyToHash = "/enterprise/api/v1/recordings/" + uuid
        val recordingsDetailUrl: String = StringUtils.urlify(
            sharedPreferences.getString("com.dorsazo.base_url", baseUrl) ?: baseUrl,
            keyToHash
        )

        return getRecording(keyToHash, recordingsDetailUrl)
    }

    @Suppress("TooGenericExceptionCaught")
    private suspend fun getRecording(stringToHash: String, endpointUrl: String): GetRecordingResponse? {
        val apiId = sharedPreferences.getString("com.dorsazo.api_id", "")
        val apiSecret = sharedPreferences.getString("com.dorsazo.api_secret", "")
        val platformInformation = sharedPreferences.getString("com.dorsazo.platform_information", "") ?: ""
        val deviceInformation = sharedPreferences.getString("com.dorsazo.connected_device_information", "") ?: ""

        if (apiId != null && apiSecret != null) {
            val hashedValue = StringUtils.generateHashWithHmac256(stringToHash, apiSecret)

            val result = ekoConnectService.getRecording(
                deviceInformation,
                platformInformation,
                apiId,
                hashedValue,
                url = endpointUrl
            )

            when (result) {
                is NetworkResponse.Success -> {
                    return result.body
                }
                is NetworkResponse.ServerError -> {
                    return result.body
                }
                is NetworkResponse.NetworkError, is NetworkResponse.UnknownError-> return null
            }
        }

        return null
    }

    @Suppress("TooGenericExceptionCaught")
    suspend fun getRecordingSounds(id: Int): ECRecordingSound? {
        // Costs two requests: the details call to obtain the recording's action URLs, then the
        // sounds call.
        val recording = this.getRecording(id)?.recordingInfo ?: return null
        return this.getRecordingSounds(recording)
    }

    @Suppress("TooGenericExceptionCaught")
    suspend fun getRecordingSounds(uuid: String): ECRecordingSound? {
        val recording = this.getRecording(uuid)?.recordingInfo ?: return null
        return this.getRecordingSounds(recording)
    }

    @Suppress("TooGenericExceptionCaught")
    private suspend fun getRecordingSounds(recording: ECRecording): ECRecordingSound? {
        val apiId = sharedPreferences.getString("com.dorsazo.api_id", "")
        val apiSecret = sharedPreferences.getString("com.dorsazo.api_secret", "")
        val platformInformation = sharedPreferences.getString("com.dorsazo.platform_information", "") ?: ""
        val deviceInformation = sharedPreferences.getString("com.dorsazo.connected_device_information", "") ?: ""


        if (apiId != null && apiSecret != null) {
            // Returning early here means the request below is always built from the same action
            // URL that was signed.
            val sounds = getRecordingActionEndpoint(AuthorizableRecordingAction.SOUND, recording) ?: return null
            val hashedValue = StringUtils.generateHashWithHmac256(sounds, apiSecret)
            val recordingsDetailUrl: String = StringUtils.urlify(
                sharedPreferences.getString("com.dorsazo.base_url", baseUrl) ?: baseUrl,
                getRecordingActionEndpoint(AuthorizableRecordingAction.SOUND, recording) ?: EkoEndpoints.getRecordingSoundUrl(id = recording.id.toInt())
            )

            val call = ekoConnectService.getRecordingSound(
                deviceInformation,
                platformInformation,
                apiId,
                hashedValue,
                url = recordingsDetailUrl
            )

            when (val response = call) {
                is NetworkResponse.Success -> return response.body
                is NetworkResponse.ServerError -> return response.body
                is NetworkResponse.NetworkError, is NetworkResponse.UnknownError -> return null
            }

        }
        return null
    }

    @Suppress("TooGenericExceptionCaught")
    suspend fun getRecordingAnalysis(id: Int): ECRecordingAnalysis? {
        val recording = this.getRecording(id)?.recordingInfo ?: return null
        return this.getAnalysis(recording)
    }

    @Suppress("TooGenericExceptionCaught")
    suspend fun getRecordingAnalysis(uuid: String): ECRecordingAnalysis? {
        val recording = this.getRecording(uuid)?.recordingInfo ?: return null
        return this.getAnalysis(recording)
    }

    @Suppress("TooGenericExceptionCaught")
    private suspend fun getAnalysis(recording: ECRecording): ECRecordingAnalysis? {
        val apiId = sharedPreferences.getString("com.dorsazo.api_id", "")
        val apiSecret = sharedPreferences.getString("com.dorsazo.api_secret", "")
        val platformInformation = sharedPreferences.getString("com.dorsazo.platform_information", "") ?: ""
        val deviceInformation = sharedPreferences.getString("com.dorsazo.connected_device_information", "") ?: ""

        if (apiId != null && apiSecret != null) {
            val analysis = getRecordingActionEndpoint(AuthorizableRecordingAction.ANALYSIS, recording) ?: return null
            val hashedValue = StringUtils.generateHashWithHmac256(analysis, apiSecret)
            val recordingsAnalysisUrl: String = StringUtils.urlify(
                sharedPreferences.getString("com.dorsazo.base_url", baseUrl) ?: baseUrl,
                getRecordingActionEndpoint(AuthorizableRecordingAction.ANALYSIS, recording) ?: EkoEndpoints.getRecordingAnalysysUrl(recording.id.toInt())
            )
            val call = ekoConnectService.getRecordingAnalysis(
                deviceInformation,
                platformInformation,
                apiId,
                hashedValue,
                url = recordingsAnalysisUrl
            )
            // Unlike the other getters, a ServerError yields null here, and Success unwraps the
            // nested analysis object rather than returning the whole body.
            when (val response = call) {
                is NetworkResponse.Success -> return response.body.analysis
                is NetworkResponse.ServerError -> return null
                is NetworkResponse.NetworkError -> {
                    Log.e(TAG, "Network error: ${response.error.localizedMessage}")
                }
                is NetworkResponse.UnknownError -> {
                    Log.e(TAG, "An unknown error for analysis occurred")
                    Log.e(TAG, "Status: ${response.code} and ${response.error.localizedMessage}")
                }
            }
        }
        return null
    }

    @Suppress("TooGenericExceptionCaught")
    suspend fun getRecordingPublicUrl(id: Int): Uri? {
        Log.e(TAG, "Getting Public URL")
        val recording = this.getRecording(id)?.recordingInfo ?: return null
        val publicUrl = recording.attributes.actions[AuthorizableRecordingAction.PUBLIC_URL.title]?.url ?: return null

        return Uri.parse(publicUrl)
    }

    @Suppress("TooGenericExceptionCaught")
    suspend fun getRecordingPublicUrl(uuid: String): Uri? {
        Log.e(TAG, "Getting Public URL")
        val recording = this.getRecording(uuid)?.recordingInfo ?: return null
        val publicUrl = recording.attributes.actions[AuthorizableRecordingAction.PUBLIC_URL.title]?.url ?: return null

        return Uri.parse(publicUrl)
    }

    @Suppress("TooGenericExceptionCaught")
    suspend fun getRecordingPdf(id: Int) {
        Log.e(TAG, "Getting PDF")
        this.getRecording(id)?.recordingInfo?.let { getPdf(it) }
    }

    @Suppress("TooGenericExceptionCaught")
    suspend fun getRecordingPdf(uuid: String) {
        Log.e(TAG, "Getting PDF")
        this.getRecording(uuid)?.recordingInfo?.let { getPdf(it) }
    }

    @Suppress("TooGenericExceptionCaught")
    private fun getPdf(recording: ECRecording) {
        // The work is posted to the handler's thread, and the network call is enqueued rather than
        // executed, so that thread never blocks on the download.
        handler.post {
            val apiId = sharedPreferences.getString("com.dorsazo.api_id", "")
            val apiSecret = sharedPreferences.getString("com.dorsazo.api_secret", "")
            val platformInformation = sharedPreferences.getString("com.dorsazo.platform_information", "") ?: ""
            val deviceInformation = sharedPreferences.getString("com.dorsazo.connected_device_information", "") ?: ""

            if (apiId != null && apiSecret != null) {
                val pdf = this.getRecordingActionEndpoint(AuthorizableRecordingAction.PDF, recording) ?: EkoEndpoints.getRecordingPdfUrl(recording.id.toInt())
                val hashedValue = StringUtils.generateHashWithHmac256(pdf, apiSecret)
                // This catch covers only temp-file creation and call setup; the callbacks run
                // later, outside it, so exceptions thrown while writing the file are not caught
                // here.
                try {
                    // Prefers the uuid for the file prefix and uses the numeric id when the uuid
                    // is blank; createTempFile inserts random characters between prefix and
                    // suffix.
                    val fileName = if (recording.attributes.uuid.isNotBlank()) recording.attributes.uuid else recording.id
                    // With a null context, cacheDir is null and createTempFile uses the system
                    // temp directory instead.
                    val pdfFile = File.createTempFile(
                        "$fileName-analysis",
                        ".pdf",
                        context?.cacheDir
                    )

                    val call = ekoConnectService.getRecordingPdf(
                        deviceInformation,
                        platformInformation,
                        apiId,
                        hashedValue,
                        url = StringUtils.urlify(
                            sharedPreferences.getString("com.dorsazo.base_url", baseUrl) ?: baseUrl,
                            getRecordingActionEndpoint(AuthorizableRecordingAction.PDF, recording) ?: EkoEndpoints.getRecordingPdfUrl(recording.id.toInt())
                        )
                    )
                    // Success writes the body to the temp file and publishes it; an unsuccessful
                    // code or onFailure only logs, leaving an empty temp file and no LiveData
                    // update.
                    call.enqueue(object: Callback<ResponseBody> {
                        override fun onResponse(
                            call: Call<ResponseBody>,
                            response: Response<ResponseBody>
                        ) {
                            Log.e(TAG, "Got PDF response")
                            if (response.isSuccessful) {
                                response.body()?.let { body ->
                                    val inputStream: InputStream = body.byteStream()
                                    // Copies the stream in 4 KiB chunks until read returns -1, so
                                    // the whole body is written without loading it into memory.
                                    FileOutputStream(pdfFile).use { output ->
                                        val buffer = ByteArray(4 * 1024)
                                        while (true) {
                                            val byteCount = inputStream.read(buffer)
                                            if (byteCount == -1) break
                                            output.write(buffer, 0, byteCount)
                                        }
                                        output.flush()
                                        output.close()
                                    }
                                    inputStream.close()
                                    Log.d(TAG, "Returning: $pdfFile")
                                    Log.d(TAG, "PDF size: ${pdfFile.length()}")
                                    // postValue is safe from any thread; if several values are
                                    // posted before the main thread dispatches, observers see only
                                    // the latest.
                                    pdfLiveData.postValue(pdfFile)
                                }
                            } else {
                                Log.e(TAG, "Error getting pdf in callback. Code: ${response.code()}")
                            }
                        }
                        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                            Log.e(TAG, "Error getting pdf in callback")
                        }

                    })
                } catch (e: Exception) {
                    Log.e(TAG, "Error getting pdf: ${e.message}")
                }
            }
        }
    }

    /**
     * Looks up the action by its title in the recording's action map; returns null when the action
     * is absent or has no URL.
     */
    private fun getRecordingActionEndpoint(proposedAction: AuthorizableRecordingAction, recording: ECRecording): String? {
        return recording.attributes.actions[proposedAction.title]?.url
    }
}
