package com.dorsazo.ekoconnect.data.entities

/**
 * Each constant carries a fixed action string, and renaming a constant leaves that string
 * unchanged.
 */
enum class AuthorizableActions (val action: String) {
    /**
     * The ability to create new recordings
     */
    CREATE_RECORDING("recording_create"),

    /**
     * The ability to create live streams
     */
    CREATE_LIVESTREAM("stream_create")
}
