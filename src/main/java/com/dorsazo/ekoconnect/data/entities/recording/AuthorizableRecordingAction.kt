/*
 * Lists recording actions, each carrying a lowercase title string as its text form.
 */
package com.dorsazo.ekoconnect.data.entities.recording

enum class AuthorizableRecordingAction(val title: String) {
    SHOW("show"),
    UPDATE("update"),
    DELETE("delete"),
    PDF("pdf"),
    SOUND("sound"),
    ANALYSIS("analysis"),
    PUBLIC_URL("public_url"),
}
