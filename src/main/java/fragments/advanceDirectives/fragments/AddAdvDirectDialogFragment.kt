/*
 * Shows a form for adding or editing an advance directive for the selected patient, and keeps all
 * of the form's state in AdvDirectViewModel. initView binds the views; each input writes into the
 * view model through its upd* calls, and LiveData observers write the values back into the views,
 * so the view model is the single source of truth. Picking a status code presets and locks or
 * unlocks the five yes/no treatment groups, and choosing family verification unlocks the prefix,
 * relation and name fields. Attachments are picked or captured, uploaded through PatientService,
 * and added in callbacks named by string. Save copies the text fields into the model, validates,
 * saves through AdvDirectUtil, then closes.
 */
package fragments.advanceDirectives.fragments

import activities.MainActivity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.androidquery.AQuery

import fragments.CCM.PlanWizard.models.MetaKeyTitle
import fragments.Demographic.DemographicUtil
import fragments.Demographic.models.DemographicSettingModel
import fragments.Inbox.FileAttachmentModel
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil
import fragments.advanceDirectives.AdvDirectUtil
import fragments.advanceDirectives.models.AdvDirectListModel
import fragments.advanceDirectives.models.AdvDirectSettingsModel
import fragments.advanceDirectives.models.AdvDirectViewModel
import fragments.advanceDirectives.models.AttachmentModel
import fragments.womenWellness.WWellnessUtil
import fragments.womenWellness.services.WomenWellnessService

import interfaces.CaptureImageIntentListener
import interfaces.CaptureImageListener

import java.io.File

import models.UploadFileModel

import org.evsarix.carecinch.R

import services.CallBack
import services.PatientService

import util.utilities.AppData
import util.utilities.DateTimePickerUtil
import util.utilities.DateTimeUtil
import util.utilities.DialogFragmentBase
import util.utilities.DialogUtil
import util.utilities.ImageCaptureUtil
import util.utilities.ImageUtil
import util.utilities.Logger
import util.utilities.TextUtils
import util.utilities.ToastUtil
import util.utilities.UploadFileUtil
import util.utilities.Util
import util.utilities.listAdapterUtil.ListUtil
import util.utilities.spinnerUtil.MaterialSpinner
import util.utilities.spinnerUtil.SpinnerUtil
import util.utilities.volley.ServiceUtil

class AddAdvDirectDialogFragment : DialogFragmentBase(), CaptureImageListener,
    CaptureImageIntentListener {

    private lateinit var mSaveBtn: Button
    private lateinit var mCancelBtn: Button
    private lateinit var mTopCross: ImageView
    private lateinit var mStatusCodeSp: MaterialSpinner
    private lateinit var mPrefixSp: MaterialSpinner
    private lateinit var mRelationSp: MaterialSpinner
    private lateinit var mUploadLl: LinearLayout
    private lateinit var mUploadBtnTv: TextView
    private lateinit var mDialogTitleTv: TextView
    private lateinit var mReviewEt: EditText
    private lateinit var mEffDateEt: EditText
    private lateinit var mCommentsEt: EditText
    private lateinit var mFnameEt: EditText
    private lateinit var mLnameEt: EditText
    private lateinit var mOtherDirectEt: EditText
    private lateinit var mViewModel: AdvDirectViewModel
    /**
     * Set from the "direction_key" argument in onCreate, and used only to work out mFromWellness.
     */
    private lateinit var mDirection: String
    private lateinit var mLifeSuppRg: RadioGroup
    private lateinit var mAntibioRg: RadioGroup
    private lateinit var mIvFluidRg: RadioGroup
    private lateinit var mTubefeedRg: RadioGroup
    private lateinit var mBProductRg: RadioGroup
    private lateinit var mStatusRg: RadioGroup
    private lateinit var mVerifyRg: RadioGroup
    private var patientService: PatientService? = null
    var mUploadList: ArrayList<FileAttachmentModel> = ArrayList()
    /**
     * Name of the file most recently sent for upload; both upload callbacks read it to label the
     * new attachment, so it must be set before the upload call.
     */
    private var mUploadFileName: String = NONE
    /**
     * Chooses the dialog-style top bar, the dialog spinner variant, full-size layout and how
     * performBack closes the screen.
     */
    private var mFromWellness = false
    private var mImageBitmap: Bitmap? = null
    private lateinit var mWellnessService: WomenWellnessService


    /**
     * Each attachment row carries its AttachmentModel as the view tag; only the dialog choice at
     * position 0 deletes it, after which the row list is rebuilt.
     */
    private val mAttachmentDelClickListener = View.OnClickListener { v: View ->
        DialogUtil.showConformationDialog(
            act,
            DialogUtil.CONFIRM,
            "Are you sure, you want to delete this attachment"
        ) { selectedPosition: Int ->
            if (selectedPosition == 0) {
                mViewModel.delAttachment(v.tag as AttachmentModel)
                updateUploadView()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the form values survive configuration changes while the
        // fragment lives.
        mViewModel = ViewModelProvider(this)[AdvDirectViewModel::class.java]
        mSelectedPatient = AppData.getInstance().selectedPatient
        patientService = PatientService(act)
        // Without valid arguments mDirection stays unset and mFromWellness stays false, so the
        // screen behaves as the non-wellness variant.
        if (isValidArgs) {
            val data = getArgStr("direction_key")
            if (data != null) {
                mDirection = data
                mFromWellness = WWellnessUtil.instance.isFromWWellness(mDirection)
            }
        }
        if (isValidAct) {
            mWellnessService = WomenWellnessService(act)
        }
        PatientEnrollmentUtil.getInstance().loadPatMetaSettings(act, false, false, null)
        // Runs in onCreate, which comes before onViewCreated, so whatever it puts into the view
        // model is already there when initView reads statusCode, prefix and relation.
        AdvDirectUtil.getInstance().updateVModel(mViewModel)
        // If demographic settings are missing they are fetched and the prefix/relation adapters
        // are filled on return; when they are already valid, the adapters are filled later, when
        // family verification enables those spinners.
        if (!DemographicSettingModel.getInstance().isValidData()) {
            DemographicUtil.getInstance().loadDemographicSettings(act) {
                setFamilyAdapters()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The capture listener is registered only while resumed and cleared in onPause, so
        // captured images reach this form only when it is in front.
        ImageCaptureUtil.getInstance().setCaptureImageListener(this)
        if (mFromWellness) {
            setDialogFullSize()
        }
    }

    override fun onPause() {
        super.onPause()
        ImageCaptureUtil.getInstance().setCaptureImageListener(null)
    }

    override fun onStart() {
        super.onStart()
        // Starts from the add title and switches to the update title when AdvDirectListModel holds
        // valid data.
        var title: String = AdvDirectUtil.getInstance().ADD_ADV_DIRECT_TITLE
        if (AdvDirectListModel.getInstance().isValidData()) {
            title = AdvDirectUtil.getInstance().UPD_ADV_DIRECT_TITLE
        }
        // The wellness variant shows its own top bar inside the dialog; the other variant uses the
        // base title bar, which onDestroyView hides again.
        if (mFromWellness) {
            showView(R.id.ll_dialog_top_bar)
            mDialogTitleTv.text = title
        } else {
            setTitleBarBelowText(title)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_add_adv_direct_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        super.mAQuery = AQuery(view)
        initView(view)
    }

    fun initView(rootView: View) {
        mSaveBtn = rootView.findViewById(R.id.btnSave)
        mCancelBtn = rootView.findViewById(R.id.btnCancel)
        mTopCross = rootView.findViewById(R.id.img_top_cross)
        // Text fields do not push into the view model as the user types, so they are copied here
        // first; checkValidation reads only the view model.
        mSaveBtn.setOnClickListener {
            mViewModel.updFname(TextUtils.getEditTextString(mFnameEt))
            mViewModel.updLname(TextUtils.getEditTextString(mLnameEt))
            mViewModel.updComments(TextUtils.getEditTextString(mCommentsEt))
            mViewModel.updOtherDirect(TextUtils.getEditTextString(mOtherDirectEt))
            if (!checkValidation()) {
                return@setOnClickListener
            }
            // The screen closes only from the save callback, so a failed save leaves the form open
            // with its values.
            AdvDirectUtil.getInstance().saveAdvDirect(act, mViewModel) {
                performBack()
            }
        }
        mCancelBtn.setOnClickListener {
            performBack()
        }
        mTopCross.setOnClickListener {
            performBack()
        }
        mDialogTitleTv = rootView.findViewById(R.id.tv_dialog_title)
        // Status Code is the only spinner passed as required, and its clear action is the only one
        // handleSpCross acts on.
        mStatusCodeSp = getSp("Status Code", R.id.sp_status_code, rootView, true)
        mPrefixSp = getSp("Prefix", R.id.sp_prefix, rootView, false)
        mRelationSp = getSp("Relationship", R.id.sp_relation, rootView, false)
        mUploadLl = rootView.findViewById(R.id.ll_attachments)
        mUploadBtnTv = rootView.findViewById(R.id.tv_upload_btn)
        // The picked file comes back through onActivityResult, and a captured photo comes back
        // through captureImage.
        mUploadBtnTv.setOnClickListener {
            ImageUtil.showAttachmentDialog(act, true, false, false)
        }
        // Must run after mStatusCodeSp exists; it adds options only when AdvDirectSettingsModel
        // has valid data.
        setStatusCodeSpAdapter()
        // Review and effective date fields are not typed into; a tap opens the pickers through
        // handleDateClick.
        mReviewEt = Util.getDisableFloatingInputWView(
            rootView,
            "Reviewed At",
            R.id.et_review_at,
            true,
            null,
            false
        )
        mReviewEt.setOnClickListener {
            handleDateClick(mReviewEt, true)
        }
        mEffDateEt = Util.getDisableFloatingInputWView(
            rootView,
            "Effective Date",
            R.id.et_effective_date,
            false,
            null,
            false
        )
        mEffDateEt.setOnClickListener {
            handleDateClick(mEffDateEt, false)
        }

        mOtherDirectEt = Util.getFloatingLabelInputWView(
            rootView,
            "Other Directives",
            R.id.et_other_directive,
            0,
            true
        )
        mFnameEt = Util.getFloatingLabelInputWView(rootView, "First Name", R.id.et_f_name, 0, false)
        mLnameEt = Util.getFloatingLabelInputWView(rootView, "Last Name", R.id.et_l_name, 0, false)
        mCommentsEt = Util.getFloatingLabelInputWView(rootView, "Comments", R.id.et_comments, 0, true)

        mLifeSuppRg = rootView.findViewById(R.id.rg_life_support)
        mAntibioRg = rootView.findViewById(R.id.rg_anti_bio)
        mIvFluidRg = rootView.findViewById(R.id.rg_iv_fluid)
        mTubefeedRg = rootView.findViewById(R.id.rg_tub_feed)
        mBProductRg = rootView.findViewById(R.id.rg_b_prod)
        mStatusRg = rootView.findViewById(R.id.rg_status)
        mVerifyRg = rootView.findViewById(R.id.rg_verified)
        // Family fields start locked, and the verifyBy observer unlocks them only for the
        // by-family choice.
        updFamVAccess(false)

        // The view model stores the status key, but the spinner shows titles, so the key is mapped
        // to its title before preselecting.
        val statusCode = mViewModel.statusCode.value
        val statusCodeStr = AdvDirectSettingsModel.getInstance().getStatusTitleByKey(statusCode)
        SpinnerUtil.setSpinnerDefaultData(mStatusCodeSp, statusCodeStr)
        // Keeps the free-text field visible when an existing record already has the Other status.
        if (TextUtils.areTwoStrEqIgnore(statusCodeStr, AdvDirectUtil.getInstance().OTHER)) {
            showView(R.id.et_other_directive)
        }
        val prefix = mViewModel.prefix.value
        SpinnerUtil.setSpinnerDefaultData(mPrefixSp, prefix)
        val relation = mViewModel.relation.value
        SpinnerUtil.setSpinnerDefaultData(mRelationSp, relation)
        // observe delivers the current value at once, so existing values fill the form as soon as
        // the view is built; viewLifecycleOwner stops the updates when the view is destroyed.
        mViewModel.reviewAt.observe(viewLifecycleOwner) {
            mReviewEt.setText(DateTimeUtil.getDisplayDateTimeFAMPM(it))
        }
        mViewModel.effDate.observe(viewLifecycleOwner) {
            mEffDateEt.setText(DateTimeUtil.getDisplayDateTimeFAMPM(it))
        }
        mViewModel.prefix.observe(viewLifecycleOwner) {
            SpinnerUtil.setSpinnerDefaultData(mPrefixSp, it)
        }
        mViewModel.fname.observe(viewLifecycleOwner) {
            mFnameEt.setText(it)
        }
        mViewModel.lname.observe(viewLifecycleOwner) {
            mLnameEt.setText(it)
        }
        mViewModel.relation.observe(viewLifecycleOwner) {
            SpinnerUtil.setSpinnerDefaultData(mRelationSp, it)
        }
        mViewModel.attachments.observe(viewLifecycleOwner) {
            updateUploadView()
        }
        mViewModel.comments.observe(viewLifecycleOwner) {
            mCommentsEt.setText(it)
        }
        mViewModel.otherDirect.observe(viewLifecycleOwner) {
            mOtherDirectEt.setText(it)
        }
        // A click pushes Yes/No into the model; the observer then calls check with the same id,
        // and RadioGroup.check returns early for the already checked id, so the round trip ends
        // there.
        mLifeSuppRg.setOnCheckedChangeListener { _: RadioGroup?, checkedId: Int ->
            val rb = rootView.findViewById<RadioButton>(checkedId)
            mViewModel.updLifeSupp(isYesSelected(rb))
        }
        mViewModel.lifeSupp.observe(viewLifecycleOwner) { isYes ->
            checkYesNo(mLifeSuppRg, isYes)
        }
        mAntibioRg.setOnCheckedChangeListener { _: RadioGroup?, checkedId: Int ->
            val rb = rootView.findViewById<RadioButton>(checkedId)
            mViewModel.updAntibio(isYesSelected(rb))
        }
        mViewModel.antibio.observe(viewLifecycleOwner) { isYes ->
            checkYesNo(mAntibioRg, isYes)
        }
        mIvFluidRg.setOnCheckedChangeListener { _, checkedId ->
            val rb = rootView.findViewById<RadioButton>(checkedId)
            mViewModel.updIVFluid(isYesSelected(rb))
        }
        mViewModel.ivFluid.observe(viewLifecycleOwner) { isYes ->
            checkYesNo(mIvFluidRg, isYes)
        }
        mTubefeedRg.setOnCheckedChangeListener { _: RadioGroup?, checkedId: Int ->
            val rb = rootView.findViewById<RadioButton>(checkedId)
            mViewModel.updTubeFeed(isYesSelected(rb))
        }
        mViewModel.tubeFeed.observe(viewLifecycleOwner) { isYes ->
            checkYesNo(mTubefeedRg, isYes)
        }
        mBProductRg.setOnCheckedChangeListener { _: RadioGroup?, checkedId: Int ->
            val rb = rootView.findViewById<RadioButton>(checkedId)
            mViewModel.updBProduct(isYesSelected(rb))
        }
        mViewModel.bProduct.observe(viewLifecycleOwner) { isYes ->
            checkYesNo(mBProductRg, isYes)
        }
        // Status stores the button's tag text, which the observer below compares with string
        // resources.
        mStatusRg.setOnCheckedChangeListener { _: RadioGroup?, checkedId: Int ->
            val rb = rootView.findViewById<RadioButton>(checkedId)
            mViewModel.updStatus(rb.tag.toString())
        }
        mViewModel.status.observe(viewLifecycleOwner) {
            // Maps the stored status text to a button, ignoring case; text matching neither
            // resource gives -1, and the group is left as it is.
            val id = if (TextUtils.areTwoStrEqIgnore(getString(R.string.reviewed_l_case), it)) {
                R.id.rb_reviewed
            } else if (TextUtils.areTwoStrEqIgnore(
                    getString(R.string.reviewed_detail_document_),
                    it
                )
            ) {
                R.id.rb_detail_doc
            } else {
                -1
            }
            if (id != -1) {
                mStatusRg.check(id)
            }
        }
        mVerifyRg.setOnCheckedChangeListener { _: RadioGroup?, checkedId: Int ->
            val rb = rootView.findViewById<RadioButton>(checkedId)
            mViewModel.updVerifyBy(rb.tag.toString())
        }
        mViewModel.verifyBy.observe(viewLifecycleOwner) {
            // Besides selecting the button, each known verifier toggles family field access; for
            // example "by family" unlocks prefix, relation and names, and the other two lock them
            // again.
            val id =
                if (TextUtils.areTwoStrEqIgnore(getString(R.string.by_patient), it)) {
                    updFamVAccess(false)
                    R.id.rb_by_pat
                } else if (TextUtils.areTwoStrEqIgnore(getString(R.string.by_family), it)) {
                    updFamVAccess(true)
                    R.id.rb_by_family
                } else if (TextUtils.areTwoStrEqIgnore(getString(R.string.by_med_record), it)) {
                    updFamVAccess(false)
                    R.id.rb_by_med
                } else {
                    -1
                }
            if (id != -1) {
                mVerifyRg.check(id)
            }
        }
    }

    // Checks the child radio button whose Yes/No tag matches the given value
    private fun checkYesNo(radioGroup: RadioGroup, isYes: Boolean?) {
        // Null means no choice has been made yet, so the group keeps its current state.
        if (isYes == null) {
            return
        }
        // Picks the first tagged RadioButton whose Yes-ness equals isYes; for example, with isYes
        // false the first tagged button whose tag is not "Yes" gets checked.
        for (index in 0 until radioGroup.childCount) {
            val child = radioGroup.getChildAt(index)
            if (child is RadioButton && child.tag != null && isYesSelected(child) == isYes) {
                radioGroup.check(child.id)
                return
            }
        }
    }


    /**
     * Checks run in order: status code, reviewed at, other directive when the status is Other,
     * then comments. The first failure shows a toast and stops. A null value skips the blank test
     * and passes; only a non-null blank string fails.
     */
    private fun checkValidation(): Boolean {
        val status = mViewModel.statusCode.value

        if (status?.isBlank() == true) {
            showToast(AdvDirectUtil.getInstance().EMPTY_STATUS_CODE)
            return false
        }

        val reviewedAt = mViewModel.reviewAt.value
        if (reviewedAt?.isBlank() == true) {
            showToast(AdvDirectUtil.getInstance().EMPTY_REVIEWED_AT)
            return false
        }

        // statusCode holds the key stored by the spinner listener, compared here with "Other"
        // ignoring case.
        if (status.equals("Other", true)) {
            val otherDirect = mViewModel.otherDirect.value
            if (otherDirect?.isBlank() == true) {
                showToast(AdvDirectUtil.getInstance().EMPTY_OTHER_DIRECTIVE)
                return false
            }
        }
        val comments = mViewModel.comments.value
        if (comments?.isBlank() == true) {
            showToast(AdvDirectUtil.getInstance().EMPTY_COMMENTS)
            return false
        }
        return true
    }


    private fun isYesSelected(rb: RadioButton): Boolean {
        // Only a tag equal to "Yes", ignoring case, counts as yes; any other tag, including a
        // missing one, which toString turns into "null", counts as no.
        return TextUtils.areTwoStrEqIgnore(rb.tag.toString(), "Yes")
    }

    private fun handleDateClick(et: EditText, forReview: Boolean) {
        // Both pickers write into the same EditText. The shared time-set listener is replaced on
        // every click, so it always serves the field clicked last.
        DateTimePickerUtil.getInstance().showTimePickerDialog(act, et, false, false)
        DateTimePickerUtil.getInstance().showDatePickerDialog(act, et, false, false)
        DateTimePickerUtil.getInstance().setOnTimeSetCustomListener {
            val selectDate = et.text.toString()
            // The text written by the pickers is turned into server format, stored, and then
            // rewritten from the stored value in display form.
            val date = DateTimeUtil.getServerDateTime(selectDate)
            if (forReview) {
                mViewModel.updReviewAt(date)
                et.setText(DateTimeUtil.getDisplayDateTimeFAMPM(mViewModel.reviewAt.value))
            } else {
                mViewModel.updEffDate(date)
                et.setText(DateTimeUtil.getDisplayDateTimeFAMPM(mViewModel.effDate.value))
            }
        }
    }

    private fun updFamVAccess(enable: Boolean) {
        // Locking goes through SpinnerUtil.disableSpinner, while unlocking just re-enables the
        // spinners and refills their adapters, because the demographic data may have arrived after
        // onCreate.
        if (!enable) {
            SpinnerUtil.disableSpinner(act, mPrefixSp)
            SpinnerUtil.disableSpinner(act, mRelationSp)
        } else {
            mPrefixSp.isEnabled = true
            mRelationSp.isEnabled = true
            setFamilyAdapters()
        }
        mFnameEt.isEnabled = enable
        mLnameEt.isEnabled = enable
    }


    private fun setStatusCodeSpAdapter() {
        // Without valid settings data the status spinner gets no options and no selection
        // listener.
        if (AdvDirectSettingsModel.getInstance().isValidData()) {
            SpinnerUtil.setSpinnerAdapter(
                act,
                mStatusCodeSp,
                SpinnerUtil.getSpinnerData(AdvDirectSettingsModel.getInstance().response!!.data!!.statusOpts)
            ) {
                // Full code sets all five groups to Yes, while partial code and Other set them to
                // No. DNR keeps the values and passes false to disableAllFile. None and Refused
                // set everything to No, pass false for all groups, then true for blood products. A
                // key matching none of these leaves the groups untouched.
                val control = it.dataItem as MetaKeyTitle
                if (control.key == AdvDirectUtil.getInstance().FULL_CODE) {
                    allYesNoFile(true)
                } else if (control.key == AdvDirectUtil.getInstance().PARTIAL_CODE) {
                    allYesNoFile(false)
                } else if (control.key == AdvDirectUtil.getInstance().DNR) {
                    disableAllFile(false)
                } else if (control.key == AdvDirectUtil.getInstance().NONE) {
                    noneOnFile()
                } else if (control.key == AdvDirectUtil.getInstance().REFUSED) {
                    noneOnFile()
                } else if (control.key == AdvDirectUtil.getInstance().OTHER) {
                    allYesNoFile(false)
                }

                // Unlike the key checks above, visibility of the other-directive field compares
                // the title with OTHER.
                if (TextUtils.areTwoStrEqIgnore(
                        AdvDirectUtil.getInstance().OTHER,
                        control.title
                    )
                ) {
                    showView(R.id.et_other_directive)
                } else {
                    goneView(R.id.et_other_directive)
                }
                // Stored last, after the presets, so the view model ends with the chosen key.
                mViewModel.updStatusCode(control.key)
            }
        }
    }

    private fun allYesNoFile(possitive: Boolean) {
        // Passes true to disableAllFile before setting values, so a group that noneOnFile or DNR
        // left with false gets true again; the five upd calls then drive checkYesNo through the
        // observers.
        disableAllFile(true)
        mViewModel.updLifeSupp(possitive)
        mViewModel.updAntibio(possitive)
        mViewModel.updIVFluid(possitive)
        mViewModel.updTubeFeed(possitive)
        mViewModel.updBProduct(possitive)
    }

    private fun disableAllFile(enable: Boolean) {
        Util.disableRadioGroup(mLifeSuppRg, enable)
        Util.disableRadioGroup(mAntibioRg, enable)
        Util.disableRadioGroup(mIvFluidRg, enable)
        Util.disableRadioGroup(mTubefeedRg, enable)
        Util.disableRadioGroup(mBProductRg, enable)
    }

    private fun noneOnFile() {
        // The order matters: allYesNoFile first passes true for all groups, then the flags are
        // overwritten with false, and finally blood products alone gets true.
        allYesNoFile(false)
        disableAllFile(false)
        Util.disableRadioGroup(mBProductRg, true)
    }


    private fun getSp(
        hint: String,
        viewId: Int,
        rootView: View,
        required: Boolean,
    ): MaterialSpinner {
        // The wellness variant always passes false as the required flag and needs rootView; the
        // other variant uses the caller's flag. Both send the hint to handleSpCross on clear.
        val spStatusCode: MaterialSpinner = if (mFromWellness) {
            SpinnerUtil.getCustomSpinnerForDialog(act, rootView, hint, viewId, false) {
                handleSpCross(hint)
            }
        } else {
            SpinnerUtil.getCustomSpinner(act, hint, viewId, required) {
                handleSpCross(hint)
            }
        }
        return spStatusCode
    }

    private fun handleSpCross(captionTxt: String) {
        // Matches the hint text given in initView, so clearing Status Code stores NONE as the key
        // and sets every treatment group to No.
        if (captionTxt == "Status Code") {
            mViewModel.updStatusCode(NONE)
            allYesNoFile(false)
        }
    }

    private fun setFamilyAdapters() {
        // Prefix options come from titles and relation options from a plain string list; in both
        // cases the selected item's toString is what gets stored.
        if (DemographicSettingModel.getInstance().isValidData()) {
            SpinnerUtil.setSpinnerAdapter(
                act,
                mPrefixSp,
                SpinnerUtil.getSpinnerData(DemographicSettingModel.getInstance().response!!.data!!.titles)
            ) {
                val control = it.toString()
                mViewModel.updPrefix(control)
            }
            SpinnerUtil.setSpinnerAdapter(
                act,
                mRelationSp,
                SpinnerUtil.getSpinnerDataForString(DemographicSettingModel.getInstance().response!!.data!!.relationships)
            ) {
                val control = it.toString()
                mViewModel.updRelation(control)
            }
        }
    }


    private fun updateUploadView() {
        val list = mViewModel.attachments.value
        // The empty label shows only when the attachment list is not valid per ListUtil; the rows
        // are rebuilt with the delete listener either way.
        if (ListUtil.isValidList(list)) {
            goneView(R.id.tv_empty_uploads)
        } else {
            showView(R.id.tv_empty_uploads)
        }

        ImageUtil.updateAttachmentViewAllFDialog(
            act,
            NONE,
            mUploadLl,
            list,
            mAttachmentDelClickListener
        )
    }

    /**
     * Called by name through CallBack, so the method name must match the "eFaxAttachmentCallBack"
     * string. It builds a file attachment whose fileId and attachmentId both come from the upload
     * response.
     */
    fun eFaxAttachmentCallBack(callie: Any?, model: Any?) {
        UploadFileModel.getInstance().setList(model as UploadFileModel?)
        // An attachment is added only when the code check passes and the response has data;
        // otherwise the upload leaves the list unchanged, with no message.
        if ((NONE + UploadFileModel.getInstance().response.code).equals("0", true)
            && UploadFileModel.getInstance().response.data != null
        ) {
            val obj = AttachmentModel()
            obj.title = mUploadFileName
            obj.name = mUploadFileName
            obj.id = NONE
            obj.type = "file"
            obj.fileId = UploadFileModel.getInstance().response.data.attachmentId
            obj.attachmentId = UploadFileModel.getInstance().response.data.attachmentId
            mViewModel.addAttachment(obj)
            updateUploadView()
        }
    }

    /**
     * Reached through the "imageUploadCallback" CallBack name. The success check goes through
     * ServiceUtil.isValidCode, and the attachment object comes from UploadFileUtil with type
     * "image".
     */
    fun imageUploadCallback(caller: Any?, model: Any?) {
        UploadFileModel.getInstance().setList(model as UploadFileModel?)
        if (ServiceUtil.isValidCode(NONE + UploadFileModel.getInstance().response.code)
            && UploadFileModel.getInstance().response.data != null
        ) {
            val attachModel = UploadFileUtil.getAttachObjFAdvDirect(
                mUploadFileName,
                null,
                "image"
            )
            mViewModel.addAttachment(attachModel)
            updateUploadView()
        }
    }

    override fun onDestroyView() {
        hideTitleBarBelowTv()
        // Clearing the spinner listeners drops lambdas that hold this fragment. Exceptions are
        // swallowed, so a spinner that was never initialised cannot block super.onDestroyView.
        try {
            mStatusCodeSp = clearSpListener(mStatusCodeSp)
            mPrefixSp = clearSpListener(mPrefixSp)
            mRelationSp = clearSpListener(mRelationSp)
        } catch (ignored: Exception) {
        }
        super.onDestroyView()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0 is handled as the file picker. The file is rebuilt as path plus name, and
        // the name is stored before uploading so the callback can label it. A missing name or path
        // is ignored.
        if (requestCode == 0) {
            if (data != null) {
                val path = ImageUtil.getPickerFilePath(data)
                val name = ImageUtil.getPickerFileName(data)
                if (name.isNotEmpty()) {
                    if (path.isNotEmpty()) {
                        try {
                            mUploadFileName = name
                            patientService!!.uploadEFaxFile(
                                File(path + name),
                                CallBack(this, "eFaxAttachmentCallBack")
                            )
                        } catch (e: java.lang.Exception) {
                            Logger.logException(e)
                            ToastUtil.getInstance().showToastMsg(act, "Error: " + e.message)
                        }
                    }
                }
            }
        } else {
            // Every other request code goes to ImageCaptureUtil with the main activity instance;
            // captured files arrive later in captureImage.
            ImageCaptureUtil.getInstance().handleImageAfterCapture(
                MainActivity.sMainInstance, resultCode, requestCode, data, null, -1, 14.4f, 16.4f
            )
        }
    }

    override fun captureImage(referenceFile: File?) {
        // The upload name is taken from the captured file before the upload starts, and
        // referenceFile must not be null.
        this.mImageBitmap = ImageCaptureUtil.getInstance().getBitmapFromFile(referenceFile)
        mUploadFileName = referenceFile!!.name
        patientService?.uploadEFaxFile(
            referenceFile,
            CallBack(this, "imageUploadCallback")
        )
    }

    override fun passImageIntent(imageIntent: Intent?, requestCode: Int) {
        // Started from the fragment so the result is delivered to this fragment's
        // onActivityResult.
        startActivityForResult(imageIntent, requestCode)
    }

    private fun performBack() {
        // A wellness dialog is dismissed; otherwise the base class pops back.
        if (mFromWellness) {
            cancelDialog()
        } else {
            popupBackDefault()
        }
    }

    private fun cancelDialog() {
        if (dialog != null) {
            dialog!!.dismiss()
            dialog!!.cancel()
        }
    }


    companion object {
        /**
         * The direction string is put into the arguments bundle under "direction_key", which
         * onCreate reads back.
         */
        fun getInstance(direct: String): AddAdvDirectDialogFragment {
            val frag = AddAdvDirectDialogFragment()
            val args = Bundle()
            args.putSerializable("direction_key", direct)
            frag.arguments = args
            return frag
        }
    }
}
