/*
 * Converts a dp count to pixels using the system density, dropping any fraction.
 */
package com.github.wellalin.softkeyboard.chatAttachmentPopupView.util

import android.content.res.Resources

fun Int.toPx(): Int {
    val r = Resources.getSystem()
    val px = this * r.displayMetrics.density
    return px.toInt()
}
