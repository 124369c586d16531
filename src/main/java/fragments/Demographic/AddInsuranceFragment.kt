/*
 * Shows a form for adding a patient's insurance entry, or editing one passed in through the
 * arguments. It also fills the form from scanned card data, and has a side panel for creating a
 * new address for the chosen plan. onViewCreated builds the widgets and fills each dropdown,
 * either from a cached lookup singleton or after a DemographicsService request. A delayed
 * populateScannedValues then copies scanned or edit values into the widgets. Selections and ids
 * from all paths collect in the shared AddInsuranceModel singleton. saveInsurance checks that
 * model and the text fields, then sends one JSON request.
 */
package fragments.Demographic

import activities.DocToMeApplication

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListAdapter

import com.androidquery.AQuery
import com.bumptech.glide.Glide

import fragments.AWV.advanceDirective.AdvanceDirectiveUtil
import fragments.BaseFragment
import fragments.Demographic.models.AddInsuranceModel
import fragments.Demographic.models.AddPlanAddressModel
import fragments.Demographic.models.InsuranceAddressModel
import fragments.Demographic.models.SaveInsPlanModel
import fragments.Demographic.models.SearchPlanModel
import fragments.Demographic.models.insurances.InsCopayModel
import fragments.Demographic.models.insurances.InsDeductibleModel
import fragments.Demographic.models.insurances.InsGenderModel
import fragments.Demographic.models.insurances.InsMSPModel
import fragments.Demographic.models.insurances.InsPlanModel
import fragments.Demographic.models.insurances.InsRelationModel
import fragments.Demographic.models.insurances.InsTitleModel
import fragments.Demographic.models.insurances.InsuranceModel
import fragments.Demographic.models.insurances.InsurancePriorityModel
import fragments.Hospice.models.State
import fragments.Hospice.models.StatesModel
import fragments.Hospice.services.HospiceService
import fragments.PatientBilling.InsuranceUtil
import fragments.Referral.model.ReferralModel

import interfaces.CaptureImageListener

import java.io.File
import java.io.Serializable

import models.UploadFileModel

import org.json.JSONObject
import org.evsarix.carecinch.R

import services.BaseService
import services.CallBack
import services.DemographicsService
import services.PatientService

import util.materialBetterSpinner.MaterialBetterSpinner
import util.utilities.AppData
import util.utilities.CameraUtil
import util.utilities.DateTimePickerUtil
import util.utilities.DateTimeUtil
import util.utilities.DialogUtil
import util.utilities.ImageCaptureUtil
import util.utilities.ImageUtil
import util.utilities.Logger
import util.utilities.TextUtils
import util.utilities.ToastUtil
import util.utilities.Urls
import util.utilities.Util
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil
import util.utilities.autoCompleteTextUtil.Listeners.AutoCompleteCrossListener
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil
import util.utilities.spinnerUtil.MaterialSpinner
import util.utilities.spinnerUtil.SpinnerUtil
import util.utilities.volley.ServiceUtil

/**
 * The class implements CaptureImageListener, so ImageCaptureUtil can hand it captured image files
 * through captureImage while it is registered as the listener in onResume.
 */
class AddInsuranceFragment : BaseFragment(), CaptureImageListener {


    /**
     * The title is reset to the insurance form's title on every start. Opening the plan address
     * panel changes it with setScreenTitle(false), and closing the panel sets it back.
     */
    override fun onStart() {
        super.onStart()
        setScreenTitle(true)
    }

    /**
     * true gives the main form's title and false gives the plan address panel's title. Each switch
     * between the two panels calls this with the matching flag.
     */
    private fun setScreenTitle(forAddIns: Boolean) {
        setTitleBarBelowText(if (forAddIns) "Add Insurance" else "Add Plan Address")
    }

    /**
     * The service is created only when isValidAct holds. If it stays null, onViewCreated skips all
     * dropdown loading. Many later methods dereference it with !!, so they depend on a valid
     * activity here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSelectedPatient = AppData.getInstance().selectedPatient
        if (isValidAct) {
            mDemographicsService = DemographicsService(act)
        }
        if (isValidArgs) {
            mNavigationDirection = argDirStr
            // The as? cast turns a missing argument, or one of another type, into null. A null
            // object means add mode, and isEdit and every edit branch below key off it.
            mInsuranceObj = requireArguments().getSerializable("InsuranceObject") as? InsuranceModel.InsuranceData
        }


    }


    /**
     * One layout holds the main form, the card pictures, the bottom buttons and the plan address
     * panel. They are switched with showView and goneView instead of separate screens.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.add_insurance, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The AQuery must wrap the inflated view before initViews runs, because every widget
        // lookup and click binding in this fragment goes through mAQuery.
        mAQuery = AQuery(view)
        initViews()
        if (mDemographicsService != null) {
            // Each lookup follows the same pattern. If the cached singleton already holds valid
            // data, its spinner is bound at once. Otherwise a request is sent, and the callback
            // named by the string binds the spinner after a successful response.
            if (InsurancePriorityModel.getInstance().isDataValid) {
                setInsPriority()
            } else {
                mDemographicsService!!.getInsurancePriority(
                    getCallBack("priorityCallBack"), false
                )
            }

            if (InsRelationModel.getInstance().isDataValid) {
                setRelationSp()
            } else {
                mDemographicsService!!.getRelationships(
                    getCallBack("relationshipCallBack"), false
                )
            }
            if (InsDeductibleModel.getInstance().isDataValid) {
                setDeductibleSp()
            } else {
                mDemographicsService!!.getInsDeductibleTypes(
                    getCallBack("deductibleCallBack"), false
                )
            }
            if (InsCopayModel.getInstance().isDataValid) {
                setCopaySp()
            } else {
                mDemographicsService!!.getInsCopayTypes(
                    getCallBack("copayCallBack"), false
                )
            }
            if (InsMSPModel.getInstance().isDataValid) {
                setMSPSp()
            } else {
                mDemographicsService!!.getInsMSPTypes(getCallBack("MSPCallBack"), false)
            }
            if (InsPlanModel.getInstance().isDataValid) {
                setInsPlanSp()
            } else {
                mDemographicsService!!.getInsPlanTypes(
                    getCallBack("InsPlanCallBack"), false
                )
            }

            if (InsTitleModel.getInstance().isDataValid) {
                setTitlesSp()
            } else {
                mDemographicsService!!.getTitleList(getCallBack("titlesCallBack"), false)
            }
            if (InsGenderModel.getInstance().isDataValid) {
                setGenderSp()
            } else {
                mDemographicsService!!.getGenderList(getCallBack("genderCallBack"), false)
            }

        }
        // Edit values are copied into the shared model only when its planType is still blank.
        // Selections already held there are therefore not overwritten by the edit object.
        if (mInsuranceObj != null && !isTextValid(
                AddInsuranceModel.getInstance().planType
            )
        ) {
            transformDataForEdit()
        }

        // Filling is deferred by 300 ms instead of done inline. In edit mode populateScannedValues
        // posts a further 450 ms delay, so edit values appear about 750 ms after the view is
        // created.
        mUiHandler.postDelayed({ populateScannedValues() }, 300)
    }


    /**
     * Each string passed here matches the name of one of this fragment's public callback methods
     * below, so the string and the method name have to be kept in step.
     */
    private fun getCallBack(method: String): CallBack {
        return CallBack(this, method)
    }

    /**
     * This and the helpers below bind a labelled widget to a layout id with a hint and a required
     * flag. The flag only marks the widget; the real checks are in saveInsurance and
     * addPlanAddress.
     */
    private fun initSpinner(
        hint: String, id: Int, isRequired: Boolean
    ): MaterialSpinner? {
        return SpinnerUtil.getCustomSpinner(act, hint, id, isRequired, null)
    }

    private fun initFloatingLabel(hint: String, id: Int, isRequired: Boolean): EditText? {
        return Util.getFloatingLabelInput(mAQuery, hint, id, 0, isRequired)
    }

    private fun initDateLabel(hint: String, id: Int, isRequired: Boolean): EditText? {
        return Util.getDisableFloatingInputNoFocus(mAQuery, hint, id, isRequired, null, false)
    }

    private fun initNumberEt(hint: String, id: Int, isRequired: Boolean): EditText? {
        return Util.getNumberFloatingInput(mAQuery, hint, id, 0, isRequired)
    }

    private fun initAlphaNumericEt(hint: String, id: Int, isRequired: Boolean): EditText? {
        return Util.getAlphaNumericInput(mAQuery, hint, id, 0, isRequired)
    }

    /**
     * Phone inputs are always created as not required. saveInsurance applies its own phone rule
     * only for subscribers who are not self.
     */
    private fun initPhoneEt(hint: String, id: Int): EditText? {
        return Util.getPhoneFloatingInput(mAQuery, hint, id, 0, false)
    }

    /**
     * The required flags here do not match the save checks one for one. For example, Gender is
     * flagged required, but saveInsurance checks subGender only when the relationship title is not
     * self.
     */
    private fun initViews() {
        mSpAddress = initSpinner("Address", R.id.spAddress, true)
        mSpPriority = initSpinner("Priority", R.id.spPriority, true)
        mSpRelationship = initSpinner("Relationship", R.id.spRelationship, true)
        mSpCopay = initSpinner("Copay Type", R.id.spCopayType, false)
        mSpMSPType = initSpinner("MSP Type", R.id.spMspType, false)
        mSpPlanType = initSpinner("Plan Type", R.id.spPlanType, true)
        mSpTitles = initSpinner("Title", R.id.spTitle, false)
        mSpGender = initSpinner("Gender", R.id.spGender, true)
        mSpStates = initSpinner("State", R.id.spState, true)
        mSpEmpStates = initSpinner("State", R.id.spEmpState, false)
        mSpPlanStates = initSpinner("State", R.id.spPlanState, true)
        mSpDeductibleType = initSpinner("Deductible Type", R.id.spDeductibleType, false)

        mEtPlan = AutoCompleteUtil.getCustomAutoCompleteTv(
            mAQuery, R.id.etPlan, "Plan", true
        )
        mEtSignDate = initDateLabel("Sign on File Date", R.id.etSignDate, false)
        mEtEffectiveDate = initDateLabel(
            "Effective Date", R.id.etEffectiveDate, true
        )
        mEtExpiryDate = initDateLabel("Expiry Date", R.id.etExpiryDate, false)
        mEtPolicyNum = initAlphaNumericEt("Patient Policy No", R.id.etPolicyNum, false)
        mEtGrpName = initFloatingLabel("Group Name", R.id.etGrpName, false)
        mEtGrpNum = initAlphaNumericEt("Group Number", R.id.etGrpNum, false)
        mEtFName = initFloatingLabel("First Name", R.id.etFName, true)
        mEtMName = initFloatingLabel("Middle Name", R.id.etMName, false)
        mEtLName = initFloatingLabel("Last Name", R.id.etLName, true)
        mEtDOB = initDateLabel("DOB", R.id.etDOB, true)
        mETSubPolicyNum =
            initAlphaNumericEt("Subscriber Policy No", R.id.etSubPolicyNum, false)
        mEtSSN = initNumberEt("SSN", R.id.etSSN, false)
        mEtSubAddOne = initFloatingLabel("Address", R.id.etAddressOne, true)
        // The second address lines get NONE as their hint, unlike the labelled first lines.
        mEtSubAddTwo = initFloatingLabel(NONE, R.id.etAddressTwo, false)
        mEtCity = initFloatingLabel("City", R.id.etCity, true)
        mEtZip = initNumberEt("Zip", R.id.etZip, true)
        mEtEmail = Util.getEmailFloatingInput(mAQuery, "Email", R.id.etEmail, 0, false)
        mEtPhHome = initPhoneEt("Phone Home", R.id.etPhHome)
        mEtPhMob = initPhoneEt("Phone Mobile", R.id.etPhMob)
        mEtPhWork = initPhoneEt("Phone Work", R.id.etPhWork)
        mEtFax = initPhoneEt("Fax", R.id.etFax)
        mEtEmployer = initFloatingLabel("Employer", R.id.etEmployer, false)
        mEtEmployeeID = initFloatingLabel("Employee ID", R.id.etEmployeeID, false)
        mEtEmpAddOne = initFloatingLabel("Address", R.id.etEmpAddressOne, false)
        mEtEmpAddTwo = initFloatingLabel(NONE, R.id.etEmpAddressTwo, false)
        mEtEmpCity = initFloatingLabel("City", R.id.etEmpCity, false)
        mEtEmpZip = initNumberEt("Zip", R.id.etEmpZip, false)
        mEtPlanCity = initFloatingLabel("City", R.id.etPlanCity, true)
        mEtPlanZip = initNumberEt("Zip", R.id.etPlanZip, true)
        mEtCopayAmount = initNumberEt("Copay Amount ($)", R.id.etCopayAmount, false)

        mEtDeductibleAmount = initNumberEt("Deductible Amount ($)", R.id.etDeductibleAmount, false)
        // The watcher writes typed text into whichever deductible object the model holds at that
        // moment. Selecting a deductible type clears this field, which in turn sets the new
        // deductible's value from the cleared text.
        if (mEtDeductibleAmount != null) mEtDeductibleAmount!!.addTextChangedListener(DeductibleTextWatcher())
        mEtAddPlanAddressOne = initFloatingLabel("Line 1", R.id.etAddPlanAddressOne, true)
        mEtAddPlanAddressTwo = initFloatingLabel("Line 2", R.id.etAddPlanAddressTwo, false)
        mEtPlanPhHome = initPhoneEt("Phone Home", R.id.etPlanPhHome)
        mEtPlanPhWork = initPhoneEt("Phone Work", R.id.etPlanPhWork)
        mEtPlanPhMob = initPhoneEt("Phone Mobile", R.id.etPlanPhMob)
        mEtPlanFax = initPhoneEt("Fax", R.id.etPlanFax)
        mEtPlanEmail = Util.getEmailFloatingInput(mAQuery, "Email", R.id.etPlanEmail, 0, false)

        // Each mask listener copies the field's text into its mStr field. The JSON payloads built
        // in this fragment read the EditText fields directly with getFieldText.
        PhoneNumberMaskUtil.setMaskListener(
            mEtPlanPhHome, ""
        ) { s -> mStrPlanPhHome = s }
        PhoneNumberMaskUtil.setMaskListener(
            mEtPlanPhMob, ""
        ) { s -> mStrPlanPhMob = s }
        PhoneNumberMaskUtil.setMaskListener(
            mEtPlanPhWork, ""
        ) { s -> mStrPlanPhWork = s }
        PhoneNumberMaskUtil.setMaskListener(
            mEtPlanFax, ""
        ) { s -> mStrPlanFax = s }


        // The checkboxes are lateinit and assigned only here. populateScannedValues touches them,
        // so it relies on initViews having run first.
        mIvFront = mAQuery.id(R.id.ivFront).imageView
        mIvBack = mAQuery.id(R.id.ivBack).imageView
        mCbActive = mAQuery.id(R.id.cbActive).checkBox
        mCbIsDefault = mAQuery.id(R.id.cbDefault).checkBox

        mCbPlanActive = mAQuery.id(R.id.cbPlanActive).checkBox
        // Click listeners update the flags only on user taps. Setting isChecked from code does not
        // run them, which is why populateScannedValues sets mActive and mIsDefaultAddress by hand.
        mCbActive.setOnClickListener { mActive = mAQuery.id(R.id.cbActive).isChecked }
        mCbIsDefault.setOnClickListener { mIsDefaultAddress = mAQuery.id(R.id.cbDefault).isChecked }
        mCbPlanActive.setOnClickListener { mPlanActive = mAQuery.id(R.id.cbPlanActive).isChecked }

        PhoneNumberMaskUtil.setMaskListener(mEtPhHome, "") { s -> mStrPhHome = s }
        PhoneNumberMaskUtil.setMaskListener(mEtPhMob, "") { s -> mStrPhMob = s }
        PhoneNumberMaskUtil.setMaskListener(mEtPhWork, "") { s -> mStrPhWork = s }
        PhoneNumberMaskUtil.setMaskListener(mEtFax, "") { s -> mStrFax = s }

        mEtCopayAmount?.setTextColor(
            getColor(com.zaltero.sdk.R.color.red)
        )
        // For the sign-on-file date and DOB, future dates are blocked. For the expiry date, past
        // dates are blocked. The effective date has neither limit.
        handleDatePickers(mEtSignDate!!, false, true)
        handleDatePickers(mEtEffectiveDate!!, false, false)
        handleDatePickers(mEtExpiryDate!!, true, false)
        handleDatePickers(mEtDOB!!, false, true)
        // Attachment taps and the main save and cancel buttons are wired here in manual mode (with
        // the plan search) and when the scanned data has no provider name. Otherwise
        // setBackListener is reached through populateScannedValues or addPlanAddressCallback.
        if (InsuranceUtil.ADD_MANUAL || AddInsuranceModel.getInstance().extractedData != null && !isTextValid(
                AddInsuranceModel.getInstance().extractedData.providerName
            )
        ) {
            // Only manual mode wires the plan autocomplete search. In scan mode the plan comes
            // from populateScannedValues and the searchPlanCallBack chain, and
            // mAutoCompleteAdapterUtil is assigned only inside searchPlan.
            if (InsuranceUtil.ADD_MANUAL) {
                searchPlan()
            }
            attachmentSection()
            setBackListener()
        }

    }


    /**
     * Binds the main Cancel and Save buttons to insurance actions. showAddPlanAddressView rebinds
     * the same two buttons for the address panel, and addPlanAddressCallback calls this to bind
     * them back after an address is saved.
     */
    private fun setBackListener() {
        mAQuery.id(R.id.btnCancelMain).clicked { onCustomBackPress() }
        mAQuery.id(R.id.btnSaveMain).clicked { v: View? -> saveInsurance() }
    }

    /**
     * The listener is registered on resume and cleared on stop. Only a started fragment then
     * receives captureImage calls.
     */
    override fun onResume() {
        super.onResume()
        ImageCaptureUtil.getInstance().setCaptureImageListener(this)
    }

    override fun onStop() {
        ImageCaptureUtil.getInstance().setCaptureImageListener(null)
        super.onStop()
    }

    /**
     * mFront records which card side was tapped. onActivityResult, setCardUUID and the image
     * callbacks read it later to pick the front or back view and UUID. The picker intent is
     * started from the host activity with the request code the dialog supplies.
     */
    private fun attachmentSection() {
        (mAQuery.id(R.id.llFront)).clicked { v: View? ->
            mFront = true
            ImageCaptureUtil.getInstance().showImagePickerDialogWithFile(act) { intent: Intent?, requestCode: Int ->
                act.startActivityForResult(
                    intent,
                    requestCode
                )
            }
        }
        (mAQuery.id(R.id.llBack)).clicked { v: View? ->
            mFront = false
            ImageCaptureUtil.getInstance().showImagePickerDialogWithFile(act) { intent: Intent?, requestCode: Int ->
                act.startActivityForResult(
                    intent,
                    requestCode
                )
            }
        }
    }

    /**
     * Nothing happens unless the result is CameraUtil.RESULT_OK and the activity is valid. Request
     * code 0 takes the file upload path. Codes 1888 and 2012 take the image display path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == CameraUtil.RESULT_OK && isValidAct) {
            when (requestCode) {
                0 -> if (data != null) {
                    val path = ImageUtil.getPickerFilePath(data)
                    val fileName = ImageUtil.getPickerFileName(data)
                    // A restricted file type is rejected with a toast before any upload starts,
                    // judged by the type derived from the picked file name.
                    if (AdvanceDirectiveUtil.isRestrictedFile(TextUtils.getFileTypeFromPath(fileName))) {
                        showToast("Please attach a valid file.")
                        return
                    }
                    // The upload runs only when both the file name and the path are non-empty. The
                    // two are joined without a separator, so the path is expected to end with one.
                    // Upload errors are logged and shown as a toast.
                    if (fileName.isNotEmpty()) {
                        if (path.isNotEmpty()) {
                            try {
                                PatientService(act)
                                    .uploadEFaxFile(
                                        File(path + fileName),
                                        CallBack(this, "eFaxAttachmentCallBack")
                                    )
                            } catch (e: Exception) {
                                Logger.logException(e)
                                ToastUtil.getInstance()
                                    .showToastMsg(act, "Error: " + e.message)
                            }
                        }
                    }
                }

                1888, 2012 -> {
                    // Before loading the image, the placeholder background is cleared: on the
                    // front view alone for a front capture, and on both views otherwise.
                    if (mFront) {
                        mIvFront?.setBackgroundResource(0)
                    } else {
                        mIvFront?.setBackgroundResource(0)
                        mIvBack?.setBackgroundResource(0)
                    }
                    // The target view id is chosen by mFront, and IMG_WIDTH and IMG_HEIGHT are
                    // passed through unchanged.
                    ImageCaptureUtil.getInstance().handleImageAfterCapture(act,
                            resultCode,
                            requestCode,
                            data,
                            mAQuery,
                            if (mFront) R.id.ivFront else R.id.ivBack, IMG_WIDTH, IMG_HEIGHT
                        )

                }
            }

        }
        // App lockout is turned off after every result, whatever the request or result code,
        // including results that were rejected above.
        DocToMeApplication.prefs.enableLockOutFromApp(false)

    }

    /**
     * This is the entry point ImageCaptureUtil uses while the fragment is registered. The file
     * goes straight to upload.
     */
    override fun captureImage(imageFile: File) {
        uploadImageWithProgress(imageFile)
    }

    /**
     * 1. Updates the UI, sends the File, call to the appropriate Service Layer
     * method.
     */
    private fun uploadImageWithProgress(file: File) {
        // Save stays disabled while the upload runs. setCardUUID enables it again after a
        // successful response.
        mAQuery.id(R.id.btnSaveMain).enabled(false)
        if (isValidAct) {
            PatientService(act).uploadEFaxFile(
                file, CallBack(this, "uploadImageFileCallBack")
            )
        }
    }

    /**
     * The response code is turned into a string and compared with "0", so a null code becomes
     * "null" and counts as failure. On success the attachment id becomes the card UUID for the
     * side in mFront, and the local image file is deleted.
     */
    fun uploadImageFileCallBack(callie: Any, model: Any?) {
        UploadFileModel.getInstance().setList(model as UploadFileModel?)
        if (("" + UploadFileModel.getInstance().response.code).equals(
                "0", ignoreCase = true
            )
        ) {
            Logger.log("Image Attachment id : " + UploadFileModel.getInstance().response.data.attachmentId)
            // The AttachedFile object only carries the title and id long enough to pass the id to
            // setCardUUID.
            val file = ReferralModel.AttachedFile()
            file.title = UploadFileModel.getInstance().response.data.title
            file.uuid = UploadFileModel.getInstance().response.data.attachmentId
            setCardUUID(file.uuid)
            if (isValidAct) {
                ImageCaptureUtil.getInstance().deleteImageFile(act)
            }
        } else {
            Logger.log("Image Attachment error : ")
        }
    }

    /**
     * Handles uploads from the file picker path. Success needs both a valid code by
     * ServiceUtil.isValidCode and non-null data. Unlike the camera path, no local image file is
     * deleted here.
     */
    fun eFaxAttachmentCallBack(callie: Any, model: Any?) {
        UploadFileModel.getInstance().setList(model as UploadFileModel?)
        if (ServiceUtil.isValidCode(UploadFileModel.getInstance().response.code) && UploadFileModel.getInstance().response.data != null) {
            val file = ReferralModel.AttachedFile()
            file.title = UploadFileModel.getInstance().response.data.title
            file.uuid = UploadFileModel.getInstance().response.data.attachmentId
            setCardUUID(file.uuid)
        }
    }


    /**
     * Setting mImageChanged makes saveInsurance send the model's UUIDs instead of the edit
     * object's stored images. The UUID goes to the front or back slot by mFront, and Save is
     * enabled again.
     */
    private fun setCardUUID(uuid: String) {
        mImageChanged = true
        if (mFront) {
            AddInsuranceModel.getInstance().frontImgUUID = uuid
        } else {
            AddInsuranceModel.getInstance().backImgUUID = uuid
        }
        mAQuery.id(R.id.btnSaveMain).enabled(true)
    }

    /**
     * If no state list is cached, the list is fetched, and getStatesDataCallback calls this method
     * again to bind. Once cached, one list feeds all three state spinners. Each spinner writes its
     * pick into its own model field: subscriber, employer or plan state.
     */
    private fun handleSpStates() {
        if (!StatesModel.getInstance().isValidStateData) {
            HospiceService(act).getStates(CallBack(this, "getStatesDataCallback"), false)
        } else {
            SpinnerUtil.setSpinnerAdapter(
                act, mSpStates as MaterialBetterSpinner?, SpinnerUtil.getSpinnerData(
                    StatesModel.getInstance().response.stateList
                )
            ) { clickedItem ->
                AddInsuranceModel.getInstance().mSelectedState = clickedItem.dataItem as State
            }
            SpinnerUtil.setSpinnerAdapter(
                act, mSpEmpStates as MaterialBetterSpinner?, SpinnerUtil.getSpinnerData(
                    StatesModel.getInstance().response.stateList
                )
            ) { clickedItem ->
                AddInsuranceModel.getInstance().mEmpSelectedState = clickedItem.dataItem as State
            }

            SpinnerUtil.setSpinnerAdapter(
                act, mSpPlanStates as MaterialBetterSpinner?, SpinnerUtil.getSpinnerData(
                    StatesModel.getInstance().response.stateList
                )
            ) { clickedItem ->
                AddInsuranceModel.getInstance().mPlanSelectedState = clickedItem.dataItem as State
            }
        }
    }

    /**
     * The date-set listener is registered on a shared picker singleton each time the field is
     * tapped, right after the dialog opens. The most recently opened field therefore receives the
     * result. The display text is converted with getServerDate and stored in the model field
     * chosen by comparing view identity.
     */
    private fun handleDatePickers(
        viewClicked: EditText, noPast: Boolean, noFuture: Boolean
    ) {
        viewClicked.setOnClickListener {
            DateTimePickerUtil.getInstance()
                .showDatePickerDialog(act, viewClicked, noPast, noFuture)
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener {
                // saveInsurance reads these dates from the fields again, so the model copies set
                // here do not feed the insurance payload.
                val date = DateTimeUtil.getServerDate(TextUtils.getFieldText(viewClicked))
                if (viewClicked === mEtSignDate) {
                    AddInsuranceModel.getInstance().signDate = date
                } else if (viewClicked === mEtEffectiveDate) {
                    AddInsuranceModel.getInstance().effectiveDate = date
                } else if (viewClicked === mEtExpiryDate) {
                    AddInsuranceModel.getInstance().expiryDate = date
                } else {
                    if (viewClicked === mEtDOB) {
                        AddInsuranceModel.getInstance().dob = date
                    }
                }
            }

        }

    }

    /**
     * States are loaded for the panel's state spinner. The main Cancel and Save buttons are then
     * rebound: Cancel shows the main containers again and restores the title, and Save runs
     * addPlanAddress.
     */
    private fun showAddPlanAddressView() {
        handleSpStates()
        (mAQuery.id(R.id.btnCancelMain)).clicked {
            showView(mAQuery, R.id.llDefContainer, R.id.llPics, R.id.llBottomButtons)
            goneView(mAQuery, R.id.llAddAddressContainer)
            setScreenTitle(true)
        }

        (mAQuery.id(R.id.btnSaveMain)).clicked {
            addPlanAddress()
        }
    }

    private fun addPlanAddress() {
        if(!TextUtils.isTextValid(TextUtils.getFieldText(mEtAddPlanAddressOne))){
            showToast("Please enter Address")
            return
        }
        if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtPlanCity))) {
            showToast("Please enter City")
            return
        }
        if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtPlanZip))) {
            showToast("Please enter Zip Code of 5 or 9 digits")
            return
        }
        if (!TextUtils.isTextValid(
                AddInsuranceModel.getInstance().mPlanSelectedState.id
            )
        ) {
            showToast("Please select a State")
            return
        }

        // The request is built only after the user accepts the dialog. Any exception while
        // building or sending it is logged and nothing is sent. The response goes to
        // addPlanAddressCallback.
        DialogUtil.showConformationDialog(
            act,
            DialogUtil.CONFIRM,
            "Are you sure you want to add this Plan Address?"
        ) { clickType ->
            if (DialogUtil.isAccept(clickType)) {
                try {
                    val obj = JSONObject()
                    // In edit mode the insurance entry's own id is sent under "id" when it is
                    // non-empty. In add mode the key is left out.
                    if (mInsuranceObj != null) if (TextUtils.isTextValid(mInsuranceObj!!.id)) obj.put(
                        "id", mInsuranceObj!!.id
                    )
                    obj.put("company_id", AddInsuranceModel.getInstance().planId)
                    obj.put("line1", TextUtils.getFieldText(mEtAddPlanAddressOne))
                    obj.put("line2", TextUtils.getFieldText(mEtAddPlanAddressTwo))
                    obj.put("city", TextUtils.getFieldText(mEtPlanCity))
                    obj.put(
                        "state", AddInsuranceModel.getInstance().mPlanSelectedState.id
                    )
                    obj.put("zip", TextUtils.getFieldText(mEtPlanZip))
                    obj.put("email", TextUtils.getFieldText(mEtPlanEmail))
                    obj.put("active", TextUtils.getStrForBool(mPlanActive))
                    val requestObj = JSONObject()
                    requestObj.put("home", TextUtils.getFieldText(mEtPlanPhHome))
                    requestObj.put("mobile", TextUtils.getFieldText(mEtPlanPhMob))
                    requestObj.put("work", TextUtils.getFieldText(mEtPlanPhWork))
                    // The phone object carries the home, mobile and work fields. The plan fax
                    // field is not part of this request.
                    obj.put("phone", requestObj)
                    mDemographicsService!!.addPlanAddress(
                        obj,
                        CallBack(this, "addPlanAddressCallback"),
                        true
                    )
                } catch (e: Exception) {
                    Logger.logException(e)
                }
            }
        }
    }

    /**
     * Reached from the address panel and from the automatic address creation in
     * getInsurancesAddressCallBack. On a valid response with data, the panel is closed and the new
     * address's id and name become the selected address. setBackListener then rebinds Save and
     * Cancel to the insurance actions.
     */
    fun addPlanAddressCallback(callie: Any, model: Any?) {
        AddPlanAddressModel.getInstance().setList(model as AddPlanAddressModel?)
        if (ServiceUtil.isValidCode("" + AddPlanAddressModel.getInstance().response.code) && AddPlanAddressModel.getInstance().isDataValid) {
            showView(mAQuery, R.id.llDefContainer, R.id.llPics, R.id.llBottomButtons)
            goneView(mAQuery, R.id.llAddAddressContainer)
            setScreenTitle(true)
            AddInsuranceModel.getInstance().addressID =
                AddPlanAddressModel.getInstance().response.data.id
            AddInsuranceModel.getInstance().addressName = AddPlanAddressModel.getInstance()
                .response.data.fullAddress
            SpinnerUtil.setSpinnerDefaultData(
                mSpAddress as MaterialBetterSpinner?,
                AddPlanAddressModel.getInstance().fullAddress
            )
            setBackListener()
        }
    }


    /**
     * Reached when scanned card data names a provider that is not a known database provider. With
     * matches, the first result is taken as the plan and its addresses are loaded. With no match,
     * a new plan is created and savePlanCallBack handles the response. An invalid response code
     * does nothing.
     */
    fun searchPlanCallBack(callie: Any, model: Any?) {
        SearchPlanModel.getInstance().setList(model as SearchPlanModel?)
        if (ServiceUtil.isValidCode("" + SearchPlanModel.getInstance().response.code)) {
            if (SearchPlanModel.getInstance().isDataValid) {
                AddInsuranceModel.getInstance().planId =
                    SearchPlanModel.getInstance().response.data[0].id
                AddInsuranceModel.getInstance().planName =
                    SearchPlanModel.getInstance().response.data[0].name
                mEtPlan?.setText(AddInsuranceModel.getInstance().planName)
                mDemographicsService!!.getInsuranceAddress(
                    SearchPlanModel.getInstance().response.data[0].id,
                    CallBack(this, "getInsurancesAddressCallBack"),
                    true
                )
            } else {
                try {
                    val planName: String?
                    val planType: String?
                    if (mInsuranceObj != null && AddInsuranceModel.getInstance().extractedData == null) {
                        planName = mInsuranceObj!!.planName
                        planType = mInsuranceObj!!.planType
                    } else if (AddInsuranceModel.getInstance().extractedData != null) {
                        planName = AddInsuranceModel.getInstance().extractedData.providerName
                        planType = "1"
                    } else {
                        planName = ""
                        planType = ""
                    }

                    // Most keys are sent empty or with fixed values. Only the name fields,
                    // plan_type and practice_id vary from one request to the next.
                    val obj = JSONObject()
                    obj.put("active", "true")
                    obj.put("billing_provider_id", "")
                    obj.put("category", "3985")
                    obj.put("claim_indicator", "4011")
                    obj.put("cob_claims", "")
                    obj.put("eligibility_insurance_id", "")
                    obj.put("eligibility_insurance_name", "")
                    obj.put("id", "")
                    obj.put("is_electronic_claim", "false")
                    obj.put("name", planName)
                    obj.put("object_response", "true")
                    obj.put("payer_id", "")
                    obj.put("payer_name", planName)
                    obj.put("payment_typology_code", "")
                    obj.put("planName", planName)
                    obj.put("plan_type", planType)
                    obj.put("practice_id", AppData.getInstance().practiceId)
                    obj.put("rendering_provider_id", "")
                    obj.put("required_rendering", "")
                    obj.put("service_location_id", "")
                    obj.put("submit_insurance_id", "")
                    obj.put("submit_insurance_name", "")
                    mDemographicsService!!.savePlanName(
                        obj,
                        CallBack(this, "savePlanCallBack"),
                        true
                    )
                } catch (e: Exception) {
                    Logger.logException(e)
                }
            }
        }
    }

    /**
     * The created plan becomes the selected plan, and its addresses are requested next, so
     * creating a plan and loading its addresses happen in one chain.
     */
    fun savePlanCallBack(callie: Any, model: Any?) {
        SaveInsPlanModel.getInstance().setList(model as SaveInsPlanModel?)
        if (ServiceUtil.isValidCode("" + SaveInsPlanModel.getInstance().response.code)) {
            AddInsuranceModel.getInstance().planId = SaveInsPlanModel.getInstance().response.data.id
            AddInsuranceModel.getInstance().planName =
                SaveInsPlanModel.getInstance().response.data.planName
            mEtPlan?.setText(AddInsuranceModel.getInstance().planName)
            mDemographicsService!!.getInsuranceAddress(
                SaveInsPlanModel.getInstance().response.data.id,
                CallBack(this, "getInsurancesAddressCallBack"),
                true
            )
        }
    }

    /**
     * The response is stored in the shared StatesModel, and handleSpStates then binds the three
     * state spinners from it. An invalid code leaves the spinners unbound.
     */
    fun getStatesDataCallback(callie: Any, model: Any?) {
        StatesModel.getInstance().setList(model as StatesModel?)

        if (ServiceUtil.isValidCode("" + StatesModel.getInstance().response.code)) handleSpStates()
    }

    /**
     * If the plan has addresses, the first one is preselected and stored as the address, and the
     * spinner is filled so a later pick replaces both id and name. If it has none, a new address
     * is built and sent, and addPlanAddressCallback handles the response.
     */
    fun getInsurancesAddressCallBack(callie: Any, model: Any?) {
        InsuranceAddressModel.getInstance().setList(model as InsuranceAddressModel?)
        if (ServiceUtil.isValidCode("" + InsuranceAddressModel.getInstance().response.code)) {
            if (InsuranceAddressModel.getInstance().isDataValid) {
                showView(mAQuery, R.id.llAddressActions)
                SpinnerUtil.setSpinnerDefaultData(
                    mSpAddress as MaterialBetterSpinner?,
                    InsuranceAddressModel.getInstance().response.data[0].name
                )
                AddInsuranceModel.getInstance().addressID =
                    InsuranceAddressModel.getInstance().response.data[0].id
                AddInsuranceModel.getInstance().addressName =
                    InsuranceAddressModel.getInstance().response.data[0].name
                SpinnerUtil.setSpinnerAdapter(
                    act,
                    mSpAddress as MaterialBetterSpinner?,
                    SpinnerUtil.getSpinnerData(InsuranceAddressModel.getInstance().response.data)
                ) { clickedItem ->
                    AddInsuranceModel.getInstance().addressID =
                        (clickedItem.dataItem as InsuranceAddressModel.InsuranceAddressData).id
                    AddInsuranceModel.getInstance().addressName =
                        (clickedItem.dataItem as InsuranceAddressModel.InsuranceAddressData).name
                }

            } else {

                val obj = JSONObject()


                // Only scanned data with an address adds company_id, line1, city and state.
                // Without one, the request carries just the fixed defaults below.
                if (AddInsuranceModel.getInstance().extractedData != null && TextUtils.isTextValid(
                        AddInsuranceModel.getInstance().extractedData.address
                    )
                ) {
                    SpinnerUtil.setSpinnerDefaultData(
                        mSpAddress as MaterialBetterSpinner?,
                        AddInsuranceModel.getInstance().extractedData.address
                    )
                    try {
                        obj.put("company_id", AddInsuranceModel.getInstance().planId)
                        obj.put(
                            "line1", AddInsuranceModel.getInstance().extractedData.address
                        )
                        obj.put(
                            "city", AddInsuranceModel.getInstance().extractedData.cityName
                        )
                        obj.put(
                            "state", AddInsuranceModel.getInstance().extractedData.stateId
                        )
                    } catch (e: Exception) {
                        Logger.logException(e)
                    }
                }
                obj.put("line2", "")
                obj.put("active", "true")
                obj.put("contact_person", "")
                obj.put("id", "")
                val requestObj = JSONObject()
                requestObj.put("home", "")
                requestObj.put("mobile", "")
                requestObj.put("work", "")
                obj.put("phone", requestObj)

                mDemographicsService!!.addPlanAddress(
                    obj,
                    CallBack(this, "addPlanAddressCallback"),
                    true
                )

            }
        }
    }

    /**
     * This and the other lookup callbacks store the response in its singleton, so later screens
     * can bind from the cache. The spinner is bound only when both the code and the data are
     * valid.
     */
    fun priorityCallBack(callie: Any, model: Any?) {
        InsurancePriorityModel.getInstance().setList(model as InsurancePriorityModel?)
        if (ServiceUtil.isValidCode("" + InsurancePriorityModel.getInstance().response.code)) if (InsurancePriorityModel.getInstance().isDataValid) setInsPriority()
    }

    /**
     * The picked slug becomes the model's type, which saveInsurance requires and sends as "type".
     * The scanned path presets it to "P" with the text "Primary".
     */
    private fun setInsPriority() {
        SpinnerUtil.setSpinnerAdapter(
            act,
            mSpPriority as MaterialBetterSpinner?,
            SpinnerUtil.getSpinnerData(InsurancePriorityModel.getInstance().response.data)
        ) { clickedItem ->
            AddInsuranceModel.getInstance().type =
                (clickedItem.dataItem as InsurancePriorityModel.InsurancePriority).slug
        }
    }

    fun relationshipCallBack(callie: Any, model: Any?) {
        InsRelationModel.getInstance().setList(model as InsRelationModel?)
        if (ServiceUtil.isValidCode("" + InsRelationModel.getInstance().response.code)) if (InsRelationModel.getInstance().isDataValid) setRelationSp()
    }

    /**
     * Each relationship pick goes through selfRelationHandling to show or hide the subscriber
     * section, and the policy number field is made visible.
     */
    private fun setRelationSp() {
        SpinnerUtil.setSpinnerAdapter(
            act,
            mSpRelationship as MaterialBetterSpinner?,
            SpinnerUtil.getSpinnerData(InsRelationModel.getInstance().response.data)
        ) { clickedItem ->
            val data = clickedItem.dataItem as InsRelationModel.Data
            selfRelationHandling(data.slug, data.title)
            showView(mAQuery, R.id.etPolicyNum)
        }
    }

    /**
     * Stores the slug and title. For any title that isEquals does not match to "self", the
     * subscriber section is shown, its headers are set and states are loaded. For self it is
     * hidden. saveInsurance checks the subscriber fields only in the non-self case.
     */
    fun selfRelationHandling(slug: String?, title: String?) {
        AddInsuranceModel.getInstance().subscriberRelationship = slug
        AddInsuranceModel.getInstance().subscriberRelationshipTitle = title
        if (!TextUtils.isTextEquals(title, "self")) {
            showView(mAQuery, R.id.llSubContainer)
            setTVText(R.id.tvSubHeader, "Subscriber", mAQuery)
            setTVText(R.id.tvEmployerHeader, "Employer", mAQuery)
            handleSpStates()
        } else {
            goneView(mAQuery, R.id.llSubContainer)
        }
    }

    fun copayCallBack(callie: Any, model: Any?) {
        InsCopayModel.getInstance().setList(model as InsCopayModel?)
        if (ServiceUtil.isValidCode("" + InsCopayModel.getInstance().response.code)) if (InsCopayModel.getInstance().isDataValid) setCopaySp()
    }

    /**
     * After binding, a copay type already held by the model, for example one rebuilt by
     * transformDataForEdit, is shown as the spinner text using its toString.
     */
    private fun setCopaySp() {
        SpinnerUtil.setSpinnerAdapter(
            act,
            mSpCopay as MaterialBetterSpinner?,
            SpinnerUtil.getSpinnerData(InsCopayModel.getInstance().response.data)
        ) { clickedItem ->
            AddInsuranceModel.getInstance().copay =
                clickedItem.dataItem as InsCopayModel.Data
        }
        if (AddInsuranceModel.getInstance().isValidCopayType) SpinnerUtil.setSpinnerDefaultData(
            mSpCopay as MaterialBetterSpinner?, AddInsuranceModel.getInstance().copay.toString()
        )
    }

    fun deductibleCallBack(callie: Any, model: Any?) {
        InsDeductibleModel.getInstance().setList(model as InsDeductibleModel?)
        if (ServiceUtil.isValidCode("" + InsDeductibleModel.getInstance().response.code)) if (InsDeductibleModel.getInstance().isDataValid) setDeductibleSp()
    }

    /**
     * Picking a type replaces the model's deductible and clears the amount field. Through
     * DeductibleTextWatcher, that clear also sets the new deductible's deductibleValue from the
     * cleared text, so typing must follow the pick.
     */
    private fun setDeductibleSp() {
        SpinnerUtil.setSpinnerAdapter(
            act,
            mSpDeductibleType as MaterialBetterSpinner?,
            SpinnerUtil.getSpinnerData(InsDeductibleModel.getInstance().response.data)
        ) { clickedItem ->
            AddInsuranceModel.getInstance().deductible =
                clickedItem.dataItem as InsDeductibleModel.Data
            mEtDeductibleAmount?.setText(NONE)
        }
    }

    fun MSPCallBack(callie: Any, model: Any?) {
        InsMSPModel.getInstance().setList(model as InsMSPModel?)
        if (ServiceUtil.isValidCode("" + InsMSPModel.getInstance().response.code)) if (InsMSPModel.getInstance().isDataValid) setMSPSp()
    }

    /**
     * Like the copay spinner, an MSP type the model already holds is shown as default text after
     * binding.
     */
    private fun setMSPSp() {
        SpinnerUtil.setSpinnerAdapter(
            act, mSpMSPType as MaterialBetterSpinner?,
            SpinnerUtil.getSpinnerData(InsMSPModel.getInstance().response.data)
        ) { clickedItem ->
            AddInsuranceModel.getInstance().MSPType =
                clickedItem.dataItem as InsMSPModel.Data
        }
        if (AddInsuranceModel.getInstance().isValidMSPType()) SpinnerUtil.setSpinnerDefaultData(
            mSpMSPType as MaterialBetterSpinner?, AddInsuranceModel.getInstance().MSPType.toString()
        )
    }

    fun InsPlanCallBack(callie: Any, model: Any?) {
        InsPlanModel.getInstance().setList(model as InsPlanModel?)
        if (ServiceUtil.isValidCode("" + InsPlanModel.getInstance().response.code)) if (InsPlanModel.getInstance().isDataValid) setInsPlanSp()
    }

    /**
     * A pick stores both the slug, which saveInsurance requires, and the title. If a plan type is
     * already set, the model's planTypeTitle is shown through setPlanType.
     */
    private fun setInsPlanSp() {
        SpinnerUtil.setSpinnerAdapter(
            act,
            mSpPlanType as MaterialBetterSpinner?,
            SpinnerUtil.getSpinnerData(InsPlanModel.getInstance().response.data)
        ) { clickedItem ->
            AddInsuranceModel.getInstance().planType =
                (clickedItem.dataItem as InsPlanModel.Data).slug
            AddInsuranceModel.getInstance().planTypeTitle =
                (clickedItem.dataItem as InsPlanModel.Data).title
        }
        if (isTextValid(
                AddInsuranceModel.getInstance().planType
            )
        ) {
            setPlanType(AddInsuranceModel.getInstance().planTypeTitle)
        }

    }

    fun titlesCallBack(callie: Any, model: Any?) {
        InsTitleModel.getInstance().setList(model as InsTitleModel?)
        if (ServiceUtil.isValidCode("" + InsTitleModel.getInstance().response.code)) if (InsTitleModel.getInstance().isDataValid) setTitlesSp()
    }

    /**
     * The picked title's slug becomes subTitle, sent as subscriber_title.
     */
    private fun setTitlesSp() {
        SpinnerUtil.setSpinnerAdapter(
            act, mSpTitles as MaterialBetterSpinner?,
            SpinnerUtil.getSpinnerData(InsTitleModel.getInstance().response.data)
        ) { clickedItem ->
            AddInsuranceModel.getInstance().subTitle =
                (clickedItem.dataItem as InsTitleModel.Data).slug
        }
    }

    fun genderCallBack(callie: Any, model: Any?) {
        InsGenderModel.getInstance().setList(model as InsGenderModel?)
        if (ServiceUtil.isValidCode("" + InsGenderModel.getInstance().response.code)) if (InsGenderModel.getInstance().isDataValid) setGenderSp()
    }

    /**
     * The picked gender's slug becomes subGender, which saveInsurance requires for subscribers who
     * are not self.
     */
    private fun setGenderSp() {
        SpinnerUtil.setSpinnerAdapter(
            act, mSpGender as MaterialBetterSpinner?,
            SpinnerUtil.getSpinnerData(InsGenderModel.getInstance().response.data)
        ) { clickedItem ->
            AddInsuranceModel.getInstance().subGender =
                (clickedItem.dataItem as InsGenderModel.Data).slug
        }
    }

    /**
     * The screen closes only when parseGenModel accepts the save response. Otherwise the form
     * stays open with its values.
     */
    fun saveInsCallback(callie: Any, model: Any?) {
        if (parseGenModel(model)) onCustomBackPress()
    }

    /**
     * After 300 ms the plan dropdown opens, but only if this fragment is still on top. A call made
     * just before another screen is pushed does nothing.
     */
    fun showDropDown() {
        mUiHandler.postDelayed(
            {
                if (Util.isFragmentOnTop(
                        act,
                        AddInsuranceFragment::class.java.name
                    )
                ) {
                    mEtPlan?.showDropDown()
                }
            }, 300
        )
    }

    /**
     * The search URL is formatted with the user token and NONE, and each query URL the adapter
     * produces is resolved through DemographicUtil.getPlanList. In edit mode searching starts
     * disabled, and the edit branch of populateScannedValues turns it back on after it sets the
     * plan name.
     */
    private fun searchPlan() {
        mAutoCompleteAdapterUtil = AutoCompleteAdapterUtil()
        val url = String.format(
            Urls.getInsurancePlan(), AppData.getUserToken(), NONE
        )
        if (isValidAct) {
            mAutoCompleteAdapterUtil.setParams(
                act, mAQuery, url, R.id.etPlan
            ) { url1, callback ->
                callback.setRequiredData(
                    DemographicUtil.getPlanList(url1)
                )
            }
            if (isEdit) mAutoCompleteAdapterUtil.setIsSearchable(false)
        }
        mEtPlan!!.setAdapter(mAutoCompleteAdapterUtil.getAutocompleteAdapter())
        // A picked item with a non-empty id shows the add-address icon, which opens the address
        // panel for that plan. The plan id and name are stored, and the plan's addresses are
        // loaded. attachCross runs for every pick, including those without an id.
        AutoCompleteUtil.setItemListener(mEtPlan) { clickedItem ->
            if (TextUtils.isTextValid(clickedItem.id)) {
                (mAQuery.id(R.id.ivAddAddress).visible()).clicked {
                    goneView(mAQuery, R.id.llDefContainer, R.id.llPics, R.id.llBottomButtons)
                    showView(mAQuery, R.id.llAddAddressContainer)
                    setScreenTitle(false)
                    showAddPlanAddressView()
                }

                AddInsuranceModel.getInstance().planId = clickedItem.id
                AddInsuranceModel.getInstance().planName = clickedItem.name
                loadPlanAddress(clickedItem.id)
            }
            attachCross()
        }

    }


    /**
     * The response goes to getInsurancesAddressCallBack, which fills or creates the address for
     * this plan.
     */
    private fun loadPlanAddress(planId: String?) {
        mDemographicsService!!.getInsuranceAddress(
            planId, CallBack(this, "getInsurancesAddressCallBack"), true
        )
    }

    private val isEdit: Boolean
        get() = mInsuranceObj != null

    /**
     * After a pick or an edit fill, the plan field becomes non-focusable and shows a cross. The
     * cross listener clears the text and makes the field editable again.
     */
    private fun attachCross() {
        mEtPlan!!.isFocusable = false
        mEtPlan!!.setSelection(0)
        AutoCompleteUtil.showAutoCompleteCrossImage(
            mAQuery,
            R.id.etPlan,
            true,
            mPlanCrossListener
        )
    }

    /**
     * Clearing the text leaves planId in the model as it was. saveInsurance checks the field text,
     * though, so an emptied field blocks saving until a plan is picked again.
     */
    private val mPlanCrossListener = AutoCompleteCrossListener {
        mEtPlan!!.setText(NONE)
        mEtPlan!!.isFocusableInTouchMode = true
        AutoCompleteUtil.hideAutoCompleteCrossImage(mAQuery, R.id.etPlan)
    }

    /**
     * The checks run in order, and the first failure shows its toast and stops: plan text, address
     * id and name, priority, relationship, effective date, then plan type. For example, a filled
     * form whose relationship is missing stops with "Please select a valid Relationship".
     */
    private fun saveInsurance() {
        if (!TextUtils.isTextValid(
                TextUtils.getFieldText(mEtPlan)
            )
        ) {
            showToast("Please select a valid Plan")
            return
        }
        if (!TextUtils.isValidValues(
                AddInsuranceModel.getInstance().addressID, AddInsuranceModel.getInstance().addressName
            )
        ) {
            showToast("Please enter Address")
            return
        }
        if (!TextUtils.isTextValid(
                AddInsuranceModel.getInstance().type
            )
        ) {
            showToast("Please select a valid Priority")
            return
        } else if (!TextUtils.isTextValid(
                AddInsuranceModel.getInstance().subscriberRelationship
            )
        ) {
            showToast("Please select a valid Relationship")
            return
        } else if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtEffectiveDate))) {
            showToast("Please select an Effective Date")
            return
        } else if (!TextUtils.isTextValid(
                AddInsuranceModel.getInstance().planType
            )
        ) {
            showToast("Please select a plan type")
            return
        }

        // These checks apply only when the relationship title is not "self". For example,
        // relationship Spouse with an empty first name stops at "Please enter First Name". The
        // phone check passes when either the home or the mobile field has text.
        if (!TextUtils.isTextEquals(
                AddInsuranceModel.getInstance().subscriberRelationshipTitle, "self"
            )
        ) {
            if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtFName))) {
                showToast("Please enter First Name")
                return
            } else if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtLName))) {
                showToast("Please enter Last Name")
                return
            } else if (!TextUtils.isTextValid(
                    AddInsuranceModel.getInstance().subGender
                )
            ) {
                showToast("Please select Gender")
                return
            } else if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtDOB))) {
                showToast("Please enter DOB")
                return
            } else if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtSubAddOne))) {
                showToast("Please enter a valid Address")
                return
            } else if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtCity))) {
                showToast("Please enter City")
                return
            } else if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtZip))) {
                showToast("Please enter a valid Zip/Postal code")
                return
            } else if (!TextUtils.isTextValid(
                    AddInsuranceModel.getInstance().mSelectedState.id
                )
            ) {
                showToast("Please select a valid State")
                return
            } else if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtPhHome)) && !TextUtils.isTextValid(
                    TextUtils.getFieldText(mEtPhMob)
                )
            ) {
                showToast("At least 1 phone number is required Home/Work/Mobile")
                return
            }
        }

        // The request is built only after the user accepts the dialog. Exceptions are logged and
        // nothing is sent. On success, saveInsCallback closes the screen.
        DialogUtil.showConformationDialog(
            act,
            DialogUtil.CONFIRM,
            "Are you sure you want to add save Insurance?"
        ) { clickType ->
            if (DialogUtil.isAccept(clickType)) {
                try {
                    val obj = JSONObject()
                    obj.put(
                        "plan_name",
                        AddInsuranceModel.getInstance().planName
                    )
                    obj.put("insurance_name", "")
                    obj.put(
                        "provider",
                        AddInsuranceModel.getInstance().planId
                    )
                    val addressObject = JSONObject()
                    addressObject.put(
                        "name", AddInsuranceModel.getInstance().addressName
                    )
                    addressObject.put(
                        "id", AddInsuranceModel.getInstance().addressID
                    )
                    obj.put("address_text", addressObject)
                    obj.put(
                        "address_id", AddInsuranceModel.getInstance().addressID
                    )
                    obj.put("active", mActive)
                    obj.put("is_default", mIsDefaultAddress)
                    obj.put("type", AddInsuranceModel.getInstance().type)

                    // Images: when editing without a new upload, the edit object's image ids are
                    // sent. After any upload, the model UUIDs are sent, each only if non-empty.
                    // The edit branch of populateScannedValues loads both edit images into the
                    // model, so uploading only a new back still sends the old front.
                    if (mInsuranceObj != null && !mImageChanged) {
                        obj.put("front_image", mInsuranceObj!!.frontImage)
                        obj.put("back_image", mInsuranceObj!!.backImage)
                    }
                    if (mImageChanged) {
                        if (isTextValid(
                                AddInsuranceModel.getInstance().frontImgUUID
                            )
                        ) {
                            obj.put("front_image", AddInsuranceModel.getInstance().frontImgUUID)
                        }
                        if (isTextValid(
                                AddInsuranceModel.getInstance().backImgUUID
                            )
                        ) {
                            obj.put("back_image", AddInsuranceModel.getInstance().backImgUUID)
                        }
                    }
                    obj.put(
                        "subscriber_relationship",
                        AddInsuranceModel.getInstance().subscriberRelationship
                    )
                    obj.put("msp_type", AddInsuranceModel.getInstance().MSPType)

                    obj.put("subscriber_policy_number", TextUtils.getFieldText(mETSubPolicyNum))
                    obj.put("policy_number", TextUtils.getFieldText(mEtPolicyNum))
                    obj.put("group_number", TextUtils.getFieldText(mEtGrpNum))
                    obj.put("group_name", TextUtils.getFieldText(mEtGrpName))
                    obj.put("file_sign_date", DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtSignDate)))
                    obj.put(
                        "date",
                        DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtEffectiveDate))
                    )
                    obj.put(
                        "expiry_date",
                        DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtExpiryDate))
                    )
                    // Copay is sent only for a valid copay type, but the amount is always sent
                    // from the field.
                    if (AddInsuranceModel.getInstance().isValidCopayType) obj.put(
                        "copay", AddInsuranceModel.getInstance().copay.id
                    )
                    obj.put("copay_amount", TextUtils.getFieldText(mEtCopayAmount))
                    val requestObject = JSONObject()
                    // With a deductible that has an option id, the option id, the model's in- and
                    // out-of-network values and the watcher-filled amount are sent. Otherwise both
                    // network values are "0" and the amount is empty.
                    if (AddInsuranceModel.getInstance().deductible != null && isTextValid(
                            AddInsuranceModel.getInstance().deductible.optionId
                        )
                    ) {
                        obj.put(
                            "deductible",
                            AddInsuranceModel.getInstance().deductible.optionId
                        )
                        requestObject.put(
                            "In_Network",
                            AddInsuranceModel.getInstance().deductibleValue.inNetwork
                        )
                        requestObject.put(
                            "Out_Of_Network",
                            AddInsuranceModel.getInstance().deductibleValue.outOfNetwork
                        )
                        obj.put(
                            "deductible_amount",
                            AddInsuranceModel.getInstance().deductible.deductibleValue
                        )
                    } else {
                        requestObject.put("In_Network", "0")
                        requestObject.put("Out_Of_Network", "0")
                        obj.put("deductible_amount", "")
                    }
                    obj.put("deductible_values", requestObject)
                    obj.put(
                        "subscriber_title", AddInsuranceModel.getInstance().subTitle
                    )
                    obj.put("subscriber_fname", TextUtils.getFieldText(mEtFName))
                    obj.put("subscriber_mname", TextUtils.getFieldText(mEtMName))
                    obj.put("subscriber_lname", TextUtils.getFieldText(mEtLName))
                    obj.put(
                        "subscriber_gender",
                        AddInsuranceModel.getInstance().subGender
                    )
                    obj.put("subscriber_ss", TextUtils.getFieldText(mEtSSN))
                    obj.put("subscriber_DOB", DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtDOB)))
                    obj.put("subscriber_street", TextUtils.getFieldText(mEtSubAddOne))
                    obj.put("subscriber_street2", TextUtils.getFieldText(mEtSubAddTwo))
                    obj.put("subscriber_city", TextUtils.getFieldText(mEtCity))
                    obj.put(
                        "subscriber_state",
                        AddInsuranceModel.getInstance().mSelectedState.id
                    )
                    obj.put("subscriber_postal_code", TextUtils.getFieldText(mEtZip))
                    val phoneObj = JSONObject()
                    phoneObj.put("home", TextUtils.getFieldText(mEtPhHome))
                    phoneObj.put("mobile", TextUtils.getFieldText(mEtPhMob))
                    phoneObj.put("work", TextUtils.getFieldText(mEtPhWork))
                    phoneObj.put("fax", TextUtils.getFieldText(mEtFax))
                    obj.put("subscriber_phone", phoneObj)
                    obj.put("subscriber_email", TextUtils.getFieldText(mEtEmail))
                    obj.put("subscriber_employer", TextUtils.getFieldText(mEtEmployer))
                    obj.put("subscriber_employer_id", TextUtils.getFieldText(mEtEmployeeID))
                    obj.put("subscriber_employer_city", TextUtils.getFieldText(mEtEmpCity))
                    obj.put("subscriber_employer_postal_code", TextUtils.getFieldText(mEtEmpZip))
                    obj.put(
                        "subscriber_employer_state",
                        AddInsuranceModel.getInstance().mEmpSelectedState.id
                    )
                    obj.put(
                        "subscriber_employer_street", TextUtils.getFieldText(mEtEmpAddOne)
                    )
                    obj.put(
                        "subscriber_employer_street2", TextUtils.getFieldText(mEtEmpAddTwo)
                    )
                    // patPid comes from the base fragment, and the "id" key is present only when
                    // editing an entry that has a non-empty id.
                    obj.put("plan_type", AddInsuranceModel.getInstance().planType)
                    obj.put("pid", patPid)
                    if (mInsuranceObj != null) {
                        if (TextUtils.isTextValid(mInsuranceObj!!.id)) obj.put(
                            "id",
                            mInsuranceObj!!.id
                        )
                    }
                    mDemographicsService!!.saveInsurance(
                        obj,
                        CallBack(this, "saveInsCallback"),
                        true
                    )
                } catch (e: Exception) {
                    Logger.logException(e)
                }
            }
        }
    }

    /**
     * Both branches sit inside the extractedData null check, so with no scanned data at all this
     * method changes nothing. Scanned data with a provider name fills the form from the card.
     * Scanned data without one falls through to the edit fill when an edit object exists.
     */
    private fun populateScannedValues() {
        val extractedData = AddInsuranceModel.getInstance().extractedData
        if (extractedData != null) {
            if (TextUtils.isTextValid(extractedData.providerName)) {
                mEtPlan?.setText(extractedData.providerName)
                // A provider already matched to the database gives the plan id and name directly.
                // Otherwise a search by the scanned name starts the searchPlanCallBack chain,
                // which may create the plan and its address.
                if (extractedData.isValidDbProvider) {
                    AddInsuranceModel.getInstance().planId = extractedData.dbProvider.id
                    AddInsuranceModel.getInstance().planName = extractedData.dbProvider.name
                    mEtPlan?.setText(AddInsuranceModel.getInstance().planName)
                } else {
                    mDemographicsService!!.searchInsPlan(
                            extractedData.providerName,
                            CallBack(this, "searchPlanCallBack"),
                            false
                        )
                }

                mEtGrpName?.setText(extractedData.groupName)
                mEtGrpNum?.setText(extractedData.groupNumber)
                mEtEffectiveDate?.setText(DateTimeUtil.getDisplayDate(extractedData.effectiveDate))
                mEtFName?.setText(extractedData.firstName)
                mEtMName?.setText(extractedData.middleName)
                mEtLName?.setText(extractedData.lastName)
                mEtAddPlanAddressOne?.setText(extractedData.address)
                if (extractedData.isValidDbProviderAddress) {
                    SpinnerUtil.setSpinnerDefaultData(
                            mSpAddress as MaterialBetterSpinner?,
                            extractedData.dbProviderAddress.name
                        )
                    AddInsuranceModel.getInstance().addressID =
                            extractedData.dbProviderAddress.id
                    AddInsuranceModel.getInstance().addressName =
                            extractedData.dbProviderAddress.name
                } else {
                    SpinnerUtil.setSpinnerDefaultData(mSpAddress as MaterialBetterSpinner?, NONE)
                }
                mEtCity?.setText(extractedData.cityName)
                // Scanned cards get fixed defaults: plan type "1" shown as Professional, priority
                // "P" shown as Primary, relationship slug "18" with a self title, and active and
                // default both checked.
                AddInsuranceModel.getInstance().planType = "1"
                AddInsuranceModel.getInstance().planTypeTitle = "Professional"
                setPlanType("Professional")

                SpinnerUtil.setSpinnerDefaultData(
                        mSpStates as MaterialBetterSpinner?,
                        extractedData.stateId
                    )

                if (isTextValid(extractedData.frontUuid)) {
                    AddInsuranceModel.getInstance().frontImgUUID = extractedData.frontUuid
                    loadImages(extractedData.frontUuid, true, mIvFront)
                }
                if (isTextValid(extractedData.backUuid)) {
                    AddInsuranceModel.getInstance().backImgUUID = extractedData.backUuid
                    loadImages(extractedData.backUuid, false, mIvBack)
                }
                // The policy number comes from the member id when present, otherwise from the rx
                // id, and is left unchanged when both are empty.
                if (TextUtils.isTextValid(extractedData.memberId)) mEtPolicyNum?.setText(
                        extractedData.memberId
                    ) else if (TextUtils.isTextValid(extractedData.rxId)) mEtPolicyNum?.setText(
                        extractedData.rxId
                    )

                SpinnerUtil.setSpinnerDefaultData(
                        mSpPriority as MaterialBetterSpinner?,
                        "Primary"
                    )
                AddInsuranceModel.getInstance().type = "P"
                AddInsuranceModel.getInstance().typeTitle = "Primary"

                // The title is made from "self" with makeFirstLetterCapital. selfRelationHandling
                // and saveInsurance compare the stored title against "self" with isTextEquals.
                val subRelation = TextUtils.makeFirstLetterCapital("self")

                SpinnerUtil.setSpinnerDefaultData(
                        mSpRelationship as MaterialBetterSpinner?,
                        subRelation
                    )

                AddInsuranceModel.getInstance().subscriberRelationship = "18"
                AddInsuranceModel.getInstance().subscriberRelationshipTitle = subRelation

                // Checking the boxes from code does not run their click listeners, so the matching
                // flags are set as well, or the save request would send the old false values.
                mCbActive.isChecked = true
                mCbIsDefault.isChecked = true
                mActive = true
                mIsDefaultAddress = true

                // Spinners and fields that the card does not supply are reset, so nothing left
                // from an earlier fill remains next to the scanned values.
                SpinnerUtil.setSpinnerDefaultData(mSpCopay as MaterialBetterSpinner?, NONE)
                SpinnerUtil.setSpinnerDefaultData(mSpTitles as MaterialBetterSpinner?, NONE)
                SpinnerUtil.setSpinnerDefaultData(mSpGender as MaterialBetterSpinner?, NONE)
                SpinnerUtil.setSpinnerDefaultData(
                        mSpEmpStates as MaterialBetterSpinner?,
                        NONE
                    )
                SpinnerUtil.setSpinnerDefaultData(
                        mSpDeductibleType as MaterialBetterSpinner?,
                        NONE
                    )

                mEtSignDate?.setText(NONE)
                mEtSSN?.setText(NONE)
                mEtSubAddOne?.setText(NONE)
                mEtSubAddTwo?.setText(NONE)
                mEtPlanPhMob?.setText(NONE)
                mEtPlanPhWork?.setText(NONE)
                mEtPlanFax?.setText(NONE)
                mEtEmployeeID?.setText(NONE)
                mEtEmpAddOne?.setText(NONE)
                mEtEmpAddTwo?.setText(NONE)
                mEtEmpCity?.setText(NONE)
                mEtEmpZip?.setText(NONE)
                mEtDeductibleAmount?.setText(NONE)
                // initViews does not wire Save and Cancel when the scan has a provider name, so
                // they are bound here once the form is filled.
                setBackListener()
            } else if (mInsuranceObj != null) {
                // Search is turned off while the plan name is written, so setting the text does
                // not start a plan query. It is turned back on 300 ms later. This branch uses
                // mAutoCompleteAdapterUtil, which only searchPlan assigns.
                mAutoCompleteAdapterUtil.setIsSearchable(false)
                mUiHandler.postDelayed({
                    val insuranceObj: InsuranceModel.InsuranceData? = mInsuranceObj
                    attachCross()
                    mEtPlan?.setText(insuranceObj!!.planName)
                    Handler(Looper.getMainLooper())
                        .postDelayed({ mAutoCompleteAdapterUtil.setIsSearchable(true) }, 300)
                    // The plan's addresses are loaded by the stored provider id. The response
                    // preselects the first address through getInsurancesAddressCallBack.
                    loadPlanAddress(insuranceObj!!.provider)
                    mActive = insuranceObj.active
                    mCbActive.isChecked = mActive
                    mIsDefaultAddress = insuranceObj.isDefault
                    mCbIsDefault.isChecked = mIsDefaultAddress
                    mEtGrpName?.setText(insuranceObj.groupName)
                    mEtGrpNum?.setText(insuranceObj.groupNumber)
                    mEtEffectiveDate?.setText(DateTimeUtil.getDisplayDate(insuranceObj.date))
                    mEtExpiryDate?.setText(
                        DateTimeUtil.getDisplayDate(insuranceObj.expiryDate)
                    )
                    mEtFName?.setText(insuranceObj.subscriberFname)
                    mEtMName?.setText(insuranceObj.subscriberMname)
                    mEtLName?.setText(insuranceObj.subscriberLname)
                    mEtCity?.setText(insuranceObj.subscriberCity)
                    mEtCopayAmount?.setText(insuranceObj.copayAmount)
                    mEtDeductibleAmount?.setText(insuranceObj.deductibleAmount)
                    mEtDOB?.setText(
                        DateTimeUtil.getDisplayDate(insuranceObj.subscriberDOB)
                    )
                    mEtZip?.setText(insuranceObj.subscriberPostalCode)
                    mEtPolicyNum?.setText(insuranceObj.policyNumber)
                    mEtSignDate?.setText(
                        DateTimeUtil.getDisplayDate(insuranceObj.fileSignDate)
                    )
                    mETSubPolicyNum?.setText(insuranceObj.subscriberPolicyNumber)
                    mEtSSN?.setText(insuranceObj.subscriberSs)
                    mEtSubAddOne?.setText(insuranceObj.subscriberStreet)
                    mEtSubAddTwo?.setText(insuranceObj.subscriberStreet2)
                    mEtEmployer?.setText(insuranceObj.subscriberEmployer)
                    mEtEmployeeID?.setText(insuranceObj.subscriberEmployerId)
                    mEtEmpAddOne?.setText(insuranceObj.subscriberEmployerStreet)
                    mEtEmpAddTwo?.setText(insuranceObj.subscriberEmployerStreet2)
                    mEtEmpCity?.setText(insuranceObj.subscriberEmployerCity)
                    mSpEmpStates?.setText(insuranceObj.subscriberEmployerState)
                    mEtEmpZip?.setText(insuranceObj.subscriberEmployerPostalCode)

                    // A blank planTypeName on the edit object is filled from planTypeTitle, which
                    // changes the passed-in object, before it is shown through setPlanType.
                    if (!TextUtils.isTextValid(insuranceObj.planTypeName)) {
                        insuranceObj.planTypeName = insuranceObj.planTypeTitle
                    }
                    setPlanType(insuranceObj.planTypeName)
                    SpinnerUtil.setSpinnerDefaultData(
                            mSpStates as MaterialBetterSpinner?,
                            insuranceObj.subscriberState
                        )
                    SpinnerUtil.setSpinnerDefaultData(
                            mSpPriority as MaterialBetterSpinner?,
                            insuranceObj.typeTitle
                        )
                    SpinnerUtil.setSpinnerDefaultData(
                            mSpRelationship as MaterialBetterSpinner?,
                            insuranceObj.subscriberRelationshipTitle
                        )
                    if (insuranceObj.subscriberRelationshipTitle != null) showView(
                            mAQuery,
                            R.id.etPolicyNum
                        )

                    val relation: String? = insuranceObj.subscriberRelationship
                    // Running the relationship handling shows or hides the subscriber section to
                    // match the stored title, and stores the slug and title in the model again.
                    selfRelationHandling(relation, insuranceObj.subscriberRelationshipTitle)
                    SpinnerUtil.setSpinnerDefaultData(
                            mSpCopay as MaterialBetterSpinner?,
                            insuranceObj.copayTypeTitle
                        )
                    // The deductible object is rebuilt from the stored title and option id through
                    // the lookup singleton. When getNewDataItem gives null, the deductible spinner
                    // keeps no default.
                    AddInsuranceModel.getInstance().deductible =
                            InsDeductibleModel.getInstance().getNewDataItem(
                            insuranceObj.deductibleTitle, insuranceObj.deductible
                        )
                    if (AddInsuranceModel.getInstance().deductible != null) {
                        SpinnerUtil.setSpinnerDefaultData(
                                mSpDeductibleType as MaterialBetterSpinner?,
                                AddInsuranceModel.getInstance().deductible.toString()
                            )
                    }
                    SpinnerUtil.setSpinnerDefaultData(
                            mSpTitles as MaterialBetterSpinner?,
                            insuranceObj.subscriberTitle
                        )
                    // Gender, and the employer state below, are first reset to NONE and then set
                    // to the stored value.
                    SpinnerUtil.setSpinnerDefaultData(mSpGender as MaterialBetterSpinner?, NONE)
                    SpinnerUtil.setSpinnerDefaultData(
                            mSpGender as MaterialBetterSpinner?,
                            insuranceObj.subscriberGender
                        )
                    SpinnerUtil.setSpinnerDefaultData(
                            mSpEmpStates as MaterialBetterSpinner?,
                            NONE
                        )
                    SpinnerUtil.setSpinnerDefaultData(
                            mSpEmpStates as MaterialBetterSpinner?,
                            insuranceObj.subscriberEmployerState
                        )

                    // Phone fields are filled only when the edit object carries a phone object.
                    // Otherwise they keep their current text.
                    if (insuranceObj.subscriberPhone != null) {
                        mEtPhHome?.setText(insuranceObj.subscriberPhone!!.phSubHome)
                        mEtPhMob?.setText(insuranceObj.subscriberPhone!!.phSubMob)
                        mEtPhWork?.setText(insuranceObj.subscriberPhone!!.phSubWork)
                        mEtFax?.setText(insuranceObj.subscriberPhone!!.phSubFax)
                    }

                    // The stored image ids go into the model as well as being displayed. After a
                    // later upload of one side, saveInsurance then still sends the other side's
                    // id.
                    if (isTextValid(insuranceObj.frontImage)) {
                        AddInsuranceModel.getInstance().frontImgUUID = insuranceObj.frontImage
                        loadImages(insuranceObj.frontImage, true, mIvFront)
                    }
                    if (isTextValid(insuranceObj.backImage)) {
                        AddInsuranceModel.getInstance().backImgUUID = insuranceObj.backImage
                        loadImages(insuranceObj.backImage, false, mIvBack)
                    }

                }, 450)
            }

        }
    }

    /**
     * When dental is enabled, the plan type spinner is disabled and shows the value. Otherwise the
     * value is only set as default text and stays changeable.
     */
    private fun setPlanType(value: String?) {
        if (AppData.getInstance().isDentalEnable) {
            SpinnerUtil.disableSpinner(
                act, mSpPlanType, value
            )
        } else SpinnerUtil.setSpinnerDefaultData(
            mSpPlanType as MaterialBetterSpinner?, value
        )
    }

    /**
     * Copies ids and slugs from the edit object into the shared model, so saveInsurance's checks
     * pass without the user picking every dropdown again. The MSP and copay objects are rebuilt
     * only when both the id and the title are non-empty.
     */
    private fun transformDataForEdit() {
        AddInsuranceModel.getInstance().addressID =
            mInsuranceObj!!.addressId
        AddInsuranceModel.getInstance().type =
            mInsuranceObj!!.type
        AddInsuranceModel.getInstance().subscriberRelationship =
            mInsuranceObj!!.subscriberRelationship
        AddInsuranceModel.getInstance().subscriberRelationshipTitle =
            mInsuranceObj!!.subscriberRelationshipTitle
        AddInsuranceModel.getInstance().planId =
            mInsuranceObj!!.provider
        AddInsuranceModel.getInstance().planName =
            mInsuranceObj!!.providerName
        AddInsuranceModel.getInstance().planType =
            mInsuranceObj!!.planType
        AddInsuranceModel.getInstance().subTitle = mInsuranceObj!!.subscriberTitle
        AddInsuranceModel.getInstance().subGender = mInsuranceObj!!.subscriberGender
        AddInsuranceModel.getInstance().mSelectedState.id =
            mInsuranceObj!!.subscriberState
        AddInsuranceModel.getInstance().mEmpSelectedState.id =
            mInsuranceObj!!.subscriberEmployerState
        AddInsuranceModel.getInstance().mPlanSelectedState.id =
            mInsuranceObj!!.subscriberEmployerState
        AddInsuranceModel.getInstance().deductibleValue =
            mInsuranceObj!!.deductibleValue

        if (isTextValid(mInsuranceObj!!.mspType)) {
            if (isTextValid(mInsuranceObj!!.mspTypeTitle)) {
                AddInsuranceModel.getInstance().MSPType = InsMSPModel.Data()
                AddInsuranceModel.getInstance().MSPType.id =
                    mInsuranceObj!!.mspType
                AddInsuranceModel.getInstance().MSPType.title =
                    mInsuranceObj!!.mspTypeTitle
            }
        }
        if (isTextValid(mInsuranceObj!!.copay)) {
            if (isTextValid(mInsuranceObj!!.copayTypeTitle)) {
                AddInsuranceModel.getInstance().copay = InsCopayModel.Data()
                AddInsuranceModel.getInstance().copay.id =
                    mInsuranceObj!!.copay
                AddInsuranceModel.getInstance().copay.title =
                    mInsuranceObj!!.copayTypeTitle
            }
        }
    }


    private fun loadScannedCardImages(frontSide: Boolean) {
    }

    /**
     * The backgrounds are cleared the same way as after a capture. The URL is the attachments
     * address with the uuid and user token, passed through getTimeZoneOffSet. imgView only decides
     * whether loading happens; the target view is picked by frontSide.
     */
    private fun loadImages(uuid: String?, frontSide: Boolean, imgView: ImageView?) {
        if (frontSide) {
            mIvFront?.setBackgroundResource(0)
        } else {
            mIvFront?.setBackgroundResource(0)
            mIvBack?.setBackgroundResource(0)
        }

        val url = BaseService.getTimeZoneOffSet(
            Urls.attachmentsUrl() + uuid + "?token=" + AppData.getUserToken()
        )
        if (imgView != null) Glide.with(this).load(url)
            .into(if (frontSide) mIvFront!! else mIvBack!!)
    }

    /**
     * Keyboard changes are passed to handleKeyboard with the bottom buttons' container id.
     */
    override fun showHideKeyboard(isShown: Boolean) {
        handleKeyboard(isShown, R.id.llBottomButtons)
    }

    // Stores the typed amount on the currently selected deductible type
    private class DeductibleTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        /**
         * While no deductible type is selected, typing is ignored. For example, after picking a
         * type and typing 500, deductibleValue becomes "500" and is sent as deductible_amount.
         */
        override fun afterTextChanged(s: Editable?) {
            if (AddInsuranceModel.getInstance().deductible != null) {
                AddInsuranceModel.getInstance().deductible.deductibleValue = s.toString()
            }
        }
    }


    /**
     * Stays null when the activity was not valid in onCreate. Methods that use !! on it assume it
     * was created.
     */
    private var mDemographicsService: DemographicsService? = null
    lateinit var mCbActive: CheckBox
    lateinit var mCbIsDefault: CheckBox
    lateinit var mCbPlanActive: CheckBox
    /**
     * These flags are what the requests send. Active and default start false, plan address active
     * starts true, and user taps or the fill code change them.
     */
    private var mActive = false
    private var mIsDefaultAddress = false
    private var mPlanActive = true
    /**
     * Becomes true after a successful upload and decides which image ids saveInsurance sends.
     */
    private var mImageChanged = false
    /**
     * Non-null means edit mode, through isEdit and the edit branches. It is set once from the
     * arguments.
     */
    private var mInsuranceObj: InsuranceModel.InsuranceData? = null
    private var mNavigationDirection = NONE


    private var mSpAddress: MaterialSpinner? = null
    private var mSpPriority: MaterialSpinner? = null
    private var mSpPlanType: MaterialSpinner? = null
    private var mSpTitles: MaterialSpinner? = null
    private var mSpGender: MaterialSpinner? = null
    private var mSpStates: MaterialSpinner? = null
    private var mSpPlanStates: MaterialSpinner? = null
    private var mSpRelationship: MaterialSpinner? = null
    private var mSpCopay: MaterialSpinner? = null
    private var mSpEmpStates: MaterialSpinner? = null
    private var mSpDeductibleType: MaterialSpinner? = null
    private var mSpMSPType: MaterialSpinner? = null

    private var mEtPlan: AutoCompleteTextView? = null
    private var mEtAddPlanAddressOne: EditText? = null
    private var mEtAddPlanAddressTwo: EditText? = null
    private var mEtSignDate: EditText? = null
    private var mEtEffectiveDate: EditText? = null
    private var mEtExpiryDate: EditText? = null
    private var mEtPolicyNum: EditText? = null
    private var mETSubPolicyNum: EditText? = null
    private var mEtGrpName: EditText? = null
    private var mEtGrpNum: EditText? = null
    private var mEtFName: EditText? = null
    private var mEtMName: EditText? = null
    private var mEtLName: EditText? = null
    private var mEtDOB: EditText? = null
    private var mEtSSN: EditText? = null
    private var mEtSubAddOne: EditText? = null
    private var mEtSubAddTwo: EditText? = null
    private var mEtCity: EditText? = null
    private var mEtZip: EditText? = null
    private var mEtPhHome: EditText? = null
    private var mEtPhMob: EditText? = null
    private var mEtPhWork: EditText? = null
    private var mEtFax: EditText? = null
    private var mEtEmail: EditText? = null
    private var mEtCopayAmount: EditText? = null
    private var mEtEmployer: EditText? = null
    private var mEtEmployeeID: EditText? = null
    private var mEtPlanCity: EditText? = null
    private var mEtPlanZip: EditText? = null
    private var mEtPlanPhHome: EditText? = null
    private var mEtPlanPhWork: EditText? = null
    private var mEtPlanPhMob: EditText? = null
    private var mEtPlanFax: EditText? = null
    private var mEtPlanEmail: EditText? = null

    private var mEtEmpAddOne: EditText? = null
    private var mEtEmpAddTwo: EditText? = null
    private var mEtEmpCity: EditText? = null
    private var mEtEmpZip: EditText? = null
    private var mEtDeductibleAmount: EditText? = null
    /**
     * Hold the last masked phone texts reported by PhoneNumberMaskUtil for the subscriber and plan
     * phone fields.
     */
    private var mStrPhHome = NONE
    private var mStrPhMob = NONE
    private var mStrPhWork = NONE
    private var mStrFax = NONE
    private var mStrPlanPhHome = NONE
    private var mStrPlanPhMob = NONE
    private var mStrPlanPhWork = NONE
    private var mStrPlanFax = NONE
    /**
     * Assigned only in searchPlan. The edit branch of populateScannedValues reads it.
     */
    private lateinit var mAutoCompleteAdapterUtil: AutoCompleteAdapterUtil
    private var mIvFront: ImageView? = null
    private var mIvBack: ImageView? = null
    /**
     * true while the front card side is being captured or uploaded, false for the back.
     */
    private var mFront = false
    /**
     * Passed unchanged to handleImageAfterCapture as the size for captured card images.
     */
    private val IMG_WIDTH = 19.5f
    private val IMG_HEIGHT = 14.3f

    companion object {
        @JvmStatic
        fun newInstance(direction: String?, insuranceObj: InsuranceModel.InsuranceData?): AddInsuranceFragment {
            val fragment = AddInsuranceFragment()
            val args = Bundle()
            Util.putDirKey(args, direction)
            args.putSerializable("InsuranceObject", insuranceObj as? Serializable)
            fragment.arguments = args
            return fragment
        }
    }

}
