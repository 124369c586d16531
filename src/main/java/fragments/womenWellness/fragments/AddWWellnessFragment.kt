/*
 * Lets a clinician fill in a new women's wellness record, or edit an existing one, for the patient
 * selected in AppData, and submits it through WWellnessUtil.addWellness. onCreate reads the
 * optional record from the arguments, loads the settings, advance directive and screening data,
 * and seeds AddWellnessViewModel from the record before any view exists. initViews then binds
 * every control in the same pattern. A listener writes the radio tag, checkbox state or spinner
 * choice into the view model, and the stored answer is put back either by a direct check() call or
 * by a LiveData observer. Free-text fields are read back only in saveDataToModel, which the save
 * button runs just before submitting, and onDestroyView detaches the spinner listeners.
 */
package fragments.womenWellness.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.lifecycle.ViewModelProvider
import fragments.AWV.Histories.FamilyHistory.FamilyHistoryListFragment
import fragments.AWV.Histories.MedicalHistory.MedHistoryProblemListFragment
import fragments.AWV.Histories.SocialHistory.SocialHistoryListFragment
import fragments.BaseFragment
import fragments.CCM.Interventions.fragments.CCMRadiologyListFragment
import fragments.Labs.LabsListNewFragment
import fragments.advanceDirectives.AdvDirectUtil
import fragments.dynamicScreening.AddDynamicScreeningFragment
import fragments.dynamicScreening.DynamicScreeningFormsUtil
import fragments.dynamicScreening.models.DynamicScreeningFormListModel
import fragments.womenWellness.WWellnessUtil
import fragments.womenWellness.models.AddWellnessViewModel
import fragments.womenWellness.models.WWellnessListModel
import fragments.womenWellness.models.WWellnessSettingsModel
import fragments.womenWellness.services.WomenWellnessService
import models.GeneralModel
import org.evsarix.carecinch.R
import util.materialBetterSpinner.MaterialBetterSpinner
import util.utilities.AppData
import util.utilities.DateTimePickerUtil
import util.utilities.DateTimeUtil
import util.utilities.DialogUtil
import util.utilities.TextUtils
import util.utilities.TextUtils.areTwoStrEqIgnore
import util.utilities.TextUtils.getBoolFromStr
import util.utilities.TextUtils.getValidText
import util.utilities.Util
import util.utilities.listAdapterUtil.ListUtil.isValidList
import util.utilities.spinnerUtil.MaterialSpinner
import util.utilities.spinnerUtil.SpinnerUtil

/**
 * Screen for adding or updating a women's wellness record; the record passed to getInstance, or
 * null, decides which.
 * <p/>
 * This is the form for adding or updating a women's wellness record. Every answer is held in
 * AddWellnessViewModel. Views are filled from it on setup or through observers, and they write
 * user changes back to it through their listeners.
 * <p/>
 * Form for adding a wellness record. Every lateinit view and the view model must be assigned
 * before any method here runs, or Kotlin throws UninitializedPropertyAccessException.
 * <p/>
 * Holds the spinner adapter setup for the wellness form and the checks
 * that tell whether the wellness data is complete.
 */
class AddWWellnessFragment : BaseFragment() {

    /**
     * The record handed to getInstance. Null means a new record is being added. isValidData, the
     * title chosen in onStart and the Update label on the save button all branch on this field.
     */
    private var mWellnessData: WWellnessListModel.WWellnessData? = null
    private lateinit var mWellnessService: WomenWellnessService
    /**
     * Obtained through ViewModelProvider(this), so it is scoped to this fragment and keeps the
     * answers when the view is destroyed and rebuilt. Every control in initViews reads its
     * starting value from here and writes user changes back here.
     */
    private lateinit var mViewModel: AddWellnessViewModel
    private lateinit var mAdvDirectBtn: Button
    private lateinit var mDiagHistBtn: Button
    /**
     * Opens the PHQ screening form. The score comes back through the view model rather than
     * through this button.
     */
    private lateinit var mDepScreeningBtn: Button
    private lateinit var mFamHistBtn: Button
    private lateinit var mLabResultBtn: Button
    private lateinit var mMedHistBtn: Button
    private lateinit var mObConfBtn: Button
    private lateinit var mTobacUseBtn: Button
    /**
     * The radio groups from here down hold single answers. Each button's String tag is what gets
     * stored, and the groups that can be cleared with clearCheck must ignore a checked id of -1.
     */
    private lateinit var mVItchRg: RadioGroup
    private lateinit var mVDischargeRg: RadioGroup
    private lateinit var mVDryRg: RadioGroup
    private lateinit var mDysparRg: RadioGroup
    private lateinit var mMenoAllRg: RadioGroup
    private lateinit var mPostmenoRg: RadioGroup
    private lateinit var mHRTRg: RadioGroup
    private lateinit var mHotFlashRg: RadioGroup
    private lateinit var mNSweatRg: RadioGroup
    private lateinit var mInsomniaRg: RadioGroup
    private lateinit var mUrinIncRg: RadioGroup
    private lateinit var mUrinUrgRg: RadioGroup
    private lateinit var mNocturiaRg: RadioGroup
    private lateinit var mSexDysRg: RadioGroup
    private lateinit var mSexDysOtherRg: RadioGroup
    private lateinit var mNoctOtherRg: RadioGroup
    private lateinit var mFeedMethRg: RadioGroup
    private lateinit var mSleepDistRg: RadioGroup
    private lateinit var mDiffAsleepRg: RadioGroup
    private lateinit var mDepressionRg: RadioGroup
    private lateinit var mHistInferRg: RadioGroup
    private lateinit var mAnxietyRg: RadioGroup
    private lateinit var mDecLibRg: RadioGroup
    private lateinit var mBPainRg: RadioGroup
    private lateinit var mBLumpRg: RadioGroup
    private lateinit var mBDischRg: RadioGroup
    private lateinit var mBSelfExamRg: RadioGroup
    private lateinit var mMensRegRg: RadioGroup
    private lateinit var mDysmenorRg: RadioGroup
    private lateinit var mMenorrhRg: RadioGroup
    private lateinit var mAbnormVBleedRg: RadioGroup
    private lateinit var mCurrPregRg: RadioGroup
    private lateinit var mContPregRg: RadioGroup
    private lateinit var mAbnormHemaRg: RadioGroup
    private lateinit var mFolicAcidRg: RadioGroup
    /**
     * Daily or occasional follow-up for folic acid. It starts disabled and is enabled only while
     * the folic acid answer is not No.
     */
    private lateinit var mFAcidDailyOccRg: RadioGroup
    private lateinit var mCalciumRg: RadioGroup
    private lateinit var mMVitaminRg: RadioGroup
    /**
     * Daily or occasional follow-up for multivitamins, with the same enable rule as the folic acid
     * follow-up, driven by the multivitamin answer.
     */
    private lateinit var mMVitDailyOccRg: RadioGroup
    private lateinit var mVitaminDRg: RadioGroup
    private lateinit var mDrinkAlcRg: RadioGroup
    private lateinit var mUsesTobaccoRg: RadioGroup
    private lateinit var mSmokeExpRg: RadioGroup
    private lateinit var mVapExpRg: RadioGroup
    private lateinit var mSocHistDocRg: RadioGroup
    private lateinit var mAddSympDocRg: RadioGroup
    private lateinit var mCancelBtn: Button
    private lateinit var mSaveBtn: Button
    private lateinit var mVDryEt: EditText
    private lateinit var mSexDsyDetailEt: EditText
    private lateinit var mNocOtherDetailEt: EditText
    private lateinit var mHotFlashEt: EditText
    private lateinit var mNightSweatEt: EditText
    private lateinit var mInsomniaEt: EditText
    /**
     * Not typed into. Tapping it opens a date picker through handleLMPClick, which keeps a
     * server-format date in the view model and a display-format date in this field.
     */
    private lateinit var mLMPEt: EditText
    /**
     * Read-only copy of the selected patient's marital status. It is set once in initViews and
     * copied into the view model by saveDataToModel.
     */
    private lateinit var mMarrStatusEt: EditText
    private lateinit var mPregHistGEt: EditText
    private lateinit var mPregHistPEt: EditText
    private lateinit var mPregHistAEt: EditText
    private lateinit var mPregHistLEt: EditText
    /**
     * Disabled. Filled with today's date or NONE by the social history documentation observer, and
     * read back on save.
     */
    private lateinit var mSocHistLastUpdEt: EditText
    private lateinit var mSocHistCommentEt: EditText
    private lateinit var mHRTYearsEt: EditText
    private lateinit var mPregHistTEt: EditText
    private lateinit var mDietSourceEt: EditText
    private lateinit var mCalSuppEt: EditText
    private lateinit var mMensesDetailEt: EditText
    /**
     * Disabled. Its text comes only from the depScore observer, which the PHQ screen's score
     * listener feeds.
     */
    private lateinit var mDepScoreEt: EditText
    /**
     * Enabled only while the postmenopausal answer is anything other than the no string.
     */
    private lateinit var mPostmenAgeEt: EditText
    private lateinit var mFinalCommentsEt: EditText
    /**
     * Disabled. The symptom documentation observer stamps it with today's date or NONE, and the
     * lastUpdate observer also writes to it.
     */
    private lateinit var mDocLastUpdEt: EditText
    private lateinit var mAddSympCommEt: EditText
    private lateinit var mMensFlowSp: MaterialSpinner
    private lateinit var mMensFreqSp: MaterialSpinner
    private lateinit var mPostmenoTypeSp: MaterialSpinner
    private lateinit var mHRTTypeSp: MaterialSpinner
    private lateinit var mBirthControlSp: MaterialSpinner
    private lateinit var mBirthContMeth2Sp: MaterialSpinner
    private lateinit var mContrainSp: MaterialSpinner
    private lateinit var mActLevelSp: MaterialSpinner
    private lateinit var mExcFreqSp: MaterialSpinner
    private lateinit var mNutDietSp: MaterialSpinner
    /**
     * Side of the breast discharge. It is enabled, and gets its adapter, only while the discharge
     * answer reads true through getBoolFromStr.
     */
    private lateinit var mBDischSideSp: MaterialSpinner
    private lateinit var mBLumpSideSp: MaterialSpinner
    private lateinit var mBPainSideSp: MaterialSpinner
    /**
     * Together with the supplement box below, it starts disabled and is enabled by the vitamin D
     * listener unless that answer is No. Both store "true" or "false" text rather than a boolean.
     */
    private lateinit var mVitDAdqCb: CheckBox
    private lateinit var mVitDSuppCb: CheckBox
    private lateinit var mCalSuppCb: CheckBox
    private lateinit var mTobDiscusCb: CheckBox
    /**
     * Checking it resets every additional symptom answered No back to NONE.
     */
    private lateinit var mNoPertNegCb: CheckBox
    private lateinit var mDietSourceCb: CheckBox
    /**
     * Checking it sets every additional symptom answer to No.
     */
    private lateinit var mAllOtherNegCb: CheckBox
    /**
     * Each click, checked or not, resets every additional symptom answered Yes back to NONE.
     */
    private lateinit var mNoAssSympCb: CheckBox

    /**
     * Order matters here. The record must be read before updateVModel copies it into the view
     * model, and updateVModel must run before initViews, whose restore steps read the view model
     * values.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept for initViews, which shows this patient's marital status. getPatAgeInDays below
        // also works for the selected patient.
        mSelectedPatient = AppData.getInstance().selectedPatient
        if (isValidArgs()) {
            // "key" is the argument name getInstance writes. A null entry leaves mWellnessData
            // null and the screen in add mode.
            val serialize = getSerialize("key")
            if (serialize != null) {
                // The cast assumes the argument was a WWellnessData, which getInstance guarantees
                // by its parameter type.
                mWellnessData = serialize as WWellnessListModel.WWellnessData
            }
        }
        if (isValidAct()) {
            mWellnessService = WomenWellnessService(act)
        }
        // The spinner adapters set in initViews read WWellnessSettingsModel and skip any list
        // whose isValid check fails. If the settings do not hold those lists by then, the spinners
        // get no choices.
        WWellnessUtil.instance.loadSettings(act)
        // ViewModelProvider returns the same instance for this fragment on later calls, so the
        // answers already in it survive a rebuilt view.
        mViewModel = ViewModelProvider(this).get(AddWellnessViewModel::class.java)
        // Also called when the record is null. What the view model holds in add mode is decided by
        // updateVModel.
        WWellnessUtil.instance.updateVModel(mWellnessData, mViewModel)
        // Loads the advance directive list that the advance directive button later opens.
        AdvDirectUtil.getInstance().loadAdvDirectList(act, null)
        // Fills the screening form list that the depression screening button searches for "PHQ".
        // If that search finds nothing, the button only shows a toast.
        DynamicScreeningFormsUtil.getInstance().loadAddScreeningFormData(
            act,
            true,
            getPatAgeInDays(),
            false,
            null
        )
    }

    override fun onStart() {
        super.onStart()
        // Uses the update title when a record was passed in and the add title otherwise.
        // onDestroyView hides this text again.
        val title =
            if (isValidData()) WWellnessUtil.instance.UPD_WWELNESS_TITLE else WWellnessUtil.instance.ADD_WWELNESS_TITLE
        setTitleBarBelowText(title)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_add_women_wellness, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All view binding, listeners and observers are set up here, after the view exists, so
        // viewLifecycleOwner is available to the observers.
        initViews(view)

    }

    /**
     * Each spinner is passed through clearSpListener and the returned spinner is assigned back.
     * Once the view goes away, these fields then hold spinners without the listeners set in
     * initViews. The title bar text set in onStart is hidden before the super call.
     */
    override fun onDestroyView() {
        hideTitleBarBelowTv()
        try {
            mBirthControlSp = clearSpListener(mBirthControlSp)
            mBirthContMeth2Sp = clearSpListener(mBirthContMeth2Sp)
            mMensFlowSp = clearSpListener(mMensFlowSp)
            mMensFreqSp = clearSpListener(mMensFreqSp)
            mBDischSideSp = clearSpListener(mBDischSideSp)
            mBLumpSideSp = clearSpListener(mBLumpSideSp)
            mBPainSideSp = clearSpListener(mBPainSideSp)
            mPostmenoTypeSp = clearSpListener(mPostmenoTypeSp)
            mHRTTypeSp = clearSpListener(mHRTTypeSp)
            mNutDietSp = clearSpListener(mNutDietSp)
            mContrainSp = clearSpListener(mContrainSp)
            mActLevelSp = clearSpListener(mActLevelSp)
            mExcFreqSp = clearSpListener(mExcFreqSp)
        } catch (ex: Exception) {
        }
        super.onDestroyView()
    }


/**
 * Runs once per created view, after onCreate has filled the view model. For each radio group the
 * listener is attached before the stored answer is restored. RadioGroup.check fires that listener,
 * so the restored value is written straight back and side effects such as enabling dependent
 * controls run too. A view used inside a listener must be bound before the restore that fires it.
 * A view used only inside observers may be bound further down, because observers of
 * viewLifecycleOwner do not run until the view lifecycle is started, after this method returns.
 */
private fun initViews(rootView: View){

    mDepScreeningBtn = rootView.findViewById(R.id.btn_dep_screen)
    mAdvDirectBtn = rootView.findViewById(R.id.btn_adv_direc)
    mFamHistBtn = rootView.findViewById(R.id.btn_family_hist)
    mMedHistBtn = rootView.findViewById(R.id.btn_med_surg_hist)
    mTobacUseBtn = rootView.findViewById(R.id.btn_tobac_use)
    mLabResultBtn = rootView.findViewById(R.id.btn_lab_result)
    mDiagHistBtn = rootView.findViewById(R.id.btn_diag_hist)
    mObConfBtn = rootView.findViewById(R.id.btn_ob_conf_inf)
    mSaveBtn = rootView.findViewById(R.id.btnSave)
    mCancelBtn = rootView.findViewById(R.id.btnCancel)
    mPregHistGEt = rootView.findViewById(R.id.et_preg_hist_g)
    mPregHistTEt = rootView.findViewById(R.id.et_preg_hist_t)
    mPregHistPEt = rootView.findViewById(R.id.et_preg_hist_p)
    mPregHistAEt = rootView.findViewById(R.id.et_preg_hist_a)
    mPregHistLEt = rootView.findViewById(R.id.et_preg_hist_l)
    // Created disabled, so the score cannot be typed. It only changes through the depScore
    // observer.
    mDepScoreEt = Util.getDisableFloatingInputWView(rootView, "Score", R.id.et_dep_score, false, null, false)
    mCurrPregRg = rootView.findViewById(R.id.rg_curr_preg)
    mContPregRg = rootView.findViewById(R.id.rg_cont_preg)
    mFeedMethRg = rootView.findViewById(R.id.rg_feed_meth)
    mMensRegRg = rootView.findViewById(R.id.rg_mens_reg_irr)
    mDysmenorRg = rootView.findViewById(R.id.rg_dysmenor)
    mMenorrhRg = rootView.findViewById(R.id.rg_menorr)
    mBDischRg = rootView.findViewById(R.id.rg_b_disch)
    mBLumpRg = rootView.findViewById(R.id.rg_b_lump)
    mBPainRg = rootView.findViewById(R.id.rg_b_pain)
    mBSelfExamRg = rootView.findViewById(R.id.rg_b_self_exam)
    mPostmenoRg = rootView.findViewById(R.id.rg_postmeno)
    mHRTRg = rootView.findViewById(R.id.rg_hrt)
    mMenoAllRg = rootView.findViewById(R.id.rg_meno_sym)
    mHotFlashRg = rootView.findViewById(R.id.rg_hot_flash)
    mInsomniaRg = rootView.findViewById(R.id.rg_insomnia)
    mNSweatRg = rootView.findViewById(R.id.rg_n_sweat)
    mVDryRg = rootView.findViewById(R.id.rg_v_dry)
    mAbnormHemaRg = rootView.findViewById(R.id.rg_hema)
    mAbnormVBleedRg = rootView.findViewById(R.id.rg_ab_v_bleed)
    mHistInferRg = rootView.findViewById(R.id.rg_infer)
    mVItchRg = rootView.findViewById(R.id.rg_v_itch)
    mNocturiaRg = rootView.findViewById(R.id.rg_noct)
    mNoctOtherRg = rootView.findViewById(R.id.rg_noct_other)
    mNoctOtherRg = rootView.findViewById(R.id.rg_noct_other)
    mAnxietyRg = rootView.findViewById(R.id.rg_anx)
    mSexDysRg = rootView.findViewById(R.id.rg_sex_dys)
    mSexDysOtherRg = rootView.findViewById(R.id.rg_sex_dys_other)
    mDecLibRg = rootView.findViewById(R.id.rg_dec_lib)
    mSleepDistRg = rootView.findViewById(R.id.rg_sleep_dist)
    mDepressionRg = rootView.findViewById(R.id.rg_depr)
    mUrinIncRg = rootView.findViewById(R.id.rg_uri_inc)
    mDiffAsleepRg = rootView.findViewById(R.id.rg_diff_sleep)
    mUrinUrgRg = rootView.findViewById(R.id.rg_uri_urg)
    mDysparRg = rootView.findViewById(R.id.rg_dyspar)
    mVDischargeRg = rootView.findViewById(R.id.rg_v_disch)
    mAddSympDocRg = rootView.findViewById(R.id.rg_symp_doc)
    mSocHistDocRg = rootView.findViewById(R.id.rg_sh_doc)
    mCalciumRg = rootView.findViewById(R.id.rg_calc)
    mVitaminDRg = rootView.findViewById(R.id.rg_vit_d)
    mMVitaminRg = rootView.findViewById(R.id.rg_multi_vit)
    mMVitDailyOccRg = rootView.findViewById(R.id.rg_m_vit_daily_occ)
    mFolicAcidRg = rootView.findViewById(R.id.rg_folic_acid)
    mFAcidDailyOccRg = rootView.findViewById(R.id.rg_f_acid_daily_occ)
    mUsesTobaccoRg = rootView.findViewById(R.id.rg_use_tobac)
    mSmokeExpRg = rootView.findViewById(R.id.rg_smoke_exp)
    mVapExpRg = rootView.findViewById(R.id.rg_vap_exp)
    mDrinkAlcRg = rootView.findViewById(R.id.rg_drink_alc)
    // Both frequency groups start disabled. The multivitamin and folic acid listeners enable them
    // when their answer is not No, and the restores below run those listeners.
    Util.disableRadioGroup(mMVitDailyOccRg, false)
    Util.disableRadioGroup(mFAcidDailyOccRg, false)

    // These three checkboxes act on the whole set of additional symptom answers through
    // clearAdditSympRgs and updAllAdditSymp.
    mAllOtherNegCb = rootView.findViewById(R.id.cb_all_neg)
    mNoAssSympCb = rootView.findViewById(R.id.cb_no_symp)
    mNoPertNegCb = rootView.findViewById(R.id.cb_no_neg)

    mDietSourceCb = rootView.findViewById(R.id.cb_diet_source)
    mCalSuppCb = rootView.findViewById(R.id.cb_cal_suplement)
    mVitDSuppCb = rootView.findViewById(R.id.cb_vit_d_supp)
    mVitDAdqCb = rootView.findViewById(R.id.cb_vit_d_adq)
    mTobDiscusCb = rootView.findViewById(R.id.cb_tobac_discussed)
    // Both vitamin D checkboxes start disabled. The vitamin D listener enables them for any answer
    // other than No.
    mVitDAdqCb.isEnabled = false
    mVitDSuppCb.isEnabled = false



    // In update mode the same button submits, but its label reads Update.
    if (isValidData()) mSaveBtn.setText("Update")
    // Free text is copied into the view model first, because the text fields have no listeners
    // writing back on change. addWellness then submits the view model. Its callback shows the
    // message of the response held by GeneralModel and leaves the screen.
    mSaveBtn.setOnClickListener {
        saveDataToModel()
        WWellnessUtil.instance.addWellness(act, mViewModel) {
            showToast(GeneralModel.getInstance().response.message)
            popupBackDefault()
        }

    }
    // Bound here, ahead of the postmenopausal radio group further down. Restoring that group's
    // answer fires its listener, which enables or disables this field.
    mPostmenAgeEt = Util.getFloatingLabelInputWView(rootView, "Age",R.id.et_postmeno_age, 0, false)

    // Asks before discarding only when the view model reports data. isNotEmptyData sees the view
    // model as it stands, and typed text reaches it only through saveDataToModel, which cancel
    // does not call.
    mCancelBtn.setOnClickListener {
        if (mViewModel.isNotEmptyData()) DialogUtil.showConformationDialog(act, DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG){ result ->
            if (DialogUtil.isAccept(result)) popupBackDefault()
        } else popupBackDefault()
    }
    // Checking enables the diet source text. Unchecking clears and disables it. The checked state
    // is stored in both cases. The calcium observer unchecks this box when calcium is not Yes,
    // which runs this listener as well.
    mDietSourceCb.setOnCheckedChangeListener { button, _ ->
        if (button.isChecked) mDietSourceEt.isEnabled = true
        else {
            TextUtils.clrEt(mDietSourceEt)
            mDietSourceEt.isEnabled = false

        }
        mViewModel.updDietSource(button.isChecked)
    }
    // Same rule as the diet source box, applied to the calcium supplement text and its stored
    // flag.
    mCalSuppCb.setOnCheckedChangeListener { button, _ ->
        if (button.isChecked) mCalSuppEt.isEnabled = true
        else {
            TextUtils.clrEt(mCalSuppEt)
            mCalSuppEt.isEnabled = false

        }
        mViewModel.updCalSupp(button.isChecked)
    }

    // Restored before the listener is attached, so setting the starting state does not write back
    // into the view model.
    mTobDiscusCb.isChecked = mViewModel.tobDiscus.value == true
    mTobDiscusCb.setOnCheckedChangeListener { button, _ -> mViewModel.updTobDiscus(button.isChecked) }

    // The three breast side spinners are created here, before enableDischSp, enableLumpSp and
    // enableBPainSp run further down, because those touch these fields. Each lambda passed to
    // getCustomSpinner writes NONE to its side answer.
    mBDischSideSp = SpinnerUtil.getCustomSpinner(act, "Side", R.id.sp_disch_side, false) { mViewModel.updBDischSide(
        NONE) }
    mBLumpSideSp = SpinnerUtil.getCustomSpinner(act, "Side", R.id.sp_lump_side, false) { mViewModel.updBLumpSide(NONE) }
    mBPainSideSp = SpinnerUtil.getCustomSpinner(act, "Side", R.id.sp_pain_side, false) { mViewModel.updBPainSide(NONE) }

    // Stores the chosen button's tag, which must be a String or the cast throws. The restore below
    // compares the stored value with four fixed strings, ignoring case. A stored "unknown", for
    // example, checks rb_cur_preg_unknown, and this listener then writes that button's tag back.
    // Any other value leaves the group unchecked.
    mCurrPregRg.setOnCheckedChangeListener { _, checkedId ->
        val rb = rootView.findViewById<RadioButton>(checkedId)
        mViewModel.updCurrPreg(rb.tag as String)
    }
        if (areTwoStrEqIgnore("Yes", mViewModel.currPreg.value)) mCurrPregRg.check(R.id.rb_cur_preg_yes)
    else if (areTwoStrEqIgnore("No", mViewModel.currPreg.value)) mCurrPregRg.check(R.id.rb_cur_preg_no)
    else if (areTwoStrEqIgnore("Unknown", mViewModel.currPreg.value)) mCurrPregRg.check(R.id.rb_cur_preg_unknown)
    else if (areTwoStrEqIgnore(getStr(R.string.not_pertinent_key), mViewModel.currPreg.value)) mCurrPregRg.check(
        R.id.rb_cur_preg_not_per)

    // Only stores the tag. Enabling and disabling the dependent supplement controls is done by the
    // calcium observer below.
    mCalciumRg.setOnCheckedChangeListener { _, checkedId ->
        val rb = rootView.findViewById<RadioButton>(checkedId)
        mViewModel.updCalcium(rb.tag as String)
    }
    // Any calcium value other than Yes, null included, goes down the else branch. It clears and
    // disables both dependent text fields, unchecks and disables both checkboxes, and checks No,
    // whose listener then stores No's tag. A record with no calcium answer therefore shows No once
    // the view starts. Yes enables both checkboxes but leaves their text fields to the checkbox
    // listeners.
    mViewModel.calcium.observe(viewLifecycleOwner){ value ->
        if (areTwoStrEqIgnore("Yes", value)){
            mDietSourceCb.isEnabled = true
            mCalSuppCb.isEnabled = true
            mCalciumRg.check(R.id.rb_calc_yes)
        }
        else {
            mDietSourceEt.isEnabled = false
            TextUtils.clrEt(mDietSourceEt)
            mDietSourceCb.isEnabled = false
            mDietSourceCb.isChecked = false
            mCalSuppEt.isEnabled = false
            TextUtils.clrEt(mCalSuppEt)
            mCalSuppCb.isEnabled = false
            mCalSuppCb.isChecked = false
            mCalciumRg.check(R.id.rb_calc_no)
        }
    }

    // Stores the tag. A No answer unchecks and disables both vitamin D checkboxes, and their own
    // listeners then store "false". Any other tag enables the checkboxes without changing their
    // state.
    mVitaminDRg.setOnCheckedChangeListener { _, checkedId ->
        val vitD = rootView.findViewById<RadioButton>(checkedId).tag as String
        mViewModel.updVitD(vitD)
        if (vitD.equals("No", ignoreCase = true)){
            mVitDSuppCb.isChecked = false
            mVitDSuppCb.isEnabled = false
            mVitDAdqCb.isChecked = false
            mVitDAdqCb.isEnabled = false
        }
        else {
            mVitDSuppCb.isEnabled = true
            mVitDAdqCb.isEnabled = true
        }
    }
    if (areTwoStrEqIgnore("Yes", mViewModel.vitD.value)) mVitaminDRg.check(R.id.rb_vit_d_no)
    else if (areTwoStrEqIgnore("No", mViewModel.vitD.value)) mVitaminDRg.check(R.id.rb_vit_d_yes)

    // Attached before the starting state is set, so the restore writes "true" or "false"
    // (Boolean.toString) straight back. getBoolFromStr reads that same text when restoring.
    mVitDSuppCb.setOnCheckedChangeListener { button, _ ->
        mViewModel.updVitDSupp(button.isChecked.toString())
    }
    mVitDSuppCb.isChecked = getBoolFromStr(mViewModel.vitDSupp.value)
    mVitDAdqCb.setOnCheckedChangeListener { button, _ ->
        mViewModel.updVitDAdq(button.isChecked.toString())
    }
    mVitDAdqCb.isChecked = getBoolFromStr(mViewModel.vitDAdq.value)

    // A No answer clears the daily or occasional group and disables it. The clear fires that
    // group's listener with -1, which it ignores. Any other tag enables the group.
    mMVitaminRg.setOnCheckedChangeListener { _, checkedId ->
        val mVit = rootView.findViewById<RadioButton>(checkedId).tag as String
        mViewModel.updMultiVitamin(mVit)
        if (mVit.equals("No", ignoreCase = true)){
            mMVitDailyOccRg.clearCheck()
            Util.disableRadioGroup(mMVitDailyOccRg, false)
        }
        else Util.disableRadioGroup(mMVitDailyOccRg, true)
    }
    if (areTwoStrEqIgnore("No", mViewModel.multiVitamin.value)) mMVitaminRg.check(R.id.rb_multi_vit_no)
    else if (areTwoStrEqIgnore("Yes", mViewModel.multiVitamin.value)) mMVitaminRg.check(R.id.rb_multi_vit_yes)

    // Ignores -1, the id delivered when the multivitamin No answer clears this group. Otherwise
    // findViewById would return null and the tag cast would throw.
    mMVitDailyOccRg.setOnCheckedChangeListener { _, checkedId -> if (checkedId != -1) {
        val rb = rootView.findViewById<RadioButton>(checkedId)
        mViewModel.updMulVitFreq(rb.tag as String) } }
    // Runs after the multivitamin restore above, so a Yes there has already enabled this group
    // before its frequency is checked.
    if (areTwoStrEqIgnore(getStr(R.string.daily), mViewModel.mulVitFreq.value)) mMVitDailyOccRg.check(R.id.rb_m_vit_daily)
    else if (areTwoStrEqIgnore(getStr(R.string.occasionally), mViewModel.mulVitFreq.value)) mMVitDailyOccRg.check(
        R.id.rb_m_vit_occ)

    // Same rule as the multivitamin group: No clears and disables the folic acid frequency group,
    // and any other tag enables it.
    mFolicAcidRg.setOnCheckedChangeListener { _, checkedId ->
        val mFol = rootView.findViewById<RadioButton>(checkedId).tag as String
        mViewModel.updFolicAcid(mFol)
        if (mFol.equals("No", ignoreCase = true)){
            mFAcidDailyOccRg.clearCheck()
            Util.disableRadioGroup(mFAcidDailyOccRg, false)
        }
        else Util.disableRadioGroup(mFAcidDailyOccRg, true)

    }
    if (areTwoStrEqIgnore("Yes", mViewModel.folicAcid.value)) mFolicAcidRg.check(R.id.rb_folic_acid_yes)
    else if (areTwoStrEqIgnore("No", mViewModel.folicAcid.value)) mFolicAcidRg.check(R.id.rb_folic_acid_no)
    // Ignores -1 from the clearCheck in the folic acid listener.
    mFAcidDailyOccRg.setOnCheckedChangeListener { _, checkedId ->
        if (checkedId != -1) {
            val rb = rootView.findViewById<RadioButton>(checkedId)
            mViewModel.updFolAcidFreq(rb.tag as String)
        } }

    // Runs after the folic acid restore, so a Yes there has already enabled this group.
    if (areTwoStrEqIgnore(getStr(R.string.daily), mViewModel.folAcidFreq.value)) mFAcidDailyOccRg.check(R.id.rb_f_acid_daily)
    else if (areTwoStrEqIgnore(getStr(R.string.occasionally), mViewModel.folAcidFreq.value)) mFAcidDailyOccRg.check(
        R.id.rb_f_acid_occ)

    mUsesTobaccoRg.setOnCheckedChangeListener { _, checkedId ->
        val rb = rootView.findViewById<RadioButton>(checkedId)
        mViewModel.updUsesTobacco(rb.tag as String)
    }
    if (areTwoStrEqIgnore("Yes", mViewModel.usesTobacco.value)) mUsesTobaccoRg.check(R.id.rb_use_tobac_no)
    else if (areTwoStrEqIgnore("No",  mViewModel.usesTobacco.value)) mUsesTobaccoRg.check(R.id.rb_use_tobac_yes)

    mSmokeExpRg.setOnCheckedChangeListener { _, checkedId ->
        val rb = rootView.findViewById<RadioButton>(checkedId)
        mViewModel.updSmokeExp(rb.tag as String)
    }
    if (areTwoStrEqIgnore("Yes", mViewModel.smokeExp.value)) mSmokeExpRg.check(R.id.rb_smoke_exp_no)
    else if (areTwoStrEqIgnore("No",  mViewModel.smokeExp.value)) mSmokeExpRg.check(R.id.rb_smoke_exp_yes)

    mVapExpRg.setOnCheckedChangeListener { _, checkedId ->
        val rb = rootView.findViewById<RadioButton>(checkedId)
        mViewModel.updVapExp(rb.tag as String)
    }
    if (areTwoStrEqIgnore("Yes", mViewModel.vapExp.value)) mVapExpRg.check(R.id.rb_vap_exp_no)
    else if (areTwoStrEqIgnore("No",  mViewModel.vapExp.value)) mVapExpRg.check(R.id.rb_vap_exp_yes)

    mDrinkAlcRg.setOnCheckedChangeListener { _, checkedId ->
        val rb = rootView.findViewById<RadioButton>(checkedId)
        mViewModel.updDrinkAlcohol(rb.tag as String)
    }
    if (areTwoStrEqIgnore("Yes", mViewModel.drinkAlcohol.value)) mDrinkAlcRg.check(R.id.rb_drink_alc_no)
    else if (areTwoStrEqIgnore("No",  mViewModel.drinkAlcohol.value)) mDrinkAlcRg.check(R.id.rb_drink_alc_yes)

    // Stores the tag of the contemplating pregnancy answer. The restore below checks Yes or No
    // only.
    mContPregRg.setOnCheckedChangeListener { _, checkedId ->
        val rb = rootView.findViewById<RadioButton>(checkedId)
        mViewModel.updContPreg(rb.tag as String)
    }
    if (areTwoStrEqIgnore("Yes", mViewModel.contPreg.value)) mContPregRg.check(R.id.rb_con_preg_yes)
    else if (areTwoStrEqIgnore("No", mViewModel.contPreg.value)) mContPregRg.check(R.id.rb_con_preg_no)

    // Feeding method, menses regularity, dysmenorrhea and the groups below are restored by
    // comparing with string resources. A saved answer comes back only if the stored tag text
    // equals the resource text, ignoring case.
    mFeedMethRg.setOnCheckedChangeListener { _, checkedId ->
        val rb = rootView.findViewById<RadioButton>(checkedId)
        mViewModel.updFeedMeth(rb.tag as String)
    }
    if (areTwoStrEqIgnore(getStr(R.string.breast), mViewModel.feedMeth.value)) mFeedMethRg.check(R.id.rb_feed_breast)
    else if (areTwoStrEqIgnore(getStr(R.string.bottle), mViewModel.feedMeth.value)) mFeedMethRg.check(R.id.rb_feed_bottle)
    else if (areTwoStrEqIgnore(getStr(R.string.both), mViewModel.feedMeth.value)) mFeedMethRg.check(R.id.rb_feed_both)

    mMensRegRg.setOnCheckedChangeListener { _, checkedId ->
        val rb = rootView.findViewById<RadioButton>(checkedId)
        mViewModel.updMensReg(rb.tag as String)
    }
    if (areTwoStrEqIgnore(getStr(R.string.regular), mViewModel.mensReg.value)) mMensRegRg.check(R.id.rb_menses_reg)
    else if (areTwoStrEqIgnore(getStr(R.string.irregular), mViewModel.mensReg.value)) mMensRegRg.check(R.id.rb_menses_irr)
    else if (areTwoStrEqIgnore(getStr(R.string.absent), mViewModel.mensReg.value)) mMensRegRg.check(R.id.rb_menses_abs)

    mDysmenorRg.setOnCheckedChangeListener { _, checkedId ->
        val rb = rootView.findViewById<RadioButton>(checkedId)
        mViewModel.updDysmenor(rb.tag as String)
    }
    if (areTwoStrEqIgnore(getStr(R.string.no), mViewModel.dysmenor.value)) mDysmenorRg.check(R.id.rb_dys_no)
    else if (areTwoStrEqIgnore(getStr(R.string.yes), mViewModel.dysmenor.value)) mDysmenorRg.check(R.id.rb_dys_yes)

    mMenorrhRg.setOnCheckedChangeListener { _, checkedId ->
        val rb = rootView.findViewById<RadioButton>(checkedId)
        mViewModel.updMenorr(rb.tag as String)
    }
    if (areTwoStrEqIgnore(getStr(R.string.no), mViewModel.menorr.value)) mMenorrhRg.check(R.id.rb_meno_no)
    else if (areTwoStrEqIgnore(getStr(R.string.yes), mViewModel.menorr.value)) mMenorrhRg.check(R.id.rb_meno_yes)

    // Disabled before the listener goes on, so a record with no discharge answer keeps the side
    // spinner disabled. The restore below fires the listener. A true answer enables the spinner
    // with its adapter. An answer getBoolFromStr reads as false resets the spinner and the stored
    // side to NONE and disables it.
    enableDischSp(false)
    mBDischRg.setOnCheckedChangeListener { _, checkedId ->
        val rb = rootView.findViewById<RadioButton>(checkedId)
        val resp = rb.tag as String
        mViewModel.updBDischarge(resp)

        if (mBDischSideSp != null) {
            if (!getBoolFromStr(resp)) {
                SpinnerUtil.setSpinnerDefaultData(mBDischSideSp, NONE)
                mViewModel.updBDischSide(NONE)
                enableDischSp(false)
            }
            else enableDischSp(true)
        }
    }
    if (areTwoStrEqIgnore(getStr(R.string.no), mViewModel.bDischarge.value)) mBDischRg.check(R.id.rb_b_disch_no)
    else if (areTwoStrEqIgnore(getStr(R.string.yes), mViewModel.bDischarge.value)) mBDischRg.check(R.id.rb_b_disch_yes)

    // Same discharge rule, applied to the lump answer and its side spinner.
    enableLumpSp(false)
    mBLumpRg.setOnCheckedChangeListener { _, checkedId ->
        val rb = rootView.findViewById<RadioButton>(checkedId)
        val resp = rb.tag as String
        mViewModel.updBLump(resp)
        if (mBLumpSideSp != null) {
            if (!getBoolFromStr(resp)) {
                SpinnerUtil.setSpinnerDefaultData(mBLumpSideSp, NONE)
                mViewModel.updBLumpSide(NONE)
                enableLumpSp(false)
            }
            else enableLumpSp(true)
        }
    }
    if (areTwoStrEqIgnore(getStr(R.string.no), mViewModel.bLump.value)) mBLumpRg.check(R.id.rb_b_lump_no)
    else if (areTwoStrEqIgnore(getStr(R.string.yes), mViewModel.bLump.value)) mBLumpRg.check(R.id.rb_b_lump_yes)

    // Same discharge rule, applied to the pain answer and its side spinner.
    enableBPainSp(false)
    mBPainRg.setOnCheckedChangeListener { _, checkedId ->
        val rb = rootView.findViewById<RadioButton>(checkedId)
        val resp = rb.tag as String
        mViewModel.updBPain(resp)
        if (mBPainSideSp != null) {
            if (!getBoolFromStr(resp)) {
                SpinnerUtil.setSpinnerDefaultData(mBPainSideSp, NONE)
                mViewModel.updBPainSide(NONE)
                enableBPainSp(false)
            }
            else enableBPainSp(true)
        }
    }
    if (areTwoStrEqIgnore(getStr(R.string.no), mViewModel.bPain.value)) mBPainRg.check(R.id.rb_b_pain_no)
    else if (areTwoStrEqIgnore(getStr(R.string.yes), mViewModel.bPain.value)) mBPainRg.check(R.id.rb_b_pain_yes)

    mBSelfExamRg.setOnCheckedChangeListener { _, checkedId ->
        val rb = rootView.findViewById<RadioButton>(checkedId)
        mViewModel.updBSelfExam(rb.tag as String)
    }
    if (areTwoStrEqIgnore(getStr(R.string.no), mViewModel.bSelfExam.value)) mBSelfExamRg.check(R.id.rb_b_self_exam_no)
    else if (areTwoStrEqIgnore(getStr(R.string.yes), mViewModel.bSelfExam.value)) mBSelfExamRg.check(R.id.rb_b_self_exam_yes)

    // Only an answer equal to the no string disables the age field and resets the stored age to
    // NONE. Any other answer enables the field, though it keeps whatever text it shows.
    mPostmenoRg.setOnCheckedChangeListener { _, checkedId ->
        val rb = rootView.findViewById<RadioButton>(checkedId)
        val resp = rb.tag as String
        mViewModel.updPostmeno(resp)
        if (areTwoStrEqIgnore(getStr(R.string.no), resp)) {
            mPostmenAgeEt.isEnabled = false
            mViewModel.updPostMenAge(NONE)
        }
        else mPostmenAgeEt.isEnabled = true
    }
    if (areTwoStrEqIgnore(getStr(R.string.no), mViewModel.postmeno.value)) mPostmenoRg.check(R.id.rb_postmeno_no)
    else if (areTwoStrEqIgnore(getStr(R.string.yes), mViewModel.postmeno.value)) mPostmenoRg.check(R.id.rb_postmeno_yes)

    // Stores the hormone therapy answer. The years field and type spinner are not tied to it.
    mHRTRg.setOnCheckedChangeListener { _, checkedId ->
        val rb = rootView.findViewById<RadioButton>(checkedId)
        mViewModel.updHRT(rb.tag as String)
    }
    if (areTwoStrEqIgnore(getStr(R.string.no), mViewModel.hrt.value)) mHRTRg.check(R.id.rb_hrt_no)
    else if (areTwoStrEqIgnore(getStr(R.string.yes), mViewModel.hrt.value)) mHRTRg.check(R.id.rb_hrt_yes)

    // Drives four sub-symptom groups through the view model. Once hotFlash, insomnia, nSweats and
    // vDryness hold the copied value, their observers check the matching button, and each
    // sub-group listener stores the same tag again. A sub-group can still be changed on its own
    // afterwards without touching menoAll.
    mMenoAllRg.setOnCheckedChangeListener { group, checkedId ->
        val rb = rootView.findViewById<RadioButton>(checkedId)
        mViewModel.updMenoAll(rb.tag as String)

        // Copy the menopausal answer to each of its sub-symptoms
        mViewModel.updHotFlash(rb.tag as String)
        mViewModel.updInsomnia(rb.tag as String)
        mViewModel.updNSweats(rb.tag as String)
        mViewModel.updVDryness(rb.tag as String)
    }
    // Restored through an observer rather than a single check, so the group also follows any later
    // change to menoAll while the view is started.
    mViewModel.menoAll.observe(viewLifecycleOwner){value ->
        if (areTwoStrEqIgnore(getStr(R.string.no), value)) mMenoAllRg.check(R.id.rb_meno_sym_no)
        else if (areTwoStrEqIgnore(getStr(R.string.yes), value)) mMenoAllRg.check(R.id.rb_meno_sym_yes)
    }

    mHotFlashRg.setOnCheckedChangeListener { group, checkedId ->
        val rb = rootView.findViewById<RadioButton>(checkedId)
        mViewModel.updHotFlash(rb.tag as String)

    }
    // Like the other sub-symptom observers, it checks a button only for the no or yes strings. Any
    // other value leaves the group's current check in place.
    mViewModel.hotFlash.observe(viewLifecycleOwner){ value ->
        if (areTwoStrEqIgnore(getStr(R.string.no), value)) mHotFlashRg.check(R.id.rb_hot_flash_no)
        else if (areTwoStrEqIgnore(getStr(R.string.yes), value)) mHotFlashRg.check(R.id.rb_hot_flash_yes)
    }

    mInsomniaRg.setOnCheckedChangeListener { group, checkedId ->
        val rb = rootView.findViewById<RadioButton>(checkedId)
        mViewModel.updInsomnia(rb.tag as String)
    }
    mViewModel.insomnia.observe(viewLifecycleOwner){ value ->
        if (areTwoStrEqIgnore(getStr(R.string.no), value)) mInsomniaRg.check(R.id.rb_insomnia_no)
        else if (areTwoStrEqIgnore(getStr(R.string.yes), value)) mInsomniaRg.check(R.id.rb_insomnia_yes)
    }

    mNSweatRg.setOnCheckedChangeListener { group, checkedId ->
        val rb = rootView.findViewById<RadioButton>(checkedId)
        mViewModel.updNSweats(rb.tag as String)
    }
    mViewModel.nSweats.observe(viewLifecycleOwner){ value ->
        if (areTwoStrEqIgnore(getStr(R.string.no), value)) mNSweatRg.check(R.id.rb_n_sweat_no)
        else if (areTwoStrEqIgnore(getStr(R.string.yes), value)) mNSweatRg.check(R.id.rb_n_sweat_yes)
    }

    mVDryRg.setOnCheckedChangeListener { group, checkedId ->
        val rb = rootView.findViewById<RadioButton>(checkedId)
        mViewModel.updVDryness(rb.tag as String)
    }
    mViewModel.vDryness.observe(viewLifecycleOwner){ value ->
        if (areTwoStrEqIgnore(getStr(R.string.no), value)) mVDryRg.check(R.id.rb_v_dry_no)
        else if (areTwoStrEqIgnore(getStr(R.string.yes), value)) mVDryRg.check(R.id.rb_v_dry_yes)
    }

    // The additional symptom groups from here down ignore -1 because clearAdditSympRgs calls
    // clearCheck on them, which fires the listener with no checked button. findViewById(-1)
    // returns null, and the tag cast would then throw.
    mAbnormHemaRg.setOnCheckedChangeListener { group, checkedId ->
        if (checkedId != -1){
            val rb = rootView.findViewById<RadioButton>(checkedId)
            mViewModel.updAbnormHBleed(rb.tag as String)
        }
    }
    // Checks a button only for the no or yes strings. NONE or null leaves the group as it is,
    // which is why clearAdditSympRgs clears the group itself after writing NONE.
    mViewModel.abnormHBleed.observe(viewLifecycleOwner){ value ->
        if (areTwoStrEqIgnore(getStr(R.string.no), value)) mAbnormHemaRg.check(R.id.rb_hema_no)
        else if (areTwoStrEqIgnore(getStr(R.string.yes), value)) mAbnormHemaRg.check(R.id.rb_hema_yes)
    }

    mHistInferRg.setOnCheckedChangeListener { group, checkedId ->
        if (checkedId != -1){
            val rb = rootView.findViewById<RadioButton>(checkedId)
            mViewModel.updHistOfInfer(rb.tag as String)
        }
    }
    mViewModel.histOfInfer.observe(viewLifecycleOwner){ value ->
        if (areTwoStrEqIgnore(getStr(R.string.no), value)) mHistInferRg.check(R.id.rb_infer_no)
        else if (areTwoStrEqIgnore(getStr(R.string.yes), value)) mHistInferRg.check(R.id.rb_infer_yes)
    }

    mVItchRg.setOnCheckedChangeListener { group, checkedId ->
        if (checkedId != -1){
            val rb = rootView.findViewById<RadioButton>(checkedId)
            mViewModel.updVItech(rb.tag as String)
        }
    }
    mViewModel.vItech.observe(viewLifecycleOwner){ value ->
        if (areTwoStrEqIgnore(getStr(R.string.no), value)) mVItchRg.check(R.id.rb_v_itch_no)
        else if (areTwoStrEqIgnore(getStr(R.string.yes), value)) mVItchRg.check(R.id.rb_v_itch_yes)
    }

    mAbnormVBleedRg.setOnCheckedChangeListener { group, checkedId ->
        if (checkedId != -1){
            val rb = rootView.findViewById<RadioButton>(checkedId)
            mViewModel.updAbnormVBleed(rb.tag as String)
        }
    }
    mViewModel.abnormVBleed.observe(viewLifecycleOwner){ value ->
        if (areTwoStrEqIgnore(getStr(R.string.no), value)) mAbnormVBleedRg.check(R.id.rb_ab_v_bleed_no)
        else if (areTwoStrEqIgnore(getStr(R.string.yes), value)) mAbnormVBleedRg.check(R.id.rb_ab_v_bleed_yes)
    }

    // Nocturia is one of the answers updAllAdditSymp and clearAdditSympRgs change in bulk.
    mNocturiaRg.setOnCheckedChangeListener { _, checkedId ->
        if (checkedId != -1) {
            val rb = rootView.findViewById<RadioButton>(checkedId)
            mViewModel.updNocturia(rb.tag as String)
        }
    }
    mViewModel.nocturia.observe(viewLifecycleOwner){ value ->
        if (areTwoStrEqIgnore(getStr(R.string.no), value)) mNocturiaRg.check(R.id.rb_noct_no)
        else if (areTwoStrEqIgnore(getStr(R.string.yes), value)) mNocturiaRg.check(R.id.rb_noct_yes)
    }

    // The other-nocturia answer is not changed by updAllAdditSymp or clearAdditSympRgs, so the
    // three bulk checkboxes leave it alone.
    mNoctOtherRg.setOnCheckedChangeListener { _, checkedId ->
        if (checkedId != -1) {
            val rb = rootView.findViewById<RadioButton>(checkedId)
            mViewModel.updNoctOther(rb.tag as String)
        }
    }
    mViewModel.noctOther.observe(viewLifecycleOwner){ value ->
        if (areTwoStrEqIgnore(getStr(R.string.no), value)) mNoctOtherRg.check(R.id.rb_noct_other_no)
        else if (areTwoStrEqIgnore(getStr(R.string.yes), value)) mNoctOtherRg.check(R.id.rb_noct_other_yes)
    }

    mAnxietyRg.setOnCheckedChangeListener { _, checkedId ->
        if (checkedId != -1) {
            val rb = rootView.findViewById<RadioButton>(checkedId)
            mViewModel.updAnxiety(rb.tag as String)
        }
    }
    mViewModel.anxiety.observe(viewLifecycleOwner){ value ->
        if (areTwoStrEqIgnore(getStr(R.string.no), value)) mAnxietyRg.check(R.id.rb_anx_no)
        else if (areTwoStrEqIgnore(getStr(R.string.yes), value)) mAnxietyRg.check(R.id.rb_anx_yes)
    }

    mSexDysRg.setOnCheckedChangeListener { _, checkedId ->
        if (checkedId != -1) {
            val rb = rootView.findViewById<RadioButton>(checkedId)
            mViewModel.updSexDys(rb.tag as String)
        }
    }
    mViewModel.sexDys.observe(viewLifecycleOwner){ value ->
        if (areTwoStrEqIgnore(getStr(R.string.no), value)) mSexDysRg.check(R.id.rb_sex_dys_no)
        else if (areTwoStrEqIgnore(getStr(R.string.yes), value)) mSexDysRg.check(R.id.rb_sex_dys_yes)
    }

    // As with other-nocturia, the bulk checkboxes leave this answer untouched.
    mSexDysOtherRg.setOnCheckedChangeListener { _, checkedId ->
        if (checkedId != -1) {
            val rb = rootView.findViewById<RadioButton>(checkedId)
            mViewModel.updSexDysOther(rb.tag as String)
        }
    }
    mViewModel.sexDysOther.observe(viewLifecycleOwner){ value ->
        if (areTwoStrEqIgnore(getStr(R.string.no), value)) mSexDysOtherRg.check(R.id.rb_sex_dys_other_no)
        else if (areTwoStrEqIgnore(getStr(R.string.yes), value)) mSexDysOtherRg.check(R.id.rb_sex_dys_other_yes)
    }

    mDecLibRg.setOnCheckedChangeListener { _, checkedId ->
        if (checkedId != -1) {
            val rb = rootView.findViewById<RadioButton>(checkedId)
            mViewModel.updDecLib(rb.tag as String)
        }
    }
    mViewModel.decLib.observe(viewLifecycleOwner){ value ->
        if (areTwoStrEqIgnore(getStr(R.string.no), value)) mDecLibRg.check(R.id.rb_dec_lib_no)
        else if (areTwoStrEqIgnore(getStr(R.string.yes), value)) mDecLibRg.check(R.id.rb_dec_lib_yes)
    }

    mSleepDistRg.setOnCheckedChangeListener { _, checkedId ->
        if (checkedId != -1) {
            val rb = rootView.findViewById<RadioButton>(checkedId)
            mViewModel.updSleepDist(rb.tag as String)
        }
    }
    mViewModel.sleepDist.observe(viewLifecycleOwner){ value ->
        if (areTwoStrEqIgnore(getStr(R.string.no), value)) mSleepDistRg.check(R.id.rb_sleep_dist_no)
        else if (areTwoStrEqIgnore(getStr(R.string.yes), value)) mSleepDistRg.check(R.id.rb_sleep_dist_yes)
    }

    mDepressionRg.setOnCheckedChangeListener { _, checkedId ->
        if (checkedId != -1) {
            val rb = rootView.findViewById<RadioButton>(checkedId)
            mViewModel.updDepression(rb.tag as String)
        }
    }
    mViewModel.depression.observe(viewLifecycleOwner){ value ->
        if (areTwoStrEqIgnore(getStr(R.string.no), value)) mDepressionRg.check(R.id.rb_depr_no)
        else if (areTwoStrEqIgnore(getStr(R.string.yes), value)) mDepressionRg.check(R.id.rb_depr_yes)
    }

    mUrinIncRg.setOnCheckedChangeListener { _, checkedId ->
        if (checkedId != -1) {
            val rb = rootView.findViewById<RadioButton>(checkedId)
            mViewModel.updUrinIncon(rb.tag as String)
        }
    }
    mViewModel.urinIncon.observe(viewLifecycleOwner){ value ->
        if (areTwoStrEqIgnore(getStr(R.string.no), value)) mUrinIncRg.check(R.id.rb_uri_inc_no)
        else if (areTwoStrEqIgnore(getStr(R.string.yes), value)) mUrinIncRg.check(R.id.rb_uri_inc_yes)
    }

    mDiffAsleepRg.setOnCheckedChangeListener { _, checkedId -> if (checkedId != -1) {
        val rb = rootView.findViewById<RadioButton>(checkedId)
        mViewModel.updDiffAsleep(rb.tag as String)
    } }
    mViewModel.diffAsleep.observe(viewLifecycleOwner){ value ->
        if (areTwoStrEqIgnore(getStr(R.string.no), value)) mDiffAsleepRg.check(R.id.rb_diff_sleep_no)
        else if (areTwoStrEqIgnore(getStr(R.string.yes), value)) mDiffAsleepRg.check(R.id.rb_diff_sleep_yes)
    }

    mUrinUrgRg.setOnCheckedChangeListener { _, checkedId -> if (checkedId != -1) {
        val rb = rootView.findViewById<RadioButton>(checkedId)
        mViewModel.updUrinUrgency(rb.tag as String)
    } }
    mViewModel.urinUrgency.observe(viewLifecycleOwner){ value ->
        if (areTwoStrEqIgnore(getStr(R.string.no), value)) mUrinUrgRg.check(R.id.rb_uri_urg_no)
        else if (areTwoStrEqIgnore(getStr(R.string.yes), value)) mUrinUrgRg.check(R.id.rb_uri_urg_yes)
    }

    mDysparRg.setOnCheckedChangeListener { _, checkedId -> if (checkedId != -1) {
        val rb = rootView.findViewById<RadioButton>(checkedId)
        mViewModel.updDyspareunia(rb.tag as String)
    } }
    mViewModel.dyspareunia.observe(viewLifecycleOwner){ value ->
        if (areTwoStrEqIgnore(getStr(R.string.no), value)) mDysparRg.check(R.id.rb_dyspar_no)
        else if (areTwoStrEqIgnore(getStr(R.string.yes), value)) mDysparRg.check(R.id.rb_dyspar_yes)
    }

    mVDischargeRg.setOnCheckedChangeListener { _, checkedId -> if (checkedId != -1) {
        val rb = rootView.findViewById<RadioButton>(checkedId)
        mViewModel.updVDischarge(rb.tag as String)
    } }
    mViewModel.vDischarge.observe(viewLifecycleOwner){ value ->
        if (areTwoStrEqIgnore(getStr(R.string.no), value)) mVDischargeRg.check(R.id.rb_v_disch_no)
        else if (areTwoStrEqIgnore(getStr(R.string.yes), value)) mVDischargeRg.check(R.id.rb_v_disch_yes)
    }
    // No -1 guard. This group is never cleared in the shown code, so the listener always receives
    // a real button.
    mAddSympDocRg.setOnCheckedChangeListener { _, checkedId ->
        val rb = rootView.findViewById<RadioButton>(checkedId)
        mViewModel.updSympDoc(rb.tag as String)
    }
    // A detailed or reviewed-updated value checks its button and stamps mDocLastUpdEt with
    // DateTimeUtil.getCurrentDate(true). Reviewed-no-changes checks its button and sets the date
    // to NONE. Any other value, null on a new record included, checks the history-unobtainable
    // button, whose listener stores that tag, and also sets the date to NONE. mDocLastUpdEt is
    // bound further down, but this observer first runs after initViews returns.
    mViewModel.sympDoc.observe(viewLifecycleOwner){ value ->
        if (areTwoStrEqIgnore(getStr(R.string.detailed_document_key), value)) {
            mAddSympDocRg.check(R.id.rb_detail_doc)
            mDocLastUpdEt.setText(DateTimeUtil.getCurrentDate(true))
        } else if (areTwoStrEqIgnore(getStr(R.string.reviewed_updated_key), value)) {
            mAddSympDocRg.check(R.id.rb_reviewed_updated)
            mDocLastUpdEt.setText(DateTimeUtil.getCurrentDate(true))
        } else if (areTwoStrEqIgnore(getStr(R.string.reviewed_no_changes_key), value)) {
            mAddSympDocRg.check(R.id.rb_review_no_change)
            mDocLastUpdEt.setText(NONE)
        }
        else {
            mAddSympDocRg.check(R.id.rb_hist_unobtain)
            mDocLastUpdEt.setText(NONE)
        }
    }

    // Stores the social history documentation tag. The observer below turns it into the matching
    // button and last-updated date.
    mSocHistDocRg.setOnCheckedChangeListener { _, checkedId ->

        val rb = rootView.findViewById<RadioButton>(checkedId)
        mViewModel.updSocHistDoc(rb.tag as String)
    }
    // Follows the symptom documentation observer, but with no fallback. A value matching none of
    // the three keys leaves both the group and mSocHistLastUpdEt unchanged.
    mViewModel.socHistDoc.observe(viewLifecycleOwner){ value ->
        if (areTwoStrEqIgnore(getStr(R.string.detailed_document_key), value)) {
            mSocHistDocRg.check(R.id.rb_detail_doc_sh)
            mSocHistLastUpdEt.setText(DateTimeUtil.getCurrentDate(true))
        } else if (areTwoStrEqIgnore(getStr(R.string.reviewed_updated_key), value)) {
            mSocHistDocRg.check(R.id.rb_reviewed_updated_sh)
            mSocHistLastUpdEt.setText(DateTimeUtil.getCurrentDate(true))
        } else if (areTwoStrEqIgnore(getStr(R.string.reviewed_no_changes_key), value)) {
            mSocHistDocRg.check(R.id.rb_review_no_change_sh)
            mSocHistLastUpdEt.setText(NONE)
        }
    }

    // Every click stores the box state as text through getStringFromBoolean. It then resets to
    // NONE each additional symptom answer equal to Yes and clears its group, whether the box was
    // just checked or unchecked.
    mNoAssSympCb.setOnClickListener { v ->
        mViewModel.updNoAssSymp(TextUtils.getStringFromBoolean((v as CheckBox).isChecked))
        clearAdditSympRgs("Yes")
    }
    // Checking resets each additional symptom answered No. Unchecking only stores the state.
    mNoPertNegCb.setOnClickListener { v ->
        val check = (v as CheckBox).isChecked
        mViewModel.updNoPertNeg(TextUtils.getStringFromBoolean(check))
        if (check) clearAdditSympRgs("No")
    }
    // Checking sets every additional symptom answer to No through updAllAdditSymp, and their
    // observers then check each No button. Unchecking only stores the state and leaves the answers
    // as they are.
    mAllOtherNegCb.setOnClickListener { v ->
        val check = (v as CheckBox).isChecked
        mViewModel.updAllOtherNeg(TextUtils.getStringFromBoolean(check))
        if (check) updAllAdditSymp("No")
    }
    // The free-text fields bound from here on get text only from the observers at the end of this
    // method. They are read back into the view model by saveDataToModel.
    mMensesDetailEt = Util.getFloatingLabelInputWView(rootView, "Details",R.id.et_meno_details, 0, false)
    // The age field starts disabled. After this point only the postmenopausal listener changes
    // that.
    mPostmenAgeEt.isEnabled = false
    mHRTYearsEt = Util.getFloatingLabelInputWView(rootView, "Years Taken", R.id.et_hrt_years, 0, false)
    mHotFlashEt = Util.getFloatingLabelInputWView(rootView, NONE, R.id.et_hot_flash_desc, 0, false)
    mInsomniaEt = Util.getFloatingLabelInputWView(rootView, NONE, R.id.et_insomnia_desc, 0, false)
    mNightSweatEt = Util.getFloatingLabelInputWView(rootView, NONE, R.id.et_n_sweat_desc, 0, false)
    mVDryEt = Util.getFloatingLabelInputWView(rootView, NONE, R.id.et_v_dry_desc, 0, false)
    mNocOtherDetailEt = Util.getFloatingLabelInputWView(rootView, NONE, R.id.et_noct_other_detail, 0, false)
    mSexDsyDetailEt = Util.getFloatingLabelInputWView(rootView, NONE, R.id.et_sex_dys_other_detail, 0, false)
    mDocLastUpdEt = Util.getFloatingLabelInputWView(rootView, "Last Updated", R.id.et_last_updated, 0, false)

    // Read-only. The documentation and lastUpdate observers fill it, and saveDataToModel copies it
    // back.
    mDocLastUpdEt.isEnabled = false
    mAddSympCommEt = Util.getFloatingLabelInputWView(rootView, "Comments", R.id.et_comments, 0, false)
    mDietSourceEt = Util.getFloatingLabelInputWView(rootView, NONE, R.id.et_diet_source, 0, false)
    mCalSuppEt = Util.getFloatingLabelInputWView(rootView, NONE, R.id.et_cal_supplement, 0, false)
    mSocHistLastUpdEt = Util.getFloatingLabelInputWView(rootView, "Last Updated", R.id.et_last_updated_sh, 0, false)
    mSocHistLastUpdEt.isEnabled = false
    mMarrStatusEt = Util.getFloatingLabelInputWView(rootView, "Marital Status", R.id.et_marr_status_sh, 0, false)
    mMarrStatusEt.isEnabled = false
    // getValidText turns the patient's marital status into the shown text. The field is never
    // edited, so this value is what saveDataToModel stores.
    mMarrStatusEt.setText(getValidText(mSelectedPatient.maritalStatus))
    mSocHistCommentEt = Util.getFloatingLabelInputWView(rootView, "Comments", R.id.et_comments_sh, 0, false)
    mFinalCommentsEt = Util.getFloatingLabelInputWView(rootView, "Comments", R.id.et_final_comment, 0, false)

    // Disabled for typing. The value is set through the date picker opened on click.
    mLMPEt = Util.getDisableFloatingInputWView(rootView, "LMP", R.id.et_lmp, false, null, false)
    mLMPEt.setOnClickListener { handleLMPClick() }

                  // The stored birth control methods are applied as the spinners' starting data
                  // just below, before setBirthSpAdapter attaches the choice lists.
                  mBirthControlSp = SpinnerUtil.getCustomSpinner(act, "Method 1", R.id.sp_birth_control, false) { mViewModel.updBirthContMeth1(NONE) }
            mBirthContMeth2Sp = SpinnerUtil.getCustomSpinner(act, "Method 2", R.id.sp_birth_cont_meth2, false) { mViewModel.updBirthContMeth2(NONE) }
    SpinnerUtil.setSpinnerDefaultData(mBirthControlSp, mViewModel.birthContMeth1.value)
    SpinnerUtil.setSpinnerDefaultData(mBirthContMeth2Sp, mViewModel.birthContMeth2.value)


            mMensFlowSp = SpinnerUtil.getCustomSpinner(act, "Flow", R.id.sp_menses_flow, false) { mViewModel.updMensFlow(NONE) }
            mMensFreqSp = SpinnerUtil.getCustomSpinner(act, "Frequency", R.id.sp_menses_freq, false) { mViewModel.updMensFreq(NONE) }

    // Starting data for the menses spinners, applied before their adapters are attached.
    SpinnerUtil.setSpinnerDefaultData(mMensFlowSp, mViewModel.mensFlow.value)
    SpinnerUtil.setSpinnerDefaultData(mMensFreqSp, mViewModel.mensFreq.value)


    SpinnerUtil.setSpinnerDefaultData(mBDischSideSp, mViewModel.bDischSide.value)
    SpinnerUtil.setSpinnerDefaultData(mBLumpSideSp, mViewModel.bLumpSide.value)
    SpinnerUtil.setSpinnerDefaultData(mBPainSideSp, mViewModel.bPainSide.value)


    // The remaining spinners are created here. Their stored answers are applied after the
    // adapters, just below.
    mPostmenoTypeSp = SpinnerUtil.getCustomSpinner(act, "Type", R.id.sp_postmeno_type, false) { mViewModel.updPostmenoType(NONE) }
    mHRTTypeSp = SpinnerUtil.getCustomSpinner(act, "Type", R.id.sp_hrt_type, false) { mViewModel.updHRTType(NONE) }
    // Built with getCustomSpinnerWClr and R.color.white. The other spinners use getCustomSpinner.
    mNutDietSp = SpinnerUtil.getCustomSpinnerWClr(act, "Diet", R.id.sp_nutr_diet, R.color.white, false) { mViewModel.updDiet(NONE) }
    mContrainSp = SpinnerUtil.getCustomSpinner(act, "Contraindications", R.id.sp_contraind, false) { mViewModel.updContrain(NONE) }
    mActLevelSp = SpinnerUtil.getCustomSpinner(act, "Activity Level", R.id.sp_act_level, false) { mViewModel.updActLevel(NONE) }
    mExcFreqSp = SpinnerUtil.getCustomSpinner(act, "Exercise Frequency", R.id.sp_exc_freq, false) { mViewModel.updExerFreq(NONE) }
    // Each setter attaches an adapter only when its settings list passes its isValid check. The
    // breast side spinners are not set here: they get adapters through enableDischSp, enableLumpSp
    // and enableBPainSp when their answer is true.
    setBirthSpAdapter()
    setMensFlowSpAdapter()
    setMensFreqSpAdapter()
    setMenoTypeSpAdapter()
    setHrtTypeSpAdapter()
    setNutDietSpAdapter()
    setContrainSpAdapter()
    setActLvlSpAdapter()
    setExcFreqSpAdapter()

    SpinnerUtil.setSpinnerDefaultData(mPostmenoTypeSp, mViewModel.postmenoType.value)
    SpinnerUtil.setSpinnerDefaultData(mHRTTypeSp, mViewModel.hrtType.value)
    SpinnerUtil.setSpinnerDefaultData(mNutDietSp, mViewModel.diet.value)
    SpinnerUtil.setSpinnerDefaultData(mContrainSp, mViewModel.contrain.value)
    SpinnerUtil.setSpinnerDefaultData(mActLevelSp, mViewModel.actLevel.value)
    SpinnerUtil.setSpinnerDefaultData(mExcFreqSp, mViewModel.exerFreq.value)

    // Searches the loaded screening forms for "PHQ" and opens the first match. Without one, a
    // toast is shown and nothing is pushed.
    mDepScreeningBtn.setOnClickListener {
        val phqData = DynamicScreeningFormListModel.getInstance().getFilteredData("PHQ")
        if (isValidList(phqData)) {
            val nextFrag = AddDynamicScreeningFragment.newInstance(
                phqData[0],
                WWellnessUtil.instance.DIRECT_WOMAN_WELLNESS)
            // The score returned by the screening screen is written to the view model, and the
            // depScore observer then shows it in mDepScoreEt.
            nextFrag.setScoreListener{ score-> mViewModel.updDepScore(score)}
            pushScreen(nextFrag)
        } else showToast("No PHQ data")
    }
    // Opens the advance directive screen through AdvDirectUtil, which onCreate asked to load the
    // directive list.
    mAdvDirectBtn.setOnClickListener { AdvDirectUtil.getInstance().invokeAdvDirectScreen(act, true) }
    // The history, radiology and lab buttons each push a list screen and hand it
    // DIRECT_WOMAN_WELLNESS from WWellnessUtil.
    mFamHistBtn.setOnClickListener {
        pushScreen(FamilyHistoryListFragment.newInstance(WWellnessUtil.instance.DIRECT_WOMAN_WELLNESS))
    }
    mMedHistBtn.setOnClickListener {
        pushScreen(MedHistoryProblemListFragment.getInstance(WWellnessUtil.instance.DIRECT_WOMAN_WELLNESS))
    }
    mTobacUseBtn.setOnClickListener {
        pushScreen(SocialHistoryListFragment.newInstance(WWellnessUtil.instance.DIRECT_WOMAN_WELLNESS))
    }
    mDiagHistBtn.setOnClickListener {
        pushScreen(
            CCMRadiologyListFragment.newInstance(
                false, null,
                WWellnessUtil.instance.DIRECT_WOMAN_WELLNESS, true
            )
        )
    }
    mLabResultBtn.setOnClickListener {
        pushScreen(
            LabsListNewFragment.newInstance(
                false, true, null, null,
                WWellnessUtil.instance.DIRECT_WOMAN_WELLNESS
            )
        )
    }

    // These observers push view model text into the fields. The fields have no change listeners,
    // so typing reaches the model only through saveDataToModel. When a pushed screen such as the
    // PHQ form returns, the depScore observer refreshes the score field.
    mViewModel.pregHistG.observe(viewLifecycleOwner){value-> mPregHistGEt.setText(value)}
    mViewModel.pregHistT.observe(viewLifecycleOwner){value-> mPregHistTEt.setText(value)}
    mViewModel.pregHistP.observe(viewLifecycleOwner){value-> mPregHistPEt.setText(value)}
    mViewModel.pregHistA.observe(viewLifecycleOwner){value-> mPregHistAEt.setText(value)}
    mViewModel.pregHistL.observe(viewLifecycleOwner){value-> mPregHistLEt.setText(value)}
    mViewModel.depScore.observe(viewLifecycleOwner){value->mDepScoreEt.setText(value)}
    mViewModel.mensDetails.observe(viewLifecycleOwner){value->mMensesDetailEt.setText(value)}
    mViewModel.lmp.observe(viewLifecycleOwner){value-> mLMPEt.setText(value)}
    mViewModel.hrtYears.observe(viewLifecycleOwner){value->mHRTYearsEt.setText(value)}
    mViewModel.postMenAge.observe(viewLifecycleOwner){value-> mPostmenAgeEt.setText(value)}
    mViewModel.hotFlashComm.observe(viewLifecycleOwner){value->mHotFlashEt.setText(value)}
    mViewModel.insomComm.observe(viewLifecycleOwner){value->mInsomniaEt.setText(value)}
    mViewModel.nSweatComm.observe(viewLifecycleOwner){value-> mNightSweatEt.setText(value)}
    mViewModel.nocOtherComm.observe(viewLifecycleOwner){value->mNocOtherDetailEt.setText(value)}
    mViewModel.sexDsyComm.observe(viewLifecycleOwner){value->mSexDsyDetailEt.setText(value)}
    mViewModel.lastUpdate.observe(viewLifecycleOwner){value->mDocLastUpdEt.setText(value)}
    mViewModel.addSympComm.observe(viewLifecycleOwner){value-> mAddSympCommEt.setText(value)}
    mViewModel.dietSourceVal.observe(viewLifecycleOwner){value->mDietSourceEt.setText(value)}
    mViewModel.suppVal.observe(viewLifecycleOwner){value-> mCalSuppEt.setText(value)}
    mViewModel.socHistLastUpd.observe(viewLifecycleOwner){value-> mSocHistLastUpdEt.setText(value)}
    mViewModel.socHistComm.observe(viewLifecycleOwner){value-> mSocHistCommentEt.setText(value)}
    mViewModel.finalComm.observe(viewLifecycleOwner){value->mFinalCommentsEt.setText(value)}
    mViewModel.vDryComm.observe(viewLifecycleOwner){value-> mVDryEt.setText(value)}
}

    //region: Is Valid Functions

    private fun isValidData() : Boolean { return mWellnessData != null }

    // Menstrual
    private fun isValidMensDetails(): Boolean {
        return isValidData() && mWellnessData!!.isValidExamData()
                && mWellnessData!!.examData!!.isValidMenstural()
                && TextUtils.isTextValid(mWellnessData!!.examData!!.menstrual!!.details)
    }

    //endregion: Is Valid Functions

    //region: Set Adapters to Spinner Fields

    // Birth control methods
    private fun setBirthSpAdapter() {
        // Both birth control spinners get the same birthControlLst choices. A pick stores the
        // item's toString as method 1 or method 2. The casts expect getCustomSpinner to have
        // returned a MaterialBetterSpinner and throw ClassCastException otherwise.
        if(WWellnessSettingsModel.getInstance().isValidBirthContData()){
            SpinnerUtil.setSpinnerAdapter(act, mBirthControlSp as MaterialBetterSpinner,
                    SpinnerUtil.getSpinnerData(WWellnessSettingsModel.getInstance().response!!.data!!.birthControlLst)) { clickedItem->
                mViewModel.updBirthContMeth1(clickedItem.toString())
            }
            SpinnerUtil.setSpinnerAdapter(act, mBirthContMeth2Sp as MaterialBetterSpinner,
                    SpinnerUtil.getSpinnerData(WWellnessSettingsModel.getInstance().response!!.data!!.birthControlLst)) { clickedItem->
                mViewModel.updBirthContMeth2(clickedItem.toString())
            }
        }
    }

    // Menses Flow
    private fun setMensFlowSpAdapter() {
        // Menses flow choices come from mensFlowLst. A pick stores the item's toString.
        if(WWellnessSettingsModel.getInstance().isValidMensFlowData()) {
            SpinnerUtil.setSpinnerAdapter(act, mMensFlowSp as MaterialBetterSpinner,
                    SpinnerUtil.getSpinnerData(WWellnessSettingsModel.getInstance().response!!.data!!.mensFlowLst)) { clickedItem ->
                mViewModel.updMensFlow(clickedItem.toString())
            }
        }
    }

    // Menses Frequency
    private fun setMensFreqSpAdapter() {
        // Menses frequency choices come from mensFreqLst.
        if(WWellnessSettingsModel.getInstance().isValidMensFreqData()) {
            SpinnerUtil.setSpinnerAdapter(act, mMensFreqSp as MaterialBetterSpinner,
                    SpinnerUtil.getSpinnerData(WWellnessSettingsModel.getInstance().response!!.data!!.mensFreqLst)) { clickedItem ->
                mViewModel.updMensFreq(clickedItem.toString())
            }
        }
    }

    // Postmenopausal Type
    private fun setMenoTypeSpAdapter() {
        // Postmenopausal type choices come from menopTypeLst.
        if(WWellnessSettingsModel.getInstance().isValidMenoTypeData()) {
            SpinnerUtil.setSpinnerAdapter(act, mPostmenoTypeSp as MaterialBetterSpinner,
                    SpinnerUtil.getSpinnerData(WWellnessSettingsModel.getInstance().response!!.data!!.menopTypeLst)) { clickedItem ->
                mViewModel.updPostmenoType(clickedItem.toString())
            }
        }
    }

    // HRT Type
    private fun setHrtTypeSpAdapter() {
        // Hormone therapy type choices come from hrtLst.
        if(WWellnessSettingsModel.getInstance().isValidHrtTypeData()) {
            SpinnerUtil.setSpinnerAdapter(act, mHRTTypeSp as MaterialBetterSpinner,
                    SpinnerUtil.getSpinnerData(WWellnessSettingsModel.getInstance().response!!.data!!.hrtLst)) { clickedItem ->
                mViewModel.updHRTType(clickedItem.toString())
            }
        }
    }

    // Nutritional/Diet
    private fun setNutDietSpAdapter() {
        // Diet choices come from nutDietLst and go into the white-colored diet spinner.
        if(WWellnessSettingsModel.getInstance().isValidNutDietData()) {
            SpinnerUtil.setSpinnerAdapter(act, mNutDietSp as MaterialBetterSpinner,
                    SpinnerUtil.getSpinnerData(WWellnessSettingsModel.getInstance().response!!.data!!.nutDietLst)) { clickedItem ->
                mViewModel.updDiet(clickedItem.toString())
            }
        }
    }

    // Physiological Contraindications
    private fun setContrainSpAdapter() {
        // Contraindication choices come from contrainLst.
        if(WWellnessSettingsModel.getInstance().isValidContrainData()) {
            SpinnerUtil.setSpinnerAdapter(act, mContrainSp as MaterialBetterSpinner,
                    SpinnerUtil.getSpinnerData(WWellnessSettingsModel.getInstance().response!!.data!!.contrainLst)) { clickedItem ->
                mViewModel.updContrain(clickedItem.toString())
            }
        }
    }

    // Daily Activity level
    private fun setActLvlSpAdapter() {
        // Activity level choices come from actLevelLst.
        if(WWellnessSettingsModel.getInstance().isValidActLevelData()) {
            SpinnerUtil.setSpinnerAdapter(act, mActLevelSp as MaterialBetterSpinner,
                    SpinnerUtil.getSpinnerData(WWellnessSettingsModel.getInstance().response!!.data!!.actLevelLst)) { clickedItem ->
                mViewModel.updActLevel(clickedItem.toString())
            }
        }
    }

    // Frequency of Exercise
    private fun setExcFreqSpAdapter() {
        // Exercise frequency choices come from excFreqLst.
        if(WWellnessSettingsModel.getInstance().isValidExcFreqData()) {
            SpinnerUtil.setSpinnerAdapter(act, mExcFreqSp as MaterialBetterSpinner,
                    SpinnerUtil.getSpinnerData(WWellnessSettingsModel.getInstance().response!!.data!!.excFreqLst)) { clickedItem ->
                mViewModel.updExerFreq(clickedItem.toString())
            }
        }
    }

    // Discharge side
    private fun setDischSpAdapter() {
        // Called each time enableDischSp(true) runs, so the adapter is built again from
        // breastSideLst on every true discharge answer. It needs WWellnessSettingsModel to hold a
        // response with data, since the !! calls throw otherwise. The lump and pain setters below
        // follow the same rule.
        SpinnerUtil.setSpinnerAdapter(act, mBDischSideSp as MaterialBetterSpinner,
                SpinnerUtil.getSpinnerData(WWellnessSettingsModel.getInstance().response!!.data!!.breastSideLst)) { clickedItem ->
            mViewModel.updBDischSide(clickedItem.toString())
        }
    }

    // Lump side
    private fun setLumpSpAdapter() {
        SpinnerUtil.setSpinnerAdapter(act, mBLumpSideSp as MaterialBetterSpinner,
                SpinnerUtil.getSpinnerData(WWellnessSettingsModel.getInstance().response!!.data!!.breastSideLst)) { clickedItem ->
            mViewModel.updBLumpSide(clickedItem.toString())
        }
    }

    // Pain side
    private fun setBPainSpAdapter() {
        SpinnerUtil.setSpinnerAdapter(act, mBPainSideSp as MaterialBetterSpinner,
                SpinnerUtil.getSpinnerData(WWellnessSettingsModel.getInstance().response!!.data!!.breastSideLst)) { clickedItem ->
            mViewModel.updBPainSide(clickedItem.toString())
        }
    }

    //endregion: Set Adapters to Spinner Fields

    private fun setBreastSideSpAdapter() {
        if (WWellnessSettingsModel.getInstance().isValidBreastSideData()) {
            setDischSpAdapter();        setLumpSpAdapter();     setBPainSpAdapter()
        }
    }

    /**
     * True enables the spinner and attaches its side adapter. False leaves the disabling to
     * SpinnerUtil.disableSpinner, with the activity passed as a Context.
     */
    private fun enableDischSp(enable : Boolean) {
        if (enable) {
            mBDischSideSp.isEnabled = true
            setDischSpAdapter()
        } else {
            SpinnerUtil.disableSpinner(act as Context,mBDischSideSp)
        }
    }

    /**
     * Same as enableDischSp, applied to the lump side spinner.
     */
    private fun enableLumpSp(enable : Boolean) {
        if (enable) {
            mBLumpSideSp.isEnabled = true
            setLumpSpAdapter()
        } else {
            SpinnerUtil.disableSpinner(act as Context,mBLumpSideSp)
        }
    }

    /**
     * Same as enableDischSp, applied to the pain side spinner.
     */
    private fun enableBPainSp(enable : Boolean) {
        if (enable) {
            mBPainSideSp.isEnabled = true
            setBPainSpAdapter()
        } else {
            SpinnerUtil.disableSpinner(act as Context,mBPainSideSp)
        }
    }

    /**
     * Copies the 23 free-text fields into the view model through getFieldText. Radio, checkbox and
     * spinner answers are already there through their listeners. It must run before addWellness
     * reads the view model, which the save button does.
     */
    fun saveDataToModel() {
        mViewModel.updPregHistG(TextUtils.getFieldText(mPregHistGEt))
        mViewModel.updPregHistT(TextUtils.getFieldText(mPregHistTEt))
        mViewModel.updPregHistP(TextUtils.getFieldText(mPregHistPEt))
        mViewModel.updPregHistA(TextUtils.getFieldText(mPregHistAEt))
        mViewModel.updPregHistL(TextUtils.getFieldText(mPregHistLEt))
        mViewModel.updMensDetails(TextUtils.getFieldText(mMensesDetailEt))
        mViewModel.updPostMenAge(TextUtils.getFieldText(mPostmenAgeEt))
        mViewModel.updHrtYears(TextUtils.getFieldText(mHRTYearsEt))
        mViewModel.updHotFlashComm(TextUtils.getFieldText(mHotFlashEt))
        mViewModel.updInsomComm(TextUtils.getFieldText(mInsomniaEt))
        mViewModel.updNSweatComm(TextUtils.getFieldText(mNightSweatEt))
        mViewModel.updNocOtherComm(TextUtils.getFieldText(mNocOtherDetailEt))
        mViewModel.updSexDsyComm(TextUtils.getFieldText(mSexDsyDetailEt))
        mViewModel.updDocLastUpdate(TextUtils.getFieldText(mDocLastUpdEt))
        mViewModel.updAddSympComm(TextUtils.getFieldText(mAddSympCommEt))
        mViewModel.updDietSourceVal(TextUtils.getFieldText(mDietSourceEt))
        mViewModel.updSuppVal(TextUtils.getFieldText(mCalSuppEt))
        mViewModel.updSocHistLastUpd(TextUtils.getFieldText(mSocHistLastUpdEt))
        mViewModel.updMarrStatus(TextUtils.getFieldText(mMarrStatusEt))
        mViewModel.updSocHistComm(TextUtils.getFieldText(mSocHistCommentEt))
        mViewModel.updLMP(TextUtils.getFieldText(mLMPEt))
        mViewModel.updFinalComm(TextUtils.getFieldText(mFinalCommentsEt))
        mViewModel.updVDryComm(TextUtils.getFieldText(mVDryEt))
    }

    /**
     * Despite its name, the parameter is an answer string such as "No", written unchanged to 15
     * additional symptom answers. The observers in initViews then check the matching buttons.
     * Other-nocturia and other sexual dysfunction are not part of this set.
     */
    fun updAllAdditSymp(isChecked: String) {
        mViewModel.updAbnormHBleed(isChecked)
        mViewModel.updHistOfInfer(isChecked)
        mViewModel.updVItech(isChecked)
        mViewModel.updAbnormVBleed(isChecked)
        mViewModel.updNocturia(isChecked)
        mViewModel.updDecLib(isChecked)
        mViewModel.updSleepDist(isChecked)
        mViewModel.updAnxiety(isChecked)
        mViewModel.updSexDys(isChecked)
        mViewModel.updDepression(isChecked)
        mViewModel.updUrinIncon(isChecked)
        mViewModel.updUrinUrgency(isChecked)
        mViewModel.updDyspareunia(isChecked)
        mViewModel.updVDischarge(isChecked)
        mViewModel.updDiffAsleep(isChecked)
    }

    // Resets every additional-symptom answer equal to str (ignoring case) to NONE and clears its radio group.
    private fun clearAdditSympRgs(str: String) {
        // A null String?.equals(str, true) returns false when str is not null, so unanswered
        // symptoms are skipped. For example, with str "No" a stored "no" matches. It becomes NONE,
        // and its group is cleared, which fires that group's listener with -1, and the listener
        // ignores it.
        if (mViewModel.abnormHBleed.value.equals(str, true)) {
            mViewModel.updAbnormHBleed(NONE)
            mAbnormHemaRg.clearCheck()
        }


        if (mViewModel.histOfInfer.value.equals(str, true)) {
            mViewModel.updHistOfInfer(NONE)
            mHistInferRg.clearCheck()
        }

        if (mViewModel.vItech.value.equals(str, true)) {
            mViewModel.updVItech(NONE)
            mVItchRg.clearCheck()
        }


        if (mViewModel.abnormVBleed.value.equals(str, true)) {
            mViewModel.updAbnormVBleed(NONE)
            mAbnormVBleedRg.clearCheck()
        }


        if (mViewModel.nocturia.value.equals(str, true)) {
            mViewModel.updNocturia(NONE)
            mNocturiaRg.clearCheck()
        }


        if (mViewModel.anxiety.value.equals(str, true)) {
            mViewModel.updAnxiety(NONE)
            mAnxietyRg.clearCheck()
        }


        if (mViewModel.sexDys.value.equals(str, true)) {
            mViewModel.updSexDys(NONE)
            mSexDysRg.clearCheck()
        }

        if (mViewModel.decLib.value.equals(str, true)) {
            mViewModel.updDecLib(NONE)
            mDecLibRg.clearCheck()
        }


        if (mViewModel.sleepDist.value.equals(str, true)) {
            mViewModel.updSleepDist(NONE)
            mSleepDistRg.clearCheck()
        }

        if (mViewModel.depression.value.equals(str, true)) {
            mViewModel.updDepression(NONE)
            mDepressionRg.clearCheck()
        }

        if (mViewModel.urinIncon.value.equals(str, true)) {
            mViewModel.updUrinIncon(NONE)
            mUrinIncRg.clearCheck()
        }

        if (mViewModel.diffAsleep.value.equals(str, true)) {
            mViewModel.updDiffAsleep(NONE)
            mDiffAsleepRg.clearCheck()
        }

        if (mViewModel.urinUrgency.value.equals(str, true)) {
            mViewModel.updUrinUrgency(NONE)
            mUrinUrgRg.clearCheck()
        }

        if (mViewModel.dyspareunia.value.equals(str, true)) {
            mViewModel.updDyspareunia(NONE)
            mDysparRg.clearCheck()
        }

        if (mViewModel.vDischarge.value.equals(str, true)) {
            mViewModel.updVDischarge(NONE)
            mVDischargeRg.clearCheck()
        }

    }


    /**
     * The picker is bound to mLMPEt. After a date is set, the listener reads what the picker left
     * in the field and converts it with getServerDate. It stores that in the view model, then
     * rewrites the field from the stored value through getDisplayDate.
     */
    private fun handleLMPClick() {
        DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mLMPEt, false, false)
        // Registered after the dialog is shown. It runs only when a date is picked, and each click
        // registers it again on the shared DateTimePickerUtil instance.
        DateTimePickerUtil.getInstance().setOnDateSetCustomListener {
            val serverdate = DateTimeUtil.getServerDate(mLMPEt.text.toString())
            mViewModel.updLMP(serverdate)
            mLMPEt.setText(DateTimeUtil.getDisplayDate(mViewModel.lmp.value))
        }
    }

    companion object {
        /**
         * Passing null builds the add screen, and a record builds the update screen. The "key"
         * argument must match the getSerialize call in onCreate. putSerializable needs
         * WWellnessData to be Serializable, which the compiler enforces.
         */
        fun getInstance(data: WWellnessListModel.WWellnessData?): AddWWellnessFragment {
            val fragment = AddWWellnessFragment()
            val bundle = Bundle()
            bundle.putSerializable("key", data)
            fragment.arguments = bundle
            return fragment
        }
    }

}
