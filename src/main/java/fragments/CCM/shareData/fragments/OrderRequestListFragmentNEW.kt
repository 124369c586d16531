/*
 * Shows the share-data items it was given, lets the user reorder them by dragging, and submits
 * them. For a fax share, Continue hands the list to the done listener as a JSON array. Otherwise
 * it puts the list as "details" into the params from setParams and sends the request, and
 * processDataCallback finishes on a valid response. A local broadcast for the current patient also
 * finishes the screen. Finishing passes null to the done listener, goes back and shows a toast.
 */
package fragments.CCM.shareData.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import fragments.BaseFragment
import fragments.CCM.shareData.adapters.OrderRequestListAdapterNEW
import fragments.CCM.shareData.models.ShDataOrderReqModelNEW
import fragments.CCM.shareData.service.ShDataServiceNEW
import fragments.CCM.shareData.utils.ShDataUtilNEW

import listener.OnPassDataListener
import listener.RecyclerItemMoveCallback

import models.GeneralModel

import org.json.JSONException
import org.json.JSONObject
import org.evsarix.carecinch.R

import services.CallBack

import util.utilities.AppData
import util.utilities.GsonUtil
import util.utilities.LocalBroadcastUtil
import util.utilities.TextUtils
import util.utilities.Util
import util.utilities.recyclerViewUtil.RecyclerViewUtil
import util.utilities.volley.ServiceUtil

/**
 * The chosen share-data items, reorderable by drag. Continue sends them for preparing; from a fax,
 * the items go back to the fax as its "details" instead.
 */
class OrderRequestListFragmentNEW : BaseFragment() {

    /**
     * Read from the arguments in onCreate and given to the adapter; Continue serializes this list.
     */
    private var mDataList: ArrayList<ShDataOrderReqModelNEW> = ArrayList()
    private var mNavigationDirection: String? = NONE
    /**
     * Must be set through setParams before Continue on the non-fax path, where the !! throws if it
     * is still null.
     */
    private var mJsonParams: JSONObject? = null
    /**
     * On the fax path it receives the items as a JSON array; when the request completes it
     * receives null.
     */
    private var mDoneListener: OnPassDataListener? = null

    companion object {
        fun newInstance(list: ArrayList<ShDataOrderReqModelNEW>, direction: String?): OrderRequestListFragmentNEW {
            val fragment = OrderRequestListFragmentNEW()
            val bundle = Bundle()
            bundle.putSerializable("key", list)
            putArgDirStr(bundle, direction)
            fragment.arguments = bundle
            return fragment
        }
    }

    fun setParams(jsonParams: JSONObject?) {
        mJsonParams = jsonParams
    }

    fun setDonListener(listener: OnPassDataListener?) {
        mDoneListener = listener
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isValidArgs()) {
            mDataList = getSerialize("key") as ArrayList<ShDataOrderReqModelNEW>
            mNavigationDirection = getArgDirStr()
        }
        // Listens for the prepared action from creation onward; onDestroyView unregisters it.
        LocalBroadcastUtil.getInstance().registerLocalReceiver(getAct(), mDataPreparedReceiver, "SHARE_DATA_PREPARED_ACTION")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_share_data_selected_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAQuery = AQuery(getAct(), view)
        val recyclerView: RecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_share_data_selected)
        Util.setListViewEmptyViewText(mAQuery, NONE)
        val adapter = OrderRequestListAdapterNEW(getAct(), mDataList)
        // The move callback wraps the adapter, so drag gestures on the list reorder items through
        // it.
        ItemTouchHelper(RecyclerItemMoveCallback(adapter)).attachToRecyclerView(recyclerView)
        recyclerView.adapter = adapter
        RecyclerViewUtil.setRecyclerSetting(getAct(), recyclerView)

        mAQuery.id(R.id.btnSave).text("Continue").clicked {
            try {
                // On the fax path no request is sent. The list goes to the listener, and the
                // handler returns before the service call.
                if (ShDataUtilNEW.getInstance().isFromFaxShareData(mNavigationDirection)) {
                    mDoneListener?.setSelectedData(GsonUtil.getJSONArr(mDataList))
                    return@clicked
                }
                // A JSONException here is only printed, and the request below is still sent.
                mJsonParams!!.put("details", GsonUtil.getJSONArr(mDataList))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // The callback names processDataCallback as a string, so the string must match that
            // method's name.
            ShDataServiceNEW(getAct()).processShareData(mJsonParams, CallBack(this, "processDataCallback"), GeneralModel.getInstance(), true)
        }
        mAQuery.id(R.id.btnCancel).clicked { popupBack() }
    }

    override fun onStart() {
        super.onStart()
        setTitleBarBelowText("Order Request Data")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LocalBroadcastUtil.getInstance().unregisterReceiver(getAct(), mDataPreparedReceiver)
        hideTitleBarBelowTv()
    }

    fun processDataCallback(caller: Any?, data: Any?) {
        GeneralModel.getInstance().setList(data as GeneralModel?)
        // The shared model is filled first, so the code check and the error message both read this
        // response.
        if (ServiceUtil.isGeneralCodeValid()) {
            performDone()
        } else {
            showToast(GeneralModel.getInstance().response.message)
        }
    }

    private fun performDone() {
        // Null tells the caller that the request is done, unlike the array passed on the fax path.
        mDoneListener?.setSelectedData(null)
        popupBackDefault()
        showToast("Share Data request submitted successfully")
    }

    private val mDataPreparedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Both the action and the patient pid must match, ignoring case; a notice for another
            // patient is ignored.
            if (intent?.action != null && intent.action.equals("SHARE_DATA_PREPARED_ACTION", ignoreCase = true)
                && TextUtils.areTwoStringEqualIgnoreCase(AppData.getInstance().patPid, intent.getStringExtra("intent_share_data_prepared"))) {
                performDone()
            }
        }
    }
}
