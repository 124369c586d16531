/*
 * Lets the user pick an ICD-10 code for a patient's problem or health condition, then acts on that
 * choice. On view creation it either searches for the code name passed in the arguments or loads
 * the clinical favorite codes. After that, typing three or more characters starts a delayed
 * search. Search and favorite results are stored in the LabsCodeModel singleton, and the row
 * adapter reads its list. A row tap is routed by the direction string and mCodeName, while
 * favorite star taps call add or delete services and then reload whichever list is showing.
 */
package fragments.CCM.problems

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.androidquery.AQuery
import communication.util.IMUtil
import fragments.BaseFragment
import fragments.CCM.problems.models.AddProblemResponseModel
import fragments.CCM.problems.models.ProblemDataModel
import fragments.NewNote.models.ProcessNoteModel
import fragments.TCM.TCMUtil
import fragments.TCM.services.TCMService
import listener.inputField.InputTextWatcher
import models.GeneralModel
import models.Labs.ICDDataModel
import models.Labs.LabsCodeModel
import org.json.JSONObject
import org.evsarix.carecinch.R
import services.CCMService
import services.CallBack
import services.LabService
import util.utilities.AppData
import util.utilities.CCMUtils
import util.utilities.Constants
import util.utilities.DialogUtil
import util.utilities.LayoutUtil
import util.utilities.Logger
import util.utilities.NetworkUtil
import util.utilities.NuanceUtil
import util.utilities.TextUtils
import util.utilities.ToastUtil
import util.utilities.Util
import util.utilities.keyboard.KeyBoardUtil
import util.utilities.listAdapterUtil.ListUtil
import util.utilities.recyclerViewUtil.RecyclerViewUtil
import util.utilities.timerUtil.TimerDelayUtil
import util.utilities.volley.ServiceUtil

class ICDCodeSelectionFragment : BaseFragment() {
    private lateinit var mCodesListView: RecyclerView
    /**
     * Starts empty and is only replaced from the arguments. An empty name selects favorites mode,
     * and row taps then open AddProblemFragment. A non-empty name is searched at startup, row taps
     * lead to the save dialog, and updateNoteProcessModel matches note problem facts against this
     * name.
     */
    private var mCodeName: String? = ""

    private val NO_RECORD_MSG = "No Record Found"
    private val SEARCH_ICD_MSG = "Search problem"

    private lateinit var btnCrossSearch: Button
    private lateinit var mSearchIcdEt: EditText
    private lateinit var mCodesAdapter: CodesListAdapter
    private lateinit var labService: LabService
    /**
     * Direction string read from the arguments in onCreate. It chooses the empty-list message for
     * favorites and the branch a row tap takes.
     */
    private var isFromCCMWizard: String? = null
    private lateinit var mTCMService: TCMService

    /**
     * Set by a row tap and read later by asynchronous callbacks
     * (getPatientHealthConditionCallback, saveHealthConditions, updateNoteProcessModel), so it
     * must be assigned before those requests are sent.
     */
    private var mSelectedCode: ICDDataModel? = null
    /**
     * Becomes true when a typed search runs and false when the clear button is pressed. The
     * favorite callbacks use it to choose between rerunning the search with the current text and
     * reloading favorites.
     */
    private var isSearching = false

    /**
     * Holds the row position of a pending favorite toggle, and -1 when none is pending. When
     * getSearchCodeCallBack sees a value other than -1, it notifies the existing adapter instead
     * of building a new one, then resets the value to -1.
     */
    private var listPrevPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        labService = LabService(activity)
        mTCMService = TCMService(activity)

        // The inherited mSelectedPatient supplies the pid for the condition lookup and the save
        // payload.
        mSelectedPatient = AppData.getInstance().getSelectedPatient()

        if (arguments != null) {
            mCodeName = requireArguments().getString("healthConditionCodeKey")
            isFromCCMWizard = argDirStr
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_icd_code_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAQuery = AQuery(activity, view)
        mCodesListView = requireView().findViewById(R.id.customRecyclerView)

        Util.setListViewEmptyViewText(mAQuery, "")
        btnCrossSearch = mAQuery.id(R.id.btnCrossSearch).button
        mSearchIcdEt = mAQuery.id(R.id.editSearchLab).editText
        mSearchIcdEt.hint = "Search ICD Code or Description"

        // The passed name is searched as given, whatever its length. The three-character minimum
        // applies only to typed text.
        if (mCodeName!!.isNotEmpty()) {
            searchICDCodeAPI(mCodeName!!)
        } else {
            getFavoriteCodesAPI()
        }

        btnCrossSearch.setOnClickListener { crossClicked() }
        mSearchIcdEt.addTextChangedListener(object : InputTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // Text shorter than three characters leaves the current list untouched. For
                // example, "E1" does nothing and "E11" schedules a search.
                if (s.length > 2) {
                    // The text is captured when the key event arrives, so the delayed search uses
                    // this value.
                    val search = fieldText
                    // Debounce typing before searching
                    TimerDelayUtil.getInstance().startProcess(400) {
                        // The delayed work is posted to the UI handler, so the view updates and
                        // the request start from the main thread.
                        mUiHandler.post {
                            Util.setListViewEmptyViewText(mAQuery, NONE)
                            showViews(btnCrossSearch)
                            isSearching = true
                            // Clears the flag that onDestroyView sets to true.
                            mIsDestroyed = false
                            searchICDCodeAPI(search)
                        }
                    }
                }
            }
        })
    }

    val fieldText: String
        get() = TextUtils.getFieldText(mSearchIcdEt)

    /**
     * Runs after the patient's existing condition is looked up for a tapped code. If the response
     * code is not valid, nothing happens. If a record exists, the first one is converted by
     * ProblemUtil.getIcdObj, and it is marked chronic when its chornicity text equals "Chronic"
     * ignoring case.
     */
    fun getPatientHealthConditionCallback(aCaller: Any?, aData: Any?) {
        ProblemDataModel.getInstance().setList(aData as ProblemDataModel)
        if (ServiceUtil.isValidCode(ProblemDataModel.getInstance().response.code)) {
            if (ListUtil.isValidList(ProblemDataModel.getInstance().response.data)) {
                val problemData = ProblemDataModel.getInstance().response.data[0]
                val isChronic = TextUtils.getFormatText(problemData.chornicity).equals("Chronic", ignoreCase = true)
                val icdObj = ProblemUtil.getIcdObj(problemData, problemData.id)
                pushScreen(AddProblemFragment.newInstance(isFromCCMWizard, isChronic, icdObj, null))
            } else {
                // No existing record, so the tapped code is sent instead, with its short
                // description as destination and its id cleared.
                mSelectedCode!!.destination = mSelectedCode!!.short_desc
                mSelectedCode!!.id = NONE
                pushScreen(
                    AddProblemFragment.newInstance(
                        isFromCCMWizard, mSelectedCode!!.chronic, mSelectedCode, null
                    )
                )
            }
        }
    }

    /**
     * The emptied text is shorter than three characters, so no new search starts and the last
     * results stay on screen.
     */
    private fun crossClicked() {
        isSearching = false
        (mAQuery.id(mSearchIcdEt as View) as AQuery).text(NONE)
        goneViews(btnCrossSearch)
    }

    private fun getFavoriteCodesAPI() {
        labService.getFavoriteCodes(
            KEY_LAB_TYPE_CLINICAL,
            true,
            CallBack(
                this,
                "getFavoriteCodesCallBack"
            )
        )
    }

    /**
     * The adapter is rebuilt only when both the response code and the data are valid. Otherwise
     * the previous rows remain and only the empty-view text changes. A null direction makes every
     * equals check false and gives "No Record Found".
     */
    fun getFavoriteCodesCallBack(aCaller: Any?, aData: Any?) {
        LabsCodeModel.getInstance().setList(aData as LabsCodeModel)

        if (ServiceUtil.isValidCode(LabsCodeModel.getInstance().response.code) && LabsCodeModel.getInstance()
                .isDataValid
        ) {
            setCodeAdapter()
        } else {
            // The three wizard directions get the "Search problem" prompt instead of the no-record
            // message.
            if (isFromCCMWizard.equals(
                    CCMUtils.HC_FROM_CCM_ENROLL_WIZARD,
                    ignoreCase = true
                )
                || isFromCCMWizard.equals(
                    CCMUtils.HC_FROM_PLAN_WIZARD,
                    ignoreCase = true
                )
                || isFromCCMWizard.equals("awv_wizard", ignoreCase = true)
            ) {
                Util.setListViewEmptyViewText(mAQuery, SEARCH_ICD_MSG)
            } else {
                Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG)
            }
        }
    }

    private fun searchICDCodeAPI(search: String) {
        labService.getHealthConditionIcdsSearch(search, true, CallBack(this, "getSearchCodeCallBack"))
    }

    /**
     * On a valid code the empty text is cleared and the list is refreshed. On failure "No Record
     * Found" is shown while the previous rows stay.
     */
    fun getSearchCodeCallBack(aCaller: Any?, aData: Any?) {
        LabsCodeModel.getInstance().setList(aData as LabsCodeModel)
        if (ServiceUtil.isValidCode(LabsCodeModel.getInstance().response.code)) {
            Util.setListViewEmptyViewText(mAQuery, NONE)
            if (listPrevPosition != -1) {
                mCodesAdapter.notifyDataSetChanged()
                listPrevPosition = -1
            } else {
                setCodeAdapter()
            }
        } else {
            Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG)
        }
    }

    /**
     * The adapter is bound to the list that LabsCodeModel holds at this moment. A later response
     * only reaches the screen through notifyDataSetChanged or another call here.
     */
    private fun setCodeAdapter() {
        mCodesAdapter = CodesListAdapter(activity, LabsCodeModel.getInstance().response.data)
        mCodesListView.adapter = mCodesAdapter
        RecyclerViewUtil.setRecyclerSetting(act, mCodesListView)
    }

    /**
     * Binds each code row, the favorite star toggle and the routing for a row tap.
     */
    private inner class CodesListAdapter(ctx: Context?, private val dataList: ArrayList<ICDDataModel>) :
        RecyclerView.Adapter<LabsCodeListRowHolder>() {
        private val mInflater: LayoutInflater = LayoutUtil.getLayoutInflater(ctx)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabsCodeListRowHolder {
            val labCodeListItemView = mInflater.inflate(R.layout.icd_code_list_item, parent, false)
            return LabsCodeListRowHolder(labCodeListItemView)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        private fun getItem(position: Int): ICDDataModel {
            return dataList[position]
        }

        override fun onBindViewHolder(rowHolder: LabsCodeListRowHolder, position: Int) {
            val codeModel = getItem(position)
            rowHolder.tvLabCode.text = codeModel.code
            rowHolder.tvLabDescription.visibility = View.VISIBLE
            rowHolder.tvLabDescription.text = codeModel.short_desc
            rowHolder.itemView.setBackgroundColor(Color.WHITE)
            rowHolder.imgFavorite.tag = codeModel
            // Holders are recycled, so the old click listener is removed before the star is
            // redrawn and a new one is attached.
            rowHolder.imgFavorite.setOnClickListener(null)

            rowHolder.imgFavorite.setImageResource(
                if (TextUtils.getBoolFromStr(codeModel.favorite)) R.drawable.favorite_active else R.drawable.favorite_inactive
            )

            // The star image and the model's favorite flag are flipped before the request is sent.
            // The callback then reloads the list from the server. Without a connection, nothing
            // changes and a failure dialog appears.
            rowHolder.imgFavorite.setOnClickListener { view ->
                if (NetworkUtil.isInternetConnected(act)) {
                    // The favorite flag is a string; this handler writes it as "0" or "1".
                    if (TextUtils.getBoolFromStr(codeModel.favorite)) {
                        codeModel.favorite = "0"
                        (view as ImageView).setImageResource(R.drawable.favorite_inactive)
                        listPrevPosition = position
                        labService.deleteCodeFromFavorites(
                            KEY_LAB_TYPE_CLINICAL,
                            codeModel.id,
                            true,
                            CallBack(
                                this@ICDCodeSelectionFragment,
                                "deleteFavoriteCallback"
                            )
                        )
                    } else {
                        (view as ImageView).setImageResource(R.drawable.favorite_active)
                        listPrevPosition = position
                        codeModel.favorite = "1"
                        labService.addCodeToFavorites(
                            codeModel,
                            KEY_LAB_TYPE_CLINICAL,
                            true,
                            CallBack(this@ICDCodeSelectionFragment, "addFavoriteCallback")
                        )
                    }
                } else {
                    NetworkUtil.internetFailedDialog(act)
                }
            }

            // Clearing the search text here does not trigger a search, since empty text is below
            // the three-character minimum.
            rowHolder.itemView.setOnClickListener {
                mSearchIcdEt.setText(NONE)
                IMUtil.hideKeyboard(mSearchIcdEt)
                mSelectedCode = codeModel

                // The TCM direction is checked first, then the add-problem direction, and only
                // otherwise does mCodeName decide the path.
                if (TCMUtil.isFromTCM(isFromCCMWizard)) {
                    mTCMService.getPatientHealthCondition(
                        mSelectedPatient.pid,
                        codeModel.code,
                        CallBack(this@ICDCodeSelectionFragment, "getPatientHealthConditionCallback"),
                        true
                    )
                } else if (ProblemUtil.isDirectionAddProblem(isFromCCMWizard)) {
                    // The chosen code is handed back through setTransferData before the screen is
                    // popped.
                    setTransferData(mSelectedCode)
                    popupBack()
                } else {
                    if (mCodeName!!.isEmpty()) {
                        // newTouchIcdModel is the same object as codeModel, so changing
                        // destination and id also changes the item in the shared result list.
                        val newTouchIcdModel = codeModel
                        newTouchIcdModel.destination = newTouchIcdModel.short_desc
                        newTouchIcdModel.id = NONE
                        pushScreen(
                            AddProblemFragment.newInstance(
                                isFromCCMWizard, codeModel.chronic, newTouchIcdModel, null
                            )
                        )
                    } else {
                        // A named condition is saved only after the user confirms.
                        showSaveConfirmDialog()
                    }
                }
            }
        }
    }

    /**
     * Caches the code, description and favorite views that onBindViewHolder fills.
     */
    private class LabsCodeListRowHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var tvLabCode: TextView = itemView.findViewById(R.id.codeTitle)
        var tvLabDescription: TextView = itemView.findViewById(R.id.codeDescription)
        var imgFavorite: ImageView = itemView.findViewById(R.id.imgFavorite)
    }

    override fun onStart() {
        super.onStart()
        setTitleBarBelowText("Select ICD10 Code")
        enableSpeechViewDelay(mSearchIcdEt)
    }

    /**
     * After a successful add, the list that was showing is reloaded so the stars match the server.
     * The toast with the general message appears whether or not the call succeeded.
     */
    fun addFavoriteCallback(aCaller: Any?, aData: Any?) {
        GeneralModel.getInstance().setList(aData as GeneralModel)
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            if (isSearching) {
                searchICDCodeAPI(fieldText)
            } else {
                getFavoriteCodesAPI()
            }
        }
        showToast(Constants.getGeneralMsg())
    }

    /**
     * Mirrors addFavoriteCallback for removal: it reloads on success and always shows the general
     * message.
     */
    fun deleteFavoriteCallback(aCaller: Any?, aData: Any?) {
        GeneralModel.getInstance().setList(aData as GeneralModel)
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            if (isSearching) {
                searchICDCodeAPI(fieldText)
            } else {
                getFavoriteCodesAPI()
            }
        }
        showToast(Constants.getGeneralMsg())
    }

    /**
     * Both buttons cancel and dismiss the dialog. Only "Yes" starts the save request.
     */
    private fun showSaveConfirmDialog() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Health Condition")
        builder.setMessage("Are you sure, you want to save health condition?")
        builder.setPositiveButton("Yes") { dialog: DialogInterface, _: Int ->
            saveHealthConditions()
            dialog.cancel()
            dialog.dismiss()
        }
        builder.setNegativeButton("No") { dialog: DialogInterface, _: Int ->
            dialog.cancel()
            dialog.dismiss()
        }
        val alertDialog = builder.create()
        DialogUtil.show(alertDialog, activity)
    }

    /**
     * The name is the code and short description joined by "-", for example code "X12" with
     * description "Foo" gives "X12-Foo". It is empty when no code is selected or the code text is
     * not valid. The other detail fields are sent as empty strings. Any exception while building
     * the payload is swallowed, so no request is made and no message is shown.
     */
    private fun saveHealthConditions() {
        try {
            val id = if (mSelectedCode != null) mSelectedCode!!.id else ""
            val name = if (mSelectedCode != null && isTextValid(mSelectedCode!!.code))
                mSelectedCode!!.code + "-" + mSelectedCode!!.short_desc
            else
                ""
            val icds = JSONObject()
            icds.put("name", name)
            icds.put("pid", mSelectedPatient.pid)
            icds.put("icd10_id", id)
            icds.put("begdate", "")
            icds.put("enddate", "")
            icds.put("occurence", "")
            icds.put("outcome", "")
            icds.put("referredby", "")
            icds.put("destination", "")
            icds.put("comments", "")
            CCMService(activity).addHealthConditions(icds, CallBack(this, "addHealthConditionCallBack"), true)
        } catch (ignore: Exception) {
        }
    }

    /**
     * Success is decided by the response code's text equalling "0". On success the note facts are
     * patched and the screen is popped. Otherwise the server message replaces the default one, and
     * a toast is shown in both cases.
     */
    fun addHealthConditionCallBack(aCaller: Any?, aData: Any?) {
        var message = "Health condition added successfully."
        AddProblemResponseModel.getInstance().setList(aData as AddProblemResponseModel)
        if ((AddProblemResponseModel.getInstance().response.code.toString() + "").equals("0", ignoreCase = true)) {
            updateNoteProcessModel()
            popupBack()
        } else {
            message = AddProblemResponseModel.getInstance().response.message.toString() + ""
        }
        ToastUtil.getInstance().showToastMsg(activity, message)
    }

    /**
     * Updates every problem fact in the note singleton whose name matches mCodeName, ignoring
     * case. Each match gets the selected code's id, ICD code and short description. Nothing
     * happens when the note data or the fact list is missing or invalid.
     */
    private fun updateNoteProcessModel() {
        if (ProcessNoteModel.getInstance().response.data != null
            && ListUtil.isValidList(ProcessNoteModel.getInstance().response.data.problemFacts)
        ) {
            val size = ProcessNoteModel.getInstance().response.data.problemFacts.size
            for (i in 0 until size) {
                val problemFact = ProcessNoteModel.getInstance().response.data.problemFacts[i]
                if (mCodeName.equals(problemFact.name, ignoreCase = true)) {
                    problemFact.id = mSelectedCode!!.id
                    problemFact.icdCode = mSelectedCode!!.code
                    problemFact.icdShortDesc = mSelectedCode!!.short_desc
                    ProcessNoteModel.getInstance().response.data.problemFacts[i] = problemFact
                    Logger.log("Model updated for ======= ${problemFact.name}===${problemFact.icdCode}")
                }
            }
        }
    }

    /**
     * The keyboard is hidden before the base class handles the back navigation.
     */
    override fun onCustomBackPress() {
        KeyBoardUtil.hideKeyboard(mSearchIcdEt)
        super.onCustomBackPress()
    }

    /**
     * Closes NuanceUtil, hides the subtitle set in onStart and raises mIsDestroyed before the view
     * is torn down.
     */
    override fun onDestroyView() {
        Logger.log("icd on destroy view")
        NuanceUtil.getInstance().close()
        hideTitleBarBelowTv()
        mIsDestroyed = true
        super.onDestroyView()
    }

    companion object {
        private const val KEY_LAB_TYPE_CLINICAL = "clinical"

        @JvmStatic
        fun newInstance(codeName: String?, direction: String?): ICDCodeSelectionFragment {
            val fragment = ICDCodeSelectionFragment()
            val bundle = Bundle()
            bundle.putSerializable("healthConditionCodeKey", codeName)
            Util.putDirKey(bundle, direction)
            fragment.arguments = bundle
            return fragment
        }
    }
}
