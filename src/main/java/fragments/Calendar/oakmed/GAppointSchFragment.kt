/*
 * Builds the advanced search form for appointments, where the user picks patients, providers,
 * locations, appointment and encounter statuses, visit types, eSuperBill statuses and two date
 * ranges, and on Search copies those choices into the shared GAppointSchModel search instance
 * before notifying the caller's OnDoneListener. While the screen is open, the choices live in
 * working lists that are filled from the model when the view is built and replaced by each search
 * dialog's callback. They are written back to the model only in saveDataIntoModel; the
 * test-patient checkbox is the exception and writes the model on every change. onViewCreated must
 * build the AQuery, then bind widgets in initViews, then run populateDefaultData. The reset menu
 * item clears the model and rebuilds every field after a short delay.
 */
package fragments.Calendar.oakmed

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import fragments.BaseFragment
import fragments.Calendar.models.Facility
import fragments.Calendar.oakmed.models.GAppointSchModel
import fragments.encounter.models.EncType
import fragments.encounter.providerNote.models.NoteSettingsModel
import fragments.encounter.providerNote.models.NoteStatus

import interfaces.OnDoneListener

import models.Patient
import models.Provider

import org.evsarix.carecinch.R

import util.materialBetterSpinner.MaterialBetterSpinner
import util.utilities.Constants
import util.utilities.DateTimePickerUtil
import util.utilities.DateTimeUtil
import util.utilities.LocationUtil
import util.utilities.Logger
import util.utilities.PatientUtil
import util.utilities.ProviderUtil
import util.utilities.ScrollViewUtil
import util.utilities.TextUtils
import util.utilities.Util
import util.utilities.appDialog.SearchUtil
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil
import util.utilities.autoCompleteTextUtil.PatientSearchUtil
import util.utilities.listAdapterUtil.ListUtil
import util.utilities.recyclerViewUtil.RecyclerViewUtil
import util.utilities.spinnerUtil.MaterialSpinner
import util.utilities.spinnerUtil.SpinnerItem
import util.utilities.spinnerUtil.SpinnerUtil

/**
 * The fragment is its own click listener, and onClick routes the Search (btnSave) and Cancel
 * buttons by view id.
 */
class GAppointSchFragment : BaseFragment(),
    View.OnClickListener {

    /**
     * Set from the "direction_key" argument in onCreate; it stays 0 when the fragment was created
     * without arguments.
     */
    private var mDirection: Int = 0
    /**
     * The same list instance is handed to PatientSearchUtil for both the autocomplete and the
     * RecyclerView adapter, so it must be cleared and refilled in place; reassigning the var would
     * leave those helpers holding the old list.
     */
    var mSelectedPatList = ArrayList<Patient>()
    /**
     * This and the lists below are the working selections for each multi-select field. Dialog
     * callbacks replace their contents in place, and saveDataIntoModel copies them into
     * GAppointSchModel only when Search is pressed.
     */
    private val mSelectProvList = ArrayList<Provider>()
    private val mSelectLocList = ArrayList<Facility>()
    /**
     * Appointment statuses are plain strings joined with Constants.DIVIDER for display, while the
     * other selections are objects shown by a named key ("name", "title" or "type").
     */
    private val mSelectAppointStatList = ArrayList<String>()
    private val mSelectVisitTypeList = ArrayList<EncType>()
    private val mSelectEncStatList = ArrayList<NoteStatus>()
    private val mSelectEBillStatusList = ArrayList<NoteStatus>()

    /**
     * Assigned first thing in initViews; reading it before onViewCreated throws because it is
     * lateinit.
     */
    private lateinit var mTestPatCb: CheckBox
    private var mPatientsRV: RecyclerView? = null
    private var mPatientNameAutoCompleteTv: AutoCompleteTextView? = null
    /**
     * Each EditText here is paired with a TextView. The TextView is assigned only through the
     * callback passed in initViews, and the set…Txt methods dereference most of these pairs with
     * !!.
     */
    private var mLocationEt: EditText? = null
    private var mLocationTv: TextView? = null
    private var mProviderEt: EditText? = null
    private var mProviderTv: TextView? = null
    private var mAppointStatusEt: EditText? = null
    private var mAppointStatusTv: TextView? = null
    private var mVisitTypeEt: EditText? = null
    private var mVisitTypeTv: TextView? = null
    private var mEncStatusEt: EditText? = null
    private var mEncStatusTv: TextView? = null
    private var mEBillStatusEt: EditText? = null
    private var mEBillStatusTv: TextView? = null

    /**
     * Both date pairs reuse the child ids edit_from_date and edit_to_date; initViews tells them
     * apart by the enclosing layout, ll_appoint_dates or ll_enc_dates.
     */
    private var mAppointFromDateET: EditText? = null
    private var mAppointToDateET: EditText? = null
    private var mEncFromDateET: EditText? = null
    private var mEncToDateET: EditText? = null
    /**
     * Only the direction goes into the arguments Bundle; the listener is held in this field alone.
     * When it is null, Search still saves and closes but notifies nobody.
     */
    private var mSearchDoneListener: OnDoneListener? = null

    companion object {
        /**
         * Builds the fragment with the direction in its arguments and attaches the listener that
         * onClick calls after a valid search.
         */
        fun getInstance(direction: Int, listener: OnDoneListener?): GAppointSchFragment {
            val fragment = GAppointSchFragment()
            val bundle = Bundle()
            bundle.putInt("direction_key", direction)
            fragment.arguments = bundle
            fragment.mSearchDoneListener = listener
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The null check keeps requireArguments from throwing when the fragment was created
        // without a Bundle.
        if (arguments != null) {
            mDirection = requireArguments().getInt("direction_key")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_advance_search_schedular, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mAQuery must exist before initViews, which looks up every widget through it, and
        // initViews must finish before populateDefaultData, which dereferences the date fields
        // with !!.
        mAQuery = AQuery((getAct()) as Activity?, view)
        initViews()
        populateDefaultData()
    }

    override fun onStart() {
        super.onStart()
        // Paired with onDestroyView, which hides this caption again when the view goes away.
        setTitleBarBelowText("Search Criteria")
    }

    override fun onDestroyView() {
        hideTitleBarBelowTv()
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is cleared before inflating so only this screen's items show, whatever the
        // hosting screens added.
        menu.clear()
        inflater.inflate(R.menu.task_and_alert_search_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The reset item is consumed here, and clearData schedules the form rebuild; other items
        // fall through to the base class.
        if (item.itemId == R.id.action_reset_fields) {
            clearData()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initViews() {
        mTestPatCb = getCheckBox(mAQuery, R.id.cb_ex_test_pat)
        // The model value is concatenated with NONE into a string before TextUtils.getBoolFromStr
        // parses it. The checked state is set before the listener is attached, so this initial
        // assignment does not write back to the model.
        mTestPatCb.isChecked = TextUtils.getBoolFromStr(
            NONE + GAppointSchModel.getSearchInstance().excTestPatient
        )
        // Unlike every other field, the checkbox writes straight into the shared model on each
        // change (1 for checked, 0 for unchecked), so the value sticks even if the user cancels.
        mTestPatCb.setOnCheckedChangeListener { _: CompoundButton?, b: Boolean ->
            GAppointSchModel.getSearchInstance()
                .excTestPatient = if (b) 1 else 0
        }
        // The trailing lambda stores the TextView handed back by Util, which fills mLocationTv;
        // the same pattern fills the other five TextView fields below.
        mLocationEt = Util.getDisableFloatingCommentInput(mAQuery,
            "Location",
            R.id.et_location,
            false,
            false) { tv: TextView -> mLocationTv = tv }
        mProviderEt = Util.getDisableFloatingCommentInput(mAQuery,
            "Provider",
            R.id.et_provider,
            false,
            false) { tv: TextView -> mProviderTv = tv }
        mAppointStatusEt = Util.getDisableFloatingCommentInput(mAQuery,
            "Appointment Status",
            R.id.et_appoint_status,
            false,
            false) { tv: TextView -> mAppointStatusTv = tv }
        mVisitTypeEt = Util.getDisableFloatingCommentInput(mAQuery,
            "Visit Type",
            R.id.et_visit_type,
            false,
            false) { tv: TextView -> mVisitTypeTv = tv }
        mEncStatusEt = Util.getDisableFloatingCommentInput(mAQuery,
            "Encounter Status",
            R.id.et_enc_status,
            false,
            false) { tv: TextView -> mEncStatusTv = tv }
        mEBillStatusEt = Util.getDisableFloatingCommentInput(mAQuery,
            "eSuperBill Status",
            R.id.et_e_bill_status,
            false,
            false) { tv: TextView -> mEBillStatusTv = tv }
        // The patient autocomplete and the RecyclerView below are both wired to mSelectedPatList
        // in setPatientSearchLayout.
        mPatientNameAutoCompleteTv = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery,
            R.id.auto_patient_name,
            "Patient Name", false)
        mPatientsRV = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery,
            R.id.recycler_patients)
        // The two appointment dates share their child ids with the encounter dates, so the last
        // argument (the container layout) is what picks the right field.
        mAppointFromDateET = Util.getDisableFloatingInputFromLayout(
            mAQuery,
            "Appointment From",
            R.id.edit_from_date,
            R.id.ll_appoint_dates
        ) {
            // The lambda reads mAppointFromDateET when it runs rather than when it is created. It
            // must only run after this assignment completes, because resetEdtText uses !!.
            resetEdtText(
                mAppointFromDateET
            )
        }
        mAppointToDateET = Util.getDisableFloatingInputFromLayout(
            mAQuery,
            "Appointment To",
            R.id.edit_to_date,
            R.id.ll_appoint_dates
        ) {
            resetEdtText(
                mAppointToDateET
            )
        }
        mEncFromDateET = Util.getDisableFloatingInputFromLayout(
            mAQuery,
            "Encounter From",
            R.id.edit_from_date,
            R.id.ll_enc_dates
        ) {
            resetEdtText(
                mEncFromDateET
            )
        }
        mEncToDateET = Util.getDisableFloatingInputFromLayout(
            mAQuery,
            "Encounter To",
            R.id.edit_to_date,
            R.id.ll_enc_dates
        ) {
            resetEdtText(
                mEncToDateET
            )
        }
        // Reuses the generic save button as "Search"; both buttons report to this fragment's
        // onClick.
        mAQuery.id(R.id.btnSave).text("Search").clicked(this)
        mAQuery.id(R.id.btnCancel).clicked(this)
        val nestedScroll = ScrollViewUtil.getNScroll(mAQuery, R.id.search_task_scrollview)
        ScrollViewUtil.setNestedScrollPosition(mPatientsRV, nestedScroll, true)
    }

    private fun resetEdtText(editText: EditText?) {
        // Throws if the field has not been bound yet; callers pass the date fields assigned in
        // initViews.
        editText!!.setText("")
    }

    private fun shownAppointStatusDialog() {
        // When the settings hold no valid appointment statuses, the tap does nothing and no dialog
        // appears.
        if (NoteSettingsModel.getInstance().isValidAppointStatuses()) {
            mAQuery.id(R.id.llBottomButtons).visible()
            // The dialog gets a copy of the current selection, so picks made inside it do not
            // touch mSelectAppointStatList until the callback below replaces it.
            SearchUtil.getInstance().loadBothSearchDialog(this@GAppointSchFragment,
                NoteSettingsModel.getInstance().getAppointStatuses(),
                "Appointment Status", "All Appointment Statuses",
                ListUtil.getClonedStrList(mSelectAppointStatList), false,
                true, true
            ) { selectedItems ->
                Logger.log("On Appointment Statuses selected ::$selectedItems")
                // The list is cleared and refilled in place rather than replaced, so the reference
                // stays the one the other methods use.
                mSelectAppointStatList.clear()
                mSelectAppointStatList.addAll(
                    ListUtil.getClonedStrList(
                        selectedItems as ArrayList<String>
                    )
                )
                setSelectAppointStatusTxt()
                // Runs after the text is updated; every dialog callback ends with this call except
                // the location one, which calls it first.
                setKeyBoardListener()
            }
        }
    }

    private fun shownEncStatusDialog() {
        if (NoteSettingsModel.getInstance().isValidStatuses()) {
            mAQuery.id(R.id.llBottomButtons).visible()
            // Offers the list from getStatusesFGlobalAppoint, and this single-mode
            // loadSearchDialog has no "All" option, unlike the provider, location and appointment
            // status dialogs.
            SearchUtil.getInstance().loadSearchDialog(
                this@GAppointSchFragment,
                NoteSettingsModel.getInstance().getStatusesFGlobalAppoint(),
                "Encounter Status",
                NoteStatus.getClonedData(mSelectEncStatList), false,
                false
            ) { selectedItems ->
                Logger.log("On Encounter Statuses selected ::$selectedItems")
                mSelectEncStatList.clear()
                mSelectEncStatList.addAll(
                    NoteStatus.getClonedObj(
                        selectedItems as java.util.ArrayList<NoteStatus>
                    )
                )
                setSelectEncStatusTxt()
                setKeyBoardListener()
            }
        }
    }

    private fun shownEBillStatusDialog() {
        if (NoteSettingsModel.getInstance().isValidBillStatuses()) {
            mAQuery.id(R.id.llBottomButtons).visible()
            // The current e-bill selection goes in through NoteStatus.getClonedObj, whereas the
            // encounter status dialog uses getClonedData.
            SearchUtil.getInstance().loadSearchDialog(
                this@GAppointSchFragment,
                NoteSettingsModel.getInstance().getEBillStatuses(),
                "eSuperBill Status",
                NoteStatus.getClonedObj(mSelectEBillStatusList),
                false, false
            ) { selectedItems ->
                Logger.log("On e Super bill Statuses selected ::$selectedItems")
                mSelectEBillStatusList.clear()
                mSelectEBillStatusList.addAll(
                    NoteStatus.getClonedObj(
                        selectedItems as java.util.ArrayList<NoteStatus>
                    )
                )
                setSelectEBillStatusTxt()
                setKeyBoardListener()
            }
        }
    }

    private fun shownVisitTypeDialog() {
        if (NoteSettingsModel.getInstance().isValidEncTypes()) {
            mAQuery.id(R.id.llBottomButtons).visible()
            SearchUtil.getInstance().loadSearchDialog(
                this@GAppointSchFragment,
                NoteSettingsModel.getInstance().getEncTypes(),
                "Visit Type",
                EncType.getClonedData(mSelectVisitTypeList),
                false, false
            ) { selectedItems ->
                Logger.log("On Visit Type selected ::$selectedItems")
                mSelectVisitTypeList.clear()
                mSelectVisitTypeList.addAll(
                    EncType.getClonedData(
                        selectedItems as java.util.ArrayList<EncType>
                    )
                )
                setSelectVisitTypeTxt()
                setKeyBoardListener()
            }
        }
    }

    private fun shownProviderDialog() {
        if (NoteSettingsModel.getInstance().isValidProviders()) {
            mAQuery.id(R.id.llBottomButtons).visible()
            // Uses the dialog variant with an "All Providers" option; the returned items are
            // rebuilt with getClonedProviderData before being stored.
            SearchUtil.getInstance().loadBothSearchDialog(
                this@GAppointSchFragment,
                NoteSettingsModel.getInstance().getAllProviders(),
                "Providers", "All Providers",
                ProviderUtil.getClonedData(mSelectProvList),
                false,
                true, true
            ) { selectedItems ->
                Logger.log("On Providers selected ::$selectedItems")
                mSelectProvList.clear()
                mSelectProvList.addAll(
                    ProviderUtil.getClonedProviderData(
                        selectedItems as ArrayList<Provider>
                    )
                )
                setProviderText()
                setKeyBoardListener()
            }
        }
    }

    private fun setProviderText() {
        // Writes the provider names, joined by their "name" key, into both the EditText and its
        // paired TextView; both must already be bound, because of the !!.
        mProviderEt!!.setText(
            ListUtil.getListByKeySeparator(
                mSelectProvList as ArrayList<*>,
                "name"
            )
        )
        mProviderTv!!.setText(
            ListUtil.getListByKeySeparator(
                mSelectProvList as ArrayList<*>,
                "name"
            )
        )
    }

    private fun setSelectAppointStatusTxt() {
        // Appointment statuses are strings, so they are joined with Constants.DIVIDER instead of
        // by an object key.
        mAppointStatusEt!!.setText(
            TextUtils.getDelimeterString(
                mSelectAppointStatList,
                Constants.DIVIDER
            )
        )
        mAppointStatusTv!!.setText(
            TextUtils.getDelimeterString(
                mSelectAppointStatList,
                Constants.DIVIDER
            )
        )
    }

    private fun setSelectEncStatusTxt() {
        // Encounter statuses are shown by their "title" key in both views.
        mEncStatusEt!!.setText(
            ListUtil.getListByKeySeparator(
                mSelectEncStatList as ArrayList<*>,
                "title"
            )
        )
        mEncStatusTv!!.setText(
            ListUtil.getListByKeySeparator(
                mSelectEncStatList as ArrayList<*>,
                "title"
            )
        )
    }

    private fun setSelectEBillStatusTxt() {
        mEBillStatusEt!!.setText(
            ListUtil.getListByKeySeparator(
                mSelectEBillStatusList as java.util.ArrayList<*>,
                "title"
            )
        )
        mEBillStatusTv!!.setText(
            ListUtil.getListByKeySeparator(
                mSelectEBillStatusList as java.util.ArrayList<*>,
                "title"
            )
        )
    }

    private fun setSelectVisitTypeTxt() {
        // Visit types are shown by their "type" key.
        mVisitTypeEt!!.setText(
            ListUtil.getListByKeySeparator(
                mSelectVisitTypeList as java.util.ArrayList<*>,
                "type"
            )
        )
        mVisitTypeTv!!.setText(
            ListUtil.getListByKeySeparator(
                mSelectVisitTypeList as java.util.ArrayList<*>,
                "type"
            )
        )
    }

    private fun getSelectedProviders(): ArrayList<*> {
        return ProviderUtil.getClonedData(mSelectProvList)
    }

    private fun setProvidersToModel(selectedItems: MutableList<Provider>) {
        // The model list is emptied and rebuilt from the helper's output, so with an empty
        // selection the model ends up with no providers.
        GAppointSchModel.getSearchInstance().providers.clear()
        GAppointSchModel.getSearchInstance().providers
            .addAll(ProviderUtil.getClonedProviderObj(selectedItems))
    }

    private fun setLocationsToModel(selectedItems: MutableList<Facility>) {
        GAppointSchModel.getSearchInstance().facilities.clear()
        GAppointSchModel.getSearchInstance().facilities
            .addAll(LocationUtil.getClonedFacilityData(selectedItems as ArrayList<Facility>))
    }

    private fun setAppointStatusToModel(selectedItems: MutableList<String>) {
        GAppointSchModel.getSearchInstance().appointStatuses.clear()
        GAppointSchModel.getSearchInstance().appointStatuses
            .addAll(ListUtil.getClonedStrList(selectedItems as ArrayList<String>))
    }

    private fun setEncStatusToModel(selectedItems: MutableList<NoteStatus>) {
        GAppointSchModel.getSearchInstance().encStatusList.clear()
        GAppointSchModel.getSearchInstance().encStatusList
            .addAll(NoteStatus.getClonedStatus(selectedItems as java.util.ArrayList<NoteStatus>))
    }

    private fun setEBillStatusToModel(selectedItems: MutableList<NoteStatus>) {
        GAppointSchModel.getSearchInstance().eBillStatusList.clear()
        GAppointSchModel.getSearchInstance().eBillStatusList
            .addAll(NoteStatus.getClonedStatus(selectedItems as java.util.ArrayList<NoteStatus>))
    }

    private fun setVisitTypeToModel(selectedItems: MutableList<EncType>) {
        GAppointSchModel.getSearchInstance().visitTypeList.clear()
        GAppointSchModel.getSearchInstance().visitTypeList
            .addAll(EncType.getClonedData(selectedItems as java.util.ArrayList<EncType>))
    }

    /**
     * Order matters here. It wires the date pickers, loads each working list from the model, binds
     * the patient search, hooks taps to dialogs, then pushes the lists into the views.
     */
    private fun populateDefaultData() {
        showDatePickerDialog(
            mAppointFromDateET!!, mAppointToDateET!!,
            mEncFromDateET!!, mEncToDateET!!
        )
        // Patients and locations are loaded only here; setListData, called at the end, reloads
        // just the other five lists.
        mSelectedPatList.clear()
        mSelectedPatList.addAll(
            PatientUtil.getClonedPatients(GAppointSchModel.getSearchInstance().patients)
        )
        mSelectProvList.clear()
        mSelectProvList.addAll(
            ProviderUtil.getClonedProvider(GAppointSchModel.getSearchInstance().providers)
        )
        mSelectLocList.clear()
        mSelectLocList.addAll(
            LocationUtil.getClonedFacilityData(GAppointSchModel.getSearchInstance().facilities)
        )
        mSelectAppointStatList.clear()
        mSelectAppointStatList.addAll(
            ListUtil.getClonedStrList(GAppointSchModel.getSearchInstance().appointStatuses)
        )
        mSelectVisitTypeList.clear()
        mSelectVisitTypeList.addAll(
            EncType.getClonedData(GAppointSchModel.getSearchInstance().visitTypeList)
        )
        mSelectEncStatList.clear()
        mSelectEncStatList.addAll(
            NoteStatus.getClonedStatus(GAppointSchModel.getSearchInstance().encStatusList)
        )
        mSelectEBillStatusList.clear()
        mSelectEBillStatusList.addAll(
            NoteStatus.getClonedStatus(GAppointSchModel.getSearchInstance().eBillStatusList)
        )
        // Must run after mSelectedPatList is filled, because the adapter is built over that list.
        setPatientSearchLayout(R.id.auto_patient_name)
        // Connects each selection field and its TextView to the dialog picked by the DisableView
        // constant.
        performClickAndTouch(R.id.et_provider, mProviderTv, DisableView.PROVIDER)
        performClickAndTouch(R.id.et_location, mLocationTv, DisableView.LOCATION)
        performClickAndTouch(R.id.et_appoint_status, mAppointStatusTv, DisableView.APPOINTMENT_STATUS)
        performClickAndTouch(R.id.et_enc_status, mEncStatusTv, DisableView.ENCOUNTER_STATUS)
        performClickAndTouch(R.id.et_visit_type, mVisitTypeTv, DisableView.VISIT_TYPE)
        performClickAndTouch(R.id.et_e_bill_status, mEBillStatusTv, DisableView.E_SUPER_BILL)
        // Reloads providers, statuses and visit types from the model a second time; the two status
        // lists now come through getClonedObj rather than getClonedStatus.
        setListData()
        // Only after the lists are settled are their joined texts, the dates and the checkbox
        // written into the views.
        setDefaultDataToViews()
    }

    private fun getVisitTypeData(): ArrayList<SpinnerItem> {
        var list = ArrayList<SpinnerItem>()
        if (NoteSettingsModel.getInstance().isValidEncTypes()) {
            val statusList = NoteSettingsModel.getInstance().getEncTypes()
            list = getSpinnerData(statusList as ArrayList<EncType>)
        }
        return list
    }

    private fun getEncStatusData(): ArrayList<SpinnerItem> {
        var list = ArrayList<SpinnerItem>()
        if (NoteSettingsModel.getInstance().isValidStatuses()) {
            val statusList = NoteSettingsModel.getInstance().getEncStatuses()
            list = getSpinnerData(statusList)
        }
        return list
    }

    private fun getEBillStatusData(): ArrayList<SpinnerItem> {
        var list = ArrayList<SpinnerItem>()
        if (NoteSettingsModel.getInstance().isValidBillStatuses()) {
            val statusList = NoteSettingsModel.getInstance().getEBillStatuses()
            list = getSpinnerData(statusList)
        }
        return list
    }

    private fun performClickAndTouch(
        resourceId: Int,
        textView: TextView?,
        disableView: DisableView
    ) {
        val clickListener =
            View.OnClickListener {
                // Each DisableView constant needs a branch here and in the touch listener below,
                // or tapping that field opens nothing.
                when (disableView) {
                    DisableView.PROVIDER -> shownProviderDialog()
                    DisableView.LOCATION -> shownLocationDialog()
                    DisableView.APPOINTMENT_STATUS -> shownAppointStatusDialog()
                    DisableView.ENCOUNTER_STATUS -> shownEncStatusDialog()
                    DisableView.VISIT_TYPE -> shownVisitTypeDialog()
                    DisableView.E_SUPER_BILL -> shownEBillStatusDialog()
                }
            }
        val touchListener =
            View.OnTouchListener { view: View, motionEvent: MotionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_UP) {
                    if (!view.hasFocus()) {
                        when (disableView) {
                            DisableView.PROVIDER -> shownProviderDialog()
                            DisableView.LOCATION -> shownLocationDialog()
                            DisableView.APPOINTMENT_STATUS -> shownAppointStatusDialog()
                            DisableView.ENCOUNTER_STATUS -> shownEncStatusDialog()
                            DisableView.VISIT_TYPE -> shownVisitTypeDialog()
                            DisableView.E_SUPER_BILL -> shownEBillStatusDialog()
                        }
                    }
                }
                // Returning false leaves the touch unconsumed, so the view's own touch and click
                // handling still runs.
                false
            }
        // The field with resourceId gets the click listener through AQuery; the paired TextView,
        // when bound, gets both listeners.
        mAQuery.id(resourceId).clicked(clickListener)
        if (textView != null) {
            textView.setOnClickListener(clickListener)
            textView.setOnTouchListener(touchListener)
        }
    }

    private fun getSpinnerData(list: ArrayList<*>): ArrayList<SpinnerItem> {
        val spinnerList = ArrayList<SpinnerItem>()
        for (`object` in list) {
            spinnerList.add(SpinnerUtil.getSpinnerItem(`object`))
        }
        return spinnerList
    }

    private fun showDatePickerDialog(vararg editTexts: EditText) {
        for (editText in editTexts) {
            // Every date field opens the shared picker on click, and the picker is handed that
            // same EditText.
            editText.setOnClickListener {
                DateTimePickerUtil.getInstance()
                    .showDatePickerDialog(activity, editText, false, false)
            }
        }
    }

    private fun setDefaultDataToViews() {
        setProviderText()
        setSelectLocText()
        setSelectAppointStatusTxt()
        setSelectVisitTypeTxt()
        setSelectEncStatusTxt()
        setSelectEBillStatusTxt()
        // The date texts come from the model's getters, each called with false.
        mAppointFromDateET!!.setText(GAppointSchModel.getSearchInstance().getAppointFromDate(false))
        mAppointToDateET!!.setText(GAppointSchModel.getSearchInstance().getAppointToDate(false))
        mEncFromDateET!!.setText(GAppointSchModel.getSearchInstance().getEncFromDate(false))
        mEncToDateET!!.setText(GAppointSchModel.getSearchInstance().getEncToDate(false))
        // If this changes the checked state, the listener from initViews writes the same value
        // back to the model as 1 or 0.
        mTestPatCb.isChecked = TextUtils.getBoolFromStr(
            NONE + GAppointSchModel.getSearchInstance().getExcludedTestPat()
        )
    }

    private fun getSpinnerData(
        item: NoteStatus?,
        spinner: MaterialSpinner
    ): NoteStatus? {
        if (item != null) {
            SpinnerUtil.setSpinnerDefaultData(spinner as MaterialBetterSpinner?, item.toString())
        } else {
            SpinnerUtil.setSpinnerDefaultData(spinner as MaterialBetterSpinner?, "")
        }
        return item
    }

    private fun setPatientSearchLayout(parentResourceId: Int) {
        PatientSearchUtil.setPatientSearchAutoComplete(mAQuery, parentResourceId,
            mPatientNameAutoCompleteTv, mSelectedPatList
        ) { setPatientRVAdapter() }
        setPatientRVAdapter()
    }

    private fun setPatientRVAdapter() {
        PatientSearchUtil.setPatientSearchAdapter(
            mAQuery, true, mPatientsRV, mSelectedPatList,
            R.id.recycler_patients, null
        )
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Cancel leaves without saving the working lists to the model; only the checkbox has
            // already been stored.
            R.id.btnCancel -> onCustomBackPress()
            R.id.btnSave -> {
                // The model is written before the dates are checked, so it holds the new criteria
                // even when validation fails and the form stays open.
                saveDataIntoModel()
                // The appointment range is checked first. For example, an appointment From later
                // than its To shows the toast and focuses the From field, and the encounter range
                // is not checked on that press.
                if (DateTimeUtil.isStartDateGreater(
                        mAppointFromDateET, mAppointToDateET)
                ) {
                    showToast("To date must be greater than From date")
                    requestFocus(mAppointFromDateET)
                } else if (DateTimeUtil.isStartDateGreater(
                        mEncFromDateET, mEncToDateET)
                ) {
                    showToast("To date must be greater than From date")
                    requestFocus(mEncFromDateET)
                } else {
                    // Only when both ranges pass does the optional listener fire, after which the
                    // fragment closes itself.
                    mSearchDoneListener?.performDone()
                    onCustomBackPress()
                }
            }
        }
    }

    private fun saveDataIntoModel() {
        setPatientsToModel()
        setProvidersToModel(mSelectProvList)
        setLocationsToModel(mSelectLocList)
        setAppointStatusToModel(mSelectAppointStatList)
        setVisitTypeToModel(mSelectVisitTypeList)
        setEncStatusToModel(mSelectEncStatList)
        setEBillStatusToModel(mSelectEBillStatusList)
        GAppointSchModel.getSearchInstance()
            .appointFromDate = TextUtils.getFieldText(mAppointFromDateET)
        GAppointSchModel.getSearchInstance()
            .appointToDate = TextUtils.getFieldText(mAppointToDateET)
        GAppointSchModel.getSearchInstance()
            .encFromDate = TextUtils.getFieldText(mEncFromDateET)
        GAppointSchModel.getSearchInstance().encToDate = TextUtils.getFieldText(mEncToDateET)
    }

    private fun setPatientsToModel() {
        // Always emptied first, so an empty or invalid patient list leaves the model with no
        // patients.
        GAppointSchModel.getSearchInstance().patients.clear()
        if (ListUtil.isValidList(mSelectedPatList)) {
            GAppointSchModel.getSearchInstance().patients
                .addAll(PatientUtil.getClonedPatients(mSelectedPatList))
        }
    }

    override fun showHideKeyboard(isShown: Boolean) {
        // The llBottomButtons id passed here is the same layout the dialog methods make visible.
        handleKeyboard(isShown, R.id.llBottomButtons)
    }

    private fun clearData() {
        // The rebuild runs 300 ms later on mUiHandler. The model is cleared first, because
        // setListData and setDefaultDataToViews then reload the lists and views from it.
        mUiHandler.postDelayed(Runnable {
            GAppointSchModel.getSearchInstance().onClearData()
            clearFields()
            // Only the patient and provider lists are emptied here; the status and visit type
            // lists are refilled from the cleared model by setListData.
            clearListData()
            setPatientRVAdapter()
            resetSpinners()
            clearMultiSelectEts()
            setListData()
            setDefaultDataToViews()
        }, 300)
    }

    private fun clearMultiSelectEts() {
        TextUtils.clrEt(
            mProviderEt,
            mLocationEt,
            mAppointStatusEt,
            mEncStatusEt,
            mVisitTypeEt,
            mEBillStatusEt
        )
        // Each TextView is null-checked before being set to NONE, since it is bound only through
        // the initViews callback.
        if (mProviderTv != null) mProviderTv!!.text = NONE
        if (mLocationTv != null) mLocationTv!!.text = NONE
        if (mAppointStatusTv != null) mAppointStatusTv!!.text = NONE
        if (mEncStatusTv != null) mEncStatusTv!!.text = NONE
        if (mVisitTypeTv != null) mVisitTypeTv!!.text = NONE
        if (mEBillStatusTv != null) mEBillStatusTv!!.text = NONE
    }

    private fun clearFields() {
        TextUtils.clrEt(
            mAppointFromDateET,
            mAppointToDateET, mEncFromDateET, mEncToDateET
        )
    }

    private fun clearListData() {
        mSelectedPatList.clear()
        mSelectProvList.clear()
    }

    private fun setListData() {
        // Each list is cleared and refilled from the current model contents, so after onClearData
        // they hold whatever the model keeps.
        mSelectProvList.clear()
        mSelectProvList.addAll(
            ProviderUtil.getClonedProvider(GAppointSchModel.getSearchInstance().providers)
        )
        mSelectEncStatList.clear()
        mSelectEncStatList.addAll(
            NoteStatus.getClonedObj(GAppointSchModel.getSearchInstance().encStatusList)
        )
        mSelectAppointStatList.clear()
        mSelectAppointStatList.addAll(
            ListUtil.getClonedStrList(GAppointSchModel.getSearchInstance().appointStatuses)
        )
        mSelectVisitTypeList.clear()
        mSelectVisitTypeList.addAll(
            EncType.getClonedData(GAppointSchModel.getSearchInstance().visitTypeList)
        )
        mSelectEBillStatusList.clear()
        mSelectEBillStatusList.addAll(
            NoteStatus.getClonedObj(GAppointSchModel.getSearchInstance().eBillStatusList)
        )
    }

    private fun getLocationList(): ArrayList<Facility> {
        return NoteSettingsModel.getInstance().getAllLocations()
    }

    private fun shownLocationDialog() {
        // Unlike the other dialogs, this one does not make llBottomButtons visible, and it calls
        // setKeyBoardListener before storing the new selection.
        if (NoteSettingsModel.getInstance().isLocationsValid()) {
            SearchUtil.getInstance().loadBothSearchDialog(
                this@GAppointSchFragment,
                getLocationList(),
                "Location",
                "All Locations",
                LocationUtil.getClonedFacilityData(mSelectLocList),
                false,
                true, true
            ) { selectedItems ->
                setKeyBoardListener()
                mSelectLocList.clear()
                mSelectLocList.addAll(
                    LocationUtil.getClonedFacilityData(
                        selectedItems as java.util.ArrayList<Facility>
                    )
                )
                setSelectLocText()
            }
        }
    }

    private fun setSelectLocText() {
        // Unlike the other set…Txt methods, this one checks both views for null, so it does
        // nothing for a view that was never bound.
        if (mLocationEt != null) {
            mLocationEt!!.setText(
                ListUtil.getListByKeySeparator(
                    mSelectLocList as java.util.ArrayList<*>,
                    "name"
                )
            )
        }
        if (mLocationTv != null) {
            mLocationTv!!.text = (ListUtil.getListByKeySeparator(
                mSelectLocList as java.util.ArrayList<*>,
                "name"
            ))
        }
    }

    private fun resetSpinners() {}

    // Selection field whose tap opens the matching search dialog
    private enum class DisableView {
        /**
         * Each constant must be matched in both when blocks of performClickAndTouch.
         */
        PROVIDER, LOCATION, APPOINTMENT_STATUS,
        ENCOUNTER_STATUS, VISIT_TYPE, E_SUPER_BILL
    }
}
