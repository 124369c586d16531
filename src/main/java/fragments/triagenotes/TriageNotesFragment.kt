/*
 * Shows a paged, filterable and sortable list of triage notes, either across all patients or for
 * the selected patient, depending on the direction passed in the arguments. Loads go through
 * TriageNotesUtil, whose completions rebuild the adapter from the shared TriageNotesDataModel
 * singleton, and scrolling further fetches the next page through TriageService. Paging, filters
 * and sort order live in the TriageNotesSearchModel singleton, so other screens that edit it
 * change what the next load returns. The Select/Unselect button toggles a multi-select mode whose
 * picks are kept in MultiNotesDataModel and joined into one comma-separated id string for bulk
 * actions.
 */
package fragments.triagenotes

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.androidquery.AQuery
import fragments.ACL.GlobalACLModel
import fragments.BaseFragment
import fragments.CCM.sharedData.ShDataViaEmailFaxFragment
import fragments.Calendar.triage.services.TriageService
import fragments.scribe.models.ScribeUploadFileModel
import fragments.triagenotes.adapters.TriageNotesAdapter
import fragments.triagenotes.adapters.TriageNotesHistoryAdapter
import fragments.triagenotes.models.MultiNotesDataModel
import fragments.triagenotes.models.TriageNotesDataModel
import fragments.triagenotes.models.TriageNotesSearchModel
import org.evsarix.carecinch.R
import services.CallBack
import util.irecyclerview.IRecyclerView
import util.utilities.AppData
import util.utilities.Constants
import util.utilities.DialogUtil
import util.utilities.FilterUtil
import util.utilities.Logger
import util.utilities.NuanceUtil
import util.utilities.PaginationUtil
import util.utilities.PatientUtil
import util.utilities.TextUtils
import util.utilities.Util
import util.utilities.enumUtil.FloatBtnEnum
import util.utilities.listAdapterUtil.ListUtil
import util.utilities.listAdapterUtil.LoadMoreListener
import util.utilities.nuanceUtil.NuanceCommentsLayoutListener
import util.utilities.recyclerViewUtil.RecyclerViewUtil
import util.utilities.refreshUtil.RefreshLayoutUtil

class TriageNotesFragment : BaseFragment() {

    private var mAquery: AQuery? = null
    private lateinit var mTriageRecyclerView: IRecyclerView
    private var mSwipeLayout: SwipeRefreshLayout? = null
    /**
     * True when no load-more request is in flight. onLoadMore sets it to false before requesting,
     * and onLoadMoreCallBack sets it back to true.
     */
    private var isLoadingMore = true
    private var mTriageNotesAdapter: TriageNotesAdapter? = null
    private var mTriageService: TriageService? = null
    /**
     * Read from the "direction_key" argument. mDirFromDashboard is derived from it and chooses
     * all-patient or patient-only queries, the menu options offered and the title.
     */
    private var mDirection = 0
    private var mDirFromDashboard = false
    private lateinit var mTriageSelectAllLayout: LinearLayout
    private var mChkSelectAllNotes: CheckBox? = null
    private var mActionMode: ActionMode? = null
    /**
     * Mirrors whether the adapter is in multi-select mode. Set by openActionSheet and cleared by
     * destroyActionMode.
     */
    private var mMultiSelect = false
    /**
     * With no arguments, mDirection stays 0, mDirFromDashboard stays false and mSelectedPatient is
     * not assigned here. In the patient view, the patient is captured from AppData once, at
     * creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTriageService = TriageService(act)
        val bundle = arguments
        if (bundle != null) {
            mDirection = bundle.getInt("direction_key")
            mDirFromDashboard = TriageNotesUtil.instance.isFromDashBoard(mDirection)
            if (!mDirFromDashboard) {
                mSelectedPatient = AppData.getInstance().selectedPatient
            }
        }
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_triage_notes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAquery = AQuery(act, view)
        initViews()
        // The button is made visible first and then hidden when the ACL lacks add permission, so
        // its state always follows the current permission.
        mAquery!!.id(R.id.addFloatingBtn).visible()
        if (!GlobalACLModel.getInstance().isTriageNotesAdd) {
            mAquery!!.id(R.id.addFloatingBtn).gone()
        }
        // A new note is opened with no note data. The FROM_TRIAGE_NOTE_DASHBOARD_FRAGMENT ordinal
        // is passed in both views, and the dashboard flag travels separately.
        mAquery!!.id(R.id.addFloatingBtn).clicked { view ->
            pushScreen(
                AddTriageNotesFragment.getInstance(
                    null,
                    TriageNotesUtil.LIST_DIRECT.FROM_TRIAGE_NOTE_DASHBOARD_FRAGMENT.ordinal,
                    mDirFromDashboard
                )
            )
        }
        // The first load shows a progress indicator. Later reloads from actions and
        // pull-to-refresh pass false.
        performTriageService(true)
        refreshFilter()
    }

    /**
     * FilterUtil renders the applied filters and hands back the container, label and arrow views.
     * The arrow resets every search setting to its defaults and reloads, then rebuilds the chips
     * after 450 ms. Tapping the chips or the label opens the search screen.
     */
    private fun refreshFilter() {
        FilterUtil.showAppliedFilters(mAquery, TriageNotesSearchModel.instance.appliedFilters) { container, tv, arrow ->
            if (tv != null && arrow != null && container != null) {
                arrow.setOnClickListener { view ->
                    TriageNotesSearchModel.instance.setDefaults()
                    performTriageService(true)
                    mUiHandler.postDelayed({
                        container.removeAllViews()
                        FilterUtil.performClearResults(mAquery, TriageNotesSearchModel.instance.appliedFilters.size, "")
                        FilterUtil.setFlowLayout(container, TriageNotesSearchModel.instance.appliedFilters)
                    }, 450)
                }
                container.setOnClickListener { view -> getSearchFilterFrag() }
                tv.setOnClickListener { view -> getSearchFilterFrag() }
            }
        }
    }

    private fun getSearchFilterFrag() {
        pushScreen(TriageNotesSearchFragment.getInstance(mDirFromDashboard))
    }

    private fun initViews() {
        // The recycler view comes with a floating button, and the swipe layout is bound to its
        // scrolling through setRefreshScrollListener.
        mTriageRecyclerView = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAquery, FloatBtnEnum.SHOW_BTN)
        mSwipeLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAquery)
        RefreshLayoutUtil.setOnRefreshListener(mAquery, mSwipeLayout) {
            TriageNotesSearchModel.instance.page = 1
            performTriageService(false)
            refreshFilter()
        }

        RefreshLayoutUtil.setRefreshScrollListener(mTriageRecyclerView, mSwipeLayout)
        mTriageSelectAllLayout = mAquery!!.id(R.id.triage_select_all_layout).view as LinearLayout
        mChkSelectAllNotes = mAquery!!.id(R.id.check_all_triage_notes).view as CheckBox
        mChkSelectAllNotes!!.setOnCheckedChangeListener(mSelectAllCheckChangeListener)
        // The select-all box stays hidden until openActionSheet shows it.
        mChkSelectAllNotes!!.setVisibility(View.GONE)
        selectButton(true, false)
    }

    /**
     * One button serves as both Select and Unselect, and each call replaces its label and click
     * handler. shouldClearData is used only for Unselect, where it is handed to destroyActionMode.
     */
    private fun selectButton(selectCheck: Boolean, shouldClearData: Boolean) {
        if (selectCheck) {
            mAquery!!.id(R.id.triage_menu_btn).text("Select").clicked { view -> openActionSheet() }
        } else {
            mAquery!!.id(R.id.triage_menu_btn).text("Unselect").clicked { view -> destroyActionMode(shouldClearData) }
        }
    }

    /**
     * Rebuilds the list from scratch after each full load. The old adapter is detached first, so
     * no stale rows stay bound when the new data is empty.
     */
    fun    setListAdapter() {
        mTriageNotesAdapter = null
        mTriageRecyclerView.setAdapter(null)
        if(ListUtil.isValidList(TriageNotesDataModel.instance.response?.data)) {
            mTriageNotesAdapter = TriageNotesAdapter(act, TriageNotesDataModel.instance.response?.data, mDirFromDashboard)
            RecyclerViewUtil.setRecyclerSettingWithLoadMore(act, mTriageRecyclerView, object : LoadMoreListener(mTriageRecyclerView) {
                override fun onLoadMore() {
                    // A request is already running, so only the spinner is stopped.
                    if (!isLoadingMore) {
                        RefreshLayoutUtil.onRefreshFinish(mSwipeLayout)
                        return
                    }
                    PaginationUtil.getInstance().setPaginationMeta(TriageNotesDataModel.instance.response?.meta)
                    // PaginationUtil is fed the latest response meta and then asked whether the
                    // current page has a successor. If not, scrolling stops quietly.
                    if (PaginationUtil.getInstance().isNotValidNextPage(TriageNotesSearchModel.instance.page)) {
                        RefreshLayoutUtil.onRefreshFinish(mSwipeLayout)
                        return
                    }
                    isLoadingMore = false
                    RefreshLayoutUtil.setRefresh(mSwipeLayout)
                    startLoading()
                    // The page number is raised before the request is sent. If the reply has no
                    // meta, appendList lowers it again. For example, with page 2 shown, page 3 is
                    // requested, and an empty reply returns the counter to 2.
                    TriageNotesSearchModel.instance.page++
                    if (mDirFromDashboard) {
                        val pageNumber = TriageNotesSearchModel.instance.page
                        val filter = TriageNotesSearchModel.instance.appliedFilters
                        // In the dashboard view, the applied filters are cleared before the next
                        // page is requested.
                        filter.clear()
                        TriageService(activity).getTriageNotesSearch(CallBack(this@TriageNotesFragment, "onLoadMoreCallBack"), false)
                    } else {
                        TriageService(activity).getTriageNotesSearchPatientOnly(CallBack(this@TriageNotesFragment, "onLoadMoreCallBack"), false)
                    }
                }
            })
            mTriageRecyclerView.setIAdapter(mTriageNotesAdapter)
            RecyclerViewUtil.setRecyclerSettingNoDivider(act, mTriageRecyclerView)
            mTriageNotesAdapter!!.notifyDataSetChanged()
            // A long press opens the per-note options. Items are cast to
            // TriageNotesDataModel.Data.
            mTriageNotesAdapter?.setOnItemLongClickListener { itemObject -> showMoreOptionDialog(itemObject as TriageNotesDataModel.Data) }
            // Each selection change refreshes the "n selected" label and the select-all box.
            mTriageNotesAdapter?.setOnTaskSelectionListener{
                updateActionModeTitle()
                updateSelectAllCheck()
            }
        }else{
            mTriageNotesAdapter = null
            mTriageRecyclerView.setAdapter(null)
            Util.setListViewEmptyViewText(mAquery, "Not found Data.")
            // With no rows, the select-all bar is hidden and the empty text is shown.
            mTriageSelectAllLayout.setVisibility(View.GONE)
        }
    }

    /**
     * Its name matches the string given to CallBack in setListAdapter. It appends the page,
     * redraws the list and allows the next load-more.
     */
    fun onLoadMoreCallBack(callie: Any?, model: Any) {
        appendList(model)
        mTriageNotesAdapter!!.notifyDataSetChanged()
        isLoadingMore = true
        RecyclerViewUtil.stopLoadMoreView(mAquery)
        RefreshLayoutUtil.onRefreshFinish(mSwipeLayout)
    }

    private fun appendList(model: Any) {
        val list = model as TriageNotesDataModel
        if (list.response?.meta != null) {
            TriageNotesDataModel.instance.appendList(list)
        } else {
            // Nothing was loaded, so step back to the previous page
            TriageNotesSearchModel.instance.page--
        }
    }

    /**
     * Builds the menu from ACL flags and the note status. Edit, Add Disposition, Mark as Resolved
     * and Delete appear only for "Pending" notes. History is always offered. Share appears only in
     * the patient view, and Go to Patient only on the dashboard. For example, a resolved note in
     * the patient view offers History and Share.
     */
    private fun showMoreOptionDialog(mTriageNotesData: TriageNotesDataModel.Data) {
        val list = ArrayList<String>()
        if (mDirFromDashboard) {
            if (GlobalACLModel.getInstance().isTriageNotesView) list.add(getStr(R.string.go_to_patient))
        }
        if (GlobalACLModel.getInstance().isTriageNotesEdit && isEqualStr(mTriageNotesData.userTaskStatus, "Pending")) list.add(getStr(com.zaltero.sdk.R.string.edit))
        if (isEqualStr(mTriageNotesData.userTaskStatus, "Pending")) list.add(getStr(R.string.add_disposition))
        if (GlobalACLModel.getInstance().isTriageNotesMarkAsResolved && isEqualStr(mTriageNotesData.userTaskStatus, "Pending")) list.add(getStr(R.string.mark_as_resolve))
        list.add(getStr(R.string.history))
        if (GlobalACLModel.getInstance().isTriageNotesDel && isEqualStr(mTriageNotesData.userTaskStatus, "Pending")) list.add(getStr(R.string.delete))
        if (!mDirFromDashboard) list.add(getStr(R.string.share))
        // The selection is dispatched by comparing the chosen label with string resources, so each
        // label must stay distinct.
        DialogUtil.showOptionDialog(act, getStr(R.string.more_options), ListUtil.getArrayFromList(list)) { which ->
            val option = list[which]
            if (isEqualStr(option, getStr(R.string.mark_as_resolve))) {
                pushScreen(AddTriageNotesFragment.getInstance(mTriageNotesData, TriageNotesUtil.LIST_DIRECT.FROM_TRIAGE_NOTE_FRAGMENT_MARK_AS_RESOLVED.ordinal, mDirFromDashboard))
            } else if (isEqualStr(option, getStr(R.string.go_to_patient))) {
                // Search settings are reset and patTriageNoteDir is set before the patient summary
                // opens.
                TriageNotesSearchModel.instance.setDefaults()
                AppData.getInstance().patTriageNoteDir = true
                PatientUtil.loadPatientSummaryClass(act, mTriageNotesData.pid)
            } else if (isEqualStr(option, getStr(com.zaltero.sdk.R.string.edit))) {
                pushScreen(AddTriageNotesFragment.getInstance(mTriageNotesData, TriageNotesUtil.LIST_DIRECT.FROM_TRIAGE_NOTE_FRAGMENT_EDIT.ordinal, mDirFromDashboard))
            } else if (isEqualStr(option, getStr(R.string.add_disposition))) {
                showTriageDispositionDialog(mTriageNotesData.id)
            } else if (isEqualStr(option, getStr(R.string.history))) {
                // After the history fetch completes, the dialog reads its rows from
                // TriageNotesDataModel.instance.
                TriageNotesUtil.instance.getTriageNotesHistory(act, mTriageNotesData.id, true) {
                    showTriageHistoryDialog()
                }
            } else if (isEqualStr(option, getStr(R.string.delete))) {
                // The delete runs only after confirmation and only while the activity is still
                // valid. Exceptions are logged, and the list is reloaded only through the delete's
                // completion.
                DialogUtil.showInformationDialog(act, DialogUtil.CONFIRM, "Are you sure you want to delete?") { isAccept ->
                    if (DialogUtil.isAccept(isAccept) && isValidAct) {
                        try {
                            TriageNotesUtil.instance.triageNotesDelete(act, NONE, mTriageNotesData.id) {
                                performTriageService(false)
                            }
                        } catch (exp: Exception) {
                            Logger.logException(exp)
                        }
                    }
                }
            } else if (isEqualStr(option, getStr(R.string.share))) {
                showTriageShareNotes(mTriageNotesData.pid, mDirFromDashboard)
            }
        }
    }

    /**
     * Always restarts at page 1. The completion rebuilds the adapter and ends the refresh spinner,
     * while refreshFilter runs at once without waiting for the load.
     */
    private fun performTriageService(progress: Boolean) {
        TriageNotesSearchModel.instance.page = 1
        if (mDirFromDashboard) {
            TriageNotesUtil.instance.getTriageNotesSearch(act, progress) {
                setListAdapter()
                RefreshLayoutUtil.onRefreshFinish(mSwipeLayout)
            }
        } else {
            TriageNotesUtil.instance.getTriagePatientNotesSearch(act, progress) {
                setListAdapter()
                RefreshLayoutUtil.onRefreshFinish(mSwipeLayout)
            }
        }
        refreshFilter()
    }

    /**
     * Ends multi-select with the selection cleared, closes any dictation dialog and releases the
     * views. Exceptions are swallowed, so super.onDestroyView always runs.
     */
    override fun onDestroyView() {
        try {
            mTriageNotesAdapter = null
            mTriageRecyclerView.setAdapter(null)
            destroyActionMode(true)
            NuanceUtil.getInstance().close()
            mTriageRecyclerView = RecyclerViewUtil.clearRv(mTriageRecyclerView)
            mSwipeLayout = RefreshLayoutUtil.clearSwipe(mSwipeLayout)
            mAquery = null
        } catch (exp: Exception) {
        }

        super.onDestroyView()
    }

    /**
     * The dashboard view takes its title from TriageNotesUtil. The patient view uses the patient
     * summary title.
     */
    override fun onStart() {
        super.onStart()
        if (mDirFromDashboard) {
            setActionBarTitle(TriageNotesUtil.instance.mTriageNotesText, null, false)
        } else {
            setTitleForPatSummary()
        }
    }

    /**
     * pid is the patient's pid, or NONE on the dashboard. id holds the joined selected ids. Delete
     * is always listed, and the other actions depend on ACL flags.
     */
    private fun showMoreOptionDialogBulkOperation(pid: String, id: String) {
        val list = ArrayList<String>()
        if (GlobalACLModel.getInstance().isTriageNotesMarkAsResolved) list.add(getStr(R.string.mark_as_resolve))
        if (GlobalACLModel.getInstance().isTriageNotesBulkDisposition) list.add(getStr(R.string.add_disposition))
        list.add(getStr(R.string.delete))
        if (GlobalACLModel.getInstance().isTriageNotesShare) list.add(getStr(R.string.share))
        DialogUtil.showOptionDialog(act, getStr(R.string.more_options), ListUtil.getArrayFromList(list)) { which ->
            val option = list[which]
            if (isEqualStr(option, getStr(R.string.mark_as_resolve))) {
                markAsResolvedBulk(pid, id)
            } else if (isEqualStr(option, getStr(R.string.add_disposition))) {
                showTriageDispositionDialog(id)
            } else if (isEqualStr(option, getStr(R.string.delete))) {
                // After a bulk delete succeeds, the list reloads and multi-select ends with the
                // selection cleared.
                TriageNotesUtil.instance.triageNotesDelete(act, pid, id) {
                    performTriageService(false)
                    destroyActionMode(true)
                }
            } else if (isEqualStr(option, getStr(R.string.share))) {
                showTriageShareNotes(pid, mDirFromDashboard)
            }
        }
    }

    /**
     * The parameter shadows the field of the same name. The dashboard shares through the global
     * call, and the patient view shares that patient's notes.
     */
    private fun showTriageShareNotes(pid: String?, mDirFromDashboard: Boolean) {
        if (mDirFromDashboard) {
            TriageService(act)
                .getShareTriageNotesGlobal(CallBack(this@TriageNotesFragment, "triageShareNotesCallBack"), true)
        } else {
            TriageService(act)
                .shareTriageNotes(pid, CallBack(this@TriageNotesFragment, "triageShareNotesCallBack"), true)
        }
    }

    fun triageShareNotesCallBack(callie: Any, model: Any) {
        ScribeUploadFileModel.getInstance().setList(model as ScribeUploadFileModel)
        // Prefixing with "" compares the code as text, so the check matches whether the code is
        // numeric or a string. Only code "0" with valid data leaves multi-select and opens the
        // email/fax screen.
        if ("" + ScribeUploadFileModel.getInstance().response.code == "0") {
            if (ScribeUploadFileModel.getInstance().isValidData) {
                destroyActionMode(true)
                pushScreen(ShDataViaEmailFaxFragment.newInstance(null, "directionFromShareTriageNotes"))
            }
        }
    }

    /**
     * Stores the returned model in ScribeUploadFileModel and does nothing else.
     */
    fun processDataCallback(callie: Any, model: Any) {
        ScribeUploadFileModel.getInstance().setList(model as ScribeUploadFileModel)
    }

    /**
     * Empty disposition text gives a toast instead of a request. The dictation dialog is closed in
     * both cases.
     */
    private fun showTriageDispositionDialog(id: String) {
        showNuanceDialog("Add Disposition", NONE, Constants.COMMENTS_LENGTH, object : NuanceCommentsLayoutListener() {
            override fun onCommentsSave(comments: String) {
                if (TextUtils.isTextValid(comments)) {
                    dispositionBulk(id, comments)
                } else showToast("Please add Disposition Notes ")
                NuanceUtil.getInstance().close()
            }
        }, null)
    }

    /**
     * Builds the history dialog on each call. Its adapter takes TriageNotesDataModel.instance data
     * and the dashboard flag.
     */
    private fun showTriageHistoryDialog() {
        val builder = AlertDialog.Builder(((act as Context?)!!))
        val dialogView = act.layoutInflater.inflate(R.layout.dialog_triage_notes_history, null)
        builder.setView(dialogView)
        val dialog = builder.create()
        val aQuery = AQuery(act, dialogView)
        val recyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(aQuery)
        recyclerView.setAdapter(TriageNotesHistoryAdapter(act, TriageNotesDataModel.instance.response?.data, mDirFromDashboard))
        RecyclerViewUtil.setRecyclerSetting(activity, recyclerView)
        Util.setListViewEmptyViewText(aQuery, "")
        DialogUtil.show(dialog, act)
    }

    /**
     * On success, the list reloads and multi-select ends with the selection cleared.
     */
    private fun markAsResolvedBulk(pid: String, id: String) {
        TriageNotesUtil.instance.performMarkAsResolved(act, id, pid) {
            performTriageService(false)
            destroyActionMode(true)
        }
    }

    /**
     * Sends the same comment as the disposition for every id in the joined string, then reloads
     * and leaves multi-select.
     */
    private fun dispositionBulk(id: String, reviewRemark: String?) {
        TriageNotesUtil.instance.performDisposition(act, id, reviewRemark) {
            performTriageService(false)
            destroyActionMode(true)
        }
    }


    private fun getMultiTaskDataModel(): MultiNotesDataModel = MultiNotesDataModel.instance


    /**
     * The selection is always cleared first, so unchecking empties it. Checking then adds every
     * note loaded so far, and pages not yet fetched are not included.
     */
    private val mSelectAllCheckChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            getMultiTaskDataModel().onClearData()
            if (isChecked) {
                if (TriageNotesDataModel.instance.isValidData) {
                    getMultiTaskDataModel().getTaskList()
                        .addAll(TriageNotesDataModel.instance.response?.data!!)
                }
            }
            mTriageNotesAdapter?.notifyDataSetChanged();
            updateActionModeTitle()
        }

    /**
     * Setting the value while the listener is attached would clear or refill the selection.
     */
    private fun setSelectAllChkValue(isChecked: Boolean) {
        // Detach the listener so that setting the value does not select or clear the notes
        mChkSelectAllNotes?.setOnCheckedChangeListener(null)
        mChkSelectAllNotes?.isChecked = isChecked
        mChkSelectAllNotes?.setOnCheckedChangeListener(mSelectAllCheckChangeListener)

    }

    /**
     * The box is checked only when the list is not empty and every loaded note is selected. For
     * example, 20 loaded with 20 selected checks it, 19 selected unchecks it, and 0 loaded
     * unchecks it.
     */
    private fun updateSelectAllCheck() {
        val listSize: Int
        listSize = if (TriageNotesDataModel.instance.isValidData) {
            ListUtil.getListSize(TriageNotesDataModel.instance.response?.data)
        } else {
            0
        }
        setSelectAllChkValue(listSize != 0 && listSize == getMultiTaskDataModel().getListSize())
    }

    /**
     * Enters multi-select, shows the selection bar and wires the bulk-options button. Each press
     * rebuilds the id string from the current selection.
     */
    private fun openActionSheet(){

        mMultiSelect = true
        mTriageNotesAdapter?.setMultiSelectActive(mMultiSelect)
        if (mMultiSelect) {
            showView(mAquery, R.id.triage_select_all_with_option_layout)
            showView(mAquery, R.id.check_all_triage_notes)
            showView(mAquery, R.id.triage_selected_data_tv)
            mAquery!!.id(R.id.triage_option_menu_btn).clicked { view ->
                if (performBulkOperation()) {
                    // isMultiTaskFlow is true when more than one note is selected.
                    getMultiTaskDataModel().isMultiTaskFlow = !ListUtil.isSizeOne(getMultiTaskDataModel().getTaskList())
                    var data_id_key = ""
                    for (task in getMultiTaskDataModel().getTaskList()) {
                        data_id_key += task.id + ", "
                    }
                    // performBulkOperation guarantees at least one id, so a comma exists. For
                    // example, ids 7 and 9 build "7, 9, " and are trimmed to "7, 9".
                    val data_id = data_id_key.substring(0, data_id_key.lastIndexOf(","))
                    Logger.log("data id check= $data_id")
                    if (!mDirFromDashboard) {
                        showMoreOptionDialogBulkOperation(AppData.getInstance().patPid, data_id)
                    } else {
                        showMoreOptionDialogBulkOperation(NONE, data_id)
                    }
                }
            }
           // Switches the button to Unselect, which clears the selection when pressed.
           selectButton(false, true)
            updateSelectAllCheck()
        }
        updateActionModeTitle()
    }
    /**
     * Shows the selected count, such as "3 selected".
     */
    private fun updateActionModeTitle() {
        mAquery!!.id(R.id.triage_selected_data_tv).text(getMultiTaskDataModel().getListSize().toString() + " selected")
    }

    private fun performBulkOperation(): Boolean {
        if (!getMultiTaskDataModel().isValidTaskList()) {
            showToast(getStr(R.string.no_items_selected))
            return false
        }
        return true
    }

    /**
     * Turns multi-select off and hides its views. Unchecking the select-all box here goes through
     * mSelectAllCheckChangeListener, so when the box was checked the selection is cleared even if
     * shouldClearData is false.
     */
    private fun destroyActionMode(shouldClearData: Boolean) {
        mMultiSelect = false
        if (shouldClearData) getMultiTaskDataModel().onClearData()
        mTriageNotesAdapter?.setMultiSelectActive(mMultiSelect)
        mTriageNotesAdapter?.notifyDataSetChanged()
        goneView(mAquery, R.id.triage_selected_data_tv)
        goneView(mAquery, R.id.triage_select_all_with_option_layout)
        goneView(mAquery, R.id.check_all_triage_notes)
        mChkSelectAllNotes?.isChecked = false
        selectButton(true, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.triage_note_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The three sort items set a sortBy label, and the list reloads only when that label changes.
     * Picking Created By twice reloads once. Sort Order leaves the name unchanged and reloads from
     * its own dialog.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var mSelectedName = TriageNotesSearchModel.instance.sortBy
        val id = item.itemId
        when (id) {
            R.id.action_created_by -> mSelectedName = "Created By"
            R.id.action_dis_position -> mSelectedName = "Disposition"
            R.id.action_sort_order -> showOrderByDialog()
            R.id.action_updated_by -> mSelectedName = "Updated By"
            else -> {
            }
        }
        if (mSelectedName != TriageNotesSearchModel.instance.sortBy) {
            TriageNotesSearchModel.instance.sortBy = mSelectedName
            performTriageService(true)
        }
        return super.onOptionsItemSelected(item)
    }
    /**
     * The current orderBy preselects an entry: "asc" maps to Ascending and any other value to
     * Descending. A negative index from the dialog changes nothing.
     */
    private fun showOrderByDialog() {
        val optionSortList = getOptionList()
        DialogUtil.showSingleChoiceDialog(activity, "Sort Order By", ListUtil.getArrayFromList(optionSortList), optionSortList.indexOf(if (TriageNotesSearchModel.instance.orderBy == "asc") "Ascending" else "Descending")) { selectedIndex ->
            if (selectedIndex >= 0) {
                TriageNotesSearchModel.instance.orderBy = if (optionSortList[selectedIndex] == "Ascending") "asc" else "desc"
                performTriageService(true)
            }
        }
    }
    /**
     * These labels double as keys in showOrderByDialog, so their text and order must match its
     * checks.
     */
    fun getOptionList(): ArrayList<String> {
        val optionList = ArrayList<String>()
        optionList.add("Ascending")
        optionList.add("Descending")
        return optionList
    }

    fun prepareDataTOSend(uuid: String, pid: String, practiceId: String) {

    }

    companion object {

        /**
         * Stores the direction under "direction_key", which onCreate reads back.
         */
        @JvmStatic
        fun getInstance(direction: Int): TriageNotesFragment {
            val fragment = TriageNotesFragment()
            val bundle = Bundle()
            bundle.putInt("direction_key", direction)
            fragment.arguments = bundle
            return fragment
        }
    }
}
