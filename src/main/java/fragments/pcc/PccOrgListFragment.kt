/*
 * Lists the organizations the user is logged into, each showing its token expiry and a logout
 * button, inside a pull-to-refresh list. When the view is created it shows any cached
 * PccOrgDataModel data at once and then refetches, showing a progress indicator only when nothing
 * was cached. Every load goes through PccUtil with forceLoad set, and on completion it rebuilds
 * the adapter from the shared PccOrgDataModel and stops the refresh spinner. Logout is confirmed
 * in a dialog, sent through PccUtil, and followed by a reload when the general response code is
 * valid. PccUtil keeps one pending listener, so the latest load or logout call decides which
 * callback runs.
 */
package fragments.pcc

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
import fragments.pcc.models.PccOrgDataModel
import fragments.pcc.models.PccOrgModel

import org.evsarix.carecinch.R

import util.utilities.Constants
import util.utilities.DateTimeUtil
import util.utilities.DialogUtil
import util.utilities.TextUtils
import util.utilities.Util
import util.utilities.enumUtil.FloatBtnEnum
import util.utilities.listAdapterUtil.ListItemUtil
import util.utilities.listAdapterUtil.ListUtil
import util.utilities.listAdapterUtil.RecyclerViewAdapter
import util.utilities.recyclerViewUtil.RecyclerViewUtil
import util.utilities.refreshUtil.RefreshLayoutUtil
import util.utilities.volley.ServiceUtil

class PccOrgListFragment : BaseFragment() {

    private var mPhrasesRv: RecyclerView? = null
    private var mRvAdapter: RecyclerViewAdapter<PccOrgModel>? = null
    private var mSwipeLayout: SwipeRefreshLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mAQuery = AQuery(act, view)
        // The list and the swipe layout are both looked up through mAQuery, so mAQuery has to be
        // set first.
        mPhrasesRv = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN)

        mSwipeLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.documentSwipeView)
        // A pull reloads without the progress dialog, and the callback in loadListData ends the
        // spinner.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeLayout) {
            loadListData(false)
        }
        RefreshLayoutUtil.setRefreshScrollListener(mPhrasesRv, mSwipeLayout);

        var showProgress = true
        // With valid cached data the list appears immediately and the refresh runs quietly;
        // otherwise the progress indicator covers the first fetch.
        if (PccOrgDataModel.getInstance().isValidData) {
            showProgress = false
            setPhraseAdapter()
        }
        loadListData(showProgress)
    }

    fun loadListData(progress: Boolean) {
        // Because forceLoad is true, the server is queried even when cached data is valid. The
        // lambda is the completion listener that PccUtil calls after a successful load.
        PccUtil.instance.loadList(act, progress, true) {
            setPhraseAdapter()
            RefreshLayoutUtil.onRefreshFinish(mSwipeLayout)
        }
    }

    private fun setPhraseAdapter() {
        val data = PccOrgDataModel.getInstance().getData()
        setListAdapter(data)
    }

    private fun setListAdapter(listData: ArrayList<PccOrgModel>) {
        if (mPhrasesRv != null) {
            if (ListUtil.isValidList(listData)) {
                // A new adapter is built on each call, wrapping the list currently held by the
                // shared model.
                mRvAdapter = object : RecyclerViewAdapter<PccOrgModel>(listData) {
                    override fun setViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
                        val rowView = ListItemUtil.getInflatedLayout(act, R.layout.pcc_item_layout, parent)
                        return ItemViewHolder(rowView)
                    }

                    override fun onBindData(viewHolder: RecyclerView.ViewHolder?, itemData: PccOrgModel?) {
                        if (itemData != null) {
                            val holder: ItemViewHolder = viewHolder as ItemViewHolder
                            TextUtils.setItemLabelHtmlText(holder.titleTv, itemData.organization_name);
                            // The HTML label puts the status in bold, for example "Logged
                            // In(Expiry <formatted token_expire>)".
                            TextUtils.setItemLabelHtmlText(holder.typeTv, "<b>Logged In</b>(Expiry ${DateTimeUtil.getDisplayTimeSSAMPM(itemData.token_expire)})");
                            holder
                                    .logoutBtn.setOnClickListener {
                                        DialogUtil.showConformationDialog(act, DialogUtil.CONFIRM, "Are you sure you want to logout from ${itemData.organization_name}?") { which ->
                                            if (DialogUtil.isAccept(which)) {
                                                // The row's own access_token tells the server which
                                                // organization session to end.
                                                PccUtil.instance.performLogout(act, itemData.access_token) {
                                                    showToast(Constants.getGeneralMsg())
                                                    // The toast always shows the general message, but
                                                    // the list is refetched only when the logout
                                                    // response carried a valid general code.
                                                    if (ServiceUtil.isGeneralCodeValid()) {
                                                        loadListData(true)
                                                    }
                                                }
                                            }
                                        }
                                    };
                        }
                    }
                }
                mPhrasesRv!!.adapter = mRvAdapter
                mRvAdapter!!.notifyDataSetChanged()
                RecyclerViewUtil.setRecyclerSetting(act, mPhrasesRv)
                // NONE clears the empty-view message when there are rows to show.
                Util.setListViewEmptyViewText(mAQuery, NONE)
            } else {
                // With no organizations the adapter is removed, so old rows disappear and the
                // empty message shows instead.
                mPhrasesRv!!.adapter = null
                Util.setListViewEmptyViewText(mAQuery, "No Organization found")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pcc_layout, container, false)
    }

    override fun onStart() {
        super.onStart()
        setActionBarSubTitle(PccUtil.PCC_TITLE, PccUtil.PCC_ORG_TITLE, true)
        hideTitleBarBelowTv()
    }

    override fun onDestroyView() {
        // Any error while clearing the views is swallowed, so super.onDestroyView still runs.
        try {
            mPhrasesRv = RecyclerViewUtil.clearRv(mPhrasesRv)
            mSwipeLayout = RefreshLayoutUtil.clearSwipe(mSwipeLayout)
        } catch (e: Exception) {
        }
        super.onDestroyView()
    }

    companion object {

        @JvmStatic
        fun newInstance(): PccOrgListFragment {
            return PccOrgListFragment()
        }
    }

    class ItemViewHolder : RecyclerView.ViewHolder {

        lateinit var titleTv: TextView
        lateinit var typeTv: TextView
        lateinit var logoutBtn: Button

        constructor(view: View) : super(view) {
            titleTv = ListItemUtil.getTV(view, R.id.pcc_name_textview)
            typeTv = ListItemUtil.getTV(view, R.id.pcc_expiry_textview)
            logoutBtn = ListItemUtil.getBtn(view, R.id.pcc_logout_btn)
        }
    }
}
