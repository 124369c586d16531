/*
 * Lets the user send a shared-data transaction either by email/phone or by eFax, switching between
 * the two forms with a radio group. onCreate reads the transaction and navigation direction from
 * the arguments. onViewCreated builds the inputs, wires the Email/eFax toggle and fills in values
 * from saved fax settings and the selected patient. The Send button runs shareCCD, which validates
 * the chosen mode, builds a parameter map and, after confirmation, calls PatientService. A
 * callback named by string then refreshes lists and pops back on success. The phone number, fax
 * number and account id live in fields that listeners update, and the FaxLocalSettingModelNEW
 * singleton carries the fax recipient and email between instances.
 */
package fragments.CCM.shareData.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.androidquery.AQuery
import communication.util.IMUtil
import fragments.ACL.GlobalACLModel
import fragments.BaseFragment
import fragments.CCM.shareData.models.FaxLocalSettingModelNEW
import fragments.CCM.sharedData.models.ShDataTransactionModel as ShDataTransactionModelNEW
import fragments.CCM.shareData.utils.ShDataUtilNEW
import fragments.CCM.sharedData.models.ShareDataModel
import fragments.CCM.support.model.PhoneOptions
import fragments.Documents.DocumentsUtil
import fragments.Fax.fragments.ZalteRoPdfPreviewFragment
import fragments.Fax.listeners.SetFaxNumberListener
import fragments.Fax.models.FaxAccountsModel
import fragments.Fax.utils.FaxUtil
import fragments.encounter.EncounterUtil
import fragments.scribe.models.ScribeUploadFileModel
import java.util.ArrayList
import java.util.HashMap
import models.GeneralModel
import models.Patient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.evsarix.carecinch.R
import services.CallBack
import services.PatientService
import util.utilities.AppData
import util.utilities.DialogUtil
import util.utilities.FloatLabeledEditText
import util.utilities.GsonUtil
import util.utilities.NuanceUtil
import util.utilities.TextUtils
import util.utilities.ToastUtil
import util.utilities.Util
import util.utilities.ViewScaler
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil
import util.utilities.spinnerUtil.MaterialSpinner
import util.utilities.volley.ServiceUtil

/**
 * Registers itself as the click listener, so both btnSave and btnCancel are handled in onClick.
 */
class ShDataViaEmailFaxFragmentNEW : BaseFragment(), View.OnClickListener {

    private var mToAutoCompleteTv: AutoCompleteTextView? = null
    private var mFromSpinner: MaterialSpinner? = null
    private var mOptionRadioGroup: RadioGroup? = null
    /**
     * Visible only in eFax mode; the Email branch of the radio listener and the initial setup both
     * hide it.
     */
    var mFaxNumberTopLayout: LinearLayout? = null
    private var mEmailTextInputLayout : FloatLabeledEditText?= null
    /**
     * Assigned in onViewCreated; onStart, onPause and onClick read it, so they depend on the view
     * having been created first.
     */
    private lateinit var mEmailEditText : EditText
    private var mSubjectEditText: EditText? = null
    private var mCommentsEditText: EditText? = null

    private var patientService: PatientService? = null
    private var mNavigationDirection: String? = null
    private var mAutoCompAdapter: AutoCompleteAdapterUtil? = null
    /**
     * Shown when eFax is picked but the user lacks the isFaxView permission.
     */
    private val SEND_FAX_ACL_MESSAGE = "You don't have permissions to send Fax."
    /**
     * These four values are filled in by mask, spinner and fax-number listeners rather than read
     * from views at send time, so shareCCD sees whatever the last callback stored.
     */
    private var mSelectedAccountId = NONE
    private var mFaxName: String? = NONE
    private var mFaxNumber: String? = NONE
    private var mPhoneNumber = NONE
    /**
     * Set only when isValidArgs holds; shareCCD, the eFax send and the preview menu all read it,
     * so the fragment must be created through newInstance with a transaction.
     */
    private lateinit var mTransactionModel: ShDataTransactionModelNEW

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        patientService = PatientService(act)
        mSelectedPatient = AppData.getInstance().selectedPatient
        mViewScaler = ViewScaler(act)
        if (isValidArgs) {
            // Uses the same "key" that newInstance stores the transaction under.
            mTransactionModel = getSerialize("key") as ShDataTransactionModelNEW
            mNavigationDirection = argDirStr
        }
    }

    override fun onDestroyView() {
        hideTitleBarBelowTv()
        // Releases the speech helper whose views onStart enables.
        NuanceUtil.getInstance().close()
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_share_via_email_fax, container, false)
    }

    /**
     * The mask listener sends each formatted number into the field chosen by key: MOBILE_KEY
     * writes mPhoneNumber, FAX_KEY writes mFaxNumber, and any other key is ignored.
     */
    private fun setPhoneMasking(editText: EditText, et_code: String, key: PhoneOptions) {
        PhoneNumberMaskUtil.setMaskListener(editText, et_code) { _phoneNumber ->
            when (key) {
                PhoneOptions.MOBILE_KEY -> mPhoneNumber = _phoneNumber
                PhoneOptions.FAX_KEY -> mFaxNumber = _phoneNumber
                else -> {}
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAQuery = AQuery(act, view)
        mEmailTextInputLayout = Util.getFloatingTextInputLayout(mAQuery, R.id.etEmail)
        mEmailEditText = Util.getFloatingLabelInput(mAQuery,"Email", R.id.etEmail, 0,true)
        // Kept local; its value reaches shareCCD only through the mask listener set up by
        // setPhoneMasking below.
        val mPhoneEditText = Util.getPhoneFloatingInput(mAQuery,"Phone (Without country code)", R.id.etPhone, 0,true)
        Util.getNumberFloatingInput(mAQuery, "Validity", R.id.etValidity, 0, true).apply {
                gravity = Gravity.CENTER
            }
        mFromSpinner = getSpinner("From",R.id.spinnerFrom, true,null)

        mSubjectEditText = Util.getFloatingLabelInput(mAQuery,"Subject", R.id.etSubject, 0,false)

        mFaxNumberTopLayout = mAQuery.id(R.id.toAccountTopLayout).view as LinearLayout?
        mToAutoCompleteTv = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.toAutoCompleteTv,"To", true)
        // The search adapter arrives through the callback, so it is stored and the To-field
        // masking is attached only once it exists.
        FaxUtil.setProviderSearchLayout(act,mAQuery, mSetFaxNumberListener) { adapter ->
            mAutoCompAdapter = adapter
            FaxUtil.setToNumberMasking(mToAutoCompleteTv, adapter)
        }

        mCommentsEditText = Util.getFloatingLabelCommentInput(mAQuery,"Message", R.id.shareCCDNote, false)
        // Routes the phone field's masked value into mPhoneNumber.
        setPhoneMasking(mPhoneEditText, NONE,PhoneOptions.MOBILE_KEY)


        // The screen starts in email mode: the From spinner and fax layout are hidden and the
        // email-from block is shown.
        mEmailEditText.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        mAQuery.id(R.id.spinnerFrom).gone()
        mAQuery.id(R.id.llEmailFrom).visible()
        mFaxNumberTopLayout!!.visibility = View.GONE
        mOptionRadioGroup = mAQuery.id(R.id.serverToggleRadioGroup)
            .margin(0f, 0f, 0f, 0f)
            .view as RadioGroup?
        (mOptionRadioGroup!!.getChildAt(0) as RadioButton).text = "Email"
        (mOptionRadioGroup!!.getChildAt(1) as RadioButton).text = "eFax"

        // From a triage note, a single Preview button opens the uploaded scribe file by its uuid
        // as a PDF.
        if(EncounterUtil.isFromShareTriageNote(mNavigationDirection)) {
            showView(mAQuery, R.id.ll_bottom_single_button)
            mAQuery.id(R.id.btn_reopen).text("Preview").clicked {
                DocumentsUtil.invokePreviewDocs(act, ShDataUtilNEW.DIRECT_SHARE_DATA, "", "pdf", ScribeUploadFileModel.getInstance().response.data.uuid)
            }
        }

        // The eFax option is hidden entirely unless the user has send-fax permission.
        mOptionRadioGroup!!.getChildAt(1).visibility =
            if (GlobalACLModel.getInstance().isSendFax) View.VISIBLE else View.GONE

        // Any checked id other than rdBtnFax takes the email branch. The fax branch also needs
        // view permission, otherwise only a toast is shown.
        mOptionRadioGroup!!.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rdBtnFax) {
                if(GlobalACLModel.getInstance().isFaxView) {
                    mOptionRadioGroup!!.check(R.id.rdBtnFax)
                    mEmailTextInputLayout!!.visibility = View.GONE
                    mAQuery.id(R.id.directEmailAutoComplete).gone()
                    mFaxNumberTopLayout!!.visibility = View.VISIBLE
                    mAQuery.id(R.id.spinnerFrom).visible()
                    showView(mAQuery, R.id.etSubject)
                    mAQuery.id(R.id.attachButton).visible()
                    mAQuery.id(R.id.llEmailFrom).gone()
                } else {
                    ToastUtil.getInstance().showToastMsg(act, SEND_FAX_ACL_MESSAGE)
                }
            } else {
                mOptionRadioGroup!!.check(R.id.rdBtnEmail)
                mEmailTextInputLayout!!.visibility = View.VISIBLE
                mEmailTextInputLayout!!.hint = Html.fromHtml("Email")
                mAQuery.id(R.id.llEmailFrom).visible()
                mFaxNumberTopLayout!!.visibility = View.GONE
                mAQuery.id(R.id.spinnerFrom).gone()
                goneView(mAQuery, R.id.etSubject)
                mAQuery.id(R.id.attachButton).gone()
                mAQuery.id(R.id.directEmailAutoComplete).gone()
            }
        }

        mAQuery.id(R.id.btnSave).getButton().text = "Send"
        mAQuery.id(R.id.btnCancel).clicked(this)
        mAQuery.id(R.id.btnSave).clicked(this)
        // Without share-data send permission the Send button is removed, so shareCCD cannot be
        // reached.
        if(GlobalACLModel.getInstance().isShareDataSend) {
            showView(mAQuery, R.id.btnSave)
        } else {
            goneView(mAQuery, R.id.btnSave)
        }

        setFromSpinnerData()
        // Restores a fax recipient saved by mSetFaxNumberListener in an earlier instance; the safe
        // calls skip this when the singleton or its data is null.
        if(FaxLocalSettingModelNEW.getInstance()?.mFaxNumberData?.dataSaved == true) {
            mFaxName = FaxLocalSettingModelNEW.getInstance()?.mFaxNumberData?.faxName
            mFaxNumber = FaxLocalSettingModelNEW.getInstance()?.mFaxNumberData?.faxNumber
            FaxUtil.setAccountLayoutData(mAQuery, mToAutoCompleteTv, mFaxName, mFaxNumber, mSetFaxNumberListener)
        }

        // Prefills email and phone from the selected patient; the phone text set here goes through
        // the mask listener into mPhoneNumber.
        if (isValidPat) {
            if(TextUtils.isTextValid((mSelectedPatient as Patient).email)) {
                mEmailEditText.setText((mSelectedPatient as Patient).email)
            }
            if (TextUtils.isTextValid(mSelectedPatient.patientPhone)) {
                mPhoneEditText.setText(mSelectedPatient.patientPhone)
            }
        }

    }

    /**
     * Fills the From spinner with fax accounts, preselects mSelectedAccountId and writes the
     * user's new choice back into that field.
     */
    private fun setFromSpinnerData() = FaxAccountsModel.getInstance().setFromSpinner(
        act, mFromSpinner, mSelectedAccountId) { _accountId -> mSelectedAccountId = _accountId }

    override fun onStart() {
        super.onStart()
        setTitleBarBelowText("Share Data")
        // Speech input is turned off for the email and To fields and turned on after a delay for
        // the message field.
        disableSpeechViewNew(mEmailEditText, mToAutoCompleteTv)
        enableSpeechViewDelay(mCommentsEditText)
    }

    override fun onPause() {
        super.onPause()
        // Saves the typed email into the shared settings model; concatenating with "" turns the
        // Editable into a String.
        FaxLocalSettingModelNEW.getInstance()?.mFaxEmailData?.email = "" + mEmailEditText.text
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnSave -> shareCCD()
            R.id.btnCancel -> {
                IMUtil.hideKeyboard(mEmailEditText)
                popupBack()
            }
        }
    }

    /**
     * formattedEmail stays NONE in eFax mode and is passed on as it is.
     */
    private fun shareCCD() {
    var formattedEmail = NONE
        if(mOptionRadioGroup!!.checkedRadioButtonId == R.id.rdBtnEmail) {
            formattedEmail = TextUtils.getFormatText(mEmailEditText.text.toString())
            // Email mode passes if either the email is valid or the phone has a value. For
            // example, an invalid email with an empty phone stops here.
            if (!Util.isValidMail(formattedEmail) && !TextUtils.isValidValues(mPhoneNumber)) {
                showToast("Please enter valid Email or Phone Number")
                return
            }
            // A phone that was entered must also pass the length check, so a valid email with a
            // bad phone still blocks sending.
            if(TextUtils.isTextValid(mPhoneNumber) && !TextUtils.isPhoneNumberLimitValid(mPhoneNumber)) {
                showToast("Please enter valid phone number.")
                return
            }

            val map = HashMap<String, String>()
            map["email"] = formattedEmail
            map["phone"] = mPhoneNumber
            map["message"] = TextUtils.getEditTextString(mCommentsEditText)
            map["share_data_transaction_id"] = TextUtils.getValidText(mTransactionModel.id)
            // Shares from a triage note use the uploaded scribe file's uuid
            if (EncounterUtil.isFromShareTriageNote(mNavigationDirection) && TextUtils.isTextValid(ScribeUploadFileModel.getInstance().response.data.uuid)) {
                map["share_data_transaction_id"] = ScribeUploadFileModel.getInstance().response.data.uuid
            }
            map["pid"] = getPatPid()
            // Only choice index 0 starts the request; any other index leaves the dialog without
            // sending.
            DialogUtil.showConformationDialog(act, DialogUtil.CONFIRM,"Are you sure, you want to send email?") { `in` ->
                if (`in` == 0) {
                    // The callback is named by string; keep it in step with the
                    // shareVaiEmailCallback method name when renaming.
                    patientService!!.shareViaEmailNew(map, CallBack(this, "shareVaiEmailCallback"),true)
                }
            }
        }
        else {
            // Returns true when the eFax values are invalid. The helper may first store the To
            // field's number in mFaxNumber through the lambda.
            if (FaxUtil.isNotValidEFaxValues(act, mSelectedAccountId, mFaxNumber, mToAutoCompleteTv
                ) { phoneNumber -> mFaxNumber = phoneNumber }) return
            getSelectedOptions()
            showSendConfirmationAlert(formattedEmail, false,
                getSelectedOptions())
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun shareVaiEmailCallback(caller: Any?, model: Any?) {
        GeneralModel.getInstance().setList(model as GeneralModel?)
        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code)) {
            ShDataUtilNEW.getInstance().getUpdatedLists(act)
            popupBack()
        }
        showToast(ServiceUtil.getServiceMsg(GeneralModel.getInstance().response.message))
    }

    /**
     * The eFax request is built only inside the Yes handler, so cancelling sends nothing.
     */
    private fun showSendConfirmationAlert(emailID: String, direct: Boolean,
        options: ArrayList<String>) {
        val builder: android.app.AlertDialog.Builder = android.app.AlertDialog.Builder(act)
        builder.setTitle(DialogUtil.CONFIRM)
        builder.setMessage("Are you sure, you want to send eFax")
        builder.setNegativeButton("No") { dialog: DialogInterface, _: Int ->
            dialog.cancel()
            dialog.dismiss()
        }

        builder.setPositiveButton("Yes") { dialog: DialogInterface, which: Int ->
            dialog.cancel()
            dialog.dismiss()

            val map = HashMap<String, String>()
            map["pid"] = getPatPid()
            // Each value is built by string concatenation, so null text or numbers still produce
            // strings in the map.
            map["message"] = NONE+mCommentsEditText!!.text
            map["subject"] = NONE+mSubjectEditText!!.text
            map["fax"] = "$mFaxNumber$NONE"
            map["account_id"] = "$NONE$mSelectedAccountId"
            map["share_data_transaction_id"] = TextUtils.getValidText(mTransactionModel.id)
            // The file field is a JSON array with one object holding the transaction's fileUuid.
            val jarray = JSONArray()
            val job = JSONObject()
            try { job.put(NONE, mTransactionModel.fileUuid)
            } catch (e: JSONException) {
                throw RuntimeException(e)
            }
            jarray.put(job)
            map["file"] = jarray.toString()
            // For triage notes, both the transaction id and the file list switch to the scribe
            // uuid. If building that array throws, the file value set above is kept.
            if (EncounterUtil.isFromShareTriageNote(mNavigationDirection) && TextUtils.isTextValid(ScribeUploadFileModel.getInstance().response.data.uuid)) {
                map["share_data_transaction_id"] = ScribeUploadFileModel.getInstance().response.data.uuid
                try {
                    map["file"] = GsonUtil.getJSONArr(ScribeUploadFileModel.getInstance().response.data.uuid).toString()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            // direct is forwarded unchanged to the fax service together with the callback named
            // sendFaxCallback.
            patientService!!.sendFax(direct, map, CallBack(this, "sendFaxCallback"), true)
        }
        val alertDialog = builder.create()
        DialogUtil.show(alertDialog, act)
    }

    @Suppress("UNUSED_PARAMETER")
    fun sendFaxCallback(caller: Any?, model: Any?) {
        GeneralModel.getInstance().setList(model as GeneralModel?)
        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code)) {
            ShDataUtilNEW.getInstance().getUpdatedLists(act)
            popupBack()
        }
        showToast(ServiceUtil.getServiceMsg(GeneralModel.getInstance().response.message))
    }

    @Suppress("UNUSED_PARAMETER")
    fun sendEmailCallback(caller: Any?, model: Any?) {
        GeneralModel.getInstance().setList(model as GeneralModel?)
        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code))
            popupBack()
        showToast(ServiceUtil.getServiceMsg(GeneralModel.getInstance().response.message))
    }

    /**
     * Collects paramValue from each selected item in the ShareDataModel singleton, in list order;
     * it returns an empty list when none are selected.
     */
    private fun getSelectedOptions(): ArrayList<String> {
        val mSelectedOptions = ArrayList<String>()
        for(item in ShareDataModel.getInstance().dataList) {
            if(item.isSelected) {
                mSelectedOptions.add(item.paramValue)
            }
        }
        return mSelectedOptions
    }

    /**
     * True only when the navigation direction equals "LetterDirection"; it decides whether the
     * preview menu appears.
     */
    private val isFromLetterOrders: Boolean get(){
        return isEqualStr(mNavigationDirection, "LetterDirection")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is cleared first, so only the letter preview item, when inflated, shows on this
        // screen.
        menu.clear()
        if (isFromLetterOrders) {
            inflater.inflate(R.menu.preview_document_menu, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Opens the letter PDF preview when the transaction has a valid file uuid or id, and
        // returns super's result in every case.
        if (item.itemId == R.id.action_preview_document) {
                if(TextUtils.isTextValid(mTransactionModel.fileUuid)) {
                    pushScreen(ZalteRoPdfPreviewFragment.newInstance(
                        mNavigationDirection, mTransactionModel.fileUuid, "","Letter Template"))
                }
            else if(TextUtils.isTextValid(mTransactionModel.id)) {
                    pushScreen(ZalteRoPdfPreviewFragment.newInstance(
                        mNavigationDirection, mTransactionModel.fileUuid, "","Letter Template"))
                }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Keeps the chosen fax name and number in the fields and also in the settings singleton,
     * marking dataSaved so the next instance restores them in onViewCreated.
     */
    private val mSetFaxNumberListener = SetFaxNumberListener {
            _faxName, _faxNumber -> mFaxName = _faxName
        mFaxNumber = _faxNumber
        FaxLocalSettingModelNEW.getInstance()?.mFaxNumberData?.faxName = _faxName
        FaxLocalSettingModelNEW.getInstance()?.mFaxNumberData?.faxNumber = _faxNumber
        FaxLocalSettingModelNEW.getInstance()?.mFaxNumberData?.dataSaved = true
    }

    override fun showHideKeyboard(isShown: Boolean) {
        // Moves the bottom button bar as the keyboard shows or hides.
        handleKeyboard(isShown, R.id.llBottomButtons)
    }

    companion object {
        const val EMPTY_NUMBER_MSG = "Please provide a number"
        /**
         * Packs the transaction under "key" and the direction under "direction_key"; onCreate
         * reads the transaction back by the same key.
         */
        fun newInstance(itemData: ShDataTransactionModelNEW?,
            direction: String?): ShDataViaEmailFaxFragmentNEW {
            val fragment = ShDataViaEmailFaxFragmentNEW()
            val bundle = Bundle()
            bundle.putSerializable("key", itemData)
            bundle.putString("direction_key", direction)
            fragment.arguments = bundle
            return fragment
        }
    }
}
