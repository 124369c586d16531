package fragments

import activities.BaseActivity
import activities.DocToMeApplication
import activities.MainActivity

import adapters.PatientRvAdapter

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import at.grabner.circleprogress.CircleProgressView

import com.androidquery.AQuery

import fragments.AWV.dashboard.DashboardUtil
import fragments.AWV.utils.AWVTitles
import fragments.CCM.CarePlanReviewFragment
import fragments.CCM.ccmBilling.BillingTimerModel
import fragments.CCM.ccmBilling.CCMBillingTimerFragment
import fragments.CCM.ccmBilling.CCMBillingTimerUtil
import fragments.Calendar.models.ProviderLocationModel
import fragments.Patients.models.PatientRightSearchCheckModel
import fragments.PatientsList.AdvancedPatientSearchFragment
import fragments.PatientsList.ItemOffsetDecoration
import fragments.PatientsList.PatientListUtil
import fragments.PatientsList.interfaces.SearchDoneListener
import fragments.PatientsList.models.PatSearchCountModel
import fragments.PatientsList.models.PatientListSearchModel
import fragments.PatientsList.models.ReviewFilterModel
import fragments.PatientsList.services.PatientSearchService
import fragments.Vitals.util.EditTextSearch

import interfaces.CustomButtonsDialogCallBack

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.runBlocking

import listener.inputField.InputTextWatcher

import models.DoctorModel
import models.GeneralModel
import models.MyCareTeam
import models.Patient

import org.json.JSONException
import org.json.JSONObject

import org.evsarix.carecinch.R

import services.BaseService
import services.CallBack

import util.irecyclerview.IRecyclerView
import util.utilities.AppData
import util.utilities.AppHint
import util.utilities.AppPrefs
import util.utilities.Constants
import util.utilities.DataUtil
import util.utilities.DateTimePickerUtil
import util.utilities.DialogUtil
import util.utilities.LocationUtil
import util.utilities.Logger
import util.utilities.PatientUtil
import util.utilities.ProviderUtil
import util.utilities.TextUtils
import util.utilities.Util
import util.utilities.appDialog.SearchUtil
import util.utilities.auditlog.AuditLogUtil
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil
import util.utilities.autoCompleteTextUtil.PatientSearchUtil
import util.utilities.keyboard.KeyBoardUtil
import util.utilities.listAdapterUtil.ListUtil
import util.utilities.listAdapterUtil.LoadMoreListener
import util.utilities.navDrawer.NavToolBar
import util.utilities.progressDialog.ServiceProgressDialog
import util.utilities.recyclerViewUtil.RecyclerViewUtil
import util.utilities.refreshUtil.RefreshLayoutUtil
import util.utilities.spinnerUtil.SpinnerUtil
import util.utilities.timerUtil.TimerDelayUtil
import util.utilities.volley.ServiceUtil

/**
 * The constructor is private, so instances come only from newInstance; each new instance clears
 * MyCareTeam and rebuilds the search model in onCreate, so it never starts from the previous list.
 */
class HomeFragment private constructor() : BaseFragment() {

    /**
     * Top keyword box; searchTextWatcher on it starts debounced searches, and since clearVariables
     * nulls it, every use goes through isValidSearchEt or a null check first.
     */
    private var mEtSearchPatient: EditTextSearch? = null
    /**
     * Select-all checkbox of the approval layout; its state is kept in step with HomeUtil's pid
     * selection by performListSelection and checkIfAllListSelected.
     */
    private var mSelectionChkBox: CheckBox? = null

    /**
     * Rebuilt by setHomeGridAdapter for a first page, only notified for later pages, and swapped
     * for an adapter over the empty list by setEmptyMsgForList.
     */
    private var mHomeGridAdapter: PatientRvAdapter? = null
    /**
     * Patient list inside the patient-note search dialog, separate from the main mPatientGrid.
     */
    private var mPatientsRV: RecyclerView? = null
    /**
     * Last patient tapped, long-pressed or checked; click handlers and performCheckBoxClick
     * overwrite it each time.
     */
    private var patient: Patient? = null
    /**
     * Prefix that getCCMReviewListText completes with the name of the review dashboard.
     */
    private val NO_PATIENTS_MSG = "No patients are available for "
    private val NO_PATIENTS_FOUND = "No patients found"
    /**
     * Message for showBillingLogDialog when a billing timer is running and the user tries to
     * leave.
     */
    private val BILLING_TIMER_MSG = "There is an activity in progress for another patient. Please log it before moving on to next patient."

    /**
     * Set when the advanced search screen is cancelled; the next loadSearchPatientList consumes it
     * instead of sending a request, and while it is true showProgress only hides the spinner.
     */
    private var isCancelSearch = false
    /**
     * Set by the cross panel once the search is cleared; no shown code resets it, so from then on
     * isSearchNotEnable returns false and totals come from PatSearchCountModel rather than the
     * dashboard count.
     */
    private var isDataChanged = false
    /**
     * True only between performSearch and the end of its delayed block, which keeps onViewCreated
     * from starting its own automatic load during that window.
     */
    private var isFromSearch = false
    /**
     * In-flight guard: loadPatientList sets it before sending, and patientsCallBack,
     * searchPatientList, performSearch and a consumed cancel clear it; while set, further loads
     * only refresh the count.
     */
    private var sLoadHomeData = false
    /**
     * Holds the CallBack of the latest request; each handler sets it back to null on arrival.
     */
    private var mCallBack: CallBack? = null
    private var mPatientSearchService: PatientSearchService? = null
    private var mAquery: AQuery? = null
    private var mSelectedDateET: EditText? = null
    private var mAssignProviderToET: EditText? = null
    private var mAssignLocationToET: EditText? = null
    private var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    private var mPatientAutoCompleteTv: AutoCompleteTextView? = null
    /**
     * Blocks a second next-page request while one is pending; setHomeGridAdapter clears it once
     * the appended page is shown.
     */
    private var mIsLoadMore = false

    private var mCircularProgressView: CircleProgressView? = null
    private var mPatientGrid: IRecyclerView? = null

    /**
     * Debounce timer for keyword typing; resetTimer cancels it on every change and in
     * clearVariables.
     */
    private var mSearchTimer: Timer? = null


    /**
     * Bound to the looper of the thread that constructs the fragment (myLooper()!! throws if that
     * thread has none); setHomeGridAdapter sends it the loaded patients, and a failed cast or
     * lookup is logged instead of crashing.
     */
    private val loadUserHandler = object : Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            try {
                loadPatientCallingUsers(msg.obj as ArrayList<Patient>)
            } catch (ex: Exception) {
                Logger.logException(ex)
            }
        }
    }

    /**
     * Debounce: each change cancels the pending timer and afterTextChanged schedules a new one 600
     * ms out, so typing "a", "an", "ann" quickly sends one search for "ann". The TimerTask runs on
     * the Timer's own thread, so it posts to mUiHandler before touching views.
     */
    private val searchTextWatcher: TextWatcher = object : InputTextWatcher() {

        // Cancelling here as well stops a timer from firing mid-edit, before afterTextChanged
        // schedules the replacement.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            resetTimer()
        }

        override fun afterTextChanged(s: Editable) {
            resetTimer()
            mSearchTimer = Timer()
            mSearchTimer!!.schedule(
                    object : TimerTask() {
                        override fun run() {
                            mUiHandler.post {
                                searchPatientList(s.toString())
                            }
                        }
                    },
                    600)

        }

    }

    /**
     * Clears the keyword search: shared search and count data are wiped and dashboard loading
     * turned off, then the text is emptied with the watcher attached, so afterTextChanged
     * schedules a debounced searchPatientList that reloads the list from page 1.
     */
    private val mCrossPanelClickListener = View.OnClickListener {
        if(isValidSearchEt()){
            isDataChanged = true
            resetAdapter()
            PatientListSearchModel.getInstance().onClearData()
            DataUtil.clearPatCountData()
            AppData.getInstance().loadFromDashboard = false
            if (isValidSearchEt()) {
                addSearchTextWatcher()
                mEtSearchPatient!!.setText(NONE)
                mEtSearchPatient!!.setFocusableInTouchMode(true)
            }
        }

    }


    /**
     * Order matters: the search model is cleared first, then refilled with filters and preselected
     * values for the current dashboard key; MyCareTeam is emptied so no earlier list is shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyCareTeam.getInstance().onClearData()
        BaseService.dismissProgressDialog()
        mPatientSearchService = PatientSearchService(activity)
        PatientListSearchModel.getInstance().onClearData()
        PatientListSearchModel.getInstance().updateModelForFilters(DashboardUtil.getDashboardKeyFromAppData())
        PatientListSearchModel.getInstance().setSearchPreSelectedValues(DashboardUtil.getDashboardSelectedItem())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * The menu is cleared before inflating so items from other screens do not pile up; approval
     * controls are then shown or hidden to match the dashboard.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(R.menu.patient_filter_menu, menu)
        setApproveItemVisibility()
    }

    /**
     * The selection layout is hidden first and shown again only for a provider in the
     * pending-approvals dashboard; before onViewCreated, mAquery is null and the layout stays
     * hidden.
     */
    private fun setApproveItemVisibility() {
        goneView(mAquery, R.id.ll_selection_layout)
        if (isFromPendingApprovals() && isValidAQuery) {
            showView(mAquery, R.id.ll_selection_layout)
            enableDisableApproveSignBtn()
        }
    }

    private val isValidAQuery: Boolean
        get() = mAquery != null

    /**
     * True only when the dashboard key equals PENDING_APPROVALS, ignoring case, and the current
     * user is a provider.
     */
    private fun isFromPendingApprovals(): Boolean {
        val value = DashboardUtil.getDashboardKeyFromAppData()
        return (TextUtils.isValidValues(value)
                && value.equals(DashboardUtil.PENDING_APPROVALS, ignoreCase = true) && ProviderUtil.isUserProvider())
    }

    /**
     * Opens only when ProviderLocationModel has valid data; a confirmed pick replaces, rather than
     * adds to, the model's location list with cloned objects, then the location field text is
     * redrawn.
     */
    private fun shownLocationDialog() {
        if (!ProviderLocationModel.getInstance().isValidData) {
        } else {
            SearchUtil.getInstance()
                    .loadSearchDialog(this@HomeFragment, ProviderLocationModel.getInstance().locationList, "Location",
                            PatientListSearchModel.getInstance().locList, false, true) { list ->
                        setKeyBoardListener()
                        PatientListSearchModel.getInstance().locationList.clear()
                        PatientListSearchModel.getInstance().locationList.addAll(LocationUtil.getClonedLocationObj(list))
                        setAssignLocationToText()
                    }
        }
    }


    /**
     * Same flow as shownLocationDialog but for providers: a confirmed pick replaces the model's
     * providerList with clones and redraws the provider field.
     */
    private fun shownProviderDialog() {
        if (DoctorModel.getInstance().isValidData) {
            SearchUtil.getInstance()
                    .loadSearchDialog(this@HomeFragment, DoctorModel.getInstance().userList, "Provider",
                            PatientListSearchModel.getInstance().proList, false, true) { list ->
                        setKeyBoardListener()
                        PatientListSearchModel.getInstance().providerList.clear()
                        PatientListSearchModel.getInstance().providerList.addAll(ProviderUtil.getClonedProviderObj(list))
                        setAssignProviderToText()
                    }
        }
    }

    /**
     * Patient-note variant of advanced search. Location and provider picks are written to
     * PatientListSearchModel as soon as their pickers close, so Search only has to copy the date,
     * mark advanced search and run performSearch; Reset clears every criterion in the model and
     * the fields but keeps the dialog open.
     */
    private fun showPatNoteSearchDialog() {
        val builder = AlertDialog.Builder(act)
        val dialogView = act.layoutInflater.inflate(R.layout.pat_note_search_dialog, null)
        builder.setView(dialogView)
        val dialog = builder.create()
        val aQueryDialog = AQuery(act, dialogView)

        showView(aQueryDialog, R.id.llBottomButtons)
        val locListener = View.OnClickListener {
            shownLocationDialog()
        }
        aQueryDialog.id(R.id.etAssignLocationTo).clicked(locListener)
        mPatientAutoCompleteTv = AutoCompleteUtil.getCustomAutoCompleteTv(aQueryDialog,
                R.id.edit_attach_patient, "Search Patient", false)

        //set up recycler view
        mPatientsRV = RecyclerViewUtil.getRecyclerViewWithEmptyView(aQueryDialog, R.id.recycler_patients)
        mAssignLocationToET = Util.getDisableFloatingCommentInputNoFocus(aQueryDialog, "Location", R.id.etAssignLocationTo, false, false, null)
        mAssignProviderToET = Util.getDisableFloatingCommentInputNoFocus(aQueryDialog, "Provider", R.id.etProviderAssignTo, false, false, null)
        mSelectedDateET = Util.getDisableFloatingCommentInputNoFocus(aQueryDialog, "Created On", R.id.etDate, false, false, null)
        mAssignLocationToET!!.setOnClickListener(locListener)
        val doctorListener = View.OnClickListener {
            shownProviderDialog()
        }
        // Dismissing here discards an edited date, but location and provider picks are already
        // stored in the model.
        aQueryDialog.id(R.id.crossImgV).clicked(View.OnClickListener { dialog.dismiss() })
        aQueryDialog.id(R.id.etProviderAssignTo).clicked(doctorListener)
        mAssignProviderToET!!.setOnClickListener(doctorListener)
        mSelectedDateET!!.setText(PatientListSearchModel.getInstance().mAddedOn)
        mSelectedDateET!!.setOnClickListener {
            DateTimePickerUtil.getInstance().showDatePickerDialog(act, mSelectedDateET, false, false)
        }

        // isAdvanceSearch must be true before performSearch so its delayed block takes the
        // advanced branch.
        aQueryDialog.id(R.id.btnSave).text("Search").clicked(View.OnClickListener { // save search values in search model
            PatientListSearchModel.getInstance().mAddedOn = getFieldText(mSelectedDateET)
            PatientListSearchModel.getInstance().isAdvanceSearch = true
            performSearch()
            dialog.dismiss()
        })

        aQueryDialog.id(R.id.btnCancel).text("Reset").clicked(View.OnClickListener { //reset all data
            PatientListSearchModel.getInstance().mAddedOn = NONE
            PatientListSearchModel.getInstance().locationList.clear()
            PatientListSearchModel.getInstance().providerList.clear()
            PatientListSearchModel.getInstance().patientList.clear()
            mAssignLocationToET!!.setText(NONE)
            mAssignProviderToET!!.setText(NONE)
            mSelectedDateET!!.setText(NONE)
            // Redraws the dialog's patient list from the model after the reset so removed patients
            // disappear.
            setPatientRVAdapter(aQueryDialog)
        })
        DialogUtil.show(dialog, act)

        // set text values to views
        setAssignLocationToText()
        setAssignProviderToText()

        setPatientSearchLayout(aQueryDialog, R.id.edit_attach_patient
        )
    }


    /**
     * Picking a patient from the autocomplete redraws the recycler; the trailing call draws it
     * once for patients already in the model.
     */
    private fun setPatientSearchLayout(aQueryDialog: AQuery, id: Int) {
        PatientSearchUtil.setPatientSearchAutoComplete(aQueryDialog, id, mPatientAutoCompleteTv,
                PatientListSearchModel.getInstance().patList) { `val` ->

            setPatientRVAdapter(aQueryDialog)
        }

        setPatientRVAdapter(aQueryDialog)
    }


    /**
     * The adapter's callback and the direct call both end in updatePatList, so the recycler hides
     * as soon as the list becomes empty.
     */
    private fun setPatientRVAdapter(aQueryDialog: AQuery) {
        PatientSearchUtil.setPatientSearchAdapter(aQueryDialog, true, mPatientsRV,
                PatientListSearchModel.getInstance().patList, R.id.recycler_patients) {
            updatePatList(aQueryDialog)
        }
        updatePatList(aQueryDialog)
    }

    /**
     * Recycler is shown only while the model's patient list passes ListUtil.isValidList, otherwise
     * it is removed from layout.
     */
    private fun updatePatList(aQueryDialog: AQuery) {
        if (ListUtil.isValidList(PatientListSearchModel.getInstance().getPatList())) {
            showView(aQueryDialog, R.id.recycler_patients)
        } else {
            goneView(aQueryDialog, R.id.recycler_patients)
        }
    }

    /**
     * Clearing first means an emptied selection leaves a blank field; otherwise the "name" value
     * of each selected location is joined by ListUtil for display.
     */
    private fun setAssignLocationToText() {
        mAssignLocationToET!!.setText(NONE)
        if (!ListUtil.isValidList(PatientListSearchModel.getInstance().locationList)) {
            return
        }
        mAssignLocationToET!!.setText(ListUtil.getListByKeySeparator(PatientListSearchModel.getInstance().locationList, "name"))
    }

    /**
     * Same as setAssignLocationToText, using the model's provider list.
     */
    private fun setAssignProviderToText() {
        mAssignProviderToET!!.setText(NONE)
        if (!ListUtil.isValidList(PatientListSearchModel.getInstance().providerList)) {
            return
        }
        mAssignProviderToET!!.setText(ListUtil.getListByKeySeparator(PatientListSearchModel.getInstance().providerList, "name"))
    }

    /**
     * isFirstLoad is set false before either search UI opens, so a later advanced search in
     * loadPatientList no longer appends dashboard filter and location params; patient-note mode
     * uses the dialog, every other mode pushes AdvancedPatientSearchFragment.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_patient_filter -> {
                if (isValidAct) {
                    KeyBoardUtil.hideKeyboard(mEtSearchPatient)
                    PatientListSearchModel.getInstance().isFirstLoad = false
                    if (PatientUtil.isFromPatNote()) {
                        showPatNoteSearchDialog()
                    } else {
                        pushScreen(AdvancedPatientSearchFragment.newInstance(object : SearchDoneListener {
                            override fun onSearchButtonClicked() {
                                performSearch()
                            }

                            override fun onCancelSearch() {
                                isCancelSearch = true
                            }
                        }))
                    }
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Resets the list, then after 200 ms writes the model's searchedInfo into the box with the
     * watcher detached so that setText does not start a second, debounced search. Advanced mode
     * reloads through searchPatientList; plain mode resets to page 1, clears the in-flight guard
     * and loads with a progress dialog.
     */
    private fun performSearch() {
        resetAdapter()
        DataUtil.clearPatCountData()
        AppData.getInstance().loadFromDashboard = false
        isFromSearch = true
        mUiHandler.postDelayed({
            if (isValidSearchEt()) {
                if (!PatientUtil.isFromPatNote()) {
                    removeSearchTextWatcher()
                    mEtSearchPatient!!.setText(PatientListSearchModel.getInstance().searchedInfo)
                    addSearchTextWatcher()
                }
                if (isAdvanceSearch) {
                    searchPatientList(NONE) //call to load advance filter list

                } else {
                    PatientListSearchModel.getInstance().page = 1
                    PatientListSearchModel.getInstance().totalCount = 0
                    sLoadHomeData = false
                    loadPatientList(true)
                }
            }
            // Cleared only after the delayed block, so onViewCreated cannot start its own load
            // while this one is pending.
            isFromSearch = false
        }, 200)
    }

    /**
     * Clears the shared team data, redraws the grid and hides the total-count button, leaving an
     * empty screen until the next response.
     */
    private fun resetAdapter() {
        MyCareTeam.getInstance().onClearData()
        if (mHomeGridAdapter != null) {
            mHomeGridAdapter!!.notifyDataSetChanged()
        }
        hideBelowButton()
    }

    private fun addSearchTextWatcher() {
        if (isValidSearchEt()) {
            mEtSearchPatient!!.addTextChangedListener(searchTextWatcher)
        }
    }

    private fun removeSearchTextWatcher() {
        if (isValidSearchEt()) {
            mEtSearchPatient!!.removeTextChangedListener(searchTextWatcher)
        }
    }

    private val isAdvanceSearch: Boolean
        get() = PatientListSearchModel.getInstance().isAdvanceSearch

    private fun isValidSearchEt(): Boolean {
        return mEtSearchPatient != null
    }

    /**
     * A pending cancel is consumed here instead of sending a request: the in-flight guard is
     * released, the total refreshed and load-more turned off. Otherwise runBlocking blocks the
     * calling thread until its body, which sends the list request, returns.
     */
    private fun loadSearchPatientList(url: String, showProgress: Boolean) {
        if (isCancelSearch) {
            isCancelSearch = false
            sLoadHomeData = false
            setTopCountOnly()
            setLoadMoreEnabled(false)
        } else {
            runBlocking {
                mCallBack = CallBack(this@HomeFragment, "patientsCallBack")
                mPatientSearchService!!.getPatientList(url, MyCareTeam.getInstance(), mCallBack, showProgress)
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every view lookup and showView or goneView call below depends on this AQuery, which
        // clearVariables sets back to null.
        mAquery = AQuery(act, view)

        // The keyword bar is hidden in patient-note mode, which searches only through the dialog.
        if (PatientUtil.isFromPatNote()) {
            goneView(mAquery, R.id.search_layout)
        }
        mPatientGrid = view.findViewById(R.id.patient_gridview)
        mCircularProgressView = mAquery!!.id(R.id.circleView).view as CircleProgressView
        mEtSearchPatient = mAquery!!.id(R.id.searchTopEditText).view as EditTextSearch
        mAquery!!.id(R.id.panel_search_crossView).gone().clicked(mCrossPanelClickListener)

        val mPracticeNamesTv = mAquery!!.id(R.id.tvPracticeName).textView
        val roleTv = mAquery!!.id(R.id.tvProviderRole).textView
        // A progress dialog is needed only when there is no cached team data or an advanced search
        // must be run again.
        val loadData = !MyCareTeam.getInstance().isValidData || PatientListSearchModel.getInstance().isAdvanceSearch
        // Draws any cached data right away; with an empty list setHomeGridAdapter falls through to
        // the empty message.
        setHomeGridAdapter(MyCareTeam.getInstance().data, false)

        showProgress(false)
        // The automatic load runs only outside performSearch and only if the box is still empty
        // 100 ms later, so a restored keyword is not overwritten by an unfiltered list.
        if (!isFromSearch) {
            mUiHandler.postDelayed({
                if (mEtSearchPatient != null && !TextUtils.isValidEditTextString(mEtSearchPatient)) {
                    loadPatientList(loadData)
                }
            }, 100)
        }
        DataUtil.clearPatAllData()
        HomeUtil.getInstance().setPracticeAndLocation(act, mAquery, mPracticeNamesTv, roleTv, true)

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAquery, R.id.homeListSwipeView)
        // Pull-to-refresh restarts paging at page 1 with a zero total, clears the grid, reloads
        // without a progress dialog and hides the footer.
        RefreshLayoutUtil.setOnRefreshListener(mAquery, mSwipeRefreshLayout, {
            PatientListSearchModel.getInstance().page = 1
            PatientListSearchModel.getInstance().totalCount = 0
            resetAdapter()
            loadPatientList(false)
            updateFooterView(false)
        })
        RefreshLayoutUtil.setRefreshScrollListener(mPatientGrid, mSwipeRefreshLayout)

        // In advanced mode the searched text is shown read-only with the cross panel visible, so
        // clearing through mCrossPanelClickListener is the only way back to a keyword search.
        mUiHandler.postDelayed({
            if (isAdvanceSearch && isValidSearchEt()) {
                mEtSearchPatient!!.removeTextChangedListener(searchTextWatcher)
                mEtSearchPatient!!.setText(PatientListSearchModel.getInstance().searchedInfo)
                mEtSearchPatient!!.isFocusable = false
                showView(mAquery, R.id.panel_search_crossView)
            }
        }, 100)

        mAquery!!.id(R.id.btn_approve_sign).clicked { approveAndSignClicked() }
        mSelectionChkBox = mAquery!!.id(R.id.chk_selection).checkBox
        mSelectionChkBox!!.setOnClickListener {
            performListSelection(mSelectionChkBox!!.isChecked)
        }

        setReviewFilterSp()
        // The watcher is attached 1500 ms after view creation, later than the 100 ms blocks above,
        // so their programmatic setText calls do not trigger a debounced search.
        TimerDelayUtil.getInstance().startProcess(1500, {
            mUiHandler.post {
                addSearchTextWatcher()
            }
        })
    }

    /**
     * Posted so it can be called from any thread; load-more and the footer view are switched
     * together so the footer never shows while paging is off.
     */
    private fun updateFooterView(show: Boolean) {
        mUiHandler.post {
            if (mPatientGrid != null) {
                setLoadMoreEnabled(show)
                mPatientGrid?.loadMoreFooterView?.visibility = if (show) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Choosing a spinner item stores it as the selected review filter and re-filters the list;
     * with no stored filter yet, the model's default is selected, shown and applied once at setup.
     */
    private fun setReviewFilterSp() {
        if (isValidAct) {
            val spinner = SpinnerUtil.getCustomSpinner(act, "Show", R.id.sp_review_filter, false, null)
            SpinnerUtil.setSpinnerAdapter(act, spinner, SpinnerUtil.getSpinnerData(ReviewFilterModel.getInstance().getFilterDataList())) { clickedItem ->
                PatientUtil.setSelectedReviewFilter(clickedItem.dataItem as ReviewFilterModel.FilterData)
                if (PatientUtil.getSelectedReviewFilter() != null && TextUtils.isTextValid(PatientUtil.getSelectedReviewFilter().title)) {
                    val filter = PatientUtil.getSelectedReviewFilter().title
                    filterListForCCMReview(filter)
                }
            }
            if (PatientUtil.getSelectedReviewFilter() == null) {
                PatientUtil.setSelectedReviewFilter(ReviewFilterModel.getInstance().defaultFilter)
                SpinnerUtil.setSpinnerDefaultData(spinner, PatientUtil.getSelectedReviewFilter().title)
                val filter = PatientUtil.getSelectedReviewFilter().title
                filterListForCCMReview(filter)
            }
        }
    }

    /**
     * Filters client-side over the loaded response data and clears any approval selection first.
     * "All" shows the whole list; "Care Plan Changed" keeps patients whose isCarePlanChanged is
     * true and "Care Plan Not Changed" those where it is false. For flags true, false, true and
     * "Care Plan Changed", two patients remain and the count shows 2; any other title yields an
     * empty list and the empty message.
     */
    private fun filterListForCCMReview(filter: String) {
        PatientUtil.restReviewSelection()
        HomeUtil.getInstance().clearSelectedPids()
        mSelectionChkBox!!.isChecked = false
        enableDisableApproveSignBtn()
        val clonedList = ArrayList<Patient>()
        if (!MyCareTeam.getInstance().isValidData || !isTextValid(filter)) {
            setHomeGridAdapter(clonedList, false)
            return
        }
        if (filter.equals("All", ignoreCase = true)) {
            setHomeGridAdapter(MyCareTeam.getInstance().data, false)
            setPatCount()
            return
        }
        for (item in MyCareTeam.getInstance().response.data) {
            if (filter.equals("Care Plan Changed", ignoreCase = true) && item.isCarePlanChanged) {
                clonedList.add(item)
                continue
            }
            if (filter.equals("Care Plan Not Changed", ignoreCase = true) && !item.isCarePlanChanged) {
                clonedList.add(item)
            }
        }
        // The count is updated only when at least one patient matches.
        if (ListUtil.isValidArrayList(clonedList)) {
            setPatientCount(clonedList.size)
        }
        setHomeGridAdapter(clonedList, false)
    }

    /**
     * Only providers get past this; with a non-empty selection a confirmation dialog shows
     * HomeUtil's review message, and accepting sends the whole selected pid list to the service.
     */
    private fun approveAndSignClicked() {
        if (ProviderUtil.isUserProvider()) {
            if (HomeUtil.getInstance().isValidSelectedPidList) {
                DialogUtil.showConformationDialog(act, "", HomeUtil.getInstance().reviewMsg) { resultCode ->
                    if (DialogUtil.isAccept(resultCode)) {
                        runBlocking {
                            mCallBack = CallBack(this@HomeFragment, "approveAndSignCallback")
                            mPatientSearchService!!.approveAndSignCarePlan(HomeUtil.getInstance().pidSelectionList, mCallBack)
                        }
                    }
                }
            }
        } else {
            showLongToast("You don't have permissions to review and approve care plan")
        }
    }

    /**
     * Stores the response in GeneralModel; on a valid code the list reloads without a progress
     * dialog and the selection is cleared. The toast shows the response message whether or not the
     * code was valid.
     */
    fun approveAndSignCallback(caller: Any?, model: Any?) {
        GeneralModel.getInstance().setList(model as GeneralModel?)
        mCallBack = null
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            loadPatientList(false )
            mSelectionChkBox!!.isChecked = false
            HomeUtil.getInstance().clearSelectedPids()
        }
        showToast(Constants.getGeneralMsg())
    }

    /**
     * Rebuilds the selection from the adapter's current list: every item is marked selected or not
     * and its pid added to or removed from HomeUtil, so select-all covers only what the grid
     * holds.
     */
    private fun performListSelection(chkStatus: Boolean) {
        HomeUtil.getInstance().pidSelectionList.clear()
        if (mHomeGridAdapter != null) {
            if (ListUtil.isValidArrayList(mHomeGridAdapter!!.dataList)) {
                for (item in mHomeGridAdapter!!.dataList) {

                    if (chkStatus) {
                        item.isSelected = true
                        HomeUtil.getInstance().addSelectedPatId(item.pid)
                    } else {
                        item.isSelected = false
                        HomeUtil.getInstance().removePidFromSelectedPatList(item.pid)
                    }
                }
                mHomeGridAdapter!!.notifyDataSetChanged()
            }
        }
        enableDisableApproveSignBtn()
    }

    /**
     * Spins the circular indicator for true and hides it for false, but a pending cancel always
     * hides it.
     */
    private fun showProgress(status_type: Boolean) {
        if (isCancelSearch) {
            goneProgress()
        } else if (mCircularProgressView != null) {
            if (status_type) {
                mCircularProgressView!!.setShowTextWhileSpinning(false)
                mCircularProgressView!!.spin()
                mCircularProgressView!!.spinSpeed = Constants.SPIN_SPEED
                mCircularProgressView!!.visibility = View.VISIBLE
            } else {
                goneProgress()
            }
        }
    }

    private fun goneProgress() {
        mCircularProgressView!!.stopSpinning()
        mCircularProgressView!!.clearAnimation()
        mCircularProgressView!!.visibility = View.GONE
    }

    /**
     * Title and dashboard subtitle are set on every resume, and the count is redrawn from cached
     * data so it survives returning from another screen.
     */
    override fun onResume() {
        super.onResume()
        setActionBarTitle("ethizo", null, false)
        setTitleBarBelowText(DashboardUtil.getDashboardTitleFromAppData())

        if (MyCareTeam.getInstance().isValidData) {
            setPatCount()
        }
        NavToolBar.getInstance().setHeaderIconVisibility(true)
    }


    /**
     * Acts only when the activity is valid, the list is non-empty and the home fragment is on top;
     * otherwise it shows the empty message. After 300 ms, a later page with an adapter that
     * already has items only notifies it and updates the count, while a first page builds a new
     * adapter, load-more listener, decoration and click handlers.
     */
    private fun setHomeGridAdapter(data: ArrayList<Patient>, loadMore: Boolean) {
        if (isValidAct && ListUtil.isValidList(data) && isFragOnTop(Constants.TAG.FRAGMENT_HOME)) {
            setTopCountOnly()
            mUiHandler.postDelayed({
                try {


                    //check if data loads first time or load more/paging
                    if (loadMore && mHomeGridAdapter != null && mHomeGridAdapter!!.itemCount > 0) {
                        mHomeGridAdapter!!.notifyDataSetChanged()
                        setPatientCount(data.size)
                        mIsLoadMore = false
                        showPatGrid()
                        return@postDelayed
                    }

                    //called to load data
                    mHomeGridAdapter = PatientRvAdapter(act, data)
                    val patientGrid = mPatientGrid
                    RecyclerViewUtil.setRecyclerSettingWithLoadMore(act, patientGrid, object : LoadMoreListener(patientGrid) {
                        override fun onLoadMore() {
                            // request the next page while more records remain
                            if (!mIsLoadMore && patientGrid != null
                                    && PatientListSearchModel.getInstance().page * DEFAULT_LIMIT_PAGE < PatientListSearchModel.getInstance().totalCount) {
                                mIsLoadMore = true
                                PatientListSearchModel.getInstance().page += 1
                                patientGrid.loadMoreFooterView?.visibility = View.VISIBLE
                                loadPatientList(false)
                            }
                        }
                    })
                    RecyclerViewUtil.setRecyclerSettingNoDivider(act, mPatientGrid)

                    //set adapter and other values
                    mPatientGrid!!.iAdapter = mHomeGridAdapter
                    //add decoration to to recyclerview
                    mPatientGrid!!.addItemDecoration(ItemOffsetDecoration(act))
                    mHomeGridAdapter!!.notifyDataSetChanged()
                    setPatientCount(data.size)

                    // For users who are neither parent nor child, the loaded patients are handed
                    // to loadUserHandler so their jids can be registered as calling users.
                    if (AppData.getInstance().isUserNotParentNorChild) { //call api to get calling user jid
                        val msg = Message()
                        msg.obj = MyCareTeam.getInstance().data
                        loadUserHandler.sendMessage(msg)
                    }

                    //set on item on patient grid click
                    mHomeGridAdapter!!.setOnClickListener { view: View ->
                        if (PatientUtil.isFromPatNote()) {
                            ServiceProgressDialog.showTopView(act)
                        }
                        AuditLogUtil.getInstance().setItemClick(act, "patient")
                        AppPrefs.setStrPreferences(act, "medPrompt", "0")
                        patient = view.tag as Patient
                        if(CCMBillingTimerUtil.getInstance().isTimerRunning() && !AppData.getInstance().selectedPatient.pid.equals(patient!!.pid,true)){
                            showBillingLogDialog(patient)
                        }else {
                            openPatient(patient)
                        }

                    }

                    //set on item long press click of patient grid
                    mHomeGridAdapter!!.setOnLongClickListener { view: View ->
                        val dashboardTitle = DashboardUtil.getDashboardKeyFromAppData()
                        patient = view.tag as Patient
                        if (TextUtils.isValidValues(dashboardTitle) && patient != null) {
                            performLongClick(patient!!, dashboardTitle)
                        }
                        true
                    }
                    mHomeGridAdapter!!.setChkBoxClickListener { view: View ->
                        performCheckBoxClick(view)
                    }

                    showPatGrid()
                } catch (ex: Exception) {
                    Logger.logException(ex)
                }
            }, 300)
        } else {
            setEmptyMsgForList(data)
        }
    }

    /**
     * Fills totalCount only when it is still zero: the dashboard count for a plain list or a
     * dashboard-launched load, otherwise the last search-count result.
     */
    private fun setTopCountOnly() {
        if (PatientListSearchModel.getInstance().totalCount == 0) {
            if (isSearchNotEnable() || AppData.getInstance().loadFromDashboard) {
                PatientListSearchModel.getInstance().totalCount = Util.getIntegerValue(dashboardCount)
            } else {
                PatientListSearchModel.getInstance().totalCount = PatSearchCountModel.getInstance().getCount()
            }
        }
    }


    /**
     * Clears the forced AWV-summary skip before navigating, so an earlier setting does not carry
     * over to this patient.
     */
    private fun openPatient(clickedPatient: Patient?) {
        PatientRightSearchCheckModel.getInstance().isForceIgnoreAwvSummary = false
        PatientUtil.setPatientDirection(act, clickedPatient, false, "")
    }


    /**
     * The checkbox tag is a JSONObject holding the patient and the new checked state. The pid is
     * removed before it is added again, so a patient never appears twice in the selection, and
     * unchecking leaves it out.
     */
    private fun performCheckBoxClick(view: View) {
        var isChecked = false
        try {
            val `object` = view.tag as JSONObject
            patient = `object`[DashboardUtil.PATIENT_PASS_KEY] as Patient
            isChecked = `object`[DashboardUtil.CHECKED_BOOLEAN_KEY] as Boolean
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        if (patient != null) {
            HomeUtil.getInstance().removePidFromSelectedPatList(patient!!.pid)
            if (isChecked) {
                HomeUtil.getInstance().addSelectedPatId(patient!!.pid)
            }
            enableDisableApproveSignBtn()
            checkIfAllListSelected()

        }
    }


    /**
     * Select-all is checked only when the selection size equals the number of loaded patients,
     * e.g. 5 selected of 5 loaded.
     */
    private fun checkIfAllListSelected() {
        if (MyCareTeam.getInstance().isValidData) {
            mSelectionChkBox!!.isChecked = (HomeUtil.getInstance().pidSelectionList.size
                    == MyCareTeam.getInstance().response.data.size)
        }
    }

    /**
     * The approve button is enabled only while HomeUtil holds a valid selection.
     */
    private fun enableDisableApproveSignBtn() {
        if (isValidAQuery) {
            mAquery!!.id(R.id.btn_approve_sign).enabled(HomeUtil.getInstance().isValidSelectedPidList)
        }
    }

    /**
     * Offers at most one action, chosen by the dashboard key: add review for pending reviews,
     * approve and sign for pending approvals (providers only), contact and discuss for pending
     * discussion; any other key shows nothing.
     */
    private fun performLongClick(clickedPat: Patient, dashboardTitle: String) {
        val menuItemsList = ArrayList<String>()
        if (TextUtils.isValidValues(dashboardTitle)) {
            if (dashboardTitle.equals(DashboardUtil.PENDING_REVIEWS, ignoreCase = true)) {
                menuItemsList.add(DashboardUtil.ADD_REVIEW_OPTION)
            } else if (dashboardTitle.equals(DashboardUtil.PENDING_APPROVALS, ignoreCase = true) && ProviderUtil.isUserProvider()) {
                menuItemsList.add(DashboardUtil.APPROVE_AND_SIGN)
            } else if (dashboardTitle.equals(DashboardUtil.pending_discus_with_pat, ignoreCase = true)) {
                menuItemsList.add(DashboardUtil.CONTACT_PATIENT_AND_DISCUSS_CARE_PLAN)
            }
        }
        if (!ListUtil.isValidList(menuItemsList)) {
            return
        }
        DialogUtil.showOptionDialog(activity, NONE, ListUtil.getArrayFromList(menuItemsList)) { position: Int ->
            val selectedItem = menuItemsList[position]
            if (selectedItem.equals(DashboardUtil.ADD_REVIEW_OPTION, ignoreCase = true)) {
                addCCMReview(clickedPat, HomeUtil.REVIEW_CCM_TYPE)
            } else if (selectedItem.equals(DashboardUtil.APPROVE_AND_SIGN, ignoreCase = true)) {
                // The selection is replaced with just this patient so approveAndSignClicked signs
                // only the long-pressed one.
                HomeUtil.getInstance().clearSelectedPids()
                HomeUtil.getInstance().addSelectedPatId(clickedPat.pid)
                approveAndSignClicked()
            } else if (selectedItem.equals(DashboardUtil.CONTACT_PATIENT_AND_DISCUSS_CARE_PLAN, ignoreCase = true)) {
                addCCMReview(clickedPat, HomeUtil.SUPPORT_CONTACT_TYPE)
            }
        }
    }

    /**
     * Opens the care plan review screen only with a valid activity, patient, pid and type.
     */
    private fun addCCMReview(pat: Patient?, type: String) {
        if (isValidAct && pat != null && TextUtils.isValidValues(pat.pid, type)) {
            BaseActivity.replaceFragmentByTag(act, CarePlanReviewFragment.getInstance(pat.pid, type, null))
        }
    }

    /**
     * Each patient's jid is formatted and skipped when empty or zero; the rest are registered as
     * calling users. The loop runs later through a Handler on the current thread rather than
     * inline.
     */
    private fun loadPatientCallingUsers(patients: java.util.ArrayList<Patient>) {
        val runnable = Runnable {
            for (patient in patients) {
                val id = TextUtils.getFormatText(patient.patientjid)
                if (!isTextValid(id)) {
                    continue
                }
                if (!TextUtils.isStringZero(id)) {
                    AppData.getInstance().addCallingUserId(activity, id)
                }
            }
        }
        val handler = Handler()
        handler.post(runnable)
    }

    override fun onStart() {
        super.onStart()
        NavToolBar.getInstance().unLockDrawers()
        NavToolBar.getInstance().setPregFlagShow(false)
    }

    /**
     * Cancels requests tagged "HomeFragment", the same tag loadPatientList cancels with, so late
     * responses are dropped, then hides the title-bar extras before clearing references.
     */
    override fun onDestroyView() {

        DocToMeApplication.getInstance().cancelPendingRequests("HomeFragment")
        hideTitleBarBelowButton()
        NavToolBar.getInstance().setHeaderIconVisibility(false)
        hideTitleBarBelowTv()
        clearVariables()
        super.onDestroyView()
    }

    /**
     * Detaches adapter listeners, the watcher and the debounce timer and nulls view references;
     * any exception during this cleanup is caught and ignored so super.onDestroyView still runs.
     */
    private fun clearVariables() {
        try {
            if (mHomeGridAdapter != null) {
                mHomeGridAdapter!!.setChkBoxClickListener(null)
                mHomeGridAdapter!!.setOnClickListener(null)
                mHomeGridAdapter!!.setOnLongClickListener(null)
            }

            mCircularProgressView!!.clearAnimation()
            mCircularProgressView = null
            removeSearchTextWatcher()
            mEtSearchPatient = null
            mSelectionChkBox = null
            resetTimer()
            mAquery = null
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout)
            mPatientGrid = RecyclerViewUtil.clearRv(mPatientGrid)
            PatientListUtil.clearListener()
        }catch (ex:Exception){

        }
    }

    /**
     * Skipped with no grid or when home is not on top. When idle it builds the URL: searchUrl,
     * plus the dashboard filter string and the practice location when not in advanced search or on
     * its first load. With keyword "ann" and location id 7, that is "&keyword=ann" with paging
     * params, the filter string and "&location_id=7". If a request is already in flight it only
     * refreshes the total and turns off load-more.
     */
    private fun loadPatientList(showProgress: Boolean) {
        if (mPatientGrid == null || isFragNotOnTop(Constants.TAG.FRAGMENT_HOME)) {
            return
        }
        if (!sLoadHomeData) {
            sLoadHomeData = true
            DocToMeApplication.getInstance().cancelPendingRequests(javaClass.simpleName)
            // No progress dialog is requested while the lock screen is up, even when the caller
            // asked for one.
            val lockScreenNotOnTop = DocToMeApplication.prefs.screenLocked
            val loadData = !lockScreenNotOnTop && showProgress
            var patientListData = searchUrl
            if (!isAdvanceSearch || PatientListSearchModel.getInstance().isFirstLoad) {
                patientListData += DashboardUtil.getSearchFilterString()

                //append practice location id
                if (AppData.getInstance().isValidPracticeLoc
                        && isTextValid(AppData.getInstance().selectedPracticeLocation.id)) {
                    patientListData += "&location_id=" + AppData.getInstance().selectedPracticeLocation.id
                }
            }

            loadSearchPatientList(patientListData, loadData)
        } else {
            setTopCountOnly()
            setLoadMoreEnabled(false)
        }
    }

    private fun setLoadMoreEnabled(hasLoadMore: Boolean) {
        if (mPatientGrid != null) {
            mPatientGrid!!.setLoadMoreEnabled(hasLoadMore)
        }
    }

    /**
     * Advanced mode uses the model's stored query as is; otherwise an "&keyword=" part is added
     * only for non-empty text, and paging params are appended by the model.
     */
    private val searchUrl: String
        get() {
            var query = NONE
            if (isAdvanceSearch) {
                query = PatientListSearchModel.getInstance().searchUrlQuery
            } else {
                if (mEtSearchPatient != null) {
                    val key = TextUtils.getFieldText(mEtSearchPatient)
                    if (isTextValid(key)) {
                        query += "&keyword=$key"
                    }
                }
                query = PatientListSearchModel.addPagingParamsInQuery(query)
            }
            return query
        }

    /**
     * Appends "&filter=" with the slug, except in advanced search when the slug conflicts with the
     * chosen status: CCM-related slugs with inactive CCM, the inactive-patient slug with active
     * patients, or the non-CCM slug with active CCM, which all return the query unchanged.
     */
    private fun getFilterParam(query: String, filterSlug: String): String {
        val slug = TextUtils.getValidText(filterSlug)
        if (isAdvanceSearch) {
            if (ListUtil.isContainedItem(AWVTitles.CCM_RELATED_SLUGS, slug) && PatientListSearchModel.getInstance().isCcmStatusInactive) {
                return query
            } else if (slug.equals(AWVTitles.INACTIVE_PATIENT_SLUG, ignoreCase = true) && PatientListSearchModel.getInstance().isPatientStatusActive) {
                return query
            } else if (slug.equals(AWVTitles.NON_CCM_SLUG, ignoreCase = true) && PatientListSearchModel.getInstance().isCcmStatusActive) {
                return query
            }
        }
        return "$query&filter=$slug"
    }

    /**
     * api callback to fetch patient list (my team)
     */
    fun patientsCallBack(caller: Any?, model: Any?) {
        mCallBack = null
        if (isFragNotOnTop(Constants.TAG.FRAGMENT_HOME)) {
            return
        }
        val team = model as MyCareTeam?
        if (team != null && team.response != null && ServiceUtil.isValidCode(team.response.code)) {
            if (PatientListSearchModel.getInstance().page == 1) {
                showProgress(false)
                MyCareTeam.getInstance().setCareTeamList(team)
                if (isFromPendingApprovals() && PatientUtil.getSelectedReviewFilter() != null) {
                    val filter = PatientUtil.getSelectedReviewFilter().title
                    filterListForCCMReview(filter)
                } else {
                    setHomeGridAdapter(MyCareTeam.getInstance().data, false)
                }
            } else {
                MyCareTeam.getInstance().appendList(team)
                setHomeGridAdapter(MyCareTeam.getInstance().data, true)
            }
            setEmptyMsgForList(MyCareTeam.getInstance().data)
            setTopCount(false)
        }
        sLoadHomeData = false
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout)
    }

    /**
     * An empty result replaces any existing adapter with one over the empty list, so old rows
     * disappear. The message defaults to the care-team text, becomes "No patients found" when a
     * keyword is present, and uses the review-dashboard text when a dashboard type object exists.
     */
    private fun setEmptyMsgForList(dataList: java.util.ArrayList<Patient>) {
        if (ListUtil.isValidList(dataList)) {
            showPatGrid()
            return
        } else {
            if (mHomeGridAdapter != null) {
                mHomeGridAdapter = null
                mHomeGridAdapter = PatientRvAdapter(act, dataList)
                mPatientGrid!!.iAdapter = mHomeGridAdapter
            }
            var noPatientMsg = getString(R.string.no_patient_care_team)
            if (TextUtils.isValidValues(TextUtils.getEditTextString(mEtSearchPatient))) {
                //no patient found with this search string
                noPatientMsg = NO_PATIENTS_FOUND
            }
            if (AppData.getInstance().isValidDBTypeObj) {
                noPatientMsg = getCCMReviewListText()
            }
            if (isValidAQuery) {
                goneView(mAquery, R.id.patient_gridview)
                mAquery!!.id(R.id.tvNoPatient).text(noPatientMsg).visible()
            }
        }
    }

    private fun showPatGrid() {
        showView(mAquery, R.id.patient_gridview)
        goneView(mAquery, R.id.tvNoPatient)
    }

    /**
     * Runs on the UI handler and picks the total's source: the patient-note count, the dashboard
     * count, or the search count. Without a search count it requests one, but not when called from
     * patSearchCountCallBack, so a zero result cannot cause an endless loop of count requests.
     */
    private fun setTopCount(fromService: Boolean) {
        mUiHandler.post {
            if (PatientUtil.isFromPatNote()) {
                PatientListSearchModel.getInstance().totalCount = MyCareTeam.getInstance().patNoteIntCount
                updateBottomView()
                setPatCount()
            } else if (isSearchNotEnable() || AppData.getInstance().loadFromDashboard) {
                PatientListSearchModel.getInstance().totalCount = Util.getIntegerValue(this.dashboardCount)
                updateBottomView()
                setPatCount()
            } else {
                if (PatSearchCountModel.getInstance().getCount() > 0) {
                    PatientListSearchModel.getInstance().totalCount = PatSearchCountModel.getInstance().getCount()
                    updateBottomView()
                    setPatCount()
                } else if (!fromService) {
                    runBlocking {
                        mCallBack = CallBack(this@HomeFragment, "patSearchCountCallBack")
                        mPatientSearchService!!.getPatSearchCount(searchUrl, mCallBack, false)
                    }
                }
            }
        }
    }

    /**
     * Shows the number of loaded patients, not the server total.
     */
    private fun setPatCount() {
        if (MyCareTeam.getInstance().isValidData) {
            setPatientCount(MyCareTeam.getInstance().response.data.size)
        }

    }

    /**
     * True only for a plain list: no advanced search, no pending performSearch and no clearing
     * through the cross panel.
     */
    private fun isSearchNotEnable(): Boolean {
        return !isAdvanceSearch && !isFromSearch && !isDataChanged
    }


    /**
     * Stores the count and calls setTopCount with fromService true, which updates the footer and
     * count without requesting again.
     */
    fun patSearchCountCallBack(callie: Any?, model: Any?) {
        PatSearchCountModel.getInstance().setList(model as PatSearchCountModel?)
        mCallBack = null
        PatientListSearchModel.getInstance().totalCount = PatSearchCountModel.getInstance().getCount()
        setTopCount(true)
    }

    /**
     * The footer shows while more records remain; with a page size of 20 and total 45, page 2
     * shows it and page 3 does not.
     */
    private fun updateBottomView() {
        val showFooter = PatientListSearchModel.getInstance().page * DEFAULT_LIMIT_PAGE < PatientListSearchModel.getInstance().totalCount
        updateFooterView(showFooter)
    }


    private val dashboardCount: String
        get() = DashboardUtil.getDashboardCountFromAppData()

    /**
     * Completes NO_PATIENTS_MSG for the three care-plan review slugs; e.g.
     * "careplan_review_pending_approvals" gives "No patients are available for Pending Approval",
     * and any other slug leaves only the prefix.
     */
    private fun getCCMReviewListText(): String {
        var msg = NO_PATIENTS_MSG
        val slug = AppData.getInstance().getDBPatTypeObject().key
        if (isTextValid(slug)) {
            if (slug.equals("careplan_review_pending_reviews", ignoreCase = true)) {
                msg += "Pending Review"
            } else if (slug.equals("careplan_review_pending_approvals", ignoreCase = true)) {
                msg += "Pending Approval"
            } else if (slug.equals("careplan_review_pending_discussion_with_patients", ignoreCase = true)) {
                msg += "contact and discussion"
            }
        }
        return msg
    }

    /**
     * While a billing timer runs, leaving the screen first asks to log or discard the activity.
     */
    override fun onCustomBackPress() {
        if (CCMBillingTimerUtil.getInstance().isTimerRunning) {
            showBillingLogDialog(null)
        } else {
            super.onCustomBackPress()
        }
    }

    /**
     * Cancel does nothing. Discard clears the timer data, stops its task and floating service and
     * drops the timer fragment, then goes back when pat is null or opens pat. Log opens the
     * billing timer screen instead.
     */
    private fun showBillingLogDialog(pat: Patient?) {
        DialogUtil.showCustomConformationDialog(activity, "Cancel", "Discard", "Log", DialogUtil.CONFIRM, BILLING_TIMER_MSG,
                object : CustomButtonsDialogCallBack {
                    override fun onBtn1Clicked() {
                    }

                    override fun onBtn2Clicked() {
                        BillingTimerModel.getInstance().mTimerData.isDataLoaded = false
                        BillingTimerModel.getInstance().onClearData()
                        CCMBillingTimerUtil.getInstance().stopTimerTask(activity)
                        CCMBillingTimerUtil.getInstance().stopFloatingService(activity)
                        CCMBillingTimerFragment.clearInstance()
                        if(pat == null) {
                            MainActivity.sMainInstance.onBackPressed()
                        }else{
                            openPatient(pat)
                        }
                    }

                    override fun onBtn3Clicked() {
                        BaseActivity.replaceFragmentByTag(activity, CCMBillingTimerFragment.getInstance(""))
                    }
                })
    }

    private fun resetTimer() {
        if (mSearchTimer != null) {
            mSearchTimer!!.cancel()
            mSearchTimer = null
        }
    }

    /**
     * Always restarts at page 1 with a zero total and releases the in-flight guard. A non-empty
     * keyword shows the circular spinner and loads without a progress dialog; an empty one does
     * the reverse.
     */
    private fun searchPatientList(keyword: String) {
        PatientListSearchModel.getInstance().page = 1
        PatientListSearchModel.getInstance().totalCount = 0
        sLoadHomeData = false
        val hasKeyword = keyword.isNotEmpty()
        showProgress(hasKeyword)
        loadPatientList(!hasKeyword)
    }

    /**
     * Shows "Total Records: " with the loaded count and the total suffix from getTotalCount, but
     * only while home is on top; a zero count hides the button.
     */
    private fun setPatientCount(count: Int) {
        if (isValidAct && Util.isFragmentOnTop(act, Constants.TAG.FRAGMENT_HOME)) {
            if (count > 0) {
                val countText = "Total Records: " + count + getTotalCount()
                setTitleBarBelowButtonText(countText, null)
            } else {
                hideBelowButton()
            }
        }
    }

    /**
     * Suffix for the count text: the patient-note count, the dashboard count after a slash for
     * plain lists, or the search count after a slash when positive, otherwise nothing.
     */
    private fun getTotalCount(): String {
        var count = NONE

        return when {
            PatientUtil.isFromPatNote() -> NONE + MyCareTeam.getInstance().patNoteCount
            isSearchNotEnable() || AppData.getInstance().loadFromDashboard -> AppHint.SLASH + dashboardCount
            else -> {

                if (PatSearchCountModel.getInstance().getCount() > 0) {
                    count += AppHint.SLASH + PatSearchCountModel.getInstance().getCount()
                }
                count
            }
        }
    }

    /**
     * Hides the practice panel while the keyboard is shown and restores it when the keyboard
     * closes.
     */
    override fun showHideKeyboard(isShown: Boolean) {
        if (isValidAQuery) {
            mAquery!!.id(R.id.llPracticePanel).visibility(if (isShown) View.GONE else View.VISIBLE)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }
}
