/*
 * Shows the current patient's alerts in a dismissible dialog list. It reads them from the cached
 * patient summary and does not fetch them. onCreateView inflates the view and wraps it in an
 * AQuery, which onViewCreated then uses to find the list, attach the adapter and wire the buttons,
 * so that order must hold. Every control, including the button relabelled "Acknowledge", only
 * dismisses the dialog.
 */
package fragments.patAlerts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import fragments.patAlerts.models.PatAlertAdapter

import models.PatientSummaryModel

import org.evsarix.carecinch.R

import util.utilities.DialogFragmentBase
import util.utilities.DialogUtil
import util.utilities.recyclerViewUtil.RecyclerViewUtil

class PatAlertDialogFragment: DialogFragmentBase() {
    private var mlistRecyclerView: RecyclerView? = null

    companion object {
        private const val EMPTY_MSG = "Please provide Email or Mobile number"

        /**
         * The arguments Bundle is empty: the fragment takes no parameters and gets its data from
         * the patient summary singleton.
         */
        fun newInstance(): PatAlertDialogFragment {
            val fragment = PatAlertDialogFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_lab_result_layout, container, false)
        mAQuery = AQuery(act, view)

        return view

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mlistRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery)
        setRecyclerAdapter()

        view.findViewById<View>(R.id.crossImgV).setOnClickListener { this.dismiss() }


        mAQuery.id(R.id.btnSave).button.text = "Acknowledge"
        mAQuery.id(R.id.btnSave).clicked {
            dismiss()
        }

        mAQuery.id(R.id.btnCancel).clicked {
            dismiss()
        }
    }

    private fun setRecyclerAdapter() {
        // Assumes the summary response and its alert list are already loaded; showSummaryAlert
        // checks isValidPatAlerts before it creates this dialog.
        val alerts: ArrayList<PatientSummaryModel.PatSummaryAlert> = PatientSummaryModel.getInstance().response.data.patAlerts
        val adapter = PatAlertAdapter(activity, alerts)

        mlistRecyclerView!!.adapter = adapter
        RecyclerViewUtil.setRecyclerSettingNoDivider(act, mlistRecyclerView)
    }

    override fun onStart() {
        super.onStart()
        // Applied in onStart because the dialog and its window are available by then.
        DialogUtil.setDialogFragmentWLayout(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
