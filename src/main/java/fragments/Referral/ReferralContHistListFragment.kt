/*
 * Lists follow-up contact history for the referral whose id is held by the AddReferralsModel
 * singleton, with add, delete and reload. loadList asks ReferralService for the history;
 * contactListCallback stores the reply in the ReferralContactHistListModel singleton;
 * setListAdapter builds RefContHistAdapter from it and hands over the save and delete listeners. A
 * delete request from the adapter passes through a confirmation dialog and deleteItem;
 * deleteItemCallback then reloads on success. A save from the add helper triggers mSaveListener,
 * which reloads silently.
 */
package fragments.Referral

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.androidquery.AQuery

import fragments.BaseFragment
import fragments.DirectMessaging.Listener.OnDonePassStrListener
import fragments.Referral.adapters.RefContHistAdapter
import fragments.Referral.model.AddReferralsModel
import fragments.Referral.model.ReferralContactHistListModel
import fragments.Referral.service.ReferralService

import interfaces.OnDoneListener

import models.GeneralModel

import org.json.JSONObject
import org.evsarix.carecinch.R

import services.CallBack

import util.utilities.DialogUtil
import util.utilities.recyclerViewUtil.RecyclerViewUtil
import util.utilities.refreshUtil.RefreshLayoutUtil
import util.utilities.volley.ServiceUtil

class ReferralContHistListFragment : BaseFragment() {

    companion object {
        /**
         * onCreate reads the direction from "direction_key" only when isValidArgs() passes;
         * otherwise it stays NONE.
         */
        fun getInstance(direction: String): ReferralContHistListFragment {
            val fragment = ReferralContHistListFragment()
            val bundle = Bundle()
            bundle.putString("direction_key", direction)
            fragment.arguments = bundle
            return fragment
        }
    }

    /** Init **/
    private var mNavigationDirection = NONE
    /**
     * Set in onCreate; loads made before that would throw UninitializedPropertyAccessException.
     */
    private lateinit var mRefService: ReferralService

    /** Widget **/
    private var aQuery: AQuery? = null
    private var mContactRV: RecyclerView? = null
    /**
     * Assigned in initViews; reading it before then throws.
     */
    private lateinit var mFloatingBtn: View
    private var mRecyclerEmptyTv: TextView? = null
    private var mRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Given to both the add helper and the adapter, so a save refreshes the list without the
     * progress dialog.
     */
    private val mSaveListener = OnDoneListener { loadList(false) }
    /**
     * Only an accepted dialog result deletes; the id is whatever string the adapter passes in.
     */
    private val mDelClickListener = OnDonePassStrListener { id ->
        DialogUtil.showConformationDialog(act, DialogUtil.CONFIRM, "Are you sure you want to delete?") {
            if (DialogUtil.isAccept(it)) deleteItem(id)
        }
    }

    /** Life cycle **/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isValidArgs()) mNavigationDirection = argDirStr
        mRefService = ReferralService(act)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_referral_contact_hist_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        aQuery = AQuery(view)
        initViews(view)
        loadList(true)
    }

    private fun loadList(showProgress: Boolean) {
        // The referral id comes from the AddReferralsModel singleton, so that model must hold the
        // current referral before this screen loads.
        mRefService.getReferralContHistList(AddReferralsModel.getInstance().id,
                CallBack(this, "contactListCallback"), showProgress)
    }

    private fun deleteItem(refContactId: String) {
        // The request body is a single field, for example {"id": "42"} for a contact id of "42";
        // progress is shown while it runs.
        val jsonObject = JSONObject()
        jsonObject.put("id", refContactId)

        mRefService.delRefContHist(jsonObject, CallBack(this, "deleteItemCallback"), true)
    }

    /** Init **/
    fun initViews(rootView: View) {
        mContactRV = rootView.findViewById(R.id.customRecyclerView)
        mRecyclerEmptyTv = rootView.findViewById(android.R.id.empty)

        mFloatingBtn = rootView.findViewById(R.id.addFloatingBtn)
        mFloatingBtn.setOnClickListener {
            // Passes mSaveListener so that saving a new follow-up reloads the list.
            ReferralUtil.invokeAddPatFollowUp(act, null, mSaveListener)
        }

        /** swipe view */
        mRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(aQuery, R.id.defaultSwipeView)

        // Swipe reloads pass false because the spinner already shows progress.
        RefreshLayoutUtil.setOnRefreshListener(aQuery, mRefreshLayout) { loadList(false) }

        RefreshLayoutUtil.setRefreshScrollListener(mContactRV, mRefreshLayout)
    }

    /** Service CallBack Method **/
    @Suppress("UNUSED_PARAMETER")
    fun contactListCallback(caller: Any, model: Any) {
        // The cast throws ClassCastException if another model type is delivered.
        ReferralContactHistListModel.getInstance().setList(model as ReferralContactHistListModel)
        // The refresh indicator is stopped only on a valid code; otherwise the old list stays.
        if (ServiceUtil.isValidCode(ReferralContactHistListModel.getInstance().response?.code)) {
            setListAdapter()
            RefreshLayoutUtil.onRefreshFinish(mRefreshLayout)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun deleteItemCallback(caller: Any, model: Any) {
        GeneralModel.getInstance().setList(model as GeneralModel)
        // The message is toasted whatever the outcome; the list is reloaded with progress only on
        // success.
        showToast(GeneralModel.getInstance().response.message)
        if (ServiceUtil.isGeneralCodeValid()) {
            loadList(true)
        }
    }

    /** Screen Name **/
    override fun onStart() {
        super.onStart()
        // Set in onStart, so the title is reapplied each time the screen returns.
        setTitleBarBelowText("Patient Follow up")
    }

    override fun onDestroyView() {
        // Exceptions are ignored so that super.onDestroyView always runs.
        try {
            mRefreshLayout = RefreshLayoutUtil.clearSwipe(mRefreshLayout)
            mContactRV = RecyclerViewUtil.clearRv(mContactRV)
            aQuery = null
        } catch (ignored: Exception) {
        }

        super.onDestroyView()
    }

    /** List adapter **/
    private fun setListAdapter() {

        // The !! on data below relies on isValidData() passing only when data is present.
        if (ReferralContactHistListModel.getInstance().isValidData()) {

            val adapter = RefContHistAdapter(act, ReferralContactHistListModel.getInstance().response?.data!!, mSaveListener,
                    mDelClickListener)

            // Requires the view from initViews and fails with !! after onDestroyView.
            mContactRV!!.adapter = adapter

            // apply the shared recycler settings
            RecyclerViewUtil.setRecyclerSettingNoDivider(act, mContactRV)

            // set empty view
            setEmptyText(mRecyclerEmptyTv, NONE)

        } else {
            // reset adapter
            mContactRV!!.adapter = null
            // The empty text appears only here; the valid branch sets it to NONE.
            setEmptyText(mRecyclerEmptyTv, "No data found.")
        }
    }

    /** Helper Method **/
    private fun getRvEmptyTextview(rootView: View, parentId: Int): TextView {
        // The casts fail at runtime if the ids are missing under parentId.
        return rootView.findViewById<RelativeLayout>(parentId).findViewById<View>(android.R.id.empty) as TextView
    }

    private fun setEmptyText(textView: TextView?, text: String) {
        textView?.text = text
    }

    private fun getRecyclerView(rootView: View, parentId: Int): RecyclerView {
        return rootView.findViewById<RelativeLayout>(parentId).findViewById<View>(R.id.customRecyclerView) as RecyclerView
    }
}
