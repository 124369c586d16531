/*
 * Keeps the lock state for note sections, misc actions and clinical components in one shared
 * companion instance, which setList or setInstance replace with a newly parsed model. The validity
 * checks and lock checks read that shared instance, not the receiver, so calling them on any
 * NoteStateModel gives the same answer. isSecLog and isMiscLocked report an item as blocked only
 * when it is locked under a token other than the current user's, and isMiscLocked also shows a
 * toast naming the locker. onClearData empties the shared lists in place.
 */
package fragments.encounter.providerNote.models

import activities.MainActivity

import android.app.Activity

import com.google.gson.annotations.SerializedName

import listener.ClearAllModelsListener

import models.BaseModel

import util.utilities.AppData
import util.utilities.TextUtils
import util.utilities.ToastUtil
import util.utilities.listAdapterUtil.ListUtil

/**
 * This model holds the lock state of a note's sections, misc actions and clinical components
 */

class NoteStateModel : BaseModel(), ClearAllModelsListener {

    var sections: ArrayList<NoteState>? = null
    var misc: ArrayList<NoteState>? = null

    @SerializedName("clinical_components")
    var clinicalComponents: ArrayList<NoteState>? = null

    val isValidSections: Boolean
        get() = ListUtil.isValidList(instance.sections)

    val isValidMisc: Boolean
        get() = ListUtil.isValidList(instance.misc)

    val isValidComponent: Boolean
        get() = ListUtil.isValidList(instance.clinicalComponents)

    /**
     * A null argument is ignored, so the previous shared state stays in place.
     */
    fun setList(notesStateModel: NoteStateModel?) {
        if (notesStateModel != null) {
            instance = notesStateModel
        }
    }

    /**
     * Ids match secSlug ignoring case, and the first matching section locked by another user's
     * token gives true. Unlocked items, items locked by the current user, and ids not found give
     * false.
     */
    fun isSecLog(secSlug: String): Boolean {
        if (isValidSections) {
            for (note in instance.sections!!) {
                if (TextUtils.areTwoStrEqIgnore(secSlug, note.id)) {
                    /*Check section is locked or not*/
                    if (note.locked) {
                        /*If is locked check if currently a different user locked it */
                        if (!TextUtils.areTwoStrEqIgnore(note.userToken, AppData.getUserToken())) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Matches like isSecLog, but a locked item with no lockedBy counts as not blocking. A blocking
     * match toasts on MainActivity.sMainInstance before returning true.
     */
    fun isMiscLocked(action: String): Boolean {
        if (isValidMisc) {
            for (note in instance.misc!!) {
                if (TextUtils.areTwoStrEqIgnore(action, note.id)) { // Actions is misc items
                    if (note.locked) { // If spec action is locked
                        if (note.lockedBy != null) {
                            if (!TextUtils.areTwoStrEqIgnore(note.lockedBy?.userToken, AppData.getUserToken())) { // currently a diff user locked it
                                ToastUtil.getInstance().showToastMsg(MainActivity.sMainInstance as Activity, getLockedMsg(note, action))
                                return true
                            }
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Only the four listed action ids get a message, and any other action gives an empty string.
     */
    private fun getLockedMsg(note: NoteState, action: String): String {
        when (action) {
            "action_assign_note" -> return "Assign to locked by " + note.lockedByName
            "action_import_past_encounter" -> return "Import Past Encounter locked by " + note.lockedByName
            "action_edit_encounter" -> return "Edit Encounter locked by " + note.lockedByName
            "action_encounter_type_codes" -> return "Encounter Type code locked by " + note.lockedByName
        }
        return ""
    }

    companion object {
        /**
         * Shared state read by every check above. It starts as an empty model whose lists are
         * null.
         */
        private var instance = NoteStateModel()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun setInstance(noteStateModel: NoteStateModel) {
            instance = noteStateModel
        }
    }

    /**
     * Clears the lists in place rather than replacing instance, so anyone holding a list reference
     * sees it empty. Null lists are skipped, and the result is always true.
     */
    override fun onClearData(): Boolean {
        if (NoteStateModel.getInstance().clinicalComponents != null) instance.clinicalComponents!!.clear()
        if (NoteStateModel.getInstance().sections != null) instance.sections!!.clear()
        if (NoteStateModel.getInstance().misc != null) instance.misc!!.clear()
        return true
    }
}
