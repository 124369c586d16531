/*
 * Lets the user write a new summary note or edit an existing one for the patient held in AppData,
 * save it through SummaryNoteService, and optionally share it by email or eFax. Arguments built by
 * newInstance are read in onCreate, and a non-empty note id switches the screen into update mode
 * with the text prefilled. Saving is asynchronous: addNote sends the text to the service, and the
 * result arrives in addNoteCallback, which stores it in the shared NoteAddModel and then either
 * opens the share chooser or leaves. Every exit goes through onCustomBackPress, which first
 * broadcasts a clinical notes refresh when the screen was opened from a provider note and asks
 * before discarding unsaved text.
 */
package fragments.NewNote.summaryNote

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText

import com.androidquery.AQuery

import fragments.BaseFragment
import fragments.CCM.shareData.utils.ShDataUtilNEW
import fragments.NewNote.summaryNote.models.NoteAddModel
import fragments.SocketIO.Utils.SocketUtil
import fragments.encounter.EncounterUtil

import org.evsarix.carecinch.R

import services.CallBack
import services.SummaryNoteService

import util.utilities.AppData
import util.utilities.DialogUtil
import util.utilities.NuanceUtil
import util.utilities.TextUtils
import util.utilities.volley.ServiceUtil

/**
 * use [AddSummaryNoteFragment.newInstance] to create instance of this fragment.
 */
class AddSummaryNoteFragment : BaseFragment(), View.OnClickListener {

    /**
     * An empty id means a new note; a non-empty id makes the save an update of that note.
     */
    private var mNoteId = ""
    private var mNoteText: String? = null
    /**
     * Holds the navigation direction read from the arguments, which updateNotesForPNote checks to
     * decide on the socket broadcast.
     */
    private var mDirection = NONE

    private var etNote: EditText? = null
    private var mShareCheckbox: CheckBox? = null
    private var mSummaryNoteService: SummaryNoteService? = null
    private var mSelectedEncounter = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the arguments are not valid, every field keeps its default and the service is never
        // created, so a later save would fail on the null service.
        if (isValidArgs) {
            mNoteId = getArgStr(NOTE_ID_KEY)
            mNoteText = getArgStr(NOTE_TEXT_KEY)
            mSelectedEncounter = getArgStr(KEY_ENCOUNTER)
            mDirection = getArgDirStr()
            mSelectedPatient = AppData.getInstance().selectedPatient
            mSummaryNoteService = SummaryNoteService(activity)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_summary_note, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAQuery = AQuery(activity, view)
        initViews()
    }

    override fun onStart() {
        super.onStart()
        enableSpeechViewDelay(etNote)
    }

    override fun onDestroyView() {
        // Releases the shared speech helper together with the view, so dictation into etNote does
        // not outlive this screen.
        NuanceUtil.getInstance().close()
        super.onDestroyView()
    }

    private fun initViews() {
        etNote = mAQuery.id(R.id.etNoteFloating).editText
        mShareCheckbox = mAQuery.id(R.id.note_share_checkbox).checkBox

        // The button label follows the mode: with a note id of "17" the text is prefilled and the
        // button reads "Update", and with "" it reads "Add".
        val saveButton: String = if (mNoteId.isNotEmpty()) {
            populateNote()
            "Update"
        } else {
            "Add"
        }
        mAQuery.id(R.id.btnCancel).clicked(this)
        mAQuery.id(R.id.btnSave).text(saveButton).clicked(this)
    }

    private fun populateNote() {
        etNote!!.setText(mNoteText)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnCancel -> onCustomBackPress()

            R.id.btnSave -> {
                // The leading "" + turns the Editable into a String before it is validated.
                if (TextUtils.isValidValues("" + etNote!!.text)) {
                    addNote()
                } else {
                    showToast("Please enter note and try again.")
                }
            }
        }
    }

    private fun addNote() {
        val note: String = "" + etNote!!.text

        // The callback names its target method as a string, so this literal must stay in step with
        // addNoteCallback. The current mNoteId is sent so the service can tell an update from an
        // add.
        mSummaryNoteService!!.addSummaryNote(mSelectedPatient.pid, note, mNoteId, mSelectedEncounter, CallBack(this, "addNoteCallback"), true)
    }

    fun addNoteCallback(result: Any?, data: Any?) {
        // Stores the response in the shared model before checking it; onCustomBackPress later
        // reads isValidData from this same instance.
        NoteAddModel.getInstance().setList(data as NoteAddModel?)

        // On an invalid response code the user stays on the screen with the text intact.
        if (!ServiceUtil.isValidCode(NoteAddModel.getInstance().response.code))
            return

        if (mShareCheckbox!!.isChecked) {
            // The id of the saved note comes from the server response, not from mNoteId, so a
            // brand-new note can be shared as well.
            val id: String = NoteAddModel.getInstance().response.data.id
            val note: String = "" + etNote!!.text
            showShareOptionDialog(note, id)
        } else {
            onCustomBackPress()
        }
    }

    private fun showShareNoteDialog(noteText: String, noteId: String) {
        DialogUtil.showConformationDialog(activity, "Share note", "Do you want to share this note?") { which ->
            if (which == 0) {
                showShareOptionDialog(noteText, noteId)
            } else {
                onCustomBackPress()
            }
        }
        DialogUtil.setNonCancelableDialog()
    }

    private fun updateNotesForPNote() {
        if (EncounterUtil.isFromProviderNote(mDirection))
            // Tells other socket clients on the current encounter to refresh their clinical notes.
            SocketUtil.getInstance().performBroadcast(EncounterUtil.encounterId, "clinical_notes", null) // for socketio
    }

    private fun showShareOptionDialog(noteText: String, noteId: String) {
        val options = arrayOf(OPTION_EMAIL, OPTION_FAX)
        DialogUtil.showOptionDialogWithCancel(activity,
                "Share via",
                options) { optionSelectedIndex ->
            when (optionSelectedIndex) {
                -1 -> onCustomBackPress()

                else -> {
                    val option = options[optionSelectedIndex]
                    if (option.equals(OPTION_FAX, true))
                        shareNoteViaFaxDialog(noteText)
                    else if (option.equals(OPTION_EMAIL, true))
                        // The email dialog receives the id and the text joined by a fixed run of
                        // underscores; for example, id "42" and text "Hi" become "42_______Hi".
                        shareNoteViaEmailDialog(noteId + "_______" + noteText)
                }
            }
        }
    }

    private fun shareNoteViaFaxDialog(note: String) {
        val shareDialog = ShDataUtilNEW.getInstance()
                .shownShareDialogFragment(this,
                        SHARE_DIALOG_TITLE,
                        "",
                        note,
                        mSelectedPatient,
                        true)

        // The fax dialog can come back null, in which case no listeners are set and the screen
        // stays open.
        shareDialog?.apply {
            setOnShareDialogCancelListener { onCustomBackPress() }
            setOnShareSuccessListener { onCustomBackPress() }
        }
    }


    private fun shareNoteViaEmailDialog(noteId: String) {
        // Unlike the fax path, a null email dialog is not tolerated here; both its cancel and
        // success close this screen.
        ShDataUtilNEW.getInstance()
                .showEmailDialogFragment(this,
                        SHARE_DIALOG_TITLE,
                        noteId,
                        "",
                        mSelectedPatient,
                        true, false)!!
                .apply {
                    setOnShareDialogCancelListener { onCustomBackPress() }
                    setOnShareSuccessListener { onCustomBackPress() }
                }
    }

    override fun showHideKeyboard(isShown: Boolean) {
        // Passes the bottom button bar's id so the keyboard handling applies to that bar.
        handleKeyboard(isShown, R.id.llBottomButtons)
    }

    override fun onCustomBackPress() {
        // Runs before any check, so the broadcast is sent even when the discard prompt is then
        // declined.
        updateNotesForPNote()
        // After a successful save the screen closes without a prompt.
        if (NoteAddModel.getInstance().isValidData) {
            super.onCustomBackPress()
        } else {
            // Empty text has nothing to lose, so the screen closes at once.
            if ("" + etNote!!.text == "") {
                super.onCustomBackPress()
                return
            }
            DialogUtil.showConformationDialog(
                    activity,
                    DialogUtil.CONFIRM,
                    DialogUtil.DISCARD_MSG
            ) { which: Int ->
                if (which == 0) {
                    super.onCustomBackPress()
                }
            }
        }
    }

    companion object {
        private const val NOTE_ID_KEY = "note_id_key"
        private const val NOTE_TEXT_KEY = "note_text_key"
        private const val KEY_ENCOUNTER = "encounter_key"

        private const val SHARE_DIALOG_TITLE = "Share Note via"
        private const val OPTION_FAX = "eFax"
        private const val OPTION_EMAIL = "Email"
        private const val OPTION_DIRECT = "Direct"

        private const val NOTE_VALIDATION_MESSAGE = "Please enter note and try again."
        private const val SAVE_MESSAGE = "Do you want to save this note?"

        /**
         * create new instance of this fragment
         */
        fun newInstance(direction: String?, encounter: String?, noteId: String?, noteText: String?): AddSummaryNoteFragment {
            // The return inside apply is a non-local return from newInstance, which is allowed
            // because apply is inline, so the configured fragment itself is returned.
            AddSummaryNoteFragment().apply {
                arguments = Bundle().apply {
                    putString(NOTE_ID_KEY, noteId)
                    putString(NOTE_TEXT_KEY, noteText)
                    putString(KEY_ENCOUNTER, encounter)
                    // Writes the direction in the form that getArgDirStr reads back in onCreate.
                    putArgDirStr(this, direction)
                }
                return this
            }
        }
    }
}
