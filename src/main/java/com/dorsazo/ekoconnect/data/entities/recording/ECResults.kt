package com.dorsazo.ekoconnect.data.entities.recording

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Analysis results for a recording
 */
@JsonClass(generateAdapter = true) data class ECResults(

    /**
     * Suggested icon name to be used, depending on analysis results
     */
    @Json(name = "icon_class")
    val iconClass: String?,

    /**
     * Results message to be presented to user after analysis
     */
    @Json(name = "message")
    val message: String?,

    /**
     * The rating for this recording
     */
    @Json(name = "rating")
    val rating: String?,

    /**
     * A suggested results title for this recording to be used in results summary
     */
    @Json(name = "title")
    val title: String?
)
