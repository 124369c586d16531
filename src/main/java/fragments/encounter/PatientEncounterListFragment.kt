package fragments.encounter

import activities.BaseActivity
import activities.DocToMeApplication
import activities.MainActivity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.lankton.flowlayout.FlowLayout

import com.androidquery.AQuery
import com.stepstone.stepper.AWVDataModel

import communication.models.LinkEncToChatMessageModel

import fragments.ACL.GlobalACLModel
import fragments.AWV.AWVUtil
import fragments.AWV.models.AWVEncounterModel
import fragments.AWV.utils.AWVSetupUtils
import fragments.AWV.wizard.fragments.AWVSummaryFragment
import fragments.AWV.wizard.models.AWVStepperDataModel
import fragments.AWV.wizard.models.AWVStepperModel
import fragments.BaseFragment
import fragments.CCM.CCMSummaryPagerFragment
import fragments.CCM.EnrollmentWizard.EnrollmentCareTeamFragment
import fragments.CCM.EnrollmentWizard.EnrollmentWizardPagerFragment
import fragments.CCM.EnrollmentWizard.models.EnrollmentDataModel
import fragments.CCM.problems.models.ProblemDataModel
import fragments.CCM.shareData.utils.ShDataUtilNEW
import fragments.Case.model.CaseDirectionModel
import fragments.ESuperBill.ESuperBillUtil
import fragments.Fax.models.PatAttachEncModel
import fragments.Fax.utils.ZalteRoUtils
import fragments.RemoteMonitoring.rpmSummary.RPMSummaryPagerFragment
import fragments.SocketIO.Utils.SocketUtil
import fragments.eRx.ERXPagerFragment
import fragments.encounter.adapters.EncounterListAdapter
import fragments.encounter.listeners.OnSectionImportListener
import fragments.encounter.models.CaseEncDataModel
import fragments.encounter.models.EncounterData
import fragments.encounter.models.EncounterListSearchModel
import fragments.encounter.models.EncounterSettingsModel
import fragments.encounter.models.EncountersListModel
import fragments.encounter.models.ProviderInfoModel
import fragments.encounter.providerNote.ProviderNotePreviewFragment
import fragments.encounter.providerNote.models.ImportNoteSectionModel
import fragments.encounter.providerNote.models.NoteSectionListModel
import fragments.encounter.providerNote.models.ParseDataListModel
import fragments.encounter.providerNote.models.ProviderNoteSection
import fragments.encounter.services.EncounterServices
import fragments.scribe.fragments.DiktoSectionsComparisonFragment
import fragments.scribe.fragments.ScribePagerFragment
import fragments.scribe.models.LinkEncToDiktoNotesModel
import fragments.scribe.utils.ScribeNotesUtil

import java.util.ArrayList

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import org.json.JSONArray

import org.evsarix.carecinch.R

import services.CallBack

import util.irecyclerview.IRecyclerView
import util.utilities.AppData
import util.utilities.CCMUtils
import util.utilities.Constants
import util.utilities.DialogUtil
import util.utilities.ERXUtils
import util.utilities.FilterUtil
import util.utilities.NavigationDirections
import util.utilities.NuanceUtil
import util.utilities.PaginationUtil
import util.utilities.PatientUtil
import util.utilities.TextUtils
import util.utilities.Util
import util.utilities.appDialog.SearchUtil
import util.utilities.listAdapterUtil.ListUtil
import util.utilities.listAdapterUtil.LoadMoreListener
import util.utilities.navDrawer.NavToolBar
import util.utilities.recyclerViewUtil.RecyclerViewUtil
import util.utilities.refreshUtil.RefreshLayoutUtil
import util.utilities.volley.ServiceUtil

import kotlin.jvm.JvmStatic

/**
 * Contains the list of all encounter for a selected case
 */
class PatientEncounterListFragment : BaseFragment() {
    private var mSwipeLayout: SwipeRefreshLayout? = null
    private var mAdapter: EncounterListAdapter? = null
    private var mAquery: AQuery? = null
    private var mEncounterRecyclerView: IRecyclerView? = null
    /**
     * Direction read from "direction_key"; every isFrom* check, the URL filters in getFilterUrl
     * and the titles in onStart depend on it, and it stays null when the fragment has no
     * arguments.
     */
    internal var mNavigationDirection: String? = null
    /**
     * Id of the row last chosen for a preview or a share; starts as NONE and is overwritten on
     * each such action.
     */
    private var mEncounterId = NONE
    /**
     * Label of the long-press option the user picked; showShareDialog acts only when it equals
     * "Share via eFax".
     */
    private var mShareOption: String? = null
    /**
     * Created in onCreate from the activity; getEncounterList and load-more skip their requests
     * while it is null.
     */
    internal var mEncounterServices: EncounterServices? = null
    /**
     * Holds the callback of the first-page request while it is pending;
     * updateEncounterListCallback sets it back to null.
     */
    internal var mEncListCallBack: CallBack? = null
    /**
     * Deserialized from CASE_DATA_KEY; its caseObj feeds the search model and decides how a CCM
     * click records its ids.
     */
    private var mCaseDirectionModel: CaseDirectionModel? = null
    /**
     * Rebuilt by setProviderInfoModel before each preview, and the caller then overwrites its
     * mDirection for that preview.
     */
    private var mProviderInfoModel: ProviderInfoModel? = null
    /**
     * Assigned only in the eFax and share-data modes, where the select-all row is shown.
     */
    private var mSelectAllCheckbox: CheckBox? = null

    /**
     * Encounter id whose sections were requested in past-encounter mode; getSectionCallBack passes
     * it to the import listener together with the chosen sections.
     */
    private var mPastEncounter = NONE
    /**
     * True while a load-more request may start; set false while a page is in flight and back to
     * true in loadMoreCallBack, so only one page request runs at a time.
     */
    private var isLoadingMore = true
    /**
     * True while a pull-to-refresh request is pending; it makes a second pull return at once, and
     * updateEncounterListCallback clears it.
     */
    private var isRefresh = false
    /**
     * Receives the sections picked in past-encounter mode; when it is null the picked sections are
     * not passed on, but the fragment still closes.
     */
    private var mImportSectionListener: OnSectionImportListener? = null

    fun setImportListener(importSectionListener: OnSectionImportListener?) {
        this.mImportSectionListener = importSectionListener
    }

    /**
     * The "encounter_id" argument; it is excluded from the past-encounter query and is the id
     * unlocked over the socket in onDestroyView.
     */
    private var mSelectedEncId = NONE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The services object is bound to the host activity and is used by every list, section and
        // note request below.
        mEncounterServices = EncounterServices(act)
        // Keeps the patient selected at creation time; pid, the title in onStart and the AWV and
        // RPM flows read this copy.
        mSelectedPatient = AppData.getInstance().selectedPatient
        // Arguments are present only when the fragment is built by getInstance; without them the
        // direction, the selected id and the case model keep their defaults.
        if (arguments != null) {
            mNavigationDirection = requireArguments().getString("direction_key")
            mSelectedEncId = requireArguments().getString("encounter_id")
            mCaseDirectionModel = getSerialize(CASE_DATA_KEY) as CaseDirectionModel?
        }
        // Drops any note preview left over from an earlier screen before a new list is shown.
        ParseDataListModel.clearPreview()
        val listSearchModel = EncounterListSearchModel.getInstance()
        // Points the shared search model at this case; it becomes null when no case model was
        // passed.
        listSearchModel.caseListingObj = mCaseDirectionModel?.caseObj
        // The options menu carries the search action handled in onOptionsItemSelected, and whether
        // it is enabled depends on the Dikto-draft and chat-share checks.
        setHasOptionsMenu(!isFromDiktoDraftEnc() || !isFromChatSharePatEnc())
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_case_encounter, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Resets the shared signed-note flag each time this list view is built.
        AppData.getInstance().isNoteSigned = false
        mAquery = AQuery(act, view)

        // The recycler comes with a floating add button; its option comes from getAddBtnOption on
        // the base class.
        mEncounterRecyclerView = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAquery,
            getAddBtnOption())
        // The empty-list text stays blank until updateEncounterListCallback knows whether any rows
        // came back.
        Util.setListViewEmptyViewText(mAquery, NONE)

        mSwipeLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAquery)

        // A pull goes through loadRefreshRecords, which ignores the pull while an earlier refresh
        // is still pending.
        RefreshLayoutUtil.setOnRefreshListener(mAquery, mSwipeLayout) {
            loadRefreshRecords()
        }

        // The scroll listener ties the swipe layout to the scroll state of the same recycler view.
        val rv: RecyclerView? = mEncounterRecyclerView as RecyclerView?
        RefreshLayoutUtil.setRefreshScrollListener(rv, mSwipeLayout)

        // In past-encounter mode, or after getFilterUrl set the open-note flag, cached rows are
        // dropped so no stale list shows; the flag is reset so the clearing happens only once.
        if (isFromPastEnc() || EncounterUtil.sIsOpenNote) {
            //For showing new data for preview
            EncountersListModel.getInstance().onClearData()
            EncounterUtil.sIsOpenNote = false
        }
        // Binds the adapter to whatever EncountersListModel holds now, which may be rows cached
        // from an earlier visit, so something shows before the network reply.
        setEncounterAdapter(false)

        if (EncountersListModel.getInstance()
                .isValidData()
        ) {
            setEncounterAdapter(false)
        }

        // The select-all row is hidden by default and shown only in the two attach modes, where
        // the adapter is built with checkboxes.
        goneView(mAquery, R.id.suggested_select_all_layout)
        if (isFromEFax() || isFromShareData()) {
            showView(mAquery, R.id.suggested_select_all_layout)
            // The checkbox starts unchecked each time the view is built, matching the "Select All"
            // label.
            mSelectAllCheckbox = mAquery!!.id(R.id.suggested_select_all_checkbox).visible().checkBox
            mSelectAllCheckbox!!.isChecked = false

            // The label is updated first, and then the checked state is pushed to every row in the
            // adapter.
            mSelectAllCheckbox!!.setOnClickListener { updateTopCheckText()
                mAdapter!!.updateAllItem(mSelectAllCheckbox!!.isChecked) }
        }

        EncounterListSearchModel.getInstance().setFiltersForDisplay(mNavigationDirection)
        // Selection modes show a progress dialog on the first load; plain case listing loads
        // without one.
        getEncounterList(isFromPastEnc() || isFromDiktoDraftEnc() || isFromChatSharePatEnc() || isFromEFax() ||
            isFromShareData())

        //on floating button item click
        RecyclerViewUtil.setFloatingListener(mAquery) {
            // Clears the case-encounter draft data first; when the encounter settings are not
            // valid the tap does nothing more.
            CaseEncDataModel.getInstance().onClearData()
            if (!EncounterSettingsModel.getInstance().isValidData()) {
                return@setFloatingListener
            }
            EncounterUtil.openAddPatientFragment(act, mCaseDirectionModel, mNavigationDirection)
        }
        // This same filter list is rendered by FilterUtil and rebuilt when results are cleared.
        val appliedFilters = EncounterListSearchModel.getInstance().appliedFilters

        // The lambda receives the filter chip container, the filter text and the result count
        // view; the listeners are wired only when all three exist.
        FilterUtil.showAppliedFilters(mAquery, appliedFilters) { llClearResults: FlowLayout?, tvAppliedFilters: TextView?, tvResultsCounts: TextView? ->
            if (null != tvResultsCounts && null != tvAppliedFilters && null != llClearResults) {
                // Tapping the result count resets the search to the mode's defaults, reloads page
                // 1 with progress, redraws the chips for case listing, and then lets FilterUtil
                // clear the results using the filter count.
                tvResultsCounts.setOnClickListener {
                    EncounterListSearchModel.getInstance().resetSearchData(mNavigationDirection)
                    EncounterListSearchModel.getInstance().setFiltersForDisplay(mNavigationDirection)
                    getEncounterList(true)

                    if (mNavigationDirection.equals("direction_case_listing", true)) {
                        llClearResults.removeAllViews()
                        FilterUtil.setFlowLayout(llClearResults, appliedFilters)
                    }

                    FilterUtil.performClearResults(mAquery, appliedFilters!!.size, mNavigationDirection)
                }

                // Tapping the chips or the filter text opens the same search screen as the menu
                // action.
                llClearResults.setOnClickListener { getSearchFilterFrag() }

                tvAppliedFilters.setOnClickListener { getSearchFilterFrag() }
            }
        }

        // The add button is hidden for inactive patients and in every pick or attach mode except
        // share-data.
        if (isFromPastEnc() || isPatNotActive() || isFromDiktoDraftEnc() ||
            isFromChatSharePatEnc() || isFromEFax()
        ) {
            goneView(mAquery, R.id.addFloatingBtn)
        }

        // Dikto draft selection hides the filter view; the list is already limited to drafts by
        // getFilterUrl.
        if (isFromDiktoDraftEnc()) {
            goneView(mAquery, R.id.filter_View)
        }
        if (isFromEFax() || isFromShareData()) {
            showView(mAquery, R.id.llBottomButtons)
            (mAquery!!.id(R.id.btnSave).text("Attach") as AQuery).clicked {
                // Tapping "Attach" adds the checked rows to PatAttachEncModel; with nothing
                // checked it shows a toast and the screen stays open.
                if (mAdapter != null) {
                    val selectedItem = mAdapter!!.selectedItem
                    if (ListUtil.isValidList(selectedItem)) {
                        PatAttachEncModel.getInstance().addEncList(selectedItem)
                        // With a pass-data listener the result is signalled through
                        // setTransferData(null) and the fragment pops itself; otherwise the stack
                        // is popped back to the fragment tagged ZALTERO_TAG.
                        if (mOnPassDataListener != null) {
                            setTransferData(null)
                            onCustomBackPress()
                        } else {
                            Util.popupUntilPassingFragment(
                                act, ZalteRoUtils.ZALTERO_TAG)
                        }
                    } else {
                        showToast("Please select at least one encounter to continue.")
                    }
                }
            }
            // Cancel only goes back; nothing is added to PatAttachEncModel.
            val btnClose: AQuery = mAquery!!.id(R.id.btnCancel) as AQuery
            btnClose.clicked { onCustomBackPress() }
        }

        // Every mode except past-encounter disconnects the socket here; past-encounter mode still
        // uses it in onDestroyView to release the import lock.
        if (!isFromPastEnc()) {
            //disconnect socket connection
            SocketUtil.getInstance().socketDisconnected()
        }
    }

    private fun updateTopCheckText() {
        // Checked shows "Deselect All" and unchecked shows "Select All", so the label names what
        // the next tap will do.
        mSelectAllCheckbox!!.text = if (mSelectAllCheckbox!!.isChecked) "Deselect All" else "Select All"
    }


    private fun isFromPastEnc(): Boolean {
        return EncounterUtil.isFromPastEncounter(mNavigationDirection)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears existing items first so the menu holds only the items from pending_note_menu.
        menu.clear()
        inflater.inflate(R.menu.pending_note_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        //noinspection SimplifiableIfStatement
        val id = item.itemId
        // Only the search action is handled here; every other item goes to the superclass.
        if (id == R.id.action_note_search) {
            getSearchFilterFrag()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun getSearchFilterFrag() {
        // The lambda runs when the user applies filters: it empties the cached rows, sets page 1,
        // rebuilds the search URL for the mode (getEncounterList builds its own copy again),
        // refreshes the chips and reloads with progress.
        val fragment = this
        val listFragment = EncounterListSearchFragment.getInstance(
            mNavigationDirection
        ) {
            //clear the records
            EncountersListModel.getInstance().onClearData()
            EncounterListSearchModel.getInstance().page = 1
            // set search filter
            EncounterListSearchModel.getInstance().getSearchUrl(pid, false, mNavigationDirection)
            // set values in model -> to show them on case listing
            EncounterListSearchModel.getInstance().setFiltersForDisplay(mNavigationDirection)
            //perform search on results
            getEncounterList(true)
        }
        fragment.pushScreen(listFragment)
    }

    /**
     * AWV Wizard, wizard click if exist encounter id
     */
    private fun completeAWVWizardClick(dataModel: EncounterData?) {
        if(null != dataModel && TextUtils.isValidValues(dataModel.encounter)) {
            // The id is stored both on the selected patient and in AppData, and the provider
            // reviewer lookup below then runs for this encounter.
            val encId = TextUtils.getValidText(dataModel.encounter)
            AppData.getInstance().selectedPatient.awvEncounterId = encId
            AppData.getInstance().setAWVEncounterId(encId)
            //get the provider name
            AWVUtil.getInstance().getReviewedByProviderService(act, NONE, false)
            // Stepper data and visited steps are cleared so the wizard does not resume an earlier
            // encounter's steps.
            AWVStepperModel.getInstance().onClearData()
            AWVDataModel.getInstance().visitedSteps.clear()
            // Loads the self-assessment step; only when that service reports back is leftover
            // wizard data cleared and the wizard started with true.
            AWVStepperDataModel.getInstance().performStepperService(act,
                AWVSetupUtils.StepperSlug.SELF_ASSESSMENT,
                false, true) {  //clear if awv wizard button exist that was added
                AWVUtil.clearAWVWizardData()
                //start wizard

                AWVUtil.getInstance().startAWVWizard(act, true)
            }
        } else {
            showToast("No encounter id found")
        }
    }

    /**
     * create encounter response callback for saving new awv encounter
     */
    fun completeEncounterCallback(caller: Any?, response: Any?) {
        // Service callback for creating an AWV encounter: the reply is stored in the
        // AWVEncounterModel singleton and read back from there.
        AWVEncounterModel.getInstance().setList(response as AWVEncounterModel?)
        if (ServiceUtil.isValidCode(AWVEncounterModel.getInstance().response.code)) {
            // With a valid code but invalid data nothing happens and no message is shown; only an
            // invalid code produces a toast.
            if (AWVEncounterModel.getInstance().isDataValid) {
                // The new encounter id goes to the selected patient and AppData before the wizard
                // starts, here with false.
                AppData.getInstance().selectedPatient
                    .awvEncounterId = AWVEncounterModel.getInstance().response.data.encounterId
                AppData
                    .getInstance().setAWVEncounterId(
                        TextUtils.getValidText(AWVEncounterModel.getInstance().response.data.encounterId))

                //get the provider name
                AWVUtil.getInstance().getReviewedByProviderService(act, NONE,
                    false)
                //clear if awv wizard button exist that was added
                AWVUtil.clearAWVWizardData()
                //start wizard
                AWVUtil.getInstance().startAWVWizard(act, false)
            }
        } else {
            showToast(ServiceUtil.getServiceMsg(AWVEncounterModel.getInstance().response.message))
        }
    }

    /**
     * check if the encounter has been deleted
     */
    private fun isEncounterDeleted(encounterModel: EncounterData): Boolean {
        // The encounter counts as deleted whenever isNotPositiveInt returns false for its deleted
        // value.
        return !TextUtils.isNotPositiveInt(encounterModel.deleted)
    }

    private fun setProviderInfoModel(encounterModel: EncounterData) {
        // Built from the row and the case model for each click; callers then overwrite mDirection
        // on the returned object.
        mProviderInfoModel = EncounterUtil.getProviderInfo(encounterModel, mCaseDirectionModel)
    }

    /**
     * Show the eFax dialog
     */
    private fun showShareDialog(notePath: String, encounterModel: EncounterData) {
        // Only the "Share via eFax" option opens the fax screen; any other label leaves this
        // method without effect. notePath is either an imported note's PDF path or the uuid
        // returned by performNotePreview.
        if (mShareOption.equals("Share via eFax", true)) {
            //show efax dialog
            val dialogFragment = ShareDataViaFaxFragment.getInstance("Share Provider Note",
                notePath, encounterModel)
            pushScreen(dialogFragment)
        }
    }

    /**
     * open email dialog
     */
    private fun shareBillViaEmailDialog(billPath: String?, title: String) {
        // Opens the email dialog from ShDataUtilNEW with a fixed "Share Provider Note" heading,
        // the given path and title, and the selected patient.
        val shareDialog = ShDataUtilNEW.getInstance()
            .showEmailDialogFragment(getThis(), "Share Provider Note", billPath,
                title, mSelectedPatient, false, false)
    }


    /**
     * With paginationCall true and an adapter already present, only the check listener is
     * re-registered; otherwise a new adapter is built on the shared rows with its load-more and
     * click listeners. When the activity is no longer valid the existing adapter is only notified,
     * and in every case the top count text is updated from the latest meta.
     */
    private fun setEncounterAdapter(paginationCall: Boolean) {
        if (isValidAct) {
            if (mAdapter != null && paginationCall) {
                // Whenever a row's checkbox changes, select-all mirrors whether every row is
                // checked, and its label follows.
                mAdapter!!.setOnCheckChangeListener { _: Any? ->
                    mSelectAllCheckbox!!.isChecked = mAdapter!!.allChecked
                    updateTopCheckText()
                }
            } else {
                if (isValidRv()) {
                    //clear the value
                    mEncounterRecyclerView!!.setAdapter(null)
                    // The third argument turns on row checkboxes in the eFax and share-data modes.
                    mAdapter = EncounterListAdapter(
                        act, EncountersListModel.getInstance().response.data,
                        isFromEFax() || isFromShareData()
                    )

                    //set the swipe settings
                    RecyclerViewUtil.setRecyclerSetting(act, mEncounterRecyclerView as RecyclerView?)
                    //set the pagination listener
                    RecyclerViewUtil.setRecyclerSettingWithLoadMore(act, mEncounterRecyclerView, object : LoadMoreListener(
                        mEncounterRecyclerView
                    ) {
                        override fun onLoadMore() {
                            // While a page request is in flight a second scroll to the bottom only
                            // stops the spinner and returns.
                            if (!isLoadingMore) {
                                RefreshLayoutUtil.onRefreshFinish(mSwipeLayout)
                                return
                            }
                            // The stored meta is refreshed before the check, so the next-page
                            // decision uses the last reply; for example on page 3 of 3 no request
                            // is sent.
                            PaginationUtil.getInstance().setPaginationMeta(EncountersListModel.getInstance().response.meta)
                            if (PaginationUtil.getInstance()
                                    .isNotValidNextPage(EncounterListSearchModel.getInstance().page)
                            ) {
                                RefreshLayoutUtil.onRefreshFinish(mSwipeLayout)
                                return
                            }

                            //set load more to false -> making one request at a time
                            isLoadingMore = false
                            //start the progress bar loading
                            RefreshLayoutUtil.setRefresh(mSwipeLayout)
                            // The flag is cleared and the spinner started before the page number
                            // is raised, so a repeated scroll cannot send the same page twice.
                            startLoading()
                            //getting next page
                            EncounterListSearchModel.getInstance().page++
                            if (null != mEncounterServices) {
                                //calling service to get search results
                                var searchUrl = EncounterListSearchModel.getInstance()
                                    .getSearchUrl(pid, false, mNavigationDirection)
                                searchUrl = getFilterUrl(searchUrl)
                                // The URL is rebuilt after the page increment, so it asks for the
                                // next page with the same mode filters; its reply goes to
                                // loadMoreCallBack.
                                val service = mEncounterServices!!
                                service.getCaseEncounters(searchUrl,
                                    CallBack(getThis(), "loadMoreCallBack"), false)
                            }
                        }
                    })
                    //set the list data
                    mEncounterRecyclerView!!.setIAdapter(mAdapter)
                }

                // Attach modes select rows with checkboxes, so tap and long-press handlers are
                // registered only in the other modes.
                if (!isFromEFax() && !isFromShareData()) {
                    //set select item click -> to open patient detail fragment
                    mAdapter!!.setOnItemClickListener { item ->
                        val encounterModel = item as EncounterData
                        if (isFromPastEnc()) {
                            // In past-encounter mode only previewable rows react: the id is kept
                            // for the import and the sections are fetched into getSectionCallBack;
                            // rows of any other kind are ignored.
                            if (encounterModel.isValidPreview) {
                                mPastEncounter = encounterModel.encounter
                                mEncounterServices!!.getProviderSectionById(
                                    encounterModel.encounter,
                                    CallBack(getThis(),
                                        "getSectionCallBack"),
                                    true)
                            }
                            return@setOnItemClickListener
                        } else if (isFromDiktoDraftEnc()) {
                            // The chosen draft is stored on the link model before its note is
                            // fetched, and getNoteCallback then reads both.
                            LinkEncToDiktoNotesModel.getInstance()
                                .encounterData = encounterModel
                            //call api for getting encounter note details
                            mEncounterServices!!.getProviderNoteById(encounterModel.encounter,
                                CallBack(getThis(),
                                    "getNoteCallback"), true)
                            return@setOnItemClickListener
                        } else if (isFromChatSharePatEnc()) {
                            // A chat share is allowed only for a previewable non-psych row;
                            // otherwise the row's authMsg is shown in a dialog.
                            if (encounterModel.isValidPreview && !encounterModel.isPsychEnc) {
                                setProviderInfoModel(encounterModel)
                                mProviderInfoModel!!.mDirection = "direction_chare_pat_enc_chat"
                                //get the encounter id of item clicked
                                mEncounterId = encounterModel.encounter
                                //perform preview and set the preview encounter id
                                EncounterUtil.getInstance()
                                    .performPreview(act, mNavigationDirection, encounterModel,
                                        mProviderInfoModel, {
                                            // Once the preview data is ready the preview screen
                                            // opens, and any data it passes back is forwarded
                                            // through setTransferData.
                                            val fragment = ProviderNotePreviewFragment.newInstance(
                                                mNavigationDirection, mEncounterId,
                                                ParseDataListModel.getInstance().response.data.preview,
                                                mProviderInfoModel
                                            )
                                            fragment.setDataPassListener { transferData: Any? ->
                                                setTransferData(
                                                    transferData
                                                )
                                            }
                                            pushScreen(fragment)
                                        }, true)
                            } else {
                                DialogUtil.showInfoHtmlDialog(MainActivity.sMainInstance, DialogUtil.CONFIRM,
                                    encounterModel.authMsg, null)
                            }
                            return@setOnItemClickListener
                        } else if (EncounterUtil.isTypeImportedNote(encounterModel)) {
                            // Imported notes open straight to a preview with their own direction;
                            // rows that cannot be previewed do nothing.
                            if (encounterModel.isValidPreview) {
                                setProviderInfoModel(encounterModel)
                                mProviderInfoModel!!.mDirection = "direction_imported_note"
                                //get the encounter id of item clicked
                                mEncounterId = encounterModel.encounter
                                //perform preview and set the preview encounter id
                                EncounterUtil.getInstance()
                                    .performPreview(act, mNavigationDirection, encounterModel,
                                        mProviderInfoModel, null, true)
                            }
                            return@setOnItemClickListener
                        } else if (EncounterUtil.isTypeRPM(encounterModel.type)) {
                            // A pending RPM row reopens enrollment at step index 7; any other
                            // status opens the RPM summary for the selected patient.
                            if (encounterModel.status.equals("pending", true)) {
                                EnrollmentDataModel.getInstance().currentIndex = 7
                                val enrollmentWizardPagerFragment = EnrollmentWizardPagerFragment.newInstance(NavigationDirections.RPM_ENROLLMENT)
                                pushScreen(enrollmentWizardPagerFragment)
                            } else {
                                pushScreen(RPMSummaryPagerFragment.newInstance(mSelectedPatient))
                            }
                            return@setOnItemClickListener
                        }
                        // Rows not handled above are dispatched by encounter type in
                        // performItemClick.
                        performItemClick(encounterModel)
                    }

                    // Long press is offered only in plain listing modes; the pick modes use a tap
                    // only.
                    if (!isFromPastEnc() && !isFromDiktoDraftEnc() && !isFromChatSharePatEnc()) {
                        //Set the listener on item long click
                        mAdapter!!.setOnItemLongClickListener { item -> performItemLongClick(
                            item as EncounterData
                        ) }
                    }
                }
            }
        } else {
            // Without a valid activity no adapter is built; an existing one is only asked to
            // redraw.
            if (mAdapter != null) mAdapter!!.notifyDataSetChanged()
        }
        // Runs on every path so the count text always matches the last meta held by the shared
        // model.
        RecyclerViewUtil.setListTopText(mAquery, EncountersListModel.getInstance().response.meta)
    }

    internal val pid: String
        get() {
            // Dikto and chat modes take the patient id from their link models; the other modes use
            // the selected patient.
            if (isFromDiktoDraftEnc()) {
                return LinkEncToDiktoNotesModel.getInstance().patientId
            } else if (isFromChatSharePatEnc()) {
                return LinkEncToChatMessageModel.getInstance().patientId
            } else {
                // With no selected patient the id stays NONE, and that value goes into the search
                // URL.
                var pid = NONE
                if (null != mSelectedPatient) {
                    pid = mSelectedPatient!!.pid
                }
                return pid
            }
        }

    /**
     * callback for section list response
     */
    fun getSectionCallBack(caller: Any?, response: Any?) {
        // Reply to the section request made on a past-encounter tap; it is stored in the
        // ImportNoteSectionModel singleton and read back from there.
        ImportNoteSectionModel.getInstance().setList(response as ImportNoteSectionModel?)
        if (ServiceUtil.isValidCode(ImportNoteSectionModel.getInstance().response.code)
            && ImportNoteSectionModel.getInstance().isValidNotes) {
            // Locked sections are marked before the dialog opens, so the selection dialog sees the
            // updated flags.
            ImportNoteSectionModel.getInstance().updateLockedSections()
            //show search dialog for selection sections
            SearchUtil.getInstance().loadSearchDialog(
                getThis(), ImportNoteSectionModel.getInstance().response.data.notes,
                "Note Sections", ArrayList<Any?>(), false, false
            ) { listData ->
                getThis().setKeyBoardListener()
                // The dialog result is filtered to provider note sections and passed on with the
                // past encounter id; when no listener is set the sections are dropped.
                if (null != mImportSectionListener) {
                    //pass the selected sections along with the past encounter id
                    val clonedObjectList = getThis().getClonedData(listData)
                    // mPastEncounter was set on the same tap that requested these sections.
                    mImportSectionListener!!.setSection(clonedObjectList,
                        mPastEncounter)
                }
                // pop the fragment
                getThis().onCustomBackPress()
            }
        } else {
            showToast(ServiceUtil.getServiceMsg(ImportNoteSectionModel.getInstance().response.message))
        }
    }

    /**
     * get note callback
     */
    fun getNoteCallback(caller: Any?, response: Any?) {
        // Reply to the note request made on a Dikto draft tap; on success the choice menu opens,
        // otherwise the service message is shown.
        ParseDataListModel.getInstance().setList(response as ParseDataListModel?)
        if (ServiceUtil.isValidCode(ParseDataListModel.getInstance().response.code)
            && ParseDataListModel.getInstance().isValidData) {
            //inflate options menu
            openDiktoOptionsMenu()
        } else {
            showToast(ServiceUtil.getServiceMsg(ParseDataListModel.getInstance().response.message))
        }
    }

    private fun getClonedData(listData: List<*>?): ArrayList<ProviderNoteSection> {
        val sectionList: ArrayList<ProviderNoteSection> = ArrayList()
        // A null or invalid list gives an empty result; the same section instances are added to
        // the new list, and entries of other types are skipped.
        if (ListUtil.isValidList(listData)) {
            for (data in listData!!) {
                if (data is ProviderNoteSection) {
                    sectionList.add(data)
                }
            }
        }
        return sectionList
    }

    /**
     * handle click event
     */
    private fun performItemClick(item: EncounterData) {
        if (EncounterUtil.isTypeProNote(item.type)) {
            // Provider notes open when they are open notes or the user is authorized; otherwise
            // the authorization message is shown if there is one, and with no message the tap does
            // nothing.
            if (item.isOpenNote) {//check if draft_back note or open note option
                invokeEncounter(item)
            } else if (item.confidentAccess.authorized) {
                //open note
                invokeEncounter(item)
            } else if (isTextValid(item.confidentAccess.authorizedMsg)) {
                DialogUtil
                    .showInfoHtmlDialog(MainActivity.sMainInstance,
                        DialogUtil.CONFIRM, item.confidentAccess.authorizedMsg, null)
            }
        } else if (EncounterUtil.isTypeCCM(item.type)) {
            // CCM clicks switch the title item to CCM, turn off the AWV flow and clear problem
            // data before opening the CCM summary.
            DocToMeApplication.prefs.setActionBarThirdItem(NavToolBar.ThirdTitle.TITLE_CCM)
            DocToMeApplication.prefs.setAWVFlow(false)
            ProblemDataModel.getInstance().onClearData()
            // Inside a case the ids are stored as the patient's last CCM encounter and case;
            // without a case object or case model they go through updateEncounterCaseId.
            if (mCaseDirectionModel != null) {
                if (mCaseDirectionModel!!.caseObj != null) {
                    AppData.getInstance().selectedPatient.lastCcmEncounterId = item.encounter
                    AppData.getInstance().selectedPatient.lastCcmCaseId = item.caseId
                } else {
                    PatientUtil.updateEncounterCaseId(item.encounter, item.caseId)
                }
            } else {
                PatientUtil.updateEncounterCaseId(item.encounter, item.caseId)
            }
            AppData.getInstance().setShowAllCcm(false)
            //navigate user to CCM display summary screen directly
            pushScreen(CCMSummaryPagerFragment.newInstance(AppData.getInstance().selectedPatient))
        } else if (EncounterUtil.isTypeAWV(item.type)) {
            // Draft AWV rows resume the wizard for that encounter; any other status opens the
            // summary with the AWV flow turned on.
            if (EncounterUtil.isValidStatus(item.status, "draft")) {
                DocToMeApplication.prefs.setAWVFlow(false)
                DocToMeApplication.prefs.setActionBarThirdItem(NavToolBar.ThirdTitle.TITLE_AWV)
                completeAWVWizardClick(item)
            } else {
                //get the last encounter id if exist
                if (null != mSelectedPatient &&
                    TextUtils.isValidValues(mSelectedPatient!!.lastAWEncounterId)
                ) {
                    // The summary uses the patient's last AWV encounter id when one exists;
                    // otherwise the ids already held in AppData stay in place.
                    AppData.getInstance().selectedPatient
                        .awvEncounterId = mSelectedPatient!!.lastAWEncounterId
                    AppData
                        .getInstance().setAWVEncounterId(
                            TextUtils.getValidText(mSelectedPatient!!.lastAWEncounterId))
                    //get the provider name
                    AWVUtil.getInstance().getReviewedByProviderService(act, NONE,
                        false)
                }
                // Setting AWV flow to on using sharedPrefs
                DocToMeApplication.prefs.setAWVFlow(true)
                pushScreen(AWVSummaryFragment.newInstance(CCMUtils.DIRECTION_CARE_PLAN))
            }
        } else if (EncounterUtil.isTypeMedication(item.type)) {
            DocToMeApplication.prefs.setActionBarThirdItem(NavToolBar.ThirdTitle.TITLE_CCM)
            DocToMeApplication.prefs.setAWVFlow(false)
            // eRx pager state and listeners are reset before the pager opens on this encounter
            // with an empty second argument.
            ERXUtils.sErxPagerStarted = false
            ERXUtils.clearPagerListeners()
            pushScreen(ERXPagerFragment.newInstance(item.encounter, ""))
        }
    }

    /**
     * handle the process to open the note of the clicked encounter
     */
    private fun invokeEncounter(encounterModel: EncounterData) {
        // get provider info and case obj
        setProviderInfoModel(encounterModel)
        // Provider info is built first because every branch below passes it on. Deleted rows open
        // a read-only preview whatever their status.
        if (isEncounterDeleted(encounterModel)) { //check if deleted encounter
            mProviderInfoModel!!.mDirection = "providerDeletePreview"
            //get the encounter id of item clicked
            mEncounterId = encounterModel.encounter
            //perform preview and set the preview encounter id
            EncounterUtil.getInstance()
                .performPreview(act, mNavigationDirection, encounterModel,
                    mProviderInfoModel, null, true)
            return
        } else if (EncounterUtil.isValidStatus(encounterModel.status, "draft")) {
            //get the encounter id of item clicked
            mEncounterId = encounterModel.encounter
            // A draft opens for editing: note section, parse and bill provider data are cleared so
            // the editor starts from this encounter alone.
            NoteSectionListModel.getInstance().onClearData()
            ParseDataListModel.getInstance().onClearData()
            EncounterBillUtil.getInstance().setProviderInfo(null)
            //set the case_id and encounter id in AppData selected patient object also here
            PatientUtil.updateEncounterCaseId(
                encounterModel.encounter, encounterModel.caseId)
            // updateEncounterCaseId runs first, so the note editor finds this encounter and case
            // on the selected patient.
            EncounterUtil.invokeNote(act, mNavigationDirection, mProviderInfoModel)
        } else if (EncounterUtil.isValidStatus(encounterModel.status, "signed")) {
            //get the encounter id of item clicked
            mEncounterId = encounterModel.encounter
            //set the case_id and encounter id in AppData selected patient object also here
            PatientUtil.updateEncounterCaseId(
                encounterModel.encounter, encounterModel.caseId)
            // Signed notes open as a preview; a status that is neither draft nor signed leaves the
            // tap without effect.
            EncounterUtil.getInstance()
                .performPreview(act, mNavigationDirection, encounterModel,
                    mProviderInfoModel, null, true)
        }
    }

    /**
     * Builds the long-press menu from the row's type, status and bill state, and shows no dialog
     * when the list is empty. For example, a signed provider note with billing allowed, no
     * generated bill, the unsign permission and canUnSign set gives "Create eSuperBill", "Unsign
     * Encounter", "Share via eFax".
     */
    private fun performItemLongClick(item: EncounterData) {
        val menuItemList: ArrayList<String?> = ArrayList()
        if (EncounterUtil.isTypeProNote(item.type)) {
            // Deleted provider notes offer only "View eSuperBill", and only when the bill is
            // charged; they use their own dialog and return before the shared one.
            if (isEncounterDeleted(item)) {
                if (item.isGeneratedEsuperBill) {
                    if (TextUtils.isValidValues(item.eSuperBillStatus)) {
                        if (ESuperBillUtil.isBillCharged(item.eSuperBillStatus)) {
                            menuItemList.add("View eSuperBill")
                        }
                    }
                }

                // This dialog handles only the view action, because that is the only label the
                // deleted branch can add.
                if (!menuItemList.isEmpty()) { //show note dialog
                    DialogUtil.showOptionDialog(act, NONE, ListUtil.getArrayFromList(menuItemList)) { position: Int ->
                        val selectedName = menuItemList[position]
                        //call on click listener
                        if (selectedName.equals("View eSuperBill", true)) {
                            EncounterBillUtil.getInstance()
                                .performeSuperbillDetail(act,
                                    item.eSuperBillStatus, item.encounter)
                        }
                    }
                }
                return
            } else {
                //show billing options only when the billing type allows it
                if (EncounterUtil.showBillingOption(item.billingType)) {
                    // A generated bill in draft or signed state gets the edit-or-view label from
                    // ESuperBillUtil; a charged bill gets view; with no bill generated, create is
                    // offered.
                    if (item.isGeneratedEsuperBill) {
                        //add superbill option
                        if (TextUtils.isValidValues(item.eSuperBillStatus)) {
                            if (ESuperBillUtil.isBillDraft(item.eSuperBillStatus)
                                || ESuperBillUtil.isBillSigned(item.eSuperBillStatus)
                            ) {
                                // The label returned here is matched in the dispatch below against
                                // "Edit eSuperBill" or "View eSuperBill".
                                menuItemList.add(ESuperBillUtil.isBillEditOrView(item))
                            } else if (ESuperBillUtil.isBillCharged(item.eSuperBillStatus)
                            ) {
                                menuItemList.add("View eSuperBill")
                            }
                        }
                    } else {
                        menuItemList.add("Create eSuperBill")
                    }
                }

                // Unsign needs a signed status, the non-CCM unsign permission, no superbill status
                // and the row's own canUnSign flag.
                if (isEqualStr(item.status, "signed")
                    && GlobalACLModel.getInstance().isNonCCMUnSign
                    && !isTextValid(item.eSuperBillStatus) && item.canUnSign) {
                    menuItemList.add("Unsign Encounter")
                }

                // Any row with a status can be shared by eFax; previews are added only for draft
                // notes.
                if (isTextValid(item.status)) {
                    menuItemList.add("Share via eFax")
                }

                if (EncounterUtil.isDraftNote(item)) {
                    menuItemList.add("Preview Note")
                }
            }
        } else if (EncounterUtil.isTypeCCM(item.type)) {
            menuItemList.add("Edit Billing Information")
        } else if (EncounterUtil.isTypeAWV(item.type)) {
            if (!EncounterUtil.isValidStatus(item.status, "draft")) {
                menuItemList.add("Share via eFax")
            }
        }

        // The position from the dialog indexes back into the same list, so labels are matched here
        // by string.
        if (!menuItemList.isEmpty()) { //show note dialog
            DialogUtil.showOptionDialog(act, NONE, ListUtil.getArrayFromList(menuItemList)) { position: Int ->
                val selectedName = menuItemList[position]
                //call on click listener
                if (isEqualStr(selectedName, "Create eSuperBill")) {
                    EncounterBillUtil.getInstance()
                        .createESuperBillForEncounter(act,
                            item.encounter, pid, null, true)
                } else if (isEqualStr(selectedName, "Edit eSuperBill")) {
                    EncounterBillUtil.getInstance()
                        .performeSuperbillDetail(act,
                            item.eSuperBillStatus, item.encounter)
                } else if (isEqualStr(selectedName, "View eSuperBill")) {
                    EncounterBillUtil.getInstance()
                        .performeSuperbillDetail(act,
                            item.eSuperBillStatus, item.encounter)
                } else if (isEqualStr(selectedName, "Share via eFax")) {
                    // AWV rows share through the finish-AWV dialog after storing their id; other
                    // rows need isValidShare.
                    if (EncounterUtil.isTypeAWV(item.type)) {
                        AppData.getInstance().selectedPatient.awvEncounterId = item.encounter
                        AWVUtil.showFinishAWVDialogMenu(this, CCMUtils.DIRECTION_CARE_PLAN)
                    } else if (item.isValidShare) {
                        //getting selected share option
                        mShareOption = selectedName
                        //get the encounter id of item clicked
                        mEncounterId = item.encounter
                        // Imported notes share their stored PDF path; other notes are rendered to
                        // a preview first, and the returned uuid is shared.
                        if (EncounterUtil.isTypeImportedNote(item)) {
                            val billPath = item.encounterPdf
                            showShareDialog(billPath, item)
                        } else {
                            //perform preview and set the preview encounter id
                            EncounterUtil.getInstance()
                                .performNotePreview(this, mEncounterId) { uuid ->
                                    showShareDialog(uuid, item)
                                }
                        }
                    }
                } else if (isEqualStr(selectedName, "Delete Encounter")) {
                    EncounterUtil.getInstance().openDeleteEncounterFragment(act, item, null)
                } else if (isEqualStr(selectedName, "Edit Encounter")) {
                    if (item.isOpenNote) {
                        EncounterUtil.openEncForEdit(act, null, item)
                    }
                } else if (isEqualStr(selectedName, "Preview Note")) {
                    // Draft preview reuses the preview flow with its own direction; rows that
                    // cannot be previewed do nothing.
                    if (item.isValidPreview) {
                        setProviderInfoModel(item)
                        mProviderInfoModel!!.mDirection = "directDraftPreview"

                        //get the encounter id of item clicked
                        mEncounterId = item.encounter
                        //perform preview and set the preview encounter id
                        EncounterUtil.getInstance()
                            .performPreview(act, mNavigationDirection, item,
                                mProviderInfoModel, null, true)
                    }
                } else if (isEqualStr(selectedName, "Edit Billing Information")) {
                    //open ccm wizard
                    pushScreen(EnrollmentCareTeamFragment.newInstance(NavigationDirections.EDIT_CCM_FROM_SUMMARY))
                } else if (isEqualStr(selectedName, "Unsign Encounter")) {
                    // After unsign a general message is shown, and the list is reloaded from page
                    // 1 only when the general code reports success.
                    EncounterUtil.getInstance().performUnSign(act, item.encounter) {
                        showToast(Constants.getGeneralMsg())
                        //if service success -> update the list
                        if (ServiceUtil.isGeneralCodeValid()) {
                            getEncounterList(true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Refresh view only when list view is not loading items
     */
    private fun loadRefreshRecords() {
        // While a refresh is pending a second pull only stops the spinner, so at most one refresh
        // request is open.
        if (isRefresh) {
            //refresh is already in progress
            RefreshLayoutUtil.onRefreshFinish(mSwipeLayout)
            return
        }
        //mark the refresh as in progress
        isRefresh = true
        // Get limited number of records - set the page to first
        //reset the page to 1
        EncounterListSearchModel.getInstance().page = 1
        // Set filters for users
        EncounterListSearchModel.getInstance().setFiltersForDisplay(mNavigationDirection)
        // No progress dialog here, since the swipe spinner already shows; the spinner stops in
        // updateEncounterListCallback.
        getEncounterList(false)
    }

    fun loadMoreCallBack(caller: Any?, response: Any) {
        // Rows are appended before the adapter call so the adapter redraws with the new page; the
        // flag is reset afterwards so the next scroll can ask for another page.
        appendList(response)
        setEncounterAdapter(true)
        //reset the boolean to true -> new req can be made now
        isLoadingMore = true
        //stop the load more view on recycler view
        RecyclerViewUtil.stopLoadMoreView(mAquery)
        RefreshLayoutUtil.onRefreshFinish(mSwipeLayout)
    }

    /**
     * Appending new list with the current list whenever user load more item
     */
    private fun appendList(data: Any?) {
        // A valid page is appended and its meta copied into the shared model for the next page
        // check; otherwise the page number is stepped back, so after 2 to 3 with an invalid reply
        // the page returns to 2 and the next scroll asks for 3 again.
        val respModel = data as EncountersListModel
        //valid page check
        if (PaginationUtil.getInstance().isValidPage(respModel.response.meta)) {
            //add data to the current list
            EncountersListModel.getInstance().appendEncounters(respModel)
            //set the meta data -> to check pagination
            EncountersListModel.getInstance().response.meta = respModel.response.meta.clone()
        } else {
            // user stuck on that page and have no data to display without changing filter
            EncounterListSearchModel.getInstance().page--
        }
    }

    /**
     * Always starts from page 1 and replaces the callback, so the reply goes to
     * updateEncounterListCallback and rebuilds the list.
     */
    private fun getEncounterList(showProgress: Boolean) {
        if (null != mEncounterServices) {
            // runBlocking waits for the launched coroutine, so the URL is built and the request
            // issued before this method returns, on the calling thread.
            runBlocking {
                launch {
                    //set the page
                    EncounterListSearchModel.getInstance().page = 1
                    //calling service to get search results
                    var searchUrl = EncounterListSearchModel.getInstance()
                            .getSearchUrl(pid, false, mNavigationDirection)
                    searchUrl = getFilterUrl(searchUrl)
                    //registering callback for result on interface
                    mEncListCallBack = CallBack(getThis(), "updateEncounterListCallback")

                    val service: EncounterServices = mEncounterServices!!
                    service.getCaseEncounters(searchUrl, mEncListCallBack, showProgress)
                }
            }
        }
    }

    internal fun getFilterUrl(searchUrl: String): String {
        var searchUrl = searchUrl
        // Past-encounter mode also sets the open-note flag, which makes the next onViewCreated
        // drop cached rows; it asks only for signed provider notes other than the current one, for
        // example "...&encounter_type=provider_note&exclude_encounter_id=42&status=signed".
        if (isFromPastEnc()) {
            //set the open encounter list to note open
            EncounterUtil.sIsOpenNote = true
            searchUrl = TextUtils.getValidText(searchUrl)
            searchUrl += "&" + String.format("encounter_type=%s&exclude_encounter_id=%s&status=signed",
                "provider_note", TextUtils.getValidText(mSelectedEncId))
        } else if (isFromDiktoDraftEnc()) {
            searchUrl = TextUtils.getValidText(searchUrl)
            searchUrl += "&status=draft"
        } else if (isFromEFax() || isFromChatSharePatEnc()) {
            // eFax and chat share request signed rows, and when the URL carries an empty
            // encounter_type they also add encounter_type=provider_note; share-data and case
            // listing leave the URL unchanged.
            searchUrl = TextUtils.getValidText(searchUrl)
            searchUrl += "&status=signed"
            // The check looks for the literal text "encounter_type=&", so an empty type placed at
            // the very end of the URL is not matched.
            if (searchUrl.contains(
                    "encounter_type=&")
            ) {
                searchUrl = TextUtils.getValidText(searchUrl)
                searchUrl += "&encounter_type=provider_note"
            }
        }
        return searchUrl
    }

    /**
     * Get the response for the case encounter list
     *
     * @param caller:   default property (automatically initialized)
     * @param response: new model required for the response data
     */
    fun updateEncounterListCallback(caller: Any?, response: Any?) {
        // Reply to the first-page request; it replaces the shared rows, and the adapter is rebuilt
        // on them.
        EncountersListModel.getInstance().setList(response as EncountersListModel?)
        //hide or display the list view data
        setEncounterAdapter(false)
        // The pending callback is released once its reply arrives.
        mEncListCallBack = null
        // Paging meta is stored only for a valid code, so a failed reply leaves the previous meta
        // in place.
        if (ServiceUtil.isValidCode(EncountersListModel.getInstance().response.code)) {
            PaginationUtil.getInstance().setPaginationMeta(EncountersListModel.getInstance().response.meta)
        }
        if (EncountersListModel.getInstance().isValidData) {
            Util.setListViewEmptyViewText(mAquery, NONE)
        } else {
            Util.setListViewEmptyViewText(mAquery,
                "No encounter data found.")
        }
        // Clearing the flag here allows the next pull-to-refresh to start a request.
        if (isRefresh) isRefresh = false
        RefreshLayoutUtil.onRefreshFinish(mSwipeLayout)
    }

    override fun onStart() {
        super.onStart()

        /* set actionbar title below text */
        if (EncounterUtil.isFromCaseListing(mNavigationDirection)) { //set title for case listing
            // Case listing and Dikto draft selection set the text below the title; chat share sets
            // the action bar title instead.
            setTitleBarBelowText("Case Encounters")
        } else if (isFromDiktoDraftEnc()) { //set select encounter text
            setTitleBarBelowText("Select Encounter")
        } else if (isFromChatSharePatEnc()) { //set select encounter text
            setActionBarTitle("Attach Patient Note",
                null, false)
        }
        // close the Nuance request
        NuanceUtil.getInstance().close()
        // The attach modes show the selected patient's title, subtitle and header image, since
        // they lack the case-listing title.
        if (isFromEFax() || isFromShareData()) {
            setActionBarSubTitle(AppData.getInstance().getPatientTitle(mSelectedPatient),
                AppData.getInstance().getPatientSubTitle(mSelectedPatient), false)
            setHeaderImage(false, patPid)
        }
    }

    override fun onDestroyView() {
        hideTitleBarBelowTv()
        clearVariables()

        // In past-encounter mode the import lock on the current encounter is released as the view
        // goes away.
        if (isFromPastEnc()) {
            //unlock the past encounter import
            SocketUtil.getInstance().lockUnlockMisc(mSelectedEncId,
                "action_import_past_encounter", false)
        }
        super.onDestroyView()
    }

    private fun clearVariables() {
        try {
            // The helpers' return values are assigned back to the fields, and any exception is
            // ignored so teardown continues.
            mSwipeLayout = RefreshLayoutUtil.clearSwipe(mSwipeLayout)
            mEncounterRecyclerView = RecyclerViewUtil.clearRv(mEncounterRecyclerView)
        } catch (ignored: Exception) {
        }
    }

    private fun isValidRv(): Boolean {
        return mEncounterRecyclerView != null
    }

    internal fun getThis(): PatientEncounterListFragment {
        return this
    }

    private fun isFromDiktoDraftEnc(): Boolean {
        return EncounterUtil.isFromDiktoDraftEnc(mNavigationDirection)
    }

    private fun isFromChatSharePatEnc(): Boolean {
        return EncounterUtil.isFromChatSharePatEnc(mNavigationDirection)
    }

    private fun isFromEFax(): Boolean {
        return EncounterUtil.isFromEFax(mNavigationDirection)
    }

    private fun isFromShareData(): Boolean {
        // Compared directly with the ShDataUtilNEW constant instead of going through an
        // EncounterUtil check like the other modes.
        return isEqualStr(mNavigationDirection, ShDataUtilNEW.DIRECT_SHARE_DATA)
    }

    /**
     * create dikto note options menu
     */
    private fun openDiktoOptionsMenu() {
        // The three labels are matched by text in the dialog handler below, so each label must
        // stay the same in both places.
        val itemList: MutableList<String?> = ArrayList()
        itemList.add("Use DIKTO Note")
        itemList.add("Use Encounter Note")
        itemList.add("Merge Note Manually")
        //add dikto note model details to encounter model
        LinkEncToDiktoNotesModel.getInstance()
            .encNoteData = ParseDataListModel.getInstance().response.data
        val itemArray = itemList.toTypedArray()
        // The note data is copied to the link model before this dialog, so every choice can read
        // the draft encounter and its note.
        DialogUtil.showOptionDialog(act, NONE, itemArray) { position: Int ->
            if (TextUtils.areTwoStringEqual(itemList[position],
                    "Merge Note Manually")
            ) {
                //get the sections and pass it to sections comparison frag
                popupBack()

                // Merge pops this screen and replaces the fragment with the section comparison
                // screen; the other two choices save directly after a confirmation.
                val fragment = DiktoSectionsComparisonFragment
                    .newInstance()
                BaseActivity.replaceFragmentByTag(act, fragment)
            } else if (TextUtils.areTwoStringEqual(itemList[position],
                    "Use Encounter Note")
            ) {
                //update note
                updateEncounterFromDiktoNotes(false)
            } else if (TextUtils.areTwoStringEqual(itemList[position], "Use DIKTO Note")) {
                updateEncounterFromDiktoNotes(true)
            }
        }
    }

    /**
     * method to update the encounter from the dikto note
     */
    private fun updateEncounterFromDiktoNotes(isFromDiktoNote: Boolean) {
        val fragment = this
        // Saving proceeds only when the confirmation result is 0; after a successful save the
        // stack is popped back to the scribe pager.
        DialogUtil.showConformationDialog(act, DialogUtil.CONFIRM,
            "Are you sure you want to save " +
                    "the notes ?") { result: Int ->
            if (result == 0) {
                ScribeNotesUtil.getInstance()
                    .createEncounterFromExisting(act, fragment.getSectionsFromModel(isFromDiktoNote),
                        fragment.getAssessmentPlan(isFromDiktoNote), null,
                        model@ { success: Boolean ->
                            if (success) {
                                // A failed save leaves the user on the current screen.
                                Util.popupUntilPassingFragment(act,
                                    ScribePagerFragment::class.java.name)
                            }
                            Unit
                        })
            }
        }
    }

    /**
     * get assessment and plan from dikto note or encounter note
     */
    private fun getAssessmentPlan(isFromDiktoNote: Boolean): JSONArray? {
        // Only the Dikto source provides an assessment and plan; choosing the encounter note
        // passes null.
        return if (isFromDiktoNote) LinkEncToDiktoNotesModel.getInstance()
            .getPlanAssessmentFromDiktoNote() else null
    }

    /**
     * get the sections list to update the encounter
     */
    private fun getSectionsFromModel(isFromDictoNote: Boolean): JSONArray? {
        // Sections come from the Dikto note or from the encounter note, following the same flag as
        // getAssessmentPlan.
        return if (isFromDictoNote) LinkEncToDiktoNotesModel.getInstance()
            .getSectionsFromDiktoNote() else LinkEncToDiktoNotesModel.getInstance()
            .getSectionsFromEncounterNote()
    }

    companion object {
        /**
         * The same key is written in getInstance and read back with getSerialize in onCreate.
         */
        private const val CASE_DATA_KEY = "case_data_key"

        /**
         * making it as new instance
         */
        @JvmStatic
        fun getInstance(direction: String?, encounterId: String?, caseDirectionModel: CaseDirectionModel?): PatientEncounterListFragment {
            // The argument keys written here must match the ones onCreate reads; a null direction
            // leaves the fragment in plain listing behaviour.
            val fragment = PatientEncounterListFragment()
            val args = Bundle()
            args.putString("direction_key", direction)
            args.putString("encounter_id", encounterId)
            args.putSerializable(CASE_DATA_KEY, caseDirectionModel)
            fragment.setArguments(args)
            return fragment
        }
    }
}
