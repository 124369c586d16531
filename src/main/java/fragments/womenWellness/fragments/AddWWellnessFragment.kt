package fragments.womenWellness.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup
import androidx.lifecycle.ViewModelProvider
import fragments.BaseFragment
import fragments.advanceDirectives.AdvDirectUtil
import fragments.dynamicScreening.DynamicScreeningFormsUtil
import fragments.womenWellness.WWellnessUtil
import fragments.womenWellness.models.AddWellnessViewModel
import fragments.womenWellness.models.WWellnessListModel
import fragments.womenWellness.services.WomenWellnessService
import org.evsarix.carecinch.R
import util.utilities.AppData
import util.utilities.spinnerUtil.MaterialSpinner

/**
 * Screen for adding or updating a women's wellness record; the record passed to getInstance, or
 * null, decides which.
 */
class AddWWellnessFragment : BaseFragment() {

    private var mWellnessData: WWellnessListModel.WWellnessData? = null
    private lateinit var mWellnessService: WomenWellnessService
    private lateinit var mViewModel: AddWellnessViewModel
    private lateinit var mAdvDirectBtn: Button
    private lateinit var mDiagHistBtn: Button
    private lateinit var mDepScreeningBtn: Button
    private lateinit var mFamHistBtn: Button
    private lateinit var mLabResultBtn: Button
    private lateinit var mMedHistBtn: Button
    private lateinit var mObConfBtn: Button
    private lateinit var mTobacUseBtn: Button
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
    private lateinit var mFAcidDailyOccRg: RadioGroup
    private lateinit var mCalciumRg: RadioGroup
    private lateinit var mMVitaminRg: RadioGroup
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
    private lateinit var mLMPEt: EditText
    private lateinit var mMarrStatusEt: EditText
    private lateinit var mPregHistGEt: EditText
    private lateinit var mPregHistPEt: EditText
    private lateinit var mPregHistAEt: EditText
    private lateinit var mPregHistLEt: EditText
    private lateinit var mSocHistLastUpdEt: EditText
    private lateinit var mSocHistCommentEt: EditText
    private lateinit var mHRTYearsEt: EditText
    private lateinit var mPregHistTEt: EditText
    private lateinit var mDietSourceEt: EditText
    private lateinit var mCalSuppEt: EditText
    private lateinit var mMensesDetailEt: EditText
    private lateinit var mDepScoreEt: EditText
    private lateinit var mPostmenAgeEt: EditText
    private lateinit var mFinalCommentsEt: EditText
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
    private lateinit var mBDischSideSp: MaterialSpinner
    private lateinit var mBLumpSideSp: MaterialSpinner
    private lateinit var mBPainSideSp: MaterialSpinner
    private lateinit var mVitDAdqCb: CheckBox
    private lateinit var mVitDSuppCb: CheckBox
    private lateinit var mCalSuppCb: CheckBox
    private lateinit var mTobDiscusCb: CheckBox
    private lateinit var mNoPertNegCb: CheckBox
    private lateinit var mDietSourceCb: CheckBox
    private lateinit var mAllOtherNegCb: CheckBox
    private lateinit var mNoAssSympCb: CheckBox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSelectedPatient = AppData.getInstance().selectedPatient
        if (isValidArgs()) {
            val serialize = getSerialize("key")
            if (serialize != null) {
                // The "key" argument is written only by getInstance, so a non-null value is a
                // WWellnessData; when it is null, mWellnessData stays null.
                mWellnessData = serialize as WWellnessListModel.WWellnessData
            }
        }
        // mWellnessService is lateinit and is set only here, so when isValidAct() is false, any
        // later read throws UninitializedPropertyAccessException.
        if (isValidAct()) {
            mWellnessService = WomenWellnessService(act)
        }
        WWellnessUtil.instance.loadSettings(act)
        // The view model is scoped to this fragment, so it outlives a view rebuild but not the
        // fragment.
        mViewModel = ViewModelProvider(this).get(AddWellnessViewModel::class.java)
        // Runs after the view model exists; mWellnessData may still be null here.
        WWellnessUtil.instance.updateVModel(mWellnessData, mViewModel)
        AdvDirectUtil.getInstance().loadAdvDirectList(act, null)
        // Screening form data is loaded for the selected patient's age in days, which is read just
        // above from AppData.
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
        // The update title goes with valid data and the add title otherwise; it is set on every
        // start, and onDestroyView hides it.
        val title =
            if (isValidData()) WWellnessUtil.instance.UPD_WWELNESS_TITLE else WWellnessUtil.instance.ADD_WWELNESS_TITLE
        setTitleBarBelowText(title)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_women_wellness, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lateinit view fields are bound here and must not be read before this call.
        initViews(view)

    }

    /**
     * The title bar text set in onStart is hidden before the view is torn down.
     */
    override fun onDestroyView() {
        hideTitleBarBelowTv()
        // If initViews never ran, the first unset lateinit spinner throws and the catch swallows
        // it, so the spinners after it are skipped.
        try {
            // clearSpListener returns the spinner, and it is stored back into the same field.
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
        // Listeners are cleared before super so the spinners still exist while they are detached.
        super.onDestroyView()
    }


    companion object {
        /**
         * A null data produces the add screen; the same "key" is what onCreate reads back.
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
