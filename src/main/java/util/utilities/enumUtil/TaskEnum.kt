/*
 * Tests a plain integer direction code against the ordinals of the nested ListDirect enum, so
 * callers can pass an Int and ask where a list was opened from. Each predicate compares to one
 * constant's ordinal, so reordering or inserting ListDirect constants changes which integers
 * match.
 */
package util.utilities.enumUtil

import kotlin.jvm.JvmStatic

object TaskEnum {

    /**
     * JvmStatic lets Java callers call these as static methods on TaskEnum without going through
     * INSTANCE.
     */
    @JvmStatic
    fun isFromFax(direct: Int): Boolean {
        return direct == ListDirect.FROM_FAX.ordinal
    }

    @JvmStatic
    fun isFromPat(direct: Int): Boolean {
        return direct == ListDirect.FROM_PAT_LEVEL.ordinal
    }

    @JvmStatic
    fun isFromViewFax(direct: Int): Boolean {
        return direct == ListDirect.FOR_VIEW_FAX.ordinal
    }

    @JvmStatic
    fun isFromLeftMenu(direct: Int): Boolean {
        return direct == ListDirect.FROM_LEFT_MENU.ordinal
    }

    @JvmStatic
    fun isFromDashboard(direct: Int): Boolean {
        return direct == ListDirect.FROM_DASHBOARD.ordinal
    }

    @JvmStatic
    fun isFromHistory(mDirection: Int): Boolean {
        return mDirection == ListDirect.FROM_HISTORY.ordinal
    }

    @JvmStatic
    fun isForAssignedFax(mDirection: Int): Boolean {
        return mDirection == ListDirect.FOR_ASSIGNED_FAX.ordinal
    }

    @JvmStatic
    fun isFromScheduler(mDirection: Int): Boolean {
        return mDirection == ListDirect.FROM_SCHEDULER.ordinal
    }

    @JvmStatic
    fun isFromVoiceMessage(mDirection: Int): Boolean {
        return mDirection == ListDirect.FROM_VOICE_MESSAGE.ordinal
    }

    @JvmStatic
    fun isFromDocumentUpdate(direct: Int): Boolean {
        return direct == ListDirect.UPDATE_DOCUMENT_TASK.ordinal
    }

    /**
     * Ordinals run from 0 for FROM_FAX to 10 for FROM_HISTORY, so FROM_SCHEDULER is 4, and
     * FROM_LIST has no predicate.
     */
    enum class ListDirect {
        FROM_FAX, FOR_VIEW_FAX, FROM_LEFT_MENU, FROM_DASHBOARD, FROM_SCHEDULER, FROM_PAT_LEVEL, FOR_ASSIGNED_FAX, UPDATE_DOCUMENT_TASK, FROM_VOICE_MESSAGE, FROM_LIST, FROM_HISTORY
    }

}
