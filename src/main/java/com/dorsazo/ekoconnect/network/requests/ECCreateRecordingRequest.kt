/*
 * Holds a create-recording request body whose stance, kind and position setters turn blank strings
 * into null; setting position also looks it up among ECAuscultationPosition display names and, on
 * a match, overwrites kind with that entry's recording kind display name.
 */
package com.dorsazo.ekoconnect.network.requests

import com.dorsazo.ekoconnect.data.entities.recording.ECAuscultationPosition
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ECCreateRecordingRequest(
    @Json(name = "amazon_file_name") var fileName: String? = null,
    var length: Int? = null,
    position: String? = null,
    kind: String? = null,
    var metadata: Map<String, Any>? = null,
    stance: String? = null,
) {
    var stance: String? = null
        set(value) {
            field = nullifyBlankString(value)
        }

    var kind: String? = null
        set(value) {
            field = nullifyBlankString(value)
        }

    var position: String? = null
        set(value) {
            field = nullifyBlankString(value)
            validateKind()
        }

    // Derives the recording kind from a known auscultation position, if one matches.
    private fun validateKind() {
        position?.let { raw ->
            ECAuscultationPosition.values().forEach { position ->
                if (position.displayName == raw) {
                    // Goes through the kind setter, so a null or blank recording kind name leaves
                    // kind null.
                    kind = position.recordingKind?.displayName
                    return
                }
            }
        }
    }

    private fun nullifyBlankString(value: String?): String? {
        return value?.takeIf { it.isNotBlank() }
    }

    init {
        this.validateKind()
        this.stance = stance
        this.kind = kind
        // Position is assigned after kind so that a matching position overrides the kind argument.
        this.position = position
    }
}
