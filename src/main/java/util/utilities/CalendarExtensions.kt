/*
 * Extension helpers that format a Calendar's moment with a date pattern, and hand date strings to
 * DateTimeUtil for conversion.
 */
package util.utilities

import android.text.format.DateFormat
import java.util.Calendar

fun Calendar.getCurrentDisplayTimeFormatSs(): String {
    return getCurrentTimeFormatted("MM/dd/yyyy HH:mm:ss")
}

fun Calendar.getCurrentTimeFormatted(format: String): String {
    // DateFormat.format returns a CharSequence, so toString is needed to return a String.
    return DateFormat.format(format, this.time).toString()
}

fun String.fromServerToDisplayDateFormat():String{
    return DateTimeUtil.getDisplayDate(this)
}


fun String.fromDisplayToServerDateFormat():String{
    return DateTimeUtil.getServerDate(this)
}
