package fragments.womenWellness.fragments

import android.os.Bundle
import fragments.BaseFragment
import fragments.womenWellness.models.AddWellnessViewModel
import fragments.womenWellness.models.WWellnessListModel
import fragments.womenWellness.models.WWellnessSettingsModel
import java.io.Serializable
import util.materialBetterSpinner.MaterialBetterSpinner
import util.utilities.TextUtils
import util.utilities.spinnerUtil.MaterialSpinner
import util.utilities.spinnerUtil.SpinnerUtil

// Holds the spinner adapter setup for the wellness form and the checks
// that tell whether the wellness data is complete.
class AddWWellnessFragment : BaseFragment(){
    companion object {
        fun getInstance(data: WWellnessListModel.WWellnessData) : AddWWellnessFragment {
            val fragment = AddWWellnessFragment()
            val bundle = Bundle()
            // The cast throws ClassCastException unless the runtime WWellnessData object is
            // Serializable. Whoever reads the argument back must use the same "key".
            bundle.putSerializable("key", data as Serializable)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * These lateinit fields must be assigned before any set...SpAdapter call, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mViewModel: AddWellnessViewModel
    /**
     * Stays null until data is supplied. isValidData() is the null check the other validators
     * start from.
     */
    private var mWellnessData: WWellnessListModel.WWellnessData? = null
    private lateinit var mBirthControlSp: MaterialSpinner
    private lateinit var mBirthContMeth2Sp: MaterialSpinner
    private lateinit var mMensFlowSp: MaterialSpinner
    private lateinit var mMensFreqSp: MaterialSpinner
    private lateinit var mPostmenoTypeSp: MaterialSpinner
    private lateinit var mHRTTypeSp: MaterialSpinner
    private lateinit var mNutDietSp: MaterialSpinner
    private lateinit var mContrainSp: MaterialSpinner
    private lateinit var mActLevelSp: MaterialSpinner
    private lateinit var mExcFreqSp: MaterialSpinner
    private lateinit var mBDischSideSp: MaterialSpinner
    private lateinit var mBLumpSideSp: MaterialSpinner
    private lateinit var mBPainSideSp: MaterialSpinner

    //region: Is Valid Functions

    private fun isValidData() : Boolean { return mWellnessData != null }

    // Menstrual
    private fun isValidMensDetails(): Boolean {
        // The && chain short-circuits, so each later !! runs only after every earlier check
        // returned true. Reordering the checks can expose a null dereference.
        return isValidData() && mWellnessData!!.isValidExamData()
                && mWellnessData!!.examData!!.isValidMenstural()
                && TextUtils.isTextValid(mWellnessData!!.examData!!.menstrual!!.details)
    }

    //endregion: Is Valid Functions

    //region: Set Adapters to Spinner Fields

    // Birth control methods
    private fun setBirthSpAdapter() {
        // When the settings list is not valid, both birth-control spinners are left without an
        // adapter rather than given an empty one.
        if(WWellnessSettingsModel.instance.isValidBirthContData()){
            // The cast throws ClassCastException if the view is not a MaterialBetterSpinner. The
            // same holds for every adapter setter below.
            SpinnerUtil.setSpinnerAdapter(act, mBirthControlSp as MaterialBetterSpinner,
                    SpinnerUtil.getSpinnerData(WWellnessSettingsModel.instance.response!!.data!!.birthControlLst)) { clickedItem->
                mViewModel.updBirthContMeth1(clickedItem.toString())
            }
            // This spinner shares the first spinner's list, but its selection goes to a separate
            // view-model field (method 2).
            SpinnerUtil.setSpinnerAdapter(act, mBirthContMeth2Sp as MaterialBetterSpinner,
                    SpinnerUtil.getSpinnerData(WWellnessSettingsModel.instance.response!!.data!!.birthControlLst)) { clickedItem->
                mViewModel.updBirthContMeth2(clickedItem.toString())
            }
        }
    }

    // Menses Flow
    private fun setMensFlowSpAdapter() {
        if(WWellnessSettingsModel.instance.isValidMensFlowData()) {
            // The view model stores the clicked item's toString() text, not an index or id.
            SpinnerUtil.setSpinnerAdapter(act, mMensFlowSp as MaterialBetterSpinner,
                    SpinnerUtil.getSpinnerData(WWellnessSettingsModel.instance.response!!.data!!.mensFlowLst)) { clickedItem ->
                mViewModel.updMensFlow(clickedItem.toString())
            }
        }
    }

    // Menses Frequency
    private fun setMensFreqSpAdapter() {
        if(WWellnessSettingsModel.instance.isValidMensFreqData()) {
            SpinnerUtil.setSpinnerAdapter(act, mMensFreqSp as MaterialBetterSpinner,
                    SpinnerUtil.getSpinnerData(WWellnessSettingsModel.instance.response!!.data!!.mensFreqLst)) { clickedItem ->
                mViewModel.updMensFreq(clickedItem.toString())
            }
        }
    }

    // Postmenopausal Type
    private fun setMenoTypeSpAdapter() {
        if(WWellnessSettingsModel.instance.isValidMenoTypeData()) {
            SpinnerUtil.setSpinnerAdapter(act, mPostmenoTypeSp as MaterialBetterSpinner,
                    SpinnerUtil.getSpinnerData(WWellnessSettingsModel.instance.response!!.data!!.menopTypeLst)) { clickedItem ->
                mViewModel.updPostmenoType(clickedItem.toString())
            }
        }
    }

    // HRT Type
    private fun setHrtTypeSpAdapter() {
        if(WWellnessSettingsModel.instance.isValidHrtTypeData()) {
            SpinnerUtil.setSpinnerAdapter(act, mHRTTypeSp as MaterialBetterSpinner,
                    SpinnerUtil.getSpinnerData(WWellnessSettingsModel.instance.response!!.data!!.hrtLst)) { clickedItem ->
                mViewModel.updHRTType(clickedItem.toString())
            }
        }
    }

    // Nutritional/Diet
    private fun setNutDietSpAdapter() {
        if(WWellnessSettingsModel.instance.isValidNutDietData()) {
            SpinnerUtil.setSpinnerAdapter(act, mNutDietSp as MaterialBetterSpinner,
                    SpinnerUtil.getSpinnerData(WWellnessSettingsModel.instance.response!!.data!!.nutDietLst)) { clickedItem ->
                mViewModel.updDiet(clickedItem.toString())
            }
        }
    }

    // Physiological Contraindications
    private fun setContrainSpAdapter() {
        if(WWellnessSettingsModel.instance.isValidContrainData()) {
            SpinnerUtil.setSpinnerAdapter(act, mContrainSp as MaterialBetterSpinner,
                    SpinnerUtil.getSpinnerData(WWellnessSettingsModel.instance.response!!.data!!.contrainLst)) { clickedItem ->
                mViewModel.updContrain(clickedItem.toString())
            }
        }
    }

    // Daily Activity level
    private fun setActLvlSpAdapter() {
        if(WWellnessSettingsModel.instance.isValidActLevelData()) {
            SpinnerUtil.setSpinnerAdapter(act, mActLevelSp as MaterialBetterSpinner,
                    SpinnerUtil.getSpinnerData(WWellnessSettingsModel.instance.response!!.data!!.actLevelLst)) { clickedItem ->
                mViewModel.updActLevel(clickedItem.toString())
            }
        }
    }

    // Frequency of Exercise
    private fun setExcFreqSpAdapter() {
        if(WWellnessSettingsModel.instance.isValidExcFreqData()) {
            SpinnerUtil.setSpinnerAdapter(act, mExcFreqSp as MaterialBetterSpinner,
                    SpinnerUtil.getSpinnerData(WWellnessSettingsModel.instance.response!!.data!!.excFreqLst)) { clickedItem ->
                mViewModel.updExerFreq(clickedItem.toString())
            }
        }
    }

    // Discharge side
    private fun setDischSpAdapter() {
        // Call only after the settings response and its data are loaded. There is no validity
        // check here, so a null response or data makes the !! throw.
        SpinnerUtil.setSpinnerAdapter(act, mBDischSideSp as MaterialBetterSpinner,
                SpinnerUtil.getSpinnerData(WWellnessSettingsModel.instance.response!!.data!!.breastSideLst)) { clickedItem ->
            mViewModel.updBDischSide(clickedItem.toString())
        }
    }

    // Lump side
    private fun setLumpSpAdapter() {
        // Shares breastSideLst with the discharge and pain spinners, but stores its selection in
        // its own field.
        SpinnerUtil.setSpinnerAdapter(act, mBLumpSideSp as MaterialBetterSpinner,
                SpinnerUtil.getSpinnerData(WWellnessSettingsModel.instance.response!!.data!!.breastSideLst)) { clickedItem ->
            mViewModel.updBLumpSide(clickedItem.toString())
        }
    }

    // Pain side
    private fun setBPainSpAdapter() {
        SpinnerUtil.setSpinnerAdapter(act, mBPainSideSp as MaterialBetterSpinner,
                SpinnerUtil.getSpinnerData(WWellnessSettingsModel.instance.response!!.data!!.breastSideLst)) { clickedItem ->
            mViewModel.updBPainSide(clickedItem.toString())
        }
    }

    //endregion: Set Adapters to Spinner Fields

}
