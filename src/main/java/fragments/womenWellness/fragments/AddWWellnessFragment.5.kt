package fragments.womenWellness.fragments

import android.os.Bundle
import android.widget.EditText
import android.widget.RadioGroup
import fragments.BaseFragment
import fragments.womenWellness.models.AddWellnessViewModel
import fragments.womenWellness.models.WWellnessListModel
import java.io.Serializable
import util.utilities.DateTimePickerUtil
import util.utilities.DateTimeUtil

class AddWWellnessFragment : BaseFragment() {
    private lateinit var mViewModel: AddWellnessViewModel

    private lateinit var mLMPEt: EditText

    private lateinit var mAnxietyRg: RadioGroup
    private lateinit var mAbnormHemaRg: RadioGroup
    private lateinit var mAbnormVBleedRg: RadioGroup
    private lateinit var mDecLibRg: RadioGroup
    private lateinit var mNocturiaRg: RadioGroup
    private lateinit var mSleepDistRg: RadioGroup
    private lateinit var mSexDysRg: RadioGroup
    private lateinit var mUrinIncRg: RadioGroup
    private lateinit var mUrinUrgRg: RadioGroup
    private lateinit var mDysparRg: RadioGroup
    private lateinit var mHistInferRg: RadioGroup
    private lateinit var mDepressionRg: RadioGroup
    private lateinit var mVItchRg: RadioGroup
    private lateinit var mVDischargeRg: RadioGroup
    private lateinit var mDiffAsleepRg: RadioGroup

    /**
     * Writes one answer to every additional-symptom field in the view model. Only the view model
     * changes here; the radio groups are not checked or cleared.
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
        // A null value never equals a non-null str here, so unanswered symptoms stay as they are.
        // Each matching field is reset in the view model and its radio group is cleared as a pair.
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
     * Sets the date text from the picker, then replaces it with the display form of the stored
     * server-format value.
     */
    private fun handleLMPClick() {
        DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mLMPEt, false, false)
        DateTimePickerUtil.getInstance().setOnDateSetCustomListener {
            val serverdate = DateTimeUtil.getServerDate(mLMPEt.text.toString())
            // Must run before the setText below, which reads lmp back from the view model rather
            // than the raw field text.
            mViewModel.updLMP(serverdate)
            mLMPEt.setText(DateTimeUtil.getDisplayDate(mViewModel.lmp.value))
        }
    }


    companion object {
        fun getInstance(data: WWellnessListModel.WWellnessData): AddWWellnessFragment {

            val fragment = AddWWellnessFragment()
            val args = Bundle()
            // The cast throws ClassCastException if the data object is not Serializable. Whatever
            // reads these arguments must use the same "key".
            args.putSerializable("key", data as Serializable)
            fragment.arguments = args
            return fragment
        }
    }

}
