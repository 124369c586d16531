/*
 * Runs the share-data screens as a singleton: it calls ShDataServiceNEW, handles the responses and
 * updates the UI. getUpdatedLists starts three status-list requests, and each has its own named
 * callback. That callback stores the response in a singleton model and, when the code is valid,
 * broadcasts the list's metaCount for the badge through LocalBroadcastManager. Further helpers
 * open the fax or email share dialogs and fill the attachment RecyclerViews. In those lists,
 * crossing out an item removes it from its model and rebuilds the list. The companion object holds
 * the singleton, the broadcast keys, the UI strings, a file-size formatter and a reset of the
 * static selection state.
 */
package fragments.CCM.shareData.utils

import activities.MainActivity

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import communication.fragments.patientMessage.PatientSingleChatFragment

import fragments.CCM.goal.ListCrossViewAdapter
import fragments.CCM.shareData.fragments.ShDataSelectionFragmentNEW
import fragments.CCM.shareData.models.AttachLetterModel
import fragments.CCM.shareData.models.AttachRadResultModel
import fragments.CCM.shareData.models.PatAttachLabResultModelNEW
import fragments.CCM.shareData.models.ShDataProcessedListModelNEW
import fragments.CCM.shareData.models.ShDataProcessingListModelNEW
import fragments.CCM.shareData.models.ShDataSharedListModelNEW
import fragments.CCM.shareData.models.ShareDataModelNEW
import fragments.CCM.shareData.service.ShDataServiceNEW
import fragments.Fax.models.PatAttachEncModel
import fragments.Fax.models.PatAttachReferralModel
import fragments.letterAndOrders.model.LetterOrderModel

import models.GeneralModel
import models.Labs.LabOrder
import models.Patient

import org.json.JSONException
import org.json.JSONObject

import services.CallBack

import util.utilities.AppData
import util.utilities.TextUtils
import util.utilities.ToastUtil
import util.utilities.Util
import util.utilities.enumUtil.ShareDataStatusEnum
import util.utilities.recyclerViewUtil.RecyclerViewUtil
import util.utilities.shareDataDialogUtil.ShareDataViaEmailDialogFragment
import util.utilities.shareDataDialogUtil.ShareDataViaFaxDialogFragment
import util.utilities.shareDataDialogUtil.models.ShareDataModel
import util.utilities.volley.ServiceUtil

/**
 * The private constructor means every caller uses the single instance from getInstance(), so
 * mActivity is shared by all callers.
 */
class ShDataUtilNEW private constructor() {

    /**
     * Set by getUpdatedLists and read by the three list callbacks to send badge broadcasts. A
     * later call to getUpdatedLists replaces the value used by callbacks that have not yet run.
     */
    private var mActivity: FragmentActivity? = null

    /**
     * Sends the share-data package as a message. A CallBack names the handler method on this
     * object by a string, so "sendShDataMsgCallBack" must match the method name below. The request
     * uses MainActivity.sMainInstance instead of a passed-in activity, so that instance must be
     * set and must be an Activity. A progress indicator is shown.
     */
    @Throws(JSONException::class)
    fun sendShDataMsg(uuid: String?, pid: String?) {
        val params = JSONObject()
        params.put("uuid", uuid)
        params.put("sender_id", AppData.getUserId())
        params.put("pid", pid)
        params.put("message_type", "message")

        val obj = ShDataServiceNEW(MainActivity.sMainInstance as Activity)
        val callBack = CallBack(this, "sendShDataMsgCallBack")
        obj.sendShDataAsMsg(params, callBack, GeneralModel.getInstance(), true)
    }

    /**
     * Sends one request for each status without a progress indicator. Each request pairs its
     * status with its own model singleton and named callback, so each response is handled on its
     * own.
     */
    fun getUpdatedLists(act: FragmentActivity?) {
        mActivity = act

        val shDataServiceNEW = ShDataServiceNEW(act as Activity?)
        shDataServiceNEW.getProcessList(ShareDataStatusEnum.PROCESSING, AppData.getInstance().getPatPid(),
                CallBack(this, "getProcessingListCallBack"),
                ShDataProcessingListModelNEW.instance, false)

        shDataServiceNEW.getProcessList(ShareDataStatusEnum.PROCESSED, AppData.getInstance().getPatPid(),
                CallBack(this, "getProcessedListCallBack"),
                ShDataProcessedListModelNEW.instance, false)

        shDataServiceNEW.getProcessList(ShareDataStatusEnum.SHARED, AppData.getInstance().getPatPid(),
                CallBack(this, "getSharedListCallBack"),
                ShDataSharedListModelNEW.getInstance(), false)
    }

    /**
     * Copies the response into the GeneralModel singleton. When the general code is valid, it pops
     * the back stack to PatientSingleChatFragment. The toast with the server message appears
     * whether or not the code was valid.
     */
    fun sendShDataMsgCallBack(caller: Any?, `object`: Any?) {
        GeneralModel.getInstance().setList(`object` as GeneralModel?)

        if (ServiceUtil.isGeneralCodeValid()) {
            Util.popupUntilPassingFragment(MainActivity.sMainInstance as FragmentActivity,
                    PatientSingleChatFragment::class.java.name)
        }

        ToastUtil.getInstance().showToast(MainActivity.sMainInstance as Context,
                GeneralModel.getInstance().response.message, true)
    }

    /**
     * The model's code is joined to "" before the check, so a null instance, response or code is
     * passed to isValidCode as the text "null". Only a valid code leads to the PROCESSING_COUNT
     * broadcast.
     */
    fun getProcessingListCallBack(caller: Any?, `object`: Any?) {
        ShDataProcessingListModelNEW.instance?.setList(`object` as ShDataProcessingListModelNEW)
        if (ServiceUtil.isValidCode("" + ShDataProcessingListModelNEW.instance?.response?.code)) {
            updateShDataBadgeProcessing(mActivity, ShDataProcessingListModelNEW.instance!!.metaCount)
        }
    }

    /**
     * Follows the same pattern as the processing callback, but for the PROCESSED list and
     * PROCESSED_COUNT.
     */
    fun getProcessedListCallBack(caller: Any?, `object`: Any?) {
        ShDataProcessedListModelNEW.instance?.setList(`object` as ShDataProcessedListModelNEW)
        if (ServiceUtil.isValidCode("" + ShDataProcessedListModelNEW.instance?.response?.code)) {
            updateShDataBadgeProcessed(mActivity, ShDataProcessedListModelNEW.instance!!.metaCount)
        }
    }

    /**
     * Follows the same pattern for the SHARED list, whose model comes from getInstance() and whose
     * count is broadcast under SHARED_COUNT.
     */
    fun getSharedListCallBack(caller: Any?, `object`: Any?) {
        ShDataSharedListModelNEW.getInstance()?.setList(`object` as ShDataSharedListModelNEW)
        if (ServiceUtil.isValidCode("" + ShDataSharedListModelNEW.getInstance()?.response?.code)) {
            updateShDataBadgeShared(mActivity, ShDataSharedListModelNEW.getInstance()?.metaCount!!)
        }
    }



    /**
     * Compares dir with DIRECT_FAX_SHARE_DATA, ignoring case.
     */
    fun isFromFaxShareData(dir: String?): Boolean {
        return TextUtils.areTwoStringEqualIgnoreCase(dir, DIRECT_FAX_SHARE_DATA)
    }

    /**
     * Returns null and shows nothing when either fragment or patient is null. Otherwise it clears
     * ShareDataModel so the dialog starts with no earlier selection, then shows the dialog on the
     * fragment's child fragment manager.
     */
    fun shownShareDialogFragment(fragment: Fragment?, dialogTitle: String?, note: String?,
                                 sLink: String?, patient: Patient?, FROM_NOTE: Boolean): ShareDataViaFaxDialogFragment? {
        if (fragment == null || patient == null) {
            return null
        }
        ShareDataModel.getInstance().onClear()
        val dialogFragment = ShareDataViaFaxDialogFragment.getInstance(dialogTitle, note, sLink, patient.pid, FROM_NOTE)
        dialogFragment.show(fragment.childFragmentManager, ShareDataViaFaxDialogFragment::class.java.name)
        return dialogFragment
    }

    /**
     * Works like the fax dialog, but also passes the whole Patient and the isFromShDataCredentials
     * flag into the dialog.
     */
    fun showEmailDialogFragment(fragment: Fragment?, dialogTitle: String?, note: String?,
                                sLink: String?, patient: Patient?, FROM_NOTE: Boolean, isFromShDataCredentials: Boolean): ShareDataViaEmailDialogFragment? {
        if (fragment == null || patient == null) {
            return null
        }
        ShareDataModel.getInstance().onClear()
        val dialogFragment = ShareDataViaEmailDialogFragment
                .getInstance(dialogTitle, note, sLink, patient.pid, patient, FROM_NOTE, isFromShDataCredentials)
        dialogFragment.show(fragment.childFragmentManager, ShareDataViaFaxDialogFragment::class.java.name)
        return dialogFragment
    }

    /**
     * When the lab model exists and reports valid data, this shows its cross-out list. The click
     * handler removes the crossed LabOrder from the model and calls this method again, so the list
     * is rebuilt from what the model now holds. Once the model stops reporting valid data, the
     * else branch clears the adapter and shows emptyMsg.
     */
    fun populateLabResultData(act: FragmentActivity?, aq: AQuery?, recyclerView: RecyclerView,
                              viewID: Int, emptyMsg: String?) {
        val adapter: ListCrossViewAdapter
        if (PatAttachLabResultModelNEW.getInstance() != null
                && PatAttachLabResultModelNEW.getInstance()!!.isValidData) {
            adapter = ListCrossViewAdapter(act, PatAttachLabResultModelNEW.getInstance()?.getCrossData()
            ) { crossedItem ->
                val order = crossedItem.dataItem as LabOrder
                PatAttachLabResultModelNEW.getInstance()?.removeItem(order)
                populateLabResultData(act, aq, recyclerView, viewID, emptyMsg)
            }
            // The old adapter is removed before the new one is attached.
            recyclerView.adapter = null
            recyclerView.adapter = adapter
            RecyclerViewUtil.setRecyclerSetting(act, recyclerView)
            // The empty-view text is set to an empty string while items are shown, which hides any
            // earlier empty message.
            Util.setRecyclerViewEmptyViewText(aq, viewID, "")
        } else {
            recyclerView.adapter = null
            Util.setRecyclerViewEmptyViewText(aq, viewID, emptyMsg)
        }
    }

    /**
     * Works like the lab list but uses AttachRadResultModel; crossed items are also cast to
     * LabOrder.
     */
    fun populateRadResultData(act: FragmentActivity?, aq: AQuery?, recyclerView: RecyclerView,
                              viewID: Int, emptyMsg: String?) {
        val adapter: ListCrossViewAdapter
        if (AttachRadResultModel.getInstance() != null
                && AttachRadResultModel.getInstance()!!.isValidData) {
            adapter = ListCrossViewAdapter(act, AttachRadResultModel.getInstance()?.getCrossData()
            ) { crossedItem ->
                val order = crossedItem.dataItem as LabOrder
                AttachRadResultModel.getInstance()?.removeItem(order)
                populateRadResultData(act, aq, recyclerView, viewID, emptyMsg)
            }
            recyclerView.adapter = null
            recyclerView.adapter = adapter
            RecyclerViewUtil.setRecyclerSetting(act, recyclerView)
            Util.setRecyclerViewEmptyViewText(aq, viewID, "")
        } else {
            recyclerView.adapter = null
            Util.setRecyclerViewEmptyViewText(aq, viewID, emptyMsg)
        }
    }

    /**
     * Works like the lab list but uses AttachLetterModel; crossed items are cast to
     * LetterOrderModel.Data. getInstance() is assumed non-null here.
     */
    fun populateLetterData(act: FragmentActivity?, aq: AQuery?, recyclerView: RecyclerView,
                           viewID: Int, emptyMsg: String?) {
        if (AttachLetterModel.getInstance()!!.isValidData) {
            val adapter = ListCrossViewAdapter(act, AttachLetterModel.getInstance()!!.getCrossData()
            ) { crossedItem ->
                val obj = crossedItem.dataItem as LetterOrderModel.Data
                AttachLetterModel.getInstance()!!.removeItem(obj)
                populateLetterData(act, aq, recyclerView, viewID, emptyMsg)
            }
            recyclerView.adapter = null
            recyclerView.adapter = adapter
            RecyclerViewUtil.setRecyclerSetting(act, recyclerView)
            Util.setRecyclerViewEmptyViewText(aq, viewID, "")
        } else {
            recyclerView.adapter = null
            Util.setRecyclerViewEmptyViewText(aq, viewID, emptyMsg)
        }
    }

    companion object {
        /**
         * Each count key is used both as the broadcast action and as the name of the int extra, so
         * receivers register for the action and read the extra under the same string.
         */
        const val PROCESSING_COUNT = "processing_count"
        const val PROCESSED_COUNT = "processed_count"
        const val SHARED_COUNT = "shared_count"

        private val instance = ShDataUtilNEW()

        fun getInstance() = instance

        //    shared data strings
        const val ATTACHMENTS = "Attachments"
        // validation messages
        const val EMPTY_SELECT_DATA = "Please select patient data to request"

        const val CLINICAL_KEY = "clinical"
        const val CLINICAL = "Clinical"
        const val ENCOUNTER_KEY = "encounter"
        const val ENCOUNTER = "Encounter"
        const val ENCOUNTERS = "Encounters"
        const val REFERRAL_KEY = "referral"
        const val REFERRAL = "Referral"
        const val REFERRALS = "Referrals"
        const val ATTACHMENTS_KEY = "attachments"
        const val UPLOADS = "Uploads"
        const val UPLOAD = "Upload"
        const val DOCUMENTS = "Documents"
        const val LAB_RESULTS_KEY = "lab"
        const val LAB_RESULTS = "Lab Results"
        const val RADIOLOGY_RESULTS_KEY = "radiology"
        const val RADIOLOGY_RESULTS = "Radiology Results"
        const val LETTER_ORDER_KEY = "letter"
        const val ACOG_REPORT_KEY = "acog_report"
        const val BILLING_DATA_KEY = "billing_data"
        const val BILLING_DATA = "Billing Data"

        const val FILE_KEY = "file"
        const val FILE = "File"

        const val ATTACH_ENCOUNTER = "Attach Encounter"
        const val ATTACH_REFERRALS = "Attach Referrals"
        const val ATTACH_LETTERS = "Attach Letters/Orders"
        const val ATTACH_DOCUMENTS = "Attach Documents"
        const val ATTACH_LAB_RESULTS = "Attach Lab Results"
        const val ATTACH_RAD_RESULTS = "Attach Radiology Results"
        const val ATTACH_BILLING_DATA = "Attach Billing Data"

        const val CLINICAL_RECORDS = "Clinical Records"
        const val PATIENT_DATA = "Patient Data"
        const val ORDER_REQUEST_DATA = "Order Request Data"

        const val SHARED = "Shared"
        const val PROCESSED = "Processed"
        const val PROCESSING = "Processing"

        const val SELECT_LABS = "Select Labs"
        const val SHARE_DATA_REQUEST_SUBMITTED_SUCCESSFULLY = "Share Data request submitted successfully"


        /**
         * Sends a broadcast that stays inside the app and carries the count. act must not be null.
         */
        fun updateShDataBadgeProcessing(act: FragmentActivity?, count: Int) {
            val intent = Intent(PROCESSING_COUNT)
            intent.putExtra(PROCESSING_COUNT, count)
            LocalBroadcastManager.getInstance(act!!).sendBroadcast(intent)
        }

        fun updateShDataBadgeProcessed(act: FragmentActivity?, count: Int) {
            val intent = Intent(PROCESSED_COUNT)
            intent.putExtra(PROCESSED_COUNT, count)
            LocalBroadcastManager.getInstance(act!!).sendBroadcast(intent)
        }

        fun updateShDataBadgeShared(act: FragmentActivity?, count: Int) {
            val intent = Intent(SHARED_COUNT)
            intent.putExtra(SHARED_COUNT, count)
            LocalBroadcastManager.getInstance(act!!).sendBroadcast(intent)
        }

        // Formats a size in bytes as KB, MB or GB with two decimals
        fun getSizeStr(fileSize: String?): String {
            val size = TextUtils.getDoubleValue(fileSize)
            var sizeType = " KB"
            // fSize starts in KB. Each step divides by 1024 only when the value is strictly above
            // 1024. For example, 5242880 bytes gives 5120 KB, which becomes "5.00 MB", while
            // 1048576 bytes gives exactly 1024 KB and stays "1024.00 KB".
            var fSize = size / 1024
            if (fSize > 1024) {
                fSize /= 1024
                sizeType = " MB"
            }
            if (fSize > 1024) {
                fSize /= 1024
                sizeType = " GB"
            }
            // String.format without a locale uses the default locale, so the decimal separator can
            // be a comma.
            return String.format("%.2f", fSize) + sizeType
        }

        /**
         * Marks the share-data direction; isFromShareData compares a direction against it,
         * ignoring case.
         */
        val DIRECT_SHARE_DATA = "direction_share_data"
        const val DIRECT_FAX_SHARE_DATA = "direction_fax_share_data"

        /**
         * Resets the share-data, encounter, lab, radiology and referral models. It also empties
         * the static upload, document and selected-lab lists on ShDataSelectionFragmentNEW that
         * hold the current selection.
         */
        fun clearShDataModels() {
            ShareDataModelNEW.clearModel()
            // Fax
            PatAttachEncModel.clearModel()
            ShDataSelectionFragmentNEW.mUploadList.clear()
            ShDataSelectionFragmentNEW.docAttachmentList.clear()

            ShDataSelectionFragmentNEW.selectedLabList.clear()
            PatAttachLabResultModelNEW.clearModel()
            AttachRadResultModel.clearModel()
            PatAttachReferralModel.clearModel()
        }

        /**
         * Compares dir with DIRECT_SHARE_DATA, ignoring case.
         */
        fun isFromShareData(dir: String?): Boolean {
            return TextUtils.areTwoStringEqualIgnoreCase(dir, DIRECT_SHARE_DATA)
        }
    }
}
