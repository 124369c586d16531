/*
 * Shows a patient's developmental milestone list and a developmental screening list, both filled
 * from one service request. onViewCreated finds the views and starts the request, and
 * pediatricDataCallback stores the reply in the shared PediatricsListModel singleton. Both
 * adapters read from that singleton, so any other screen that calls setList on it replaces what
 * these adapters were built from. Tapping a milestone opens its questions, and tapping a screening
 * opens the screening form. The options menu with a legends entry appears only when AppData's
 * isPediatricDevHist is set.
 */
package fragments.dynamicScreening

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import fragments.BaseFragment
import fragments.dynamicScreening.adapters.PediatricRvAdapter
import fragments.dynamicScreening.adapters.ScreeningRvAdapter
import fragments.dynamicScreening.interfaces.ItemClickListener
import fragments.dynamicScreening.models.DynamicScreeningFormItemModel
import fragments.dynamicScreening.models.PediatricsListModel
import fragments.dynamicScreening.models.PediatricsListModel.Development
import fragments.dynamicScreening.services.DynamicScreeningService
import fragments.encounter.EncounterUtil

import org.evsarix.carecinch.R

import services.CallBack

import util.utilities.AppData
import util.utilities.recyclerViewUtil.RecyclerViewUtil
import util.utilities.volley.ServiceUtil

class PediatricDevListFragment : BaseFragment() {

    private var mNavigationDirection: String? = NONE
    private var mScreeningService: DynamicScreeningService? = null

    private var mPediatricRV: RecyclerView? = null
    private var mPediatricRvEmptyTv: TextView? = null

    private var mScreeningLayout: LinearLayout? = null
    private var mScreeningRV: RecyclerView? = null
    private var mScreeningRVEmptyTv: TextView? = null

    companion object {
        /**
         * The direction is put in the arguments Bundle, so the fragment can be recreated without
         * losing it.
         */
        fun getInstance(direction: String): PediatricDevListFragment {
            val instance = PediatricDevListFragment()
            val bundle = Bundle()
            bundle.putString("direction_key", direction)
            instance.arguments = bundle
            return instance
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mNavigationDirection keeps its NONE default unless the arguments are valid.
        if (isValidArgs()) mNavigationDirection = argDirStr

        // Without a valid activity no service is made, and pediatricData then sends no request, so
        // both lists keep their "No data found." text.
        if (isValidAct) mScreeningService = DynamicScreeningService(act)

        setHasOptionsMenu(AppData.getInstance().isPediatricDevHist)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pediatric_dev_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        // The request is started only after initViews, because the callback writes to the views
        // that initViews finds.
        pediatricData
    }

    private fun initViews(rootView: View) {
        mPediatricRV = getRecyclerView(rootView, R.id.pediatric_rv)
        mPediatricRvEmptyTv = getRvEmptyTextview(rootView, R.id.pediatric_rv)

        mScreeningLayout = rootView.findViewById(R.id.screening_layout)
        mScreeningRV = getRecyclerView(rootView, R.id.screening_rv)
        (rootView.findViewById<View>(R.id.screening_header_tv) as TextView).text = "Developmental screenings"
        // The header text is set here in code.
        mScreeningRVEmptyTv = getRvEmptyTextview(rootView, R.id.screening_rv)

        setEmptyText(mPediatricRvEmptyTv, "No data found.")
        setEmptyText(mScreeningRVEmptyTv, "No data found.")
    }

    // Requests the patient's pediatric lists; the result arrives in pediatricDataCallback
    private val pediatricData: Unit
        private get() {
            if (mScreeningService != null) mScreeningService!!.getPediatricsList(
                AppData.getInstance().patPid, CallBack(
                    this, "pediatricDataCallback"
                ), true
            )
        }

    /**
     * caller is not used. A model that is not a PediatricsListModel throws on the cast, and a null
     * response throws at the !! below.
     */
    fun pediatricDataCallback(caller: Any, model: Any) {
        PediatricsListModel.getInstance().setList(model as PediatricsListModel)

        val response: PediatricsListModel.Response = PediatricsListModel.getInstance().response!!
        // When the code is not valid, neither adapter is set, so the screen stays as initViews
        // left it.
        if (ServiceUtil.isValidCode(response.code)) {
            setPediatricRvAdapter()
            setScreeningRvAdapter()
        }
    }

    private fun setEmptyText(textView: TextView?, text: String) {
        if (textView != null) textView.text = text
    }

    private fun setPediatricRvAdapter() {
        // With no valid development list, the adapter is not set and the empty text stays visible.
        if (PediatricsListModel.getInstance().isValidDevList()) {
            val adapter = PediatricRvAdapter(
                act,
                PediatricsListModel.getInstance().response!!.data!!.developmentList
            )
            mPediatricRV!!.adapter = adapter
            RecyclerViewUtil.setRecyclerSetting(act, mPediatricRV)
            // Once data is shown, the empty view's text is replaced with NONE.
            setEmptyText(mPediatricRvEmptyTv, NONE)
            adapter.setOnItemClickListener(object : ItemClickListener {
                override fun onItemClicked(position: Int, data: Any?) {
                    pushScreen(
                        PediatricDevQuesFragment.getInstance(
                            mNavigationDirection!!,
                            data as Development
                        )
                    )
                }
            })
        }
    }

    private fun setScreeningRvAdapter() {
        // The screening section is hidden first and is shown again only at the end of the
        // valid-list branch. An empty or invalid screening list therefore hides the whole section,
        // header included.
        showHideView(mScreeningLayout!!, false)
        if (PediatricsListModel.getInstance().isValidScreeningList()) {
            val adapter = ScreeningRvAdapter(
                act,
                PediatricsListModel.getInstance().response!!.data!!.screeningList
            )
            mScreeningRV!!.adapter = adapter
            RecyclerViewUtil.setRecyclerSetting(act, mScreeningRV)
            setEmptyText(mScreeningRVEmptyTv, NONE)
            adapter.setOnItemClickListener(object : ItemClickListener {
                override fun onItemClicked(position: Int, data: Any?) {
                    pushScreen(
                        AddDynamicScreeningFragment.newInstance(
                            data as DynamicScreeningFormItemModel, ""
                        )
                    )
                }
            })
            showHideView(mScreeningLayout!!, true)
        }
    }

    /**
     * Each list sits in its own RelativeLayout, and both use the same child ids
     * (customRecyclerView and android.R.id.empty). Searching inside the given parent keeps the two
     * lists apart. A parent that is not a RelativeLayout throws on the cast.
     */
    private fun getRecyclerView(rootView: View, parentId: Int): RecyclerView {
        return (rootView.findViewById<View>(parentId) as RelativeLayout)
            .findViewById<View>(R.id.customRecyclerView) as RecyclerView
    }

    private fun getRvEmptyTextview(rootView: View, parentId: Int): TextView {
        return (rootView.findViewById<View>(parentId) as RelativeLayout)
            .findViewById<View>(android.R.id.empty) as TextView
    }

    private fun showHideView(view: View, show: Boolean) {
        view.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onStart() {
        super.onStart()

        // The subtitle is set only when the screen was reached from a provider note.
        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) setTitleBarBelowText("Developmental Milestones")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.milestone_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Only the legends item is handled here. Every item, this one included, still returns
            // the superclass's result.
            R.id.action_legends -> ScreeningUtil().showLegendsDialog(act)
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
