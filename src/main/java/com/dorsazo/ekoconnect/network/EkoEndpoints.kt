/*
 * Holds the relative API paths that callers pass as @Url to EkoConnectService. It also has helpers
 * that insert a recording or stream id into a path.
 */
package com.dorsazo.ekoconnect.network

object EkoEndpoints {
    const val CREATE_RECORDING = "/enterprise/api/v1/recordings"
    /**
     * The trailing slash lets a caller append a recording id directly, as in
     * "/enterprise/api/v1/recordings/" + 42.
     */
    const val GET_RECORDING = "/enterprise/api/v1/recordings/"
    const val GET_RECORDING_POSITIONS = "/enterprise/api/v1/recordings/positions"
    /**
     * The query string is fixed here, so a caller adding more parameters must join them with "&"
     * rather than "?".
     */
    const val GET_RECORDING_PRESIGNED_URL = "/enterprise/api/v1/recordings/presigned_urls" +
                                             "?platform=android" +
                                             "&file_format=ecg_and_audio"
    const val PUT_RECORDING = "/enterprise/api/v1/recordings/"
    fun getRecordingSoundUrl(id: Int) = "/enterprise/api/v1/recordings/$id/sound"
    fun getRecordingAnalysysUrl(id: Int) = "/enterprise/api/v1/recordings/$id/analysis"
    fun getRecordingPdfUrl(id: Int) = "/enterprise/api/v1/recordings/$id/pdf"
    fun deleteStreamUrl(id: String) = "/enterprise/api/v1/streams/$id"

    /**
     * These stream paths are identical; the request they make depends only on the HTTP method of
     * the service call they are used with.
     */
    const val GET_LIVE_STREAM_URL = "/enterprise/api/v1/streams"
    const val GET_STREAM_LIST = "/enterprise/api/v1/streams"
    const val GET_INTEGRATION_STATUS = "/enterprise/api/v1/integrations"
    const val POST_CREATE_STREAM = "/enterprise/api/v1/streams"
}
