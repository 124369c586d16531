/*
 * Sends triage-note requests through TriageService and reports completion to a caller-supplied
 * OnDoneListener, mostly through the shared instance in the companion object. Search and history
 * requests keep their listener in mOnDoneListener. It is run by triageNotesCallBack or
 * triageNotesHistoryCallBack once the response is stored in TriageNotesDataModel.instance. Add,
 * resolve, disposition and delete requests keep theirs in mOnDoneListenerTriage, run by
 * updateTriageCallBack after GeneralModel is filled. The strings given to CallBack match these
 * callback method names, so renaming a callback means changing its string too. Each group holds
 * one listener at a time, so a second request sent before the first answers replaces the first
 * caller's listener.
 */
package fragments.triagenotes

import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.cocosw.bottomsheet.R

import fragments.Calendar.triage.services.TriageService
import fragments.triagenotes.models.TriageNotesDataModel
import fragments.triagenotes.models.TriageNotesSearchModel

import interfaces.OnDoneListener

import models.GeneralModel

import org.json.JSONObject

import services.CallBack

import util.utilities.GsonUtil
import util.utilities.Logger
import util.utilities.TextUtils
import util.utilities.volley.ServiceUtil

class TriageNotesUtil {
    private var mFragmentActivity: FragmentActivity? = null
    private var mOnDoneListener: OnDoneListener? = null
    private var mOnDoneListenerTriage: OnDoneListener? = null
    val mTriageNotesText: String = "Triage Notes"
    val mAddTriageNotesText: String = "Add Triage Notes"
    val mEditTriageNotesText: String = "Edit Triage Notes"
    val mTriageNotesSearchText: String = "Triage Notes Search"
    val DISPOSITION: String = "Disposition"



    /**
     * Each of these checks compares a raw int with a LIST_DIRECT ordinal, so reordering the enum
     * constants changes which ints they accept; for example, 0 is currently the dashboard value.
     */
    fun isFromAddNote(direct:Int): Boolean {
        return direct == LIST_DIRECT.FROM_TRIAGE_NOTE_DASHBOARD_FRAGMENT.ordinal
    }
    fun isFromEditNote(direct:Int): Boolean {
        return direct == LIST_DIRECT.FROM_TRIAGE_NOTE_FRAGMENT_EDIT.ordinal
    }
    fun isFromMarkAsResolveNote(direct:Int): Boolean {
        return direct == LIST_DIRECT.FROM_TRIAGE_NOTE_FRAGMENT_MARK_AS_RESOLVED.ordinal
    }

    fun isFromDashBoard(direct:Int):Boolean{
        return direct == LIST_DIRECT.FROM_TRIAGE_NOTE_DASHBOARD_FRAGMENT.ordinal
    }
    fun isFromPatientSide(direct:Int):Boolean{
        return direct == LIST_DIRECT.FROM_TRIAGE_PATIENT_FRAGMENT.ordinal
    }


    //region TRIAGE_NOTES_SEARCH CallBack
    fun getTriageNotesSearch(activity: FragmentActivity, progress: Boolean, listener: OnDoneListener) {
        mFragmentActivity = activity
        mOnDoneListener = listener
        // Clears the filters held in the shared search model before each fresh request, so the new
        // list is fetched with no applied filters.
        TriageNotesSearchModel.instance.appliedFilters.clear()
        TriageService(activity).getTriageNotesSearch(CallBack(this, "triageNotesCallBack"), progress)
    }

    fun getTriagePatientNotesSearch(activity: FragmentActivity, progress: Boolean, listener: OnDoneListener) {
        mFragmentActivity = activity
        mOnDoneListener = listener
        TriageNotesSearchModel.instance.appliedFilters.clear()
        TriageService(activity).getTriageNotesSearchPatientOnly(CallBack(this, "triageNotesCallBack"), progress)
    }

    fun triageNotesCallBack(callie: Any, model: Any) {
        // The unchecked cast throws ClassCastException if the service hands back any other model
        // type.
        TriageNotesDataModel.instance.setList(model as fragments.triagenotes.models.TriageNotesDataModel)
        val response:TriageNotesDataModel.Response? = TriageNotesDataModel.instance.response
        // Prefixing "" turns the code into a string, so a numeric 0 or a string "0" both match,
        // while a null response becomes "null" and fails. Both branches fire the listener whenever
        // the code is "0". Any other code leaves the listener set, so it can fire on a later
        // response.
        if ("" + response?.code == "0" && TriageNotesDataModel.instance.isValidData) {
            if (mOnDoneListener != null) {
                mOnDoneListener?.performDone()
            }
            mOnDoneListener = null
        } else if ("" + response?.code == "0") {
            if (mOnDoneListener != null) {
                mOnDoneListener?.performDone()
            }
            mOnDoneListener = null
        }
    }
    //endregion

    //region TRIAGE_NOTES_HISTORY CallBack
    fun getTriageNotesHistory(activity: FragmentActivity, id: String, progress: Boolean, listener: OnDoneListener?) {
        mFragmentActivity = activity
        // A null listener keeps whatever listener is already stored, so an earlier caller not yet
        // notified still gets this response.
        if (listener != null) {
            mOnDoneListener = listener
        }
        TriageNotesSearchModel.instance.appliedFilters.clear()
        TriageService(activity).getHistoryTriageNotes(id, CallBack(this, "triageNotesHistoryCallBack"), progress)
    }


    fun triageNotesHistoryCallBack(callie: Any, model: Any) {
        TriageNotesDataModel.instance.setList(model as fragments.triagenotes.models.TriageNotesDataModel)
        val response:TriageNotesDataModel.Response? = TriageNotesDataModel.instance.response
        // Fires the listener only when the code is "0" and the data is valid. Otherwise the
        // listener stays stored for the next history response.
        if ("" + response?.code == "0" && TriageNotesDataModel.instance.isValidData) {
            if (mOnDoneListener != null) {
                mOnDoneListener?.performDone()
            }
            mOnDoneListener = null
        }
    }
    //endregion

    fun performAddNotesService(act: FragmentActivity?, assignTo: String?, groupId: String?, notes: String?, pid: String?
                               , auto_complete_all: Boolean?,triageNotesDataModel:TriageNotesDataModel.Data?,listener: OnDoneListener?) {
        try {
            if (listener != null) {
                mOnDoneListenerTriage = listener
            }
            var jsonObject = JSONObject()
            // When a Data object is given, it is serialized whole and the separate field arguments
            // are ignored.
            if (triageNotesDataModel!=null) {
                jsonObject = GsonUtil.getJSONObj(triageNotesDataModel)

            }else{
                // org.json drops a key whose value is put as null, so null arguments are left out
                // of the request body.
                jsonObject.put("assign_to", assignTo)
                jsonObject.put("group_id", groupId)
                jsonObject.put("notes", notes)
                jsonObject.put("pid", pid)
                jsonObject.put("auto_complete_all", auto_complete_all)
            }

            TriageService(act).AddTriageNotes(jsonObject, CallBack(this, "updateTriageCallBack"), true)
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    fun performMarkAsResolved(act: FragmentActivity?, id: String?, pid: String?,listener: OnDoneListener?) {
        try {
            if (listener != null) {
                mOnDoneListenerTriage = listener
            }
            val jsonObject = JSONObject()
            jsonObject.put("pid", pid)
            jsonObject.put("id", id)

            TriageService(act).triageNotesMarkAsResolved(jsonObject, CallBack(this, "updateTriageCallBack"), true)
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    fun performDisposition(act: FragmentActivity?, id: String?, reviewRemarks: String?,listener: OnDoneListener?) {
        try {
            if (listener != null) {
                mOnDoneListenerTriage = listener
            }
            val jsonObject = JSONObject()
            jsonObject.put("id", id)
            jsonObject.put("review_remarks", reviewRemarks)

            TriageService(act).triageNotesDisposition(jsonObject, CallBack(this, "updateTriageCallBack"), true)
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    //region UPDATE CallBack
    fun triageNotesDelete(act: FragmentActivity?, pid: String?, id: String?,listener: OnDoneListener?) {
        try {
            if (listener != null) {
                mOnDoneListenerTriage = listener
            }

            val jsonObject = JSONObject()
            // pid is sent only when TextUtils.isTextValid accepts it, while id is always put.
            if (TextUtils.isTextValid(pid)){
                jsonObject.put("pid", pid)
            }

            jsonObject.put("id", id)
            TriageService(act).DeleteTriageNotes(jsonObject, CallBack(this, "updateTriageCallBack"), true)
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    /**
     * Shared by add, mark-as-resolved, disposition and delete, so whichever of those sent last
     * owns the listener that fires here.
     */
    fun updateTriageCallBack(callie: Any?, model: Any?) {
        GeneralModel.getInstance().setList(model as GeneralModel?)
        // The listener runs and is cleared only when isGeneralCodeValid returns true; otherwise it
        // stays stored.
        if (ServiceUtil.isGeneralCodeValid()) {
            if (mOnDoneListenerTriage != null) {
                mOnDoneListenerTriage?.performDone()
                mOnDoneListenerTriage = null
            }
        }
    }
    //endregion

    enum class LIST_DIRECT {FROM_TRIAGE_NOTE_DASHBOARD_FRAGMENT,FROM_TRIAGE_PATIENT_FRAGMENT,
        FROM_TRIAGE_NOTE_FRAGMENT_EDIT,FROM_TRIAGE_NOTE_FRAGMENT_MARK_AS_RESOLVED }

    fun setTextViewPadding(vararg textViews: TextView) {
        for (view in textViews
        ) {
            // compoundDrawablePadding is in pixels, so this gap is 10 px whatever the screen
            // density.
            view.compoundDrawablePadding = 10
        }
    }

    fun setTextColor(textViews:Array<TextView>, mActivity: FragmentActivity) {
        for (view in textViews
        ) {
            // The colour comes from the bottom-sheet library's resources and is resolved against
            // the given activity.
            view.setTextColor(ContextCompat.getColor(mActivity, R.color.cyan_light))
        }
    }

    companion object {

        @JvmStatic
        val instance = TriageNotesUtil()

    }
}
