/*
 * Shows the current patient's advance directives as a list with pull-to-refresh, an empty-state
 * message and an add button. After the view is created it binds the views and asks
 * AdvDirectService for the list using AppData's patient pid. The reply arrives in
 * advDirectListCallback, which stores it in the shared AdvDirectListModel singleton; setRvAdapter
 * then rebuilds the list from that singleton. The adapter's delete listener shows GeneralModel's
 * message and refetches the whole list. The add button's visibility follows whether the singleton
 * holds data, and onDestroyView releases the view references and the button's listener.
 */
package fragments.advanceDirectives.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import fragments.BaseFragment
import fragments.advanceDirectives.AdvDirectUtil
import fragments.advanceDirectives.adapters.AdvDirectRvAdapter
import fragments.advanceDirectives.models.AdvDirectListModel
import fragments.advanceDirectives.services.AdvDirectService
import fragments.womenWellness.WWellnessUtil
import models.GeneralModel
import org.evsarix.carecinch.R
import services.CallBack
import util.utilities.AppData
import util.utilities.recyclerViewUtil.RecyclerViewUtil
import util.utilities.refreshUtil.RefreshLayoutUtil
import util.utilities.volley.ServiceUtil

class AdvDirectListFragment : BaseFragment() {
    private var mRootView: View? = null
    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: AdvDirectRvAdapter? = null
    private var mAddFloatingBtn: View? = null
    /**
     * Set in onCreate only when isValidAct() passes, so loadAdvDirectList repeats that check
     * before using it.
     */
    private lateinit var mAdvDirectService: AdvDirectService
    private var mEmptyText: TextView? = null
    private var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    private lateinit var mNavigationDirection: String

    companion object {
        /**
         * The direction goes into the arguments bundle under "direction_key", which Android keeps
         * when it re-creates the fragment.
         */
        fun getInstance(direction: String): AdvDirectListFragment {
            val fragment = AdvDirectListFragment()
            val bundle = Bundle()
            bundle.putString("direction_key", direction)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (isValidArgs()) {
            mNavigationDirection = getArgDirStr()
        }

        if (isValidAct()) {
            mAdvDirectService = AdvDirectService(act)
        }

        AdvDirectUtil.getInstance().loadSettings(act)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_adv_direct_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRootView = view
        initViews()
        // The first load asks the service to show its progress display.
        loadAdvDirectList(true)
    }

    override fun onDestroyView() {
        clearVariables()
        mRootView = null

        // The listener is cleared before the reference is dropped, so the old button no longer
        // holds a lambda that captures this fragment.
        mAddFloatingBtn?.setOnClickListener(null)
        mAddFloatingBtn = null
        mEmptyText = null

        super.onDestroyView()
    }

    private fun initViews() {
        if (mRootView == null) {
            return
        }

        mRecyclerView = mRootView!!.findViewById(R.id.customRecyclerView)
        mAddFloatingBtn = mRootView!!.findViewById(R.id.addFloatingBtn)
        mEmptyText = mRootView!!.findViewById(android.R.id.empty)

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mRootView, R.id.swipe_refresh_layout)
        // A swipe reloads without the progress flag, because the refresh layout shows its own
        // spinner.
        RefreshLayoutUtil.setOnRefreshListener(mEmptyText, mSwipeRefreshLayout) {
            loadAdvDirectList(false)
        }

        mAddFloatingBtn?.let {
            // Sets the initial visibility from whatever AdvDirectListModel already holds, before
            // any network reply arrives.
            updatePlusVisib()

            it.setOnClickListener {
                AdvDirectUtil.getInstance().invokeAdvDirectScreen(act, false)
            }
        }
    }

    // The add button is only shown while no directive data is present
    private fun updatePlusVisib() {
        mAddFloatingBtn!!.visibility = if (AdvDirectListModel.getInstance().isValidData()) View.GONE else View.VISIBLE
    }

    /**
     * Stores the reply in the GeneralModel singleton and redraws from the current
     * AdvDirectListModel only when ServiceUtil.isGeneralCodeValid() passes. It does not refetch
     * the list.
     */
    fun delAdvDirectCallback(caller: Any, model: Any) {
        val generalModel = model as GeneralModel
        GeneralModel.getInstance().setList(generalModel)

        if (ServiceUtil.isGeneralCodeValid()) {
            setRvAdapter()
        }

        updatePlusVisib()
    }

    private fun loadAdvDirectList(progress: Boolean) {
        // The spinner is stopped as soon as the request is sent, not when the reply comes back.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout)
        if (isValidAct()) {
            val pid = AppData.getInstance().patPid
            mAdvDirectService.getAdvDirectList(pid, CallBack(this, "advDirectListCallback"), progress)
        }
    }

    /**
     * loadAdvDirectList hands this method's name to CallBack as a string, so the name and the
     * (Any, Any) parameters must stay in step with that string.
     */
    fun advDirectListCallback(caller: Any, model: Any) {
        val listModel = model as AdvDirectListModel
        // The later steps read the singleton, not listModel.
        AdvDirectListModel.getInstance().setList(listModel)

        if (ServiceUtil.isValidCode(AdvDirectListModel.getInstance().response!!.code)) {
            setRvAdapter()
        }

        // Runs even when the code is rejected, so the button follows whatever data the singleton
        // now holds.
        updatePlusVisib()
    }

    private fun setRvAdapter() {
        // Each branch replaces the whole view state. If isValidData() turns false after a reload,
        // the old rows are removed and the empty text is shown.
        if(AdvDirectListModel.getInstance().isValidData()) {
            if (mEmptyText != null) {
                mEmptyText!!.visibility = View.GONE
            }

            mAdapter = AdvDirectRvAdapter(act, AdvDirectListModel.getInstance().response!!.dataList)

            if(mRecyclerView != null) {
                mRecyclerView!!.adapter = mAdapter
            }

            mAdapter?.setDelListener {
                showToast(GeneralModel.getInstance().response.message)
                loadAdvDirectList(true)
            }
            RecyclerViewUtil.setRecyclerSettingNoDivider(act, mRecyclerView)
        } else if (mRecyclerView != null && mEmptyText != null) {
            mRecyclerView!!.adapter = null
            mEmptyText!!.visibility = View.VISIBLE
            mEmptyText!!.text = WWellnessUtil.instance.EMPTY_LIST_MSG
        }
    }

    private fun clearVariables() {
        // Exceptions are swallowed so onDestroyView continues. If the first clear call throws, the
        // second one is skipped. Each call's return value replaces its field.
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout)
            mRecyclerView = RecyclerViewUtil.clearRv(mRecyclerView)
        } catch (e: Exception) {
            // ignored
        }
    }
}
