/*
 * Declares the Retrofit API for recordings, live streams and authorization status. Every method
 * takes its path through @Url, so the caller builds it (for example from EkoEndpoints) and
 * Retrofit resolves it against the client's base URL. Authenticated calls send the API key,
 * signature and SDK version as per-call headers, and most also send the device serial and client
 * platform. The companion constants supply both those header names and the fixed "Name: value"
 * lines used in @Headers. Suspend methods return NetworkResponse wrappers, while the PDF download,
 * stream deletion and file upload return raw Call objects that the caller must execute or enqueue.
 */
package com.dorsazo.ekoconnect.network

import com.dorsazo.ekoconnect.data.entities.recording.RecordingAnalysisResponse
import com.dorsazo.ekoconnect.network.requests.ECCreateRecordingRequest
import com.dorsazo.ekoconnect.network.response.AuthorizationStatus
import com.dorsazo.ekoconnect.network.response.CreateRecordingResponse
import com.dorsazo.ekoconnect.network.response.ECRecordingPosition
import com.dorsazo.ekoconnect.network.response.ECRecordingSound
import com.dorsazo.ekoconnect.network.response.GetRecordingResponse
import com.dorsazo.ekoconnect.network.response.LiveStreamURL
import com.dorsazo.ekoconnect.network.response.RecordingURL
import com.haroldadmin.cnradapter.NetworkResponse
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Streaming
import retrofit2.http.Url

interface EkoConnectService {
    @Headers(
            ACCEPT_HEADER,
            CONTENT_TYPE_JSON_HEADER
    )
    /**
     * Success and error bodies are both parsed as GetRecordingResponse, so a failed call can still
     * yield an object of that type. sdkVersion has a default but comes before url, so a caller
     * that omits it must pass url by name.
     */
    @GET
    suspend fun getRecording(
            @Header(API_EKO_ENTERPRISE_DEVICE_SERIAL_HEADER) deviceNameNumber: String,
            @Header(API_EKO_ENTERPRISE_CLIENT_PLATFORM_HEADER) clientPlatform: String,
            @Header(API_KEY_HEADER) apiKey: String,
            @Header(API_SIGNATURE_HEADER) signature: String,
            @Header(API_EKO_CONNECT_VERSION_HEADER) sdkVersion: String = "1.4.1",
            @Url url: String
    ): NetworkResponse<GetRecordingResponse, GetRecordingResponse>

    @Headers(
            ACCEPT_HEADER,
            CONTENT_TYPE_JSON_HEADER
    )
    @GET
    suspend fun getRecordingSound(
            @Header(API_EKO_ENTERPRISE_DEVICE_SERIAL_HEADER) deviceNameNumber: String,
            @Header(API_EKO_ENTERPRISE_CLIENT_PLATFORM_HEADER) clientPlatform: String,
            @Header(API_KEY_HEADER) apiKey: String,
            @Header(API_SIGNATURE_HEADER) signature: String,
            @Header(API_EKO_CONNECT_VERSION_HEADER) sdkVersion: String = "1.4.1",
            @Url url: String
    ): NetworkResponse<ECRecordingSound, ECRecordingSound>

    @Headers(
            ACCEPT_HEADER,
            CONTENT_TYPE_JSON_HEADER
    )
    @GET
    suspend fun getRecordingPositions(
            @Header(API_EKO_ENTERPRISE_DEVICE_SERIAL_HEADER) deviceNameNumber: String,
            @Header(API_EKO_ENTERPRISE_CLIENT_PLATFORM_HEADER) clientPlatform: String,
            @Header(API_KEY_HEADER) apiKey: String,
            @Header(API_SIGNATURE_HEADER) signature: String,
            @Header(API_EKO_CONNECT_VERSION_HEADER) sdkVersion: String = "1.4.1",
            @Url url: String
    ): NetworkResponse<List<ECRecordingPosition>, List<ECRecordingPosition>>

    @Headers(
            ACCEPT_HEADER,
            CONTENT_TYPE_JSON_HEADER
    )
    @GET
    suspend fun getRecordingAnalysis(
            @Header(API_EKO_ENTERPRISE_DEVICE_SERIAL_HEADER) deviceNameNumber: String,
            @Header(API_EKO_ENTERPRISE_CLIENT_PLATFORM_HEADER) clientPlatform: String,
            @Header(API_KEY_HEADER) apiKey: String,
            @Header(API_SIGNATURE_HEADER) signature: String,
            @Header(API_EKO_CONNECT_VERSION_HEADER) sdkVersion: String = "1.4.1",
            @Url url: String
    ): NetworkResponse<RecordingAnalysisResponse, RecordingAnalysisResponse>

    @Headers(
            ACCEPT_HEADER,
            CONTENT_TYPE_JSON_HEADER
    )
    @Streaming
    @GET
    fun getRecordingPdf(
            @Header(API_EKO_ENTERPRISE_DEVICE_SERIAL_HEADER) deviceNameNumber: String,
            @Header(API_EKO_ENTERPRISE_CLIENT_PLATFORM_HEADER) clientPlatform: String,
            @Header(API_KEY_HEADER) apiKey: String,
            @Header(API_SIGNATURE_HEADER) signature: String,
            @Header(API_EKO_CONNECT_VERSION_HEADER) sdkVersion: String = "1.4.1",
            @Url url: String
    ): Call<ResponseBody>

    @Headers(
            ACCEPT_HEADER,
            CONTENT_TYPE_JSON_HEADER
    )
    @POST
    suspend fun getLiveStreamURL(
            @Header(API_KEY_HEADER) apiKey: String,
            @Header(API_SIGNATURE_HEADER) signature: String,
            @Header(API_EKO_CONNECT_VERSION_HEADER) sdkVersion: String = "1.4.1",
            @Url url: String
    ): NetworkResponse<LiveStreamURL, LiveStreamURL>

    /**
     * Call<Void> discards any response body, so the caller can judge the deletion only from the
     * HTTP status. Only the Accept line is set statically.
     */
    @DELETE
    @Headers(
        ACCEPT_HEADER
    )
    fun deleteLivestream(
        @Header(API_KEY_HEADER) apiKey: String,
        @Header(API_SIGNATURE_HEADER) signature: String,
        @Header(API_EKO_CONNECT_VERSION_HEADER) sdkVersion: String = "1.4.1",
        @Url url: String
    ): Call<Void>

    @PUT
    @Headers(
            CONTENT_TYPE_WAV_HEADER,
            ACCEPT_HEADER
    )
    /**
     * Sends none of the key, signature, version or device headers, only the given URL and the raw
     * body labelled as audio/wav.
     */
    fun uploadFile(@Url fileURL: String, @Body file: RequestBody): Call<ResponseBody?>

    @GET
    @Headers(
            ACCEPT_HEADER,
            CONTENT_TYPE_JSON_HEADER
    )
    suspend fun getRecordingPresignedURL(
            @Header(API_EKO_ENTERPRISE_DEVICE_SERIAL_HEADER) deviceNameNumber: String,
            @Header(API_EKO_ENTERPRISE_CLIENT_PLATFORM_HEADER) clientPlatform: String,
            @Header(API_KEY_HEADER) apiKey: String,
            @Header(API_SIGNATURE_HEADER) signature: String,
            @Header(API_EKO_CONNECT_VERSION_HEADER) sdkVersion: String = "1.4.1",
            @Url url: String
    ): NetworkResponse<RecordingURL, RecordingURL>

    @POST
    @Headers(
            ACCEPT_HEADER,
            CONTENT_TYPE_JSON_HEADER
    )
    /**
     * Besides the usual headers, this sends the endpoint and device firmware headers with the
     * JSON-serialized request body. Because the defaulted sdkVersion sits between required
     * parameters, a caller that skips it must name deviceFirmware and url.
     */
    suspend fun createRecording(
            @Header(API_EKO_ENTERPRISE_DEVICE_SERIAL_HEADER) deviceNameNumber: String,
            @Header(API_EKO_ENTERPRISE_CLIENT_PLATFORM_HEADER) clientPlatform: String,
            @Header(API_KEY_HEADER) apiKey: String,
            @Header(API_SIGNATURE_HEADER) signature: String,
            @Header(ENDPOINT_HEADER) endpoint: String,
            @Body recordingRequest : ECCreateRecordingRequest,
            @Header(API_EKO_CONNECT_VERSION_HEADER) sdkVersion: String = "1.4.1",
            @Header(API_EKO_DEVICE_FW_HEADER) deviceFirmware: String,
            @Url url: String
    ): NetworkResponse<CreateRecordingResponse, CreateRecordingResponse>

    @Headers(
            ACCEPT_HEADER,
            CONTENT_TYPE_JSON_HEADER
    )
    /**
     * This is the only authenticated GET that omits the device serial header, so it can be called
     * without a device identifier.
     */
    @GET
    suspend fun getAuthStatus(
        @Header(API_EKO_ENTERPRISE_CLIENT_PLATFORM_HEADER) clientPlatform: String,
        @Header(API_KEY_HEADER) apiKey: String,
        @Header(API_SIGNATURE_HEADER) signature: String,
        @Header(API_EKO_CONNECT_VERSION_HEADER) sdkVersion: String = "1.4.1",
        @Url url: String
    ): NetworkResponse<AuthorizationStatus, AuthorizationStatus>

    companion object {
        const val API_EKO_ENTERPRISE_DEVICE_SERIAL_HEADER = "Eko-Enterprise-Device-Serial"
        const val API_KEY_HEADER = "Eko-Enterprise-API-Key"
        const val API_SIGNATURE_HEADER = "Eko-Enterprise-Signature"
        // Passing a full "Name: value" line like this one to @Header would create a header whose
        // name is the whole string.
        const val ACCEPT_HEADER = "Accept: application/json"
        const val ENDPOINT_HEADER = "Eko-Enterprise-Endpoint"
        const val CONTENT_TYPE_JSON_HEADER = "Content-Type: application/json"
        const val CONTENT_TYPE_WAV_HEADER = "Content-Type: audio/wav"
        const val API_EKO_CONNECT_VERSION_HEADER = "Eko-Enterprise-SDK-Version"
        const val API_EKO_ENTERPRISE_CLIENT_PLATFORM_HEADER = "Eko-Enterprise-Client-Platform"
        const val API_EKO_DEVICE_FW_HEADER = "Eko-Enterprise-Firmware-Revision"
    }
}
