/*
 * Lets the user edit the pass/fail answers and comments for the questions of one pediatric
 * development group. onCreate takes the group from the arguments and fills mQuestionList from
 * DynamicScreeningFormsUtil.getQuestionListClone. populateQuestions builds one row per entry, and
 * each row's listeners write "true", "false" or NONE back into its question and refresh the
 * counters. Pass-all and clear-all rewrite every value and then rebuild the rows. Saving puts
 * mQuestionList and the recomputed counts into the group, then posts every development held by
 * PediatricsListModel for the current patient pid.
 */
package fragments.dynamicScreening

import android.os.Bundle
import android.text.Editable
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import fragments.BaseFragment
import fragments.dynamicScreening.models.PediatricsListModel
import fragments.dynamicScreening.services.DynamicScreeningService
import listener.inputField.InputTextWatcher
import models.GeneralModel
import org.json.JSONArray
import org.json.JSONObject
import org.evsarix.carecinch.R
import services.CallBack
import util.utilities.AppData
import util.utilities.Constants
import util.utilities.GsonUtil
import util.utilities.LayoutUtil
import util.utilities.TextUtils
import util.utilities.Util
import util.utilities.listAdapterUtil.ListUtil
import util.utilities.volley.ServiceUtil

class PediatricDevQuesFragment : BaseFragment() {

    companion object {
        /**
         * Stores the group under modelPassingKey, which onCreate reads back, and the direction
         * under direction_key, the same key ScreeningParentFragment uses.
         */
        fun getInstance(direction: String, development: PediatricsListModel.Development): PediatricDevQuesFragment {
            val fragment = PediatricDevQuesFragment()
            val bundle = Bundle()
            bundle.putString("direction_key", direction)
            bundle.putSerializable("modelPassingKey", development)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var mContainerLayout: LinearLayout? = null
    private var mInflater: LayoutInflater? = null
    private var mScreeningService: DynamicScreeningService? = null
    private var mTitleTv: TextView? = null
    private var mFailTv: TextView? = null
    private var mPassTv: TextView? = null
    private var mClearAll: TextView? = null
    private var mPassAllChk: CheckBox? = null
    private var mNavigationDirection: String?

    private var mQuestionList: ArrayList<PediatricsListModel.Question>
    private var mDevelopment: PediatricsListModel.Development? = null
    private lateinit var rootView: View

    init {
        mNavigationDirection = NONE
        mQuestionList = ArrayList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isValidArgs()) {
            mNavigationDirection = getArgDirStr()
            mDevelopment = getSerialize("modelPassingKey") as PediatricsListModel.Development
            // Both checks are needed before calling getQuestionListClone; otherwise the form keeps
            // the empty list and shows no rows.
            if (isValidDev() && mDevelopment!!.isValidQuesList()) {
                mQuestionList = DynamicScreeningFormsUtil.getQuestionListClone(mDevelopment!!.questions)
            }
        }
        // mInflater is only set here; populateQuestions dereferences it with !!, so rows can only
        // be built once an activity is attached.
        if (isValidAct()) {
            mScreeningService = DynamicScreeningService(act)
            mInflater = LayoutUtil.getLayoutInflater(act)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pediatric_dev_ques, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        initViews(view)
        populateForm()
    }

    private fun initViews(rootView: View) {
        mTitleTv = rootView.findViewById(R.id.title_tv)
        mFailTv = rootView.findViewById(R.id.fail_tv)
        mPassTv = rootView.findViewById(R.id.pass_tv)
        mClearAll = rootView.findViewById(R.id.clear_all_tv)
        mClearAll!!.text = Util.getLinkStyleText(mClearAll!!.text.toString())
        mPassAllChk = rootView.findViewById(R.id.pass_all_chk)
        mContainerLayout = rootView.findViewById(R.id.main_container)
        // This fires on uncheck as well, and passAllClicked(false) clears every answer rather than
        // restoring the earlier ones.
        mPassAllChk!!.setOnCheckedChangeListener { _, isChecked -> passAllClicked(isChecked) }
        mClearAll!!.setOnClickListener { clearAllClicked() }
        rootView.findViewById<Button>(R.id.btnSave).setOnClickListener { saveAnswers() }
        rootView.findViewById<Button>(R.id.btnCancel).setOnClickListener { onCustomBackPress() }
    }

    /**
     * The header counts come from the stored failCount and passCount strings. They are recomputed
     * from the answers only after the first change, through setCount.
     */
    private fun populateForm() {
        if (isValidDev()) {
            mTitleTv!!.text = TextUtils.getFormatText(mDevelopment!!.type)
            mFailTv!!.text = getDifferentFontText("Fail", TextUtils.getFormatText(mDevelopment!!.failCount))
            mPassTv!!.text = getDifferentFontText("Pass", TextUtils.getFormatText(mDevelopment!!.passCount))
            populateQuestions()
        }
    }

    private fun populateQuestions() {
        if (mContainerLayout != null && isValidQuestionList()) {
            // Pass-all and clear-all call this again, so old rows are removed first to avoid
            // duplicates.
            mContainerLayout!!.removeAllViews()
            for (question in mQuestionList) {
                val questionView = mInflater!!.inflate(R.layout.pediatric_ques_item, mContainerLayout, false)
                questionView.findViewById<TextView>(R.id.tv_month).text = question.key
                val failCheckbox = questionView.findViewById<CheckBox>(R.id.fail_chk)
                val passCheckbox = questionView.findViewById<CheckBox>(R.id.pass_chk)
                // An answer has three states: text that fails isTextValid leaves both boxes empty,
                // otherwise getBoolFromStr decides between pass and fail.
                if (TextUtils.isTextValid(question.value)) {
                    if (TextUtils.getBoolFromStr(question.value)) {
                        passCheckbox.isChecked = true
                        failCheckbox.isChecked = false
                    } else {
                        passCheckbox.isChecked = false
                        failCheckbox.isChecked = true
                    }
                } else {
                    passCheckbox.isChecked = false
                    failCheckbox.isChecked = false
                }
                // Listeners are attached after the initial checked states are set, so filling the
                // row neither rewrites the value nor recounts. On check, the other box is cleared
                // first, and its listener sets NONE; the value is assigned afterwards. For
                // example, checking fail while pass is on ends with "false", not NONE.
                failCheckbox.setOnCheckedChangeListener { _, isChecked ->
                    question.value = NONE
                    if (isChecked) {
                        passCheckbox.isChecked = false
                        question.value = "false"
                    }
                    setCount()
                }
                passCheckbox.setOnCheckedChangeListener { _, isChecked ->
                    question.value = NONE
                    if (isChecked) {
                        failCheckbox.isChecked = false
                        question.value = "true"
                    }
                    setCount()
                }
                // setText runs before the watcher is added, so loading an existing comment does
                // not write it back. After that, every edit replaces question.comments.
                val commentsEt = Util.getFloatingLabelCommentInput(questionView, "Comments", R.id.comments_et, false)
                commentsEt.setText(TextUtils.getFormatText(question.comments))
                commentsEt.addTextChangedListener(object : InputTextWatcher() {
                    override fun afterTextChanged(s: Editable?) {
                        question.comments = s.toString()
                    }
                })
                mContainerLayout!!.addView(questionView)
            }
        }
    }

    private fun isValidDev(): Boolean {
        return mDevelopment != null
    }

    /**
     * Produces a label such as "Fail" plus Constants.COLON, followed by the count in a separate
     * font.
     */
    private fun getDifferentFontText(lText: String, rText: String): Spanned {
        return TextUtils.getDifferentFontTextWhiteColor(lText + Constants.COLON, rText)
    }

    /**
     * Only the answers are reset; comments stay, and the rebuilt rows show them again.
     */
    private fun clearAllClicked() {
        if (isValidQuestionList()) {
            for (question in mQuestionList) {
                question.value = NONE
            }
            populateQuestions()
            setCount()
        }
    }

    private fun passAllClicked(isCheck: Boolean) {
        if (isValidQuestionList()) {
            for (question in mQuestionList) {
                question.value = NONE
                if (isCheck) {
                    question.value = "true"
                }
            }
            populateQuestions()
            setCount()
        }
    }

    private fun isValidQuestionList(): Boolean {
        return ListUtil.isValidArrayList(mQuestionList)
    }

    /**
     * mFailTv and mPassTv are only set in initViews, so this must not run before the view exists.
     */
    private fun setCount() {
        mFailTv!!.text = getDifferentFontText("Fail", getCount(false).toString())
        mPassTv!!.text = getDifferentFontText("Pass", getCount(true).toString())
    }

    /**
     * Values that fail isTextValid are skipped for both results. For example, the values "true",
     * "false" and NONE give 1 pass and 1 fail.
     */
    private fun getCount(isPass: Boolean): Int {
        var count = 0
        if (isValidQuestionList()) {
            for (question in mQuestionList) {
                if (TextUtils.isTextValid(question.value)) {
                    if (isPass && TextUtils.getBoolFromStr(question.value) || !isPass && !TextUtils.getBoolFromStr(question.value)) {
                        count++
                    }
                }
            }
        }
        return count
    }

    /**
     * The counts are recomputed from the answers rather than copied from the header. The request
     * body holds the whole developmentList from the PediatricsListModel singleton, not only
     * mDevelopment; its response and data are dereferenced with !!.
     */
    private fun saveAnswers() {
        if (isValidDev()) {
            mDevelopment!!.questions.clear()
            mDevelopment!!.questions.addAll(mQuestionList)
            mDevelopment!!.failCount = getCount(false).toString()
            mDevelopment!!.passCount = getCount(true).toString()
            val jsonObject = JSONObject()
            jsonObject.put("pid", AppData.getInstance().patPid)
            val jsonArray = JSONArray()
            val developmentList = PediatricsListModel.getInstance().response!!.data!!.developmentList
            for (development in developmentList) {
                jsonArray.put(GsonUtil.getJSONObj(development))
            }
            jsonObject.put("data", jsonArray)
            // The callback method is named by a string here, so this string must match
            // saveAnswersCallback.
            DynamicScreeningService(act).addAnswers(jsonObject, CallBack(this, "saveAnswersCallback"), true)
        }
    }

    /**
     * Stores the response in the GeneralModel singleton. The screen is left only when
     * ServiceUtil.isGeneralCodeValid passes, but the general message is shown as a toast in both
     * cases.
     */
    fun saveAnswersCallback(caller: Any, model: Any) {
        GeneralModel.getInstance().setList(model as GeneralModel)
        if (ServiceUtil.isGeneralCodeValid()) {
            onCustomBackPress()
        }
        showToast(Constants.getGeneralMsg())
    }

    /**
     * Hides the Save/Cancel bar while the keyboard is shown. rootView is lateinit and set in
     * onViewCreated, so a call before then throws.
     */
    override fun showHideKeyboard(isShown: Boolean) {
        rootView.findViewById<LinearLayout>(R.id.llBottomButtons).visibility = if (isShown) View.GONE else View.VISIBLE
    }
}
