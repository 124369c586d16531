package fragments.womenWellness.fragments

import android.content.Context
import android.widget.EditText
import fragments.BaseFragment
import fragments.womenWellness.models.AddWellnessViewModel
import fragments.womenWellness.models.WWellnessSettingsModel
import util.utilities.TextUtils
import util.utilities.spinnerUtil.MaterialSpinner
import util.utilities.spinnerUtil.SpinnerUtil

/**
 * Form for adding a wellness record. Every lateinit view and the view model must be assigned
 * before any method here runs, or Kotlin throws UninitializedPropertyAccessException.
 */
class AddWWellnessFragment : BaseFragment() {
    private lateinit var mBDischSideSp: MaterialSpinner
    private lateinit var mBLumpSideSp: MaterialSpinner
    private lateinit var mBPainSideSp: MaterialSpinner
    private lateinit var mPregHistGEt: EditText
    private lateinit var mPregHistTEt: EditText
    private lateinit var mPregHistPEt: EditText
    private lateinit var mPregHistAEt: EditText
    private lateinit var mPregHistLEt: EditText
    private lateinit var mMensesDetailEt: EditText
    private lateinit var mPostmenAgeEt: EditText
    private lateinit var mHRTYearsEt: EditText
    private lateinit var mHotFlashEt: EditText
    private lateinit var mInsomniaEt: EditText
    private lateinit var mNightSweatEt: EditText
    private lateinit var mNocOtherDetailEt: EditText
    private lateinit var mSexDsyDetailEt: EditText
    private lateinit var mDocLastUpdEt: EditText
    private lateinit var mAddSympCommEt: EditText
    private lateinit var mDietSourceEt: EditText
    private lateinit var mCalSuppEt: EditText
    private lateinit var mSocHistLastUpdEt: EditText
    private lateinit var mMarrStatusEt: EditText
    private lateinit var mSocHistCommentEt: EditText
    private lateinit var mLMPEt: EditText
    private lateinit var mFinalCommentsEt: EditText
    private lateinit var mVDryEt: EditText
    private lateinit var mViewModel: AddWellnessViewModel

    private fun setBreastSideSpAdapter() {
        // The three side spinners get adapters only when the settings model reports valid breast
        // side data; otherwise their current adapters are left untouched.
        if (WWellnessSettingsModel.getInstance().isValidBreastSideData) {
            setDischSpAdapter();        setLumpSpAdapter();     setBPainSpAdapter()
        }
    }

    private fun enableDischSp(enable : Boolean) {
        // Enabling restores the spinner and reloads its adapter, so the choices are filled again
        // after a disable.
        if (enable) {
            mBDischSideSp.isEnabled = true
            setDischSpAdapter()
        } else {
            // act must be a Context here; the cast throws ClassCastException otherwise. The
            // disabled look is left to SpinnerUtil.
            SpinnerUtil.disableSpinner(act as Context,mBDischSideSp)
        }
    }

    private fun enableLumpSp(enable : Boolean) {
        if (enable) {
            mBLumpSideSp.isEnabled = true
            setLumpSpAdapter()
        } else {
            SpinnerUtil.disableSpinner(act as Context,mBLumpSideSp)
        }
    }

    private fun enableBPainSp(enable : Boolean) {
        if (enable) {
            mBPainSideSp.isEnabled = true
            setBPainSpAdapter()
        } else {
            SpinnerUtil.disableSpinner(act as Context,mBPainSideSp)
        }
    }

    /**
     * Copies the current text of every EditText into the view model, one setter per field. Spinner
     * selections are not saved here.
     */
    fun saveDataToModel() {
        // The five pregnancy history parts are stored as separate values, one per field.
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

}
