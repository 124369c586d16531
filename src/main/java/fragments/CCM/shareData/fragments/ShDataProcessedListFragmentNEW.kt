/*
 * Shows the list of processed share-data items, using the shared ShDataProcessedListModelNEW
 * singleton as its data store. On view creation it shows any valid cached data at once, then
 * requests a fresh list. The same request runs on swipe-to-refresh and on a
 * SHARE_DATA_PROCESSED_ACTION broadcast. The mLoadingData flag lets only one request run at a
 * time. Each callback updates the singleton, then the list or empty text, then the Processed badge
 * count, and finally clears the flag.
 */
package fragments.CCM.shareData.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.androidquery.AQuery

import fragments.BaseFragment
import fragments.CCM.shareData.adapters.ShDataProcessListAdapterNEW
import fragments.CCM.shareData.models.ShDataProcessedListModelNEW
import fragments.CCM.shareData.models.ShDataProcessingListModelNEW
import fragments.CCM.shareData.service.ShDataServiceNEW
import fragments.CCM.shareData.utils.ShDataUtilNEW

import org.evsarix.carecinch.R

import services.CallBack

import util.irecyclerview.IRecyclerView
import util.utilities.AppData
import util.utilities.LocalBroadcastUtil
import util.utilities.Logger
import util.utilities.TextUtils
import util.utilities.Util
import util.utilities.enumUtil.FloatBtnEnum
import util.utilities.enumUtil.ShareDataStatusEnum
import util.utilities.recyclerViewUtil.RecyclerViewUtil
import util.utilities.refreshUtil.RefreshLayoutUtil
import util.utilities.volley.ServiceUtil

class ShDataProcessedListFragmentNEW : BaseFragment() {

    private var mRecyclerView: IRecyclerView? = null
    private var mAdapter: ShDataProcessListAdapterNEW? = null
    private var mShDataService: ShDataServiceNEW? = null
    private var mNavDirection: String = ""
    private var mSwipeRefreshLayout: SwipeRefreshLayout? = null


    /**
     * Set when a request starts and cleared only at the end of getProcessedListCallBack. Any
     * refresh asked for in between is dropped.
     */
    private var mLoadingData: Boolean = false

    // Broadcast
    private val myReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Logger.log("onReceive: $action")
            if (isEqualStr(action, "SHARE_DATA_PROCESSED_ACTION")) {
                getProcessedListAPI(false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isValidArgs) {
            // mNavDirection stays "" when the arguments are not valid. It is passed to every
            // adapter built in setAdapter.
            mNavDirection = argDirStr
        }
        mSelectedPatient = AppData.getInstance().selectedPatient
        mShDataService = ShDataServiceNEW(act)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_share_data_processed_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAQuery = AQuery(act, view)

        mRecyclerView =
            RecyclerViewUtil.getIRecyclerWithFloatBtn(
                mAQuery,
                R.id.rv_share_data_processed,
                FloatBtnEnum.HIDE_BTN
            )
        RecyclerViewUtil.setRecyclerSetting(act, mRecyclerView)

        Util.setListViewEmptyViewText(mAQuery, NONE)

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery)
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout) {
            getProcessedListAPI(
                false
            )
        }
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout)

        val processedListModel = ShDataProcessedListModelNEW.instance
        // Shows the cached singleton data at once, so the list is not blank while the fresh
        // request runs.
        if (processedListModel != null && processedListModel.isValidData) {
            setAdapter(false)
        }
        getProcessedListAPI(false)
    }

    override fun onStart() {
        super.onStart()
        // Registered on start and unregistered in onDestroyView.
        registerReceiver()
    }

    private fun registerReceiver() {
        LocalBroadcastUtil.getInstance()
            .registerLocalReceiver(act, myReceiver, "SHARE_DATA_PROCESSED_ACTION")
    }

    private fun getProcessedListAPI(progress: Boolean) {
        // The pull-to-refresh spinner is stopped first, even when the request is then skipped
        // because one is already running.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout)
        if (!mLoadingData) {
            mLoadingData = true
            // The singleton model is passed in, and the callback later merges the result into it
            // via setList.
            mShDataService!!.getProcessList(
                ShareDataStatusEnum.PROCESSED,
                AppData.getInstance().patPid,
                CallBack(this, "getProcessedListCallBack"),
                ShDataProcessedListModelNEW.instance,
                progress
            )
        }
    }

    /**
     * Called through CallBack by method name, so renaming it breaks the request callback. The
     * response code is turned into a string before ServiceUtil.isValidCode checks it. A valid code
     * with no valid data clears the adapter and shows "No data found."
     */
    fun getProcessedListCallBack(caller: Any?, model: Any?) {
        val processingListModel = ShDataProcessedListModelNEW.instance
        processingListModel?.setList(model as ShDataProcessedListModelNEW?)
        if (ServiceUtil.isValidCode(ShDataProcessedListModelNEW.instance?.response?.code.toString() + NONE)) {
            val listModel = ShDataProcessedListModelNEW.instance
            if (listModel != null && listModel.isValidData) {
                setAdapter(false)
            } else {
                if (isValidRv()) {
                    mRecyclerView!!.adapter = null
                }
                Util.setEmptyTvWithParent(
                    mAQuery,
                    R.id.rv_share_data_processed,
                    "No data found."
                )
            }
        } else {
            val processingList = ShDataProcessingListModelNEW.instance
            val response = processingList?.response
            showToast(TextUtils.getValidText(response!!.message))
            Util.setEmptyTvWithParent(
                mAQuery,
                R.id.rv_share_data_processed,
                "No data found."
            )
        }
        // metaCount is force-unwrapped, so a null singleton or null count throws here. If that
        // happens, the lines below do not run, mLoadingData stays true and later requests are
        // skipped.
        ShDataUtilNEW.updateShDataBadgeProcessed(
            act,
            ShDataProcessedListModelNEW.instance?.metaCount!!
        )
        mSwipeRefreshLayout!!.isRefreshing = false
        // Clearing the flag last lets the next broadcast or swipe start a new request.
        mLoadingData = false
    }

    /**
     * Every call in this file passes false, so each call builds a new adapter from the singleton's
     * response data. Returns early when the activity is no longer valid.
     */
    private fun setAdapter(isFromLoadMore: Boolean) {
        if (isNotValidAct) {
            return
        }
        if (mAdapter != null && isFromLoadMore) {
            mAdapter!!.notifyDataSetChanged()
        } else {
            if (isValidRv()) {
                mRecyclerView!!.adapter = null
                mAdapter = ShDataProcessListAdapterNEW(
                    act,
                    mNavDirection,
                    ShDataProcessedListModelNEW.instance?.response?.data!!
                )
                mRecyclerView!!.setIAdapter(mAdapter)
                RecyclerViewUtil.setRecyclerSetting(act, mRecyclerView)
                mRecyclerView!!.visibility = View.VISIBLE
            }
            // Clears the empty-state text once a list is shown.
            Util.setListViewEmptyViewText(mAQuery, "")
        }
    }

    private fun isValidRv(): Boolean {
        return mRecyclerView != null
    }

    override fun onDestroyView() {
        // The clear helpers' results are assigned back, and they replace the view references, so
        // nothing from the destroyed view is kept.
        mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout)
        mRecyclerView = RecyclerViewUtil.clearRv(mRecyclerView)
        LocalBroadcastUtil.getInstance().unregisterReceiver(act, myReceiver)
        mAQuery = null
        super.onDestroyView()
    }

    companion object {
        fun newInstance(direction : String?) : ShDataProcessedListFragmentNEW {
            val fragment = ShDataProcessedListFragmentNEW()
            val bundle = Bundle()
            // The direction is stored under "direction_key". onCreate reads it back through
            // argDirStr only when isValidArgs is true.
            bundle.putString("direction_key", direction)
            fragment.arguments = bundle
            return fragment
        }
    }
}
