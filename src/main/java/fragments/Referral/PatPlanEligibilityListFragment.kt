/*
 * Shows the current patient's plan eligibility history in a swipe-refreshable list and opens the
 * eligibility check screen from a menu action. When the view is created, it requests the history
 * for the patient id held by AppData and, silently, the clearing-house lookup. Each request gets a
 * CallBack built from this fragment and a method-name string matching one of the public callback
 * methods below. Replies are stored in singleton models, and setListAdapter reads the list back
 * from PatEigibHistListModel rather than from the callback argument. mRefService must be created
 * in onCreate before onViewCreated starts loading.
 */
package fragments.Referral

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.androidquery.AQuery
import com.melnykov.fab.FloatingActionButton

import fragments.BaseFragment
import fragments.Referral.adapters.PlanEligListAdapter
import fragments.Referral.model.ClearHouseLookupModel
import fragments.Referral.model.PatEigibHistListModel
import fragments.Referral.service.ReferralService

import interfaces.OnDoneListener

import models.GeneralModel

import org.evsarix.carecinch.R

import services.CallBack

import util.utilities.AppData
import util.utilities.recyclerViewUtil.RecyclerViewUtil
import util.utilities.refreshUtil.RefreshLayoutUtil
import util.utilities.volley.ServiceUtil

class PatPlanEligibilityListFragment : BaseFragment() {

    companion object {
        /**
         * The direction travels under "direction_key"; onCreate copies it into
         * mNavigationDirection only when isValidArgs() passes, so otherwise it stays NONE.
         */
        fun getInstance(direction: String): PatPlanEligibilityListFragment {
            val fragment = PatPlanEligibilityListFragment()
            val bundle = Bundle()
            bundle.putString("direction_key", direction)
            fragment.arguments = bundle
            return fragment
        }
    }

    /** Init **/
    private var mNavigationDirection = NONE

    /**
     * Assigned in onCreate; any load before that throws UninitializedPropertyAccessException.
     */
    private lateinit var mRefService: ReferralService

    /** Widget **/
    private var aQuery: AQuery? = null
    /**
     * Nullable so onDestroyView can release the list view while the fragment instance lives on.
     */
    private var mContactRV: RecyclerView? = null
    private var mRecyclerEmptyTv: TextView? = null
    private var mRefreshLayout: SwipeRefreshLayout? = null
    /**
     * When invoked, this reloads the list without the progress indicator.
     */
    private val mSaveListener = OnDoneListener { loadList(false) }


    /** Life cycle **/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (isValidArgs()) mNavigationDirection = argDirStr
        mRefService = ReferralService(act)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.fragment_pat_plan_eligib_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // aQuery must exist before initViews, because the swipe layout is looked up through it.
        aQuery = AQuery(view)
        initViews(view)
        // The first load shows progress; swipe reloads pass false because the refresh spinner
        // already shows activity.
        loadList(true)
        // The clearing-house result is only cached in ClearHouseLookupModel; this screen's list
        // does not read it.
        loadClearingHouse()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first leaves only this screen's menu items visible.
        menu.clear()
        inflater.inflate(R.menu.plan_eligibility_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return if (item.itemId == R.id.action_check_elig) {
            pushScreen(PatPlanEligCheckFragment.newInstance() as Fragment)
            true
        } else super.onOptionsItemSelected(item)
    }

    private fun loadList(showProgress: Boolean) {

        // The patient id comes from the AppData singleton, not from the fragment arguments.
        mRefService.getPatEligHistList(AppData.getInstance().patPid, CallBack(this, "eligHistListCallback"), showProgress)
    }

    private fun loadClearingHouse() {

        mRefService.getClearingHouse(CallBack(this, "clearingHouseCallback"), false)
    }

    /** Init **/
    fun initViews(rootView: View) {

        mContactRV = rootView.findViewById(R.id.customRecyclerView)
        mRecyclerEmptyTv = rootView.findViewById(android.R.id.empty)

        // The shared layout's add button is hidden because checks are started from the menu
        // instead.
        rootView.findViewById<FloatingActionButton>(R.id.addFloatingBtn).visibility = View.GONE

        // swipe view
        mRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(aQuery, R.id.defaultSwipeView)

        RefreshLayoutUtil.setOnRefreshListener(aQuery, mRefreshLayout) { loadList(false) }

        // Links the list's scrolling to the swipe layout.
        RefreshLayoutUtil.setRefreshScrollListener(mContactRV, mRefreshLayout)


    }

    /** Service CallBack Method **/
    @Suppress("UNUSED_PARAMETER")
    fun eligHistListCallback(caller: Any,model: Any) {

        // The cast throws ClassCastException if the service delivers a different model type.
        PatEigibHistListModel.getInstance().setList(model as PatEigibHistListModel)

        // On an invalid code neither the adapter nor the refresh indicator is touched, so the
        // previous list stays on screen.
        if (ServiceUtil.isValidCode(PatEigibHistListModel.getInstance().response?.code)) {
            setListAdapter()
            RefreshLayoutUtil.onRefreshFinish(mRefreshLayout)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun clearingHouseCallback(caller: Any,model: Any) {

        ClearHouseLookupModel.getInstance().setList(model as ClearHouseLookupModel)
    }

    @Suppress("UNUSED_PARAMETER")
    fun deleteItemCallback(caller: Any,model: Any) {

        // The server's message is toasted whatever the result; the list is reloaded with progress
        // only when the general code is valid.
        GeneralModel.getInstance().setList(model as GeneralModel)

        showToast(GeneralModel.getInstance().response.message)

        if (ServiceUtil.isGeneralCodeValid()) {
            loadList(true)
        }
    }

    /** Screen Name **/
    override fun onStart() {
        super.onStart()
        // Set in onStart, so the title is reapplied each time the fragment becomes visible again.
        setTitleBarBelowText("Patient Eligibility")
    }

    override fun onDestroyView() {

        // Exceptions are swallowed so that super.onDestroyView always runs.
        try {
            mRefreshLayout = RefreshLayoutUtil.clearSwipe(mRefreshLayout)
            mContactRV = RecyclerViewUtil.clearRv(mContactRV)
            aQuery = null
        } catch (ignored: Exception) {
        }

        super.onDestroyView()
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

    /** List adapter **/
    private fun setListAdapter() {

        // The !! on data below relies on isValidData() passing only when the response data is
        // present.
        if (PatEigibHistListModel.getInstance().isValidData()) {

            val adapter = PlanEligListAdapter(
                    act, PatEigibHistListModel.getInstance().response?.data!!.eligHistList)

            // Requires initViews to have run and onDestroyView not yet to have cleared the view.
            mContactRV!!.adapter = adapter

            // apply the shared recycler settings
            RecyclerViewUtil.setRecyclerSettingNoDivider(act, mContactRV)

            // set empty view
            setEmptyText(mRecyclerEmptyTv, NONE)

        } else {
            // reset adapter
            mContactRV!!.adapter = null
            // Clearing the adapter blanks old rows; the empty text shows only in this branch,
            // while the valid branch writes NONE.
            setEmptyText(mRecyclerEmptyTv, "No data found.")
        }
    }
}
