/*
 * Fragment screen for adding a note to a patient. On creation it reads the patient and dashboard
 * flag from the arguments that getInstance builds. It then makes sure the shared NoteTypeModel
 * singleton holds note types, fetching them through ActivityFeedService only when the cache is
 * empty. The note type button opens a popup only after loading finishes; picking an entry writes
 * its name onto the button. Save maps that name back to a type id, checks that a type was picked
 * and the note text is valid, then posts the note, and the save callback shows the server message
 * and pops back on success.
 */
package fragments.CareStream

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupMenu
import android.widget.TextView
import com.androidquery.AQuery
import fragments.BaseFragment
import models.GeneralModel
import models.NoteTypeModel
import models.Patient
import org.evsarix.carecinch.R
import services.ActivityFeedService
import services.CallBack
import util.utilities.ToastUtil
import util.utilities.Util
import util.utilities.volley.ServiceUtil

/**
 * The type Add progress note fragment.
 */
class AddProgressNoteFragment : BaseFragment(), View.OnClickListener {
    private var mAquery: AQuery? = null
    private var mActivityFeedService: ActivityFeedService? = null
    private var isNoteTypeSelect = false
    private var fromDashBoard = false
    /**
     * Set either when cached types already exist or when the fetch returns code "0"; until then a
     * tap on the type button only shows a wait toast.
     */
    private var isNoteTypeDataLoad = false        //flag for popup note type data load only one time

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (act.window != null) {
            act.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        mActivityFeedService = ActivityFeedService(activity as Activity)
        // mSelectedPatient is declared outside this class and is filled here, before onStart uses
        // it for the action bar title.
        mSelectedPatient = getSerialize("patientPassingKey") as Patient
        fromDashBoard = getArgBool(FROM_DASH_BOARD)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_add_progress_note, container, false)

        mAquery = AQuery(activity as Activity, rootView)
        mAquery!!.id(R.id.btnCancel).button.setOnClickListener(this)
        mAquery!!.id(R.id.btnSave).button.setOnClickListener(this)
        mAquery!!.id(R.id.note_type_popup).button.setOnClickListener(this)

        // Runs on every view creation, but the fetch is skipped whenever the singleton cache is
        // already filled.
        loadNoteType()
        return rootView
    }

    override fun onStart() {
        super.onStart()
        setActionBarTitle("Add note", mSelectedPatient, false)
    }

    /**
     * Load note type wrapper method
     */
    private fun loadNoteType() {
        // The list lives on a shared singleton, so a second visit reuses it; an empty list counts
        // as not loaded and triggers another fetch.
        if (NoteTypeModel.getInstance().response.data == null || NoteTypeModel.getInstance().response.data.isEmpty()) {
            // The string matches the name of noteTypeCallBack below.
            mActivityFeedService!!.getNoteType(CallBack(this, "noteTypeCallBack"), true)
        } else {
            isNoteTypeDataLoad = true
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnCancel -> onCustomBackPress()
            R.id.btnSave -> saveProgressNote()
            R.id.note_type_popup -> if (isNoteTypeDataLoad) {
                showNoteTypePopup(view)
            } else {
                ToastUtil.getInstance().showToastMsg(activity as Activity, "Please Wait while data load.")
            }
        }
    }

    /**
     * Save progress note wrapper method
     */
    private fun saveProgressNote() {
        val note = mAquery?.id(R.id.AddProgressNote_EditText)?.editText
        Util.hideKeyboard(note)
        val noteType = mAquery?.id(R.id.note_type_popup)?.text
        // The lookup runs before validation; when no type was picked, the button text matches no
        // entry and the id is "", but the checks below return first.
        val noteTypeId = getNoteTypeID(noteType.toString())
        val noteName = mAquery?.id(R.id.AddProgressNote_EditText)?.text
        val noteNameStr = noteName.toString()

        // Only the popup's item listener sets this flag, so the button's default text never counts
        // as a chosen type.
        if (!isNoteTypeSelect) {
            ToastUtil.getInstance().showToastMsg(activity as Activity, "Please select some note type.")
            return
        }

        if (!isTextValid(noteNameStr)) {
            ToastUtil.getInstance().showToastMsg(activity as Activity, "Please add some note.")
            return
        }

        // The reply arrives in onSaveProgressNoteCallback, whose name matches this string.
        mActivityFeedService!!.saveProgressNote(mSelectedPatient.pid, "", noteTypeId, noteNameStr,
                mSelectedPatient.lastCcmEncounterId, false, CallBack(this, "onSaveProgressNoteCallback"), true)
    }

    /**
     * For get Note Type response
     *
     * @param caller the caller
     * @param model  the model
     */
    fun noteTypeCallBack(caller: Any?, model: Any?) {
        // The response is cached whatever its code, but only code "0" unlocks the popup.
        NoteTypeModel.setList(model as NoteTypeModel)
        if (NoteTypeModel.getInstance().response.code.equals("0", ignoreCase = true)) {
            isNoteTypeDataLoad = true
        }
    }

    /**
     * Handles the save progress note response
     *
     * @param caller the caller
     * @param model  the model
     */
    fun onSaveProgressNoteCallback(caller: Any?, model: Any?) {
        GeneralModel.getInstance().setList(model as GeneralModel)
        // The server message is shown before the validity check, so it appears on both success and
        // failure.
        showToast(GeneralModel.getInstance().response.message)

        if (ServiceUtil.isGeneralCodeValid()) {
            popupBack()
        }
    }

    /**
     * For show note type popup list
     *
     * @param view the clicked note type view
     */
    private fun showNoteTypePopup(view: View) {
        val editText = view as TextView
        val popup = PopupMenu(activity, view)
        val size = NoteTypeModel.getInstance().response.data.size
        for (i in 0 until size) {
            // Each item id is its list index (the third type gets id 2), though the click listener
            // reads only the title.
            popup.menu.add(0, i, 0, NoteTypeModel.getInstance().response.data[i].name)
        }
        popup.setOnMenuItemClickListener { item ->
            editText.text = item.title
            isNoteTypeSelect = true
            true
        }
        popup.show()
    }

    /**
     * For get Note Type id from name
     *
     * @param noteTypeName the note type name
     * @return the note type id
     */
    private fun getNoteTypeID(noteTypeName: String): String {
        // The first case-insensitive name match wins, so duplicate names resolve to the earliest
        // entry; no match yields "".
        for (data in NoteTypeModel.getInstance().response.data) {
            if (data.name.equals(noteTypeName, ignoreCase = true)) {
                return data.id
            }
        }
        return ""
    }

    companion object {

        /** Flag **/
        private const val FROM_DASH_BOARD = "FROM_DASHBOARD"

        /**
         * get the instance of the fragment
         *
         * @return The AddProgressNoteFragment object this method return
         */
        @JvmStatic
        fun getInstance(patient: Patient?, fromdashboard: Boolean): AddProgressNoteFragment {
            val fragment = AddProgressNoteFragment()
            val b = Bundle()
            // These keys must match the ones onCreate reads back.
            b.putSerializable("patientPassingKey", patient)
            b.putBoolean(FROM_DASH_BOARD, fromdashboard)
            fragment.arguments = b
            return fragment
        }
    }
}
