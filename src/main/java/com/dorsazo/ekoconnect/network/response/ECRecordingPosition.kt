/*
 * Holds one position entry whose fields are all optional strings defaulting to null, read from
 * "kind", "position", "label_short", "label_long" and "stance". Only stance is mutable, and its
 * text form shows just the long label and kind.
 */
package com.dorsazo.ekoconnect.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ECRecordingPosition(
        /**
         * name of the position kind
         */
        @Json(name = "kind")
        val kind: String? = null,

        /**
         * name describing the general position
         */
        @Json(name = "position")
        val position: String? = null,

        /**
         * short label of the position
         */
        @Json(name = "label_short")
        val shortLabel: String? = null,

        @Json(name = "label_long")
        val longLabel: String? = null,

        var stance: String? = null
) {
    /**
     * Null or blank parts get placeholders: longLabel "Left" with kind null gives "Left - No
     * Kind". Position, shortLabel and stance never appear.
     */
    override fun toString(): String {
        val sb = StringBuilder()
                .append(if (longLabel.isNullOrBlank()) "No Position" else longLabel)
                .append(" - ")
                .append(if (kind.isNullOrBlank()) "No Kind" else kind)
        return sb.toString()
    }
}
