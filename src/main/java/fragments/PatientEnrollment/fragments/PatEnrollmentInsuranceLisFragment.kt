/*
 * Shows the patient-enrollment wizard's insurance step as two lists: insurances already on file
 * and those added during this enrollment, both read from the PatEnrollmentInsuranceListModel
 * singleton, plus a self-pay checkbox bound to the same model. The floating button offers a card
 * scan through CamScannerUtil or manual entry, and both paths clear
 * AddPatEnrollmentInsuranceModel, set InsuranceUtil.ADD_MANUAL and open
 * PatEnrollmentInsuranceFragment. Long-pressing an added entry offers edit or delete, while
 * on-file entries get no menu. When the stepper verifies the step, the added insurances are turned
 * into JSON and saved, and the wizard moves on only from the save callback.
 */
package fragments.PatientEnrollment.fragments

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.content.Context

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.androidquery.AQuery
import com.stepstone.stepper.VerificationError

import fragments.CCM.CCMWizardBaseFragment
import fragments.Demographic.models.NorrilinConfigModel
import fragments.Demographic.models.ProcessedData
import fragments.PatientBilling.InsuranceUtil
import fragments.PatientEnrollment.Services.PatientEnrollmentWizardService
import fragments.PatientEnrollment.models.AddPatEnrollmentDataModel
import fragments.PatientEnrollment.models.AddPatEnrollmentInsuranceModel
import fragments.PatientEnrollment.models.PatEnrollmentInsuranceData
import fragments.PatientEnrollment.models.PatEnrollmentInsuranceListModel
import fragments.PatientEnrollment.utils.CamScannerUtil
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil
import fragments.PatientEnrollment.utils.customIdScanner.CamScannerResultListener
import fragments.PatientEnrollment.utils.customIdScanner.InsuranceExtractedData

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream

import kotlin.jvm.JvmStatic

import talleVia.utils.CallingUtil

import org.json.JSONArray
import org.json.JSONObject
import org.evsarix.carecinch.R

import services.CallBack
import services.DemographicsService

import util.utilities.Constants
import util.utilities.DateTimeUtil
import util.utilities.DialogUtil
import util.utilities.LayoutUtil
import util.utilities.TextUtils
import util.utilities.Util
import util.utilities.enumUtil.FloatBtnEnum
import util.utilities.listAdapterUtil.ListItemUtil
import util.utilities.listAdapterUtil.ListUtil
import util.utilities.listAdapterUtil.OnCustomClickListener
import util.utilities.recyclerViewUtil.RecyclerViewUtil
import util.utilities.refreshUtil.RefreshLayoutUtil

/**
 * Built through getInstance; onCreate must run before any save, because the services used by
 * saveInsurances are created there.
 */
class PatEnrollmentInsuranceLisFragment : CCMWizardBaseFragment() {

    private var mCbSelfPay: CheckBox? = null
    private var mProgressDialog: LinearLayout?= null
    private var mProgressText: TextView?= null
    private var mIsInitialized = false
    /**
     * Assigned in initViews; setAdapter ends by calling onRefreshFinish on it, so initViews has to
     * run before the first setAdapter, as onViewCreated does.
     */
    lateinit var mSwipeRLayout: SwipeRefreshLayout

    private var mRvInsurance: RecyclerView? = null
    private var mInsuranceAdapter: InsuranceAdapter? = null

    private var mRvInsuranceNew: RecyclerView? = null
    private var mNewInsuranceAdapter: InsuranceAdapter? = null

    private var mDemographicsService: DemographicsService? = null
    private var mEnrollmentWizardService: PatientEnrollmentWizardService? = null

    private var mAutoCaptureEnabled = true
    private var mIsHealthCard = true
    private var mFrontCaptured: Boolean = false

    companion object{
        @JvmStatic
        fun getInstance(): PatEnrollmentInsuranceLisFragment {
            return PatEnrollmentInsuranceLisFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both services are null until this point, and saveInsurances reaches its service through
        // a safe call, so a save before onCreate sends nothing.
        mDemographicsService = DemographicsService(getAct())
        mEnrollmentWizardService = PatientEnrollmentWizardService(getAct())
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_pat_enr_insurances, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every id lookup in initViews and setAdapter goes through this query object, so it must
        // be set on the fragment's root view before either runs.
        mAQuery = AQuery(getAct(), view)

        initViews()
        setAdapter()
    }

    private fun initViews() {
        mAQuery.id(R.id.tv_insurance_system).text(getStr(R.string.insurances))
        mAQuery.id(R.id.tv_insurance_new).text(getStr(R.string.new_insurances))
        mRvInsurance = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, R.id.rv_system_insurances, FloatBtnEnum.HIDE_BTN)
        mRvInsuranceNew = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, R.id.rv_new_insurances, FloatBtnEnum.HIDE_BTN)

        Util.setEmptyTvWithParent(mAQuery, R.id.rv_new_insurances, "")
        Util.setEmptyTvWithParent(mAQuery, R.id.rv_system_insurances, "")

        // Downward swipe
        mSwipeRLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery)!!
        // A pull to refresh only rebuilds the adapters from the model singleton; setAdapter stops
        // the spinner itself at its end.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRLayout) {
            setAdapter()
        }
        // The scroll listener is attached only to the on-file list, not to the new-insurances
        // list.
        RefreshLayoutUtil.setRefreshScrollListener(mRvInsurance, mSwipeRLayout)

        mAQuery.id(R.id.addFloatingBtn).clicked { view: View? ->
            performFloatingButtonClick()
        }
        // These views are looked up in the host activity rather than this fragment's layout, so
        // they stay null if the activity lacks them; setProgress uses safe calls for that reason.
        mProgressDialog = getAct().findViewById<LinearLayout>(R.id.main_progress_layout)
        mProgressText = getAct().findViewById<TextView>(R.id.pbText)
        mCbSelfPay = mAQuery.id(R.id.patient_self_pay_checkbox).checkBox

        // The checkbox is restored from the model each time the view is built, and every toggle is
        // written straight back, so self_pay in the request always reflects the model.
        mCbSelfPay!!.isChecked = PatEnrollmentInsuranceListModel.getInstance().selfPay
        mCbSelfPay?.setOnCheckedChangeListener{b, checked ->
            PatEnrollmentInsuranceListModel.getInstance().selfPay = checked
        }
    }

    private fun performFloatingButtonClick() {
        val optionList: ArrayList<String> = ArrayList()
        optionList.add(getStr(R.string.scan_insurance_card))
        optionList.add(getStr(R.string.add_insurance_info_manually))

        DialogUtil.showOptionDialog(activity, NONE, ListUtil.getArrayFromList(optionList)) { poistion: Int ->
            AddPatEnrollmentInsuranceModel.getInstance().onClearData()

            // Position 0 is the scan option because it was added to optionList first; any other
            // position means manual entry.
            if (poistion == 0) {
                // When the scan configuration is not valid, only a toast is shown and ADD_MANUAL
                // is left as it was.
                if(NorrilinConfigModel.getInstance().isDataValid){
                    InsuranceUtil.ADD_MANUAL = false
                    startNorrilinScan()
                }else{
                    showToast("Scan configs not found.")
                }
            } else {
                InsuranceUtil.ADD_MANUAL = true
                gotoAddInsScreen()
            }
        }
    }

    private fun gotoAddInsScreen() {
        // A null record tells the add screen to create a new entry; the edit path below passes the
        // existing item instead.
        pushScreen(
            PatEnrollmentInsuranceFragment.newInstance(null)
        )
    }

    override fun onStart() {
        super.onStart()
    }

    val adapterItemClickListener: OnCustomClickListener

    /**
     * Runs during construction, before any view exists; the clicked object is cast to
     * PatEnrollmentInsuranceData, which is what InsuranceAdapter passes on long press.
     */
    init {
        adapterItemClickListener = OnCustomClickListener {`object` -> performListItemLongClick(`object` as PatEnrollmentInsuranceData) }
    }

    /**
     * Builds fresh adapters over the model's lists on every call instead of notifying the old
     * ones, so deletes, refreshes and returns from the add screen all show the model's current
     * state. For example, with both lists empty, the on-file header and list are hidden, the new
     * header is hidden, and the new list shows the no-insurance message.
     */
    private fun setAdapter(){
        if (ListUtil.isValidList(PatEnrollmentInsuranceListModel.getInstance().systemInsurances)) {
            showView(mAQuery, R.id.tv_insurance_system, R.id.rv_system_insurances)

            mInsuranceAdapter = InsuranceAdapter(getAct(), PatEnrollmentInsuranceListModel.getInstance().systemInsurances)
            mRvInsurance!!.adapter = mInsuranceAdapter
            mInsuranceAdapter!!.setOnItemLongClickListener(adapterItemClickListener)
            Util.setEmptyTvWithParent(mAQuery, R.id.rv_system_insurances, "")
        } else {
            // The cast only picks the adapter setter's parameter type for the null; clearing the
            // adapter drops any rows from an earlier call.
            mRvInsurance!!.adapter = null as RecyclerView.Adapter<*>?
            Util.setEmptyTvWithParent(mAQuery, R.id.rv_system_insurances, "")
            goneView(mAQuery, R.id.tv_insurance_system, R.id.rv_system_insurances)
        }

        if (ListUtil.isValidList(PatEnrollmentInsuranceListModel.getInstance().data)) {
            // The new-insurances label is made visible only when on-file insurances are listed
            // too; otherwise its visibility is left as it was.
            if(ListUtil.isValidList(PatEnrollmentInsuranceListModel.getInstance().systemInsurances))
                mAQuery.id(R.id.tv_insurance_new).visible()
            mNewInsuranceAdapter = InsuranceAdapter(getAct(), PatEnrollmentInsuranceListModel.getInstance().data)
            mRvInsuranceNew!!.adapter = mNewInsuranceAdapter
            mNewInsuranceAdapter!!.setOnItemLongClickListener(adapterItemClickListener)
            Util.setEmptyTvWithParent(mAQuery, R.id.rv_system_insurances, "")
        } else {
            mAQuery.id(R.id.tv_insurance_new).gone()
            // The empty message appears only when both lists are empty; with only on-file
            // insurances, the new list stays blank.
            if(!ListUtil.isValidList(PatEnrollmentInsuranceListModel.getInstance().systemInsurances))
            Util.setEmptyTvWithParent(mAQuery, R.id.rv_new_insurances, "No insurance added for this patient")
        }
        // Apply recycler view settings
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRvInsurance)
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRvInsuranceNew)
        RefreshLayoutUtil.onRefreshFinish(mSwipeRLayout)
    }

    private fun performListItemLongClick(insuranceObj: PatEnrollmentInsuranceData?) {
        // Only entries flagged isNew get a menu; on-file entries and a null object do nothing on
        // long press.
        if (insuranceObj != null && insuranceObj.isNew) {
            val optionList: ArrayList<String> = ArrayList()
            optionList.add(getStr(R.string.edit_record))
            optionList.add(getStr(R.string.delete))

            DialogUtil.showOptionDialog(activity, "", optionList.toTypedArray()) { poistion: Int ->
                if (poistion == 0) {
                    // Editing always goes through the manual form, even for an entry that came
                    // from a scan.
                    InsuranceUtil.ADD_MANUAL = true
                    AddPatEnrollmentInsuranceModel.getInstance().onClearData()
                    pushScreen(
                        PatEnrollmentInsuranceFragment.newInstance(insuranceObj)
                    )
                } else {
                    // The entry is removed from the model first, and setAdapter then rebuilds both
                    // lists from it.
                    PatEnrollmentInsuranceListModel.getInstance().deleteItem(insuranceObj)
                    setAdapter()
                }
            }
        }
    }

    private fun startNorrilinScan() {
        // On success the extracted fields reach the add screen only through the add model
        // singleton, since the screen is opened with no record; on error the scanner's message is
        // shown as a toast.
        CamScannerUtil.getInstance().startInsuranceScan(getAct(), object : CamScannerResultListener<InsuranceExtractedData> {
            override fun onDataExtracted(data: InsuranceExtractedData) {
                AddPatEnrollmentInsuranceModel.getInstance().extractedData = data
                gotoAddInsScreen()
            }

            override fun onError(error: String) {
                showToast(error);
            }

        })
    }
    /**
     * The text is set even when hiding, so the default empty string clears the label left by an
     * earlier call.
     */
    private fun setProgress(visible: Boolean, text: String = "") {
        if (visible) {
            mProgressDialog?.visibility = View.VISIBLE
        } else {
            mProgressDialog?.visibility = View.GONE
        }
        mProgressText?.setText(text)
    }


    fun showHealthCardResults(dob: String?, expDate: String?, docNumber: String?, frontImage: Bitmap?, backImage: Bitmap?, idImage: Bitmap?, sign: Bitmap?, extractedData: String?) {
        // The shared holder is cleaned first, so fields from an earlier document do not mix with
        // this one; every value is then stored in the static ProcessedData and marked as a health
        // card.
        ProcessedData.cleanup()
        ProcessedData.frontImage = frontImage;
        ProcessedData.backImage = backImage;
        ProcessedData.faceImage = idImage;
        ProcessedData.signImage = sign;
        ProcessedData.dateOfBirth = dob;
        ProcessedData.dateOfExpiry = expDate;
        ProcessedData.documentNumber = docNumber;
        ProcessedData.isHealthCard = true;
        ProcessedData.formattedString = extractedData;
    }
    /**
     * Sizes the array from the file length and fills it with one read call; if opening or reading
     * throws, the zero-filled array is still returned. The file is deleted in every case after the
     * attempt.
     */
    private fun readFromFile(fileUri: String): ByteArray? {
        val file = File(fileUri)
        val size = file.length().toInt()
        val bytes = ByteArray(size)
        try {
            val buf = BufferedInputStream(FileInputStream(file))
            buf.read(bytes, 0, bytes.size)
            buf.close()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        file.delete()
        return bytes
    }



    /**
     * Wraps one of the model's lists by reference, so addItem changes the model's list itself and
     * not a copy.
     */
    private inner class InsuranceAdapter(
        private val context: Context,
        private val dataList: ArrayList<PatEnrollmentInsuranceData>
    ) : RecyclerView.Adapter<InsuranceAdapter.InsuranceHolder>() {
        private val mInflater: LayoutInflater
        private var mItemLongClickListener: OnCustomClickListener? = null

        fun setOnItemLongClickListener(listItemLongClickListener: OnCustomClickListener?) {
            this.mItemLongClickListener = listItemLongClickListener
        }

        /**
         * Ids follow position, so an item's id changes when items before it are removed.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InsuranceHolder {
            val view: View =
                LayoutUtil.getLayoutInflater(context).inflate(R.layout.pat_enrinsurance_list_item, parent, false)
            return InsuranceHolder(view)
        }

        fun addItem(`object`: PatEnrollmentInsuranceData) {
            // Duplicates are detected with equals; a new item is appended and announced at the
            // last index, e.g. index 2 when the list grows from 2 to 3.
            if (!dataList.contains(`object`)) {
                dataList.add(`object`)
                notifyItemInserted(dataList.size - 1)
            }
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        // binds the data to the textview in each row
        override fun onBindViewHolder(itemHolder: InsuranceHolder, position: Int) {
            val insuranceObj = dataList[position]

            // Maps the known priority names to their short labels and brackets anything else, so a
            // type of Other shows as [Other]; an invalid type keeps NONE.
            var strType = NONE
            if (TextUtils.isTextValid(insuranceObj.type)) {
                strType =
                    if (TextUtils.isTextEquals(insuranceObj.type, getStr(R.string.primary))) {
                        getStr(R.string.primary_short)
                    } else if (TextUtils.isTextEquals(insuranceObj.type, getStr(R.string.secondary))) {
                        getStr(R.string.secondary_short)
                    } else if (TextUtils.isTextEquals(insuranceObj.type, getStr(R.string.tertiary))) {
                        getStr(R.string.tertiary_short)
                    } else {
                        "[" + insuranceObj.type + "]"
                    }
            }

            // The plan name is preferred, and the type label is the fallback title when there is
            // no valid plan name.
            val strTitle: String = if (TextUtils.isTextValid(insuranceObj.planName)) insuranceObj.planName else strType
            itemHolder.tvInsuranceTitle.text = strTitle
            // Rows added in this enrollment stay transparent, and on-file rows get the disabled
            // color so the two kinds can be told apart.
            if(insuranceObj.isNew)
                itemHolder.itemView.setBackgroundColor(Color.TRANSPARENT)
            else itemHolder.itemView.setBackgroundColor(getColor(R.color.disabled_color_item))

            // Only null hides the relationship row, so an empty title still shows the label; the
            // policy row below uses a text-validity check instead.
            if (insuranceObj.subscriberRelationshipTitle != null) {
                itemHolder.tvInsuranceRelation.text = TextUtils.getDifferentFontText(
                    getStr(R.string.relation) + COLON_SPACE,
                    insuranceObj.subscriberRelationshipTitle
                )
                showViews(itemHolder.tvInsuranceRelation)
            } else {
                goneViews(itemHolder.tvInsuranceRelation)
            }
            if (TextUtils.isTextValid(insuranceObj.policyNumber)) {
                itemHolder.tvPolicyNumber.text = TextUtils.getDifferentFontText(
                    getStr(R.string.policy_number) + COLON_SPACE,
                    insuranceObj.policyNumber
                )
                showViews(itemHolder.tvPolicyNumber)
            } else {
                goneViews(itemHolder.tvPolicyNumber)
            }
            // The status row is shown only for active entries; inactive ones hide it instead of
            // showing an inactive label.
            if (insuranceObj.active) {
                val strStatus = if (insuranceObj.active) getStr(R.string.active) else getStr(R.string.inactive)
                itemHolder.tvInsuranceStatus.text =
                    TextUtils.getDifferentFontText(getStr(R.string.status) + COLON_SPACE, strStatus)
                showViews(itemHolder.tvInsuranceStatus)
            } else {
                goneViews(itemHolder.tvInsuranceStatus)
            }

            if (TextUtils.isTextValid(insuranceObj.expiryDate)) {
                val expiryDate =
                    DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", insuranceObj.expiryDate)
                itemHolder.tvExpiryDate.text =
                    TextUtils.getDifferentFontText(getStr(R.string.expiry_date) + COLON_SPACE, expiryDate)
                showViews(itemHolder.tvExpiryDate)
            } else {
                goneViews(itemHolder.tvExpiryDate)
            }

            // The long click is consumed only when a listener has been set, so rows without one
            // let the event pass on.
            itemHolder.itemView.setOnLongClickListener { view: View? ->
                mItemLongClickListener?.onItemClick(insuranceObj)
                mItemLongClickListener != null
            }
        }

        /**
         * Looks up each row view once when the holder is created, so binding only sets text,
         * visibility and colour.
         */
        inner class InsuranceHolder(rowView: View) : RecyclerView.ViewHolder(rowView) {
            var tvInsuranceTitle: TextView = ListItemUtil.getTV(rowView, R.id.tvInsuranceTitle)

            var tvInsuranceRelation: TextView = ListItemUtil.getTV(rowView, R.id.tvInsuranceRelation)

            var tvPolicyNumber: TextView = ListItemUtil.getTV(rowView, R.id.tvPolicyNumber)

            var tvInsuranceStatus: TextView = ListItemUtil.getTV(rowView, R.id.tvInsuranceStatus)

            var tvExpiryDate: TextView = ListItemUtil.getTV(rowView, R.id.tvInsuranceExpiryDate)

            var llContainer: LinearLayout = ListItemUtil.getLinearLayout(rowView, R.id.llContainer)
        }

        init {
            mInflater = LayoutInflater.from(context)
        }
    }

    /**
     * Always returns an error, so the stepper never advances on its own here; moving on happens in
     * onInsuranceStepComplete once the save succeeds.
     */
    override fun verifyStep(): VerificationError? {
        saveInsurances()
        return VerificationError("")
    }

    /**
     * Sends only the insurances added in this enrollment, never the on-file list. Every entry is
     * marked active, has an empty insurance_name, and carries its address both as a name-and-id
     * object and as a bare id. org.json drops a key when put is given null, so missing fields are
     * left out instead of sent as null.
     */
    private fun saveInsurances(){
        var insurance: JSONObject
        val requestParam = JSONObject()
        val insuranceArray = JSONArray()

        // When the added list is not valid, an empty array is still sent with uuid and self_pay,
        // so a self-pay-only enrollment can be saved.
        if(PatEnrollmentInsuranceListModel.getInstance().isDataValid) {
            for (item in PatEnrollmentInsuranceListModel.getInstance().data!!) {
                insurance = JSONObject()
                insurance.put("plan_name", item.planName)
                insurance.put("plan_type", item.planType)
                insurance.put("type", item.priority)
                insurance.put("priority_title", item.priorityTitle)

                insurance.put("insurance_name", "")
                insurance.put("provider", item.provider)
                val addrText = JSONObject()
                addrText.put("name", item.addressTitle)
                addrText.put("id", item.addressId)
                insurance.put("address_text", addrText)

                insurance.put("address_id", item.addressId)
                insurance.put("active", "true")
                insurance.put(
                    "subscriber_relationship",
                    item.subscriberRelationship)
                insurance.put("subscriber_relationship_name", item.subscriberRelationshipTitle)
                insurance.put("subscriber_relationship_title", item.subscriberRelationshipTitle)

                insurance.put("policy_number", item.policyNumber)
                insurance.put("subscriber_postal_code", item.subscriberPostalCode)
                insurance.put("group_number", item.groupNumber)
                insurance.put("date", item.date)
                insurance.put("expiry_date", item.expiryDate)
                insurance.put("plan_type_name", item.planName)
                insurance.put("subscriber_fname", item.subscriberFname)
                insurance.put("subscriber_lname", item.subscriberLname)
                // The gender goes out as the selected option's slug; with no selection the key is
                // left out.
                insurance.put("subscriber_gender", item.subcriberSelectedGender?.slug)

                insurance.put("subscriber_DOB", item.subscriberDOB)
                insurance.put("subscriber_policy_number", item.subscriberPolicyNumber)
                insurance.put("subscriber_street", item.subscriberStreet)
                insurance.put("subscriber_city", item.subscriberCity)
                // subscriber_state is written only when the item has one.
                if(item.subscriberState != null) insurance.put("subscriber_state",  item.subscriberState)
                insurance.put("subscriber_postal_code", item.subscriberPostalCode)
                insurance.put("subscriber_email", item.subscriberEmail)
                val phoneObj = JSONObject()
                // Each phone value passes through getValidText before it goes into the
                // subscriber_phone object.
                phoneObj.put("home", TextUtils.getValidText(item.subscriberPhoneHome))
                phoneObj.put("mobile", TextUtils.getValidText(item.subscriberPhoneMob))
                phoneObj.put("work", TextUtils.getValidText(item.subscriberPhoneWork))
                insurance.put("subscriber_phone", phoneObj)

                insuranceArray.put(insurance);
            }
        }
        // The uuid comes from the enrollment data model, so it ties this save to the patient being
        // enrolled.
        requestParam.put("uuid", AddPatEnrollmentDataModel.getInstance().getUuid())
        requestParam.put("insurances", insuranceArray)
        // self_pay is sent as the string 1 or 0, not as a boolean.
        requestParam.put("self_pay", if(PatEnrollmentInsuranceListModel.getInstance().selfPay) "1" else "0")
        // The second argument names addInsuranceCallback, the handler below, so the two must be
        // kept in step if either is renamed.
        mEnrollmentWizardService?.saveInsurance(requestParam, CallBack(this,"addInsuranceCallback"), true)
    }
    /**
     * The general message toast is shown whether or not the save succeeded; only a model that
     * parseGenModel accepts completes the step.
     */
    fun addInsuranceCallback(caller: Any?, model: Any?) {
        if(parseGenModel(model))
            onInsuranceStepComplete()
        showToast(Constants.getGeneralMsg())
    }

    /**
     * Adds the Copay tile and records the Insurances step before marking the step complete and
     * advancing, so the next step already has its tile.
     */
    private fun onInsuranceStepComplete() {
        PatientEnrollmentUtil.getInstance().addNextTile("Copay")
        PatientEnrollmentUtil.getInstance().updateRPMStep("Insurances")
        markPatEnrollmentStepCompleted(true)
        moveToNextStepForPatEnr()
    }
    /**
     * The screen-on flag is cleared before the base class tears down.
     */
    override fun onDestroy() {
        clearWakeLockFlag()
        super.onDestroy()
    }


    /**
     * Delegates to CallingUtil, which clears the keep-screen-on flag.
     */
    private fun clearWakeLockFlag() {
        CallingUtil.getInstance().clearScreenOnFlag()

    }
}
