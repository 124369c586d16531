/*
 * Shows the records whose status is PROCESSING for the patient in AppData, and uses the shared
 * ShDataProcessingListModelNEW instance as its store. When the view is created, any cached valid
 * data is shown at once. Then getProcessingListAPI asks ShDataServiceNEW for a fresh list, and
 * getProcessingListCallBack copies the reply into the shared model and either rebuilds the adapter
 * or shows an empty message. Pull-to-refresh and the two local broadcasts go through the same
 * loader, and mLoadingData lets only one request run at a time. After each reply the processing
 * badge is set from the model's metaCount.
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

class ShDataProcessingListFragmentNEW : BaseFragment() {

    private var mRecyclerView: IRecyclerView? = null
    private var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Set before a request and cleared at the end of the callback; while it is true, further loads
     * are skipped, so a second pull-to-refresh during a request does nothing.
     */
    private var mLoadingData: Boolean = false
    /**
     * Built in onCreate, so it already exists when onViewCreated starts the first load.
     */
    private var mShDataService: ShDataServiceNEW? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSelectedPatient = AppData.getInstance().selectedPatient
        mShDataService = ShDataServiceNEW(getAct())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_share_data_processing_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAQuery = AQuery(getAct(), view)
        mRecyclerView = RecyclerViewUtil.getIRecyclerWithFloatBtn(mAQuery, R.id.rv_share_data_processing, FloatBtnEnum.HIDE_BTN)
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView)
        Util.setListViewEmptyViewText(mAQuery, NONE)

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery)

        // Pull-to-refresh uses the same guarded loader as the first load and the broadcasts.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery,mSwipeRefreshLayout) {
            getProcessingListAPI()
        }
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView,mSwipeRefreshLayout)

        // Shows the list kept from an earlier load right away, before the fresh request below
        // replaces it.
        if(ShDataProcessingListModelNEW.instance?.isValidData==true){
            setAdapter()
        }
        getProcessingListAPI()
    }

    override fun onStart() {
        super.onStart()
        // The receiver listens for both actions until onDestroyView unregisters it.
        registerReceiver()
    }

    private fun registerReceiver() {
        LocalBroadcastUtil.getInstance().registerLocalReceiver(getAct(), myReceiver, "SHARE_DATA_PREPARED_ACTION", "SHARE_DATA_PROCESSED_ACTION")
    }

    /**
     * Either broadcast action starts a reload; any other action falls through to the empty branch
     * and is ignored.
     */
    private val myReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Logger.log("onReceive: $action")

            when {
                isEqualStr(action, "SHARE_DATA_PREPARED_ACTION") -> {
                    getProcessingListAPI()
                }

                isEqualStr(action, "SHARE_DATA_PROCESSED_ACTION") -> {
                    getProcessingListAPI()
                }

                else -> {}
            }
        }
    }

    private fun getProcessingListAPI() {
        // The refresh indicator is finished here even when the guard below skips the request.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout)
        if (!mLoadingData) {
            mLoadingData = true
            // The string names the callback method below, so both must be renamed together; the
            // shared model instance is passed to the service with the PROCESSING status and the
            // patient id.
            mShDataService!!.getProcessList(ShareDataStatusEnum.PROCESSING, AppData.getInstance().patPid, CallBack(this, "getProcessingListCallBack"), ShDataProcessingListModelNEW.instance, false)
        }
    }

    /**
     * Runs when the service replies; it ends by clearing the spinner and mLoadingData, so the next
     * load can start only after this point.
     */
    fun getProcessingListCallBack(ignoredCaller: Any?, model: Any?) {
        if (ShDataProcessingListModelNEW.instance != null) {
            // Merges the reply into the shared instance through setList; every check below reads
            // that instance rather than model.
            ShDataProcessingListModelNEW.instance?.setList(model as ShDataProcessingListModelNEW?)
        }

        // Appending NONE turns the code into a String for isValidCode; if the instance or response
        // is null, the text begins with "null".
        if (ServiceUtil.isValidCode(ShDataProcessingListModelNEW.instance?.response?.code + NONE)) {
            if (ShDataProcessingListModelNEW.instance != null && ShDataProcessingListModelNEW.instance?.isValidData == true) {
                setAdapter()
            } else {
                if (isValidRv) {
                    mRecyclerView!!.adapter = null
                }
                Util.setEmptyTvWithParent(mAQuery, R.id.rv_share_data_processing, "No data found.")
            }
        } else {
            showToast(TextUtils.getValidText(ShDataProcessingListModelNEW.instance?.response!!.message))
            Util.setEmptyTvWithParent(mAQuery, R.id.rv_share_data_processing, "No data found.")
        }
        // The badge is updated after every reply, whether it succeeded or failed.
        ShDataUtilNEW.updateShDataBadgeProcessing(getAct(), ShDataProcessingListModelNEW.instance!!.metaCount)
        mSwipeRefreshLayout!!.isRefreshing = false
        mLoadingData = false
    }

    /**
     * Builds a new adapter from response.data on each call instead of updating the old one; when
     * there is no data, the recycler gets a null adapter.
     */
    private fun setAdapter() {
        if (isNotValidAct()) return
        if (isValidRv) {
            mRecyclerView!!.adapter = null

            var mAdapter: ShDataProcessListAdapterNEW? = null
            if (ShDataProcessingListModelNEW.instance != null) {
                if (ShDataProcessingListModelNEW.instance?.response != null) {
                    val data = ShDataProcessingListModelNEW.instance?.response?.data
                    if (data != null) {
                        mAdapter = ShDataProcessListAdapterNEW(getAct(), NONE, data)
                    }
                }
            }

            mRecyclerView!!.setIAdapter(mAdapter)
            RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView)
            mRecyclerView!!.visibility = View.VISIBLE
        }
        // Clears the empty-view text even when the recycler is missing.
        Util.setListViewEmptyViewText(mAQuery, "")
    }

    private val isValidRv: Boolean
        get() = mRecyclerView != null

    /**
     * Releases the views and unregisters the receiver before super, which matches the registration
     * made in onStart.
     */
    override fun onDestroyView() {
        mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout)
        mRecyclerView = RecyclerViewUtil.clearRv(mRecyclerView)
        LocalBroadcastUtil.getInstance().unregisterReceiver(getAct(), myReceiver)
        mAQuery = null
        super.onDestroyView()
    }

    companion object {
        /**
         * Stores direction in the arguments bundle under "direction_key".
         */
        fun newInstance(direction: String?): ShDataProcessingListFragmentNEW {
            val fragment = ShDataProcessingListFragmentNEW()
            val args = Bundle()
            args.putString("direction_key", direction)
            fragment.arguments = args
            return fragment
        }
    }

}
