/*
 * Shows a paged list of summary notes for the selected patient and encounter, and lets the user
 * add, edit, share, mark or delete them. The first page is loaded when the view is created, on
 * pull-to-refresh and on a "notes" broadcast; scrolling to the end asks for later pages. Every
 * response lands in a named callback that updates the shared NoteListModel, NoteAddModel or
 * GeneralModel singleton before the list and unread badge are redrawn. The current page, the
 * load-more guard and the note chosen from the options dialog are kept in fields so that these
 * callbacks can read them.
 */
package fragments.NewNote.summaryNote

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.androidquery.AQuery

import fragments.ACL.GlobalACLModel
import fragments.BaseFragment
import fragments.CCM.shareData.utils.ShDataUtilNEW
import fragments.NewNote.adapter.NoteListAdapter
import fragments.NewNote.summaryNote.models.NoteAddModel
import fragments.NewNote.summaryNote.models.NoteListModel
import fragments.encounter.EncounterUtil

import models.GeneralModel

import org.evsarix.carecinch.R

import services.CallBack
import services.SummaryNoteService

import util.irecyclerview.IRecyclerView
import util.utilities.AppData
import util.utilities.DialogUtil
import util.utilities.LocalBroadcastUtil
import util.utilities.PaginationUtil
import util.utilities.PatientUtil
import util.utilities.TextUtils
import util.utilities.Util
import util.utilities.enumUtil.FloatBtnEnum
import util.utilities.listAdapterUtil.LoadMoreListener
import util.utilities.progressDialog.ServiceProgressDialog
import util.utilities.recyclerViewUtil.RecyclerViewUtil
import util.utilities.refreshUtil.RefreshLayoutUtil
import util.utilities.volley.ServiceUtil

class SummaryNoteListFragment : BaseFragment() {

    private var mNoteRView: IRecyclerView? = null
    private var mAquery: AQuery? = null
    private var mSummaryNoteService: SummaryNoteService? = null
    /**
     * Taken from the arguments in onCreate and stays NONE when none were supplied; it decides
     * whether the list was opened from a provider note.
     */
    private var mDirection: String = NONE
    private var mSelectedEncounter: String? = ""
    private var mRefreshLayout: SwipeRefreshLayout? = null
    /**
     * One-based page of the last request; load-more raises it before asking, and appendList lowers
     * it again when the returned page is invalid.
     */
    private var page: Int = 1
    /**
     * Guard for load-more: true means a new page may be requested, false while one is in flight;
     * loadMoreCallback sets it back to true.
     */
    private var isLoadingMore: Boolean = true
    private var mNoteListAdapter: NoteListAdapter? = null
    /**
     * Holds the callback of the pending request and is cleared to null by each response handler.
     */
    private var mCallBack: CallBack? = null
    /**
     * The note picked in the options dialog, set just before the mark or delete request so the
     * response handler knows which row to change.
     */
    private var selectedNote: NoteListModel.SummaryNote? = null
    private val NO_DATA_FOUND = "No note data found"
    private val NOTES_EDIT_PERMISSION_MSG = "You don't have permissions to edit/modify notes."

    private val SHARE_DIALOG_TITLE = "Notes"
    private val SHARE_VIA_FAX = "Share via eFax"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSelectedPatient = AppData.getInstance().selectedPatient
        mSummaryNoteService = SummaryNoteService(activity)
        // Both the encounter and the direction come from the bundle built by newInstance.
        if (arguments != null) {
            mSelectedEncounter = requireArguments().getString(KEY_ENCOUNTER)
            mDirection = getArgDirStr()
        }
        // for read note
        LocalBroadcastUtil.getInstance().registerLocalReceiver(activity, receiver, "notes", "note_read")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_summary_note_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAquery = AQuery(act, view)
        initView()
        // The first load passes isFromProNote() as its progress flag, so the progress dialog is
        // shown only for lists opened from a provider note.
        getNoteListData(isFromProNote())
    }


    private fun isFromProNote() = EncounterUtil.isFromProviderNote(mDirection)


    private fun initView() {
        mAquery?.let { it ->
            mNoteRView = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(it, FloatBtnEnum.SHOW_BTN)
            RecyclerViewUtil.setRecyclerSetting(act, mNoteRView)
            // empty view set up
            Util.setListViewEmptyViewText(mAquery, "")
            mRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(it)
            // Pull-to-refresh reloads page 1 without a progress dialog.
            RefreshLayoutUtil.setOnRefreshListener(it, mRefreshLayout) {
                loadRefreshRecords()
            }
            // scroll listener for the swipe layout
            RefreshLayoutUtil.setRefreshScrollListener(mNoteRView, mRefreshLayout)
            // floating button set
            RecyclerViewUtil.setFloatingListener(it) {
                pushScreen(AddSummaryNoteFragment.newInstance(mDirection, mSelectedEncounter, NONE, NONE))
            }
            // ACl Validation
            if (GlobalACLModel.getInstance().isSummaryNoteAdd && isPatActive()) {
                (mAquery!!.id(R.id.addFloatingBtn) as AQuery).visible()
            } else {
                (mAquery!!.id(R.id.addFloatingBtn) as AQuery).gone()
            }
        }
    }

    private fun loadRefreshRecords() {
        page = 1
        getNoteListData(isProgress = false)
    }

    /**
     * Always asks for page 1, whatever page the list is on, and does nothing when no patient is
     * selected.
     */
    private fun getNoteListData(isProgress: Boolean) {
        page = 1
        if (mSelectedPatient != null) {
            mCallBack = CallBack(this, "noteListDataCallback")
            mSummaryNoteService!!.getSummaryNoteList(mSelectedPatient!!.pid, mSelectedEncounter,
                    NONE + page, mCallBack, isProgress)
        }
    }

    fun noteListDataCallback(caller: Any?, model: Any?) {
        // The response is stored in the shared singleton first, and every check below reads from
        // that stored copy.
        NoteListModel.getInstance().setList(model as NoteListModel?)
        if (ServiceUtil.isValidCode(NoteListModel.getInstance().response.code)) {
            // Pagination meta is stored here so onLoadMore can later tell whether a next page
            // exists.
            PaginationUtil.getInstance().setPaginationMeta(NoteListModel.getInstance().response.meta)
            updateNoteCount(isCount = true)
            if (NoteListModel.getInstance().isValidData) {
                setListAdapter(isFromLoadMore = false)
            } else {
                setEmptyMessage()
            }
        } else {
            setEmptyMessage()
        }
        // These cleanup steps run on success and on failure alike, so the refresh spinner and
        // progress view never stay up after a response.
        RefreshLayoutUtil.onRefreshFinish(mRefreshLayout)
        mCallBack = null
        ServiceProgressDialog.hideTopView(act)
    }


    fun markAsRedCallback(caller: Any?, model: Any?) {
        NoteAddModel.getInstance().setList(model as NoteAddModel?)
        if (ServiceUtil.isValidCode(NoteAddModel.getInstance().response.code)) {
            showToast(NoteAddModel.getInstance().response.message)
            selectedNote?.let {
                // The row is updated in place and the adapter is notified, so the list shows the
                // note as read without being reloaded.
                it.read = "1"
                notifyAdapter()
            }
            if (NoteAddModel.getInstance().isValidData) {
                PatientUtil.updateSummaryBadgeNote(act, NoteAddModel.getInstance().response.data.progressNoteCount)
            }
        }
        mCallBack = null
    }

    private fun notifyAdapter() {
        if (mNoteListAdapter != null) mNoteListAdapter!!.notifyDataSetChanged()
    }

    /**
     * With isCount true the badge takes the server's unread count; with false, a "note_read"
     * broadcast is sent only when the selected note was still unread.
     */
    private fun updateNoteCount(isCount: Boolean) {
        if (isCount) {
            if (NoteListModel.getInstance().isValidMeta) {
                PatientUtil.updateSummaryBadgeNote(act, NoteListModel.getInstance().response.meta.noteUnreadCount)
            }
        } else {
            // Must run before the note is removed, because it reads the read flag of selectedNote.
            if (!TextUtils.getBoolFromStr(selectedNote!!.read))
                LocalBroadcastManager.getInstance(act).sendBroadcast(Intent("note_read"))
        }
    }


    //delete Note Callback
    fun delNoteCallback(caller: Any?, model: Any?) {
        GeneralModel.getInstance().setList(model as GeneralModel?)
        showToast(GeneralModel.getInstance().response.message)
        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code)) {
            if (selectedNote != null) {
                // The unread check runs before removeNote, so an unread deleted note still sends
                // its "note_read" broadcast.
                updateNoteCount(isCount = false)
                NoteListModel.getInstance().removeNote(selectedNote)
                setListAdapter(isFromLoadMore = false)
                if (NoteListModel.getInstance().isValidMeta) {
                    //Response Count Handle
                    NoteListModel.getInstance().response.meta.count--
                    RecyclerViewUtil.setListTopText(mAquery, NoteListModel.getInstance().response.meta)
                }
            }
        }
        mCallBack = null
    }

    private fun setEmptyMessage() {
        RecyclerViewUtil.setEmptyMessage(mAquery, mNoteRView, NO_DATA_FOUND)
    }

    /**
     * A load-more result only notifies the existing adapter; any other call drops the adapter and
     * builds a new one over the model's current note list, with a fresh load-more listener.
     */
    private fun setListAdapter(isFromLoadMore: Boolean) {
        if (NoteListModel.getInstance().isValidData) {
            // set pagination count
            RecyclerViewUtil.setListTopText(mAquery, NoteListModel.getInstance().response.meta)
            if (mNoteListAdapter != null && isFromLoadMore) {
                mNoteListAdapter!!.notifyDataSetChanged()
            } else {
                if (isValidRv()) {
                    mNoteRView!!.adapter = null
                    mNoteListAdapter = NoteListAdapter(act, NoteListModel.getInstance().response.noteList)
                    RecyclerViewUtil.setRecyclerSettingWithLoadMore(act, mNoteRView, object : LoadMoreListener(mNoteRView) {
                        override fun onLoadMore() {
                            // Ignores the scroll while an earlier page request is still pending.
                            if (!isLoadingMore) {
                                RefreshLayoutUtil.onRefreshFinish(mRefreshLayout)
                                return
                            }
                            // Stops at the last page reported by the pagination meta stored in
                            // noteListDataCallback or appendList.
                            if (PaginationUtil.getInstance().isNotValidNextPage(page)) {
                                RefreshLayoutUtil.onRefreshFinish(mRefreshLayout)
                                return
                            }
                            isLoadingMore = false
                            RefreshLayoutUtil.setRefresh(mRefreshLayout)
                            startLoading()
                            // Raised before the request, so the request carries the new page; for
                            // example a list on page 1 asks for page 2.
                            page++
                            if (mSelectedPatient != null) {
                                mCallBack = CallBack(this@SummaryNoteListFragment, "loadMoreCallback")
                                mSummaryNoteService!!.getSummaryNoteList(mSelectedPatient!!.pid, mSelectedEncounter,
                                        "" + page, mCallBack, false)
                            }
                        }
                    })
                    mNoteRView!!.iAdapter = mNoteListAdapter
                }
                Util.setListViewEmptyViewText(mAquery, "")
                // Click handlers are attached only when the adapter is rebuilt; load-more keeps
                // the ones already set.
                mNoteListAdapter!!.setOnItemClickListener { o -> performItemClick(o as NoteListModel.SummaryNote) }
                mNoteListAdapter!!.setOnItemLongClickListener { o -> performItemLongClick(o as NoteListModel.SummaryNote) }
            }
        } else {
            setEmptyMessage()
        }
    }

    private fun isValidRv(): Boolean {
        return mNoteRView != null
    }

    /**
     * Appends the page, redraws the list, then reopens the load-more guard and stops both loading
     * indicators.
     */
    fun loadMoreCallback(caller: Any?, model: Any) {
        appendList(model)
        setListAdapter(isFromLoadMore = true)
        isLoadingMore = true
        RecyclerViewUtil.stopLoadMoreView(mAquery)
        RefreshLayoutUtil.onRefreshFinish(mRefreshLayout)
        mCallBack = null
    }

    private fun appendList(model: Any?) {
        val list = model as NoteListModel
        // Only a valid page is merged and its meta copied in; otherwise the page number is stepped
        // back, so after a failed request for page 3 it returns to 2 and the next scroll asks for
        // page 3 again.
        if (PaginationUtil.getInstance().isValidPage(list.response.meta)) {
            NoteListModel.getInstance().appendList(list)
            //PRE SET NEW META
            NoteListModel.getInstance().response.meta = list.response.meta.clone()
            if (NoteListModel.getInstance().isValidMeta) {
                PatientUtil.updateSummaryBadgeNote(act, NoteListModel.getInstance().response.meta.noteUnreadCount)
            }
        } else {
            page--
        }
    }

    private fun performItemClick(data: NoteListModel.SummaryNote?) {
        // Nothing happens for an inactive patient; an active one needs the clinical notesEdit
        // permission equal to 1 to open the edit screen.
        if (isPatActive() && data != null) {
            if (GlobalACLModel.getInstance().clinical != null && GlobalACLModel.getInstance().clinical.notesEdit == 1)
                pushScreen(AddSummaryNoteFragment.newInstance(mDirection, mSelectedEncounter, data.id, data.note))
            else
                showToast(NOTES_EDIT_PERMISSION_MSG)
        }
    }

    private fun performItemLongClick(data: NoteListModel.SummaryNote?) {
        if (isPatActive() && data != null) {
            showShareOptionDialog(data)
        }
    }

    /**
     * Options are built to fit the note and permissions: fax and email only when not opened from a
     * provider note, fax only with the send-fax ACL, the mark option only while the note's read
     * flag is not true, and delete always.
     */
    private fun showShareOptionDialog(selectedNote: NoteListModel.SummaryNote) {
        val options = ArrayList<String>()
        if (!isFromProNote()) {
            if (GlobalACLModel.getInstance().isSendFax)
                options.add(SHARE_VIA_FAX)
            options.add(OPTION_EMAIL)
        }
        if (TextUtils.getStrNotTrue(selectedNote.read)) {
            options.add(OPTION_MARK_RED)
        }
        options.add(DEL_NOTE)
        DialogUtil.showOptionsDialog(act, SHARE_DIALOG_TITLE, options) { which ->
            val label = options[which]
            when {
                isEqualStr(label, SHARE_VIA_FAX) -> shareNoteViaFaxDialog(selectedNote.note)
                // The email dialog gets the note id and the note text joined by a run of
                // underscores, not just the id.
                isEqualStr(label, OPTION_EMAIL) -> shareNoteViaEmailDialog("${selectedNote.id}_______${selectedNote.note}")
                isEqualStr(label, OPTION_MARK_RED) -> {
                    this.selectedNote = selectedNote
                    mCallBack = ServiceUtil.getCallBack(this, "markAsRedCallback")
                    mSummaryNoteService!!.markAsRed(getPatPid(), selectedNote.id, mCallBack)
                }
                isEqualStr(label, DEL_NOTE) -> {
                    // Delete asks for confirmation first; selectedNote is set only once the user
                    // accepts.
                    DialogUtil.showConformationDialog(act, DialogUtil.CONFIRM, "Are you sure you want to delete this note?", false) { b ->
                        if (DialogUtil.isAccept(b)) {
                            this.selectedNote = selectedNote
                            mCallBack = ServiceUtil.getCallBack(this, "delNoteCallback")
                            mSummaryNoteService!!.delNote(getPatPid(), selectedNote.id, mCallBack)
                        }
                    }
                }
            }
        }
    }

    private fun shareNoteViaFaxDialog(note: String) {
        ShDataUtilNEW.getInstance()
                .shownShareDialogFragment(this, SHARE_DIALOG_TITLE, note, "", mSelectedPatient, true)
    }


    private fun shareNoteViaEmailDialog(noteId: String) {
        ShDataUtilNEW.getInstance()
                .showEmailDialogFragment(this, SHARE_DIALOG_TITLE, noteId, "", mSelectedPatient,
                        true, false)
    }


    /**
     * Errors during cleanup are swallowed so super.onDestroyView always runs.
     */
    override fun onDestroyView() {
        try {
            mRefreshLayout = RefreshLayoutUtil.clearSwipe(mRefreshLayout)
            mNoteRView = RecyclerViewUtil.clearRv(mNoteRView)
            mAquery = null
            LocalBroadcastUtil.getInstance().unregisterReceiver(act, receiver)
        } catch (e: Exception) {

        }
        super.onDestroyView()
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            // Only the "notes" action reloads the list; any other action that reaches this
            // receiver is ignored here.
            if ("notes".equals(intent.action, ignoreCase = true))
                loadRefreshRecords()

        }
    }

    companion object {

        private const val OPTION_MARK_RED = "Mark as Read"
        private const val DEL_NOTE = "Delete Note"
        private const val OPTION_EMAIL = "Share via Email"

        private const val KEY_ENCOUNTER = "keyEncounter"

        @JvmStatic
        fun newInstance(encId: String, direction: String): SummaryNoteListFragment {
            val fragment = SummaryNoteListFragment()
            val args = Bundle()
            args.putString(KEY_ENCOUNTER, encId)
            putArgDirStr(args, direction)
            fragment.arguments = args
            return fragment
        }
    }
}
