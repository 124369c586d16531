/*
 * Shows the records whose status is SHARED for the patient in AppData, and uses the shared
 * ShDataSharedListModelNEW instance as its store. When the view is created, cached valid data is
 * shown first. Then getProcessedListAPI requests a fresh list from ShDataServiceNEW, and
 * getSharedListCallBack copies the reply into the model and either rebuilds the adapter or shows
 * an empty message. Only view creation and pull-to-refresh start a load, and mLoadingData allows
 * one request at a time. Each reply sets the shared badge from metaCount.
 */
package fragments.CCM.shareData.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.androidquery.AQuery

import fragments.BaseFragment
import fragments.CCM.shareData.adapters.ShDataProcessListAdapterNEW
import fragments.CCM.shareData.models.ShDataSharedListModelNEW
import fragments.CCM.shareData.service.ShDataServiceNEW
import fragments.CCM.shareData.utils.ShDataUtilNEW

import org.evsarix.carecinch.R

import services.CallBack

import util.irecyclerview.IRecyclerView
import util.utilities.AppData
import util.utilities.TextUtils
import util.utilities.Util
import util.utilities.enumUtil.FloatBtnEnum
import util.utilities.enumUtil.ShareDataStatusEnum
import util.utilities.recyclerViewUtil.RecyclerViewUtil
import util.utilities.refreshUtil.RefreshLayoutUtil
import util.utilities.volley.ServiceUtil

class ShDataSharedListFragmentNEW : BaseFragment() {

    /**
     * Kept so that setAdapter can refresh the existing adapter instead of building a new one.
     */
    private var mAdapter: ShDataProcessListAdapterNEW? = null

    private var mRecyclerView: IRecyclerView? = null
    private var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    private var mLoadingData: Boolean = false
    /**
     * Assigned in onCreate, before onViewCreated first calls getProcessedListAPI.
     */
    private lateinit var mShDataService: ShDataServiceNEW

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSelectedPatient = AppData.getInstance().selectedPatient
        mShDataService = ShDataServiceNEW(getAct())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_share_data_shared_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAQuery = AQuery(getAct(), view)
        mRecyclerView = RecyclerViewUtil.getIRecyclerWithFloatBtn(mAQuery, R.id.rv_share_data_shared, FloatBtnEnum.HIDE_BTN)
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView)
        Util.setListViewEmptyViewText(mAQuery, NONE)

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery)

        RefreshLayoutUtil.setOnRefreshListener(mAQuery,mSwipeRefreshLayout) {
            // Refreshing passes false for progress, just as the initial load does.
            getProcessedListAPI(false)
        }
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView,mSwipeRefreshLayout)
        if(ShDataSharedListModelNEW.getInstance()?.isValidData()==true){
            setAdapter(false)
        }
        getProcessedListAPI(false)
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * progress is forwarded to getProcessList; the guard drops calls made while a request is still
     * open, and the spinner is finished even in that case.
     */
    private fun getProcessedListAPI(progress: Boolean) {
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout)
        if (!mLoadingData) {
            mLoadingData = true
            // The string names getSharedListCallBack, so both must be renamed together.
            mShDataService.getProcessList(ShareDataStatusEnum.SHARED, AppData.getInstance().patPid, CallBack(this, "getSharedListCallBack"), ShDataSharedListModelNEW.getInstance(),progress)
        }
    }

    fun getSharedListCallBack(caller: Any?, model: Any?) {
        if (ShDataSharedListModelNEW.getInstance() != null) {
            // Replies are merged into the shared instance through setList, and the checks below
            // read that instance.
            ShDataSharedListModelNEW.getInstance()?.setList(model as ShDataSharedListModelNEW)
        }

        // NONE is appended to turn the code into a String; a null response gives text that starts
        // with "null".
        if (ServiceUtil.isValidCode(ShDataSharedListModelNEW.getInstance()?.response?.code + NONE)) {
            if (ShDataSharedListModelNEW.getInstance() != null && ShDataSharedListModelNEW.getInstance()?.isValidData()==true) {
                setAdapter(false)
            } else {
                if (isValidRv) {
                    mRecyclerView!!.adapter = null
                }
                Util.setEmptyTvWithParent(mAQuery, R.id.rv_share_data_shared, "No data found.")
            }
        } else {
            showToast(TextUtils.getValidText(ShDataSharedListModelNEW.getInstance()?.response!!.message))
            Util.setEmptyTvWithParent(mAQuery, R.id.rv_share_data_shared, "No data found.")
        }
        // The badge, spinner and loading flag are reset after every reply, so the next load can
        // start.
        ShDataUtilNEW.updateShDataBadgeShared(getAct(), ShDataSharedListModelNEW.getInstance()!!.metaCount)
        mSwipeRefreshLayout!!.isRefreshing = false
        mLoadingData = false
    }

    /**
     * Every call in this class passes false, so the adapter is always rebuilt from response.data;
     * the notify path runs only when the flag is true and an adapter already exists.
     */
    private fun setAdapter(isFromLoadMore: Boolean) {
        if (isNotValidAct()) return
        if (mAdapter != null && isFromLoadMore) {
            mAdapter!!.notifyDataSetChanged()
        } else {
            if (isValidRv) {
                mRecyclerView!!.adapter = null

                var adapter: ShDataProcessListAdapterNEW? = null
                if (ShDataSharedListModelNEW.getInstance() != null) {
                    if (ShDataSharedListModelNEW.getInstance()?.response != null) {
                        val data = ShDataSharedListModelNEW.getInstance()?.response?.data
                        if (data != null) {
                            adapter = ShDataProcessListAdapterNEW(getAct(), "", data)
                        }
                    }
                }
                // Stored even when it is null, so a later call with the flag true and no adapter
                // would rebuild rather than notify.
                mAdapter = adapter

                mRecyclerView!!.setIAdapter(mAdapter)
                RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView)
                mRecyclerView!!.visibility = View.VISIBLE
            }
            // Cleared only on the rebuild path, and it runs even when there is no recycler.
            Util.setListViewEmptyViewText(mAQuery, "")
        }
    }

    private val isValidRv: Boolean
        get() = mRecyclerView != null

    /**
     * Releases the views and AQuery before super; this fragment registers no receiver.
     */
    override fun onDestroyView() {
        mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout)
        mRecyclerView = RecyclerViewUtil.clearRv(mRecyclerView)
        mAQuery = null
        super.onDestroyView()
    }

    companion object {
        /**
         * Stores direction in the arguments bundle under "key".
         */
        fun newInstance(direction: String?): ShDataSharedListFragmentNEW {
            val fragment = ShDataSharedListFragmentNEW()
            val args = Bundle()
            args.putString("key", direction)
            fragment.arguments = args
            return fragment
        }
    }
}
