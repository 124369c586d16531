/*
 * Provides a dialog for choosing a billing month and a set of providers for the dashboard search.
 * On view creation it builds the inputs, attaches the month picker, wires the provider field 300
 * ms later and fills the form from CcmDashboardSchModel.searchInstance. Provider choices live in a
 * local cloned list, so the shared model changes only when Search is pressed; Cancel or the close
 * icon leaves it untouched. Search writes both values back and then calls the done listener at
 * most once.
 */
package fragments.AWV.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.androidquery.AQuery
import fragments.encounter.providerNote.models.NoteSettingsModel
import interfaces.OnDoneListener
import org.evsarix.carecinch.R
import models.Provider
import util.utilities.DateTimePickerUtil
import util.utilities.DialogFragmentBase
import util.utilities.DialogUtil
import util.utilities.Logger
import util.utilities.ProviderUtil
import util.utilities.TextUtils
import util.utilities.Util
import util.utilities.appDialog.SearchUtil
import util.utilities.listAdapterUtil.ListUtil

/**
 * A simple [Fragment] subclass.
 * Use the [CcmDashboardSchDialog.newInstance] factory method to
 * create an instance of this fragment.
 */
class CcmDashboardSchDialog : DialogFragmentBase() {
    /**
     * Hint text passed to the month input builder.
     */
    private val BILL_MONTH = "Bill Month"

    private var mDateET: EditText? = null
    private var mProviderEt: EditText? = null
    private var mProviderTv: TextView? = null

    /**
     * Working copy of the chosen providers, filled with clones from the singleton and copied back
     * as clones only on Search.
     */
    private val mSelectProvList: ArrayList<Provider> = ArrayList()
    /**
     * Set only by newInstance and cleared after its first performDone, so one dialog notifies at
     * most once.
     */
    private var mDoneListener: OnDoneListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root =
            inflater.inflate(R.layout.dialog_ccm_sch_layout, container, false)
        // mAQuery comes from DialogFragmentBase; binding it to root makes later id lookups resolve
        // inside this layout.
        mAQuery = AQuery(act, root)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.crossImgV).setOnClickListener { dismiss() }

        mAQuery.id(R.id.btnSave).getButton().text = "Search"
        // Replaces the singleton's providers with clones of the working list and its month with
        // the field text, then notifies and closes.
        mAQuery.id(R.id.btnSave).clicked {
            CcmDashboardSchModel.searchInstance.providers.clear()
            CcmDashboardSchModel.searchInstance.providers
                .addAll(ProviderUtil.getClonedProvider(mSelectProvList))
            // getSelectedMonth later reads this text, expecting the month number before the first
            // "/".
            CcmDashboardSchModel.searchInstance.month = TextUtils.getFieldText(mDateET)
            if (mDoneListener != null) {
                mDoneListener!!.performDone()
                mDoneListener = null
            }
            dismiss()
        }

        mAQuery.id(R.id.btnCancel).clicked {
            dismiss()
        }

        mDateET = Util.getDisableFloatingInputNoFocus(
            mAQuery,
            BILL_MONTH,
            R.id.et_date,
            false,
            null,
            false
        )
        mProviderEt = Util.getDisableFloatingCommentInput(
            mAQuery,
            "Provider",
            R.id.et_provider,
            false,
            false
        ) { view: TextView? ->
            mProviderTv = view
        }

        // Only the month field gets the picker.
        showDatePickerDialog(mDateET!!)

        // The delay means mProviderTv is read 300 ms later, using whatever view the builder
        // callback has set by then.
        mUiHandler.postDelayed(Runnable {
            performClickAndTouch(
                R.id.et_provider, mProviderTv
            )
        }, 300)

        // Runs after the fields are built, so the saved search values replace whatever the
        // builders put in them.
        populateDefaultData()
    }

    /**
     * Cloning keeps edits to mSelectProvList from changing the singleton before Search.
     */
    private fun populateDefaultData() {
        mSelectProvList.clear()
        mSelectProvList.addAll(ProviderUtil.getClonedProvider(CcmDashboardSchModel.searchInstance.providers))
        if (mDateET != null) mDateET!!.setText(CcmDashboardSchModel.searchInstance.month)
        setProviderText()
    }


    override fun onStart() {
        super.onStart()
        DialogUtil.setDialogFragmentWLayout(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun resetEdtText(editText: EditText?) {
        editText!!.setText("")
    }

    private fun showDatePickerDialog(vararg editTexts: EditText) {
        for (editText in editTexts) {
            // The picker opens at the month stored in the singleton, not at the text currently in
            // the field.
            editText.setOnClickListener { view: View? ->
                DateTimePickerUtil.getInstance().showMonthYearPickerInc(
                    getActivity(),
                    editText,
                    getSelectedMonth(CcmDashboardSchModel.searchInstance.month)
                )
            }
        }
    }

    private fun getSelectedMonth(selectedDate: String?): Int {
        // Takes the text before the first "/" and converts it; for "7/2024" the result is 7. The
        // argument must not be null.
        return TextUtils.getIntegerValue(selectedDate!!.split("/")[0])
    }

    private fun setProviderText() {
        // The input and the captured TextView both show the selected providers' names joined by
        // ListUtil.
        mProviderEt!!.setText(ListUtil.getListByKeySeparator(mSelectProvList, "name"))
        mProviderTv!!.setText(ListUtil.getListByKeySeparator(mSelectProvList, "name"))
    }

    private fun performClickAndTouch(viewId: Int, textViewEt: TextView?) {
        // A click always opens the provider dialog; a touch opens it only on ACTION_UP while the
        // view lacks focus.
        val otcl = View.OnClickListener { view: View? -> shownProviderDialog() }

        val otl = View.OnTouchListener { view: View, motionEvent: MotionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP && !view.hasFocus()) {
                shownProviderDialog()
            }
            // Returning false lets normal touch handling, including the click, carry on.
            false
        }

        mAQuery.id(viewId).clicked(otcl)
        if (textViewEt != null) {
            textViewEt.setOnClickListener(otcl)
            textViewEt.setOnTouchListener(otl)
        }
    }

    private fun shownProviderDialog() {
        // Nothing opens unless NoteSettingsModel reports valid providers; the current working list
        // is passed as cloned preselected data.
        if (NoteSettingsModel.getInstance().isValidProviders) {
            mAQuery.id(R.id.llBottomButtons).visible()
            SearchUtil.getInstance()
                .loadBothSearchDialog(
                    this,
                    NoteSettingsModel.getInstance().getAllProviders(),
                    "Providers",
                    "All Providers",
                    ProviderUtil.getClonedData(mSelectProvList),
                    false,
                    true,
                    true
                ) {
                    Logger.log("On Providers selected ::$it")
                    mSelectProvList.clear()
                    // The result replaces the working list with clones, so the search dialog's own
                    // objects are never kept.
                    mSelectProvList.addAll(ProviderUtil.getClonedProviderData(it as ArrayList<Provider>?))
                    setProviderText()
                    setKeyBoardListener()
                }
        }
    }

    companion object {

        /**
         * The listener is held on the instance and is not put in the arguments bundle, which stays
         * empty.
         */
        fun newInstance(doneListener: OnDoneListener): CcmDashboardSchDialog {
            val fragment = CcmDashboardSchDialog()
            fragment.mDoneListener = doneListener
            val args = Bundle()
            fragment.setArguments(args)
            return fragment
        }
    }
}
