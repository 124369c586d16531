package com.dorsazo.ekoconnect.data.entities.recording

/**
 * Enumerates the different kinds of recording
 */
enum class ECRecordingKind(val displayName: String?) {
    /**
     * NONE has a null displayName, while OTHER has an empty string.
     */
    NONE(null),
    BOWEL("bowel"),
    HEART("heart"),
    LUNG("lung"),
    OTHER("")
}
