/*
 * Shows the patient alerts held in PatAlertModel as a searchable, swipe-refreshable list that
 * PatAlertUtil fills from the service. Swipe-refresh, the floating add button, the search box and
 * the add screen's done callback each lead to setPhraseAdapter, which posts to mUiHandler, filters
 * the model's active alerts by name and hands the result to setListAdapter to rebuild the
 * RecyclerView adapter. The options menu instead shows the model's active or inactive list
 * unfiltered. Long-pressing a row opens a dialog that either edits the alert in
 * AddPatAlertFragment or toggles its active state through PatAlertUtil and then redisplays a list.
 */
package fragments.patAlerts

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.androidquery.AQuery
import fragments.BaseFragment
import fragments.patAlerts.models.AddPatAlertModel
import fragments.patAlerts.models.PatAlert
import fragments.patAlerts.models.PatAlertModel
import java.util.ArrayList
import java.util.Locale
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import listener.inputField.InputTextWatcher
import org.evsarix.carecinch.R
import util.utilities.ColorUtil
import util.utilities.Constants
import util.utilities.DateTimeUtil
import util.utilities.DialogUtil
import util.utilities.LocalBroadcastUtil
import util.utilities.TextUtils
import util.utilities.Util
import util.utilities.enumUtil.FloatBtnEnum
import util.utilities.listAdapterUtil.ListItemUtil
import util.utilities.listAdapterUtil.ListUtil
import util.utilities.listAdapterUtil.RecyclerViewAdapter
import util.utilities.recyclerViewUtil.RecyclerViewUtil
import util.utilities.refreshUtil.RefreshLayoutUtil
import util.utilities.volley.ServiceUtil

/**
 * Requires act, mUiHandler, pushScreen and showToast from BaseFragment, and the shared
 * PatAlertModel and PatAlertUtil instances.
 */
class PatAlertsFragment : BaseFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    private var aQuery: AQuery? = null
    private var mEtSearchEt: EditText? = null
    private var mPhrasesRv: RecyclerView? = null
    var mRefreshLayout: SwipeRefreshLayout? = null
    private var mRvAdapter: RecyclerViewAdapter<PatAlert>? = null
    /**
     * Title of the long-press options dialog.
     */
    private val mOptions = "More Options"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        aQuery = AQuery(act, view)
        mPhrasesRv = RecyclerViewUtil.getRecyclerViewWithFloatingButton(aQuery, FloatBtnEnum.SHOW_BTN)

        mRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(aQuery, R.id.documentSwipeView)
        // A swipe reloads from the service with the progress flag false, and the load callback
        // stops the spinner.
        RefreshLayoutUtil.setOnRefreshListener(aQuery, mRefreshLayout) { loadPhraseList(false) }
        RecyclerViewUtil.setFloatingListener(aQuery) { invokeAddScreen(null) }

        // Links list scrolling to the refresh layout, so that a swipe gesture and a list scroll do
        // not conflict.
        RefreshLayoutUtil.setRefreshScrollListener(mPhrasesRv, mRefreshLayout)

        // Cached model data is drawn at once and refetched only if PatAlertUtil has flagged a
        // pending load, which is cleared first so that it runs once; with no valid data a fetch is
        // always made.
        if (PatAlertModel.getInstance().isValidData) {
            setPhraseAdapter(NONE)
            if (PatAlertUtil.instance.isLoadPending) {
                PatAlertUtil.instance.isLoadPending=false
                loadPhraseList(false)
            }
        } else {
            loadPhraseList(false)
        }

        // The search field and its clear icon sit inside the included top search view, so they are
        // looked up through that container.
        mEtSearchEt = aQuery!!.id(R.id.alert_top_search_view).view.findViewById<View>(R.id.searchTopEditText) as EditText

        val clearIcon = aQuery!!.id(R.id.alert_top_search_view).view.findViewById<View>(R.id.panel_search_crossView) as ImageView
        mEtSearchEt!!.addTextChangedListener(object : InputTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // Runs on every text change: the clear icon shows only while there is text, and
                // the list is refiltered each time.
                clearIcon.visibility=  if (s!!.isNotEmpty()) View.VISIBLE else View.GONE
                val searchText = if (s.isNotEmpty()) s.toString() else NONE
                setPhraseAdapter(searchText)
            }
        })
        // Passes a null callback, so nothing on this screen waits for the form data to finish
        // loading.
        PatAlertUtil.instance.loadFormData(act, null)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.pat_alert_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            // These entries replace the list with active or inactive alerts straight from the
            // model; the current search text is not applied.
            R.id.action_active -> loadItemByType(true)
            R.id.action_inactive -> loadItemByType(false)
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun loadItemByType(isActive: Boolean) {
        // Posted so that the adapter rebuild runs on the UI handler, even when this is called from
        // a service callback.
        mUiHandler.post {
            val mData = PatAlertModel.getInstance().getDataList(isActive)
            setListAdapter(mData)
        }
    }

    private fun invokeAddScreen(phrase: PatAlert?) {
        // Resets the shared add-screen model before each open, so data from an earlier add or edit
        // is not carried into this one.
        AddPatAlertModel.instance.onClearData()
        val addFragment = AddPatAlertFragment.getInstance(phrase)
        addFragment.setOnDoneListener {
            // After a save, reloads with the progress flag true; the reload's callback shows the
            // unfiltered active list.
            loadPhraseList(true)
        }
        pushScreen(addFragment)
    }

    private fun loadPhraseList(progress: Boolean) {
        // runBlocking holds the calling thread until the launched coroutine finishes; the callback
        // shows the unfiltered active list and ends the refresh animation.
        runBlocking {
            launch {
                PatAlertUtil.instance.loadList(act, progress, true) {
                    setPhraseAdapter(NONE)
                    RefreshLayoutUtil.onRefreshFinish(mRefreshLayout)
                }
            }
        }
    }

    fun setPhraseAdapter(searchText: String) {
        mUiHandler.post {
            // Filtering always starts from the active list, so a search never matches inactive
            // alerts, even while the menu is showing them.
            var alerts = PatAlertModel.getInstance().getDataList(true)
            if (searchText.isNotEmpty()) {
                var sKey = searchText.lowercase(Locale.ROOT)
                var mData = ArrayList<PatAlert>()
                for (c in alerts) {
                    val actTitle = c.alert_name.lowercase(Locale.ROOT)
                    // Both sides are lowercased with Locale.ROOT, so the search "risk" keeps an
                    // alert named "Fall Risk", because "fall risk" contains "risk".
                    if (isEqualStr(sKey, actTitle) || actTitle.contains(sKey)) {
                        mData.add(c)
                    }
                }
                setListAdapter(mData)
            } else {
                setListAdapter(alerts)
            }
        }
    }

    private fun setListAdapter(alerts: ArrayList<PatAlert>) {
        // Sent on every rebuild, including when the list is empty.
        LocalBroadcastUtil.sendBroadcast(
            act,
            PatAlertUtil.ALERT_ACTION
        )
        if (mPhrasesRv != null) {
            if (ListUtil.isValidList(alerts)) {
                // A new adapter is built on each call instead of updating the existing one.
                mRvAdapter = object : RecyclerViewAdapter<PatAlert>(alerts) {
                    override fun setViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
                        val itemView = ListItemUtil.getInflatedLayout(act, R.layout.alert_list_item, parent)
                        return ItemViewHolder(itemView)
                    }

                    override fun onBindData(itemHolder: RecyclerView.ViewHolder?, item: PatAlert?) {
                        if (item != null) {
                            val holder = itemHolder as ItemViewHolder
                            TextUtils.setItemLabelHtmlText(holder.titleTv, item.alert_name)
                            TextUtils.setItemLabelText(holder.typeTv, "Type: ", item.type_name)
                            // The priority value is lowercased before capitalisation, and its
                            // badge colour comes from the alert's own colour code.
                            holder.priorityTv.text = Util.getFirstLetterCapital(item.priority_value.lowercase(Locale.ROOT))
                            holder.priorityTv.setTextColor(ColorUtil.getWColor(act))
                            holder.priorityTv.background = ColorUtil.getVTypeDrawable(item.priority_color_code)
                            TextUtils.setItemLabelText(holder.dateTv, "Created On${Constants.COLON_SPACE}", DateTimeUtil.getDisplayTimeSSAMPM(item.created_on))
                            TextUtils.setItemLabelText(holder.proTv, "Created By${Constants.COLON_SPACE}", item.created_name)
                            TextUtils.setCommentsView(activity, holder.commentsImgV, item.comments, "Comments", false, true)

                            holder.itemView.setOnClickListener {

                            }
                            // Returning true consumes the long press, so no click is also
                            // delivered.
                            holder.itemView.setOnLongClickListener {
                                showMoreOptions(item)
                                true
                            }
                        }
                    }
                }
                // The adapter is detached before the recycler settings are reapplied, then the new
                // adapter is attached.
                mPhrasesRv!!.adapter = null
                RecyclerViewUtil.setRecyclerSetting(act, mPhrasesRv)
                mPhrasesRv!!.adapter = mRvAdapter
                mRvAdapter!!.notifyDataSetChanged()
                Util.setListViewEmptyViewText(aQuery, NONE)
            } else {
                // An empty or invalid list removes the adapter and shows "No alerts found" in the
                // empty view.
                mPhrasesRv!!.adapter = null
                Util.setListViewEmptyViewText(aQuery, "No alerts found")
            }
        }
    }

    fun showMoreOptions(item: PatAlert) {
        val options = ArrayList<String?>()
        options.add("Edit")
        // The second label depends on the alert's current state, and the callback below matches on
        // these exact strings.
        options.add(if (item.active) "Mark as InActive" else "Mark as Active")
        DialogUtil.showOptionsDialog(
            act, mOptions, options
        ) { which: Int ->
            if (options[which] == "Edit") {
                // The edit screen receives item.clone() rather than the row's own object.
                invokeAddScreen(item.clone())
            } else if (options[which] == "Mark as InActive") {
                updateAlert(false, item)
            } else if (options[which] == "Mark as Active") {
                updateAlert(true, item)
            }
        }
    }

    private fun updateAlert(isActive: Boolean, item: PatAlert) {
        PatAlertUtil.instance.updateAlert(act, isActive, item.id) {
            // The toast text comes from the message in the model's last service response.
            showToast(ServiceUtil.getServiceMsg(PatAlertModel.getInstance().response.message))
            // Shows the list that matches the alert's former state: marking it inactive passes
            // false, so isFetch is true and the active list is shown.
            var isFetch = !isActive
            loadItemByType(isFetch)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pat_alert, container, false)
    }

    override fun onDestroyView() {
        try {
            // The clear helpers' return values are stored back, and any exception is ignored so
            // that super.onDestroyView always runs.
            mRefreshLayout = RefreshLayoutUtil.clearSwipe(mRefreshLayout)
            mPhrasesRv = RecyclerViewUtil.clearRv(mPhrasesRv)
            aQuery = null
            mEtSearchEt = null
        } catch (e: Exception) {
        }
        super.onDestroyView()
    }

    /**
     * Looks up each row view once, when the row layout is inflated, so binding only sets values.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleTv: TextView = ListItemUtil.getTV(itemView, R.id.alert_textview)
        var typeTv: TextView = ListItemUtil.getTV(itemView, R.id.alert_type_textview)
        var priorityTv: TextView = ListItemUtil.getTV(itemView, R.id.alert_priority_textview)
        var dateTv: TextView = ListItemUtil.getTV(itemView, R.id.alert_date_textview)
        var proTv: TextView = ListItemUtil.getTV(itemView, R.id.alert_pro_textview)
        var commentsImgV: ImageView = ListItemUtil.getImgV(itemView, R.id.alert_comments_imageview)
    }

    companion object {
        @JvmStatic
        fun newInstance(): PatAlertsFragment {
            return PatAlertsFragment()
        }
    }
}
