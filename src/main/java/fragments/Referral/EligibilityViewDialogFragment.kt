/*
 * Shows a patient's eligibility details in a dialog, reading every value from the
 * PatEligViewListModel singleton rather than from arguments, so that model must be filled before
 * the dialog is shown. onViewCreated fills the header, subscriber, payer, provider and PCP
 * sections in turn, each through setLable. Only when the model reports valid benefits does it then
 * inflate one list item per inactive benefit and add it to a container. Benefit rows go through
 * setBenefitItem, which reveals a row only for a non-blank value, and the eligibility status line
 * is a multi-coloured span built separately.
 */
package fragments.Referral

import android.app.Activity
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import fragments.Referral.model.PatEligViewListModel
import fragments.Referral.service.ReferralService
import models.GeneralModel
import org.evsarix.carecinch.R
import util.utilities.Constants
import util.utilities.DateTimeUtil
import util.utilities.DialogFragmentBase
import util.utilities.DialogUtil
import util.utilities.TextUtils

class EligibilityViewDialogFragment: DialogFragmentBase() {
    private lateinit var mRefService: ReferralService
    /**
     * This text goes into tv_title in onViewCreated.
     */
    private val ELIGIBILITY_DETAILS = "Patient Eligibility Details"

    public override fun onCreate(savedInstanceState: Bundle?) {
        // The service is built from the host activity, and the cast throws ClassCastException if
        // act is not an Activity.
        mRefService = ReferralService(act as Activity)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_pat_elig_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_title).text = ELIGIBILITY_DETAILS
        view.findViewById<View>(R.id.img_cross).setOnClickListener {
            dismiss()
        }
        setHeaderView(view)
        setTopScriberName(view)
        setSubsView(view)
        setPayerView(view)
        setProvView(view)
        setPcpView(view)
        // If there are no valid benefits, the whole benefit section keeps the visibility the
        // layout gives it and nothing is inflated.
        if(PatEligViewListModel.getInstance().isValidBenefits()) {
            view.findViewById<LinearLayout>(R.id.ll_benefit_sec).visibility = View.VISIBLE
            val llInactBenefit = view.findViewById<LinearLayout>(R.id.ll_inact_benefit)
            // This clears any children already in the container, so it holds only the items added
            // in this pass.
            llInactBenefit.removeAllViews()
            llInactBenefit.visibility = View.VISIBLE

            val inflater = layoutInflater

            view.findViewById<TextView>(R.id.tv_benefit_title).text = getBenefitSecTitle()
            for(index in PatEligViewListModel.getInstance().getInactBenefitLst()) {
                // each benefit gets its own item view; a view can only be added to one parent
                val infalutedView: View = inflater.inflate(R.layout.plan_benefit_list_item, null,true)
                // The cast assumes the item layout's root is a LinearLayout. Any other root throws
                // ClassCastException.
                val infalutedLL = infalutedView as LinearLayout
                var layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                // setMargins takes pixels, not dp: 10 left, 3 top, 3 right, 10 bottom.
                layoutParams.setMargins(10, 3, 3, 10);
                infalutedLL.layoutParams = layoutParams

                // The name is written to tv_benefit_type found under the dialog root, not the
                // item, so with several benefits the last non-null name is the one left showing.
                index.benefitName?.let { view.findViewById<TextView>(R.id.tv_benefit_type).text = it }
                index.coverageLevelCode?.let { setBenefitItem(infalutedLL, R.id.tv_cov_level, "Coverage Type", it) }
                index.serviceTypes?.let { setBenefitItem(infalutedLL, R.id.tv_serv_type, "Service Type", it) }
                index.insuranceType?.let { setBenefitItem(infalutedLL, R.id.tv_ins_type, "Insurance Type", it) }
                index.description?.let { setBenefitItem(infalutedLL, R.id.tv_desc, "Description", it) }
                index.authorization?.let { setBenefitItem(infalutedLL, R.id.tv_auth, "Authorization", it) }
                index.inPlanNetworkIndicator?.let { setBenefitItem(infalutedLL, R.id.tv_network, "Network Indicator", it) }
                index.procedureCode?.let { setBenefitItem(infalutedLL, R.id.tv_proc_code, "Procedure Code", it) }
                // The message row passes NONE as its label, and getColonStr adds a colon only to a
                // non-blank label.
                index.message?.let { setBenefitItem(infalutedLL, R.id.tv_message, NONE, it) }

                llInactBenefit.addView(infalutedLL)
            }
        }
    }

    private fun getBenefitSecTitle(): String {
        // When isValidOtherBenefit is true the title is "Other Benefits"; otherwise it is "Service
        // Type Benefits".
        return if(PatEligViewListModel.getInstance().isValidOtherBenefit()) "Other Benefits" else "Service Type Benefits"
    }

    private fun setBenefitItem(infalutedLL: LinearLayout, resId: Int, label: String, str: String) {
        // Only rows with a non-blank value are made visible. Blank or null fields leave their row
        // at the item layout's own visibility.
        if(!str.isBlank()) {
            val tvItem = infalutedLL.findViewById<TextView>(resId)
            tvItem.visibility = View.VISIBLE
            tvItem.text = TextUtils.getDifferentFontText(getColonStr(label), str)
        }
    }

    /**
     * For example, "Description" becomes "Description" + COLON, while a blank label is returned
     * unchanged so no stray colon appears.
     */
    private fun getColonStr(str: String) = if(str.isNotBlank()) str + Constants.COLON else str

    private fun setHeaderView(view: View) {
        setLable(view, R.id.tv_gender, "Gender", PatEligViewListModel.getInstance().getPatGender())
        setLable(view, R.id.tv_dob, "Date of Birth", PatEligViewListModel.getInstance().getPatDob())
        setLable(view, R.id.tv_status, "Status", PatEligViewListModel.getInstance().getStatus())
        setLable(view, R.id.tv_address, "Address", PatEligViewListModel.getInstance().getAddress())
        setLable(view, R.id.tv_relation, "Relationship with Insured", PatEligViewListModel.getInstance().getRelation())
        // The raw eligibility date is converted for display by DateTimeUtil before it is labelled.
        val date = DateTimeUtil.getDisplayDate(PatEligViewListModel.getInstance().getEligDate())
        setLable(view, R.id.tv_elig_date, "Eligibility Date", date)
        // The status line is set as a coloured span instead of going through setLable.
        view.findViewById<TextView>(R.id.tv_elig_status).text = getEligStatusStr()
    }

    private fun setTopScriberName(view: View) {
        // The top title row is made visible only when TextUtils.isTextValid accepts the subscriber
        // name; otherwise it keeps the layout's visibility.
        if(TextUtils.isTextValid(PatEligViewListModel.getInstance().getSubscribName())) {
            view.findViewById<LinearLayout>(R.id.ll_scri_top_title).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_scri_top_title).text = PatEligViewListModel.getInstance().getSubscribName()
        }
    }

    private fun setSubsView(view: View) {
        setLable(view, R.id.tv_sub_name, "Name", PatEligViewListModel.getInstance().getSubscribName())
        setLable(view, R.id.tv_sub_gender, "Gender", PatEligViewListModel.getInstance().getSubscribGender())
        setLable(view, R.id.tv_sub_mem_id, "Member Id", PatEligViewListModel.getInstance().getSubscribMemId())
    }

    private fun setPayerView(view: View) {
        setLable(view, R.id.tv_pay_name, "Payer Name", PatEligViewListModel.getInstance().getPayerName())
        setLable(view, R.id.tv_pay_ident, "Payer Identification", PatEligViewListModel.getInstance().getPayerId())
        setLable(view, R.id.tv_pay_cont, "Contact", PatEligViewListModel.getInstance().getPayerContact())
    }

    private fun setProvView(view: View) {
        setLable(view, R.id.tv_prov_name, "Name", PatEligViewListModel.getInstance().getProvName())
        setLable(view, R.id.tv_prov_spec, "Speciality: ", PatEligViewListModel.getInstance().getProvSpec())
        setLable(view, R.id.tv_prov_npi, "NPI", PatEligViewListModel.getInstance().getProvNpi())
        setLable(view, R.id.tv_prov_cont, "Contact", PatEligViewListModel.getInstance().getProvContact())
    }

    private fun setPcpView(view: View) {
        setLable(view, R.id.tv_pcp_name, "Name", PatEligViewListModel.getInstance().getPcpName())
        setLable(view, R.id.tv_pcp_spec, "Speciality: ", PatEligViewListModel.getInstance().getPcpSpec())
        setLable(view, R.id.tv_pcp_npi, "NPI", PatEligViewListModel.getInstance().getPcpNpi())
    }

    /**
     * The span is built in order: "Eligibility Status" + COLON in black, a space, "Eligible" in
     * green or "Not Eligible" in red, a space, then gray text. For a service type name "Vision"
     * the gray text reads "for the Service Type(Vision)".
     */
    private fun getEligStatusStr(): SpannableStringBuilder {
        val span = SpannableStringBuilder()
        span.append(TextUtils.getDiffClrSpanStr("Eligibility Status"+Constants.COLON,
            act.getColor(R.color.black)))
        span.append(" ")
        if(PatEligViewListModel.getInstance().getEligStatus()) {
            span.append(TextUtils.getDiffClrSpanStr("Eligible",
                act.getColor(R.color.green)))
        } else {
            span.append(TextUtils.getDiffClrSpanStr("Not Eligible",
                act.getColor(R.color.red)))
        }
        span.append(" ")
        span.append(TextUtils.getDiffClrSpanStr("for the Service Type(",
            act.getColor(R.color.gray)))
        span.append(TextUtils.getDiffClrSpanStr(PatEligViewListModel.getInstance().getServTypeName() + ")",
            act.getColor(R.color.gray)))
        return span
    }

    private fun setLable(view: View, resId: Int, lText: String, rText: String) {
        // Unlike setBenefitItem, this always writes the label + COLON_SPACE prefix, even for a
        // blank value, and never changes visibility.
        view.findViewById<TextView>(resId).text = TextUtils.getDifferentFontText(lText+Constants.COLON_SPACE, rText)
    }

    /**
     * The caller is ignored. The model is cast to GeneralModel, which throws ClassCastException
     * for any other type, then stored in the singleton, and the singleton's response message is
     * shown as a toast.
     */
    fun saveRefHistCallBack(caller: Any, model: Any) {
        GeneralModel.getInstance().setList(model as GeneralModel)
        showToast(GeneralModel.getInstance().response.message)
    }

    companion object {
        fun newInstance(): EligibilityViewDialogFragment {
            return EligibilityViewDialogFragment()
        }
    }

    override fun onStart() {
        super.onStart()
        // The window layout is applied in onStart, after the dialog has been created.
        DialogUtil.setDialogFragmentWLayout(dialog)
    }

    public override fun onDestroyView() {
        super.onDestroyView()
    }
}
