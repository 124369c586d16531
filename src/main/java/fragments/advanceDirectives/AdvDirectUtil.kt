/*
 * Runs the advance-directive workflow for the current patient: loading settings and the record
 * list, saving, and deleting, all through AdvDirectService. Each request passes a CallBack that
 * names one of this class's callback methods as a string, so a rename must keep the name and the
 * string equal. Each callback copies the response into a model singleton and then, if the response
 * code is valid, fires the listener that the request stored in a field. A newer request of the
 * same kind replaces the stored listener. updateVModel fills a view model from the first loaded
 * record, and getUpdatedAdvDirect turns a view model back into a record for saving.
 */
package fragments.advanceDirectives

import activities.BaseActivity

import androidx.fragment.app.FragmentActivity

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import fragments.advanceDirectives.fragments.AddAdvDirectDialogFragment
import fragments.advanceDirectives.models.AdvDirectListModel
import fragments.advanceDirectives.models.AdvDirectSettingsModel
import fragments.advanceDirectives.models.AdvDirectViewModel
import fragments.advanceDirectives.models.AdvanceDirective
import fragments.advanceDirectives.services.AdvDirectService
import fragments.womenWellness.WWellnessUtil

import interfaces.OnDoneListener

import models.GeneralModel

import org.json.JSONObject

import services.CallBack

import util.utilities.AppData
import util.utilities.DateTimeUtil
import util.utilities.TextUtils
import util.utilities.ToastUtil
import util.utilities.listAdapterUtil.ListUtil
import util.utilities.volley.ServiceUtil

class AdvDirectUtil {

    /**
     * Set only in saveAdvDirect, so saveAdvDirect must run before saveAdvDirectCallback reads it.
     */
    private lateinit var mActivity: FragmentActivity
    private lateinit var mAdvDirectService: AdvDirectService

    /**
     * Only the delete listener is cleared after it fires; the list and save listeners stay until
     * the next request of that kind replaces them.
     */
    private var mDelListener: OnDoneListener? = null
    private var mListLoadListener: OnDoneListener? = null
    private var mSaveListener: OnDoneListener? = null

    val ADD_ADV_DIRECT_TITLE = "Add Advance Directive"
    val UPD_ADV_DIRECT_TITLE = "Update Advance Directive"

    val EMPTY_LIST_MSG = "No record exists."

    val FULL_CODE = "full_code"
    val PARTIAL_CODE = "partial_code"
    val DNR = "dnr"
    val NONE = "none"
    val REFUSED = "refused"
    val OTHER = "other"

    val EMPTY_STATUS_CODE = "Please select Status Code"
    val EMPTY_REVIEWED_AT = "Please provide Reviewed At"
    val EMPTY_OTHER_DIRECTIVE = "Please provide Other Directives"
    val EMPTY_COMMENTS = "Please provide Comments"

    companion object {
        /**
         * Created eagerly, so every caller shares the same listeners, activity and service fields.
         */
        private val instance: AdvDirectUtil = AdvDirectUtil()
        @JvmStatic
        fun getInstance(): AdvDirectUtil = instance
    }

    fun loadSettings(act: FragmentActivity) {
        // Fetches only while the cached settings lack valid data, so once settings are loaded
        // later calls do nothing; no listener is told when they arrive.
        if (!AdvDirectSettingsModel.getInstance().isValidData()) {
            mAdvDirectService = AdvDirectService(act)
            mAdvDirectService.loadSettings(
                AppData.getInstance().patPid,
                CallBack(this, "codeSettingsCallback"), false
            )
        }
    }

    fun loadAdvDirectList(act: FragmentActivity, listener: OnDoneListener?) {
        mListLoadListener = listener
        mAdvDirectService = AdvDirectService(act)
        mAdvDirectService.getAdvDirectList(
            AppData.getInstance().patPid,
            CallBack(this, "advDirectListCallback"), false
        )
    }

    fun saveAdvDirect(act: FragmentActivity, viewModel: AdvDirectViewModel, listener: OnDoneListener?) {
        mActivity = act
        mSaveListener = listener
        mAdvDirectService = AdvDirectService(act)
        // Gson skips the UI fields named in excludeUiFields, then the JSON text is parsed into the
        // JSONObject that saveAdvDirective takes.
        val gson: Gson = GsonBuilder()
            .setExclusionStrategies(AdvDirectUtil.instance.excludeUiFields())
            .create()
        val json: JSONObject = JSONObject(gson.toJson(getUpdatedAdvDirect(viewModel)))
        mAdvDirectService.saveAdvDirective(
            json, AppData.getInstance().patPid,
            CallBack(this, "saveAdvDirectCallback"), true
        )
    }

    fun saveAdvDirectCallback(caller: Any, model: Any) {
        // The response goes into the shared GeneralModel first because the toast reads its message
        // from there; the toast shows on failure as well as success.
        GeneralModel.getInstance().setList(model as GeneralModel)
        ToastUtil.getInstance()
            .showToast(
                mActivity, GeneralModel.getInstance().response.message, true
            )

        // notify the listener only when the save succeeded
        if (ServiceUtil.isGeneralCodeValid()) {
            mSaveListener?.performDone()
        }
    }

    fun advDirectListCallback(caller: Any, model: Any) {
        AdvDirectListModel.getInstance().setList(model as AdvDirectListModel)
        // The non-null assertion throws if the stored list model has no response.
        val code = AdvDirectListModel.getInstance().response!!.code
        // On an invalid code the listener is not called, so the caller gets no signal at all.
        if (ServiceUtil.isValidCode(code)) {
            mListLoadListener?.performDone()
        }
    }

    fun codeSettingsCallback(caller: Any, model: Any) {
        AdvDirectSettingsModel.getInstance().setList(model as AdvDirectSettingsModel)
    }

    fun updateVModel(addVModel: AdvDirectViewModel?) {
        // Only the first record is used. Null fields are skipped, so the view model keeps its
        // current value for them; for example, a null comments field leaves an earlier comment in
        // place.
        if (AdvDirectListModel.getInstance().isValidData() && addVModel != null) {
            val advDirect: AdvanceDirective =
                AdvDirectListModel.getInstance().response!!.dataList[0] as AdvanceDirective
            advDirect.id?.let { addVModel.updRecordId(it) }
            advDirect.codeStatus?.let { addVModel.updStatusCode(it) }
            advDirect.otherDirective?.let { addVModel.updOtherDirect(it) }
            advDirect.dateReviewed?.let { addVModel.updReviewAt(it) }
            advDirect.effcDateDirect?.let { addVModel.updEffDate(it) }
            advDirect.lifeSupport?.let { addVModel.updLifeSupp(it) }
            advDirect.antibiotics?.let { addVModel.updAntibio(it) }
            advDirect.ivFluid?.let { addVModel.updIVFluid(it) }
            // The intubation field feeds the tube-feed slot, and getUpdatedAdvDirect maps tubeFeed
            // back to intubation, so a load-then-save round trip keeps the value.
            advDirect.intubation?.let { addVModel.updTubeFeed(it) }
            advDirect.bloodProducts?.let { addVModel.updBProduct(it) }
            advDirect.verifiedBy?.let { addVModel.updVerifyBy(it) }
            advDirect.prefix?.let { addVModel.updPrefix(it) }
            advDirect.fName?.let { addVModel.updFname(it) }
            advDirect.lName?.let { addVModel.updLname(it) }
            advDirect.relation?.let { addVModel.updRelation(it) }
            advDirect.reviewStatus?.let { addVModel.updStatus(it) }
            advDirect.getAttachList().let {
                // An empty or invalid attachment list leaves the view model's attachments
                // unchanged rather than clearing them.
                if (ListUtil.isValidList(it)) {
                    addVModel.updAttachments(it)
                }
            }
            advDirect.comments?.let { addVModel.updComments(it) }
        }
    }

    fun invokeAdvDirectScreen(act: FragmentActivity, asDialog: Boolean) {
        // The dialog path passes DIRECT_WOMAN_WELLNESS, while the fragment path builds a separate
        // instance with an empty string.
        val dialog: AddAdvDirectDialogFragment =
            AddAdvDirectDialogFragment.getInstance(WWellnessUtil.instance.DIRECT_WOMAN_WELLNESS)
        if (asDialog) {
            dialog.show(act.supportFragmentManager, AddAdvDirectDialogFragment::class.java.name)
        } else {
            BaseActivity.replaceFragmentByTag(act, AddAdvDirectDialogFragment.getInstance(""))
        }
    }

    /**
     * Patient and practice ids come from AppData rather than the view model, and createdBy and
     * updatedBy both get the current user's name; the result is never null despite the nullable
     * return type.
     */
    fun getUpdatedAdvDirect(viewModel: AdvDirectViewModel): AdvanceDirective? {
        val advDirect = AdvanceDirective()
        advDirect.id = viewModel.recordId.value
        advDirect.pid = AppData.getInstance().patPid
        advDirect.practId = AppData.getInstance().practiceId
        advDirect.codeStatus = viewModel.statusCode.value
        advDirect.otherDirective = viewModel.otherDirect.value
        advDirect.comments = viewModel.comments.value
        advDirect.createdBy = AppData.getInstance().currentUserFullName
        advDirect.updatedBy = AppData.getInstance().currentUserFullName
        advDirect.dateReviewed = viewModel.reviewAt.value
        advDirect.effcDateDirect = viewModel.effDate.value
        // A blank create or update date becomes the current server time; an existing date such as
        // a loaded record's is converted to server format instead.
        advDirect.created = getServerCurrDateTime(viewModel.createDate.value)
        advDirect.updated = getServerCurrDateTime(viewModel.updateDate.value)
        advDirect.lifeSupport = viewModel.lifeSupp.value
        advDirect.intubation = viewModel.tubeFeed.value
        advDirect.antibiotics = viewModel.antibio.value
        advDirect.ivFluid = viewModel.ivFluid.value
        advDirect.bloodProducts = viewModel.bProduct.value
        advDirect.verifiedBy = viewModel.verifyBy.value
        advDirect.prefix = viewModel.prefix.value
        advDirect.fName = viewModel.fname.value
        advDirect.lName = viewModel.lname.value
        advDirect.relation = viewModel.relation.value
        advDirect.reviewStatus = viewModel.status.value
        advDirect.attachedDoc = viewModel.attachments.value
        return advDirect
    }

    // Converts the given date to server format, or uses the current date-time when none is given
    fun getServerCurrDateTime(date: String?): String {
        var recordDate = date
        // Null and empty input both fall to the current-time branch, so the result always holds a
        // date-time.
        if (TextUtils.isTextValid(recordDate)) {
            recordDate = DateTimeUtil.getServerDateTime(recordDate)
        } else {
            recordDate = DateTimeUtil.getCurrentServerDateTimeSS()
        }
        return recordDate
    }

    /* used to ignore Ui param while generating json from AdvanceDirective model */
    fun excludeUiFields(): ExclusionStrategy? {
        return object : ExclusionStrategy {
            override fun shouldSkipClass(clazz: Class<*>?): Boolean {
                return false
            }

            override fun shouldSkipField(field: FieldAttributes): Boolean {
                // Matches by field name alone, so a field called imageBitmap or progressBar is
                // dropped from any class Gson serializes.
                return field.name.equals("imageBitmap") || field.name.equals("progressBar")
            }
        }
    }

    fun deleteRecord(act: FragmentActivity, id: String, listener: OnDoneListener?) {
        mDelListener = listener
        mAdvDirectService = AdvDirectService(act)
        // Unlike the list and settings loads, delete passes true for the progress flag, as save
        // does.
        mAdvDirectService.deleteAdvDirect(
            AppData.getInstance().patPid, id,
            CallBack(this, "delAdvDirectCallback"), true
        )
    }

    fun delAdvDirectCallback(caller: Any, model: Any) {
        GeneralModel.getInstance().setList(model as GeneralModel)
        if (ServiceUtil.isGeneralCodeValid()) {
            // The listener is cleared after firing so it runs once per request; if the code is
            // invalid it is kept until the next deleteRecord replaces it.
            if (mDelListener != null) {
                mDelListener!!.performDone()
                mDelListener = null
            }
        }
    }
}
