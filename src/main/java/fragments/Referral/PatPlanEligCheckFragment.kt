/*
 * Collects the inputs for a patient insurance eligibility check and submits them. onCreate caches
 * the selected patient before the view exists. onViewCreated binds the views, fills the spinners
 * from shared singleton models and turns the bottom button into the check trigger. Spinner and
 * provider-search callbacks store the user's choices in fields. Pressing the button validates
 * those fields, sends the request, and the reply is stored in PatEligViewListModel before a dialog
 * is opened.
 */
package fragments.Referral

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import fragments.BaseFragment
import fragments.CCM.PlanWizard.models.MetaIdTitle
import fragments.Demographic.models.insurances.InsuranceModel
import fragments.Referral.model.ClearHouseLookupModel
import fragments.Referral.model.PatEligViewListModel
import fragments.Referral.model.ReferralSettingsModel
import fragments.Referral.model.TypeOfServiceListModel
import fragments.Referral.service.ReferralService

import interfaces.OnDoneListener

import kotlinx.coroutines.runBlocking

import models.Provider

import services.CallBack

import util.utilities.AppData
import util.utilities.DateTimePickerUtil
import util.utilities.DateTimeUtil
import util.utilities.TextUtils
import util.utilities.Util
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil
import util.utilities.autoCompleteTextUtil.ProviderSearchUtil
import util.utilities.recyclerViewUtil.RecyclerViewUtil
import util.utilities.spinnerUtil.MaterialSpinner
import util.utilities.spinnerUtil.SpinnerUtil

import org.evsarix.carecinch.R

class PatPlanEligCheckFragment : BaseFragment() {

    private var aQuery: AQuery? = null
    private var mCheckBtn: Button? = null
    /**
     * Label given to the layout's shared bottom button in onViewCreated.
     */
    private val CHECK_ELIGIBILITY = "Check Eligibility"

    private lateinit var mInsPlanSp: MaterialSpinner
    /**
     * Set only by the plan spinner's selection callback, so it stays null until the user picks a
     * plan.
     */
    private var mSelectPlan: InsuranceModel.InsuranceData? = null

    private lateinit var mServiceTypeSp: MaterialSpinner
    private var mSelectServType: MetaIdTitle? = null

    private var mRendProvRv: RecyclerView? = null
    private lateinit var mRendProvAutoTv: AutoCompleteTextView
    /**
     * Filled by ProviderSearchUtil as providers are chosen. loadEligView sends only the id of the
     * first entry.
     */
    private val mSelectProvList: ArrayList<Provider> = ArrayList()

    private var mSaveListener: OnDoneListener? = null
    private var mRefService: ReferralService? = null

    private lateinit var mLocationSp: MaterialSpinner
    private var mSelectLocation: ReferralSettingsModel.Locations? = null

    private lateinit var mDosEt: EditText

    private lateinit var mPatNameEt: EditText

    private lateinit var mMrnEt: EditText


    companion object {
        fun newInstance(): PatPlanEligCheckFragment {
            return PatPlanEligCheckFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate. applyBLogic and loadEligView later read pid, fullName,
        // mrn and locationName from it.
        mSelectedPatient = AppData.getInstance().selectedPatient
        mRefService = ReferralService(act as Activity)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_check_pat_plan_elig, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        aQuery = AQuery(view)

        handleUI(view)

        // The bottom button bar is hidden by default in the layout. Its btn_reopen button is
        // reused here with a new label and click action.
        aQuery?.id(R.id.ll_bottom_single_button)?.visible()

        mCheckBtn = view.findViewById(R.id.btn_reopen)

        mCheckBtn?.apply {
            text = CHECK_ELIGIBILITY
            setOnClickListener {
                performSave()
            }
        }

    }

    fun setSaveListener(listener: OnDoneListener) {
        mSaveListener = listener
    }

    /**
     * The lookup runs only when checkValidation passes. Otherwise the user has already been shown
     * a toast.
     */
    private fun performSave() {
        val isVerified = checkValidation()
        if (isVerified) {
            loadEligView()
        }
    }

    /**
     * Sends the patient id, plan id, clearinghouse id, server-formatted date of service, service
     * type id, first provider id and location id. The reply handler is named by the string
     * "eligViewCallback", so that string and the method name must stay in step. Calling this
     * directly with an empty provider list throws on mSelectProvList[0].
     */
    fun loadEligView() {
        val service = ReferralService(act as Activity)
        service.checkPatElig(mSelectedPatient.pid,mSelectPlan?.id
            , ClearHouseLookupModel.getInstance().getHouseId(), DateTimeUtil.getServerDate(TextUtils.getEditTextString(mDosEt))
            , mSelectServType?.id, mSelectProvList[0].id, mSelectLocation?.id, CallBack(this, "eligViewCallback"), true)

    }

    /**
     * The singleton is filled before the dialog is invoked, so the dialog sees the new result. The
     * message read here assumes response is non-null.
     */
    fun eligViewCallback(caller: Any, model: Any) {
        PatEligViewListModel.getInstance().setList(model as PatEligViewListModel)
        showToast(PatEligViewListModel.getInstance().response!!.msg)
        ReferralUtil.invokeEligViewDialog(act)
    }

    /**
     * Checks run in a fixed order, and only the first missing field gets a toast. For example,
     * with neither a provider nor a plan chosen, only "Please select Rendering Provider" appears.
     * Location and date are not checked, so their values may be null or empty when sent.
     */
    private fun checkValidation(): Boolean {
        var boolean = false
        if (mSelectProvList.isEmpty()) {
            showToast("Please select Rendering Provider")
        } else if (!SpinnerUtil.isValidSpinnerSelection(mInsPlanSp)) {
            showToast("Please select Insurance Plan")
        } else if (!SpinnerUtil.isValidSpinnerSelection(mServiceTypeSp)) {
            showToast("Please select Service Type Code")
        } else {
            boolean = true
        }
        return boolean
    }

    private fun handleUI(view: View) {
        // Views are bound synchronously before the business logic uses them
        runBlocking {
            initViews(view)
        }
        // applyBLogic touches the lateinit views, so it must run after initViews. Calling it
        // earlier would throw UninitializedPropertyAccessException.
        applyBLogic()
    }

    private fun initViews(rootView: View) {
        mInsPlanSp = SpinnerUtil.getCustomSpinnerForDialog(act, rootView, "Insurance Plan", R.id.sp_plan, true, null)
        mServiceTypeSp = SpinnerUtil.getCustomSpinnerForDialog(act, rootView, "Service Type Code", R.id.sp_service_type, true, null)
        mLocationSp = SpinnerUtil.getCustomSpinnerForDialog(act, rootView, "Location", R.id.sp_location, true, null)
        // Built through aQuery, which onViewCreated assigns before calling handleUI.
        mDosEt= Util.getDisableFloatingInput(aQuery, "Date Of Service", R.id.et_dos, true, null, false)
        mPatNameEt=Util.getFloatingLabelCommentInput(rootView, "Patient Name", R.id.et_pat_name, false)
        mMrnEt=Util.getFloatingLabelCommentInput(rootView, "MRN", R.id.et_mrn, false)
        mRendProvAutoTv = AutoCompleteUtil.getCustomAutoCompleteTv(aQuery, R.id.auto_ren_prov, "Rendering Provider", true)
        mRendProvRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(aQuery, R.id.rv_ren_prov)
    }

    private fun applyBLogic() {

        val isPatientEnable = isValidPat()
        // When isValidPat is true, the name and MRN come from the cached patient and are locked
        // against editing.
        if (isPatientEnable) {
            setDisablEt(mPatNameEt, mSelectedPatient.fullName)
            setDisablEt(mMrnEt, mSelectedPatient.mrn)
        }
        // The date of service defaults to today. Tapping the field opens a date picker that writes
        // into it.
        mDosEt.setText(DateTimeUtil.getCurrentDate(true))

        // The location list is loaded only when the settings data is valid. The default on the
        // next line is applied either way.
        if (ReferralSettingsModel.getInstance().isValidLocationData()) {
            SpinnerUtil.setSpinnerAdapter(act as Context, mLocationSp, SpinnerUtil.getSpinnerData(ReferralSettingsModel.getInstance().response.data.locationsList)) {
                mSelectLocation = it.dataItem as ReferralSettingsModel.Locations?
            }
        }

        SpinnerUtil.setSpinnerDefaultData(mLocationSp, mSelectedPatient.locationName)

        // Plan and service-type spinners stay empty when their models are invalid, and
        // checkValidation then blocks the check.
        if (InsuranceModel.getInstance().isDataValid()) {
            SpinnerUtil.setSpinnerAdapter(act as Context, mInsPlanSp, SpinnerUtil.getSpinnerData(InsuranceModel.getInstance().response.data)) {
                mSelectPlan = it.dataItem as InsuranceModel.InsuranceData
            }
        }
        if (TypeOfServiceListModel.getInstance().isValidData()) {
            SpinnerUtil.setSpinnerAdapter(act as Context, mServiceTypeSp, SpinnerUtil.getSpinnerData(TypeOfServiceListModel.getInstance().getTypeOfService())) {
                mSelectServType = it.dataItem as MetaIdTitle
            }
        }
        mDosEt.setOnClickListener {
            DateTimePickerUtil.getInstance().showDatePickerDialog(act, it, false, false)
        }

        // Choosing a provider from the search switches the UI to the selected-provider list.
        ProviderSearchUtil.setProviderSearchAutoComplete(aQuery, R.id.auto_ren_prov, mRendProvAutoTv, mSelectProvList) {
            setProvAdapter(true)
        }
        // At first start nothing is selected, so the search field is shown and the list is hidden.
        setProvAdapter(false)
    }

    /**
     * Rebinds the selected-provider list. The adapter callback hides the list again, such as when
     * a provider is cleared, and returns the UI to the search field.
     */
    private fun setProvAdapter(isSelected: Boolean) {
        ProviderSearchUtil.setProviderSearchAdapter(aQuery, R.id.auto_ren_prov, mRendProvRv, mSelectProvList) {
            updateProvView(false)
        }
        updateProvView(isSelected)
    }

    private fun updateProvView(selected: Boolean) {
        // Either the titled list is shown with the search field hidden, or the reverse. The two
        // are never visible together.
        if (selected) {
            showView(aQuery, R.id.tv_title_prov)
            aQuery?.id(R.id.tv_title_prov)?.text(TextUtils.getTextWithRedStar("Rendering Provider"))
            showView(aQuery, R.id.rv_ren_prov)
            goneView(aQuery, R.id.auto_ren_prov)
        } else {
            showView(aQuery, R.id.auto_ren_prov)
            goneView(aQuery, R.id.rv_ren_prov)
            goneView(aQuery, R.id.tv_title_prov)
        }
    }

    private fun setDisablEt(et: EditText, str: String) {
        et.setText(str)
        et.isEnabled = false
        // Forces black text so the locked field stays readable instead of taking the disabled
        // colour.
        et.setTextColor(getColor(com.zaltero.sdk.R.color.black))
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroyView() {
        // Only nullable view-related fields are cleared here. The lateinit views are reassigned on
        // the next onViewCreated.
        mCheckBtn = null
        aQuery = null
        mSelectLocation = null
        super.onDestroyView()
    }
}
