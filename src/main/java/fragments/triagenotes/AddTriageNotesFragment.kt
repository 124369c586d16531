/*
 * Lets the user add a new triage note for a patient, or edit or resolve an existing one, with a
 * patient picker, an assignee picker over providers and groups, and notes and disposition fields.
 * getInstance packs the note, a direction code and a direction flag into arguments. onCreate reads
 * them back, and onViewCreated builds the views and then fills them from the note in edit mode, or
 * adds a default group when isValidForSummit holds. Assignee choices live in the shared
 * TriageNotesSearchModel lists, which the dialog, the assignee text, and the save and update paths
 * all read and write. Save or Update checks the input and hands the fields to
 * TriageNotesUtil.performAddNotesService, whose completion callback empties those lists and goes
 * back.
 */
package fragments.triagenotes

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import fragments.BaseFragment
import fragments.Calendar.AppointmentUtil
import fragments.Calendar.triage.services.TriageService
import fragments.TaskAndAlert.models.TandAGroupItem
import fragments.encounter.EncounterUtil
import fragments.encounter.models.CaseEncDataModel
import fragments.encounter.providerNote.smartPhrase.SmartPhraseFragment
import fragments.triagenotes.models.TriageNotesDataModel
import fragments.triagenotes.models.TriageNotesSearchModel
import fragments.triagenotes.models.TriageSearchDataModel

import models.Patient
import models.Provider

import org.evsarix.carecinch.R

import services.CallBack

import util.utilities.AppData
import util.utilities.Constants
import util.utilities.DataUtil
import util.utilities.Logger
import util.utilities.NuanceUtil
import util.utilities.ProviderUtil
import util.utilities.SuggestedCheckBoxUtil
import util.utilities.TextUtils
import util.utilities.Util
import util.utilities.appDialog.SearchUtil
import util.utilities.appDialog.SearchUtilDataItem
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil
import util.utilities.autoCompleteTextUtil.PatientSearchUtil
import util.utilities.listAdapterUtil.ListUtil
import util.utilities.recyclerViewUtil.RecyclerViewUtil

class AddTriageNotesFragment : BaseFragment() {
    /**
     * Public and lateinit, and only set in initViews; reading it before onViewCreated throws.
     */
    lateinit var mCommentEt: EditText
    private lateinit var mPatientNameAutoCompleteTv: AutoCompleteTextView
    private lateinit var mAssignProviderToET: EditText
    lateinit var mDispositionEt: EditText
    private lateinit var mMarkAsResolvedCheckBox: CheckBox
    private lateinit var mAssignCheckBox: CheckBox
    private lateinit var mPatientsRV: RecyclerView
    private lateinit var mTriagePatientLayoutAdd: LinearLayout
    /**
     * Created in onCreate so that performTriageMetaService, which initViews calls, finds it
     * already set.
     */
    private lateinit var mTriageService: TriageService

    companion object {
        @JvmStatic
        fun getInstance(mData: TriageNotesDataModel.Data?, direction: Int, directionCheck: Boolean): AddTriageNotesFragment {
            val fragment = AddTriageNotesFragment()
            val bundle = Bundle()
            bundle.putSerializable("data", mData)
            bundle.putInt("direction_key", direction)
            bundle.putBoolean("direction_key_check", directionCheck)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Holds the chosen patient; its "pid" values are joined by ListUtil.getListByKey for saving,
     * updating and opening an encounter. This code fills it with one patient in edit mode, or in
     * add mode when mDirectionCheck is false, and PatientSearchUtil also gets this same list.
     */
    var mSelectedPatients = ArrayList<Patient>()
    /**
     * Stays 0 when the argument is missing; TriageNotesUtil's isFromEditNote,
     * isFromMarkAsResolveNote and isFromAddNote decide the mode from it.
     */
    private var mDirection: Int = 0
    /**
     * When false, initViews hides the patient search layout and, for a new note, preselects the
     * current patient from AppData.
     */
    private var mDirectionCheck: Boolean = false
    private var mDataNotes: TriageNotesDataModel.Data? = null

    val autoTvProvidersAdapter = AutoCompleteAdapterUtil()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTriageService = TriageService(act)
        arguments?.apply {
            // Null when no note was passed, which keeps the screen in add mode.
            mDataNotes = getSerializable("data") as TriageNotesDataModel.Data?
            mDirection = getInt("direction_key")
            mDirectionCheck = getBoolean("direction_key_check")
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_triage_add_notes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be built on the inflated view before initViews, since every view helper below looks
        // views up through mAQuery.
        mAQuery = AQuery(act, view)
        initViews(view)
        // isValidDataCheck guarantees mDataNotes is non-null here, so the !! cannot fail.
        if (isValidDataCheck())
            populateSelectedData(mDataNotes!!)
        // Only for a new note in add direction when AppData reports isSummit; the default group
        // shows up in the assignee text.
        if (isValidForSummit()) {
            populateDefaultDataForSummit()
        }
        goneView(mAQuery, R.id.btnThree)
        goneView(mAQuery, R.id.btnFour)
    }

    private fun initViews(view: View) {
        mPatientNameAutoCompleteTv = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.patient_search_add, "Patient Name", true)
        mPatientsRV = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.recycler_patients_add)

        setPatientSearchLayout(R.id.patient_search_add)
        mAssignProviderToET = Util.getDisableFloatingCommentInputNoFocus(mAQuery, "Assign To", R.id.etProviderAssignToTriageNotes, false, false, null)
        // The field is disabled for typing, so assignees can only be set through the dialog.
        mAssignProviderToET.setOnClickListener { shownAssignToDialog() }
        // Loads providers and groups into TriageSearchDataModel; shownAssignToDialog opens only
        // once both are valid.
        performTriageMetaService(true)
        mCommentEt = Util.getFloatingLabelCommentInput(mAQuery, "Notes", R.id.etCommentsTriageNotesss, true)
        mDispositionEt = Util.getFloatingLabelCommentInput(mAQuery, "Disposition", R.id.etDispositionTriageNote, true)

        view.findViewById<Button>(R.id.import_sm_phrase).setOnClickListener { invokeSmartPhrase() }

        // Update sends save=false and assignTo=false, so the update path keeps the assignees
        // picked in the dialog. Save sends save=true, and the disposition field stays hidden for a
        // new note.
        if (isValidDataCheck()) {
            mAQuery.id(R.id.btnSave).text("Update").clicked { preformAddTriageNotes(false, false) }
        } else {
            mAQuery.id(R.id.btnSave).text("Save").clicked { preformAddTriageNotes(false, true) }
            mDispositionEt.visibility = View.GONE
        }
        mAQuery.id(R.id.btnCancel).text("Cancel").clicked { onCustomBackPress() }
        mMarkAsResolvedCheckBox = SuggestedCheckBoxUtil.getSuggestedCheckbox(view)
        mMarkAsResolvedCheckBox.setText(getString(R.string.resolve_text))
        mAssignCheckBox = SuggestedCheckBoxUtil.getSuggestedCheckboxOneMore(view)
        mAssignCheckBox.setText(getString(R.string.assignee_task_text))

        mTriagePatientLayoutAdd = mAQuery.id(R.id.patient_search_layout_add).view as LinearLayout
        // A false flag hides the patient picker. For a new note, the current patient from AppData
        // is added and setPatientSearchLayout runs again so the list shows that patient.
        if (!mDirectionCheck) {
            if (mDataNotes == null) {
                mSelectedPatients.clear()
                val patient: Patient = Patient()
                patient.pid = AppData.getInstance().patPid
                patient.name = AppData.getInstance().getPatName()
                mSelectedPatients.add(patient)
                setPatientSearchLayout(R.id.patient_search_add)

            }
            mTriagePatientLayoutAdd.visibility = View.GONE

        }

    }

    private fun invokeSmartPhrase() {
        val fragment = SmartPhraseFragment.newInstance()
        // The chosen phrase is appended to the existing notes text with no separator: "Fever" plus
        // "cough" gives "Fevercough". The append is posted 450 ms later through mUiHandler.
        fragment.setOnDoneListener {
            mUiHandler.postDelayed({
                mCommentEt.setText(TextUtils.getFieldText(mCommentEt) + it )
            },450)
        }
        pushScreen(fragment)
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is cleared first, so add mode shows no options, and only edit or resolve mode
        // gets menu_option_triage.
        menu.clear()
        if (!isValidDataCheck()) return
        inflater.inflate(R.menu.menu_option_triage, menu)

    }

    /**
     * With save=true, checkValueBeforeSave runs and the service gets the assign checkbox state and
     * a null note. Otherwise checkValueBeforeUpdate changes mDataNotes and passes it with false,
     * since that state is already stored in auto_complete_all. assignTo only matters on the update
     * path, and both paths finish with clearData.
     */
    private fun preformAddTriageNotes(assignTo: Boolean, save: Boolean) {
        if (save) {
            if (checkValueBeforeSave())
                TriageNotesUtil.instance.
                performAddNotesService(act, getAssignedList(), getAssignedGpList(), TextUtils.getFieldText(mCommentEt),
                        ListUtil.getListByKey(mSelectedPatients, "pid"), mAssignCheckBox.isChecked(), null) { this.clearData() }
        } else {
            if (checkValueBeforeUpdate(assignTo))
                TriageNotesUtil.instance.
                performAddNotesService(act, getAssignedList(), getAssignedGpList(), TextUtils.getFieldText(mCommentEt),
                        ListUtil.getListByKey(mSelectedPatients, "pid"), false, mDataNotes) { this.clearData() }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_assign_back) {
            // Runs an update with assignTo=true, so assignToME replaces the dialog's assignees.
            preformAddTriageNotes(true, false)
            return true
        } else if (item.itemId == R.id.action_create_encounter) {
            // A patient is required. Encounter and provider-note data are cleared before settings
            // are loaded for the selected pid, and the add-encounter screen then opens with
            // "directionFromTriageNotes".
            if (ListUtil.isValidList(mSelectedPatients)) {
                CaseEncDataModel.getInstance().onClearData()
                DataUtil.clearProNoteAllData()

                // Only when mDirectionCheck is true is the first selected patient handed to
                // AppointmentUtil before the encounter is loaded.
                if (mDirectionCheck) AppointmentUtil.getInstance().getPidAndSetPatientTriageNotes(mSelectedPatients[0])
                EncounterUtil.getInstance().loadEncounterSettings(activity, ListUtil.getListByKey(mSelectedPatients, "pid"), "", true, {
                    EncounterUtil.invokeAddEnc(activity, "directionFromTriageNotes", null)
                }, "")
            } else
                showToast("Please select Patient")
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Empties the shared assignee lists before going back, so the next triage screen does not
     * start with these picks.
     */
    private fun clearData() {
        TriageNotesSearchModel.instance.mAssignToListAddUpdate.clear()
        TriageNotesSearchModel.instance.mAssignedGroupList.clear()
        onCustomBackPress()
    }

    /**
     * Nuance is closed before super. The shared lists are cleared on any view teardown as well,
     * including back without saving.
     */
    override fun onDestroyView() {
        NuanceUtil.getInstance().close()
        super.onDestroyView()
        TriageNotesSearchModel.instance.mAssignToListAddUpdate.clear()
        TriageNotesSearchModel.instance.mAssignedGroupList.clear()
    }

    private fun setPatientSearchLayout(parentResourceId: Int) {

        // Each pick from the autocomplete updates mSelectedPatients and refreshes the list. The
        // direct call after it shows any patients already selected.
        PatientSearchUtil.setPatientSearchAutoCompleteOneValue(mAQuery, parentResourceId, mPatientNameAutoCompleteTv, mSelectedPatients) {
            setPatientRVAdapter()
        }
        setPatientRVAdapter()

    }

    private fun setPatientRVAdapter() {
        Logger.log("selected Data size" + mSelectedPatients.size)
        PatientSearchUtil.setPatientSearchAdapter(mAQuery, true, mPatientsRV, mSelectedPatients, R.id.recycler_patients_add, null)
    }

    fun performTriageMetaService(progress: Boolean) {
        mTriageService.getTriageNotesMeta(
                CallBack(this, "triageNotesMetaCallBack"), progress
        )
    }

    // Invoked by name through CallBack
    fun triageNotesMetaCallBack(callie: Any, model: Any) {
        // Stores the meta response in the TriageSearchDataModel singleton, which the dialog
        // helpers below read.
        TriageSearchDataModel.instance.setList(model as TriageSearchDataModel)
    }

    override fun onStart() {
        super.onStart()
        val validDataCheck = isValidDataCheck()
        // In edit mode speech input goes to notes and disposition. In add mode only notes get it,
        // since disposition is hidden, and the patient name field never does.
        if (validDataCheck) {
            setActionBarTitle(TriageNotesUtil.instance.mEditTriageNotesText, null, false)
            disableSpeechView(mPatientNameAutoCompleteTv)
            enableSpeechViewDelay(mCommentEt, mDispositionEt)
        } else {
            setActionBarTitle(TriageNotesUtil.instance.mAddTriageNotesText, null, false)
            disableSpeechView(mDispositionEt, mPatientNameAutoCompleteTv)
            enableSpeechViewDelay(mCommentEt)
        }
    }

    private fun shownAssignToDialog() {
        // If providers or groups are not yet valid, for example before the meta call returns,
        // tapping the field does nothing.
        if (TriageSearchDataModel.instance.isValidTriageProviders() && TriageSearchDataModel.instance.isValidTriageGroup()) {
            SearchUtil.getInstance().loadSearchDialog(this@AddTriageNotesFragment, getSearchDataForProvider(),
                    getSearchDataForGroups(), false, true) { providers, groups ->
                TriageNotesSearchModel.instance.mAssignToListAddUpdate.clear()
                TriageNotesSearchModel.instance.mAssignToListAddUpdate.addAll(ProviderUtil.getClonedProviderObj(providers))
                TriageNotesSearchModel.instance.mAssignedGroupList.clear()
                TriageNotesSearchModel.instance.mAssignedGroupList.addAll(ProviderUtil.getClonedGroupsObj(groups))

                setKeyBoardListener()
                mUiHandler.postDelayed({ setAssignProviderToText() }, 450)
            }
        }
    }

    private fun getSearchDataForProvider(): SearchUtilDataItem {
        val providerList = TriageSearchDataModel.instance.response?.data?.providerList
        return SearchUtilDataItem("Providers", providerList, getSelectedProviders())
    }

    private fun getSearchDataForGroups(): SearchUtilDataItem? {
        // Returns null when no valid group list exists.
        return if (TriageSearchDataModel.instance.isValidTriageGroup()) SearchUtilDataItem("Groups", TriageSearchDataModel.instance.response?.data?.taskGroup, getSelectedGroups()) else null
    }

    /**
     * Current picks are passed to the dialog as its preselected items.
     */
    private fun getSelectedProviders(): ArrayList<*> {
        return ProviderUtil.getClonedData(TriageNotesSearchModel.instance.mAssignToListAddUpdate)
    }

    private fun getSelectedGroups(): ArrayList<*> {
        return ProviderUtil.getClonedGroupsData(TriageNotesSearchModel.instance.mAssignedGroupList)
    }

    /**
     * Builds the field text with group titles first, then provider names, joined by
     * Constants.SEPARATOR: group "Triage Team" and provider "A B" give "Triage Team" + SEPARATOR +
     * "A B". The assign checkbox is shown and checked only while a group is assigned.
     */
    private fun setAssignProviderToText() {
        var listByKeyProviders: String

        if (ListUtil.isValidList(TriageNotesSearchModel.instance.mAssignToListAddUpdate)) {
            // map is used only for its side effect: providers without nameConcatenated get
            // "firstName lastName" written into the shared list objects.
            TriageNotesSearchModel.instance.mAssignToListAddUpdate.map {
                if (!isTextValid(it.nameConcatenated)) {
                    it.nameConcatenated = "${it.firstName} ${it.lastName}"
                }
            }
            listByKeyProviders = ListUtil.getListByKeySeparator(TriageNotesSearchModel.instance.mAssignToListAddUpdate, "nameConcatenated")
        } else
            listByKeyProviders = ListUtil.getListByKeySeparator(TriageNotesSearchModel.instance.mAssignToListAddUpdate, "name")
        if (ListUtil.isValidList(TriageNotesSearchModel.instance.mAssignedGroupList)) {
            val listByKeyGroups = ListUtil.getListByKeySeparator(TriageNotesSearchModel.instance.mAssignedGroupList, "title")
            if (TextUtils.isValidValues(listByKeyGroups)) {
                listByKeyProviders = if (TextUtils.isTextValid(listByKeyProviders)) listByKeyGroups + Constants.SEPARATOR + listByKeyProviders else listByKeyGroups
            }
            mAssignCheckBox.visibility = View.VISIBLE
            mAssignCheckBox.isChecked = true
        } else {

            mAssignCheckBox.visibility = View.GONE
            mAssignCheckBox.isChecked = false
        }
        mAssignProviderToET.setText(listByKeyProviders)
    }


    /**
     * Rebuilds one Patient from the note, and all four location fields take patientLocation.
     * setAssignProviderToText then reads whatever assignee lists the shared model holds at that
     * point.
     */
    private fun populateSelectedData(mData: TriageNotesDataModel.Data) {
        mSelectedPatients.clear()
        val patient: Patient = Patient()
        patient.pid = mData.pid
        patient.name = mData.name
        patient.lname = mData.lname
        patient.fname = mData.fname
        patient.dob = mData.dob
        patient.gender = mData.gender
        patient.patientLocation = mData.patientLocation
        patient.defaultLocation = mData.patientLocation
        patient.locationName = mData.patientLocation
        patient.defaultLocationName = mData.patientLocation
        patient.patientLocationId = mData.patientLocationId
        mSelectedPatients.add(patient)
        setPatientSearchLayout(R.id.patient_search_add)
        TriageNotesDataModel.instance.setDataListing(mData)
        setAssignProviderToText()
        mCommentEt.setText(mData.notes)
        mDispositionEt.setText(mData.review_remarks)
        mMarkAsResolvedCheckBox.visibility = View.VISIBLE
        // The assign checkbox state comes from auto_complete_all only when groups are assigned.
        // setAssignProviderToText, just above, has already shown and checked it in that case.
        if (ListUtil.isValidList(TriageNotesSearchModel.instance.mAssignedGroupList)) {
            mAssignCheckBox.visibility = View.VISIBLE
            mAssignCheckBox.isChecked = mData.auto_complete_all
        }

    }

    /**
     * Adds the group with id "374" and title "Triage Team" to the shared list; the text refresh
     * also shows and checks the assign checkbox.
     */
    private fun populateDefaultDataForSummit() {
        val tandAGroupItem = TandAGroupItem()
        tandAGroupItem.id = "374"
        tandAGroupItem.title = "Triage Team"
        TriageNotesSearchModel.instance.mAssignedGroupList.add(tandAGroupItem)
        setAssignProviderToText()
    }

    /**
     * Returns false without a note. Otherwise it copies assignees, notes (only when not blank) and
     * pid into mDataNotes. Fields set before the disposition check stay set even when that check
     * returns false.
     */
    private fun checkValueBeforeUpdate(assignTo: Boolean): Boolean {
        if (mDataNotes != null) {
            if (assignTo) {
                if (AppData.getInstance().isSummit) {
                    assignToME(true)
                } else
                    assignToME(false)
            } else {
                mDataNotes?.assign_to = getAssignedList()
                mDataNotes?.group_id = getAssignedGpList()
            }
            if (TextUtils.isTextValid(TextUtils.getFieldText(mCommentEt))) {
                mDataNotes?.notes = TextUtils.getFieldText(mCommentEt)
            }
            mDataNotes?.pid = ListUtil.getListByKey(mSelectedPatients, "pid")
            // No braces here: the else belongs to the inner if. So with resolved checked and an
            // empty disposition, the toast shows and false is returned.
            if (mMarkAsResolvedCheckBox.isChecked)
                if (TextUtils.isTextValid(TextUtils.getFieldText(mDispositionEt))) {
                    mDataNotes?.review_remarks = TextUtils.getFieldText(mDispositionEt)
                } else {
                    showToast("Please add disposition comment")
                    return false
                }
            if (TextUtils.isTextValid(TextUtils.getFieldText(mDispositionEt))) {
                mDataNotes?.review_remarks = TextUtils.getFieldText(mDispositionEt)
            }
            if (mMarkAsResolvedCheckBox.isChecked) {
                // Status is only ever set to "resolved" here and never reset, so an unchecked box
                // keeps the note's existing status.
                mDataNotes?.status = "resolved"

            }
            mDataNotes?.auto_complete_all = mAssignCheckBox.isChecked
            return true
        }
        return false
    }

    /**
     * Empties both shared lists, then assigns either the group id "374" (with no title) when
     * record is true, or the current user as a provider. The resulting ids are written to the
     * note.
     */
    private fun assignToME(record: Boolean) {
        TriageNotesSearchModel.instance.mAssignToListAddUpdate.clear()
        TriageNotesSearchModel.instance.mAssignedGroupList.clear()
        if (record) {
            val tandAGroupItem = TandAGroupItem()
            tandAGroupItem.id = "374"
            TriageNotesSearchModel.instance.mAssignedGroupList.add(tandAGroupItem)
        } else {
            val provider: Provider = Provider()
            provider.id = AppData.getUserId()
            TriageNotesSearchModel.instance.mAssignToListAddUpdate.add(provider)
        }
        mDataNotes?.assign_to = getAssignedList()
        mDataNotes?.group_id = getAssignedGpList()
    }

    /**
     * Group ids from the shared list, joined into one string by ListUtil.getListByKey.
     */
    private fun getAssignedGpList(): String {
        return ListUtil.getListByKey(TriageNotesSearchModel.instance.mAssignedGroupList, "id")
    }

    private fun getAssignedList(): String {
        return ListUtil.getListByKey(TriageNotesSearchModel.instance.mAssignToListAddUpdate, "id")
    }

    /**
     * A new note needs non-blank notes and at least one selected pid.
     */
    private fun checkValueBeforeSave(): Boolean {
        if (!TextUtils.isTextValid(TextUtils.getFieldText(mCommentEt))) {
            showToast("Please add triage notes")
            return false
        }
        if (!TextUtils.isTextValid(ListUtil.getListByKey(mSelectedPatients, "pid"))) {
            showToast("Please Patient")
            return false
        }
        return true
    }

    private fun getCloneData(providers: ArrayList<Provider>): ArrayList<*> {
        return ProviderUtil.getClonedData(providers)
    }

    private fun isValidDataCheck(): Boolean {
        // Edit mode needs a note and a direction of edit or mark-as-resolve. A note with any other
        // direction falls back to add-mode views.
        return mDataNotes != null && (TriageNotesUtil.instance.isFromEditNote(mDirection) || TriageNotesUtil.instance.isFromMarkAsResolveNote(mDirection))
    }

    private fun isValidForSummit(): Boolean {
        return mDataNotes == null && TriageNotesUtil.instance.isFromAddNote(mDirection) && AppData.getInstance().isSummit
    }

    private fun isValidMarkAsResolveNote(): Boolean {
        return mDataNotes != null && TriageNotesUtil.instance.isFromMarkAsResolveNote(mDirection)
    }
}
