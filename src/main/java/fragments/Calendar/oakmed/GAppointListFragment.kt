/*
 * Shows a paginated, filterable list of appointments. The list is held in the shared
 * GAppointListModel singleton, and the search criteria and page number are kept in the shared
 * GAppointSchModel search instance. onViewCreated shows any cached list at once, then requests a
 * fresh list through AppointmentUtil.getGlobalAppointList. A full load replaces the singleton list
 * and rebuilds the adapter, while scrolling to the end raises the page and appends the result
 * through loadMoreCallBack and appendList. Swipe-to-refresh, the filter screen and clearing
 * filters all rerun the full load, and the direction given to getInstance travels in the arguments
 * to the filter screen.
 */
package fragments.Calendar.oakmed

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.androidquery.AQuery
import fragments.BaseFragment
import fragments.Calendar.AppointmentUtil
import fragments.Calendar.models.AppointmentDetailModel
import fragments.Calendar.oakmed.adapters.GAppointListAdapter
import fragments.Calendar.oakmed.models.GAppointListModel
import fragments.Calendar.oakmed.models.GAppointSchModel
import fragments.Calendar.oakmed.models.OakMedSaveModel
import fragments.encounter.models.EncounterData
import fragments.encounter.providerNote.ProviderNoteUtil
import fragments.encounter.providerNote.models.NoteSettingsModel
import org.evsarix.carecinch.R
import util.irecyclerview.IRecyclerView
import util.utilities.AppData
import util.utilities.DialogUtil
import util.utilities.FilterUtil
import util.utilities.NuanceUtil
import util.utilities.PaginationUtil
import util.utilities.PatientUtil
import util.utilities.TextUtils
import util.utilities.Util
import util.utilities.enumUtil.FloatBtnEnum
import util.utilities.listAdapterUtil.ListUtil
import util.utilities.listAdapterUtil.LoadMoreListener
import util.utilities.recyclerViewUtil.RecyclerViewUtil
import util.utilities.refreshUtil.RefreshLayoutUtil

/**
 * Use the [GAppointListFragment.getInstance] factory method to create an instance of this fragment.
 */
class GAppointListFragment : BaseFragment()
{

    /**
     * Built again by setListAdapter on every full load; it is reused, and only notified, after a
     * load-more append.
     */
    private var mListAdapter: GAppointListAdapter? = null
    private var mSwipeLayout: SwipeRefreshLayout? = null
    private var mAppointmentsRv: IRecyclerView? = null
    /**
     * Read from the "direction_key" argument and only passed on to GAppointSchFragment; stays 0
     * when there are no arguments.
     */
    private var mDirection: Int = 0
    /**
     * True when a load-more may start. onLoadMore sets it false before asking for the next page
     * and loadMoreCallBack sets it back, so scrolling to the end again while a page request is
     * pending is ignored.
     */
    private var isLoadingMore = true
    /**
     * True while a full (non-load-more) load is pending; cleared in that load's callback.
     */
    private var mLoadingData=false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Copies the selected patient from the AppData singleton into the inherited field.
        mSelectedPatient = AppData.getInstance().selectedPatient
        setHasOptionsMenu(true)
        if (arguments != null) {
            mDirection = requireArguments().getInt("direction_key")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.irecycler_swipe_default, container, false)
    }

    override fun onStart() {
        super.onStart()
        setActionBarTitle("Undocumented Appointments", null, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fragment=this
        NuanceUtil.getInstance().close()
        mAQuery = AQuery(getAct() as Activity, view)
        if (!NoteSettingsModel.getInstance().isValidData) {
            ProviderNoteUtil.getInstance().loadPendingNoteSettings(getAct(), true, null)
        }
        mAppointmentsRv = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(
            mAQuery,
            FloatBtnEnum.HIDE_BTN
        )
        Util.setListViewEmptyViewText(mAQuery, "")

        // A valid cached list is shown immediately and the refresh runs without a progress
        // indicator; otherwise progress shows until the first response arrives.
        var isShowProgress = true
        if (GAppointListModel.instance.isValidData) {
            setListAdapter(false)
            isShowProgress = false
        }


        loadAppointList(isShowProgress,false)

        mSwipeLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery)

        // Swipe-to-refresh reruns the full load silently, which resets the page to 1 unless a full
        // load is already pending.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeLayout,{fragment.loadAppointList(false, false)})
        RefreshLayoutUtil.setRefreshScrollListener(mAppointmentsRv, mSwipeLayout)
        mAQuery.id(R.id.addFloatingBtn).gone()

            // The callback gets the filter layout, header caption and clear-results views;
            // listeners are attached only when all three are non-null.
            FilterUtil.showAppliedFilters(
                mAQuery,
                GAppointSchModel.getSearchInstance().appliedFilters
            ){ fFilterLayout, tvHeaderCaption, tvClearResults ->

                if (tvClearResults != null && tvHeaderCaption != null && fFilterLayout != null) {

                    // Clearing resets the search model and reloads with progress; 2500 ms later
                    // the chip layout is rebuilt from the now-cleared filter list.
                    tvClearResults.setOnClickListener {
                        GAppointSchModel.getSearchInstance().onClearData()

                        fragment.loadAppointList(true, false)

                        mUiHandler.postDelayed({

                            fFilterLayout.removeAllViews()
                            FilterUtil.performClearResults(
                                fragment.mAQuery,
                                GAppointSchModel.getSearchInstance().appliedFilters.size,
                                NONE
                            )
                            FilterUtil.setFlowLayout(
                                fFilterLayout,
                                GAppointSchModel.getSearchInstance().appliedFilters
                            )
                        }, 2500L)
                    }
                    fFilterLayout.setOnClickListener {
                        fragment.getSearchFilterFrag()
                    }
                    tvHeaderCaption.setOnClickListener {
                        fragment.getSearchFilterFrag()
                    }
                }
            }

    }



    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Existing items are cleared so only this menu, minus the tutorial entry, is shown.
        menu.clear()
        inflater.inflate(R.menu.task_alert_menu, menu)
        menu.removeItem(R.id.action_tutorial)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when(item.itemId)
        {
            R.id.action_filter->{
                getSearchFilterFrag()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }


    private fun getSearchFilterFrag() {
        val fragment=this
        // The callback given to the filter screen reruns a full load with progress, so new filters
        // apply from page 1.
        val searchFrag = GAppointSchFragment.getInstance(mDirection, { fragment.loadAppointList(true, false) })
        pushScreen(searchFrag)
    }


    private fun loadAppointList(show:Boolean,isFromLoadMore:Boolean)
        {
            // A full load sets the page back to 1, but only when none is pending. If a swipe
            // refresh fires while the first load is still running, the page is not reset again,
            // yet a second request is still sent.
            if(!mLoadingData && !isFromLoadMore) {
                mLoadingData=true
                GAppointSchModel.getSearchInstance().page = 1
            }
        val fragment=this
        AppointmentUtil.getGlobalAppointList(getAct(), GAppointSchModel.getSearchInstance(),show) {
                // The pagination meta is updated on each response before branching, so the
                // isNotValidNextPage check in onLoadMore sees the latest meta.
                if(GAppointListModel.instance.isValidMeta)
                {
                    PaginationUtil.getInstance().setPaginationMetaFGAppoint(GAppointListModel.instance.response?.meta)

                }

                if (isFromLoadMore) {
                    fragment.loadMoreCallBack(it)
                } else {
                    // The response is cast to GAppointListModel and replaces the singleton's list
                    // before the adapter is rebuilt.
                    GAppointListModel.instance.setList(it as GAppointListModel)
                    fragment.setListAdapter(false)
                    mLoadingData=false
                }
            }
        }

    private fun setEmptyMessage()
    {
        RecyclerViewUtil.setEmptyMessage(mAQuery, mAppointmentsRv, "No data found.")
    }

    private fun setListAdapter(isFromLoadMore: Boolean) {

        // With no valid data, only the empty message is set; the swipe indicator and adapter are
        // left unchanged.
        if (!GAppointListModel.instance.isValidData) {
            setEmptyMessage()
            return
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeLayout)
        AppointmentUtil.setListTopText(mAQuery, GAppointListModel.instance.response?.meta)
        // After a load-more append, an existing adapter is just notified. A full load, or a
        // missing adapter, creates a new adapter and reapplies the recycler settings and the
        // load-more listener.
        if (mListAdapter != null && isFromLoadMore) {
            mListAdapter!!.notifyDataSetChanged()
        } else {
            // The result stays null when dataList is null or no activity is attached; the item
            // click callback does nothing.
            mListAdapter =
                GAppointListModel.instance.dataList?.let { getAct()?.let { it1 ->
                    GAppointListAdapter(it1,
                        it
                    ){
                        // click listener callback method
                    } }
                }
            RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mAppointmentsRv)

            val fragment = this
            RecyclerViewUtil.setRecyclerSettingWithLoadMore(
                getAct(),
                mAppointmentsRv,
                object : LoadMoreListener(mAppointmentsRv) {
                    override fun onLoadMore() {
                        // Returns early while a page request is still pending, only stopping the
                        // refresh indicator.
                        if (!fragment.isLoadingMore) {
                            RefreshLayoutUtil.onRefreshFinish(fragment.mSwipeLayout)
                            return
                        }
                        // Stops when PaginationUtil reports no page after the current one.
                        if (PaginationUtil.getInstance()
                                .isNotValidNextPage(GAppointSchModel.getSearchInstance().page)
                        ) {
                            RefreshLayoutUtil.onRefreshFinish(fragment.mSwipeLayout)
                            return
                        }
                        // The request is marked pending and the indicators are shown first. The
                        // page is raised before the request so the new number is sent, and
                        // appendList steps it back if the response page is not valid.
                        fragment.isLoadingMore = false
                        RefreshLayoutUtil.setRefresh(fragment.mSwipeLayout)
                        startLoading()
                        GAppointSchModel.getSearchInstance().page = GAppointSchModel.getSearchInstance().page + 1
                        fragment.loadAppointList(false, true)
                    }
                })


            mAppointmentsRv!!.iAdapter=mListAdapter
            mAppointmentsRv!!.visibility=View.VISIBLE
            Util.setListViewEmptyViewText(mAQuery,"")
        }
    }


    /**
     * Returns true only for a non-null encounter whose created text is not valid; a null encounter
     * gives false.
     */
    private fun isEncNotCreated(encData:EncounterData?):Boolean
    {
        if(encData!=null)
        {
            if(!TextUtils.isTextValid(encData.created))
            {
                return true
            }
        }
        return false
    }

    /**
     * Builds a two-entry option dialog; the chosen index is mapped back to its label, and the
     * label picks the action.
     */
    private fun showMoreOptionDialog(data: GAppointListModel.Data)
    {
        val pid =data.patient?.pid
        val apntMentId=data.appointmentData?.id

        val arrayList = ArrayList<String>()

        arrayList.add(getStr(R.string.go_to_patient))
        isEncNotCreated(data.encounterData)
        arrayList.add(getStr(R.string.create_encounter))


        val fragment=this
        DialogUtil.showOptionDialog(
            getAct(),
            getStr(R.string.more_options),
            ListUtil.getArrayFromList(arrayList)
        ) {
            val findStr=arrayList[it]
            when {
                // The label match ignores case.
                findStr.equals(getStr(R.string.go_to_patient),true)->{
                    PatientUtil.loadPatientSummaryClass(fragment.getAct(),pid)
                }
                fragment.isEqualStr(findStr,getStr(R.string.create_encounter))->{
                // Creating an encounter first fetches the appointment details. Once they are
                // loaded into AppointmentDetailModel, the save model is flagged as a direct
                // encounter and the encounter flow opens with that detail data.
                AppointmentUtil.getInstance().getAppointmentDetailsAPI(fragment.getAct(), apntMentId, false) {
                        OakMedSaveModel.getInstance().isDirectEnc=true
                        AppointmentUtil.getInstance().directForEncounter(fragment.getAct(), "directionFromAppointment", AppointmentDetailModel.getInstance().response.data,null,null)
                    }
                }
            }
           }

    }


    /**
     * Completes a load-more: it appends the page, notifies the adapter, allows the next load-more
     * and hides both the load-more footer and the swipe indicator.
     */
    fun loadMoreCallBack(model: Any) {
        appendList(model)
        setListAdapter(true)
        isLoadingMore = true
        RecyclerViewUtil.stopLoadMoreView(mAQuery)
        RefreshLayoutUtil.onRefreshFinish(mSwipeLayout)
    }


    private fun appendList(model: Any?) {
        val responseData = model as GAppointListModel
        // For example, onLoadMore raises the page from 2 to 3. If the response meta fails
        // isValidPage, the page drops back to 2, so the next load-more asks for 3 again. On a
        // valid page, a clone of the meta is stored in the singleton.
        if (AppointmentUtil.isValidPage(responseData.response?.meta)) {
            GAppointListModel.instance.appendList(model)
            GAppointListModel.instance.response?.meta =  responseData.response?.meta!!.clone()
        } else {
            GAppointSchModel.getSearchInstance().page = GAppointSchModel.getSearchInstance().page -1
        }
    }


    override fun onDestroyView() {
        // Releases the adapter and replaces the recycler and swipe fields with the values the
        // clear helpers return. Any exception is ignored, so super.onDestroyView still runs.
        try {
            mListAdapter=null
            mAppointmentsRv?.setAdapter(null)
            mAppointmentsRv = RecyclerViewUtil.clearRv(mAppointmentsRv)
            mSwipeLayout = RefreshLayoutUtil.clearSwipe(mSwipeLayout)
        }
        catch (e:Exception){}
        super.onDestroyView()
    }



    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment GAppointListFragment.
         */
        fun getInstance( direction:Int): GAppointListFragment{
            val fragment= GAppointListFragment()
            val args =Bundle()
            // Stored under the key that onCreate reads back into mDirection.
            args.putInt("direction_key", direction)
            fragment.arguments=args
            return fragment
        }
    }

}
