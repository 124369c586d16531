/*
 * Body positions for a recording; NONE carries no display name.
 */
package com.dorsazo.ekoconnect.data.entities.recording

enum class ECRecordingStance(val displayName: String? = null) {
    NONE,

    SUPINE("supine"),

    STANDING("standing"),

    SITTING("sitting")
}
