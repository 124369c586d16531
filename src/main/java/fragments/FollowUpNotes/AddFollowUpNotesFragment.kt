/*
 * Lets the user type a follow-up note for the current patient and submit it. getInstance puts a
 * FollowUpModel.Data into the arguments, and onCreate reads it back into mDataNotes. initViews
 * builds the notes input and the Save and Cancel buttons. Save rejects blank text, then
 * performAddNotesService sends a JSON payload through TriageService.AddTriageNotes.
 * updateTriageCallBack handles the reply: it stores the result, shows its message, and leaves the
 * screen on success.
 */
package fragments.FollowUpNotes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.androidquery.AQuery
import fragments.BaseFragment
import fragments.Calendar.triage.services.TriageService
import fragments.FollowUpNotes.model.FollowUpModel
import models.GeneralModel
import org.json.JSONObject
import org.evsarix.carecinch.R
import services.CallBack
import util.utilities.AppData
import util.utilities.Constants
import util.utilities.Logger
import util.utilities.NuanceUtil
import util.utilities.TextUtils
import util.utilities.Util
import util.utilities.volley.ServiceUtil

class AddFollowUpNotesFragment : BaseFragment() {
    private var mTriageService: TriageService? = null

    /**
     * Assigned in initViews during onViewCreated; onStart reads it, which works because
     * onViewCreated runs before onStart.
     */
    lateinit var mCommentEt: EditText
    private var mDirection = 0
    private var mDirectionCheck = false

    private var mDataNotes: FollowUpModel.Data? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTriageService = TriageService(act)
        if (arguments != null) {
            mDataNotes = requireArguments().getSerializable("data") as FollowUpModel.Data?
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_follow_up_notes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAQuery = AQuery(act, view)
        initViews(view)
        // Only the Save and Cancel buttons are used, so the third and fourth buttons are hidden.
        goneView(mAQuery, R.id.btnThree)
        goneView(mAQuery, R.id.btnFour)
    }


    private fun initViews(view: View) {
        mCommentEt = Util.getCommentInputNoLimit(
            mAQuery,
            "Notes",
            R.id.etCommentsFollowUpNotesss,
            true
        )
        mAQuery.id(R.id.btnSave).text("Save").clicked {
            // Blank or invalid text shows a toast and returns without a request.
            if (!TextUtils.isTextValid(TextUtils.getFieldText(mCommentEt))) {
                showToast("please add notes")
                return@clicked
            }
            val notes = TextUtils.getFieldText(mCommentEt)
            // The patient id comes from the shared AppData instance, not from mDataNotes.
            val patientPid = AppData.getInstance().patPid
            performAddNotesService(notes, patientPid)
        }
        mAQuery.id(R.id.btnCancel).text("Cancel").clicked {
            onCustomBackPress()
        }
    }

    override fun onDestroyView() {
        // Closes the speech utility before the view is torn down; onStart enables speech input on
        // the notes field.
        NuanceUtil.getInstance().close()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        setActionBarTitle("Add FollowUp Notes", null, false)
        enableSpeechViewDelay(mCommentEt)
    }

    fun performAddNotesService(notes: String, pid: String) {
        try {
            val cc_param = JSONObject()
            cc_param.put("billing_charge_id", "") //billing charge id
            cc_param.put("pid", pid)
            cc_param.put("notes", notes)
            cc_param.put("note_type", "7")
            // The handler is named by string in CallBack, so renaming updateTriageCallBack or
            // changing its signature must be matched here.
            TriageService(act)
                .AddTriageNotes(cc_param, CallBack(this, "updateTriageCallBack"), true)
        } catch (e: Exception) {
            // A failure while building the JSON or starting the request is only logged, so the
            // user gets no toast.
            Logger.logException(e)
        }
    }


    fun updateTriageCallBack(callie: Any?, model: Any?) {
        val generalMsgModel = model as GeneralModel?
        GeneralModel.getInstance().setList(generalMsgModel)
        showToast(Constants.getGeneralMsg())
        if (ServiceUtil.isGeneralCodeValid()) onCustomBackPress()
    }

    companion object {
        @JvmStatic
        fun getInstance(mData: FollowUpModel.Data?): AddFollowUpNotesFragment {
            val fragment = AddFollowUpNotesFragment()
            val args = Bundle()
            args.putSerializable("data", mData)
            fragment.arguments = args
            return fragment
        }
    }
}
