/*
 * A process-wide singleton that opens the patient-group dialogs and builds the save, update or
 * unlink request for the patient service. saveDelPatClrGrp stores the caller's listener and the
 * service, builds the JSON parameters and, for an existing type, first shows a confirmation
 * dialog. The response comes back through addPatGroupCallback, named in CallBack. On a valid code
 * it fires the stored listener once and clears it. Because the listener lives in the shared
 * instance, a new save replaces any listener still waiting.
 */
package fragments.Patients

import activities.MainActivity
import androidx.fragment.app.FragmentActivity
import fragments.Patients.models.PatColorGroup
import interfaces.OnDoneListener
import kotlin.jvm.JvmStatic
import models.GeneralModel
import org.json.JSONObject
import services.CallBack
import services.PatientService
import util.utilities.AppData
import util.utilities.DialogUtil
import util.utilities.TextUtils
import util.utilities.volley.ServiceUtil

class PatColorUtil {

    val TYPE_UPDATE_MSG = "Are you sure you want to update this Patient Type?"
    val TYPE_DELETE_MSG = "Are you sure you want to Remove this Patient group?"

    /**
     * Holds one pending listener at a time, shared by every caller of the singleton.
     */
    private var mOnDoneListener: OnDoneListener? = null

    private lateinit var mPatientService: PatientService

    companion object {
        @JvmStatic
        fun getInstance(): PatColorUtil {
            return instance
        }

        private val instance: PatColorUtil = PatColorUtil()
    }


    fun invokePatGrpSelectDialog(doneListener: OnDoneListener? = null) {
        PatGroupSelectDialogFragment.getInstance(doneListener).
                show(MainActivity.sMainInstance.supportFragmentManager, PatGroupSelectDialogFragment::class.java.name)
    }

    /**
     * The dialog is shown under PatGroupSelectDialogFragment's class name as its tag, the same tag
     * the select dialog uses.
     */
    fun invokePatGrpAddDialog(patTyp:PatColorGroup?,doneListener: OnDoneListener? = null) {
        PatColorPickerDialogFragment.getInstance(patTyp,doneListener).
                show(MainActivity.sMainInstance.supportFragmentManager, PatGroupSelectDialogFragment::class.java.name)
    }

    /**
     * id marks an existing type and pid marks a link to be removed. Both default to an empty
     * string.
     */
    fun saveDelPatClrGrp(act: FragmentActivity, id: String = "", pid: String = "",
                         selectedColor: String, typeStr: String, isDelete: Boolean, doneListener: OnDoneListener) {
        mPatientService = PatientService(MainActivity.sMainInstance)
        mOnDoneListener = doneListener
        var params: JSONObject = JSONObject()
        if (!isDelete) {
            // A 9-character value such as "#FFA3A2A2" loses indices 1–2 and becomes "#A3A2A2",
            // which drops the leading alpha pair. A 7-character value is sent unchanged.
            params.put("color", if (selectedColor.length == 9) selectedColor.removeRange(1,3).toString() else selectedColor)
            params.put("name", typeStr)
            if (TextUtils.isTextValid(id)) {
                params.put("id", id)
            }
        }
        // For a delete, only pid, is_active, practice_id and unlink=true are sent, with no color
        // or name.
        if (TextUtils.isTextValid(pid)) {
            params.put("pid", pid)
        }
        params.put("is_active", 1)
        params.put("practice_id", AppData.getInstance().getPracticeId())
        params.put("unlink", isDelete)
        if (!id.isBlank() && pid.isBlank()) { // Existing type: ask for confirmation first
            // The message depends on isDelete. If the user declines, no request is made, and the
            // stored listener stays set without firing.
            DialogUtil.showConformationDialog(act, DialogUtil.CONFIRM, if (isDelete) TYPE_DELETE_MSG else TYPE_UPDATE_MSG, { isConform ->
                if (DialogUtil.isAccept(isConform))
                    callAddGroupApi(params, CallBack(this, "addPatGroupCallback"))
            })
        } else {
            callAddGroupApi(params, CallBack(this, "addPatGroupCallback"))
        }
    }

    /**
     * mPatientService is a lateinit assigned in saveDelPatClrGrp, so this must only run after that
     * method.
     */
    fun callAddGroupApi(params: JSONObject, callBack: CallBack) {
        mPatientService.addPatColorGrp(params, callBack)
    }

    /**
     * Puts the returned model into the GeneralModel singleton so the listener can read the
     * response message. On an invalid code, nothing is fired and the listener is kept.
     */
    fun addPatGroupCallback(caller: Any, model: Any) {
        GeneralModel.getInstance().setList(model as GeneralModel)
        val response = GeneralModel.getInstance().response!!
        if (ServiceUtil.isValidCode(response.code)) {
            if (mOnDoneListener != null) {
                mOnDoneListener?.performDone()
                mOnDoneListener = null
            }
        }
    }
}
