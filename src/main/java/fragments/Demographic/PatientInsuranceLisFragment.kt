/*
 * Shows the selected patient's insurance policies in a pull-to-refresh list, and lets the user
 * toggle self-pay or add an insurance. When the view is created, the fragment asks
 * DemographicsService for the insurances and for the scanner config. Each request passes a
 * CallBack naming one of the public callback methods below, which stores the result in its model
 * singleton. Tapping a row, or choosing manual entry from the floating button, sets
 * InsuranceUtil.ADD_MANUAL and pushes AddInsuranceFragment. Choosing scan runs the camera scanner
 * first and passes its extracted data on through AddInsuranceModel. The self-pay checkbox writes
 * to the shared selected patient and posts the new flag to the service.
 */
package fragments.Demographic

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.androidquery.AQuery

import fragments.BaseFragment
import fragments.Demographic.models.NorrilinConfigModel
import fragments.Demographic.models.AddInsuranceModel
import fragments.Demographic.models.insurances.InsuranceModel
import fragments.PatientBilling.InsuranceUtil
import fragments.PatientEnrollment.utils.CamScannerUtil
import fragments.PatientEnrollment.utils.customIdScanner.CamScannerResultListener
import fragments.PatientEnrollment.utils.customIdScanner.InsuranceExtractedData

import java.util.ArrayList

import kotlin.jvm.JvmStatic

import models.GeneralModel

import org.json.JSONObject
import org.evsarix.carecinch.R

import services.CallBack
import services.DemographicsService

import util.irecyclerview.IRecyclerView
import util.utilities.AppData
import util.utilities.Constants
import util.utilities.DataUtil
import util.utilities.DateTimeUtil
import util.utilities.DialogUtil
import util.utilities.LayoutUtil
import util.utilities.Logger
import util.utilities.TextUtils
import util.utilities.Util
import util.utilities.enumUtil.FloatBtnEnum
import util.utilities.listAdapterUtil.ListItemUtil
import util.utilities.listAdapterUtil.ListUtil
import util.utilities.listAdapterUtil.OnCustomClickListener
import util.utilities.navDrawer.NavToolBar
import util.utilities.recyclerViewUtil.RecyclerViewUtil
import util.utilities.refreshUtil.RefreshLayoutUtil
import util.utilities.volley.ServiceUtil

class PatientInsuranceLisFragment : BaseFragment() {

    private var mRvInsurance: IRecyclerView? = null
    private var mInsuranceAdapter: InsuranceAdapter? = null
    /**
     * Assigned in initViews. getInsurancesCallBack reads it to stop the spinner, so initViews must
     * run before any insurance request is sent.
     */
    lateinit var mSwipeRLayout: SwipeRefreshLayout
    private var mDemographicsService: DemographicsService? = null
    private var mDocInstanceID: String? = null
    private var mProgressDialog: LinearLayout? = null
    private var mProgressText: TextView? = null
    /**
     * Checked state of the self-pay box after the user's latest click. It is refreshed on every
     * click before the request is built.
     */
    private var mActive: Boolean = false
    private var mOnMenuClick: Boolean = false
    lateinit var mSelfPay: CheckBox
    private var mCapturedBarcodeString: String? = null
    private var mCaptureWaitTime = 0

    /**
     * Set from the "direction_key" argument. The value "direction_triage" makes isFromTriage true,
     * which changes the header in onStart.
     */
    private var mDirection: String? = null
    private var mIsRetrying = false

    companion object {
        /**
         * Stores the direction under "direction_key", the same key onCreate reads back. The two
         * strings must stay identical.
         */
        @JvmStatic
        fun getInstance(direction: String): PatientInsuranceLisFragment =
                PatientInsuranceLisFragment().apply {
                    val args = Bundle()
                    args.putString("direction_key", direction)
                    arguments = args
                }
    }

    override
    /**
     * The selected patient is read from AppData only once, here. The self-pay click handler later
     * writes to AppData's patient directly, not to this copy.
     */
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSelectedPatient = AppData.getInstance().getSelectedPatient()
        mDemographicsService = DemographicsService(act as Activity?)
        // When the arguments are not valid, mDirection stays null and the triage header is not
        // applied.
        if (isValidArgs) {
            mDirection = requireArguments().getString("direction_key")
        }
    }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                     savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_patient_insurances, container, false)
    }

    private val isFromTriage: Boolean
        get() = isEqualStr(mDirection, "direction_triage")

    override
    /**
     * initViews must run before getPatientInsurancesAPI, because the callback uses mRvInsurance
     * and mSwipeRLayout. The first load passes true to show the progress indicator.
     * Pull-to-refresh passes false, since the swipe spinner is already visible.
     */
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAQuery = AQuery(act, view)
        initViews()
        getPatientInsurancesAPI(true)
        mDemographicsService!!.getNorrilinConfig(CallBack(this, "configCallBack"), false)

    }

    /**
     * Casts the result and hands it, null included, to the NorrilinConfigModel singleton. Nothing
     * on this screen reads it afterwards.
     */
    fun configCallBack(callie: Any, model: Any?) {
        val norrilinConfigModel = model as NorrilinConfigModel?
        NorrilinConfigModel.getInstance().setList(norrilinConfigModel)
    }

    private fun initViews() {
        mRvInsurance = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.SHOW_BTN)
        // Starts with a blank empty-list text, so no message shows before the first response
        // arrives.
        Util.setListViewEmptyViewText(mAQuery, "")
        mSwipeRLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery)
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRLayout) {
            getPatientInsurancesAPI(false)
        }

        // Ties the list's scrolling to the swipe layout, so a pull only triggers a refresh when
        // the list is at a position that allows it.
        RefreshLayoutUtil.setRefreshScrollListener(mRvInsurance as RecyclerView, mSwipeRLayout)
        mAQuery.id(R.id.addFloatingBtn).clicked {
            performFloatingButtonClick()
        }

        mProgressDialog = act.findViewById<LinearLayout>(R.id.main_progress_layout)
        mProgressText = act.findViewById<TextView>(R.id.pbText)
        mSelfPay = mAQuery.id(R.id.patient_self_pay_checkbox).checkBox
        // Re-reads the box state after the toggle and maps it to the service flag. For example,
        // clicking an unchecked box gives mActive = true, sets selfPay to getStrForBool(true) and
        // calls updateSelfInsurance(1).
        mSelfPay.setOnClickListener{
            mActive = mAQuery.id(R.id.patient_self_pay_checkbox).isChecked
            AppData.getInstance().getSelectedPatient().selfPay = TextUtils.getStrForBool(mActive)
            if(TextUtils.areTwoStrEqIgnore(mActive.toString(),"true")){
                updateSelfInsurance(1)
            }
            else{
                updateSelfInsurance(0)
            }
        }

        // Restores the saved state after the listener is attached. Setting isChecked from code
        // does not fire an OnClickListener, so opening the screen sends no request.
        if (TextUtils.areTwoStrEqIgnore(mSelectedPatient.selfPay,"1"))
            mSelfPay.isChecked = true
    }

    /**
     * Sends the patient pid with self_pay as 1 or 0. Any exception from building the JSON or from
     * the call is logged and swallowed, so the checkbox keeps its new state even if the request
     * never goes out.
     */
    private fun updateSelfInsurance(selfPay: Int) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("pid", mSelectedPatient.pid)
            jsonObject.put("self_pay", selfPay)
            mDemographicsService!!.patientSelfInsurance(act, jsonObject, false, CallBack(this, "patientSelfPayCallback"))
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    /**
     * Stores the response and shows the general message toast. The response code is not checked
     * first.
     */
    fun patientSelfPayCallback(callie: Any, model: Any?) {

        val object1 = model as GeneralModel?
        GeneralModel.getInstance().setList(object1)

        showToast(Constants.getGeneralMsg())
    }

    /**
     * The dialog returns a position into optionList. Choices are matched by their text, not by
     * index, so reordering the list keeps the branches correct.
     */
    private fun performFloatingButtonClick() {
        val optionList = ArrayList<String>()
        optionList.add("Scan Insurance Card")
        optionList.add("Add Insurance Info Manually")
        DialogUtil.showOptionDialog(activity, NONE, ListUtil.getArrayFromList(optionList)
        ) { position ->

            AddInsuranceModel.getInstance().onClearData()
            if (TextUtils.isTextEquals(optionList[position], "Scan Insurance Card")) {
                InsuranceUtil.ADD_MANUAL = false
                startNorrilinScan()
            } else {
                InsuranceUtil.ADD_MANUAL = true
                gotoAddInsScreen()
            }
        }
    }


    /**
     * Clears any previous lookup data before opening the add screen. Passing null means a new
     * insurance rather than an edit.
     */
    private fun gotoAddInsScreen() {
        DataUtil.clearInsuranceLookUpData()
        pushScreen(AddInsuranceFragment.newInstance("INSURANCE_LIST", null))
    }

    override
    /**
     * Runs on every start, so the triage header and the hidden top menu are reapplied whenever the
     * fragment returns to the foreground.
     */
    fun onStart() {
        super.onStart()
        if (isFromTriage) {
            setActionBarTitle(NONE, mSelectedPatient, false)
            setHeaderImage(false, patPid)
            NavToolBar.getInstance().hideTopMenuButton()
        }
        setTitleBarBelowText("Patient Insurances")
    }

    /**
     * progress controls whether the service shows its own progress indicator.
     */
    private fun getPatientInsurancesAPI(progress: Boolean) {
        mDemographicsService!!.getPatientInsurances(patPid, CallBack(this, "getInsurancesCallBack"), progress)
    }


    /**
     * Each valid response replaces the adapter with a new one over the returned list. If the code
     * is invalid, the previous list stays on screen. The refresh spinner is stopped in every case.
     */
    fun getInsurancesCallBack(callie: Any, model: Any?) {
        val object1 = model as InsuranceModel?
        InsuranceModel.getInstance().setList(object1)

        // The numeric code is turned into a string by concatenating it with an empty string before
        // validation.
        if (ServiceUtil.isValidCode("" + InsuranceModel.getInstance().response.code)) {
            if (InsuranceModel.getInstance().isDataValid) {
                val dataList = InsuranceModel.getInstance().response.data
                mInsuranceAdapter = InsuranceAdapter(act, dataList)
                mRvInsurance!!.setAdapter(mInsuranceAdapter)
                mInsuranceAdapter!!.setOnItemClickListener { item -> performListItemClick(item as InsuranceModel.InsuranceData?) }
                RecyclerViewUtil.setRecyclerSetting(act, mRvInsurance as RecyclerView?)
            } else {
                mRvInsurance!!.setAdapter(null)
                Util.setListViewEmptyViewText(mAQuery, "No record for this patient")
            }
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRLayout)
    }

    /**
     * Editing an existing row uses the same screen as manual add, with ADD_MANUAL true and the
     * row's data passed in.
     */
    private fun performListItemClick(insuranceObj: InsuranceModel.InsuranceData?) {
        InsuranceUtil.ADD_MANUAL = true
        DataUtil.clearInsuranceLookUpData()
        pushScreen(AddInsuranceFragment.newInstance("INSURANCE_LIST", insuranceObj))
    }

    /**
     * The extracted data is stored before navigating, so the add screen can read it from
     * AddInsuranceModel. Navigation is posted to the UI thread because the listener may be called
     * from another thread.
     */
    private fun startNorrilinScan() {

        CamScannerUtil.getInstance().startInsuranceScan(act, object :CamScannerResultListener<InsuranceExtractedData>{
            override fun onDataExtracted(data: InsuranceExtractedData?) {
                AddInsuranceModel.getInstance().extractedData = data
                act.runOnUiThread {
                    gotoAddInsScreen()
                }
            }

            override fun onError(error: String?) {
                TODO("Not yet implemented")
            }

        })
    }

    /**
     * Keeps the list it is given, along with a row click listener that the fragment sets after
     * construction.
     */
    private inner class InsuranceAdapter internal constructor(context: Context, data: ArrayList<InsuranceModel.InsuranceData>)
        : RecyclerView.Adapter<InsuranceAdapter.InsuranceHolder>() {
        private val dataList: ArrayList<InsuranceModel.InsuranceData>
        private val context: Context
        private val mInflater: LayoutInflater
        private var mItemClickListener: OnCustomClickListener? = null

        fun setOnItemClickListener(listItemClickListener: OnCustomClickListener) {
            mItemClickListener = listItemClickListener
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InsuranceHolder {
            val view: View = LayoutUtil.getLayoutInflater(context).inflate(R.layout.insurance_list_item, parent, false)
            return InsuranceHolder(view)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        /**
         * Builds the title as a type prefix followed by the plan name. For example, type
         * "Secondary" with plan "Gold" gives "[S]", then SPACE, then "Gold". An unknown type
         * "Other" gives "[Other]". With neither field valid, the title is NONE.
         */
        override fun onBindViewHolder(itemHolder: InsuranceHolder, position: Int) {
            val insuranceObj = dataList[position]
            var insuranceStatus: String
            var strType = NONE
            // Short prefix for the insurance order: [P]rimary, [S]econdary, [T]ertiary
            if (TextUtils.isTextValid(insuranceObj.type)) {
                val type = insuranceObj.type
                strType = when {
                    TextUtils.isTextEquals(type, "Primary") -> {
                        "[P]"
                    }
                    TextUtils.isTextEquals(type, "Secondary") -> {
                        "[S]"
                    }
                    TextUtils.isTextEquals(type, "Tertiary") -> {
                        "[T]"
                    }
                    else -> {
                        "[$type]"
                    }
                }
            }
            if (TextUtils.isTextValid(insuranceObj.planName)) {
                strType = "$strType$SPACE${insuranceObj.planName}"
            }
            itemHolder.tvInsuranceTitle.text = strType

            // Visibility depends on subscriberRelationship, but the text shown is
            // subscriberRelationshipTitle.
            if (TextUtils.isTextValid(insuranceObj.subscriberRelationship)) {
                val strRelation = insuranceObj.subscriberRelationshipTitle
                itemHolder.tvInsuranceRelation.text = TextUtils.getDifferentFontText("Relation$COLON_SPACE", strRelation)
                showViews(itemHolder.tvInsuranceRelation)
            } else {
                goneViews(itemHolder.tvInsuranceRelation)
            }

            if (TextUtils.isTextValid(insuranceObj.policyNumber)) {
                val policyNumber = insuranceObj.policyNumber
                itemHolder.tvPolicyNumber.text = TextUtils.getDifferentFontText("Policy Number$COLON_SPACE", policyNumber)
                showViews(itemHolder.tvPolicyNumber)
            } else {
                goneViews(itemHolder.tvPolicyNumber)
            }
            // Unlike the other lines, status is always shown, as Active or Inactive depending on
            // the active flag.
            insuranceStatus = if (insuranceObj.active) {
                TextUtils.makeFirstLetterCapital("active")
            } else {
                TextUtils.makeFirstLetterCapital("inactive")
            }
            itemHolder.tvInsuranceStatus.text = TextUtils.getDifferentFontText("Status$COLON_SPACE", insuranceStatus)
            showViews(itemHolder.tvInsuranceStatus)

            // Only valid expiry dates are reformatted through getDisplayDateF. Otherwise the line
            // is hidden, so a recycled row never keeps a stale date.
            if (TextUtils.isTextValid(insuranceObj.expiryDate)) {
                var strDate = insuranceObj.expiryDate
                strDate = DateTimeUtil.getDisplayDateF(strDate)
                itemHolder.tvExpiryDate.text = TextUtils.getDifferentFontText("Expiry Date$COLON_SPACE", strDate)
                showViews(itemHolder.tvExpiryDate)
            } else {
                goneViews(itemHolder.tvExpiryDate)
            }

            // The listener is set again on each bind, so a recycled row reports the item now bound
            // to it.
            itemHolder.itemView.setOnClickListener {
                mItemClickListener?.onItemClick(insuranceObj)
            }
        }

        /**
         * Uses the position as the item id, so ids shift when rows are inserted or removed.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Looks up each row view once, when the holder is created. A null rowView throws here.
         */
        inner class InsuranceHolder(rowView: View?) : RecyclerView.ViewHolder(rowView!!) {
            var tvInsuranceTitle: TextView
            var tvInsuranceRelation: TextView
            var tvPolicyNumber: TextView
            var tvInsuranceStatus: TextView
            var tvExpiryDate: TextView
            var llContainer: LinearLayout

            init {
                tvInsuranceTitle = ListItemUtil.getTV(rowView, R.id.tvInsuranceTitle)
                tvInsuranceRelation = ListItemUtil.getTV(rowView, R.id.tvInsuranceRelation)
                tvPolicyNumber = ListItemUtil.getTV(rowView, R.id.tvPolicyNumber)
                tvInsuranceStatus = ListItemUtil.getTV(rowView, R.id.tvInsuranceStatus)
                tvExpiryDate = ListItemUtil.getTV(rowView, R.id.tvInsuranceExpiryDate)
                llContainer = ListItemUtil.getLinearLayout(rowView, R.id.llContainer)
            }
        }

        init {
            dataList = data
            this.context = context
            mInflater = LayoutInflater.from(context)
        }
    }

}
