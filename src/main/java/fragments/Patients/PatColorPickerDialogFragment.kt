/*
 * Shows a dialog for creating or editing a patient type, which is a name plus a color. It is
 * pre-filled from an optional PatColorGroup passed through the arguments. A color strip opens a
 * picker, and the picked value is kept in mSelectedColor. Saving goes through the PatColorUtil
 * singleton. When that call reports success, the dialog shows the response message, dismisses
 * itself and fires the caller's listener once.
 */
package fragments.Patients

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.androidquery.AQuery
import fragments.Patients.models.PatColorGroup
import interfaces.OnDoneListener
import models.GeneralModel
import org.evsarix.carecinch.R
import services.PatientService
import util.utilities.AppData
import util.utilities.ColorUtil
import util.utilities.DialogFragmentBase
import util.utilities.DialogUtil
import util.utilities.TextUtils
import util.utilities.Util
import util.utilities.spinnerUtil.MaterialSpinner
import util.utilities.spinnerUtil.SpinnerUtil
import util.utilities.volley.ServiceUtil

class PatColorPickerDialogFragment : DialogFragmentBase() {

    private lateinit var mSaveBtn: Button

    private lateinit var mCancelBtn: Button

    private lateinit var mDialogTitleTv: TextView

    private lateinit var mTopCross: ImageView

    private lateinit var mTypeEt: EditText

    private lateinit var mColorStriptv: TextView

    private lateinit var mPatientService: PatientService

    private var mPatColorGroup: PatColorGroup? = null

    /**
     * Color sent on save when the user never picks one and the edited group has no color.
     */
    private var mSelectedColor = "#A3A2A2"

    /**
     * Caller's listener. It is held in a field rather than in the arguments bundle, and it is
     * cleared after it fires so it runs only once.
     */
    private var mOnColorAttach: OnDoneListener? = null

    companion object {
        /**
         * The group is serialized under "key" and is read back in onCreate. A null group means a
         * new type is being added.
         */
        fun getInstance(patType: PatColorGroup? = null, doneListener: OnDoneListener? = null): PatColorPickerDialogFragment {
            val dialog = PatColorPickerDialogFragment()
            val args = Bundle()
            args.putSerializable("key", patType)
            dialog.mOnColorAttach = doneListener
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSelectedPatient = AppData.getInstance().selectedPatient
        mPatientService = PatientService(act)
        if (isValidArgs) {
            mPatColorGroup = getSerialize("key") as PatColorGroup?
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }


    override fun onStart() {
        super.onStart()
        showView(R.id.ll_dialog_top_bar)
        // mDialogTitleTv is a lateinit set in initView, so this relies on onViewCreated having run
        // before onStart.
        mDialogTitleTv.setText("Add Patient Type")
        DialogUtil.setDialogFragmentWLayout(dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_pat_color_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAQuery = AQuery(view)
        initView(view)
        setDefaultData()
    }

    /**
     * Fills only the fields the group actually has. If the name is missing, the text box stays
     * empty. If the color is missing, the default strip color is kept.
     */
    fun setDefaultData() {
        if (mPatColorGroup != null) {
            mPatColorGroup?.let {
                it.name?.let {
                    mTypeEt.setText(it)
                }
                it.color?.let {
                    setStripColor(it)
                }
            }
        }
    }

    fun initView(rootView: View) {
        mSaveBtn = rootView.findViewById(R.id.btnSave)
        mCancelBtn = rootView.findViewById(R.id.btnCancel)
        mTopCross = rootView.findViewById(R.id.img_top_cross)

        mSaveBtn.setOnClickListener {
            savePatClrGrp()
        }
        mCancelBtn.setOnClickListener {
            performBack()
        }
        mTopCross.setOnClickListener {
            performBack()
        }

        mDialogTitleTv = rootView.findViewById(R.id.tv_dialog_title)
        mTypeEt = Util.getFloatingLabelInputWView(rootView, "Type", R.id.et_type, 0, true)
        mColorStriptv = getTV(R.id.tv_color_strip)
        // The picker's result is converted with toString(), so whatever string form it gives is
        // stored as-is. PatColorUtil later trims it if it is 9 characters long.
        mColorStriptv.setOnClickListener {
            Util.showColorPicker("Select Color") {
                setStripColor(it.toString())
            }
        }
    }

    private fun performBack() {
        cancelDialog()
    }

    /**
     * The null check guards the case where the fragment has no dialog attached at this point.
     */
    private fun cancelDialog() {
        if (dialog != null) {
            dialog?.dismiss()
            dialog?.cancel()
        }
    }


    private fun getSp(title: String, resId: Int, view: View, required: Boolean): MaterialSpinner {
        return SpinnerUtil.getCustomSpinnerForDialog(act, view, title, resId, required, null)
    }

    /**
     * An existing group sends its id, so PatColorUtil treats the call as an update: it asks for
     * confirmation and adds "id" to the request. A new group sends NONE instead. pid is left at
     * its default, so this is never an unlink.
     */
    fun savePatClrGrp() {
        PatColorUtil.getInstance().saveDelPatClrGrp(act,
                if (mPatColorGroup != null) TextUtils.getValidText(mPatColorGroup!!.id) else NONE,
                selectedColor = mSelectedColor,
                typeStr = TextUtils.getEditTextValue(mTypeEt),
                isDelete = false,
                doneListener = object : OnDoneListener {
                    // Runs only after PatColorUtil sees a valid response code. The toast reads the
                    // message from the GeneralModel singleton, which PatColorUtil's callback has
                    // just filled.
                    override fun performDone() {
                        showToast(GeneralModel.getInstance().response.message)
                        cancelDialog()
                        if (mOnColorAttach != null) {
                            mOnColorAttach?.performDone()
                            mOnColorAttach = null
                        }
                    }
                })
    }

    /**
     * Copies the returned model into the GeneralModel singleton and then reads the response back
     * from there. On a valid code it shows the message and closes the dialog, but it does not fire
     * mOnColorAttach.
     */
    fun addPatGroupCallback(caller: Any, model: Any) {
        GeneralModel.getInstance().setList(model as GeneralModel)
        val response = GeneralModel.getInstance().response!!
        if (ServiceUtil.isValidCode(response.code)) {
            showToast(GeneralModel.getInstance().response.message)
            cancelDialog()
        }
    }

    /**
     * Stores the color string for saving and also paints the strip with it, so what is shown and
     * what is sent stay the same.
     */
    private fun setStripColor(clrCode: String) {
        mSelectedColor = clrCode
        mColorStriptv.setBackgroundColor(ColorUtil.parseColor(clrCode))
    }
}
