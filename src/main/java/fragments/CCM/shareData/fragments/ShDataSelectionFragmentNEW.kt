/*
 * Shows a patient's share-data selection screen: a checklist of clinical record categories backed
 * by the ShareDataModelNEW singleton, plus collapsible sections for attached encounters,
 * referrals, letters/orders, billing data, lab and radiology results, documents and uploaded
 * files. Attachment lists live in singleton models or in this class's companion lists, so they
 * outlive the view; each section's attach action pushes a list screen whose data-pass listener
 * refreshes that section after a short delay. Process turns the checked categories and every
 * attachment into numbered ShDataOrderReqModelNEW entries, builds a JSON parameter object and
 * pushes OrderRequestListFragmentNEW, whose done callback either hands the result to the fax
 * listener or resets the screen. Views must be bound in onViewCreated before any update or reset
 * call, because those methods write into the bound lists and layouts.
 */
package fragments.CCM.shareData.fragments

import activities.MainActivity
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.androidquery.AQuery
import fragments.ACL.GlobalACLModel
import fragments.BaseFragment
import fragments.CCM.Interventions.fragments.CCMRadiologyListFragment
import fragments.CCM.shareData.models.AttachLetterModel
import fragments.CCM.shareData.models.AttachRadResultModel
import fragments.CCM.shareData.models.PatAttachLabResultModelNEW
import fragments.CCM.shareData.models.ShDataOrderReqModelNEW
import fragments.CCM.shareData.models.ShareDataModelNEW
import fragments.CCM.shareData.utils.ShDataUtilNEW
import fragments.Documents.DocumentsListFragment
import fragments.Documents.DocumentsParentFragment
import fragments.ESuperBill.ESuperBillChargeDataListFragment
import fragments.ESuperBill.ESuperBillUtil
import fragments.ESuperBill.model.ESuperBillChargeData
import fragments.ESuperBill.model.PatAttachChargeDataModel
import fragments.Fax.fragments.SendFaxFragment
import fragments.Fax.models.PatAttachEncModel
import fragments.Fax.models.PatAttachReferralModel
import fragments.Fax.models.PatientRecordDataModel
import fragments.Inbox.FileAttachmentModel
import fragments.Labs.LabsListNewFragment
import fragments.Referral.ReferralListFragment
import fragments.encounter.EncounterUtil
import fragments.encounter.PatientEncounterListFragment
import fragments.encounter.models.EncounterData
import fragments.encounter.models.EncounterListSearchModel
import fragments.encounter.models.EncountersListModel
import fragments.letterAndOrders.LetterOrdersListFragment
import fragments.letterAndOrders.model.LetterOrderModel
import interfaces.CaptureImageListener
import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.Locale
import kotlinx.coroutines.runBlocking
import listener.OnFaxShDataListener
import models.Labs.LabSettingsModel
import models.Patient
import models.UploadFileModel
import org.json.JSONException
import org.json.JSONObject
import org.evsarix.carecinch.R
import services.CallBack
import services.PatientService
import util.utilities.AppData
import util.utilities.CCMUtils
import util.utilities.Constants
import util.utilities.DateTimePickerUtil
import util.utilities.DateTimeUtil
import util.utilities.DialogUtil
import util.utilities.ERXUtils
import util.utilities.FloatLabeledEditText
import util.utilities.GsonUtil
import util.utilities.ImageCaptureUtil
import util.utilities.ImageUtil
import util.utilities.InputUtil
import util.utilities.Logger
import util.utilities.TextUtils
import util.utilities.ToastUtil
import util.utilities.UploadFileUtil
import util.utilities.Util
import util.utilities.appDialog.SearchUtil
import util.utilities.listAdapterUtil.ListUtil
import util.utilities.recyclerViewUtil.RecyclerViewUtil

class ShDataSelectionFragmentNEW : BaseFragment(), View.OnClickListener, CaptureImageListener {
    /**
     * Receives the chosen data at most once in the fax flow; processData clears it right after
     * calling it.
     */
    private var mShDoneListener: OnFaxShDataListener? = null
    private lateinit var mEncounterRv: RecyclerView
    private lateinit var mReferralRv: RecyclerView
    private lateinit var mLettersRv: RecyclerView
    private lateinit var mBillingDataRv: RecyclerView
    private lateinit var mLabResultRv: RecyclerView
    private lateinit var mRadResultRv: RecyclerView
    /**
     * Read from the arguments in onCreate; it selects fax or care plan behaviour, can hide the
     * Process button, and decides whether onDestroy clears the share-data models.
     */
    private var mNavigationDirection = NONE
    private var mCbRPM: CheckBox? = null
    private var mCbCCM: CheckBox? = null
    private var mRootView: View? = null
    /**
     * Taken from the "key" argument; when true, onViewCreated clears the model and resets once,
     * then sets it back to false so a later onViewCreated on the same instance keeps the
     * selections.
     */
    private var mIsClearReq: Boolean = false
    private var mShareDataLv: RecyclerView? = null
    /**
     * Set in setShareDataListAdapter; performReset dereferences it with !!, so the adapter must be
     * set before any reset.
     */
    private var mShareDataRCAdapter: ShareDataRCAdapter? = null
    private var patientService: PatientService? = null
    /**
     * Parent containers of the attachment sections, shown and hidden together with their lists by
     * the header toggles and released in onDestroyView.
     */
    private var mEncParentV: View? = null
    private var mRefParentV: View? = null
    private var mLetterParentV: View? = null
    private var mLabResultParentV: View? = null
    private var mRadResultParentV: View? = null
    private var mBillDataParentV: View? = null


    /**
     * Puts the direction, patient and clear flag into the argument Bundle; the listener is not in
     * the Bundle and is kept only in the instance field through setListener.
     */
    companion object {
        fun newInstance(
            direction: String?, isClearReq: Boolean, patient: Patient?,
            shDoneListener: OnFaxShDataListener?
        ): ShDataSelectionFragmentNEW {
            val sdsfnew = ShDataSelectionFragmentNEW()
            val b = Bundle()
            putArgDirStr(b, direction)
            b.putSerializable("patientPassingKey", patient)
            b.putBoolean("key", isClearReq)
            sdsfnew.setArguments(b)

            shDoneListener?.let {
                sdsfnew.setListener(it)
            }
            return sdsfnew
        }

        /**
         * Shared by every instance of this fragment; both upload callbacks append to it, the
         * delete listener removes from it, and performReset empties it.
         */
        var mUploadList = ArrayList<FileAttachmentModel>()
        /**
         * Shared across instances like mUploadList; the shown code reads it when building
         * requests, removes single entries on delete, and empties it in performReset.
         */
        var docAttachmentList = ArrayList<FileAttachmentModel>()

        /**
         * Given to the lab search dialog as its selection; getSelectLabText, getLabIds and
         * getLabNames all read from it, and it is not cleared by performReset.
         */
        var selectedLabList = ArrayList<LabSettingsModel.Lab>()
    }

    /**
     * Same view as shareDataRecyclerView, bound here as a plain View so the Clinical Records
     * header can toggle it.
     */
    private var mClinicalChildLl: View? = null
    private var mUploadLl: LinearLayout? = null
    private var mDocAttachedLl: LinearLayout? = null
    private var mDocParentV: View? = null
    private var mUploadParentV: View? = null


    /**
     * Prefers the app-wide selected patient; the patient passed in the arguments is used only when
     * none is set, and it then also becomes the global selection.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        patientService = PatientService(act)
        mNavigationDirection = getArgDirStr()

        mSelectedPatient = AppData.getInstance().selectedPatient
        if (isValidArgs) {
            val patientPassingObj: Serializable? = arguments!!.getSerializable("patientPassingKey")

            if (mSelectedPatient == null && patientPassingObj != null) {
                mSelectedPatient = patientPassingObj as Patient
                AppData.getInstance().selectedPatient = mSelectedPatient
            }
            // Only read when the arguments are valid; otherwise mIsClearReq keeps its default
            // false.
            mIsClearReq = getArgBool("key")
        }
        setSubTitle()
    }

    /**
     * Drops the view references so the destroyed layout is not held; the lateinit RecyclerViews
     * are reassigned in the next onViewCreated.
     */
    override fun onDestroyView() {
        hideTitleBarBelowTv()
        mRootView = null
        mAQuery = null
        mClinicalChildLl = null
        mDocParentV = null
        mEncParentV = null
        mRefParentV = null
        mLetterParentV = null
        mLabResultParentV = null
        mRadResultParentV = null
        mBillDataParentV = null
        mUploadParentV = null

        super.onDestroyView()
    }


    /**
     * In the fax share-data flow the models are left filled after this fragment goes; in every
     * other flow they are cleared here.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!ShDataUtilNEW.getInstance().isFromFaxShareData(mNavigationDirection))
            ShDataUtilNEW.clearShDataModels()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_shareccd_new, container, false)
    }

    /**
     * Binds every list and layout first, because the header wiring, the update calls and the reset
     * all read these fields.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and again in onResume, and removed in onPause, so image capture results
        // reach this fragment only while it is in front.
        ImageCaptureUtil.getInstance().setCaptureImageListener(this)
        mRootView = view
        mAQuery = AQuery(act, view)

        runBlocking {
            mEncounterRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(
                mAQuery, R.id.rv_encounters
            )

            mReferralRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(
                mAQuery, R.id.rv_referrals
            )


            mLettersRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(
                mAQuery, R.id.rv_letters
            )

            mBillingDataRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(
                mAQuery, R.id.rv_bill_data
            )


            mLabResultRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(
                mAQuery, R.id.rv_lab_results
            )

            mRadResultRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(
                mAQuery, R.id.rv_rad_results
            )


            // The casts require these ids to be LinearLayouts in fragment_shareccd_new; a
            // different view type throws ClassCastException.
            mUploadLl = mAQuery.id(R.id.attachmentsLayout).view as LinearLayout
            mDocAttachedLl = mAQuery.id(R.id.ll_documents).view as LinearLayout
            mClinicalChildLl = mAQuery.id(R.id.shareDataRecyclerView).view as View

            mDocParentV = mAQuery.id(R.id.ll_doc_parent).view as View
            mEncParentV = mAQuery.id(R.id.ll_enc_parent).view as View
            mRefParentV = mAQuery.id(R.id.ll_ref_parent).view as View
            mLetterParentV = mAQuery.id(R.id.ll_letter_parent).view as View
            mLabResultParentV = mAQuery.id(R.id.ll_lab_result_parent).view as View
            mRadResultParentV = mAQuery.id(R.id.ll_rad_result_parent).view as View
            mBillDataParentV = mAQuery.id(R.id.ll_bill_parent).view as View
            mUploadParentV = mAQuery.id(R.id.ll_upload_parent).view as View

            mAQuery.id(R.id.spinnerFrom).gone()
            mAQuery.id(R.id.llEmailFrom).visible()
        }

        // Tapping a list re-reads its singleton model and redraws that section.
        mEncounterRv.setOnClickListener { updateEncView() }
        mReferralRv.setOnClickListener { updateRefView() }
        mLettersRv.setOnClickListener { updateLetterView() }
        mBillingDataRv.setOnClickListener { updateBillDataView() }
        mLabResultRv.setOnClickListener { updateLabResultView() }
        mRadResultRv.setOnClickListener { updateRadResultView() }

        // Clinical Records passes no parent view, so its toggle hides or shows only the checklist.
        handleHeaderClick(R.id.h_clinical, "Clinical Records", mClinicalChildLl, null)
        handleHeaderClick(R.id.h_upload, "Uploads", mUploadLl, mUploadParentV)
        handleHeaderClick(R.id.h_documents, "Documents", mDocAttachedLl, mDocParentV)
        handleHeaderClick(R.id.h_encounters, "Encounters", mEncounterRv, mEncParentV)
        handleHeaderClick(R.id.h_referrals, "Referrals", mReferralRv, mRefParentV)
        handleHeaderClick(R.id.h_letters, "Letters/Orders", mLettersRv, mLetterParentV)
        handleHeaderClick(R.id.h_bill_data, "Billing Data", mBillingDataRv, mBillDataParentV)
        handleHeaderClick(R.id.h_lab_result_data, "Lab Results", mLabResultRv, mLabResultParentV)
        handleHeaderClick(R.id.h_rad_result_data, "Radiology Results", mRadResultRv, mRadResultParentV)

        // The buttons are relabelled in code; onClick sends Process to processData and Reset to
        // performReset.
        mAQuery.id(R.id.btnSave).text("Process").clicked(this)
        mAQuery.id(R.id.btnCancel).text("Reset").clicked(this)
        updateUploadView()
        updateDocView()

        // Process is hidden only when the ACL denies sending and a direction is present; with no
        // direction it stays visible whatever the ACL says.
        if (!GlobalACLModel.getInstance().isShareDataSend() && TextUtils.isTextValid(mNavigationDirection))
            mAQuery.id(R.id.btnSave).gone()
        else mAQuery.id(R.id.btnSave).visible()


        mShareDataLv = mAQuery.id(R.id.shareDataRecyclerView).view as RecyclerView

        // Needs mShareDataLv bound on the previous line, since it sets the adapter on it.
        setShareDataListAdapter()

        // The "For" row is hidden in both the care plan and the fax flows.
        if (CCMUtils.isFromCarePlan(mNavigationDirection) ||
            ShDataUtilNEW.getInstance().isFromFaxShareData(mNavigationDirection)
        ) {
            mAQuery.id(R.id.llFor).gone()
        }
        mCbRPM = mAQuery.id(R.id.cbRPM).checkBox
        mCbCCM = mAQuery.id(R.id.cbCCM).checkBox

        // Each checkbox is enabled only when the patient's program status allows it; processData
        // sends their checked states as is_ccm and is_rpm.
        mCbRPM!!.setEnabled(mSelectedPatient.isRPMActive());
        mCbCCM!!.setEnabled(mSelectedPatient.isCCMActiveOrPaused());

        // Clicking one program checkbox unchecks the other, so after any click both are never left
        // checked.
        mCbRPM!!.setOnClickListener { mCbCCM!!.setChecked(false) }

        mCbCCM!!.setOnClickListener {
            mCbRPM!!.setChecked(false)
        }

        // Fills each section from its current model, so attachments picked earlier show again when
        // the view is rebuilt.
        updateEncView()

        updateRefView()

        updateBillDataView()

        updateLabResultView()

        updateRadResultView()

        updateLetterView()
        // Runs after the sections and adapter exist, because performReset redraws them and calls
        // notifyDataSetChanged on the adapter.
        if (mIsClearReq) {
            ShareDataModelNEW.clearModel()
            performReset()
            mIsClearReq = false
        }


    }


    override fun onStart() {
        super.onStart()

    }

    /**
     * Sets the subtitle again because onPause hides the title bar text.
     */
    override fun onResume() {
        super.onResume()
        ImageCaptureUtil.getInstance().setCaptureImageListener(this)
        setSubTitle()
    }

    override fun onPause() {
        super.onPause()
        hideTitleBarBelowTv()
        ImageCaptureUtil.getInstance().setCaptureImageListener(null)
    }

    /**
     * The subtitle, e.g. a patient named Ann Lee gives "Ann Lee's data", is set only in the fax
     * flow and only with a patient.
     */
    private fun setSubTitle() {
        if (ShDataUtilNEW.getInstance().isFromFaxShareData(mNavigationDirection) && mSelectedPatient != null) {
            setTitleBarBelowText(mSelectedPatient.fullName + "'s data")
        }
    }


    /**
     * Called by newInstance; set before the fragment is shown so processData can deliver the fax
     * result.
     */
    fun setListener(listener: OnFaxShDataListener) {
        mShDoneListener = listener
    }


    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnSave -> processData()
            R.id.btnCancel -> performReset()
        }
    }

    /**
     * Request code 0 is handled as a file picker result and uploaded; every other code goes to
     * ImageCaptureUtil, which reports back through captureImage.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 0) {
            if (data != null) {
                // The file is opened at path plus name, so a path of "/x/" and a name of "a.pdf"
                // give "/x/a.pdf"; an empty name or path skips the upload.
                val imagePath: String = ImageUtil.getPickerFilePath(data)
                val imageName: String = ImageUtil.getPickerFileName(data)

                if (imageName.length > 0) {
                    if (imagePath.length > 0) {
                        try {
                            initService()
                            // The name is stored before the asynchronous upload so
                            // eFaxAttachmentCallBack can use it as the attachment title.
                            mUploadFileName = imageName
                            patientService!!.uploadEFaxFile(File(imagePath + imageName), CallBack(this, "eFaxAttachmentCallBack"))
                        } catch (e: Exception) {
                            Logger.logException(e)
                            ToastUtil.getInstance().showToastMsg(act, "Error: " + e.message)
                        }
                    }
                }
            }
        } else {
            ImageCaptureUtil.getInstance().handleImageAfterCapture(
                MainActivity.sMainInstance, resultCode, requestCode, data,
                null, -1, 14.4f, 16.4f
            )
        }
    }


    /**
     * Its name is the string given to CallBack in onActivityResult; it stores the response in the
     * UploadFileModel singleton before reading the code.
     */
    fun eFaxAttachmentCallBack(callie: Any?, model: Any?) {
        UploadFileModel.getInstance().setList(model as UploadFileModel?)
        // Success is a response code that reads "0", ignoring case; any other code, or a response
        // without data, adds nothing.
        if ((NONE + UploadFileModel.getInstance().response.code).equals("0", ignoreCase = true)) {
            if (UploadFileModel.getInstance().response.data != null) {
                val attachmentModel = FileAttachmentModel()
                attachmentModel.title = mUploadFileName
                attachmentModel.id = NONE
                attachmentModel.type = "file"
                // The server attachment id goes into fileId, which getSelectedOptions sends as the
                // content of each upload entry; the local id stays NONE.
                attachmentModel.fileId = UploadFileModel.getInstance().response.data.attachmentId
                mUploadList!!.add(attachmentModel)
                updateUploadView()
            }
        }
    }

    /**
     * Holds the name of the upload started last; either callback reads whatever is stored here
     * when it runs.
     */
    private var mUploadFileName: String = NONE

    /**
     * The category list is rebuilt from the patient's CCM and pregnancy flags before the adapter
     * reads it, so which rows appear depends on those two values.
     */
    private fun setShareDataListAdapter() {
        if (ShareDataModelNEW.getInstance() != null)
            ShareDataModelNEW.getInstance()!!.initDataList(
                mSelectedPatient.isCCMInActive(), mSelectedPatient.isPatPregnant()
            )

        mShareDataRCAdapter = ShareDataRCAdapter()
        mShareDataLv!!.setAdapter(mShareDataRCAdapter)
        ERXUtils.setRecyclerSettingForShareData(act, mShareDataLv)

    }


    /**
     * Reads rows straight from the ShareDataModelNEW singleton on every bind, so edits made here
     * go into the model that getSelectedOptions later reads.
     */
    inner class ShareDataRCAdapter : RecyclerView.Adapter<ShareDataRCAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.patient_record_data_item, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
            val data: ShareDataModelNEW.ShareData? = ShareDataModelNEW.getInstance()?.dataList?.get(position)
            // "_s" becomes " S" for display only, so a title like "Care_summary" shows as "Care
            // Summary" while the model keeps the original.
            holder.titleChkBox.setText(data?.dataTitle!!.replace("_s", " S"))
            holder.titleChkBox.setChecked(data.isSelected)
            // Reset on every bind because holders are recycled; only selected rows whose option is
            // allowed show the range choice again.
            holder.rangeRg.visibility = View.GONE
            holder.labSearchEt!!.setVisibility(View.GONE)
            if (data.isSelected) {
                if (ShareDataModelNEW.getInstance()!!.isAllowedOption(data.dataTitle!!)) {
                    holder.rangeRg.visibility = View.VISIBLE
                    // Either date being set is enough to check the range button and show both date
                    // fields.
                    if (TextUtils.isAnyValidValues(data.startDate, data.endDate)) {
                        holder.rangeRg.check(R.id.rb_range)
                        holder.startDateEt!!.setText(data.startDate)
                        holder.endDateEt!!.setText(data.endDate)
                        holder.datesView.visibility = View.VISIBLE
                    }
                    // Only the "Labs" row shows the lab picker, prefilled from selectedLabList.
                    if (TextUtils.areTwoStrEqIgnore(data.dataTitle, "Labs")) {
                        holder.labSearchEt!!.setVisibility(View.VISIBLE)
                        holder.labSearchEt!!.setText(getSelectLabText())
                    }
                }
            }
            // Flips the model flag rather than reading the checkbox, then redraws all rows 300 ms
            // later so the range and lab controls appear or disappear.
            holder.titleChkBox.setOnClickListener {
                val data =
                    ShareDataModelNEW.getInstance()?.dataList?.get(position)!!
                val selectedStatus = !ShareDataModelNEW.getInstance()?.dataList!![position].isSelected
                data.isSelected = selectedStatus
                mUiHandler.postDelayed(
                    { notifyDataSetChanged() }, 300
                )
            }
            // The lab picker is wired only when lab settings hold valid labs; otherwise tapping
            // the field does nothing.
            if (LabSettingsModel.getInstance().isValidLabs) {
                holder.labSearchEt!!.setOnClickListener {
                    SearchUtil.getInstance().loadSearchDialog(this@ShDataSelectionFragmentNEW,
                        LabSettingsModel.getInstance().response
                            .data.labs, getStr(R.string.labs), selectedLabList, false, false
                    ) { datum ->
                        val strLabText: String = getSelectLabText()
                        holder.labSearchEt!!.setText(strLabText)
                        val data =
                            ShareDataModelNEW.getInstance()?.dataList
                        data!![position].labs = strLabText
                    }
                }
            }

            // Both date fields open the same date picker; the end field gets it through
            // getDateListener.
            holder.startDateEt!!.setOnClickListener {  DateTimePickerUtil.getInstance().showDatePickerDialog(act, holder.startDateEt, false, false) }
            holder.endDateEt!!.setOnClickListener(getDateListener(holder.endDateEt))
            // Choosing another option only hides the date fields; the dates stay in the model and
            // still count in getSelectedOptions.
            holder.rangeRg.setOnCheckedChangeListener { group, checkedId ->
                holder.datesView.visibility =
                    if (group.checkedRadioButtonId == R.id.rb_range) View.VISIBLE else View.GONE
            }

            // Keep the typed dates in the shared model for this row
            holder.startDateEt!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // The position captured at bind time chooses the row that receives the typed
                    // start date.
                    ShareDataModelNEW.getInstance()?.dataList?.get(position)?.startDate = s.toString()
                }
            })
            holder.endDateEt!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    ShareDataModelNEW.getInstance()?.dataList?.get(position)?.endDate = s.toString()
                }
            })

        }

        /**
         * Counts rows in the singleton list; the !! requires ShareDataModelNEW to exist whenever
         * the adapter is attached.
         */
        override fun getItemCount(): Int {
            return ShareDataModelNEW.getInstance()!!.dataList.size
        }

        /**
         * The three inputs come from getFloatingLabelInput, which also passes them through
         * Util.markDisableEditText, so dates and labs are set through pickers and dialogs.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var titleChkBox: CheckBox
            var optionRadioGrp: RadioGroup
            var rangeRg: RadioGroup
            var datesView: LinearLayout
            var labSearchEt: EditText?
            var startDateEt: EditText?
            var endDateEt: EditText?

            init {
                titleChkBox = itemView.findViewById(R.id.shareTitleChkbx)
                optionRadioGrp = itemView.findViewById(R.id.optionGrp)
                rangeRg = itemView.findViewById(R.id.rg_range)
                datesView = itemView.findViewById(R.id.ll_date_parent)
                labSearchEt = getFloatingLabelInput(itemView, "Select Labs", R.id.et_lab_search, 0, false)
                startDateEt = getFloatingLabelInput(itemView, "Start", R.id.et_start_date, 0, false)
                endDateEt = getFloatingLabelInput(itemView, "End", R.id.et_end_date, 0, false)
            }
        }
    }


    /**
     * The tapped view's tag must be the FileAttachmentModel to remove; only dialog choice 0
     * removes it and redraws the upload section.
     */
    private val mAttachmentDelClickListener = View.OnClickListener { v: View ->
        DialogUtil.showConformationDialog(act,
            DialogUtil.CONFIRM,
            "Are you sure, you want to delete this attachment"
        ) { which ->
            if (which == 0) {
                val attModel: FileAttachmentModel = v.tag as FileAttachmentModel
                if (ListUtil.isValidList(mUploadList)) {
                    mUploadList!!.remove(attModel)
                    updateUploadView()
                }
            }
        }
    }


    /**
     * Same as the upload delete listener but works on docAttachmentList and redraws the documents
     * section.
     */
    private val mDocAttachDelClickListener = View.OnClickListener { v: View ->
        DialogUtil.showConformationDialog(act,
            DialogUtil.CONFIRM,
            "Are you sure, you want to delete this attachment"
        ) { which ->
            if (which == 0) {
                val attModel: FileAttachmentModel = v.tag as FileAttachmentModel
                if (ListUtil.isValidList(docAttachmentList)) {
                    docAttachmentList!!.remove(attModel)
                    updateDocView()
                }
            }
        }
    }


    /**
     * Bitmap of the latest captured image, read by imageUploadCallback when it builds the
     * attachment entry.
     */
    private var mImageBitmap: Bitmap? = null

    /**
     * CaptureImageListener callback: the bitmap and file name are stored before the upload starts
     * because imageUploadCallback reads both.
     */
    override fun captureImage(referenceFile: File) {
        initService()
        mImageBitmap = ImageCaptureUtil.getInstance().getBitmapFromFile(referenceFile)
        mUploadFileName = referenceFile.getName()
        patientService!!.uploadEFaxFile(referenceFile, CallBack(this, "imageUploadCallback"))
    }

    /**
     * Its name is the string given to CallBack in captureImage; unlike eFaxAttachmentCallBack, it
     * builds the entry through UploadFileUtil.getAttachmentObj with type "image" and does not read
     * the attachment id from the response.
     */
    fun imageUploadCallback(ignoredCaller: Any?, model: Any?) {
        UploadFileModel.getInstance().setList(model as UploadFileModel?)
        if (("" + UploadFileModel.getInstance().response.code).equals("0", ignoreCase = true)) {
            if (UploadFileModel.getInstance().response.data != null) {
                mUploadList!!.add(
                    UploadFileUtil.getAttachmentObj(
                        mUploadFileName, null, "image", mImageBitmap
                    )
                )
                updateUploadView()
            }
        }
    }


    /**
     * Passes llBottomButtons to the base keyboard handler so the Process and Reset bar is handled
     * when the keyboard shows or hides.
     */
    override fun showHideKeyboard(isShown: Boolean) {
        handleKeyboard(isShown, R.id.llBottomButtons)
    }

    /**
     * Sets up a collapsible section header: title, optional attach action and expand/collapse toggle.
     */
    private fun handleHeaderClick(headerId: Int, title: String, childLayout: View?, emptyMsgV: View?) {
        // The header must contain showHideImg and a child layout must be given; otherwise neither
        // the title, the attach action nor the toggle is set up.
        val showHideImg = mRootView!!.findViewById<View>(headerId).findViewById<ImageView>(R.id.showHideImg)

        if (showHideImg != null && childLayout != null) {
            val tvTitle = mRootView!!.findViewById<View>(headerId).findViewById<TextView>(R.id.tv_title)
            tvTitle.setText(title)
            val tvInvoke = mRootView!!.findViewById<View>(headerId).findViewById<TextView>(R.id.tv_invoke)
            // The action is chosen by title, so these strings must match those passed from
            // onViewCreated; Clinical Records matches no branch and gets only the toggle.
            when {
                TextUtils.areTwoStrEqIgnore(title, "Encounters") -> {
                    tvInvoke.visibility = View.VISIBLE
                    tvInvoke.setText("Attach Encounter")
                    tvInvoke.setOnClickListener { handleEncLayout() }
                }
                TextUtils.areTwoStrEqIgnore(title, "Referrals") -> {
                    tvInvoke.visibility = View.VISIBLE
                    tvInvoke.setText("Attach Referrals")
                    tvInvoke.setOnClickListener { handleRefLayout() }
                }
                isEqualStr(title, "Letters/Orders") -> {
                    tvInvoke.visibility = View.VISIBLE
                    tvInvoke.setText("Attach Letters/Orders")
                    tvInvoke.setOnClickListener { handleLetterLayout() }
                }
                TextUtils.areTwoStrEqIgnore(title, "Documents") -> {
                    tvInvoke.visibility = View.VISIBLE
                    tvInvoke.setText("Attach Documents")
                    tvInvoke.setOnClickListener {
                        pushScreen(DocumentsParentFragment.newInstance(mSelectedPatient, DocumentsListFragment.NAV_SHARE_DATA))
                    }
                }
                TextUtils.areTwoStrEqIgnore(title, "Lab Results") -> {
                    tvInvoke.visibility = View.VISIBLE
                    tvInvoke.setText("Attach Lab Results")
                    // The lab and radiology list screens are created once here and reused on every
                    // tap, while billing creates a new screen on each tap.
                    val labsListFragment: LabsListNewFragment = LabsListNewFragment.newInstance(
                        false,
                        true,
                        null, null,
                        ShDataUtilNEW.DIRECT_SHARE_DATA)
                    tvInvoke.setOnClickListener { pushScreen(labsListFragment) }
                    // The data-pass listener redraws the lab section 400 ms after the pushed
                    // screen reports.
                    labsListFragment.setDataPassListener { o: Any? -> mUiHandler.postDelayed({ updateLabResultView() }, 400) }
                }
                TextUtils.areTwoStrEqIgnore(title, "Radiology Results") -> {
                    tvInvoke.visibility = View.VISIBLE
                    tvInvoke.setText("Attach Radiology Results")
                    val radiologyListFragment: CCMRadiologyListFragment =
                        CCMRadiologyListFragment.newInstance(false, null,
                        ShDataUtilNEW.DIRECT_SHARE_DATA, true)
                    tvInvoke.setOnClickListener { pushScreen(radiologyListFragment) }
                    radiologyListFragment.setDataPassListener { o: Any? -> mUiHandler.postDelayed({ updateRadResultView() }, 400) }
                }
                TextUtils.areTwoStrEqIgnore(title, "Billing Data") -> {
                    tvInvoke.visibility = View.VISIBLE
                    tvInvoke.setText("Attach Billing Data")
                    tvInvoke.setOnClickListener {
                        val eSuperBillChargeDataListFragment: ESuperBillChargeDataListFragment =
                            ESuperBillChargeDataListFragment.newInstance(NONE)
                        pushScreen(eSuperBillChargeDataListFragment)
                        eSuperBillChargeDataListFragment.setDataPassListener { o: Any? -> mUiHandler.postDelayed({ updateBillDataView() }, 400) }
                    }
                }
                // The Upload action appears only with the share-data attach permission; the
                // picker's result comes back through onActivityResult.
                TextUtils.areTwoStrEqIgnore(title, "Uploads") -> {
                    if (GlobalACLModel.getInstance().isShareDataAttach()) {
                        tvInvoke.visibility = View.VISIBLE
                        tvInvoke.setText("Upload")
                        tvInvoke.setOnClickListener { ImageUtil.showAttachmentDialog(act, true, false, false) }
                    }
                }
            }

            // A visible child collapses with the back arrow and hides its parent too; a hidden one
            // expands with the down arrow and shows it.
            mAQuery.id(headerId).clicked {
                if (childLayout.visibility == View.VISIBLE) {
                    showHideImg.setImageResource(R.drawable.ic_arrow_back_white)
                    childLayout.visibility = View.GONE
                    emptyMsgV?.visibility = View.GONE
                } else {
                    showHideImg.setImageResource(R.drawable.ic_arrow_down_white)
                    childLayout.visibility = View.VISIBLE
                    emptyMsgV?.visibility = View.VISIBLE
                }
            }
        }
    }


    /**
     * The parameters are filled only when at least one option exists; a JSONException is printed
     * and the flow goes on with whatever was already put.
     */
    private fun processData() {
        val options = getSelectedOptions()
        val params = JSONObject()
        try {
            if (ListUtil.isValidList(options)) {
                val arr = GsonUtil.getJSONArr(options)
                params.put("details", arr)
                params.put("is_ccm", TextUtils.getStrForBool(mCbCCM!!.isChecked()))
                params.put("is_rpm", TextUtils.getStrForBool(mCbRPM!!.isChecked()))
                // Patient and practice ids come from AppData, not from mSelectedPatient.
                params.put("pid", AppData.getInstance().patPid)
                params.put("practice_id", AppData.getInstance().getPracticeId())
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        if (ListUtil.isValidList(options)) {
            val orderRequestListFragmentNEW: OrderRequestListFragmentNEW =
                OrderRequestListFragmentNEW.newInstance(
                    options, mNavigationDirection
                )
            orderRequestListFragmentNEW.setParams(params)
            // In the fax flow the result goes to the listener once and the listener is cleared,
            // then the stack pops back to SendFaxFragment; otherwise the screen resets 400 ms
            // later.
            orderRequestListFragmentNEW.setDonListener { o ->
                if (ShDataUtilNEW.getInstance().isFromFaxShareData(mNavigationDirection)) {
                    if (mShDoneListener != null) {
                        mShDoneListener!!.setSelectedData(o, mSelectedPatient)
                        mShDoneListener = null
                    }
                    Util.popupUntilPassingFragment(act, SendFaxFragment::class.java.name)
                } else {
                    mUiHandler.postDelayed({ performReset() }, 400)
                }
            }
            pushScreen(orderRequestListFragmentNEW)
        } else showToast("Please select patient data to request")
    }


    /**
     * One counter numbers every entry across all groups: two checked categories get 1 and 2, then
     * attachments continue from 3 in the order lab, radiology, letters, encounters, referrals,
     * documents, billing, uploads.
     */
    private fun getSelectedOptions(): ArrayList<ShDataOrderReqModelNEW> {
        val tempList = ArrayList<ShDataOrderReqModelNEW>()
        val dataList = ShareDataModelNEW.getInstance()?.dataList
        var value = 0
        for (data in dataList!!) {
            if (data.isSelected) {
                val orderReqData = ShDataOrderReqModelNEW()
                orderReqData.setStartDate(data.startDate)
                orderReqData.setEndDate(data.endDate)
                // Incremented only for selected rows, so unchecked categories leave no gaps.
                value++
                orderReqData.setNumber(NONE + value)
                orderReqData.setOrder(NONE + value)
                orderReqData.setTitle(data.dataTitle!!.lowercase(Locale.getDefault()))
                // Patient information always sends "patient_sheet~all" and ignores dates; other
                // categories send "title~start#end" with server dates, or "title~all" when neither
                // date is set.
                if (TextUtils.areTwoStringEqualIgnoreCase(orderReqData.getTitle(), "Patient Information & Insurances"))
                    orderReqData.setContent("patient_sheet~all")
                else orderReqData.setContent(data.dataTitle!!.lowercase(Locale.getDefault()) + "~" +
                    if (isDateSelected(orderReqData))
                        DateTimeUtil.getServerDate(orderReqData.getStartDate()) + "#" +
                                DateTimeUtil.getServerDate(orderReqData.getEndDate()) else "all")
                // For Labs with a selection, ", lab_ids~" plus '#'-joined ppids is appended, e.g.
                // ppids 11 and 12 add "lab_ids~11#12", and the lab names are stored too.
                if (TextUtils.areTwoStringEqualIgnoreCase(orderReqData.getTitle(), "Labs"))
                    if (ListUtil.isValidList(selectedLabList)) {
                        orderReqData.setContent(
                            orderReqData.getContent() + Constants.COMMA_SPACE +
                                    "lab_ids~${getLabIds(selectedLabList)}")
                        orderReqData.setLabNames(getLabNames(selectedLabList))
                    }
                // CCM Summary replaces the whole content with "ccm_summary", dropping any date
                // part built above.
                if (TextUtils.areTwoStringEqualIgnoreCase(orderReqData.getTitle(), "CCM Summary")) {
                    orderReqData.setContent("ccm_summary")
                }

                // The range text is shown only when a date is set; start and end come from the
                // same row's values.
                if (isDateSelected(orderReqData)){
                    orderReqData.setRangeValue(TextUtils.getValidText(orderReqData.getStartDate()) + " to " + TextUtils.getValidText(data.endDate));
                }

                orderReqData.setType("clinical")
                // ACOG Report replaces both content and type; every other category keeps type
                // "clinical".
                if (TextUtils.areTwoStringEqualIgnoreCase(orderReqData.getTitle(), "ACOG Report")){
                    orderReqData.setContent("acog_report")
                    orderReqData.setType("acog_report");
                }
                orderReqData.setTypeDisplayText("Clinical")
                tempList.add(orderReqData)
            }
        }

        if (PatAttachLabResultModelNEW.getInstance() != null &&  PatAttachLabResultModelNEW.getInstance()!!.isValidData) {
            for (labData in PatAttachLabResultModelNEW.getInstance()?.dataList!!) {
                // The counter advances even for null entries, which add nothing, so null lab
                // results leave gaps in the numbering.
                ++value
                if(labData != null)
                setShareData(
                    tempList, value, "Lab Results", labData.id, "lab",
                    "Lab", null, NONE
                )
            }
        }

        if (AttachRadResultModel.getInstance() != null && AttachRadResultModel.getInstance()!!.isValidData) {
            for (RadiologyData in AttachRadResultModel.getInstance()?.dataList!!) {
                // Same as the lab loop: null radiology entries skip a number but add no entry.
                ++value
               if(RadiologyData != null)
                setShareData(
                    tempList, value, "Radiology Results", RadiologyData.id, "radiology",
                    "Radiology", null, NONE
                )
            }
        }

        if (AttachLetterModel.getInstance()!!.isValidData) {
            for (letterModels: LetterOrderModel.Data in AttachLetterModel.getInstance()!!.dataList) {
                ++value
                setShareData(tempList, value, "Letters Orders", letterModels.id,
                    "letter", "letter", null, NONE)
            }
        }

        if (PatAttachEncModel.getInstance().isValidData) {
            for (enc in PatAttachEncModel.getInstance().dataList) {
                ++value
                setShareData(tempList, value, enc.toString(), enc.id,
                    "encounter", "Encounter", enc, NONE)
            }
        }

        if (PatAttachReferralModel.getInstance().isValidData)
            for (ref in PatAttachReferralModel.getInstance().dataList) {
                ++value
                // Referrals use the reason as title and are always sent with mime type
                // "application/pdf".
                setShareData(tempList, value, ref.reason, ref.id,
                    "referral", "Referral", null, "application/pdf")
            }

        if (ListUtil.isValidList(docAttachmentList))
            for (attModel: FileAttachmentModel in docAttachmentList!!) {
                ++value
                // Documents send their own id as content and their type as mime type.
                setShareData(tempList, value, attModel.title, attModel.id,
                    "attachments", "Attachments", null, attModel.type)
            }


        if (PatAttachChargeDataModel.getInstance().isValidData)
            for (chargeData: ESuperBillChargeData in PatAttachChargeDataModel.getInstance().dataList) {
                ++value
                setShareData(tempList, value, chargeData.toString(), chargeData.billingChargeId,
                    "billing_data", "Billing Data", null, NONE)
            }

        if (ListUtil.isValidList(mUploadList))
            for (uploadList: FileAttachmentModel in mUploadList!!) {
                ++value
                // Uploads send fileId, not id, as content; for picked files this is the server
                // attachment id set in eFaxAttachmentCallBack.
                setShareData(tempList, value, uploadList.title, uploadList.fileId,
                    "file", "File", null, uploadList.type)
            }


        return tempList
    }

    /**
     * Builds one attachment entry: number and order both take the counter, content takes the id,
     * encounter data is set only for encounters, and mime type only when it is valid text.
     */
    private fun setShareData(
        tempList: ArrayList<ShDataOrderReqModelNEW>,
        value: Int,
        title: String,
        id: String,
        type: String,
        displayText: String,
        encounterData: EncounterData?,
        mimeTpe: String
    ) {
        val orderReqData = ShDataOrderReqModelNEW()
        orderReqData.setNumber(NONE + value)
        orderReqData.setOrder(NONE + value)
        orderReqData.setTitle(title)
        orderReqData.setContent(id)
        orderReqData.setType(type)
        orderReqData.setTypeDisplayText(displayText)
        if (encounterData != null) orderReqData.setEncounterData(encounterData)
        if (isTextValid(mimeTpe)) orderReqData.setMimeType(mimeTpe)
        tempList.add(orderReqData)
    }


    /**
     * Appends each lab followed by COMMA_SPACE, trims trailing whitespace and removes the final
     * comma, so one lab gives just that lab's text.
     */
    private fun getSelectLabText(): String {
        var selectedLabText = NONE
        if (ListUtil.isValidList(selectedLabList))
            for (lab: LabSettingsModel.Lab? in selectedLabList) {
                selectedLabText = selectedLabText + lab + Constants.COMMA_SPACE
            }
        return TextUtils.removeCommaFromEndIfExists(selectedLabText.trim { it <= ' ' })
    }

    /**
     * The view at resId must be a FloatLabeledEditText or the cast throws; its hint is marked as
     * required or not, and the inner field is returned after Util.markDisableEditText.
     */
    fun getFloatingLabelInput(
        context: View?, hint: String?, resId: Int,
        inputLen: Int, isRequired: Boolean,
    ): EditText? {
        var floatEditText: EditText? = null
        if (context != null) {
            val floatLabeledEditText: FloatLabeledEditText =
                context.findViewById<View?>(resId) as FloatLabeledEditText
            // Returns null only when the given view is null.
            floatLabeledEditText.setHint(Util.getSpannedString(context.getContext(), hint, isRequired) as Spanned?)
            floatEditText = getFloatingEditText(floatLabeledEditText, inputLen)
            floatEditText = Util.markDisableEditText(floatEditText)
        }
        return floatEditText
    }


    /**
     * Each call gives the inner etFloating field the next value of the shared InputUtil counter,
     * so fields inflated from the same row layout do not keep the same id.
     */
    private fun getFloatingEditText(parent: View?, inputLen: Int): EditText? {
        var editText: EditText? = null
        if (parent != null) {
            editText = parent.findViewById(R.id.etFloating)
            if (editText != null) {
                InputUtil.sFieldsIdCount++
                editText.setId(InputUtil.sFieldsIdCount)
                editText.setSingleLine(true)
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize())
                // All callers pass 0, which skips the length limit; the field is always
                // single-line.
                if (inputLen > 0) {
                    Util.setInputTextLength(editText, inputLen)
                }
                editText.setMaxLines(1)
            }
        }

        return editText
    }


    /**
     * Returns a listener that opens the date picker on the given field; used for the end date.
     */
    private fun getDateListener(et: View?): View.OnClickListener {
        return View.OnClickListener {
            DateTimePickerUtil.getInstance().showDatePickerDialog(act, et, false, false)
        }
    }

    /**
     * Rebuilds the category list from the patient flags, clears each attachment model before
     * redrawing its section so empty messages show, then empties both shared lists.
     */
    private fun performReset() {
        ShareDataModelNEW.getInstance()!!.dataList.clear()
        ShareDataModelNEW.getInstance()!!.initDataList(mSelectedPatient.isCCMInActive(),
            mSelectedPatient.isPatPregnant())

        PatAttachEncModel.clearModel()
        PatAttachLabResultModelNEW.clearModel()
        AttachRadResultModel.clearModel()
        PatAttachReferralModel.clearModel()
        AttachLetterModel.clearModel()
        updateEncView()

        PatAttachChargeDataModel.clearModel()
        updateBillDataView()
        updateLabResultView()
        updateRadResultView()
        updateLetterView()

        updateRefView()

        docAttachmentList.clear()
        updateDocView()

        mUploadList.clear()
        updateUploadView()

        // Redraws the checklist from the rebuilt model; the checkboxes are only re-enabled by
        // program status and keep their checked state.
        mShareDataRCAdapter!!.notifyDataSetChanged()
        if(mCbRPM != null)
        mCbRPM!!.setEnabled(mSelectedPatient.isRPMActive())
        if(mCbCCM != null)
        mCbCCM!!.setEnabled(mSelectedPatient.isCCMActiveOrPaused())
    }

    /**
     * A clone of the patient goes into PatientRecordDataModel, and the encounter list and search
     * models are cleared so the pushed list starts without old results.
     */
    private fun handleEncLayout() {
        PatientRecordDataModel.getInstance().patient = mSelectedPatient.clone()
        EncountersListModel.getInstance().onClearData()
        EncounterListSearchModel.getInstance().onClearData()
        // Nothing is pushed unless PatientRecordDataModel holds a valid patient.
        if (PatientRecordDataModel.getInstance().isValidPat) {
            PatientRecordDataModel.getInstance().setDefaultPat()
            EncounterUtil.getInstance().loadEncounterSettings(act,
                PatientRecordDataModel.getInstance().patient.pid,
                NONE, false, null, NONE)
            val patientEncounterListFragment =
                PatientEncounterListFragment.getInstance("DirectionFromEFaxSignEnc", NONE, null)
            pushScreen(patientEncounterListFragment)
            // The encounter section redraws 400 ms after the list screen passes data back.
            patientEncounterListFragment.setDataPassListener { o -> mUiHandler.postDelayed({ updateEncView() }, 400) }
        }
    }

    /**
     * Pushes the referral list in share-data mode; its data-pass listener redraws the referral
     * section after 400 ms.
     */
    private fun handleRefLayout() {
        val referralListFragment = ReferralListFragment.getInstance(ShDataUtilNEW.DIRECT_SHARE_DATA, false)
        pushScreen(referralListFragment)
        referralListFragment.setDataPassListener { o -> mUiHandler.postDelayed({ updateRefView() }, 400) }
    }

    /**
     * The empty label shows only when the list holds no entries; the attachment rows are rebuilt
     * each time with the delete listener.
     */
    private fun updateUploadView() {
        if (ListUtil.isValidList(mUploadList)) goneView(mAQuery, R.id.tv_empty_uploads) else showView(
            mAQuery, R.id.tv_empty_uploads)
        ImageUtil.updateAttachmentViewAll(act, NONE, mUploadLl, mUploadList, mAttachmentDelClickListener)
    }

    /**
     * Same as updateUploadView but for the documents section and its own delete listener.
     */
    private fun updateDocView() {
        if (ListUtil.isValidList(docAttachmentList)) goneView(mAQuery, R.id.tv_empty_doc) else showView(
            mAQuery, R.id.tv_empty_doc)
        ImageUtil.updateAttachmentViewAll(
            act, NONE, mDocAttachedLl, docAttachmentList, mDocAttachDelClickListener
        )
    }


    /**
     * Hands the encounter list, its parent layout id and the not-attached message to
     * EncounterUtil.populatePatEnc, which fills the section.
     */
    private fun updateEncView() {
         EncounterUtil.populatePatEnc(
            act, mAQuery, mEncounterRv, R.id.ll_enc_parent,
            getStr(R.string.encounters_are_not_attached)
        )
    }

    /**
     * Same pattern for letters/orders through ShDataUtilNEW.populateLetterData.
     */
    private fun updateLetterView() {
         ShDataUtilNEW.getInstance().populateLetterData(
            act, mAQuery, mLettersRv, R.id.ll_letter_parent,
            getStr(R.string.letters_are_not_attached)
        )
    }

    /**
     * The letters refresh waits 600 ms, longer than the 400 ms used by the other sections.
     */
    private fun handleLetterLayout() {
        val letterOrdersListFragment: LetterOrdersListFragment = LetterOrdersListFragment.getInstance(ShDataUtilNEW.DIRECT_SHARE_DATA)
        pushScreen(letterOrdersListFragment)
        letterOrdersListFragment.setDataPassListener { o: Any? -> mUiHandler.postDelayed({ updateLetterView() }, 600) }
    }

    /**
     * Fills the referral section through EncounterUtil.populatePatRef with its parent id and empty
     * message.
     */
    private fun updateRefView() {
        EncounterUtil.populatePatRef(
            act, mAQuery, mReferralRv, R.id.ll_ref_parent,
            getStr(R.string.referrals_are_not_attached)
        )
    }

    /**
     * Fills the billing section through ESuperBillUtil.populatePatChargeData.
     */
    private fun updateBillDataView() {
        ESuperBillUtil.populatePatChargeData(
            act, mAQuery, mBillingDataRv, R.id.ll_bill_parent,
            getStr(R.string.billing_data_not_attached)
        )
    }

    /**
     * Fills the lab result section through ShDataUtilNEW.populateLabResultData.
     */
    private fun updateLabResultView() {
         ShDataUtilNEW.getInstance().populateLabResultData(
            act, mAQuery, mLabResultRv, R.id.ll_lab_result_parent,
            getStr(R.string.lab_results_are_not_attached)
        )
    }

    /**
     * Fills the radiology section through ShDataUtilNEW.populateRadResultData.
     */
    private fun updateRadResultView() {
         ShDataUtilNEW.getInstance().populateRadResultData(
            act, mAQuery, mRadResultRv, R.id.ll_rad_result_parent,
            getStr(R.string.rad_results_are_not_attached)
        )
    }


    /**
     * Joins each non-null lab with '#' and drops the final character, so labs A and B give "A#B#"
     * then "A#B"; getSelectedOptions calls it only when selectedLabList is a valid list.
     */
    private fun getLabNames(labArr: java.util.ArrayList<LabSettingsModel.Lab>): String {
        var labName = ""
        if (ListUtil.isValidList(labArr)) {
            for (lab: LabSettingsModel.Lab? in labArr) {
                if (lab != null) labName += lab.toString() + "#"
            }
        }
        labName = labName.trim { it <= ' ' }
        labName = labName.substring(0, labName.length - 1)
        return labName
    }


    /**
     * Joins the ppid of each lab that has valid text with '#', then drops the trailing '#', so
     * ppids 11 and 12 give "11#12".
     */
    private fun getLabIds(labArr: java.util.ArrayList<LabSettingsModel.Lab>): String {
        var ppid = ""
        if (ListUtil.isValidList(labArr)) {
            for (lab: LabSettingsModel.Lab? in labArr) {
                if (lab != null && TextUtils.isTextValid(lab.ppid)) ppid += lab.ppid + "#"
            }
        }
        ppid = ppid.trim { it <= ' ' }
        ppid = ppid.substring(0, ppid.length - 1)
        return ppid
    }

    /**
     * True when either the start or the end date is valid text; this decides both the date part of
     * the content and the range text.
     */
    private fun isDateSelected(orderReqData: ShDataOrderReqModelNEW): Boolean {
        return TextUtils.isAnyValidValues(orderReqData.getStartDate(), orderReqData.getEndDate())
    }

    /**
     * The inverse of the fax check, the same test onDestroy uses before clearing the models.
     */
    private fun isClearRequired(): Boolean {
        return !ShDataUtilNEW.getInstance().isFromFaxShareData(mNavigationDirection)
    }

    /**
     * Creates the service only if it is absent; both upload paths call this before uploading.
     */
    private fun initService() {
        if (patientService == null) patientService = PatientService(act)
    }

}
