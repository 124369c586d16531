/*
 * Lets the user build, edit and save the list of encounter type codes for one encounter. onCreate
 * reads the provider info passed in by newInstance. onViewCreated then seeds the shared
 * AddEnmDataModel code list from the last EnmCodesModel response and binds CodeAdapter directly to
 * that list, so every add or remove mutates the shared list and must be followed by
 * notifyDataSetChanged. Codes come from the procedure search field or from the code autocomplete,
 * which is wired only after the encounter's codes load. Saving posts the list, and saveEnmCallback
 * stores the response and leaves the screen, which releases the encounter lock.
 */
package fragments.encounter.providerNote

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.ListAdapter
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import fragments.AWV.Histories.HistoryUtil
import fragments.BaseFragment
import fragments.ESuperBill.EnmProcedureDialogFragment
import fragments.ESuperBill.model.EMCode
import fragments.SocketIO.Utils.SocketUtil
import fragments.encounter.EncounterBillUtil
import fragments.encounter.models.AddEnmDataModel
import fragments.encounter.models.EnmCodesModel
import fragments.encounter.models.ProviderInfoModel
import fragments.encounter.services.EncounterServices
import fragments.encounter.utils.EnmUtils

import java.util.ArrayList

import kotlin.jvm.JvmStatic

import org.json.JSONArray
import org.json.JSONObject
import org.evsarix.carecinch.R

import services.CallBack

import util.utilities.AppData
import util.utilities.DialogUtil
import util.utilities.GsonUtil
import util.utilities.Logger
import util.utilities.TextUtils
import util.utilities.Urls
import util.utilities.Util
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil
import util.utilities.listAdapterUtil.ListItemUtil
import util.utilities.listAdapterUtil.ListUtil
import util.utilities.listAdapterUtil.RecyclerViewAdapter
import util.utilities.recyclerViewUtil.RecyclerViewUtil
import util.utilities.volley.ServiceUtil

class AddEnmFragment : BaseFragment() {
    private var mProcedureAutoComplete: AutoCompleteTextView? = null
    private var mProviderInfo: ProviderInfoModel? = null
    private var mService: EncounterServices? = null
    private var mAdapter: CodeAdapter? = null
    /**
     * JSON key for the code list in the save request; an empty list is still sent under this key
     * as an empty array.
     */
    private val SELECTED_CODES = "selected_codes"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSelectedPatient = AppData.getInstance().selectedPatient
        // Reads the argument stored by newInstance; if arguments are invalid this stays null and
        // the later safe calls send a null encounter id.
        if (isValidArgs) mProviderInfo = getSerialize("encounter") as ProviderInfoModel
        // saveCodes dereferences mService with !!, so this must run before any save.
        if (isValidAct) mService = EncounterServices(act as Activity?)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_enm_codes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isValidAct) {
            mAQuery = AQuery(act, view)
            val recyclerView: RecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_codes)
            setupProcedureAutoTv()
            // The list lives in a singleton and outlives this fragment, so it is created only once
            // and then reused.
            if (AddEnmDataModel.getInstance().codes == null) AddEnmDataModel.getInstance().codes = ArrayList<EMCode>()
            // Codes from the current EnmCodesModel response are merged into the shared list before
            // the adapter wraps that same list.
            AddEnmDataModel.getInstance().addAll(EnmCodesModel.getInstance().response.data)
            mAdapter = CodeAdapter(AddEnmDataModel.getInstance().codes)
            recyclerView.setAdapter(mAdapter)
            RecyclerViewUtil.setRecyclerSettingNoDivider(act, recyclerView)

            mAQuery.id(R.id.em_code_title).text("Encounter Type Code")
            goneView(mAQuery, R.id.enm_title_layout)
            // Billing settings are loaded with an empty callback; nothing on this screen waits for
            // them.
            EncounterBillUtil.getInstance().loadBillingSetting(act, getPatPid(), true, mProviderInfo?.encounterId, false) { }
            // The template is passed only when encounterData exists, and the code autocomplete is
            // set up only after this load completes.
            EncounterBillUtil.getInstance().loadEnmCodeByEnc(act, mProviderInfo?.encounterId, if (mProviderInfo?.encounterData == null) null else mProviderInfo?.encounterData?.template) { populateEnmCodeList() }
            mAQuery.id(R.id.btnSave).clicked { saveCodes() }
            mAQuery.id(R.id.btnCancel).clicked { onCustomBackPress() }
        }
    }

    private fun populateEnmCodeList() {
        // The first lambda handles a selected code and the second a removed one; both refresh the
        // list shown here.
        EnmUtils.getInstance().initEnmAutoComplete(mAQuery, act, { o: Any? ->
            addInModel(o as EMCode)
            mAdapter!!.notifyDataSetChanged()
        }) { o: Any? ->
            val model = o as EMCode
            AddEnmDataModel.getInstance().codes.remove(model)
            mAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Procedure autocomplete
     */
    private fun setupProcedureAutoTv() {
        mProcedureAutoComplete = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.procedureAutoCompLayout, "Search procedure", false)
        val util = AutoCompleteAdapterUtil()
        val url = String.format(Urls.getSearchCptsUrl(), AppData.getUserToken())
        // Each typed string is turned into CPT suggestions by HistoryUtil before they reach the
        // adapter.
        util.setParams(act, mAQuery, url, R.id.procedureAutoCompLayout) { s, adapter -> adapter.setRequiredData(HistoryUtil.getCptSuggestList(s)) }
        mProcedureAutoComplete!!.setAdapter(util.autocompleteAdapter)
        // On a pick, the field is cleared, the code is added if new, and the keyboard is hidden.
        AutoCompleteUtil.setItemListener(mProcedureAutoComplete) { clickItem ->
            mProcedureAutoComplete!!.setText(NONE)
            addInModel(clickItem.itemData as EMCode)
            mAdapter!!.notifyDataSetChanged()
            Util.hideKeyboard(mProcedureAutoComplete)
        }
    }

    private fun saveCodes() {
        try {
            val json = JSONObject()
            json.put("pid", getPatPid())
            json.put("encounter_id", mProviderInfo?.encounterId)
            // When the list fails ListUtil.isValidArrayList, an empty array is sent so the server
            // still receives the field.
            if (!ListUtil.isValidArrayList(AddEnmDataModel.getInstance().codes))
                json.put(SELECTED_CODES, JSONArray())
            else {
                // updateCodes runs before serialisation, so the JSON reflects any changes it makes
                // to the codes.
                AddEnmDataModel.getInstance().updateCodes()
                json.put(SELECTED_CODES, JSONArray(GsonUtil.getGson().toJson(AddEnmDataModel.getInstance().codes)))
            }
            // The callback is named by a string, so saveEnmCallback must keep that exact name.
            mService!!.saveENMCodes("provider", json, CallBack(this, "saveEnmCallback"), true)
        } catch (e: Exception) {
            // Any failure while building the request, or a null mService, is only logged, and no
            // request is sent.
            Logger.log(e)
        }
    }

    private fun addInModel(code: EMCode) {
        // The category is pruned of already selected codes before adding; contains relies on
        // EMCode equality, so a code already listed is not added twice.
        EnmUtils.getInstance().remmoveAlreadySelectedFromCategory(AddEnmDataModel.getInstance().emCategory)
        if (!AddEnmDataModel.getInstance().codes.contains(code))
            AddEnmDataModel.getInstance().codes.add(code)
    }

    fun saveEnmCallback(callie: Any?, model: Any?) {
        // The shared EnmCodesModel is replaced with the response even when the code is not valid;
        // only a valid code shows the message and closes the screen.
        EnmCodesModel.getInstance().setList(model as EnmCodesModel?)
        if (ServiceUtil.isValidCode(EnmCodesModel.getInstance().response.code)) {
            showToast(EnmCodesModel.getInstance().response.message)
            onCustomBackPress()
        }
    }

    /**
     * The adapter holds the singleton's list itself rather than a copy.
     */
    private inner class CodeAdapter internal constructor(items: ArrayList<EMCode?>?) : RecyclerViewAdapter<EMCode?>(items) {
        override fun setViewHolder(parent: ViewGroup): RecyclerView.ViewHolder? {
            val inflatedLayout: View = ListItemUtil.getInflatedLayout(act, R.layout.enc_icd_list_item, parent)
            return ViewHolder(inflatedLayout)
        }

        override fun onBindData(viewHolder: RecyclerView.ViewHolder, itemData: EMCode?) {
            val holder = viewHolder as ViewHolder
            // The title is the EMCode's string form.
            holder.tvTitle.text = "$itemData"
            val desc = if (itemData != null) itemData.desc else null
            // The description is shown as HTML only when non-empty; both branches set visibility
            // because holders are recycled.
            if (desc != null && desc.isNotEmpty()) {
                holder.descTextView.text = TextUtils.fromHtml(desc)
                holder.descTextView.visibility = View.VISIBLE
            } else holder.descTextView.visibility = View.GONE
            val ivCross = holder.ivCross
            ivCross.setOnClickListener { v: View? ->
                DialogUtil.showConformationDialog(act, DialogUtil.CONFIRM, "Are you sure you want to remove Encounter Type Code?") { which ->
                    if (DialogUtil.isAccept(which)) {
                        // After confirmation the code leaves the shared list, and setCodeAdapter
                        // refreshes the code autocomplete before this list redraws.
                        AddEnmDataModel.getInstance().codes.remove(itemData)
                        EnmUtils.getInstance().setCodeAdapter(act)
                        mAdapter!!.notifyDataSetChanged()
                    }
                }
            }
            // Tapping a row opens that code in EnmProcedureDialogFragment; an update there only
            // triggers a redraw.
            holder.itemView.setOnClickListener { v: View? ->
                val fragment: EnmProcedureDialogFragment = EnmProcedureDialogFragment.newInstance(itemData)
                fragment.setProcedureUpdateListener { model ->
                    mAdapter!!.notifyDataSetChanged()
                }
                pushScreen(fragment)
            }
        }
    }

    /**
     * The view is force-unwrapped, so a null view throws here.
     */
    private class ViewHolder internal constructor(view: View?) : RecyclerView.ViewHolder(view!!) {
        var tvTitle: TextView
        var descTextView: TextView
        var ivCross: ImageView

        init {
            tvTitle = ListItemUtil.getTV(view, R.id.billIcdItemTv)
            descTextView = ListItemUtil.getTV(view, R.id.tv_status)
            ivCross = ListItemUtil.getImgV(view, R.id.btnCross)
        }
    }

    override fun showHideKeyboard(isShown: Boolean) {
        // Hides the Save and Cancel bar while the keyboard is open.
        mAQuery.id(R.id.llBottomButtons).visibility(if (isShown) View.GONE else View.VISIBLE)
    }

    override fun onStart() {
        super.onStart()
        // The heading depends on whether EnmCodesModel already holds valid codes.
        setTitleBarBelowText(if (EnmCodesModel.getInstance().isValidCodes) "Edit Encounter Type Codes" else "Add Encounter Type Code")
    }

    override fun onCustomBackPress() {
        // The lock is released before base navigation; this also runs after a successful save.
        SocketUtil.getInstance().lockUnlockMisc(mProviderInfo?.encounterId, "action_encounter_type_codes", false)
        super.onCustomBackPress()
    }

    companion object {
        @JvmStatic
        fun newInstance(providerInfo: ProviderInfoModel?): AddEnmFragment {
            val bundle = Bundle()
            bundle.putSerializable("encounter", providerInfo)
            val fragment = AddEnmFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
