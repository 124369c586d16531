/*
 * Shows a dialog where the user picks a patient type (a colour group) for the patient held in
 * AppData, with a strip painted in the chosen colour. onCreate starts loading the group list.
 * patGroupListCallback stores that list, fills the spinner and preselects the patient's current
 * group. Every pick or clear goes through the ViewModel's colorGroup, and its observer redraws the
 * spinner text and the strip. Save sends the chosen group, or a clear when none is chosen. The
 * callback then fires the listener, shows a toast and closes the dialog.
 */
package fragments.Patients

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.androidquery.AQuery

import fragments.Patients.models.PatColorGroup
import fragments.Patients.models.PatColorGroupListModel
import fragments.Patients.models.PatGroupSelectViewModel

import interfaces.OnDoneListener

import models.GeneralModel

import org.evsarix.carecinch.R

import services.CallBack
import services.PatientService

import util.materialBetterSpinner.MaterialBetterSpinner
import util.utilities.AppData
import util.utilities.ColorUtil
import util.utilities.DialogFragmentBase
import util.utilities.DialogUtil
import util.utilities.TextUtils
import util.utilities.spinnerUtil.MaterialSpinner
import util.utilities.spinnerUtil.SpinnerUtil
import util.utilities.volley.ServiceUtil

class PatGroupSelectDialogFragment : DialogFragmentBase() {

    private var mPatientService: PatientService? = null

    private lateinit var mCancelBtn: Button
    private lateinit var mSaveBtn: Button
    private lateinit var mTopCross: ImageView
    private lateinit var mDialogTitleTv: TextView

    private lateinit var mGroupSp: MaterialSpinner
    private lateinit var mColorStriptv: TextView
    private var mPatTypeObserver: Observer<PatColorGroup>? = null

    private lateinit var mViewModel: PatGroupSelectViewModel


    companion object {
        /**
         * The listener is held in a plain field. updateOnCallback calls it once, after a save or
         * clear completes.
         */
        fun getInstance(doneListener: OnDoneListener? = null): PatGroupSelectDialogFragment {
            val fragment = PatGroupSelectDialogFragment()
            fragment.mOnColorAttach = doneListener
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = ViewModelProvider(this).get(PatGroupSelectViewModel::class.java)
        mSelectedPatient = AppData.getInstance().selectedPatient
        mPatientService = PatientService(getAct() as Activity)
        // The request goes out before any view exists. Its callback later fills mGroupSp, which
        // initView creates.
        loadGrpList()
    }

    override fun onStart() {
        super.onStart()
        showView(R.id.ll_dialog_top_bar)
        // mDialogTitleTv is assigned in initView during onViewCreated, which runs before onStart,
        // so the lateinit is set here.
        mDialogTitleTv.text = "Add Patient Type"

        DialogUtil.setDialogFragmentWLayout(dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pat_grp_select_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAQuery = AQuery(view)
        initView(view)
    }

    override fun onDestroyView() {
        // Only the field is cleared. The LiveData subscription is tied to viewLifecycleOwner, so
        // it ends with the view on its own.
        mPatTypeObserver = null
        super.onDestroyView()
    }

    fun initView(rootView: View) {
        mSaveBtn = rootView.findViewById(R.id.btnSave)
        mCancelBtn = rootView.findViewById(R.id.btnCancel)
        mTopCross = rootView.findViewById(R.id.img_top_cross)
        mSaveBtn.setOnClickListener {
            // With a group chosen, its colour and name go out with the last flag false. With no
            // group, NONE is sent for both with the flag true. Both paths end in updateOnCallback.
            mViewModel.colorGroup.value?.let {
                PatColorUtil.getInstance().saveDelPatClrGrp(
                    getAct(), NONE, getPatPid(),
                    TextUtils.getValidText(it.color),
                    TextUtils.getValidText(mViewModel.colorGroup.value!!.name),
                    false
                ) {
                    updateOnCallback()
                }
            } ?: kotlin.run {
                PatColorUtil.getInstance().saveDelPatClrGrp(
                    getAct(), NONE, getPatPid(),
                    NONE, NONE, true
                ) {
                    updateOnCallback()
                }
            }
        }

        mCancelBtn.setOnClickListener {
            performBack()
        }
        mTopCross.setOnClickListener {
            performBack()
        }
        mDialogTitleTv = rootView.findViewById(R.id.tv_dialog_title)
        mGroupSp = getSp("Patient Type", R.id.sp_group, rootView, true)
        mColorStriptv = getTV(R.id.tv_color_strip)
        // For a non-null group, the strip is shown and coloured only when the group's string form
        // is not blank, and that string becomes the spinner text. For null, the spinner text is
        // reset to NONE and the strip is hidden.
        mPatTypeObserver = Observer<PatColorGroup> {
            it?.let { item ->
                if (!item.toString().isBlank()) {
                    showView(R.id.tv_color_strip)
                    setStripColor(item.color.toString())
                }
                SpinnerUtil.setSpinnerDefaultData(mGroupSp as MaterialBetterSpinner, item.toString())
            } ?: kotlin.run {
                SpinnerUtil.setSpinnerDefaultData(mGroupSp as MaterialBetterSpinner, NONE)
                goneView(R.id.tv_color_strip)
            }
        }
        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed.
        mViewModel.colorGroup.observe(viewLifecycleOwner, mPatTypeObserver!!)
    }

    private fun populateDefaultGrp() {
        // Nothing is preselected when the patient has no valid group id, or when no loaded group
        // has that id.
        if (TextUtils.isTextValid(mSelectedPatient.patGrpClrId)) {
            getPatGrpById(mSelectedPatient.patGrpClrId)?.let {
                mViewModel.updColorGroup(it)
            }
        }
    }

    private fun getPatGrpById(id: String): PatColorGroup? {
        // The whole list is scanned, so with duplicate ids the last match wins. It returns null
        // when nothing matches.
        var patGrpClr: PatColorGroup? = null
        PatColorGroupListModel.getInstance().response!!.dataList.forEach { item ->
            if (id == item.id) {
                patGrpClr = item
            }
        }
        return patGrpClr
    }

    private var mOnColorAttach: OnDoneListener? = null
    private fun updateOnCallback() {
        (mOnColorAttach)?.let {
            it.performDone()
            mOnColorAttach = null
        }
        showToast(GeneralModel.getInstance().response.message)
        cancelDialog()
    }

    private fun performBack() {
        cancelDialog()
    }

    private fun cancelDialog() {
        // The dialog is both dismissed and cancelled, so dismiss and cancel handlers both see the
        // close.
        dialog?.let {
            it.dismiss()
            it.cancel()
        }
    }

    private fun getSp(
        title: String,
        resID: Int,
        rootView: View,
        isMandatory: Boolean
    ): MaterialSpinner {
        return SpinnerUtil.getCustomSpinnerForDialog(
            getAct(),
            rootView,
            title,
            resID,
            isMandatory
        ) {
            // The lambda given to the spinner resets the selection to null and hides the strip.
            // The observer then also blanks the spinner text.
            mViewModel.updColorGroup(null)
            goneView(R.id.tv_color_strip)
        }
    }

    fun loadGrpList() {
        mPatientService?.let {
            it.getPatColorGrps(CallBack(this, "patGroupListCallback"))
        }
    }


    // Invoked by name through CallBack once the group list is loaded
    fun patGroupListCallback(caller: Any, model: Any) {
        // The model is copied into the shared singleton first, because getPatGrpById and
        // setSpAdapter read the list from there. On an invalid code, the spinner gets no adapter
        // and nothing is preselected.
        PatColorGroupListModel.getInstance().setList(model as PatColorGroupListModel)
        if (ServiceUtil.isValidCode(PatColorGroupListModel.getInstance().response!!.code.toString())) {
            setSpAdapter()
            populateDefaultGrp()
        }
    }


    private fun setSpAdapter() {
        SpinnerUtil.setSpinnerAdapter(
            getAct() as Context,
            mGroupSp as MaterialBetterSpinner,
            SpinnerUtil.getSpinnerData(PatColorGroupListModel.getInstance().response!!.dataList)
        ) {
            // Picks whose dataItem is not a PatColorGroup leave the ViewModel unchanged.
            if (it.dataItem is PatColorGroup) {
                val grp = it.dataItem as PatColorGroup
                mViewModel.updColorGroup(grp)
            }
        }
    }

    private fun setStripColor(color: String) {
        // The colour string is parsed by ColorUtil and then painted as the strip's background.
        mColorStriptv.setBackgroundColor(ColorUtil.parseColor(color))
    }
}
