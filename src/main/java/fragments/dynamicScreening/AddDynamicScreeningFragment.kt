/*
 * Fragment that lets the user add or update one dynamic screening form for the selected patient.
 * newInstance stores the edit item and a direction string as arguments, and onCreate reads them
 * back. onViewCreated builds input views with FormBuilder from the elements of the item's first
 * jsonData entry, then prefills the title. On save, the title and form are validated, and the
 * edited elements are written back into the item. The fragment then builds note text and a score,
 * serializes the item with pid, title, CPT and modifier arrays, and posts it. The callback stores
 * the response in AddScreeningCallBackModel. On success it refreshes EncOpenFormNew, passes the
 * score to the listener and pops back.
 */
package fragments.dynamicScreening

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout

import com.androidquery.AQuery

import fragments.BaseFragment
import fragments.DirectMessaging.Listener.OnDonePassStrListener
import fragments.dynamicForms.DynamicFormsUtil
import fragments.dynamicForms.models.DynamicFormElementModel
import fragments.dynamicScreening.models.AddScreeningCallBackModel
import fragments.dynamicScreening.models.DynamicScreeningFormItemModel
import fragments.dynamicScreening.services.DynamicScreeningService
import fragments.encounter.providerNote.EncOpenFormNew
import fragments.womenWellness.WWellnessUtil

import org.json.JSONArray
import org.json.JSONObject
import org.evsarix.carecinch.R

import services.CallBack

import util.dynamicFormsUtil.FormBuilder
import util.utilities.AppData
import util.utilities.DateTimeUtil
import util.utilities.GsonUtil
import util.utilities.Logger
import util.utilities.NuanceUtil
import util.utilities.TextUtils
import util.utilities.Util
import util.utilities.listAdapterUtil.ListUtil
import util.utilities.volley.ServiceUtil

class AddDynamicScreeningFragment : BaseFragment(), View.OnClickListener {

    private var mDynamicScreeningService: DynamicScreeningService? = null
    private var mEtTitle: EditText? = null
    private var llDynamicViewsLayout: LinearLayout? = null
    private var mFormBuilder: FormBuilder? = null
    private var mScoreListener: OnDonePassStrListener? = null
    /**
     * Null when arguments are missing or carry no item; the form is then empty, no title is
     * prefilled and no title bar text is set.
     */
    private var mSelectedEditItem: DynamicScreeningFormItemModel? = null
    /**
     * Passed to WWellnessUtil.isFromWWellness, which picks the wellness path: a fixed title bar
     * text, no options menu and a date-stamped title.
     */
    private var mDirection: String = NONE
    /**
     * Set on save from the digits of the generated note text; it stays NONE when that text is not
     * valid, and is what the score listener receives.
     */
    private var mTotalScore: String = NONE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDynamicScreeningService = DynamicScreeningService(getAct())
        mSelectedPatient = AppData.getInstance().selectedPatient

        // Both values keep their defaults unless the arguments pass isValidArgs.
        if (isValidArgs()) {
            mSelectedEditItem = getSerialize(BUNDLE_EDIT_DATA_KEY) as DynamicScreeningFormItemModel?
            mDirection = getArgStr("direction_key")
        }

        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.add_dynamic_screening_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAQuery = AQuery(activity, view)
        initViews()
        initDynamicViews()

        // An item with a valid id outside the wellness flow is an existing record, so its title is
        // shown as is; otherwise the current date is appended after a space.
        mSelectedEditItem?.let { item ->
            if (TextUtils.isValidValues(item.id) && !WWellnessUtil.instance.isFromWWellness(mDirection)) {
                mEtTitle!!.setText(item.title)
            } else {
                mEtTitle!!.setText(item.title + SPACE + DateTimeUtil.getCurrentDate(true))
            }
        }
    }

    private fun initDynamicViews() {
        llDynamicViewsLayout = getLinearLayout(R.id.ll_dynamic_views, mAQuery)
        mFormBuilder = FormBuilder(this, llDynamicViewsLayout)
        mFormBuilder!!.createFromData(getElementsData())
        val list = mFormBuilder!!.getEditextsForNuance()
        if (ListUtil.isValidList(list)) {
            // Posted to the UI handler so it runs after the current pass, and it re-checks the
            // activity because the fragment may have been detached by then. Speech input is moved
            // off the title and onto the generated EditTexts.
            mUiHandler.post {
                if (isNotValidAct()) return@post
                disableSpeechView(mEtTitle)
                enableSpeechView(*list.toTypedArray())
            }
        }
    }

    /**
     * Only the first jsonData entry supplies elements; a null item or jsonData, or an invalid
     * elements list, yields an empty list and so an empty form.
     */
    private fun getElementsData(): ArrayList<DynamicFormElementModel> {
        mSelectedEditItem?.jsonData?.let { jsonData ->
            jsonData[0].let { model ->
                if (model.isValidElementsList) {
                    return model.getElements()
                }
            }
        }
        return ArrayList()
    }

    private fun initViews() {
        mEtTitle = Util.getFloatingLabelInput(mAQuery, "Title", R.id.et_title, 100, true)
        mAQuery?.apply {
            // The button reads "Update" only when the edit item has a valid id; a missing item or
            // id gives "Save".
            id(R.id.btnSave).text(if (mSelectedEditItem?.let { TextUtils.isValidValues(it.id) } == true) "Update" else "Save").clicked(this@AddDynamicScreeningFragment)
            id(R.id.btnCancel).clicked(this@AddDynamicScreeningFragment)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnCancel -> onCustomBackPress()
            R.id.btnSave -> handleSaveClick()
        }
    }

    fun setScoreListener(listener: OnDonePassStrListener) {
        mScoreListener = listener
    }

    private fun handleSaveClick() {
        // Title is checked before form data, so only the first failing check produces a toast.
        if (!TextUtils.isAnyValidEtString(mEtTitle)) {
            showToast("Invalid title text")
            return
        }

        if (!mFormBuilder!!.isFormDataValid) {
            showToast("Data Invalid")
            return
        }

        // Stays null when there is no edit item or when an exception is thrown before
        // serialization; the request below is sent in either case.
        var json: JSONObject? = null
        try {
            mSelectedEditItem?.let { item ->
                val model = item.jsonData[0]
                // The user's entries are written back into the model first, so the note text and
                // the serialized item reflect them.
                model.elements = mFormBuilder!!.updatedElements

                var text = DynamicFormsUtil.getNoteTextFromJsonData(item.jsonData, item.isShowResult, true)
                if (TextUtils.isValidValues(text)) {
                    // The score is taken from the note text before the separator line is removed.
                    mTotalScore = TextUtils.getNumbersOnly(text)
                    // The separator line is removed, then leading and trailing characters at or
                    // below space are trimmed.
                    text = text.replace("-----------------------------------------------------------------------", NONE).trim { ch -> ch <= ' ' }
                }
                // When both text and title are valid, the title is wrapped in strong tags on one
                // line and the text follows on the next; trimIndent removes the literal's common
                // indentation.
                val formText = if (TextUtils.isValidValues(text, model.title)) {
                    """
                        <strong>${model.title}</strong> 
                        $text
                        """.trimIndent()
                } else {
                    text
                }
                item.formText = formText

                item.formTitle = model.title
                // The serialized item is then given the patient pid, and both title and form_title
                // take the title field, replacing the item's own title.
                json = GsonUtil.getJSONObj(item)
                json!!.put("pid", mSelectedPatient.pid);
                json!!.put("title", TextUtils.getFieldText(mEtTitle));
                json!!.put("form_title", TextUtils.getFieldText(mEtTitle));

                // Both arrays are always added, and stay empty when characteristics is null or its
                // lists are not valid.
                val cptListJson = JSONArray()
                val modifierListJson = JSONArray()

                if (item.characteristics != null) {
                    if (item.characteristics.isCptListValid) {
                        for (model1 in item.characteristics.cptProcedure) {
                            cptListJson.put(GsonUtil.getJSONObj(model1))
                        }
                    }
                    if (item.characteristics.isModifiersListValid) {
                        for (modifiers in item.characteristics.modifierList) {
                            modifierListJson.put(GsonUtil.getJSONObj(modifiers))
                        }
                    }
                }
                json!!.put("form_cpt", cptListJson)
                json!!.put("form_modifier", modifierListJson)
            }
        } catch (e: Exception) {
            Logger.logException(e)
        }

        mDynamicScreeningService!!.addDynamicScreening(json, CallBack(this, "addDynamicScreeningCallback"), true)
    }

    fun addDynamicScreeningCallback(caller: Any?, model: Any?) {
        // The response is stored in the singleton, and every later check in this callback reads
        // from it.
        AddScreeningCallBackModel.getInstance().setList(model as AddScreeningCallBackModel?)
        // Nothing beyond the toast happens on a failed code; the fragment stays open with the
        // user's entries.
        if (ServiceUtil.isValidCode(AddScreeningCallBackModel.getInstance().response.code)) {
            if (AddScreeningCallBackModel.getInstance().isValidId) {
                EncOpenFormNew.getInstance().updateEditForm(AddScreeningCallBackModel.getInstance().response.data.id)
            }
            // The listener receives mTotalScore, which is still NONE if save produced no valid
            // note text.
            mScoreListener?.onCaseDone(mTotalScore)
            popupBack()
        }
        // Runs on both success and failure, showing the server's message.
        showToast(ServiceUtil.getServiceMsg(AddScreeningCallBackModel.getInstance().response.message))
    }

    override fun onStart() {
        super.onStart()
        // The wellness direction takes precedence over the update case when choosing the title bar
        // text.
        mSelectedEditItem?.let { item ->
            when {
                WWellnessUtil.instance.isFromWWellness(mDirection) -> setTitleBarBelowText("Add Screening - PHQ")
                TextUtils.isValidValues(item.id) -> setTitleBarBelowText("Update Dynamic Screening - " + item.formType)
                else -> setTitleBarBelowText("Add Dynamic Screening - " + item.formType)
            }
        }
    }

    override fun onDestroyView() {
        // The speech session is closed before the views it was enabled on are torn down.
        NuanceUtil.getInstance().close()
        super.onDestroyView()
    }

    override fun showHideKeyboard(isShown: Boolean) {
        handleKeyboard(isShown, R.id.llBottomButtons)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The wellness flow shows no legends menu, so the action_legends branch below cannot fire
        // there.
        if (WWellnessUtil.instance.isFromWWellness(mDirection)) return

        inflater.inflate(R.menu.milestone_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_legends) {
            ScreeningUtil().showLegendsDialog(getAct())
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val BUNDLE_EDIT_DATA_KEY = "bundle_edit_data_key"

        @JvmStatic
        fun newInstance(editItem: DynamicScreeningFormItemModel?, direction: String): AddDynamicScreeningFragment {
            val fragment = AddDynamicScreeningFragment()
            val bundle = Bundle().apply {
                putSerializable(BUNDLE_EDIT_DATA_KEY, editItem)
                putString("direction_key", direction)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
