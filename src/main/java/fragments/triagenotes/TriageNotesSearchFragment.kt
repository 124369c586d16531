/*
 * Runs a triage-notes search form with filters for patients, locations, statuses, created-by,
 * assign-to and resolved-by providers, and a created-date range. Each filter is edited in a local
 * list, while TriageNotesSearchModel.instance keeps the committed copy. When the view is created,
 * populateSelectedData copies the model into the fields, and performTriageMetaService fetches
 * metadata into TriageSearchDataModel.instance, which the location, status and assign-to dialogs
 * read. Search writes the local state into the model through saveDataIntoModel and then goes back;
 * Cancel goes back without writing. The reset menu action clears both copies, applies defaults and
 * saves them at once.
 */
package fragments.triagenotes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import fragments.BaseFragment
import fragments.Calendar.models.LocationData
import fragments.Calendar.triage.services.TriageService
import fragments.TaskAndAlert.TaskHint
import fragments.encounter.providerNote.models.NoteStatus
import fragments.triagenotes.models.TriageNotesSearchModel
import fragments.triagenotes.models.TriageSearchDataModel

import kotlin.jvm.JvmStatic

import models.Patient
import models.Provider

import org.evsarix.carecinch.R

import services.CallBack

import util.utilities.AppData
import util.utilities.DateTimePickerUtil
import util.utilities.LocationUtil
import util.utilities.Logger
import util.utilities.PatientUtil
import util.utilities.ProviderUtil
import util.utilities.ScrollViewUtil
import util.utilities.TextUtils
import util.utilities.Urls
import util.utilities.Util
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil
import util.utilities.autoCompleteTextUtil.PatientSearchUtil
import util.utilities.keyboard.KeyBoardUtil
import util.utilities.listAdapterUtil.ListUtil
import util.utilities.recyclerViewUtil.RecyclerViewUtil

/**
 * The local lists below are the working state, and the model singleton is what survives this
 * screen.
 */
class TriageNotesSearchFragment : BaseFragment() {
    private lateinit var mPatientNameAutoCompleteTv: AutoCompleteTextView
    /**
     * This same list instance is passed to PatientSearchUtil for both the autocomplete and the
     * recycler adapter, so it must be changed in place (clear/addAll) and never reassigned.
     */
    var mSelectedPatients = ArrayList<Patient>()
    var mLocations = ArrayList<LocationData>()
    var mStatusArray= ArrayList<NoteStatus>()
    private lateinit var mCreatedByAutoCompleteTv: AutoCompleteTextView
    /**
     * Holds at most one provider, because the item listener in searchCreatedByPrv clears the list
     * before adding.
     */
    var mCreatedByList = ArrayList<Provider>()
    private lateinit var mAssignToET: EditText
    var mAssignToList = ArrayList<Provider>()
    private lateinit var mResolveByAutoCompleteTv: AutoCompleteTextView
    /**
     * Holds at most one provider, because searchResolveByPrv's item listener clears the list
     * before adding.
     */
    var mResolvedBy = ArrayList<Provider>()
    private lateinit var mStatusSp: EditText
    private lateinit var mAssignLocationToET: EditText
    /**
     * Serves only the created-by field; resolved-by builds its own adapter in searchResolveByPrv,
     * so the two fields don't share a suggestion list.
     */
    val autoTvProvidersAdapter: AutoCompleteAdapterUtil = AutoCompleteAdapterUtil()
    private lateinit var mPatientsRV: RecyclerView
    private lateinit var mTriageService: TriageService
    private lateinit var mTriagePatientShowLayout: LinearLayout
    private lateinit var mCreatedFromET: EditText
    private lateinit var mCreatedToET: EditText
    /**
     * When this is false, initView hides the patient section. It stays false when the fragment has
     * no arguments.
     */
    private var mDirectionCheck = false

    companion object {
        @JvmStatic
        fun getInstance(directionCheck: Boolean): TriageNotesSearchFragment {
            val fragment = TriageNotesSearchFragment()
            val mBundle = Bundle()
            mBundle.putBoolean("direction_key", directionCheck)
            fragment.arguments = mBundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built before the view exists because performTriageMetaService runs from onViewCreated.
        mTriageService = TriageService(act)
        if (arguments !=null){
            // The flag is read only when arguments were supplied; otherwise the default false
            // stands.
            mDirectionCheck = arguments!!.getBoolean("direction_key")
            Logger.log("MDectriction checking = $mDirectionCheck")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_triage_notes_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mAQuery must exist before initView, since every field lookup and click binding goes
        // through it.
        mAQuery = AQuery(act, view)
        initView()
        // Fetches metadata without a progress indicator. Until triageNotesMetaCallBack stores the
        // response, the dialog openers find no valid data and do nothing.
        performTriageMetaService(false)
    }

    /**
     * Builds each field first and calls populateSelectedData last, because that step writes into
     * these fields and adapters.
     */
    private fun initView() {
        mPatientNameAutoCompleteTv = AutoCompleteUtil.getCustomAutoCompleteTv(
            mAQuery!!, R.id.patient_search, "Patient Name", false)
        mCreatedByAutoCompleteTv = AutoCompleteUtil.getCustomAutoCompleteTv(
            mAQuery!!, R.id.created_by_search, "Created By", false)

        // Assign-to is not typed into. A click opens the provider dialog, and the text only shows
        // the chosen names.
        mAssignToET = Util.getDisableFloatingCommentInputNoFocus(
            mAQuery, "Assign To",
            R.id.assign_to_search, false, false, null)
        mAssignToET.setOnClickListener { shownAssignToDialog() }
        mResolveByAutoCompleteTv = AutoCompleteUtil.getCustomAutoCompleteTv(
            mAQuery!!, R.id.resolved_by_search, "Resolved By", false)

        mPatientsRV = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery!!,R.id.recycler_patients)

        mAssignLocationToET = Util.getDisableFloatingCommentInputNoFocus(
            mAQuery, "Location",
            R.id.location_search, false, false, null)
        mAssignLocationToET.setOnClickListener { shownLocationDialog() }

        mCreatedFromET = Util.getDisableFloatingCommentInputNoFocus(mAQuery, "Created From",
            R.id.etDateCreatedFrom, false, false, null)
        // The field itself is handed to the picker, and saveDataIntoModel later reads whatever
        // text the field holds.
        mCreatedFromET.setOnClickListener { DateTimePickerUtil.getInstance().showDatePickerDialog(activity,mCreatedFromET,false,false) }
        mCreatedToET  = Util.getDisableFloatingCommentInputNoFocus(mAQuery, "Created To",
            R.id.etDateCreatedTo, false, false,null)
        mCreatedToET.setOnClickListener { DateTimePickerUtil.getInstance().showDatePickerDialog(activity,mCreatedToET,false,false) }

        mTriagePatientShowLayout = mAQuery!!.id(R.id.patient_search_layout).view as LinearLayout
        // With the flag false the patient section is gone, but setPatients still saves whatever
        // mSelectedPatients holds.
        if (!mDirectionCheck){
            mTriagePatientShowLayout.visibility = View.GONE
        }

        val scrollView = ScrollViewUtil.getNScroll(mAQuery!!, R.id.search_task_scrollview)
        // Links the patient recycler's scrolling with the outer nested scroll view.
        ScrollViewUtil.setNestedScrollPosition(mPatientsRV, scrollView, true)

        setPatientSearchLayout(R.id.patient_search)
        searchCreatedByPrv()
        mStatusSp = Util.getDisableFloatingCommentInputNoFocus(mAQuery, "Status",
            R.id.status_search,false, false, null)
        mStatusSp.setOnClickListener {  shownStatusDialog() }
        searchResolveByPrv()
        // Search commits the form to the model and then leaves. Cancel only leaves, so edits made
        // here never reach the model.
        mAQuery!!.id(R.id.btnSave).text("Search").clicked {
            saveDataIntoModel()
            onCustomBackPress()
        }
        mAQuery!!.id(R.id.btnCancel).clicked {
            onCustomBackPress()
        }
        populateSelectedData()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Existing items are removed before inflating, so only this menu's actions are shown.
        menu.clear()
        inflater.inflate(R.menu.task_and_alert_search_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the reset action is handled here; every other item goes to the base class.
        if (item.itemId == R.id.action_reset_fields) {
            clearDataAndReset()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Empties each local list together with its model list, then applies defaults. If the AppData
     * flag is false, status gets the pending and partial types, so the field shows both titles.
     * Assign-to gets the current provider only when mTriageNotesCheckBoolean is set.
     */
    private fun clearDataAndReset() {
        mSelectedPatients.clear()
        TriageNotesSearchModel.instance.patientList.clear()
        setPatientSearchLayout(R.id.patient_search)

        mLocations.clear()
        TriageNotesSearchModel.instance.mLocationList.clear()
        setAssignLocationToText()
        mStatusArray.clear()
        TriageNotesSearchModel.instance.statusList.clear()
        if (AppData.getInstance().isOakMed){
            mStatusArray.add(TaskHint.getAllType())
        }else{
            mStatusArray.add(TaskHint.getPendType())
            mStatusArray.add(TaskHint.getPartialType())
        }
        setStatusText()

        mCreatedByList.clear()
        TriageNotesSearchModel.instance.createdByList.clear()
        // After clearing, the created-by text is set from the now-empty model list.
        AutoCompleteUtil.setDefaultData(mCreatedByAutoCompleteTv, ListUtil.getListByKeySeparator(TriageNotesSearchModel.instance.createdByList, "name"))

        mAssignToList.clear()
        TriageNotesSearchModel.instance.assignToList.clear()
        // The current user becomes the default assignee only when the model's check flag is true.
        if (TriageNotesSearchModel.instance.mTriageNotesCheckBoolean){
            mAssignToList.add(ProviderUtil.getProviderInfo())
        }
        setAssignToText()

        mResolvedBy.clear()
        TriageNotesSearchModel.instance.mResolvedList.clear()
        AutoCompleteUtil.setDefaultData(mResolveByAutoCompleteTv, ListUtil.getListByKeySeparator(TriageNotesSearchModel.instance.mResolvedList, "name"))

        // Both dates are reset to NONE in the model and in the fields, so the save below writes
        // NONE again.
        TriageNotesSearchModel.instance.createdFrom = NONE
        mCreatedFromET.setText(NONE)
        TriageNotesSearchModel.instance.createdTo = NONE
        mCreatedToET.setText(NONE)

        // Saves the defaults at once, so a reset takes effect even if the user then presses
        // Cancel.
        saveDataIntoModel()
    }

    /**
     * The lambda rebinds the recycler after each autocomplete selection change, and the direct
     * call below shows the current list right away.
     */
    private fun setPatientSearchLayout(cardId: Int) {
        PatientSearchUtil.setPatientSearchAutoComplete(
            mAQuery!!,
            cardId,
            mPatientNameAutoCompleteTv, mSelectedPatients
        ) {
            setPatientRVAdapter()
        }
        setPatientRVAdapter()
    }

    private fun setPatientRVAdapter() {
        PatientSearchUtil.setPatientSearchAdapter(mAQuery!!, true,  mPatientsRV, mSelectedPatients,  R.id.recycler_patients,null)
    }
    /*   End Patient Section    */
    private fun setPatients() {
        // The model is overwritten only when ListUtil.isValidList accepts the local list;
        // otherwise the model's patients are left as they were. The model receives the result of
        // getClonedPatients rather than the entries of mSelectedPatients.
        if (ListUtil.isValidList(mSelectedPatients)) {
            TriageNotesSearchModel.instance.patientList.clear()
            val cloneDataPatients = PatientUtil.getClonedPatients(mSelectedPatients)
            TriageNotesSearchModel.instance.patientList.addAll(cloneDataPatients)
        }
    }

    private fun setLocation() {
        // Uses the same accept-or-keep rule as patients, but it adds the same LocationData objects
        // that mLocations holds.
        if (ListUtil.isValidList(mLocations)) {
            TriageNotesSearchModel.instance.mLocationList.clear()
            TriageNotesSearchModel.instance.mLocationList.addAll(mLocations)
        }
    }

    private fun setCreatedBy() {
        // If the created-by text fails validation (for example, the user erased the name), the
        // selection is dropped both here and in the model.
        if (!TextUtils.validateInputField(mCreatedByAutoCompleteTv)) {
            mCreatedByList.clear()
            TriageNotesSearchModel.instance.createdByList.clear()
        }
        // The validated local selection is appended to the model list.
        if (ListUtil.isValidList(mCreatedByList)) {
            TriageNotesSearchModel.instance.createdByList.addAll(mCreatedByList)
        }
    }

    private fun setAssignTo() {
        if (ListUtil.isValidList(mAssignToList)) {
            TriageNotesSearchModel.instance.assignToList.addAll(mAssignToList)
        }
    }

    private fun setStatus() {
        // Status is replaced wholesale, but only when the local list passes isValidList.
        if (ListUtil.isValidList(mStatusArray)) {
            TriageNotesSearchModel.instance.statusList.clear()
            TriageNotesSearchModel.instance.statusList.addAll(mStatusArray)
        }
    }

    private fun setResolveBy() {
        // Follows the same text-validation rule as created-by, applied to the resolved-by field
        // and list.
        if (!TextUtils.validateInputField(mResolveByAutoCompleteTv)) {
            mResolvedBy.clear()
            TriageNotesSearchModel.instance.mResolvedList.clear()
        }
        if (ListUtil.isValidList(mResolvedBy)) {
            TriageNotesSearchModel.instance.mResolvedList.addAll(mResolvedBy)
        }
    }

    private fun shownLocationDialog() {
        // The dialog opens only after the metadata response holds valid locations. The dialog gets
        // getLocCloneData's result, and mLocations changes only inside the selection callback.
        if (TriageSearchDataModel.instance.isValidTriageLocations()) {
            val locationList = TriageSearchDataModel.instance.response?.data?.locations
            LocationUtil.loadLocationSearchDialog(this, locationList, getLocCloneData(mLocations), false,true) { data ->
                Logger.log("On location selected ::$data")
                mLocations.clear()
                // The callback's data is cast to a list of LocationData and replaces the previous
                // selection.
                mLocations.addAll(data as List<LocationData>)
                setAssignLocationToText()
            }
        }
    }

    private fun setAssignLocationToText() {
        // Joins the selected locations' "name" values through ListUtil for display.
        mAssignLocationToET.setText(ListUtil.getListByKeySeparator(mLocations, "name"))
    }

    private fun shownAssignToDialog() {
        // Opens only when the metadata holds valid providers. The dialog receives
        // getAssignToCloneData's result rather than mAssignToList.
        if (TriageSearchDataModel.instance.isValidTriageProviders()) {
            val providerList = TriageSearchDataModel.instance.response?.data?.providerList
            ProviderUtil.loadProviderSearchFragment(this, providerList, getAssignToCloneData(mAssignToList), false,true) { data ->
                Logger.log("On provider selected ::$data")
                mAssignToList.clear()
                // The dialog's result replaces the whole assign-to selection.
                mAssignToList.addAll(data as List<Provider>)
                setAssignToText()
            }
        }
    }

    private fun setAssignToText() {
        mAssignToET.setText(ListUtil.getListByKeySeparator(mAssignToList, "name"))
    }

    /*Status section */
    private fun shownStatusDialog() {
        // Gated on the same locations check as shownLocationDialog, and it reuses the location
        // search dialog with the metadata's triageStatus list.
        if (TriageSearchDataModel.instance.isValidTriageLocations()) {
            val statusList = TriageSearchDataModel.instance.response?.data?.triageStatus
            LocationUtil.loadLocationSearchDialog(this, statusList, getStatusCloneData(mStatusArray), false,true) { data ->
                Logger.log("On location selected ::$data")
                mStatusArray.clear()
                // The selection callback's data is cast to a list of NoteStatus.
                mStatusArray.addAll(data as List<NoteStatus>)
                setStatusText()
            }
        }
    }

    private fun setStatusText() {
        // Statuses are joined by their "title" key, whereas providers and locations use "name".
        mStatusSp.setText(ListUtil.getListByKeySeparator(mStatusArray, "title"))
    }

    /*End Section   */
    private fun getLocCloneData(mLocations: ArrayList<LocationData>?): ArrayList<LocationData> {
        return LocationUtil.getClonedLocationData(mLocations)
    }

    private fun getAssignToCloneData(mAssignToLists: ArrayList<Provider>?): ArrayList<Provider> {
        // Forwards to ProviderUtil.getClonedData, which accepts a nullable list.
        return ProviderUtil.getClonedData(mAssignToLists)
    }

    private fun getStatusCloneData(mLocations: ArrayList<NoteStatus>?) : ArrayList<NoteStatus>{
        return LocationUtil.getClonedTriageNotesStatusData(mLocations)
    }

    /**
     * The suggestion adapter fetches providers from the URL built here, and each response goes
     * through ProviderUtil.getRenderingPrvList before reaching the callback. The adapter
     * parameters are set only while isValidAct() holds, but the adapter is attached to the field
     * either way.
     */
    private fun searchCreatedByPrv() {
        val url = Urls.searchRenderingPrv()
        // Fills the URL template's placeholders in order, with the user token first and NONE
        // second.
        val params = String.format(url, AppData.getUserToken(), NONE)
        if (isValidAct()) {
            autoTvProvidersAdapter.setParams(act,mAQuery!!,params,R.id.etRenderingPro
            ) { data, callback ->
                val results = ProviderUtil.getRenderingPrvList(data)
                // Set the provider list to the callback
                callback.setRequiredData(results)
            }
        }
        mCreatedByAutoCompleteTv.setAdapter(autoTvProvidersAdapter.autocompleteAdapter as ArrayAdapter<*>)
        AutoCompleteUtil.setItemListener(mCreatedByAutoCompleteTv) { clickItem ->
            mCreatedByList.clear()
            // The stored Provider carries only the id and name taken from the clicked suggestion.
            val provider = Provider()
            provider.id = clickItem.id
            provider.name = clickItem.name
            mCreatedByList.add(provider)
            // Closes the keyboard once a suggestion is chosen.
            KeyBoardUtil.hideKeyboard(mCreatedByAutoCompleteTv)
        }
    }

    private fun searchResolveByPrv() {
        // A separate adapter instance keeps resolved-by suggestions apart from created-by ones.
        val autoTvResolveProvidersAdapter = AutoCompleteAdapterUtil()
        val url = Urls.searchRenderingPrv()
        val params = String.format(url, AppData.getUserToken(), NONE)
        if (isValidAct()) {
            autoTvResolveProvidersAdapter.setParams(act,mAQuery!!,params,R.id.etRenderingPro
            ) { data, callback ->
                val results = ProviderUtil.getRenderingPrvList(data)
                // Set the provider list to the callback
                callback.setRequiredData(results)
            }
        }
        mResolveByAutoCompleteTv.setAdapter(autoTvResolveProvidersAdapter.autocompleteAdapter as ArrayAdapter<*>)
        AutoCompleteUtil.setItemListener(mResolveByAutoCompleteTv) { clickItem ->
            mResolvedBy.clear()
            val provider = Provider()
            provider.id = clickItem.id
            provider.name = clickItem.name
            mResolvedBy.add(provider)
            KeyBoardUtil.hideKeyboard(mResolveByAutoCompleteTv)
        }
    }

    /*Triage Service Section */
    private fun performTriageMetaService(progress: Boolean) {
        // The result handler is named by string, so the public method triageNotesMetaCallBack must
        // keep this exact name and its two-argument form.
        mTriageService.getTriageNotesMeta(CallBack(this, "triageNotesMetaCallBack"), progress)
    }

    fun triageNotesMetaCallBack(ignoreCallie: Any, model: Any) {
        // Stores the response in the singleton that the three dialog openers check before opening.
        TriageSearchDataModel.instance.setList(model as TriageSearchDataModel)
    }

    fun saveDataIntoModel() {
        // Clears the model's firstTime flag, then runs each section writer. Dates are copied last
        // as raw field text.
        TriageNotesSearchModel.instance.firstTime = false
        setPatients()
        setLocation()
        setCreatedBy()
        setAssignTo()
        setResolveBy()
        setStatus()
        // Concatenating with "" turns the field's Editable into a String.
        TriageNotesSearchModel.instance.createdFrom = "" + mCreatedFromET.text
        TriageNotesSearchModel.instance.createdTo = "" + mCreatedToET.text
    }

    /**
     * Copies the model back into local state. Patients are cloned, while locations and assign-to
     * share the model's objects.
     */
    private fun populateSelectedData() {
        mSelectedPatients.clear()
        mSelectedPatients.addAll(PatientUtil.getClonedPatients(TriageNotesSearchModel.instance.patientList))
        setPatientSearchLayout(R.id.patient_search)

        mLocations.clear()
        mLocations.addAll(TriageNotesSearchModel.instance.mLocationList)
        setAssignLocationToText()
        mStatusArray.addAll(TriageNotesSearchModel.instance.statusList)
        setStatusText()

        // Only the text is restored here, and mCreatedByList stays empty. Saving without a new
        // pick keeps the model's created-by list unchanged, as long as the text still passes
        // validation.
        AutoCompleteUtil.setDefaultData(mCreatedByAutoCompleteTv, ListUtil.getListByKeySeparator(TriageNotesSearchModel.instance.createdByList, "name"))
        mAssignToList.clear()
        mAssignToList.addAll(TriageNotesSearchModel.instance.assignToList)
        setAssignToText()
        // Resolved-by is restored the same way, with text only and mResolvedBy left empty.
        AutoCompleteUtil.setDefaultData(mResolveByAutoCompleteTv, ListUtil.getListByKeySeparator(TriageNotesSearchModel.instance.mResolvedList, "name"))

        // Whatever date text the model holds, including NONE after a reset, goes back into the
        // fields.
        mCreatedFromET.setText(TriageNotesSearchModel.instance.createdFrom)
        mCreatedToET.setText(TriageNotesSearchModel.instance.createdTo)

    }

    override fun onStart() {
        super.onStart()
        // The title comes from TriageNotesUtil's search text each time the fragment starts.
        setActionBarTitle(TriageNotesUtil.instance.mTriageNotesSearchText, null, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    fun onClearData() {
        // clearAutoListener returns the view it is given, and that result is reassigned to each
        // autocomplete field.
        mPatientNameAutoCompleteTv = clearAutoListener(mPatientNameAutoCompleteTv)
        mCreatedByAutoCompleteTv = clearAutoListener(mCreatedByAutoCompleteTv)
        mResolveByAutoCompleteTv = clearAutoListener(mResolveByAutoCompleteTv)
        // Removes the click handlers that open the dialogs and date pickers.
        mAssignLocationToET.setOnClickListener(null)
        mAssignToET.setOnClickListener(null)
        mCreatedFromET.setOnClickListener(null)
        mCreatedToET.setOnClickListener(null)
        mStatusSp.setOnClickListener(null)
        super.onDestroyView()
    }
}
