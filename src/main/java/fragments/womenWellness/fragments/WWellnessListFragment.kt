/*
 * Shows a patient's women wellness entries in a list. When it is opened from the provider note
 * path, it also lets the user pick entries and accept them into ParseDataListModel. onCreate reads
 * the navigation direction and builds the service. onViewCreated binds the views and requests the
 * list. wellnessListCallback stores the response in the WWellnessListModel singleton and builds
 * the adapter. Accept then gathers the selected ids back from that adapter. mNavigationDirection
 * is lateinit, so it must be set in onCreate before onStart or initViews read it.
 */
package fragments.womenWellness.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import fragments.BaseFragment
import fragments.dynamicScreening.DynamicScreeningFormsUtil
import fragments.encounter.EncounterUtil
import fragments.encounter.providerNote.EncOpenFormNew
import fragments.encounter.providerNote.models.ParseDataListModel
import fragments.womenWellness.WWellnessUtil
import fragments.womenWellness.adapters.WWellnessListAdapter
import fragments.womenWellness.models.WWellnessListModel
import fragments.womenWellness.services.WomenWellnessService
import models.GeneralModel
import org.evsarix.carecinch.R
import services.CallBack
import util.utilities.AppData
import util.utilities.TextUtils
import util.utilities.progressDialog.ServiceProgressDialog
import util.utilities.recyclerViewUtil.RecyclerViewUtil
import util.utilities.refreshUtil.OnRefreshListener
import util.utilities.refreshUtil.RefreshLayoutUtil
import util.utilities.volley.ServiceUtil

class WWellnessListFragment : BaseFragment() {

    /**
     * Assigned only when isValidArgs() passes, so reading it in onStart or initViews after a
     * failed check throws UninitializedPropertyAccessException.
     */
    private lateinit var mNavigationDirection: String
    /**
     * Built only when isValidAct holds; loadWellnessList repeats that check before calling it.
     */
    private lateinit var mWellnessService: WomenWellnessService
    private var mRootView: View? = null

    //RecyclerView
    private var mAdapter: WWellnessListAdapter? = null
    private var mWellnessRv: RecyclerView? = null
    private var mAddFloatingBtn: View? = null
    private var mBottomBtns: View? = null
    private var mSaveBtn: Button? = null
    private var mCancelBtn: Button? = null
    private var mEmptyText: TextView? = null

    //Swipe Refresh
    private var mSwipeRefreshLayout: SwipeRefreshLayout? = null

    companion object {
        /**
         * The direction goes into the fragment arguments under "direction_key", so it is kept when
         * the system recreates the fragment.
         */
        fun getInstance(direction: String): WWellnessListFragment {
            val frag = WWellnessListFragment()
            val bundle = Bundle()
            bundle.putString("direction_key", direction)
            frag.arguments = bundle
            return frag
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isValidArgs()) {
            mNavigationDirection = argDirStr!!
        }
        if (isValidAct) {
            mWellnessService = WomenWellnessService(act!!)
        }
        // Settings and screening form data are loaded on every creation, before any view exists.
        WWellnessUtil.instance.loadSettings(act)
        DynamicScreeningFormsUtil.getInstance().loadAddScreeningFormData(act, true, patAgeInDays, false, null)
    }

    override fun onStart() {
        super.onStart()
        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
            setTitleBarBelowText("Women Wellness")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_women_wellness, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRootView = view
        initViews()
        loadWellnessList(true)
    }

    /**
     * Listeners are detached and view references nulled so the fragment does not hold the
     * destroyed view hierarchy; clearVariables runs first because it still needs
     * mSwipeRefreshLayout and mWellnessRv.
     */
    override fun onDestroyView() {
        hideTitleBarBelowTv()
        clearVariables()
        mRootView = null
        mBottomBtns = null
        mAddFloatingBtn?.setOnClickListener(null)
        mAddFloatingBtn = null
        mSaveBtn?.setOnClickListener(null)
        mSaveBtn = null
        mCancelBtn?.setOnClickListener(null)
        mCancelBtn = null
        mEmptyText = null
        mWellnessRv = null
        super.onDestroyView()
    }

    private fun clearVariables() {
        // Any failure while clearing is swallowed, so the rest of onDestroyView still runs.
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout)
            mWellnessRv = RecyclerViewUtil.clearRv(mWellnessRv)
        } catch (e: Exception) {
        }
    }

    private fun initViews() {
        mRootView?.let {
            mBottomBtns = it.findViewById(R.id.llBottomButtons)
            mSaveBtn = it.findViewById(R.id.btnSave)
            mCancelBtn = it.findViewById(R.id.btnCancel)

            mWellnessRv = it.findViewById(R.id.customRecyclerView)
            mAddFloatingBtn = it.findViewById(R.id.addFloatingBtn)

            mEmptyText = it.findViewById(android.R.id.empty)

            // The bottom Accept/Cancel bar is shown only for the provider note direction;
            // otherwise it keeps the layout's own visibility.
            if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                if (mBottomBtns != null && mSaveBtn != null && mCancelBtn != null) {
                    mBottomBtns!!.visibility = View.VISIBLE
                    mSaveBtn!!.text = "Accept"
                    mSaveBtn!!.setOnClickListener {
                        saveDataIntoClinicalData()
                    }
                    mCancelBtn!!.setOnClickListener {
                        popupBackDefault()
                    }
                }
            }

            mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mRootView, R.id.swipe_refresh_layout)
            // A pull-to-refresh reloads the list without the progress dialog, since the swipe
            // spinner already signals loading.
            RefreshLayoutUtil.setOnRefreshListener(mEmptyText, mSwipeRefreshLayout, OnRefreshListener {
                loadWellnessList(false)
            })

            mAddFloatingBtn?.setOnClickListener {
                pushScreen(AddWWellnessFragment.getInstance(null))
            }
        }
    }

    private fun loadWellnessList(progressDialogShow: Boolean) {
        // The swipe spinner is stopped at once, before the request is sent, rather than when the
        // response arrives.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout)
        if (isValidAct) {
            mWellnessService.getWellnessList(
                pid = AppData.getInstance().patPid,
                callBack = CallBack(this, "wellnessListCallback"),
                progress = progressDialogShow
            )
        }
    }

    /**
     * The service reaches this method through the name string given to CallBack, so renaming it
     * also requires changing that string.
     */
    @Suppress("UNUSED_PARAMETER")
    fun wellnessListCallback(caller: Any, model: Any) {
        WWellnessListModel.getInstance().setList(model as WWellnessListModel)
        // If the response code is not valid, the adapter is left as it was, but the progress
        // dialog is still dismissed.
        if (ServiceUtil.isValidCode(WWellnessListModel.getInstance().response!!.code)) {
            setRvAdapter()
        }
        ServiceProgressDialog.dismissProgressBar()
    }

    private fun setRvAdapter() {
        if (WWellnessListModel.getInstance().isValidData()) {
            // Pre-selection runs before the adapter is created, so the adapter is built from items
            // whose isSelected flags are already set.
            updatePreSelectedItem()
            mEmptyText?.visibility = View.GONE
            mAdapter = WWellnessListAdapter(act!!, mNavigationDirection, WWellnessListModel.getInstance().response!!.dataList)
            mWellnessRv?.let {
                it.adapter = mAdapter
                // After a delete, the message from GeneralModel is shown and the whole list is
                // fetched again with the progress dialog.
                mAdapter!!.setDelListener {
                    showToast(GeneralModel.getInstance().response.message);
                    loadWellnessList(true)
                }
            }
            RecyclerViewUtil.setRecyclerSettingNoDivider(act, mWellnessRv)
        } else {
            // When there is no valid data, the adapter is removed so that stale rows vanish, and
            // the empty message is shown instead.
            mWellnessRv?.adapter = null
            mEmptyText?.let {
                it.visibility = View.VISIBLE
                it.text = WWellnessUtil.instance.EMPTY_LIST_MSG
            }
        }
    }

    private fun updatePreSelectedItem() {
        val ids = EncOpenFormNew.getInstance().newIds
        // Items are marked only when EncOpenFormNew holds valid ids; otherwise the flags the list
        // arrived with stay as they are.
        if (TextUtils.isValidValues(ids)) {
            // mark items whose ids were already chosen
            for (content in WWellnessListModel.getInstance().response!!.dataList) {
                if (TextUtils.isCommaSepStringContainsVal(content.id, ids)) {
                    content.isSelected = true
                }
            }
        }
    }

    private fun saveDataIntoClinicalData() {
        val arrIds = selectedIds

        // With nothing selected, the user sees a toast and stays on this screen;
        // ParseDataListModel is left unchanged.
        if (arrIds.isNotEmpty()) {
            //update ids
            ParseDataListModel.getInstance().setSelectedWWellness(*arrIds)
            popupBack()
        } else {
            showToast(WWellnessUtil.instance.EMPTY_RECORD_MSG)
        }
    }

    /**
     * Reads the selection from the adapter's current list; with no adapter or no items, it returns
     * an empty array. Each selected id is stored with NONE prefixed to it.
     */
    private val selectedIds: Array<String>
        get() {
            val listIds = ArrayList<String>()
            mAdapter?.let {
                if (it.itemCount > 0) {
                    for (content in it.list) {
                        if (content.isSelected) {
                            listIds.add(NONE + content.id)
                        }
                    }
                }
            }
            return listIds.toTypedArray()
        }
}
