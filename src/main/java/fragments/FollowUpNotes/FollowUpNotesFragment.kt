/*
 * Shows a patient's follow-up notes in a pull-to-refresh list, with a floating button that opens
 * the add-note screen. Once the view exists, performTriageService requests the notes for AppData's
 * patient id. The reply arrives in followUpNotesCallBack, which stores it in the shared
 * FollowUpModel instance. On a success code, setListAdapter then rebuilds the list from that
 * instance. A swipe fetches again without the progress indicator, and onDestroyView releases the
 * adapter and views.
 */
package fragments.FollowUpNotes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.androidquery.AQuery
import fragments.BaseFragment
import fragments.Calendar.triage.services.TriageService
import fragments.FollowUpNotes.adapter.FollowUpNotesAdapter
import fragments.FollowUpNotes.model.FollowUpModel
import fragments.triagenotes.TriageNotesUtil
import org.evsarix.carecinch.R
import services.CallBack
import util.irecyclerview.IRecyclerView
import util.utilities.AppData
import util.utilities.NuanceUtil
import util.utilities.Util
import util.utilities.enumUtil.FloatBtnEnum
import util.utilities.listAdapterUtil.ListUtil
import util.utilities.recyclerViewUtil.RecyclerViewUtil
import util.utilities.refreshUtil.RefreshLayoutUtil

class FollowUpNotesFragment : BaseFragment() {
    private var mAquery: AQuery? = null
    private lateinit var mTriageRecyclerView: IRecyclerView
    private var mSwipeLayout: SwipeRefreshLayout? = null
    private var mTriageService: TriageService? = null
    private var mTriageNotesAdapter: FollowUpNotesAdapter? = null
    /**
     * Set from the arguments in onCreate; mDirFromDashboard is derived from it.
     */
    private var mDirection: Int = 0
    private var mDirFromDashboard: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTriageService = TriageService(act)
        if (arguments != null) {
            // Reads the same key that getInstance writes, so the two strings must stay in step.
            mDirection = requireArguments().getInt("direction_key")
            mDirFromDashboard = TriageNotesUtil.instance.isFromDashBoard(mDirection)
            // When not opened from the dashboard, the patient currently selected in AppData
            // becomes this screen's patient.
            if (!mDirFromDashboard)
                mSelectedPatient = AppData.getInstance().selectedPatient
        }
        setHasOptionsMenu(true)
    }

    companion object {

        @JvmStatic
        fun getInstance(direction: Int): FollowUpNotesFragment {
            val frag = FollowUpNotesFragment()
            val argz = Bundle()
            argz.putInt("direction_key", direction)
            frag.arguments = argz
            return frag
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_follow_up_notes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAquery = AQuery(act, view)
        // Must run after mAquery is bound to this view, because initViews finds the recycler and
        // swipe layout through it.
        initViews()
        mAquery!!.id(R.id.addFloatingBtn).visible()
        mAquery!!.id(R.id.addFloatingBtn).clicked {
            pushScreen(AddFollowUpNotesFragment.getInstance(null))
        }
        // The first load shows the progress indicator, while swipe refreshes pass false.
        performTriageService(true)
    }

    private fun initViews() {
        mTriageRecyclerView = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(
            mAquery,
            FloatBtnEnum.SHOW_BTN
        );
        mSwipeLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAquery)
        RefreshLayoutUtil.setOnRefreshListener(mAquery, mSwipeLayout)
        {
            performTriageService(false)
        }
        // Links the recycler's scrolling to the swipe layout through RefreshLayoutUtil.
        RefreshLayoutUtil.setRefreshScrollListener(
            mTriageRecyclerView as RecyclerView,
            mSwipeLayout
        )
    }

    fun setListAdapter() {
        // Detaches the old adapter before the data is checked, so a failed check never leaves the
        // previous list on screen.
        mTriageNotesAdapter = null
        mTriageRecyclerView.setAdapter(null);
        if (ListUtil.isValidList(FollowUpModel.instance.response?.data)) {
            val list: ArrayList<FollowUpModel.Data>? =
                FollowUpModel.instance.response?.data
            // The adapter is handed the list held by the FollowUpModel singleton; no copy is made
            // here.
            mTriageNotesAdapter = FollowUpNotesAdapter(act, list)
            mTriageRecyclerView.setIAdapter(mTriageNotesAdapter)
            RecyclerViewUtil.setRecyclerSettingNoDivider(
                act,
                mTriageRecyclerView as RecyclerView
            )
        } else {
            mTriageNotesAdapter = null
            mTriageRecyclerView.setAdapter(null);
            // With a null or invalid list, no adapter is set and the empty view shows a fixed
            // message.
            Util.setListViewEmptyViewText(mAquery, "Not found Data.")
        }
    }

    private fun performTriageService(isProgress: Boolean) {
        // A new TriageService is built on each call. The callback is named by a string, which has
        // to match followUpNotesCallBack's name.
        TriageService(activity).getFollowUpNotes(
            AppData.getInstance().patPid,
            CallBack(this, "followUpNotesCallBack"), isProgress
        )
    }

    fun followUpNotesCallBack(callie: Any, model: Any) {
        // The model is cast to FollowUpModel, so a reply of any other type throws
        // ClassCastException.
        FollowUpModel.instance.setList(model as FollowUpModel)
        // The code is turned into text before the compare, so a numeric 0 and a string "0" both
        // pass. If the response or code is null the text is "null", and neither the list nor the
        // refresh indicator is updated.
        if ("" + FollowUpModel.instance.response?.code == "0") {
            setListAdapter()
            RefreshLayoutUtil.onRefreshFinish(mSwipeLayout)
        }
    }

    override fun onDestroyView() {
        // All steps share one try block whose exceptions are dropped, for example an uninitialized
        // mTriageRecyclerView. A failure skips the later steps, but super.onDestroyView still
        // runs.
        try {
            mTriageNotesAdapter = null
            mTriageRecyclerView.setAdapter(null)
            NuanceUtil.getInstance().close()
            mTriageRecyclerView = RecyclerViewUtil.clearRv(mTriageRecyclerView)
            mSwipeLayout = RefreshLayoutUtil.clearSwipe(mSwipeLayout)
            mAquery = null
        } catch (e: Exception) {
        }
        super.onDestroyView()
    }
}
