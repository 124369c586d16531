/*
 * Shows a dialog for recording a follow-up note on a referral contact, and can start empty or
 * prefilled from a ReferralContact passed in its arguments. The status spinner sets mSelectStatus,
 * and the appointment date and "booked with" fields appear only when the status reads "Appointment
 * booked". On save, a coroutine checks the form and builds newData from the inputs and app-wide
 * singletons. After joining it, the UI handler posts the entry through
 * ReferralService.addRefContHist. The reply comes back to saveRefHistCallBack, which notifies the
 * save listener once and closes the dialog.
 */
package fragments.Referral

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.androidquery.AQuery
import fragments.Referral.model.AddReferralsModel
import fragments.Referral.model.ReferralContact
import fragments.Referral.model.ReferralSettingsModel
import fragments.Referral.service.ReferralService
import interfaces.OnDoneListener
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import models.GeneralModel
import org.evsarix.carecinch.R
import services.CallBack
import util.materialBetterSpinner.MaterialBetterSpinner
import util.utilities.AppData
import util.utilities.DateTimePickerUtil
import util.utilities.DateTimeUtil
import util.utilities.DialogFragmentBase
import util.utilities.DialogUtil
import util.utilities.GsonUtil
import util.utilities.TextUtils
import util.utilities.Util
import util.utilities.listAdapterUtil.ListUtil
import util.utilities.spinnerUtil.MaterialSpinner
import util.utilities.spinnerUtil.SpinnerUtil
import util.utilities.volley.ServiceUtil

class PatFollowUpNoteDialogFragment : DialogFragmentBase() {

    companion object {
        /**
         * The contact is stored under "key", the same key onCreate reads back, and a null contact
         * opens an empty form.
         */
        fun newInstance(contact: ReferralContact?): PatFollowUpNoteDialogFragment {
            val fragment = PatFollowUpNoteDialogFragment()
            val bundle = Bundle()
            bundle.putSerializable("key", contact)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    private var aQuery: AQuery? = null
    /**
     * The chosen status; its optionId and string form go into the saved entry, and it is null
     * until a spinner pick or a title match in handleUI sets it.
     */
    private var mSelectStatus: ReferralSettingsModel.Status? = null
    /**
     * The contact being followed up; when null, the form starts empty and getCreatedBy falls back
     * to the current app user id.
     */
    private var mItemData: ReferralContact? = null
    private lateinit var mRefService: ReferralService

    private lateinit var mStatusSp: MaterialSpinner
    private lateinit var mAppointDateEt: EditText
    private lateinit var mAppointWithEt: EditText
    private lateinit var mNotesEt: EditText

    /**
     * Called at most once, because saveRefHistCallBack clears it after performDone.
     */
    private var mSaveListener: OnDoneListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        if (isValidArgs()) {
            val obj = getArguments()!!.getSerializable("key")
            // Any argument that is not a ReferralContact is ignored, leaving mItemData null.
            if (obj is ReferralContact) {
                mItemData = obj
            }
        }
        // Created here so the service exists before any save can be triggered from the view.
        mRefService = ReferralService(getAct())

        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_pat_followup_notes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be built before handleUI, since updateAppointV works through showView/goneView,
        // which do nothing while aQuery is null.
        aQuery = AQuery(view)
        handleUI(view)
        view.findViewById<View>(R.id.crossImgV).setOnClickListener {
            dismiss()
        }
        aQuery?.id(R.id.btnSave)
            ?.clicked {
                // Runs the save in a coroutine because performSave is suspending: it joins its
                // builder job before posting.
                GlobalScope.launch {
                    performSave()
                }
            }
        aQuery?.id(R.id.btnCancel)
            ?.clicked {
                dismiss()
            }
    }

    fun setSaveListener(listener: OnDoneListener) {
        mSaveListener = listener
    }


    /**
     * Written by the save job and read only after that job is joined, so the UI-thread post sees
     * the finished object.
     */
    private var newData: ReferralContact? = null

    private suspend fun performSave() {

        // Builds the history entry in the background, then posts it from the UI thread
        var saveJob = GlobalScope.launch {
                // When validation fails, no entry is built in this pass.
                if (checkValidation()) {
                    val id = mItemData?.id ?: NONE
                    // The status's string form becomes the entry title.
                    val title = mSelectStatus.toString()
                    val contactStatusOptionId = mSelectStatus!!.optionId
                    val appointmentTime = TextUtils.getFieldText(mAppointDateEt)
                    val appointmentWith = TextUtils.getFieldText(mAppointWithEt)
                    val fieldNotes = TextUtils.getFieldText(mNotesEt)
                    // Created and start dates both take the current server time, so they differ
                    // only by the time between the two calls.
                    val createdDate = DateTimeUtil.getCurrentServerDateTimeSS()
                    val author = AppData.getInstance().currentUserFullName
                    val refId = AddReferralsModel.getInstance().id
                    val refType = AddReferralsModel.getInstance().referralType
                    val startDate = DateTimeUtil.getCurrentServerDateTimeSS()
                    val applicationUserId = AppData.getUserId()
                    // When editing, the original creator is kept rather than the current user.
                    val createdBy = getCreatedBy()
                    val practiceId = AppData.getInstance().practiceId
                    val providerUserId = AppData.getInstance().appUserId
                    val patientId = AppData.getInstance().appUserId
                    val contactType = "patient"


                    newData = ReferralContact(
                        id,
                        contactType,
                        applicationUserId,
                        refType,
                        patientId,
                        fieldNotes,
                        practiceId,
                        contactStatusOptionId,
                        null,
                        false,
                        createdBy,
                        providerUserId,
                        startDate,
                        createdDate,
                        refId,
                        author,
                        title,
                        appointmentTime,
                        appointmentWith
                    )
                }
        }

        // Waits until newData has been assigned before the UI post reads it.
        saveJob.join()


        mUiHandler!!.post {
            if (null != newData) {
                // The callback is named by string, so renaming saveRefHistCallBack means changing
                // this text too.
                mRefService!!.addRefContHist(
                    GsonUtil.getJSONObj(newData),
                    CallBack(this@PatFollowUpNoteDialogFragment, "saveRefHistCallBack"), true
                )
            }
        }
    }

    /**
     * Example: editing a contact created by another user keeps that user's createdBy, and a new
     * note gets AppData's appUserId.
     */
    private fun getCreatedBy(): String {
        return if (null != mItemData) {
            TextUtils.getValidText(mItemData!!.createdBy)
        } else {
            AppData.getInstance().appUserId
        }
    }

    /**
     * The response is stored in the GeneralModel singleton and its message is shown whatever the
     * outcome. Only a valid general code plus a set listener notifies, clears the listener and
     * dismisses, so without a listener the dialog stays open.
     */
    fun saveRefHistCallBack(caller: Any, model: Any) {
        GeneralModel.getInstance().setList(model as GeneralModel)
        showToast(GeneralModel.getInstance().response.message)
        if (ServiceUtil.isGeneralCodeValid()) {
            if (null != mSaveListener) {
                mSaveListener!!.performDone()
                mSaveListener = null
                dismiss()
            }
        }
    }

    /**
     * Example: status "appointment BOOKED" with a blank or whitespace-only date fails, matched
     * ignoring case. Any other status passes with no date.
     */
    private fun checkValidation(): Boolean {
        var isValid = SpinnerUtil.isValidSpinnerSelection(mStatusSp)
        if (!isValid) {
            showToast("Please select Status")
            return false
        }


        var status = mStatusSp.getSelectedText()
        if (status.equals("Appointment booked", true)) {
            if (mAppointDateEt.text.isBlank()) {
                showToast("Please select Date")
                return false
            }
        }


        return true
    }

    private fun handleUI(view: View?) {
        // initViews finishes before applyBLogic runs, which matters because applyBLogic reads the
        // lateinit fields it assigns.
        runBlocking {
            initViews(view)
        }

        if (null != mItemData) {
            // Matches the contact's stored title against the settings list, so a title with no
            // match leaves mSelectStatus null.
            mSelectStatus = getStatusObj(mItemData!!.contactStatusTitle!!)
        }
        applyBLogic()

    }

    private fun initViews(view: View?) {
        mStatusSp = SpinnerUtil.getCustomSpinnerForDialog(
            getAct(), view,
            "Status",
            R.id.sp_status, true, null
        )

        mAppointDateEt = Util.getDisableFloatingInput(
            aQuery,
            "Appointment Date",
            R.id.et_appoint_date, true, null, true
        )

        mAppointWithEt = Util.getFloatingLabelCommentInputNoFocus(
            view,
            "Appointment booked with",
            R.id.et_appoint_book_with,
            false
        )

        mNotesEt = Util.getFloatingLabelCommentInputNoFocus(
            view,
            "Follow up Notes",
            R.id.et_notes,
            false
        )
    }

    /**
     * Scans linearly and ignores case; if several titles match, the last one wins, and an empty or
     * invalid list returns null.
     */
    private fun getStatusObj(statusTitle: String): ReferralSettingsModel.Status? {
        var obj: ReferralSettingsModel.Status? = null
        if (ListUtil.isValidList(ReferralSettingsModel.getInstance().getStatusList())) {
            for (status in ReferralSettingsModel.getInstance().getStatusList()) {
                if (status.title.equals(statusTitle, true)) {
                    obj = status
                }
            }
        }
        return obj
    }

    private fun applyBLogic() {
        // The adapter is attached only when status data is valid. Picking an item replaces
        // mSelectStatus and toggles the appointment fields using the item's string form.
        if (ReferralSettingsModel.getInstance().isValidStatusData()) {
            SpinnerUtil.setSpinnerAdapter(
                getAct(), (mStatusSp as MaterialBetterSpinner?)!!,
                SpinnerUtil.getSpinnerData(ReferralSettingsModel.getInstance().getStatusList())
            ) {
                mSelectStatus =
                    (it.dataItem as ReferralSettingsModel.Status)
                updateAppointV(it.toString())
            }
        }


        // Prefills every field from the existing contact; the date field shows its startTime in
        // display format.
        if (null != mItemData) {
            val status = TextUtils.getValidText(
                mItemData!!.contactStatusTitle
            )
            SpinnerUtil.setSpinnerDefaultData(
                (mStatusSp as MaterialBetterSpinner?)!!,
                status
            )
            mAppointDateEt.setText(
                DateTimeUtil.getDisplayDateTimeFAMPM(mItemData!!.startTime)
            )

            mAppointWithEt.setText(
                TextUtils.getValidText(
                    mItemData!!.appointmentBookedWith
                )
            )
            mNotesEt.setText(
                TextUtils.getValidText(
                    mItemData!!.contactNotes
                )
            )
            // Sets the appointment fields' visibility for the prefilled status without waiting for
            // a spinner selection.
            updateAppointV(status)
        }


        // Each tap opens the time picker, then the date picker. When a time is set, the field's
        // current text is reformatted, and it is replaced only if the result is non-blank.
        mAppointDateEt.setOnClickListener { view ->
            DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), view, false, false)
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), view, false, false)

            DateTimePickerUtil.getInstance().setOnTimeSetCustomListener {
                val date: CharSequence =
                    DateTimeUtil.getDisplayDateTimeAMPM(
                        TextUtils.getFieldText(
                            mAppointDateEt
                        )
                    )
                if (date.isNotBlank()) {
                    mAppointDateEt.setText(date)
                }
            }
        }
    }

    private fun updateAppointV(status: String) {
        // Example: "Appointment Booked" shows both appointment fields, and any other status sets
        // them to gone, so they take no space.
        if (TextUtils.areTwoStrEqIgnore(status, "Appointment booked")) {
            showView(R.id.et_appoint_date, R.id.et_appoint_book_with)
        } else {
            goneView(R.id.et_appoint_date, R.id.et_appoint_book_with)
        }
    }

    /**
     * Does nothing if aQuery has not been created yet.
     */
    override fun showView(vararg ids: Int) {
        if (null != aQuery) {
            for (vId in ids) {
                aQuery!!.id(vId).visible()
            }
        }
    }

    /**
     * Like showView, this skips silently when aQuery is null.
     */
    override fun goneView(vararg ids: Int) {
        if (null != aQuery) {
            for (vId in ids) {
                aQuery!!.id(vId).gone()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Window layout is applied in onStart, once the dialog exists.
        DialogUtil.setDialogFragmentWLayout(getDialog())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
