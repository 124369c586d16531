/*
 * Lets the user check developmental milestones from a pull-to-refresh list and save the checked
 * ids to ParseDataListModel. It uses the same getPediatricsList request and PediatricsListModel
 * singleton as PediatricDevListFragment. Before the list is built, milestones whose ids are in
 * EncOpenFormNew's newIds are marked as selected. Save reads the adapter's selected items back as
 * strings and then leaves the screen. Cancel leaves without saving. The floating button opens
 * PediatricDevListFragment with the same direction.
 */
package fragments.dynamicScreening

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.androidquery.AQuery

import fragments.BaseFragment
import fragments.dynamicScreening.adapters.PediatricRvPnAdapter
import fragments.dynamicScreening.interfaces.ItemClickListener
import fragments.dynamicScreening.models.PediatricsListModel
import fragments.dynamicScreening.models.PediatricsListModel.Development
import fragments.dynamicScreening.services.DynamicScreeningService
import fragments.encounter.EncounterUtil
import fragments.encounter.providerNote.EncOpenFormNew
import fragments.encounter.providerNote.models.ParseDataListModel

import java.util.ArrayList

import org.evsarix.carecinch.R

import services.CallBack

import util.utilities.AppData
import util.utilities.TextUtils
import util.utilities.enumUtil.FloatBtnEnum
import util.utilities.listAdapterUtil.ListUtil
import util.utilities.recyclerViewUtil.RecyclerViewUtil
import util.utilities.refreshUtil.RefreshLayoutUtil
import util.utilities.volley.ServiceUtil

class PediatricDevListPnFragment : BaseFragment() {

    private var mNavigationDirection: String? = NONE
    private var mScreeningService: DynamicScreeningService? = null

    private var mSwipeLayout: SwipeRefreshLayout? = null
    private var mPediatricRV: RecyclerView? = null
    private var mPediatricRvEmptyTv: TextView? = null
    private var mListAdapter: PediatricRvPnAdapter? = null

    companion object {
        fun getInstance(direction: String): PediatricDevListPnFragment {
            val instance = PediatricDevListPnFragment()
            val bundle = Bundle()
            bundle.putString("direction_key", direction)
            instance.arguments = bundle
            return instance
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isValidArgs) mNavigationDirection = argDirStr

        if (isValidAct) mScreeningService = DynamicScreeningService(act)
    }

    // Ids of the milestones the user has checked in the list
    private val selectedIds: Array<String>
        get() {
            // This returns an empty array when there is no adapter yet or it has no items. Save
            // then passes no ids at all.
            val ids: MutableList<String> = ArrayList()
            if (mListAdapter != null) {
                val count = mListAdapter!!.itemCount
                if (count > 0) {
                    val list: List<Development> = mListAdapter!!.dataList
                    for (development in list) {
                        if (development.selected) {
                            // The "" + prefix turns the id into a String, for example an id of 12
                            // becomes "12".
                            ids.add("" + development.id)
                        }
                    }
                }
            }
            return ids.toTypedArray()
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pediatric_dev_list_pn, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        pediatricData
    }

    private fun initViews(rootView: View) {
        // AQuery is built on the fragment's view property, not on rootView. This works because
        // onViewCreated runs after onCreateView has returned that view.
        mAQuery = AQuery(act, view)
        mSwipeLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery)
        mPediatricRV = RecyclerViewUtil.getRecyclerViewWithFloatingButton(
            mAQuery,
            FloatBtnEnum.SHOW_BTN
        )
        // The floating button opens the full list screen. When mNavigationDirection is null,
        // pushScreen receives null.
        RecyclerViewUtil.setFloatingListener(mAQuery) { view ->
            val direction = mNavigationDirection
            pushScreen(
                if (direction != null) PediatricDevListFragment.getInstance(
                    direction
                ) else null
            )
        }

        // Pulling to refresh sends the request again. The spinner is stopped in
        // pediatricDataCallback.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeLayout) { pediatricData }
        RefreshLayoutUtil.setRefreshScrollListener(mPediatricRV, mSwipeLayout)

        mPediatricRvEmptyTv = rootView.findViewById(android.R.id.empty)
        setEmptyText(mPediatricRvEmptyTv, "No data found.")

        (rootView.findViewById<View>(R.id.btnSave) as Button).setOnClickListener { view ->
            ParseDataListModel.getInstance().setSelectedDevMilestone(*selectedIds)
            popupBack()
        }

        (rootView.findViewById<View>(R.id.btnCancel) as Button).setOnClickListener(View.OnClickListener { view -> popupBack() })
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
     * caller is not used. The cast and the response!! throw on a wrong or empty reply.
     */
    fun pediatricDataCallback(caller: Any, model: Any) {
        PediatricsListModel.getInstance().setList(model as PediatricsListModel)

        val response: PediatricsListModel.Response = PediatricsListModel.getInstance().response!!
        if (ServiceUtil.isValidCode(response.code)) {
            setPediatricRvAdapter()
        }

        // The refresh spinner stops whether or not the response code is valid.
        RefreshLayoutUtil.onRefreshFinish(mSwipeLayout)
    }

    private fun setEmptyText(textView: TextView?, text: String) {
        if (textView != null) textView.text = text
    }

    private fun setPediatricRvAdapter() {
        // The adapter is built from getValidData(). It is only created when that list passes
        // ListUtil.isValidList.
        val list = PediatricsListModel.getInstance().getValidData()
        if (ListUtil.isValidList(list)) {
            // Pre-selection runs before the adapter is created.
            updatePreSelectedScreenings()

            mListAdapter = PediatricRvPnAdapter(
                act,
                list
            )
            mPediatricRV!!.adapter = mListAdapter
            RecyclerViewUtil.setRecyclerSetting(act, mPediatricRV)
            setEmptyText(mPediatricRvEmptyTv, NONE)

            // Tapping a row opens that milestone's questions. The !! on the direction throws if it
            // is null.
            if (mListAdapter != null) {
                mListAdapter!!.setOnItemClickListener(object : ItemClickListener {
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
    }

    private fun updatePreSelectedScreenings() {
        // newIds is a comma-separated string of ids. A development is marked when
        // isCommaSepStringContainsVal finds its id in that string. Flags are only ever set to true
        // here, so milestones already selected in the singleton stay selected.
        val ids = EncOpenFormNew.getInstance().newIds
        if (TextUtils.isValidValues(ids)) {
            for (development in PediatricsListModel.getInstance().response!!.data!!.developmentList) {
                if (TextUtils.isCommaSepStringContainsVal(development.id, ids)) {
                    development.selected = true
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) setTitleBarBelowText("Developmental Milestones")
    }

    override fun onDestroyView() {
        try {
            // Both clear helpers return the value kept in the field. Any exception thrown while
            // clearing is ignored, so super.onDestroyView() still runs.
            mPediatricRV = RecyclerViewUtil.clearRv(mPediatricRV)
            mSwipeLayout = RefreshLayoutUtil.clearSwipe(mSwipeLayout)
        } catch (e: Exception) {
        }
        super.onDestroyView()
    }
}
